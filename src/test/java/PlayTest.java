/*
 * Plays short games with Handset's key presses while the game's own loop runs. The board is edited
 * only through onEventThread, so edits fall between frames, and waitFor polls for results the loop
 * reaches later. Each test builds a small board, then checks the grids, the grabber, and
 * GameMenu's score, level and moves.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 to 8: a game played with the keys, one frame after another in the game's own loop. */
public class PlayTest
{
  private static int value( GrabberState[][] grid, int row, int column )
  {
    return grid[row][column].getType();
  }

  /**
   * A trip ends once the grabber is back on the rail, empty or holding a block; the test thread
   * polls for this for up to 5 s.
   */
  private static void waitForTrip( final Gripper cursor ) throws InterruptedException
  {
    Handset.waitFor( "the grabber back on the rail", 5000, new Handset.Condition()
    {
      public boolean holds() { return cursor.isEmpty() || cursor.isHolding(); }
    } );
  }

  /** Job 3. */
  @Test
  public void newGameDealsTwoGridsWithOneRowEachAndTheGrabberOverColumn0() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    Handset.fireOnMainMenu();
    Handset.waitForState( Handset.S_PLAY, 2000 );
    BlockGrid board = menu.board;
    // A new game has 18000 ms on the board timer, 8 columns and 6 rows per grid, and only the
    // outer row 0 of each grid dealt. A value below 5 is a block.
    assertEquals( 18000, board.timer );
    assertEquals( 8, board.columns );
    assertEquals( 6, board.rows );
    for ( int column = 0; column < 8; column++ )
      for ( int row = 0; row < 6; row++ )
      {
        assertEquals( row == 0, value( board.topGrid, row, column ) < 5 );
        assertEquals( row == 0, value( board.bottomGrid, row, column ) < 5 );
      }
    Gripper cursor = menu.cursor;
    // Measured centre to centre, the grabber sits over column 0 and on the screen's middle rail.
    assertEquals( "over column 0", menu.cellWidth / 2, cursor.getX() + cursor.getWidth() / 2 );
    assertEquals( "on the middle rail", menu.screenHeight / 2, cursor.getY() + cursor.getHeight() / 2 );
    assertEquals( 0, menu.score );
    assertEquals( 1, menu.level );
    assertEquals( 8, menu.moves );
    assertEquals( 0, menu.gaugeIndex );
  }

  /** Job 4. */
  @Test
  public void theGrabberMovesOneColumnAPressBetweenColumns0And7() throws Exception
  {
    Handset.newGame();
    Gripper cursor = Handset.menu().cursor;
    int x0 = cursor.getX();
    Handset.press( RIGHT );
    // One column is 14 px. Eight more RIGHTs from column 1 stop at column 7, and nine LEFTs stop
    // at column 0.
    assertEquals( x0 + 14, cursor.getX() );
    Handset.press( RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT );
    assertEquals( x0 + 7 * 14, cursor.getX() );
    Handset.press( LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT );
    assertEquals( x0, cursor.getX() );
  }

  /** Job 5. */
  @Test
  public void theGrabberLiftsTheInnermostBlockOrComesBackEmpty() throws Exception
  {
    final BlockGrid board = Handset.newGame();
    Gripper cursor = Handset.menu().cursor;
    final int home = cursor.getY();
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.clearBoard( board );
        Handset.cell( board, true, 0, 2, 1 );
        Handset.cell( board, true, 1, 2, 3 );
      }
    } );
    // Two RIGHTs reach column 2, and DOWN reaches into the empty bottom grid, so the grabber comes
    // back with nothing and no held block.
    Handset.press( RIGHT, RIGHT, DOWN );
    assertFalse( cursor.isEmpty() );
    waitForTrip( cursor );
    assertTrue( "back empty from an empty column", cursor.isEmpty() );
    assertEquals( home, cursor.getY() );
    assertNull( board.heldBlock );

    // UP reaches into the top grid and lifts the inner 3, leaving the 1 at row 0.
    Handset.press( UP );
    waitForTrip( cursor );
    assertTrue( cursor.isHolding() );
    assertEquals( home, cursor.getY() );
    assertEquals( 3, board.heldBlock.getType() );
    assertEquals( 5, value( board.topGrid, 1, 2 ) );
    assertEquals( 1, value( board.topGrid, 0, 2 ) );
  }

  /** Job 6. */
  @Test
  public void aHeldBlockIsDroppedOntoTheStackAndTheGrabberComesBackEmpty() throws Exception
  {
    final BlockGrid board = Handset.newGame();
    Gripper cursor = Handset.menu().cursor;
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.clearBoard( board );
        Handset.cell( board, true, 0, 0, 4 );
        Handset.cell( board, false, 0, 0, 2 );
      }
    } );
    // The 4 lifted from the top grid is dropped onto the bottom grid's 2 and lands at row 1. The
    // held block is then a block of value 5, not null.
    Handset.press( UP );
    waitForTrip( cursor );
    assertTrue( cursor.isHolding() );
    Handset.press( DOWN );
    assertFalse( cursor.isHolding() );
    waitForTrip( cursor );
    assertTrue( cursor.isEmpty() );
    assertEquals( 2, value( board.bottomGrid, 0, 0 ) );
    assertEquals( 4, value( board.bottomGrid, 1, 0 ) );
    assertEquals( 5, value( board.topGrid, 0, 0 ) );
    assertEquals( 5, board.heldBlock.getType() );
  }

  /** Job 7: a held block with a pair at the inner end, then three in one column. */
  @Test
  public void matchesClearAndScore30AMoveAndTheLastMoveRaisesTheLevel() throws Exception
  {
    final BlockGrid board = Handset.newGame();
    final GameMenu menu = Handset.menu();
    Gripper cursor = menu.cursor;
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.clearBoard( board );
        // A full top column 1 whose inner rows 4 and 5 hold a pair of 2s, and a 2 in the bottom
        // grid below it, with one move left.
        int[] stack = { 0, 1, 0, 1, 2, 2 };
        for ( int row = 0; row < 6; row++ ) Handset.cell( board, true, row, 1, stack[row] );
        Handset.cell( board, false, 0, 1, 2 );
        menu.moves = 1;
      }
    } );
    // The grabber lifts the bottom 2 at column 1. Its match with the top pair scores 30 and spends
    // the last move, so level 2 with 10 moves follows.
    Handset.press( RIGHT, DOWN );
    Handset.waitFor( "the match", 5000, new Handset.Condition()
    {
      public boolean holds() { return menu.score == 30; }
    } );
    assertEquals( 2, menu.level );
    assertEquals( 10, menu.moves );
    waitForTrip( cursor );
    Handset.waitFor( "the cleared pair", 2000, new Handset.Condition()
    {
      public boolean holds() { return value( board.topGrid, 4, 1 ) == 5 && value( board.topGrid, 5, 1 ) == 5; }
    } );
    // Only the pair clears; the 1 at row 3 stays where it was.
    assertEquals( 1, value( board.topGrid, 3, 1 ) );
    assertTrue( cursor.isEmpty() );

    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        // A triple of 3s in the bottom grid is cleared by the loop with no key pressed: 30 more
        // points, and moves drop from 10 to 9.
        for ( int row = 0; row < 3; row++ ) Handset.cell( board, false, row, 6, 3 );
      }
    } );
    Handset.waitFor( "three in a column", 2000, new Handset.Condition()
    {
      public boolean holds() { return menu.score == 60; }
    } );
    assertEquals( 9, menu.moves );
    Handset.waitFor( "the cleared column", 2000, new Handset.Condition()
    {
      public boolean holds() { return value( board.bottomGrid, 0, 6 ) == 5 && value( board.bottomGrid, 2, 6 ) == 5; }
    } );
  }

  /** Job 8. */
  @Test
  public void whenTheTimerPassesTheBoardShakesThenTheTopGridMovesInAndTheTurnPasses() throws Exception
  {
    final BlockGrid board = Handset.newGame();
    final GameMenu menu = Handset.menu();
    final int[] outer = { 0, 1, 2, 3, 4, 0, 1, 2 };
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.clearBoard( board );
        for ( int column = 0; column < 8; column++ ) Handset.cell( board, true, 0, column, outer[column] );
        // Timer 0 starts the shift at once; the board shakes first while the top grid still has
        // the turn.
        board.timer = 0;
      }
    } );
    Handset.waitFor( "the shake", 2000, new Handset.Condition()
    {
      public boolean holds() { return menu.shakeOffset != 0; }
    } );
    assertTrue( board.isOnTop() );
    long shaking = System.currentTimeMillis();
    Handset.waitFor( "the shift", 5000, new Handset.Condition()
    {
      public boolean holds() { return !board.isOnTop(); }
    } );
    // Pushed far off again so a second shift cannot come before the checks.
    board.timer = 600000;
    assertTrue( "30 frames of shaking", System.currentTimeMillis() - shaking > 2000 );
    for ( int column = 0; column < 8; column++ )
    {
      // The old outer row moved to row 1, and each fresh outer block differs from the one below
      // it. The bottom grid's row 0 stays empty.
      assertEquals( outer[column], value( board.topGrid, 1, column ) );
      int fresh = value( board.topGrid, 0, column );
      assertTrue( fresh >= 0 && fresh < 5 && fresh != outer[column] );
      assertEquals( 5, value( board.bottomGrid, 0, column ) );
    }
  }
}
