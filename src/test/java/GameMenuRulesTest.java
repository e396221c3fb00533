/*
 * Checks two helpers in isolation: GameMenu's insertScore on the table of five, and GameCanvas's
 * reads of length-prefixed entries from resource streams.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** High-score insertion, and the length-prefixed resources GameCanvas reads. */
public class GameMenuRulesTest
{
  private static void insert( final GameMenu menu, final int score )
  {
    // insertScore is private, so it is called by reflection. It runs on the event thread so that
    // no frame runs alongside it.
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        menu.score = score;
        Handset.call( menu, "insertScore", Integer.valueOf( score ) );
      }
    } );
  }

  @Test
  public void aScoreTakesTheFirstEntryItBeatsAndOnlyABetterScoreEnters() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    menu.highScores = new int[] { 1000, 750, 500, 250, 100 };
    // 1001 beats 1000 and takes slot 0, pushing 100 out. 250 only ties the last entry, and 260
    // beats that 250 and takes slot 4.
    insert( menu, 1001 );
    assertArrayEquals( new int[] { 1001, 1000, 750, 500, 250 }, menu.highScores );
    assertEquals( 0, menu.selectedIndex );
    insert( menu, 250 );
    assertArrayEquals( "a tie does not enter", new int[] { 1001, 1000, 750, 500, 250 }, menu.highScores );
    assertEquals( "nothing framed", -1, menu.selectedIndex );
    insert( menu, 260 );
    assertArrayEquals( new int[] { 1001, 1000, 750, 500, 260 }, menu.highScores );
    assertEquals( 4, menu.selectedIndex );
  }

  @Test
  public void resourcesAreReadByTheirLittleEndianLengths() throws Exception
  {
    Handset.start();
    GameCanvas canvas = new GameCanvas(); // its loop waits for a MIDlet, which never comes
    // A 4-byte length, 400 data bytes, then 4 zero bytes. Read little-endian, 0x90 0x01 0 0 is
    // 0x0190, which is 400.
    byte[] data = new byte[4 + 400 + 4];
    data[0] = (byte) 0x90;
    data[1] = 0x01;
    Handset.set( canvas, "resource", new ByteArrayInputStream( data ) );
    assertEquals( "0x90 0x01 is 400", 400, canvas.readResource() );
    assertEquals( 400, ( (byte[]) Handset.get( canvas, "resourceData" ) ).length );
    assertEquals( "a zero length fails", 0, canvas.readResource() );

    assertFalse( canvas.openResource( "missing.bin" ) );
    assertTrue( canvas.openResource( "gfx.bin" ) );
    // gfx.bin holds 13 images, so the fourteenth read finds no entry.
    for ( int i = 0; i < 13; i++ )
    {
      Image image = canvas.createImageFromResource();
      assertNotNull( "image " + i, image );
    }
    assertNull( "past the last entry", canvas.createImageFromResource() );
  }
}
