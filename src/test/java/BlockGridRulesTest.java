/*
 * Sets up the board cell by cell through Handset, calls BlockGrid's rules directly, and checks
 * cells, the held block, and GameMenu's score, moves and level. Every test first calls pausedGame.
 * Rows count from the outer edge: row 0 is outermost and row 5 lies next to the middle, so rows 4
 * and 5 are a grid's inner end.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of the board, on a game paused in its in-game menu: the frames leave the board alone
 * and the test calls the rules as the frames would.
 */
public class BlockGridRulesTest
{
  private GameMenu menu;
  private BlockGrid board;

  /**
   * Needs the MIDlet in play, where FIRE opens the in-game menu. The grids are emptied only after
   * that, so only cells a test sets afterwards hold blocks.
   */
  private void pausedGame() throws Exception
  {
    board = Handset.newGame();
    Handset.press( FIRE );
    assertEquals( Handset.S_GAME_MENU, Handset.state() );
    menu = Handset.menu();
    Handset.clearBoard( board );
  }

  private static GrabberState block( int v )
  {
    return new GrabberState( -1, 0, 0, 14, 16, v );
  }

  /** The grabber holds a block of value v over a column, as after a grab trip. */
  private void hold( int v, int column )
  {
    board.heldBlock = new GrabberState( -1, column * board.blockWidth, 0, 14, 16, v );
    // The private state field is a byte, so reflection needs a Byte. The first test's check that
    // the grabber is empty after a match shows that matchHeld changes this state.
    Handset.set( menu.cursor, "state", Byte.valueOf( (byte) 1 ) );
  }

  private int value( boolean top, int row, int column )
  {
    return ( top ? board.topGrid : board.bottomGrid )[row][column].getType();
  }

  @Test
  public void aHeldBlockMatchesAPairAtAnInnerEndOrTheInnerBlocksOfBothGrids() throws Exception
  {
    pausedGame();
    menu.moves = 3;
    // A pair of 1s at rows 4 and 5 of the top grid, column 2. With 3 moves left, one match scores
    // 30 and leaves 2.
    Handset.cell( board, true, 4, 2, 1 );
    Handset.cell( board, true, 5, 2, 1 );
    hold( 1, 2 );
    board.matchHeld();
    assertEquals( 30, menu.score );
    assertEquals( 2, menu.moves );
    assertTrue( board.topGrid[4][2].isMatched() && board.topGrid[5][2].isMatched() && board.heldBlock.isMatched() );
    assertTrue( "the grabber lets go", menu.cursor.isEmpty() );

    Handset.cell( board, true, 5, 5, 3 );
    Handset.cell( board, false, 5, 5, 3 );
    hold( 3, 5 );
    board.matchHeld();
    assertEquals( 60, menu.score );
    assertTrue( board.topGrid[5][5].isMatched() && board.bottomGrid[5][5].isMatched() );

    // Moves went 3, 2, 1, so this third match spends the last one: level 1 becomes 2 and moves
    // refill to 10.
    Handset.cell( board, false, 4, 6, 4 );
    Handset.cell( board, false, 5, 6, 4 );
    hold( 4, 6 );
    board.matchHeld();
    assertEquals( "the last move", 2, menu.level );
    assertEquals( 10, menu.moves );

    // A held 1 does not match a pair of 0s, and a held 0 over column 6 finds no 0s. The score
    // stays 90, three matches of 30.
    Handset.cell( board, true, 4, 7, 0 );
    Handset.cell( board, true, 5, 7, 0 );
    hold( 1, 7 );
    board.matchHeld();
    hold( 0, 6 );
    board.matchHeld();
    assertEquals( "another value, or another column", 90, menu.score );
    assertFalse( board.topGrid[5][7].isMatched() );
  }

  @Test
  public void threeOfAValueInAColumnClearOnceAndTwoDoNot() throws Exception
  {
    pausedGame();
    // Two columns hold a triple, one in each grid, and column 2 holds only a pair. With 2 moves
    // left, both triples score 30 each, spend both moves and raise the level.
    menu.moves = 2;
    for ( int row = 0; row < 3; row++ ) Handset.cell( board, true, row, 0, 4 );
    for ( int row = 3; row < 6; row++ ) Handset.cell( board, false, row, 1, 1 );
    Handset.cell( board, true, 0, 2, 3 );
    Handset.cell( board, true, 1, 2, 3 );
    board.clearColumns();
    assertEquals( 60, menu.score );
    assertEquals( 2, menu.level );
    assertEquals( 10, menu.moves );
    for ( int row = 0; row < 3; row++ )
    {
      assertTrue( board.topGrid[row][0].isMatched() );
      assertTrue( board.bottomGrid[row + 3][1].isMatched() );
    }
    assertFalse( board.topGrid[0][2].isMatched() );
    // A second pass finds the same triples already matched and adds nothing.
    board.clearColumns();
    assertEquals( "a clearing triple scores once", 60, menu.score );
  }

  @Test
  public void shiftsTakeTurnsAndSpeedUpToTheFloorAndAnOccupiedInnerRowEndsTheGame() throws Exception
  {
    pausedGame();
    for ( int column = 0; column < 8; column++ )
    {
      Handset.cell( board, true, 0, column, column % 5 );
      Handset.cell( board, false, 0, column, ( column + 1 ) % 5 );
    }
    // From 2400 ms the first shift cuts the timer to 1800, and the second leaves it at 1800.
    board.timer = 2400;
    board.switchSide();
    assertFalse( board.isOnTop() );
    assertEquals( 1800, board.timer );
    // After the top grid's turn, its old outer row sits at row 1. Each new outer block differs
    // from the one it pushed in, and the bottom grid has nothing at row 1.
    for ( int column = 0; column < 8; column++ )
    {
      assertEquals( column % 5, value( true, 1, column ) );
      int fresh = value( true, 0, column );
      assertTrue( fresh >= 0 && fresh < 5 && fresh != column % 5 );
      assertEquals( 5, value( false, 1, column ) );
    }
    board.switchSide();
    assertTrue( board.isOnTop() );
    assertEquals( "no faster than 1.8 s", 1800, board.timer );
    for ( int column = 0; column < 8; column++ )
    {
      assertEquals( ( column + 1 ) % 5, value( false, 1, column ) );
      assertTrue( value( false, 0, column ) != value( false, 1, column ) );
    }
    for ( int shift = 0; shift < 6; shift++ )
    {
      // The grid is taken before switchSide, because that call flips isOnTop, which decides whose
      // turn it is.
      GrabberState[][] grid = board.isOnTop() ? board.topGrid : board.bottomGrid;
      board.switchSide();
      for ( int column = 0; column < 8; column++ )
        assertEquals( "a rerolled outer block keeps its cell's size", board.blockHeight, grid[0][column].getHeight() );
    }
    // One shift hands the turn to the bottom grid. With that grid's inner row taken in column 3,
    // the next call does not shift, the turn stays, and the game goes to clearing.
    board.switchSide();
    Handset.cell( board, false, 5, 3, 2 );
    board.switchSide();
    assertFalse( "no shift", board.isOnTop() );
    assertEquals( "game over", Handset.S_CLEARING, Handset.state() );
  }

  @Test
  public void dropsLandOnTheStackPicksTakeTheInnermostBlockAndAFullColumnEndsTheGame() throws Exception
  {
    pausedGame();
    // Drops land on top of the stack: at row 0 of an empty column, at row 2 on two blocks, and at
    // row 1 on one block.
    GrabberState held = block( 2 );
    board.dropIntoBottom( (byte) 1, 3, held );
    assertEquals( 2, value( false, 0, 3 ) );
    assertEquals( "the grabber's block is used up", 5, held.getType() );
    Handset.cell( board, false, 0, 4, 1 );
    Handset.cell( board, false, 1, 4, 3 );
    board.dropIntoBottom( (byte) 1, 4, block( 0 ) );
    assertEquals( 0, value( false, 2, 4 ) );
    Handset.cell( board, true, 0, 5, 1 );
    board.dropIntoTop( (byte) 0, 5, block( 4 ) );
    assertEquals( 4, value( true, 1, 5 ) );

    // A pick takes the innermost block and marks its cell done, while the block beneath it stays.
    assertTrue( board.pickTop( 5 ) );
    assertEquals( 4, board.heldBlock.getType() );
    assertTrue( board.topGrid[1][5].isDone() );
    assertFalse( board.topGrid[0][5].isDone() );
    assertTrue( board.pickBottom( 4 ) );
    assertEquals( 0, board.heldBlock.getType() );
    assertFalse( "an empty column", board.pickTop( 6 ) );

    for ( int row = 0; row < 6; row++ ) Handset.cell( board, true, row, 7, row % 5 );
    board.dropIntoTop( (byte) 0, 7, block( 1 ) );
    assertEquals( "a full column ends the game", Handset.S_CLEARING, Handset.state() );
  }

  @Test
  public void eachTripMeasuresTheStackAnew() throws Exception
  {
    pausedGame();
    Gripper grabber = menu.cursor;
    int home = grabber.getY();
    // The first trip lifts the 2 at row 1 and drops it into the top grid. The next trip down must
    // reach row 0 for the 1 and still end on its home rail.
    Handset.cell( board, false, 0, 0, 1 );
    Handset.cell( board, false, 1, 0, 2 );
    grabber.startGrabDown();
    trip( grabber );
    assertEquals( 2, board.heldBlock.getType() );
    grabber.startDropUp();
    trip( grabber );
    assertEquals( 2, value( true, 0, 0 ) );
    grabber.startGrabDown();
    trip( grabber );
    assertTrue( grabber.isHolding() );
    assertEquals( 1, board.heldBlock.getType() );
    assertEquals( home, grabber.getY() );
  }

  /** Frames of play for the grabber alone, until it is back on the rail. */
  private void trip( Gripper grabber )
  {
    // Updates the blocks before the grabber on every frame. A trip that neither empties nor holds
    // within 100 frames fails the test.
    for ( int frame = 0; frame < 100; frame++ )
    {
      board.updateBlocks();
      grabber.update();
      if ( grabber.isEmpty() || grabber.isHolding() ) return;
    }
    fail( "the trip does not end" );
  }
}
