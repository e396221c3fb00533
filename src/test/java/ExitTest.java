/*
 * Changes settings or a high score in memory, then leaves through Options Back or main-menu Exit
 * with real keys. It then restarts the MIDlet with Handset.restart and checks what the new start
 * read back from the store.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 15 and 17: what is saved, and the end of the MIDlet; each ends with the next start. */
public class ExitTest
{
  /** Job 15. */
  @Test
  public void backFromOptionsSavesWhatTheNextStartReadsBack() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    // Scores at two-byte edges (32767, 256 and 255) check that each one survives the save byte for
    // byte.
    menu.highScores = new int[] { 32767, 1000, 256, 255, 128 };
    Handset.set( menu, "sfxOn", Boolean.TRUE );
    Handset.set( menu, "bgmOn", Boolean.FALSE );
    Handset.set( menu, "showHints", Boolean.TRUE );
    ( (TextResources) Handset.get( menu, "strings" ) ).setLanguage( 2 );
    Handset.press( DOWN );
    Handset.fireOnMainMenu();
    Handset.press( UP );
    Handset.frame();
    Handset.press( FIRE );
    assertEquals( "BlockGrabber", ( (RecordStore) Handset.get( Handset.canvas, "store" ) ).getName() );

    GameMenu next = Handset.restart();
    TextResources strings = (TextResources) Handset.get( next, "strings" );
    try
    {
      assertArrayEquals( new int[] { 32767, 1000, 256, 255, 128 }, next.highScores );
      assertEquals( Boolean.TRUE, Handset.get( next, "sfxOn" ) );
      assertEquals( Boolean.FALSE, Handset.get( next, "bgmOn" ) );
      assertEquals( Boolean.TRUE, Handset.get( next, "showHints" ) );
      assertEquals( 2, strings.getLanguage() );
      assertEquals( "Nuova partita", ( (String[]) Handset.get( next, "mainMenuLabels" ) )[0] );
    }
    finally
    {
      strings.setLanguage( 0 );
      next.loadLabels();
    }
  }

  /** Job 17. */
  @Test
  public void exitSavesEndsTheLoopClosesTheStoreAndTheMIDlet() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    menu.highScores[4] = 123;
    MIDlet midlet = Handset.midlet;
    Thread loop = (Thread) Handset.get( Handset.canvas, "thread" );
    RecordStore store = (RecordStore) Handset.get( Handset.canvas, "store" );
    // UP from the first main-menu item wraps to Exit, the last one.
    Handset.press( UP );
    Handset.fireOnMainMenu();
    loop.join( 3000 );
    assertFalse( "the frame loop ended", loop.isAlive() );
    try
    {
      // A closed MIDP RecordStore throws RecordStoreNotOpenException here, which is what the catch
      // waits for.
      store.getNumRecords();
      fail( "the store is still open" );
    }
    catch ( RecordStoreNotOpenException closed )
    {
    }
    assertNotSame( "the MIDlet is destroyed", midlet, MIDletBridge.getCurrentMIDlet() );
    // The 123 was set only in memory, so finding it after restart shows that Exit saved it.
    assertEquals( "saved", 123, Handset.restart().highScores[4] );
  }
}
