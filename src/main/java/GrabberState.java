public class GrabberState {
	public int points;
	private boolean active;
	private boolean paused;
	
	private boolean done;
	
	private int limit;
	private int width;
	private boolean blocked;
	private int countdown;
	
	
	private int height;
	private int x;
	private int y;
	/**
	 * Arguments come in the order width, x, y, height, unlike the fields. A new state is inactive,
	 * unpaused, not done and at 0 points.
	 */
	public GrabberState(int t_width, int t_x, int t_y, int t_height, int t_limit, int t_countdown){
		
		this.width = t_width;
		this.x = t_x;
		this.y = t_y;
		this.height = t_height;
		this.limit = t_limit;
		this.countdown = t_countdown;
		this.points = 0;
		this.done = false;
		this.blocked = false;
		this.active = false;
		this.paused = false;
		
	}
	
	/**
	 * Countdown always goes back to 5, whatever the constructor got; done, active and blocked are
	 * left as they are.
	 */
	public void reset(){
		this.countdown = 5;
		this.points = 0;
		this.paused = false;
	}
	
	public void pause(){
		this.paused = true;
	}
	
	public int getLimit(){
		
		return(this.limit);
		
	}
	
	public int getWidth(){
		
		return(this.width);
	}
	
	public int getCountdown(){
		
		return(this.countdown);
		
	}
	
	public int getHeight(){
		return(this.height);
	}
	
	public int getX(){
		
		return(this.x);
		
	}
	
	public int getY(){
		
		return(this.y);
		
	}
	
	public boolean isPaused(){
	
		return(this.paused);
	
	}
	
	public void setPosition(int t_x, int t_y){
		
		this.x = t_x;
		this.y = t_y;
	}
	
	/**
	 * Once finished, the state is both inactive and done.
	 */
	public void finish(){
		
		this.active = false;
		this.done = true;
		
	}
	
	public boolean isActive(){
		
		return(this.active);
	}
	
	public boolean isDone(){
		
		return(this.done);
		
	}
	
}
