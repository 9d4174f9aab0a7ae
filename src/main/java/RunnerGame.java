/*
 * Runs a side-scrolling runner game on a MIDP game canvas. Two lanes leapfrog each other leftwards
 * while the player jumps, ducks and switches between a light and a dark theme. Only the lanes and
 * coins of the kind the current theme enables are solid or collectable: the light theme enables
 * the dark kind and the dark theme the light kind. updateGame is the per-frame step: it handles
 * death and jump motion, calls updateScene to scroll and respawn the world, checks pickups,
 * obstacle hits and landings, advances a truck-and-cage event in which eight animals are freed
 * with cash or a key, and then paints through drawBackground. Key handlers mostly set shared flags
 * such as jumping, duck and cageEscaping for the next update to read; initGame must build the
 * images, sprites and both Vectors first, suspendGame snapshots positions and drops them, and
 * resumeGame rebuilds them from that snapshot.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Many fields used here are inherited from LocalizedGameCanvas and shared with it, among them
 * score, lives, state, needsInit, gameStarted, texts, scoreStore, scores, timer and the fonts. The
 * package-private counters such as scoreTicks, frameTick, stunTimer, rocketTimer, sceneTimer,
 * wobbleTimer and cageStepTimer are only read and reset inside this class.
 */
public final class RunnerGame extends LocalizedGameCanvas {
	
	/**
	 * Held only so exitGame can destroy the MIDlet and notify it.
	 */
	private EMidlet midlet;
	
	/**
	 * loadImages fills these images and releaseImages drops them. Their widths also act as type
	 * tags: updateGame tells coins, obstacles and spikes apart by comparing a sprite's frame width
	 * with these image widths, so any two kinds that must be told apart need different widths.
	 */
	private Image manImage=null;
	private Image manDarkImage=null;
	private Image manBackImage=null;
	private Image manBackDarkImage=null;
	private Image manMidImage=null;
	private Image manMidDarkImage=null;
	private Image obstacleDarkImage=null;
	private Image obstacleLightImage=null;
	private Image obstacleImage=null;
	private Image obstacleAltImage=null;
	private Image splashObstacleImage=null;
	private Image splashObstacleAltImage=null;
	private Image spikeballLightImage=null;
	private Image spikeballDarkImage=null;
	private Image spikeLightImage=null;
	private Image spikeDarkImage=null;
	private Image coinDarkImage=null;
	private Image coinLightImage=null;
	private Image powerImage=null;
	private Image keyImage=null;
	private Image blackFramesImage=null;
	private Image whiteFramesImage=null;
	private Image blackBgImage=null;
	private Image whiteBgImage=null;
	private Image manFallImage=null;
	private Image manFallDarkImage=null;
	
	int hitCount=0;
	int frameTick=0;
	private int manFallFrame=0;
	private int obstaclesPassed=0;
	/**
	 * Stun length, and also the stun bar's width in pixels: drawBackground fills stunTimer pixels
	 * inside a 50-pixel outline. updateScene ends the stun once the value drops below zero and
	 * then restores it to 50.
	 */
	int stunTimer=50;
	/**
	 * Number of frames in the spikeball strips. An obstacle whose frame sequence has exactly this
	 * length advances its frame on every update.
	 */
	private int spikeFrameCount=4;
	private int bg1X;
	private int bg2X;
	/**
	 * Coin position used by resumeGame. suspendGame stores the live coin's position here, and
	 * updateScene also shifts coinStartX left on each update.
	 */
	private int coinStartX=120;
	private int coinStartY=150;
	/**
	 * Frame width of the coin at suspend time. resumeGame rebuilds a dark coin only when this
	 * equals the dark coin image's width, and a light coin otherwise.
	 */
	private int coinWidth=16;
	/**
	 * Vertical step between coin spawn heights. A coin appears one to four steps above spawnY
	 * depending on its kind; for example, 2 steps of 16 give spawnY-32.
	 */
	private int heightStep=16;
	/**
	 * Running animation frame, cycled from 0 to 7 on the player sprite.
	 */
	private int manFrame;
	int pendingCount=0;
	/**
	 * A descending player only moves down once jumpFrameCounter has reached this value.
	 */
	private int jumpFrames=2;
	/**
	 * Once this passes 2, drawBackground clears the +N coin popup.
	 */
	int popupCounter=0;
	int hitTimer=0;
	int powerTimer=0;
	/**
	 * runTicks limits that set lane difficulty in updateScene; initGame sets them to 100, 500 and
	 * 1000.
	 */
	private int levelOneThreshold=0;
	private int levelTwoThreshold=0;
	private int levelThreeThreshold=0;
	/**
	 * Grey level of each lane's fill, either 0 or 255. The outline is drawn in the opposite level.
	 * laneType 0 lanes get 0 and the other lanes get 255.
	 */
	private int lane1Shade=0;
	private int lane2Shade=255;
	/**
	 * Score limits that choose the obstacle kind on a respawned lane. initGame sets them to 50,
	 * 150, 300, 400 and 500, and every comparison against them is strict on both sides.
	 */
	private int tier1Score=0;
	private int tier2Score=0;
	private int tier3Score=0;
	private int tier4Score=0;
	private int tier5Score=0;
	/**
	 * Pixels that lanes, obstacles, splashes, coins and background move left on each update.
	 * initGame sets 13, the fifth opened cage adds one, and the knocked-back death sets it to 0 so
	 * the scene stops.
	 */
	private int scrollStep=1;
	/**
	 * Player and life-sprite start positions. initGame derives them from lane1, and suspendGame
	 * overwrites them with the live positions for resumeGame.
	 */
	private int manStartX=15;
	private int manStartY;
	private int life1StartX=15;
	private int life2StartX;
	/**
	 * Number of coins and obstacles that the loops walk over. initGame makes one coin and two
	 * obstacles, and the obstacle count must not exceed the length of laneHit.
	 */
	private int coinCount=1;
	private int obstacleCount=1;
	/**
	 * If this is above 200 when a coin respawns, that coin becomes the power item and the timer
	 * resets.
	 */
	int rocketTimer=0;
	int pauseTimer=0;
	/**
	 * Score rises by one, and this resets, once it exceeds 0 while stunned or 1 otherwise.
	 */
	int scoreTicks=0;
	int extraCounter=0;
	/**
	 * Pixels per update for rising, descending, knock-back and the falling regained-life sprite;
	 * initGame sets 30.
	 */
	private int jumpSpeed=0;
	int airTime=0;
	/**
	 * Counts the rising updates since the jump key was pressed: below 2 the player shows frame 8,
	 * after that frame 9. Gaps and failed landings set it to jumpFrames so that descent starts at
	 * once.
	 */
	private int jumpFrameCounter=0;
	private int life1StartY;
	private int life2StartY;
	/**
	 * Obstacle positions captured by suspendGame and reapplied by resumeGame.
	 */
	private int obstacle1X;
	private int obstacle1Y;
	private int obstacle2X;
	private int obstacle2Y;
	/**
	 * Drives the timed banner messages in drawBackground. Each banner is shown for 19 values, such
	 * as 201 to 219.
	 */
	int sceneTimer=0;
	/**
	 * Truck, cage and animal state captured by suspendGame and reapplied by resumeGame.
	 */
	private int blinkX;
	private int blinkY;
	private int truckX;
	private int truckY;
	private int cageX;
	private int cageY;
	private int cageFrame;
	private boolean blinkVisible;
	/**
	 * This initial lane geometry comes from the canvas size at construction time; initGame
	 * replaces all of it before play.
	 */
	private int lane2X=getWidth()-50;
	private int lane2Y=getHeight()-100;
	private int lane2Width=250;
	private int lane2Height=100;
	private int lane1Width=300;
	private int lane1Height=100;
	private int lane1X=0;
	private int lane1Y=getHeight()-100;
	/**
	 * A lane's width also encodes its kind. Widths from lightLaneWidths (500, 460) mark light
	 * lanes and widths from darkLaneWidths (2000, 450, 550) mark dark ones. The two arrays share
	 * no value, and the landing checks in updateGame rely on that. darkLaneWidths[0], which is
	 * 2000, is the long lane used at the start and whenever a cage event runs.
	 */
	private int[] lightLaneWidths={500, 460, 500, 460, 500, 460};
	private int[] darkLaneWidths={2000, 450, 550, 550, 450, 450};
	/**
	 * Inset and vertical offset for lane drawing, landing and obstacle placement; initGame sets it
	 * to 5. With 5, a landed player's feet sit (3*5)/2 = 7 pixels below the lane top and obstacles
	 * sink 5 pixels into it.
	 */
	private int laneOffset=2;
	/**
	 * Base height for coin spawns: 150 pixels above the bottom of the canvas as measured at
	 * construction.
	 */
	private int spawnY=getHeight()-150;
	/**
	 * Lane heights in pixels. A lane's top is the canvas height minus its height; for example, 140
	 * gives getHeight()-140.
	 */
	private int[] laneHeights={60, 80, 140, 150, 100, 130};
	/**
	 * Gaps between the end of one lane and the start of the next. Indexes are taken modulo
	 * length-1, so the picks are 60, 35, 20, 45, 50 or 10.
	 */
	private int[] laneGaps={60, 35, 20, 45, 50, 10, 15};
	/**
	 * Rest position of the rocket, where it returns after flying off the right edge.
	 */
	private int rocketX=30;
	private int rocketY=40;
	/**
	 * Top-left corner of the regeneration bar in the HUD, which is drawn only while lives is below
	 * 3.
	 */
	private int hpBarX=33;
	private int hpBarY=8;
	/**
	 * barFill is the filled height of the bar and barThreshold marks its top edge. They change in
	 * step, so their sum stays at barStart + hpBarY, which is 31, until the bar resets.
	 */
	private int barFill=0;
	private int barStart=23;
	private int barThreshold=barStart+hpBarY;
	/**
	 * Horizontal distance from a duck-under obstacle to its splash sprite.
	 */
	private int splashOffsetX=31;
	/**
	 * While resetSprites is set, obstacles stay hidden until this passes 50.
	 */
	int frameCounter=0;
	/**
	 * Stays 0 until the first theme toggle, which sets it to 1. While it is 0, the tutorial hints
	 * show and theme toggling during play is refused. It is saved and restored along with the
	 * game.
	 */
	private int stateTimer=0;
	/**
	 * jumping is true while the jump key is held and the player rises. grounded is true while the
	 * player is descending or is off any lane: landing clears it, and releasing the jump key or
	 * reaching topLimitY sets it.
	 */
	private boolean jumping=false;
	private boolean grounded=false;
	/**
	 * Set when a gap fall has already cost a life, so the gap checks charge only once; cleared on
	 * respawn.
	 */
	private boolean landedFlag=false;
	/**
	 * lightMode and darkMode are always set as an opposite pair. powerLightEnabled and
	 * powerDarkEnabled choose which lane and coin kind is solid or collectable: the light theme
	 * enables the dark kind and the dark theme the light kind.
	 */
	private boolean lightMode=true;
	private boolean darkMode=false;
	private boolean powerLightEnabled=true;
	private boolean powerDarkEnabled=false;
	/**
	 * One flag per obstacle index, where 0 rides lane1 and 1 rides lane2, so that each obstacle
	 * costs at most one life. Each flag is cleared when its lane respawns.
	 */
	private boolean[] laneHit={false, false};
	/**
	 * Set when the player goes below the screen or runs out of lives. If no lives are left, it
	 * makes the next update run the death branch.
	 */
	boolean fallen=false;
	/**
	 * False while the +N popup for a picked-up coin is showing.
	 */
	boolean showScore=true;
	/**
	 * True while the player rides the rocket and is hidden. An invisible Sprite never collides, so
	 * coins and obstacles are ignored during this time.
	 */
	boolean stunned=false;
	/**
	 * Set the first time the rocket is visible without a stun; after that the rocket warning text
	 * is no longer drawn.
	 */
	private boolean warned=false;
	/**
	 * True while a regained life drops from the HUD towards the player.
	 */
	private boolean splashActive=false;
	/**
	 * Set when the run ends. It stops scoring and banners, shows the game-over popup and lets FIRE
	 * store the score.
	 */
	private boolean endPhase=false;
	/**
	 * True in normal mode, where a rocket that is still visible flies right 10 pixels per update.
	 */
	private boolean truckRolling=false;
	/**
	 * Set by any hit that costs a life. It blocks the landing checks and plays the falling
	 * life-sprite animation until respawn.
	 */
	private boolean crashed=false;
	/**
	 * After a hit, the player sinks jumpSpeed pixels per update, is painted above the rocket, and
	 * falls off the bottom to respawn.
	 */
	private boolean knockedBack=false;
	/**
	 * Set when the player drops below the screen over a gap; the next update takes a life and
	 * clears it.
	 */
	private boolean fellOff=false;
	boolean hitFlag=false;
	boolean rocketReady=false;
	/**
	 * Set while the down key is held: the player shows frame 11 and duck-under obstacles let it
	 * pass.
	 */
	private boolean duck=false;
	/**
	 * Set when the death fall starts; suspendGame then sends the menu back to selection 2.
	 */
	private boolean manFallen=false;
	/**
	 * After a hit with lives left, the rocket enters from the left edge and chases the player;
	 * touching it starts the stun.
	 */
	private boolean rocketActive=false;
	/**
	 * Set on a respawn after falling; obstacles stay hidden until frameCounter passes 50.
	 */
	boolean resetSprites=false;
	
	/**
	 * lane1Sprite and lane2Sprite draw the two lanes, whose geometry lives in the lane1 and lane2
	 * int fields. splashSprite1 and splashSprite2 go with the duck-under obstacles on each lane.
	 */
	private Sprite playerSprite;
	private Sprite lifeSprite1;
	private Sprite lifeSprite2;
	private Sprite splashSprite;
	private Sprite rocketSprite;
	private Sprite lane1Sprite;
	private Sprite lane2Sprite;
	/**
	 * Copy of a life sprite that falls 15 pixels per update after a crash.
	 */
	private Sprite lifeSpriteFly;
	private Sprite bgSprite1;
	private Sprite bgSprite2;
	private Sprite splashSprite1;
	private Sprite splashSprite2;
	private Sprite coinSprite;
	private Sprite obstacleSprite;
	/**
	 * Holds obstacleCount sprites: index 0 is placed on lane1 and index 1 on lane2. When their
	 * lane respawns, they are given a new image rather than replaced.
	 */
	private Vector obstacles;
	/**
	 * Holds the coin sprite, which respawns as a light coin, a dark coin, the power item or the
	 * key.
	 */
	private Vector coins;
	/**
	 * The truck carries a two-frame cage (0 closed, 1 open) with an eight-frame animal sprite
	 * behind it. The animal's frame selects its price and its message.
	 */
	private Sprite truckSprite;
	private Sprite cageSprite;
	private Sprite blinkSprite;
	
	/**
	 * True while a cage event is on: the truck drives in and lane1 respawns are forced to the long
	 * lane. cageReady marks the truck reaching the player and ends the event once wobbleTimer
	 * passes 20. cageEscaping runs the opening animation after a purchase.
	 */
	private boolean cageRunning=false;
	boolean cageReady=false;
	boolean cageEscaping=false;
	/**
	 * True once the key coin has been picked up. It is spent to free an animal whose frame is
	 * above 2.
	 */
	private boolean keyTaken=false;
	/**
	 * Set when key 0 is pressed at the cage without enough cash or without the key.
	 */
	private boolean showBuyHint=false;
	/**
	 * Set once a duck-under obstacle has passed the player; after that the down hint is not drawn
	 * again in this game.
	 */
	private boolean warnedDown=false;
	/**
	 * Cleared while rising and set while descending. The lane checks in updateGame run only while
	 * it is set.
	 */
	private boolean canJump=true;
	int wobbleTimer=0;
	/**
	 * Number of lane1 respawns since the last cage event started. A key coin may only spawn while
	 * this is 1.
	 */
	private int obstacleSpawnCount=0;
	int cageStepTimer;
	/**
	 * Counts freed animals and indexes the frame maps, so it stays between 0 and 7 until the
	 * eighth opening ends the game. cagesTotal is only used for the HUD count.
	 */
	private int cagesOpened=0;
	private int cagesTotal=8;
	/**
	 * Earned from coins and from animals freed with the key. It is spent on animals 0, 1 and 2 at
	 * 5000, 2000 and 7500.
	 */
	private int cash=0;
	/**
	 * Freed counts keyed by animal frame. Frame 2 has no counter, because it is always the eighth
	 * cage.
	 */
	private int caughtType3Count=0;
	private int caughtType4Count=0;
	private int caughtType0Count=0;
	private int caughtType1Count=0;
	private int caughtType5Count=0;
	private int caughtType7Count=0;
	private int caughtType6Count=0;
	private int keySpawns=0;
	/**
	 * Chosen from 0 to 4 for each new game and saved; it selects which cageFrameMap orders the
	 * animals.
	 */
	private int levelType;
	private int gameRound;
	/**
	 * Each map is a permutation of the eight animal frames, giving the animal for cages 0 to 7.
	 * Every map ends in frame 2, so the last cage always costs 7500.
	 */
	private int[]cageFrameMap0={4, 3, 7, 0, 6, 1, 5, 2 };
	private int[]cageFrameMap1={3, 7, 4, 6, 0, 5, 1, 2 };
	private int[]cageFrameMap2={7, 4, 6, 0, 1, 3, 5, 2 };
	private int[]cageFrameMap3={6, 4, 0, 1, 3, 7, 5, 2 };
	private int[]cageFrameMap4={5, 0, 1, 7, 4, 3, 6, 2 };
	/**
	 * Number of lane1 respawns to wait before the next cage event: 5, 6 or 7.
	 */
	private int nextCageInterval;
	/**
	 * Text for the last freed animal, shown while the open cage is on screen.
	 */
	private String cageMessage;
	/**
	 * Highest y the player can reach; reaching it ends the rise.
	 */
	private int topLimitY;
	private Random random;

	/**
	 * Reads the save records into scores up front; restoreGame does nothing while scores is null.
	 */
	public RunnerGame(EMidlet midlet) {
		nextCageInterval=0;
		cageMessage=null;
		topLimitY=30;
		this.midlet=midlet;
	    this.scoreStore.open("SampleGame");
	    this.scores = this.scoreStore.getRecords();
	    this.scoreStore.close();
	    this.random=new Random();
	}
	
	/**
	 * initGame stops the menu music, and onFrame later starts the background music.
	 */
	public final void loadMusic() {
		playMenuMusic("menu.mid");
		playBgMusic("bg.mid");
	}
	
	/**
	 * Draws the end-of-run popup, but only when no lives are left. The eighth opened cage also
	 * sets lives to 0, so this popup covers a completed game as well as a lost one. Any exception,
	 * such as a missing image, ends the drawing silently.
	 */
	public final void drawGameOver(Graphics g) {
		try {
			if (lives>0) {
				return;
			}
			// Stops the cage event so the truck no longer advances toward the player.
			cageRunning=false;
			g.setColor(255, 255, 255);
			g.setFont(plainFont);
			g.drawImage(Image.createImage("/popUp.png"),getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);			
			// Eight opened cages means the run ended by completion, and that picks a different
			// headline.
			if (cagesOpened<8) {
				drawWrappedText(g,""+texts[10],boldFont,30,getHeight()/4,0,highlightColor,20);						
			} else {
				drawWrappedText(g,""+texts[28],boldFont,30,getHeight()/4,0,highlightColor,20);								
			}
			drawWrappedText(g,"Cash : "+cash,boldFont,30,(getHeight()/3)+2*boldFont.getHeight(),0,highlightColor,20);									
			drawWrappedText(g,"Score : "+score,boldFont,30,(getHeight()/3)+3*boldFont.getHeight(),0,highlightColor,20);									
			drawWrappedText(g,""+texts[29],boldFont,30,(getHeight()/3)+5*boldFont.getHeight(),0,highlightColor,20);												
			// Requests another paint so the popup stays on screen.
			repaint();			
		} catch(Exception e){			
	      	return;
	    }		
	}	

	// Shows the animal for the current cage, using the frame order of the level type
	private void showCageAnimal() {
		// cagesOpened indexes the map directly, so it must be between 0 and 7 here. A levelType
		// outside 0 to 4 leaves the animal frame unchanged.
		if (levelType==0) { 
			blinkSprite.setFrame(cageFrameMap0[cagesOpened]);
		} else if(levelType==1) {
			blinkSprite.setFrame(cageFrameMap1[cagesOpened]);						
		} else if(levelType==2) {
			blinkSprite.setFrame(cageFrameMap2[cagesOpened]);
		} else if(levelType==3) {
			blinkSprite.setFrame(cageFrameMap3[cagesOpened]);	
		} else if (levelType==4) {
			blinkSprite.setFrame(cageFrameMap4[cagesOpened]);							
		}
	}
	
	/**
	 * Advances one frame and then paints. In order, it handles death, the rocket animation, the
	 * regeneration bar, scoring, falling off the screen, jump motion, updateScene, splash
	 * visibility, coin pickups, obstacle hits, lane landing, the cage event and the crash
	 * animation. Later steps read flags that earlier ones set in the same call, so reordering them
	 * changes when hits and landings take effect. Any exception is printed and ends the frame,
	 * which also skips the paint.
	 */
	public final void updateGame(Graphics g) {
		try {
			// needsInit is false while the start popup is up and turns true on key 0. Until then,
			// only the coin animation and the painting below run.
			if (needsInit) {
				// Runs when an earlier update left the player out of lives. A knocked-back player
				// switches to the five-frame fall strip, which sends it into the fall branch
				// further down, because the running branch needs more than five frames; scrolling
				// also stops. Otherwise, as when the eighth cage clears knockedBack, the run ends
				// at once.
				if (state==2 && !pauseRequested 
						&& !exitPromptShown && fallen && lives<=0) {
					if (knockedBack) {
						manFallen=true;
						if (lightMode) {
							// The fall strip is cut into five full-height frames, unlike the
							// running strip, which is cut into twelve from a 6 by 2 grid.
							playerSprite.setImage(manFallImage, manFallImage.getWidth()/5, manFallImage.getHeight());
						}else {
							playerSprite.setImage(manFallDarkImage, manFallDarkImage.getWidth()/5, manFallDarkImage.getHeight());						
						}
						playerSprite.setFrame(0);
						scrollStep=0;
						manFallFrame=0;
						crashed=false;
						fallen=false;						
					} else if (fallen) {	
						//game over
						gameStarted=true;
						crashed=false;
						fallen=false;
						endPhase=true;
						grounded=true;
						lives=0;
						stopBgMusic();
						// Cleared so that onFrame's music handling can run again for the next
						// game.
						menuLoaded=0;
					}
				}
				// Frames 0 to 2 loop while the rocket is visible; frame 3 is the chase pose that
				// updateScene sets.
				if (rocketSprite.isVisible()) {
					rocketSprite.nextFrame();
					if (rocketSprite.getFrame()>2) {
						rocketSprite.setFrame(0);
					}				
				}
			
				// With lives below 3, each update at a score that is a multiple of 25 raises the
				// bar top one pixel until it reaches 10 (hpBarY+2). Starting from 31 that takes 21
				// steps and leaves barFill at 21, after which drawBackground drops a regained
				// life.
				if (lives>=3) {
				} else {
					if (score%25==0) {
						if (barThreshold<hpBarY+3) {
						} else {
							barThreshold--;
							barFill++;
						}			
					}		
				}
				
				// Score grows by one whenever scoreTicks passes its limit, which is above 0 while
				// stunned and above 1 otherwise. Nothing scores after the run ends.
				if (!endPhase){
					if (stunned) {
						if (scoreTicks>0) {
							score++;
							scoreTicks=0;		
						}
					} else if(scoreTicks>1) {
						score++;
						scoreTicks=0;							
					}		
				}
				//Player dropped below the screen
				if (playerSprite.getY()>getHeight()) {			
					if (fallen) {
						
					} else {
						fallen=true;
						resetSprites=true;						
						if (lives>0) {
							playerSprite.setPosition(playerSprite.getX(), -getHeight()/2);
							fellOff=false;						
							crashed=false;
							if (knockedBack) {
								knockedBack=false;
							}
							landedFlag=false;
							if (lives==2) {
								lifeSprite2.setVisible(false);
								lifeSprite1.setVisible(true);									
							}
							if (lives==1) {
								lifeSprite2.setVisible(false);
								lifeSprite1.setVisible(false);			
							}
							fallen=false;
						}		
					}							
				}			
				// If both jumping and grounded are false, canJump keeps its last value.
				if (jumping) {
					canJump=false;					
				}					
				if (grounded) {
					canJump=true;					
				}			
				// More than five frames means the running strip is loaded; the five-frame fall
				// strip takes the else branch. Rising moves up one pixel at a time, up to
				// jumpSpeed pixels per update, and switches to descending on reaching topLimitY.
				if (playerSprite.getFrameSequenceLength() > 5) {				
					if (jumping) {
						// Frame 8 shows on the first rising update and frame 9 after that; the
						// life stack uses frames 4 and 5.
						jumpFrameCounter++;
						if (jumpFrameCounter<2) {
							playerSprite.setFrame(8);		
							lifeSprite1.setFrame(4);
							lifeSprite2.setFrame(4);					
						} else {
							playerSprite.setFrame(9);		
							lifeSprite1.setFrame(5);
							lifeSprite2.setFrame(5);					
						}
						for(int i=0;i<jumpSpeed; i++) {						
							if (playerSprite.getY()>topLimitY) {
								playerSprite.move(0,-1);							
								lifeSprite1.move(0,-1);
								lifeSprite2.move(0,-1);
							} else {
								jumping=false;
								grounded=true;
							}
						}
						airTime=0;
					} else {	
						// Descent moves down jumpSpeed pixels per update, but only once
						// jumpFrameCounter has reached jumpFrames. The landing check below sets
						// both grounded and that counter whenever the feet are not inside a lane,
						// and that is what makes an unsupported player fall.
						if (grounded) {
							playerSprite.setFrame(10);	
							lifeSprite1.setFrame(5);
							lifeSprite2.setFrame(5);										
							for(int i=0; i<jumpSpeed; i++) {
								if (jumpFrameCounter>jumpFrames-1) {
									playerSprite.move(0,1);
									lifeSprite1.move(0,1);
									lifeSprite2.move(0,1);
								}							
							}		
						} else {
							// On a lane, the running frames 0 to 7 cycle, and each visible life
							// sprite cycles frames 0 to 3.
							if(manFrame==8) {
								manFrame=0;
							}
							playerSprite.setFrame(manFrame);
							manFrame++;
							if (lifeSprite1.isVisible()) {
								lifeSprite1.nextFrame();
							}
							if (lifeSprite2.isVisible()) {
								lifeSprite2.nextFrame();
							}
							if (lifeSprite1.getFrame()>3) {
								lifeSprite1.setFrame(0);
							}		
							if (lifeSprite2.getFrame()>3) {
								lifeSprite2.setFrame(0);
							}						
						}					
					}
					// Ducking overrides whatever frame was chosen above.
					if (duck) {
						playerSprite.setFrame(11);				
					}  
					// A knocked-back player keeps sinking until the off-screen check respawns it.
					if (knockedBack) {
						playerSprite.move(0, jumpSpeed);							
					}
					if (splashActive) {
						splashSprite.move(0, jumpSpeed);
					}
				} else {
					// Fall strip: frames 0 to 4 play one per update, and once the frame passes 3
					// the run ends.
					if(playerSprite.getFrame()<5) {
						playerSprite.setFrame(manFallFrame);
					} 
					if (manFallFrame<5) {
						manFallFrame++;
					}
					if (playerSprite.getFrame()>3) {
						gameStarted=true;		
						fallen=false;
						endPhase=true;						
						grounded=true;
						stopBgMusic();
						menuLoaded=0;					
					}				
				}
				// Scrolling and respawning happen before the collision checks, so hits and
				// landings test this frame's positions.
				updateScene();			
				Sprite s;			
				// The splash beside each obstacle shows only while that obstacle is visible and is
				// a duck-under kind, recognised by its width. The x test leaves splashes for
				// obstacles still beyond the right edge unchanged.
				s=(Sprite)obstacles.elementAt(0);
				if (s.isVisible()&&s.getWidth()==obstacleImage.getWidth()) {												
					if (s.getX()<getWidth()) {
						splashSprite1.setVisible(true);
					}
				} else if (s.isVisible()&&s.getWidth()==obstacleAltImage.getWidth()) {												
					if (s.getX()<getWidth()) {
						splashSprite1.setVisible(true);
					}
				} else {
					if (s.getX()<getWidth()) {
						splashSprite1.setVisible(false);
					}				
				}
				s=(Sprite)obstacles.elementAt(1);
				if (s.isVisible()&&s.getWidth()==obstacleImage.getWidth()) {												
					if (s.getX()<getWidth()) {
						splashSprite2.setVisible(true);
					}
				} else if (s.isVisible()&&s.getWidth()==obstacleAltImage.getWidth()) {												
					if (s.getX()<getWidth()) {
						splashSprite2.setVisible(true);
					}
				} else {
					if (s.getX()<getWidth()) {
						splashSprite2.setVisible(false);
					}				
				}		
				// Coin pickups, recognised by width. A light or dark coin only counts while its
				// kind is enabled, and it pays 50 per life, with at least 50; for example, 150
				// with three lives. The power item starts a 50-tick stun, and the key can be taken
				// only once.
				for (int i=0;i<coinCount;i++) {				
					Sprite coin = (Sprite)coins.elementAt(i);				
					if (coin.getFrameSequenceLength()>0) {
						coin.nextFrame();
					}							
					if (playerSprite.collidesWith(coin, true)) {				
						if (coin.getWidth()==coinLightImage.getWidth()) {				
							if (powerLightEnabled) {
								coin.setVisible(false);
								showScore=false;
								if (lives==3) {
									cash+=150;
									score+=150;							
								} else if (lives==2) {
									cash+=100;
									score+=100;							
								} else {
									cash+=50;							
									score+=50;							
								}					
							}
						}else if (coin.getWidth()==powerImage.getWidth()) {				
							coin.setVisible(false);
							stunTimer=50;
							stunned=true;
						} else if (coin.getWidth()==coinDarkImage.getWidth()) {				
							if (powerDarkEnabled) {
								coin.setVisible(false);
								showScore=false;
								if (lives==3) {
									cash+=150;							
									score+=150;							
								} else if (lives==2) {
									cash+=100;
									score+=100;							
								} else {
									cash+=50;
									score+=50;							
								}					
							}
						} else if (coin.getWidth()==keyImage.getWidth()) {				
							if (keyTaken) {
								
							} else {
								coin.setVisible(false);
								keyTaken=true;
							}
						}
					}
				}					
				// Obstacle animation and hits. A four-frame sequence advances on every update and
				// advances again when frameTick exceeds 1. A longer sequence advances only on
				// frameTick, which is reset after use, so one tick drives one advance.
				for(int i=0; i<obstacles.size(); i++) {				
					s=(Sprite)obstacles.elementAt(i);
					if (s.getFrameSequenceLength()==spikeFrameCount) {
						s.nextFrame();					
					}
					if (s.getFrameSequenceLength()>spikeFrameCount) {
						if (frameTick>1) {
							s.nextFrame();
							frameTick=0;					
						}
					}
					if (s.getFrameSequenceLength()>3) {
						if (frameTick>1) {
							s.nextFrame();
							frameTick=0;					
						}
					}						
					// Pixel collision ignores invisible sprites, so hidden obstacles never hit.
					if (s.isVisible()) {					
						if (!playerSprite.collidesWith(s, true)) {												
							
						} else {						
							// Every kind of hit costs one life, once per obstacle through laneHit,
							// and sets crashed and knockedBack. With lives left, it also launches
							// the rocket from just off the left edge unless a chase is already
							// running.
							if (s.getWidth()==obstacleLightImage.getWidth()
									||s.getWidth()==obstacleDarkImage.getWidth()) {
								if (!laneHit[i]) {
									laneHit[i]=true;	
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {	
										if (!rocketActive) {
											rocketActive=true;										
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}
									powerTimer=0;
									knockedBack=true;
									if (lives <=0) {	
										fallen=true;
									}			
								}
							} else if (s.getWidth()==obstacleImage.getWidth()
									||s.getWidth()==obstacleAltImage.getWidth()) {
								//ducking passes under these
								if (!laneHit[i]&&!duck) {
									laneHit[i]=true;	
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {	
										if (!rocketActive) {
											rocketActive=true;										
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}
									powerTimer=0;
									knockedBack=true;
									if (lives <=0) {	
										fallen=true;
									}			
								}
							} else if (s.getWidth()==((spikeballDarkImage.getWidth())/spikeFrameCount)
									||s.getWidth()==((spikeballLightImage.getWidth())/spikeFrameCount)) {
								// Spikeballs are recognised by a quarter of their strip width and
								// spikes, below, by a fifth, matching how updateScene cuts their
								// frames. The hit outcome is the same as for blocks.
								if (!laneHit[i]) {
									laneHit[i]=true;	
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;										
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}								
									powerTimer=0;
									knockedBack=true;
									if (lives <=0) {
										fallen=true;
									}				
								}							
							} else if (s.getWidth()==((spikeDarkImage.getWidth())/5)
									||s.getWidth()==((spikeLightImage.getWidth())/5)) {
								if (!laneHit[i]) {
									laneHit[i]=true;	
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;										
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}
									powerTimer=0;
									knockedBack=true;
									if (lives <=0) {
										fallen=true;
									}				
								}								
							}						
						}
					}
				}							
				// The player's bottom edge, compared against the lane tops.
				int playerFeet=playerSprite.getY()+playerSprite.getHeight();						
				// A gap fall flagged in an earlier update costs its life here.
				if (fellOff) {
					lives--;
					fellOff=false;
				}
				// Landing runs only while the player is not crashed, not knocked back and not
				// rising. The player counts as over lane1 when its feet are below the lane top and
				// its right edge lies strictly inside the lane's span.
				if (!crashed && !knockedBack) {
					if (canJump) {
						if (playerFeet>lane1Y&&playerSprite.getX()+playerSprite.getWidth()>lane1X&&playerSprite.getX()+playerSprite.getWidth()<lane1X+lane1Width) {
							// The lane's kind comes from its width. If that kind is enabled, the
							// player stands on it: descent stops, and the feet and life stack are
							// placed (3*laneOffset)/2 below the lane top, for example y 367 for a
							// 40-tall player on a lane whose top is 400. If the kind is not
							// enabled, the player crashes into the lane and loses a life.
							if (lane1Width==lightLaneWidths[0]
									|| lane1Width==lightLaneWidths[1]
											|| lane1Width==lightLaneWidths[2]
													|| lane1Width==lightLaneWidths[3]	
															|| lane1Width==lightLaneWidths[4]
																	|| lane1Width==lightLaneWidths[5]	){							
								if (powerLightEnabled) {
									//land on lane
									grounded=false;
									playerSprite.setPosition(playerSprite.getX(), lane1Sprite.getY()
											-playerSprite.getHeight()+(3*laneOffset)/2);
									lifeSprite1.setPosition(lifeSprite1.getX(), lane1Sprite.getY()
											-lifeSprite1.getHeight()+(3*laneOffset)/2);
									lifeSprite2.setPosition(lifeSprite2.getX(), lane1Sprite.getY()
											-lifeSprite2.getHeight()+(3*laneOffset)/2);
								} else if (powerDarkEnabled&&!crashed) {
									grounded=true;
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;											
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}									
									powerTimer=0;
								}
							} else if (lane1Width==darkLaneWidths[0]
									|| lane1Width==darkLaneWidths[1]
											|| lane1Width==darkLaneWidths[2]
													|| lane1Width==darkLaneWidths[3]	
															|| lane1Width==darkLaneWidths[4]
																	|| lane1Width==darkLaneWidths[5]) {							
								if (powerLightEnabled&&!crashed) {	
									grounded=true;
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;											
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}									
									powerTimer=0;
									this.jumpFrameCounter=jumpFrames;
								} else if (powerDarkEnabled) {
									//land on lane
									grounded=false;
									playerSprite.setPosition(playerSprite.getX(), lane1Sprite.getY()
											-playerSprite.getHeight()+(3*laneOffset)/2);
									lifeSprite1.setPosition(lifeSprite1.getX(), lane1Sprite.getY()
											-lifeSprite1.getHeight()+(3*laneOffset)/2);
									lifeSprite2.setPosition(lifeSprite2.getX(), lane1Sprite.getY()
											-lifeSprite2.getHeight()+(3*laneOffset)/2);
								}							
							}				
						} else if (playerFeet>lane2Y&&playerSprite.getX()+playerSprite.getWidth()>lane2X&&playerSprite.getX()+playerSprite.getWidth()<lane2X+lane2Width) {
							// This is the same check against lane2, which is tried only when the
							// player is not over lane1.
							if (lane2Width==lightLaneWidths[0]
									|| lane2Width==lightLaneWidths[1]
											|| lane2Width==lightLaneWidths[2]
													|| lane2Width==lightLaneWidths[3]	
															|| lane2Width==lightLaneWidths[4]
																	|| lane2Width==lightLaneWidths[5]	){
								if (powerLightEnabled) {							
									//land on lane
									grounded=false;
									playerSprite.setPosition(playerSprite.getX(), lane2Sprite.getY()
											-playerSprite.getHeight()+(3*laneOffset)/2);
									lifeSprite1.setPosition(lifeSprite1.getX(), lane2Sprite.getY()
											-lifeSprite1.getHeight()+(3*laneOffset)/2);
									lifeSprite2.setPosition(lifeSprite2.getX(), lane2Sprite.getY()
											-lifeSprite2.getHeight()+(3*laneOffset)/2);
								} else if (powerDarkEnabled&&!crashed) {
									grounded=true;								
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;											
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}									
									powerTimer=0;
									this.jumpFrameCounter=jumpFrames;
								}
							} else if (lane2Width==darkLaneWidths[0]
									|| lane2Width==darkLaneWidths[1]
											|| lane2Width==darkLaneWidths[2]
													|| lane2Width==darkLaneWidths[3]	
															|| lane2Width==darkLaneWidths[4]
																	|| lane2Width==darkLaneWidths[5]) {
								if (powerLightEnabled&&!crashed) {							
									grounded=true;								
									lives--;
									crashed=true;
									hitFlag=true;									
									if (lives <=0) {
										
									} else {
										if (!rocketActive) {
											rocketActive=true;											
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}									
									powerTimer=0;
									this.jumpFrameCounter=jumpFrames;
								} else if (powerDarkEnabled) {
									//land on lane
									grounded=false;
									playerSprite.setPosition(playerSprite.getX(), lane2Sprite.getY()
											-playerSprite.getHeight()+(3*laneOffset)/2);
									lifeSprite1.setPosition(lifeSprite1.getX(), lane2Sprite.getY()
											-lifeSprite1.getHeight()+(3*laneOffset)/2);
									lifeSprite2.setPosition(lifeSprite2.getX(), lane2Sprite.getY()
											-lifeSprite2.getHeight()+(3*laneOffset)/2);
								}
							}				
						} else {										
							// Over neither lane, the player is unsupported, so grounded and
							// jumpFrameCounter are set below to make it fall. If the player is
							// below the screen while a life sprite is still visible, fellOff
							// queues a life loss for the next update and the rocket is launched.
							if (lifeSprite1.isVisible()||lifeSprite2.isVisible()) {
								if (playerSprite.getY()>getHeight()) {
									fellOff=true;
									hitFlag=true;							
									if (lives <=0) {
										
									} else {	
										if (!rocketActive) {
											rocketActive=true;										
											rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
											rocketSprite.setVisible(true);
										}
									}											
									powerTimer=0;
								}		
							}						
							grounded=true;						
							jumpFrameCounter=jumpFrames;						
							// Unless the player lies wholly inside lane1's span, or a gap life was
							// already taken, feet below both lane tops mean the player has dropped
							// beside the lanes. One life is taken, and landedFlag stops repeats
							// until respawn.
							if ((lane1X+lane1Width)>(playerSprite.getX()+playerSprite.getWidth())
									&&(playerSprite.getX()+playerSprite.getWidth())>=lane1X
									&&playerSprite.getX()>=lane1X
									) {
								
							} else if (landedFlag) {							
							} else {
								if (lane1Width==darkLaneWidths[0]||lane1Width==darkLaneWidths[1]) {							
									if (playerSprite.getY()
											+playerSprite.getHeight()>lane1Y
											&&playerSprite.getY()
											+playerSprite.getHeight()>lane2Y
											) {											
										lives--;
										if (lives <=0) {																				
										} else {	
											if (!rocketActive) {
												rocketActive=true;										
												rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
												rocketSprite.setVisible(true);
											}
										}											
										landedFlag=true;
										crashed=true;
									} 
								} else {
									if (playerSprite.getY()
											+playerSprite.getHeight()>lane1Y
											&&playerSprite.getY()
											+playerSprite.getHeight()>lane2Y
											) {											
										lives--;
										if (lives <=0) {										
										} else {	
											if (!rocketActive) {
												rocketActive=true;										
												rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
												rocketSprite.setVisible(true);
											}
										}											
										landedFlag=true;
										crashed=true;
									} 								
								}							
							}
							// This is the same check against lane2's span.
							if ((lane2X+lane2Width)>(playerSprite.getX()+playerSprite.getWidth())
									&&(playerSprite.getX()+playerSprite.getWidth())>=lane2X
									&&playerSprite.getX()>=lane2X
									) {
								
							} else if (landedFlag) {											
							} else {							
								if (lane2Width==darkLaneWidths[0]||lane2Width==darkLaneWidths[1]) {
									if (playerSprite.getY()
											+playerSprite.getHeight()>lane2Y
											&&playerSprite.getY()
											+playerSprite.getHeight()>lane1Y
											) {
										lives--;
										if (lives <=0) {									
										} else {	
											if (!rocketActive) {
												rocketActive=true;										
												rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
												rocketSprite.setVisible(true);
											}
										}											
										landedFlag=true;
										crashed=true;								           
									}
								} else {
									if (playerSprite.getY()
											+playerSprite.getHeight()>lane2Y
											&&playerSprite.getY()
											+playerSprite.getHeight()>lane1Y
											) {
										lives--;
										if (lives <=0) {									
										} else {	
											if (!rocketActive) {
												rocketActive=true;										
												rocketSprite.setPosition(-rocketSprite.getWidth(), rocketSprite.getY());
												rocketSprite.setVisible(true);
											}
										}											
										landedFlag=true;
										crashed=true;								               
									}								
								}	
							}	
						}
					}	
				}
				// After the truck reaches the player, the offer lasts until wobbleTimer passes 20;
				// then the event ends and the truck drives off.
				if (cageReady && wobbleTimer>20) {
					cageRunning=false;
					cageReady=false;
					wobbleTimer=0;						
				}
				// Each time cageStepTimer exceeds 1, the cage advances one frame; reaching frame 1
				// means the cage has opened.
				if (cageEscaping) {
					if (cageStepTimer>1) {
						cageStepTimer=0;
						cageSprite.nextFrame();
						if (cageSprite.getFrame()==1) {					
							// The fifth opening adds one to scrollStep, for example from 13 to 14,
							// which also changes the truck's step.
							cagesOpened++;
							if (cagesOpened==5) {
								scrollStep++;					
							}
							// Animals with frames above 2 were freed with the key and pay a
							// reward; animals bought with cash do not.
							if (blinkSprite.getFrame()>2) {
								cash+=500;
								score+=100;
							}
							// The eighth opening ends the run as a completion. lives go to 0 and
							// knockedBack is cleared, so the next update takes the immediate
							// game-over path.
							if (cagesOpened==8) {
								cageRunning=false;
								knockedBack=false;
								lives=0;
								fallen=true;
							} else {					
								cageEscaping=false;	
								blinkSprite.setVisible(false);
								cageRunning=false;								
						        // Frame 2 matches no message, but every frame map puts frame 2 in
						        // the eighth cage, and that cage took the branch above.
						        if (cageSprite.getFrame() == 1) {
						            if (blinkSprite.getFrame() == 3) {
						                cageMessage = texts[33];
						            } else if (blinkSprite.getFrame() == 4) {
						                cageMessage = texts[40];
						            } else if (blinkSprite.getFrame() == 1) {
						                cageMessage = texts[36];
						            } else if (blinkSprite.getFrame() == 0) {
						                cageMessage = texts[37];
						            } else if (blinkSprite.getFrame() == 5) {
						                cageMessage = texts[41];
						            } else if (blinkSprite.getFrame() == 6) {
						                cageMessage = texts[34];
						            } else if (blinkSprite.getFrame() == 7) {
						                cageMessage = texts[35];
						            }
						        }
								if (blinkSprite.getFrame()==0) {
									caughtType0Count++;
								} else if (blinkSprite.getFrame() == 1) {
									caughtType1Count++;
								} else if (blinkSprite.getFrame() == 3) {
									caughtType3Count++;
								} else if (blinkSprite.getFrame() == 4) {
									caughtType4Count++;
								} else if (blinkSprite.getFrame() == 5) {
									caughtType5Count++;
								} else if (blinkSprite.getFrame() == 6) {
									caughtType6Count++;
								} else if (blinkSprite.getFrame() == 7) {
									caughtType7Count++;
								}
								// Shows the next cage's animal now that cagesOpened has moved on;
								// its value here is at most 7.
								showCageAnimal();
							}					
						}
					}
				}
				// Outside an event, the truck moves by scrollStep-10 per update, which is +3
				// pixels at the starting speed of 13, so it drifts right until it leaves the
				// screen. At that point the animal is shown again and the cage is closed for the
				// next event.
				if (cageRunning==false) {
					showBuyHint=false;
					if (truckSprite.getX()<getWidth()) {
						truckSprite.move(scrollStep-10, 0);
						cageSprite.move(scrollStep-10, 0);	
						blinkSprite.move(scrollStep-10, 0);
					} else {
						blinkSprite.setVisible(true);
						cageSprite.setFrame(0);
					}
				} else {
					// During an event, the truck moves left by the same amount until it reaches
					// the player's right edge. It moves only while lane1 is the long lane and
					// lane1X plus a tenth of that lane's width, 200 pixels, is left of the right
					// edge.
					if (truckSprite.getX()<playerSprite.getX()+playerSprite.getWidth()) {
						cageReady=true;
					} else {
						if (lane1Width==darkLaneWidths[0]) {	
							if (lane1X+lane1Width/10<getWidth()) {
								truckSprite.move(-(scrollStep-10), 0);
								cageSprite.move(-(scrollStep-10), 0);	
								blinkSprite.move(-(scrollStep-10), 0);
							}
						}									
					}
				}
				// After a crash with 2 or 1 lives left, the life stack is hidden and one copy
				// falls 15 pixels per update. Once the copy leaves the bottom, the matching life
				// sprite is moved back to its start x and stays hidden. With 0 or 3 lives, the
				// player just descends.
				if (crashed) {
		    		if (lives==2) {
		    			lifeSprite2.setVisible(false);
		    			lifeSprite1.setVisible(false);
		    			lifeSpriteFly.setVisible(true);
		    			lifeSpriteFly.move(0, 15);
		    			if (lifeSpriteFly.getY()>getHeight()) {
		    				lifeSprite2.setPosition(life2StartX, manStartY);
			    			lifeSprite2.setVisible(false);
			    			lifeSpriteFly.setVisible(false);		    				
		    			}
		    		} else if (lives==1) {
		    			lifeSprite2.setVisible(false);
		    			lifeSprite1.setVisible(false);
		    			lifeSpriteFly.setVisible(true);
		    			lifeSpriteFly.move(0, 15);
		    			if (lifeSpriteFly.getY()>getHeight()) {
		    				lifeSprite1.setPosition(life1StartX, manStartY);
			    			lifeSprite1.setVisible(false);
			    			lifeSpriteFly.setVisible(false);	    				
		    			}	    						    					    			
		    		} else {		    			 
		    			 grounded=true;
		    		}		    		    
		    	}
			}
			//advance the last coin's animation once more
			if (coins!=null) {
				Sprite coin=null;
				for (int i=0;i<coinCount;i++) {				
					coin = (Sprite)coins.elementAt(i);								
				}			
				if (coin.getFrameSequenceLength()>0) {
					coin.nextFrame();
				}			
			}
			// Painting runs every frame and includes game logic of its own, such as regaining
			// lives and the tutorial pause.
			drawBackground(g);
		}catch(Exception e){
			e.printStackTrace();
	      	return;
	    }			
	}
	
	/**
	 * Writes the final score padded to five digits, so the stored strings of equal length sort the
	 * same way as the numbers. For example, 7 becomes 00007, 512 becomes 00512 and 1234 becomes
	 * 01234; from 10000 upwards no padding is added.
	 */
	public final void storeScores() {
	    if (scores.size() > 0) {
	    	// If the inherited scores Vector still holds save records, the HighScore store is
	    	// deleted before this score is written.
	    	RecordStoreHelper.deleteStore("HighScore");
	    }
	    this.scoreStore.open("HighScore");
	    if ( score < 10) {
	    	this.scoreStore.addRecord("0000"+String.valueOf(score));
	    } else if ( score < 100) {
	    	this.scoreStore.addRecord("000"+String.valueOf(score));
	    } else if ( score > 99 && score < 1000) {
	    	this.scoreStore.addRecord("00"+String.valueOf(score));
	    } else if ( score > 990 && score < 10000) {
	    	this.scoreStore.addRecord("0"+String.valueOf(score));
	    } else {
	    	this.scoreStore.addRecord(String.valueOf(score));
	    }
	    this.scoreStore.close();
	}
	
	/**
	 * Reads the top HighScore records and takes the first one as highScore. Integer.parseInt drops
	 * the padding, so 00042 gives 42.
	 */
	public final void prepareScores() {
	    scoreStore.open("HighScore");
	    lastScores = scoreStore.getTopRecords();
	    this.scoreStore.close();
	    // A null or empty result leaves highScore unchanged.
	    if (lastScores != null && lastScores.size() > 0){
	    	highScore = Integer.parseInt(lastScores.elementAt(0).toString());						
	    }						
	}
	
	/**
	 * Paints a frame and also applies logic that updateGame relies on. The regeneration bar resets
	 * and drops a life, that life is granted when it passes the player, the down hint sets
	 * warnedDown, and the tutorial hint can pause input by setting gameStarted. Draw order
	 * matters: obstacles and the player go under the lane fills, while the rocket, a knocked-back
	 * player, the lane sprites and the truck go on top. Exceptions end the frame silently.
	 */
	public final void drawBackground(Graphics g) {
		try {
			if (darkMode) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, getWidth(),  getHeight());
				g.setColor(255, 255, 255);				
			} else if(lightMode) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(),  getHeight());
				g.setColor(0, 0, 0);				
			}
			g.setColor(0xB8B8B8);
			g.fillRect(0, 0, getWidth(), getHeight());
			bgSprite1.paint(g);
			bgSprite2.paint(g);
	 		// The outline is drawn in the opposite grey to the fill, so shade 0 gets a white
	 		// outline.
	 		g.setColor(lane1Shade==0?255:0,lane1Shade==0?255:0,lane1Shade==0?255:0);
	 		//outline and draw lanes
			g.drawRect(lane1X, lane1Y, lane1Width, lane1Height);
	 		g.setColor(lane2Shade==0?255:0,lane2Shade==0?255:0,lane2Shade==0?255:0);
			g.drawRect(lane2X, lane2Y, lane2Width, lane2Height);					
			Sprite s=null;
			for (int i=0; i<obstacles.size(); i++) {				
				s=(Sprite)obstacles.elementAt(i);
				s.paint(g);
			}
			// A knocked-back player is painted later instead, after the rocket.
			if (!knockedBack) {
				playerSprite.paint(g);				
			}
			lifeSprite1.paint(g);
			lifeSprite2.paint(g);
			splashSprite1.paint(g);			
			splashSprite2.paint(g);			
	 		// Fills are inset by laneOffset on each side and start laneOffset lower. For example,
	 		// a 500-wide lane with laneOffset 5 gets a 490-wide fill that starts at x+5.
	 		g.setColor(lane1Shade,lane1Shade,lane1Shade);
			g.fillRect(lane1X+laneOffset, lane1Y+laneOffset, lane1Width-2*laneOffset, lane1Height);
	 		g.setColor(lane2Shade,lane2Shade,lane2Shade);
			g.fillRect(lane2X+laneOffset, lane2Y+laneOffset, lane2Width-2*laneOffset, lane2Height);
			// HUD images are loaded from resources on every frame. A failure here skips the rest
			// of the HUD but not the rest of the frame.
			try {
		 		g.drawImage(Image.createImage("/hud.png"), 5, 8, Graphics.TOP|Graphics.LEFT);
		 		g.setColor(0x00000);
				g.setFont(plainFont);
		 		g.drawImage(Image.createImage("/icon/icon4.png"), 150, 8, Graphics.TOP|Graphics.LEFT);
		 		g.drawString(""+score, 175, 6, Graphics.TOP|Graphics.LEFT);
		 		g.drawImage(Image.createImage("/doller.png"), 60, 6, Graphics.TOP|Graphics.LEFT);					 		
		 		g.drawString(" "+cash, 80, 7, 0);					 				 				 		
		 		// The regeneration bar grows upward inside a 7 by 22 outline. The fill starts at
		 		// barThreshold-1 and is barFill tall, so it starts at y 30 with height 0 when
		 		// empty and at y 9 with height 21 when full.
		 		if (lives <3) {
			 		g.setColor(255, 255, 255);
					g.drawRect(hpBarX,hpBarY, 7, 22);
					g.setColor(0, 0, 0);
					g.fillRect(hpBarX+1,barThreshold-1, 6, barFill);
		 		}
		 		if (exitPromptShown) {
		 		} else {
					g.setColor(highlightColor);
			 		Image animalHud=Image.createImage("/animalHud.png");
					g.drawImage(animalHud,0, getHeight()-animalHud.getHeight(), Graphics.TOP|Graphics.LEFT);
					// Number of animals left to free, for example 8 - 3 = 5.
					g.drawString("x "+(cagesTotal-cagesOpened), 55,getHeight()-boldFont.getHeight()-2, 0);									
		 		}
		 		splashSprite.paint(g);	          
		    } catch(Exception e){  
		    }			
		 	// When the bar is full (barThreshold at 10 or less), lives are below 3 and the player
		 	// is not descending, the bar resets and a life sprite starts falling from (20, 3).
		 	// updateGame moves that sprite down jumpSpeed pixels per update, and its image follows
		 	// the theme and the life about to be regained.
		 	if (barThreshold<=hpBarY+2) {
		 		if (lives>=3||grounded) {
				} else {
				 	hitTimer=0;
				 	barThreshold=barStart+hpBarY;
					barFill=0;
					if (powerDarkEnabled) {
						if (lives==1) {
						 	splashSprite.setImage(manBackImage, manBackImage.getWidth()/6,manBackImage.getHeight());						
						} else if (lives==2) {
							splashSprite.setImage(manMidImage, manMidImage.getWidth()/6,manMidImage.getHeight());						
						}						
					} else {
						if (lives==1) {
						 	splashSprite.setImage(manBackDarkImage, manBackDarkImage.getWidth()/6,manBackDarkImage.getHeight());						
						} else if (lives==2) {
							splashSprite.setImage(manMidDarkImage, manMidDarkImage.getWidth()/6,manMidDarkImage.getHeight());						
						}						
					}
				 	splashSprite.setVisible(true);						 		
				 	splashActive=true;
				}
		 	}
		 	// When the falling life passes below the player's y, lives rise by one and the
		 	// matching life sprite reappears: going to 2 shows lifeSprite1, and going to 3 shows
		 	// lifeSprite2.
		 	if (lives>=3) {
		 	} else {
			 	if (splashSprite.getY()>playerSprite.getY()&&splashActive) {
			 		rocketReady=true;
			 		hitTimer=0;
			 		lives++;	
				 	splashActive=false;
				 	splashSprite.setPosition(20, 3);
					if (lives==1) {
					 	splashSprite.setImage(manBackDarkImage, manBackDarkImage.getWidth()/6,manBackDarkImage.getHeight());						
					} else if (lives==2) {
					 	splashSprite.setImage(manMidDarkImage, manMidDarkImage.getWidth()/6,manMidDarkImage.getHeight());						
					}	
					if (lives==2) {			
						lifeSprite1.setVisible(true);					
					} else if (lives==3){
						lifeSprite2.setVisible(true);					
					}				 					 		
				 	splashSprite.setVisible(false);	
			 	} 			 				 			
		 	}
			if (coins!=null) {
				for (int i=0; i<coinCount; i++) {
					Sprite sCoin=(Sprite)coins.elementAt(i);
					sCoin.paint(g);
				}
			}
			//stun time bar
			if (stunned) {
				// Filled stunTimer pixels wide inside a 50-pixel outline level with the rocket, so
				// it is full at the starting value of 50.
				g.setColor(255, 255, 255);
				g.drawRect(9, rocketSprite.getY()-laneOffset-1, 50,6);
				g.setColor(0, 0, 0);
				g.fillRect(10, rocketSprite.getY()-laneOffset, stunTimer,5);			
			}
			// The coin popup ends once popupCounter passes 2. Its amount follows the current
			// lives, matching the 50, 100 or 150 paid.
			if (popupCounter>2) {
				popupCounter=0;				
				showScore=true;
			}
			if (!showScore) {
				if (lives==1) {
					drawWrappedText(g,"+50",boldFont,
							playerSprite.getX(),playerSprite.getY()-(laneOffset*5),0,highlightColor,20);					
				} else if (lives==2) {
					drawWrappedText(g,"+100",boldFont,
							playerSprite.getX(),playerSprite.getY()-(laneOffset*5),0,highlightColor,20);										
				} else if (lives==3) {
					drawWrappedText(g,"+150",boldFont,
							playerSprite.getX(),playerSprite.getY()-(laneOffset*5),0,highlightColor,20);															
				}
			}		
			// The new-best banner shows only during play, with a score above 10 that lies within
			// the 19 points above highScore, and only while nothing else is happening. For
			// example, with a best of 120 it shows for scores 121 to 139.
			if (state==2
					&&score>highScore
					&&score>10
					&& !fallen
					&&!fellOff&&!pauseRequested&&!exitPromptShown
					&&!crashed
					&&!stunned
					&&!endPhase&&score<highScore+20) {
					drawWrappedText(g,""+texts[12],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,65);					
			}
			rocketSprite.paint(g);
			if (knockedBack) {
				playerSprite.paint(g);				
			}
			lane1Sprite.paint(g);
			lane2Sprite.paint(g);
	        // The rocket warning shows while the rocket is visible during a stun. Once the rocket
	        // is seen without a stun, warned is set and suppresses the warning for the rest of the
	        // game.
	        if (rocketSprite.isVisible()){
            	if (!warned) {
					if (stunned) {
						drawWrappedText(g,""+texts[13],boldFont,
								0,rocketSprite.getY()+rocketSprite.getHeight()+boldFont.getHeight(),
								0,highlightColor,68);															
					} else {
						warned=true;
					}
            	}
	        }
			truckSprite.paint(g);
			blinkSprite.paint(g);	          
			cageSprite.paint(g);				
			// Banner messages tied to sceneTimer, each shown while the timer lies strictly inside
			// a 20-wide window: 201 to 219, 601 to 619, 1101 to 1119, 1601 to 1619 and 4001 to
			// 4019. None show after the run ends.
			if (!endPhase) {
				if (sceneTimer>200&&sceneTimer<220) {					
					drawWrappedText(g,""+texts[15],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,17);										
				}
			} 
			if (!endPhase) {
				if (sceneTimer>600&&sceneTimer<620) {					
					drawWrappedText(g,""+texts[22],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,17);										
				}
			}		
			if (!endPhase) {
				if (sceneTimer>1100&&sceneTimer<1120) {					
					drawWrappedText(g,""+texts[23],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,17);										
				}
			}		
			if (!endPhase) {
				if (sceneTimer>1600&&sceneTimer<1620) {					
					drawWrappedText(g,""+texts[24],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,17);										
				}
			}
			if (!endPhase) {
				if (sceneTimer>4000&&sceneTimer<4020) {					
					drawWrappedText(g,""+texts[25],boldFont,
							getWidth()/2,(getHeight()/4)+boldFont.getHeight(),
							0,highlightColor,17);										
				}
			}			
			// The down hint for duck-under obstacles, recognised here by height. It is drawn while
			// such an obstacle is on screen and no stun or rocket chase is on, until one of them
			// has passed the player.
			Sprite sObstacle1=null;
			for (int i=0; i<obstacles.size(); i++) {			
				sObstacle1=(Sprite)obstacles.elementAt(i);
				if (stunned) {
					
				} else if (rocketActive) {
					
				} else {
					if (sObstacle1.isVisible()&&(sObstacle1.getHeight()==obstacleImage.getHeight()
							||sObstacle1.getHeight()==obstacleAltImage.getHeight())
							) {								
							if (sObstacle1.getX()<getWidth()&&sObstacle1.getX()>0) {
								if (warnedDown) {
									
								} else {								
									g.drawImage(Image.createImage("/down.png")
											, sObstacle1.getX(), sObstacle1.getY(), 0);
									drawWrappedText(g,""+texts[9],boldFont
											,getWidth()/2,sObstacle1.getY()
											+sObstacle1.getHeight(),
											0,highlightColor,17);																			
								}
								if (sObstacle1.getX()<playerSprite.getX()) {
									warnedDown=true;
								}
							}								
					}
				}								
			}
			g.setColor(255, 0, 0);
			// When the cage is open and the truck is fully on screen, the freed animal's message
			// is shown above the player.
			if (cageSprite.getFrame()==1) {
				if ((truckSprite.getX()+truckSprite.getWidth())<getWidth()) {
					drawWrappedText(g,""+cageMessage+" "+texts[32],boldFont
							,playerSprite.getX()+playerSprite.getWidth()/2,blinkSprite.getY(),
							0,highlightColor,20);															
				}									
			}
			// This prompt shows while the truck has reached the player and nothing is being freed
			// yet.
			if (cageRunning) {
				if (truckSprite.getX()
						<playerSprite.getX()+playerSprite.getWidth()) { 
					if (cageEscaping) {
					} else {
						drawWrappedText(g,""+texts[39],boldFont
								,10,truckSprite.getY()-3*boldFont.getHeight(),0,highlightColor,20);															
					}
				}				
			}					
			// These prices match the cash that handleKey charges for each animal frame; frames
			// above 2 get the key message instead.
			if (showBuyHint) {
				if (blinkSprite.getFrame()==0) {
					drawWrappedText(g,""+texts[31]+" $5000..!!!!",boldFont,0
							,lane1Y+(10),0,highlightColor,20);					
				} else if (blinkSprite.getFrame()==1) {
					drawWrappedText(g,""+texts[31]+" $2000..!!!!",boldFont,0,
							lane1Y+(10),0,highlightColor,20);					
				} else if (blinkSprite.getFrame()==2) {
					drawWrappedText(g,""+texts[31]+" $7500..!!!!",boldFont,0
							,lane1Y+(10),0,highlightColor,20);					
				} else if (blinkSprite.getFrame()>2) {
					drawWrappedText(g,""+texts[30],boldFont,0,lane1Y+(10),0,highlightColor,20);								
				}					
			}			
			// Tutorial hints while stateTimer is 0. Once the player has run into the last 20
			// pixels of lane1 while in the upper half of the screen, gameStarted is set, and
			// handleKey then accepts only the theme key until it is pressed. Before that, a
			// different hint shows while the player stands past the middle of lane1.
			if (stateTimer<=0) {
				if (stateTimer==0&&playerSprite.getX()>lane1X+lane1Width-20&&playerSprite.getY()<(getHeight()/2)) {
					gameStarted=true;
					drawWrappedText(g,""+texts[43],boldFont,0
							,playerSprite.getY()+playerSprite.getHeight(),
							0,highlightColor,20);
				} else if (stateTimer==0&&playerSprite.getX()>lane1X+lane1Width/2+20&&!jumping&&!grounded) {
					drawWrappedText(g,""+texts[42],boldFont,0
							,playerSprite.getY()+playerSprite.getHeight(),
							0,highlightColor,20);
				}											
			}
			// After the run ends, the popup is drawn unless a pause or exit prompt is showing.
			if (endPhase) {	
				if (pauseRequested||exitPromptShown) {
					
				} else {
					drawGameOver(g);
				}				
			}
			// Until key 0 starts the run, the start popup covers the scene.
			if (needsInit) {
				
			} else {
				g.drawImage(Image.createImage("/popUp.png"),getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
				drawWrappedText(g,""+texts[20],boldFont,15,getHeight()/5,0,highlightColor,20);						
			}		
		} catch(Exception e){			
	      	return;
		}
	}
	
	/**
	 * Moves the world one step. First it runs the rocket in one of three modes. During a stun, the
	 * player is hidden and carried on the rocket at fixed heights. During a chase, the rocket
	 * closes in from the left and starts the stun on contact. Otherwise the player and the life
	 * stack for the current lives are shown. Then lanes, obstacles, splashes, the coin and the
	 * background move left by scrollStep; lanes and the coin that leave the left edge respawn to
	 * the right, with their obstacles placed again.
	 */
	private void updateScene() {
		if (stunned) {
			playerSprite.setPosition(playerSprite.getX(), 40);
			lifeSprite1.setPosition(lifeSprite1.getX(), 50);
			lifeSprite2.setPosition(lifeSprite2.getX(), 60);
			rocketSprite.setVisible(true);
			rocketSprite.setPosition(rocketX, playerSprite.getY()+10);
			playerSprite.setVisible(false);
			lifeSprite1.setVisible(false);
			lifeSprite2.setVisible(false);
			// The stun ends once stunTimer drops below 0, and the player then descends from y 40.
			if (stunTimer<0){
				stunned=false;
				grounded=true;	
				this.stunTimer=50;
			}
		} else if (rocketActive) {
			truckRolling=false;
			rocketSprite.setVisible(true);
			rocketSprite.setFrame(3);
			// The rocket gains 10 pixels per update while its centre is left of the player's x.
			if (rocketSprite.getX()+rocketSprite.getWidth()/2<playerSprite.getX()) {
				rocketSprite.move(10, 0);						
			}
			// Contact turns the chase into a stun.
			if (playerSprite.collidesWith(rocketSprite, true)&&rocketActive) {							
				stunTimer=50;
				stunned=true;
				rocketActive=false;
			}					
		} else {
			truckRolling=true;
			rocketSprite.setFrame(3);
			playerSprite.setVisible(true);					
			// This only shows sprites; hiding happens elsewhere, on crashes and respawns.
			if (lives==2) {			
				lifeSprite1.setVisible(true);
			} 
			if (lives==3) {			
				lifeSprite1.setVisible(true);	
				lifeSprite2.setVisible(true);					        				
			}										
		}
		// In normal mode, a rocket that is still visible flies right 10 pixels per update. Once
		// past the right edge, it is hidden and returned to its rest position, and rocketTimer
		// restarts.
		if (rocketSprite.isVisible()) {
			if (truckRolling) {
				rocketSprite.move(10, 0);
			}
			if (rocketSprite.getX()>getWidth()) {
				rocketTimer=0;
				rocketSprite.setFrame(0);
				rocketSprite.setVisible(false);
				rocketSprite.setPosition(rocketX, rocketY);					
			}				
		}
		// suspendGame overwrites coinStartX with the live coin's x.
		coinStartX-=this.scrollStep;		
		lane1X-=this.scrollStep;
		lane2X-=this.scrollStep;			
		lane1Sprite.setPosition(lane1X,lane1Y);					
		lane2Sprite.setPosition(lane2X,lane2Y);
		//Scroll background
		bgSprite1.move(-this.scrollStep, 0);
		bgSprite2.move(-this.scrollStep, 0);
		Sprite s=null;
		for (int i=0; i<obstacles.size(); i++) {
			s=(Sprite)obstacles.elementAt(i);
			s.move(-this.scrollStep,0);						
		}
		splashSprite1.move(-this.scrollStep,0);
		splashSprite2.move(-this.scrollStep,0);		
		// The two background tiles leapfrog: a tile fully off the left edge is placed at the other
		// tile's right edge. For example, with 240-wide tiles and the other tile at x 100, it
		// moves to 340.
		if (bgSprite1.getX()+bgSprite1.getWidth()<0) {
			bgSprite1.setPosition(bgSprite2.getX()+bgSprite2.getWidth()
					, bgSprite1.getY());			
		}
		if (bgSprite2.getX()+bgSprite2.getWidth()<0) {
			bgSprite2.setPosition(bgSprite1.getX()+bgSprite1.getWidth()
					, bgSprite2.getY());			
		}			
				
		// A coin fully off the left edge respawns 0 to 49 pixels past the right edge. If
		// rocketTimer is above 200, it becomes the power item one or two heightSteps above spawnY.
		// Otherwise it becomes the key if this is the first lane1 respawn of a cage cycle, no key
		// has spawned yet and the current animal needs one. Failing that, it is a random light or
		// dark coin two to four heightSteps up.
		Sprite sCoin=null;
		for (int i=0; i <coins.size(); i++) {				
			sCoin =(Sprite)coins.elementAt(i);
			sCoin.move(-this.scrollStep,0);			
			if (sCoin.getX()+sCoin.getWidth()< 0) {				
				if (rocketTimer>200) {
					sCoin.setImage(powerImage, powerImage.getWidth(), powerImage.getHeight());
					sCoin.setPosition(Math.abs(random.nextInt() % 50)+getWidth(),
							spawnY-(Math.abs(random.nextInt() % 2)+1)*heightStep);
					rocketTimer=0;
				} else {
					if (obstacleSpawnCount==1&&keySpawns<=0&&blinkSprite.getFrame()>2) {
						keySpawns++;
						sCoin.setImage(keyImage, keyImage.getWidth(),keyImage.getHeight());
					} else {
						int selectType=Math.abs(random.nextInt()%2);
						if (selectType==0) {				
							sCoin.setImage(coinDarkImage, coinDarkImage.getWidth(),coinDarkImage.getHeight());
						} else if (selectType==1) {
							sCoin.setImage(coinLightImage, coinLightImage.getWidth(),coinLightImage.getHeight());
						}					
					}
					sCoin.setPosition(Math.abs(random.nextInt() % 50)+getWidth(),
							spawnY-(Math.abs(random.nextInt() % 3)+2)*heightStep);
				}				
				sCoin.setVisible(true);						
			}						
		}				
		
		// lane1 respawns once it is fully off the left edge. Each respawn counts toward the next
		// cage event. When the count exceeds nextCageInterval, an event starts, a new interval of
		// 5 to 7 is drawn, and a key may spawn again unless one is already held.
		if ((lane1X+lane1Width)<0) {
			obstacleSpawnCount++;
			obstaclesPassed++;
			if (obstacleSpawnCount>nextCageInterval) {
				//Next cage interval
				nextCageInterval=Math.abs(random.nextInt() % 3)+5;
				if (!keyTaken) {
					keySpawns=0;
				}				
				cageRunning=true;
				obstacleSpawnCount=0;
			}
			// laneType 0 builds a dark-kind lane, with its width from darkLaneWidths and a black
			// fill; laneType 1 builds a light-kind lane. A running cage forces laneType 0, and
			// then the 2000-wide lane with height 100 is used.
			int laneType=Math.abs(random.nextInt() % 2);			
			if (cageRunning) {
				laneType=0;
			}
			if (laneType==0) {
				lane1Sprite.setImage(whiteFramesImage
						, whiteFramesImage.getWidth(), whiteFramesImage.getHeight()/2);
				// The new lane starts after lane2 plus a gap. For example, lane2 at x 300 and 460
				// wide with a 45 gap puts lane1 at 805.
				lane1X=lane2X+lane2Width+laneGaps[Math.abs(random.nextInt() % (laneGaps.length-1))];
				lane1Shade=0;
				// Difficulty depends on runTicks. Above 1000, any height and width can be picked.
				// Above 500, heights are 150, 100 or 130 with widths from indexes 3 to 5. Above
				// 100, the same heights are used with widths from indexes 0 to 2. Otherwise widths
				// come from indexes 0 to 2 and the previous height is kept.
				if (runTicks>levelThreeThreshold) {
					lane1Height=laneHeights[Math.abs(random.nextInt() % 6)];
					lane1Width=darkLaneWidths[Math.abs((random.nextInt() % 6))];
				} else if (runTicks>levelTwoThreshold) {
					lane1Height=laneHeights[Math.abs((random.nextInt() % 3))+3];
					lane1Width=darkLaneWidths[Math.abs((random.nextInt() % 3))+3];						
				} else if (runTicks>levelOneThreshold) {						
		 			lane1Height=laneHeights[Math.abs(random.nextInt() % 3)+3];
					lane1Width=darkLaneWidths[Math.abs((random.nextInt() % 3))];
				} else {
					lane1Width=darkLaneWidths[Math.abs((random.nextInt() % 3))];						
				}
				if (cageRunning) {
					lane1Width=darkLaneWidths[0];
					lane1Height=laneHeights[4];									
				}
				// The lane top is computed from its height, and laneHit[0] is cleared so the new
				// obstacle can cost a life.
				lane1Y=getHeight()-lane1Height;
				laneHit[0]=false;
				s = (Sprite)obstacles.elementAt(0);
				// The obstacle kind depends on score, with strict bounds. From 51 to 149 it is a
				// block; from 151 to 299 a spikeball; from 301 to 399 a duck-under obstacle with
				// its splash; from 401 to 499 one of those three at random; above 500 one of four,
				// including a spike. Blocks and spikeballs sit at the middle of the lane and
				// duck-under obstacles at a third of its width.
				if (score>tier1Score&&score<tier2Score) {
					s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
					//inset obstacles on lane					
					s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
				} else if (score>tier2Score&&score<tier3Score) {
					s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
					s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);							
				} else if (score>tier3Score&&score<tier4Score) {
					s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
					s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);		
					splashSprite1.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
					splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);										
				} else if (score>tier4Score&&score<tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 3);
					if (tLevel==0) {
					 	s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);						
					} else {
						s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
						s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite1.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
						splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);															
					}												
				} else if (score>tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 4);
					if (tLevel==0) {
					 	s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);						
					} else if (tLevel==2) {				
						s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
						s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite1.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
						splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);															
					} else {														
						s.setImage(spikeDarkImage, spikeDarkImage.getWidth()/5, spikeDarkImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);												
					}												
				}
				// From score 50 onwards, and not during a cage event, the obstacle shows with a
				// chance of two in three (oVis 0 or 2); otherwise it stays hidden.
				if (score>=tier1Score&&!cageRunning) {
					int oVis=Math.abs(random.nextInt() % 3);
					if (oVis!=0&&oVis!=2) {
						s.setVisible(false);
					} else {
						s.setVisible(true);						
					}					
				} else {
					s.setVisible(false);
				}
				// Width 2000 uses lane frame 0 and width 450 uses frame 1; other widths keep the
				// frame they already had.
				if (lane1Width==darkLaneWidths[0]) {
					lane1Sprite.setFrame(0);
				} else if (lane1Width==darkLaneWidths[1]) {
					lane1Sprite.setFrame(1);						
				}		
			} else {
				// A light-kind lane1 follows the same steps with light images. It needs no cage
				// check, because a running cage forces laneType 0.
				lane1X=lane2X+lane2Width+laneGaps[Math.abs(random.nextInt() % (laneGaps.length-1))];
				lane1Sprite.setImage(blackFramesImage, blackFramesImage.getWidth(), blackFramesImage.getHeight()/2);
				lane1Shade=255;
				if (runTicks>levelThreeThreshold) {
					lane1Height=laneHeights[Math.abs(random.nextInt() % 6)];
					lane1Width=lightLaneWidths[Math.abs((random.nextInt() % 6))];
				} else if (runTicks>levelTwoThreshold) {
					lane1Height=laneHeights[Math.abs((random.nextInt() % 3))+3];
					lane1Width=lightLaneWidths[Math.abs((random.nextInt() % 3))+3];						
				} else if (runTicks>levelOneThreshold) {						
		 			lane1Height=laneHeights[Math.abs(random.nextInt() % 3)+3];
					lane1Width=lightLaneWidths[Math.abs((random.nextInt() % 3))];
				} else {
					lane1Width=lightLaneWidths[Math.abs((random.nextInt() % 3))];						
				}
				if (lane1Width==lightLaneWidths[0]) {
					lane1Sprite.setFrame(0);
				} else if (lane1Width==lightLaneWidths[1]) {
					lane1Sprite.setFrame(1);						
				}
				lane1Y=getHeight()-lane1Height;
				laneHit[0]=false;
				s = (Sprite)obstacles.elementAt(0);
				if (score>tier1Score&&score<tier2Score) {
					s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
					s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
				} else if (score>tier2Score&&score<tier3Score) {
					s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
					s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);							
				} else if (score>tier3Score&&score<tier4Score) {
					s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
					s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);		
					splashSprite1.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());
					splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);															
				} 
				// The score ranges here do not overlap the ones above, so at most one of the two
				// chains acts.
				if (score>tier4Score&&score<tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 3);
					if (tLevel==0) {
					 	s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);						
					} else {
						s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
						s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);
						splashSprite1.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());									
						splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);															
					}		
				} else if (score>tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 4);
					if (tLevel==0) {
					 	s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
						s.setPosition(lane1X+lane1Width/2,lane1Y-s.getHeight()+laneOffset);						
					} else if (tLevel==2) {				
						s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
						s.setPosition(lane1X+lane1Width/3,lane1Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite1.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());									
						splashSprite1.setPosition(s.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);															
					} else {														
						s.setImage(spikeLightImage, spikeLightImage.getWidth()/5, spikeLightImage.getHeight());	
						s.setPosition(lane1X+3*lane1Width/4,lane1Y-s.getHeight()+laneOffset);												
					}												
				}
				if (score>=tier1Score) {
					int oVis=Math.abs(random.nextInt() % 3);
					if (oVis==0||oVis==2) {
						s.setVisible(true);
					} else {
						s.setVisible(false);						
					}
				} else {
					s.setVisible(false);
				}	
			}
			// The lane sprite sits laneOffset below the lane top.
			lane1Sprite.setPosition(lane1X, lane1Y+this.laneOffset);			
		}
		// lane2 respawns after lane1 in the same way, but without cage scheduling or a forced lane
		// kind. Its obstacle is index 1, and it uses splashSprite2.
		if ((lane2X+lane2Width)<0) {					
			obstaclesPassed++;
			int laneType=Math.abs(random.nextInt() % 2);
			if (laneType==0) {
				lane2X=lane1X+lane1Width+laneGaps[Math.abs(random.nextInt() % (laneGaps.length-1))];
				lane2Sprite.setImage(whiteFramesImage, whiteFramesImage.getWidth(), whiteFramesImage.getHeight()/2);
				lane2Shade=0;
				if (runTicks>levelThreeThreshold) {
					lane2Height=laneHeights[Math.abs(random.nextInt() % 6)];
					lane2Width=darkLaneWidths[Math.abs((random.nextInt() % 6))];
				} else if (runTicks>levelTwoThreshold) {
					lane2Height=laneHeights[Math.abs((random.nextInt() % 3))+3];
					lane2Width=darkLaneWidths[Math.abs((random.nextInt() % 3))+3];						
				} else if (runTicks>levelOneThreshold) {						
		 			lane2Height=laneHeights[Math.abs(random.nextInt() % 3)+3];
					lane2Width=darkLaneWidths[Math.abs((random.nextInt() % 3))];
				} else {
					lane2Width=darkLaneWidths[Math.abs((random.nextInt() % 3))];						
				}
				lane2Y=getHeight()-lane2Height;	
				if (lane2Width==darkLaneWidths[0]) {
					lane2Sprite.setFrame(0);
				} else if (lane2Width==darkLaneWidths[1]) {
					lane2Sprite.setFrame(1);						
				}
				laneHit[1]=false;
				s = (Sprite)obstacles.elementAt(1);				
				if (score>tier1Score&&score<tier2Score) {
					s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
					s.setPosition(lane2X+3*lane2Width/4,lane2Y-s.getHeight()+laneOffset);
				} else if (score>tier2Score&&score<tier3Score) {
					s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
					s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);							
				} else if (score>tier3Score&&score<tier4Score) {
					s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
					s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
					splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
					splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
				} else if (score>tier4Score&&score<tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 3);
					if (tLevel==0) {
					 	s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
						s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
						s.setPosition(lane2X+3*lane2Width/4,lane2Y-s.getHeight()+laneOffset);						
					} else {
						s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
						s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
						splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
					}												
				} else if (score>tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 4);
					if (tLevel==0) {
					 	s.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());	
						s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballDarkImage, spikeballDarkImage.getWidth()/spikeFrameCount, spikeballDarkImage.getHeight());	
						s.setPosition(lane2X+3*lane2Width/4,lane2Y-s.getHeight()+laneOffset);						
					} else if (tLevel==2) {				
						s.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());					
						s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
						splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
					} else {														
						s.setImage(spikeDarkImage, spikeDarkImage.getWidth()/5, spikeDarkImage.getHeight());	
						s.setPosition(lane2X+lane2Width/3,lane2Y-s.getHeight()+laneOffset);												
					}												
				}
				if (score>=tier1Score) {
					int oVis=Math.abs(random.nextInt() % 3);
					if (oVis==0||oVis==2) {
						s.setVisible(true);
					} else {
						s.setVisible(false);						
					}					
				} else {
					s.setVisible(false);
				}				
			} else {
				lane2X=lane1X+lane1Width+laneGaps[Math.abs(random.nextInt() % (laneGaps.length-1))];
				lane2Sprite.setImage(blackFramesImage, blackFramesImage.getWidth(), blackFramesImage.getHeight()/2);
				lane2Shade=255;
				if (runTicks>levelThreeThreshold) {
					lane2Height=laneHeights[Math.abs(random.nextInt() % 6)];
					lane2Width=lightLaneWidths[Math.abs((random.nextInt() % 6))];
				} else if (runTicks>levelTwoThreshold) {
					lane2Height=laneHeights[Math.abs((random.nextInt() % 3))+3];
					lane2Width=lightLaneWidths[Math.abs((random.nextInt() % 3))+3];						
				} else if (runTicks>levelOneThreshold) {						
		 			lane2Height=laneHeights[Math.abs(random.nextInt() % 3)+3];
					lane2Width=lightLaneWidths[Math.abs((random.nextInt() % 3))];
				} else {
					lane2Width=lightLaneWidths[Math.abs((random.nextInt() % 3))];						
				}
				lane2Y=getHeight()-lane2Height;	
				if (lane2Width==lightLaneWidths[0]) {
					lane2Sprite.setFrame(0);
				} else if (lane2Width==lightLaneWidths[1]) {
					lane2Sprite.setFrame(1);						
				}
				laneHit[1]=false;
				s = (Sprite)obstacles.elementAt(1);				
				if (score>tier1Score&&score<tier2Score) {
					s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
					s.setPosition(lane2X+lane2Width/3,lane2Y-s.getHeight()+laneOffset);
				} else if (score>tier2Score&&score<tier3Score) {
					s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
					s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);							
				} else if (score>tier3Score&&score<tier4Score) {
					s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
					s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
					splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());															
					splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
				} else if (score>tier4Score&&score<tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 3);
					if (tLevel==0) {
					 	s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
						s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
						s.setPosition(lane2X+lane2Width/3,lane2Y-s.getHeight()+laneOffset);						
					} else {
						s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
						s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());									
						splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
					}		
				} else if (score>tier5Score) {		
					int tLevel=Math.abs(random.nextInt() % 4);
					if (tLevel==0) {
					 	s.setImage(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());	
						s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);
					} else if (tLevel==1) {				
						s.setImage(spikeballLightImage, spikeballLightImage.getWidth()/spikeFrameCount, spikeballLightImage.getHeight());	
						s.setPosition(lane2X+lane2Width/3,lane2Y-s.getHeight()+laneOffset);						
					} else if (tLevel==2) {				
						s.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());					
						s.setPosition(lane2X+lane2Width/3,lane2Y-obstacleImage.getHeight()+laneOffset);		
						splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());															
						splashSprite2.setPosition(s.getX()+splashOffsetX,lane2Y-splashSprite1.getHeight()+laneOffset);															
					} else {														
						s.setImage(spikeLightImage, spikeLightImage.getWidth()/5, spikeLightImage.getHeight());	
						s.setPosition(lane2X+lane2Width/2,lane2Y-s.getHeight()+laneOffset);												
					}												
				}
				if (score>=tier1Score) {
					int oVis=Math.abs(random.nextInt() % 3);
					if (oVis==0||oVis==2) {
						s.setVisible(true);
					} else {
						s.setVisible(false);						
					}
				} else {
					s.setVisible(false);
				}
			}			
			lane2Sprite.setVisible(true);
			lane2Sprite.setPosition(lane2X, lane2Y+this.laneOffset);						
		}		    		    				
       	// While resetSprites is set, all obstacles are hidden on every update. The flag clears
       	// once frameCounter passes 50, and frameCounter is reset with it.
       	if (resetSprites) {            		            		
			for (int i=0; i<obstacles.size(); i++) {
				s=(Sprite)obstacles.elementAt(i);
				s.setVisible(false);
			}
       	}
		if (resetSprites) {
			if (frameCounter>50) {
				resetSprites=false;
				frameCounter=0;
			}            			
		}		    					
	}
	
	/**
	 * Prepares to continue after the end-of-run FIRE when lives remain. It resets the bar, hides
	 * the obstacles, trims the life stack, restores the running strip for the theme, puts the life
	 * sprites back at their starts, and clears gameStarted so input is accepted again.
	 */
	private void resetLevel() {
		barFill=0;
		barThreshold=barStart+hpBarY;			
		for (int i=0;i<this.obstacleCount;i++) {	
			((Sprite)obstacles.elementAt(i)).setVisible(false);
		}		
		pauseTimer=400;
		if (lives==2) {	
			lifeSprite1.setVisible(true);
			lifeSprite2.setVisible(false);		
		} else if (lives==1) {	
			lifeSprite1.setVisible(false);
			lifeSprite2.setVisible(false);							
		}		
		// The running logic in updateGame requires the twelve-frame running strip, so it is
		// restored here.
		if (lightMode) {
			playerSprite.setImage(manImage, manImage.getWidth()/6, manImage.getHeight()/2);		
		} else {
			playerSprite.setImage(manDarkImage, manDarkImage.getWidth()/6, manDarkImage.getHeight()/2);					
		}
		lifeSprite1.setPosition(life1StartX, life1StartY);
		lifeSprite2.setPosition(life2StartX, life2StartY);	
		this.jumping=false;
		this.grounded=false;
		this.gameStarted=false;
	}
	
	/**
	 * Loads each image from resources in order. The first failure aborts the rest and leaves those
	 * fields as they were, which is null after releaseImages.
	 */
	private void loadImages() {		
		try {
			manDarkImage=Image.createImage("/man1.png");
			manImage=Image.createImage("/man.png");
			manBackDarkImage=Image.createImage("/manB.png");
			manBackImage=Image.createImage("/manB1.png");
			manMidDarkImage=Image.createImage("/manM.png");
			manMidImage=Image.createImage("/manM1.png");
			obstacleDarkImage=Image.createImage("/obsB.png");
			obstacleLightImage=Image.createImage("/obsW.png");
			obstacleImage=Image.createImage("/obs.png");
			obstacleAltImage=Image.createImage("/obs1.png");
			spikeballLightImage=Image.createImage("/spikeballW.png");
			spikeballDarkImage=Image.createImage("/spikeballB.png");
			spikeLightImage=Image.createImage("/spikeW.png");
			spikeDarkImage=Image.createImage("/spikeB.png");
			coinDarkImage=Image.createImage("/coinB.png");
			coinLightImage=Image.createImage("/coinW.png");
			powerImage=Image.createImage("/power.png");
			keyImage=Image.createImage("/key.png");
			whiteFramesImage=Image.createImage("/whiteFrames.png");
			blackFramesImage=Image.createImage("/blackFrames.png");
			whiteBgImage=Image.createImage("/whiteBg.png");
			blackBgImage=Image.createImage("/blackBg.png");		
			manFallImage=Image.createImage("/manfall1.png");
			manFallDarkImage=Image.createImage("/manfall.png");						
			splashObstacleImage=Image.createImage("/splObs.png");
			splashObstacleAltImage=Image.createImage("/splObs1.png");			
		} catch(Exception e) {
	      	return;
		}		
	}
	
	/**
	 * Builds a fresh run. It reads the high score, drops the old sprites and images, reloads the
	 * images, resets flags and counters, restores any save, then creates the lanes, obstacles,
	 * coin, life sprites, rocket, background and truck. releaseSprites must come before
	 * loadImages, because releasing also nulls the images. An exception stops initialisation
	 * partway and is swallowed, so later sprites may stay null.
	 */
	public final void initGame() {
		try {
			barFill=0;
			barThreshold=barStart+hpBarY;
		    prepareScores();
			releaseSprites();			
			loadImages();
			warnedDown=false;
			nextCageInterval=Math.abs(random.nextInt() % 3)+5;
			canJump=true;
			obstacleSpawnCount=0;
			wobbleTimer=0;
			cageRunning=false;
			cageReady=false;
			keyTaken=false;			
			keySpawns=0;
			this.endPhase=false;
			this.landedFlag=false;
			rocketActive=false;
			fellOff=false;
			hitFlag=false;
			rocketReady=false;
			crashed=false;
			pauseRequested=false;
			exitPromptShown=false;
			this.cagesTotal=8;
			jumping=false;
			grounded=false;
			// The run starts in the light theme, where dark-kind lanes and coins are solid and
			// collectable.
			lightMode=true;
			darkMode=false;
			powerLightEnabled=false;			
			powerDarkEnabled=true;			
			for (int i=0;i<this.obstacleCount;i++) {
				this.laneHit[i]=false;
			}
			fallen=false;
			showScore=true;
			stunned=false;			
			splashActive=false;
			knockedBack=false;
			duck=false;
			truckRolling=false;
			manFallen=false;
			warned=false;			
			resetSprites=false;
			airTime=0;
			jumpFrameCounter=0;	
			hitCount=0;
			frameTick=0;
			obstaclesPassed=0;
			stunTimer=50;
			spikeFrameCount=4;
			manStartX=15;
			this.coinCount=1;
			this.obstacleCount=2;
			this.pauseTimer=0;
			this.scoreTicks=0;
			extraCounter=0;
			gameRound=0;
			runTicks=0;
			lane1Shade=0;
			lane2Shade=255;
			rocketTimer=0;
			pendingCount=0;
			this.jumpFrames=2;	
			hitTimer=0;
			powerTimer=0;
			frameCounter=0;	
			// The first lane1 is the long dark-kind lane, 2000 wide and 100 tall, starting a fifth
			// of the way across the canvas. lane2, a 500-wide light lane, follows after a gap.
			lane1X=getWidth()/5;
			lane1Height=laneHeights[4];
			lane1Y=getHeight()-lane1Height;
			lane1Width=darkLaneWidths[0];
			lane2X=lane1X+lane1Width+laneGaps[Math.abs(random.nextInt() % (laneGaps.length-1))];
			lane2Height=laneHeights[4];
			lane2Y=getHeight()-lane2Height;
			lane2Width=lightLaneWidths[0];
			this.laneOffset=5;
			jumpSpeed=30;
			scrollStep=13;
			levelOneThreshold=100;
			levelTwoThreshold=500;	
			levelThreeThreshold=1000;
			stunTimer=50;					
			// restoreGame runs before the sprites are built, so lives read from a save decide
			// which life sprites start visible.
			restoreGame();
			tier1Score=50;
			tier2Score=150;
			tier3Score=300;
			tier4Score=400;
			tier5Score=500;
			this.sceneTimer=0;
			menuLoaded=0;
			obstacles=new Vector();
			coins=new Vector();
			playerSprite=new Sprite(manImage, manImage.getWidth()/6, manImage.getHeight()/2);
			this.manStartX=((getWidth()/5))+10;	
			// The player's y is lane1Y + 2*laneOffset - 3*height, so its feet start two of its own
			// heights above the feet of the life sprites, which stand on lane1Y + 2*laneOffset.
			manStartY=lane1Y+2*laneOffset-3*playerSprite.getHeight();
			playerSprite.setPosition(manStartX, manStartY);				
			lifeSprite1=new Sprite(manBackImage, manBackImage.getWidth()/6, manBackImage.getHeight());
			// The life sprites stand in a row to the player's left: lifeSprite1 directly beside
			// it, and lifeSprite2 to the left of that.
			life1StartX=manStartX-lifeSprite1.getWidth();
			life1StartY=lane1Y+2*laneOffset-lifeSprite1.getHeight();
			lifeSprite1.setPosition(life1StartX, life1StartY);
			if (lives==2) {			
				lifeSprite1.setVisible(true);					
			} else {					
				lifeSprite1.setVisible(false);
			}		
			lifeSprite2=new Sprite(manMidImage, manMidImage.getWidth()/6, manMidImage.getHeight());
			life2StartX=lifeSprite1.getX()-lifeSprite2.getWidth();
			life2StartY=lane1Y+2*laneOffset-lifeSprite2.getHeight();
			lifeSprite2.setPosition(life2StartX, life2StartY);					
			if (lives==3) {			
				lifeSprite2.setVisible(true);					
			} else {					
				lifeSprite2.setVisible(false);					        				
			}						
			lane1Sprite = new Sprite(whiteFramesImage, whiteFramesImage.getWidth(), whiteFramesImage.getHeight()/2);
			lane1Sprite.setVisible(true);			
			lane1Sprite.setFrame(1);
			lane1Sprite.setPosition(lane1X, lane1Y+this.laneOffset);			
			lane2Sprite = new Sprite(blackFramesImage, blackFramesImage.getWidth(), blackFramesImage.getHeight()/2);
			lane2Sprite.setVisible(true);
			lane2Sprite.setFrame(1);
			lane2Sprite.setPosition(lane2X, lane2Y+this.laneOffset);			 				
			// Two hidden obstacles are made, index 0 on lane1 and index 1 on lane2, each with its
			// own splash sprite, which is also hidden.
			for (int i=0; i<this.obstacleCount; i++) {				
				if (i==0) {
					obstacleSprite = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
					obstacleSprite.setPosition(lane1X+lane1Width/2, lane1Y-obstacleSprite.getHeight()+this.laneOffset);
					splashSprite1 = new Sprite(splashObstacleImage, splashObstacleImage.getWidth(),splashObstacleImage.getHeight());									
					splashSprite1.setPosition(obstacleSprite.getX()+splashOffsetX,lane1Y-splashSprite1.getHeight()+laneOffset);										
					splashSprite1.setVisible(false);						
				} else {
					obstacleSprite = new Sprite(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());
					obstacleSprite.setPosition(lane2X+lane2Width/2, lane2Y-obstacleSprite.getHeight()+this.laneOffset);
					splashSprite2 = new Sprite(splashObstacleAltImage, splashObstacleAltImage.getWidth(),splashObstacleAltImage.getHeight());															
					splashSprite2.setPosition(obstacleSprite.getX()+splashOffsetX,lane2Y-splashSprite2.getHeight()+laneOffset);															
					splashSprite2.setVisible(false);										
				}				
				obstacleSprite.setVisible(false);
				obstacles.addElement(obstacleSprite);
			}

			// The loop runs once with i equal to 0, so only a light coin is made, 16 or 32 pixels
			// above spawnY.
			for (int i=0; i<=0; i++) {
				if (i==0) {
					coinSprite = new Sprite(coinLightImage, coinLightImage.getWidth(), coinLightImage.getHeight());
					coinSprite.setPosition(coinStartX, spawnY-(Math.abs(random.nextInt() % 2)+1)*heightStep);					  	
				} else {					
					coinSprite = new Sprite(coinDarkImage, coinDarkImage.getWidth(), coinDarkImage.getHeight());															
					coinSprite.setPosition(getWidth()+coinStartX, spawnY-(Math.abs(random.nextInt() % 2)+1)*heightStep);					  					
				}
				this.coinWidth=coinSprite.getWidth();
				coinSprite.setVisible(true);
				coins.addElement(this.coinSprite); 
			}				
			// splashSprite is a copy of lifeSprite1 and serves as the life dropped by the
			// regeneration bar. lifeSpriteFly is a copy of lifeSprite2 and is used for the crash
			// animation.
			splashSprite=new Sprite(lifeSprite1);
			splashSprite.setFrame(1);
			splashSprite.setPosition(20, 3);	
			splashSprite.setVisible(false);
			lifeSpriteFly=new Sprite(lifeSprite2);
			lifeSpriteFly.setFrame(1);
			lifeSpriteFly.setPosition(lifeSprite1.getX(), lifeSprite1.getY());
			lifeSpriteFly.setVisible(false);			
			// The rocket strip has four frames: 0 to 2 animate in flight and 3 is the chase pose.
			Image spriteImg=Image.createImage("/rocket.png");
			rocketSprite=new Sprite(spriteImg,spriteImg.getWidth()/4,spriteImg.getHeight());						
			rocketSprite.setVisible(false);			
			rocketSprite.setPosition(rocketX, rocketY);	
			rocketSprite.setFrame(0);	
			stopMenuMusic();
			// The background tiles start side by side, with the second one a canvas width to the
			// right.
			bgSprite1=new Sprite(whiteBgImage);
			bgSprite2=new Sprite(whiteBgImage);
			bgSprite1.setPosition(0, 0);
			bgSprite2.setPosition(getWidth(), 0);
			// The truck stands on lane1 at the player's right edge. The two-frame cage sits 9
			// pixels above the truck's top, and the eight-frame animal sits at the cage's
			// top-left.
			Image imageT = Image.createImage("/truckCage.png");
			Image imageB = Image.createImage("/blink.png");        
	        truckSprite = new Sprite(Image.createImage("/truck.png"));        
	        cageSprite = new Sprite(imageT, imageT.getWidth()/2, imageT.getHeight());							
			blinkSprite = new Sprite(imageB,  imageB.getWidth() / 8, imageB.getHeight());																									
			showCageAnimal();
	        truckSprite.setPosition(playerSprite.getX()+playerSprite.getWidth()
	        		,lane1Sprite.getY()-truckSprite.getHeight());	
	        cageSprite.setPosition(truckSprite.getX(),truckSprite.getY()-9);	  		        
	        blinkSprite.setPosition(cageSprite.getX(),cageSprite.getY());	           				   
		} catch(Exception e){
	      	return;
		}
	}	
	
	/**
	 * Starts a run with one life. initGame's restoreGame consumes any save, but the assignments
	 * after it reset score, lives, cash, the cage counts, the bar and levelType, so only the saved
	 * stateTimer carries over. needsInit is left false, so the start popup stays up until key 0;
	 * the timer is started if none is running.
	 */
	public final void startNewGame() {
		cagesTotal=8;
		runTicks=0;
		score=0;
		lives=1;
		needsInit=false;
		wobbleTimer=0;	
		initGame();
		gameStarted=true;
		cageRunning=false;
		cageReady=false;
		cageEscaping=false;
		keyTaken=false;			
		showBuyHint=false;
		wobbleTimer=0;
		obstacleSpawnCount=0;
		cageStepTimer=0;
		cagesOpened=0;
		cash=0;
		this.caughtType3Count=0;
		this.caughtType4Count=0;
		this.caughtType0Count=0;
		this.caughtType1Count=0;
		this.caughtType5Count=0;
		this.caughtType7Count=0;
		this.caughtType6Count=0;
		keySpawns=0;
		runTicks=0;
		score=0;
		lives=1;
		needsInit=false;
		startTimer();
		this.gameRound=1;
		barFill=0;
		barThreshold=barStart+hpBarY;
		// levelType, from 0 to 4, picks the animal order, and showCageAnimal then shows the first
		// animal with cagesOpened at 0.
		levelType=Math.abs(random.nextInt()%5);
		showCageAnimal();
		lives=1;
		this.gameStarted=false;			
	}
	
	/**
	 * Rebuilds what suspendGame dropped: the images, player, life sprites, background tiles, coin,
	 * obstacles, truck, cage and animal, using the positions suspendGame stored. The rocket, lane
	 * and splash sprites were kept and are reused. suspendGame must run first, or the stored
	 * positions hold their initial values. The obstacles come back hidden as plain blocks until
	 * their lanes respawn.
	 */
	public final void resumeGame() {
		try {
			loadImages();
			if (lightMode) {
				bgSprite1=new Sprite(whiteBgImage);
				bgSprite2=new Sprite(whiteBgImage);
				playerSprite=new Sprite(manImage, manImage.getWidth()/6, manImage.getHeight()/2);
				lifeSprite1=new Sprite(manBackImage, manBackImage.getWidth()/6, manBackImage.getHeight());
				lifeSprite2=new Sprite(manMidImage, manMidImage.getWidth()/6, manMidImage.getHeight());		
			} else {
				bgSprite1=new Sprite(blackBgImage);
				bgSprite2=new Sprite(blackBgImage);					
				playerSprite=new Sprite(manDarkImage, manDarkImage.getWidth()/6, manDarkImage.getHeight()/2);
				lifeSprite1=new Sprite(manBackDarkImage, manBackDarkImage.getWidth()/6, manBackDarkImage.getHeight());		
				lifeSprite2=new Sprite(manMidDarkImage, manMidDarkImage.getWidth()/6, manMidDarkImage.getHeight());							
			}
			playerSprite.setPosition(manStartX, manStartY);			
			lifeSprite1.setPosition(life1StartX, life1StartY);
			lifeSprite2.setPosition(life2StartX, life2StartY);					
			if (lives==2) {			
				lifeSprite1.setVisible(true);					
			} else {					
				lifeSprite1.setVisible(false);
			}
			if (lives==3) {			
				lifeSprite2.setVisible(true);					
			} else {					
				lifeSprite2.setVisible(false);					        				
			}						
			bgSprite1.setPosition(bg1X, 0);
			bgSprite2.setPosition(bg2X, 0);
			coins=new Vector();
			obstacles=new Vector();  				
			for (int i=0; i<this.coinCount; i++) {
				// The coin comes back as a dark coin only if its saved width equals the dark
				// coin's width, and as a light coin otherwise.
				if (this.coinWidth==coinDarkImage.getWidth()) {
					coinSprite = new Sprite(coinDarkImage, coinDarkImage.getWidth(), coinDarkImage.getHeight());																				
				} else {
					coinSprite = new Sprite(coinLightImage, coinLightImage.getWidth(), coinLightImage.getHeight());																									
				}							
				coinSprite.setPosition(coinStartX, coinStartY);
				coins.addElement(coinSprite);
			}			
			for (int i=0; i<this.obstacleCount; i++) {
				if (i==0) {
					obstacleSprite = new Sprite(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());								
					obstacleSprite.setVisible(false);
					obstacleSprite.setPosition(obstacle1X, obstacle1Y);
				} else {
					obstacleSprite = new Sprite(obstacleLightImage, obstacleLightImage.getWidth(), obstacleLightImage.getHeight());																																	
					obstacleSprite.setVisible(false);
					obstacleSprite.setPosition(obstacle2X, obstacle2Y);										
				}
				obstacles.addElement(obstacleSprite);
			}
			Image imageT = Image.createImage("/truckCage.png");
			Image imageB = Image.createImage("/blink.png"); 
	        truckSprite = new Sprite(Image.createImage("/truck.png"));        
	        cageSprite = new Sprite(imageT, imageT.getWidth()/2, imageT.getHeight());							
			blinkSprite = new Sprite(imageB,  imageB.getWidth() / 8, imageB.getHeight());																									
			showCageAnimal();
	        truckSprite.setPosition(truckX, truckY);	
	        cageSprite.setPosition(cageX, cageY);	  		        
	        blinkSprite.setPosition(blinkX, blinkY);	        
	        cageSprite.setFrame(cageFrame);
			blinkSprite.setVisible(blinkVisible);				
		} catch(Exception e){
	      	return;
		}
	}	
	
	/**
	 * Stores the truck, cage, animal, background, player, life, obstacle and coin positions, then
	 * drops the references to those sprites and to the images. It needs initGame to have built
	 * everything first. A player already in the death fall sends the menu back to selection 2.
	 */
	public final void suspendGame() {		 
		if (manFallen) {
			this.gameStarted=false;
			menuSelection=2;
		}		
		releaseImages();
	    if (blinkSprite.isVisible()) {
	    	blinkVisible=true;
	    } else {
	    	blinkVisible=false;
	    }
	    // The cage frame is kept so that an open cage is still open after resuming.
	    cageFrame=cageSprite.getFrame();		
		truckX=truckSprite.getX();
		truckY=truckSprite.getY();
		cageX=cageSprite.getX();
		cageY=cageSprite.getY();
		blinkX=blinkSprite.getX();
		blinkY=blinkSprite.getY();	
		bg1X=bgSprite1.getX();
		bg2X=bgSprite2.getX();
		manStartX=playerSprite.getX();
		manStartY=playerSprite.getY();
		life1StartX=lifeSprite1.getX();
		life1StartY=lifeSprite1.getY();
		life2StartX=lifeSprite2.getX();
		life2StartY=lifeSprite2.getY();
		if (lifeSprite1!=null) {
			lifeSprite1=null;		//clear sprites		
		}				
		if (lifeSprite2!=null) {
			lifeSprite2=null;	
		}		
		if (playerSprite!=null) {
			playerSprite=null;				
		}		
		if (bgSprite1!=null) {
			bgSprite1=null;					
		}		
		if (bgSprite2!=null) {
			bgSprite2=null;	
		}		
		// These positions must be read before the vectors are cleared below. The vectors must
		// still hold obstacles 0 and 1 and coin 0 at this point.
		obstacle1X=((Sprite)obstacles.elementAt(0)).getX();
		obstacle1Y=((Sprite)obstacles.elementAt(0)).getY();
		obstacle2X=((Sprite)obstacles.elementAt(1)).getX();
		obstacle2Y=((Sprite)obstacles.elementAt(1)).getY();						
		coinStartX=((Sprite)coins.elementAt(0)).getX();
		coinStartY=((Sprite)coins.elementAt(0)).getY();
		coinWidth=((Sprite)coins.elementAt(0)).getWidth();
		if (obstacles!=null) {
			obstacles.removeAllElements();
			obstacles=null;	//clear sprites								
		}			
		if (coins!=null) {
			coins.removeAllElements();
			coins=null;	//clear sprites					
		}
		if (truckSprite!=null) {
			truckSprite=null;				
		}
		if (cageSprite!=null) {
			cageSprite=null;				
		}
		if (blinkSprite!=null) {
			blinkSprite=null;				
		}			
	}	
	
	private void releaseImages() {
		if (manImage!=null) {
			manImage=null;
		}		
		if (manDarkImage!=null) {
			manDarkImage=null;
		}		
		if (manBackImage!=null) {
			manBackImage=null;
		}
		if (manBackDarkImage!=null) {
			manBackDarkImage=null;
		}
		if (manMidImage!=null) {
			manMidImage=null;
		}			
		if (manMidDarkImage!=null) {
			manMidDarkImage=null;
		}		
		if (obstacleDarkImage!=null) {
			obstacleDarkImage=null;
		}		
		if (obstacleLightImage!=null) {
			obstacleLightImage=null;
		}		
		if (obstacleImage!=null) {
			obstacleImage=null;
		}		
		if (obstacleAltImage!=null) {
			obstacleAltImage=null;
		}			
		if (splashObstacleImage!=null) {
			splashObstacleImage=null;
		}			
		if (splashObstacleAltImage!=null) {
			splashObstacleAltImage=null;
		}				
		if (spikeballLightImage!=null) {
			spikeballLightImage=null;
		}	
		if (spikeballDarkImage!=null) {
			spikeballDarkImage=null;
		}		
		if (spikeLightImage!=null) {
			spikeLightImage=null;
		}	
		if (spikeDarkImage!=null) {
			spikeDarkImage=null;
		}		
		if (coinDarkImage!=null) {
			coinDarkImage=null;
		}	
		if (coinLightImage!=null) {
			coinLightImage=null;
		}			
		if (powerImage!=null) {
			powerImage=null;
		}			
		if (blackFramesImage!=null) {
			blackFramesImage=null;
		}			
		if (whiteFramesImage!=null) {
			whiteFramesImage=null;
		}			
		if (blackBgImage!=null) {
			blackBgImage=null;
		}			
		if (whiteBgImage!=null) {
			whiteBgImage=null;
		}			
		if (manFallImage!=null) {
			manFallImage=null;
		}			
		if (manFallDarkImage!=null) {
			manFallDarkImage=null;
		}					
	}
	
	/**
	 * Drops the player, life, splash, rocket, lane and background sprites, both vectors and the
	 * images. updateGame and drawBackground need initGame to run again before they are used.
	 */
	private void releaseSprites() {
		releaseImages();
		if (playerSprite!=null) {
			playerSprite=null;		//clear sprites		
		}				
		if (lifeSprite1!=null) {
			lifeSprite1=null;		//clear sprites		
		}				
		if (lifeSprite2!=null) {
			lifeSprite2=null;	
		}		
		if (splashSprite!=null) {
			splashSprite=null;					
		}
		if (rocketSprite!=null) {
			rocketSprite=null;					
		}
		if (lane1Sprite!=null) {
			lane1Sprite=null;					
		}		
		if (lane2Sprite!=null) {
			lane2Sprite=null;	
		}
		if (lifeSpriteFly!=null) {
			lifeSpriteFly=null;	
		}		
		if (bgSprite1!=null) {
			bgSprite1=null;					
		}		
		if (bgSprite2!=null) {
			bgSprite2=null;	
		}		
		if (coins!=null) {
			coins.removeAllElements();
			coins=null;	//clear sprites					
		}
		if (obstacles!=null) {
			obstacles.removeAllElements();
			obstacles=null;	//clear sprites								
		}		
		if (splashSprite1!=null) {
			splashSprite1=null;					
		}		
		if (splashSprite2!=null) {
			splashSprite2=null;	
		}		
	}
	
	/**
	 * During a running game with no pause, exit prompt or end, the menu music is stopped. Once
	 * runTicks passes 20, the background music starts and menuLoaded is set, so this happens only
	 * once per game.
	 */
	public final void onFrame(){
		if (menuLoaded==0){
			if (!this.exitPromptShown&&!pauseRequested) {
				if (!endPhase) {
			    	if (this.needsInit) {
		    			stopMenuMusic();
				    	if (this.runTicks>20) {
				    		startBgMusic();
							menuLoaded=1;
				    	}	    			    		
			    	} 					
				}
			}
		}	
		
		// When runTicks sits exactly at 150, 300, 600, 1000 or 3000, it is bumped by one; for
		// example, 1000 becomes 1001.
		if (this.runTicks==150) {
			this.runTicks=151;
		} else if (this.runTicks==300) {
			this.runTicks=301;			
		} else if (this.runTicks==600) {
			this.runTicks=601;
		} else if (this.runTicks==1000) {
			this.runTicks=1001;			
		} else if (this.runTicks==3000) {
			this.runTicks=3001;			
		}
	}
		
	/**
	 * Schedules a TickTask every 100 ms, starting at once, but only when no timer exists.
	 * cancelTimer clears the field so a later call can create a new timer, and cancelling then
	 * starting, as handleKey does, restarts the schedule.
	 */
	public final void startTimer(){
		if (timer==null) {
			timer=new Timer();
			timerTask = new TickTask(this); 
			timer.schedule(timerTask, 0L, 100L);		
		}
	}
	
	public final void cancelTimer(){
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}	

	public final void stopTimers(){
		cancelTimer();
	}

	/**
	 * Swaps the theme: the light theme enables dark-kind lanes and coins, the dark theme
	 * light-kind ones, and the background, player and life images follow. lightMode and darkMode
	 * are always opposite, so exactly one branch runs. During a stun or a rocket chase, it instead
	 * clears the stun and starts the descent.
	 */
	private void toggleTheme() {
		if (!stunned&&!rocketActive) {
			if (!lightMode) {
				lightMode=true;
				this.darkMode=false;			
				powerDarkEnabled=true;			
				powerLightEnabled=false;			
				bgSprite1.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());
				bgSprite2.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());														
				playerSprite.setImage(manImage, manImage.getWidth()/6, manImage.getHeight()/2);		
				lifeSprite1.setImage(manBackImage, manBackImage.getWidth()/6, manBackImage.getHeight());		
				lifeSprite2.setImage(manMidImage, manMidImage.getWidth()/6, manMidImage.getHeight());		
				return;
			}
			if (!darkMode) {
				lightMode=false;
				this.darkMode=true;
				powerLightEnabled=true;			
				powerDarkEnabled=false;															
				bgSprite1.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());
				bgSprite2.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());											
				playerSprite.setImage(manDarkImage, manDarkImage.getWidth()/6, manDarkImage.getHeight()/2);		
				lifeSprite1.setImage(manBackDarkImage, manBackDarkImage.getWidth()/6, manBackDarkImage.getHeight());		
				lifeSprite2.setImage(manMidDarkImage, manMidDarkImage.getWidth()/6, manMidDarkImage.getHeight());		
				return;
			}								
		} else {
			stunned=false;
			grounded=true;
		}		
	}
	
	/**
	 * Turns keys into flags for updateGame. In play (state 2) with gameStarted false, key 0 starts
	 * the run or buys the caged animal, down or 8 ducks, up, 2 or 1 jumps, and fire, 5 or 3
	 * toggles the theme after the tutorial. With gameStarted set, fire either answers the tutorial
	 * pause or, after the run ends, stores the score. State 10 handles only the end-of-run fire.
	 */
	@Override
	public final void handleKey( int keyCode )
	{
		// convert keyCode to game action 
		int gameAction = getGameAction(keyCode);
		switch ( state )
		{
			case 2: 
				if (!gameStarted) {				
					// The play keys need a running game, no exit prompt, no ended run, and the
					// running strip rather than the fall strip.
					if (needsInit&&!exitPromptShown&&!endPhase
							&&playerSprite.getFrameSequenceLength()>5) {
						//buy the animal out of the cage
						if (keyCode==KEY_NUM0&&!stunned&&!rocketActive&&!cageEscaping&&cageRunning
								&&truckSprite.getX()<playerSprite.getX()+playerSprite.getWidth()) {
							// Animals with frames above 2 are freed with the key, which is spent,
							// and keySpawns is reset so another key may spawn. Frames 0, 1 and 2
							// cost 5000, 2000 and 7500 cash. If the player can do neither, the buy
							// hint is shown instead.
							if (blinkSprite.getFrame()>2&&keyTaken) {
								showBuyHint=false;
								keyTaken=false;
								keySpawns=0;
								cageEscaping=true;
							} else if (blinkSprite.getFrame()==0&&cash>=5000) {
								showBuyHint=false;
								cash-=5000;
								cageEscaping=true;
							} else if (blinkSprite.getFrame()==1&&cash>=2000) {
								showBuyHint=false;
								cash-=2000;
								cageEscaping=true;
							} else if (blinkSprite.getFrame()==2&&cash>=7500) {
								showBuyHint=false;
								cash-=7500;
								cageEscaping=true;
							} else {
								showBuyHint=true;
							}
						}
						if (gameAction==DOWN||keyCode==KEY_NUM8) {
							duck=true;
						}
						// A jump starts only while the player is not descending, so it cannot be
						// restarted mid-fall.
						if ((gameAction==UP||keyCode==KEY_NUM2||keyCode==KEY_NUM1)&&!grounded) {
							jumpFrameCounter=0;
							jumping=true;				
						}
						if ((gameAction==FIRE||keyCode==KEY_NUM5||keyCode==KEY_NUM3)&&stateTimer>0) {
							toggleTheme();
						}
					}
					// Key 0 before the run starts only sets needsInit. The two uses of key 0 never
					// overlap, because the buy path needs needsInit to be true already.
					if (!exitPromptShown&&!needsInit&&keyCode==KEY_NUM0) {
						needsInit=true;
						return;
					}
					break;
				}
				// gameStarted set with stateTimer at 0 is the tutorial pause. Fire toggles the
				// theme, ends the tutorial, restarts the timer and reopens input.
				if ((gameAction==FIRE||keyCode==KEY_NUM5||keyCode==KEY_NUM3)
						&&!endPhase&&stateTimer==0) {
					toggleTheme();	
					stateTimer=1;	
					cancelTimer();
					startTimer();				
					gameStarted=false;		
				}
				// After the run ends, fire or 5 (but not 3) stores the score. Out of lives, the
				// save is deleted and the game moves to state 8 with menu selection 2; with lives
				// left, resetLevel continues the run.
				if (!exitPromptShown&&!pauseRequested
						&&endPhase&&(gameAction==FIRE||keyCode==KEY_NUM5)) {		
					storeScores();
					if (lives<=0) {							
						lives=0;
						menuSelection=2;							
					    this.scoreStore.open("SampleGame");
					    this.scores = this.scoreStore.getRecords();
					    this.scoreStore.close();
					    if (this.scores.size() > 0) {
					    	RecordStoreHelper.deleteStore("SampleGame");
					    	scores.removeAllElements();
					    }								
						menuLoaded=0;
						score=0;	
						gameStarted=false;
						state=8;
						repaint();
						return;
					}
					resetLevel();
					state=2;
					repaint();
					return;
				}
				break;
			// State 10 reacts only to fire or 5, storing the score. Out of lives, it also restores
			// and deletes the save, drops the sprites and returns to state 8.
			case 10:	
				if (gameAction!=FIRE&&keyCode!=KEY_NUM5) {
					break;
				}
				storeScores();				
				if (lives<=0) {
					menuSelection=2;
					state=8;	
					restoreGame();
				    this.scoreStore.open("SampleGame");
				    this.scores = this.scoreStore.getRecords();
				    this.scoreStore.close();
				    if (this.scores.size() > 0) {
				    	RecordStoreHelper.deleteStore("SampleGame");
				    	scores.removeAllElements();
				    }										
				    releaseSprites();					
					menuLoaded=0;
					score=0;		
					return;
				}
				resetLevel();				
				state=2;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Releasing a jump key ends the rise and starts the descent, so holding the key longer jumps
	 * higher, up to topLimitY. Releasing down or 8 ends the duck.
	 */
	@Override
	public final void handleKeyRelease(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (state==2) {
			if ((gameAction==UP||keyCode==KEY_NUM2||keyCode==KEY_NUM1)&&jumping) {
				jumping=false;			
				grounded=true;
			} 							
			if (gameAction==DOWN||keyCode==KEY_NUM8) {
				duck=false;
			}
		}
	}
	
	// Saves the running game
	public final void saveGame(){
		// Writes 14 records in a fixed order that restoreGame reads back by index. The order is
		// score, lives, cagesOpened, the counts for animals 3, 4, 6, 7, 0 and 1, barFill,
		// barThreshold, cash, levelType and stateTimer.
		if (scoreStore!=null) {
			//always delete store first then write
		    this.scoreStore.open("SampleGame");
		    this.scores = this.scoreStore.getRecords();
		    this.scoreStore.close();
		    if (this.scores.size() > 0) {
		    	RecordStoreHelper.deleteStore("SampleGame");
		    	scores.removeAllElements();
		    }		
		    // With no lives left nothing is written, so a finished run leaves no save behind.
		    if (lives>0) {
		    	this.scoreStore.open("SampleGame");
		    	this.scoreStore.addRecord(String.valueOf(score));
		    	this.scoreStore.addRecord(String.valueOf(lives));
		    	this.scoreStore.addRecord(String.valueOf(cagesOpened));
		    	this.scoreStore.addRecord(String.valueOf(caughtType3Count));
		    	this.scoreStore.addRecord(String.valueOf(caughtType4Count));
		    	this.scoreStore.addRecord(String.valueOf(caughtType6Count));
		    	this.scoreStore.addRecord(String.valueOf(caughtType7Count));
		    	this.scoreStore.addRecord(String.valueOf(caughtType0Count));
		    	this.scoreStore.addRecord(String.valueOf(caughtType1Count));
		    	this.scoreStore.addRecord(String.valueOf(barFill));
		    	this.scoreStore.addRecord(String.valueOf(barThreshold));
		    	this.scoreStore.addRecord(String.valueOf(cash));
		    	this.scoreStore.addRecord(String.valueOf(this.levelType));
		    	this.scoreStore.addRecord(String.valueOf(stateTimer));		    	
		    	this.scoreStore.close();		    	
		    }		    
		}					
	}
	
	// Restores a saved game and clears the save
	public final void restoreGame(){
		// Reads the same 14 indexes that saveGame writes. The store is deleted afterwards even
		// when it held nothing, so a save is used only once.
		if ( scoreStore!=null && scores!=null){
		    this.scoreStore.open("SampleGame");
		    this.scores = this.scoreStore.getRecords();
		    this.scoreStore.close();
		    if (this.scores.size() > 0) {
		    	score=Integer.parseInt(scores.elementAt(0).toString());
		    	lives=Integer.parseInt(scores.elementAt(1).toString());
		    	this.cagesOpened=Integer.parseInt(scores.elementAt(2).toString());
		    	this.caughtType3Count=Integer.parseInt(scores.elementAt(3).toString());
		    	caughtType4Count=Integer.parseInt(scores.elementAt(4).toString());
		    	caughtType6Count=Integer.parseInt(scores.elementAt(5).toString());
		    	caughtType7Count=Integer.parseInt(scores.elementAt(6).toString());
		    	caughtType0Count=Integer.parseInt(scores.elementAt(7).toString());
		    	caughtType1Count=Integer.parseInt(scores.elementAt(8).toString());	
		    	barFill=Integer.parseInt(scores.elementAt(9).toString());
		    	barThreshold=Integer.parseInt(scores.elementAt(10).toString());
		    	cash=Integer.parseInt(scores.elementAt(11).toString());				    		    	
		    	levelType=Integer.parseInt(scores.elementAt(12).toString());
		    	stateTimer=Integer.parseInt(scores.elementAt(13).toString());
		    }
		    RecordStoreHelper.deleteStore("SampleGame");
	    	scores.removeAllElements();
		}	
	}	
	
	/**
	 * A failure in destroyApp is printed, and notifyDestroyed still runs.
	 */
	public final void exitGame() {
		super.exitGame();
		try{			
			midlet.destroyApp(false);
		}catch(Exception e){
	      	e.printStackTrace();
	    }
		midlet.notifyDestroyed();		
	}
}
