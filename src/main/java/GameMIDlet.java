import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the GameCanvas, makes it current and hands it the Display and this MIDlet; setMidlet
 * lets the canvas thread open the store and start the frame loop.
 */
public class GameMIDlet extends MIDlet
{
  private GameCanvas canvas;

  protected void startApp()
  {
    if ( canvas == null )
    {
      canvas = new GameCanvas();
      Display.getDisplay( this ).setCurrent( canvas );
      canvas.setDisplay( Display.getDisplay( this ) );
      canvas.setMidlet( this );
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp( boolean unconditional )
  {
    canvas.stopRunning();
  }
}
