/*
 * Walks the menus with real key presses on the shared MIDlet. It checks the state reached and the
 * coloured strings of the next frame, where the selected item is drawn in capitals. Tests that
 * change the language or hide the canvas put them back in finally blocks, because later tests in
 * the same run expect English labels and a shown canvas.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** Jobs 2 and 10 to 14 and 18: the menus and screens around a game. */
public class MenuTest
{
  /** The strings of the next frame that draws any: a timed screen draws none on its first. */
  private static List<String> shown() throws InterruptedException
  {
    List<String> texts;
    // Paints up to 50 frames, 10 ms apart. If all stay empty, the empty list is returned and the
    // caller's assert fails.
    for ( int i = 0; ( texts = Handset.frame().texts ).isEmpty() && i < 50; i++ ) Thread.sleep( 10 );
    return texts;
  }

  /** Job 2. */
  @Test
  public void leftAloneTheMainMenuCyclesThroughScoresLogoAndSplash() throws Exception
  {
    Handset.mainMenu();
    long idle = System.currentTimeMillis();
    Handset.waitForState( Handset.S_HIGHSCORE, 12000 );
    // The main menu sits for over 9.9 s before it turns to the high scores.
    assertTrue( System.currentTimeMillis() - idle > 9900 );
    Handset.waitForState( Handset.S_LOGO, 7000 );
    Handset.waitForState( Handset.S_SPLASH, 7000 );
    // FIRE on the splash goes straight back to the main menu.
    Handset.press( FIRE );
    assertEquals( Handset.S_MAIN_MENU, Handset.state() );
  }

  /** Job 10. */
  @Test
  public void theInGameMenuResumesOrEndsTheGame() throws Exception
  {
    Handset.newGame();
    GameMenu menu = Handset.menu();
    Handset.press( FIRE );
    assertEquals( Handset.S_GAME_MENU, Handset.state() );
    assertEquals( Arrays.asList( "RESUME", "Options", "Help", "Exit" ), shown() );
    Handset.keys( Handset.SOFT_LEFT );
    assertEquals( Handset.S_PLAY, Handset.state() );
    // A score set during play lets the test show that Exit, three items down, resets the game.
    menu.score = 90;
    Handset.keys( Handset.SOFT_RIGHT );
    assertEquals( Handset.S_GAME_MENU, Handset.state() );
    Handset.press( DOWN, DOWN, DOWN, FIRE );
    assertEquals( Handset.S_MAIN_MENU, Handset.state() );
    assertEquals( 0, menu.score );
  }

  /** Job 11: from the main menu, then from the in-game menu. */
  @Test
  public void optionsSwitchSfxAndMusicInTurnAndBackSavesAndReturns() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    // Both sounds start off, so each FIRE below can be checked against a known setting.
    Handset.set( menu, "sfxOn", Boolean.FALSE );
    Handset.set( menu, "bgmOn", Boolean.FALSE );
    Handset.press( DOWN );
    Handset.fireOnMainMenu();
    assertEquals( Handset.S_OPTIONS, Handset.state() );
    assertEquals( Arrays.asList( "LANGUAGE", "Sfx Off", "Music Off", "Back" ), shown() );
    // The first of the canvas's tone sounds is the music checked below.
    Sound bgm = ( (Sound[]) Handset.get( Handset.canvas, "toneSounds" ) )[0];

    Handset.press( DOWN, DOWN );
    assertEquals( Arrays.asList( "Language", "Sfx Off", "MUSIC OFF", "Back" ), shown() );
    Handset.press( FIRE );
    assertEquals( Sound.SOUND_PLAYING, bgm.getState() );
    Handset.press( UP );
    Handset.frame();
    Handset.press( FIRE );
    // Turning sfx on switched the music back off: the two take turns, and the next FIRE on Music
    // undoes it again.
    assertEquals( Arrays.asList( "Language", "SFX ON", "Music Off", "Back" ), shown() );
    assertTrue( "music stopped", bgm.getState() != Sound.SOUND_PLAYING );
    Handset.press( DOWN );
    Handset.frame();
    Handset.press( FIRE );
    assertEquals( Arrays.asList( "Language", "Sfx Off", "MUSIC ON", "Back" ), shown() );
    // Back to sfx on and music off, the setting the saved record is checked for.
    Handset.press( UP );
    Handset.frame();
    Handset.press( FIRE );

    Handset.press( DOWN, DOWN );
    Handset.frame();
    Handset.press( FIRE );
    assertEquals( Handset.S_MAIN_MENU, Handset.state() );
    // In the record that readRecord(14) returns, byte 10 is sfx and byte 11 is music.
    byte[] saved = Handset.canvas.readRecord( 14 );
    assertEquals( "sfx", 1, saved[10] );
    assertEquals( "music", 0, saved[11] );

    Handset.newGame();
    // FIRE opens the in-game menu and DOWN selects Options. UP from Language wraps to Back, which
    // returns to the in-game menu, not the main one.
    Handset.press( FIRE, DOWN, FIRE );
    assertEquals( Handset.S_OPTIONS, Handset.state() );
    Handset.press( UP );
    Handset.frame();
    Handset.press( FIRE );
    assertEquals( Handset.S_GAME_MENU, Handset.state() );
  }

  /** Main menu, Options, Language: the language list. */
  private static GameMenu openLanguages() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    Handset.press( DOWN );
    Handset.fireOnMainMenu();
    Handset.frame();
    // Options opens with Language selected.
    Handset.press( FIRE );
    assertEquals( Handset.S_LANGUAGE, Handset.state() );
    return menu;
  }

  private static void chooseLanguage( int index ) throws Exception
  {
    openLanguages();
    // After the choice the game is back on Options; UP to Back and FIRE return to the main menu.
    for ( int i = 0; i < index; i++ ) Handset.press( DOWN );
    Handset.press( FIRE );
    assertEquals( Handset.S_OPTIONS, Handset.state() );
    Handset.press( UP );
    Handset.frame();
    Handset.press( FIRE );
  }

  /** Job 12. */
  @Test
  public void choosingALanguageRelabelsEveryScreen() throws Exception
  {
    GameMenu menu = openLanguages();
    assertEquals( Arrays.asList( "ENGLISH", "Español", "Italiano", "Français", "Deutsch" ), shown() );
    // Four DOWNs reach Deutsch, the fifth entry.
    Handset.press( DOWN, DOWN, DOWN, DOWN, FIRE );
    assertEquals( Handset.S_OPTIONS, Handset.state() );
    try
    {
      assertEquals( "SPRACHE", shown().get( 0 ) );
      Handset.press( UP );
      Handset.frame();
      Handset.press( FIRE );
      assertEquals( Handset.S_MAIN_MENU, Handset.state() );
      assertEquals( Arrays.asList( "NEUES SPIEL", "Optionen", "Hilfe", "Highscores", "Verl." ), shown() );
      Handset.press( DOWN, DOWN );
      Handset.fireOnMainMenu();
      assertEquals( Arrays.asList( "HILFE", "Den Grabscher", "verwenden, um Blöcke" ), shown().subList( 0, 3 ) );
      Handset.newGame();
      Handset.press( FIRE );
      assertEquals( Arrays.asList( "WEITER", "Optionen", "Hilfe", "Verl." ), shown() );
    }
    finally
    {
      // Puts English back even when an assert above fails. The label check after it shows the
      // labels were reloaded.
      chooseLanguage( 0 );
    }
    assertEquals( "New game", ( (String[]) Handset.get( menu, "mainMenuLabels" ) )[0] );
  }

  /** Job 13. */
  @Test
  public void helpShowsItsTitleAndSevenLinesAndFireGoesBack() throws Exception
  {
    Handset.mainMenu();
    Handset.press( DOWN, DOWN );
    Handset.fireOnMainMenu();
    assertEquals( Handset.S_HELP, Handset.state() );
    assertEquals( Arrays.asList( "HELP", "Use the grabber", "to move blocks", "up and down.", "Stack blocks in",
        "groups of 3.", "Gain bonuses for", "matching 4 and 5." ), shown() );
    Handset.press( FIRE );
    assertEquals( Handset.S_MAIN_MENU, Handset.state() );
  }

  /** Job 14. */
  @Test
  public void highscoresShowsTheFiveScoresHighestFirstFor5Seconds() throws Exception
  {
    GameMenu menu = Handset.mainMenu();
    assertArrayEquals( "a new store", new int[] { 1000, 750, 500, 250, 100 }, Handset.firstScores );
    menu.highScores = Handset.firstScores.clone();
    menu.selectedIndex = -1;
    // The defaults read from a new store are put back and the frame is cleared, so the screen
    // shows them with none framed. UP twice from New game wraps past Exit to Highscores.
    Handset.press( UP, UP );
    Handset.fireOnMainMenu();
    long shown = System.currentTimeMillis();
    assertEquals( Handset.S_HIGHSCORE, Handset.state() );
    assertEquals( Arrays.asList( "HIGHSCORES", "1000", "750", "500", "250", "100" ), shown() );
    Handset.waitForState( Handset.S_LOGO, 7000 );
    assertTrue( System.currentTimeMillis() - shown > 4900 );
  }

  /** Job 18. */
  @Test
  public void hidingTheCanvasDuringPlayOpensTheInGameMenu() throws Exception
  {
    Handset.newGame();
    Display display = Display.getDisplay( Handset.midlet );
    // Making a Form current hides the canvas, and the game is expected to pause into its in-game
    // menu.
    display.setCurrent( new Form( "call" ) );
    try
    {
      Handset.waitForState( Handset.S_GAME_MENU, 2000 );
    }
    finally
    {
      // The canvas is made current again, and the test waits until it is shown, since later tests
      // paint it and send it keys.
      display.setCurrent( Handset.canvas );
      Handset.waitFor( "the canvas back", 2000, new Handset.Condition()
      {
        public boolean holds() { return Handset.canvas.isShown(); }
      } );
    }
  }
}
