/**
 * Measures elapsed milliseconds since start(). start records the current clock and sets running;
 * update recomputes elapsed only while running. getElapsed returns the stored value, so it stays
 * stale until update is called again. reset stops the timer and zeroes elapsed and the start time.
 */
public class GameTimer
{
    private int elapsed;
    private boolean running;
    private int ticks, limitSeconds,limitMillis;
    private boolean expired;    
    private int laps, marks;
    private int startTime = 0;
      
    public GameTimer(int seconds)
    {
        ticks = 0;
        laps = 0;
        marks = 0;
        limitSeconds = seconds;
        limitMillis = limitSeconds * 1000;
        elapsed = 0;
    	running = false;
        expired = false;
   }
    
    public int getElapsed()
    {
    	return(elapsed);
    	
    }

 
    public boolean isRunning()
    {
    	return(running);
    	
    }
        
    public void reset()
    {
        startTime = 0;
        ticks = 0;
        elapsed = 0;
    	running = false;

    }
    
    public void update()
    {
    	if (running){
    		elapsed = (int) (System.currentTimeMillis() - startTime);
    	}
    }
    
    public void start()
    {
    	running = true;
        startTime = (int) System.currentTimeMillis();
    	
    }

}
