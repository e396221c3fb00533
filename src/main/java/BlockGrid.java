/*
 * Keeps two facing 6-by-8 grids of block cells and applies the gripper's moves to them. pickTop
 * and pickBottom take a column's innermost block into heldBlock, dropIntoTop and dropIntoBottom
 * write it back, and getTopY and getBottomY give the y the gripper travels to. matchHeld scores
 * the held block against the inner ends of the grids, clearColumns scores vertical triples, and
 * updateBlocks resets cells that report isDone. switchSide pushes the current side's columns one
 * row inward, adds a new outer row, flips onTop and shortens the timer. Score, moves, level and
 * the ready/active flags live on the shared GameMenu.
 */
import java.util.Random;

/**
 * Two facing grids of blocks, one hanging from the top edge and one standing on the bottom edge. A
 * cell counts as occupied when its type is below 5. The drop routines treat a type of
 * exactly 5 as an empty cell. Row rows-1 of each grid is the inner end, nearest the middle of the
 * board.
 */
public class BlockGrid {

    /**
     * Gate for matchHeld and clearColumns. switchSide clears it while it rebuilds a grid and sets
     * it again at the end, but leaves it cleared when it hands over to game.startClear().
     */
    private boolean active;
    public int blockHeight;
    /**
     * Running id for newly built cells; both the constructor and switchSide restart it at 0 before
     * numbering cells.
     */
    public int idCounter;
    public int columns;
    public int blockWidth;
    public int boardHeight;
    public int boardWidth;
    public GrabberState[][] tempBottomGrid;
    public GrabberState[][] bottomGrid;
    public int rowOffset;
    private byte side;
    /**
     * Which grid switchSide rebuilds next; it flips only at the end of a switchSide that runs to
     * completion.
     */
    private boolean onTop;
    /**
     * Starts at 18000 and only shrinks through speedUp, by timerStep per step, and never to
     * speedThreshold or below; with the defaults it stops at 1800 after 27 steps.
     */
    public int timer;
    public int timerStep;
    public GameMenu game;
    /**
     * Copy of the picked-up block with id -1; the grid cell it came from is told to finish rather
     * than being emptied here.
     */
    public GrabberState heldBlock;
    public int blockTypes;
    public int speedThreshold; //the timer is only lowered while it stays above this value
    /**
     * Reseeded from the clock in the constructor and in switchSide; the bottom grid uses the time
     * shifted right by one, so the two grids get different seeds.
     */
    public Random random;
    public int rows;
    /**
     * Id of the grid cell the held block was taken from, or -1 before the first pick.
     */
    public int heldId;
    public GrabberState[][] tempTopGrid;
    public GrabberState[][] topGrid;
    public int initialRows;

    /**
     * Builds both grids in two passes: every cell of both grids first gets type blockTypes-1, then
     * the first initialRows rows of each are replaced with random types. A types value below 2
     * makes randomInt divide by zero.
     */
    public BlockGrid(GameMenu game, byte board, int boardWidth, int boardHeight,
            int blockWidth, int blockHeight, int types) {
        this.game = game;
        side = board;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
        columns = 8;
        rows = 6;
        initialRows = 1;
        heldId=-1;
        rowOffset = 0;
        timer = 18000;
        timerStep = 600;//amount taken off the timer on each speed-up
        speedThreshold = 1500;
        blockTypes = types;
        onTop = true;
        active = true;
        topGrid = new GrabberState[rows][columns];
        bottomGrid = new GrabberState[rows][columns];
        heldBlock = null;
        // Filler type for every cell, one past the largest random type; with types=6 the filler is
        // 5, which the other methods read as empty.
        int categories=blockTypes-1;
        for (int i = 0; i < rows; i++) {
            for(int j = 0; j < columns; j++) {
                idCounter++;
                // Top rows grow downward from y=0, so row i sits at i*blockHeight.
                topGrid[i][j] = new GrabberState(idCounter, j * blockWidth,
                        i * blockHeight, blockWidth, blockHeight,categories);
            }
        }
        
        for (int i = 0; i < rows; i++) {
            for(int j = 0; j < columns; j++) {
                idCounter++;
                // Bottom rows grow upward from the bottom edge: with boardHeight 480 and
                // blockHeight 32, row 0 is at y=448 and row 5 at y=288.
                bottomGrid[i][j] = new GrabberState(idCounter, j * blockWidth,
                        boardHeight - blockHeight-i * blockHeight, blockWidth,
                        blockHeight,categories);
            }
        }
        
        //generate random starting grid
        idCounter = 0;
        // Ids restart at 1 for the seeded cells, so they reuse ids already given to filler cells.
        random = new Random(System.currentTimeMillis());
        for (int i = 0; i < initialRows; i++) {
            for (int j = 0; j < columns; j++) {
                // randomInt(blockTypes-1) yields 0 to blockTypes-2 and never the filler type, so
                // every seeded cell starts occupied.
                int num = randomInt(blockTypes-1);
                idCounter++;
                topGrid[i][j] = new GrabberState(idCounter, j * blockWidth,
                        i * blockHeight, blockWidth, blockHeight, num);
                
            }
        }
        random = new Random(System.currentTimeMillis() >> 1);
        for (int i = 0; i < initialRows; i++) {
            for (int j = 0; j < columns; j++) {
                int num = randomInt(blockTypes-1);
                idCounter++;
                bottomGrid[i][j] = new GrabberState(idCounter, j * blockWidth,
                        boardHeight - blockHeight - i * blockHeight, blockWidth,
                        blockHeight, num);
                
                
            }
        }

    }

    /**
     * Tries three shapes of match for the held block and scores each one it finds. The first is
     * the held block with the two innermost cells of a top column, the second is the same against
     * the bottom grid, and the third is the held block with the inner cells of both grids in one
     * column. A match needs equal types and the held block's x equal to the cell's x. heldBlock
     * must be non-null; updateBlocks checks this before calling.
     */
    public void matchHeld() 
    {
        if(active&&game.cursor.isHolding())
        {
        // Each column overwrites game.ready, so once this loop ends its value is the one set for
        // the last column.
        for(int i=0;i<columns;i++)
        {
            //if the station isnt empty
            if(topGrid[rows - 1][i].getType()<game.getTypeCount())
            {
                //if our held block equals one, potentially two falling or sitting below it
                if(heldBlock.getType()==topGrid[rows-1][i].getType()&&heldBlock.getType()==topGrid[rows-2][i].getType()&&
                heldBlock.getX()==topGrid[rows-1][i].getX())
                    {
                    heldBlock.match();
                    topGrid[rows-2][i].match();
                    topGrid[rows-1][i].match();
                    // Each match adds 30 and uses one move. For example, moves 1 becomes 0, so the
                    // level-up sound plays, level rises by one and moves refill to 10.
                    game.score+=30;
                    game.moves--;
                    game.resetCursor();
                    if(game.ready==false)
                    {
                        game.ready=true;
                    }
                    if (game.moves<=0)
                                {
                                game.playSfx(game.sfxLevelUp);
                                game.level++;
                                game.moves=10;
                                } 
                            else 
                                {
                                game.playSfx(game.sfxMatch);
                                }
                    }
                    
                else 
                {
                   // An occupied inner cell that does not match sets the flag false. game.ready
                   // tracks the top grid in this loop; game.active tracks the bottom grid in the
                   // next one.
                   game.ready=false; 
                }
            }
            else if(game.ready==false)
            {
                game.ready=true;
            }
        }
        // Same test against the bottom grid, writing game.active instead of game.ready.
        for(int i=0;i<columns;i++)
        {
            //if the station isnt empty
            if(bottomGrid[rows - 1][i].getType()<game.getTypeCount())
            {
                //if our held block equals one, potentially two falling or sitting below it
                if(heldBlock.getType()==bottomGrid[rows-1][i].getType()&&heldBlock.getType()==bottomGrid[rows-2][i].getType()&&
                heldBlock.getX()==bottomGrid[rows-1][i].getX())
                    {
                    heldBlock.match();
                    bottomGrid[rows-2][i].match();
                    bottomGrid[rows-1][i].match();
                    game.score+=30;
                    game.moves--;
                    game.resetCursor();
                    if(game.active==false)
                    {
                        game.active=true;
                    }
                    if (game.moves<=0)
                                {
                                game.playSfx(game.sfxLevelUp);
                                game.level++;
                                game.moves=10;
                                } 
                            else 
                                {
                                game.playSfx(game.sfxMatch);
                                }
                }
                    else 
                {
                   game.active=false; 
                }
            }
            else if(game.active==false)
            {
                game.active=true;
            }
        }
        // Cross match between the two inner rows. The flags are written only for columns where
        // both inner cells are occupied: both are set true on a match and both false otherwise.
        for(int i=0;i<columns;i++)
        {
            //if the station isnt empty
            if(bottomGrid[rows - 1][i].getType()<game.getTypeCount()&&topGrid[rows-1][i].getType()<game.getTypeCount())
            {
                //if our held block equals one, potentially two falling or sitting below it
                if(heldBlock.getType()==topGrid[rows-1][i].getType()&&heldBlock.getType()==bottomGrid[rows-1][i].getType()&&
                heldBlock.getX()==topGrid[rows-1][i].getX()&&heldBlock.getX()==bottomGrid[rows-1][i].getX())
                    {
                    heldBlock.match();
                    topGrid[rows-1][i].match();
                    bottomGrid[rows-1][i].match();
                    game.score+=30;
                    game.moves--;
                    game.resetCursor();
                    if(game.active==false)
                    {
                        game.active=true;
                    }
                    if(game.ready==false)
                    {
                        game.ready=true;
                    }
                    if (game.moves<=0)
                                {
                                game.playSfx(game.sfxLevelUp);
                                game.level++;
                                game.moves=10;
                                } 
                            else 
                                {
                                game.playSfx(game.sfxMatch);
                                }
                }
                    else 
                {
                   game.active=false; 
                    game.ready=false; 
                }
            }
        }
        }
    }
    
    /**
     * Scores vertical triples inside one column. i runs 1..rows-2 so that i-1 and i+1 stay in
     * bounds. A triple whose inner cell is already matched is not scored again.
     */
    public void clearColumns()
    {
        if(active){
        // Top grid first; with 6 rows, i runs from 1 to 4.
        for(int i=1;i<rows-1;i++)
        {
            for(int j=0;j<columns;j++)
            {
                //check for three in a row across the prior, current, and next rows
                if(topGrid[i+1][j]!=null&&topGrid[i+1][j].isMatched()==false&&topGrid[i+1][j].getType()<5&&topGrid[i][j].getType()==topGrid[i+1][j].getType()&&topGrid[i-1][j]!=null&&topGrid[i-1][j].getType()<5&&topGrid[i][j].getType()==topGrid[i-1][j].getType())
                {
                                // With four equal cells in rows 0 to 3 of a column, both i=1 and
                                // i=2 score, because row 3 is still unmatched when i=2 is tested.
                                topGrid[i-1][j].match();
                                topGrid[i][j].match();
                                topGrid[i+1][j].match();
                                // Unlike matchHeld, a column clear neither resets the cursor nor
                                // touches game.ready or game.active.
                                game.score+=30;
                                game.moves--;
                                if (game.moves<=0)
                                {
                                game.playSfx(game.sfxLevelUp);
                                game.level++;
                                game.moves=10;
                                } 
                            else 
                                {
                                game.playSfx(game.sfxMatch);
                                }
                }
            }
            
        }
        // Same scan for the bottom grid; its rows count up from the bottom edge, so i+1 is again
        // the cell nearer the middle.
        for(int i=1;i<rows-1;i++)
        {
            for(int j=0;j<columns;j++)
            {
                //check for three in a row across the prior, current, and next rows
                if(bottomGrid[i+1][j]!=null&&bottomGrid[i+1][j].isMatched()==false&&bottomGrid[i+1][j].getType()<5&&bottomGrid[i][j].getType()==bottomGrid[i+1][j].getType()&&bottomGrid[i-1][j]!=null&&bottomGrid[i-1][j].getType()<5&&bottomGrid[i][j].getType()==bottomGrid[i-1][j].getType())
                {
                                bottomGrid[i-1][j].match();
                                bottomGrid[i][j].match();
                                bottomGrid[i+1][j].match();
                                game.score+=30;
                                game.moves--;
                                if (game.moves<=0)
                                {
                                game.playSfx(game.sfxLevelUp);
                                game.level++;
                                game.moves=10;
                                } 
                            else 
                                {
                                game.playSfx(game.sfxMatch);
                                }
                }
            }
            
        }
        }
    }

    /**
     * Advances the current side's grid by one row, then hands the next turn to the other side. The
     * shift drops the old inner row, so if any inner-row cell of that grid is occupied, the method
     * calls game.startClear() instead and returns.
     */
    public void switchSide() {
        // Clearing active first makes matchHeld and clearColumns do nothing while the grid is
        // replaced; after the early return it stays false.
        active=false;
        if (onTop) {
            for(int i = 0; i < columns; i++) {
            //if the last cell of our station isnt empty - or within our playable bounds then gameover
            if (topGrid[rows - 1][i].getType() < game.getTypeCount()) {
                    game.startClear();
                    return;
                }
            }
            } 
            else {
                for(int i=0;i<columns;i++)
                {
                    //if the last cell of our station isnt empty - or within our playable bounds then gameover
                    if(bottomGrid[rows-1][i].getType()<game.getTypeCount())
                    {
                        game.startClear();
                        return;
                    }
                }
            }
        
        // Both temp grids are allocated, but only the one for the current side is filled and
        // copied back.
        tempTopGrid = new GrabberState[rows][columns];
        tempBottomGrid = new GrabberState[rows][columns];
        idCounter = 0;
        random = new Random(System.currentTimeMillis());
        for (int j = 0; j < columns; j++) {
            // idCounter advances for the skipped side as well, so ids are numbered as if both
            // grids were rebuilt.
            idCounter++;
            if (onTop) {
                // New outer row for the top grid. randomInt(5) gives 0 to 4, so every new cell is
                // occupied. Its placement uses game.cellWidth and game.cellHeight, not blockWidth
                // and blockHeight.
                tempTopGrid[0][j] = new GrabberState(idCounter, j * game.cellWidth,
                        0, game.cellWidth, game.cellHeight, randomInt(5));
            }
        }
        // Each cell takes the type of the cell one row further out while keeping its own position.
        // A column [2,3,5,5,5,5] (row 0 first) becomes [r,2,3,5,5,5], and the old inner value is
        // dropped.
        for (int i = 1; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                idCounter++;
                if (onTop) {
                    tempTopGrid[i][j] 
                            = new GrabberState(idCounter, topGrid[i][j].getX(), topGrid[i][j].getY(), 
                            topGrid[i][j].getWidth(), topGrid[i][j].getHeight(), topGrid[i - 1][j].getType());
                }
            }
        }
        if (onTop) {
            for (int j = 0; j < columns; j++) {
                // Rerolls the new outer cell until it differs from the type just pushed into row
                // 1; each draw differs with a chance of 4 in 5.
                while (tempTopGrid[1][j].getType() == tempTopGrid[0][j].getType()) {
                    GrabberState old = tempTopGrid[0][j];
                // The replacement keeps the old cell's id, position and size; only the type is
                // redrawn.
                tempTopGrid[0][j] = new GrabberState(old.getId(), old.getX(), old.getY(), old.getWidth(),
                            old.getHeight(), randomInt(5));
                }
            }
        }
        random = new Random(System.currentTimeMillis() >> 1);
        for (int j = 0; j < columns; j++) {
            idCounter++;
            if (!onTop) {
                // The new outer row for the bottom grid sits against the bottom edge, at
                // boardHeight - game.cellHeight.
                tempBottomGrid[0][j] = new GrabberState(idCounter, j * game.cellWidth,
                        boardHeight - game.cellHeight, game.cellWidth, game.cellHeight, randomInt(5));
            }
        }
        
        
         for(int i=1;i<rows;i++)
        {
            for(int j=0;j<columns;j++)
            {
                idCounter++;
                if(!onTop)
                {
                    tempBottomGrid[i][j]=new GrabberState(idCounter,bottomGrid[i][j].getX(),bottomGrid[i][j].getY(),bottomGrid[i][j].getWidth(),bottomGrid[i][j].getHeight(),bottomGrid[i-1][j].getType());
                }
            }
        }
        if(!onTop)
                {
                    for(int j=0;j<columns;j++)
                    {
                        while(tempBottomGrid[1][j].getType()==tempBottomGrid[0][j].getType())
                        {
                            GrabberState old=tempBottomGrid[0][j];
                            tempBottomGrid[0][j]=new GrabberState(old.getId(),old.getX(),old.getY(),old.getWidth(),old.getHeight(),randomInt(5));
                        }
                    }
                }
         
        // Copies the rebuilt side back cell by cell into the existing arrays, then drops the temp
        // references.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (onTop) {
                    topGrid[i][j] = tempTopGrid[i][j];
                } else {
                    bottomGrid[i][j] = tempBottomGrid[i][j];
                }
            }
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (onTop) {
                    tempTopGrid[i][j] = null;
                } else {
                    tempBottomGrid[i][j] = null;
                }
            }
        }
        if (onTop) {
            tempTopGrid = null;
        } else {
            tempBottomGrid = null;
        }
        // The flip happens only after a full rebuild, so the next call works on the other grid.
        if (onTop) {
            onTop = false;
        } else {
            onTop = true;
        }
        // The timer shortens by timerStep once for each completed side switch, until the threshold
        // stops it.
        if (timer - timerStep > speedThreshold) {
            speedUp();
        }
        active=true;
    }

    /**
     * Counts occupied cells in rows 1 to rows-2 of both grids, leaving out the outer row 0 and the
     * inner row rows-1; with 6 rows and 8 columns the result lies between 0 and 64.
     */
    public int countLowBlocks() {
        int counter = 0;
        //counts occupied cells of the inner rows of both grids
        for (int i = 1; i < rows - 1; i++) {
            for (int j = 0; j < columns; j++) {
                if (topGrid[i][j].getType() < 5) {
                    counter++;
                }
                if (bottomGrid[i][j].getType() < 5) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Writes the block's type into a bottom-grid cell, then calls block.reset(). Only the first
     * pass of the second loop runs, since both branches return. If row 0 is empty (type exactly
     * 5), the block goes there; otherwise it goes to row num, the count of occupied cells. With
     * rows 0 to 2 occupied, num is 3 and row 3 gets the type. A full column (row 6) or a column
     * outside the grid throws, and the catch calls game.startClear().
     */
    public void dropIntoBottom(byte side, int column, GrabberState block) {
        try {
        int num = 0;
        for (int i = 0; i < rows; i++) {
            if (bottomGrid[i][column].getType() < 5) {
                num++;
            }
        }
        for (int i = 0; i < rows; i++) {

            if (bottomGrid[i][column].getType() == 5) {
                GrabberState old = bottomGrid[i][column];
                // A new cell object replaces the old one, keeping its id, position and size; only
                // the type changes.
                bottomGrid[i][column] = new GrabberState(old.getId(), old.getX(),
                        old.getY(), old.getWidth(), old.getHeight(), block.getType());
                block.reset();
                return;
            } else {
                GrabberState old = bottomGrid[i+num][column];
                bottomGrid[i+num][column] = new GrabberState(old.getId(), old.getX(),
                        old.getY(), old.getWidth(), old.getHeight(), block.getType());
                block.reset();
                return;
            }
        }
        } catch (Exception ex) {
            game.startClear();
        }
    }

    /**
     * Same placement rule on the top grid, with the same fall-back to game.startClear() when the
     * column or row num is out of range.
     */
    public void dropIntoTop(byte side, int column, GrabberState block) {
        try {
        int num = 0;
        for (int i = 0; i < rows; i++) {
            if (topGrid[i][column].getType() < 5) {
               num++;
            }
        }
        for (int i = 0; i < rows; i++) {
            if (topGrid[i][column].getType() == 5) {
                GrabberState old = topGrid[i][column];
                topGrid[i][column] = new GrabberState(old.getId(), old.getX(),
                        old.getY(), old.getWidth(), old.getHeight(), block.getType());
                block.reset();
                return;
            } else {
                GrabberState old = topGrid[i+num][column];
                topGrid[i+num][column] = new GrabberState(old.getId(), old.getX(),old.getY(), old.getWidth(), old.getHeight(), block.getType());
                block.reset();
                return;
            }
        }
        }
         catch (Exception ex) {
            game.startClear();
        }
    }

    public boolean isOnTop() {
        return onTop;
    }

    public int getColumns() {
        return columns;
    }

    public int getTimer() {
        return timer;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Total cells of both grids: with the constructor's sizes, 6 rows by 8 columns by 2 = 96.
     */
    public int getCapacity() {
        return (columns * rows) * 2;
    }

    /**
     * Subtracts timerStep only while the result stays above speedThreshold: 2400 becomes 1800, but
     * at 1800 the step to 1200 is refused.
     */
    public void speedUp() {
        if (timer - timerStep > speedThreshold) {
            timer -= timerStep;
        }
    }

    //called from gripper loop when gripper at bottom
    public boolean pickBottom(int column) {
        // status turns true at the first occupied cell and blocks every later iteration, so only
        // the innermost block is taken. An all-empty column returns false and leaves heldBlock as
        // it was.
        boolean status = false;
        for (int i = rows - 1; i > -1; i--) {
            if (!status) {
                //take the first occupied cell, starting from the inner end of the column
                if (bottomGrid[i][column].getType() < 5) {
                    // The held copy takes the source cell's position and type. The source cell is
                    // told to finish, and updateBlocks resets it once it reports isDone.
                    heldBlock = new GrabberState(-1, bottomGrid[i][column].getX(), bottomGrid[i][column].getY(), bottomGrid[i][column].getWidth(),
                            bottomGrid[i][column].getHeight(), bottomGrid[i][column].getType());
                    bottomGrid[i][column].finish();
                    heldId = bottomGrid[i][column].getId();
                    status = true;
                    
                } else {
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Mirror of pickBottom on the top grid, scanning outward from the inner row rows-1.
     */
    public boolean pickTop(int column) {
        boolean status = false;
        for (int i = rows - 1; i > -1; i--) {
            if (!status) {
                //take the first occupied cell, starting from the inner end of the column
                if (topGrid[i][column].getType() < 5) {
                    heldBlock = new GrabberState(-1, topGrid[i][column].getX(),
                            topGrid[i][column].getY(), topGrid[i][column].getWidth(),
                            topGrid[i][column].getHeight(), topGrid[i][column].getType());
                    topGrid[i][column].finish();
                    heldId = topGrid[i][column].getId();
                    status = true;
                } else {
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Checks the held block for matches first, then resets each cell of both grids that reports
     * isDone.
     */
    public void updateBlocks() {
        if (heldBlock != null) {
            matchHeld();
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (topGrid[i][j].isDone()) {
                    topGrid[i][j].reset();
                } else if (topGrid[i][j].isActive()) {
                }
                if (bottomGrid[i][j].isDone()) {
                    bottomGrid[i][j].reset();
                } else if (bottomGrid[i][j].isActive()) {
                }
            }
        }
    }

    /**
     * Returns 0 to lim-1 for a positive lim: the remainder of nextInt by lim lies between -(lim-1)
     * and lim-1, and abs turns the negatives positive. A lim of 0 throws ArithmeticException.
     */
    public int randomInt(int lim) {
        return Math.abs(random.nextInt() % lim);
    }
    
    /**
     * Y one block beyond the occupied cells of a bottom column. With boardHeight 480, blockHeight
     * 32 and 2 occupied cells, 480 - 64 - 32 = 384, the y of bottom row 2; an empty column gives
     * 448, the y of row 0.
     */
    public int getBottomY(int column)
    {
        int YPos=boardHeight;
        for(int i=rows-1;i>-1;i--)
        {
            if(bottomGrid[i][column].getType()<5)
            {
                YPos-=blockHeight;
            }
        }
        YPos-=blockHeight;
        return YPos;
    }
    
    /**
     * Occupied cells times blockHeight, minus one block. With blockHeight 32 and 2 occupied cells
     * the result is 32, the y of top row 1; an empty column gives -32.
     */
    public int getTopY(int column)
    {
        int YPos=0;
        for(int i=rows-1;i>-1;i--)
        {
            if(topGrid[i][column].getType()<5)
            {
                YPos+=blockHeight;
            }
        }
        YPos-=blockHeight;
        return YPos;
    }
}
