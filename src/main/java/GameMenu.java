/*
 * Runs the game's screens as a state machine. stateId chooses what paint draws and what the key
 * actions (selectNext, selectPrev, confirm and the cursor moves) do. setState switches screens,
 * zeroes the menu row, resets the shared timer and remembers the screen being left. Assets load
 * one per painted frame, then timed screens advance on the shared timer until input starts play.
 * While its timer runs, play updates the board each frame, draws the layers and counts a flashing
 * phase that ends with a board side switch. High scores and settings are read as a packed byte
 * record in the constructor and written back on exit, on leaving options and after each game over.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

    // Screen states
    private static final short S_PLAY = 0;
    private static final short S_OVER = 1;
    private static final short S_GAME_MENU = 2;
    private static final short S_HIGHSCORE = 3;
    private static final short S_LOGO = 4;
    private static final short S_MAIN_MENU = 5;
    private static final short S_LOAD = 6;
    private static final short S_HELP = 7;
    private static final short S_LANGUAGE = 8;
    private static final short S_SPLASH = 9;
    private static final short S_OPTIONS = 10;
    /**
     * Entered only through startClear and painted by drawGameFrame. drawBoard leaves it for S_OVER
     * once clearTimer passes 30.
     */
    private static final short S_CLEARING = 11;

    /**
     * Set at load step 14, so the next paint in S_LOAD moves on to the splash.
     */
    private boolean loadingDone;
    public boolean ready;
    public boolean active;

    /**
     * Number of rows in the options menu as counted by loadLabels. selectNext and selectPrev wrap
     * menuIndex within 0 to optionCount - 1.
     */
    private int optionCount;

    private GameCanvas canvas;
    
    public int screenWidth;
    public int screenHeight;
    public int halfHeight;
    public int centerX;
    
    /**
     * Index of the next asset for loadAssets. It is incremented before drawProgress runs, so
     * drawProgress, which divides by it, sees 1 or more.
     */
    public int loadStep;
    /**
     * Counts the frames of the flashing phase from 0 up to 30 in drawBoard. selectNext and
     * selectPrev only start a drop while it is below 29, which rules out the final frames before
     * switchSide.
     */
    public int flashTimer;
    
    public int level;
    public int score;
    /**
     * Kept in descending order: insertScore shifts lower entries down when a score takes a slot,
     * and loadSettings replaces these defaults when a record exists.
     */
    public int[] highScores = {1000, 750, 500, 250, 100};
    /**
     * Row of the high score table drawn with markers; -1 marks no row.
     */
    public int selectedIndex;
    public int moves;
    
    /**
     * Highlighted row of whichever menu is shown. setState zeroes it, so every screen opens on its
     * first row.
     */
    public int menuIndex;
    
    private short stateId;
    /**
     * Screen that was current before the last setState. Help and language return to it on confirm.
     */
    private short previousState;
    
    /**
     * One timer shared by every timed screen and by play. setState resets it on each screen
     * change, and each timed screen calls start when it reports it is not running, so each
     * screen's count begins fresh.
     */
    private GameTimer timer;
    
    /**
     * Sound ids returned by canvas.loadSound. Effects are played only through playSfx, which
     * checks sfxOn.
     */
    public int sfxMatch, sfxDrop, sfxPick, sfxMove, sfxLevelUp, sfxShift, sfxWarning;
    /**
     * Stays 0 when bgm.bin does not open, and the constructor then skips music playback.
     */
    public int bgmTrack;
    
    private Image bgImage;
    /**
     * One image strip per block type, five in all, matching getTypeCount. Each strip stacks
     * cell-high frames: rows 0 to 3 are the pulse frames, row 5 is the plain block and rows 6 to 8
     * are the clear animation.
     */
    private Image[] itemImages;
    /**
     * Ten digit glyphs stacked vertically in equal slices; drawDigit picks one by clipping.
     */
    private Image digitImage;
    /**
     * Three gauge states stacked vertically and chosen by gaugeIndex.
     */
    private Image gaugeImage;
    private Image loadingImage;
    private Image cursorImage;
    private Image tileImage;
    private Image waveImage;
    private Image menuBackground;
    
    public BlockGrid board;
    public Gripper cursor;
    private TextResources strings;
    
    /**
     * True while a game is paused behind the in-game menu, options or language screen. updateTimer
     * then skips the timer, options and language draw the game scene behind themselves, and
     * leaving options returns to the in-game menu.
     */
    private boolean inMenu;
    /**
     * confirm turns off sfxOn when music is switched on, and turns off bgmOn when effects are
     * switched on.
     */
    private boolean sfxOn;
    private boolean bgmOn;
    /**
     * Saved with the settings. When set, drawBoard also calls canvas.onSizeChanged on warning
     * frames and canvas.onStart at the side switch.
     */
    private boolean showHints;
    private boolean clearing;
    private boolean pendingLoad;
    /**
     * Set by drawPlaying when play time passes board.getTimer(). drawBoard then counts flashTimer
     * and clears this flag after switching the board side.
     */
    private boolean flashing;
    
    public int cellWidth;
    public int cellHeight;
    /**
     * These start empty and loadLabels fills them from the current language. Their lengths fix how
     * many rows each menu wraps over.
     */
    private static final String[] gameMenuLabels = {"", "", "", ""};
    private static final String[] mainMenuLabels = {"", "", "", "", ""};
    private static final String[] languageLabels = {"", "", "", "", ""};
    /**
     * Five slots; loadLabels fills the first four.
     */
    private String[] optionLabels = new String[5];
    public int gaugeIndex = 0;
    /**
     * Horizontal shifts for the strips in drawWaves: one 16-step cycle that swings between -2 and
     * 2.
     */
    public byte[] waveOffsets = {-2, -2, -2, -1, -1, 0, 1, 1, 2, 2, 2, 1, 1, 0, -1, -1};
    /**
     * Offset index used for the top wave strip. It advances on every second drawWaves call.
     */
    public byte waveIndex = 0;
    
    /**
     * selectedColor marks highlighted rows and titles; normalColor is used for the other menu
     * rows.
     */
    public int selectedColor = 0xFFFFFF;
    public int normalColor = 0xF8E2F8;
    
    /**
     * Extra x shift, -1, 0 or 1, applied during flashing to the grid chosen by board.isOnTop.
     */
    public int shakeOffset = 0;
    /**
     * Action code written by drawOptions for the highlighted options row and read by confirm.
     */
    private int menuFocus = 0;
    /**
     * Bounces between 0 and 3 while a block is held. It picks the pulse frame for blocks of the
     * held type, and pulseUp holds the direction.
     */
    public int pulseCount = 0;
    private boolean pulseUp = true;
    
    public byte carryByte = 0;
    /**
     * Alternates between 0 and 1 in drawWaves, so the wave moves one step every second frame.
     */
    public int animTick = 0;
    /**
     * Frames of the clear animation since startClear.
     */
    public int clearTimer = 0;

    /**
     * The order of the calls matters here. Screen size is read before anything is drawn,
     * loadSettings runs before loadLabels so the labels use the saved language, and loadSound runs
     * before bgmTrack is tested for playback.
     */
    public GameMenu(GameCanvas cvs) {
        this.canvas = cvs;
        this.strings = new TextResources();
        this.timer = new GameTimer(0);
        
        this.inMenu = false;
        this.bgmOn = true;
        this.sfxOn = false;
        this.showHints = false;
        
        this.loadingDone = false;
        this.ready = true;
        this.active = true;
        this.clearing = false;
        this.pendingLoad = false;
        // Without input the states run in a loop: LOAD to SPLASH, SPLASH to MAIN_MENU after 5000,
        // MAIN_MENU to HIGHSCORE after 10000 idle, HIGHSCORE to LOGO after 5000, and LOGO back to
        // SPLASH.
        this.stateId = S_LOAD;
        this.previousState = this.stateId;

        this.level = 1;
        this.score = 0;
        this.selectedIndex = -1;
        this.moves = 8;

        cvs.allocateSounds(0, 0, 7, 0);
        this.screenWidth = cvs.getScreenWidth();
        this.screenHeight = cvs.getScreenHeight();
        // A shift right by one halves the value; for example, a width of 128 gives centerX 64.
        this.centerX = screenWidth >> 1;
        this.halfHeight = screenHeight >> 1;

        loadSettings();
        loadLabels();
        loadSound();
        
        // Music starts only if the saved settings leave it on and bgm.bin supplied a track.
        if (bgmOn && bgmTrack != 0) {
            canvas.playSound(bgmTrack, true);
        }
        
        timer.start();
    }

    /**
     * Goes through setState, so previousState becomes the screen being left and menuIndex is
     * zeroed.
     */
    private void restorePreviousState() { setState(previousState); }

    /**
     * Codes 1 to 5 pair a press action with a release handler. Code 6 opens the in-game menu, only
     * during play, as openGameMenu does. Other codes do nothing except the main menu timer reset
     * below.
     */
    public void onKey(int keyCode, boolean isDown) {
        switch (keyCode) {
            case 1:
                if (isDown) selectPrev(); else onUpReleased();
                break;
            case 2:
                if (isDown) selectNext(); else onDownReleased();
                break;
            case 3:
                if (isDown) moveCursorLeft(); else onLeftReleased();
                break;
            case 4:
                if (isDown) moveCursorRight(); else onRightReleased();
                break;
            case 5:
                if (isDown) confirm(); else onFireReleased();
                break;
            case 6:
                if (stateId == S_PLAY) {
                    inMenu = true;
                    setState(S_GAME_MENU);
                }
                break;
        }
        // Any key on the main menu restarts its timer, so the 10000 idle limit that switches to
        // the high score table counts from the last key.
        if (stateId == S_MAIN_MENU) {
            timer.reset();
        }
    }

    public void onFireReleased() {}
    public void onLeftReleased() {}
    public void onRightReleased() {}
    public void onUpReleased() {}

    /**
     * Draws whichever screen stateId names. In S_LOAD, drawing is loadAssets itself, so loading
     * advances one step per painted frame. A thrown exception is printed and ends only that
     * frame's drawing.
     */
    public void paint(Graphics g) {
        try {
            switch (stateId) {
                case S_LOGO: drawLogo(g); break;
                case S_LOAD: loadAssets(g); break;
                case S_SPLASH: drawSplash(g); break;
                case S_GAME_MENU: drawGameMenu(g); break;
                case S_HELP: drawHelp(g); break;
                case S_HIGHSCORE: drawScoreTable(g); break;
                case S_OVER: drawGameOver(g); break;
                case S_MAIN_MENU: drawMainMenu(g); break;
                case S_PLAY: drawPlaying(g); break;
                case S_CLEARING: drawGameFrame(g); break;
                case S_LANGUAGE: drawLanguages(g); break;
                case S_OPTIONS: drawOptions(g); break;
            }
            // Restores the full-screen clip, since the sprite and digit drawing narrows it to
            // single cells.
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * During play this acts on the cursor: a holding cursor starts a downward drop, and an empty
     * one starts a downward grab. In menus the row wraps; for example, main menu row 4 goes back
     * to 0.
     */
    public void selectNext() {
        switch (stateId) {
            case S_PLAY:
                // The flashTimer limit keeps a drop from starting in the last frames before
                // switchSide runs at 30.
                if (cursor.isHolding() && flashTimer < 29) {
                    cursor.startDropDown();
                } else if (cursor.isEmpty()) {
                    cursor.startGrabDown();
                }
                break;
            case S_MAIN_MENU:
                if (menuIndex < mainMenuLabels.length - 1) menuIndex++;
                else menuIndex = 0;
                break;
            case S_GAME_MENU:
                if (menuIndex < gameMenuLabels.length - 1) menuIndex++;
                else menuIndex = 0;
                break;
            case S_LANGUAGE:
                if (menuIndex < languageLabels.length - 1) menuIndex++;
                else menuIndex = 0;
                break;
            case S_OPTIONS:
                if (menuIndex < optionCount - 1) menuIndex++;
                else menuIndex = 0;
                break;
        }
    }

    public void onDownReleased() {}

    /**
     * Acts on the current screen. Timed screens skip to the main menu, help returns to the
     * previous screen, and the menus run the action of the highlighted row.
     */
    public void confirm() {
        switch (stateId) {
            case S_PLAY:
                inMenu = true;
                setState(S_GAME_MENU);
                break;
            case S_LOGO: setState(S_MAIN_MENU); break;
            case S_SPLASH: setState(S_MAIN_MENU); break;
            case S_HIGHSCORE: setState(S_MAIN_MENU); break;
            case S_HELP: restorePreviousState(); break;
            case S_MAIN_MENU:
                // Ignores fire until more than 100 has elapsed on the timer. onKey resets that
                // timer after each key on this screen and setState resets it on entry, so the time
                // is counted from the last key or from arriving here.
                if (timer.getElapsed() > 100) {
                    timer.start();
                    switch (menuIndex) {
                        // initBoard must run before play starts, because drawPlaying and the
                        // cursor handlers use board and cursor.
                        case 0: initBoard(); setState(S_PLAY); break;
                        case 1: setState(S_OPTIONS); break;
                        case 2: setState(S_HELP); break;
                        case 3: setState(S_HIGHSCORE); break;
                        case 4:
                            // Exit writes the settings and scores first, then clears the game and
                            // stops the canvas loop.
                            saveSettings();
                            resetGame();
                            canvas.stopRunning();
                            break;
                    }
                }
                break;
            case S_GAME_MENU:
                switch (menuIndex) {
                    // Clearing inMenu lets updateTimer advance the timer again.
                    case 0: setState(S_PLAY); inMenu = false; break;
                    case 1: setState(S_OPTIONS); break;
                    case 2: setState(S_HELP); break;
                    // Abandons the game without recording its score: resetGame zeroes the score
                    // before the return to the main menu.
                    case 3: resetGame(); setState(S_MAIN_MENU); break;
                    case 4: inMenu = false; break;
                }
                break;
            case S_OPTIONS:
                // menuFocus is set by drawOptions from the highlighted row, not from menuIndex.
                // It is only up to date once that screen has been painted. Row 1 maps to 2 (sfx)
                // and row 2 maps to 1 (music).
                switch (menuFocus) {
                    case 0: setState(S_LANGUAGE); break;
                    case 1:
                        // Turning music on silences every effect sound and turns effects off.
                        // Turning it off only stops the track.
                        bgmOn = !bgmOn;
                        if (bgmOn) {
                            sfxOn = false;
                            canvas.stopSound(sfxMatch);
                            canvas.stopSound(sfxDrop);
                            canvas.stopSound(sfxPick);
                            canvas.stopSound(sfxMove);
                            canvas.stopSound(sfxShift);
                            canvas.stopSound(sfxWarning);
                            canvas.stopSound(sfxLevelUp);
                            canvas.playSound(bgmTrack, true);
                        } else {
                            canvas.stopSound(bgmTrack);
                        }
                        break;
                    case 2:
                        // Turning effects on stops the music and turns it off. Turning them off
                        // stops nothing, since later effects are gated by playSfx.
                        sfxOn = !sfxOn;
                        if (sfxOn) {
                            bgmOn = false;
                            canvas.stopSound(bgmTrack);
                        }
                        break;
                    case 3: showHints = !showHints; break;
                    case 4:
                        saveSettings();
                        // Back goes to the in-game menu if a game is paused, otherwise to the main
                        // menu.
                        setState(inMenu ? S_GAME_MENU : S_MAIN_MENU);
                        break;
                }
                break;
            case S_LANGUAGE:
                // menuIndex is used directly as the language number, in the order of
                // languageLabels. loadLabels then refreshes every menu before the return.
                strings.setLanguage(menuIndex);
                loadLabels();
                setState(previousState);
                break;
        }
    }

    /**
     * Mirror of selectNext: during play it starts an upward drop or grab, and in menus row 0 wraps
     * to the last row.
     */
    public void selectPrev() {
        switch (stateId) {
            case S_PLAY:
                if (cursor.isHolding() && flashTimer < 29) {
                    cursor.startDropUp();
                } else if (cursor.isEmpty()) {
                    cursor.startGrabUp();
                }
                break;
            case S_MAIN_MENU:
                if (menuIndex > 0) menuIndex--;
                else menuIndex = mainMenuLabels.length - 1;
                break;
            case S_GAME_MENU:
                if (menuIndex > 0) menuIndex--;
                else menuIndex = gameMenuLabels.length - 1;
                break;
            case S_LANGUAGE:
                if (menuIndex > 0) menuIndex--;
                else menuIndex = languageLabels.length - 1;
                break;
            case S_OPTIONS:
                if (menuIndex > 0) menuIndex--;
                else menuIndex = optionCount - 1;
                break;
        }
    }

    /**
     * Called from outside this class. It holds the shared timer still while a game is paused
     * behind a menu.
     */
    public void updateTimer() { if (!inMenu) timer.update(); }

    /**
     * Uses 14 by 16 cells. The cursor starts centred on the first cell's width and on the vertical
     * middle; for example, a cursor 10 wide sits at x = 7 - 5 = 2.
     */
    public void initBoard() {
        cellWidth = 14;
        cellHeight = 16;
        board = new BlockGrid(this, (byte) 1, screenWidth, screenHeight, cellWidth, cellHeight, 6);
        int w = canvas.getImageWidth(cursorImage);
        int h = canvas.getImageHeight(cursorImage);
        cursor = new Gripper(this, screenWidth, w, h, cellWidth / 2 - w / 2, screenHeight / 2 - h / 2, cellWidth);
    }

    /**
     * Always draws four digits with leading zeros, spaced by the glyph width plus 4. For example,
     * 750 fills digits as 0, 7, 5, 0 from the right-hand loop. Values above 9999 show only their
     * last four digits.
     */
    private void drawNumber(Graphics g, int value, int x, int y) {
        byte[] digits = new byte[4];
        for (int i = digits.length - 1; i >= 0; i--) {
            digits[i] = (byte) (value % 10);
            value /= 10;
        }
        for (int i = 0; i < digits.length; i++) {
            drawDigit(g, digits[i], x + ((canvas.getImageWidth(digitImage) + 4) * i), y);
        }
    }

    /**
     * Clips to one glyph and draws the whole strip raised by digit times slice height. For
     * example, with a 100-high strip, digit 3 is drawn 30 higher, so only glyph 3 shows inside the
     * clip.
     */
    private void drawDigit(Graphics g, int digit, int x, int y) {
        int digitWidth = canvas.getImageWidth(digitImage);
        int digitHeight = canvas.getImageHeight(digitImage) / 10;
        int sliceY = digitHeight * digit;
        g.setClip(x, y, digitWidth, digitHeight);
        canvas.drawImage(g, digitImage, x, y - sliceY);
    }

    /**
     * Draws score, level and moves at fixed positions, then the gauge. The gauge reflects
     * board.countLowBlocks against thirds of capacity; for example, capacity 30 gives index 0
     * below 10, 1 from 10 to 19 and 2 from 20 up. While clearing, it stays on index 2.
     */
    private void drawStats(Graphics g) {
        int gaugeWidth = canvas.getImageWidth(gaugeImage);
        int gaugeHeight = canvas.getImageHeight(gaugeImage) / 3;
        drawNumber(g, score, 118, 23);
        drawNumber(g, level, 118, 65);
        drawNumber(g, moves, 118, 107);
        
        if (clearing) gaugeIndex = 2;
        else if (board.countLowBlocks() < board.getCapacity() / 3) gaugeIndex = 0;
        else if (board.countLowBlocks() >= board.getCapacity() / 3 && board.countLowBlocks() < board.getCapacity() / 3 * 2) gaugeIndex = 1;
        else if (board.countLowBlocks() >= board.getCapacity() / 3 * 2) gaugeIndex = 2;
        
        g.setClip(118, 136, gaugeWidth, gaugeHeight);
        canvas.drawImage(g, gaugeImage, 118, 136 - (gaugeIndex * gaugeHeight));
    }

    /**
     * Follows the timed-screen pattern: the first call only starts the timer, later calls draw
     * until more than 5000 has elapsed, and then the state moves to the splash without drawing
     * that frame.
     */
    private void drawLogo(Graphics g) {
        if (!timer.isRunning()) {
            timer.start();
        } else if (timer.getElapsed() > 5000) {
            setState(S_SPLASH);
        } else {
            timer.update();
            clearScreen(g);
            // Subtraction binds before the shift, so each coordinate is half the leftover space,
            // which centres the image.
            canvas.drawImage(g, loadingImage, screenWidth - canvas.getImageWidth(loadingImage) >> 1, screenHeight - canvas.getImageHeight(loadingImage) >> 1);
        }
    }

    /**
     * Integer division runs before the multiplication. For example, a 128 by 160 screen gives a
     * bar 95 wide and 8 high at x 17, y 16.
     */
    private void drawProgress(Graphics g) {
        int barHeight = screenHeight / 100 * 8;
        int barWidth = screenWidth / 100 * 95;
        int barX = (screenWidth >> 1) - (barWidth >> 1);
        int barY = barHeight << 1;
        // The bar grows as loadStep rises. With width 95: step 1 fills 0, step 5 fills 76 and step
        // 15 fills 89.
        int fillWidth = barWidth - (barWidth / loadStep);
        canvas.setColor(g, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.setColor(g, 8480391);
        g.fillRect(barX, barY, fillWidth, barHeight);
        if (loadStep > 0) {
            // This image is centred horizontally and sits against the bottom edge, because only
            // the x term is halved.
            canvas.drawImage(g, loadingImage, screenWidth - canvas.getImageWidth(loadingImage) >> 1, screenHeight - canvas.getImageHeight(loadingImage));
        }
    }

    // Loads one resource per frame and redraws the progress bar
    private void loadAssets(Graphics g) {
        // The done flag is checked first, so the paint after step 14 only switches to the splash.
        if (loadingDone) {
            setState(S_SPLASH);
        } else {
            try {
                switch (loadStep) {
                    // Step 0 opens gfx.bin, and the later steps read images from it with no
                    // argument. The case order alone therefore decides which stored image lands in
                    // which field.
                    case 0: canvas.openResource("gfx.bin"); loadingImage = canvas.createImageFromResource(); break;
                    case 1: bgImage = canvas.createImageFromResource(); break;
                    // This step only allocates the array, so the next five steps have somewhere to
                    // store the strips.
                    case 2: itemImages = new Image[5]; break;
                    case 3: itemImages[0] = canvas.createImageFromResource(); break;
                    case 4: itemImages[1] = canvas.createImageFromResource(); break;
                    case 5: itemImages[2] = canvas.createImageFromResource(); break;
                    case 6: itemImages[3] = canvas.createImageFromResource(); break;
                    case 7: itemImages[4] = canvas.createImageFromResource(); break;
                    case 8: digitImage = canvas.createImageFromResource(); break;
                    case 9: gaugeImage = canvas.createImageFromResource(); break;
                    case 10: cursorImage = canvas.createImageFromResource(); break;
                    case 11: tileImage = canvas.createImageFromResource(); break;
                    case 12: waveImage = canvas.createImageFromResource(); break;
                    case 13: menuBackground = canvas.createImageFromResource(); break;
                    // Closes the resource once every image is read and marks loading finished.
                    case 14: canvas.releaseResources(); loadingDone = true; pendingLoad = true; break;
                }
                loadStep++;
                drawProgress(g);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Fills every menu label from the row of strings.strings for the current language. It is
     * called at start-up and after a language change.
     */
    public void loadLabels() {
        mainMenuLabels[0] = strings.strings[strings.language][strings.textNewGame];
        mainMenuLabels[1] = strings.strings[strings.language][strings.textOptions];
        mainMenuLabels[2] = strings.strings[strings.language][strings.textHelp];
        mainMenuLabels[3] = strings.strings[strings.language][strings.textHighscores];
        mainMenuLabels[4] = strings.strings[strings.language][strings.textExit];
        
        gameMenuLabels[0] = strings.strings[strings.language][strings.textResume];
        gameMenuLabels[1] = strings.strings[strings.language][strings.textOptions];
        gameMenuLabels[2] = strings.strings[strings.language][strings.textHelp];
        gameMenuLabels[3] = strings.strings[strings.language][strings.textExit];
        
        languageLabels[0] = strings.strings[strings.language][strings.textEnglishName];
        languageLabels[1] = strings.strings[strings.language][strings.textEspanolName];
        languageLabels[2] = strings.strings[strings.language][strings.textItalianoName];
        languageLabels[3] = strings.strings[strings.language][strings.textFrancaisName];
        languageLabels[4] = strings.strings[strings.language][strings.textDeutschName];

        // Ends at 4, the row count the options menu wraps on in selectNext and selectPrev.
        optionCount = 1;
        optionLabels[0] = strings.strings[strings.language][strings.textLanguage];
        optionLabels[optionCount++] = strings.strings[strings.language][strings.textSfx];
        optionLabels[optionCount++] = strings.strings[strings.language][strings.textMusic];
        optionLabels[optionCount++] = strings.strings[strings.language][strings.textBack];
    }

    /**
     * Each sound resource is optional, and a missing one leaves its ids at 0. The order of the
     * loadSound calls must match the order of the sounds stored in the resource.
     */
    public void loadSound() {
        if (canvas.openResource("bgm.bin")) {
            bgmTrack = canvas.loadSound(2);
            canvas.releaseResources();
        }
        if (canvas.openResource("sfx.bin")) {
            sfxMatch = canvas.loadSound(2);
            sfxDrop = canvas.loadSound(2);
            sfxPick = canvas.loadSound(2);
            // Move and pick share one sound id, so stopping either one stops both.
            sfxMove = sfxPick;
            sfxLevelUp = canvas.loadSound(2);
            sfxShift = canvas.loadSound(2);
            sfxWarning = canvas.loadSound(2);
            canvas.releaseResources();
        }
    }

    /**
     * Draws the background, then redraws twelve 2-pixel strips from y 104 to 126. Each strip is
     * shifted by the next offset, starting at waveIndex. For example, with waveIndex 3 the strips
     * take -1, -1, 0, 1 and so on, wrapping after 16.
     */
    private void drawWaves(Graphics g) {
        byte startIndex = waveIndex;
        canvas.drawImage(g, bgImage, 0, 0);
        for (int y = 0; y < 24; y += 2) {
            canvas.setColor(g, 0xFFFFFF);
            g.setClip(waveOffsets[startIndex], 104 + y, 108, 2);
            canvas.drawImage(g, bgImage, waveOffsets[startIndex], 1);
            startIndex++;
            if (startIndex > waveOffsets.length - 1) startIndex = 0;
        }
        // Advances the starting offset on every second call, using animTick as a toggle.
        if (animTick > 0) {
            waveIndex++;
            animTick = 0;
            if (waveIndex > waveOffsets.length - 1) waveIndex = 0;
        } else {
            animTick++;
        }
    }

    private void clearScreen(Graphics g) {
        canvas.setColor(g, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * If the timer is not running and no flashing phase is active, this call only starts the timer
     * and draws nothing. Past 1800000 elapsed, the frame restarts the timer and draws nothing.
     * Otherwise it updates the board and draws waves, tiles, board, cursor and stats in that
     * order, so each layer covers the ones before it.
     */
    private void drawPlaying(Graphics g) {
        if (timer.isRunning() || flashing) {
            if (timer.getElapsed() > 1800000) {
                timer.reset();
                timer.start();
            } else {
                // Each time the elapsed time passes board.getTimer(), the count restarts and a
                // flashing phase begins.
                if (timer.getElapsed() > board.getTimer()) {
                    timer.reset();
                    flashing = true;
                }
                timer.update();
                board.updateBlocks();
                drawWaves(g);
                drawBackgroundTiles(g);
                drawBoard(g);
                drawCursor(g);
                drawStats(g);
            }
        } else {
            timer.start();
        }
    }

    /**
     * Draws both grids, topGrid and bottomGrid, cell by cell. board.isOnTop chooses which one gets
     * shakeOffset. Matched blocks step through their clear frames, and blocks of the held type
     * pulse. This method also advances the frame counters, so the animations run at the paint
     * rate.
     */
    private void drawBoard(Graphics g) {
        int boardX, boardY, besideY, besideX;
        int blockId, blockTopId;
        
        // In the clear animation, every block plays rows 6 to 8 and then resets. clearTimer counts
        // calls, so the 31st call moves to game over.
        if (clearing) {
            for (int y = 0; y < board.getRows(); y++) {
                for (int x = 0; x < board.getColumns(); x++) {
                    boardX = board.isOnTop() ? board.topGrid[y][x].getX() + shakeOffset : board.topGrid[y][x].getX();
                    boardY = board.topGrid[y][x].getY();
                    blockId = board.topGrid[y][x].getType();
                    
                    // Only types 0 to 4 have image strips; other values draw nothing.
                    if (blockId < 5) {
                        if (board.topGrid[y][x].frame < 3) {
                            g.setClip(boardX, boardY, cellWidth, cellHeight);
                            // The offset selects row 6 plus frame. For example, with cellHeight 16
                            // and frame 1, the strip is raised by 112 and row 7 shows.
                            canvas.drawImage(g, itemImages[blockId], boardX, boardY - ((cellHeight * 6) + (board.topGrid[y][x].frame * cellHeight)));
                            board.topGrid[y][x].frame++;
                        } else {
                            board.topGrid[y][x].reset();
                        }
                    }
                }
            }
            for (int y = 0; y < board.getRows(); y++) {
                for (int x = 0; x < board.getColumns(); x++) {
                    boardX = board.isOnTop() ? board.bottomGrid[y][x].getX() : board.bottomGrid[y][x].getX() + shakeOffset;
                    boardY = board.bottomGrid[y][x].getY();
                    blockId = board.bottomGrid[y][x].getType();
                    
                    if (blockId < 5) {
                        if (board.bottomGrid[y][x].frame < 3) {
                            g.setClip(boardX, boardY, cellWidth, cellHeight);
                            canvas.drawImage(g, itemImages[blockId], boardX, boardY - ((cellHeight * 6) + (board.bottomGrid[y][x].frame * cellHeight)));
                            board.bottomGrid[y][x].frame++;
                        } else {
                            board.bottomGrid[y][x].reset();
                        }
                    }
                }
            }
            clearTimer++;
            if (clearTimer > 30) setState(S_OVER);
        } else {
            // A held block that has been matched plays its clear frames at its current position
            // before it resets.
            if (board.heldBlock != null && board.heldBlock.isMatched()) {
                int dropX = board.heldBlock.getX();
                int dropY = board.heldBlock.getY();
                int dropId = board.heldBlock.getType();
                if (board.heldBlock.frame < 3) {
                    g.setClip(dropX, dropY, cellWidth, cellHeight);
                    canvas.drawImage(g, itemImages[dropId], dropX, dropY - ((cellHeight * 6) + (board.heldBlock.frame * cellHeight)));
                    board.heldBlock.frame++;
                } else board.heldBlock.reset();
            }
            
            for (int y = 0; y < board.getRows(); y++) {
                for (int x = 0; x < board.getColumns(); x++) {
                    boardX = board.isOnTop() ? board.topGrid[y][x].getX() + shakeOffset : board.topGrid[y][x].getX();
                    boardY = board.topGrid[y][x].getY();
                    blockId = board.topGrid[y][x].getType();
                    
                    // A matched block plays the same three-frame animation from row 6 before it
                    // resets.
                    if (board.topGrid[y][x].isMatched()) {
                        if (board.topGrid[y][x].frame < 3) {
                            g.setClip(boardX, boardY, cellWidth, cellHeight);
                            canvas.drawImage(g, itemImages[blockId], boardX, boardY - ((cellHeight * 6) + (board.topGrid[y][x].frame * cellHeight)));
                            board.topGrid[y][x].frame++;
                        } else board.topGrid[y][x].reset();
                    } else if (blockId < 5) {
                        // While a block is held, blocks of the same type show pulse frame
                        // pulseCount and all others show the plain row 5.
                        if (board.heldBlock != null) {
                            if (board.topGrid[y][x].getType() == board.heldBlock.getType()) {
                                g.setClip(boardX, boardY, cellWidth, cellHeight);
                                canvas.drawImage(g, itemImages[blockId], boardX, boardY - (pulseCount * cellHeight));
                            } else {
                                g.setClip(boardX, boardY, cellWidth, cellHeight);
                                canvas.drawImage(g, itemImages[blockId], boardX, boardY - (cellHeight * 5));
                            }
                        } else {
                            g.setClip(boardX, boardY, cellWidth, cellHeight);
                            canvas.drawImage(g, itemImages[blockId], boardX, boardY - (cellHeight * 5));
                        }
                    }
                    
                    // The opposite test to topGrid, so only one grid shakes at a time.
                    besideX = !board.isOnTop() ? board.bottomGrid[y][x].getX() + shakeOffset : board.bottomGrid[y][x].getX();
                    besideY = board.bottomGrid[y][x].getY();
                    blockTopId = board.bottomGrid[y][x].getType();
                    
                    if (board.bottomGrid[y][x].isMatched()) {
                        if (board.bottomGrid[y][x].frame < 3) {
                            g.setClip(besideX, besideY, cellWidth, cellHeight);
                            canvas.drawImage(g, itemImages[blockTopId], besideX, besideY - ((cellHeight * 6) + (board.bottomGrid[y][x].frame * cellHeight)));
                            board.bottomGrid[y][x].frame++;
                        } else board.bottomGrid[y][x].reset();
                    } else if (blockTopId < 5) {
                        if (board.heldBlock != null) {
                            if (board.bottomGrid[y][x].getType() == board.heldBlock.getType()) {
                                g.setClip(besideX, besideY, cellWidth, cellHeight);
                                canvas.drawImage(g, itemImages[blockTopId], besideX, besideY - (pulseCount * cellHeight));
                            } else {
                                g.setClip(besideX, besideY, cellWidth, cellHeight);
                                canvas.drawImage(g, itemImages[blockTopId], besideX, besideY - (cellHeight * 5));
                            }
                        } else {
                            g.setClip(besideX, besideY, cellWidth, cellHeight);
                            canvas.drawImage(g, itemImages[blockTopId], besideX, besideY - (cellHeight * 5));
                        }
                    }
                }
            }
            
            // The pulse runs 0, 1, 2, 3, holds 3 for one frame while it turns, then 2, 1, 0, and
            // holds 0 once: an 8-frame cycle.
            if (board.heldBlock != null) {
                if (pulseUp) {
                    if (pulseCount < 3) pulseCount++;
                    else pulseUp = false;
                } else {
                    if (pulseCount > 0) pulseCount--;
                    else pulseUp = true;
                }
                // Centres the held block on the cursor: cursor x plus half its width, minus half a
                // cell.
                board.heldBlock.setPosition((cursor.getX() + (cursor.getWidth() / 2)) - (cellWidth / 2), (cursor.getY() + (cursor.getHeight() / 2)) - (cellHeight / 2));
                if (board.heldBlock.getType() < 5) {
                    g.setClip(board.heldBlock.getX(), board.heldBlock.getY(), cellWidth, cellHeight);
                    canvas.drawImage(g, itemImages[board.heldBlock.getType()], board.heldBlock.getX(), board.heldBlock.getY() - (cellHeight * 5));
                }
            }
            
            // flashTimer counts 1 to 30. Even counts shake by 1, odd multiples of 5 shake by -1
            // and the rest by 0; for example, 4 gives 1, 5 gives -1, 7 gives 0 and 10 gives 1. The
            // warning plays on 6, 12, 18, 24 and 30. The call after 30 switches the side and
            // clears the phase.
            if (flashing) {
                if (flashTimer < 30) {
                    flashTimer++;
                    if (flashTimer % 2 == 0) shakeOffset = 1;
                    else if (flashTimer % 5 == 0) shakeOffset = -1;
                    else shakeOffset = 0;
                    if (flashTimer % 6 == 0) {
                        playSfx(sfxWarning);
                        if (showHints) canvas.onSizeChanged(20, 50);
                    }
                } else {
                    board.switchSide();
                    if (showHints) canvas.onStart();
                    playSfx(sfxShift);
                    shakeOffset = 0;
                    flashTimer = 0;
                    flashing = false;
                }
            }
        }
    }

    /**
     * Same timed pattern as drawLogo, with the menu background drawn while the count runs.
     */
    private void drawSplash(Graphics g) {
        if (!timer.isRunning()) {
            timer.start();
        } else if (timer.getElapsed() > 5000) {
            // The splash leads to the main menu, which lists new game, options, help, high
            // scores and exit.
            setState(S_MAIN_MENU);
        } else {
            timer.update();
            canvas.drawImage(g, menuBackground, 0, 0);
        }
    }

    /**
     * Resets the clip first, because drawBoard leaves it narrowed to the last cell drawn.
     */
    private void drawCursor(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        canvas.drawImage(g, cursorImage, cursor.getX(), cursor.getY());
    }

    /**
     * Timed screen that moves to the logo after more than 5000. Rows are 14 apart from y 50, and
     * the row at selectedIndex gets markers and its own colour.
     */
    private void drawScoreTable(Graphics g) {
        if (!timer.isRunning()) {
            timer.start();
        } else if (timer.getElapsed() > 5000) {
            setState(S_LOGO);
        } else {
            timer.update();
            clearScreen(g);
            g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            canvas.drawText(g, strings.strings[strings.language][strings.textHighscoresTitle], centerX, 12, Graphics.TOP | Graphics.HCENTER, selectedColor, true);
            g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = 0; i < highScores.length; i++) {
                if (i == selectedIndex) {
                    canvas.drawText(g, ">> " + highScores[i] + " <<", centerX, 50 + (i * 14), Graphics.TOP | Graphics.HCENTER, 16776960, true);
                } else {
                    canvas.drawText(g, "" + highScores[i], centerX, 50 + (i * 14), Graphics.TOP | Graphics.HCENTER, selectedColor, true);
                }
            }
        }
    }

    /**
     * Timed screen: after more than 10000 it moves to the high score table. Key presses reset the
     * timer in onKey, so this happens only after that long without input. The highlighted row is
     * drawn in upper case.
     */
    private void drawMainMenu(Graphics g) {
        if (!timer.isRunning()) {
            timer.start();
        } else if (timer.getElapsed() > 10000) {
            setState(S_HIGHSCORE);
        } else {
            timer.update();
            canvas.drawImage(g, menuBackground, 0, 0);
            drawOverlay(g);
            g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = 0; i < mainMenuLabels.length; i++) {
                String label = mainMenuLabels[i];
                int color = normalColor;
                if (i == menuIndex) {
                    label = label.toUpperCase();
                    color = selectedColor;
                }
                canvas.drawText(g, label, centerX, 70 + (i * 20), Graphics.TOP | Graphics.HCENTER, color, true);
            }
        }
    }

    /**
     * Shows the paused game's background and stats behind the menu rows. This screen has no timer,
     * so it stays until confirm.
     */
    private void drawGameMenu(Graphics g) {
        drawWaves(g);
        drawStats(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawOverlay(g);
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < gameMenuLabels.length; i++) {
            String label = gameMenuLabels[i];
            int color = normalColor;
            if (i == menuIndex) {
                label = label.toUpperCase();
                color = selectedColor;
            }
            canvas.drawText(g, label, centerX, 70 + (i * 20), Graphics.TOP | Graphics.HCENTER, color, true);
        }
    }

    /**
     * Painter for S_CLEARING. The drawBoard call runs the clear animation and moves the state on
     * to game over.
     */
    private void drawGameFrame(Graphics g) {
        canvas.drawImage(g, bgImage, 0, 0);
        drawBoard(g);
        drawStats(g);
    }

    /**
     * Updates the cursor before drawing, so the wave column and the cursor drawn later in the
     * frame share one position. The wave column is repeated down the full height at half a cell
     * right of the cursor. Tiles span x 0 to 105 at mid height.
     */
    private void drawBackgroundTiles(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        cursor.update();
        
        int halfCell = cellWidth >> 1;
        int waveHeight = canvas.getImageHeight(waveImage);
        int waveStartX = cursor.getX() + halfCell;
        int waveStartY = (screenHeight >> 1) - (waveHeight >> 1);
        
        for (int y = 0; y < screenHeight; y += waveHeight) {
            canvas.drawImage(g, waveImage, waveStartX, y);
        }
        
        int tileWidth = canvas.getImageWidth(tileImage);
        int tileHeight = canvas.getImageHeight(tileImage);
        int tileStartY = (screenHeight >> 1) - (tileHeight >> 1);
        
        for (int x = 0; x < 106; x += tileWidth) {
            canvas.drawImage(g, tileImage, x, tileStartY);
        }
    }

    /**
     * Draws a title and seven lines from consecutive text ids starting at textUseGrabber, 16
     * apart. This screen has no timer and is left by confirm.
     */
    private void drawHelp(Graphics g) {
        clearScreen(g);
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        canvas.drawText(g, strings.strings[strings.language][strings.textHelpTitle], centerX, 12, Graphics.TOP | Graphics.HCENTER, selectedColor, false);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(g, strings.strings[strings.language][strings.textUseGrabber + i], centerX, 30 + (i * 16), Graphics.TOP | Graphics.HCENTER, selectedColor, false);
        }
    }

    /**
     * After more than 5000, the score goes into the table before resetGame runs, because
     * insertScore reads the score field and resetGame sets it to 0. The table screen then shows
     * the slot it took.
     */
    private void drawGameOver(Graphics g) {
        if (!timer.isRunning()) {
            timer.start();
        } else if (timer.getElapsed() > 5000) {
            insertScore(score);
            resetGame();
            setState(S_HIGHSCORE);
        } else {
            timer.update();
            clearScreen(g);
            g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            canvas.drawText(g, strings.strings[strings.language][strings.textGameOver], centerX, screenHeight / 3, Graphics.TOP | Graphics.HCENTER, selectedColor, true);
        }
    }

    /**
     * Builds the four option rows each paint, adding the on or off text to the effects and music
     * rows. For example, with menuIndex 2 the music row is highlighted and menuFocus becomes 1,
     * which confirm treats as the music toggle.
     */
    private void drawOptions(Graphics g) {
        String onText = " " + strings.strings[strings.language][strings.textOn];
        String offText = " " + strings.strings[strings.language][strings.textOff];
        int labelStartY = 70;
        int labelSpacing = 20;
        int idx = 0;
        
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (inMenu) {
            drawWaves(g);
            drawStats(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            canvas.drawImage(g, menuBackground, 0, 0);
        }
        
        drawOverlay(g);
        // Row labels are re-read from the current language on every paint, so a language change
        // shows on the next frame.
        optionLabels[idx] = strings.strings[strings.language][strings.textLanguage];
        String label = optionLabels[idx];
        int color = normalColor;
        if (menuIndex == idx) {
            label = label.toUpperCase();
            color = selectedColor;
            menuFocus = 0;
        }
        canvas.drawText(g, label, centerX, labelStartY, Graphics.TOP | Graphics.HCENTER, color, true);
        idx++;
        labelStartY += labelSpacing;
        
        optionLabels[idx] = strings.strings[strings.language][strings.textSfx];
        label = optionLabels[idx] + (sfxOn ? onText : offText);
        color = normalColor;
        if (idx == menuIndex) {
            label = label.toUpperCase();
            color = selectedColor;
            menuFocus = 2;
        }
        canvas.drawText(g, label, centerX, labelStartY, Graphics.TOP | Graphics.HCENTER, color, true);
        idx++;
        labelStartY += labelSpacing;
        
        // Reuses the music label that loadLabels stored in slot 2.
        label = optionLabels[idx] + (bgmOn ? onText : offText);
        color = normalColor;
        if (idx == menuIndex) {
            label = label.toUpperCase();
            color = selectedColor;
            menuFocus = 1;
        }
        canvas.drawText(g, label, centerX, labelStartY, Graphics.TOP | Graphics.HCENTER, color, true);
        idx++;
        labelStartY += labelSpacing;
        
        label = optionLabels[idx];
        color = normalColor;
        if (idx == menuIndex) {
            label = label.toUpperCase();
            color = selectedColor;
            menuFocus = 4;
        }
        canvas.drawText(g, label, centerX, labelStartY, Graphics.TOP | Graphics.HCENTER, color, true);
    }

    /**
     * Same backdrop choice as drawOptions. menuIndex here is the language number that confirm
     * passes to setLanguage.
     */
    private void drawLanguages(Graphics g) {
        if (inMenu) {
            drawWaves(g);
            drawStats(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            canvas.drawImage(g, menuBackground, 0, 0);
        }
        drawOverlay(g);
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < languageLabels.length; i++) {
            String label = languageLabels[i];
            int color = normalColor;
            if (i == menuIndex) {
                label = label.toUpperCase();
                color = selectedColor;
            }
            canvas.drawText(g, label, centerX, 70 + (i * 20), Graphics.TOP | Graphics.HCENTER, color, true);
        }
    }

    /**
     * Fixed values for callers: 12 frames per second and 5 block types, which matches the five
     * item strips.
     */
    public int getFrameRate() { return 12; }
    public int getTypeCount() { return 5; }

    /**
     * Same as key code 6: it pauses only a running game.
     */
    public void openGameMenu() {
        if (stateId == S_PLAY) {
            inMenu = true;
            setState(S_GAME_MENU);
        }
    }

    /**
     * Moves only during play.
     */
    public void moveCursorLeft() {
        // The cursor stays still while the held block plays its clear animation.
        if (stateId == S_PLAY && (board.heldBlock == null || !board.heldBlock.isMatched())) {
            cursor.moveLeft();
        }
    }

    public void moveCursorRight() {
        if (stateId == S_PLAY && (board.heldBlock == null || !board.heldBlock.isMatched())) {
            cursor.moveRight();
        }
    }

    /**
     * Needs initBoard to have created the cursor.
     */
    public void resetCursor() {
        cursor.reset();
    }

    /**
     * clearTimer restarts at 0, so the clear animation always runs its full 30 frames before game
     * over.
     */
    public void startClear() {
        // clearing switches drawBoard to the clear animation and fixes the gauge at its last
        // frame.
        clearing = true;
        clearTimer = 0;
        setState(S_CLEARING);
    }

    // Record layout: two bytes per high score, then sfx, music, hint flags and the language
    private void loadSettings() {
        int offset = 0;
        int totalSize = highScores.length * 2;
        totalSize += 4;
        
        byte[] data = canvas.readRecord(totalSize);
        if (data == null) return;

        for (int i = 0; i < highScores.length; i++) {
            // The high byte keeps its sign and the low byte is made unsigned. For example, stored
            // bytes 2 and -18 give 2 * 256 + 238 = 750.
            highScores[i] = data[offset] * 256 + (data[offset + 1] < 0 ? 256 + data[offset + 1] : data[offset + 1]);
            offset += 2;
        }
        sfxOn = data[offset++] == 1;
        bgmOn = data[offset++] == 1;
        showHints = data[offset++] == 1;
        strings.setLanguage(data[offset]);
    }

    /**
     * Writes the same 14-byte layout that loadSettings reads. For example, 750 becomes 750 / 256 =
     * 2 and 750 % 256 = 238, which is stored as the byte -18.
     */
    private void saveSettings() {
        int offset = 0;
        int totalSize = highScores.length * 2;
        totalSize += 4;
        
        byte[] data = new byte[totalSize];
        for (int i = 0; i < highScores.length; i++) {
            data[offset++] = (byte) (highScores[i] / 256);
            data[offset++] = (byte) (highScores[i] % 256);
        }
        data[offset++] = (byte) (sfxOn ? 1 : 0);
        data[offset++] = (byte) (bgmOn ? 1 : 0);
        data[offset++] = (byte) (showHints ? 1 : 0);
        data[offset] = (byte) strings.getLanguage();
        
        canvas.saveGameData(data);
    }

    /**
     * Puts the score in the first slot it beats and moves the lower entries down one, dropping the
     * last. For example, 600 in 1000, 750, 500, 250, 100 gives 1000, 750, 600, 500, 250 with
     * selectedIndex 2. A tie does not enter, a score of 0 is skipped, and the table is saved
     * either way.
     */
    private void insertScore(int newScore) {
        boolean inserted = false;
        // No entry is framed unless this score takes a slot. resetGame leaves the slot alone, so the
        // table shown after game over frames it.
        selectedIndex = -1;
        int[] tempScores = new int[highScores.length + 1];
        try {
            if (score > 0) {
                for (int i = 0; i < highScores.length; i++) {
                    // Since the table is descending, this is true exactly when the score beats the
                    // last entry.
                    if (score > highScores[i]) inserted = true;
                }
                if (inserted) {
                    for (int i = 0; i < highScores.length; i++) {
                        tempScores[i] = highScores[i];
                    }
                    for (int i = 0; i < highScores.length; i++) {
                        if (score > highScores[i]) {
                            selectedIndex = i;
                            highScores[i] = score;
                            break;
                        }
                    }
                    // Shifts from the copy taken before the write, so each lower entry moves down
                    // once.
                    for (int i = selectedIndex; i < highScores.length - 1; i++) {
                        highScores[i + 1] = tempScores[i];
                    }
                }
            }
            saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every effect goes through here, so turning sfxOn off silences later effects.
     */
    public void playSfx(int soundId) {
        if (sfxOn) canvas.playSound(soundId, false);
    }

    /**
     * Clears the game state. The board and cursor are kept, and initBoard builds new ones when the
     * next game starts.
     */
    public void resetGame() {
        inMenu = false;
        ready = true;
        active = true;
        clearing = false;
        level = 1;
        score = 0;
        moves = 8;
        flashTimer = 0;
        flashing = false;
    }

    private void drawOverlay(Graphics g) {}

    /**
     * previousState must take the current screen before stateId changes. Zeroing menuIndex and
     * resetting the timer gives each screen its first row and a fresh timed count.
     */
    private void setState(short state) {
        menuIndex = 0;
        timer.reset();
        previousState = stateId;
        stateId = state;
        if (bgmOn && state != S_PLAY) {
        }
    }
}
