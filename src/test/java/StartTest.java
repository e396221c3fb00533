/*
 * Starts the game through Handset and checks the states it passed through and when it entered
 * them, the images it loaded, the main menu labels, and that the menu cursor wraps at both ends.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
  /** Job 1: loading, the 5 s splash, then the main menu with its five labels. */
  @Test
  public void loadsTheImagesShowsTheSplashThenTheMainMenu() throws Exception
  {
    GameMenu menu = Handset.start();
    // Each entry holds a state in [0] and the time it was entered, in milliseconds, in [1].
    List<long[]> seen = Handset.startStates;
    assertEquals( Handset.S_LOAD, seen.get( 0 )[0] );
    assertEquals( Handset.S_SPLASH, seen.get( 1 )[0] );
    assertEquals( Handset.S_MAIN_MENU, seen.get( 2 )[0] );
    assertTrue( "the splash shows 5 s", seen.get( 2 )[1] - seen.get( 1 )[1] > 4900 );

    for ( String image : new String[] { "loadingImage", "bgImage", "digitImage", "gaugeImage",
        "cursorImage", "tileImage", "waveImage", "menuBackground" } )
      assertNotNull( image, Handset.get( menu, image ) );
    Image[] blocks = (Image[]) Handset.get( menu, "itemImages" );
    for ( Image block : blocks )
      assertEquals( 144, block.getHeight() );

    assertArrayEquals( new String[] { "New game", "Options", "Help", "Highscores", "Exit" },
        (String[]) Handset.get( menu, "mainMenuLabels" ) );
    // Waits for the main menu before keys are sent, so the presses act on a menuIndex that starts
    // at 0.
    Handset.mainMenu();
    Handset.keys( Handset.key( Canvas.UP ) );
    assertEquals( "up wraps to Exit", 4, menu.menuIndex );
    Handset.keys( Handset.key( Canvas.DOWN ), Handset.key( Canvas.DOWN ) );
    assertEquals( "down wraps to New game, then Options", 1, menu.menuIndex );
  }
}
