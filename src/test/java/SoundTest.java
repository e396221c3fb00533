/*
 * Drives the game through Handset to check its sound. Background music that is switched on and
 * saved must survive a restart and be playing from handle 3000. Each game event must play its own
 * effect once. Effect slots 1 to 6 of the canvas's toneSounds array are swapped for Counted
 * sounds, so a handle minus 3000 indexes the array and its play count. A second test builds a bare
 * GameCanvas and checks which handles loadSound hands out and when playSound and stopSound report
 * a change.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** Job 16, and the sound handles GameCanvas gives out. */
public class SoundTest
{
  /** A sound that counts how often it is played. */
  static class Counted extends Sound
  {
    int plays;

    Counted()
    {
      // An empty tone is enough, since the stub keeps no data and only rejects formats other than
      // tone and wav.
      super( new byte[0], Sound.FORMAT_TONE );
    }

    /**
     * Counts first, then passes on to the stub, so getState still follows the loop argument as the
     * canvas expects.
     */
    public void play( int loop )
    {
      plays++;
      super.play( loop );
    }
  }

  /** Job 16. */
  @Test
  public void musicLoopsFromTheStartAndEffectsPlayOnEachEvent() throws Exception
  {
    final GameMenu menu = Handset.mainMenu();
    Handset.set( menu, "bgmOn", Boolean.TRUE );
    // Saving runs on the event thread, and restart then builds a fresh menu that must read bgmOn
    // back from the saved settings.
    Handset.onEventThread( new Runnable() { public void run() { Handset.call( menu, "saveSettings" ); } } );
    final GameMenu next = Handset.restart();
    Sound[] tones = (Sound[]) Handset.get( Handset.canvas, "toneSounds" );
    assertEquals( 3000, next.bgmTrack );
    assertEquals( Sound.SOUND_PLAYING, tones[0].getState() );

    Counted[] effects = new Counted[7];
    // Slot 0 stays the music, and writing into the live array makes the canvas play the counting
    // sounds.
    for ( int i = 1; i < 7; i++ ) tones[i] = effects[i] = new Counted();
    Handset.set( next, "sfxOn", Boolean.TRUE );
    final BlockGrid board = Handset.newGame();
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.clearBoard( board );
        Handset.cell( board, false, 0, 0, 1 );
      }
    } );
    // With a single block in the corner, DOWN picks it up and UP puts it back, and each press is
    // awaited on the cursor before its count is read.
    Handset.press( DOWN );
    Handset.waitFor( "the pick", 3000, new Handset.Condition() { public boolean holds() { return next.cursor.isHolding(); } } );
    assertEquals( "pick", 1, effects[next.sfxPick - 3000].plays );
    Handset.press( UP );
    Handset.waitFor( "the drop", 3000, new Handset.Condition() { public boolean holds() { return next.cursor.isEmpty(); } } );
    assertEquals( "drop", 1, effects[next.sfxDrop - 3000].plays );

    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        for ( int row = 0; row < 3; row++ ) Handset.cell( board, false, row, 3, 2 );
        // Three equal blocks in a column form a match, and moves starts at 2 so that its drop to 1
        // shows the match was handled.
        next.moves = 2;
      }
    } );
    Handset.waitFor( "a match", 2000, new Handset.Condition() { public boolean holds() { return next.moves == 1; } } );
    assertEquals( "match", 1, effects[next.sfxMatch - 3000].plays );
    Handset.onEventThread( new Runnable()
    {
      public void run() { for ( int row = 0; row < 3; row++ ) Handset.cell( board, false, row, 5, 4 ); }
    } );
    Handset.waitFor( "a level up", 2000, new Handset.Condition() { public boolean holds() { return next.level == 2; } } );
    assertEquals( "level up", 1, effects[next.sfxLevelUp - 3000].plays );

    // A zero timer brings the board shift on at once, and the large value set afterwards keeps a
    // further shift from adding plays.
    board.timer = 0;
    Handset.waitFor( "the shift", 5000, new Handset.Condition() { public boolean holds() { return !board.isOnTop(); } } );
    board.timer = 600000;
    assertEquals( "shake warnings on frames 6 to 30", 5, effects[next.sfxWarning - 3000].plays );
    assertEquals( "after the shift", 1, effects[next.sfxShift - 3000].plays );
  }

  /** Handles name the bank and the slot; a full bank, a refused type or an unknown handle gets none. */
  @Test
  public void soundHandlesSelectTheBankAndKeepTheirState() throws Exception
  {
    Handset.start();
    GameCanvas canvas = new GameCanvas(); // its loop waits for a MIDlet, which never comes
    // Only two slots are allocated for the bank that loadSound(2) fills, so it hands out 3000,
    // then 3001, then -1.
    canvas.allocateSounds( 0, 0, 2, 0 );
    assertTrue( canvas.openResource( "sfx.bin" ) );
    assertEquals( -1, canvas.loadSound( 0 ) );
    assertEquals( -1, canvas.loadSound( 3 ) );
    assertEquals( "no wav slots", -1, canvas.loadSound( 1 ) );
    assertEquals( 3000, canvas.loadSound( 2 ) );
    assertEquals( 3001, canvas.loadSound( 2 ) );
    assertEquals( "the bank is full", -1, canvas.loadSound( 2 ) );

    // With the stub, a looping play stays playing, so a second play or stop of 3000 reports no
    // change, while 3001 plays once and returns true.
    assertTrue( canvas.playSound( 3000, true ) );
    assertFalse( "a playing sound is not restarted", canvas.playSound( 3000, true ) );
    assertTrue( canvas.stopSound( 3000 ) );
    assertFalse( "only a playing sound is stopped", canvas.stopSound( 3000 ) );
    assertTrue( canvas.playSound( 3001, false ) );
    assertFalse( "past the bank", canvas.playSound( 3002, false ) );
    assertFalse( "below the banks", canvas.playSound( 1999, false ) );
    assertFalse( "an empty midi bank", canvas.playSound( 4000, false ) );
  }
}
