/*
 * A full-screen canvas that runs the game loop on its own thread, hands painting and translated
 * key events to a GameMenu, and offers helpers for drawing, loading resources, playing sounds and
 * saving to a single record. The thread starts in the constructor but waits until setMidlet
 * supplies a MIDlet. It then opens the record store, creates the GameMenu and repaints at the
 * menu's frame rate until stopRunning clears the flag, after which it closes the store and calls
 * notifyDestroyed. Resources are read by calling openResource, then readResource,
 * createImageFromResource or loadSound once per length-prefixed entry, then releaseResources.
 * Loaded sounds are referred to by handle numbers: 2000 and up for WAV, 3000 and up for tone, 4000
 * and up for MIDI.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable
{

  /**
   * The loop in run on the canvas thread reads this flag, and stopRunning clears it, so the loop
   * ends after the frame in progress.
   */
  private boolean running = true;

  private Thread thread = new Thread( this );

  private GameMenu gmMenu;
  private Display display;
  private MIDlet midlet;

  private InputStream resource;
  private byte [] resourceData;

  private RecordStore store;

  private long sleepTime, timeUsed;

  /**
   * Each kind of sound has its own array, a count of filled slots and a capacity, all set by
   * allocateSounds; the slot index plus the kind's base number forms the handle.
   */
  private Sound[] wavSounds, toneSounds, midiSounds;
  private int wavCount, wavCapacity;
  private int toneCount, toneCapacity;
  private int midiCount, midiCapacity;

   public GameCanvas()
   {
     super();

     // The thread starts before setMidlet can have been called, so run polls every 100 ms until
     // the MIDlet is set.
     thread.setPriority( Thread.MAX_PRIORITY );
     thread.start();
   }

    /**
     * Only kinds with a positive count get a fresh array and a count reset to zero; a zero or
     * negative count leaves that kind's earlier array and sounds in place.
     */
    public void allocateSounds( int fxCount, int wavEffects, int toneEffects, int midiEffects )
    {
        if ( wavEffects > 0 ) {wavCount = 0; wavCapacity = wavEffects; wavSounds = new Sound[ wavCapacity ]; }
        if ( toneEffects > 0 ) {toneCount = 0; toneCapacity = toneEffects; toneSounds = new Sound[ toneCapacity ]; }
        if ( midiEffects > 0 ) {midiCount = 0; midiCapacity = midiEffects; midiSounds = new Sound[ midiCapacity ]; }
    }


  private void closeStore()
  {
    if ( store != null )
      try
      {
        store.closeRecordStore();
      }
    catch (RecordStoreException e)
    {
      logError( "closeRecordStore", e );
      e.printStackTrace();
    }
  }


  /**
   * Call this after the last entry has been read: it closes the stream and drops the loaded bytes
   * so the memory can be collected.
   */
  public void releaseResources()
  {
    if ( resource != null )
      try
      {
        resource.close();
      }
    catch (IOException e)
    {
      logError( "close resource", e );
    }
    resource = null;
    resourceData = null;


    System.gc();
  }


  private void logError(String method, Exception e)
  {
    // Errors are intentionally not reported.
  }


  public void drawImage( Graphics g, Image i, int x, int y )
  {
    g.drawImage( i, x, y, Graphics.TOP | Graphics.LEFT );
  }


  public void drawText( Graphics g, String text, int x, int y, int anchor, int color, boolean shadow)
  {
    // The shadow is four black copies, each one pixel off in a different direction, drawn under
    // the coloured text; text at (10,20) gets black copies at (9,20), (11,20), (10,19) and
    // (10,21).
    if ( shadow )
    {
      g.setColor( 0 );
      g.drawString( text, x - 1, y, anchor );
      g.drawString( text, x + 1, y, anchor );
      g.drawString( text, x, y - 1, anchor );
      g.drawString( text, x, y + 1, anchor );
    }
    g.setColor( color );
    g.drawString( text, x, y, anchor );
  }


  public static Font createFont( int face, int style, int size )
  {
    return Font.getFont( face, style, size );
  }


  public int getImageHeight( Image image )
  {
    return image.getHeight();
  }


  public int getImageWidth( Image image )
  {
    return image.getWidth();
  }


  // Reads a resource whose 4-byte little-endian length precedes its data
  public int readResource()
  {
    int size = 0;
    byte [] sz = new byte[4];

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    if ( baos == null ) return 0;

    try
    {
      // This needs an earlier successful openResource. Each call reads the next entry's header
      // from the current stream position.
      resource.read( sz, 0, 4 );
    }
    catch (IOException e)
    {
      logError( "load resource header", e );
      return 0;
    }
    for ( int i = 0; i < 4; i++ )
    {
      int c = sz[i];
      // Java bytes are signed, so -1 becomes 255 before shifting; the header bytes 16, 2, 0, 0
      // give 16 + (2 << 8) = 528.
      if ( c < 0 ) c = c + 256;
      size = size + ( c << ( i * 8 ) );
    }
    // A zero length returns 0, which every caller treats as failure, and resourceData keeps its
    // earlier contents.
    if (size == 0)
      return 0;
    try
    {
      // Copying exactly size bytes leaves the stream at the next entry's header.
      for ( int i = 0; i < size; i++ )
        baos.write( resource.read() );
    }
    catch (IOException e)
    {
      logError( "load resource bytes", e );
      return 0;
    }
    resourceData = baos.toByteArray();
    baos = null;
    System.gc();
    return size;
  }


  public Image createImageFromResource()
  {
    // The image is decoded from the bytes that readResource just stored in resourceData.
    int size = readResource();
    if ( size == 0 ) return null;
    return Image.createImage( resourceData, 0, size );
  }

  public int loadSound( int type )
  {
     // Only type 1 (WAV) and type 2 (tone) load; other types that pass these checks take the tone
     // path.
     if ( type == 0 || type == 3 )
         return -1;

     // Capacity is checked before reading, so a rejected entry stays unread in the stream.
     if ( type == 1 && wavCount == wavCapacity )
         return -1;

     if ( type == 2 && toneCount == toneCapacity )
         return -1;

    if ( readResource() == 0) return -1;

    if ( type == 1 )
    {
        try
        {
            wavSounds[ wavCount ] = new Sound( resourceData, Sound.FORMAT_WAV );
        }
        catch( IllegalArgumentException e )
        {
            logError( "getResourceSound() : new Sound( FORMAT_WAV )", e );
        }

        // If the Sound constructor throws, the slot stays empty and -1 is returned, but the
        // entry's bytes have already been consumed.
        if ( wavSounds[ wavCount ] == null ) return -1;

        wavCount++;
        // The handle is 2000 plus the slot index, so the third WAV loaded gets 2002.
        return 2000 + wavCount - 1;
    }
    else
    {
        try
        {
            toneSounds[ toneCount ] = new Sound( resourceData, Sound.FORMAT_TONE );
        }
        catch( IllegalArgumentException e )
        {
            logError( "getResourceSound() : new Sound( FORMAT_TONE )", e );
        }

        if ( toneSounds[ toneCount ] == null ) return -1;

        toneCount++;
        return 3000 + toneCount - 1;
    }
  }


  public  int getScreenHeight()
  {
    return getHeight();
  }


  public int getScreenWidth()
  {
    return getWidth();
  }

  /**
   * The platform calls this when the canvas is hidden. The check is needed because gmMenu is only
   * created inside run(); the key handlers check it for the same reason.
   */
  public void hideNotify()
  {
	 if(gmMenu != null){
		 gmMenu.openGameMenu();
	 }
  }


  public void keyPressed( int keyCode )
  {
	  // The GameMenu gets the translated key code, with true for a press and false for a release.
	  if ( gmMenu != null )
	    gmMenu.onKey( mapKeyCode( keyCode ), true );
	  

  }


  public void keyReleased( int keyCode )
  {
    if ( gmMenu != null )
      gmMenu.onKey( mapKeyCode( keyCode ), false );
  }


  /**
   * This always reads record 1. The size only sets up a placeholder array that the record
   * replaces, and any exception, including one from a store that never opened, gives null.
   */
  public byte[] readRecord( int size )
  {
    byte[] b = new byte [ size ];

    try
    {
      b = store.getRecord( 1 );
    }
    catch (Exception e)
    {
      return null;
    }
    return b;
  }


  private void openStore()
  {
    try
    {
      // The store is named after the MIDlet-Name attribute and is created if it does not exist; a
      // failure leaves store null.
      store = RecordStore.openRecordStore( this.midlet.getAppProperty( "MIDlet-Name" ), true );
    }
    catch (Exception e)
    {
      logError( "openRecordStore", e );
      e.printStackTrace();
    }
  }


  public boolean openResource( String filename )
  {
    // This returns false when the class loader finds no resource with that name.
    resource = getClass().getResourceAsStream( filename );

    if ( resource != null )
      return true;

    return false;
  }


  public void paint( Graphics g )
  {
	 if (gmMenu != null)
	 {
    gmMenu.paint( g );
   }
  }
  

  public boolean playSound( int idx, boolean looping )
  {
      // The handle range picks the array, and the remainder must be below that kind's capacity. A
      // sound that is already playing is not restarted, and handles below 2000 always give false.
      if ( idx >= 4000 )
      {
          idx = idx - 4000;

          if ( idx < midiCapacity && midiSounds[ idx ] != null && midiSounds[ idx ].getState() != Sound.SOUND_PLAYING )
          {
              // In the Nokia Sound API a loop count of 0 repeats forever and 1 plays once.
              midiSounds[ idx ].play( looping ? 0 : 1 );
              return true;
          }
      }
      else
      if ( idx >= 3000 )
      {
          idx = idx - 3000;

          if ( idx < toneCapacity && toneSounds[ idx ] != null && toneSounds[ idx ].getState() != Sound.SOUND_PLAYING )
          {
              toneSounds[ idx ].play( looping ? 0 : 1 );
              return true;
          }
      }
      else
      if ( idx >= 2000 )
      {
          idx = idx - 2000;

          if ( idx < wavCapacity && wavSounds[ idx ] != null && wavSounds[ idx ].getState() != Sound.SOUND_PLAYING )
          {
              wavSounds[ idx ].play( looping ? 0 : 1 );
              return true;
          }
      }

      return false;
  }

  public void run()
  {
    while ( midlet == null )
    {
      try
      {
        Thread.sleep( 100 );
      }
      catch (InterruptedException e)
      {
        logError( "run - sleep", e );
      }
    }

    // The store and the menu are created on this thread; until gmMenu is set, paint and key events
    // do nothing.
    openStore();

    gmMenu = new GameMenu( this );

    // Frame budget in milliseconds, so a frame rate of 20 gives 50 ms per frame.
    long frameMS = 1000 / gmMenu.getFrameRate();

    while ( running )
    {
      long timeNow = System.currentTimeMillis();

      gmMenu.updateTimer();

      repaint();
      // serviceRepaints blocks until paint has finished, so timeUsed includes the time spent
      // drawing.
      serviceRepaints();

      timeUsed = System.currentTimeMillis() - timeNow;

      // With a 50 ms budget and 12 ms used, the thread sleeps for 38 ms.
      sleepTime = frameMS - timeUsed;

      // When a frame overruns, the thread only yields so that other threads can run, and the next
      // frame starts at once.
      if ( sleepTime <= 0 )
      {
        Thread.yield();
        timeUsed = System.currentTimeMillis() - timeNow;
        sleepTime = 0;
      }
      else
	    try
      {
        Thread.sleep( sleepTime );
      }
      catch (InterruptedException e)
      {
        logError( "run - sleep", e );
      }
    }

    closeStore();

    this.midlet.notifyDestroyed();
  }


  /**
   * The method first overwrites record 1. If that fails, it adds a new record instead; in an empty
   * store that record gets ID 1, which readRecord then finds. It returns false only when both
   * attempts fail.
   */
  public boolean saveGameData( byte[] data )
  {
    try
    {
      store.setRecord( 1, data, 0, data.length );
    }
    catch (Exception e)
    {
      try
      {
        store.addRecord( data, 0, data.length );
      }
      catch (Exception ex)
      {
        logError( "saveGameData", e );
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }


  public void setColor( Graphics g, int c )
  {
    g.setColor( c );
  }


  public void setDisplay( Display d )
  {
    this.display = d;
  }


  public void setMidlet( MIDlet m )
  {
    this.midlet = m;
  }


  public void onSizeChanged(int w, int h)
  {
  }


  /**
   * Once the loop sees the cleared flag, run closes the store and calls notifyDestroyed.
   */
  public void stopRunning()
  {
    running = false;
  }


  public boolean stopSound( int idx )
  { 
      // Handles decode as in playSound, but only a sound that is currently playing is stopped;
      // everything else returns false.
      if ( idx >= 4000 )
      {
          idx = idx - 4000;

          if ( idx < midiCapacity && midiSounds[ idx ] != null && midiSounds[ idx ].getState() == Sound.SOUND_PLAYING )
          {
              midiSounds[ idx ].stop();
              return true;
          }
      }
      else
      if ( idx >= 3000 )
      {
          idx = idx - 3000;

          if ( idx < toneCapacity && toneSounds[ idx ] != null && toneSounds[ idx ].getState() == Sound.SOUND_PLAYING )
          {
              toneSounds[ idx ].stop();
              return true;
          }
      }
      else
      if ( idx >= 2000 )
      {
          idx = idx - 2000;

          if ( idx < wavCapacity && wavSounds[ idx ] != null && wavSounds[ idx ].getState() == Sound.SOUND_PLAYING )
          {
              wavSounds[ idx ].stop();
              return true;
          }
      }

      return false;
  }


  public void onStart(){
  }

  // Maps device key codes to the game's own key numbers
  private int mapKeyCode( int keyCode )
  {
    // FullCanvas reports -6 and -7 for its two soft keys. -7 maps to 6, and -6 maps to 5, the same
    // code as FIRE.
    switch ( keyCode )
    {
      case (-7):
        return 6;

      case (-6):
        return 5;

      default:

          // Up, down, left, right and fire map to 1 to 5; any other key code is returned
          // unchanged, so a key reporting 55 yields 55.
          switch (getGameAction( keyCode ))
          {
            case GameCanvas.UP:
              return 1;

            case GameCanvas.DOWN:
              return 2;

            case GameCanvas.LEFT:
              return 3;

            case GameCanvas.RIGHT:
              return 4;

            case GameCanvas.FIRE:
              return 5;
          }
          return keyCode;
    }
  }


}
