/*
 * Runs one level of a game in which the player steers a two-segment arm (pivot, elbow, tip) on a
 * MIDP Graphics screen. load reads a level file into GameActor objects and builds the sprites.
 * update turns the speeds set by key and pointer handlers into integer angles, places the joints,
 * and tests them against the objects for pickups, blocking hits, sparks and zones. paint draws
 * whatever the last update produced. The host must call load first, then alternate update and
 * paint through the frameReady handshake, and finally unload. screenState chooses between play,
 * the shop menu and the result tally. The static helpers at the end let other classes reach
 * private state.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprites and HUD coordinates are static, so all instances share them; each load reassigns them
 * and unload clears them. Per-level progress lives in instance fields.
 */
public final class StuntBikeLevel
{
	/**
	 * Full health. load starts health here, pickups heal maxHealth / 4, regeneration clamps to it,
	 * and the result tally drains it by maxHealth / 50 per step.
	 */
	public static int maxHealth;
	// added to the health for every electrified object each frame
	public static int sparkHealthDelta;
	/**
	 * The arm's joint sprites. load picks their image ids by GameState.armStyle (below 1, 1 to 2,
	 * or 3 and up), and update also uses the elbow and tip sprites as collision shapes.
	 */
	public static Sprite pivotSprite;
	public static Sprite pivotJointSprite;
	public static Sprite elbowSprite;
	public static Sprite tipSprite;
	/**
	 * bottomBar is not assigned in this class and must be set before load, which reads its height
	 * to place the buttons, the icons and the level area.
	 */
	public static Sprite bottomBar;
	public static Sprite scoreIcon;
	public static Sprite healthIcon;
	public static Sprite timeIcon;
	/**
	 * Chosen by loadLevelFile from the pivot object's image; paint skips tiling while it is null.
	 */
	private static Sprite backgroundTile;
	/**
	 * Frames 0 and 1 mark the arm's clockwise and counterclockwise targets, and frames 2 and 3
	 * mark the forearm's, as paint assigns them.
	 */
	private static Sprite aimMarker;
	/**
	 * On-screen buttons. The pointer handlers map left, right, up and down to key codes 18, 16, 15
	 * and 17.
	 */
	private static Sprite upButton;
	private static Sprite downButton;
	private static Sprite leftButton;
	private static Sprite rightButton;
	/**
	 * paint indexes this array by how much health is gone: (maxHealth - health) / ((maxHealth +
	 * 300) / 3). With maxHealth 1000 the divisor is 433, so health 1000 picks 0, health 500 picks
	 * 1 and health 0 picks 2.
	 */
	private static int[] healthColors = {65280, 16776960, 16711680};
	public boolean paused;
	public boolean levelComplete;
	/**
	 * Static, so update on any instance does nothing while a load is running; load clears it first
	 * and sets it last.
	 */
	private static boolean initialized;
	/**
	 * Gradient colors set by loadLevelFile together with backgroundTile.
	 */
	private int backgroundTopColor;
	private int backgroundBottomColor;
	/**
	 * Half the sprite widths, used to center the tip and joint sprites on their points.
	 */
	private int tipRadius;
	private int jointRadius;
	/**
	 * Alternates between 0 and 1 every three frames while a target is held, animating tipSprite.
	 */
	private int tipFrame;
	/**
	 * Direction from the pivot to the tip, along the bisector of the bend; update derives it from
	 * armAngle and bendAngle.
	 */
	private int tipDirection;
	/**
	 * Angles are degrees from 0 to 359. pointAt shows that 0 points up and angles grow clockwise
	 * on screen. bendAngle is the forearm's turn relative to the upper arm, so 0 is straight and
	 * 180 folds the tip back onto the pivot.
	 */
	private int bendAngle;
	private int armAngle;
	/**
	 * Degrees per frame. keyPressed sets the sign, and update rewrites the size every frame from
	 * the turbo and slow-zone state.
	 */
	private int armSpeed;
	private int bendSpeed;
	/**
	 * Level clock counted in update ticks; every power-up, health, marker and spawn timer compares
	 * against it.
	 */
	private FrameCounter frameCounter;
	/**
	 * Screen positions recomputed from the angles on each update; handleCollision can put them
	 * back to the previous frame's values.
	 */
	private Point elbow;
	private Point tip;
	/**
	 * Points 25 degrees either side of the current arm or forearm direction, where paint draws the
	 * aim markers.
	 */
	private Point elbowMarkerCcw;
	private Point elbowMarkerCw;
	private Point armMarkerCcw;
	private Point armMarkerCw;
	/**
	 * Points earned in this level only, while score carries the running total taken from
	 * GameState.
	 */
	private int earnedPoints;
	public int health;
	/**
	 * Seconds remaining. In modes 1 and 3 it counts down once every 15 frames, and the result
	 * tally later drains it into the time bonus.
	 */
	public int timeLeft;
	/**
	 * Counts up alongside the timeLeft countdown and is added to GameState.totalTime when the
	 * level ends.
	 */
	private int elapsedSeconds;
	public Tutorial tutorial;
	/**
	 * Like bottomBar, set outside this class. Text widths treat fontSprite.getWidth() - 1 as one
	 * glyph.
	 */
	public static Sprite fontSprite;
	/**
	 * Every level object in paint order. Modes 2 and 3 insert nine generated actors after the
	 * leading pivot and zone objects.
	 */
	private GameActor[] objects;
	/**
	 * Modes 2 and 3 only: the objects of types 2 and 15, which random placement must avoid.
	 */
	private GameActor[] obstacles;
	/**
	 * Three reusable pickup actors, one for each bit of bonusMask (1, 2 and 4).
	 */
	private GameActor[] bonusSlots;
	/**
	 * Entries 0 to 2 are targets and entries 3 to 5 their partners; entry i pairs with entry i +
	 * 3.
	 */
	private GameActor[] targetPairs;
	// sine of 0..90 degrees, scaled by 65536
	private static int[] sineTable = {0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742,
			15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767,
			31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695,
			45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578,
			56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672,
			62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496,
			65526, 65536};
	/**
	 * Frame at which each timed effect began; update ends an effect once more than 80 frames have
	 * passed.
	 */
	private int barrierBonusStart;
	private int turboStart;
	private int reverseStart;
	private int timedBonusStart;
	private int shieldStart;
	/**
	 * Health changes apply only when more than two frames have passed since this tick, which means
	 * once every three frames.
	 */
	private int lastHealthTick;
	private int lastTipFrameTick;
	/**
	 * Starts at -100 so that paint's shake test (fewer than 12 frames since a hit) is false on the
	 * first frames.
	 */
	private int lastHitTick;
	/**
	 * Shared by placement, spark shapes and screen shake; seeded from the clock.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * Pivot-to-tip distance for two 48-pixel segments: 96 * |sin((bendAngle - 180) / 2)|. This is
	 * 96 when the arm is straight and 0 when it is folded.
	 */
	private int tipDistance;
	/**
	 * True when the last accepted key was a bend key. update then places the tip from the elbow
	 * instead of from the pivot.
	 */
	private boolean bending;
	/**
	 * Set by an accepted key press and cleared on release. While it is true, further presses are
	 * ignored and health drains.
	 */
	private boolean moving;
	/**
	 * Set by handleCollision's blocking branch; update then records lastHitTick, which starts the
	 * shake.
	 */
	private boolean hitThisFrame;
	private boolean turboActive;
	/**
	 * Set when the tip picks up a target. Only one target can be held at a time, and
	 * clearHoldingTarget resets the flag.
	 */
	private boolean holdingTarget;
	private boolean timedBonusActive;
	private boolean shieldActive;
	private boolean barrierBonusActive;
	private boolean crashed;
	/**
	 * 1 normally, and -1 for 80 frames after the tip or elbow touches a type-17 zone, which
	 * reverses every key direction.
	 */
	private byte controlDirection;
	/**
	 * Set by contact with a type-16 zone. update reads them in its speed step before clearing
	 * them, so they slow the frame after the contact.
	 */
	private boolean elbowSlowed;
	private boolean tipSlowed;
	/**
	 * True after levels 10 and 20; the result screen then shows rewardBox and skips the tally.
	 */
	public boolean rewardUnlocked;
	/**
	 * Flips every eight frames while markers are shown. It alternates between the arm and forearm
	 * markers, or blinks the single tutorial marker.
	 */
	public boolean markerToggle;
	private int lastMarkerToggle;
	/**
	 * Set through setInputDisabled. While it is true, key presses are ignored, speeds are zeroed
	 * and spark drain stops.
	 */
	private boolean inputDisabled;
	/**
	 * update checks this so the level-1 tutorial can continue once the requested key has been
	 * released.
	 */
	private int lastReleasedKey;
	/**
	 * Modes 2 and 3: true while update is placing targets and bonuses; it turns false once all
	 * three slots are shown.
	 */
	private boolean spawningBonuses;
	/**
	 * Bits 1, 2 and 4 mark bonusSlots 0, 1 and 2 as shown during the current spawn round.
	 */
	private int bonusMask;
	/**
	 * Up to three live spark effects. sparkPoints holds where handleCollision placed each one, and
	 * entries 0 to sparkCount - 1 are filled.
	 */
	private LightningBolt[] sparks;
	private Point[] sparkPoints;
	private int sparkCount;
	/**
	 * The arm state from the last frame, saved at the end of each update so that
	 * restorePreviousPosition can undo a blocked move.
	 */
	private Point previousElbow = new Point(this, 0, 0);
	private Point previousTip = new Point(this, 0, 0);
	private int previousArmAngle;
	private int previousTipDirection;
	private int previousBendAngle;
	/**
	 * A new bonus appears only after more than bonusSpawnInterval frames have passed. The interval
	 * grows by 4 each round, up to 80.
	 */
	private int lastBonusSpawn;
	private int bonusSpawnInterval;
	/**
	 * Pairs placed per round: (bonusSpawnInterval - 1) / 32 + 1. This gives 1 for intervals 16 to
	 * 32, 2 for 33 to 64 and 3 from 65 on.
	 */
	private int targetPairCount;
	/**
	 * In mode 1, the number of targets in the level. In modes 2 and 3, the targets left this
	 * round; reaching 0 starts a new round.
	 */
	private int remainingTargets;
	/**
	 * One flag per target frame. Placement marks the frames it takes, and handleCollision reads
	 * the flags when a partner is touched.
	 */
	private boolean[] usedTargetFrames;
	/**
	 * paint's random offset for this frame, undone before the HUD is drawn.
	 */
	private int shakeX;
	private int shakeY;
	/**
	 * False until the first play frame has been painted; until then update runs the simulation
	 * even when paused.
	 */
	private boolean painted;
	/**
	 * Handshake: update sets it after a step and paint clears it after drawing, so each step is
	 * drawn at most once.
	 */
	public boolean frameReady;
	/**
	 * Title text for the result screen, wrapped by prepareResults.
	 */
	public String[] resultLines;
	public MessageQueue messageQueue;
	/**
	 * 1 is play, 2 is the shop menu and 3 is the result screen; update and paint branch on it.
	 */
	public int screenState;
	/**
	 * Result tally. The time and health bonuses grow by 5 per step up to 250, and levelBonus,
	 * resultScore and resultTotal are recomputed from them at each step.
	 */
	private int timeBonus;
	private int healthBonus;
	private int levelBonus;
	private int resultScore;
	private int resultTotal;
	private int resultTime;
	private int resultStep;
	/**
	 * Separate clock for the result animation, started by prepareResults.
	 */
	private FrameCounter resultCounter;
	private int resultStartTick;
	public int score;
	/**
	 * Screen position of the arm's pivot. It is taken from the level file's first object and is
	 * static so other classes can read it.
	 */
	public static int pivotX;
	public TextMenu rewardBox;
	private boolean gameOver;
	public static int pivotY;
	/**
	 * HUD icon positions computed in load. The Narrow variants are used in mode 2, which has no
	 * time icon.
	 */
	private static int scoreIconX;
	private static int scoreIconXNarrow;
	private static int healthIconX;
	private static int healthIconXNarrow;
	private static int timeIconX;
	private static int scoreIconY;
	private static int healthIconY;
	private static int timeIconY;
	/**
	 * Power-up indicators. handleCollision and onEvent call show on them, and update advances them
	 * every frame.
	 */
	private CornerBlinker shieldIcon;
	private CornerBlinker barrierBonusIcon;
	private CornerBlinker turboIcon;
	private CornerBlinker timedBonusIcon;
	/**
	 * Result panel layout set by prepareResults; the row gap is a tenth of the screen height.
	 */
	private static int resultRowSpacing;
	private static int resultPanelHeight;
	private static int resultPanelPadding;
	/**
	 * Read and written only through usedCornersOf and setUsedCorners.
	 */
	private int usedCorners;
	/**
	 * The key accepted by keyPressed, or -1. pointerDragged hands it to lastReleasedKey when the
	 * finger leaves every button.
	 */
	private int pressedKey = -1;
	/**
	 * Shop menu shown in screen state 2; it is built in load.
	 */
	public ShopMenu menu;
	public boolean shopOpen;
	public boolean forceInput;

	/**
	 * Resets the per-level state, restores the GameState values saved by prepareResults, creates
	 * the sprites, reads the level file and sets up mode-specific content, raising
	 * GameScreen.loadProgress from 10 to 100. The order matters: button and icon positions need
	 * bottomBar, the radii need the joint sprites, layout needs the pivot read from the file, and
	 * the mode 2/3 setup must place the arm before placeBonus tests spots against tipSprite.
	 */
	public final void load(int level)
	{
		GameScreen.softkeyHidden = false;
		// Cleared first so that update does nothing while the fields are half rebuilt.
		initialized = false;
		gameOver = false;
		// Restores the state saved when the last level was completed, so changes made during an
		// attempt that did not finish are dropped.
		GameState.regenEnabled = GameState.savedRegenEnabled;
		GameState.armStyle = GameState.savedArmStyle;
		GameState.armUpgrade = GameState.savedArmUpgrade;
		GameState.powerUpHintShown = GameState.savedPowerUpHintShown;
		GameState.sparkHintShown = GameState.savedSparkHintShown;
		GameScreen.rightSoftkeyEnabled = true;
		painted = false;
		paused = false;
		// Every level starts with 90 seconds and, a few lines below, at full health.
		timeLeft = 90;
		elapsedSeconds = 0;
		lastHitTick = -100;
		lastHealthTick = 0;
		tipFrame = 0;
		lastTipFrameTick = 0;
		earnedPoints = 0;
		score = GameState.score;
		health = maxHealth;
		controlDirection = 1;
		lastMarkerToggle = 0;
		markerToggle = false;
		spawningBonuses = false;
		frameReady = false;
		shieldActive = false;
		holdingTarget = false;
		timedBonusActive = false;
		crashed = false;
		turboActive = false;
		barrierBonusActive = false;
		elbowSlowed = false;
		tipSlowed = false;
		hitThisFrame = false;
		bending = false;
		moving = false;
		rewardUnlocked = false;
		sparkCount = 0;
		sparks = new LightningBolt[3];
		sparkPoints = new Point[3];
		messageQueue = new MessageQueue(this);
		GameScreen.loadProgress = 10;
		// armStyle below 1 and armStyle 1 to 2 share a pivot image but differ in joint and tip
		// images; 3 and above use a separate set.
		if (GameState.armStyle < 3)
		{
			if (GameState.armStyle < 1)
			{
				pivotJointSprite = GameScreen.createSprite(54);
				elbowSprite = GameScreen.createSprite(54);
				tipSprite = GameScreen.createSprite(40);
			}
			else
			{
				pivotJointSprite = GameScreen.createSprite(53);
				elbowSprite = GameScreen.createSprite(53);
				tipSprite = GameScreen.createSprite(39);
			}
			pivotSprite = GameScreen.createSprite(41);
		}
		else
		{
			pivotJointSprite = GameScreen.createSprite(52);
			elbowSprite = GameScreen.createSprite(52);
			tipSprite = GameScreen.createSprite(38);
			pivotSprite = GameScreen.createSprite(29);
		}
		GameScreen.loadProgress = 20;
		scoreIcon = GameScreen.createSprite(55);
		healthIcon = GameScreen.createSprite(56);
		timeIcon = GameScreen.createSprite(51);
		GameScreen.createSprite(47);
		aimMarker = GameScreen.createSprite(46);
		GameScreen.loadProgress = 30;
		upButton = GameScreen.createSprite(44);
		downButton = GameScreen.createSprite(45);
		leftButton = GameScreen.createSprite(43);
		rightButton = GameScreen.createSprite(42);
		// The buttons form a cross above the bottom bar: up and down are centered, and left and
		// right span 110 pixels edge to edge. On a 240-wide screen, left starts at x 65 and right
		// ends at x 175.
		upButton.setPosition((GameScreen.screenWidth - upButton.getWidth()) / 2,
				GameScreen.screenHeight - bottomBar.getHeight() - 2 * (upButton.getHeight() + 5));
		downButton.setPosition((GameScreen.screenWidth - upButton.getWidth()) / 2,
				GameScreen.screenHeight - bottomBar.getHeight() - upButton.getHeight() - 1);
		leftButton.setPosition((GameScreen.screenWidth - 110) / 2,
				GameScreen.screenHeight - bottomBar.getHeight() - 2 * upButton.getHeight() + 10);
		rightButton.setPosition((GameScreen.screenWidth + 110) / 2 - rightButton.getWidth(),
				GameScreen.screenHeight - bottomBar.getHeight() - 2 * upButton.getHeight() + 10);
		// Centers the icon and a ShopMenu row of text below it inside the bottom bar, leaving 3
		// pixels between them.
		int iconY = GameScreen.screenHeight - bottomBar.getHeight()
				+ (bottomBar.getHeight() - 3 - scoreIcon.getHeight() - ShopMenu.rowHeight) / 2;
		timeIconY = iconY;
		healthIconY = iconY;
		scoreIconY = iconY;
		// Icons sit at 22%, 46% and 70% of the width, and the narrow positions move score and
		// health a fifteenth of the width inward. On a 240-wide screen, score is at 52 (narrow
		// 68), time at 110 and health at 168 (narrow 152).
		scoreIconXNarrow = (scoreIconX = GameScreen.screenWidth * 22 / 100) + GameScreen.screenWidth / 15;
		healthIconXNarrow = (healthIconX = GameScreen.screenWidth * 70 / 100) - GameScreen.screenWidth / 15;
		timeIconX = GameScreen.screenWidth * 46 / 100;
		tipRadius = tipSprite.getWidth() >> 1;
		jointRadius = pivotJointSprite.getWidth() >> 1;
		bendAngle = 0;
		armAngle = 0;
		tipDirection = 0;
		armSpeed = 0;
		bendSpeed = 0;
		elbow = new Point(this, 0, 0);
		tip = new Point(this, 0, 0);
		previousElbow = new Point(this, 0, 0);
		previousTip = new Point(this, 0, 0);
		previousArmAngle = 0;
		previousTipDirection = 0;
		previousBendAngle = 0;
		elbowMarkerCcw = new Point(this, 0, 0);
		elbowMarkerCw = new Point(this, 0, 0);
		armMarkerCcw = new Point(this, 0, 0);
		armMarkerCw = new Point(this, 0, 0);
		GameScreen.arrowSprite.setFrame(0);
		bottomBar.setPosition(0, GameScreen.screenHeight - bottomBar.getHeight());
		menu = new ShopMenu(GameScreen.screenWidth, null);
		menu.buildItems();
		GameScreen.loadProgress = 40;
		// Mode 1 zero-pads levels to two digits, so level 5 reads level05.lev and level 12 reads
		// level12.lev; modes 3 and 2 put a single 0 before the number.
		if (GameState.gameMode == 1)
		{
			loadLevelFile("level" + (level < 10 ? "0" + level : String.valueOf(level)) + ".lev");
		}
		else if (GameState.gameMode == 3)
		{
			loadLevelFile("time0" + level + ".lev");
		}
		else
		{
			loadLevelFile("survival0" + level + ".lev");
		}
		// Five flags, one per target frame; all start unused.
		usedTargetFrames = new boolean[5];
		for (int i = 0; i < usedTargetFrames.length; i++)
		{
			usedTargetFrames[i] = false;
		}
		GameScreen.createSprite(33);
		// layout positions the pivot and joint sprites from pivotX and pivotY, which loadLevelFile
		// has just set.
		layout();
		switch (GameState.gameMode)
		{
			case 1:
			{
				// Mode 1 counts the targets (types 22 to 26) that the level contains.
				remainingTargets = 0;
				for (int i = 0; i < objects.length; i++)
				{
					switch (objects[i].type)
					{
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							remainingTargets++;
							break;
						default:
							break;
					}
				}
				tutorial = new Tutorial();
				tutorial.reset();
				GameScreen.loadProgress = 90;
				// Past level 1, the tutorial is given all the objects through prepareHints; level
				// 1 instead gets one target and one partner.
				if (GameState.currentLevel > 1)
				{
					tutorial.prepareHints(objects);
					break;
				}
				// Later matches overwrite earlier ones, so the pair ends up holding the last
				// target and the last partner in array order.
				GameActor[] pair = new GameActor[2];
				for (int i = 0; i < objects.length; i++)
				{
					switch (objects[i].type)
					{
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							pair[0] = objects[i];
							break;
						case 27:
						case 28:
						case 29:
						case 30:
						case 31:
							pair[1] = objects[i];
							break;
						default:
							break;
					}
				}
				tutorial.setHintObjects(pair);
				tutorial.next();
				break;
			}
			case 2:
			case 3:
			{
				// Modes 2 and 3 mark the power-up hint as seen and open tutorial message 0.
				GameState.powerUpHintShown = true;
				tutorial = new Tutorial();
				tutorial.active = true;
				tutorial.show(0);
				bonusSpawnInterval = 16;
				// Places the arm from the file's angles now, because placeBonus below rejects
				// spots that collide with tipSprite.
				tipDistance = Math.abs(sinTimes((bendAngle - 180) / 2, 96));
				elbow = pointAt(pivotX, pivotY, 48, armAngle);
				tip = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle) % 360);
				tipSprite.setPosition(tip.x - tipRadius, tip.y - tipRadius);
				GameScreen.loadProgress = 90;
				// Collects the objects of types 2 and 15 into obstacles, which every random
				// placement loop avoids.
				GameActor[] found = new GameActor[objects.length];
				int count = 0;
				for (int i = 0; i < objects.length; i++)
				{
					switch (objects[i].type)
					{
						case 2:
						case 15:
							found[count] = objects[i];
							count++;
							break;
						default:
							break;
					}
				}
				obstacles = new GameActor[count];
				for (int i = 0; i < count; i++)
				{
					obstacles[i] = found[i];
				}
				// the nine generated objects go right after the leading pivot and zone objects
				int insertAt;
				// Stops at the first object that is not of type 1, 16 or 17. Because paint draws
				// in array order, the generated actors appear above those leading objects and
				// below the rest.
				for (insertAt = 0; insertAt < objects.length
						&& (objects[insertAt].type == 1 || objects[insertAt].type == 17 || objects[insertAt].type == 16); insertAt++)
				{
				}
				int length = objects.length;
				GameActor[] oldObjects = objects;
				// Opens a gap of nine entries: three bonus slots, then three targets, then three
				// partners.
				objects = new GameActor[length + 9];
				System.arraycopy(oldObjects, 0, objects, 0, insertAt);
				System.arraycopy(oldObjects, insertAt, objects, insertAt + 9, length - insertAt);
				bonusSlots = new GameActor[3];
				targetPairs = new GameActor[6];
				for (int i = 0; i < 3; i++)
				{
					objects[insertAt + i] = new GameActor(this);
					bonusSlots[i] = objects[insertAt + i];
				}
				for (int i = 0; i < 3; i++)
				{
					objects[insertAt + 3 + i] = new GameActor(this);
					objects[insertAt + 6 + i] = new GameActor(this);
					// Targets get a paired sprite with an overlay, and partners a sprite with an
					// effect sprite. All of them start hidden until a round places them.
					objects[insertAt + 3 + i].spawnPair(GameScreen.createSprite(21), GameScreen.createSprite(8), 0, 0, -1);
					objects[insertAt + 6 + i].spawnSprite(GameScreen.createSprite(22), 0, 0, -1);
					targetPairs[i] = objects[insertAt + 3 + i];
					targetPairs[i + 3] = objects[insertAt + 6 + i];
					targetPairs[i].sprite.setVisible(false);
					GameActor.getOverlay(targetPairs[i]).setVisible(false);
					targetPairs[i + 3].sprite.setVisible(false);
					targetPairs[i + 3].effectSprite.setVisible(false);
				}
				// Moves every sprite to its actor's position so that drawing and collision start
				// from the file coordinates.
				for (int i = 0; i < objects.length; i++)
				{
					if (objects[i].sprite != null)
					{
						objects[i].sprite.setPosition(objects[i].position.x, objects[i].position.y);
					}
				}
				// Creates the pickup and target images in advance; the returned sprites are not
				// kept here.
				GameScreen.createSprite(19);
				GameScreen.createSprite(13);
				GameScreen.createSprite(14);
				GameScreen.createSprite(17);
				GameScreen.createSprite(16);
				GameScreen.loadProgress = 100;
				GameScreen.createSprite(18);
				GameScreen.createSprite(15);
				GameScreen.createSprite(49);
				GameScreen.createSprite(21);
				GameScreen.createSprite(22);
				// These calls give each slot a sprite and a starting kind. The slots are hidden
				// straight away, so the first spawning round in update places them again with its
				// own kinds.
				placeBonus(bonusSlots[0], 1);
				if (GameState.gameMode == 2)
				{
					placeBonus(bonusSlots[1], -1);
				}
				else
				{
					placeBonus(bonusSlots[1], 5);
				}
				placeBonus(bonusSlots[2], -1);
				bonusSlots[0].sprite.setVisible(false);
				bonusSlots[1].sprite.setVisible(false);
				bonusSlots[2].sprite.setVisible(false);
				// With remainingTargets at 0 and spawning switched on, the first update places the
				// first round of targets.
				spawningBonuses = true;
				lastBonusSpawn = 0;
				targetPairCount = 1;
				remainingTargets = 0;
				break;
			}
			default:
				break;
		}
		GameScreen.loadProgress = 100;
		// The image ids match the ones placeBonus uses for the shield, barrier, timed and turbo
		// pickups.
		shieldIcon = new CornerBlinker(this, 16);
		barrierBonusIcon = new CornerBlinker(this, 49);
		timedBonusIcon = new CornerBlinker(this, 18);
		turboIcon = new CornerBlinker(this, 17);
		usedCorners = 0;
		GameScreen.softkeyHidden = false;
		// Play starts in screen state 1, and a fresh FrameCounter restarts every level timer.
		screenState = 1;
		frameCounter = new FrameCounter();
		lastReleasedKey = -1;
		inputDisabled = false;
		initialized = true;
	}

	/**
	 * Releases every image the level may have created, whether or not this level used it, and
	 * drops the sprite, actor and queue references. It needs a completed load, because it calls
	 * menu, tutorial, the icons and messageQueue directly.
	 */
	public final void unload()
	{
		menu.dispose();
		GameScreen.releaseImage(54);
		GameScreen.releaseImage(53);
		GameScreen.releaseImage(52);
		GameScreen.releaseImage(40);
		GameScreen.releaseImage(39);
		GameScreen.releaseImage(38);
		GameScreen.releaseImage(41);
		GameScreen.releaseImage(29);
		GameScreen.releaseImage(5);
		GameScreen.releaseImage(3);
		GameScreen.releaseImage(2);
		GameScreen.releaseImage(32);
		GameScreen.releaseImage(28);
		GameScreen.releaseImage(27);
		GameScreen.releaseImage(31);
		GameScreen.releaseImage(26);
		GameScreen.releaseImage(25);
		GameScreen.releaseImage(30);
		GameScreen.releaseImage(24);
		GameScreen.releaseImage(23);
		GameScreen.releaseImage(19);
		GameScreen.releaseImage(21);
		GameScreen.releaseImage(22);
		GameScreen.releaseImage(56);
		GameScreen.releaseImage(55);
		GameScreen.releaseImage(51);
		GameScreen.releaseImage(48);
		GameScreen.releaseImage(49);
		GameScreen.releaseImage(37);
		GameScreen.releaseImage(4);
		GameScreen.releaseImage(6);
		GameScreen.releaseImage(8);
		GameScreen.releaseImage(13);
		GameScreen.releaseImage(18);
		GameScreen.releaseImage(17);
		GameScreen.releaseImage(16);
		GameScreen.releaseImage(15);
		GameScreen.releaseImage(14);
		GameScreen.releaseImage(12);
		GameScreen.releaseImage(11);
		GameScreen.releaseImage(10);
		GameScreen.releaseImage(46);
		GameScreen.releaseImage(47);
		GameScreen.releaseImage(33);
		GameScreen.releaseImage(45);
		GameScreen.releaseImage(44);
		GameScreen.releaseImage(43);
		GameScreen.releaseImage(42);
		upButton = null;
		downButton = null;
		leftButton = null;
		rightButton = null;
		shieldIcon.sprite = null;
		barrierBonusIcon.sprite = null;
		timedBonusIcon.sprite = null;
		turboIcon.sprite = null;
		tutorial.dispose();
		tutorial = null;
		if (menu != null)
		{
			menu.dispose();
			menu = null;
		}
		rewardBox = null;
		pivotSprite = null;
		pivotJointSprite = null;
		elbowSprite = null;
		tipSprite = null;
		scoreIcon = null;
		healthIcon = null;
		timeIcon = null;
		aimMarker = null;
		// Clears each actor's sprites before dropping the actor itself.
		for (int i = 0; i < objects.length; i++)
		{
			objects[i].sprite = null;
			GameActor.clearOverlay(objects[i], null);
			objects[i].effectSprite = null;
			objects[i] = null;
		}
		objects = null;
		bonusSlots = null;
		obstacles = null;
		elbow = null;
		tip = null;
		sparks = null;
		frameCounter = null;
		MessageQueue queue = messageQueue;
		// Clears ten queue slots, so the queue's message array must hold at least ten entries.
		for (int i = 0; i < 10; i++)
		{
			queue.messages[i] = null;
		}
		queue.messages = null;
		queue.messageLines = null;
		queue.messageTimes = null;
	}

	/**
	 * Shows tutorial message 8192 the first time a power-up is started through onEvent, then marks
	 * the hint as shown so later power-ups skip it.
	 */
	private void showPowerUpHint()
	{
		if (!GameState.powerUpHintShown)
		{
			tutorial.active = true;
			tutorial.awaitingAction = false;
			GameState.powerUpHintShown = true;
			tutorial.show(8192);
		}
	}

	/**
	 * Runs one game step. In state 1 the simulation runs only when the game is not paused and the
	 * tutorial is not holding it, or always before the first paint so that the scene has positions
	 * to draw; otherwise only the tutorial advances. State 2 animates the shop menu, and state 3
	 * steps the result tally. Exceptions are printed and swallowed, which leaves frameReady
	 * unchanged for that step.
	 */
	public final void update()
	{
		// load has not finished, so paint gets nothing new.
		if (!initialized)
		{
			frameReady = false;
			return;
		}
		try
		{
			switch (screenState)
			{
				case 1:
					if (!paused && (!tutorial.active || tutorial.awaitingAction) && screenState != 3 || !painted)
					{
						messageQueue.update();
						// Ages the sparks. The first spark whose life drops under 10 opens the
						// spark hint once and stops the arm. Sparks with negative life are
						// removed, and their owners become able to spark again.
						for (int i = 0; i < sparkCount; i++)
						{
							if (!GameState.sparkHintShown && sparks[i].life < 10)
							{
								tutorial.show(1);
								tutorial.active = true;
								tutorial.awaitingAction = false;
								GameState.sparkHintShown = !GameState.sparkHintShown;
								stopMovement();
							}
							if (sparks[i].life < 0)
							{
								if (sparks[i].owner != null)
								{
									sparks[i].owner.electrified = false;
								}
								sparks[i] = null;
								sparkPoints[i] = null;
								// Shifts the later entries down so that sparks and sparkPoints
								// stay packed in 0 to sparkCount - 1.
								for (int j = i; j < sparkCount - 1; j++)
								{
									sparks[j] = sparks[j + 1];
									sparkPoints[j] = sparkPoints[j + 1];
								}
								sparkCount--;
								sparks[sparkCount] = null;
								sparkPoints[sparkCount] = null;
							}
						}
						// Disabled input freezes the arm every frame, even while a key is held.
						if (inputDisabled)
						{
							armSpeed = 0;
							bendSpeed = 0;
							moving = false;
						}
						// Sets the turn rate: 3 degrees a frame, or 4 with turbo. If the previous
						// frame's collisions left the elbow or tip in a slow zone, the rate is 1,
						// or 2 with turbo because 5 / 2 truncates to 2. Only the sign of the value
						// from keyPressed survives this step.
						if (!elbowSlowed && !tipSlowed || armSpeed == 0)
						{
							if (armSpeed != 0)
							{
								if (turboActive)
								{
									armSpeed = armSpeed > 0 ? 4 : -4;
								}
								else
								{
									armSpeed = armSpeed > 0 ? 3 : -3;
								}
							}
						}
						else if (!turboActive)
						{
							armSpeed = armSpeed > 0 ? 1 : -1;
						}
						else
						{
							armSpeed = (armSpeed > 0 ? 5 : -5) / 2;
						}
						// The bend rate follows the same scheme, but only the tip's slow flag
						// applies: 3 or 4 normally, 1 or 2 in a slow zone. This also replaces the
						// doubled value that keyPressed can set.
						if (tipSlowed && bendSpeed != 0)
						{
							if (bendSpeed < 0)
							{
								bendSpeed = turboActive ? -2 : -1;
							}
							else
							{
								bendSpeed = turboActive ? 2 : 1;
							}
						}
						else if (bendSpeed != 0)
						{
							if (bendSpeed < 0)
							{
								bendSpeed = turboActive ? -4 : -3;
							}
							else
							{
								bendSpeed = turboActive ? 4 : 3;
							}
						}
						// Speeds are at most 4 in size, so adding 360 once is enough to bring a
						// negative angle back into 0 to 359.
						armAngle += armSpeed;
						if (armAngle < 0)
						{
							armAngle += 360;
						}
						armAngle %= 360;
						bendAngle += bendSpeed;
						if (bendAngle < 0)
						{
							bendAngle += 360;
						}
						bendAngle %= 360;
						// The tip lies on the bisector of the bend, half of bendAngle past the
						// arm. From 180 onward the bisector points the other way, hence the extra
						// 180. Example: arm 90 with bend 60 gives direction 120, and arm 90 with
						// bend 300 gives (90 + 150 + 180) % 360 = 60.
						if (bendAngle >= 180)
						{
							tipDirection = (armAngle + bendAngle / 2 + 180) % 360;
						}
						else
						{
							tipDirection = (armAngle + bendAngle / 2) % 360;
						}
						// Worked values: bend 120 gives sinTimes(-30, 96) = -48, so the tip is 48
						// pixels from the pivot; bend 0 gives 96, and bend 180 gives 0.
						tipDistance = Math.abs(sinTimes((bendAngle - 180) / 2, 96));
						elbow = pointAt(pivotX, pivotY, 48, armAngle);
						// While turning, the tip is placed from the pivot along tipDirection;
						// while bending, it is walked out from the elbow. Both describe the same
						// joint up to rounding, and at bend 180 the tip sits exactly on the pivot.
						if (!bending)
						{
							if (bendAngle != 180)
							{
								tip = pointAt(pivotX, pivotY, tipDistance, tipDirection);
							}
							else
							{
								tip.set(pivotX, pivotY);
							}
						}
						else
						{
							tip = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle) % 360);
						}
						// Aim markers are refreshed only while the arm is still, and only in debug
						// mode or during the level-1 tutorial.
						if ((GameScreen.debugMode || GameState.currentLevel == 1 && tutorial != null && tutorial.active) && !moving)
						{
							if (frameCounter.getFrames() - lastMarkerToggle > 7)
							{
								markerToggle = !markerToggle;
								lastMarkerToggle = frameCounter.getFrames();
							}
							if (GameState.currentLevel == 1 && tutorial != null && tutorial.active)
							{
								// Tutorial steps 3 and 4 mark the arm's turn and steps 5 and 6 the
								// forearm's, each 25 degrees either side of the current direction.
								switch (tutorial.getStep() - 2)
								{
									case 1:
									case 2:
										armMarkerCcw = pointAt(pivotX, pivotY, 48, (armAngle + 335) % 360);
										armMarkerCw = pointAt(pivotX, pivotY, 48, (armAngle + 25) % 360);
										break;
									case 3:
									case 4:
										elbowMarkerCcw = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle + 335) % 360);
										elbowMarkerCw = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle + 25) % 360);
										break;
									default:
										break;
								}
							}
							else if (markerToggle)
							{
								elbowMarkerCcw = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle + 335) % 360);
								elbowMarkerCw = pointAt(elbow.x, elbow.y, 48, (armAngle + bendAngle + 25) % 360);
							}
							else
							{
								armMarkerCcw = pointAt(pivotX, pivotY, 48, (armAngle + 335) % 360);
								armMarkerCw = pointAt(pivotX, pivotY, 48, (armAngle + 25) % 360);
							}
						}
						// Sprites are positioned by their top-left corners, so each point is
						// offset by its radius.
						elbowSprite.setPosition(elbow.x - jointRadius, elbow.y - jointRadius);
						tipSprite.setPosition(tip.x - tipRadius, tip.y - tipRadius);
						// Shows message 9 when the queue asks for its idle hint and no tutorial is
						// open.
						if (messageQueue.idleHintPending && !tutorial.active)
						{
							messageQueue.show(9, true);
						}
						for (int i = 0; i < objects.length; i++)
						{
							if (objects[i] != null)
							{
								objects[i].update();
							}
						}
						// Broad phase: the combined quadrant mask of the elbow and tip sprites
						// selects the objects whose stored quadrants share a bit with it and whose
						// sprite is visible or absent.
						int mask = quadrantMask(elbowSprite.getX(), elbowSprite.getY(),
								elbowSprite.getX() + elbowSprite.getWidth(),
								elbowSprite.getY() + elbowSprite.getHeight()) | quadrantMask(tipSprite.getX(),
								tipSprite.getY(), tipSprite.getX() + tipSprite.getWidth(),
								tipSprite.getY() + tipSprite.getHeight());
						GameActor[] found = new GameActor[objects.length];
						int count = 0;
						for (int i = 0; i < objects.length; i++)
						{
							if (objects[i] != null && (objects[i].quadrants & mask) != 0
									&& (objects[i].sprite == null || objects[i].sprite.isVisible()))
							{
								found[count] = objects[i];
								count++;
							}
						}
						GameActor[] nearby = new GameActor[count];
						for (int i = 0; i < count; i++)
						{
							nearby[i] = found[i];
						}
						// Cleared before the tests so that the hit and slow flags describe only
						// this frame's collisions.
						hitThisFrame = false;
						elbowSlowed = false;
						tipSlowed = false;
						for (int i = 0; i < nearby.length; i++)
						{
							// Each joint is tested with two different collision strips, so one
							// object can reach handleCollision twice in a frame. Pickups, crashes
							// and sparks are guarded by flags, and the restore gives the same
							// result when repeated, so the second call changes nothing more.
							tipSprite.defineCollisionRectangle(3, 0, tipRadius + 4, tipSprite.getHeight());
							if (collides(tipSprite, nearby[i]))
							{
								handleCollision(1, nearby[i]);
							}
							tipSprite.defineCollisionRectangle(0, 3, tipSprite.getWidth(), tipRadius + 4);
							if (collides(tipSprite, nearby[i]))
							{
								handleCollision(1, nearby[i]);
							}
							elbowSprite.defineCollisionRectangle(3, 0, jointRadius + 2, elbowSprite.getHeight());
							if (collides(elbowSprite, nearby[i]))
							{
								handleCollision(2, nearby[i]);
							}
							elbowSprite.defineCollisionRectangle(0, 3, elbowSprite.getWidth(), jointRadius + 2);
							if (collides(elbowSprite, nearby[i]))
							{
								handleCollision(2, nearby[i]);
							}
							// Types 2, 3, 14 and 15 are also tested against the arm segments as
							// lines. The upper arm is tested only when the forearm misses, because
							// checkArcCollision returns true on any bounding-box overlap.
							switch (nearby[i].type)
							{
								case 2:
								case 3:
								case 14:
								case 15:
									if (!checkArcCollision(nearby[i], elbow.x, elbow.y, tip.x, tip.y))
									{
										checkArcCollision(nearby[i], pivotX, pivotY, elbow.x, elbow.y);
									}
									break;
								default:
									break;
							}
						}
						// Each electrified object adds sparkHealthDelta to health every frame,
						// unless the shield is up, input is disabled or the level-1 tutorial is
						// open. GameActor.clearDying is then called on every object.
						for (int i = 0; i < objects.length; i++)
						{
							if (objects[i] != null)
							{
								if (objects[i].electrified && (!tutorial.active || GameState.currentLevel != 1) && !shieldActive && !inputDisabled)
								{
									health += sparkHealthDelta;
								}
								GameActor.clearDying(objects[i], false);
							}
						}
						switch (GameState.gameMode)
						{
							case 1:
							case 3:
								// Every third frame, moving without a shield costs 50 health and
								// regeneration gives back 20, capped at maxHealth. With maxHealth
								// 1000 and no regeneration, continuous movement empties health in
								// 60 frames.
								if (frameCounter.getFrames() - lastHealthTick > 2)
								{
									lastHealthTick = frameCounter.getFrames();
									if (!shieldActive && moving && (!tutorial.active || GameState.currentLevel != 1))
									{
										health -= 50;
									}
									if (GameState.regenEnabled && !gameOver)
									{
										health += 20;
										health = Math.min(maxHealth, health);
									}
									health = Math.max(health, 0);
								}
								// The clock ticks on the last frame of each 15-frame cycle. It
								// does not tick during the level-1 tutorial or once any ending
								// message is up.
								if (tutorial.active && GameState.currentLevel == 1 || frameCounter.getFrames() % 15 != 14 || messageQueue.completeShown
										|| messageQueue.timeUpShown || messageQueue.finishing || messageQueue.healthOutShown)
								{
									break;
								}
								timeLeft--;
								elapsedSeconds++;
								break;
							case 2:
								// Survival mode has no clock and no lower clamp here; health at or
								// below 0 is caught by the end check further down.
								if (frameCounter.getFrames() - lastHealthTick > 2)
								{
									lastHealthTick = frameCounter.getFrames();
									if (!shieldActive && moving)
									{
										health -= 50;
									}
									if (GameState.regenEnabled)
									{
										health += 20;
										health = Math.min(maxHealth, health);
									}
								}
								break;
							default:
								break;
						}
						// While a target is held, the tip alternates between frames 0 and 1 every
						// three frames.
						if (holdingTarget && frameCounter.getFrames() - lastTipFrameTick > 2)
						{
							tipFrame++;
							tipFrame %= 2;
							tipSprite.setFrame(tipFrame);
							lastTipFrameTick = frameCounter.getFrames();
						}
						// Each effect lasts while at most 80 frames have passed since it began;
						// reversed controls end the same way.
						if (shieldActive && frameCounter.getFrames() - shieldStart > 80)
						{
							shieldActive = false;
						}
						if (barrierBonusActive && frameCounter.getFrames() - barrierBonusStart > 80)
						{
							barrierBonusActive = false;
						}
						if (turboActive && frameCounter.getFrames() - turboStart > 80)
						{
							turboActive = false;
						}
						if (timedBonusActive && frameCounter.getFrames() - timedBonusStart > 80)
						{
							timedBonusActive = false;
						}
						if (controlDirection < 0 && frameCounter.getFrames() - reverseStart > 80)
						{
							controlDirection = 1;
						}
						if (hitThisFrame)
						{
							lastHitTick = frameCounter.getFrames();
						}
						// spawningBonuses is set only by load's mode 2/3 setup and by
						// enableBonusSpawning, so this block serves only those modes.
						if (spawningBonuses)
						{
							// A new round starts when no targets remain: record which bonus slots
							// are still showing, then place targetPairCount pairs.
							if (remainingTargets == 0)
							{
								bonusMask = 0;
								for (int i = 0; i < bonusSlots.length; i++)
								{
									if (bonusSlots[i].sprite.isVisible())
									{
										switch (i)
										{
											case 0:
												bonusMask |= 1;
												break;
											case 1:
												bonusMask |= 2;
												break;
											case 2:
												bonusMask |= 4;
												break;
											default:
												break;
										}
									}
								}
								for (int i = 0; i < usedTargetFrames.length; i++)
								{
									usedTargetFrames[i] = false;
								}
								for (int i = 0; i < targetPairCount; i++)
								{
									GameActor target = targetPairs[i];
									GameActor partner = targetPairs[i + 3];
									if (target.sprite != null)
									{
										target.sprite.setVisible(true);
										GameActor.getOverlay(target).setVisible(true);
									}
									boolean free;
									do
									{
										free = true;
										// Rejection sampling picks a random spot in a 210-pixel
										// square. The square is centered horizontally, and
										// vertically in the screen height less the bottom bar and
										// 50 pixels. The spot is retried until it clears
										// obstacles, shown bonuses, other shown targets, the
										// pivot, the tip and the corner regions.
										target.position.x = (GameScreen.screenWidth - 210) / 2 + randomInt(210) - target.getWidth() / 2;
										target.position.y = (GameScreen.screenHeight - 210 - bottomBar.getHeight() - 50) / 2 + randomInt(210)
												- target.getHeight() / 2;
										target.sprite.setPosition(target.position.x, target.position.y);
										for (int j = 0; j < obstacles.length && free; j++)
										{
											if (obstacles[j] != target && collides(target.sprite, obstacles[j]))
											{
												free = false;
											}
										}
										for (int j = 0; j < bonusSlots.length && free; j++)
										{
											if (bonusSlots[j].sprite != null && bonusSlots[j].sprite.isVisible()
													&& collides(target.sprite, bonusSlots[j]))
											{
												free = false;
											}
										}
										for (int j = 0; j < targetPairs.length && free; j++)
										{
											if (targetPairs[j].sprite != null && targetPairs[j].sprite.isVisible()
													&& targetPairs[j] != target && collides(target.sprite, targetPairs[j]))
											{
												free = false;
											}
										}
										if (free && collides(pivotSprite, target))
										{
											free = false;
										}
										if (free && collides(tipSprite, target))
										{
											free = false;
										}
										if (free)
										{
											free = isAwayFromCorners(target);
										}
									} while (!free);
									// Stores the quadrant mask for the broad phase and resets the
									// target's animation, pause time and electrified state so it
									// can be reused.
									target.quadrants = quadrantMask(target.position.x, target.position.y,
											target.position.x + target.sprite.getWidth(),
											target.position.y + target.sprite.getHeight());
									target.electrified = false;
									GameActor.resetEffectFrame(target, 0);
									GameActor.resetFrame(target, 0);
									target.effectSprite.setFrame(0);
									GameActor.resetPauseTime(target, 0L);
									if (partner.sprite != null)
									{
										partner.sprite.setVisible(true);
										partner.effectSprite.setVisible(true);
									}
									boolean partnerFree;
									do
									{
										partnerFree = true;
										partner.position.x = (GameScreen.screenWidth - 210) / 2 + randomInt(210) - partner.sprite.getWidth() / 2;
										partner.position.y = (GameScreen.screenHeight - 210 - bottomBar.getHeight() - 50) / 2 + randomInt(210)
												- partner.sprite.getHeight();
										partner.sprite.setPosition(partner.position.x, partner.position.y);
										for (int j = 0; j < obstacles.length && partnerFree; j++)
										{
											if (obstacles[j] != partner && collides(partner.sprite, obstacles[j]))
											{
												partnerFree = false;
											}
										}
										for (int j = 0; j < bonusSlots.length && partnerFree; j++)
										{
											if (bonusSlots[j].sprite != null && bonusSlots[j].sprite.isVisible()
													&& collides(partner.sprite, bonusSlots[j]))
											{
												partnerFree = false;
											}
										}
										for (int j = 0; j < targetPairs.length && partnerFree; j++)
										{
											if (targetPairs[j].sprite != null && targetPairs[j].sprite.isVisible()
													&& targetPairs[j] != partner && collides(partner.sprite, targetPairs[j]))
											{
												partnerFree = false;
											}
										}
										if (partnerFree && collides(pivotSprite, partner))
										{
											partnerFree = false;
										}
										if (partnerFree && collides(tipSprite, partner))
										{
											partnerFree = false;
										}
										// The partner must also avoid its own target, which is
										// already visible.
										if (partnerFree && collides(target.sprite, partner))
										{
											partnerFree = false;
										}
										if (partnerFree)
										{
											partnerFree = isAwayFromCorners(partner);
										}
									} while (!partnerFree);
									partner.quadrants = quadrantMask(partner.position.x, partner.position.y,
											partner.position.x + partner.sprite.getWidth(),
											partner.position.y + partner.sprite.getHeight());
									partner.electrified = false;
									GameActor.resetEffectFrame(partner, 0);
									GameActor.resetPauseTime(partner, 0L);
									GameActor.resetFrame(partner, 0);
									partner.effectSprite.setFrame(0);
									// both halves of a pair share an unused frame
									int frame;
									do
									{
										// Draws random frames from 0 to the sprite's last frame
										// until an unused one comes up. The type follows the
										// frame, 22 to 26 for targets and 27 to 31 for partners,
										// so a pair shares its frame and its types differ by 5.
										frame = randomRange(0, target.sprite.getFrameSequenceLength() - 1);
									} while (usedTargetFrames[frame]);
									usedTargetFrames[frame] = true;
									target.sprite.setFrame(frame);
									target.type = frame + 22;
									partner.sprite.setFrame(frame);
									partner.type = frame + 27;
								}
								// The round's count is the number of pairs placed. The frame flags
								// are cleared, so handleCollision accepts a partner only after its
								// frame has been flagged again.
								remainingTargets = targetPairCount;
								for (int i = 0; i < usedTargetFrames.length; i++)
								{
									usedTargetFrames[i] = false;
								}
							}
							// Once the spawn interval has passed, one missing bonus is added per
							// pass. randomInt(2) yields 0, 1 or 2, which gives bit 1, 2 or 4, and
							// the draw is retried until the bit is not yet set.
							if (frameCounter.getFrames() - lastBonusSpawn > bonusSpawnInterval && (bonusMask & 7) != 7)
							{
								int bit = 0;
								do
								{
									switch (randomInt(2))
									{
										case 0:
											bit = 1;
											break;
										case 1:
											bit = 2;
											break;
										case 2:
											bit = 4;
											break;
										default:
											break;
									}
								} while ((bit & bonusMask) != 0);
								// Slot 1 gets kind 6 outside mode 2 and a random kind in mode 2;
								// slot 2 always gets kind 1.
								switch (bit)
								{
									case 1:
										placeBonus(bonusSlots[0], -1);
										lastBonusSpawn = frameCounter.getFrames();
										bonusMask |= bit;
										break;
									case 2:
										if (GameState.gameMode != 2)
										{
											placeBonus(bonusSlots[1], 6);
										}
										else
										{
											placeBonus(bonusSlots[1], -1);
										}
										bonusMask |= bit;
										lastBonusSpawn = frameCounter.getFrames();
										break;
									case 4:
										placeBonus(bonusSlots[2], 1);
										lastBonusSpawn = frameCounter.getFrames();
										bonusMask |= bit;
										break;
									default:
										break;
								}
							}
							// Once all three bonuses are shown, the round ends: the interval grows
							// by 4, capped at 80, and the next round's pair count follows from it.
							// Starting from 16, the rounds run at 20, 24, 28 and so on, and reach
							// two pairs at 36.
							if ((bonusMask & 7) == 7)
							{
								spawningBonuses = false;
								bonusSpawnInterval += 4;
								bonusSpawnInterval = Math.min(bonusSpawnInterval, 80);
								targetPairCount = (bonusSpawnInterval - 1) / 32 + 1;
							}
						}
						shieldIcon.advance();
						barrierBonusIcon.advance();
						timedBonusIcon.advance();
						turboIcon.advance();
						// Saved after the collisions and any restore, so the next frame's restore
						// returns to this point.
						previousElbow.set(elbow.x, elbow.y);
						previousTip.set(tip.x, tip.y);
						previousArmAngle = armAngle;
						previousTipDirection = tipDirection;
						previousBendAngle = bendAngle;
						frameCounter.tick();
						// When health or time runs out, its message is shown once (tracked by the
						// queue's flags), the value is clamped to 0 and gameOver is set. The
						// second argument to show tells whether the elbow is below the pivot.
						if (health <= 0 || timeLeft < 0 || gameOver)
						{
							if (health <= 0 && !messageQueue.healthOutShown && !messageQueue.finishing)
							{
								messageQueue.show(5, elbow.y > pivotY);
								gameOver = true;
								health = 0;
							}
							if (timeLeft <= 0 && !messageQueue.timeUpShown && !messageQueue.finishing)
							{
								messageQueue.show(4, elbow.y > pivotY);
								gameOver = true;
								timeLeft = 0;
							}
							// Mode 1 adds its seconds and leaves through GameScreen.requestState(3); other
							// modes open the result screen here.
							if (messageQueue.done)
							{
								if (GameState.gameMode == 1)
								{
									GameState.totalTime += elapsedSeconds;
									GameScreen.requestState(3);
								}
								else
								{
									prepareResults();
									screenState = 3;
								}
							}
						}
						// Level-1 tutorial steps 3 to 6 wait for the release of keys 18, 16, 17
						// and 15 in turn, which are left, right, down and up in the pointer
						// mapping.
						if (tutorial != null && tutorial.active && tutorial.awaitingAction)
						{
							switch (tutorial.getStep() - 2)
							{
								case 1:
									if (lastReleasedKey == 18)
									{
										tutorial.awaitingAction = false;
									}
									break;
								case 2:
									if (lastReleasedKey == 16)
									{
										tutorial.awaitingAction = false;
									}
									break;
								case 3:
									if (lastReleasedKey == 17)
									{
										tutorial.awaitingAction = false;
									}
									break;
								case 4:
									if (lastReleasedKey == 15)
									{
										tutorial.awaitingAction = false;
									}
									break;
								default:
									break;
							}
						}
						break;
					}
					// While the tutorial holds the game, only the tutorial advances.
					if (!paused && tutorial != null && tutorial.active && !tutorial.awaitingAction)
					{
						tutorial.update();
					}
					break;
				case 2:
					menu.animate();
					break;
				case 3:
					// Result tally, stepped once per frame after a 20-frame wait. Step 0 turns 2
					// seconds into 5 points per frame: 30 seconds takes 15 frames to reach 0 and a
					// 16th to go below it, for 80 points, followed by another wait. Step 1 drains
					// maxHealth / 50 per frame into 5 points each, capped at 250. Step 2 commits
					// the totals to GameState.
					if (!rewardUnlocked)
					{
						resultCounter.tick();
						if (resultCounter.getFrames() - resultStartTick >= 20)
						{
							switch (resultStep)
							{
								case 0:
									timeBonus += 5;
									timeLeft -= 2;
									timeBonus = Math.min(250, timeBonus);
									levelBonus = timeBonus + healthBonus + earnedPoints;
									resultScore = timeBonus + healthBonus + score;
									resultTotal = GameState.bonusTotal + levelBonus;
									if (timeLeft < 0)
									{
										resultStep++;
										resultStartTick = resultCounter.getFrames();
										timeLeft = 0;
									}
									break;
								case 1:
									healthBonus += 5;
									health -= maxHealth / 50;
									if (health < 0)
									{
										resultStep++;
										health = 0;
									}
									healthBonus = Math.min(250, healthBonus);
									levelBonus = timeBonus + healthBonus + earnedPoints;
									resultScore = timeBonus + healthBonus + score;
									resultTotal = GameState.bonusTotal + levelBonus;
									break;
								case 2:
									GameState.bonusTotal = resultTotal;
									GameState.score = resultScore;
									if (GameState.gameMode == 1)
									{
										GameState.currentLevel++;
										GameState.unlockedLevels = Math.max(GameState.unlockedLevels, GameState.currentLevel);
									}
									levelComplete = true;
									resultStep++;
									break;
								default:
									break;
							}
						}
					}
					break;
				default:
					break;
			}
			// Tells paint a finished step is ready; this runs for every screen state once load has
			// finished.
			frameReady = true;
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Draws the state the last update produced, but only when frameReady is set, and clears the
	 * flag afterwards. The play view draws the objects and the arm under a shake offset, then the
	 * buttons, bottom bar and HUD without it. The result view draws a title box, then either a
	 * tally panel or rewardBox.
	 */
	public final void paint(Graphics graphics)
	{
		try
		{
			if (frameReady)
			{
				switch (screenState)
				{
					case 1:
					{
						painted = true;
						GameScreen.drawGradientFrame(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, backgroundTopColor, backgroundBottomColor, 30, 30, true);
						if (!tutorial.active || tutorial.awaitingAction)
						{
							// Shakes by up to 1 pixel for 12 frames after a hit, or by up to 5
							// pixels for as long as crashed is set.
							if (frameCounter.getFrames() - lastHitTick < 12 && !crashed)
							{
								shakeX = randomRange(-1, 1);
								shakeY = randomRange(-1, 1);
								graphics.translate(shakeX, shakeY);
							}
							else if (crashed)
							{
								shakeX = randomRange(-5, 5);
								shakeY = randomRange(-5, 5);
								graphics.translate(shakeX, shakeY);
							}
							else
							{
								graphics.translate(0, 0);
							}
						}
						if (backgroundTile != null)
						{
							// tiles outward from the middle of the screen
							for (int x = 0; x < GameScreen.centerX; x += backgroundTile.getWidth())
							{
								for (int y = 0; y < GameScreen.screenHeight; y += backgroundTile.getHeight())
								{
									backgroundTile.setPosition(GameScreen.centerX + x, y);
									backgroundTile.paint(graphics);
									backgroundTile.setPosition(GameScreen.centerX - x - backgroundTile.getWidth(), y);
									backgroundTile.paint(graphics);
								}
							}
						}
						// Objects are drawn in array order, with the arm drawn over them.
						for (int i = 0; i < objects.length; i++)
						{
							if (objects[i] != null)
							{
								objects[i].paint(graphics);
							}
						}
						// Each segment is drawn as two random zigzags: first a tight one (step
						// divisor 2) in one color, then a wider-stepped one in the other. The
						// shape changes on every paint.
						drawLightning(graphics, pivotX, pivotY, elbow.x, elbow.y, -1, armAngle, 2);
						drawLightning(graphics, pivotX, pivotY, elbow.x, elbow.y, -256, armAngle, 1);
						drawLightning(graphics, elbow.x, elbow.y, tip.x, tip.y, -1, (armAngle + bendAngle) % 360, 2);
						drawLightning(graphics, elbow.x, elbow.y, tip.x, tip.y, -256, (armAngle + bendAngle) % 360, 1);
						pivotSprite.paint(graphics);
						pivotJointSprite.paint(graphics);
						elbowSprite.paint(graphics);
						tipSprite.paint(graphics);
						// Debug mode shows a pair of markers, either the arm's or the forearm's
						// depending on markerToggle. The level-1 tutorial instead blinks the
						// single marker its step asks for.
						if (GameScreen.debugMode && !moving && (tutorial == null || !tutorial.active || GameState.currentLevel > 1))
						{
							if (markerToggle)
							{
								aimMarker.setPosition(elbowMarkerCcw.x - 5, elbowMarkerCcw.y - 5);
								aimMarker.setFrame(3);
								aimMarker.paint(graphics);
								aimMarker.setPosition(elbowMarkerCw.x - 5, elbowMarkerCw.y - 5);
								aimMarker.setFrame(2);
								aimMarker.paint(graphics);
							}
							else
							{
								aimMarker.setPosition(armMarkerCcw.x - 5, armMarkerCcw.y - 5);
								aimMarker.setFrame(1);
								aimMarker.paint(graphics);
								aimMarker.setPosition(armMarkerCw.x - 5, armMarkerCw.y - 5);
								aimMarker.setFrame(0);
								aimMarker.paint(graphics);
							}
						}
						else if (!moving && tutorial != null && tutorial.active && GameState.currentLevel <= 1)
						{
							switch (tutorial.getStep() - 2)
							{
								case 1:
									if (markerToggle)
									{
										aimMarker.setPosition(armMarkerCcw.x - 5, armMarkerCcw.y - 5);
										aimMarker.setFrame(1);
										aimMarker.paint(graphics);
									}
									break;
								case 2:
									if (markerToggle)
									{
										aimMarker.setPosition(armMarkerCw.x - 5, armMarkerCw.y - 5);
										aimMarker.setFrame(0);
										aimMarker.paint(graphics);
									}
									break;
								case 3:
									if (markerToggle)
									{
										aimMarker.setPosition(elbowMarkerCcw.x - 5, elbowMarkerCcw.y - 5);
										aimMarker.setFrame(3);
										aimMarker.paint(graphics);
									}
									break;
								case 4:
									if (markerToggle)
									{
										aimMarker.setPosition(elbowMarkerCw.x - 5, elbowMarkerCw.y - 5);
										aimMarker.setFrame(2);
										aimMarker.paint(graphics);
									}
									break;
								default:
									break;
							}
						}
						// Sparks are hidden while the tutorial holds the game.
						if (sparks != null && (!tutorial.active || tutorial.awaitingAction))
						{
							for (int i = 0; i < sparkCount; i++)
							{
								sparks[i].paint(graphics);
							}
						}
						// Undoes the shake so that the controls and HUD stay still.
						graphics.translate(-shakeX, -shakeY);
						shakeY = 0;
						shakeX = 0;
						upButton.paint(graphics);
						downButton.paint(graphics);
						leftButton.paint(graphics);
						rightButton.paint(graphics);
						bottomBar.paint(graphics);
						// The left softkey arrow is always drawn; the right one only when it is
						// enabled and not hidden.
						int softkeyY = GameScreen.screenHeight - bottomBar.getHeight()
								+ (bottomBar.getHeight() - GameScreen.arrowSprite.getHeight()) / 2;
						GameScreen.arrowSprite.setFrame(0);
						GameScreen.arrowSprite.setPosition(1, softkeyY);
						GameScreen.arrowSprite.paint(graphics);
						if (GameScreen.rightSoftkeyEnabled && !GameScreen.softkeyHidden)
						{
							GameScreen.arrowSprite.setFrame(3);
							GameScreen.arrowSprite.setPosition(GameScreen.screenWidth - 1 - GameScreen.arrowSprite.getWidth(), softkeyY);
							GameScreen.arrowSprite.paint(graphics);
						}
						switch (GameState.gameMode)
						{
							case 2:
								scoreIcon.setPosition(scoreIconXNarrow, scoreIconY);
								healthIcon.setPosition(healthIconXNarrow, healthIconY);
								break;
							default:
								scoreIcon.setPosition(scoreIconX, scoreIconY);
								timeIcon.setPosition(timeIconX, timeIconY);
								healthIcon.setPosition(healthIconX, healthIconY);
								break;
						}
						healthIcon.paint(graphics);
						scoreIcon.paint(graphics);
						// The time text is centered as four glyphs and the score as five, each
						// glyph being fontSprite.getWidth() - 1 wide.
						if (GameState.gameMode != 2)
						{
							timeIcon.paint(graphics);
							drawText(graphics, formatTime(timeLeft, false),
									timeIcon.getX() + (timeIcon.getWidth() - ((fontSprite.getWidth() - 1) << 2)) / 2,
									timeIcon.getY() + 3 + timeIcon.getHeight(), fontSprite, Graphics.LEFT, -1);
						}
						drawText(graphics, padNumber(score, 5),
								scoreIcon.getX() + (scoreIcon.getWidth() - (fontSprite.getWidth() - 1) * 5) / 2,
								scoreIcon.getY() + 3 + scoreIcon.getHeight(), fontSprite, Graphics.LEFT, -1);
						// Health bar: a 52 by 12 backing, then a fill up to 50 pixels wide scaled
						// by health, so half health draws 25 pixels.
						graphics.setColor(-16777216);
						graphics.fillRect(healthIcon.getX() - 25 - 1 + healthIcon.getWidth() / 2,
								healthIcon.getY() + healthIcon.getHeight() + 2, 52, 12);
						graphics.setColor(healthColors[(maxHealth - health) / ((maxHealth + 300) / 3)]);
						graphics.fillRect(healthIcon.getX() - 25 + healthIcon.getWidth() / 2,
								healthIcon.getY() + healthIcon.getHeight() + 3, 50 * health / maxHealth, 10);
						shieldIcon.paint(graphics);
						barrierBonusIcon.paint(graphics);
						timedBonusIcon.paint(graphics);
						turboIcon.paint(graphics);
						messageQueue.paint(graphics);
						if (tutorial != null && tutorial.active)
						{
							tutorial.paint(graphics);
						}
						break;
					}
					// Shop view: the menu, plus the score icon centered above the bottom bar; -
					// binds tighter than >>, so the x is (width - icon width) / 2.
					case 2:
						menu.paint(graphics);
						scoreIcon.setPosition(GameScreen.screenWidth - scoreIcon.getWidth() >> 1, scoreIconY);
						scoreIcon.paint(graphics);
						drawText(graphics, padNumber(score, 5),
								scoreIcon.getX() + (scoreIcon.getWidth() - (fontSprite.getWidth() - 1) * 5) / 2,
								scoreIcon.getY() + 3 + scoreIcon.getHeight(), fontSprite, Graphics.LEFT, -1);
						break;
					case 3:
					{
						// Result view: the title sits a twentieth of the screen down in a box one
						// row taller than its lines, and the panel is centered in the space
						// between that box and the bottom bar.
						int top = GameScreen.screenHeight / 20;
						GameScreen.drawGradientFrame(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 26316, 3394815, 30, 30, true);
						GameScreen.drawGradientFrame(graphics, 0, top, GameScreen.screenWidth, (ShopMenu.rowHeight + 2) * (resultLines.length + 1), 16635392, 16704256, 10, 10,
								true);
						for (int i = 0; i < resultLines.length; i++)
						{
							drawText(graphics, resultLines[i], (GameScreen.screenWidth - TextMenu.stringWidth(resultLines[i].trim(), fontSprite, -1)) / 2,
									(ShopMenu.rowHeight + 2) / 2 + top + i * (ShopMenu.rowHeight + 2), fontSprite, Graphics.LEFT, -1);
						}
						int panelTop = top + ((ShopMenu.rowHeight + 2) * (resultLines.length + 1) + 20);
						int panelY = panelTop + (GameScreen.screenHeight - panelTop - bottomBar.getHeight() - 6 - resultPanelHeight) / 2;
						GameScreen.drawGradientFrame(graphics, 0, panelY, GameScreen.screenWidth, resultPanelHeight, 16704256, 16742912, 30, 30, true);
						bottomBar.paint(graphics);
						if (levelComplete || rewardUnlocked)
						{
							GameScreen.arrowSprite.setFrame(0);
							GameScreen.arrowSprite.setPosition(1,
									GameScreen.screenHeight - bottomBar.getHeight()
									+ (bottomBar.getHeight() - GameScreen.arrowSprite.getHeight()) / 2);
							GameScreen.arrowSprite.paint(graphics);
						}
						// On levels that unlocked a reward, rewardBox replaces the tally rows.
						if (rewardUnlocked)
						{
							rewardBox.setPosition(0, panelY);
							rewardBox.paint(graphics);
							break;
						}
						// Rows from the top: time (except in mode 2), health, score, and in row
						// index 4 a total. In mode 2 that total is resultTotal; otherwise it is
						// the accumulated play time.
						int row = 0;
						if (GameState.gameMode != 2)
						{
							timeIcon.setPosition(GameScreen.screenWidth / 10, panelY + resultPanelPadding - (timeIcon.getHeight() - ShopMenu.rowHeight) / 2 - 1);
							timeIcon.paint(graphics);
							drawText(graphics, GameScreen.strings[90], timeIcon.getX() + timeIcon.getWidth() + 10, panelY + resultPanelPadding, fontSprite,
									Graphics.LEFT, -1);
							drawText(graphics, formatTime(timeLeft, false), GameScreen.screenWidth * 9 / 10 - 15, panelY + resultPanelPadding, fontSprite, Graphics.RIGHT, -1);
							row++;
						}
						healthIcon.setPosition(GameScreen.screenWidth / 10,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing) - (healthIcon.getHeight() - ShopMenu.rowHeight) / 2 - 1);
						drawText(graphics, GameScreen.strings[91], healthIcon.getX() + healthIcon.getWidth() + 10,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.LEFT, -1);
						// health * 100 / maxHealth shows the remaining percentage, which falls as
						// the tally drains health.
						drawText(graphics, String.valueOf(health * 100 / maxHealth), GameScreen.screenWidth * 9 / 10 - 15,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.RIGHT, -1);
						row++;
						scoreIcon.setPosition(GameScreen.screenWidth / 10,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing) - (scoreIcon.getHeight() - ShopMenu.rowHeight) / 2 - 1);
						drawText(graphics, GameScreen.strings[92], scoreIcon.getX() + scoreIcon.getWidth() + 10,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.LEFT, -1);
						drawText(graphics, String.valueOf(resultScore), GameScreen.screenWidth * 9 / 10 - 15,
								panelY + resultPanelPadding + row * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.RIGHT, -1);
						healthIcon.paint(graphics);
						scoreIcon.paint(graphics);
						if (GameState.gameMode == 2)
						{
							scoreIcon.setPosition(GameScreen.screenWidth / 10,
									panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing) - (scoreIcon.getHeight() - ShopMenu.rowHeight) / 2 - 1);
							scoreIcon.paint(graphics);
							drawText(graphics, GameScreen.strings[93], scoreIcon.getX() + scoreIcon.getWidth() + 10,
									panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.LEFT, -1);
							drawText(graphics, String.valueOf(resultTotal), GameScreen.screenWidth * 9 / 10 - 15,
									panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.RIGHT, -1);
							break;
						}
						timeIcon.setPosition(GameScreen.screenWidth / 10,
								panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing) - (timeIcon.getHeight() - ShopMenu.rowHeight) / 2 - 1);
						timeIcon.paint(graphics);
						drawText(graphics, GameScreen.strings[93], timeIcon.getX() + timeIcon.getWidth() + 10,
								panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.LEFT, -1);
						drawText(graphics, formatTime(resultTime, true), GameScreen.screenWidth * 9 / 10 - 15,
								panelY + resultPanelPadding + 4 * (ShopMenu.rowHeight + resultRowSpacing), fontSprite, Graphics.RIGHT, -1);
						break;
					}
					default:
						break;
				}
				frameReady = false;
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Turns a key code into a speed, and only the first key counts until a release clears moving.
	 * Keys 15 and 17 bend the forearm in opposite directions, and 16 and 18 turn the whole arm.
	 * Each value is multiplied by controlDirection, so reversed controls swap them. The bend speed
	 * is doubled when the arm already turns the other way, and update rescales it on the next
	 * frame.
	 */
	public final void keyPressed(int key)
	{
		if (!inputDisabled)
		{
			switch (key)
			{
				case 15:
					if (!moving)
					{
						bending = true;
						if (armSpeed < 0)
						{
							bendSpeed = 2 * controlDirection * 3;
							break;
						}
						bendSpeed = controlDirection * 3;
						break;
					}
					return;
				case 16:
					if (!moving)
					{
						armSpeed = controlDirection * 3;
						bending = false;
						break;
					}
					return;
				case 17:
					if (!moving)
					{
						bending = true;
						if (armSpeed > 0)
						{
							bendSpeed = -2 * controlDirection * 3;
						}
						else
						{
							bendSpeed = -controlDirection * 3;
						}
						moving = true;
						pressedKey = key;
						return;
					}
					return;
				case 18:
					if (!moving)
					{
						armSpeed = -controlDirection * 3;
						moving = true;
						bending = false;
						pressedKey = key;
						return;
					}
					return;
				default:
					return;
			}
			moving = true;
			pressedKey = key;
		}
	}

	/**
	 * Any release stops the arm. The key is kept for the tutorial checks, and the marker timer
	 * restarts so the marker does not flip straight away.
	 */
	public final void keyReleased(int key)
	{
		stopMovement();
		lastReleasedKey = key;
		lastMarkerToggle = frameCounter.getFrames();
	}

	/**
	 * Inclusive on all four edges, unlike overlaps.
	 */
	private static boolean contains(int x, int y, Sprite sprite)
	{
		if (x >= sprite.getX() && x <= sprite.getX() + sprite.getWidth()
				&& y >= sprite.getY() && y <= sprite.getY() + sprite.getHeight())
		{
			return true;
		}
		return false;
	}

	/**
	 * Maps the on-screen buttons to key codes: left to 18, right to 16, up to 15 and down to 17.
	 * The first matching button wins.
	 */
	protected final void pointerPressed(int x, int y)
	{
		if (contains(x, y, leftButton))
		{
			keyPressed(18);
			return;
		}
		if (contains(x, y, rightButton))
		{
			keyPressed(16);
			return;
		}
		if (contains(x, y, upButton))
		{
			keyPressed(15);
			return;
		}
		if (contains(x, y, downButton))
		{
			keyPressed(17);
		}
	}

	/**
	 * Releases the key of the button under the finger. Off the buttons it only stops the arm and
	 * records no key.
	 */
	protected final void pointerReleased(int x, int y)
	{
		if (contains(x, y, leftButton))
		{
			keyReleased(18);
			return;
		}
		if (contains(x, y, rightButton))
		{
			keyReleased(16);
			return;
		}
		if (contains(x, y, upButton))
		{
			keyReleased(15);
			return;
		}
		if (contains(x, y, downButton))
		{
			keyReleased(17);
			return;
		}
		stopMovement();
	}

	/**
	 * Dragging stops the arm, then presses whichever button is now under the finger. Off every
	 * button, it records the held key as released for the tutorial and forgets it.
	 */
	protected final void pointerDragged(int x, int y)
	{
		stopMovement();
		if (contains(x, y, leftButton))
		{
			keyPressed(18);
			return;
		}
		if (contains(x, y, rightButton))
		{
			keyPressed(16);
			return;
		}
		if (contains(x, y, upButton))
		{
			keyPressed(15);
			return;
		}
		if (contains(x, y, downButton))
		{
			keyPressed(17);
			return;
		}
		lastReleasedKey = pressedKey;
		pressedKey = -1;
	}

	public final void resume()
	{
		paused = false;
	}

	/**
	 * Zeros both speeds and clears moving, which lets the next key press through.
	 */
	public final void stopMovement()
	{
		bendSpeed = 0;
		armSpeed = 0;
		moving = false;
	}

	/**
	 * Returns the arm to where the previous update saved it and repositions the sprites, undoing
	 * this frame's move after a blocking hit.
	 */
	private void restorePreviousPosition()
	{
		armAngle = previousArmAngle;
		bendAngle = previousBendAngle;
		tipDirection = previousTipDirection;
		elbow.set(previousElbow.x, previousElbow.y);
		tip.set(previousTip.x, previousTip.y);
		elbowSprite.setPosition(elbow.x - jointRadius, elbow.y - jointRadius);
		tipSprite.setPosition(tip.x - tipRadius, tip.y - tipRadius);
	}

	/**
	 * Zones (16 and 17) use a fixed 52-pixel square: a hit needs a left or right edge of the
	 * sprite inside its horizontal span and a top or bottom edge inside its vertical span. Types
	 * 14 and 15 against the tip or elbow first need the sprite within 10 pixels, which also starts
	 * the object's shake, and must then hit both a rectangle trimmed 4 pixels top and bottom and
	 * one trimmed 4 pixels left and right, so the corners do not count. Other cases use the
	 * sprites' collision rectangles.
	 */
	private boolean collides(Sprite sprite, GameActor actor)
	{
		switch (actor.type)
		{
			case 16:
			case 17:
				// zones are 52x52 squares
				if ((sprite.getX() >= actor.position.x && sprite.getX() <= actor.position.x + 52 || sprite
						.getX() + sprite.getWidth() >= actor.position.x
						&& sprite.getX() + sprite.getWidth() <= actor.position.x + 52) && (sprite
						.getY() >= actor.position.y && sprite.getY() <= actor.position.y + 52 || sprite.getY()
						+ sprite.getHeight() >= actor.position.y
						&& sprite.getY() + sprite.getHeight() <= actor.position.y + 52))
				{
					return true;
				}
				return false;
			default:
				if (actor.type != 15 && actor.type != 14 || sprite != tipSprite && sprite != elbowSprite)
				{
					return sprite.collidesWith(actor.sprite, false);
				}
				if (overlaps(actor.position.x - 10, actor.position.y - 10, actor.position.x + actor.sprite.getWidth() + 10,
						actor.position.y + actor.sprite.getHeight() + 10, sprite.getX(), sprite.getY(),
						sprite.getX() + sprite.getWidth(),
						sprite.getY() + sprite.getHeight()))
				{
					GameActor.startShake(actor, true);
					GameActor.setShakeTime(actor, frameCounter.getFrames());
					actor.sprite.defineCollisionRectangle(0, 4, actor.sprite.getWidth(), actor.sprite.getHeight() - 8);
					boolean hitsInner = sprite.collidesWith(actor.sprite, false);
					actor.sprite.defineCollisionRectangle(4, 0, actor.sprite.getWidth() - 8, actor.sprite.getHeight());
					boolean hits = hitsInner && sprite.collidesWith(actor.sprite, false);
					// Restores the full rectangle so that later tests on this sprite are
					// unaffected.
					actor.sprite.defineCollisionRectangle(0, 0, actor.sprite.getWidth(), actor.sprite.getHeight());
					return hits;
				}
				return false;
		}
	}

	// part: 1 = tip, 2 = elbow, 0 = arm segment
	private void handleCollision(int part, GameActor actor)
	{
		// Pickups (types 5 to 11, 20 and 21) need the tip, a visible sprite and an uncollected
		// actor; each gives points and its effect once, and a pickup that fails these tests does
		// nothing, so it never blocks. Zones only set flags. Type 15 crashes and undoes the move.
		// Every other type falls to the blocking branch.
		switch (actor.type)
		{
			case 5:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					turboActive = true;
					turboStart = frameCounter.getFrames();
					score += 25;
					earnedPoints += 25;
					turboIcon.show();
					return;
				}
				break;
			case 6:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					timedBonusActive = true;
					timedBonusStart = frameCounter.getFrames();
					score += 25;
					earnedPoints += 25;
					timedBonusIcon.show();
					return;
				}
				break;
			case 7:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					// Heals a quarter of maxHealth, capped at maxHealth.
					health += maxHealth / 4;
					health = Math.min(maxHealth, health);
					score += 25;
					earnedPoints += 25;
					return;
				}
				break;
			case 8:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					shieldActive = true;
					shieldStart = frameCounter.getFrames();
					score += 25;
					earnedPoints += 25;
					shieldIcon.show();
					return;
				}
				break;
			case 9:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					timeLeft += 10;
					score += 25;
					earnedPoints += 25;
					return;
				}
				break;
			case 10:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					actor.collected = true;
					score += 25;
					earnedPoints += 25;
					return;
				}
				break;
			case 11:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					score += 100;
					earnedPoints += 100;
					actor.collected = true;
					return;
				}
				break;
			case 15:
				// The crash message shows once per crash; clearCrashed allows the next one.
				if (!crashed)
				{
					actor.collected = true;
					crashed = true;
					messageQueue.show(6, actor.position.y > pivotY);
				}
				restorePreviousPosition();
				return;
			case 16:
				if (part == 1)
				{
					tipSlowed = true;
					return;
				}
				if (part == 2)
				{
					elbowSlowed = true;
					return;
				}
				break;
			case 17:
				// Only a tip or elbow contact reverses the controls.
				if (part != 1 && part != 2)
				{
					break;
				}
				controlDirection = -1;
				reverseStart = frameCounter.getFrames();
				return;
			case 20:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					GameState.regenEnabled = true;
					actor.collected = true;
					score += 25;
					earnedPoints += 25;
					return;
				}
				break;
			case 21:
				if (part == 1 && actor.sprite.isVisible() && !actor.collected)
				{
					barrierBonusActive = true;
					actor.collected = true;
					barrierBonusStart = frameCounter.getFrames();
					score += 25;
					earnedPoints += 25;
					barrierBonusIcon.show();
					return;
				}
				break;
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				// A target is picked up only when none is already held and the tutorial is not
				// waiting for a key.
				if (part == 1 && actor.sprite.isVisible() && !holdingTarget && !actor.collected && !tutorial.awaitingAction)
				{
					holdingTarget = true;
					actor.collected = true;
					score += 30;
					earnedPoints += 30;
					messageQueue.show(1, actor.position.y > pivotY);
					return;
				}
				break;
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
				// A partner counts only when its frame is flagged in usedTargetFrames, which
				// update clears after each round's placement.
				if (part == 1 && actor.sprite.isVisible() && usedTargetFrames[actor.sprite.getFrame()] && !actor.collected)
				{
					actor.collected = true;
					score += 250;
					earnedPoints += 250;
					messageQueue.show(2, actor.position.y > pivotY);
					return;
				}
				break;
			default:
				// Blocking contact: it is recorded for the shake, can start a spark, and is always
				// followed by restorePreviousPosition.
				hitThisFrame = true;
				switch (actor.type)
				{
					case 14:
						if (!crashed)
						{
							actor.restorePath(false);
							actor.collected = true;
							crashed = true;
							messageQueue.show(6, actor.position.y > pivotY);
						}
						break;
					default:
					{
						// A spark starts only when the object is not already sparking and fewer
						// than three sparks exist.
						if (!actor.electrified && sparkCount < sparks.length)
						{
							int radius;
							Point joint;
							switch (part)
							{
								case 1:
									radius = tipRadius + 1;
									joint = tip;
									break;
								default:
									radius = jointRadius + 1;
									joint = elbow;
									break;
							}
							// the spark goes in the middle of the overlap between joint and object
							if (joint.x - radius >= actor.position.x && joint.x - radius <= actor.position.x + actor.sprite.getWidth())
							{
								if (joint.y - radius >= actor.position.y && joint.y - radius <= actor.position.y + actor.sprite.getHeight())
								{
									sparkPoints[sparkCount] = new Point(this,
											joint.x - radius + (Math.min(actor.position.x + actor.sprite.getWidth(),
											joint.x + radius) - joint.x + radius) / 2,
											joint.y - radius + (Math.min(actor.position.y + actor.sprite.getHeight(),
											joint.y + radius) - joint.y + radius) / 2);
								}
								else if (joint.y + radius >= actor.position.y
										&& joint.y + radius <= actor.position.y + actor.sprite.getHeight())
								{
									sparkPoints[sparkCount] = new Point(this,
											joint.x - radius + (Math.min(actor.position.x + actor.sprite.getWidth(),
											joint.x + radius) - joint.x + radius) / 2, actor.position.y + (joint.y + radius - actor.position.y) / 2);
								}
							}
							else if (joint.x + radius >= actor.position.x
									&& joint.x + radius <= actor.position.x + actor.sprite.getWidth())
							{
								if (joint.y - radius >= actor.position.y && joint.y - radius <= actor.position.y + actor.sprite.getHeight())
								{
									// Example: joint x 100, radius 11, object at x 95. The joint's
									// left edge 89 is outside and its right edge 111 is inside, so
									// x = 95 + (111 - 95) / 2 = 103, the middle of the overlap
									// from 95 to 111.
									sparkPoints[sparkCount] = new Point(this, actor.position.x + (joint.x + radius - actor.position.x) / 2,
											joint.y - radius + (Math.min(actor.position.y + actor.sprite.getHeight(),
											joint.y + radius) - joint.y + radius) / 2);
								}
								else if (joint.y + radius >= actor.position.y
										&& joint.y + radius <= actor.position.y + actor.sprite.getHeight())
								{
									sparkPoints[sparkCount] = new Point(this, actor.position.x + (joint.x + radius - actor.position.x) / 2,
											actor.position.y + (joint.y + radius - actor.position.y) / 2);
								}
							}
							if (sparkPoints[sparkCount] != null)
							{
								sparks[sparkCount] = new LightningBolt(sparkPoints[sparkCount].x, sparkPoints[sparkCount].y, actor);
								sparkCount++;
								actor.electrified = true;
								// The second argument tells the message whether the spark lies
								// below the pivot.
								messageQueue.show(7, sparkPoints[sparkCount - 1].y > pivotY);
							}
						}
						// A type-3 object is sent back along its path unless the barrier bonus is
						// active.
						if (actor.type == 3 && !barrierBonusActive)
						{
							actor.restorePath(false);
						}
						break;
					}
				}
				restorePreviousPosition();
				break;
		}
	}

	// tests the line (x1, y1)-(x2, y2) against the object's bounds
	private boolean checkArcCollision(GameActor actor, int x1, int y1, int x2, int y2)
	{
		// Treats the segment as a line. After a bounding-box test, it intersects the infinite line
		// with the four edge lines of the object's sprite, and counts a hit when any crossing
		// falls within its edge. It returns true whenever the bounding boxes overlap, hit or not.
		int left = actor.sprite.getX();
		int right = actor.sprite.getX() + actor.sprite.getWidth();
		int top = actor.sprite.getY();
		int bottom = actor.sprite.getY() + actor.sprite.getHeight();
		if (Math.max(x1, x2) >= Math.min(left, right) && Math.min(x1, x2) <= Math.max(left, right)
				&& Math.max(y1, y2) >= Math.min(top, bottom) && Math.min(y1, y2) <= Math.max(top, bottom))
		{
			int yAtLeft = lineYAt(x1, x2, y1, y2, left);
			int yAtRight = lineYAt(x1, x2, y1, y2, right);
			int xAtTop = lineXAt(x1, x2, y1, y2, top);
			int xAtBottom = lineXAt(x1, x2, y1, y2, bottom);
			if (yAtLeft >= top && yAtLeft <= bottom || yAtRight >= top && yAtRight <= bottom || xAtTop >= left && xAtTop <= right || xAtBottom >= left && xAtBottom <= right)
			{
				// On a hit, type 3 goes back along its path, and types 14 and 15 run the crash
				// handling with part 0.
				if (actor.type == 3)
				{
					actor.restorePath(false);
				}
				else if (actor.type == 15 || actor.type == 14)
				{
					handleCollision(0, actor);
				}
				// A spark starts at the first crossing found, checking the left, right, top and
				// bottom edges in that order.
				if (sparkCount < sparks.length && !actor.electrified)
				{
					if (yAtLeft >= top && yAtLeft <= bottom)
					{
						sparks[sparkCount] = new LightningBolt(lineXAt(x1, x2, y1, y2, yAtLeft), yAtLeft, actor);
					}
					else if (yAtRight >= top && yAtRight <= bottom)
					{
						sparks[sparkCount] = new LightningBolt(lineXAt(x1, x2, y1, y2, yAtRight), yAtRight, actor);
					}
					else if (xAtTop >= left && xAtTop <= right)
					{
						sparks[sparkCount] = new LightningBolt(xAtTop, lineYAt(x1, x2, y1, y2, xAtTop), actor);
					}
					else if (xAtBottom >= left && xAtBottom <= right)
					{
						sparks[sparkCount] = new LightningBolt(xAtBottom, lineYAt(x1, x2, y1, y2, xAtBottom), actor);
					}
					sparkCount++;
					messageQueue.show(7, sparks[sparkCount - 1].originY > pivotY);
					actor.electrified = true;
				}
			}
			return true;
		}
		return false;
	}

	private static int lineYAt(int x1, int x2, int y1, int y2, int x)
	{
		// Gives y on the line through the two points at the given x, by integer interpolation;
		// vertical lines give 0. Example: (0, 0) to (10, 20) at x 5 gives 10.
		if (x2 - x1 != 0)
		{
			return (y2 - y1) * (x - x1) / (x2 - x1) + y1;
		}
		return 0;
	}

	private static int lineXAt(int x1, int x2, int y1, int y2, int y)
	{
		// Gives x on the line at the given y in the same way; horizontal lines give 0.
		if (y2 - y1 != 0)
		{
			return (y - y1) * (x2 - x1) / (y2 - y1) + x1;
		}
		return 0;
	}

	// draws a zigzag lightning bolt between two points
	private static void drawLightning(Graphics graphics, int x1, int y1, int x2, int y2, int color, int angle, int stepDivisor)
	{
		// Draws a random zigzag from (x1, y1) to (x2, y2). Coordinates are swapped so the walk
		// runs left to right along a mostly horizontal span, and each drawLine swaps them back for
		// steep lines. Each pass moves a local point forward by a step and sideways by 2 to 7
		// pixels, alternating sides, and maps it onto the segment using dx / length and dy /
		// length; angle picks the sign of the y part.
		boolean steep = Math.abs(y1 - y2) > Math.abs(x1 - x2);
		if (steep)
		{
			int swap = x1;
			x1 = y1;
			y1 = swap;
			int swap2 = x2;
			x2 = y2;
			y2 = swap2;
		}
		if (x2 < x1)
		{
			int swap = x2;
			x2 = x1;
			x1 = swap;
			int swap2 = y2;
			y2 = y1;
			y1 = swap2;
		}
		int px = x1;
		int py = y1;
		int side = 1;
		// After the swaps x2 - x1 is never negative, which approxDistance needs because it does
		// not take the absolute value of dx.
		int length = approxDistance(x2 - x1, y2 - y1);
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int direction;
		if (angle >= 0 && angle <= 90 || angle >= 180 && angle <= 270)
		{
			direction = -1;
		}
		else
		{
			direction = 1;
		}
		// The first point is 3 pixels in: firstLength is approxDistance(3, 0) = 3, so lastX and
		// lastY land 3 * dx / length and 3 * dy / length from the start, with y's sign set by
		// direction.
		px += 3;
		graphics.setColor(color);
		int firstLength = approxDistance(px - x1, py - y1);
		int lastX = x1 + dx * (px - x1) / length - (py - y1) * (py - y1) / firstLength;
		int lastY = y1 + direction * (dy * (px - x1) / length + (px - x1) * (py - y1) / firstLength);
		do
		{
			// The amplitude is 2 to 7, and step = amplitude / stepDivisor is at least 1 for
			// divisors 1 and 2. So px grows on every pass and the loop ends.
			int amplitude = Math.abs(random.nextInt()) % 6 + 2;
			int step = amplitude / stepDivisor;
			int stepLength = approxDistance(px + step - x1, py + amplitude * side - y1);
			int peakX = x1 + dx * (px + step - x1) / length - amplitude * (py + amplitude * side - y1) / stepLength;
			int peakY = y1 + direction * (dy * (px + step - x1) / length + (px + step - x1) * (py + amplitude * side - y1) / stepLength);
			if (steep)
			{
				graphics.drawLine(lastY, lastX, peakY, peakX);
			}
			else
			{
				graphics.drawLine(lastX, lastY, peakX, peakY);
			}
			int nextX = px + step;
			int nextY = py + amplitude * side;
			lastX = x1 + dx * (nextX + step - x1) / length - amplitude * (nextY - amplitude * side - y1) / stepLength;
			lastY = y1 + direction * (dy * (nextX + step - x1) / length + (nextX + step - x1) * (nextY - amplitude * side - y1) / stepLength);
			if (steep)
			{
				graphics.drawLine(peakY, peakX, lastY, lastX);
			}
			else
			{
				graphics.drawLine(peakX, peakY, lastX, lastY);
			}
			px = nextX + step;
			py = nextY - amplitude * side;
			side = -side;
		} while (px < x2);
		// The last line joins the final zigzag point to the exact end point.
		if (steep)
		{
			graphics.drawLine(lastY, lastX, y2, x2);
			return;
		}
		graphics.drawLine(lastX, lastY, x2, y2);
	}

	private static int approxDistance(int dx, int dy)
	{
		// Estimates sqrt(dx * dx + dy * dy) without a root by taking the sum and subtracting about
		// 5/8 of the smaller value. Example: dx 30, dy 40 gives 70 - 15 - 7 + 3 = 51, against a
		// true 50.
		int abs = Math.abs(dy);
		int min = Math.min(dx, abs);
		return dx + abs - min / 2 - min / 4 + min / 8;
	}

	private Point pointAt(int x, int y, int length, int angle)
	{
		// Returns the point length pixels from (x, y) in direction angle, which is expected to be
		// 0 to 360. The four axis angles are exact. Other angles aim at the fixed-point target (x
		// + sin * length, y - cos * length) and let pointOnCircle snap onto the circle in octant
		// angle / 45. Example: angle 30 with length 48 aims at (x + 24, y - 41).
		switch (angle)
		{
			case 0:
			case 360:
				return new Point(this, x, y - length);
			case 90:
				return new Point(this, x + length, y);
			case 180:
				return new Point(this, x, y + length);
			case 270:
				return new Point(this, x - length, y);
			default:
				return pointOnCircle(x, y, x + sinTimes(angle, length), y - (sin(angle + 90) * length >> 16), length, angle / 45);
		}
	}

	// walks the circle of the given radius until it meets the line towards the target, then maps it into the octant
	private Point pointOnCircle(int centerX, int centerY, int targetX, int targetY, int radius, int octant)
	{
		// Runs a midpoint-circle walk over the first eighth (circleX rising from 0, circleY
		// falling from radius) alongside a Bresenham walk of the line from the center toward the
		// target, with axes swapped for steep lines. It stops once the line's step count reaches
		// circleY, then mirrors (circleX, circleY) into the requested octant. Octants are numbered
		// clockwise from straight up, like angle / 45 in pointAt; any other number returns null.
		int error = 1 - radius;
		int stepX = 0;
		int stepY = radius * -2;
		int circleX = 0;
		int circleY = radius;
		int lineX = centerX;
		int lineY = centerY;
		boolean steep = Math.abs(centerY - targetY) > Math.abs(lineX - targetX);
		if (steep)
		{
			int swap = lineX;
			lineX = lineY;
			lineY = swap;
			int swap2 = targetX;
			targetX = targetY;
			targetY = swap2;
		}
		int dx = Math.abs(lineX - targetX);
		int dy = Math.abs(lineY - targetY);
		int lineError = -(dx >> 1);
		int lineSteps = 0;
		int steps = 0;
		do
		{
			// Midpoint rule: when error is not negative the circle steps inward in y, and x always
			// advances by one.
			if (error >= 0)
			{
				circleY--;
				stepY += 2;
				error += stepY;
			}
			circleX++;
			stepX += 2;
			error += stepX + 1;
			// Advances the line until its minor-axis count passes circleX or its major-axis count
			// reaches circleY.
			do
			{
				if ((lineError += dy) > 0)
				{
					lineSteps++;
					lineError -= dx;
				}
				steps++;
			} while (lineSteps <= circleX && steps < circleY);
		} while (steps < circleY);
		// Octant 1 swaps the pair, so a walk ending at (10, 46) becomes (centerX + 46, centerY -
		// 10), to the right of the center and slightly above it.
		switch (octant)
		{
			case 0:
				return new Point(this, centerX + circleX, centerY - circleY);
			case 1:
				return new Point(this, centerX + circleY, centerY - circleX);
			case 2:
				return new Point(this, centerX + circleY, centerY + circleX);
			case 3:
				return new Point(this, centerX + circleX, centerY + circleY);
			case 4:
				return new Point(this, centerX - circleX, centerY + circleY);
			case 5:
				return new Point(this, centerX - circleY, centerY + circleX);
			case 6:
				return new Point(this, centerX - circleY, centerY - circleX);
			case 7:
				return new Point(this, centerX - circleX, centerY - circleY);
			default:
				return null;
		}
	}

	private static int sin(int angle)
	{
		// Brings the angle into 0 to 360 and reads the quarter-wave table by symmetry. For
		// example, -90 becomes 270 and returns -65536, and 150 reads sineTable[30].
		if (angle < 0)
		{
			angle += (Math.abs(angle / 360) + 1) * 360;
		}
		else if (angle > 360)
		{
			angle -= angle / 360 * 360;
		}
		if (angle < 91)
		{
			return sineTable[angle];
		}
		if (angle < 181)
		{
			return sineTable[180 - angle];
		}
		if (angle < 271)
		{
			return -sineTable[angle - 180];
		}
		if (angle < 361)
		{
			return -sineTable[360 - angle];
		}
		return 0;
	}

	private static int sinTimes(int angle, int value)
	{
		// Scales value by the sine and drops the 16 fraction bits, so sinTimes(30, 96) = 32768 *
		// 96 >> 16 = 48. The shift rounds negative results down, so sinTimes(-30, 96) is -48 and
		// sinTimes(-1, 96) is -2.
		return sin(angle) * value >> 16;
	}

	public static int randomInt(int max)
	{
		// Returns 0 to max inclusive: the remainder lies between -max and max, and abs folds it.
		// randomInt(2) gives 0, 1 or 2.
		return Math.abs(random.nextInt() % (max + 1));
	}

	public static int randomRange(int min, int max)
	{
		// Inclusive at both ends; randomRange(-5, 5) gives -5 to 5.
		return randomInt(max - min) + min;
	}

	private static String padNumber(int value, int digits)
	{
		// Left-pads with zeros to five characters, so 42 becomes 00042; longer numbers are
		// unchanged.
		String text;
		for (text = String.valueOf(value); text.length() < 5; text = "0" + text)
		{
		}
		return text;
	}

	public static void drawText(Graphics graphics, String text, int x, int y, Sprite font, int anchor, int color)
	{
		// Draws through TextMenu 2 pixels higher than asked, always passing -1 as the color.
		TextMenu.drawText(graphics, text, x, y - 2, font, anchor, -1);
	}

	private void loadLevelFile(String name)
	{
		// Reads the level resource. The layout is a byte count, two shorts for the starting arm
		// and bend angles, then for each object a kind byte, an image index byte and x and y
		// shorts. Kind 1 objects also carry speed, mode and point-count bytes, that many x/y short
		// pairs, and a count byte followed by linked object indices. Any exception, including a
		// missing resource, is printed, and objects stays as far as it was filled.
		try
		{
			// Because of the leading slash, the name is looked up from the root of the
			// application's resources.
			InputStream in = name.getClass().getResourceAsStream("/" + name);
			DataInputStream stream = new DataInputStream(in);
			int type = 0;
			// File coordinates are offset to center a 228 by 247 area horizontally, and vertically
			// in the height above the bottom bar less 50. - binds tighter than >>, so this is
			// (width - 228) / 2, which is 6 on a 240-wide screen.
			int offsetX = GameScreen.screenWidth - 228 >> 1;
			int offsetY = GameScreen.screenHeight - bottomBar.getHeight() - 247 - 50 >> 1;
			// The count is a signed byte, so a level holds at most 127 objects.
			byte count = stream.readByte();
			objects = new GameActor[count];
			for (int i = 0; i < count; i++)
			{
				// All actors exist before any are read, so link indices can refer to objects later
				// in the file.
				objects[i] = new GameActor(this);
			}
			armAngle = stream.readShort();
			bendAngle = stream.readShort();
			int index = 0;
			while (index < count)
			{
				byte kind = stream.readByte();
				byte spriteIndex = stream.readByte();
				short x = stream.readShort();
				short y = stream.readShort();
				// Indices past GameScreen.objectImageIds stand for targets (26..30 become 22..26),
				// partners (31..35 become 27..31) and zones (36 and 37 become 16 and 17).
				if (GameScreen.objectImageIds.length <= spriteIndex)
				{
					switch (spriteIndex)
					{
						case 26:
							type = 22;
							break;
						case 27:
							type = 23;
							break;
						case 28:
							type = 24;
							break;
						case 29:
							type = 25;
							break;
						case 30:
							type = 26;
							break;
						case 31:
							type = 27;
							break;
						case 32:
							type = 28;
							break;
						case 33:
							type = 29;
							break;
						case 34:
							type = 30;
							break;
						case 35:
							type = 31;
							break;
						case 36:
							type = 16;
							break;
						case 37:
							type = 17;
							break;
						default:
							break;
					}
				}
				else
				{
					// Otherwise the image id picks the type. Pivot images also choose the
					// background tile and gradient colors. The listed obstacle images become type
					// 2 when still (kind 0) and 3 when moving (kind 1), and image 37 becomes 15 or
					// 14 the same way.
					switch (GameScreen.objectImageIds[spriteIndex])
					{
						case 2:
							type = 1;
							backgroundTile = GameScreen.createSprite(10);
							backgroundTopColor = 16751103;
							backgroundBottomColor = 13395660;
							break;
						case 3:
							type = 1;
							backgroundTile = GameScreen.createSprite(11);
							backgroundTopColor = 3381504;
							backgroundBottomColor = 52224;
							break;
						case 5:
							type = 1;
							backgroundTile = GameScreen.createSprite(12);
							backgroundTopColor = 26316;
							backgroundBottomColor = 3394815;
							break;
						case 13:
							type = 10;
							break;
						case 14:
							type = 7;
							break;
						case 15:
							type = 9;
							break;
						case 16:
							type = 8;
							break;
						case 17:
							type = 5;
							break;
						case 18:
							type = 6;
							break;
						case 19:
							type = 11;
							break;
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 30:
						case 31:
						case 32:
							if (kind == 0)
							{
								type = 2;
								break;
							}
							if (kind == 1)
							{
								type = 3;
							}
							break;
						case 37:
							if (kind == 0)
							{
								type = 15;
								break;
							}
							if (kind == 1)
							{
								type = 14;
							}
							break;
						case 48:
							type = 20;
							break;
						case 49:
							type = 21;
							break;
						default:
							break;
					}
				}
				// A path object starts at its file position and follows pathLength further points,
				// all offset the same way as the position.
				if (kind == 1)
				{
					byte pathSpeed = stream.readByte();
					byte pathMode = stream.readByte();
					byte pathLength = stream.readByte();
					Point[] path = new Point[pathLength + 1];
					path[0] = new Point(this, x + offsetX, y + offsetY);
					if (pathLength > 0)
					{
						for (int i = 0; i < pathLength; i++)
						{
							short pathX = stream.readShort();
							short pathY = stream.readShort();
							path[i + 1] = new Point(this, pathX + offsetX, pathY + offsetY);
						}
					}
					objects[index].spawnOnPath(GameScreen.createSprite(GameScreen.objectImageIds[spriteIndex]), type, pathSpeed, pathMode, path);
					byte linkCount = stream.readByte();
					for (int i = 0; i < linkCount; i++)
					{
						// Links are read as raw indices into objects.
						objects[index].addChild(objects[stream.readByte()]);
					}
				}
				else
				{
					// Still objects: type 15 gets a second sprite, zones get none, targets and
					// partners use fixed images whatever their index, and everything else uses its
					// own image.
					switch (type)
					{
						case 15:
							objects[index].spawnPair(GameScreen.createSprite(GameScreen.objectImageIds[spriteIndex]), GameScreen.createSprite(6), x + offsetX, y + offsetY, type);
							break;
						case 16:
						case 17:
							objects[index].spawn(x + offsetX, y + offsetY, type);
							break;
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							objects[index].spawnPair(GameScreen.createSprite(21), GameScreen.createSprite(8), x + offsetX, y + offsetY, type);
							break;
						case 27:
						case 28:
						case 29:
						case 30:
						case 31:
							objects[index].spawnSprite(GameScreen.createSprite(22), x + offsetX, y + offsetY, type);
							break;
						default:
							objects[index].spawnSprite(GameScreen.createSprite(GameScreen.objectImageIds[spriteIndex]), x + offsetX, y + offsetY, type);
							// The pivot is read back from objects[0], so pivotX and pivotY match
							// this object only when the pivot is the file's first entry.
							if (type == 1)
							{
								GameScreen.createSprite(4);
								pivotX = objects[0].position.x + objects[0].getWidth() / 2;
								pivotY = objects[0].position.y + objects[0].getHeight() / 2;
							}
							break;
					}
				}
				index++;
				// Progress rises from 40 toward 80 as objects are read.
				GameScreen.loadProgress = 40 + index * 40 / count;
			}
			// make every link go both ways
			for (int i = 0; i < objects.length; i++)
			{
				for (int j = 0; j < objects[i].childCount; j++)
				{
					int k;
					// Looks for object i among the links of child j. If k reaches childCount, i is
					// not there, so it is added.
					for (k = 0; k < objects[i].children[j].childCount && objects[i] != objects[i].children[j].children[k]; k++)
					{
					}
					if (k == objects[i].children[j].childCount)
					{
						objects[i].children[j].addChild(objects[i]);
					}
				}
			}
			stream.close();
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	private static boolean overlaps(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
	{
		// Strict test, so rectangles that only share an edge do not overlap. Both sets of
		// arguments are edge coordinates, not sizes.
		if (left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1)
		{
			return true;
		}
		return false;
	}

	// bit mask of the screen quarters around the pivot that the rectangle touches
	private int quadrantMask(int left, int top, int right, int bottom)
	{
		// Bits relative to the pivot: 8 is upper left, 1 upper right, 2 lower right and 4 lower
		// left. A rectangle across the pivot sets several bits; one entirely above and to the
		// right gives 1.
		int mask = 0;
		if (overlaps(0, 0, pivotX, pivotY, left, top, right, bottom))
		{
			mask = 8;
		}
		if (overlaps(pivotX, 0, GameScreen.screenWidth, pivotY, left, top, right, bottom))
		{
			mask |= 1;
		}
		if (overlaps(0, pivotY, pivotX, GameScreen.screenHeight, left, top, right, bottom))
		{
			mask |= 4;
		}
		if (overlaps(pivotX, pivotY, GameScreen.screenWidth, GameScreen.screenHeight, left, top, right, bottom))
		{
			mask |= 2;
		}
		return mask;
	}

	private void placeBonus(GameActor actor, int kind)
	{
		// Kinds outside 0 to 6 become random: 0 to 5 in mode 2, which leaves out kind 6, the only
		// one that adds time, and 0 to 6 otherwise. Kinds 0 to 6 map to types 11, 7, 5, 8, 6, 21
		// and 9. The sprite is then placed with the same rejection loop used for targets, which
		// here also avoids the other shown slots.
		if (kind < 0 || kind > 6)
		{
			switch (GameState.gameMode)
			{
				case 2:
					kind = randomRange(0, 5);
					break;
				default:
					kind = randomRange(0, 6);
					break;
			}
		}
		switch (kind)
		{
			case 0:
				actor.spawnSprite(GameScreen.createSprite(19), 0, 0, 11);
				break;
			case 1:
				actor.spawnSprite(GameScreen.createSprite(14), 0, 0, 7);
				break;
			case 2:
				actor.spawnSprite(GameScreen.createSprite(17), 0, 0, 5);
				break;
			case 3:
				actor.spawnSprite(GameScreen.createSprite(16), 0, 0, 8);
				break;
			case 4:
				actor.spawnSprite(GameScreen.createSprite(18), 0, 0, 6);
				break;
			case 5:
				actor.spawnSprite(GameScreen.createSprite(49), 0, 0, 21);
				break;
			case 6:
				actor.spawnSprite(GameScreen.createSprite(15), 0, 0, 9);
				break;
			default:
				break;
		}
		// The new sprite's size feeds the placement below.
		actor.sprite.setVisible(true);
		boolean free;
		do
		{
			free = true;
			actor.position.x = (GameScreen.screenWidth - 210) / 2 + randomInt(210) - actor.sprite.getWidth() / 2;
			actor.position.y = (GameScreen.screenHeight - 210 - bottomBar.getHeight() - 50) / 2 + randomInt(210) - actor.sprite.getHeight() / 2;
			actor.sprite.setPosition(actor.position.x, actor.position.y);
			for (int i = 0; i < obstacles.length && free; i++)
			{
				if (collides(actor.sprite, obstacles[i]))
				{
					free = false;
				}
			}
			for (int i = 0; i < bonusSlots.length && free; i++)
			{
				if (bonusSlots[i].sprite != null && bonusSlots[i].sprite.isVisible() && bonusSlots[i] != actor && collides(actor.sprite, bonusSlots[i]))
				{
					free = false;
				}
			}
			for (int i = 0; i < targetPairs.length && free; i++)
			{
				if (targetPairs[i].sprite != null && targetPairs[i].sprite.isVisible() && collides(actor.sprite, targetPairs[i]))
				{
					free = false;
				}
			}
			if (free && collides(pivotSprite, actor))
			{
				free = false;
			}
			if (free && collides(tipSprite, actor))
			{
				free = false;
			}
			if (free)
			{
				free = isAwayFromCorners(actor);
			}
		} while (!free);
		// Stores the quadrant mask for the broad phase and clears the sparking state so the slot
		// starts fresh.
		actor.quadrants = quadrantMask(actor.position.x, actor.position.y, actor.position.x + actor.sprite.getWidth(), actor.position.y + actor.sprite.getHeight());
		actor.electrified = false;
		GameActor.resetEffectFrame(actor, 0);
		GameActor.resetPauseTime(actor, 0L);
	}

	private boolean isAwayFromCorners(GameActor actor)
	{
		// Rejects an actor that overlaps any corner region. Each region runs from 50 pixels beyond
		// the screen corner to 52 pixels inside the matching corner of the 210-pixel placement
		// square.
		int left;
		int right = (left = (GameScreen.screenWidth - 210) / 2) + 210;
		int top;
		int bottom = (top = (GameScreen.screenHeight - 210 - bottomBar.getHeight() - 50) / 2) + 210;
		if (!overlaps(actor.position.x, actor.position.y, actor.position.x + actor.sprite.getWidth(), actor.position.y + actor.sprite.getHeight(), -50,
				-50, left + 52, top + 52) && !overlaps(actor.position.x, actor.position.y, actor.position.x + actor.sprite.getWidth(),
				actor.position.y + actor.sprite.getHeight(), right - 52, -50, GameScreen.screenWidth + 50, top + 52) && !overlaps(actor.position.x, actor.position.y,
				actor.position.x + actor.sprite.getWidth(), actor.position.y + actor.sprite.getHeight(), -50, bottom - 52, left + 52,
				GameScreen.screenHeight + 50) && !overlaps(actor.position.x, actor.position.y, actor.position.x + actor.sprite.getWidth(),
				actor.position.y + actor.sprite.getHeight(), right - 52, bottom - 52, GameScreen.screenWidth + 50, GameScreen.screenHeight + 50))
		{
			return true;
		}
		return false;
	}

	public final void layout()
	{
		// Places the HUD icons for the mode (mode 2 uses the narrow positions and no time icon)
		// and centers the pivot, joint, elbow and tip sprites on their points. pivotX, pivotY,
		// elbow and tip must be set first.
		switch (GameState.gameMode)
		{
			case 2:
				scoreIcon.setPosition(scoreIconXNarrow, scoreIconY);
				healthIcon.setPosition(healthIconXNarrow, healthIconY);
				break;
			default:
				scoreIcon.setPosition(scoreIconX, scoreIconY);
				timeIcon.setPosition(timeIconX, timeIconY);
				healthIcon.setPosition(healthIconX, healthIconY);
				break;
		}
		pivotSprite.setPosition(pivotX - pivotSprite.getWidth() / 2, pivotY - pivotSprite.getHeight() / 2);
		pivotJointSprite.setPosition(pivotX - jointRadius, pivotY - jointRadius);
		elbowSprite.setPosition(elbow.x - jointRadius, elbow.y - jointRadius);
		tipSprite.setPosition(tip.x - tipRadius, tip.y - tipRadius);
	}

	public final void advanceTutorial()
	{
		// Past level 1, state -111 closes the tutorial; otherwise it moves on to the next hint
		// with the current objects. In level 1, state -111 ends the tutorial after the last step,
		// or reopens it with the message and waiting flag at index step - 1 (never below 0). In
		// any other state it advances only when not waiting for a key.
		if (GameState.currentLevel > 1)
		{
			if (tutorial.state == -111)
			{
				tutorial.active = false;
				return;
			}
			tutorial.next();
			tutorial.setHintObjects(objects);
			return;
		}
		if (tutorial.state == -111)
		{
			if (tutorial.getStep() >= Tutorial.stepMessages.length)
			{
				tutorial.active = false;
				return;
			}
			tutorial.show(Tutorial.stepMessages[Math.max(tutorial.getStep() - 1, 0)]);
			tutorial.state = -1;
			tutorial.awaitingAction = Tutorial.stepWaitsForAction[Math.max(tutorial.getStep() - 1, 0)];
			tutorial.closed = false;
			tutorial.active = true;
			return;
		}
		if (!tutorial.awaitingAction)
		{
			tutorial.next();
		}
	}

	public final void onEvent(int event)
	{
		// Applies effects requested by other classes. Event 13 shows the completion message once,
		// adding message 8 on level 40. Event 14 heals a quarter of maxHealth and 15 adds 10
		// seconds. Events 16, 17, 18 and 49 start the shield, turbo, timed and barrier effects;
		// these numbers match the image ids placeBonus uses for those pickups, and the first such
		// event shows the power-up hint.
		switch (event)
		{
			case 13:
				if (!messageQueue.completeShown)
				{
					messageQueue.show(3, true);
					if (GameState.currentLevel == 40)
					{
						messageQueue.show(8, true);
					}
				}
				break;
			case 14:
				health += maxHealth / 4;
				health = Math.min(maxHealth, health);
				return;
			case 15:
				timeLeft += 10;
				return;
			case 16:
				shieldActive = true;
				shieldStart = frameCounter.getFrames();
				shieldIcon.show();
				showPowerUpHint();
				return;
			case 17:
				turboActive = true;
				turboStart = frameCounter.getFrames();
				turboIcon.show();
				showPowerUpHint();
				return;
			case 18:
				timedBonusActive = true;
				timedBonusStart = frameCounter.getFrames();
				timedBonusIcon.show();
				showPowerUpHint();
				return;
			case 49:
				barrierBonusActive = true;
				barrierBonusStart = frameCounter.getFrames();
				barrierBonusIcon.show();
				showPowerUpHint();
				return;
			default:
				break;
		}
	}

	public final void prepareResults()
	{
		// Prepares the result screen: flags a reward on levels 10 and 20, saves the mode 1 state
		// that load restores, wraps the title, resets the tally and lays out the panel. The panel
		// height is the smaller of the free space and five row gaps plus one row. With rowHeight
		// 12 on a 320-pixel screen, the gap is 32, the full height 232 and the padding 22 when the
		// space allows.
		if (GameState.currentLevel == 10 || GameState.currentLevel == 20)
		{
			rewardUnlocked = true;
		}
		switch (GameState.gameMode)
		{
			case 1:
				GameState.savedRegenEnabled = GameState.regenEnabled;
				GameState.savedArmStyle = GameState.armStyle;
				GameState.savedArmUpgrade = GameState.armUpgrade;
				GameState.savedPowerUpHintShown = GameState.powerUpHintShown;
				GameState.savedSparkHintShown = GameState.sparkHintShown;
				// Reward levels replace the level-number title.
				if (rewardUnlocked)
				{
					resultLines = TextMenu.splitLines(GameScreen.strings[76], GameScreen.screenWidth - 10, 2, GameScreen.font, fontSprite);
					break;
				}
				// [NR] in the text is replaced by the level number.
				resultLines = TextMenu.splitLines(TextMenu.replace(GameScreen.strings[94], "[NR]", String.valueOf(GameState.currentLevel)), GameScreen.screenWidth - 10, 2, GameScreen.font, fontSprite);
				break;
			case 2:
				resultLines = TextMenu.splitLines(GameScreen.strings[16], GameScreen.screenWidth - 10, 2, GameScreen.font, fontSprite);
				break;
			case 3:
				resultLines = TextMenu.splitLines(GameScreen.strings[17], GameScreen.screenWidth - 10, 2, GameScreen.font, fontSprite);
				break;
			default:
				break;
		}
		// Mode 2 has no clock, so its tally starts at the health step.
		if (GameState.gameMode != 2)
		{
			resultStep = 0;
		}
		else
		{
			resultStep = 1;
		}
		timeBonus = 0;
		healthBonus = 0;
		levelBonus = earnedPoints;
		resultScore = score;
		// In mode 1 the total builds on the bonus from earlier levels; other modes count only this
		// run.
		if (GameState.gameMode == 1)
		{
			resultTotal = GameState.bonusTotal + earnedPoints;
		}
		else
		{
			resultTotal = earnedPoints;
		}
		// Adds this level's seconds to GameState.totalTime and keeps the sum for the time row.
		resultTime = GameState.totalTime + elapsedSeconds;
		GameState.totalTime = resultTime;
		resultCounter = new FrameCounter();
		resultStartTick = 0;
		levelComplete = false;
		int panelTop = GameScreen.screenHeight / 20 + (ShopMenu.rowHeight + 2) * (resultLines.length + 1) + 20;
		resultRowSpacing = GameScreen.screenHeight / 10;
		resultPanelPadding = ((resultPanelHeight = Math.min(GameScreen.screenHeight - panelTop - bottomBar.getHeight() - 6, 5 * (ShopMenu.rowHeight + resultRowSpacing) + ShopMenu.rowHeight)) - 4 * (ShopMenu.rowHeight + resultRowSpacing)
				- ShopMenu.rowHeight) / 2;
		// Reward levels get a one-item text box the size of the panel, which replaces the tally.
		if (GameState.currentLevel == 10)
		{
			rewardBox = new TextMenu(GameScreen.screenWidth, resultPanelHeight, 1);
			rewardBox.setItems(new String[]{GameScreen.strings[73]}, Graphics.HCENTER);
			return;
		}
		if (GameState.currentLevel == 20)
		{
			rewardBox = new TextMenu(GameScreen.screenWidth, resultPanelHeight, 1);
			rewardBox.setItems(new String[]{GameScreen.strings[72]}, Graphics.HCENTER);
		}
	}

	public static String formatTime(int seconds, boolean withHours)
	{
		// Gives m:ss when there are no hours and withHours is false, and hh:mm:ss otherwise. 125
		// gives 2:05, and 3725 with hours gives 01:02:05. Above 99 hours every field shows 99.
		int totalMinutes = seconds / 60;
		int secs = seconds % 60;
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		if (hours > 99)
		{
			secs = 99;
			minutes = 99;
			hours = 99;
		}
		if (!withHours && hours <= 0)
		{
			return "" + minutes + ":" + (secs < 10 ? "0" + secs : "" + secs);
		}
		return (hours < 10 ? "0" + hours : "" + hours) + ":"
				+ (minutes < 10 ? "0" + minutes : "" + minutes) + ":"
				+ (secs < 10 ? "0" + secs : "" + secs);
	}

	public final void finishResults()
	{
		// Finishes the tally at once with the same steps and caps as update's result state. It
		// commits the totals to GameState, unlocks the next level in mode 1, and sets resultStep
		// to 3, past the last step, so the animated tally stops.
		while (timeLeft > 0 && GameState.gameMode != 2)
		{
			timeBonus += 5;
			timeLeft -= 2;
			timeBonus = Math.min(250, timeBonus);
		}
		timeLeft = 0;
		while (health > 0)
		{
			healthBonus += 5;
			health -= maxHealth / 50;
			healthBonus = Math.min(250, healthBonus);
		}
		health = 0;
		levelBonus = timeBonus + healthBonus + earnedPoints;
		resultScore = timeBonus + healthBonus + score;
		GameState.bonusTotal = resultTotal = GameState.bonusTotal + levelBonus;
		GameState.score = resultScore;
		if (GameState.gameMode == 1)
		{
			GameState.currentLevel++;
			GameState.unlockedLevels = Math.max(GameState.unlockedLevels, GameState.currentLevel);
		}
		levelComplete = true;
		resultStep = 3;
	}

	/**
	 * Static bridges that give other classes access to private level state and methods.
	 */
	static int quadrantMaskOf(StuntBikeLevel level, int left, int top, int right, int bottom)
	{
		return level.quadrantMask(left, top, right, bottom);
	}

	static FrameCounter frameCounterOf(StuntBikeLevel level)
	{
		return level.frameCounter;
	}

	static void showPowerUpHintOf(StuntBikeLevel level)
	{
		level.showPowerUpHint();
	}

	static boolean[] usedTargetFramesOf(StuntBikeLevel level)
	{
		return level.usedTargetFrames;
	}

	/**
	 * Sets holdingTarget to false whatever value is passed, and returns false.
	 */
	static boolean clearHoldingTarget(StuntBikeLevel level, boolean value)
	{
		level.holdingTarget = false;
		return false;
	}

	/**
	 * Returns the count before the decrement; update starts a new round when the count reaches 0.
	 */
	static int decrementRemainingTargets(StuntBikeLevel level)
	{
		return level.remainingTargets--;
	}

	static int remainingTargetsOf(StuntBikeLevel level)
	{
		return level.remainingTargets;
	}

	/**
	 * Turns spawning on whatever value is passed, so update resumes its target and bonus rounds.
	 */
	static boolean enableBonusSpawning(StuntBikeLevel level, boolean value)
	{
		level.spawningBonuses = true;
		return true;
	}

	static boolean isShieldActive(StuntBikeLevel level)
	{
		return level.shieldActive;
	}

	/**
	 * Sets gameOver, which makes update's end check run and stops regeneration in modes 1 and 3.
	 */
	static boolean setGameOver(StuntBikeLevel level, boolean value)
	{
		level.gameOver = true;
		return true;
	}

	/**
	 * Clears crashed, which ends the heavy shake and lets the next crash show its message.
	 */
	static boolean clearCrashed(StuntBikeLevel level, boolean value)
	{
		level.crashed = false;
		return false;
	}

	static boolean isBarrierBonusActive(StuntBikeLevel level)
	{
		return level.barrierBonusActive;
	}

	// point at the given distance from (fromX, fromY) in the direction of (toX, toY)
	static Point pointToward(StuntBikeLevel level, int fromX, int fromY, int toX, int toY, int distance)
	{
		// Returns the point distance pixels from (fromX, fromY) toward (toX, toY). Axis-aligned
		// directions are exact. Otherwise a three-bit code (4 if steep, 1 if heading right, 2 if
		// heading up) is mapped onto pointOnCircle's clockwise octants; for example, steep, right
		// and up is code 7, which maps to octant 0, just right of straight up.
		if (fromX == toX)
		{
			if (toY > fromY)
			{
				return new Point(level, fromX, fromY + distance);
			}
			return new Point(level, fromX, fromY - distance);
		}
		if (fromY == toY)
		{
			if (toX > fromX)
			{
				return new Point(level, fromX + distance, fromY);
			}
			return new Point(level, fromX - distance, fromY);
		}
		int octant = 0;
		if (Math.abs(toX - fromX) < Math.abs(toY - fromY))
		{
			octant += 4;
		}
		if (toX > fromX)
		{
			octant++;
		}
		if (toY < fromY)
		{
			octant += 2;
		}
		switch (octant)
		{
			case 0:
				octant = 5;
				break;
			case 1:
				octant = 2;
				break;
			case 2:
				octant = 6;
				break;
			case 3:
				octant = 1;
				break;
			case 4:
				octant = 4;
				break;
			case 5:
				octant = 3;
				break;
			case 6:
				octant = 7;
				break;
			case 7:
				octant = 0;
				break;
			default:
				break;
		}
		return level.pointOnCircle(fromX, fromY, toX, toY, distance, octant);
	}

	static boolean isTimedBonusActive(StuntBikeLevel level)
	{
		return level.timedBonusActive;
	}

	/**
	 * Stores and returns the value; update and keyPressed read it.
	 */
	static boolean setInputDisabled(StuntBikeLevel level, boolean inputDisabled)
	{
		level.inputDisabled = inputDisabled;
		return inputDisabled;
	}

	static int usedCornersOf(StuntBikeLevel level)
	{
		return level.usedCorners;
	}

	static int setUsedCorners(StuntBikeLevel level, int usedCorners)
	{
		level.usedCorners = usedCorners;
		return usedCorners;
	}

	static int backgroundBottomColorOf(StuntBikeLevel level)
	{
		return level.backgroundBottomColor;
	}

	static int backgroundTopColorOf(StuntBikeLevel level)
	{
		return level.backgroundTopColor;
	}
}
