public class GrabberState {
	public int frame;
	private boolean active;
	private boolean matched;
	
	private boolean done;
	
	private int height;
	private int id;
	private boolean blocked;
	private int type;
	
	
	private int width;
	private int x;
	private int y;
	/**
	 * Arguments come in the order id, x, y, width, height, type, unlike the fields. A new state is
	 * inactive, unmatched, not done and at frame 0.
	 */
	public GrabberState(int t_id, int t_x, int t_y, int t_width, int t_height, int t_type){
		
		this.id = t_id;
		this.x = t_x;
		this.y = t_y;
		this.width = t_width;
		this.height = t_height;
		this.type = t_type;
		this.frame = 0;
		this.done = false;
		this.blocked = false;
		this.active = false;
		this.matched = false;
		
	}
	
	/**
	 * Type always goes back to 5, the empty cell, whatever the constructor got; done, active and
	 * blocked are left as they are.
	 */
	public void reset(){
		this.type = 5;
		this.frame = 0;
		this.matched = false;
	}
	
	public void match(){
		this.matched = true;
	}
	
	public int getHeight(){
		
		return(this.height);
		
	}
	
	public int getId(){
		
		return(this.id);
	}
	
	public int getType(){
		
		return(this.type);
		
	}
	
	public int getWidth(){
		return(this.width);
	}
	
	public int getX(){
		
		return(this.x);
		
	}
	
	public int getY(){
		
		return(this.y);
		
	}
	
	public boolean isMatched(){
	
		return(this.matched);
	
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
