/**
 * Moves a gripper between the two grids of game.board as a state machine: 0 idle, 1 holding, 2 and
 * 3 grabbing upward or downward, 4 and 5 dropping upward or downward, 7 and 6 returning to lastY.
 * The start methods set a state, and each update call moves the gripper speed pixels toward a
 * target read once per trip from getTopY or getBottomY. On arrival it picks or drops through the
 * board, sets ready, and heads back to lastY; ready then decides whether it ends idle or holding.
 * moveLeft and moveRight shift it one column by step pixels, and while it is holding, checkBelow
 * refreshes game.ready and game.active.
 */
public class Gripper {

    /**
     * Labels indexed by state, in the same order as the cases of update.
     */
    public String stateNames[] = {"EMPTY", "BLHLD", "GRBUP", "GRBDWN", 
        "DRPUP", "DRPDWN","RETDWN","RETUP"};
    public String stateName;
    private byte flag;
    /**
     * Set when the gripper reaches a grab or drop target: true if it returns empty, false if it
     * carries a block. Read when the return ends, to choose state 0 or state 1.
     */
    private boolean ready;
    private GameMenu game;
    /**
     * Each Measured flag makes its target be read only on the first tick of a trip; it is cleared
     * on arrival so the next trip measures again.
     */
    private boolean dropDownMeasured;
    private boolean grabDownMeasured;
    private boolean dropUpMeasured;
    private boolean grabUpMeasured;
    private int startSlot;
    private int homeSlot;
    /**
     * Horizontal pixels per moveLeft or moveRight.
     */
    private int step;
    private int speed;
    private int height;
    private int right;
    private int bottom;
    private int dropDownTarget;
    private int dropUpTarget;
    private int grabDownTarget;
    private int grabUpTarget;
    private int startX;
    private int startY;
    /**
     * Column index under the gripper, 0 at start; moveRight stops it at 7.
     */
    private int column;
    private int lastX;
    /**
     * Home y that states 6 and 7 return to, set once in the constructor.
     */
    private int lastY;
    private byte state;
    private int width;
    private int x;
    private int y;

    public Gripper(GameMenu game, int stationNum, int width, int height, 
			int startX, int startY, int step) {
        this.game = game;
        homeSlot = stationNum;
        startSlot = stationNum;
        x = startX;
        lastX = startX;
        y = startY;
        lastY = startY;
        this.height = height;
        this.width = width;
        right = x + width;
        bottom = y + height;
        this.startX = startX;
        this.startY = startY;
        flag = 0;
        this.step=step;
        // Vertical movement per update tick is one cell height.
        speed=this.game.cellHeight;
        ready = true;
        grabUpMeasured = false;
        grabDownMeasured = false;
        dropUpMeasured = false;
        dropDownMeasured = false;
        state = 0;
        stateName = stateNames[state];
        column=0;
        grabUpTarget=0;
        grabDownTarget=0;
        dropUpTarget=0;
        dropDownTarget=0;
        
       
    }

    public boolean isHolding() {
        if (state == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * The gripper lines up with a grid's inner cell when its x plus 4 equals that cell's x.
     * game.ready goes false only when an occupied top inner cell is in line, and game.active
     * likewise for the bottom grid; every other case sets the flag true.
     */
    public void checkBelow()
    {
        if(game.board.topGrid[game.board.rows-1][column].getType()<game.getTypeCount())
        {
            if(getX()+4==game.board.topGrid[game.board.rows-1][column].getX())
            {
                game.ready=false;
            }
            else
            {
                game.ready=true;
            }
        }
        else
        {
            game.ready=true;
        }
        if(game.board.bottomGrid[game.board.rows-1][column].getType()<game.getTypeCount())
        {
            if(getX()+4==game.board.bottomGrid[game.board.rows-1][column].getX())
            {
                game.active=false;
            }
            else
            {
                game.active=true;
            }
        }
        else
        {
            game.active=true;
        }
    }

    public void reset() {
        ready = true;
        state = 0;
    }

    /**
     * The state setters do not check the current state, so a running trip is replaced outright.
     */
    public void startDropDown() {
        state = 5;
    }

    public void startDropUp() {
        state = 4;
    }

    public  boolean isEmpty() {
        if (state == 0) {
            return true;
        }
        return false;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void startGrabDown() {
        state = 3;
    }

    public void startGrabUp() {
        if (state == 2) {
        } else {
            state = 2;
        }
    }

    /**
     * Moves only while idle or holding. The left limit is set by x, not by column: the gripper may
     * go as far as half its width past the left edge.
     */
    public void moveLeft() {
        if (state == 0 || state == 1) {
            if (x - (step) >= -(width/2)) {
                x -= (step);
                column--;
            }
        }
        // While holding, each move refreshes the alignment flags through checkBelow.
        if(state==1)
        {
            checkBelow();
        }
    }

    public void moveRight() {
        if (state == 0 || state == 1) {
            if (column<7) {
                x += (step);
                column++;
            }
        }
        if(state==1)
        {
            checkBelow();
        }
    }

    /**
     * State 1 has no case, so a holding gripper stays in place until a drop state is set.
     */
    public void update() {
        switch (state) {
            case 0: //empty state - checks for empty space
                // While idle, the board is scanned for column triples on every tick.
                game.board.clearColumns();
                break;
				
            case 2: //grabber going up
                if (!grabUpMeasured) {
                    // The target is the top column's getTopY value, measured only on the first
                    // tick of the climb.
                    grabUpTarget = game.board.getTopY(column);
                    grabUpMeasured = true;
                }
                if (y <= grabUpTarget)//then we have gone all the way up
                {
                    // A successful pickTop means a block is now held, so ready is false and the
                    // state-7 return ends in state 1. On failure ready is true and the return ends
                    // in state 0.
                    if (game.board.pickTop(column)) {
                        //then we have found a block and can pick it up and thwack our way up
                        game.playSfx(game.sfxPick);
                        ready = false;
                        grabUpMeasured = false;
                        state = 7;
                    } else {
                        //no block found, return to safety
                        ready = true;
                        grabUpMeasured = false;
                        state = 7;
                    }
                } 
                else if(y-speed>=grabUpTarget)
                {
                    y-=speed;
                }
                else//last step is shorter than speed, to move towards grabUpTarget
                {
                    int newY=(y-speed);
                    int diff=grabUpTarget-newY;
                    y-=diff;
                }
                break;

            case 3: //grabber going down
                if(!grabDownMeasured)
                {
                    // Same as the climb but against the bottom grid; the state-6 return then moves
                    // back up to lastY.
                    grabDownTarget=game.board.getBottomY(column);
                    grabDownMeasured=true;
                }
                if (y >= grabDownTarget) { //then we have gone all the way down or hit a block
                    if (game.board.pickBottom(column)) {
                        //then we have hit a block and can pick it up and thwack our way up
                        game.playSfx(game.sfxPick);
                        ready = false;
                        grabDownMeasured = false;
                        state = 6;
                    } else {
                        //no block was found, return to safety
                        ready = true;
                        grabDownMeasured = false;
                        state = 6;
                    }
                } else if(y+speed<=grabDownTarget) {
                    y += speed;
                }
                else
                {
                    int newY=(y+speed);
                    int diff=newY-grabDownTarget;
                    y+=diff;
                }
                break;

            case 4: //dropper going up
                if(!dropUpMeasured)
                {
                    // The drop target is the getTopY value plus 16.
                    dropUpTarget=game.board.getTopY(column)+16;
                    dropUpMeasured=true;
                }
                if(y<=dropUpTarget)//then we have gone all the way up or hit a block
                {
                    // Drops game.board.heldBlock into the top grid; ready becomes true because the
                    // gripper now returns empty.
                    game.board.dropIntoTop((byte) 0, column, game.board.heldBlock);
                    game.playSfx(game.sfxDrop);
                    ready = true;
                    dropUpMeasured=false;
                    state=7;
                }
                else if(y-speed>=dropUpTarget)
                {
                    y-=speed;
                }
                else
                {
                   int newY=y-speed;
                   int diff=dropUpTarget-newY;
                   y-=diff;
                }
                break;

            case 5: //dropper going down
                if (!dropDownMeasured) {
                    // The getBottomY value minus 16, the mirror of the drop-up target.
                    dropDownTarget=game.board.getBottomY(column)-16;
                    dropDownMeasured=true;
                }
                if(y>=dropDownTarget)
                {
                    game.board.dropIntoBottom((byte) 1, column, game.board.heldBlock);
                    game.playSfx(game.sfxDrop);
                    ready = true;
                    dropDownMeasured=false;
                    state=6;
                }
                else if(y+speed<=dropDownTarget)
                {
                    y += speed;
                } else {
                    int newY=y + speed;
                    int diff=newY - dropDownTarget;
                    y += diff;
                    }
                break;

            case 6: //returning to home position down

                // Coming back from the bottom grid, y decreases until it reaches lastY and is
                // snapped to it. ready picks the end state, and an empty gripper runs clearColumns
                // at once.
                if(y<=lastY) //gripper is up top, at its last spot
                {
                    y=lastY;
                    if(ready)
                    {
                        state=0;
                        game.board.clearColumns();
                    }
                    else
                    {
                        state=1;
                    }
                }
                else if(y-speed>=lastY)
                {
                    y-=speed;
                } else {
                    int newY=y-speed;
                    int diff=lastY-newY;
                    y-=diff;
                }
                    break;

            case 7://returning to home position up
                // Coming back from the top grid, y increases to lastY, with the same end-state
                // rule as state 6.
                if(y>=lastY)
                {
                    y=lastY;
                    if(ready)
                    {
                        state=0;
                        game.board.clearColumns();
                    }
                    else
                    {
                        state=1;
                    }
                }
                else if(y+speed<=lastY)
                {
                    y+=speed;
                } else {
                    int newY=y+speed;
                    int diff=newY-lastY;
                    y+=diff;
                    }
                break;
        }
    }

}
