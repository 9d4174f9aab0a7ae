/*
 * Provides an abstract full-screen game canvas that runs a screen flow chosen by the integer field
 * state: a language picker, logo and splash screens, a menu, two scrolling text screens, a score
 * screen, a volume screen and the play screen, while subclasses supply the game through the
 * abstract hooks. paint draws whatever state selects and keyPressed changes state, both on the
 * event thread, while the thread started by the constructor advances the timed screens and, during
 * play, calls updateGame and onFrame. The text comes from a table of UTF strings loaded from a
 * language resource. Menu and background MIDI players are created, started and closed as the state
 * changes, and saved records read at construction pick the first menu selection.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses must implement the game hooks declared below; this class calls them from paint,
 * keyPressed, hideNotify, exitGame and the run loop.
 */
public abstract class LocalizedGameCanvas extends GameCanvas implements Runnable {

    /** Up arrow image */
    private Sprite upArrow;
    
    /** Down arrow image */
    private Sprite downArrow;

    /** Volume off image */
    private Image volumeOffImage;
    
    /** Volume on image */
	private Image volumeOnImage;

	/**
	 * Both players are null until created and are set back to null when closed, so the null checks
	 * elsewhere tell whether a track is loaded.
	 */
	private Player menuPlayer = null;
	private Player bgPlayer = null;

	/** Language text used in the game */
	protected static final String[] texts = new String[44];
    /**
     * The index of a path in this array is the language index; availableLangs stores these
     * indices, and drawLanguageMenu uses the same index to pick a display name.
     */
    private static String[] langPaths = {"/lan/lang.en"};

    /** Languages available */
    private int[] availableLangs = {-1, -1, -1, -1, -1};

    /** Number of languages actually available */
    private int langCount = 0;
    
    /**
     * 0 means the menu music must be restarted on the next menu paint; paint sets it to 1 after
     * starting the music, and leaving play or any sub-screen resets it to 0.
     */
    int menuLoaded = 0;
    /**
     * RGB colour used for popup and soft-key text.
     */
    int highlightColor = 0xFF7200;
    
    /**
     * Opened, read and closed once in the constructor.
     */
    RecordStoreHelper scoreStore;
    /**
     * Records read at construction; element 0 is parsed as score and element 1 as lives, and a
     * non-empty vector also makes the menu show its first row.
     */
    Vector scores;
    /**
     * Filled by prepareScores on each score-screen paint and emptied right after drawing.
     */
    Vector lastScores;
    Timer timer;
    TimerTask timerTask;

	/** Provide text for menu items */
    private String[] menuItems = {texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6]};

	/** Screen width */
	private int screenWidth;

	/** Screen height */
	private int screenHeight;

	/**
	 * Volatile because both the event thread (keyPressed, paint) and the run thread write it.
	 */
	public volatile int state;

	/**
	 * Initialised from the first saved record when one exists.
	 */
	int score;

	/** Lives left */
	int lives = 1;
	
	/** Lines wrapped in helper methods */
	private String[] wrappedLines;
	
	/**
	 * Set by drawWrappedText on every draw; scrollOffset is moved by the arrow keys on the text
	 * screens and reset to 0 when they are left.
	 */
	private int lineCount, scrollOffset, visibleLines;
	
	/**
	 * When redrawRequest is above zero during play, the run loop resets it and updates one frame.
	 * menuSelection is a 1-based row number that becomes the new state value when FIRE is pressed,
	 * so rows 1 to 7 lead to states 1 to 7.
	 */
	volatile int highScore, redrawRequest = 0, menuSelection;
	
	/**
	 * Both are recomputed on every menu paint; rowHeight is also the y position of the titles on
	 * the score and volume screens.
	 */
	private int menuTop = 90, rowHeight = 30;
	
	int runTicks;

	/** sound volume between 0 and 5*/
	private int volumeLevel = 5;
	
	/** Y position of arrows */
	private int arrowOffset = rowHeight;

	/** Music state */
	private boolean musicOn = true;

	/** Indicate if user asked the game to pause */
	boolean pauseRequested;

	/** Indicate if game has started */
	volatile boolean gameStarted;

	/** Indicate if user asked to quit the game */
	boolean exitPromptShown;

	/** Game running flag */
	private volatile boolean running = true;
	
	/** Setup the first frame of the playing game */
	boolean needsInit = false;
	
	/** The font used in the game */
	public Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	/**
	 * boldFont is used for popup text and soft-key labels.
	 */
	public Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/**
	 * Used for the long text on the two scrolling screens.
	 */
	private Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/**
	 * Taken from each player when it is created; the level is volumeLevel * 20, mapping 0..5 onto
	 * 0..100.
	 */
	private VolumeControl menuVolume;
	private VolumeControl bgVolume;

	/**
	 * Row highlighted in the language picker, moved by UP and DOWN.
	 */
	private int langCursor;

	/**
     * Constructor
     */
    public LocalizedGameCanvas() {
        
        // Set full screen mode
        super(false);
        // Full-screen mode is switched on before the size is read, so the width and height below
        // cover the whole display.
        setFullScreenMode(true);

        
        // Get screen size
        screenWidth = getWidth();
        screenHeight = getHeight();

        // loads the available languages
        loadLanguages();

        // If there is only one language we skip the language selection
        if (langCount == 1) {
            // With a single language, loadLanguages has already loaded its texts, so the picker
            // (state 11) is skipped and the logo screen (state 12) comes next.
            state = 12;
        }else{
            // If there are multiple languages available to player,
            // we let her choose one
            state = 11;
        }
        
        scoreStore = new RecordStoreHelper();

		scores = new Vector();
    
        try {
        	// A missing image only prints a stack trace; the fields that were not reached stay
        	// null.
        	Image upImg = Image.createImage("/up.png");
        	Image downImg = Image.createImage("/down.png");
			upArrow = new Sprite(upImg, upImg.getWidth(), upImg.getHeight());
			downArrow = new Sprite(downImg, downImg.getWidth(), downImg.getHeight());

			// Both arrows are centred horizontally; the up arrow sits arrowOffset pixels below the
			// top and the down arrow arrowOffset pixels above the bottom.
			upArrow.setPosition(getWidth() / 2 - upArrow.getWidth() / 2, arrowOffset);
			downArrow.setPosition(this.getWidth() / 2 - upArrow.getWidth() / 2, this.getHeight() - arrowOffset);
            
            volumeOffImage = Image.createImage("/vol0.png");
            volumeOnImage = Image.createImage("/vol1.png");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        try {
			new BitmapFont(Image.createImage("/lan/font_bigB.png"), "1234567890", 0);
		} catch (Exception e) {
		}

		if(scoreStore != null && scores !=null){
			// Example: records {"120", "2"} give score 120 and lives 2, so menuSelection starts at
			// 1 (the row that leads to state 1); with lives 0 or no records it starts at 2, the
			// row that calls startNewGame.
			scoreStore.open("SampleGame");
			scores = scoreStore.getRecords();
			scoreStore.close();
		}
		if (scores !=null && scores.size() > 0) {
			score = Integer.parseInt(scores.elementAt(0).toString());
            lives = Integer.parseInt(scores.elementAt(1).toString());
            if (lives > 0) {
				menuSelection = 1;
			}else{
				menuSelection = 2;
			}
		} else{
			menuSelection = 2;
		}
		// loadMusic is the subclass hook, called before the loop thread starts.
		loadMusic();

		// The loop thread is started as the last step, after the state, sprites and saved records
		// above are set.
		Thread thread = new Thread(this);
		thread.start();
	}



    /**
     * Load language file containing all the text used by the game
     * 
     * @param path
     *            the path to the file containing the strings
     */
    private void loadTexts(String path) {
        // Reads exactly texts.length strings in order, each in the DataInputStream UTF format; a
        // read error stops silently and leaves the rest of the table as it was.
        DataInputStream dis = null;
        try {
			InputStream languagesFileStream = this.getClass()
					.getResourceAsStream(path);
			dis = new DataInputStream(languagesFileStream);
            for (int i = 0; i < texts.length; i++) {
                texts[i] = dis.readUTF();
            }
        } catch (Exception e) {
        } finally {
            try {
                // Closing in finally releases the resource stream on both success and error.
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Check the available languages
     */
    private void loadLanguages() {

        // For each language file perform the necessary steps to assess that the
        // language is available to the player.
        for (int i = 0; i < langPaths.length; i++) {
            // A language counts as available when its resource opens and yields one byte; a
            // missing resource gives a null stream, whose read throws, and the catch skips that
            // language.
            try {

                // The language file can be opened
				InputStream languagesFileStream = this.getClass()
						.getResourceAsStream(langPaths[i]);

				// There should be readable data in the language file
				languagesFileStream.read();
				languagesFileStream.close();
            } catch (Exception e) {

                // With this exception we just ignore the language file
                continue;
            }

            // Set language as available to player
            availableLangs[langCount] = i;

            // Increase language count
            langCount++;

        }

        // If there is only one language we load it
        if (langCount == 1) {
            // Only the single-language case loads here, because the picker is skipped then; with
            // several languages the texts are loaded when FIRE is pressed in the picker.
            loadTexts(langPaths[availableLangs[0]]);
        }
    }
   

    	/**
    	 * Draws one icon and name per available language at height/4 + i * 30 and places the
    	 * highlight image on row langCursor; any exception, such as a missing image, ends the
    	 * drawing silently.
    	 */
    	private void drawLanguageMenu(Graphics g) {
		try {
			String languages[] = new String[] { "English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0);
			
			 for(int i = 0; i < langCount; i++){
				g.drawImage(Image.createImage("/langIcons/icon"+ i +".png"), screenWidth/2 - 50, this.getHeight() / 4 + i * 30, Graphics.HCENTER | Graphics.TOP);
				g.setColor(255,255,255);
				drawWrappedText(g, "" + languages[availableLangs[i]], plainFont, getWidth() / 2, this.getHeight() / 4 + i * 30, 0, 0xffffff, Graphics.HCENTER | Graphics.TOP);
			 }
			g.drawImage(Image.createImage("/menuRect.png"), getWidth() / 2, getHeight() / 4 + 30 * langCursor + 10, Graphics.HCENTER | Graphics.VCENTER);

		} catch (Exception e) {
		}
	}

	
	
	/**
	 * Creates and realizes a looping MIDI player for the named sound resource without starting it;
	 * the caller starts it. A loop count of -1 repeats it indefinitely, and volumeLevel 3 sets the
	 * level to 60.
	 */
	public final void playMenuMusic(String midi) {
    	InputStream is = this.getClass().getResourceAsStream("/sound/" + midi);
        
        try {
            menuPlayer = Manager.createPlayer(is, "audio/midi");
            menuPlayer.realize();
            menuPlayer.setLoopCount(-1);
            menuVolume = (VolumeControl) menuPlayer.getControl("VolumeControl"); 
            menuVolume.setLevel(volumeLevel * 20);
        } catch (MediaException me) {
        	me.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }	
    }
	
	/**
	 * Same set-up as playMenuMusic, but for the track kept in bgPlayer and bgVolume.
	 */
	public final void playBgMusic(String midi) {
	    	InputStream is = this.getClass().getResourceAsStream("/sound/" + midi);
	        
	        try {
	            bgPlayer = Manager.createPlayer(is, "audio/midi");
	            bgPlayer.realize();
	            bgPlayer.setLoopCount(-1);
	            bgVolume = (VolumeControl) bgPlayer.getControl("VolumeControl"); 
	            bgVolume.setLevel(volumeLevel * 20);
	        } catch (MediaException me) {
	        	me.printStackTrace();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }	
	    }
	
    /**
     * Splits the string into lines that fit the space right of x, breaking at spaces, at every '&'
     * and, for words too long for a line, inside the word with a hyphen. It stores the lines and
     * scroll metrics in fields, then draws them shifted up by scrollOffset and clipped between y
     * and the bottom margin.
     */
    public final void drawWrappedText(Graphics g, String string, Font font, int x, int y, int bottomMargin, int color, int anchor) {
        try {
			// The usable width is measured from x to the right edge, so text anchored at the
			// horizontal centre gets half the screen width.
			int textWidth = screenWidth - x;
			int length = string.length();
			int capacity;
			// First guess at the line count: three times the number of full widths in the text, at
			// least 5; for example 600 px of text in 120 px gives 15. The array grows later if
			// needed.
			if ((capacity = font.stringWidth(string) / textWidth * 3) < 5) {
				capacity = 5;
			}
			String[] lines = new String[capacity];
			boolean force = false;
			int count = 0;
			int lineStart = 0;
			int currentLine = 0;
			int nextLine = 0;
			// '&' marks a forced line break
			int breakPos = string.indexOf('&');
			if (breakPos == -1) {
				breakPos = length;
			}
			do {
				// currentLine moves to the next space, which is the candidate end of the line, and
				// nextLine to the space after it or to an earlier '&'; the width up to nextLine
				// decides whether the next word still fits.
				if ((currentLine = string.indexOf(' ', currentLine + 1)) == -1) {
					currentLine = length;
				} else {
					if ((nextLine = string.indexOf(' ', currentLine + 1)) == -1) {
						nextLine = length;
					}
					int i;
					if ((breakPos != length)
							&& (i = string.indexOf('&', currentLine + 1)) < nextLine) {
						nextLine = i;
					}
				}
				// A pending '&' at or before the candidate space ends the line there. Once no
				// space and no '&' is left, currentLine and breakPos both equal length, so the
				// last segment is always emitted.
				if (breakPos <= currentLine) {
					force = true;
					currentLine = breakPos;
					if (-1 == (breakPos = string.indexOf('&',
							breakPos + 1))) {
						breakPos = length;
					}
				}
				// A line is emitted when it is forced or when adding the next word would exceed
				// textWidth.
				if (force
						|| (textWidth <
                                (font.substringWidth(string, lineStart, nextLine
										- lineStart)))) {
					force = false;
					// The segment alone is too wide, so characters are dropped until it fits
					// within textWidth - 10, which leaves room for the hyphen.
					if (textWidth < (font.substringWidth(string, lineStart,
                            currentLine - lineStart))) {
						do {
							currentLine--;
						} while ((textWidth - 10) < (font.substringWidth(
								string, lineStart, currentLine - lineStart)));
						lines[count] = string.substring(lineStart,
                                currentLine) + "-";
						// The extra decrement cancels the increment below, so the next line starts
						// at the first character that was cut off; in the normal case the
						// increment skips the space or '&' instead.
						currentLine--;
					} else {
						lines[count] = string.substring(lineStart,
								currentLine);
					}
					// When the array is full, its capacity doubles and the lines are copied over.
					if (++count >= capacity) {
						String[] oldLines = new String[capacity];
						System.arraycopy(lines, 0, oldLines, 0, capacity);
						lines = new String[(capacity <<= 1)];
						System.arraycopy(oldLines, 0, lines, 0, oldLines.length);
					}
					lineStart = ++currentLine;
				}
			} while (currentLine < length);
			// Trims the array to the lines actually produced.
			String[] result = new String[count];
			System.arraycopy(lines, 0, result, 0, count);
			wrappedLines = result;
			lineCount = wrappedLines.length;
			// Example: a screen height of 320, y 64, bottom margin 50 and a font height of 16 give
			// (320 - 64 - 50) / 16 = 12 visible lines.
			visibleLines = (screenHeight - y - bottomMargin)
					/ font.getHeight();
			// Each line takes the font height plus one pixel, matching the step used in drawLines.
			int scrollPixels = scrollOffset * (font.getHeight() + 1);
			drawLines(g, y, screenHeight - bottomMargin, font, wrappedLines,
					color, x, y - scrollPixels, anchor);
		} catch (Exception e) {
		}
    }



    /**
     * When a string is too large to be drawn on a single row of the screen, the
     * string is wrapped on several lines. These lines are drawn thanks to this
     * method.
     * 
     * @param g
     *            the graphics to draw on
     * @param top
     *            the top clipping zone
     * @param bottom
     *            the bottom clipping zone
     * @param f
     *            the text font
     * @param lines
     *            the text splitted in several lines
     * @param color
     *            the text color
     * @param x
     *            the x coordinate where the text is drawn
     * @param y
     *            the y coordinate where the text is drawn
     * @param anchor
     *            the anchor used to draw each line
     */
	private static int drawLines (Graphics g, int top, int bottom, Font f,
            String[] lines, int color, int x, int y, int anchor)
	{
			// Lines are drawn every font height plus 1 pixel; only lines whose y lies in [top,
			// bottom) are drawn, which clips the scrolled text. The return value is the y after
			// the last line.
			int length = f.getHeight() + 1;
			for (int i = 0; i  < lines.length; ++i, y += length)
					if(top <= y && y < bottom){
						g.setFont(f);
						g.setColor(color);
						g.drawString("" + lines[i], x, y, anchor);
					}
			return y;
	}
	  
	  
	/**
	 * Stops, deallocates and closes the player, then nulls it so that later volume and stop calls
	 * skip it.
	 */
	public final void stopMenuMusic() {
        try {
            if (menuPlayer != null) {
            	menuPlayer.stop();
            	menuPlayer.deallocate();
            	menuPlayer.close();
            	menuPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Creates a new background player on each call, then starts it only when music is on.
	 */
	public final void startBgMusic() {
        try {
        	playBgMusic("bg.mid");
			if(musicOn){
				if (bgPlayer != null) {
					bgPlayer.start();
				}
			}else{
	           if (bgPlayer != null) {
	        	   bgPlayer.stop();
				}
			}
		} catch (MediaException me) {
			me.printStackTrace();
		}
    }
	
	/**
	 * Same teardown as stopMenuMusic, for the background player.
	 */
	public final void stopBgMusic() {
        try {
            if (bgPlayer != null) {
            	bgPlayer.stop();
            	bgPlayer.deallocate();
            	bgPlayer.close();
            	bgPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	

	/**
	 * Called when the menu row leading to state 2 is fired, before the state changes.
	 */
	public abstract void startNewGame();
	
	/**
	 * Called from paint in state 1 when no game is suspended, after needsInit is set.
	 */
	public abstract void initGame();

	/**
	 * Start the tick timer
	 */
	abstract void startTimer();
	
	/**
	 * Called when # suspends play and returns to the menu.
	 */
	abstract void suspendGame();
	
	/**
	 * Called from paint in state 1 when a suspended game exists.
	 */
	abstract void resumeGame();

	/** Draw the end of game popup */
	abstract void drawGameOver(Graphics g);

	/** Restore the saved game and clear the save */
	abstract void restoreGame();

	/** Prepare the score screen */
	abstract void prepareScores();

	/** Store player scores */
	abstract void storeScores();

	/**
	 * Redraws the play scene under the popups.
	 */
	abstract void drawBackground(Graphics g);

	/** Load the music */
	abstract void loadMusic();

	/**
	 * The last step of exitGame, after the loop flag is cleared.
	 */
	abstract void saveGame();

	/**
	 * Called with stopTimers whenever play is paused, suspended, hidden or exited.
	 */
	abstract void cancelTimer();

	/**
	 * Called from the run loop for each redraw request during play, before onFrame and the buffer
	 * flush.
	 */
	abstract void updateGame(Graphics g);

	/** Stop game related timers */
	abstract void stopTimers();

	/** Handle key pressed by player */
	abstract void handleKey(int keyCode);

	/** Perform actions during this frame */
	abstract void onFrame();

	/**
	 * Receives key releases only during active play.
	 */
	abstract void handleKeyRelease(int keyCode);

	/**
	 * Draw the current frame
	 * 
	 * @param g
	 *            the graphics to use for drawing
	 */
	public void paint(Graphics g) {
		// Each case draws one screen; case 1 and case 7 act instead of drawing and return without
		// drawing anything.
		switch (state) {

		// Language picker, shown only when more than one language is available.
		case 11:{
			drawLanguageMenu(g);
		}
		break;
			
		// Splash screen; the run loop switches to the menu after 2.5 seconds.
		case 9: {
			// Just draw a blank white background for the first time and then
			// show splash screen
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {
				g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
			} catch (Exception e) {
                e.printStackTrace();
				return;
			}
		}
			break;

		// Logo screen; the run loop switches to the splash after 3.5 seconds.
		case 12: {
			// Just draw a blank white background for the first time and then
			// show the logo
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {
				g.drawImage(Image.createImage("/logo.png"), getWidth()/2, getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
                e.printStackTrace();
				return;
			}
		}
			break;
			
		// Shows the pause menu while the exit prompt is up, otherwise the subclass's game-over
		// popup.
		case 10:
			if (exitPromptShown) {
				drawPauseMenu(g);
			} else {
				drawGameOver(g);
			}
			break;

		// Reached when the last menu row is fired.
		case 7:
			exitGame();
			return;

		// On the first menu paint after menuLoaded was reset, the background track is closed and
		// the menu track is created and started if music is on.
		case 8: { 
			if(menuLoaded == 0){
            	stopBgMusic();

                try{
                	playMenuMusic("menu.mid");
                	if(musicOn){
    					if (menuPlayer != null) {
    						menuPlayer.start();
    					}
    				}else{
    					
    					if (menuPlayer != null) {
    						menuPlayer.stop();
    					}
    				}
            	}catch(MediaException me){
            		me.printStackTrace();
            	}
            	menuLoaded = 1;
            }
			
			// Just draw a blank black background for the first time and then
			// show the menu screen
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(Image.createImage("/menu.png"), 0,0,0);
				// Rows 3 and 4 take texts[4] and texts[3], so the row leading to state 4 carries
				// the same label that the volume screen uses as its title, and the row leading to
				// state 5 carries texts[3].
				menuItems[0] = texts[0];
				menuItems[1] = texts[1];
				menuItems[2] = texts[2];
				menuItems[3] = texts[4];
				menuItems[4] = texts[3];
				menuItems[5] = texts[5];
				menuItems[6] = texts[6];
				
				g.setColor(16777215);
				g.setFont(plainFont);
				// Rows are stacked from the bottom of the screen. Example: a height of 320 and a
				// font of 16 give rowHeight 26 and menuTop 320 - 7 * 26 = 138.
				rowHeight = plainFont.getHeight() + 10;
				menuTop = getHeight() - (menuItems.length * rowHeight);
				// Row 0, which leads to state 1, is drawn only when a game is suspended or saved
				// records exist; otherwise drawing starts at row 1.
				if(gameStarted || scores.size() > 0 ){
					for (int i = 0; i  < menuItems.length; i++){
					g.drawImage(Image.createImage("/icon/icon"+ i +".png"), 25, menuTop + rowHeight * i, Graphics.HCENTER | Graphics.TOP);
					g.drawString("" + menuItems[i],  screenWidth/4, menuTop + rowHeight * i, Graphics.LEFT | Graphics.TOP);
					}
				}else{
					for (int i = 1; i  < menuItems.length; i++){
					g.drawImage(Image.createImage("/icon/icon"+ i +".png"), 25, menuTop + rowHeight * i, Graphics.HCENTER | Graphics.TOP);
					g.drawString("" + menuItems[i],  screenWidth/4, menuTop + rowHeight * i, Graphics.LEFT | Graphics.TOP);
					}
				}
				// Selection s puts the highlight centre at menuTop + s * rowHeight - rowHeight / 2
				// - 6, which is the middle of drawn row s - 1, raised 6 px.
				g.drawImage(Image.createImage("/menuRect.png"), getWidth() / 2, menuTop + rowHeight * menuSelection - (rowHeight / 2) - 6, Graphics.HCENTER | Graphics.VCENTER);
				// Requesting another paint keeps the menu redrawing as long as this state lasts.
				repaint();
			} catch (Exception e) {
                e.printStackTrace();
				return;
			}
		}
			break;

		// This state only prepares play: it swaps the music, resumes or starts a game, then moves
		// to state 2 and starts the timer.
		case 1: {
			pauseRequested = false;

            // User selected to resume the game
            stopMenuMusic();
            startBgMusic();

            // Here gameStarted marks a game suspended by # during play; it is cleared once the
            // game is resumed.
            if (gameStarted) {

                // A game is in progress, resume it
                resumeGame();
                this.gameStarted = false;
            } else {
                needsInit = true;
                initGame();
            }
            state = 2;
            startTimer();
		}
            return;
        // GameCanvas.paint copies the off-screen buffer that the run loop draws into; the overlays
        // follow on top.
        case 2:
        	super.paint(g);
        	// Star sets both pauseRequested and gameStarted, so this pair shows the pause popup
        	// with texts[8].
        	if(pauseRequested && gameStarted){
        		try {
                    drawBackground(g);
                    g.setColor(255, 255, 255);
                    g.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    drawWrappedText(g, "" + texts[8], boldFont, getWidth() / 2, this.getHeight() / 2, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
        	        repaint();
				} catch (Exception e) {
				}
        	}
        	if(exitPromptShown){
           		drawPauseMenu(g);
           	}
           	
            // gameStarted without a pause or prompt draws the game-over popup.
            if (gameStarted && !pauseRequested && !exitPromptShown) {
            	drawBackground(g);
                drawGameOver(g);
                repaint();
                return;
    		}
            break;
            
        // Scrolling text screen: texts[14] from y = height/5 with a 50 px bottom margin, anchor 20
        // being LEFT | TOP. Each arrow is shown only when scrolling that way is possible.
        case 3: {
    		// Just draw a blank black background for the first time and then
    		// show the text screen
    		g.setColor(0x000000);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		try {
    			drawWrappedText(g, texts[14], titleFont, 20, getHeight() / 5, 50, 0xffffff, 20);
    		       if(scrollOffset>0){ 
    		    	   upArrow.paint(g);
    		       }
    		       if(scrollOffset<lineCount-visibleLines) {
    		    	   downArrow.paint(g);
    		       }
    		       g.drawString("" + texts[2], getWidth()/2, 5, Graphics.HCENTER | Graphics.TOP);
    		       repaint();
    		} catch (Exception e) {
    			return;
    		}
    	}
    		break;

    	// Same layout as state 3, with texts[16] and title texts[5].
    	case 6: {
    		// Just draw a blank black background for the first time and then
    		// show the text screen
    		g.setColor(0x000000);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		try {

    			drawWrappedText(g, texts[16], titleFont, 20, getHeight() / 5, 50, 0xffffff, 20);
    		       if(scrollOffset>0){ 
    		    	   upArrow.paint(g);
    		       }
     		       if(scrollOffset<lineCount-visibleLines) {
     		    	  downArrow.paint(g);
     		       }
     		       g.drawString("" + texts[5], getWidth()/2, 5, Graphics.HCENTER | Graphics.TOP);
     		       repaint();
    		} catch (Exception e) {
    			return;
    		}
    	}
    		break;

		// prepareScores must refill lastScores on every paint, because it is emptied after
		// drawing; when it is empty, "00000" is shown.
		case 5: {

			try {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0);
				drawWrappedText(g, texts[21], plainFont, getWidth() / 2, rowHeight, 0, 0xffffff, Graphics.HCENTER | Graphics.TOP);
	            prepareScores();
				g.setColor(0xffffff);
				g.setFont(plainFont);
               if(lastScores.size()==0){
            	  g.drawString("00000", getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
              }else if( lastScores.size()> 0){
                  g.drawString("" + lastScores.elementAt(0).toString(), getWidth()/2, this.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
              }
              lastScores.removeAllElements();
            } catch (Exception e) {
                e.printStackTrace();
				return;
			}

		}
        break;
			
        // The empty volume bar is drawn whole, then the full bar is drawn through a clip 16 *
        // volumeLevel px wide; level 3 shows 48 px of it.
        case 4:{
        		try {
    					g.setColor(0x000000);
    					g.fillRect(0, 0, getWidth(), getHeight());

                    g.setColor(0);
    				drawWrappedText(g, texts[4], plainFont, getWidth() / 2,
                            rowHeight, 0, 0xffffff, Graphics.HCENTER | Graphics.TOP);

    					
    					g.drawImage(Image.createImage("/vol.png"), getWidth() / 2 - volumeOffImage.getWidth()/2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    					
    					g.drawImage(volumeOffImage, getWidth() / 2 + volumeOffImage.getWidth()/3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    					g.setClip(getWidth() / 2 - volumeOffImage.getWidth()/5, getHeight() / 2 - 25, 16 * volumeLevel, 55);
    					g.drawImage(volumeOnImage, getWidth() / 2 + volumeOffImage.getWidth()/3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    					
	    	    repaint();
    	} catch (Exception e) {
          e.printStackTrace();
    	return;
    	}
    }
    	break;
}
 
		
	}

	/**
	 * Shows the popup with texts[7] over the play scene, plus soft-key labels: texts[19] with [*]
	 * on the left and texts[18] with [#] on the right, matching the star and pound handling in
	 * keyPressed.
	 */
	private void drawPauseMenu(Graphics g) {
		try {
			if(pauseRequested || exitPromptShown){
				drawBackground(g);
			}
			g.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			drawWrappedText(g, "" + texts[7], boldFont, getWidth() / 2, this.getHeight() / 2, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
			g.setFont(boldFont);
			g.setColor(highlightColor);
			g.drawString("" + texts[19] + "[*]", 0, this.getHeight()- plainFont.getHeight(), Graphics.LEFT | Graphics.TOP);
			g.drawString("" + texts[18] + "[#]", getWidth(), this.getHeight()- plainFont.getHeight(), Graphics.RIGHT | Graphics.TOP);
			repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	
    /**
     * Stops both tracks and the timers, clears running so the run loop ends, then saves; an
     * exception skips the remaining steps.
     */
    void exitGame() {

        // User asked to quit
    	try{
    		stopMenuMusic();
    		stopBgMusic();
    		stopTimers();
            cancelTimer();
    		this.running = false;
            saveGame();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Called by MIDP when the canvas is hidden. During play or game over it raises the exit
	 * prompt, so that on return the pause menu is shown. It closes both players and resets
	 * menuLoaded so that the menu music restarts on the next menu paint.
	 */
	public void hideNotify() {
		try {
			if(state == 10) {
                storeScores();
				restoreGame();
				this.exitPromptShown = true;
			}
			if(state == 2){
				this.exitPromptShown = true;
				stopTimers();
                cancelTimer();
                // Scores are stored on hide only when no lives are left.
                if (lives <= 0) {
                    storeScores();
    			}
			}
			if (menuPlayer != null) {
	        	stopMenuMusic();
			}
			if(bgPlayer != null){
				stopBgMusic();
        	}
			this.menuLoaded = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	


	/**
	 * getGameAction maps the raw key code onto UP, DOWN, FIRE and so on; the raw code is still
	 * used for the star, pound and number keys.
	 */
	public void keyPressed(int keyCode) {
		int key = getGameAction(keyCode);

		try{
			// The cursor wraps over the langPaths length; FIRE loads the chosen language and moves
			// to the logo, which the run loop then advances.
			if(state == 11){
				if (key == Canvas.DOWN){
					if(langCursor > langPaths.length-2) {
						langCursor = 0;
					}else{
						langCursor++;
					}
				}
	
				if (key == Canvas.UP) {
					langCursor--;
					if (langCursor < 0){
						langCursor = langPaths.length -1;
					}
				}
	
				if (key == Canvas.FIRE) {
					loadTexts(langPaths[availableLangs[langCursor]]);
					state = 12;
				}
				repaint();
			}
			
	
		    // During play, star handles the prompt and pausing, and pound handles exiting and
		    // suspending.
		    if(state == 2){
		        // Star dismisses the exit prompt (restarting the timer when no game is suspended),
		        // pauses running play by stopping music and the timer, or unpauses a paused game.
		        if (keyCode == Canvas.KEY_STAR) {
		        if(exitPromptShown){ 
		            if(!gameStarted) {
		            	startTimer();
		    			menuLoaded = 0;
		    			gameStarted = false;
		    			pauseRequested = false;
		                exitPromptShown = false;
			            repaint();
		            }else{
			            exitPromptShown = false;
		                repaint();
		            }
		              
		        }else if(!pauseRequested && !gameStarted){
		        	pauseRequested = true;
		        	gameStarted = true;
		        	menuLoaded = 0;
		        	stopBgMusic();
		        	cancelTimer();
		            repaint();
		        }else if(pauseRequested){
		        	startTimer();
		        	pauseRequested = false;
		        	gameStarted = false;
		            repaint();
		       	}
		        }
		        	
		      // Pound exits when the prompt is up. During unpaused play it suspends the game and
		      // opens the menu; gameStarted is set, so the menu offers the row that leads to state
		      // 1.
		      if (keyCode == Canvas.KEY_POUND) {
		    	if(exitPromptShown){
		            exitGame();
		            repaint();
		    	}else if(!gameStarted && !pauseRequested){
		    		gameStarted = true;
		    		stopBgMusic();
		    		menuLoaded = 0;
		            state = 8;
		            repaint();
		            cancelTimer();
		            stopTimers();
		            suspendGame();
		      	}
		      }
		    }
		}catch (Exception e) {
        	
        }
        

		// This switch reads state after the block above, so a key that just changed the state is
		// handled by the new state's case.
		switch (state) {

        // Every key during play, including star and pound, is also passed to the subclass.
        case 2:
			handleKey(keyCode);
			break;

		// FIRE, 5 or # return to the menu; the arrows keep scrollOffset within 0..lineCount -
		// visibleLines, so 20 lines with 12 visible allow offsets 0 to 8.
		case 3:
			if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
				scrollOffset = 0;
				menuLoaded = 0;
				state = 8;
				repaint();
			}

			if (key == Canvas.UP && visibleLines * scrollOffset > 0) {
				scrollOffset--;
			} else if (key == Canvas.DOWN
					&& scrollOffset < lineCount - visibleLines) {
				scrollOffset++;
			}

			repaint();
			break;

		case 6:

			if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
				scrollOffset = 0;
				menuLoaded = 0;
				state = 8;
				repaint();
			}

			if (key == Canvas.UP && visibleLines * scrollOffset > 0) {
				scrollOffset--;
			} else if (key == Canvas.DOWN
					&& scrollOffset < lineCount - visibleLines) {
				scrollOffset++;
			}

			repaint();
			break;

		// Any confirming key returns to the menu.
		case 5:

			if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
				menuLoaded = 0;
				state = 8;
				repaint();
			}
			break;

		// Menu selection runs from 1 to 7 and wraps both ways; while row 1 is hidden, the lowest
		// selection is 2.
		case  8:
			
			if (key == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			
				if(!gameStarted && scores.size() <= 0 ){
					if (menuSelection > menuItems.length - 1) {
						menuSelection = 2;
					}else{
						menuSelection++;
					}
				}else{
					if (menuSelection > menuItems.length - 1) {
						menuSelection = 1;
					} else {
						menuSelection++;
					}	
				}
				
			}

			if (key == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
				menuSelection--;
				
				if(!gameStarted && scores.size() <= 0 ){
					if (menuSelection < 2) {
						menuSelection = menuItems.length;
					}
						
				}else{
					if (menuSelection <= 0) {
						menuSelection = menuItems.length;
					}	
				}
			}

			// The selection becomes the state, so firing row 2 first resets the game through
			// startNewGame and then enters state 2.
			if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				if(menuSelection == 2){
					startNewGame();
				}
				state = menuSelection;
				 stopMenuMusic();
			}

			break;

        // Left and right change volumeLevel within 0..5 and apply level * 20 to each loaded
        // player; reaching 0 turns music off and closes both players.
        case 4:
			if (key == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
                menuLoaded = 0;
				state = 8;
				repaint();
			}

			if (key == Canvas.LEFT) {
				if (volumeLevel > 0) {
					volumeLevel--;
					if(menuPlayer != null){
						menuVolume.setLevel(volumeLevel * 20);
					}
					if(bgPlayer != null){
						bgVolume.setLevel(volumeLevel * 20);
					}
				}
				if (volumeLevel == 0) {
					musicOn = false;
					stopMenuMusic();
					stopBgMusic();
				}
				state = 4;
				repaint();
			} else if (key == Canvas.RIGHT) {
				if (volumeLevel < 5) {
					musicOn = true;
					volumeLevel++;
					if(menuPlayer != null){
						menuVolume.setLevel(volumeLevel * 20);
					}
					if(bgPlayer != null){
						bgVolume.setLevel(volumeLevel * 20);
					}
				}
				state = 4;
				repaint();
				return;
			}
			break;

        // On the game-over screen, star dismisses the exit prompt and pound exits; FIRE or 5 reach
        // the subclass only while no prompt is shown.
        case 10:
           if(keyCode == Canvas.KEY_STAR && exitPromptShown){
           		exitPromptShown = false;
           }
           if(keyCode == Canvas.KEY_POUND && exitPromptShown){
        		exitGame();
           }

			if (!exitPromptShown && (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
				handleKey(keyCode);
			}
			break;

        default:
			break;
		}

	}

	/**
	 * An interrupt only prints and ends the wait early.
	 */
	private static void sleep(int x) {
    	try {
			Thread.sleep(x);
    	} catch (InterruptedException e) {
            e.printStackTrace();
    	}
    }

    /**
     * Draws into the off-screen buffer that getGraphics returns, and loops until exitGame clears
     * running.
     */
    public void run() {
        Graphics g = getGraphics();

        // Draw first splash screen
        if (langCount == 1) {
            state = 12;
        }else{
            state = 11;
        }

        // The main game loop
        while (running) {
            // Draw splash screen
            if (state == 12) {
            	// Logo and splash are checked in the same pass, so state 12 moves through 9 to the
            	// menu in one iteration, 6 seconds in total.
            	sleep(3500);
                state = 9;
                repaint();
            }
              
            if (state == 9) {
            	sleep(2500);
                state = 8;
                repaint();
            }
            
            if (state == 10) {
                repaint();
            }
            
           	// While play is running, each redraw request updates and flushes one frame; a
           	// suspended game shows the game-over popup, or the pause menu when the exit prompt is
           	// up.
           	if (state == 2) {
               if (!gameStarted && redrawRequest > 0) {
                   redrawRequest = 0;
                   updateGame(g);
                   onFrame();
                   flushGraphics();
               }
               if (gameStarted && !pauseRequested  && !exitPromptShown) {
            	   drawBackground(g);
                   drawGameOver(g);
                   repaint();
               }
               if (gameStarted && exitPromptShown) {
            	   drawPauseMenu(g);
                   repaint();
               }
            }
        }
    }


	protected void keyReleased(int keyCode) {

        // Releases reach the subclass only while no pause or suspend has set gameStarted.
        if (state == 2 && !gameStarted) {
            handleKeyRelease(keyCode);
        }
	}

	/**
	 * Empty override, so key repeats are ignored.
	 */
	protected void keyRepeated(int keyCode) {
	}

}
