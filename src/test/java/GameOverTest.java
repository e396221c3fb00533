import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest
{
  /** Sets up a board whose top inner row is taken and lets the next shift end the game. */
  private static long gameOver( GameMenu menu, int score ) throws Exception
  {
    final BlockGrid board = Handset.newGame();
    menu.score = score;
    Handset.onEventThread( new Runnable()
    {
      public void run()
      {
        Handset.cell( board, true, board.rows - 1, 3, 2 );
        board.timer = 0;
      }
    } );
    Handset.waitForState( Handset.S_CLEARING, 4000 );
    long cleared = System.currentTimeMillis();
    Handset.waitForState( Handset.S_OVER, 5000 );
    return System.currentTimeMillis() - cleared;
  }

  /** Job 9: clear animation, GAME OVER for 5 s, the score enters the table, is saved and framed. */
  @Test
  public void aScoreThatBeatsAnEntryEntersTheTableFramedAndSaved() throws Exception
  {
    GameMenu menu = Handset.start();
    menu.highScores = new int[] { 1000, 750, 500, 250, 100 };
    assertTrue( "the clear animation plays", gameOver( menu, 600 ) > 2000 );
    long over = System.currentTimeMillis();
    Handset.waitForState( Handset.S_HIGHSCORE, 7000 );
    assertTrue( "GAME OVER shows 5 s", System.currentTimeMillis() - over > 4900 );
    assertArrayEquals( new int[] { 1000, 750, 600, 500, 250 }, menu.highScores );
    assertEquals( "the new entry is framed", 2, menu.selectedIndex );
    byte[] saved = Handset.canvas.readRecord( 14 );
    assertEquals( 600, ( saved[4] & 0xFF ) * 256 + ( saved[5] & 0xFF ) );
  }

  /** Each game over of one run plays the whole clear animation. */
  @Test
  public void everyGameOverPlaysTheWholeClearAnimation() throws Exception
  {
    GameMenu menu = Handset.start();
    for ( int game = 1; game <= 2; game++ )
      assertTrue( "game over " + game, gameOver( menu, 0 ) > 2000 );
  }
}
