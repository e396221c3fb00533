import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The real MIDlet in MicroEmulator, headless and in-process, started once for the whole run and
 * driven the way a player drives it: keys go through the emulator's event queue, where the frames
 * are painted too.
 */
class Handset
{
  static final short S_PLAY = 0, S_OVER = 1, S_GAME_MENU = 2, S_HIGHSCORE = 3, S_LOGO = 4,
      S_MAIN_MENU = 5, S_LOAD = 6, S_HELP = 7, S_LANGUAGE = 8, S_SPLASH = 9, S_OPTIONS = 10,
      S_CLEARING = 11;
  static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

  static MIDlet midlet;
  static GameCanvas canvas;
  /** Each screen seen while the MIDlet first started: its state, then when it was first seen. */
  static final List<long[]> startStates = new ArrayList<long[]>();
  /** The high scores the first start read, from a new store. */
  static int[] firstScores;

  /**
   * Starts the MIDlet unless it runs. Its RecordStore is a file under the user.home the build sets,
   * so it outlives a restart; the first start of a run begins with none.
   */
  static synchronized GameMenu start() throws Exception
  {
    if ( midlet != null ) return menu();
    boolean first = firstScores == null;
    if ( first ) delete( new File( "target/home/.microemulator" ) );
    Thread t = new Thread( new Runnable()
    {
      public void run()
      {
        Headless.main( new String[] { "--rms", "file", "--propertiesjad", "src/main/jad/game.jad",
            "--appclassloader", "system", "GameMIDlet" } );
      }
    } );
    t.setDaemon( true );
    t.start();
    long end = System.currentTimeMillis() + 20000;
    // Display.getDisplay is left alone until startApp has handed the canvas its MIDlet.
    while ( !( MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet )
        || get( MIDletBridge.getCurrentMIDlet(), "canvas" ) == null
        || get( get( MIDletBridge.getCurrentMIDlet(), "canvas" ), "gmMenu" ) == null )
    {
      if ( System.currentTimeMillis() > end ) throw new AssertionError( "the MIDlet did not start" );
      Thread.sleep( 5 );
    }
    midlet = MIDletBridge.getCurrentMIDlet();
    canvas = (GameCanvas) get( midlet, "canvas" );
    if ( first ) firstScores = menu().highScores.clone();
    short s;
    do
    {
      s = state();
      if ( first && ( startStates.isEmpty() || startStates.get( startStates.size() - 1 )[0] != s ) )
        startStates.add( new long[] { s, System.currentTimeMillis() } );
      if ( !first && s == S_SPLASH ) keys( key( Canvas.FIRE ) );
      Thread.sleep( 5 );
    }
    while ( s != S_MAIN_MENU && System.currentTimeMillis() < end );
    return menu();
  }

  /** The next start, after the running MIDlet has ended its loop. */
  static GameMenu restart() throws Exception
  {
    Thread loop = (Thread) get( canvas, "thread" );
    canvas.stopRunning();
    loop.join( 5000 );
    midlet = null;
    return start();
  }

  private static void delete( File f )
  {
    File[] inside = f.listFiles();
    if ( inside != null ) for ( File g : inside ) delete( g );
    f.delete();
  }

  static GameMenu menu()
  {
    return (GameMenu) get( canvas, "gmMenu" );
  }

  static short state()
  {
    return ( (Short) get( menu(), "stateId" ) ).shortValue();
  }

  static int key( int gameAction )
  {
    return canvas.getKeyCode( gameAction );
  }

  /** Presses and releases the key of each game action (Canvas.UP, Canvas.FIRE...) in turn. */
  static void press( int... gameActions )
  {
    int[] codes = new int[gameActions.length];
    for ( int i = 0; i < codes.length; i++ ) codes[i] = key( gameActions[i] );
    keys( codes );
  }

  /** Presses and releases each key code in turn, and returns once the game has handled them. */
  static void keys( int... codes )
  {
    DisplayAccess da = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
    for ( int code : codes )
    {
      da.keyPressed( code );
      da.keyReleased( code );
    }
    onEventThread( new Runnable() { public void run() {} } );
  }

  /** Runs r on the emulator's event thread, between two frames, and waits for it. */
  static void onEventThread( final Runnable r )
  {
    final CountDownLatch done = new CountDownLatch( 1 );
    final Throwable[] failed = new Throwable[1];
    Display.getDisplay( midlet ).callSerially( new Runnable()
    {
      public void run()
      {
        try { r.run(); } catch ( Throwable t ) { failed[0] = t; } finally { done.countDown(); }
      }
    } );
    try
    {
      if ( !done.await( 10, TimeUnit.SECONDS ) ) throw new AssertionError( "the event thread hangs" );
    }
    catch ( InterruptedException e )
    {
      throw new AssertionError( e );
    }
    if ( failed[0] != null ) throw new AssertionError( failed[0] );
  }

  interface Condition { boolean holds(); }

  static void waitFor( String what, long millis, Condition c ) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    while ( !c.holds() )
    {
      if ( System.currentTimeMillis() > end ) throw new AssertionError( "waited in vain for " + what );
      Thread.sleep( 5 );
    }
  }

  static void waitForState( final short s, long millis ) throws InterruptedException
  {
    waitFor( "state " + s + " (now " + state() + ")", millis, new Condition()
    {
      public boolean holds() { return state() == s; }
    } );
  }

  /** Fire on the main menu, once its guard against a fire right after it opened has passed. */
  static void fireOnMainMenu() throws InterruptedException
  {
    final GameTimer timer = (GameTimer) get( menu(), "timer" );
    waitFor( "the main menu's guard", 2000, new Condition()
    {
      public boolean holds() { return timer.getElapsed() > 150; }
    } );
    press( Canvas.FIRE );
  }

  /** Leaves whatever screen is up for the main menu with no game going, as Exit in play does. */
  static GameMenu mainMenu() throws Exception
  {
    final GameMenu menu = start();
    onEventThread( new Runnable()
    {
      public void run()
      {
        menu.resetGame();
        call( menu, "setState", Short.valueOf( S_MAIN_MENU ) );
      }
    } );
    return menu;
  }

  /** A new game from the main menu, its board timer far off so no shift comes unasked. */
  static BlockGrid newGame() throws Exception
  {
    final GameMenu menu = mainMenu();
    fireOnMainMenu();
    waitForState( S_PLAY, 2000 );
    menu.board.timer = 600000;
    return menu.board;
  }

  /** Puts a block of value v (5 is empty) in a grid's cell, built the way BlockGrid builds it. */
  static void cell( BlockGrid b, boolean top, int row, int column, int v )
  {
    GrabberState[][] grid = top ? b.topGrid : b.bottomGrid;
    int y = top ? row * b.blockHeight : b.boardHeight - b.blockHeight - row * b.blockHeight;
    grid[row][column] = new GrabberState( 0, column * b.blockWidth, y, b.blockWidth, b.blockHeight, v );
  }

  /** Empties every cell of both grids. */
  static void clearBoard( BlockGrid b )
  {
    for ( int row = 0; row < b.rows; row++ )
      for ( int column = 0; column < b.columns; column++ )
      {
        cell( b, true, row, column, 5 );
        cell( b, false, row, column, 5 );
      }
  }

  /** A Graphics that keeps the strings a frame draws in colour, leaving out their black outlines. */
  static class Frame extends Graphics
  {
    final List<String> texts = new ArrayList<String>();
    private int color;

    public void setColor( int c ) { color = c; }
    public void drawString( String s, int x, int y, int anchor ) { if ( color != 0 ) texts.add( s ); }
    public void setClip( int x, int y, int w, int h ) {}
    public void fillRect( int x, int y, int w, int h ) {}
    public void drawImage( Image i, int x, int y, int anchor ) {}
    public void setFont( Font f ) {}
  }

  /** Paints one frame of the game, between two of its own, and returns what it drew. */
  static Frame frame()
  {
    final Frame f = new Frame();
    onEventThread( new Runnable() { public void run() { menu().paint( f ); } } );
    return f;
  }

  static Object get( Object o, String name )
  {
    try
    {
      Field f = o.getClass().getDeclaredField( name );
      f.setAccessible( true );
      return f.get( o );
    }
    catch ( Exception e )
    {
      throw new AssertionError( e );
    }
  }

  static void set( Object o, String name, Object value )
  {
    try
    {
      Field f = o.getClass().getDeclaredField( name );
      f.setAccessible( true );
      f.set( o, value );
    }
    catch ( Exception e )
    {
      throw new AssertionError( e );
    }
  }

  static Object call( Object o, String name, Object... args )
  {
    for ( Method m : o.getClass().getDeclaredMethods() )
      if ( m.getName().equals( name ) && m.getParameterTypes().length == args.length )
        try
        {
          m.setAccessible( true );
          return m.invoke( o, args );
        }
        catch ( Exception e )
        {
          throw new AssertionError( e );
        }
    throw new AssertionError( "no method " + name );
  }
}
