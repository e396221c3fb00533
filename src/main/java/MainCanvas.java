/*
 * Runs a small game as a state machine over screens. `paint` switches on `state` and calls one
 * draw routine, and several of those routines also change the state once the shared `GameTimer`
 * passes a limit, so the splash, intro, main menu and score screens cycle on their own. Key events
 * come in through `onKeyAction`, which moves the cursor or the menu selection and confirms
 * choices. Images load one per paint from a single open file before any screen can use them. High
 * scores and the sound, music, vibration and language choices are kept as one byte array, read in
 * the constructor and written back by `saveSettings`.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas {

	/**
	 * State codes kept in `state`. `GM_CLEANING` is private: only `startClear` enters it, and
	 * `paint` draws it with `drawGame`.
	 */
	public static final byte GM_PLAY = 0;
	public static final byte GM_RESULT = 1;
	public static final byte GM_PAUSE_MENU = 2;
	public static final byte GM_SCORES = 3;
	public static final byte GM_SPLASH = 4;
	public static final byte GM_MAIN_MENU = 5;
	public static final byte GM_LOADING = 6;
	public static final byte GM_HELP = 7;
	public static final byte GM_LANGUAGE = 8;
	public static final byte GM_INTRO = 9;
	public static final byte GM_SETTINGS = 10;
	private static final byte GM_CLEANING = 11;

	/**
	 * Colours are 0x00RRGGBB. `normalColor` marks the highlighted menu entry and plain text, and
	 * `menuColor` marks the entries that are not selected.
	 */
	public int normalColor = 0x00ffffff;
	public int menuColor = 0x00f8e2f8;

	/**
	 * Set only by `startGame` (10 by 10). Each cell draw clips to this size and uses `cellHeight`
	 * as the stride between frames in a cell strip.
	 */
	public int cellWidth, cellHeight;

	private Image background;
	private Image loadingImage;
	private Image digitImage = null;
	private Image gaugeImage = null;
	private Image cursorImage = null;
	/**
	 * One vertical strip per cell type 0 to 4. Frames 0 to 3 are bounce poses, frame 5 is the idle
	 * pose and frames 6 to 8 are the clear animation, so each strip must hold at least nine
	 * frames.
	 */
	private Image[] cellImages;
	private Image tileImage;
	private Image borderImage;
	private Image menuBackground;
	/**
	 * Runs 0,1,2,3,3,2,1,0,0,1… while a cell is held (see `drawBoard`), and picks the bounce frame
	 * for cells that match the held type.
	 */
	public int bounce = 0;
	public int gaugeFrame = 0;

	/**
	 * Counts frames of the time-up sequence up to 30. From 29 on, `selectNext` and
	 * `selectPrevious` stop moving the held cell and move the cursor instead.
	 */
	public int flashTimer = 0;
	/**
	 * Set by `drawPlay` when the time limit passes. Cleared when `drawBoard` finishes the 30-frame
	 * sequence, or by `resetGame`.
	 */
	private boolean flashing = false;

	public GameBoard board;
	public CursorSprite cursor;
	/**
	 * Index in `highScores` of the last score that got on the table, or -1 if it did not;
	 * `drawScores` highlights that row.
	 */
	public int selectedIndex = 0;
	/**
	 * One selection index shared by every menu; `setState` puts it back to 0.
	 */
	public int menuIndex = 0;

	/**
	 * Kept in descending order by `addHighScore`. Each score is stored as two bytes, high byte
	 * first, so values from 0 to 32767 survive a save and reload.
	 */
	public int highScores[] = { 1000, 750, 500, 250, 100 };
	public int score;

	private boolean vibrationOn;
	private boolean musicOn;
	/**
	 * True when a menu was opened from play. Pause, settings and language screens then draw over
	 * the game, "back" in settings returns to the pause menu, and `tickTimer` stops advancing the
	 * timer.
	 */
	private boolean showBoard = false;
	/**
	 * Set by `startClear`. It switches `drawBoard` to the clear animation and forces the gauge to
	 * its last frame.
	 */
	private boolean clearing;
	private boolean sfxOn;

	public boolean activeReady;
	public boolean idleReady;

	/**
	 * Shown in the HUD; `resetGame` puts them back to 1 and 8.
	 */
	public int difficulty;
	public int startingLevel;
	public int sfxTrack;

	/**
	 * Sound ids read from `SFX_FILE` by `loadAudioSettings`. `sfxVolume`, the first value read, is
	 * passed to `stopTrack` along with the others when music is turned on.
	 */
	public int sfxLose;
	public int sfxWin;
	public int sfxTouch;
	public int sfxClear;
	public int sfxDrop;
	public int sfxVolume;
	public int bgmTrack;

	/**
	 * Horizontal jitter of -1, 0 or 1 pixels. During the time-up flash it is added to whichever
	 * grid `isPrimarySide` selects.
	 */
	public int shakeOffset = 0;
	private ScreenRenderer display;
	private boolean loaded;

	public int screenWidth;
	public int screenHeight;

	public int centerX;
	public int halfHeight;
	/**
	 * `previousState` holds the state in force before the last `setState`; `returnToPrevious` and
	 * the language confirmation go back to it.
	 */
	private short state;
	/**
	 * Once true, `loadAssets` stops reading and goes straight to the intro.
	 */
	private boolean assetsReady;
	private short previousState;

	/**
	 * Filled by `loadStrings`, which leaves `optionCount` at 4; `optionCount` bounds navigation in
	 * the settings menu.
	 */
	private String[] optionLabels = new String[5];
	private int optionCount;
	/**
	 * Action code for the highlighted settings row, set while `drawSettings` draws and read by
	 * `confirmSelection`. It does not follow row order: row 1 gives 2 (sound), row 2 gives 1
	 * (music) and row 3 gives 4 (back).
	 */
	private int subSelection;

	/**
	 * A single timer serves every timed screen. Because `setState` stops it, each screen restarts
	 * it on its first paint.
	 */
	private GameTimer timer;

	private TextTable textTable;

	/**
	 * Number of the next step `loadAssets` runs. `drawLoading` also divides by it to size the
	 * progress bar.
	 */
	public int loadStep;
	/**
	 * Frames drawn since `startClear`; once it passes 30, `drawBoard` moves on to the result
	 * screen.
	 */
	public int animFrames;

	/**
	 * The order matters. The display is initialised before its size is read. Settings load before
	 * strings because `loadSettings` selects the saved language. Audio ids load before background
	 * music starts. The first paints run `loadAssets` because the state starts as `GM_LOADING`.
	 */
	public MainCanvas(ScreenRenderer display) {
		this.display = display;
		textTable = new TextTable();
		timer = new GameTimer(0);
		showBoard = false;
		musicOn = true;
		sfxOn = false;
		vibrationOn = false;
		activeReady = true;
		idleReady = true;
		clearing = false;
		loaded = false;
		state = GM_LOADING;
		previousState = state;
		difficulty = 1;
		score = 0;
		selectedIndex = -1;
		startingLevel = 8;
		display.initialize(0, 0, 7, 0);
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Shifting right by one halves the value, e.g. 176 becomes 88.
		centerX = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
		loadSettings();
		loadStrings();
		loadAudioSettings();
		// `bgmTrack` stays 0 when `BGM_FILE` cannot be opened, and then no music is started.
		if (musicOn && bgmTrack != 0) {
			this.display.playTrack(bgmTrack, true);
		}
		timer.start();
	}

	/**
	 * `cursor` exists only after `startGame`.
	 */
	public void updateCursor() {
		cursor.tick();
	}

	/**
	 * Resets `animFrames` so the 30-frame count in `drawBoard` starts now. While in `GM_CLEANING`,
	 * movement keys and the menu key do nothing, because they check for `GM_PLAY`.
	 */
	public void startClear() {
		clearing = true;
		animFrames = 0;
		setState(GM_CLEANING);
	}

	/**
	 * Draws the background and then moves `waveIndex` one step on every second call, because
	 * `animTick` alternates between 0 and 1. The 16 offsets therefore take 32 calls to cycle.
	 */
	private void drawWave(Graphics g) {
		byte offset = waveIndex;
		display.drawImage(g, background, 0, 0);
		for (int row = 0; row < 0; row++) {
			display.setColor(g, 0x00ffffff);
			g.setClip(waveOffsets[offset], 64 + row, 77, 1);
			display.drawImage(g, background, waveOffsets[offset], 1);
			offset++;
			if (offset > waveOffsets.length - 1)
				offset = 0;
		}

		if (animTick > 0) {
			waveIndex++;
			animTick = 0;
			if (waveIndex > waveOffsets.length - 1)
				waveIndex = 0;
		} else
			animTick++;
	}

	private void drawBackground(Graphics g) {
		display.setColor(g, 0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws two grids, `cells` and `mirrorCells`, and `isPrimarySide` decides which one gets
	 * `shakeOffset`. Each cell is drawn by clipping to one cell and shifting its type's strip
	 * upward so that the wanted frame lands inside the clip. The method also advances the per-cell
	 * animations, the bounce and the time-up sequence, so it must run exactly once per frame.
	 */
	private void drawBoard(Graphics g) {
		// Clear mode: every cell with type below 5 plays frames 6 to 8 and is then cleared. The
		// method returns early, so there is no held cell, bounce or flash in this mode.
		if (clearing) {
			for (int row = 0; row < board.rowCount(); row++) {
				for (int col = 0; col < board.columnCount(); col++) {
					int x, y, value;
					if (board.isPrimarySide()) {
						x = board.cells[row][col].getX() + shakeOffset;
					} else {
						x = board.cells[row][col].getX();
					}
					y = board.cells[row][col].getY();
					value = board.cells[row][col].getType();
					if (value < 5) {
						if (board.cells[row][col].frame < 3) {
							g.setClip(x, y, cellWidth, cellHeight);
							// With `cellHeight` 10 and `frame` 1 the strip is drawn at y-70, which
							// puts frame 7 in the clip.
							display.drawImage(g, cellImages[value], x, y - (cellHeight * 6 + board.cells[row][col].frame * cellHeight));
							board.cells[row][col].frame++;
						} else {
							board.cells[row][col].clear();
						}
					}
				}
			}

			for (int row = 0; row < board.rowCount(); row++) {
				for (int col = 0; col < board.columnCount(); col++) {
					int x, y, value;

					if (!board.isPrimarySide()) {
						x = board.mirrorCells[row][col].getX() + shakeOffset;
					} else {
						x = board.mirrorCells[row][col].getX();
					}
					y = board.mirrorCells[row][col].getY();
					value = board.mirrorCells[row][col].getType();
					if (value < 5) {
						if (board.mirrorCells[row][col].frame < 3) {
							g.setClip(x, y, cellWidth, cellHeight);
							display.drawImage(g, cellImages[value], x, y - (cellHeight * 6 + board.mirrorCells[row][col].frame * cellHeight));
							board.mirrorCells[row][col].frame++;
						} else {
							board.mirrorCells[row][col].clear();
						}
					}

				}
			}

			animFrames++;
			// Goes to the result screen on the 31st call after `startClear`.
			if (animFrames > 30) {
				setState(GM_RESULT);
			}

			return;
		} else {
			// A held cell that is falling plays the same three-frame clear animation.
			if (board.selected != null && board.selected.isFalling()) {
				int x = board.selected.getX();
				int y = board.selected.getY();
				int value = board.selected.getType();
				if (board.selected.frame < 3) {
					g.setClip(x, y, cellWidth, cellHeight);
					display.drawImage(g, cellImages[value], x, y - (cellHeight * 6 + board.selected.frame * cellHeight));
					board.selected.frame++;
				} else {
					board.selected.clear();
				}
			}
		}
		int i = 0;
		int j = 0;

		for (int row = 0; row < board.rowCount(); row++) {
			for (int col = 0; col < board.columnCount(); col++) {
				int x, y, value;
				if (board.isPrimarySide()) {
					x = board.cells[row][col].getX() + shakeOffset;
				} else {
					x = board.cells[row][col].getX();
				}
				y = board.cells[row][col].getY();
				value = board.cells[row][col].getType();
				if (board.cells[row][col].isFalling()) {
					if (board.cells[row][col].frame < 3) {
						g.setClip(x, y, cellWidth, cellHeight);
						display.drawImage(g, cellImages[value], x, y - (cellHeight * 6 + board.cells[row][col].frame * cellHeight));
						board.cells[row][col].frame++;
					} else {
						board.cells[row][col].clear();
					}
				} else {
					// Cells of type 5 or more are not drawn. Cells of the held cell's type bounce,
					// and the rest show idle frame 5.
					if (value < 5) {
						if (board.selected != null) {
							if (board.cells[row][col].getType() == board.selected.getType()) {
								g.setClip(x, y, cellWidth, cellHeight);
								display.drawImage(g, cellImages[value], x, y - bounce * cellHeight);
							} else {
								g.setClip(x, y, cellWidth, cellHeight);
								display.drawImage(g, cellImages[value], x, y - cellHeight * 5);
							}
						} else {
							g.setClip(x, y, cellWidth, cellHeight);
							display.drawImage(g, cellImages[value], x, y - cellHeight * 5);
						}
					}
				}
				i++;
				if (!board.isPrimarySide()) {
					x = board.mirrorCells[row][col].getX() + shakeOffset;
				} else {
					x = board.mirrorCells[row][col].getX();
				}
				y = board.mirrorCells[row][col].getY();
				value = board.mirrorCells[row][col].getType();
				if (board.mirrorCells[row][col].isFalling()) {
					if (board.mirrorCells[row][col].frame < 3) {
						g.setClip(x, y, cellWidth, cellHeight);
						display.drawImage(g, cellImages[value], x, y - (cellHeight * 6 + board.mirrorCells[row][col].frame * cellHeight));
						board.mirrorCells[row][col].frame++;
					} else {
						board.mirrorCells[row][col].clear();
					}
				} else {
					if (value < 5) {
						if (board.selected != null) {
							if (board.mirrorCells[row][col].getType() == board.selected.getType()) {
								g.setClip(x, y, cellWidth, cellHeight);
								display.drawImage(g, cellImages[value], x, y - bounce * cellHeight);
							} else {
								g.setClip(x, y, cellWidth, cellHeight);
								display.drawImage(g, cellImages[value], x, y - cellHeight * 5);
							}
						} else {
							g.setClip(x, y, cellWidth, cellHeight);
							display.drawImage(g, cellImages[value], x, y - cellHeight * 5);
						}
					}
				}
				j++;
			}			
		}
		// `bounce` runs up to 3, stays there one extra frame while `shakeUp` flips, then runs down
		// to 0 and stays one extra frame there too.
		if (board.selected != null) {
			if (shakeUp) {
				if (bounce < 3) {
					bounce++;
				} else {
					shakeUp = false;
				}
			} else {
				if (bounce > 0) {
					bounce--;
				} else {
					shakeUp = true;
				}
			}
			// Centres the held cell in the cursor. With the cursor at x 20, 16 wide, and cells 10
			// wide: 20 + 8 - 5 = 23.
			board.selected.setPosition(cursor.getX() + cursor.getWidth() / 2 - cellWidth / 2, cursor.getY() + cursor.getHeight() / 2 - cellHeight / 2);
			if (board.selected.getType() < 5) {
				g.setClip(board.selected.getX(), board.selected.getY(), cellWidth, cellHeight);
				display.drawImage(g, cellImages[board.selected.getType()], board.selected.getX(), board.selected.getY() - cellHeight * 5);
			}
		}
		// Time-up sequence over 30 frames. `shakeOffset` is 1 on even counts, -1 on 5, 15 and 25,
		// and 0 otherwise. Every fifth count plays `sfxLose` and vibrates. At 30,
		// `board.onTimeUp()` runs and the state is reset.
		if (flashing) {
			if (flashTimer < 30) {
				flashTimer++;
				if (flashTimer % 2 == 0) {
					shakeOffset = 1;
				} else if (flashTimer % 5 == 0) {
					shakeOffset = -1;
				} else {
					shakeOffset = 0;
				}
				if (flashTimer % 5 == 0) {
					playSound(sfxLose);
					if (vibrationOn) {
						display.vibrate(20, 50);
					}
				}
			} else {
				board.onTimeUp();
				if (vibrationOn) {
					display.stopVibration();
				}
				playSound(sfxWin);
				shakeOffset = 0;
				flashTimer = 0;
				flashing = false;
			}
		}
	}

	/**
	 * Same pattern as the other timed screens. The first paint only starts the timer. Later paints
	 * draw until `getElapsed` passes 5000, then the state changes.
	 */
	private void drawSplash(Graphics g) {
		if (!timer.isRunning())
			timer.start();
		else if (timer.getElapsed() > 5000)
			setState(GM_INTRO);
		else {
			timer.update();
			drawBackground(g);
			display.drawImage(g, loadingImage, (screenWidth - display.imageWidth(loadingImage)) >> 1, (screenHeight - display.imageHeight(loadingImage)) >> 1);
		}

	}

	/**
	 * Used for `GM_CLEANING`. Unlike `drawPlay`, it does not call `board.update()`, draw the
	 * cursor or draw the wave.
	 */
	private void drawGame(Graphics g) {
		display.drawImage(g, background, 0, 0);
		drawBoard(g); 
		drawHud(g); 
	}

	/**
	 * `digitImage` holds ten glyphs of equal height, stacked 0 to 9. At height 100, digit 7 is
	 * drawn at y-70 under a 10-pixel clip.
	 */
	private void drawDigit(Graphics g, int idx, int x, int y) {
		int frameW, frameH, offset;
		frameW = display.imageWidth(digitImage);
		frameH = display.imageHeight(digitImage) / 10;
		offset = frameH * idx;
		g.setClip(x, y, frameW, frameH);
		display.drawImage(g, digitImage, x, y - offset);
	}

	/**
	 * Progress in thirds of the maximum picks the frame. With a maximum of 90: below 30 gives 0,
	 * 30 to 59 gives 1, and 60 or more gives 2.
	 */
	private void drawGauge(Graphics g) {
		int frameW, frameH, offset;
		frameW = display.imageWidth(gaugeImage);
		frameH = display.imageHeight(gaugeImage) / 3;
		if (clearing) {
			gaugeFrame = 2;
		} else if (board.getProgress() < board.getMaxProgress() / 3) {
			gaugeFrame = 0;
		} else if (board.getProgress() >= board.getMaxProgress() / 3 && board.getProgress() < (board.getMaxProgress() / 3) * 2) {
			gaugeFrame = 1;
		} else if (board.getProgress() >= (board.getMaxProgress() / 3) * 2) {
			gaugeFrame = 2;
		}
		offset = gaugeFrame * frameH;
		g.setClip(85, 83, frameW, frameH);
		display.drawImage(g, gaugeImage, 85, 83 - offset);
	}

	/**
	 * With no key pressed for 10000 elapsed, the menu moves on to the score screen. `onKeyAction`
	 * stops the timer after each key in this state, which restarts the countdown.
	 */
	private void drawMainMenu(Graphics g) {
		if (!timer.isRunning())
			timer.start();
		else if (timer.getElapsed() > 10000)
			setState(GM_SCORES);
		else {
			String label;
			int c;
			timer.update();
			display.drawImage(g, menuBackground, 0, 0);
			drawOverlay(g);
			g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (int i = 0; i < mainMenuLabels.length; i++) {
				label = mainMenuLabels[i];
				c = menuColor;
				if (i == menuIndex) {
					label = label.toUpperCase();
					c = normalColor;
				}
				display.drawText(g, label, centerX, 12 + (16 * i), Graphics.HCENTER | Graphics.TOP, c, true);
			}

		}
	}

	/**
	 * `addHighScore` must run before `resetGame`, which sets `score` to 0. The score screen then
	 * highlights the new entry.
	 */
	private void drawResult(Graphics g) {
		if (!timer.isRunning()) {
			timer.start();
		} else if (timer.getElapsed() > 5000) {
			addHighScore(score);
			resetGame();
			setState(GM_SCORES);
		} else {
			timer.update();
			drawBackground(g);
			g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			display.drawText(g, text(TextTable.RESULT_TITLE), centerX, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, normalColor, true);
		}
	}

	/**
	 * Resets the clip, because the cell draws before this leave it at one cell.
	 */
	private void drawCursor(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		display.drawImage(g, cursorImage, cursor.getX(), cursor.getY());
	}

	private void drawHud(Graphics g) {
		// Each value is drawn as four digits at x 85, stacked 26 pixels apart.
		drawNumber(g, score, 85, 14);
		drawNumber(g, difficulty, 85, 40);
		drawNumber(g, startingLevel, 85, 66);
		drawGauge(g);
	}

	/**
	 * Untimed. It reads seven consecutive text entries starting at `HELP_LINE` and is left by
	 * confirming, which calls `returnToPrevious`.
	 */
	private void drawHelp(Graphics g) {
		drawBackground(g);
		g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		display.drawText(g, text(TextTable.HELP_TITLE), centerX, 2, Graphics.HCENTER | Graphics.TOP, normalColor, false);
		for (int i = 0; i < 7; i++) {
			display.drawText(g, text(TextTable.HELP_LINE + i), centerX, 24 + (i * 12), Graphics.HCENTER | Graphics.TOP, normalColor, false);
		}
	}

	private void drawScores(Graphics g) {
		if (!timer.isRunning())
			timer.start();
		else if (timer.getElapsed() > 5000)
			setState(GM_SPLASH);
		else {
			timer.update();
			drawBackground(g);
			g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			display.drawText(g, text(TextTable.SCORES_TITLE), centerX, 2, Graphics.HCENTER | Graphics.TOP, normalColor, true);
			g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (int i = 0; i < highScores.length; i++) {
				if (i == selectedIndex) {
					display.drawText(g, ">> " + highScores[i] + " <<", centerX, 18 + (i * 12), Graphics.HCENTER | Graphics.TOP, 0x00ffff00, true);
				} else {
					display.drawText(g, "" + highScores[i], centerX, 18 + (i * 12), Graphics.HCENTER | Graphics.TOP, normalColor, true);
				}
			}
		}
	}

	/**
	 * The start is skipped while `flashing`, so the stopped timer is not restarted during the
	 * time-up sequence. Draw order: background wave, border (which also moves the cursor), board,
	 * cursor, HUD.
	 */
	private void drawPlay(Graphics g) {
		if (!timer.isRunning() && !flashing)
			timer.start();
		else if (timer.getElapsed() > 1800000) {
			timer.stop();
			timer.start();

		} else {
			// Past the board's limit, the timer stops and `drawBoard` begins the 30-frame flash.
			if (timer.getElapsed() > board.getTimeLimit()) {
				timer.stop();
				flashing = true;
			}
			timer.update();			
			board.update();
			drawWave(g);			
			drawBorder(g);
			drawBoard(g);
			drawCursor(g);
			drawHud(g);
		}

	}

	/**
	 * Keeps only the last four decimal digits and pads with zeros: 56 becomes 0,0,5,6 and 12345
	 * becomes 2,3,4,5. Digits are placed one glyph width plus one pixel apart.
	 */
	private void drawNumber(Graphics g, int number, int basex, int basey) {
		byte[] digits = new byte[4];
		for (int i = digits.length - 1; i >= 0; i--) {
			digits[i] = (byte) (number % 10);
			number /= 10;
		}
		for (int i = 0; i < digits.length; i++) {
			drawDigit(g, digits[i], basex + ((display.imageWidth(digitImage) + 1) * i), basey);
		}
	}

	private void drawLanguageMenu(Graphics g) {
		if (showBoard) {
			drawWave(g);
			drawHud(g);
			// The gauge drawn by `drawHud` leaves its own clip, so the full screen is restored
			// before the menu text.
			g.setClip(0, 0, screenWidth, screenHeight);
		} else {
			display.drawImage(g, menuBackground, 0, 0);
		}
		drawOverlay(g);
		g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String label;
		int c;
		for (int i = 0; i < languageLabels.length; i++) {
			label = languageLabels[i];
			c = menuColor;
			if (i == menuIndex) {
				label = label.toUpperCase();
				c = normalColor;
			}
			display.drawText(g, label, centerX, 12 + (16 * i), Graphics.HCENTER | Graphics.TOP, c, true);
		}
	}

	/**
	 * Reads one item per paint so the loading bar can advance between steps. The `loadImage` calls
	 * must match the order of the images stored in gfx.bin. If an exception is thrown, `loadStep`
	 * is not advanced and the same step runs again on the next paint.
	 */
	private void loadAssets(Graphics g) {
		if (assetsReady) {
			setState(GM_INTRO);
			return;
		}
		try {
			switch (loadStep) {
			case 0:
				display.openFile("gfx.bin");
				loadingImage = display.loadImage();
				break;
			case 1:
				background = display.loadImage();
				break;
			case 2:
				cellImages = new Image[5];
				break;
			case 3:
				cellImages[0] = display.loadImage();
				break;
			case 4:
				cellImages[1] = display.loadImage();
				break;
			case 5:
				cellImages[2] = display.loadImage();
				break;
			case 6:
				cellImages[3] = display.loadImage();
				break;
			case 7:
				cellImages[4] = display.loadImage();
				break;
			case 8:
				digitImage = display.loadImage();
				break;
			case 9:
				gaugeImage = display.loadImage();
				break;
			case 10:
				cursorImage = display.loadImage();
				break;
			case 11:
				tileImage = display.loadImage();
				break;
			case 12:
				borderImage = display.loadImage();
				break;
			case 13:
				menuBackground = display.loadImage();
				break;
			case 14:
				display.closeFile();
				assetsReady = true;
				loaded = true;
				break;
			}
			loadStep++;
			// Runs after the increment, so `loadStep` is at least 1 when `drawLoading` divides by
			// it.
			drawLoading(g);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows are drawn 16 pixels apart from y 12. Rows 1 and 2 append the on or off text. Rows 0 and
	 * 1 fetch their labels again on every paint, while rows 2 and 3 use the labels `loadStrings`
	 * stored.
	 */
	private void drawSettings(Graphics g) {
		String snd_on = " " + text(TextTable.SOUND_ON);
		String snd_off = " " + text(TextTable.SOUND_OFF);
		int py = 12;
		String label;
		int c;
		g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int i = 0;
		if (showBoard) {
			drawWave(g);
			drawHud(g);
			g.setClip(0, 0, screenWidth, screenHeight);
		} else {
			display.drawImage(g, menuBackground, 0, 0);
		}
		drawOverlay(g);
		optionLabels[i] = text(TextTable.OPTION_0);
		label = optionLabels[i];
		c = menuColor;
		if (menuIndex == i) {
			label = label.toUpperCase();
			c = normalColor;
			subSelection = 0;
		}
		display.drawText(g, label, centerX, py, Graphics.HCENTER | Graphics.TOP, c, true);
		i++;
		py += 16;

		optionLabels[i] = text(TextTable.OPTION_1);
		label = optionLabels[i] + (sfxOn ? snd_on : snd_off);
		c = menuColor;
		if (i == menuIndex) {
			label = label.toUpperCase();
			c = normalColor;
			subSelection = 2;
		}
		display.drawText(g, label, centerX, py, Graphics.HCENTER | Graphics.TOP, c, true);
		i++;
		py += 16;

		label = optionLabels[i] + (musicOn ? snd_on : snd_off);
		c = menuColor;
		if (i == menuIndex) {
			label = label.toUpperCase();
			c = normalColor;
			subSelection = 1;
		}
		display.drawText(g, label, centerX, py, Graphics.HCENTER | Graphics.TOP, c, true);
		i++;
		py += 16;

		label = optionLabels[i];
		c = menuColor;
		if (i == menuIndex) {
			label = label.toUpperCase();
			c = normalColor;
			subSelection = 4;
		}
		display.drawText(g, label, centerX, py, Graphics.HCENTER | Graphics.TOP, c, true);
	}

	private void drawPauseMenu(Graphics g) {
		String label;
		int c;
		
		drawWave(g);
		
		drawHud(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		drawOverlay(g);
		g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		for (int i = 0; i < pauseMenuLabels.length; i++) {
			label = pauseMenuLabels[i];
			c = menuColor;
			if (i == menuIndex) {
				label = label.toUpperCase();
				c = normalColor;
			}
			display.drawText(g, label, centerX, 12 + (16 * i), Graphics.HCENTER | Graphics.TOP, c, true);
		}
	}

	/**
	 * `cursor.updatePosition()` runs here once per play frame. `borderImage` is tiled down the
	 * whole screen at the cursor's x plus half a cell, and `tileImage` is repeated across x 0 to
	 * 74 at mid height.
	 */
	private void drawBorder(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		cursor.updatePosition();
		int pX = (cellWidth >> 1);
		int frame = display.imageHeight(borderImage);
		int x = cursor.getX() + pX;
		int y = (screenHeight >> 1) - (frame >> 1);
		for (int i = 0; i < screenHeight; i += frame) {
			display.drawImage(g, borderImage, x, i);
		}
		int w = display.imageWidth(tileImage);
		y = (screenHeight >> 1) - (display.imageHeight(tileImage) >> 1);
		for (int i = 0; i < 75; i += w) {
			display.drawImage(g, tileImage, i, y);
		}
	}

	private void drawIntro(Graphics g) {
		if (!timer.isRunning())
			timer.start();
		else if (timer.getElapsed() > 5000)
			setState(GM_MAIN_MENU);
		else {
			timer.update();
			display.drawImage(g, menuBackground, 0, 0);
		}
	}

	/**
	 * Fills the label arrays from the current language. It runs at construction and again after a
	 * language change.
	 */
	public void loadStrings() {
		mainMenuLabels[0] = text(TextTable.MENU_NEW_GAME);

		mainMenuLabels[1] = text(TextTable.MENU_SETTINGS);

		mainMenuLabels[2] = text(TextTable.MENU_HELP);

		mainMenuLabels[3] = text(TextTable.MENU_SCORES);

		mainMenuLabels[4] = text(TextTable.MENU_EXIT);

		pauseMenuLabels[0] = text(TextTable.MENU_RESUME);

		pauseMenuLabels[1] = text(TextTable.MENU_SETTINGS);

		pauseMenuLabels[2] = text(TextTable.MENU_HELP);

		pauseMenuLabels[3] = text(TextTable.MENU_EXIT);

		languageLabels[0] = text(TextTable.LANGUAGE_0);

		languageLabels[1] = text(TextTable.LANGUAGE_1);

		languageLabels[2] = text(TextTable.LANGUAGE_2);

		languageLabels[3] = text(TextTable.LANGUAGE_3);

		languageLabels[4] = text(TextTable.LANGUAGE_4);

		// Starts at 1 because slot 0 is filled directly; the three increments leave it at 4.
		optionCount = 1;

		optionLabels[0] = text(TextTable.OPTION_0);

		optionLabels[optionCount++] = text(TextTable.OPTION_1);
		optionLabels[optionCount++] = text(TextTable.OPTION_2);
		optionLabels[optionCount++] = text(TextTable.OPTION_3);
	}

	/**
	 * Each value is read with `readNumber(2)`. A file that cannot be opened leaves its fields at
	 * 0. The read order fixes the layout of `SFX_FILE`.
	 */
	public void loadAudioSettings() {
		if (display.openFile(BGM_FILE)) {
			bgmTrack = display.readNumber(2);
			display.closeFile();
		}
		if (display.openFile(SFX_FILE)) {
			sfxVolume = display.readNumber(2);
			sfxTouch = display.readNumber(2);
			sfxClear = display.readNumber(2);
			sfxTrack = sfxClear;
			sfxDrop = display.readNumber(2);
			sfxWin = display.readNumber(2);
			sfxLose = display.readNumber(2);
			display.closeFile();
		}
	}

	private void returnToPrevious() {
		setState(previousState);
	}

	/**
	 * Must run before `GM_PLAY` is drawn, and after the cursor image has loaded, since its size is
	 * read here. The cursor starts centred on the first cell column and the screen's mid height.
	 */
	public void startGame() {
		cellWidth = 10;
		cellHeight = 10;
		board = new GameBoard(this, (byte) 1, screenWidth, screenHeight, cellWidth, cellHeight, 6);
		int cursorImageWidth = display.imageWidth(cursorImage);
		int cursorImageHeight = display.imageHeight(cursorImage);
		cursor = new CursorSprite(this, screenWidth, cursorImageWidth, cursorImageHeight, cellWidth / 2 - cursorImageWidth / 2, screenHeight / 2 - cursorImageHeight / 2, cellWidth);
	}

	/**
	 * In play this moves the held cell while `flashTimer` is below 29, and otherwise moves the
	 * cursor if it can move. In menus the index wraps, e.g. from 3 to 0 in the four-entry pause
	 * menu.
	 */
	public void selectNext() {
		switch (state) {
		case GM_PLAY:
			if (cursor.isHolding() && flashTimer < 29)
				cursor.moveHeldDown();
			else if (cursor.canMove())
				cursor.moveDown();
			break;
		case GM_PAUSE_MENU:
			if (menuIndex < pauseMenuLabels.length - 1) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
			break;
		case GM_MAIN_MENU:
			if (menuIndex < mainMenuLabels.length - 1) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
			break;
		case GM_LANGUAGE:
			if (menuIndex < languageLabels.length - 1) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
			break;
		case GM_SETTINGS:
			if (menuIndex < optionCount - 1) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
			break;
		}
	}

	public void onPause() {
	}

	/**
	 * Acts on `state` and `menuIndex`. For settings it uses `subSelection`, which `drawSettings`
	 * sets.
	 */
	public void confirmSelection() {
		switch (state) {
		case GM_PLAY:
			showBoard = true;
			setState(GM_PAUSE_MENU);
			break;
		case GM_PAUSE_MENU:
			switch (menuIndex) {
			case 0:
				setState(GM_PLAY);
				showBoard = false;
				break;
			case 1:
				setState(GM_SETTINGS);
				break;
			case 2:
				setState(GM_HELP);
				break;
			case 3:
				resetGame();
				setState(GM_MAIN_MENU);
				break;
			case 4:
				showBoard = false;
				break;
			}
			break;
		case GM_SCORES:
		case GM_SPLASH:
		case GM_INTRO:
			setState(GM_MAIN_MENU);
			break;
		case GM_MAIN_MENU:
			// Acts only after the menu timer reports more than 100, then restarts it.
			if (timer.getElapsed() > 100) {
				timer.start();
				switch (menuIndex) {
				case 0:
					startGame();
					setState(GM_PLAY);
					break;
				case 1:
					setState(GM_SETTINGS);
					break;
				case 2:
					setState(GM_HELP);
					break;
				case 3:
					setState(GM_SCORES);
					break;
				case 4:
					saveSettings();
					resetGame();
					display.clear();
					break;
				}
			}
			break;
		case GM_HELP:
			returnToPrevious();
			break;
		case GM_LANGUAGE:
			// `menuIndex` is used as the language index. `loadStrings` must follow it so the
			// labels change.
			textTable.select((short) menuIndex);
			loadStrings();
			setState(previousState);
			break;
		case GM_SETTINGS:
			switch (subSelection) {
			case 0: // language
				setState(GM_LANGUAGE);
				break;
			case 1: // music on/off
				// Music and sound effects are never both turned on here. Turning music on switches
				// effects off and stops every effect track; turning effects on stops the music.
				musicOn = !musicOn;
				if (musicOn) {
					sfxOn = false;
					display.stopTrack(sfxVolume);
					display.stopTrack(sfxTouch);
					display.stopTrack(sfxClear);
					display.stopTrack(sfxTrack);
					display.stopTrack(sfxWin);
					display.stopTrack(sfxLose);
					display.stopTrack(sfxDrop);
					display.playTrack(bgmTrack, true);
				} else {
					display.stopTrack(bgmTrack);
				}
				break;
			case 2: // sound on/off
				sfxOn = !sfxOn;
				if (sfxOn) {
					musicOn = false;
					display.stopTrack(bgmTrack);
				}
				break;
			case 3: // vibration on/off
				vibrationOn = !vibrationOn;
				break;
			case 4: // back
				saveSettings();
				// Goes back to the pause menu if the settings were opened from play, otherwise to
				// the main menu.
				setState(showBoard ? GM_PAUSE_MENU : GM_MAIN_MENU);
				break;
			}
			break;
		}
	}

	public void onStart() {
	}

	public void moveLeft() {
		// The cursor moves only while in play and when no held cell is falling.
		if (state == GM_PLAY && (board.selected == null || !board.selected.isFalling())) {
			cursor.moveLeft();
		}
	}

	public void onResume() {
	}

	public void moveRight() {
		if (state == GM_PLAY && (board.selected == null || !board.selected.isFalling())) {
			cursor.moveRight();
		}
	}

	public void onStop() {
	}

	/**
	 * Mirror of `selectNext`: the index wraps from 0 to the last entry.
	 */
	public void selectPrevious() {
		switch (state) {
		case GM_PLAY:
			if (cursor.isHolding() && flashTimer < 29)
				cursor.moveHeldUp();
			else if (cursor.canMove())
				cursor.moveUp();
			break;
		case GM_PAUSE_MENU:
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = pauseMenuLabels.length - 1;
			}
			break;
		case GM_MAIN_MENU:
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = mainMenuLabels.length - 1;
			}
			break;
		case GM_LANGUAGE:
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = languageLabels.length - 1;
			}
			break;
		case GM_SETTINGS:
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = optionCount - 1;
			}
			break;
		}
	}

	public void onIdle() {
	}

	/**
	 * Layout: five scores of two bytes each, high byte first, then sound, music and vibration
	 * bytes (1 means on), then the language index. A null result keeps the defaults.
	 */
	private void loadSettings() {
		int i = 0;
		int sz = highScores.length * 2;

		sz += 4; // sfxOn, musicOn, vibrationOn and language selection - 1 byte each

		byte[] data = display.readBytes(sz);
		if (data == null) {
			return;
		}
		for (int j = 0; j < highScores.length; j++) {
			// The low byte is read as unsigned. Bytes 3 and -24 give 3*256 + 232 = 1000.
			highScores[j] = data[i] * 256 + (data[i + 1] < 0 ? 256 + data[i + 1] : data[i + 1]);
			i += 2;
		}
		sfxOn = data[i++] == 1;
		musicOn = data[i++] == 1;
		vibrationOn = data[i++] == 1;
		textTable.select(data[i]);
	}

	/**
	 * Effects play only while `sfxOn` is true.
	 */
	public void playSound(int track) {
		if (sfxOn) {
			display.playTrack(track, false);
		}
	}

	/**
	 * Leaves `highScores`, `board` and `cursor` as they are.
	 */
	public void resetGame() {
		showBoard = false;
		activeReady = true;
		idleReady = true;
		clearing = false;
		difficulty = 1;
		score = 0;
		startingLevel = 8;
		flashTimer = 0;
		flashing = false;
	}

	/**
	 * Writes the same layout `loadSettings` reads. For example, 1000 is stored as 3 and (byte)232,
	 * which is -24.
	 */
	private void saveSettings() {
		int i = 0;
		int sz = highScores.length * 2;

		sz += 4; // sound, music, vibration and language settings - 1 byte each

		byte[] data = new byte[sz];
		for (int j = 0; j < highScores.length; j++) {
			data[i++] = (byte) (highScores[j] / 256);
			data[i++] = (byte) (highScores[j] % 256);
		}

		data[i++] = (byte) (sfxOn ? 1 : 0);
		data[i++] = (byte) (musicOn ? 1 : 0);
		data[i++] = (byte) (vibrationOn ? 1 : 0);
		data[i] = (byte) textTable.getSelection();
		display.writeBytes(data);
	}

	/**
	 * If the score beats any entry, it takes the place of the first entry it beats, the entries
	 * below move down one place and the last one drops off. From 1000,750,500,250,100 a score of
	 * 600 gives 1000,750,600,500,250 with `selectedIndex` 2. The settings are saved in every case.
	 */
	private void addHighScore(int score) {
		selectedIndex = -1;
		int[] newList = new int[highScores.length + 1];
		boolean shouldSort = false;
		try {
			if (score > 0) {
				for (int i = 0; i < highScores.length; i++) {
					if (score > highScores[i]) {
						shouldSort = true;
					}
				}

				if (shouldSort) {
					for (int i = 0; i < highScores.length; i++) {
						newList[i] = highScores[i];
					}
					for (int i = 0; i < highScores.length; i++) {
						if (score > highScores[i]) {
							selectedIndex = i;
							highScores[i] = score;
							break;
						}
					}
					// shift the lower scores down one place
					for (int i = selectedIndex; i < highScores.length - 1; i++) {
						highScores[i + 1] = newList[i];
					}

				}
			}
			saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every transition resets the menu selection, stops the shared timer and records the state
	 * being left.
	 */
	private void setState(short newState) {
		menuIndex = 0;
		timer.stop();
		previousState = state;
		state = newState;
		if (musicOn && newState != GM_PLAY) {
		}
	}

	/**
	 * Returns the entry for `index` in the currently selected language.
	 */
	private String text(int index) {
		return textTable.strings[textTable.language][index];
	}

	/**
	 * Array sizes fix the entry counts: 4 for pause, 5 for main and 5 for language. Being static,
	 * the arrays are shared by every `MainCanvas`.
	 */
	private static final String[] pauseMenuLabels;

	private static final String[] mainMenuLabels = {
		"",

		"", "", "", ""

	};

	private static final String[] languageLabels;

	static {
		pauseMenuLabels = new String[] { "", "", "", "" };
		languageLabels = new String[] { "", "", "", "", "" };
	}

	/**
	 * On a 128-pixel screen the bar is 95 by 8 at (17, 16). `barW / loadStep` shrinks as loading
	 * goes on, so step 1 draws width 0, step 2 draws 48 and step 15 draws 89.
	 */
	private void drawLoading(Graphics g) {		
		int barH = (screenHeight / 100) * 8;
		int barW = (screenWidth / 100) * 95;
		int barX = (screenWidth >> 1) - (barW >> 1);
		int barY = barH << 1; 
		barW -= (barW / loadStep);
		display.setColor(g, 0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(ScreenRenderer.font(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		display.setColor(g, 0x816687);
		g.fillRect(barX, barY, barW, barH);
		if (loadStep > 0) {		
			display.drawImage(g, loadingImage, (screenWidth - display.imageWidth(loadingImage)) >> 1, screenHeight - display.imageHeight(loadingImage));
		}
	}

	private void drawOverlay(Graphics g) {
	}

	public int getFrameDelay() {
		return 10;
	}

	public int getSpeed() {
		return 5;
	}

	/**
	 * Key codes 1 to 5 call the move or select action on press and an empty hook on release. Key 6
	 * opens the pause menu from play.
	 */
	public void onKeyAction(int key, boolean pressed) {
		switch (key) {
		case 1:
			if (pressed) {
				selectPrevious();
			} else {
				onIdle();
			}
			break;
		case 2:
			if (pressed) {
				selectNext();
			} else {
				onPause();
			}
			break;
		case 3:
			if (pressed) {
				moveLeft();
			} else {
				onResume();
			}
			break;
		case 4:
			if (pressed) {
				moveRight();
			} else {
				onStop();
			}
			break;
		case 5:
			if (pressed) {
				confirmSelection();
			} else {
				onStart();
			}
			break;

		case 6:
			if (state == GM_PLAY) {
				showBoard = true;
				setState(GM_PAUSE_MENU);
			}
			break;
		}
		// Stopping the timer makes `drawMainMenu` restart it, so any key resets the idle countdown
		// and the `confirmSelection` delay.
		if (state == GM_MAIN_MENU) {
			timer.stop();
		}
	}

	/**
	 * The clip is reset at the end so each frame starts from the full screen. Exceptions are
	 * printed instead of leaving `paint`.
	 */
	public void paint(Graphics g) {
		try {
		switch (state) {
		case GM_PLAY:
			drawPlay(g);
			break;
		case GM_RESULT:
			drawResult(g);
			break;
		case GM_PAUSE_MENU:
			drawPauseMenu(g);
			break;
		case GM_SCORES:
			drawScores(g);
			break;
		case GM_SPLASH:
			drawSplash(g);
			break;
		case GM_MAIN_MENU:
			drawMainMenu(g);
			break;
		case GM_LOADING:
			loadAssets(g);
			break;
		case GM_HELP:
			drawHelp(g);
			break;
		case GM_LANGUAGE:
			drawLanguageMenu(g);
			break;
		case GM_INTRO:
			drawIntro(g);
			break;
		case GM_SETTINGS:
			drawSettings(g);
			break;
		case GM_CLEANING:
			drawGame(g);
			break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same effect as key 6.
	 */
	public void openMenu() {
		if (state == GM_PLAY) {
			showBoard = true;
			setState(GM_PAUSE_MENU);
		}
	}

	/**
	 * The timer advances only while no menu is open over the game.
	 */
	public void tickTimer() {
		if (!showBoard)
			timer.update();
	}
	
	/**
	 * Horizontal offsets from -2 to 2 that `drawWave` steps through with `waveIndex`.
	 */
	public byte waveOffsets[] = { -2, -2, -2, -1, -1, 0, 1, 1, 2, 2, 2, 1, 1, 0, -1, -1 };

	public byte waveIndex = 0;
	public byte pendingByte = 0;
	public int animTick = 0;
	/**
	 * True while `bounce` is rising.
	 */
	private boolean shakeUp = true;
	

	/**
	 * `SFX_FILE` holds the effect ids and `BGM_FILE` the music id; both are read by
	 * `loadAudioSettings`.
	 */
	public static final String SFX_FILE = "sfx.bin";
	public static final String BGM_FILE = "bgm.bin";
}
