/*
 * Runs a game canvas's message box, award display and key-combo input, all through static
 * fields. showMessage wraps the text, sets a display time from its length and stores its flag bits
 * in messageFlags, which paintMessage, isDismissReady, isSticky and isFixed read afterwards. selectAward
 * puts the award number in displayedAward, which updateAwardAnimation, drawAward and getAwardCaption switch on;
 * loadAwardSprites must run before drawAward draws the award sprites. detectKeyCombo gathers
 * presses in keyHistory and acts when five match a row of comboSequences.
 */

/*
 * Runs one frame of the whole game flow as a single state machine, with every piece of state
 * shared between frames kept in the static fields below. stepState switches on gameState, and the
 * high byte of that code groups related cases: 0x01xx, 0x02xx/0x03xx, 0x04xx, 0x05xx/0x06xx,
 * 0x07xx and 0x08xx. Inside a case, isStepReady(index, delay) selects the current sub-step,
 * nextStep moves on to the next index, and enterState names the case to run from then on.
 * Cases load round sprites, pick cards and phrases, check answers, credit playerMoney and write
 * the saved record sections. After the switch the method always runs the shared per-frame updates.
 */

/*
 * Runs a five-by-five tile puzzle on a game canvas, with almost all state held in static fields
 * that every method reads and writes, so call order between frames matters. gridCells holds the
 * board, whose markers are redrawn by a phase-driven pattern step and whose cleared lines are
 * scored by evaluateResult. nextGrid and SoftKey.focused hold a separate selection that random or
 * scanning helpers move between available tiles. checkAnswer turns key input or a timeout into
 * answerText and answeredSides bits, depending on currentMode. A flat table drives a falling-star
 * effect, and drawResultScreen plays a timed result sequence keyed on the integer part of
 * fadeLevel.
 */

/*
 * Draws one frame of the game screen into the back buffer: the board grids, the item sprites, the
 * name and money bars, the sliding score panels, the countdown or time bar, the bonus count-up
 * panel and the ranking list. All state is held in static fields that other code sets and these
 * routines read, and most drawing stays inside the board rectangle at (26,11), sized 156 by 80.
 * Routines that narrow the clip or translate the origin save it with pushClip first and restore it
 * with popClip afterwards. startBonus must run before updateBonus and drawBonus, because it sets
 * the target, the step and the opening animation state that they rely on.
 */

/*
 * Runs multi-tap text entry driven by a key bitmask, in two modes: free text kept in typedText,
 * and a puzzle mode where charBuffer holds the target text and '?' marks cells still to fill. A
 * digit key starts or cycles a pending character in compositionText, and that character is written
 * by commitPendingChar when another key, an arrow or a countdown ends it. Scene changes are
 * staged: openScene records the target state, option mask and step count, then repeated
 * runSceneStep calls each do one load or unload step until the count is passed. loadResourceSlot
 * performs the per-slot loads, including parsing the packed record table, whose slots 17, 18 and
 * 19 depend on each other's results and must run in that order.
 */

/*
 * Runs the boot screens and the stacked menu system of a 208 by 208 pixel game canvas, keeping all
 * of its state in static fields. The logo screen, the saved-record screen and the loading bar each
 * run one frame per call, with animFrame and the clock deciding when to move on. initMenu fills
 * menuRowIds with the string ids of the current menu's items. pushMenu and popMenu save and restore
 * menuId and itemIndex in parallel arrays. updateMenuInput moves the cursor or hands the chosen
 * item to executeCommand, and drawMenu paints the visible window of rows plus the soft keys. Menu
 * visibility rests on menuVisible, which menuPending arms one frame after a menu is built.
 */

/*
 * Holds the shared static state of a GameCanvas-based game screen, along with helpers that draw
 * bars, gradients and dividers, deal cards, load phrase sprites and string tables, read packed
 * resources and play MIDI music. Cards come from one of two sources: random draws inside a
 * difficulty band, or a prebuilt deck split into five chunks. Both sources use the usedBits bit
 * set to avoid repeats. All resources are read through one forward-only stream, so
 * loadResourceIndex must run before any seekResource call, and every read advances resourcePos so
 * that later seeks can skip ahead instead of reopening. Music tracks are read once into musicData
 * and then played from memory through an MMAPI Player.
 */

/*
 * Holds the game canvas's shared static toolkit. A state stack notifies updateState whenever a
 * state is entered or left. Little-endian byte helpers serialise eight fixed-offset sections into
 * one 795-byte record in the "Catchphrase" record store. Text comes from "^"-separated string
 * tables addressed by combined ids and is drawn and measured through a single bound SpriteSheet
 * renderer. The rest covers wrapping, number formatting, a clip-rectangle stack and 16.16
 * fixed-point easing. Almost all state is static and shared: saveData caches the record between
 * writes, selectRenderer must bind activeRenderer before any text call, and resourceBytes/resourceLength
 * carry the last resource read. The canvas instance itself only forwards platform callbacks
 * (visibility, keys, thread run) to game routines.
 */

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

  public static long elapsedTime;
  /**
     * Each field below is shared by every static method, so a value set during one frame's update
     * is what the next frame's drawing sees.
     */
  // field declarations
  public static long buzzerDelay;

  public static int correctAnswerProb;

  public static int phraseId;

  public static int mode;
  /**
     * Starts at -1, which reads as no wrong answer picked yet.
     */
  public static int lastWrongAnswerId = -1;

  public static SpriteSheet messageImage;

  public static Animator messageAnimator = new Animator(10);

  public static String[] messageLines;

  public static long messageElapsed;

  public static long displayDuration;

  public static int messageImageSide;

  public static int messageImageX;

  public static SpriteSheet lastMessageImage = null;

  public static int messageCloseStep;

  public static int messageFlags;

    public static int messageChoice = -1;
  /**
     * Last line index of the previous message box (its line count minus one); starts at -1.
     */
  public static int lastLineIndex = -1;
  /** Animator of the award shown. */
  public static Animator awardAnimator;

  public static int lastKey = -1;

  public static SpriteSheet[] slotSprites = new SpriteSheet[2];

  public static boolean answerCheat = false;

  public static int comboKeyCount;

  public static long lastComboKeyTime;
  /**
	 * The four key bits detectKeyCombo watches; each row of comboSequences lists five of them in
	 * press order, and the row index picks the action.
	 */
  public static final int[] comboKeys = { 64, 256, 4096, 16384 };
  /**
     * Five rows of five entries each, where every entry is a single bit value. Each row is the
     * same length as keyHistory, so a row can be compared position by position with the five-slot
     * history. The table is declared final, but only the outer reference is final; the inner
     * arrays can still be changed.
     */
  public static final int[][] comboSequences = { { 256, 256, 4096, 16384, 64 }, { 256, 256, 4096, 16384, 16384 },
    { 256, 256, 4096, 16384, 4096 }, { 256, 256, 4096, 4096, 4096 }, { 64, 64, 256, 4096, 16384 } };
  /**
	 * Keys pressed so far, five slots as long as each row of comboSequences and all zero at first;
	 * comboKeyCount is the next slot to fill and goes back to 0 after five keys or a pause.
	 */
  public static int[] keyHistory = { 0, 0, 0, 0, 0 };
  /** Time at which the game's current state was entered. */
  public static long startTime;

  public static int gridRows;

  public static boolean paused;
  /** Player name, stored in save section 2. */
  public static String userName;

  public static int unlockedLevel;

  public static String opponentName;

  public static String[] menuItems;

  public static int hintIndex;

  public static String[] helpLines;

  public static int animStep;

  public static int gridRows2;

  public static String[] slotLabels;

  public static int cursorY2;

  public static int previousMode;

  public static boolean soundOn;

  public static int tileColumn;

  public static int cursorY3;

  public static int awardIndex;

  public static int awardHighlight;

  public static int awardCount;

  public static int awardSlot;

  public static int awardOffset;

  public static Animator boardSprite;

  public static boolean boardVisible;

  public static String inputText;

  public static Animator unlockAnimator;

  public static int newlyUnlockedLevel;

  public static boolean nameEntered;

  public static boolean firstRun;

  public static int awardValue;
  // Five entries each, stored in save section 7.
  public static short[] savedStates;
  /**
     * Together with savedStates and bestScores, each entry is serialised in this field order as 2+1+4+4+2+2+2+8+4+4
     * = 33 bytes, so five entries take 165 bytes from offset 630 up to the record end at 795.
     */
  public static byte[] savedPhases;

  public static int[] savedPlayerMoney;

  public static int[] savedOpponentMoney;

  public static short[] savedQuestionsAsked;

  public static short[] savedQuestionsSolved;

  public static short[] savedBoardWidths;

  public static long[] savedBestTimes;

  public static int[] savedDeckCursors;

  public static int[] bestScores;
  /** Main game context (the MIDlet). */
  public static GloftCP midlet;

  public static GameScreen instance;

  public static boolean isPaused;

  public static boolean isLoaded;

  public static boolean animating;
  /**
     * Static state shared by every method below; nothing here is per-instance, so all input and
     * loading code works on these fields directly.
     */
  public static long frameStartTime;
  /**
     * Milliseconds for the current frame. stepState adds this value to totalTime on every pass
     * that is not cut short by the exit key. It also adds it to stageTimer while a round is active
     * in case 0x0203.
     */
  public static long deltaMs;

  public static long totalRunTime;

  public static long startedAt;

  public static int displayRows;

  public static int inputCount;

  public static long fpsInterval;

  public static long lastInputTime2;

  public static boolean exitRequested;
  /**
     * Bit flags: bit 1 is set when an answer is resolved in mode 0 (and in case 0x0108), and bit 2
     * when mode 1 times out. Case 0x0109 tests the value against 3.
     */
  public static int answeredSides;

  public static Graphics graphics;

  public static String labelLine1;

  public static String currentText;

  public static boolean isTutorial;

  public static SpriteSheet uiSprite;
  /** Renderers that {@link #selectRenderer} can bind. */
  public static SpriteSheet[] rendererPool;

  public static SpriteSheet headerBanner;

  public static SpriteSheet boardTileSprite;

  public static SpriteSheet fontSmall;

  public static SpriteSheet dialogBox;

  public static SpriteSheet arrowImage;

  public static SpriteSheet cursorSprite;

  public static SpriteSheet levelSlotSprite;

  public static SpriteSheet textBoxSprite;

  public static SpriteSheet boxSprite;

  public static SpriteSheet buttonImage;

  public static SpriteSheet hudSprite;

  public static SpriteSheet bonusSprite;

  public static SpriteSheet roundIntroSheet;

  public static SpriteSheet highAwardSprite;

  public static SpriteSheet lowAwardSprite;

  public static SpriteSheet markSprite;

  public static SpriteSheet buttonSprite;

  public static SpriteSheet awardsSprite;

  public static SpriteSheet barSprite;

  public static SpriteSheet panelSprite;

  public static SpriteSheet avatarSprite;
  /** Logo sprite of the splash screen. */
  public static SpriteSheet splashSprite;

  public static SpriteSheet itemSpriteA;

  public static SpriteSheet arrowSprite;

  public static SpriteSheet backSprite;

  public static SpriteSheet keySprite;
  /** Sprite for the game background. */
  public static SpriteSheet backgroundSprite;

  public static SpriteSheet battleLayer;

  public static SpriteSheet dialogLayer;

  public static SpriteSheet finalSprite;

  public static boolean debugVisible;

  public static int backgroundLayers;

	public static int panelLayers = -1;

	public static int hudLayers = -1;

  public static int boardLayers;

  public static int overlayLayers;

  public static int backgroundDirty;

  public static int panelDirty;

  public static int hudDirty;

  public static int boardDirty;

  public static int overlayDirty;

  public static int rowIndex;

  public static String[] labels;

  public static int roundQuestionCount;

  public static int gridHeight;

  public static int gridX;

  public static int gridY;

  public static int gridCount;
  // The bonus board is 5 by 5 cells.
  public static int gridSize = 5;

  public static long gridTimer;

  public static int gridState;

  public static SoftKey[][] cells;

  public static SoftKey[][] prevCells;

  public static SoftKey[][] nextCells;

  public static int cellRow;

  public static int cellColumn;

  public static String savedName;

  public static boolean gridChanged;

  public static int boardColor;
  /**
     * Current state of the machine; it is the value the switch in stepState dispatches on. The
     * high byte groups related cases: for example 0x0304 & 0xFF00 gives 0x0300. Case 0x0304 relies
     * on this test.
     */
  public static int gameState;
  /**
     * Holds 0 or 1 for the two toggleable modes, or -1; setMode compares against it before
     * changing animations.
     */
  /**
     * Which side is acting. Phase 0 advances on key 132096, phase 1 advances through isStepReady
     * with a 2000 ms argument, and case 0x0203 also handles -1. It indexes playerMoney and
     * pickCounts, so only 0 and 1 are valid there.
     */
  public static int currentPhase;

  public static Animator leftSprite;

  public static Animator downSprite;

  public static Animator loadingBar;

  public static Animator actionSprite;

  public static Animator animSprite;

  public static Animator moveSprite;

  public static Animator tabSprite;

  public static Animator countdownBar;

  public static Animator moneyBar;

  public static Animator bonusAnimator;

  public static Animator sparkleAnimator;

  public static int phaseTimer;

  public static int roundNumber;

  public static int questionIndex;

  public static int answerIndex;

  public static int scoreTotal;

  public static int scoreBonus;

  public static int scoreDelta;

  public static int streakCount;

  public static int bestStreak;

  public static int playerCount;

  public static int cardsToWin;

  public static int choiceWinLimit;

  public static int roundBet;

  public static int roundPrize;

  public static int prizeStep;

  public static boolean isRoundActive;

  public static int[] roundResults;

  public static Graphics bufferGraphics;
  /**
     * Run of consecutive phase-0 wins. The 0x0109 and 0x0307 cases increment it in phase 0 and
     * reset it to 0 otherwise. At 3 or 5 they branch to 0x0700, and 0x0700 resets it only at 5, so
     * the run continues 4, 5 after the first message.
     */
  public static int winStreak;

  public static boolean buzzerPressed;

  public static int buzzerPlayer;

  public static boolean quickPlay;
  /**
     * Per-player score shown while it counts up; drawPlayerPanel moves it toward playerMoney and
     * never past it.
     */
  public static int[] displayedScores;

  public static int currentCard;
  ////music
  public static boolean musicEnabled;

  public static boolean vibrationEnabled;

  public static boolean hintsEnabled;
  /**
     * Milliseconds accumulated in case 0x0203 while a round is active. Each time it passes 1000
     * and cells are still active, one cell is picked and 1000 is subtracted, so the remainder
     * carries over. For example, with a deltaMs of 50 that is one pick every 20 frames.
     */
  public static long stageTimer;

  public static boolean roundStarted;

  public static boolean roundEnded;

  public static boolean stageCleared;

  public static final int[][] stageTargets;
  /**
     * Tile values of the left board, one row per value set; its length is the modulus that keeps
     * the applyLevelData index in range. For example, with 2 rows and cardsWon of 7, the index is 7 % 2 = 1.
     */
  public static final int[][] boardTileValues;

  public static long endTime;
  /**
     * Fastest answer time, computed as roundEnd - roundStart. A value of 0 means no time has been
     * recorded yet, so the first win always sets it. After that a win replaces it only with a
     * strictly smaller time.
     */
  public static long bestTime;

  public static int questionsAsked;

  public static int bonusLevel;

  public static long lastStageTime;

  public static long stageStartTime;

  public static long stageEndTime;

  public static int stageIndex;

  public static String[] stageNames;

  public static int displayedScore;

  public static String[] resultLines;

  public static int currentScore;

  public static long scoreTimer;

  public static int rankIndex;

  public static int rankCount;

  public static int rankOffset;

  public static int rankCursor;

  public static int rankScroll;

  public static boolean rankingShown;


  public static int pendingCard;

  public static int menuCount;

  public static int[] menuOptions;

  public static int menuTop;

  public static int menuLeft;

  public static int menuWidth;

  public static int menuHeight;

  public static int menuScroll;

  public static Animator answerSprite;

  public static Animator resetSprite;

  public static boolean menuOpen;

  public static boolean menuClosing;

  public static String menuTitle;

  public static int dialogType;

  public static int dialogResult;

  public static int dialogLines;

  public static int dialogChoice;

  public static int dialogDefault;

  public static int dialogTimer;

  public static String[] dialogText;

  public static int popupId;

  public static int popupX;

  public static int popupY;

  public static int popupWidth;

  public static int popupHeight;


  public static int popupPending;


  public static boolean popupEnabled;

  public static boolean textWrap;

  public static boolean textDirty;

  public static String expectedText;

  public static int textCursor;

  public static int textLength;

  public static int textLimit;

  public static char[][] keyCharacters;

  public static boolean caseLock;

  public static String enteredText;

  public static String[] wrappedLines;

  public static int lastKeyCode;

  public static int keyPressCount;

  public static int keyCharIndex;

  public static int keyTimeout;

  public static Vector expectedWords;

  public static String inputBuffer;

  public static boolean puzzleInputMode;

  public static int inputRenderer;
  /**
     * Puzzle cells: revealed characters and spaces are fixed, '?' marks an empty cell, and other
     * letters are the player's entries.
     */
  public static char[] charBuffer;

  public static int lineCount;

  public static int[] charsPerLine;

  public static int[] posY;

  public static String wrappedText;
  /**
     * Option mask of the scene being loaded; selects the inner branch of runSceneStep.
     */
  public static int sceneOptions;

  public static int textX;

  public static int textY;

  public static int textWidth;

  public static int textHeight;

  public static int textColor;

  public static int textAnchor;

  public static int textScroll;

  public static int textSpeed;

  public static boolean drawBackground;

  public static String[] loadingText;

  public static SpriteSheet introSprite;

  public static SpriteSheet copyrightSprite;
  /**
     * Four-byte animation state passed to drawAnimation and advanceAnimation; checkSavedRecord
     * treats a nonzero fourth byte as the signal that the splash has finished.
     */
  public static byte[] splashAnimState;
	/**
     * True while a menu is shown and takes input; drawMenu returns at once when it is false, and
     * popMenu clears it on leaving the root menu.
     */
	public static boolean menuVisible = false;
	/**
     * Set by initMenu; on the next updateMenuInput call it switches the menu on, and it is cleared
     * on the call after that.
     */
	public static boolean menuPending = false;

  public static int loadStep;
  /**
     * Number of numbered load steps; runSceneStep reports completion after running steps 0 through
     * this value.
     */
  public static int loadTotal;
  /**
     * Step counter for the staged scene load; runSceneStep uses it as the index of the step to
     * run.
     */
  public static int loadProgress;

  public static int loadTarget;

  public static int[] fontWidths;

  public static int[] fontOffsets;

  public static int fontHeight;

  public static int fontSpacing;

  public static int fontBaseline;

  public static int[] glyphX;

  public static int[] glyphY;

  public static int[] glyphWidths;

  public static int glyphAscent;

  public static int glyphDescent;
  /**
     * Bitmask of keys currently pressed, tested by isKeyDown.
     */
  public static int keysPressed;

  public static int keysReleased;
  /**
     * Row of the last cell marked on a win in case 0x0405. On a miss, gridCursorRow is restored from
     * this value.
     */
  public static int lastMarkedRow;

  public static boolean redrawAll;

  public static SpriteSheet shadowSprite;

  public static Animator gameBoard;

  public static int[] paletteColors;

  public static short[] moduleX;

  public static short[] moduleY;

  public static short[] moduleWidths;
  /**
     * String id drawn as the large header, or -1 for none.
     */
  public static int headerId;
  /**
     * Frame id for the bottom-right soft key graphic, or -1 for none; set to 1 whenever a menu
     * below the root exists.
     */
  public static int rightSoftKeyFrame;

  public static int centerY;

  public static short[] moduleHeights;
  /**
     * String id drawn above the list, or -1 for none; it adds two line heights to the list block.
     */
  public static int titleId;
  // bit set of cards already dealt
  public static int[] usedBits;

  public static int[][] frameTable;

  public static final int[] phraseTableIds;

  public static final int[] wrongAnswerTableIds;

  public static int radius;

  public static int[] angleTable;

  public static int[][] arcPoints;

  public static int angle;

  public static int angleStep;
  /**
     * Zero while checkAnswer accepts mode-0 input; markSolved sets it to 1, and once it is above
     * 10 checkAnswer resets the answer and clears it.
     */
  public static int animTimer;

  public static boolean spinning;
  /**
	 * The cursor saved for each chunk, so that setDifficulty can resume a chunk where it was left.
	 * Written as five 16-bit little-endian values at record offsets 19 to 28.
	 */
  public static int[] deckCursors;

  public static int lastCardGroup;

  public static int spinIndex;

  public static int wrongAnswerBaseId;
  /**
     * Cursor row in menuRowIds; saved into menuRowStack on push and restored on pop.
     */
  public static int itemIndex;

  public static int[][] itemTable;
  /**
     * Bytes of the last resource read by readResource; slots 17 and 19 of loadResourceSlot parse the
     * same buffer in turn.
     */
  public static byte[] resourceBytes;
  /**
     * Only the first resourceLength bytes of resourceBytes are meaningful; loadStringTable scans up to this
     * count rather than the array length.
     */
  public static int resourceLength;

  public static InputStream resourceStream;

  public static int currentSound;

  public static int soundVolume;

  public static int soundLoops;

  public static boolean soundEnabled;

  public static boolean soundPlaying;

  public static Player player;

  public static byte[][] musicData;

  public static int[] randomPool;
  /**
     * State stack; {@link #stackTop} is -1 when empty, and executeCommand reads slot 0 to choose a
     * music track.
     */
  public static int[] stateStack;
  /**
     * Held as a byte, so the stack depth it can index is limited both by stateStack's length and
     * by the byte range.
     */
  public static byte stackTop;
  /** In-memory copy of the 795-byte save record. */
  public static byte[] saveData;

  public static SpriteSheet loadingSprite;

  public static String[][] stringTables;

  public static byte[] defaultPalette;
  /**
     * Must be assigned before randomRange is called, since randomRange draws from it directly.
     */
  public static Random random;
  /** Clip rectangle stack, four ints per entry. */
  public static int clipDepth;
  /**
     * Holds x, y, width and height per saved clip, so its length divided by four is the deepest
     * nesting pushClip supports.
     */
  public static int[] clipStack;

	public static int tick;

	public static int displayedAward;

	public static int slotId = -1;

	public static long absTime;

	public static int alpha;

	public static SpriteSheet leftCommand;

	public static int leftWidth;

	public static int rightWidth;

	public static int accumScore;
	/**
     * Id of the menu currently built; saved into menuIdStack on push.
     */
	public static int menuId;

	public static Player musicPlayer;

    public static long baseTime;


    public static int stateIndex;

    public static int nextState = -1;


    public static int pendingState = -1;


    public static SpriteSheet mainSprite;


    public static String[] labelArray;
    /**
     * Second key bitmask, tested by isKeyHeld.
     */
    public static int keysHeld;


    public static int tickCount;


    public static long lastTime;


    /** Number of frames spent in the game's current state. */
    public static int animFrame;


    public static boolean introDone;


    /** Game version text. */
    public static String versionText;


    /** Width of the name entry box. */
    public static int nameBoxWidth;


    public static String[] textLines;


    public static int helpPage;


    public static int awardPage;


    public static int awardsWon;


    public static String[] lockedLines;


    public static int awardSlideX;


    public static int awardSlideDir;


    public static boolean slideSecondHalf;


    public static int slideStep;


    public static int creditsScroll;


    public static int currentLevel;


    public static int levelCursor;


    public static int phraseIndex;


    public static int phraseTextId;


    public static Animator nameAnimator;


    public static boolean musicStarted;


    public static String titleText;


    public static int introMessageId;


    public static int[] levelValues;


    public static int[] keyTable;


    public static int stateParam;


    public static long pauseTime;


    public static long resumeTime;


    public static boolean loadingDone;


    public static int frameCount;


    public static String infoText;


    public static SpriteSheet titleSprite;


    public static SpriteSheet extraSprite;

   public static SpriteSheet overlaySprite = null;


    public static int settingsMask;


    public static int scoreValue;


    public static int roundValue;


    public static int fontId;


    public static int comboCount;


    public static int turnCount;


    public static int timerValue;


    public static int timerLimit;


    public static int menuOffset;


    public static Vector messageQueue;


    public static char[] inputChars;
    /**
     * Target state of the scene being loaded; selects the outer branch of runSceneStep.
     */
    public static int nextStateOnClear;


    public static boolean titleFlag;


    public static SpriteSheet phraseSprite;


    public static int barFrame;


    public static int phraseCount;


    public static boolean menuInitialized;

   public static long launchTime;

   public static SpriteSheet activeSprite;

   public static long lastUpdateTime;

    public static int selection = -1;

   public static int itemCount;

   public static Animator titleAnimator;

   public static int previousState = -1;

   public static SpriteSheet[] iconSprites = new SpriteSheet[2];

   public static int volume;

   public static int inputCursor;

   public static int nameIndex;

   public static String[] messages;

   public static int messageIndex;

   public static String[] phrases;

   public static int targetY;

   public static int targetX;

   public static boolean showHints;

   public static boolean started;

   public static long paintStartTime;

   public static int fps;

   public static long fpsSampleStart;

   public static long lastFrameTime;

   public static boolean showFps;

   public static int animTick;

   public static int introStep;

   public static int stepIndex;
   /**
     * Running sum of deltaMs. A frame that leaves early through the 524288 key branch does not add
     * its delta.
     */
   public static long stepTime;

   public static SoftKey[][] leftBoard;

   public static SoftKey[][] nextGrid;
   /**
     * Board of SoftKey cells for the 0x04xx cases, indexed [gridCursorRow][gridCursorColumn]. The setup loops
     * write 5 rows by 5 columns, and cell [2][2] gets its own mark value of 255.
     */
   public static SoftKey[][] gridCells;
   /**
     * Millisecond accumulator: updateSelection adds deltaMs to it and re-picks the selection once
     * it passes 200.
     */
   public static int selectionTimer;

   public static String answerText;
   /**
     * Outcome flag that the answer cases read after checkAnswer and playAnswerJingle. When it is true,
     * they credit the prize, play animation 7 and show string 4128867. When it is false, they play
     * animation 6 and take the miss path.
     */
   public static boolean answeredCorrectly;

   public static int curtainHeight;
   /**
     * Incremented when a card is won in case 0x0205, and cleared in case 0x0300. It is also used
     * modulo boardTileValues.length to pick level data, and it is compared with cardsToWin and
     * choiceWinLimit to choose the next case.
     */
   public static int cardsWon;

   public static int timerRemaining;

   public static int timerDuration;

   public static int cursorTileX;
   /**
     * Column of the last cell marked on a win, the partner of lastMarkedRow. On a miss it is copied
     * back into gridCursorColumn.
     */
   public static int lastMarkedColumn;
   /**
     * Column index of the grid cursor. It wraps between 0 and gridCells[0].length - 1, and it is
     * paired with gridCursorRow when indexing gridCells.
     */
   public static int gridCursorColumn;
   /**
     * Row index of the grid cursor in the 0x0402 navigation. It wraps between 0 and
     * gridCells.length - 1.
     */
   public static int gridCursorRow;

   public static int revealedCount;

   public static int spinCount;

   public static int normalPrize;

   public static int bonusPrize;

   public static boolean bonusActive;

   public static int wheelAngle;

   public static int wheelSpeed;
   /**
     * Index 0 is the first player's money and index 1 the second's.
     */
   /**
     * Money per side. Index 0 is the side named by userName and index 1 is the one named by
     * opponentName, as the PCNAME and NPCNAME replacements show. Case 0x0604 compares the two entries
     * to choose between cases 0x0500 and 0x040A.
     */
   public static int[] playerMoney;

   public static boolean hasPendingNotice;

   public static boolean isFirstRound;

   public static boolean hasBonusRound;


   public static long startMillis;

   public static int questionsSolved;
   /** Best cumulative score, stored in save section 3. */
   public static int bestScore;

   public static int hintsUsed;

   public static int skipsUsed;

   public static int bonusEarned;
   /** Stored in save section 6. */
   public static int campaignIndex;

   public static String separator;

   public static int streak;

   public static int highlightIndex;

   public static int misses;

   public static int newRank;
   /**
     * Counts passes through case 0x0109 step 6 where there was no win and answeredSides was 3. At 4 it
     * leaves for case 0x0300, and a win resets it to 0 in step 0.
     */
   public static int missStreak;

   public static int[] lifelineStates;

   public static boolean leftAvailable;

   public static boolean rightAvailable;
   /**
     * Set of characters treated as already revealed by isWordChar; the caret skips them and
     * commits never overwrite them.
     */
   public static String revealedChars;

   public static int lastKeyAge;
   /**
	 * The prebuilt deck: deckChunk card indices per chunk, five chunks laid end to end; saved after
	 * {@link #deckCursors} in save section 5.
	 */
   public static int[] deckCards;

   public static boolean menuFocused;

    public static int opponentAnswerIndex;

    public static int slideX;

    public static int animCounter;

    public static int slideTick;

    public static int mapOffsetY;

    public static Animator roundIntroAnim;

    public static int selectedRound;

    public static int choicePending;

    /**
     * SoftKey value captured in case 0x0102 from SoftKey.focused.value. In case 0x0109 it is both the
     * amount shown in place of XXX and the sum added to playerMoney[currentPhase] on a win.
     */
    public static int tileStake;

    public static int bonusValue;

    public static int entryFee;

    public static boolean hasChoice;
    /**
     * Flat star table of 100 records of 6 ints: x, y, a value in -2..2, current frame, a value in
     * 0..4, and the hudSprite animation index in 0..3.
     */
    public static int[] starTable;

    public static boolean answerCorrect;

    public static int moneyBeforeRound;

    public static boolean showingResult;

    public static long roundStart;

    public static long roundEnd;

    public static String[] ratingLines;

    /**
     * Frame counter for the countdown pattern. A step increments it each pass and starts
     * countdownBar once it exceeds 4; a later step keeps counting and moves on once it exceeds 8.
     * Presetting it to 3 or 4 shortens the first wait.
     */
    public static int countdownTicks;

    public static String[] menuLabels;
    /**
     * A value of 0 or below means no bonus is running, and updateBonus sets it to -1 when the
     * panel closes. While counting it is 1, and once the target is reached it is raised on every
     * finished animation cycle.
     */
    public static int bonusState;

    /**
     * Per-side miss counts for the 0x030x cases, indexed by currentPhase. Case 0x0302 resets both
     * entries together with bonus before a new card.
     */
    public static int[] pickCounts;

    public static int bonus;

    /**
     * Flat table read in rows of five columns: round, target, step, goal, and seconds. Row r
     * starts at index r * 5. Case 0x0806 stops advancing when campaignIndex reaches 8, so rows 0
     * to 7 are read.
     */
    public static int[] campaignTable;

    public static int campaignRound;

    public static int campaignTarget;

    public static int campaignStep;

    public static int campaignGoal;

    public static int campaignEarned;
    /**
     * A frame-based timer that drives the score-panel timing: scores appear after 15, the covering
     * bars start after 50 and the prompt shows after 70.
     */
    public static int elapsed;
    /**
     * Fixed-point value with 16 fraction bits. Case 0x0601 adds 32768 (one half) per frame and
     * waits until fadeLevel >> 16 exceeds 63, which happens after 128 frames: 128 * 32768 = 64 <<
     * 16.
     */
    public static int fadeLevel;

    public static String[] creditLines;
    /**
     * Countdown for runPatternStep; the board markers are redrawn when it reaches zero or below.
     */
    public static int animTicks;

    public static int highlightRow;

    public static int questionTrack;

    public static int listIndex = -1;

    public static int mapIndex;

    public static int score;

    public static long commitInput;

    public static int hoverX;

    public static int hoverY;

    public static int progress;

    public static SpriteSheet itemSpriteC;

    public static int checkBoxes;

    public static int killCount;

    public static int magicCounter;

    public static int magicTimer;

    public static int stunTimer;

    public static int sleepTime;

    public static int tileRow;

    public static Graphics backBuffer;

    public static int currentRound;

    public static long secondTimer;

    public static boolean starsRecycled;

    public static boolean starsFinished;

    /**
     * Which line pattern cycleLinePattern draws next; it always stays in 0..3.
     */
    public static int patternIndex;

    public static int selectedPhraseId;

    public static int keyValue;

    public static int keyRepeat;

    public static int pointerSel = -1;

    public static int clickX;

    public static int clickY;

    public static SpriteSheet turnSprite;

    public static SpriteSheet sparkleSprite;

    public static int menuIndex2;

    public static int menuOffsetX;

    public static int menuHeight2;

    public static int columnIndex2;

    public static int cameraX;

    public static boolean wideLayout;

    public static int bonusTarget;

    public static int bonusDisplayed;

    public static int bonusStep;

    public static boolean bonusSkipped;

    public static int sparkleX;

    public static int sparkleY;

	public static boolean soundEnabled2;

	public static int buildInputText;

	public static int boardWidth;

	public static int touchY;

	public static boolean wasPaused;
	/**
     * Free-text buffer edited in place by handleInput and commitPendingChar; in puzzle mode the
     * text lives in charBuffer instead.
     */
	public static String typedText;
	/**
     * Digit of the key that produced the pending character, compared on the next digit press to
     * decide between cycling and starting a new character.
     */
	public static int pendingDigit;
	/**
     * Index into the textLines row of pendingDigit, giving the letter currently shown as pending.
     */
	public static int pendingLetterIndex;
	/**
     * Countdown of handleInput calls without a digit key; when it reaches zero the pending
     * character is committed.
     */
	public static int commitCountdown;

	public static boolean inputKeyHandled;
	/**
     * Pending character not yet written into the text; the empty string means nothing is pending.
     */
	public static String compositionText;

	public static int caretOffsetX;

	public static int caretOffsetY;

	public static int caretIndex;
	/**
     * Length limit: once typedText reaches this length, digit presses are ignored and a pending
     * character is dropped.
     */
	public static int maxInputLength;

	public static int cursorIndex;

    public static SpriteSheet currentSprite = null;

    public static int nextGameState;

    public static int menuSelection;

    public static int menuItemCount;

    public static String statusMessage;

    public static int stateTimer;

    public static int[] menuItemIds;

    public static long lastTickTime;

    public static String headerText;

    public static int messageCount;

    public static int rendererMode;

    public static int scrollX;

    public static int scrollY;

    public static int selectionIndex;

    public static int selectionCount;

    public static int pageIndex;

    public static int pageCount;

    public static int highScore;
    /**
     * Menu stack of saved menu ids, indexed 0 to menuDepth - 1.
     */
    public static int[] menuIdStack;
    /**
     * Menu stack of saved cursor rows, parallel to menuIdStack.
     */
    public static int[] menuRowStack;
    /**
     * Menu stack of the item id that was under the cursor at push time.
     */
    public static int[] menuItemStack;

    public static int[] cardTypes;

    public static short[] cardAnimations;

    public static short[] cardBarFrames;

    public static short[] cardGroups;

    public static short[] cardTextCodes;
    /**
	 * Two thresholds per deck chunk, applied to a 0 to 100 roll: a roll above the sum of both
	 * gives level 2, a roll above the first gives level 1, and anything else gives level 0.
	 */
    public static int[][] bandRanges;
    /**
	 * One pair of bounds per level, giving the range of card indices that randomRange draws from.
	 */
    public static int[][] difficultyBounds;

    public static int frameIndex;

    public static int condition;

    public static int lastDrawTick;

    public static char[] nameChars;

    /**
     * Text style for the row being drawn: 1 for normal rows, 0 for the row under the cursor.
     */
    public static int menuRowStyle;

    /**
     * Holds the command id that opened the yes/no menu 9, so executeCommand knows what a "yes"
     * confirms.
     */
    public static int confirmCommand;

    /**
     * Item string ids of the current menu, in display order; null for a menu with no items, in
     * which case updateMenuInput reads no keys.
     */
    public static int[] menuRowIds;

    /**
     * Per-row help string ids shown as a scrolling hint; initMenu sets it to null, which turns the
     * hint off.
     */
    public static int[] menuHintIds;

    /**
     * Number of saved entries in the menu stack, bounded by menuRowStack.length - 1.
     */
    public static int menuDepth;

    /**
     * Frames since the cursor last moved or a command ran; reset by both.
     */
    public static int menuIdleFrames;

    /**
     * Index of the first visible row; drawMenu slides it so that itemIndex stays on screen.
     */
    public static int menuFirstRow;

    /**
     * Frame counter that drives the horizontal scroll of the help hint.
     */
    public static int hintScrollFrames;

    /**
     * Frame id for the bottom-left soft key graphic; initMenu always ends up setting it to 2.
     */
    public static int leftSoftKeyFrame;

    public static int dirtyBits;

	public static String statusText;

	public static int[] scoreTable;

	public static int[] levelTable;

	public static String messageText;

	public static int cellWidth;

	public static int boardHeight;

	public static int currentType;

	public static int currentGroup;

	public static int difficultyLevel;

	public static int deckChunk;

	public static int deckOffset;

	public static boolean deckRandom;


	////////resource management
	public static int[][] resourceIndex;

	public static int resourceGroup;

	public static int resourcePos;

	/**
	 * Added to the entry number when a packed id has bit 28 set.
	 */
	public static int resourceBase;


    /** Fixed-point 16.16 representation of 1.0. */
    private static final int FIX_ONE = 65536;


    /** Easing mode: quadratic in (f * f). */
    static final int EASE_QUAD_IN = 1;


    /** Easing mode: quadratic out (1 - (1 - f) * (1 - f)). */
    static final int EASE_QUAD_OUT = 2;


    /** Easing mode: smooth in-out (2 * f * f below the midpoint, else 1 - 2 * (1 - f)^2). */
    static final int EASE_SMOOTH = 3;


    public static long gameTime;

    public static int keyState;

    public static int keyPressedState;

    public static int keyReleasedState;

    public static String[] menuHints;

    public static String phaseLabel;


    public static SpriteSheet logoSprite;

    public static SpriteSheet board;

    public static SpriteSheet dropRenderer;

    public static SpriteSheet descRenderer;

    public static SpriteSheet titleRenderer;

    public static SpriteSheet letterFont;

    public static SpriteSheet fondo;

    public static int boardGridX;

    public static int maxBack;

    public static int menuBack;

    public static int checkpoint;

    public static SoftKey[][] boardTiles;


    public static int roundCounter;


    public static char[][] wrappedBuffer;

    public static Vector scratchList;

    public static char[] scratchBuffer;


    public static InputStream musicStream;

    public static Player midiPlayer;


    /** Renderer currently bound for text drawing. */
    public static SpriteSheet activeRenderer;


  static
  {
    int[] bitValues = { 0, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32 };
    paused = false;
    userName = "NAME";
    boardSprite = null;
    boardVisible = false;
    unlockAnimator = new Animator();
    newlyUnlockedLevel = -1;
    nameEntered = false;
    firstRun = false;
    savedStates = new short[5];
    savedPhases = new byte[5];
    savedPlayerMoney = new int[5];
    savedOpponentMoney = new int[5];
    savedQuestionsAsked = new short[5];
    savedQuestionsSolved = new short[5];
    savedBoardWidths = new short[5];
    savedBestTimes = new long[5];
    savedDeckCursors = new int[5];
    bestScores = new int[5];
    fpsInterval = 2000L;
    isTutorial = true;
    int[] keyOrder = { 5, 4, 0, -1 };
    rendererPool = new SpriteSheet[6];
    barSprite = null;
    panelSprite = null;
    avatarSprite = null;
    splashSprite = null;
    itemSpriteA = null;
    arrowSprite = null;
    backSprite = null;
    keySprite = null;
    backgroundSprite = null;
    battleLayer = null;
    dialogLayer = null;
    finalSprite = null;
    debugVisible = false;
    backgroundLayers = 0;
    panelLayers = 0;
    hudLayers = 0;
    boardLayers = 0;
    overlayLayers = 0;
    backgroundDirty = 0;
    panelDirty = 0;
    hudDirty = 0;
    boardDirty = 0;
    overlayDirty = 0;
    labels = null;
    leftSprite = new Animator();
    downSprite = new Animator();
    loadingBar = new Animator();
    actionSprite = new Animator();
    new Animator(20);
    moveSprite = new Animator(10);
    tabSprite = new Animator(10);
    countdownBar = new Animator(10);
    moneyBar = new Animator(20);
    bonusAnimator = new Animator(10);
    sparkleAnimator = new Animator(10);
    cardsToWin = 1;
    choiceWinLimit = 1;
    normalPrize = 200;
    bonusPrize = 300;
    entryFee = 10;
    isRoundActive = false;
    roundResults = null;
    quickPlay = false;
    playerMoney = new int[2];
    musicEnabled = true;
    vibrationEnabled = true;
    hintsEnabled = true;
    roundStarted = false;
    roundEnded = false;
    stageCleared = false;
    stageTargets = new int[][] { { 50, 55, 60, 65, 70, 75, 80, 90, 100 }, { 60, 70, 75, 80, 90, 100, 110, 120, 125 } };
    boardTileValues = new int[][] { { 65, 70, 75, 80, 90, 100 }, { 80, 90, 100, 110, 120, 125 } };
    rankingShown = false;
    pickCounts = new int[] { 0, 0 };
    answerSprite = new Animator();
    resetSprite = new Animator();
    menuOpen = false;
    menuClosing = false;
    dialogChoice = -1;
    dialogDefault = -1;
    dialogText = null;
    popupId = -1;
    displayedScores = new int[] { 0, 0 };
    popupPending = -1;
    lifelineStates = new int[] { 0, 0 };
    popupEnabled = true;
    textWrap = true;
    textDirty = false;
    expectedText = "";
    // characters cycled through by each numeric key
    keyCharacters = new char[][] { { ' ' }, { '.', '\'', '-' }, { 'A', 'B', 'C' }, { 'D', 'E', 'F' }, { 'G', 'H', 'I' }, { 'J', 'K', 'L' },
      { 'M', 'N', 'O' }, { 'P', 'Q', 'R', 'S' }, { 'T', 'U', 'V' }, { 'W', 'X', 'Y', 'Z' } };
    caseLock = false;
    enteredText = "";
    wrappedLines = null;
    keyTimeout = 255;
    puzzleInputMode = true;
    inputRenderer = 1;
    charsPerLine = new int[6];
    posY = new int[6];
    redrawAll = true;
    gameBoard = new Animator();
    headerId = -1;
    titleId = -1;
    usedBits = new int[10];
    phraseTableIds = new int[] { 269156352, 269156353, 269156354, 269156355, 269156356, 269156357, 269156358, 269156359,
      269156360, 269156361, 269287424, 269287425, 269287426, 269287427, 269287428, 269287429, 269287430,
      269287431, 269287432, 269287433, 269418496, 269418497, 269418498, 269418499, 269418500, 269418501,
      269418502, 269418503, 269418504 };
    wrongAnswerTableIds = new int[] { 269221888, 269221889, 269221890, 269221891, 269221892, 269221893, 269221894, 269221895,
      269221896, 269221897, 269352960, 269352961, 269352962, 269352963, 269352964, 269352965, 269352966,
      269352967, 269352968, 269352969, 269484032, 269484033, 269484034, 269484035, 269484036, 269484037,
      269484038, 269484039, 269484040 };
    arcPoints = null;
    deckCursors = new int[5];
    lastCardGroup = -1;
    currentSound = -1;
    soundEnabled = true;
    soundPlaying = false;
    randomPool = new int[] { 3, 4, 5, 6, 7, 8, 9, 10 };
    stateStack = new int[10];
    stackTop = -1;
    stringTables = new String[66][];
    defaultPalette = createByteTable();
    random = new Random();
    clipStack = new int[32];
  }


  private static void forgetWrongAnswer()
  {
    lastWrongAnswerId = -1;
  }


  private static void startRound()
  {
    configureRound(false);
  }


  private static void configureRound(boolean shortenTime)
  {
    elapsedTime = 0L;
    int level = getCurrentLevel();
    int roundDifficulty = difficultyOf(currentCard);
    int lenIdx = phraseLengthClass(getString(getPhraseId()));

    buzzerDelay = 8000 + -1000 * level + 2000 * roundDifficulty + 2000 * lenIdx;
    correctAnswerProb = 400 + -100 * roundDifficulty + 125 * level;

    if (shortenTime) buzzerDelay /= 3L;

    new StringBuffer().append("Level:").append(level).toString();
    new StringBuffer().append("Diff:").append(roundDifficulty).toString();
    new StringBuffer().append("Len:").append(lenIdx).toString();
    new StringBuffer().append("m_timeToPressBuzzer:").append(buzzerDelay).toString();
    new StringBuffer().append("m_correctAnswerProb:").append(correctAnswerProb).toString();
  }


  private static void advanceElapsed()
  {
    elapsedTime += deltaMs;
  }


  private static boolean isTimeUp()
  {
    return elapsedTime > buzzerDelay;
  }


  private static String pickAnswerText()
  {
    if (mode == 0) {
      if (randomRange(0, 1000) < correctAnswerProb) {
        return currentPhraseText();
      }

      // pick a wrong answer that differs from the previous one
      int wrongAnswerId = 0;
      do
      {
        wrongAnswerId = wrongAnswerBaseId + randomRange(0, 4);
      }while (wrongAnswerId == lastWrongAnswerId);

      lastWrongAnswerId = wrongAnswerId;

      return getString(wrongAnswerId);
    }if (mode == 1) {
      return getString(wrongAnswerBaseId + 3);
    }
    return currentPhraseText();
  }


  private static SpriteSheet loadImage(int imageId, int paletteMask)
  {
    return loadImage(imageId, paletteMask, false);
  }


  private static SpriteSheet loadResource(String resName, int maxLen)
  {
    byte[] arr = null;
    try {
      InputStream is = "".getClass().getResourceAsStream(resName);
      arr = new byte[maxLen];
      // maxLen is an upper bound, and one read may return fewer bytes than are left.
      int n = 0, got;
      while (n < maxLen && (got = is.read(arr, n, maxLen - n)) > 0) {
        n += got;
      }
      is.close();
    } catch (Exception e) {
    }
    if (arr != null) {
      SpriteSheet s = new SpriteSheet();
      s.load(arr, 0);
      return s;
    }
    return null;
  }


  private static SpriteSheet loadImage(int imageId, int paletteMask, boolean keepRawData)
  {
    if (paletteMask == -1) paletteMask = 16777215;
    readResource(imageId);

    SpriteSheet sprite = new SpriteSheet();
    sprite.load(resourceBytes, 0);

    if (!keepRawData) {
      // build only the palettes whose bit is set in the mask
      for (int bit = 0; bit < sprite.tableCount; bit++) {
        if ((paletteMask & 1 << bit) != 0) {
          sprite.buildCache(bit, 0, -1, -1);
        }
      }
      sprite.clearData();
    }
    return sprite;
  }


  private static void beginMessageDismiss()
  {
    messageCloseStep = 1;
  }


  private static void hideMessage()
  {
    messageCloseStep = 4;
  }


  private static void updateMessage() {
    messageElapsed += deltaMs;
    if (messageImage != null) {
      messageAnimator.update(messageImage, true);

      if (!isFixed())
      {
        if (messageImageSide == 0)
        {
          messageImageX += 16;
          if (messageImageX > 4) messageImageX = 4;
        } else {
          messageImageX -= 16;
          if (messageImageX < 163) messageImageX = 163;
        }
      }
    }
    if ((messageFlags & 0x80) == 0) {
      if (isKeyDown(140292) && messageElapsed > 500L && isSticky() && messageCloseStep == 0) {
        beginMessageDismiss();
        setFlag(1023);
      }
    }
    else if (isKeyDown(520))
    {
      messageChoice = 0;
    }
    else if (isKeyDown(2064))
    {
      messageChoice = 1;
    }
    else if (isKeyDown(132096) && messageElapsed > 500L && isSticky() && messageCloseStep == 0)
    {
      beginMessageDismiss();
      setFlag(1023);
    }

    if ((isFixed()) && (messageElapsed > displayDuration))
    {
      messageAnimator.setAnimation(0);
    }

    if (messageCloseStep != 0)
      messageCloseStep += 1;
  }


  private static void drawTextBox()
  {
    if ((messageFlags & 0x40) != 0) return;

    Graphics g = graphics;
    int y = 106;
    if ((messageFlags & 0x10) != 0) y = 70;

    int x = 81 + (textBoxSprite
      .getFrameWidth(0) >>
      1);
    int top = y + (textBoxSprite.getFrameHeight(0) >> 1);

    int length = messageLines.length - 1;
    if (lastLineIndex > length)
    {
      if ((messageFlags & 0x10) != 0) setBackgroundLayers(14); else panelDirty |= 1;
    }
    lastLineIndex = length;

    if ((messageFlags & 0x80) != 0) length += 2;
    if (length > 6) length = 6;
    int textBoxHeight = 24 + 9 * length;
    int boxFrame = 3 + length;

    fillClippedRect(g, -1610612736, x, top, 113, textBoxHeight);
    textBoxSprite.drawFrame(g, boxFrame, 81, y, 0);

    g.setClip(x, top, 113, textBoxHeight);

    int fx = x + 56;
    int fy = top + (textBoxHeight >> 1);

    int linesHeight = (getLineHeight() + getLineSpacing()) * messageLines.length;

    int linesTop = fy - (linesHeight >> 1);
    if ((messageFlags & 0x80) != 0) linesTop -= 1 * getLineHeight();

    selectRenderer(1);
    setRendererStyle(0);
    drawAllStringLines(g, messageLines, fx, linesTop, 3);

    g.setClip(0, 0, 208, 208);
    if (((messageFlags & 0x80) == 0) && 
      (System.currentTimeMillis() % 1000L < 500L)) {
      drawString(g, "\u0002\u00fc", fx, linesTop + linesHeight, 3);
    }

    int bx = x + 37;
    int bx2 = x + 75;
    int by = linesTop + (linesHeight + getLineHeight());
    if ((messageFlags & 0x80) != 0) {
      // the selected choice blinks
      setRendererStyle(messageChoice == 0 ? 2 : 0);
      if ((messageChoice != 0) || (System.currentTimeMillis() % 500L >= 250L)) {
        drawString(g, getString(2), bx, by, 3);
      }
      setRendererStyle(messageChoice == 1 ? 2 : 0);
      if ((messageChoice != 1) || (System.currentTimeMillis() % 500L >= 250L))
        drawString(g, getString(3), bx2, by, 3);
    }
  }


  private static boolean isActive() {
    if (messageCloseStep > 3) return false;
    if ((!isFixed()) && (messageElapsed > displayDuration + 50L))
      return false;
    return true;
  }


  private static void drawTimedMessage(Graphics g) {
    if (!isActive()) {
      lastMessageImage = null;
      return;
    }

    if (messageLines != null) {
      fillClippedRect(graphics, -2139062144, 0, 145, 208, 45);

      selectRenderer(1);
      int ty = 167 - messageLines.length * (getLineHeight() + getLineSpacing()) / 2;
      int tx = 0;
      if ((messageImage == null) || (isFixed()))
        tx = 104;
      else if (messageImageSide != 0)
        tx = 0 + 81;
      else {
        tx = 126;
      }
      drawAllStringLines(g, messageLines, tx, ty, 3);
    }

    if ((messageImage != null) && (!isFixed())) {
      messageAnimator.draw(g, messageImage, messageImageX, 145, 0);
    }
  }


  private static void drawMessageImage(Graphics g)
  {
    if (!isActive()) {
      lastMessageImage = null;
      return;
    }
    if (messageImage != null)
    {
      if ((messageFlags & 0x10) != 0) messageAnimator.draw(g, messageImage, messageImageX, 64, 0); else if (peekState() == 22) messageAnimator.draw(g, messageImage, messageImageX, 116, 0); else
        messageAnimator.draw(g, messageImage, messageImageX, 106, 0);
    }
  }


	private static void paintMessage(Graphics g)
	{
		// When isActive is false, lastMessageImage is dropped so the next showMessage treats its image
		// as new.
		if (!isActive())
		{
			lastMessageImage = null;
			return;
		}
		if (messageLines != null)
		{
			// Flag 0x20 draws the lines in a framed box in place of the full-width strip.
			if ((messageFlags & 0x20) != 0)
			{
				selectRenderer(1);
				drawTextBox();
				return;
			}
			fillClippedRect(graphics, Integer.MIN_VALUE, 0, 145, 208, 57);
			selectRenderer(1);
			// Centres the lines on y 167: three lines with height plus spacing of 20 start at 167
			// - 30 = 137.
			int lineY = 167 - messageLines.length * (getLineHeight() + getLineSpacing()) / 2;
			int xOffset = 0;
			// Text sits at x 81 with flag 0x1 clear, or at 126 when it is set, beside a non-fixed
			// image, and at 104 otherwise.
			if (messageImage != null && (!isFixed()))
			{
				if (messageImageSide != 0)
					xOffset += 81;
				else
					xOffset = 126;
			}
			else
				xOffset = 104;
			drawAllStringLines(g, messageLines, xOffset, lineY, 3);
		}
	}


	private static void showMessage(SpriteSheet image, String msg, int flags)
	{
		messageImage = image;
		messageAnimator.setAnimation((image == dialogBox) ? 1 : 0);

		selectRenderer(1);

		// Wrap width is 113 with flag 0x20, else 100 beside an image, else 130.
		messageLines = wrapText(msg, (flags & 0x20) != 0 ? 113 : (messageImage != null) ? 100 : 130);

		// At least 1700 ms, or 100 ms per character: a 30-character message stays 3000 ms.
		displayDuration = Math.max(1700, msg.length() * 100);
		messageElapsed = 0L;

		messageImageSide = ((flags & 0x1) != 0) ? 0 : 1;
		messageFlags = flags;
		messageCloseStep = 0;

		// The start position resets only when the image changes, so a repeated image keeps its
		// place; flag 0x8 then forces -6.
		if (image != lastMessageImage)
		{
			messageImageX = ((messageImageSide != 0) || (image == null)) ? 208 : -45;
		}
		lastMessageImage = image;
		if (isFixed())
		{
			messageImageX = -6;
		}
		messageChoice = 0;
	}


	private static boolean isDismissReady()
	{
		// Fixed messages never time out; a non-zero messageCloseStep dismisses at once, and showMessage
		// clears it.
		return (!isFixed() && (messageElapsed > displayDuration)) || (messageCloseStep != 0);
	}


	private static boolean isSticky()
	{
		return (messageFlags & 0x4) != 0;
	}


	private static boolean isFixed()
	{
		return (messageFlags & 0x8) != 0;
	}


	private static void loadAwardSprites()
	{
		lowAwardSprite = loadImage(0x50004, -1);
		highAwardSprite = loadImage(0x50003, -1);
	}


	private static void unloadAwardSprites()
	{
		highAwardSprite = null;
		lowAwardSprite = null;
	}


	private static void selectAward(int awardNumber)
	{
		displayedAward = awardNumber;
		awardAnimator = new Animator();

		// Awards 0 and 1 give the animator animation 1; all others give animation 0.
		awardAnimator.setAnimation((awardNumber <= 1) ? 1 : 0);
	}


	private static void updateAwardAnimation()
	{
		switch (displayedAward)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			awardAnimator.update(highAwardSprite, true);
			break;
		default:
			break;
		}
	}


	private static void drawAward(int awardX, int y)
	{
		if (awardAnimator == null)
			return;
		// Awards 1 and 2 draw a frame of lowAwardSprite directly; 3, 4 and 5 show tables 2, 1 and 0
		// of highAwardSprite through awardAnimator; any other number draws nothing.
		switch (displayedAward)
		{
		case 1:
			lowAwardSprite.drawFrameCells(0, awardX, y, 0);
			return;

		case 2:
			lowAwardSprite.drawFrameCells(1, awardX, y, 0);
			return;

		case 3:
			highAwardSprite.setCurrentTable(2);
			break;

		case 4:
			highAwardSprite.setCurrentTable(1);
			break;

		case 5:
			highAwardSprite.setCurrentTable(0);
			break;

		default:
			return;
		}
		awardAnimator.update(highAwardSprite, true);
		awardAnimator.draw(graphics, highAwardSprite, awardX, y, 0);
	}


	private static String getAwardCaption()
	{
		return getString(4128854 + displayedAward);
	}


	private static SpriteSheet getSlot(int slotIndex)
	{
		return slotSprites[slotIndex];
	}


	private static void loadSlot(int slotImageId)
	{
		setSlot(1, slotImageId);
	}


	private static void setSlot(int targetSlot, int newSlotId)
	{
		slotId = newSlotId;
		// The image id and getOpponentName's string id both come from slotId, so the text always
		// matches the last slot loaded.
		slotSprites[targetSlot] = loadImage(196608 + newSlotId, -1);
	}


	private static String getOpponentName()
	{
		return getString(65536 + slotId);
	}


	// Collects up to five quick key presses and compares them with the key sequences.
	private static void detectKeyCombo()
	{
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < comboKeys.length; i++)
		{
			if (isKeyDown(comboKeys[i]))
			{
				// The first key is always kept; later ones count only within 500 ms of the
				// previous press.
				if (comboKeyCount == 0)
				{
					keyHistory[0] = comboKeys[i];
					comboKeyCount++;
				}
				else if ((currentTime - lastComboKeyTime) < 500)
				{
					keyHistory[comboKeyCount] = comboKeys[i];
					comboKeyCount++;

					// After five keys the history restarts whether or not a row matches, and only
					// the first matching row plays the sound and runs its action.
					if (comboKeyCount == 5)
					{
						comboKeyCount = 0;
						for (int j = 0; j < comboSequences.length; j++)
						{
							boolean match = true;
							for (int k = 0; k < 5; k++)
							{
								if (keyHistory[k] != comboSequences[j][k])
								{
									match = false;
									break;
								}
							}

							if (match)
							{
								playMusic(12, false);
								switch (j)
								{
								case 0:
									setUnlockedLevel(5);
									break;

								case 1:
									setMenuActive(false);
									pushState(20);
									break;

								case 3:
									answerCheat = !answerCheat;
									break;

								case 4:
									setAwardsWon(5);
									break;
								}
								break;
							}
						}
					}
				}

				// Set on every watched press, even one arriving too late to count.
				lastComboKeyTime = currentTime;
			}
		}

		// Over a second without a watched key starts the sequence over.
		if ((currentTime - lastComboKeyTime) > 1000)
		{
			comboKeyCount = 0;
		}
	}


	private static void runGarbageCollection()
	{
		System.gc();
	}


	private static boolean isAvailable()
	{
		return false;
	}


	private static void reset()
	{
		resetStorage(-1);
		replaceState(0);
	}


	private static void handleResume(int resumedState)
	{
		// State 16 with no menu shown or pending silences music and opens menu 3; other states set
		// the cursor to 0 in menu 3 and 1 in menu 9.
		if (!menuVisible && !menuPending && resumedState == 16)
		{
			silenceMusic();
			goToMenuNoBack(3);
			return;
		}

		switch (menuId)
		{
		case 3:
			setCursor(0);
			break;
		case 9:
			setCursor(1);
			break;
		}
	}


    /** Updates one game state: phase 0 = enter, 1 = loop, 2 = exit. */
    private static void updateState(int state, int phase) {
        if(phase == 1) {
            if(isAvailable()) {
                return;
            }

            animFrame++;
        } else {
            animFrame = 0;
            startTime = frameStartTime;
        }

        switch(state) {
            case 0:
                if(phase == 1) {
                    fillBackground(graphics, 0);
                    loadResourceIndex();
                    replaceState(1);
                    versionText = getAppVersion();
                }
                break;
            case 1:
                if(phase == 1) {
                    checkSavedRecord();
                }
                break;
            case 2:
                if(phase == 1) {
                    updateLogoScreen();
                }
                break;
            case 5:
                if(phase == 0) {
                    goToMenuNoBack(1);
                }

                if(phase == 1) {
                    fillBackground(graphics, 0);
                }
                break;
            case 6:
                if(phase == 0) {
                    splashSprite = loadResource("/splash.bsprite", 18471);
                    playMusic(0, false);
                    musicStarted = true;
                } else if(phase == 1) {
                    int splashX = 208 - splashSprite.getFrameWidth(1) >> 1;
                    splashSprite.drawFrameCells(0, splashX, 104 - splashSprite.getFrameHeight(1), 0);
                    splashSprite.drawFrameCells(1, splashX, 104, 0);
                    selectRenderer(0);
                    if((frameCount >> 2 & 1) == 0) {
                        drawString(graphics, getString(51), 104, 180, 1);
                    }

                    if(isKeyDown(-1)) {
                        openSceneSimple(8, 6, 4, true, false);
                        replaceState(14);
                    }
                } else if(phase == 2) {
                    splashSprite = null;
                }
                break;
            case 7:
                switch(phase) {
                    case 0:
                        if(backgroundSprite == null) {
                            backgroundSprite = loadImage(327681, -1);
                        }

                        awardPage = 0;
                        selectAward(awardPage + 1);
                        lockedLines = null;
                        awardSlideX = 104;
                        awardSlideDir = 0;
                        slideSecondHalf = false;
                        slideStep = 0;
                        playMusic(7, true);
                        break;
                    case 1:
                        if(isKeyDown(524288)) {
                            popState();
                            openSceneSimple(8, 7, 2, true, true);
                            replaceState(14);
                        } else if(isKeyDown(520) && awardSlideDir == 0) {
                            if(awardPage <= awardsWon && (awardPage != 0 || awardsWon != 0)) {
                                awardSlideDir = 1;
                                slideSecondHalf = false;
                                slideStep = 0;
                                awardAnimator.setAnimation(awardPage <= 1 ? 1 : 0);
                            } else {
                                --awardPage;
                                if(awardPage < 0) {
                                    awardPage = 4;
                                }

                                lockedLines = null;
                                selectAward(awardPage + 1);
                            }
                        } else if(isKeyDown(2064) && awardSlideDir == 0) {
                            if(awardPage > awardsWon - 1) {
                                ++awardPage;
                                if(awardPage >= 5) {
                                    awardPage = 0;
                                }

                                lockedLines = null;
                                selectAward(awardPage + 1);
                            } else {
                                awardSlideDir = -1;
                                slideSecondHalf = false;
                                slideStep = 0;
                                awardAnimator.setAnimation(awardPage <= 1 ? 1 : 0);
                            }
                        }

                        // Horizontal slide to the previous (1) or next (-1) level
                        if(awardSlideDir != 0) {
                            if(awardSlideDir == 1) {
                                if(!slideSecondHalf) {
                                    awardSlideX = 104 + easeValue(slideStep, 10, 0, 208, EASE_QUAD_IN);
                                    if(slideStep > 10) {
                                        slideSecondHalf = true;
                                        --awardPage;
                                        if(awardPage < 0) {
                                            awardPage = 4;
                                        }

                                        lockedLines = null;
                                        slideStep = 0;
                                        selectAward(awardPage + 1);
                                    }
                                } else {
                                    awardSlideX = -104 + easeValue(slideStep, 10, 0, 208, EASE_QUAD_OUT);
                                    if(slideStep > 10) {
                                        awardSlideDir = 0;
                                    }
                                }
                            } else if(awardSlideDir == -1) {
                                if(!slideSecondHalf) {
                                    awardSlideX = 104 - easeValue(slideStep, 10, 0, 208, EASE_QUAD_IN);
                                    if(slideStep > 10) {
                                        slideSecondHalf = true;
                                        ++awardPage;
                                        if(awardPage >= 5) {
                                            awardPage = 0;
                                        }

                                        lockedLines = null;
                                        slideStep = 0;
                                        selectAward(awardPage + 1);
                                    }
                                } else {
                                    awardSlideX = 312 - easeValue(slideStep, 10, 0, 208, EASE_QUAD_OUT);
                                    if(slideStep > 10) {
                                        awardSlideDir = 0;
                                    }
                                }
                            }

                            ++slideStep;
                        }

                        backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
                        int textY = 0;
                        selectRenderer(2);
                        drawString(graphics, getString(11), 104, 28, 3);
                        textY = 28 + getLineHeight();
                        selectRenderer(1);
                        setRendererStyle(0);
                        textY += getLineHeight();
                        String pageText = new StringBuffer().append("\0\u0002\u00fd").append(awardPage + 1).append("/").append(5).append('\0').append('\u0002').append('\u00fe').toString();
                        drawString(graphics, pageText, 104, textY, 3);
                        if(awardPage < awardsWon) {
                            drawAward(awardSlideX, 119);
                        } else {
                            if(lockedLines == null) {
                                lockedLines = wrapText(replaceFirst(getString(54), "XXX", getString(76 + awardPage)), 188);
                            }

                            drawAllStringLines(graphics, lockedLines, 104, 104, 3);
                        }

                        drawString(graphics, getAwardCaption(), 104, 170, 17);
                        panelSprite.drawFrame(graphics, 0, 0, 0, 0);
                        panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                        drawSoftKeys(graphics, 1, -1, -1, -1);
                        break;
                    case 2:
                        awardAnimator = null;
                        stopMusic();
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if(phase == 0) {
                    if(!musicStarted) {
                        playMusic(0, false);
                    }

                    musicStarted = false;
                    menuInitialized = false;
                }

                if(phase == 1) {
                    backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
                    panelSprite.drawFrame(graphics, 0, 0, 0, 0);
                    if(!menuVisible && !menuPending) {
                        goToMenuNoBack(2);
                    }

                    panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                }

                if(phase == 2) {
                    silenceMusic();
                }
                break;
            case 11:
                if(phase == 0) {
                    loadStringTable(269090820, 65);
                    String creditsText = replaceFirst(getString(4259840), "X.X.X", versionText);
                    selectRenderer(1);
                    textLines = wrapText(creditsText, 220);
                    creditsScroll = 0;
                    titleText = getString(35);
                } else if(phase == 1) {
                    backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
                    panelSprite.drawFrame(graphics, 0, 0, 0, 0);
                    selectRenderer(1);
                    drawString(graphics, titleText, 104, 8, 3);
                    int lineStep = getLineHeight() + getLineSpacing();
                    int scrollRemainder = creditsScroll % lineStep;
                    int firstLine = creditsScroll / lineStep;
                    int visibleLines = 208 / lineStep;
                    graphics.setClip(0, 24, 208, 168);
                    drawStringLines(graphics, textLines, 10, 20 - scrollRemainder, 20, firstLine, visibleLines);
                    graphics.setClip(0, 0, 208, 208);
                    panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                    if(isKeyDown(524288) || firstLine > textLines.length) {
                        if(Config.showLinkOnStart && firstRun) {
                            replaceState(22);
                            firstRun = false;
                        } else {
                            replaceState(8);
                        }
                    }

                    drawSoftKeys(graphics, 1, -1, -1, -1);
                    if(System.currentTimeMillis() - startTime > 500L) {
                        creditsScroll += 2;
                        if(isKeyHeld(-1)) {
                            creditsScroll += 3;
                        }
                    }
                } else if(phase == 2) {
                    unloadStringTable(65);
                }
                break;
            case 13:
                if(phase == 0) {
                    silenceMusic();
                    dialogBox = null;
                    titleFlag = false;
                    saveRecord(0);
                    Config.open(getString(38));
                } else if(phase == 1) {
                    int key = 0;
                    if(isKeyDown(2)) {
                        key = 21;
                    } else if(isKeyDown(4)) {
                        key = 32;
                    } else if(isKeyDown(8)) {
                        key = 23;
                    } else if(isKeyDown(16)) {
                        key = 24;
                    } else if(isKeyDown(262144)) {
                        key = 25;
                    } else if(isKeyDown(131072)) {
                        key = 25;
                    } else if(isKeyDown(524288)) {
                        key = 26;
                    } else if(isKeyDown(32)) {
                        key = 1;
                    } else if(isKeyDown(64)) {
                        key = 2;
                    } else if(isKeyDown(128)) {
                        key = 3;
                    } else if(isKeyDown(256)) {
                        key = 4;
                    } else if(isKeyDown(512)) {
                        key = 5;
                    } else if(isKeyDown(1024)) {
                        key = 6;
                    } else if(isKeyDown(2048)) {
                        key = 7;
                    } else if(isKeyDown(4096)) {
                        key = 8;
                    } else if(isKeyDown(8192)) {
                        key = 9;
                    } else if(isKeyDown(16384)) {
                        key = 10;
                    } else if(isKeyDown(32768)) {
                        key = 11;
                    }

                    boolean done = Config.handleKey(key);
                    Config.paint(graphics);
                    if(Config.pendingUrl != null) {
                        try {
                            midlet.platformRequest(Config.pendingUrl);
                        } catch (Exception e) {
                            ;
                        }

                        Config.pendingUrl = null;
                        resetGame();
                    }

                    if(done) {
                        replaceState(8);
                    }
                } else if(phase == 2) {
                    runGarbageCollection();
                }
                break;
            case 14:
                if(phase == 0) {
                    System.currentTimeMillis();
                } else if(phase == 1) {
                    drawLoading(graphics);
                    if(runSceneStep()) {
                        replaceState(nextStateOnClear);
                    }
                } else if(phase == 2) {
                    releaseResourceBuffer();
                }
                break;
            case 15:
                if(phase == 0) {
                    selectRenderer(1);
                    nameBoxWidth = measureStringWidth("WWWWWWW") + 2;
                    beginInput(userName, 5);
                    puzzleInputMode = false;
                    setInputText("");
                    String header = new StringBuffer().append("").append(getString(4128820)).append("\n\n").toString();
                    String promptText = new StringBuffer().append(header).append(getString(4128821)).toString();
                    textLines = wrapText(promptText, 208);
                    nameAnimator = new Animator(10);
                    nameAnimator.setAnimation(0);
                } else if(phase == 1) {
                    Graphics g = graphics;
                    backgroundSprite.drawFrame(g, 0, 0, 0, 0);
                    panelSprite.drawFrame(g, 0, 0, 0, 0);
                    fillClippedRect(graphics, Integer.MIN_VALUE, 0, 18, 208, 90);
                    drawDivider(g, 0, 208, 18);
                    drawDivider(g, 0, 208, 108);
                    selectRenderer(1);
                    setRendererStyle(0);
                    drawAllStringLines(g, textLines, 104, 24, 17);
                    setRendererStyle(2);
                    drawStringById(g, 4128768, 104, 68, 17);
                    setRendererStyle(3);
                    drawStringById(g, 4128877, 104, 68 + getLineHeight() + 4, 17);
                    int boxX = 208 - nameBoxWidth >> 1;
                    g.setColor(8289918);
                    g.fillRect(0, 91, boxX, 18);
                    g.fillRect(208 - boxX, 91, boxX, 18);
                    g.fillRect(boxX, 91, 208 - boxX * 2, 3);
                    g.fillRect(boxX, 106, 208 - boxX * 2, 3);
                    g.setColor(12763842);
                    g.drawLine(0, 91, 208, 91);
                    g.drawLine(boxX, 106, 208 - boxX, 106);
                    g.drawLine(208 - boxX, 106, 208 - boxX, 94);
                    g.setColor(6447714);
                    g.drawLine(0, 109, 208, 109);
                    g.drawLine(boxX, 94, 208 - boxX, 94);
                    g.drawLine(boxX, 94, boxX, 106);
                    drawInputLine(g, boxX + 1, 97);
                    if(isKeyDown(524288)) {
                        openSceneSimple(8, 15, 2, true, true);
                        replaceState(14);
                    }

                    if(nameAnimator.animIndex != 2 && (confirmInput() || isKeyHeld(262144) && !takeInputText().equals(""))) {
                        userName = takeInputText();
                        saveRecord(2);
                        if(nameAnimator.animIndex != 2) {
                            nameAnimator.setAnimation(2);
                        }
                    } else if(isKeyDown(-1) && nameAnimator.animIndex == 0) {
                        nameAnimator.setAnimation(1);
                    }

                    if(avatarSprite != null) {
                        nameAnimator.update(avatarSprite, nameAnimator.animIndex == 1);
                        nameAnimator.draw(g, avatarSprite, 208, 208, 0);
                        if(nameAnimator.hasCycleEnded() && nameAnimator.animIndex == 2) {
                            int next;
                            if(quickPlay) {
                                openSceneSimple(16, 15, 26, true, true);
                                next = 14;
                            } else {
                                nameEntered = false;
                                next = 19;
                            }

                            replaceState(next);
                        }
                    }

                    panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                    drawSoftKeys(graphics, 1, 2, -1, -1);
                }
                break;
            case 16:
                if(phase == 0) {
                    opponentName = getOpponentName();
                    resetBoard();
                    forgetWrongAnswer();
                    setFlag(1023);
                } else if(phase == 1) {
                    if(!menuVisible && !menuPending) {
                        updateLabels(-1, 5);
                        stepState();
                    }

                    drawFrame(graphics);
                }
                break;
            case 17:
                if(phase == 0) {
                    writeRecordSection(0, titleFlag);
                    writeRecordSection(1, false);
                    writeRecordSection(2, false);
                    writeRecordSection(3, false);
                    writeRecordSection(4, false);
                    writeRecordSection(5, false);
                    writeRecordSection(6, false);
                    writeRecordSection(7, true);
                } else if(phase == 1) {
                    fillBackground(graphics, 0);
                    resetGame();
                }
                break;
            case 18:
                if(phase == 0) {
                    helpPage = 0;
                    helpLines = null;
                    loadStringTable(269090818, 2);
                } else if(phase == 1) {
                    if(isKeyDown(524288)) {
                        popState();
                        if(peekState() == 16) {
                            goToMenuNoBack(3);
                        }
                    } else {
                        if(isKeyDown(520)) {
                            helpPage = helpPage > 0 ? helpPage - 1 : 6;
                            helpLines = null;
                        } else if(isKeyDown(2064)) {
                            helpPage = helpPage < 6 ? helpPage + 1 : 0;
                            helpLines = null;
                        }

                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 208, 208);
                        int textY = 0;
                        selectRenderer(2);
                        drawString(graphics, getString(21), 104, 28, 3);
                        textY = 28 + getLineHeight();
                        selectRenderer(1);
                        setRendererStyle(0);
                        textY += getLineHeight();
                        String pageText = new StringBuffer().append("\0\u0002\u00fd").append(helpPage + 1).append("/").append(7).append('\0').append('\u0002').append('\u00fe').toString();
                        drawString(graphics, pageText, 104, textY, 3);
                        textY += getLineHeight() * 2;
                        if(helpLines == null) {
                            helpLines = wrapText(getString(131072 + helpPage), 188);
                        }

                        drawAllStringLines(graphics, helpLines, 104, textY, 17);
                        panelSprite.drawFrame(graphics, 0, 0, 0, 0);
                        panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                        drawSoftKeys(graphics, 1, -1, -1, -1);
                    }
                } else if(phase == 2) {
                    unloadStringTable(2);
                }
                break;
            case 19:
                if(phase == 0) {
                    loadSlot(0 + currentLevel);
                    selectRenderer(1);
                    levelCursor = currentLevel;
                    if(levelCursor == newlyUnlockedLevel) {
                        --levelCursor;
                    }

                    unlockAnimator.setAnimation(0);
                    awardsSprite = loadResource("/mini_awards.bsprite", 2225);
                } else if(phase == 1) {
                    Graphics g = graphics;
                    backgroundSprite.drawFrame(g, 0, 0, 0, 0);
                    panelSprite.drawFrame(g, 0, 0, 0, 0);
                    fillClippedRect(graphics, -1610612736, 0, 20, 208, 26);
                    drawDivider(g, 0, 208, 20);
                    drawDivider(g, 0, 208, 46);
                    selectRenderer(3);
                    setRendererStyle(0);
                    drawString(g, getString(52), 104, 33, 3);
                    int slotY = 50;
                    selectRenderer(1);
                    setRendererStyle(0);

                    for(int level = 0; level < 5; ++level) {
                        int slotHeight;
                        if(level == levelCursor) {
                            levelSlotSprite.drawFrame(g, 7 + (animFrame >> 1 & 1), 24, slotY, 0);
                            g.setColor(2621634);
                            slotHeight = 37;
                        } else {
                            levelSlotSprite.drawFrame(g, 0, 24, slotY, 0);
                            g.setColor(6381921);
                            slotHeight = 21;
                        }

                        g.fillRect(28, slotY + 4, 152, slotHeight - 8 + 1);
                        int textY = slotY + 10;
                        if(level <= unlockedLevel) {
                            if(level == newlyUnlockedLevel) {
                                unlockAnimator.draw(g, uiSprite, 104, textY, 0);
                                unlockAnimator.update(uiSprite, true);
                            } else {
                                drawString(g, getString(76 + level), 32, textY, 6);
                                if(level == levelCursor) {
                                    drawString(g, roundName(level), 32, textY + getLineHeight() + 3, 6);
                                    setRendererStyle(3);
                                    drawString(g, "HIGHSCORE", 32, textY + (getLineHeight() + 3) * 2, 6);
                                    drawString(g, new StringBuffer().append(getString(83)).append(bestScores[level]).toString(), 147, textY + (getLineHeight() + 3) * 2, 10);
                                    setRendererStyle(0);
                                    int boxY = slotY + 4 + 4 - 1;
                                    g.setColor(65535);
                                    g.drawRect(149, boxY - 2, 27, 27);
                                    g.setColor(0);
                                    g.fillRect(150, boxY - 1, 25, 25);
                                    if(awardsWon > level) {
                                        awardsSprite.drawGlyph(level, 150, boxY + 1, 0);
                                    } else {
                                        selectRenderer(2);
                                        drawString(g, "  X  ", 162, boxY + 13, 3);
                                        selectRenderer(1);
                                        setRendererStyle(0);
                                    }
                                }
                            }
                        } else {
                            uiSprite.drawFrame(g, 15, 98, textY - 5, 0);
                        }

                        slotY += slotHeight + 4;
                    }

                    if(unlockAnimator.hasCycleEnded()) {
                        newlyUnlockedLevel = -1;
                    }

                    panelSprite.drawFrame(g, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
                    if(isKeyDown(394240)) {
                        currentLevel = levelCursor;
                        openScene(16, 19, 26, true, true, true);
                        replaceState(14);
                    } else if(isKeyDown(524288)) {
                        if(nameEntered || userName.compareTo("NAME") != 0) {
                            openSceneSimple(8, 15, 2, true, true);
                            nameEntered = false;
                            replaceState(14);
                        } else {
                            replaceState(15);
                        }
                    } else if(isKeyDown(130)) {
                        if(levelCursor > 0) {
                            --levelCursor;
                        }
                    } else if(isKeyDown(8196) && levelCursor < 4 && levelCursor < unlockedLevel && (newlyUnlockedLevel == -1 || levelCursor < newlyUnlockedLevel - 1)) {
                        ++levelCursor;
                    }

                    drawSoftKeys(graphics, 1, 2, -1, -1);
                } else if(phase == 2) {
                    awardsSprite = null;
                    System.gc();
                }
                break;
            case 20:
                if(phase == 0) {
                    for(int slot = 0; slot < 25; ++slot) {
                        loadResourceSlot(slot);
                    }

                    phraseTextId = selectPhrase(phraseIndex);
                } else if(phase == 1) {
                    int textY = 0;
                    fillBackground(graphics, 0);
                    selectRenderer(1);
                    setRendererStyle(1);
                    drawString(graphics, "CATCHPRASE VIEWER", 104, 30, 17);
                    textY = 30 + getLineHeight() * 2;

                    try {
                        gameBoard.update(phraseSprite, true);
                        graphics.setClip(12, 50, 156, 80);
                        barSprite.drawFrame(graphics, barFrame, 12, textY, 0);
                        gameBoard.draw(graphics, phraseSprite, 12, textY, 0);
                        textY += 80 + getLineHeight();
                        graphics.setClip(0, 0, 208, 208);
                        setRendererStyle(0);
                        drawString(graphics, new StringBuffer().append("\u0002\u001f5").append(phraseIndex + 1).append("/").append(phraseCount).append("\u0002\u001f6").toString(), 104, textY, 17);
                        textY += getLineHeight() * 2;
                        setRendererStyle(2);
                        drawString(graphics, getString(phraseTextId), 104, textY, 17);
                        setRendererStyle(3);

                        for(int line = 0; line < 4; ++line) {
                            drawString(graphics, getString(wrongAnswerBaseId + line), 104, 160 + line * 10, 17);
                        }

                        int difficulty = difficultyOf(phraseIndex);
                        String difficultyText = difficulty == 1 ? "MEDIUM" : (difficulty == 2 ? "HARD" : "EASY");
                        selectRenderer(0);
                        drawString(graphics, difficultyText, 0, 0, 20);
                    } catch (Exception e) {
                        selectRenderer(0);
                        drawString(graphics, e.getMessage(), 104, 220, 17);
                    }

                    drawSoftKeys(graphics, 1, -1, -1, -1);
                    if(isKeyDown(524288)) {
                        popState();
                    } else if(isKeyDown(8)) {
                        phraseIndex = (phraseIndex > 0 ? phraseIndex : phraseCount) - 1;
                        phraseTextId = selectPhrase(phraseIndex);
                    } else if(isKeyDown(16)) {
                        phraseIndex = phraseIndex < phraseCount - 1 ? phraseIndex + 1 : 0;
                        phraseTextId = selectPhrase(phraseIndex);
                    }
                } else if(phase == 2) {
                    releaseScreenSprites();
                    if(backgroundSprite == null) {
                        backgroundSprite = loadImage(327681, -1);
                    }
                }
                break;
            case 21:
                if(phase == 0) {
                    firstRun = true;
                    dialogBox = loadImage(131075, -1);
                    backgroundSprite = loadImage(327681, -1);
                    hudSprite = loadImage(131084, -1);
                    introMessageId = 4128878;
                    stopMusic();
                } else if(phase == 1) {
                    backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
                    hudSprite.drawFrame(graphics, 0, 0, 0, 0);
                    hudSprite.drawFrame(graphics, 1, 0, 208 - hudSprite.getFrameHeight(3), 0);
                    if(isKeyDown(140292)) {
                        if(introMessageId == 4128881) {
                            introDone = true;
                        } else {
                            ++introMessageId;
                        }
                    }

                    showMessage(dialogBox, replaceFirst(getString(introMessageId), "PCNAME", userName), 61);
                    setFlag(8);
                    drawMessageImage(graphics);
                    paintMessage(graphics);
                    if(introDone) {
                        openSceneSimple(11, 16, 7, true, false);
                        replaceState(14);
                        introDone = false;
                    }
                }
                break;
            case 22:
                if(phase == 0) {
                    dialogBox = loadImage(131075, -1);
                    textBoxSprite = loadImage(131079, -1);
                    backgroundSprite = loadImage(327681, -1);
                    hudSprite = loadImage(131084, -1);
                    introMessageId = 4128878;
                    stopMusic();
                    showMessage(dialogBox, getString(86), 173);
                } else if(phase == 1) {
                    backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
                    hudSprite.drawFrame(graphics, 0, 0, 0, 0);
                    hudSprite.drawFrame(graphics, 1, 0, 208 - hudSprite.getFrameHeight(3), 0);
                    updateMessage();
                    setFlag(8);
                    drawMessageImage(graphics);
                    paintMessage(graphics);
                    if(isKeyDown(132096)) {
                        if(messageChoice == 0) {
                            titleFlag = false;
                            saveRecord(0);
                            replaceState(13);
                        } else {
                            replaceState(8);
                        }
                    }
                } else if(phase == 2) {
                    dialogBox = null;
                    textBoxSprite = null;
                    hudSprite = null;
                }
                break;
            default:
                new StringBuffer().append("Unknown game state: ").append(state).toString();
                break;
        }

        if(phase == 1) {
            updateMenuInput();
            drawMenu(graphics);
        }

        if(state == 8) {
            detectKeyCombo();
        }

    }

   
   private static void resetGame() {
      shutdown();
   }

   
   private static void initDefaults() {
      userName = "NAME";
      unlockedLevel = 0;
      currentLevel = 0;
      awardsWon = 0;
      bestScore = 0;
      campaignIndex = 0;
      deckCards = null;
      resetStorage(-1);
      writeRecordSection(0, titleFlag);
      writeRecordSection(1, false);
      writeRecordSection(2, false);
      writeRecordSection(3, false);
      writeRecordSection(4, false);
      writeRecordSection(5, false);
      writeRecordSection(6, false);
      writeRecordSection(7, true);
   }

   
   // -1 resets all five save slots, any other value only that slot.
   private static void resetStorage(int sections) {
      int from = sections;
      int to = sections;
      if (sections == -1) {
         from = 0;
         to = 4;
      }
      for (int section = from; section <= to; section++) {
         savedStates[section] = -1;
         savedPhases[section] = 0;
         savedPlayerMoney[section] = 0;
         savedOpponentMoney[section] = 0;
         savedQuestionsAsked[section] = 0;
         savedQuestionsSolved[section] = 0;
         savedBoardWidths[section] = 0;
         savedBestTimes[section] = 0L;
         savedDeckCursors[section] = 0;
         bestScores[section] = 0;
      }
   }

   
   private static int getUnlockedLevel() {
      return unlockedLevel;
   }

   
   private static void setUnlockedLevel(int newUnlockedLevel) {
      unlockedLevel = newUnlockedLevel;
   }

   
   private static int getCurrentLevel() {
      return currentLevel;
   }

   
   private static void setCurrentLevel(int newLevel) {
      currentLevel = newLevel;
   }

   
   private static int getAwardsWon() {
      return awardsWon;
   }

   
   private static void setAwardsWon(int newAwardsWon) {
      awardsWon = newAwardsWon;
   }

   
   private static void updateLabels(int labelId, int textId) {
      String newLabelLine1 = "";
      if (labelId != -1) {
         newLabelLine1 = getString(labelId);
      }
      String newCurrentText = "";
      if (textId != -1) {
         newCurrentText = getString(textId);
      }
      if (labelLine1 != newLabelLine1 || currentText != newCurrentText) {
         labelLine1 = newLabelLine1;
         currentText = newCurrentText;
      }
   }

   
   private static String roundName(int slot) {
      short slotState;
      if ((slotState = savedStates[slot]) == 256) {
         return "ROUND 1";
      }
      if (slotState == 768) {
         return "ROUND 2";
      }
      if (slotState == 1024) {
         return "ROUND 3";
      }
      if (slotState == 1031) {
         return "COMPLETED";
      }
      return "";
   }

   
   private static void setInstance(GameScreen newInstance) {
      instance = newInstance;
   }

   
   public static void start() {
      if (started) {
         return;
      }
      started = true;
      animating = true;
      fpsSampleStart = System.currentTimeMillis();
      lastFrameTime = System.currentTimeMillis();
      reset();
      Display.getDisplay(midlet).setCurrent(instance);
      Display.getDisplay(midlet).callSerially(instance);
   }

   
   public static void pauseGame() {
      paused = true;
      stopMusic();
   }

   
   static void requestPause() {
      pauseGame();
   }

   
   private static void resumeGame() {
      if (paused) {
         handleResume(peekState());
         fillBackground(graphics, 0);
         paused = false;
         redrawSafely();
         clearKeyState();
         try {
            Thread.yield();
            return;
         }
         catch (Exception e1) {
            return;
         }
      }
   }

   
   // Paints one frame, keeps a frame period of about 50 ms and schedules the next one.
   private static void runFrame() {
      if (animating) {
         long previousTime = System.currentTimeMillis();
         paintFrame(instance.getCanvasGraphics());
         instance.flushGraphics();
         long sleepMs = 50;
         if ((sleepMs = Math.max(0, sleepMs - (System.currentTimeMillis() - previousTime))) >= 0) {
            try {
               Thread.sleep(sleepMs);
            }
            catch (InterruptedException e1) {
            }
         }
         Display.getDisplay(midlet).callSerially(instance);
      }
   }

   
   private static void paintFrame(Graphics g) {
      frameStartTime = System.currentTimeMillis();
      deltaMs = frameStartTime - lastFrameTime;
      lastFrameTime = frameStartTime;
      totalRunTime += deltaMs;
      graphics = g;
      graphics.setClip(0, 0, 208, 208);
      keysHeld |= keysPressed;
      paintStartTime = System.currentTimeMillis();
      updateState(peekState(), 1);
      animTick++;
      if (showFps) {
         graphics.setColor(0);
         graphics.fillRect(162, 8, 36, 24);
         graphics.setColor(0xFFFFFF);
         graphics.drawRect(162, 8, 36, 24);
         graphics.setColor(0xFF00);
         graphics.drawString(new StringBuffer().append("").append(fps).toString(), 166, 12, 0);
      }
      keysHeld &= ~keysReleased;
      keysPressed = 0;
      keysReleased = 0;
      lastKeyAge++;
      if (lastKeyAge != 4) {
         if (lastKeyAge > 4) {
             lastKey = 0;
         }
      }
      frameCount++;
      // Frames per ten seconds, sampled every fpsInterval milliseconds.
      long sampleTime;
      if ((sampleTime = frameStartTime - fpsSampleStart) > fpsInterval) {
         fps = (int)(frameCount * 10000 / sampleTime);
         frameCount = 0;
         fpsSampleStart = frameStartTime;
      }
   }

   
   // Maps a key code to its bit in the key state masks.
   private static int keyCodeToFlag(int key) {
      int key1;
      switch (key1 = Math.abs(key)) {
         case 1:
            return 2;
         case 2:
            return 4;
         case 3:
            return 8;
         case 4:
            return 16;
         case 5: // '\005'
            return 0x20000;
         case 6: // '\006'
            return 0x40000;
         case 7: // '\007'
            return 0x80000;
         case Canvas.KEY_POUND:
            return 0x8000;
         case Canvas.KEY_STAR:
            return 0x10000;
         case Canvas.KEY_NUM0:
            return 32;
         case Canvas.KEY_NUM1:
            return 64;
         case Canvas.KEY_NUM2:
            return 128;
         case Canvas.KEY_NUM3:
            return 256;
         case Canvas.KEY_NUM4:
            return 512;
         case Canvas.KEY_NUM5:
            return 1024;
         case Canvas.KEY_NUM6:
            return 2048;
         case Canvas.KEY_NUM7:
            return 4096;
         case Canvas.KEY_NUM8:
            return 8192;
         case Canvas.KEY_NUM9:
            return 16384;
         case 800:
            return 0x100000;
         case 801:
            return 0x200000;
      }
      new StringBuffer("Unknown key code:").append(key1).toString();
      return 0;
   }

   
   private static void pressKey(int key) {
      int flag = keyCodeToFlag(key);
      lastKey = flag;
      lastKeyAge = 0;
      keysPressed |= flag;
   }

   
   private static void queueRelease(int key) {
      keysReleased |= keyCodeToFlag(key);
   }

   
   private static void shutdown() {
      animating = false;
      Display.getDisplay(midlet).setCurrent(null);
      midlet.destroyApp(true);
   }

   
   private static void resetLevel() {
      roundIntroSheet = null;
      runGarbageCollection();
   }

   
   private static void initBoards() {
      leftBoard = createCells(3, 2);
      nextGrid = createCells(3, 2);
      gridCells = createCells(5, 5);
      resetWordList();
      setInputText("");
   }

   
   private static void applyLevelData(int valueSet) {
      resetCells(leftBoard);
      for (int x = 0; x < leftBoard.length; x++) {
         for (int y = 0; y < leftBoard[x].length; y++) {
            leftBoard[x][y].value = boardTileValues[valueSet][y * leftBoard.length + x];
         }
      }
   }

   
   private static boolean isAnswerReady() {
      if (currentPhase == 0 && leftSprite.hasCycleEnded() || currentPhase == 1 && downSprite.hasCycleEnded()) {
         return true;
      }
       return false;
   }

   
   private static int getPhraseId() {
      return phraseId;
   }

   
   private static String buildLabel(int sideIndex) {
      if (sideIndex == 0) {
         return new StringBuffer().append("\u0001\u0005").append(userName).append("\u0001\0").toString();
      }
      return new StringBuffer().append("\u0001\u0003").append(opponentName).append("\u0001\0").toString();
   }

   
   private static void resetBoard() {
      resetCells(leftBoard);
      resetCells(nextGrid);
      initCellLabels(gridCells);
      currentCard = -1;
      pendingCard = -1;
      answeredCorrectly = false;
      stepTime = 0L;
      gameState = 0;
      curtainHeight = 0;
      spinCount = 0;
      roundQuestionCount = 0;
      timerRemaining = 0;
      stepIndex = 0;
      leftSprite.setAnimation(3);
      downSprite.setAnimation(0);
      actionSprite.setAnimation(0);
      loadingBar.setAnimation(0);
      playerMoney[0] = 0;
      playerMoney[1] = 0;
      revealedCount = 0;
      bonusActive = false;
      wheelAngle = 0;
      wheelSpeed = 0;
      spinning = false;
      hasPendingNotice = true;
      isFirstRound = true;
      hasBonusRound = true;
      cardsWon = 0;
      questionsAsked = 0;
      questionsSolved = 0;
      bestTime = 0L;
      newRank = -1;
      highlightIndex = -1;
      missStreak = 0;
      tabSprite.setAnimation(4);
      currentPhase = 0;
      moveSprite.setAnimation(-1);
      hintsUsed = 0;
      skipsUsed = 0;
      animTimer = 0;
      bonusEarned = 0;
      streak = 0;
      misses = 0;
      newRank = -1;
      selectRenderer(1);
      clearKeyState();
      puzzleInputMode = true;
      setInputRenderer(1);
      if (quickPlay) {
         markSprite = loadImage(327680, 15);
         initDeck(true);
         if (campaignIndex == 0 && isTutorial) {
            enterState(2048);
         } else {
            enterState(2049);
         }
      } else {
         menuFocused = false;
         enterState(0);
         if (restoreSnapshot(getCurrentLevel())) {
            startMillis = System.currentTimeMillis();
         }
      }
      separator = getString(82);
      backgroundDirty = 0;
      backgroundLayers = 0;
      panelDirty = 0;
      panelLayers = 0;
      hudDirty = 0;
      hudLayers = 0;
      boardDirty = 0;
      boardLayers = 0;
      overlayDirty = 0;
      overlayLayers = 0;
   }

   
   private static SoftKey[][] createCells(int width, int height) {
      SoftKey cells[][] = new SoftKey[width][height];
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[x][y] = new SoftKey();
          }
      }
      return cells;
   }

   
   private static void resetCells(SoftKey cells[][]) {
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[x][y].reset();
          }
      }
      SoftKey.focused = null;
   }

   
   // Clears a square grid and labels its cells 'A', 'B', ... column by column.
   private static void initCellLabels(SoftKey cells[][]) {
      char label = 'A';
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[y][x].reset();
              cells[y][x].symbol = label;
              label++;
          }
      }
      lastMarkedColumn = 0;
      cursorTileX = 0;
      gridCursorRow = 0;
      gridCursorColumn = 0;
      SoftKey.focused = null;
   }

   
   private static void enterState(int newState) {
      setFlag(1023);
      stepIndex = 0;
      gameState = newState;
      stepTime = 0L;
      selectionTimer = 0;
      switch (newState) {
          case 263:
          case 514:
          case 774:
          case 1028:
          case 2052:
              beginInput("", 255);
              if (backgroundSprite == null) {
                  backgroundSprite = loadImage(327681, -1);
              }
              if (lifelineStates[0] == 1) {
                  leftAvailable = false;
              }
              if (lifelineStates[1] == 1) {
                  rightAvailable = false;
              }
              break;
          case 265:
          case 517:
          case 775:
          case 1029:
          case 2054:
              answeredCorrectly = isAnswerCorrect();
              break;
          case 513:
          case 770:
          case 1025:
              break;
          case 261:
              clearFlag(1023);
              setFlag(8);
              setFlag(16);
              setFlag(1);
              startRound();
              break;
          case 2048:
          case 2049:
              backgroundSprite = null;
              buttonImage = null;
              boardTileSprite = null;
              fontSmall = null;
              buttonSprite = null;
              introStep = 0;
              break;
          case 259:
              answeredSides = 0;
              break;
      }
   }

   
   private static boolean isAnswerCorrect() {
      if (currentPhraseText().equals(answerText)) {
         return true;
      }
      return false;
   }

   
   private static int countActiveCells(SoftKey cells[][]) {
      int count = 0;
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              if (cells[x][y].hasValue()) {
                  count++;
              }
          }
      }
      return count;
   }

   
   private static boolean isStepReady(int stepNumber, long minStepTime) {
      if (stepNumber == stepIndex && stepTime > minStepTime) {
         if (isDismissReady()) {
             return true;
         }
         else {
             return false;
         }
      }
      else {
         return false;
      }
   }

   
   private static void nextStep() {
      stepIndex++;
      stepTime = 0L;
   }

   
   private static int getCardPrize() {
      if (bonusActive) {
         return bonusPrize;
      }
      return normalPrize;
   }

   
   private static int computeAnswerTime() {
      int playerLevel = getCurrentLevel();
      int lengthClass = phraseLengthClass(getString(phraseId));
      int score = 40 * 1000 + 1000 * 10 * lengthClass + -500 * 10 * playerLevel;
      new StringBuffer("Level:").append(playerLevel).toString();
      new StringBuffer("Len:").append(lengthClass).toString();
      new StringBuffer("AnswerTime:").append(score).toString();
      return score;
   }

   
   private static void setTimer(int value) {
      timerRemaining = value;
      timerDuration = value;
   }

   
   // Counts the timer down unless it is frozen; when it runs out, switches to the given state.
   private static boolean tickTimer(int timeoutState) {
      if (animTimer > 0) {
         return true;
      }
      timerRemaining = (int)(timerRemaining - deltaMs);
      if (timerRemaining < 0) {
         enterState(timeoutState);
         return false;
      }
      return true;
   }

   
   private static void setBackgroundLayers(int value) {
      backgroundDirty = value;
      backgroundLayers = value;
   }

   
   private static void setBoardLayers(int value) {
      boardDirty = value;
      boardLayers = value;
   }

   
   private static void setHudLayers(int value) {
      hudDirty = value;
      hudLayers = value;
   }

   
   private static void setPanelLayers(int value) {
      panelDirty = value;
      panelLayers = value;
   }

   
   private static void setOverlayLayers(int value) {
      overlayDirty = value;
      overlayLayers = value;
   }

   
   private static boolean isBlankAnswer(String candidateAnswer) {
      if (candidateAnswer.compareTo("") == 0) {
         return true;
      }
      boolean result = true;
      for (int i = 0; i < candidateAnswer.length(); i++) {
         char c1;
         if ((c1 = candidateAnswer.charAt(i)) != ' ') {
            if (revealedChars.indexOf(c1) == -1) {
                result = false;
                break;
            } 
         }
      }
      return result;
   }


    // method declarations
    private static void stepState() {
        // The 524288 key is tested before any state work. On that path the method stops the music,
        // changes menu and returns at once, so stepTime does not advance and none of the shared
        // updates after the switch run that frame.
        if (GameScreen.isKeyDown(524288)) {
            silenceMusic();
            goToMenuNoBack(3);
            return;
        }
        GameScreen.stepTime = GameScreen.stepTime + GameScreen.deltaMs;
        // Each case walks its own sub-steps. isStepReady(i, delay) selects step i, and some steps
        // pass 500, 1000 or 2000 instead of 0. nextStep moves to step i + 1, and enterState
        // names the next case. Two nextStep calls in a row skip a step.
        switch (GameScreen.gameState) {
            case 0x0000:
                // The skip key 262144 can be pressed during any step of the intro. It clears the
                // background sprite and all four values set with setBackgroundLayers to setPanelLayers before
                // jumping straight to case 0x0100.
                GameScreen.setPanelLayers(16);
                if (GameScreen.isKeyDown(262144)) {
                    GameScreen.backgroundSprite = null;
                    GameScreen.hideMessage();
                    setBackgroundLayers(0);
                    GameScreen.setBoardLayers(0);
                    setHudLayers(0);
                    setPanelLayers(0);
                    GameScreen.enterState(0x0100);
                } else if (GameScreen.isStepReady(0, 0L)) {
                    // Intro step 0 does the setup. It sets difficulty from getCurrentLevel, saves record
                    // sections 5 and 7, and records startMillis. Then it rebuilds nextGrid,
                    // leftBoard and the gridCells labels before showing string 4128769.
                    GameScreen.setDifficulty(GameScreen.getCurrentLevel(), false);
                    saveRecord(5);
                    GameScreen.storeSnapshot();
                    GameScreen.saveRecord(7);
                    GameScreen.setBackgroundLayers(14);
                    GameScreen.startMillis = System.currentTimeMillis();
                    GameScreen.resetCells(GameScreen.nextGrid);
                    GameScreen.resetCells(GameScreen.leftBoard);
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    String str = GameScreen.getString(4128769);
                    showMessage(dialogBox, str, 61);
                    GameScreen.nextStep();
                    System.currentTimeMillis();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // The PCNAME placeholder is filled from userName and NPCNAME from opponentName.
                    // This is the same pairing that playerMoney[0] and playerMoney[1] use
                    // elsewhere.
                    String str = GameScreen.getString(4128770);
                    String str2 = GameScreen.replaceFirst(str, "PCNAME", GameScreen.userName);
                    str2 = GameScreen.replaceFirst(str2, "NPCNAME", GameScreen.opponentName);
                    GameScreen.showMessage(dialogBox, str2, 61);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128771);
                    GameScreen.showMessage(dialogBox, str, 61);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(4, 0L)) {
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(5, 0L)) {
                    setBackgroundLayers(0);
                    GameScreen.backgroundSprite = null;
                    System.gc();
                    // Clearing backgroundSprite and calling System.gc before applyLevelData frees
                    // memory before the level data is loaded. The modulus keeps the index inside
                    // boardTileValues.
                    applyLevelData(GameScreen.cardsWon % GameScreen.boardTileValues.length);
                    GameScreen.hideMessage();
                    GameScreen.enterState(0x0100);
                }
                break;
            case 0x0100:
                // This case loads /round1.bsprite and plays animation 0 of a fresh roundIntroAnim
                // Animator. It sets animCounter to -80 and newRank to -1 before playing music 14.
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0209);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(5);
                    GameScreen.labels = new String[]{GameScreen.getString(0x3c) + " 1"};
                    GameScreen.resetPhrase();
                    GameScreen.clearImageCache();
                    GameScreen.selectRoundTab(0);
                    GameScreen.roundIntroSheet = loadResource("/round1.bsprite", 2510);
                    GameScreen.roundIntroAnim = new Animator(8);
                    GameScreen.roundIntroAnim.setAnimation(0);
                    GameScreen.mapOffsetY = 0;
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = -80;
                    GameScreen.newRank = -1;
                    playMusic(14, false);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // Step 1 runs roundIntroAnim until that animation ends, then switches it to
                    // animation 1. It also sets bit 8 of boardDirty on every pass.
                    GameScreen.boardDirty |= 8;
                    GameScreen.roundIntroAnim.update(GameScreen.roundIntroSheet, false);
                    if (GameScreen.roundIntroAnim.hasCycleEnded()) {
                        GameScreen.roundIntroAnim.setAnimation(1);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(1545);
                    GameScreen.roundIntroAnim.update(GameScreen.roundIntroSheet, false);
                    // animCounter follows the roundIntroAnim frame, interpolated from -40 up to 0
                    // across the frame count of the current animation. The step ends when the
                    // animation is done.
                    GameScreen.animCounter = easeValue(GameScreen.roundIntroAnim.frameIndex, GameScreen.roundIntroSheet.getPieceFrameCount(GameScreen.roundIntroAnim.animIndex), -40, 0, EASE_QUAD_OUT);
                    if (GameScreen.roundIntroAnim.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    setBoardLayers(0);
                    setHudLayers(0);
                    setPanelLayers(0);
                    // Step 3 releases the round sprite window and collects garbage before handing
                    // over to case 0x0101.
                    resetLevel();
                    GameScreen.roundIntroAnim = null;
                    GameScreen.runGarbageCollection();
                    GameScreen.enterState(0x0101);
                }
                break;
            case 0x0101:
                // When stepIndex is above 2, updateSelection runs on leftBoard every frame,
                // independent of the sub-step.
                if (GameScreen.stepIndex > 2) {
                    GameScreen.updateSelection(GameScreen.leftBoard);
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    // Step 0 applies the level data chosen by cardsWon again and clears
                    // roundStarted, so that case 0x0103 shows its special messages only after case
                    // 0x0102 sets the flag.
                    applyLevelData(GameScreen.cardsWon % GameScreen.boardTileValues.length);
                    setBoardLayers(33);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    setBackgroundLayers(0);
                    GameScreen.roundStarted = false;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String str = GameScreen.getString(4128817);
                    // PCNAME is replaced with buildLabel for the side that is currently acting.
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.hideMessage();
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setBoardLayers(33);
                    GameScreen.setPanelLayers(5);
                    GameScreen.playMusic(11, true);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    // Step 3 holds until isDismissReady returns true. Step 4 then advances
                    // straight away.
                    if (isDismissReady()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(4, 0L)) {
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(5, 0L)) {
                    // Nothing happens until a tile is selected. Phase 0 waits for key 132096,
                    // while phase 1 continues through isStepReady(5, 2000L) with no key. Any other
                    // phase value stays here.
                    if (SoftKey.focused != null) {
                        if (GameScreen.currentPhase == 0) {
                            if (GameScreen.isKeyDown(132096)) {
                                SoftKey.blinking = true;
                                selectSprite(0);
                                GameScreen.enterState(0x0102);
                            }
                        } else if (GameScreen.currentPhase == 1 && GameScreen.isStepReady(5, 2000L)) {
                            selectSprite(1);
                            GameScreen.enterState(0x0102);
                        }
                    }
                }
                break;
            case 0x0102:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(33);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(5);
                    // The selected tile's value is stored as the stake for the question, and case
                    // 0x0109 pays it out on a win. This relies on SoftKey.focused being non-null,
                    // which is what case 0x0101 checked before branching here.
                    GameScreen.tileStake = SoftKey.focused.value;
                    SoftKey.blinking = true;
                    GameScreen.nextStep();
                }
                // This check is a separate if, not an else. After step 0 advances, it is tested in
                // the same pass, and it fires once its 2000 argument allows.
                if (GameScreen.isStepReady(1, 2000L)) {
                    SoftKey.blinking = false;
                    GameScreen.roundStarted = true;
                    GameScreen.enterState(0x0103);
                }
                break;
            case 0x0103:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    // roundStarted is cleared right after the check, so the value-100 and
                    // value-125 messages appear at most once per entry from case 0x0102. The
                    // value-100 message also needs cursorTileX to be 0.
                    if (GameScreen.roundStarted) {
                        String msg = null;
                        if (SoftKey.focused.value == 100 && GameScreen.cursorTileX == 0) {
                            msg = GameScreen.getString(4128832);
                        } else if (SoftKey.focused.value == 125) {
                            msg = GameScreen.getString(4128833);
                        }
                        if (msg != null) {
                            GameScreen.showMessage(dialogBox, msg, 45);
                            // showingResult drives the bit-8 flags at the end of this case, and it
                            // is cleared again in step 1.
                            GameScreen.showingResult = true;
                            GameScreen.silenceMusic();
                        }
                        GameScreen.roundStarted = false;
                    }
                    GameScreen.nextStep();
                }
                // Steps 0, 1 and 2 are separate if statements, so one pass can run step 0,
                // advance, and then test step 1 straight away.
                if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.showingResult = false;
                    GameScreen.silenceMusic();
                    setMode(-1);
                    GameScreen.leftSprite.setAnimation(3);
                    GameScreen.nextStep();
                }
                if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0101);
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(56);
                    str += GameScreen.getString(57);
                    GameScreen.menuLabels = new String[]{str};
                    // Countdown pattern: countdownTicks climbs each frame, and once it passes 4
                    // countdownBar is restarted and the next step plays it to the end. If countdownTicks
                    // starts at 0, the countdown begins on the fifth pass.
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(4, 0L)) {
                    // Step 4 keeps counting from where step 2 left off and continues once countdownTicks
                    // exceeds 8. For example, 5 after the countdown then 6, 7, 8 and 9, which is
                    // four more passes.
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 8) {
                        // A new question: questionsAsked counts questions asked. nextCard picks the
                        // stage, selectPhrase gives the string id kept in phraseId, and the phrase
                        // text is loaded with setInputText.
                        GameScreen.questionsAsked++;
                        GameScreen.currentCard = nextCard();
                        GameScreen.phraseId = selectPhrase(GameScreen.currentCard);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                        setMode(-1);
                        GameScreen.enterState(0x0104);
                    }
                }
                // Bit 8 of panelLayers and panelDirty follows showingResult on every pass. The mask -9 is
                // ~8, so clearing removes only that bit.
                if (GameScreen.showingResult) {
                    GameScreen.panelLayers |= 8;
                    GameScreen.panelDirty |= 8;
                } else {
                    GameScreen.panelLayers &= -9;
                    GameScreen.panelDirty &= -9;
                }
                break;
            case 0x0104:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    resetSprites();
                    // randomMessage picks a string between ids 4128774 and 4128788 for this
                    // prompt.
                    String str = GameScreen.randomMessage(4128774, 4128788);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.countdownTicks = 0;
                    // hasPendingNotice is consumed here, so string 4128791 is shown at most once
                    // for each time the flag is set.
                    if (GameScreen.hasPendingNotice) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128791), 45);
                        GameScreen.hasPendingNotice = false;
                    }
                    GameScreen.nextStep();
                    GameScreen.setPanelLayers(1);
                } else if (GameScreen.isStepReady(2, 0L)) {
                    // questionTrack is chosen at random and used as the music index for the
                    // question. The timer is loaded from computeAnswerTime before case 0x0105 begins.
                    GameScreen.questionTrack = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.questionTrack, true);
                    GameScreen.setTimer(GameScreen.computeAnswerTime());
                    GameScreen.hideMessage();
                    GameScreen.setPanelLayers(1);
                    GameScreen.enterState(0x0105);
                }
                break;
            case 0x0105:
                // When tickTimer returns false, nothing else in this case runs on that pass. Case
                // 0x0108 is the target passed to it.
                if (!GameScreen.tickTimer(0x0108)) {
                    break;
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBoardLayers(17);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(5);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // Buzzer race: key 132096 gives the turn to mode 0 and starts roundStart for
                    // the answer timing. Otherwise the elapsed time advances, and once isTimeUp
                    // reports true, mode 1 takes the turn with selectSprite(1).
                    if (GameScreen.isKeyDown(132096)) {
                        setMode(0);
                        GameScreen.roundStart = System.currentTimeMillis();
                        selectSprite(0);
                        GameScreen.enterState(0x0106);
                    } else {
                        advanceElapsed();
                        if (GameScreen.isTimeUp()) {
                            selectSprite(1);
                            setMode(1);
                            GameScreen.enterState(0x0106);
                        }
                    }
                }
                break;
            case 0x0106:
                // These three setters run on every pass here, not only in step 0.
                GameScreen.setBoardLayers(17);
                GameScreen.setHudLayers(0x0a9);
                GameScreen.setPanelLayers(5);
                // Step 0 waits for both isAnswerReady and the loadingBar animation. Until both
                // hold, the else-if is not reached, because isStepReady(1) is false while step 0 is
                // current.
                if (GameScreen.isStepReady(0, 0L) && isAnswerReady() && GameScreen.loadingBar.hasCycleEnded()) {
                    GameScreen.animTimer = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.enterState(0x0107);
                }
                break;
            case 0x0107:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBoardLayers(17);
                    // setHudLayers starts at 0x69 and is replaced by 0x0a9 outside phase 0. setPanelLayers
                    // is 0x22 in phase 0 and 1 otherwise, the same split used in cases 0x0202,
                    // 0x0305 and 0x0804.
                    setHudLayers(0x69);
                    int n = 1;
                    if (GameScreen.currentPhase == 0) {
                        n = 0x22;
                    } else {
                        setHudLayers(0x0a9);
                    }
                    GameScreen.setPanelLayers(n);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // The answer is checked only on passes where tickTimer(0x0108) returns true.
                    // checkAnswer receives the phrase id and case 0x0109 as its target.
                    if (GameScreen.tickTimer(0x0108)) {
                        checkAnswer(GameScreen.phraseId, 0x0109);
                    }
                }
                break;
            case 0x0108:
                setBoardLayers(5);
                setHudLayers(0x69);
                GameScreen.setPanelLayers(1);
                GameScreen.boardColor = 0;
                if (GameScreen.isStepReady(0, 0L)) {
                    // This case shows one of strings 4128792 to 4128795, then zeroes the
                    // setBoardLayers, setHudLayers and setPanelLayers values.
                    String str = GameScreen.randomMessage(4128792, 4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBoardLayers(0);
                    setHudLayers(0);
                    setPanelLayers(0);
                    // After the message the turn passes to the other side. toggleMode runs, the
                    // timer restarts from computeAnswerTime, bit 1 of answeredSides is set, and control
                    // returns to case 0x0106 to wait for the next answer.
                    toggleMode();
                    GameScreen.setTimer(GameScreen.computeAnswerTime());
                    GameScreen.answeredSides |= 1;
                    GameScreen.enterState(0x0106);
                }
                break;
            case 0x0109:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(17);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    // In phase 1 the answer text is shown in that side's slot. In phase 0, a win
                    // records the time and may lower bestTime: for example, a roundStart of 10000
                    // and a roundEnd of 13500 gives 3500, which replaces a bestTime of 4200. It
                    // also increments questionsSolved, which case 0x0600 uses for its rating.
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else {
                        GameScreen.roundEnd = System.currentTimeMillis();
                        if (GameScreen.answeredCorrectly) {
                            GameScreen.missStreak = 0;
                            if (GameScreen.bestTime == 0L || GameScreen.roundEnd - GameScreen.roundStart < GameScreen.bestTime) {
                                GameScreen.bestTime = GameScreen.roundEnd - GameScreen.roundStart;
                            }
                            GameScreen.questionsSolved++;
                        }
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.panelDirty |= 2;
                    // When isBlankAnswer accepts answerText, string 4128807 is shown and two
                    // advances skip step 2. Otherwise the PCANSWER placeholder is filled with the
                    // answer text and only step 2 is skipped to.
                    if (GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    // Animation 7 plays on a win and 6 otherwise. On a win, XXX shows the stake
                    // from tileStake through formatWithSeparator and startBonus runs with it.
                    // On a miss, the double advance skips step 3's commentary.
                    GameScreen.moveSprite.setAnimation(GameScreen.answeredCorrectly ? 7 : 6);
                    GameScreen.playAnswerJingle();
                    if (GameScreen.answeredCorrectly) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        str = GameScreen.replaceFirst(str, "XXX", "" + GameScreen.formatWithSeparator(GameScreen.tileStake));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startBonus(GameScreen.tileStake);
                        GameScreen.nextStep();
                    } else {
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    // Step 3 adds a random remark from 4128886 to 4128887, but only when phase 0
                    // wins a stage whose difficultyOf is above 0.
                    if (GameScreen.answeredCorrectly && GameScreen.currentPhase == 0 && difficultyOf(GameScreen.currentCard) > 0) {
                        String str = GameScreen.randomMessage(4128886, 4128887);
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(4, 0L)) {
                    GameScreen.hideMessage();
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    // The step waits until the move animation ends or isBlankAnswer accepts the
                    // answer. Only then is the stake credited to the acting side's playerMoney.
                    if (GameScreen.moveSprite.hasCycleEnded() || GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        if (GameScreen.answeredCorrectly) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + GameScreen.tileStake;
                        }
                        // In phase 0 a money summary is shown when roundQuestionCount is a positive
                        // multiple of 3, for example at 3, 6 and 9. String 4128835 is used while
                        // playerMoney[0] is still 0, otherwise 4128834.
                        if (GameScreen.currentPhase == 0 && GameScreen.roundQuestionCount > 0) {
                            if (GameScreen.roundQuestionCount % 3 == 0) {
                                String str = GameScreen.getString(GameScreen.playerMoney[0] == 0 ? 4128835 : 4128834);
                                str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.userName);
                                str = GameScreen.replaceFirst(str, "PCMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0]));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                        }
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(5, 0L)) {
                    // The opponent comment needs a miss and answeredSides other than 3. NPCNAME uses
                    // buildLabel(1 - currentPhase), the side that is not acting.
                    if (!GameScreen.answeredCorrectly && GameScreen.answeredSides != 3) {
                        String str = GameScreen.randomMessage(4128889, 4128891);
                        str = GameScreen.replaceFirst(str, "NPCNAME", GameScreen.buildLabel(1 - GameScreen.currentPhase));
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(6, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    int n;
                    if (GameScreen.answeredCorrectly) {
                        int n2 = GameScreen.roundQuestionCount;
                        n2 = n2 + 1;
                        GameScreen.roundQuestionCount = n2;
                        // On a win, roundQuestionCount is incremented. winStreak extends the run in phase
                        // 0 and is reset to 0 in phase 1.
                        n = GameScreen.currentPhase == 0 ? GameScreen.winStreak + 1 : 0;
                        GameScreen.winStreak = n;
                        n = GameScreen.winStreak;
                        // This break leaves the whole switch, so the isRoundActive and routing
                        // code below is skipped. Case 0x0700 shows the streak message and then
                        // continues to case 0x0201 itself.
                        if (n == 3 || n == 5) {
                            GameScreen.enterState(0x0700);
                            break;
                        }
                    } else {
                        if (GameScreen.currentPhase == 1 && GameScreen.opponentAnswerIndex == 3) {
                            GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                        }
                        GameScreen.winStreak = 0;
                    }
                    if (GameScreen.answeredCorrectly) {
                        GameScreen.isRoundActive = false;
                        // Phase 0 winning the first tutorial round goes through case 0x0200 first.
                        // Every other win goes straight to case 0x0201.
                        if (GameScreen.isFirstRound && GameScreen.isTutorial && GameScreen.currentPhase == 0) {
                            GameScreen.setPanelLayers(1);
                            GameScreen.hideMessage();
                            GameScreen.enterState(0x0200);
                        } else {
                            GameScreen.enterState(0x0201);
                        }
                    } else {
                        // When answeredSides is 3, the miss path counts missStreak. Four such misses go
                        // to case 0x0300; otherwise roundQuestionCount is incremented and case 0x0103
                        // starts a new question. answeredSides is then cleared so the next question
                        // starts fresh.
                        if (GameScreen.answeredSides == 3) {
                            n = GameScreen.missStreak + 1;
                            GameScreen.missStreak = n;
                            if (n >= 4) {
                                n = 0x0300;
                            } else {
                                GameScreen.roundQuestionCount = GameScreen.roundQuestionCount + 1;
                                n = 0x0103;
                            }
                            GameScreen.enterState(n);
                            GameScreen.answeredSides = 0;
                        } else {
                            // Any other miss hands the turn to the other side with a fresh
                            // computeAnswerTime timer, and control returns to case 0x0106.
                            toggleMode();
                            GameScreen.setTimer(GameScreen.computeAnswerTime());
                            GameScreen.enterState(0x0106);
                        }
                    }
                }
                break;
            case 0x0200:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String str = GameScreen.getString(4128796);
                    GameScreen.showMessage(dialogBox, str, 45);
                    // isFirstRound is cleared in both steps. countdownTicks is set to 3 so that case
                    // 0x0201's countdown starts on its second pass rather than its fifth.
                    GameScreen.isFirstRound = false;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.isFirstRound = false;
                    GameScreen.selectedRound = 0;
                    GameScreen.isRoundActive = false;
                    GameScreen.countdownTicks = 3;
                    GameScreen.enterState(0x0201);
                }
                break;
            case 0x0201:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0105);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(5);
                    // Step 0 has no nextStep until the countdown starts, so its setup (labels,
                    // resetSprites, hideMessage) is repeated on every pass. The number of repeats
                    // depends on the preset countdownTicks: 3 from case 0x0200 gives two passes, and 4
                    // from case 0x0307 gives one.
                    GameScreen.boardColor = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(58) + " " + GameScreen.getString(59)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    resetSprites();
                    GameScreen.hideMessage();
                    GameScreen.menuLabels = new String[]{GameScreen.getString(58) + " " + GameScreen.getString(59)};
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.nextStep();
                    }
                }
                if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                }
                if (GameScreen.isStepReady(2, 0L)) {
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 8) {
                        // A pendingCard of -1 means no card is pending. Only then are a new card and
                        // bonusValue drawn and nextGrid rebuilt, so a card that was kept is asked
                        // again with the same bonusValue.
                        if (GameScreen.pendingCard == -1) {
                            GameScreen.pendingCard = nextCard();
                            GameScreen.bonusValue = getCardPrize();
                            GameScreen.resetCells(GameScreen.nextGrid);
                        }
                        n = GameScreen.questionsAsked + 1;
                        GameScreen.questionsAsked = n;
                        GameScreen.currentCard = GameScreen.pendingCard;
                        GameScreen.phraseId = selectPhrase(GameScreen.currentCard);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                        // actionSprite plays animation 4 in phase 0 and 2 otherwise, before case
                        // 0x0203 begins.
                        int n2 = 2;
                        if (GameScreen.currentPhase == 0) {
                            n2 = 4;
                        }
                        GameScreen.actionSprite.setAnimation(n2);
                        GameScreen.enterState(0x0203);
                    }
                }
                break;
            case 0x0202:
                // setHudLayers and setPanelLayers are forced on every pass while the loading bar still
                // runs. Step 0 does not begin until it has finished.
                if (!GameScreen.loadingBar.hasCycleEnded()) {
                    setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(5);
                }
                if (GameScreen.isStepReady(0, 0L) && GameScreen.loadingBar.hasCycleEnded()) {
                    GameScreen.setBoardLayers(0x51);
                    setHudLayers(0x69);
                    GameScreen.setPanelLayers(GameScreen.currentPhase == 0 ? 0x22 : 1);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // On passes where tickTimer(0x0206) returns false and isAnswerCorrect is
                    // false, entryFee is taken from bonusValue. This repeats on each such pass.
                    // When tickTimer returns true, the answer is checked with case 0x0205 as the
                    // target.
                    if (!GameScreen.tickTimer(0x0206)) {
                        if (!isAnswerCorrect()) {
                            GameScreen.bonusValue -= GameScreen.entryFee;
                        }
                    } else {
                        GameScreen.checkAnswer(GameScreen.phraseId, 0x0205);
                    }
                }
                break;
            case 0x0203:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x51);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(1);
                    // The intro message and the countdownTicks reset happen only when no round is
                    // active.
                    if (!GameScreen.isRoundActive) {
                        GameScreen.countdownTicks = 0;
                        String msg = GameScreen.randomMessage(4128789, 4128790);
                        GameScreen.showMessage(dialogBox, msg, 45);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.hideMessage();
                    setBoardLayers(0x51);
                    GameScreen.setPanelLayers(5);
                    GameScreen.playMusic(11, true);
                    // Clearing SoftKey.focused makes step 2 wait for a new selection before any
                    // branch to case 0x0204.
                    SoftKey.focused = null;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    if (GameScreen.isRoundActive) {
                        GameScreen.stageTimer += GameScreen.deltaMs;
                        // When no cells remain active, stageTimer keeps growing until it passes
                        // 5000, then resets. With no choice pending, that path clears pendingCard
                        // and goes to case 0x0300; with hasChoice set it goes to case 0x0605.
                        if (GameScreen.stageTimer > 1000L) {
                            if (GameScreen.countActiveCells(nextGrid) > 0) {
                                GameScreen.pickRandomCell();
                                GameScreen.stageTimer -= 1000L;
                            } else if (GameScreen.stageTimer > 5000L) {
                                GameScreen.stageTimer = 0L;
                                if (!GameScreen.hasChoice) {
                                    setMode(-1);
                                    GameScreen.pendingCard = -1;
                                    GameScreen.enterState(0x0300);
                                } else {
                                    GameScreen.enterState(0x0605);
                                }
                            }
                        }
                    } else {
                        // With no round active, the player moves the selection on nextGrid
                        // themselves instead of waiting for timed picks.
                        GameScreen.updateSelection(GameScreen.nextGrid);
                    }
                    if (SoftKey.focused != null) {
                        if (GameScreen.currentPhase == 0) {
                            if (GameScreen.isKeyDown(132096)) {
                                selectSprite(0);
                                GameScreen.enterState(0x0204);
                            }
                        } else if (GameScreen.currentPhase == 1) {
                            if (GameScreen.isStepReady(2, 2000L)) {
                                selectSprite(1);
                                GameScreen.enterState(0x0204);
                            }
                        } else if (GameScreen.currentPhase == -1) {
                            if (GameScreen.isKeyDown(132096)) {
                                setMode(0);
                                selectSprite(0);
                                GameScreen.enterState(0x0204);
                            } else {
                                advanceElapsed();
                                if (GameScreen.isTimeUp()) {
                                    setMode(1);
                                    selectSprite(1);
                                    GameScreen.enterState(0x0204);
                                }
                            }
                        }
                    }
                }
                break;
            case 0x0204:
                // When a round is active, step 0 also waits for loadingBar to finish. Input then
                // begins empty with 255 passed as the second argument, and the phrase text is
                // reloaded from phraseId.
                if (GameScreen.isStepReady(0, 0L) && (!GameScreen.isRoundActive || (GameScreen.isRoundActive && GameScreen.loadingBar.hasCycleEnded()))) {
                    setBoardLayers(0x51);
                    setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(5);
                    GameScreen.beginInput("", 255);
                    GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 500L)) {
                    // The chosen tile is marked inactive once step 1 fires, with 500 passed to
                    // isStepReady. The null check covers arriving here with no selection.
                    if (SoftKey.focused != null) {
                        SoftKey.focused.enabled = false;
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 500L)) {
                    GameScreen.questionTrack = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.questionTrack, true);
                    GameScreen.setTimer(GameScreen.computeAnswerTime());
                    // animTimer is set to 0 after enterState, so the counter that ticks at the
                    // end of stepState stays parked as case 0x0202 begins.
                    GameScreen.startRound();
                    GameScreen.enterState(0x0202);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0205:
                // Phase 1 shows its answer in its slot and forces setHudLayers to 4. A phase-0 win
                // increments questionsSolved but does not update bestTime in this case.
                if (GameScreen.isStepReady(0, 1000L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(12);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.setHudLayers(4);
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else if (GameScreen.answeredCorrectly) {
                        GameScreen.questionsSolved++;
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.panelDirty |= 2;
                    GameScreen.setHudLayers(0x0a9);
                    if (GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0801);
                    // A win shows the card's bonusValue in place of XXX and sets showingResult,
                    // which controls the bit-8 flags until step 3 clears it.
                    GameScreen.moveSprite.setAnimation(GameScreen.answeredCorrectly ? 7 : 6);
                    if (GameScreen.answeredCorrectly) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.opponentName : GameScreen.userName);
                        str = GameScreen.replaceFirst(str, "XXX", "" + GameScreen.formatWithSeparator(GameScreen.bonusValue));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.showingResult = true;
                    }
                    GameScreen.playAnswerJingle();
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    GameScreen.showingResult = false;
                    if (GameScreen.moveSprite.hasCycleEnded() || GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        if (GameScreen.currentPhase == 1) {
                            if (GameScreen.opponentAnswerIndex == 3) {
                                GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                            }
                        }
                        // A win credits bonusValue to the acting side and resets roundQuestionCount to 0,
                        // which restarts the every-third-question count used in case 0x0109.
                        if (GameScreen.answeredCorrectly) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + GameScreen.bonusValue;
                            GameScreen.roundQuestionCount = 0;
                        }
                        GameScreen.silenceMusic();
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(4, 0L)) {
                    GameScreen.showingResult = false;
                    GameScreen.moveSprite.setAnimation(-1);
                    // A win counts into cardsWon and cursorTileX and releases the card,
                    // with pendingCard set to -1 and nextGrid rebuilt. A miss costs entryFee from
                    // bonusValue, and the card stays for the next try.
                    if (GameScreen.answeredCorrectly) {
                        int n = GameScreen.cardsWon + 1;
                        GameScreen.cardsWon = n;
                        n = GameScreen.cursorTileX + 1;
                        GameScreen.cursorTileX = n;
                        GameScreen.pendingCard = -1;
                        GameScreen.resetCells(GameScreen.nextGrid);
                    } else {
                        GameScreen.bonusValue -= GameScreen.entryFee;
                    }
                    // Routing without a pending choice: a win goes to case 0x0300, an empty
                    // nextGrid passes phase 0's turn to case 0x0202, and anything else starts a
                    // new question in case 0x0103.
                    if (!GameScreen.hasChoice) {
                        if (GameScreen.answeredCorrectly) {
                            GameScreen.pendingCard = -1;
                            GameScreen.enterState(0x0300);
                        } else if (GameScreen.countActiveCells(nextGrid) == 0) {
                            if (GameScreen.currentPhase == 0) {
                                toggleMode();
                                GameScreen.enterState(0x0202);
                            }
                        } else {
                            GameScreen.enterState(0x0103);
                        }
                    } else if (GameScreen.answeredCorrectly) {
                        GameScreen.pendingCard = -1;
                        GameScreen.enterState(0x0605);
                    } else if (GameScreen.countActiveCells(nextGrid) == 0) {
                        if (GameScreen.currentPhase == 0) {
                            toggleMode();
                            GameScreen.enterState(0x0202);
                        }
                    } else {
                        GameScreen.choicePending++;
                        GameScreen.enterState(0x0302);
                    }
                }
                if (GameScreen.showingResult) {
                    GameScreen.panelLayers |= 8;
                    GameScreen.panelDirty |= 8;
                } else {
                    GameScreen.panelLayers &= -9;
                    GameScreen.panelDirty &= -9;
                }
                break;
            case 0x0206:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    setHudLayers(0x0069);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String sz = GameScreen.getString(4128792);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String sz = GameScreen.getString(4128793);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    // This case shows strings 4128792 and 4128793. After that, an empty nextGrid
                    // in phase 0 gives the other side the turn with a new timer.
                    if (GameScreen.countActiveCells(nextGrid) == 0 && GameScreen.currentPhase == 0) {
                        GameScreen.setTimer(GameScreen.computeAnswerTime());
                        toggleMode();
                        GameScreen.enterState(0x0202);
                    } else if (!GameScreen.hasChoice) {
                        // Without a pending choice, reaching cardsToWin wins ends the stage through
                        // case 0x0300; otherwise answeredSides is cleared and a new question starts.
                        // With hasChoice set, going past choiceWinLimit goes to case 0x0605 instead.
                        if (GameScreen.cardsWon >= GameScreen.cardsToWin) {
                            GameScreen.pendingCard = -1;
                            GameScreen.enterState(0x0300);
                        } else {
                            GameScreen.answeredSides = 0;
                            GameScreen.enterState(0x0103);
                        }
                    } else if (GameScreen.cardsWon > GameScreen.choiceWinLimit) {
                        GameScreen.enterState(0x0605);
                    } else {
                        setMode(-1);
                        GameScreen.choicePending++;
                        GameScreen.enterState(0x0302);
                    }
                }
                break;
            case 0x0207:
                // The skip key 262144 is tested on every pass of this case. It jumps to case
                // 0x0203 without the entryFee deduction that step 3 makes when the messages play
                // through.
                if (GameScreen.isKeyDown(262144)) {
                    GameScreen.hideMessage();
                    GameScreen.selectFirstUnsolved();
                    setMode(-1);
                    GameScreen.enterState(0x0203);
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x51);
                    GameScreen.setHudLayers(0x0069);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String sz = GameScreen.getString(4128808);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String sz = GameScreen.getString(4128809);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String sz = GameScreen.getString(4128810);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.selectFirstUnsolved();
                    GameScreen.bonusValue -= GameScreen.entryFee;
                    setMode(-1);
                    GameScreen.enterState(0x0203);
                }
                break;
            case 0x0300:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.cursorTileX = 0;
                    GameScreen.cardsWon = 0;
                    setMode(-1);
                    // cursorTileX and cardsWon are reset for the next stage. The
                    // tutorial's bonus round takes a detour through case 0x0309 first, and that
                    // case clears hasBonusRound.
                    if (GameScreen.hasBonusRound && GameScreen.isTutorial) {
                        GameScreen.enterState(0x0309);
                    } else {
                        GameScreen.enterState(0x0301);
                    }
                }
                break;
            case 0x0301:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.storeSnapshot();
                    GameScreen.saveRecord(7);
                    setBoardLayers(0x0603);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(5);
                    GameScreen.boardColor = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(74), GameScreen.getString(75), GameScreen.getString(60)};
                    GameScreen.mapOffsetY = 0;
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = -80;
                    // When a choice is pending, the round-2 intro is skipped and control goes
                    // straight to case 0x0302. Otherwise /round2.bsprite is loaded and animated.
                    if (GameScreen.choicePending > 0) {
                        GameScreen.enterState(0x0302);
                    } else {
                        GameScreen.resetPhrase();
                        GameScreen.clearImageCache();
                        GameScreen.selectRoundTab(1);
                        GameScreen.roundIntroSheet = loadResource("/round2.bsprite", 7683);
                        GameScreen.roundIntroAnim = new Animator(8);
                        GameScreen.roundIntroAnim.setAnimation(0);
                        GameScreen.mapOffsetY = 0;
                        playMusic(14, false);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.boardDirty |= 2;
                    GameScreen.roundIntroAnim.update(GameScreen.roundIntroSheet, false);
                    if (GameScreen.roundIntroAnim.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.boardDirty |= 2;
                    // Slide-in: animCounter goes from -80 to 0 as slideTick goes from 0 to 20, and
                    // mapOffsetY = animCounter + 80 goes from 0 to 80. The step ends when slideTick
                    // passes 20, so it takes 21 passes when slideTick starts at 0, as case 0x0309
                    // sets it.
                    GameScreen.animCounter = easeValue(GameScreen.slideTick, 20, -80, 0, EASE_SMOOTH);
                    GameScreen.mapOffsetY = GameScreen.animCounter + 80;
                    int n = GameScreen.slideTick + 1;
                    GameScreen.slideTick = n;
                    if (n > 20) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 2000L)) {
                    // The mask -513 is ~512. It clears only bit 512 in boardLayers and boardDirty before
                    // the sprite window is released.
                    GameScreen.boardLayers &= -513;
                    GameScreen.boardDirty &= -513;
                    resetLevel();
                    GameScreen.roundIntroAnim = null;
                    GameScreen.runGarbageCollection();
                    GameScreen.enterState(0x0302);
                }
                break;
            case 0x0302:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0105);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    GameScreen.hasChoice = true;
                    resetSprites();
                    String msg = GameScreen.randomMessage(4128829, 4128831);
                    GameScreen.showMessage(dialogBox, msg, 45);
                    GameScreen.nextStep();
                }
                // This step test is a separate if, so it is checked in the same pass that step 0
                // advances.
                if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.hideMessage();
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(56);
                    str += GameScreen.getString(57);
                    GameScreen.menuLabels = new String[]{str};
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 8) {
                        // A new pick series starts with both sides' pickCounts and bonus at zero.
                        GameScreen.pickCounts[0] = 0;
                        GameScreen.pickCounts[1] = 0;
                        GameScreen.bonus = 0;
                        setMode(-1);
                        GameScreen.enterState(0x0303);
                    }
                }
                break;
            case 0x0303:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0105);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 2327031;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.countdownTicks = 0;
                    GameScreen.questionsAsked++;
                    GameScreen.currentCard = nextCard();
                    GameScreen.phraseId = selectPhrase(GameScreen.currentCard);
                    // Every question in this series runs on a fixed timer of 60999, instead of the
                    // computeAnswerTime value used in cases 0x0104 and 0x0204.
                    GameScreen.setTimer(60999);
                    GameScreen.startRound();
                    GameScreen.questionTrack = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.questionTrack, true);
                    GameScreen.enterState(0x0304);
                }
                break;
            case 0x0304:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0011);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(5);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    if (isKeyDown(132096)) {
                        setMode(0);
                        GameScreen.roundStart = System.currentTimeMillis();
                        selectSprite(0);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                        GameScreen.enterState(0x0305);
                    } else {
                        advanceElapsed();
                        // Inside case 0x0304, the high-byte test always holds, because 0x0304 &
                        // 0xFF00 = 0x0300. The turn therefore also passes to mode 1 once
                        // pickCounts[0] + bonus exceeds 2.
                        if (GameScreen.isTimeUp() || ((GameScreen.gameState & 0xFF00) == 0x0300 && GameScreen.pickCounts[0] + GameScreen.bonus > 2)) {
                            selectSprite(1);
                            setMode(1);
                            GameScreen.enterState(0x0305);
                        }
                    }
                }
                break;
            case 0x0305:
                setBoardLayers(0x0011);
                GameScreen.setHudLayers(0x0a9);
                GameScreen.setPanelLayers(5);
                // Once the answer is ready and the loading bar has finished, the case switches to
                // 0x0306. setTimer and the animTimer reset still run after enterState in this
                // pass.
                if (GameScreen.isAnswerReady() && GameScreen.loadingBar.hasCycleEnded()) {
                    int n;
                    n = 1;
                    if (GameScreen.currentPhase == 0) {
                        n = 0x22;
                    }

                    GameScreen.setPanelLayers(n);
                    GameScreen.setHudLayers(0x0069);
                    GameScreen.enterState(0x0306);
                    GameScreen.setTimer(60999);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0306:
                // As in case 0x0105, a false result from tickTimer(0x0308) skips the answer check
                // for this pass.
                if (!GameScreen.tickTimer(0x0308)) {
                    break;
                }
                GameScreen.checkAnswer(GameScreen.phraseId, 0x0307);
                break;
            case 0x0307:
                if (GameScreen.isStepReady(0, 1000L)) {
                    setBoardLayers(0x0011);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else {
                        GameScreen.roundEnd = System.currentTimeMillis();
                        // A phase-0 win updates bestTime and questionsSolved just as in case 0x0109, but
                        // missStreak is not reset here.
                        if (GameScreen.answeredCorrectly) {
                            if (GameScreen.bestTime == 0L || GameScreen.roundEnd - GameScreen.roundStart < GameScreen.bestTime) {
                                GameScreen.bestTime = GameScreen.roundEnd - GameScreen.roundStart;
                            }
                            GameScreen.questionsSolved++;
                        }
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.panelDirty |= 2;
                    if (GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                        // bonus is incremented together with the double advance, so answers that
                        // isBlankAnswer accepts count towards the pickCounts[0] + bonus limits.
                        GameScreen.bonus++;
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0801);
                    GameScreen.moveSprite.setAnimation(GameScreen.answeredCorrectly ? 7 : 6);
                    GameScreen.playAnswerJingle();
                    if (GameScreen.answeredCorrectly) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.opponentName : GameScreen.userName);
                        // The prize here is a fixed 0x7d (125), used for the XXX text, for
                        // startBonus, and for the credit in step 4.
                        str = GameScreen.replaceFirst(str, "XXX", GameScreen.formatWithSeparator(0x7d));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startBonus(0x7d);
                        GameScreen.nextStep();
                    } else {
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    if (GameScreen.answeredCorrectly && GameScreen.currentPhase == 0 && difficultyOf(GameScreen.currentCard) > 0) {
                        String str = GameScreen.randomMessage(4128886, 4128887);
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(4, 0L)) {
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    if (GameScreen.moveSprite.hasCycleEnded() || GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        if (GameScreen.answeredCorrectly) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + 0x7d;
                        } else if (!GameScreen.isBlankAnswer(GameScreen.answerText)) {
                            int[] iArr = GameScreen.pickCounts;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + 1;
                        }
                        // Phase 0 gets the money summary on every positive multiple of 3 of
                        // choicePending, for example 3 and 6. The strings are the same ones case
                        // 0x0109 keys on roundQuestionCount.
                        if (GameScreen.currentPhase == 0 && GameScreen.choicePending > 0) {
                            int n = GameScreen.choicePending;
                            n = n % 3;
                            if (n == 0) {
                                String str = GameScreen.getString(GameScreen.playerMoney[0] == 0 ? 4128835 : 4128834);
                                str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.userName);
                                str = GameScreen.replaceFirst(str, "PCMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0]));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                        }
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(5, 0L)) {
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(6, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    GameScreen.hideMessage();
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x0a9);
                    GameScreen.setPanelLayers(1);
                    int n;
                    if (GameScreen.answeredCorrectly) {
                        n = GameScreen.currentPhase == 0 ? GameScreen.winStreak + 1 : 0;
                        GameScreen.winStreak = n;
                        GameScreen.isRoundActive = false;
                        n = GameScreen.winStreak;
                        // After a win, runs other than 3 and 5 go back to case 0x0201 with
                        // countdownTicks preset to 4, so its countdown starts on the first pass.
                        if (n != 3 && n != 5) {
                            GameScreen.countdownTicks = 4;
                            GameScreen.enterState(0x0201);
                        } else {
                            GameScreen.enterState(0x0700);
                        }
                    } else {
                        // All misses are added together. For example, 2 for phase 0, 1 for bonus
                        // and 1 for phase 1 gives 4, which is more than 3, so the series ends with
                        // a message and a new choice in case 0x0302.
                        n = GameScreen.pickCounts[0] + GameScreen.bonus + GameScreen.pickCounts[1];
                        if (n > 3) {
                            GameScreen.showMessage(dialogBox, GameScreen.randomMessage(4128844, 4128847), 45);
                            GameScreen.winStreak = 0;
                            setMode(-1);
                            n = GameScreen.choicePending + 1;
                            GameScreen.choicePending = n;
                            GameScreen.enterState(0x0302);
                        } else {
                            if (GameScreen.currentPhase == 0) {
                                n = GameScreen.pickCounts[GameScreen.currentPhase] + GameScreen.bonus;
                                // There is no break after this enterState. The code below still
                                // runs: the phase-1 message check, the winStreak reset,
                                // setMode(-1) after toggleMode, configureRound(true), and a second
                                // enterState(0x0304).
                                if (n > 2) {
                                    toggleMode();
                                    GameScreen.enterState(0x0304);
                                }
                            }
                            if (GameScreen.currentPhase == 1 && GameScreen.opponentAnswerIndex == 3) {
                                GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                            }
                            GameScreen.winStreak = 0;
                            setMode(-1);
                            GameScreen.configureRound(true);
                            GameScreen.enterState(0x0304);
                        }
                    }
                }
                break;
            case 0x0308:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(5);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String str = GameScreen.randomMessage(4128792, 4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // A timeout counts as a pick for the side that timed out. The third one for
                    // that side (the count reaching 3) ends the series through case 0x0302;
                    // otherwise the other side gets the turn in case 0x0305.
                    int n = GameScreen.pickCounts[GameScreen.currentPhase] + 1;
                    GameScreen.pickCounts[GameScreen.currentPhase] = n;
                    if (n > 2) {
                        GameScreen.showMessage(dialogBox, GameScreen.randomMessage(4128844, 4128847), 45);
                        setMode(-1);
                        n = GameScreen.choicePending + 1;
                        GameScreen.choicePending = n;
                        GameScreen.enterState(0x0302);
                    } else {
                        toggleMode();
                        GameScreen.enterState(0x0305);
                    }
                }
                break;
            case 0x0309:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(5);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    // The two message ids are offset by selectedRound, which is 0 after case
                    // 0x0200 and is cleared here again.
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128772 + GameScreen.selectedRound), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128773 + GameScreen.selectedRound), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.hideMessage();
                    setBoardLayers(3);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(5);
                    // hasBonusRound is cleared, so case 0x0300 will not route here again, and
                    // slideTick is zeroed so that case 0x0301's slide runs its full 21 passes.
                    GameScreen.hasBonusRound = false;
                    GameScreen.selectedRound = 0;
                    GameScreen.slideTick = 0;
                    GameScreen.enterState(0x0301);
                }
                break;
            case 0x0400:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    setBoardLayers(0x0081);
                    GameScreen.setHudLayers(0x0a1);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String str = GameScreen.getString(4128848);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(4128849);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128850);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    setMode(0);
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    // Every cell of the 5 by 5 board gets the value -1. Case 0x0403 treats -1 as
                    // having no card yet and calls nextCard for it on first selection.
                    for (int sJ = 0; sJ < 5; sJ++) {
                        for (int tJ = 0; tJ < 5; tJ++) {
                            GameScreen.gridCells[sJ][tJ].value = -1;
                        }
                    }
                    GameScreen.enterState(0x0401);
                }
                // runPatternStep runs after the sub-step chain on every pass of this case, including
                // the pass that moves to 0x0401.
                runPatternStep();
                break;
            case 0x0401:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.storeSnapshot();
                    GameScreen.saveRecord(7);
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x0040);
                    GameScreen.setPanelLayers(1);
                    GameScreen.resetSprites();
                    // The money before the grid round is stored as moneyBeforeRound. Cases 0x0407 and
                    // 0x0408 then report playerMoney[0] - moneyBeforeRound as the round's gain: 2000
                    // before and 2600 after gives 600.
                    GameScreen.moneyBeforeRound = GameScreen.playerMoney[0];
                    // The grid round runs on one timer of 180999 for all its questions.
                    GameScreen.setTimer(180999);
                    GameScreen.nextStep();
                }
                // This separate if lets step 1 run in the same pass that step 0 advanced. It shows
                // the grid cursor and moves to case 0x0402.
                if (GameScreen.isStepReady(1, 0L)) {
                    SoftKey.blinking = true;
                    GameScreen.enterState(0x0402);
                }
                break;
            case 0x0402:
                // The grid timer is ticked only while isActive returns false. On those passes a
                // false result from tickTimer(0x0409) skips the case, and case 0x0409 is the
                // target given for it. The same guard opens cases 0x0403 to 0x0405.
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0081);
                    GameScreen.setHudLayers(0x0040);
                    GameScreen.setPanelLayers(1);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.tickSecondTimer();
                    // Each direction key moves the cursor one cell and wraps around the board
                    // edge. The do-while keeps stepping until hasValue accepts the cell, so
                    // cells that cannot be selected are skipped.
                    if (GameScreen.isKeyDown(520)) {
                        do {
                            GameScreen.gridCursorRow--;
                            if (GameScreen.gridCursorRow < 0) {
                                GameScreen.gridCursorRow = GameScreen.gridCells.length - 1;
                            }
                        } while (!GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].hasValue());
                    }
                    if (GameScreen.isKeyDown(2064)) {
                        do {
                            GameScreen.gridCursorRow++;
                            if (GameScreen.gridCursorRow == GameScreen.gridCells.length) {
                                GameScreen.gridCursorRow = 0;
                            }
                        } while (!GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].hasValue());
                    }
                    if (GameScreen.isKeyDown(130)) {
                        do {
                            GameScreen.gridCursorColumn--;
                            if (GameScreen.gridCursorColumn < 0) {
                                GameScreen.gridCursorColumn = GameScreen.gridCells[0].length - 1;
                            }
                        } while (!GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].hasValue());
                    }
                    if (GameScreen.isKeyDown(8196)) {
                        do {
                            GameScreen.gridCursorColumn++;
                            if (GameScreen.gridCursorColumn == GameScreen.gridCells[0].length) {
                                GameScreen.gridCursorColumn = 0;
                            }
                        } while (!GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].hasValue());
                    }
                    // The selection key is acted on only if the cursor cell is selectable. It
                    // hides the cursor and moves to case 0x0403.
                    if (GameScreen.isKeyDown(132096)) {
                        if (GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].hasValue()) {
                            SoftKey.blinking = false;
                            selectSprite(0);
                            GameScreen.enterState(0x0403);
                        }
                    }
                    // This runs even on the pass that called enterState(0x0403). SoftKey.focused
                    // is therefore the cursor cell when case 0x0403 reads its value.
                    SoftKey.focused = GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn];
                }
                break;
            case 0x0403:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                GameScreen.tickSecondTimer();
                // Step 0 waits for isAnswerReady before showing a random prompt from 4128774 to
                // 4128788.
                if (GameScreen.isStepReady(0, 0L) && isAnswerReady()) {
                    setBoardLayers(0x0081);
                    GameScreen.setHudLayers(0x0040);
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.randomMessage(4128774, 4128788);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // A cell still at -1 gets its card from nextCard the first time it is chosen
                    // and keeps it afterwards, so choosing the cell again asks the same stage.
                    if (SoftKey.focused.value == -1) {
                        SoftKey.focused.value = nextCard();
                    }
                    GameScreen.currentCard = SoftKey.focused.value;
                    GameScreen.phraseId = selectPhrase(GameScreen.currentCard);
                    GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                    setMode(0);
                    GameScreen.enterState(0x0404);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0404:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(17);
                    GameScreen.setHudLayers(0x0040);
                    GameScreen.setPanelLayers(0x22);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.tickSecondTimer();
                    // The countdown display is updated every pass while the answer is checked with
                    // case 0x0405 as the target.
                    GameScreen.checkAnswer(GameScreen.phraseId, 0x0405);
                }
                break;
            case 0x0405:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0881);
                    GameScreen.setHudLayers(0x0040);
                    GameScreen.setPanelLayers(1);
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.answerCorrect = false;
                    // A win marks the cursor cell with 254, or with 255 at the centre [2][2], and
                    // remembers its position. A miss moves the cursor back to the last marked
                    // cell.
                    if (GameScreen.answeredCorrectly) {
                        char c = 254;

                        // the centre cell gets its own mark
                        if (GameScreen.gridCursorRow == 2 && GameScreen.gridCursorColumn == 2) {
                            c = 255;
                        }
                        GameScreen.gridCells[GameScreen.gridCursorRow][GameScreen.gridCursorColumn].symbol = c;
                        GameScreen.lastMarkedRow = GameScreen.gridCursorRow;
                        GameScreen.lastMarkedColumn = GameScreen.gridCursorColumn;
                    } else {
                        GameScreen.gridCursorRow = GameScreen.lastMarkedRow;
                        GameScreen.gridCursorColumn = GameScreen.lastMarkedColumn;
                    }
                    GameScreen.answerCorrect = GameScreen.isAnswerCorrect();
                    // If isBlankAnswer accepts the answer, only string 4128807 is shown, and only
                    // when answerCorrect is true. Otherwise the move animation plays, and a
                    // win pays 0x64 (100) to playerMoney[0]. The prize message appears only while
                    // more than 20 cells are active.
                    if (GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        if (GameScreen.answerCorrect) {
                            GameScreen.showMessage(dialogBox, GameScreen.getString(4128807), 45);
                        }
                    } else {
                        GameScreen.moveSprite.setAnimation(GameScreen.answeredCorrectly ? 7 : 6);
                        GameScreen.playAnswerJingle();
                        if (GameScreen.answeredCorrectly) {
                            if (countActiveCells(gridCells) > 20) {
                                String str = GameScreen.randomMessage(4128868, 4128876);
                                str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.opponentName : GameScreen.userName);
                                str = GameScreen.replaceFirst(str, "XXX", GameScreen.formatWithSeparator(0x64));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                            GameScreen.startBonus(0x64);
                            GameScreen.playerMoney[0] = GameScreen.playerMoney[0] + 0x64;
                        }
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0881);
                    GameScreen.setPanelLayers(1);
                    if (GameScreen.moveSprite.hasCycleEnded() || GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    setBoardLayers(1);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    SoftKey.blinking = true;
                    if (GameScreen.answeredCorrectly) {
                        // A winType of 1 pays 500 and any other non-zero value pays 6000. The new
                        // total is then added to bestScore, and all eight record sections are
                        // written, section 0 with titleFlag and section 7 with true, before case
                        // 0x0407.
                        int winType = GameScreen.evaluateResult();

                        if (winType != 0) {
                            GameScreen.playerMoney[0] = GameScreen.playerMoney[0] + (winType == 1 ? 500 : 6000);
                            GameScreen.bestScore += GameScreen.playerMoney[0];
                            writeRecordSection(0, titleFlag);
                            writeRecordSection(1, false);
                            writeRecordSection(2, false);
                            writeRecordSection(3, false);
                            writeRecordSection(4, false);
                            writeRecordSection(5, false);
                            writeRecordSection(6, false);
                            writeRecordSection(7, true);
                            GameScreen.enterState(0x0407);
                            // This break leaves the switch, so the empty-board check and the
                            // return to case 0x0402 are skipped.
                            break;
                        }
                        // With no active cells left after a win, the same save happens and the
                        // game ends through case 0x0408. Any other result, including every miss,
                        // goes back to cursor selection in case 0x0402.
                        if (countActiveCells(gridCells) == 0) {
                            GameScreen.bestScore += GameScreen.playerMoney[0];
                            writeRecordSection(0, titleFlag);
                            writeRecordSection(1, false);
                            writeRecordSection(2, false);
                            writeRecordSection(3, false);
                            writeRecordSection(4, false);
                            writeRecordSection(5, false);
                            writeRecordSection(6, false);
                            writeRecordSection(7, true);
                            GameScreen.enterState(0x0408);
                            break;
                        }
                    }
                    GameScreen.enterState(0x0402);
                }
                break;
            case 0x0406:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0);
                    setHudLayers(0);
                    setPanelLayers(0);
                    setBackgroundLayers(0);
                    setOverlayLayers(0);
                    GameScreen.moveSprite.setAnimation(-1);
                    // This case plays music 1 and calls initStars. Step 1 then runs until any key
                    // is pressed, which isKeyDown(-1) tests.
                    playMusic(1, false);
                    initStars();
                    GameScreen.answerSprite.setAnimation(0);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBackgroundLayers(2);
                    setOverlayLayers(3);
                    // On a key press the music stops and the star table and the three menu sprites
                    // are released. Then quickPlay resets the machine to case 0x0000 and opens
                    // scene 8; a getCurrentLevel value below 4 is incremented and opens scene 19. Both of
                    // these replace the state with 14; otherwise the state becomes 21.
                    if (GameScreen.isKeyDown(-1)) {
                        GameScreen.stopMusic();
                        GameScreen.starTable = null;
                        GameScreen.itemSpriteA = null;
                        GameScreen.arrowSprite = null;
                        GameScreen.backSprite = null;
                        System.gc();
                        setBackgroundLayers(0);
                        setOverlayLayers(0);

                        int n;
                        if (GameScreen.quickPlay) {
                            GameScreen.enterState(0x0000);
                            openSceneSimple(8, 16, 3, true, true);
                            n = 14;
                        } else if (GameScreen.getCurrentLevel() < 4) {
                            GameScreen.setCurrentLevel(GameScreen.getCurrentLevel() + 1);
                            GameScreen.nameEntered = true;
                            openSceneSimple(19, 16, 7, true, true);
                            n = 14;
                        } else {
                            n = 21;
                        }

                        GameScreen.replaceState(n);
                    }
                    // curtainHeight counts down by 16 per pass and is pinned at -1 once it reaches 0
                    // or below.
                    GameScreen.curtainHeight -= 16;
                    if (GameScreen.curtainHeight <= 0) {
                        GameScreen.curtainHeight = -1;
                    }
                    // starTable was set to null on the key path, so this check keeps moveStars
                    // from running after the release.
                    if (GameScreen.starTable != null) {
                        moveStars();
                    }
                    setBackgroundLayers(2);
                    setOverlayLayers(3);
                }
                break;
            case 0x0407:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0081);
                    GameScreen.setHudLayers(0x00a9);
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(4128797);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String str = GameScreen.getString(4128798);
                    // SCPMONEYWON is filled with this round's gain over moneyBeforeRound. MONEYWON is
                    // filled with the amount held before the round, and TOTALMONEYWON with the
                    // current total.
                    str = GameScreen.replaceFirst(str, "SCPMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0] - GameScreen.moneyBeforeRound));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128799);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.formatWithSeparator(GameScreen.moneyBeforeRound));
                    str = GameScreen.replaceFirst(str, "TOTALMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.enterState(0x0600);
                }
                break;
            case 0x0408:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(0x00a1);
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(4128801);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String str = GameScreen.getString(4128802);
                    str = GameScreen.replaceFirst(str, "SCPMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0] - GameScreen.moneyBeforeRound));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128803);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.formatWithSeparator(GameScreen.moneyBeforeRound));
                    str = GameScreen.replaceFirst(str, "TOTALMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    // After the messages, this case opens scene 8 and replaces the state with 14
                    // instead of going to the case 0x0600 results.
                    openSceneSimple(8, 16, 3, true, true);
                    GameScreen.replaceState(14);
                }
                break;
            case 0x0409:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(0x00a1);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    String str = GameScreen.getString(4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // This case shows string 4128795, then a message from randomMessage given
                    // 4128897 as both bounds. The final amount is added to bestScore before case
                    // 0x0600.
                    String str = GameScreen.randomMessage(4128897, 4128897);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.bestScore += GameScreen.playerMoney[0];
                    GameScreen.enterState(0x0600);
                }
                break;
            case 0x040A:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0601);
                    GameScreen.setHudLayers(0x00a1);
                    GameScreen.setPanelLayers(5);
                    GameScreen.labels = new String[]{GameScreen.getString(71), GameScreen.getString(55)};
                    GameScreen.resetPhrase();
                    GameScreen.clearImageCache();
                    GameScreen.selectRoundTab(2);
                    resetSprites();
                    GameScreen.roundIntroSheet = loadResource("/round3.bsprite", 6128);
                    GameScreen.roundIntroAnim = new Animator(8);
                    GameScreen.roundIntroAnim.setAnimation(0);
                    GameScreen.mapOffsetY = 0;
                    // Round-3 intro: /round3.bsprite is loaded and slideX starts at -156. Step 2
                    // interpolates it up to 0 over slideTick 0 to 20, 21 passes in all.
                    GameScreen.slideX = -156;
                    GameScreen.animCounter = 0;
                    GameScreen.slideTick = 0;
                    playMusic(14, false);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.roundIntroAnim.update(GameScreen.roundIntroSheet, false);
                    if (GameScreen.roundIntroAnim.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.slideX = easeValue(GameScreen.slideTick, 20, -156, 0, EASE_QUAD_OUT);
                    int n = GameScreen.slideTick + 1;
                    GameScreen.slideTick = n;
                    if (n > 20) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 2000L)) {
                    setBoardLayers(0);
                    resetLevel();
                    GameScreen.roundIntroAnim = null;
                    GameScreen.runGarbageCollection();
                    // The tutorial goes through the explanation messages of case 0x0400. Otherwise
                    // the board is prepared here, all 25 values set to -1, and case 0x0401 starts.
                    if (GameScreen.isTutorial) {
                        GameScreen.enterState(0x0400);
                    } else {
                        setMode(0);
                        GameScreen.initCellLabels(GameScreen.gridCells);
                        for (int sJ = 0; sJ < 5; sJ++) {
                            for (int tJ = 0; tJ < 5; tJ++) {
                                GameScreen.gridCells[sJ][tJ].value = -1;
                            }
                        }
                        GameScreen.enterState(0x0401);
                    }
                }
                break;
            case 0x040B:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setBackgroundLayers(2);
                    setOverlayLayers(2);
                    GameScreen.curtainHeight = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setBackgroundLayers(2);
                    setOverlayLayers(2);
                    // curtainHeight rises by 32 per pass and is capped at 104: from 0 it goes 32, 64,
                    // 96, then 128 is clamped, which takes four passes.
                    GameScreen.curtainHeight = GameScreen.curtainHeight + 32;
                    if (GameScreen.curtainHeight > 104) {
                        GameScreen.curtainHeight = 104;
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    setPanelLayers(0);
                    setBackgroundLayers(0);
                    setOverlayLayers(2);
                    // The four menu sprites are loaded before case 0x0406 starts. Case 0x0406
                    // releases three of them on its key press.
                    GameScreen.itemSpriteA = loadImage(327685, -1);
                    GameScreen.arrowSprite = loadImage(327686, -1);
                    GameScreen.backSprite = loadImage(327687, -1);
                    GameScreen.backgroundSprite = loadImage(327681, -1);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.enterState(0x0406);
                }
                break;
            case 0x0500:
                setBoardLayers(5);
                GameScreen.setHudLayers(4);
                GameScreen.setPanelLayers(1);
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.dialogLayer = loadImage(327688, -1);
                    // The background is loaded only if it is not already held, because the paths
                    // leading here may or may not have freed it.
                    if (GameScreen.backgroundSprite == null) {
                        GameScreen.backgroundSprite = loadImage(327681, -1);
                    }
                    GameScreen.playMusic(2, false);
                    String str = GameScreen.getString(4128811);
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.userName);
                    str = GameScreen.replaceFirst(str, "NPCNAME", GameScreen.opponentName);
                    // NPCMONEYWON shows playerMoney[1], and the next message shows playerMoney[0]
                    // as MONEYWON.
                    str = GameScreen.replaceFirst(str, "NPCMONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[1]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String str = GameScreen.getString(4128812);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.formatWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128813);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.moneyBar.setAnimation(0);
                    GameScreen.enterState(0x0501);
                }
                break;
            case 0x0501:
                setBackgroundLayers(14);
                setBoardLayers(0);
                GameScreen.setHudLayers(0);
                GameScreen.setPanelLayers(0);
                setOverlayLayers(0x0080);
                GameScreen.moneyBar.update(GameScreen.dialogLayer, false);
                // The screen ends when any key is pressed or moneyBar finishes. The music and the
                // menu sprites are released and the machine is reset to case 0x0000 before the
                // state is replaced with 14.
                if (isKeyDown(-1) || GameScreen.moneyBar.hasCycleEnded()) {
                    GameScreen.stopMusic();
                    GameScreen.starTable = null;
                    GameScreen.itemSpriteA = null;
                    GameScreen.arrowSprite = null;
                    GameScreen.backSprite = null;
                    System.gc();
                    setBackgroundLayers(0);
                    setOverlayLayers(0);
                    GameScreen.enterState(0x0000);
                    openSceneSimple(8, 16, 3, true, true);
                    GameScreen.dialogLayer = null;
                    GameScreen.replaceState(14);
                }
                break;
            case 0x0600:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setBackgroundLayers(0);
                    setOverlayLayers(0);
                    // Step 0 drops the round sprites and calls System.gc. tableCache[0][0] of
                    // arrowImage is cleared while the arrowImage reference itself is kept.
                    GameScreen.boardTileSprite = null;
                    GameScreen.fontSmall = null;
                    GameScreen.buttonImage = null;
                    GameScreen.bonusSprite = null;
                    GameScreen.buttonSprite = null;
                    GameScreen.barSprite = null;
                    GameScreen.dialogBox = null;
                    GameScreen.headerBanner = null;
                    GameScreen.finalSprite = null;
                    GameScreen.arrowImage.tableCache[0][0] = null;
                    GameScreen.keySprite = null;
                    System.gc();
                    GameScreen.endTime = System.currentTimeMillis();
                    GameScreen.curtainHeight = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setBackgroundLayers(2);
                    setOverlayLayers(2);
                    // The fade-in rises by 16 per pass and is capped at 104, which takes seven
                    // passes from 0.
                    GameScreen.curtainHeight = GameScreen.curtainHeight + 16;
                    if (GameScreen.curtainHeight > 104) {
                        GameScreen.curtainHeight = 104;
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBackgroundLayers(0);
                    setOverlayLayers(0x0012);
                    // The rating is questionsSolved * 100 / questionsAsked, with a divisor of at least 1.
                    // For example, 6 of 10 gives 60, which falls in band 3 (50 to 69), so string
                    // 4128861 + 3 is wrapped to width 168.
                    int n = GameScreen.questionsAsked;
                    if (n <= 0) {
                        n = 1;
                    }

                    n = GameScreen.questionsSolved * 100 / n;
                    int n2 = n < 10 ? 0 : n < 25 ? 1 : n < 50 ? 2 : n < 70 ? 3 : n < 95 ? 4 : 5;
                    GameScreen.ratingLines = wrapText(GameScreen.getString(4128861 + n2), 168);
                    GameScreen.creditLines = wrapText(GameScreen.getString(4128840), 206);
                    if (GameScreen.backgroundSprite == null) {
                        GameScreen.backgroundSprite = loadImage(327681, -1);
                    }
                    if (GameScreen.markSprite == null) {
                        GameScreen.markSprite = loadImage(327680, 112);
                    }
                    GameScreen.fadeLevel = 0;
                    int i3 = GameScreen.getCurrentLevel();
                    // bestScores is indexed by getCurrentLevel. Only a higher playerMoney[0] replaces the
                    // stored best for that index.
                    if (GameScreen.playerMoney[0] > GameScreen.bestScores[i3]) {
                        GameScreen.bestScores[i3] = GameScreen.playerMoney[0];
                    }
                    // Beating the other side can raise the stage to i3 + 1 when i3 is below 4, and
                    // it sets newRank to i3 + 1. newRank is kept, with sprites and menu reloaded,
                    // only when it exceeds getAwardsWon; otherwise it goes back to -1.
                    if (GameScreen.playerMoney[0] > GameScreen.playerMoney[1]) {
                        if (i3 < 4 && GameScreen.getUnlockedLevel() < i3 + 1) {
                            GameScreen.setUnlockedLevel(i3 + 1);
                            GameScreen.newlyUnlockedLevel = i3 + 1;
                        }
                        GameScreen.newRank = i3 + 1;
                        if (GameScreen.newRank > GameScreen.getAwardsWon()) {
                            GameScreen.setAwardsWon(GameScreen.newRank);
                            loadAwardSprites();
                            GameScreen.selectAward(GameScreen.newRank);
                        } else {
                            GameScreen.newRank = -1;
                        }
                        GameScreen.storeSnapshot();
                    } else {
                        // A loss calls resetStorage for the current getCurrentLevel value instead of
                        // storeSnapshot.
                        GameScreen.resetStorage(GameScreen.getCurrentLevel());
                    }
                    // All eight record sections are written, section 0 with titleFlag, 1 to 6 with
                    // false and 7 with true, the same order used by case 0x0405.
                    GameScreen.writeRecordSection(0, titleFlag);
                    GameScreen.writeRecordSection(1, false);
                    GameScreen.writeRecordSection(2, false);
                    GameScreen.writeRecordSection(3, false);
                    GameScreen.writeRecordSection(4, false);
                    GameScreen.writeRecordSection(5, false);
                    GameScreen.writeRecordSection(6, false);
                    GameScreen.writeRecordSection(7, true);
                    GameScreen.enterState(0x0601);
                }
                break;
            case 0x0601:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    setBackgroundLayers(2);
                    setOverlayLayers(0x0012);
                    GameScreen.curtainHeight = GameScreen.curtainHeight - 16;
                    if (GameScreen.curtainHeight <= 0) {
                        GameScreen.curtainHeight = -1;
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    setBackgroundLayers(2);
                    setOverlayLayers(0x0012);
                    // fadeLevel rises by one half per pass in 16.16 fixed point. Input is accepted
                    // only after its integer part passes 63, which is 128 passes.
                    GameScreen.fadeLevel += 32768;
                    if (GameScreen.fadeLevel >> 16 > 63) {
                        if (isKeyDown(-1)) {
                            GameScreen.curtainHeight = 0;
                            GameScreen.nextStep();
                        }
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    setBackgroundLayers(2);
                    setOverlayLayers(2);
                    GameScreen.curtainHeight = GameScreen.curtainHeight + 32;
                    if (GameScreen.curtainHeight > 104) {
                        GameScreen.curtainHeight = 104;
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    setBackgroundLayers(0);
                    setOverlayLayers(0);
                    GameScreen.markSprite = null;
                    GameScreen.battleLayer = null;
                    // The results sprites are released and the menu sprites are loaded before
                    // returning to case 0x0406.
                    unloadAwardSprites();
                    GameScreen.itemSpriteA = loadImage(327685, -1);
                    GameScreen.arrowSprite = loadImage(327686, -1);
                    GameScreen.backSprite = loadImage(327687, -1);
                    GameScreen.backgroundSprite = loadImage(327681, -1);
                    GameScreen.enterState(0x0406);
                }
                break;
            case 0x0603:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBackgroundLayers(0);
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(2);
                    GameScreen.boardColor = 0;
                    // curtainHeight counts down by 16 until it reaches 0 or below, is then set to -1,
                    // and the messages start.
                    GameScreen.curtainHeight = GameScreen.curtainHeight - 16;
                    if (GameScreen.curtainHeight <= 0) {
                        GameScreen.curtainHeight = -1;
                        GameScreen.nextStep();
                    }
                }
                // This separate if is checked in the same pass as step 0. The messages therefore
                // begin as soon as the count-down advances.
                if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.setBackgroundLayers(0);
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(0);
                    String str = GameScreen.getString(4128823);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.setBackgroundLayers(0);
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(0);
                    String str = GameScreen.getString(4128824);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.elapsed = 0;
                    GameScreen.enterState(0x0604);
                }
                break;
            case 0x0604:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBackgroundLayers(0);
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(0x0040);
                    GameScreen.boardColor = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // The pause lasts 71 passes, since elapsed must exceed 70. Then a player
                    // behind the other side on money goes to case 0x0500, and anyone else gets a
                    // random remark before the round-3 intro in case 0x040A.
                    int n = GameScreen.elapsed + 1;
                    GameScreen.elapsed = n;
                    if (n > 70) {
                        GameScreen.hideMessage();
                        GameScreen.highlightIndex = -1;
                        setOverlayLayers(0);
                        GameScreen.battleLayer = null;
                        if (GameScreen.playerMoney[0] < GameScreen.playerMoney[1]) {
                            GameScreen.enterState(0x0500);
                        } else {
                            GameScreen.nextStep();
                        }
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.randomMessage(4128883, 4128885);
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(0));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.enterState(0x040A);
                }
                break;
            case 0x0605:
                if (GameScreen.isStepReady(0, 0L)) {
                    // The image cache and the phrase are cleared, and curtainHeight is reset to 0
                    // before it rises to 104. Control then hands to case 0x0603, which lowers it
                    // again.
                    GameScreen.clearImageCache();
                    GameScreen.resetPhrase();
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(0);
                    GameScreen.curtainHeight = 0;
                    GameScreen.boardColor = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBackgroundLayers(0);
                    setBoardLayers(5);
                    GameScreen.setHudLayers(4);
                    GameScreen.setPanelLayers(1);
                    setOverlayLayers(2);
                    GameScreen.curtainHeight = GameScreen.curtainHeight + 16;
                    if (GameScreen.curtainHeight > 104) {
                        GameScreen.curtainHeight = 104;
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBackgroundLayers(0);
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    setOverlayLayers(2);
                    GameScreen.enterState(0x0603);
                }
                break;
            case 0x0700:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBoardLayers(5);
                    GameScreen.setHudLayers(0x00a9);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    // At a run of 5, string 4128805 is shown and winStreak is reset. At 3,
                    // string 4128804 is shown and the run is kept so it can reach 5.
                    if (GameScreen.winStreak == 5) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128805), 45);
                        GameScreen.winStreak = 0;
                    } else if (GameScreen.winStreak == 3) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128804), 45);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    hideMessage();
                    GameScreen.enterState(0x0201);
                }
                break;
            case 0x0800:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBoardLayers(0x1001);
                    GameScreen.setHudLayers(0x009a);
                    GameScreen.setPanelLayers(1);
                    String str = GameScreen.getString(4128851);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.highlightRow = 0;
                    GameScreen.animTicks = 10;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    String str = GameScreen.getString(4128852);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    String str = GameScreen.getString(4128853);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.enterState(0x0801);
                }
                // highlightRow moves down one row every 10 passes, whatever the sub-step, and
                // stops at 7. Starting from 0, it reaches 7 after 70 passes.
                GameScreen.animTicks--;
                if (GameScreen.animTicks <= 0) {
                    GameScreen.animTicks = 10;
                    if (GameScreen.highlightRow < 7) {
                        GameScreen.highlightRow++;
                    }
                }
                break;
            case 0x0801:
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.setBoardLayers(0x1001);
                    GameScreen.setPanelLayers(1);
                    GameScreen.highlightRow = GameScreen.campaignIndex;
                    // The current row's five columns are loaded into campaignRound,
                    // campaignTarget, campaignStep and campaignGoal, and the fifth goes to the
                    // timer in case 0x0802. campaignEarned and roundQuestionCount are cleared so the row
                    // starts from nothing.
                    GameScreen.campaignRound = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 0];
                    GameScreen.campaignTarget = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 1];
                    GameScreen.campaignStep = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 2];
                    GameScreen.campaignGoal = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 3];
                    GameScreen.isRoundActive = false;
                    GameScreen.campaignEarned = 0;
                    GameScreen.roundQuestionCount = 0;
                    setDifficulty(GameScreen.campaignRound, true);
                    String str = GameScreen.getString(4128843);
                    // MONEYTOWIN, CPSTOWIN and CPVALUE show the row's goal, target and step
                    // values. The campaign position is then saved with saveRecord(6).
                    str = GameScreen.replaceFirst(str, "MONEYTOWIN", GameScreen.formatWithSeparator(GameScreen.campaignGoal));
                    str = GameScreen.replaceFirst(str, "CPSTOWIN", "" + GameScreen.campaignTarget);
                    str = GameScreen.replaceFirst(str, "CPVALUE", "" + GameScreen.campaignStep);
                    GameScreen.showMessage(dialogBox, str, 45);
                    saveRecord(6);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    hideMessage();
                    GameScreen.setPanelLayers(1);
                    setHudLayers(4);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    GameScreen.setPanelLayers(1);
                    setHudLayers(4);
                    GameScreen.enterState(0x0802);
                }
                break;
            case 0x0802:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0101);
                    GameScreen.setHudLayers(0x009a);
                    GameScreen.setPanelLayers(1);
                    hideMessage();
                    GameScreen.menuLabels = new String[]{GameScreen.getString(55)};
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.hasCycleEnded()) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(2, 0L)) {
                    int n = GameScreen.countdownTicks + 1;
                    GameScreen.countdownTicks = n;
                    if (n > 8) {
                        // The fifth column is multiplied by 1000 for setTimer, so a row value of
                        // 30 gives 30000.
                        GameScreen.setTimer(GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 4] * 1000);
                        GameScreen.currentCard = nextCard();
                        GameScreen.phraseId = selectPhrase(GameScreen.currentCard);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.phraseId));
                        GameScreen.questionTrack = GameScreen.randomPoolPick();
                        GameScreen.playMusic(GameScreen.questionTrack, true);
                        GameScreen.enterState(0x0803);
                    }
                }
                break;
            case 0x0803:
                setBoardLayers(0);
                GameScreen.setHudLayers(0);
                GameScreen.setPanelLayers(0);
                if (GameScreen.isStepReady(0, 0L)) {
                    GameScreen.countdownTicks = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setMode(0);
                    GameScreen.enterState(0x0804);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0804:
                // When tickTimer(0x0805) returns false, the answer check is skipped for this pass.
                if (!GameScreen.tickTimer(0x0805)) {
                    break;
                }
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0011);
                    GameScreen.setHudLayers(90);
                    GameScreen.setPanelLayers(GameScreen.currentPhase == 0 ? 0x22 : 1);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.checkAnswer(GameScreen.phraseId, 0x0806);
                }
                break;
            case 0x0805:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(90);
                    GameScreen.setPanelLayers(1);
                    stopMusic();
                    String sz = GameScreen.getString(4128795);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.enterState(0x0808);
                }
                break;
            case 0x0806:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0011);
                    GameScreen.setHudLayers(0x009a);
                    GameScreen.setPanelLayers(1);
                    stopMusic();
                    // The wrong-answer message appears only when isBlankAnswer rejects the answer
                    // and either no round is active or answeredCorrectly is set. Otherwise three advances
                    // jump straight to step 3.
                    if (!GameScreen.isBlankAnswer(GameScreen.answerText) && (!GameScreen.isRoundActive || GameScreen.answeredCorrectly)) {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.nextStep();
                    } else {
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(1, 0L)) {
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x009a);
                    GameScreen.setPanelLayers(1);
                    GameScreen.moveSprite.setAnimation(GameScreen.answeredCorrectly ? 7 : 6);
                    GameScreen.playAnswerJingle();
                    if (GameScreen.answeredCorrectly) {
                        // A win always adds campaignStep to playerMoney[0], whatever currentPhase
                        // is, and it also counts the amount into campaignEarned.
                        GameScreen.playerMoney[0] += GameScreen.campaignStep;
                        GameScreen.campaignEarned += GameScreen.campaignStep;
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.opponentName : GameScreen.userName);
                        str = GameScreen.replaceFirst(str, "XXX", GameScreen.formatWithSeparator(GameScreen.campaignStep));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startBonus(GameScreen.campaignStep);
                    }
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    setBoardLayers(0x0801);
                    GameScreen.setHudLayers(0x009a);
                    GameScreen.setPanelLayers(1);
                    if (GameScreen.moveSprite.hasCycleEnded()) {
                        GameScreen.nextStep();
                    } else if (GameScreen.isBlankAnswer(GameScreen.answerText)) {
                        GameScreen.nextStep();
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    hideMessage();
                    GameScreen.moveSprite.setAnimation(-1);
                    // roundQuestionCount counts questions asked in the row. A win that reaches
                    // campaignTarget checks campaignEarned against campaignGoal; a win below the
                    // target asks again with countdownTicks preset to 4; a miss goes to case 0x0808.
                    GameScreen.roundQuestionCount++;
                    setBoardLayers(0);
                    if (GameScreen.answeredCorrectly) {
                        if (GameScreen.roundQuestionCount == GameScreen.campaignTarget) {
                            if (GameScreen.campaignEarned >= GameScreen.campaignGoal) {
                                GameScreen.campaignIndex++;
                                // The index is tested against 8 before the table read, so row 8 is
                                // never read. The next row continues the same round through case
                                // 0x0807 only when its first column equals campaignRound.
                                if (GameScreen.campaignIndex != 8 && GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 0] == GameScreen.campaignRound) {
                                    GameScreen.enterState(0x0807);
                                } else {
                                    GameScreen.enterState(0x0809);
                                }
                            } else {
                                GameScreen.enterState(0x0808);
                            }
                        } else {
                            GameScreen.countdownTicks = 4;
                            GameScreen.enterState(0x0802);
                        }
                    } else {
                        GameScreen.enterState(0x0808);
                    }
                }
                break;
            case 0x0807:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0405);
                    GameScreen.setHudLayers(6);
                    GameScreen.setPanelLayers(0x11);
                    GameScreen.boardColor = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(72), GameScreen.getString(73)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 2000L)) {
                    setBoardLayers(0);
                    GameScreen.setHudLayers(0);
                    GameScreen.setPanelLayers(0);
                    silenceMusic();
                    GameScreen.enterState(0x0801);
                }
                break;
            case 0x0808:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(5);
                    GameScreen.setHudLayers(0x0000);
                    GameScreen.setPanelLayers(1);
                    GameScreen.boardColor = 0;
                    stopMusic();
                    GameScreen.playMusic(2, false);
                    String sz = GameScreen.getString(4128836);
                    GameScreen.showMessage(dialogBox, sz, 173);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    // A non-zero messageChoice leaves the campaign for state 14. Otherwise the
                    // same row is retried from case 0x0801, with campaignEarned and roundQuestionCount
                    // cleared first.
                    if (GameScreen.messageChoice != 0) {
                        stopMusic();
                        openSceneSimple(8, 16, 3, true, true);
                        GameScreen.replaceState(14);
                    } else {
                        GameScreen.campaignEarned = 0;
                        GameScreen.roundQuestionCount = 0;
                        GameScreen.enterState(0x0801);
                    }
                }
                break;
            case 0x0809:
                if (GameScreen.isStepReady(0, 0L)) {
                    setBoardLayers(0x0405);
                    GameScreen.setHudLayers(0x0004);
                    GameScreen.setPanelLayers(0x01);
                    GameScreen.labels = new String[]{GameScreen.getString(60), GameScreen.getString(73)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    String str = GameScreen.getString(4128838);
                    // ROUNDNUM shows campaignRound + 1, so a campaignRound of 0 is shown as 1.
                    str = GameScreen.replaceFirst(str, "ROUNDNUM", "" + (GameScreen.campaignRound + 1));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(1, 0L)) {
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(2, 0L)) {
                    // After the last row (index 8), campaignIndex wraps to 0 and is saved, then
                    // strings 4128892 to 4128896 lead to case 0x040B. Any earlier index continues
                    // with the next row.
                    if (GameScreen.campaignIndex == 8) {
                        GameScreen.campaignIndex = 0;
                        saveRecord(6);
                        GameScreen.nextStep();
                    } else {
                        GameScreen.enterState(0x0801);
                    }
                } else if (GameScreen.isStepReady(3, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128892), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(4, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128893), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(5, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128894), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(6, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128895), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(7, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128896), 45);
                    GameScreen.nextStep();
                } else if (GameScreen.isStepReady(8, 0L)) {
                    GameScreen.enterState(0x040B);
                }
                break;
            default:
                break;
        }
        // This runs after every case except on the early exit-key return. The tab sprite is
        // updated only while buttonSprite is loaded, since case 0x0600 sets it to null.
        updateMessage();
        refreshSprites();
        if (GameScreen.buttonSprite != null) {
            GameScreen.tabSprite.update(GameScreen.buttonSprite, false);
        }
        if (GameScreen.bonusState != 0) {
            updateBonus();
        }
        // animTimer advances only once it is non-zero, so the cases that set it to 0 leave it
        // stopped.
        if (GameScreen.animTimer != 0) {
            GameScreen.animTimer++;
        }
    }


    /**
     * Marks five distinct cells, giving the centre cell (2,2) marker 255 and the rest 254; the
     * loop finishes only after five cells without either marker have been found.
     */
    private static void placeRandomTargets() {
        int count = 0;
        while (count < 5) {
            int rx = randomRange(0, 5);
            int ry = randomRange(0, 5);
            // Re-rolls cells that already carry a marker, so no cell is counted twice and the loop
            // may take several tries per target.
            if (gridCells[rx][ry].symbol != (char) 254 && gridCells[rx][ry].symbol != (char) 255) {
                gridCells[rx][ry].symbol = rx == 2 && ry == 2 ? (char) 255 : (char) 254;
                count++;
            }
        }
    }


    /**
     * Marks one full line through the centre: pattern 0 varies the first index with the second
     * fixed at 2, pattern 1 the reverse, 2 the main diagonal and 3 the anti-diagonal; the centre
     * always gets 255.
     */
    private static void cycleLinePattern() {
        switch (patternIndex) {
            case 0:
                for (int i = 0; i < 5; i++) {
                    gridCells[i][2].symbol = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 1:
                for (int i = 0; i < 5; i++) {
                    gridCells[2][i].symbol = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    gridCells[i][i].symbol = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    gridCells[4 - i][i].symbol = i == 2 ? (char) 255 : (char) 254;
                }
                break;
        }
        // The increment followed by & 3 wraps the index, so after pattern 3 it becomes 4 & 3 = 0
        // and the four lines repeat in order.
        patternIndex++;
        patternIndex &= 3;
    }


    /**
     * Only sub-steps 2 and 3 animate; other sub-steps return early and leave animTicks unchanged.
     */
    private static void runPatternStep() {
        if (stepIndex == 2) {
            if (animTicks <= 0) {
                initCellLabels(gridCells);
                placeRandomTargets();
                // Reset to 10 and then decremented to 9 in the same call, so the markers are
                // redrawn on every tenth call.
                animTicks = 10;
            }
        } else if (stepIndex == 3) {
            if (animTicks <= 0) {
                initCellLabels(gridCells);
                cycleLinePattern();
                animTicks = 10;
            }
        } else {
            return;
        }

        animTicks--;
    }


    /**
     * Each star starts with x in 0..207 and y above the top edge, offset by up to 207 plus the
     * height of hudSprite frame 3, so the stars enter from above at staggered times.
     */
    private static void initStars() {

        starTable = new int[100 * 6];
        for (int i = 0; i < 100; i++) {
            int i6 = i * 6;
            starTable[i6 + 0] = randomRange(0, 208);
            // Subtracting the sprite height keeps even a zero-offset star fully hidden at first.
            starTable[i6 + 1] = -randomRange(0, 208) - hudSprite.getFrameHeight(3);
            starTable[i6 + 2] = randomRange(0, 5) - 2;
            starTable[i6 + 3] = randomRange(0, 3);
            starTable[i6 + 4] = randomRange(0, 5);
            starTable[i6 + 5] = randomRange(0, 4);
        }
        starsRecycled = false;
        starsFinished = false;
    }


    /**
     * Each call moves every star down 8 pixels and steps its animation frame; stars that pass the
     * bottom are recycled to the top until starsFinished is set.
     */
    private static void moveStars() {
        for (int i = 0; i < 100; i++) {
            int i6 = i * 6;
            // move star
            starTable[i6 + 1] += 8;

            // next frame
            starTable[i6 + 3]++;
            // Frame limits come from the star's own animation in field 5, so stars with different
            // animations wrap at different counts.
            if (starTable[i6 + 3] >= hudSprite.getPieceFrameCount(starTable[i6 + 5])) {
                starTable[i6 + 3] = 0;
            }

            // wrap star horizontally
            if (starTable[i6 + 0] < 0) {
                starTable[i6 + 0] += 208;
            } else if (starTable[i6 + 0] >= 208) {
                starTable[i6 + 0] -= 208;
            }
            // Once starsFinished is set, stars are no longer recycled and simply keep falling past
            // 208.
            if (starTable[i6 + 1] > 208 && !starsFinished) {
                // Moves the star back by a full screen plus one sprite height, mirroring the start
                // offset used in initStars.
                starTable[i6 + 1] -= 208 + hudSprite.getFrameHeight(3);
                starsRecycled = true;
            }
        }
        // The first recycled star starts answerSprite, which runs once (loop false); when it ends,
        // starsFinished stops further recycling.
        if (starsRecycled) {
            answerSprite.update(arrowSprite, false);
        }
        if (answerSprite.hasCycleEnded()) {
            starsFinished = true;
        }

        // Loops continuously regardless of the star state.
        resetSprite.update(backSprite, true);
    }


    /**
     * The sprite change is skipped when gameState is 1026, but sound 15 plays in every case.
     */
    private static void selectSprite(int s) {
        if (gameState != 1026) {
            if (s == 0) {
                leftSprite.setAnimation(4);
            } else if (s == 1) {
                downSprite.setAnimation(1);
            }
        }
        playMusic(15, false);
    }


    /**
     * Picks random nextGrid positions until it hits an available tile, then marks that tile
     * unavailable so later picks skip it. It needs at least one available tile, or the loop never
     * ends.
     */
    private static void pickRandomCell() {
        while (true) {
            tileRow = randomRange(0, nextGrid.length);
            tileColumn = randomRange(0, nextGrid[tileRow].length);
            SoftKey.focused = nextGrid[tileRow][tileColumn];
            if (SoftKey.focused.hasValue()) {
                SoftKey.focused.enabled = false;
                break;
            }
        }

    }


    /**
     * A row is clear when none of its five cells is still available; isColumnClear and the
     * diagonal checks use the same rule.
     */
    private static boolean isRowClear(int r) {
        for (int col = 0; col < 5; col++) {
            if (gridCells[r][col].hasValue()) {
                return false;
            }
        }
        return true;
    }


    private static boolean isColumnClear(int c) {
        for (int row = 0; row < 5; row++) {
            if (gridCells[row][c].hasValue()) {
                return false;
            }
        }
        return true;
    }



    private static boolean isMainDiagonalClear() {
        for (int i = 0; i < 5; i++) {
            if (gridCells[i][i].hasValue()) {
                return false;
            }
        }
        return true;
    }


    private static boolean isAntiDiagonalClear() {
        for (int i = 0; i < 5; i++) {
            if (gridCells[4 - i][i].hasValue()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns 2 for a clear middle row or column or either diagonal, 1 for any other clear line or
     * for at least five unavailable cells anywhere, otherwise 0.
     */
    private static int evaluateResult() {

        // Row k and column k are checked together, so the lowest k with a clear line decides: if
        // row 0 and column 2 are both clear the result is 1, not 2.
        for (int k = 0; k < 5; k++) {
            if (isRowClear(k) || isColumnClear(k)) {
                // A clear through the middle line scores 2
                return (k == 2) ? 2 : 1;
            }
        }

        if (isMainDiagonalClear()) {
            return 2;
        }
        if (isAntiDiagonalClear()) {
            return 2;
        }

        // Counts every unavailable cell, so five scattered cells still score 1 even when they form
        // no line.
        int clearedCount = 0;
        for (int k = 0; k < 5; k++) {
            for (int l = 0; l < 5; l++) {
                if (!gridCells[k][l].hasValue()) {
                    clearedCount++;
                }
            }
        }
        if (clearedCount >= 5) {
            return 1;
        }

        return 0;
    }


    /**
     * Searches forward column by column from the current position, then backward; on success it
     * moves the selection to the found cell, and on failure it leaves the selection unchanged.
     */
    private static boolean findNextUnsolved() {
        for (int c = tileColumn; c < 5; c++) {
            // Each column is scanned only from row tileRow onward, never from row 0.
            for (int r = tileRow; r < 5; r++) {
                if (gridCells[r][c].hasValue()) {
                    tileRow = r;
                    tileColumn = c;
                    return true;
                }
            }
        }
        for (int c = tileColumn; c >= 0; c--) {
            for (int r = tileRow; r >= 0; r--) {
                if (gridCells[r][c].hasValue()) {
                    tileRow = r;
                    tileColumn = c;
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Scans the top-left 3x3 block of nextGrid column by column and selects the first available
     * tile.
     */
    private static void selectFirstUnsolved() {
        boolean found = false;
        tileRow = 0;
        tileColumn = 0;
        int col = 0;
        while (col < 3) {
            if (found) {
                break;
            }
            int row = 0;
            while (row < 3) {
                if (found) {
                    break;
                }
                // Accessing the grid: nextGrid[Row][Col]
                found = nextGrid[row][col].hasValue();
                // The indices are written before row++ runs, so when the loop stops they still
                // point at the tile that was found; if none is found they end at (2,2) and
                // SoftKey.focused stays as it was.
                tileRow = row;
                tileColumn = col;
                row++;
            }
            col++;
        }
        if (found) {
            SoftKey.focused = nextGrid[tileRow][tileColumn];
        }

    }


    /**
     * Sprite animations change only when the mode really changes, but the mode is always stored; a
     * value other than 0, 1 or -1 is stored without any animation change.
     */
    private static void setMode(int mode) {
        if (mode != currentPhase) {
            if (mode == 0) {
                leftSprite.setAnimation(4);
                downSprite.setAnimation(0);
                actionSprite.setAnimation(5);
                loadingBar.setAnimation(1);
            } else if (mode == 1) {
                leftSprite.setAnimation(3);
                downSprite.setAnimation(1);
                actionSprite.setAnimation(3);
                loadingBar.setAnimation(2);
            } else if (mode == -1) {
                leftSprite.setAnimation(3);
                downSprite.setAnimation(0);
                actionSprite.setAnimation(0);
                loadingBar.setAnimation(0);
            }
        }
        // Applied even when the mode is unchanged, so any gameState in the 1024 group forces
        // actionSprite back to animation 0 after the mode-specific choice.
        if ((gameState & 0xff00) == 1024) {
            actionSprite.setAnimation(0);
        }
        currentPhase = mode;
    }


    /**
     * Swaps mode 0 and mode 1; mode -1 or any other value is left alone.
     */
    private static void toggleMode() {
        int mode;
        if (currentPhase == 0) {
            mode = 1;
        } else if (currentPhase == 1) {
            mode = 0;
        } else {
            return;
        }
        setMode(mode);// only modes 0 and 1 toggle
    }


    private static void refreshSprites() {
        leftSprite.update(arrowImage, false);
        downSprite.update(arrowImage, false);
    }


    private static void resetSprites() {
        leftSprite.setAnimation(3);
        downSprite.setAnimation(0);
    }


    /**
     * Adds 1 to max so that max itself can be drawn; randomMessage(3, 5) can return string 3, 4 or
     * 5.
     */
    private static String randomMessage(int min, int max) {
        return getString(randomRange(min, max + 1));
    }


    /**
     * Setting animTimer to 1 blocks further mode-0 answers, since checkAnswer needs it at 0.
     */
    private static void markSolved() {
        answeredSides |= 1;
        animTimer = 1;
    }


    /**
     * Mode 0 accepts an answer while animTimer is 0; mode 1 resolves when isStepReady reports the
     * current phase has expired. Both paths end by calling resetAnswer and then
     * enterState(type).
     */
    private static void checkAnswer(int cell, int type) {
        if (currentPhase == 0 && animTimer == 0) {
            if (isKeyDown(2097152)) {
                String correct = getString(cell);
                new StringBuffer().append("CORRECT......: ").append(correct).toString();
                answerText = "";
                markSolved();
            } else {
                if (confirmInput()) {
                    // With gameState 2052, valid input leaves the question open: nothing is marked
                    // and the method returns.
                    if (isBlankAnswer(takeInputText()) && gameState == 2052) {
                        return;
                    }
                    String correct = getString(cell);
                    String input = takeInputText();
                    new StringBuffer().append("INPUT........: ").append(input).toString();
                    new StringBuffer().append("CORRECT......: ").append(correct).toString();

                    // The typed text, not the correct string, is what ends up in answerText.
                    answerText = input;
                    markSolved();

                } else if (isKeyHeld(65536) && answerCheat) {
                    answerText = getString(cell);
                    answeredSides |= 1;
                    markSolved();
                }
            }
        } else if (currentPhase == 1 && isStepReady(stepIndex, 0L)) {
            boolean givesRightAnswer;
            // In the 512 input group the message depends on how many nextGrid tiles are active:
            // none gives the phrase itself, more than three gives one of the four wrong answers from
            // wrongAnswerBaseId, and one to three gives pickAnswerText's answer.
            if ((gameState & 0xff00) == 512) {
                int activeCount = countActiveCells(nextGrid);
                if (activeCount == 0) {
                    answerText = getString(selectedPhraseId);
                } else if (activeCount > 3) {
                    answerText = getString(wrongAnswerBaseId + randomRange(0, 4));
                } else {
                    answerText = pickAnswerText();
                }
            } else {
                // Needs pickCounts[0] below 2 while pickCounts[0] + bonus exceeds 2; with
                // pickCounts[0] = 1 and bonus = 2 the sum is 3, so the phrase itself is given.
                givesRightAnswer = (gameState == 774 && pickCounts[0] + bonus > 2 && pickCounts[0] < 2);
                if (givesRightAnswer) {
                    answerText = getString(selectedPhraseId);
                } else {
                    answerText = pickAnswerText();
                }
            }
            answeredSides |= 2;
            forgetWrongAnswer();
            enterState(type);
        }

        // Runs after markSolved once animTimer has climbed past 10, which finishes a mode-0 answer
        // and reopens input.
        if (animTimer > 10) {
            forgetWrongAnswer();
            enterState(type);
            animTimer = 0;
        }
    }


    /**
     * Every 200 ms of accumulated deltaMs it moves SoftKey.focused to a different random available
     * tile of g.
     */
    private static void updateSelection(SoftKey[][] g) {
        selectionTimer += deltaMs;

        if (selectionTimer > 200) {
            if (countActiveCells(g) > 1) {
                selectionTimer = 0;
                SoftKey curr = SoftKey.focused;
                // The loop ends only on an available tile other than the current one, which the
                // count check above requires to exist.
                while (SoftKey.focused == curr || !SoftKey.focused.hasValue()) {
                    int x = randomRange(0, g.length);
                    int y = randomRange(0, g[x].length);
                    SoftKey.focused = g[x][y];
                }
                return;
            }
            // With one or no active tiles, the counter is not reset, so this runs on every later
            // call. The break leaves only the inner loop, so the tile chosen is the first
            // available one in the last row index that has any.
            for (int x = 0; x < g.length; x++) {
                for (int y = 0; y < g[x].length; y++) {
                    if (g[x][y].hasValue()) {
                        SoftKey.focused = g[x][y];
                        break;
                    }
                }
            }
        }
    }


    /**
     * The tab animation index equals the option, so options 0..2 use animations 0..2.
     */
    private static void selectRoundTab(int i) {
        tabSprite.setAnimation(0 + i);
        currentRound = i;
    }


    private static void drawRoundTabs() {
        int menuButtonX = 88;
        int menuButtonY = 104;
        tabSprite.draw(backBuffer, buttonSprite, menuButtonX, menuButtonY, 0);
        selectRenderer(3);
        // Style 0 marks the chosen option and style 1 the others; the labels sit 23 pixels apart
        // at x 98, 121 and 144.
        setRendererStyle(currentRound == 0 ? 0 : 1);
        drawString(backBuffer, "1", 98, 112, 3);
        setRendererStyle(currentRound == 1 ? 0 : 1);
        drawString(backBuffer, "2", 121, 112, 3);
        setRendererStyle(currentRound == 2 ? 0 : 1);
        drawString(backBuffer, "3", 144, 112, 3);
    }


    private static void playAnswerJingle() {
        playMusic(answeredCorrectly ? 12 : 13, false);

    }


    /**
     * Counts down within each second and wraps by adding 1000, keeping the remainder: 30 minus a
     * 50 ms frame gives -20, then 980.
     */
    private static void tickSecondTimer() {
        secondTimer -= deltaMs;
        if (secondTimer <= 0) {
            secondTimer += 1000;
        }
    }


    private static void drawCenteredLines(int lineCenterX, int blockTopY, String lineStrings[]) {
        selectRenderer(2);
        int Y = blockTopY;
        int lineHeight = getLineHeight() + getLineSpacing();
        // -1000 centres the block vertically
        if (Y == -1000) {
            Y = 11 + (80 - lineHeight * lineStrings.length) / 2;
        }
        for (int n = 0; n < lineStrings.length; n++) {
            int X = lineCenterX;
            // X is the horizontal centre because of HCENTER, and the text goes to graphics,
            // not backBuffer.
            drawString(graphics, lineStrings[n], X, Y, Graphics.TOP | Graphics.HCENTER);
            Y += getLineHeight() + getLineSpacing();
        }
    }


    /**
     * Values 0, 1 and 9 draw nothing; 2 to 8 draw the board frame, and 5 also draws labels, the
     * countdown bar and a counter.
     */
    private static void drawOverlayPanel(Graphics g) {
        if (countdownTicks != 0) {
            switch (countdownTicks) {
                case 1:
                case 9:
                    return;
                case 2:
                case 8:
                    drawBoardFrame(g);
                    return;
                case 3:
                case 7:
                    drawBoardFrame(g);
                    return;
                case 4:
                case 6:
                    drawBoardFrame(g);
                    return;
                case 5: {
                    drawBoardFrame(g);
                    selectRenderer(2);
                    drawAllStringLines(g, menuLabels, 104, 19,
                            Graphics.HCENTER | Graphics.TOP);

                    // Puts the bar two text lines below the labels that start at y 19.
                    int yOffset = 19 + getLineHeight() * 2;
                    countdownBar.draw(g, keySprite, 104, yOffset, 0);

                    // the counter appears on the last frame of the animation
                    if (countdownBar.frameIndex == keySprite.getPieceFrameCount(countdownBar.animIndex) - 1) {
                        selectRenderer(5);
                        int textY = yOffset + (keySprite.getFrameHeight(0) >> 1);
                        // Chooses cardsWon for gameState 513, otherwise choicePending
                        // when hasChoice is set, otherwise roundQuestionCount; one is added before display,
                        // so 0 is shown as 1.
                        int counter = gameState == 513 ? cardsWon
                                : hasChoice
                                ? choicePending
                                : roundQuestionCount;
                        drawString(g, "" + (counter + 1),
                                106, textY + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Draws one frame of the result sequence; every element is gated on phase, the integer part of
     * fadeLevel, so raising fadeLevel over time plays the sequence.
     */
    private static void drawResultScreen() {
        int phase = fadeLevel >> 16;

        panelSprite.drawFrame(backBuffer, 0, 0, 0, 0);
        panelSprite.drawFrame(graphics, 1, 0, 208 - panelSprite.getFrameHeight(3), 0);
        // Clipping to the band from y 24 to 48 limits the background copy to the title strip; the
        // matching popClip must follow or later drawing stays clipped.
        pushClip(backBuffer);{
        backBuffer.setClip(0, 24, 208, 24);
        backgroundSprite.drawFrame(backBuffer, 0, 0, 0, 0);
        }popClip(backBuffer);

        fillClippedRect(backBuffer, 0x80000000, 0, 24, 208, 24);
        drawDivider(backBuffer, 0, 208, 24);
        drawDivider(backBuffer, 0, 208, 48);

        selectRenderer(3);
        drawString(backBuffer, getString(61), 104, 36, Graphics.HCENTER | Graphics.VCENTER);
        if (phase > 0) {
            arrowImage.setCurrentTable(1);
            leftSprite.draw(backBuffer, arrowImage, 104, 186, 0);

            selectRenderer(1);
            drawString(backBuffer, userName, 104, 154, Graphics.HCENTER | Graphics.TOP);

            // The amount shows as 0 until phase 6, after which playerMoney[0] appears.
            int shownMoney = phase > 5 ? playerMoney[0] : 0;
            drawString(backBuffer, getString(83) + shownMoney, 104, 170,
                    Graphics.HCENTER | Graphics.TOP);
        }

        String desc = null;
        String value = null;
        if (phase >= 1) {
            if (phase > 2) {
                backBuffer.setColor(0);
                backBuffer.fillRect(0, 64, 208, 60);
            }
            if (phase < 49) {
                int boxTop = 65;
                selectRenderer(1);
                for (int i = 0; i < 5; i++) {
                    // Row i is plain (variant 4) until phase 2 + i, highlighted with variant 6 at
                    // phase 3 + i and variant 5 at phase 4 + i; its text appears from phase 5 + i.
                    int c = 4;
                    if (phase == (4 + i) - 1) {
                        c = 6;
                    } else if (phase == (4 + i)) {
                        c = 5;
                    }

                    markSprite.setCurrentTable(c);

                    // rows slide in at the start and out at the end
                    int ex = 0;
                    // Only phase 1 reaches this slide, since the block requires phase 1 or more;
                    // even rows enter from the left and odd rows from the right.
                    if (phase < 2) {
                        int eased = easeValue(phase - 1, 1, 0, 208, 0);
                        ex = (i & 1) == 0 ? (-208 + eased)
                                : 208 - eased;
                    }
                    // From phase 48 each row is clipped from its own side as the rows slide out;
                    // the clip is pushed here and popped after the row is drawn.
                    if (phase > 47) {
                        int clipX = easeValue(phase - 47, 2, 0, 208, 0);
                        if ((i & 1) == 0) {
                            clipX = -clipX;
                        }
                        pushClip(backBuffer);
                        backBuffer.clipRect(clipX, boxTop, 208, 8);
                    }
                    markSprite.drawFrame(backBuffer, 10, ex, boxTop, 0);

                    int y = boxTop + ((8 - getLineHeight()) / 2) + 1;

                    switch (i) {
                        case 0:
                            desc = getString(62);
                            value = formatTime(endTime - startMillis);
                            break;
                        case 1:
                            desc = getString(63);
                            value = "" + questionsAsked;
                            break;
                        case 2:
                            desc = getString(64);
                            value = "" + (questionsSolved);
                            break;
                        case 3:
                            desc = getString(65);
                            // This row shows the difference between the two previous rows.
                            value = "" + (questionsAsked - questionsSolved);
                            break;
                        case 4:
                            desc = getString(66);
                            value = formatTime(bestTime);
                            break;
                        default:
                            break;
                    }
                    if (phase > (4 + i)) {
                        drawString(backBuffer, desc, 20, y,
                                Graphics.TOP | Graphics.LEFT);
                        drawString(backBuffer, value, 188, y,
                                Graphics.TOP | Graphics.RIGHT);

                    }
                    if (phase > 47) {
                        popClip(backBuffer);
                    }
                    // Rows are 12 pixels apart from y 65, so the five rows end at y 113.
                    boxTop += 12;
                }
            }

            drawDivider(backBuffer, 0, 208, 64);
            drawDivider(backBuffer, 0, 208, 124);
        }
        // The bottom band opens from phase 12, growing its half-height to 8 over phases 12 and 13
        // around y 196.
        if (phase >= 12) {
            int h2 = 8;
            if (phase < 14) {
                h2 = easeValue(phase - 12, 2, 0, 8, 0);
            }
            pushClip(backBuffer);{
            backBuffer.setClip(0, 196 - h2, 208, h2 * 2);
            backgroundSprite.drawFrame(backBuffer, 0, 0, 0, 0);
            }popClip(backBuffer);

            fillClippedRect(backBuffer, 0x80000000, 0, 188, 208, 16);
            drawDivider(backBuffer, 0, 208, 196 - h2);
            drawDivider(backBuffer, 0, 208, 196 + h2);

            selectRenderer(3);
            // Phases 15 to 29 show the player's money and phases 31 to 48 the best score; phase 30
            // shows neither.
            if (phase > 14 && phase < 30) {
                String title = getString(67);
                drawString(backBuffer, title, 13, 196,
                        Graphics.LEFT | Graphics.VCENTER);
                title = getString(83) + formatWithSeparator(playerMoney[0]);
                drawString(backBuffer, title, 204, 196,
                        Graphics.RIGHT | Graphics.VCENTER);
            }
            if (phase > 30 && phase < 49) {
                String title = getString(68);
                drawString(backBuffer, title, 13, 196,
                        Graphics.LEFT | Graphics.VCENTER);
                title = getString(83) + formatWithSeparator(bestScore);
                drawString(backBuffer, title, 204, 196,
                        Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        if (phase > 49) {
            selectRenderer(1);
            drawString(backBuffer, getString(4128860), 104, 72,
                    Graphics.HCENTER | Graphics.TOP);
            selectRenderer(3);
            setRendererStyle(1);
            drawAllStringLines(backBuffer, ratingLines, 104, 96,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // Without a new rank, fadeLevel is pinned at phase 64, so the sequence holds here and
        // string 51 blinks, shown for two frames and hidden for two.
        if (phase > 54 && newRank == -1) {
            // No new score
            phase = 64;
            fadeLevel = 64 << 16;
            if (animFrame / 2 % 2 == 0) {
                selectRenderer(1);
                drawString(backBuffer, getString(51), 104, 196,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (newRank != -1 && phase > 54) {
            // new score
            int h = easeValue(phase - 54, 2, 0, 63, 0);

            backBuffer.setColor(0);
            backBuffer.fillRect(0, 50, 208, h * 2 + 3);

            int hb2 = panelSprite.getFrameHeight(3);
            panelSprite.drawFrame(graphics, 1, 0, 50, 0);
            panelSprite.drawFrame(graphics, 1, 0, 127 + h - hb2, 3);

            drawDivider(backBuffer, 0, 208, 50);
            drawDivider(backBuffer, 0, 208, 127 + h);

            // The player panel appears from phase 57, and the title, credit lines and blinking
            // string 51 from phase 59.
            if (phase > 56) {
                updateAwardAnimation();
                drawAward(104, 129);

            }
            if (phase > 58) {
                selectRenderer(1);
                drawString(backBuffer, getString(4128839), 104, 64,
                        Graphics.HCENTER | Graphics.TOP);
                selectRenderer(1);
                drawAllStringLines(backBuffer, creditLines, 104, 191 - hb2 - getLineHeight(),
                        Graphics.HCENTER | Graphics.BOTTOM);

                if (animFrame / 2 % 2 == 0) {
                    drawString(backBuffer, getString(51), 104, 196,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }


    /** Draw the animated action pointer, and any transient cursor overlays. */
    private static void drawPointer() {
  // While the move animation is active (state not -1), cursor frame 0 and the move animation are
  // drawn in place of the action pointer, and the method returns early.
  if(moveSprite.animIndex != -1) 
  {
   cursorSprite.drawFrame(backBuffer, 0, 26, 11, 0);
   moveSprite.update(cursorSprite, false);
   moveSprite.draw(backBuffer, cursorSprite, 26, 11, 0);
   return;
  }
  // Once the action pointer's animation finishes in state 5 it switches to 4, and state 3 switches
  // to 2; other states are left as they are.
  actionSprite.update(cursorSprite, true);
  actionSprite.draw(backBuffer, cursorSprite, 26, 11, 0);
  if(actionSprite.hasCycleEnded()) {
   if(actionSprite.animIndex == 5)
    actionSprite.setAnimation(4);
   else if(actionSprite.animIndex == 3)
    actionSprite.setAnimation(2);
  }
 }


    /** Draw the status value for the given kind below the board. */
    private static void drawStatusText(int kind) {
  // An empty string means nothing is drawn. Each case that appends a number makes it non-empty.
  // Kind 256 adds its number only when gameState is not 257 and SoftKey.focused is set, and kind
  // 1024 only when gameState is not 1034.
  String displayText = "";
  switch(kind) {
  case 768:
   displayText += 125;
   break;
  case 512:
   displayText += bonusValue;
   break;
  case 256:
   if(gameState != 257 && SoftKey.focused != null)
    displayText += tileStake;
   break;
  case 1024:
   if(gameState != 1034)
    displayText += 100;
   break;
  case 2048:
   displayText += formatThousands(campaignEarned, ",");
   break;
  }
  if(displayText.compareTo("") != 0) {
   selectRenderer(3);
   // Wide layout draws the value at x 74; otherwise it uses x 50 and also switches to font style
   // 1.
   int textX = wideLayout ? 74 : 50;
   if(!wideLayout)
    setRendererStyle(1);
   String prefix = getString(83) + displayText;
   drawString(backBuffer, prefix, textX, 113, 10);
  }
 }


    /** Draw the round/progress info text for the given mode. */
    private static void drawInfoText(int mode) {
  String infoText = "";
  // Nothing is drawn when canUseResources returns false.
  if(!canUseResources())
   return;
  int infoX = 125;
  // The counters are shown 1-based. For example, cardsWon 0 with roundQuestionCount 9 puts 1 before the
  // slash and 10 after string 69.
  if(mode == 256)
   infoText = getString(60) + " " + (cardsWon + 1) + "/" + getString(69) + " " + (roundQuestionCount + 1);
  else if(mode == 512)
   infoText = getString(58) + " " + getString(59);
  else if(mode == 768)
   infoText = getString(70) + " " + (cardsWon + 1) + "/" + getString(69) + " " + (choicePending + 1);
  else if(mode == 1024)
   infoText = getString(71) + " " + getString(55);
  else if(mode == 2048) {
   infoText = getString(72) + " " + (campaignIndex + 1) + "/" + getString(69) + " " + (roundQuestionCount + 1);
   infoX = 126;
  }
  selectRenderer(0);
  setRendererStyle(0);
  drawString(backBuffer, infoText, infoX, 111, 17);
 }


    /** Draw visible item sprites present on the board/background. */
    private static void drawSprites() {
  // Records whose x or y falls outside 0 to 208 are skipped, so they cost no drawing.
  for(int i = 0; i < 100; i++) {
   int idx = i * 6;
   int drawX = starTable[idx + 0];
   int drawY = starTable[idx + 1];
   if(drawX > 208)
    continue;
   if(drawX < 0)
    continue;
   if(drawY < 0)
    continue;
   if(drawY > 208)
    continue;
   int spriteIndex = starTable[idx + 3];
   int setIndex = starTable[idx + 4];
   int moduleIndex = starTable[idx + 5];
   itemSpriteA.setCurrentTable(setIndex);
   itemSpriteA.drawPart(backBuffer, moduleIndex, spriteIndex, drawX, drawY, 0);
  }
  // The answer and reset animations are drawn after the items, so they lie on top of them.
  answerSprite.draw(backBuffer, arrowSprite, 0, 0, 0);
  resetSprite.draw(backBuffer, backSprite, 0, 0, 0);
 }


    /** Draw the bottom name/money bar for both players. */
    private static void drawNameBar() {
  // Clears the 20-pixel strip at the bottom (y 188 to 208) before the bar animation and the player
  // markers are drawn over it.
  backBuffer.setColor(0);
  backBuffer.fillRect(0, 208 - 20, 208, 20);
  loadingBar.update(buttonImage, false);
  loadingBar.draw(backBuffer, buttonImage, 0, 208 - 28, 0);
  // arrowImage is shared, so its frame has to be set before each marker is drawn: frame 1 for the
  // left player and frame 0 for the right.
  arrowImage.setCurrentTable(1);
  leftSprite.draw(backBuffer, arrowImage, 52, 190, 0);
  arrowImage.setCurrentTable(0);
  downSprite.draw(backBuffer, arrowImage, 156, 190, 0);
  selectRenderer(1);
  setRendererStyle(0);
  // The name is clipped to a 69 by 12 box so long names are cut off. The clip is reset to the full
  // 208 by 208 before the money is drawn.
  backBuffer.setClip(26 - 8, 208 - 52, 69, 12);
  drawString(backBuffer, userName, 26 + 26, 208 - 50, 17);
  backBuffer.setClip(0, 0, 208, 208);
  drawString(backBuffer, getString(83) + playerMoney[0], 52, 173, 17);
  // Style 4 and the text in message stand for the second player, the same pairing drawPlayerPanel
  // uses for playerIndex 1.
  setRendererStyle(4);
  backBuffer.setClip(122, 208 - 52, 69, 12);
  drawString(backBuffer, opponentName, 156, 208 - 50, 17);
  backBuffer.setClip(0, 0, 208, 208);
  drawString(backBuffer, getString(83) + playerMoney[1], 156, 173, 17);
  setRendererStyle(0);
 }


    /**
     * Draw one animated player name+money panel (used for top and bottom halves).
     */
    private static void drawPlayerPanel(int centerY, int playerIndex) {
  int clipX, clipRight;
  int scoreInt;
  // The name box's x comes from easeValue over elapsed with -71 and 8 as bounds, so the
  // box may start partly off the left edge.
  int nameLeft = easeValue(elapsed, 5, -71, 8, EASE_QUAD_OUT);
  int nameTop = centerY - 5;
  panelSprite.drawFrame(backBuffer, 19, nameLeft, nameTop, 0);
  backBuffer.setColor(0);
  backBuffer.fillRect(nameLeft, nameTop, 65, 11);
  // The clip's left edge is clamped to 0. If the box is fully off-screen the text is skipped. For
  // example, nameLeft -71 gives clipRight -6 and width -6, so nothing is drawn; nameLeft -30 gives a
  // 35-pixel-wide clip.
  clipX = nameLeft;
  clipRight = clipX + 65;
  if(clipX < 0)
   clipX = 0;
  if(clipRight - clipX > 0) {
   pushClip(backBuffer);
   backBuffer.setClip(clipX, nameTop, clipRight - clipX, 11);
   selectRenderer(1);
   int rendererStyle = playerIndex == 0 ? 0 : 4;
   setRendererStyle(rendererStyle);
   String name = playerIndex == 0 ? userName : opponentName;
   drawString(backBuffer, name, nameLeft + 32, nameTop + 5, 3);
   popClip(backBuffer);
  }
  int scoreRight = easeValue(elapsed, 5, 156, 91, EASE_QUAD_OUT);
  int scoreTop = centerY - 7;
  headerBanner.drawFrame(backBuffer, 3, scoreRight, scoreTop, 0);
  selectRenderer(3);
  String scoreText = "000000";
  // isBehind is true for the player with less money, and on a tie it is true for player 1. For
  // example, with 500 against 300, only player 1's panel gets the covering bars.
  int leadingFlag = (playerMoney[0] >= playerMoney[1]) ? 1 : 0;
  int sideOne = (playerIndex == 1) ? 1 : 0;
  boolean isBehind = leadingFlag == sideOne;
  // Until elapsed passes 15 the score reads "000000". After that, the value before the increment
  // is drawn and then raised by a seventeenth of the money, clamped at the target. Money of 1700
  // climbs by 100 per frame.
  if(elapsed > 15) {
   scoreText = padNumber(displayedScores[playerIndex], 6);
   scoreInt = 0;
   displayedScores[playerIndex] += playerMoney[playerIndex] / 17;
   if(displayedScores[playerIndex] > playerMoney[playerIndex])
    displayedScores[playerIndex] = playerMoney[playerIndex];
  }
  int scoreX = scoreRight + 35;
  int scoreY = scoreTop + 7 + 1;
  drawString(backBuffer, scoreText, scoreX, scoreY, 3);
  // After elapsed 50 the losing player's half (y 0 or 40 in panel coordinates) is covered by black
  // bars that grow in from both sides. 78 is half the 156-pixel panel width.
  if(isBehind && elapsed > 50) {
   int banWidth = easeValue(elapsed - 50, 5, 0, 78, EASE_QUAD_IN);
   int banWidth2 = 156 - banWidth;
   int screenTop = playerIndex == 0 ? 0 : 40;
   backBuffer.setColor(0);
   backBuffer.fillRect(0, screenTop, banWidth + 3, 40);
   backBuffer.fillRect(banWidth2, screenTop, banWidth, 40);
   backBuffer.drawLine(banWidth + 2, screenTop, banWidth + 2, screenTop + 40);
   backBuffer.drawLine(banWidth2 - 2, screenTop, banWidth2 - 2, screenTop + 40);
  }
 }


    /** Draw the score panel with both players' names and money. */
    private static void drawBoardPanel() {
  // Translating to (26,11) lets drawPlayerPanel use coordinates relative to the panel. The
  // translation is undone before the clip is restored.
  pushClip(backBuffer);
  backBuffer.setClip(26, 11, 156, 80);
  backBuffer.translate(26, 11);
  int lowerBandY = 40;
  int panelBandHeight = 40;
  // The top band covers y 0 to 40 and the bottom band y 40 to 80 (lowerBandY + panelBandHeight - 40 is 40).
  backBuffer.setColor(2102701);
  backBuffer.fillRect(0, 0, 156, lowerBandY + panelBandHeight - 40);
  backBuffer.setColor(11343155);
  backBuffer.fillRect(0, lowerBandY, 156, panelBandHeight);
  hudSprite.drawFrame(backBuffer, 5, 0, 0, 0);
  highlightIndex = -1;
  drawPlayerPanel(21, 0);
  drawPlayerPanel(60, 1);
  backBuffer.translate(-26, -11);
  popClip(backBuffer);
  // After elapsed 70, string 51 blinks: it is drawn while bit 2 of animTick is clear, giving four
  // ticks on and four off. It goes to graphics, not the back buffer.
  if(elapsed > 70) {
   selectRenderer(1);
   if((animTick >> 2 & 0x1) == 0)
    drawString(graphics, getString(51), 104, 180, 17);
  }
 }


    /** Fill the board area with a gradient. */
    private static void drawBoardFrame(Graphics g) {
  // Covers the same rectangle that fillBoard and drawOverlay use.
  drawVerticalGradient(g, 26, 11, 156, 80, 2102230, 2104404);
 }


    private static void drawLeftBoard() {
  selectRenderer(2);
  drawBoardAt(leftBoard, true, boardTileSprite, 0, 0, 0);
 }


    private static void drawRightBoard() {
  // Selects no font, so any text the tiles draw uses whichever font was selected last.
  drawBoardAt(nextGrid, false, boardTileSprite, 0, 0, 2);
 }


    private static void drawBoard(SoftKey[][] tiles, boolean showText, SpriteSheet sprite) {
  selectRenderer(3);
  drawBoardAt(tiles, showText, sprite, 0, 1, 0);
 }


    /** Draw every tile of the grid, laid out by the sprite's cell size from the board origin. */
    private static void drawBoardAt(SoftKey[][] tiles, boolean showText, SpriteSheet sprite, int offsetX, int offsetY, int mode) {
  // Tiles are indexed [column][row], and each column may have its own length. For example, with
  // 13-pixel cells, column 3 is drawn at x 26 + 39 + offsetX.
  for(int col = 0; col < tiles.length; col++) {
   for(int row = 0; row < tiles[col].length; row++) {
    int cellWidth = sprite.getSpriteWidth(0);
    int cellHeight = sprite.getGlyphHeight(0);
    tiles[col][row].draw(backBuffer, col * cellWidth + 26 + offsetX, row * cellHeight + 11 + offsetY, showText, cellWidth, cellHeight, mode);
   }
  }
 }


    private static void drawOverlay() {
  // Skipped while a menu is shown or pending, or when there is no phrase sprite.
  if(menuVisible || menuPending || phraseSprite == null)
   return;
  pushClip(backBuffer);
  // clipRect intersects with the saved clip, so the overlay can only narrow it. setColor ignores
  // the high byte, so the fill is black.
  backBuffer.clipRect(26, 11, 156, 80);
  backBuffer.setColor(0xff000000);
  backBuffer.fillRect(26, 11, 156, 80);
  gameBoard.update(phraseSprite, true);
  backBuffer.clipRect(26, 11, 156, 80);
  barSprite.drawFrame(backBuffer, barFrame, 26, 11, 0);
  gameBoard.draw(backBuffer, phraseSprite, 26, 11, 0);
  popClip(backBuffer);
 }


    private static void clearBottomBand() {
  backBuffer.setColor(0);
  // Clears the band from y 103 to y 138.
  backBuffer.fillRect(0, 208 - 105, 208, 35);
 }


    /**
     * Draw the countdown or the remaining-time bar below the board.
     */
    private static void drawProgressScreen() {
  // A high byte of 4 in gameState (1024 to 1279) shows the countdown digit instead of the bar. For
  // example, timerRemaining 3500 shows "3".
  if((gameState & 0xff00) == 1024) {
   clearBottomBand();
   hudSprite.drawFrame(backBuffer, 4, 0, 112, 0);
   int[] nBounds = {0, 0, 0, 0};
   headerBanner.getBounds(nBounds, 2, 0, 0, 0);
   int[] pBounds = {0, 0, 0, 0};
   hudSprite.getBounds(pBounds, 2, 0, 0, 0);
   // The banner is centered horizontally on the 208-pixel width and vertically against the bounds
   // of hudSprite frame 2.
   int nX = (208 - nBounds[2]) >> 1, nY = 112 + (pBounds[3] - nBounds[3]) / 0x2;
   headerBanner.drawFrame(backBuffer, 2, nX, nY, 0);
   selectRenderer(4);
   drawString(backBuffer, "" + timerRemaining / 1000, nX + nBounds[2] / 0x2, nY + nBounds[3] / 0x2, 3);
  } else {
   selectRenderer(0);
   drawStringById(backBuffer, 15, 34, 123, 24);
   // The bar is proportional to the time left and needs timerDuration to be non-zero. For example,
   // 15000 of 30000 gives 163 * 15000 / 30000 = 81 pixels.
   int progressWidth = (timerRemaining * 163) / timerDuration;
   // At or below 10000 the bar alternates between light gray and red, four frames of each.
   if(timerRemaining <= 10000 && (animTick & 7) >= 4)
    backBuffer.setColor(0xf0f0f0);
   else
    backBuffer.setColor(0xff0000);
   backBuffer.fillRect(34 + 7, 116 + 11, progressWidth, 3);
   // The rest of the track is filled black so a shrinking bar leaves no trail.
   backBuffer.setColor(0);
   backBuffer.fillRect(34 + 7 + progressWidth, 116 + 11, 163 - progressWidth, 3);
  }
 }


    /** Draw the translucent message panel near the bottom of the screen. */
    private static void drawMessagePanel() {
  int panelY = 136;
  // Input code 1028 moves the panel down 3 pixels.
  if(gameState == 1028)
   panelY += 3;
  backgroundSprite.drawFrame(backBuffer, 0, 0, 0, 0);
  fillClippedRect(backBuffer, Integer.MIN_VALUE, 0, panelY, 208, 57);
  drawDivider(backBuffer, 0, 208, panelY);
  drawDivider(backBuffer, 0, 208, panelY + 57);
  drawInputLine(backBuffer, 1, panelY + 8);
 }


    /** Start the bonus count-up for the first player, unless one is already running. */
    private static void startBonus(int amount) {
  // Starts only when no bonus is running and it is the first player's turn, and it changes only
  // the displayed amount, never playerMoney. The step is a twentieth of the amount, at least 1, so
  // 1000 counts up by 50.
  if(bonusState <= 0 && currentPhase == 0) {
   bonusState = 1;
   bonusDisplayed = playerMoney[currentPhase];
   bonusTarget = bonusDisplayed + amount;
   bonusAnimator.setAnimation(0);
   bonusStep = Math.max(1, amount / 20);
   bonusSkipped = false;
  }
 }


    /** Advance the bonus panel animation; a key press skips the count-up. */
    private static void updateBonus() {
  // The panel stays frozen while a menu is shown or pending.
  if(menuVisible || menuPending)
   return;
  // When isKeyDown(-1) returns true, the count-up is skipped.
  if(isKeyDown(-1))
   bonusSkipped = true;
  bonusAnimator.update(panelSprite, false);
  if(bonusAnimator.hasCycleEnded()) {
   // State 0 opens the panel and then moves to counting, or straight to closing if skipped. State
   // 1 adds one step per finished cycle and clamps any overshoot to the target. Once the target is
   // reached, bonusState rises on each cycle until it passes 20 (20 cycles from 1), and then the
   // panel closes. State 2 marks the bonus idle with -1.
   switch(bonusAnimator.animIndex) {
   case 0:
    if(bonusSkipped) {
     bonusAnimator.setAnimation(2);
     break;
    }
    bonusAnimator.setAnimation(1);
    break;
   case 1:
    if(bonusSkipped) {
     bonusDisplayed = bonusTarget;
     bonusState++;
     bonusAnimator.setAnimation(2);
     break;
    }
    if(bonusDisplayed < bonusTarget) {
     bonusDisplayed += bonusStep;
     break;
    }
    bonusDisplayed = bonusTarget;
    bonusState++;
    if(bonusState > 20)
     bonusAnimator.setAnimation(2);
    break;
   case 2:
    bonusState = -1;
    break;
   default:
    break;
   }
  }
  // The sparkle advances every frame whatever the panel state is.
  sparkleAnimator.update(sparkleSprite, false);
 }


    /** Draw the bonus panel, its amount and the sparkle around it. */
    private static void drawBonus() {
  int headerHeight = panelSprite.getGlyphHeight(1);
  int rowHeight = panelSprite.getGlyphHeight(0);
  int frame = panelSprite.getAnimFrame(bonusAnimator.animIndex, bonusAnimator.frameIndex);
  int panelX = panelSprite.getOffsetX(frame, 0);
  int panelY = panelSprite.getOffsetY(frame, 0) + headerHeight;
  int panelHeight = 0;
  // The panel has no height while opening, grows by one row per frame while counting, and shrinks
  // while closing. For example, an 8-pixel row at counting frame 2 gives 24 pixels.
  switch(bonusAnimator.animIndex) {
  case 0:
   panelHeight = 0;
   break;
  case 1:
   panelHeight = (bonusAnimator.frameIndex + 1) * rowHeight;
   break;
  case 2:
   panelHeight = (panelSprite.getPieceFrameCount(bonusAnimator.animIndex) - bonusAnimator.frameIndex) * rowHeight;
   break;
  default:
   break;
  }
  // The text baseline is taken from the first animation frame, so the amount does not move as the
  // panel frame changes.
  int firstFrame = panelSprite.getAnimFrame(0, 0);
  int textBaseY = panelSprite.getOffsetY(firstFrame, 0) + headerHeight;
  backBuffer.setColor(2102230);
  backBuffer.fillRect(panelX, panelY, 115, panelHeight);
  bonusAnimator.draw(backBuffer, panelSprite, 0, 0, 0);
  pushClip(backBuffer);
  backBuffer.setClip(panelX, panelY, 115, panelHeight);
  selectRenderer(2);
  String amountText = padNumber(bonusDisplayed, 6);
  int textWidth = measureStringWidth("000000");
  int textHeight = getLineHeight();
  // Widths are measured on "000000" so the six-digit padded amount always fits the same box.
  int textX = panelX + (115 - textWidth + measureStringWidth("0")) / 2;
  int textY = textBaseY - (textHeight >> 1) - 4;
  int boxX = textX - 2;
  int boxY = textY - 2;
  int boxWidth = textWidth + 4;
  int boxHeight = textHeight + 4;
  backBuffer.setColor(0);
  backBuffer.fillRect(boxX, boxY, boxWidth, boxHeight);
  // the final amount blinks until the panel closes
  if(bonusDisplayed != bonusTarget || (animTick >> 1) % 2 == 0 || bonusAnimator.animIndex == 2)
   drawString(backBuffer, amountText, textX + textWidth, textY, 24);
  selectRenderer(2);
  drawString(backBuffer, getString(83), textX - 8, textY + 2, 24);
  popClip(backBuffer);
  // Each time the sparkle's animation finishes or is at frame 0, it jumps to a random point inside
  // the amount box.
  if(sparkleAnimator.hasCycleEnded() || sparkleAnimator.frameIndex == 0) {
   sparkleX = randomRange(boxX, boxX + boxWidth);
   sparkleY = randomRange(boxY, boxY + boxHeight);
   sparkleAnimator.frameIndex = 0;
  }
  sparkleAnimator.draw(backBuffer, sparkleSprite, sparkleX, sparkleY, 0);
 }


    private static void fillBoard(int color) {
  backBuffer.setColor(color);
  backBuffer.fillRect(26, 11, 156, 80);
 }


    private static String formatWithSeparator(int value) {
  return formatThousands(value, separator);
 }


    /** Draw the marker for the player whose turn it is. */
    private static void drawTurnIndicator(Graphics g) {
  // Frame 1 marks the first player, frame 3 the second, and frame 2 anything else.
  int frame = 2;
  if(currentPhase == 0)
   frame = 1;
  else if(currentPhase == 1)
   frame = 3;
  (turnSprite == null ? hudSprite : turnSprite).drawFrame(g, frame, 0, 123, 0);
 }


    private static void drawResultMessage() {
  // The result text appears only once the move animation is active and has reached frame 4. String
  // 48 is used when answeredCorrectly is set, and 49 otherwise.
  if(moveSprite.animIndex != -1 && moveSprite.frameIndex >= 4) {
   drawBoardFrame(backBuffer);
   String[] lines = {getString(answeredCorrectly ? 48 : 49)};
   selectRenderer(2);
   drawCenteredLines(104, -1000, lines);
  }
 }


    private static void drawRankingList() {
  Graphics tempGraphics = backBuffer;
  tempGraphics.setClip(26, 11, 156 - 2, 80);
  tempGraphics.setColor(2327031);
  tempGraphics.fillRect(26, 11, 156 - 1, 80);
  int rankHeight = markSprite.getGlyphHeight(0);
  selectRenderer(0);
  for(int i = 0; i < 8; i++) {
   // Rows are drawn bottom-up. With 8-pixel marks, rank 1 is at y 73 and rank 8 at y 17.
   int ranksY = 1 + (9 - i) * rankHeight;
   // Each rank takes five ints in campaignTable, and its score is at offset 3.
   int rankScore = campaignTable[i * 5 + 3];
   int rankStyle;
   int markTable;
   // Ranks above highlightRow use mark frame 0 and style 0, and ranks below use frame 1 and style
   // 2. The highlighted rank alternates between frames 2 and 3 every two ticks.
   if(i > highlightRow) {
    markTable = 0;
    rankStyle = 0;
   } else if(i < highlightRow) {
    markTable = 1;
    rankStyle = 2;
   } else {
    markTable = 2 + (animTick / 2 % 2);
    rankStyle = 1;
   }
   markSprite.setCurrentTable(markTable);
   setRendererStyle(rankStyle);
   markSprite.drawFrame(backBuffer, i, 102 - 26, ranksY, 0);
   drawString(backBuffer, " " + (i + 1), 102 - 16, ranksY + (rankHeight >> 1), 0x3);
   drawString(backBuffer, getString(83) + rankScore, 106, ranksY + (rankHeight >> 1), 0x6);
  }
  // Restores the full clip that was narrowed at the top of the method.
  backBuffer.setClip(0, 0, 208, 208);
  mapOffsetY++;
 }


	private static void drawFrame(Graphics canvas) {
		backBuffer = canvas;
		if (menuVisible || menuPending) {
			return;
		}

		int stateGroup = gameState & 0xFF00;
		if (bonusState != 0) {
			panelDirty |= panelLayers & 0x3F;
			if (bonusState == -1)
				bonusState = 0;
		}

		int backgroundBits = backgroundDirty;
		int hudBits = hudDirty;
		int panelBits = panelDirty;
		int boardBits = boardDirty;
		int overlayBits = overlayDirty;

		if ((loadingBar.animIndex != 0 && !loadingBar.hasCycleEnded())
				|| (leftSprite.animIndex != 3 && !leftSprite.hasCycleEnded())
				|| (downSprite.animIndex != 0 && !downSprite.hasCycleEnded())) {
			panelBits |= 0x4;
		}
		if (moveSprite.animIndex != -1) {
			boardBits |= 0x1;
		}
		if (isActive() && isFixed() && (gameState & 0xff00) > 0) {
			hudBits = 0x4;
		}
		if ((panelLayers & 0x20) != 0 && inputKeyHandled) {
			panelDirty |= 0x22;
		}
		if ((overlayBits & 0x40) != 0) {
			boardDirty |= 0x1;
			hudDirty |= 0x4;
			panelDirty |= 0x1;
		}

		if (isActive()) {
			panelBits &= ~0x04;
		}

		if (backgroundBits != 0) {
			if ((backgroundBits & 0x1) != 0) {
				backgroundDirty &= ~0x1;
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 0, 208, 208);
			}
			if ((backgroundBits & 0x2) != 0) {
				backgroundDirty &= ~0x2;
				if (backgroundSprite != null) {
					backgroundSprite.drawFrame(graphics, 0, 0, 0, 0);
				}
			}
			if ((backgroundBits & 0x4) != 0) {
				backgroundDirty &= ~0x4;
				hudSprite.drawFrame(graphics, 0, 0, 0, 0);
			}
			if ((backgroundBits & 0x8) != 0) {
				backgroundDirty &= ~0x8;
				hudSprite.drawFrame(graphics, 1, 0, 208 - hudSprite.getFrameWidth(3), 0);
			}
		}

		if (hudBits != 0) {
			if ((hudBits & 0x1) != 0) {
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 103, 208, 1);
				hudDirty &= ~0x1;
				headerBanner.drawFrame(graphics, 1, 0, 0, 0);
			} else if ((hudBits & 0x2) != 0) {
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 103, 208, 1);
				hudDirty &= ~0x2;
				headerBanner.drawFrame(graphics, 0, 0, 0, 0);
			} else if ((hudBits & 0x4) != 0) {
				hudDirty &= ~0x4;
				clearBottomBand();
			}

			if ((hudBits & 0x8) != 0) {
				hudDirty &= ~0x8;
				drawStatusText(stateGroup);
			}

			if ((hudBits & 0x10) != 0) {
				hudDirty &= ~0x10;
				drawInfoText(stateGroup);
			} else if ((hudBits & 0x20) != 0) {
				if (roundIntroAnim == null) {
					hudDirty &= ~0x20;
				}
				drawRoundTabs();
			}

			if ((hudBits & 0x40) != 0) {
				drawProgressScreen();
			} else if ((hudBits & 0x80) != 0) {
				hudDirty &= ~0x80;
				drawTurnIndicator(canvas);
			}
		}

		if (panelBits != 0) {
			if ((panelBits & 0x1) != 0) {
				panelDirty &= ~0x1;
				boxSprite.drawFrame(graphics, 0, 0, 0, 0);
			} else if ((panelBits & 0x2) != 0) {
				panelDirty &= ~0x2;
				boxSprite.drawFrame(backBuffer, 0, 0, 0, 0);
			}
			if ((panelBits & 0x4) != 0) {
				drawNameBar();
			} else if ((panelBits & 0x20) != 0) {
				panelDirty &= ~0x20;
				drawMessagePanel();
			}
		}

		if (boardBits != 0) {
			pushClip(canvas);
			fillBoard(0);
			canvas.clipRect(26, 11, 156, 80);
			if ((boardBits & 0x800) != 0) {
				drawResultMessage();
			}
			if ((boardBits & 0x2) != 0) {
				boardDirty &= ~0x2;
				if (boardColor == 0) {
					drawBoardFrame(backBuffer);
				} else {
					fillBoard(boardColor);
				}
			} else if ((boardBits & 0x4) != 0) {
				boardDirty &= ~0x4;
				drawBoardFrame(backBuffer);
			} else if ((boardBits & 0x8) != 0) {
				boardDirty &= ~0x8;
				fillBoard(0);
			}
			if ((boardBits & 0x10) != 0) {
				drawOverlay();
			} else if ((boardBits & 0x100) != 0) {
				drawOverlayPanel(backBuffer);
			} else if ((boardBits & 0x200) != 0) {
				canvas.clipRect(26, 11, 156, 80);
				roundIntroAnim.draw(canvas, roundIntroSheet, 26, 11 + mapOffsetY, 0);
				canvas.clipRect(26, 11, 156, 80);
			} else if ((boardBits & 0x1000) != 0) {
				drawRankingList();
			}
			if ((boardBits & 0x20) != 0) {
				drawLeftBoard();
			} else if ((boardBits & 0x40) != 0) {
				drawRightBoard();
			} else if ((boardBits & 0x80) != 0) {
				drawBoard(gridCells, true, fontSmall);
			}
			if ((boardBits & 0x400) != 0) {
				selectRenderer(2);
				int blockHeight = getLineHeight() + getLineSpacing();
				// vertically centre the labels inside the 80px board area
				drawCenteredLines(104 + slideX, 11 + (80 - blockHeight * labels.length) / 2 + animCounter, labels);
			}
			popClip(canvas);
		}
		if ((overlayBits & 0x40) != 0) {
			drawBoardPanel();
		}
		if ((boardBits & 0x1) != 0) {
			boardDirty &= ~0x1;
			drawPointer();
		}

		if (isFixed()) {
			if (wasPaused) {
				setPanelLayers(2);
				wasPaused = false;
			}
			drawMessageImage(canvas);
			paintMessage(canvas);
		} else {
			drawTimedMessage(canvas);
			wasPaused = true;
		}

		if (overlayBits != 0) {
			if ((overlayBits & 0x1) != 0) {
				if (starTable != null) {
					drawSprites();
					if ((animFrame & 0xF) < 8) {
						selectRenderer(0);
						drawString(graphics, getString(51), 104, 180, 17);
					}
				}
			}
			if ((overlayBits & 0x40) != 0) {
				if (highlightIndex != -1) {
					battleLayer.drawFrame(backBuffer, 0, highlightIndex, touchY, 0);
				}
			} else if ((overlayBits & 0x10) != 0) {
				drawResultScreen();
			} else if ((overlayBits & 0x80) != 0) {
				moneyBar.draw(graphics, dialogLayer, 0, 0, 0);
			}
			if ((overlayBits & 0x2) != 0 && curtainHeight != -1) {
				drawHorizontalGradient(graphics, 0, curtainHeight, 8412903, 12763647);
				drawHorizontalGradient(graphics, 208 - curtainHeight, 208, 8412903, 12763647);
				if (curtainHeight > 90) {
					drawString(graphics, getString(38), 104, 180, 17);
				}
			}
		}

		if (bonusState != 0 && stateGroup != 1024 && !quickPlay) {
			drawBonus();
		}

		if ((overlayBits & 0x2) == 0 || curtainHeight == -1) {
			if ((panelBits & 0x20) != 0) {
				int choiceIcon = -1;
				if (isBlankAnswer(takeInputText())) {
					if (gameState == 2052) {
						choiceIcon = -1;
					} else {
						choiceIcon = animTimer > 0 && animTimer < 5 ? 27 : 26;
					}
				} else {
					choiceIcon = animTimer > 0 && animTimer < 5 ? 18 : 17;
				}
				drawSoftKeys(canvas, 14, choiceIcon, -1, -1);
			} else {
				if (gameState == 0) {
					drawSoftKeys(canvas, 14, -1, -1, 40);
				} else {
					drawSoftKeys(canvas, 14, -1, -1, -1);
				}
			}

			if (isTutorial && currentPhase == 0) {
				switch (gameState) {
					case 263:
					case 514:
					case 774:
					case 1028:
						if (leftAvailable) {
							lifelineStates[0] = 1;
							drawHeader(canvas);
						}
						break;
					case 2052:
						if (rightAvailable) {
							lifelineStates[1] = 1;
							drawHeader(canvas);
						}
						break;
					default:
						break;
				}
			}
		}

		if (debugVisible) {
			String debugText = Integer.toHexString(gameState);
			canvas.setColor(0xff0000);
			canvas.fillRect(10, 25, 40, 10);
			selectRenderer(0);

			drawString(canvas, debugText + "/" + stepIndex, 10, 25, 0);
		}
	}



	private static void redrawSafely() {
		backgroundDirty = backgroundLayers;
		hudDirty = hudLayers;
		panelDirty = panelLayers;
		boardDirty = boardLayers;
		overlayDirty = overlayLayers;
		try {
			drawFrame(backBuffer);
		} catch (final Exception ex) {
			// a failed redraw is ignored
		}
	}


	private static void storeSnapshot() {
		int slot = getCurrentLevel();
		int stateGroup = gameState & 0xFF00;
		int zero = 0;
		int newMode;
		switch (stateGroup) {
			case 0:
			case 256:
				newMode = 256;
				break;
			case 512:
			case 1792:
				if (hasChoice) {
					newMode = 768;
					break;
				}
				newMode = 256;
				break;
			case 768:
				newMode = 768;
				break;
			case 1024:
				newMode = 1024;
				break;
			case 1536:
				newMode = 1031;
				break;
			default:
				return;
		}

		savedStates[slot] = (short) newMode;
		savedPhases[slot] = (byte) currentPhase;
		savedPlayerMoney[slot] = playerMoney[0];
		savedOpponentMoney[slot] = playerMoney[1];
		savedQuestionsAsked[slot] = (short) questionsAsked;
		savedQuestionsSolved[slot] = (short) questionsSolved;
		savedBoardWidths[slot] = (short) boardWidth;
		savedBestTimes[slot] = bestTime;
		savedDeckCursors[slot] = cursorIndex;
	}



	private static boolean restoreSnapshot(int slot) {
		short value;
		if ((value = savedStates[slot]) != -1 && value != 1031) {
			currentPhase = savedPhases[slot];
			playerMoney[0] = savedPlayerMoney[slot];
			playerMoney[1] = savedOpponentMoney[slot];
			questionsAsked = savedQuestionsAsked[slot];
			questionsSolved = savedQuestionsSolved[slot];
			boardWidth = savedBoardWidths[slot];
			bestTime = savedBestTimes[slot];
			cursorIndex = savedDeckCursors[slot];
			enterState(value);
			return true;
		}
		return false;
	}


	private static void resetWordList() {
		expectedWords = new Vector();
		revealedChars = getString(84);
	}


	private static void rebuildInputText() {
		typedText = "";
		for (int i = 0; i < charBuffer.length; i++) {
			char ch;
			// '?' marks an empty character slot
			if ((ch = charBuffer[i]) == '?') {
				continue;
			}
			typedText = typedText + ch;
		}
	}


	private static boolean confirmInput() {
		handleInput();
		if (!isKeyDown(393216)) {
			return false;
		}
		if (puzzleInputMode) {
			rebuildInputText();
			clearInputState();
			typedText = typedText.trim();
			return true;
		}
		if (typedText.trim().length() > 0) {
			clearInputState();
			typedText = typedText.trim();
			return true;
		}
		return false;
	}


	private static void drawCaret(Graphics graphics, int x, int y) {
		selectRenderer(inputRenderer);
		int caretWidth = getFirstGlyphWidth() + 3;
		if (wrappedLines != null) {
			drawAllStringLines(graphics, wrappedLines, x, y, 20);
		}
		if (animTick % 8 <= 4) {
			int caretY = y + caretOffsetY;
			graphics.setColor(0xffffff);
			graphics.drawLine(x + caretOffsetX, caretY, x + caretOffsetX + caretWidth, caretY);
		}
	}


	private static void drawInputLine(Graphics graphics, int x, int y) {
		if (!puzzleInputMode) {
			drawCaret(graphics, x, y);
			return;
		}
		int startY = 141 + (57 - lineCount * 17) / 2;
		selectRenderer(inputRenderer);
		setRendererStyle(0);
		int charIndex = 0;
		rebuildInputText();
		int highlightStyle = isTutorial && typedText.equals(expectedText) ? 2 : 0;
		for (int lineNo = 0; lineNo < lineCount; lineNo++) {
			int charX = 208 - charsPerLine[lineNo] * 12 >> 1;
			if (charsPerLine[lineNo] > 0 && charBuffer[charIndex + charsPerLine[lineNo] - 1] == ' ') {
				charX += 6;
			}
			for (int colNo = 0; colNo < charsPerLine[lineNo]; colNo++) {
				if (isWordChar(charBuffer[charIndex])) {
					setRendererStyle(1);
					drawString(graphics, new StringBuffer().append("").append(charBuffer[charIndex]).toString(), charX + getFirstGlyphWidth() + 1, startY + 1, 1);
				} else if (charBuffer[charIndex] != ' ') {
					int selected = charIndex == caretIndex ? 1 : 0;
					bonusSprite.drawFrame(graphics, selected, charX, startY, 0);
					int drawNormal = 1;
					if (charIndex == caretIndex && compositionText.compareTo("") != 0) {
						setRendererStyle(0);
						drawString(graphics, compositionText, charX + getFirstGlyphWidth() + 1, startY + 1, 1);
						drawNormal = 0;
					}
					if (drawNormal != 0 && charBuffer[charIndex] != '?') {
						setRendererStyle(highlightStyle);
						drawString(graphics, new StringBuffer().append("").append(charBuffer[charIndex]).toString(), charX + getFirstGlyphWidth() + 1, startY + 1, 1);
					}
				}
				charIndex++;
				charX += 12;
			}
			startY += 17;
		}
	}


	private static void beginInput(String text, int hint) {
		typedText = text;
		compositionText = "";
		clearInputState();
		selectRenderer(inputRenderer);
		caretIndex = text.length();
		maxInputLength = hint;
		refreshInputLine();
	}


	private static void clearInputState() {
		commitCountdown = 0;
		pendingDigit = -1;
		pendingLetterIndex = 0;
	}


	private static void updateCaretOffset() {
		selectRenderer(inputRenderer);
		// wrapText drops the one space at each break, so the caret's line is found by counting
		// each earlier line's length plus one.
		int lineNo = 0, pos = caretIndex;
		while (lineNo < wrappedLines.length - 1 && pos > wrappedLines[lineNo].length()) {
			pos -= wrappedLines[lineNo++].length() + 1;
		}
		caretOffsetX = measureStringWidth(wrappedLines[lineNo].substring(0, pos));
		caretOffsetY = getLineHeight() + lineNo * (getLineHeight() + getLineSpacing());
	}


	private static String highlightExpectedWords(String text) {
		if (!puzzleInputMode) {
			return text;
		}
		if (expectedWords.size() == 0) {
			return text;
		}
		String result = "";
		String word = "";
		int wordIndex = 0;
		for (int pos = 0; pos < text.length(); pos++) {
			if (text.charAt(pos) == ' ') {
				result = (wordIndex < expectedWords.size() && word.compareTo((String) expectedWords.elementAt(wordIndex)) == 0
						? result + "" + (char) 1 + "" + (char) 2 + "" + word + "" + (char) 1 + "" + (char) 0
						: result + word) + " ";
				word = "";
				wordIndex++;
			} else {
				word = word + text.charAt(pos);
			}
		}
		if (word.compareTo("") != 0) {
			result = (wordIndex < expectedWords.size() && word.compareTo((String) expectedWords.elementAt(wordIndex)) == 0
					? result + "" + (char) 1 + "" + (char) 2 + "" + word + "" + (char) 1 + "" + (char) 0
					: result + word) + " ";
		}
		return result;
	}


	private static void refreshInputLine() {
		String spaced = highlightExpectedWords(compositionText.compareTo("") != 0
				? caretIndex >= typedText.length()
				? typedText + '\u0001' + '\u0001' + compositionText
				: caretIndex == 0
				? "\u0001\u0001" + compositionText + '\u0001' + '\u0000' + typedText
				: typedText.substring(0, caretIndex) + '\u0001' + '\u0001' + compositionText + '\u0001' + '\u0000' + typedText.substring(caretIndex) : typedText);
		selectRenderer(inputRenderer);
		wrappedLines = wrapText(spaced, 208);
		updateCaretOffset();
	}


    /**
     * Processes one snapshot of the key bitmask: arrow bits move the caret, a delete bit erases,
     * digit bits compose characters, and with no digit the pending character's countdown runs
     * down. inputKeyHandled is set whenever any of these keys acted.
     */
    private static void handleInput() {
        // -1 means no digit key; when several digit bits are set, the last matching check wins, so
        // the highest digit is kept.
        int composeDigit = -1;
        inputKeyHandled = false;
        // Digits 0 and 1 only compose in free-text mode; in puzzle mode those keys are ignored
        // here.
        if (isKeyDown(32768) && !puzzleInputMode) {
            composeDigit = 0;
        }
        if (isKeyDown(64) && !puzzleInputMode) {
            composeDigit = 1;
        }
        if (isKeyDown(128)) {
            composeDigit = 2;
        }
        if (isKeyDown(256)) {
            composeDigit = 3;
        }
        if (isKeyDown(512)) {
            composeDigit = 4;
        }
        if (isKeyDown(1024)) {
            composeDigit = 5;
        }
        if (isKeyDown(2048)) {
            composeDigit = 6;
        }
        if (isKeyDown(4096)) {
            composeDigit = 7;
        }
        if (isKeyDown(8192)) {
            composeDigit = 8;
        }
        if (isKeyDown(16384)) {
            composeDigit = 9;
        }
        // Right move: any pending character is committed first so it lands at the old caret
        // position before the caret advances.
        if (isKeyDown(16)) {
            inputKeyHandled = true;
            boolean needsUpdate = false;
            if (compositionText.compareTo("") != 0) {
                commitPendingChar();
                compositionText = "";
                clearInputState();
                if (!puzzleInputMode) {
                    needsUpdate = true;
                }
            }
            if (!puzzleInputMode) {
                // In free text the caret may reach typedText.length(), which is the append
                // position used by commitPendingChar.
                if (caretIndex < typedText.length()) {
                    caretIndex++;
                    if (!puzzleInputMode) {
                        updateCaretOffset();
                    }
                }
            } else if (caretIndex < charBuffer.length - 1) {
                // skip over spaces and already revealed characters
                do {
                    caretIndex++;
                } while ((charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex])) && caretIndex < charBuffer.length - 1);
            }
            if (needsUpdate) {
                refreshInputLine();
            }
        } else if (isKeyDown(8)) {
            inputKeyHandled = true;
            boolean needsUpdate = false;
            if (compositionText.compareTo("") != 0) {
                commitPendingChar();
                compositionText = "";
                clearInputState();
                if (!puzzleInputMode) {
                    needsUpdate = true;
                }
            }
            if (!puzzleInputMode) {
                if (caretIndex > 0) {
                    caretIndex--;
                    if (!puzzleInputMode) {
                        updateCaretOffset();
                    }
                }
            } else if (caretIndex > 0) {
                do {
                    caretIndex--;
                } while ((charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex])) && caretIndex > 0);
            }
            if (needsUpdate) {
                refreshInputLine();
            }
        }
        // Erase key. In free text it removes the character before the caret, only when no
        // character is pending; otherwise it discards the pending one. Example: "CAT" with caret 1
        // becomes "AT" with caret 0.
        if (isKeyDown(1048608)) {
            inputKeyHandled = true;
            if (!puzzleInputMode) {
                if (typedText.length() > 0 && commitCountdown == 0 && caretIndex > 0) {
                    if (caretIndex >= typedText.length()) {
                        // Caret at or past the end: dropping the last character avoids indexing
                        // beyond the string.
                        typedText = typedText.substring(0, typedText.length() - 1);
                    } else {
                        typedText = typedText.substring(0, caretIndex - 1) + typedText.substring(caretIndex);
                    }
                    caretIndex--;
                } else if (compositionText.length() > 0) {
                    compositionText = "";
                }
                if (!puzzleInputMode) {
                    // The free-text line is redrawn after every erase, whether or not a character
                    // was removed.
                    refreshInputLine();
                }
                clearInputState();
            } else {
                // Puzzle mode: if the caret cell is already blank, step back to the previous cell
                // that is neither a space nor revealed, then blank it; otherwise blank the current
                // cell.
                if (commitCountdown == 0 && caretIndex > 0) {
                    if (charBuffer[caretIndex] == '?') {
                        // step back to the previous blank slot; with none before it the caret stays
                        int blank = caretIndex;
                        do {
                            caretIndex--;
                        } while (caretIndex >= 0 && (charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex])));
                        if (caretIndex < 0) {
                            caretIndex = blank;
                        }
                    }
                    charBuffer[caretIndex] = '?';
                } else if (compositionText.length() > 0) {
                    compositionText = "";
                    // Past the last cell, where a digit path may leave the caret, there is no
                    // cell to blank.
                    if (caretIndex < charBuffer.length) {
                        charBuffer[caretIndex] = '?';
                    }
                }
                clearInputState();
            }
        }
        // Digit path: starts or cycles the pending character and restarts the 10-call countdown.
        if (composeDigit >= 0) {
            inputKeyHandled = true;
            // The length limit is checked against typedText in both modes.
            if (typedText.length() >= maxInputLength) {
                return;
            }
            // Ten further calls of handleInput without a digit key commit the pending character
            // automatically.
            commitCountdown = 10;
            // At the limit position the countdown restarts and pendingDigit updates, but no character
            // is composed.
            if (caretIndex < maxInputLength) {
                if (composeDigit == pendingDigit) {
                    // same key again: cycle through the letters on that key
                    pendingLetterIndex = (pendingLetterIndex + 1) % keyCharacters[pendingDigit].length;
                    compositionText = "" + keyCharacters[pendingDigit][pendingLetterIndex];
                } else {
                    // A different digit commits the previous pending character and advances the
                    // caret before the new key's first letter becomes pending.
                    if (compositionText.compareTo("") != 0) {
                        commitPendingChar();
                        caretIndex++;
                        if (puzzleInputMode) {
                            // In puzzle mode the caret then skips to the next fillable cell;
                            // unlike the arrow loops this one may stop at charBuffer.length.
                            while (caretIndex < charBuffer.length && (charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex]))) {
                                caretIndex++;
                            }
                        }
                    }
                    compositionText = "" + keyCharacters[composeDigit][0];
                    pendingLetterIndex = 0;
                }
            }
            pendingDigit = composeDigit;
            if (!puzzleInputMode) {
                refreshInputLine();
            }
        } else if (commitCountdown > 0) {
            // Text reached the limit while a character was pending: the pending character is
            // dropped instead of committed.
            if (typedText.length() >= maxInputLength) {
                compositionText = "";
                clearInputState();
                if (!puzzleInputMode) {
                    refreshInputLine();
                }
                return;
            }
            commitCountdown--;
            // Countdown expired: commit, advance the caret and clear the pending state.
            if (commitCountdown == 0 && compositionText.compareTo("") != 0) {
                inputKeyHandled = true;
                commitPendingChar();
                caretIndex++;
                compositionText = "";
                clearInputState();
                if (!puzzleInputMode) {
                    refreshInputLine();
                    return;
                }
                // Clamp the caret to the last cell after the advance so later indexing stays
                // inside charBuffer.
                if (caretIndex > charBuffer.length - 1) {
                    caretIndex = charBuffer.length - 1;
                    return;
                }
                // Skip spaces and revealed cells so the caret rests on the next fillable cell,
                // stopping at the last index.
                while ((charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex])) && caretIndex < charBuffer.length - 1) {
                    caretIndex++;
                }
            }
        }
    }


    /**
     * Writes the pending character without moving the caret; callers advance caretIndex
     * themselves. In free text it inserts at the caret; in puzzle mode it stores only the first
     * character, and only into a cell that is not a space or revealed.
     */
    private static void commitPendingChar() {
        if (!puzzleInputMode) {
            if (caretIndex >= typedText.length()) {
                typedText = typedText + compositionText;
            } else if (caretIndex == 0) {
                typedText = compositionText + typedText.substring(caretIndex);
            } else {
                typedText = typedText.substring(0, caretIndex) + compositionText + typedText.substring(caretIndex);
            }
        } else {
            if (compositionText.length() > 0) {
                // Clamps an out-of-range caret to the last cell before writing.
                if (caretIndex > charBuffer.length - 1) {
                    caretIndex = charBuffer.length - 1;
                }
                if (charBuffer[caretIndex] != ' ' && !isWordChar(charBuffer[caretIndex])) {
                    charBuffer[caretIndex] = compositionText.charAt(0);
                }
            }
        }
    }


    /**
     * Returns the finished answer: commits any pending character, in puzzle mode calls
     * rebuildInputText before reading typedText, and trims surrounding spaces.
     */
    private static String takeInputText() {
        if (!compositionText.equals("")) {
            commitPendingChar();
        }
        if (puzzleInputMode) {
            rebuildInputText();
        }
        return typedText.trim();
    }


    /**
     * Loads a new target text. Free text: splits it on spaces into expectedWords. Puzzle: builds
     * charBuffer, computes line breaks and resets the caret. An empty text only clears expectedWords
     * and stores it in expectedText.
     */
    private static void setInputText(String text) {
        expectedText = text;
        expectedWords.removeAllElements();
        if (text.compareTo("") == 0) {
            return;
        }
        if (!puzzleInputMode) {
            int offset = 0;
            boolean done = false;
            do {
                // Searching from offset + 1 skips the space at offset; the trim removes it.
                // Example: "AB CD" gives "AB" (0 to 2) then " CD" trimmed to "CD".
                int nextSpace = text.indexOf(" ", offset + 1);
                if (nextSpace == -1) {
                    nextSpace = text.length();
                    done = true;
                }
                String item = text.substring(offset, nextSpace).trim();
                expectedWords.addElement(item);
                offset = nextSpace;
            } while (!done);
            return;
        }
        charBuffer = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            // Characters found in revealedChars stay visible, spaces stay spaces, and every other
            // character becomes a '?' cell to fill.
            if (isWordChar(letter)) {
                charBuffer[i] = letter;
            } else if (letter == ' ') {
                charBuffer[i] = ' ';
            } else {
                charBuffer[i] = '?';
            }
        }
        // break the text into lines of at most 17 characters at word boundaries
        lineCount = 0;
        int wordLength = 0;
        int lineLength = 0;
        for (int i = 0; i < charBuffer.length; i++) {
            char letter = charBuffer[i];
            if (letter == ' ') {
                if (lineLength + wordLength > 17) {
                    charsPerLine[lineCount] = lineLength;
                    lineLength = 0;
                    lineCount++;
                }
                lineLength += wordLength + 1;
                wordLength = 0;
            } else {
                wordLength++;
            }
        }
        // The last word has no trailing space, so it is handled here: it either starts a new line
        // or joins the current one.
        if (lineLength + wordLength > 17) {
            charsPerLine[lineCount] = lineLength;
            lineCount++;
            charsPerLine[lineCount] = wordLength;
        } else {
            charsPerLine[lineCount] = lineLength + wordLength;
        }
        lineCount++;
        // The caret starts at cell 0 whatever that cell holds; the first move or commit skips
        // ahead.
        caretIndex = 0;
        compositionText = "";
        clearInputState();
    }


    /**
     * Stores the given renderer index in inputRenderer.
     */
    private static void setInputRenderer(int rendererIndex) {
        inputRenderer = rendererIndex;
    }


    /**
     * A character counts as revealed when it occurs anywhere in revealedChars.
     */
    private static boolean isWordChar(char in) {
        if (revealedChars.indexOf(in) != -1) {
            return true;
        }
        return false;
    }


    /**
     * True when any bit of keycode is set in keysPressed; a mask with several bits matches if any
     * one is pressed.
     */
    private static boolean isKeyDown(int keycode) {
        if ((keysPressed & keycode) != 0) {
            return true;
        }
        return false;
    }


    /**
     * Same test as isKeyDown, against keysHeld.
     */
    private static boolean isKeyHeld(int keycode) {
        if ((keysHeld & keycode) != 0) {
            return true;
        }
        return false;
    }


    /**
     * Clears both key masks and keysReleased so no key carries over to the next handleInput.
     */
    private static void clearKeyState() {
        keysPressed = 0;
        keysReleased = 0;
        keysHeld = 0;
    }


    /**
     * Same as openScene without a loading message.
     */
    private static void openSceneSimple(int nextState, int optionMask, int length, boolean instant, boolean fade) {
        openScene(nextState, optionMask, length, instant, fade, false);
    }


    /**
     * Starts a staged scene load: resets the step counter and records target state, option mask
     * and step count for runSceneStep. With showMessage it loads string table 64, picks a random
     * message and wraps it to width 188 for display.
     */
    private static void openScene(int nextState, int optionMask, int length, boolean instant, boolean fade, boolean showMessage) {
        loadProgress = 0;
        nextStateOnClear = nextState;
        sceneOptions = optionMask;
        loadTotal = length;
        drawBackground = fade;
        loadingText = null;
        if (showMessage) {
            // pick a random loading message
            loadStringTable(269090821, 64);
            // randomRange(0, 11) picks an offset from the base string id, so the message is one of
            // a fixed range of strings.
            String msg = getString(4194305 + randomRange(0, 11));
            selectRenderer(1);
            loadingText = wrapText(msg, 188);
        }
    }


    /**
     * Runs one load step per call, chosen by target state, then screen mode, then step number.
     * Combinations with no entry do nothing but still advance the counter. Example: loadTotal 3
     * runs steps 0, 1, 2 and 3, and the fourth call returns true.
     */
    private static boolean runSceneStep() {
        switch (nextStateOnClear) {
            case 5:
                switch (loadProgress) {
                    case 0:
                        loadStringTable(269090816, 0);
                        initBoards();
                        // Position and size arrays of eight entries each are allocated in the
                        // first step of state 5.
                        menuIdStack = new int[8];
                        menuRowStack = new int[8];
                        menuItemStack = new int[8];
                        break;
                    case 1:
                        loadUiSprite();
                        ensureSpriteLoaded(0);
                        ensureSpriteLoaded(1);
                        ensureSpriteLoaded(2);
                        ensureSpriteLoaded(3);
                        ensureSpriteLoaded(4);
                        ensureSpriteLoaded(5);
                        break;
                    case 2:
                        loadMusicTable();
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (sceneOptions) {
                    case 8:
                        switch (loadProgress) {
                            case 1:
                                loadAwardSprites();
                                break;
                            case 2:
                                loadStringTable(269090819, 63);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (sceneOptions) {
                    case 6:
                        switch (loadProgress) {
                            case 1:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 2:
                                panelSprite = loadImage(131084, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (loadProgress) {
                            case 0:
                                // Sprites are released before System.gc so their memory can be
                                // reclaimed within this step.
                                unloadAwardSprites();
                                System.gc();
                                break;
                            case 1:
                                unloadStringTable(63);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        switch (loadProgress) {
                            case 0:
                                unloadStringTable(63);
                                unloadStringTable(1);
                                avatarSprite = null;
                                levelSlotSprite = null;
                                runGarbageCollection();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                releaseScreenSprites();
                                break;
                            case 2:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (sceneOptions) {
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                releaseScreenSprites();
                                break;
                            case 1:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 2:
                                panelSprite = loadImage(131084, -1);
                                break;
                            case 4:
                                levelSlotSprite = loadImage(262144, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
            case 19:
                switch (sceneOptions) {
                    case 8:
                        switch (loadProgress) {
                            case 0:
                                runGarbageCollection();
                                break;
                            case 1:
                                avatarSprite = loadImage(327682, -1);
                                break;
                            case 2:
                                loadStringTable(269090819, 63);
                                loadStringTable(269090817, 1);
                                break;
                            case 3:
                                levelSlotSprite = loadImage(262144, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                releaseScreenSprites();
                                break;
                            case 1:
                                avatarSprite = loadImage(327682, -1);
                                break;
                            case 2:
                                loadStringTable(269090819, 63);
                                loadStringTable(269090817, 1);
                                break;
                            case 3:
                                levelSlotSprite = loadImage(262144, -1);
                                break;
                            case 4:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 5:
                                splashSprite = null;
                                panelSprite = loadImage(131084, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // For state 16, step 0 frees memory and steps 1 to loadTotal map to slots 0 to
            // loadTotal - 1, so loadTotal sets how many slots of loadResourceSlot run.
            case 16:
                switch (sceneOptions) {
                    case 8:
                        if (loadProgress == 0) {
                            runGarbageCollection();
                        } else {
                            loadResourceSlot(loadProgress - 1);
                        }
                        break;
                    case 15:
                    case 19:
                        if (loadProgress == 0) {
                            // Modes 15 and 19 also drop avatarSprite before collecting.
                            avatarSprite = null;
                            runGarbageCollection();
                        } else {
                            loadResourceSlot(loadProgress - 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        loadProgress++;
        // The final call always releases string table 64, whether or not openScene loaded it.
        if (loadProgress == loadTotal + 1) {
            unloadStringTable(64);
            return true;
        }
        return false;
    }


    /**
     * Loads one numbered resource slot. Image slots load only when their field is null, so
     * repeated scene loads reuse what is already held. Slots that return skip the final System.gc;
     * only 21, 23 and 24 break out and reach it.
     */
    private static void loadResourceSlot(int slotIndex) {
        switch (slotIndex) {
            case 0:
                resetPhrase();
                clearImageCache();
                releaseResourceBuffer();
                runGarbageCollection();
                return;
            case 1:
                if (backgroundSprite == null) {
                    backgroundSprite = loadImage(327681, -1);
                }
                releaseResourceBuffer();
                runGarbageCollection();
                return;
            case 2:
                // Slot 2 passes the value from getCurrentLevel() to loadSlot.
                loadSlot(getCurrentLevel());
                return;
            case 3:
                if (headerBanner == null) {
                    headerBanner = loadImage(0x20000, -1);
                }
                return;
            case 4:
                if (boardTileSprite == null) {
                    boardTileSprite = loadImage(0x20001, -1);
                }
                return;
            case 5:
                if (fontSmall == null) {
                    fontSmall = loadImage(0x20002, -1);
                }
                return;
            case 6:
                if (dialogBox == null) {
                    dialogBox = loadImage(0x20003, -1);
                }
                return;
            case 7:
                if (arrowImage == null) {
                    arrowImage = loadImage(0x20004, -1);
                }
                if (buttonImage == null) {
                    buttonImage = loadImage(0x20005, -1);
                }
                return;
            case 8:
                if (barSprite == null) {
                    barSprite = loadImage(0x20006, -1);
                }
                return;
            case 9:
                if (textBoxSprite == null) {
                    textBoxSprite = loadImage(0x20007, -1);
                }
                if (finalSprite == null) {
                    finalSprite = loadImage(0x20008, -1);
                }
                return;
            case 10:
                if (cursorSprite == null) {
                    cursorSprite = loadImage(0x20009, -1);
                }
                return;
            case 11:
                if (buttonSprite == null) {
                    buttonSprite = loadImage(0x2000a, -1);
                }
                return;
            case 12:
                if (sparkleSprite == null) {
                    sparkleSprite = loadImage(0x50005, -1);
                }
                return;
            case 13:
                if (boxSprite == null) {
                    boxSprite = loadImage(0x2000b, -1);
                }
                return;
            case 14:
                if (hudSprite == null) {
                    hudSprite = loadImage(0x2000c, -1);
                }
                return;
            case 15:
                if (bonusSprite == null) {
                    bonusSprite = loadImage(0x2000d, -1);
                }
                return;
            case 16:
                if (keySprite == null) {
                    keySprite = loadImage(0x2000e, -1);
                }
                return;
            case 17:
                System.out.println("about to load cpdata");
                // Reads the packed record table into resourceBytes; slots 18 and 19 depend on this
                // buffer and count.
                readResource(0x110000);
                System.out.println("cpdata loaded");
                // big-endian entry count in the first four bytes
                phraseCount = (resourceBytes[0] & 0xff) << 24;
                phraseCount |= (resourceBytes[1] & 0xff) << 16;
                phraseCount |= (resourceBytes[2] & 0xff) << 8;
                phraseCount |= (resourceBytes[3] & 0xff);
                new StringBuffer().append("CP Count:").append(phraseCount).toString();
                // A count above 300 stops loading with an exception.
                if (phraseCount > 300) {
                    throw new RuntimeException("Please increase Profile.k_maxCatchPhraseCount");
                }
                if (phraseCount < 300) {
                    return;
                }
                return;
            case 18:
                // Arrays are sized from the count read in slot 17, so that slot must run first;
                // slot 19 then fills them.
                cardTypes = new int[phraseCount];
                cardAnimations = new short[phraseCount];
                cardBarFrames = new short[phraseCount];
                cardTextCodes = new short[phraseCount];
                cardGroups = new short[phraseCount];
                return;
            case 19: {
                // byte 4 holds the number of range pairs, followed by the pairs and then 10-byte entries
                int index = 4;
                // The pair count is read as a signed byte.
                int diffCount = resourceBytes[index++];
                difficultyBounds = new int[diffCount][2];
                // Each pair is 8 bytes: two big-endian ints, stored as [i][0] and [i][1].
                for (int i = 0; i < diffCount; i++) {
                    difficultyBounds[i][0] = (resourceBytes[index++] & 0xff) << 24;
                    difficultyBounds[i][0] |= (resourceBytes[index++] & 0xff) << 16;
                    difficultyBounds[i][0] |= (resourceBytes[index++] & 0xff) << 8;
                    difficultyBounds[i][0] |= (resourceBytes[index++] & 0xff);
                    difficultyBounds[i][1] = (resourceBytes[index++] & 0xff) << 24;
                    difficultyBounds[i][1] |= (resourceBytes[index++] & 0xff) << 16;
                    difficultyBounds[i][1] |= (resourceBytes[index++] & 0xff) << 8;
                    difficultyBounds[i][1] |= (resourceBytes[index++] & 0xff);
                }
                // Records are 10 bytes of five big-endian 16-bit fields. Example: with 2 pairs the
                // records start at 4 + 1 + 16 = 21, record i at 21 + 10 * i.
                for (int i = 0; i < phraseCount; i++) {
                    int offset = index + 0 + (i * 10);
                    cardTypes[i] = (resourceBytes[offset++] & 0xff) << 8;
                    cardTypes[i] |= (resourceBytes[offset++] & 0xff);
                    // 0x060000 is added to the 16-bit value, placing every card type id in that
                    // block.
                    cardTypes[i] += 0x060000;
                    offset = index + 2 + (i * 10);
                    // Masking with 0xff keeps the low byte unsigned; stored values above 0x7FFF
                    // become negative shorts.
                    cardAnimations[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardAnimations[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 4 + (i * 10);
                    cardBarFrames[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardBarFrames[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 6 + (i * 10);
                    cardTextCodes[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardTextCodes[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 8 + (i * 10);
                    cardGroups[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardGroups[i] |= (resourceBytes[offset++] & 0xff);
                }
                return;
            }
            case 21:
                releaseResourceBuffer();
                break;
            case 22:
                // Loads string tables 63 and 1, the same pair loaded in state 15 and 19 scenes.
                loadStringTable(269090819, 63);
                loadStringTable(269090817, 1);
                return;
            case 23:
                readResource(0x120000);
                // Five bands of two ints read from offsets 0, 4, ..., 36 of the new resource;
                // readIntAt reads from resourceBytes.
                bandRanges = new int[5][];
                for (int i = 0; i < 5; i++) {
                    bandRanges[i] = new int[2];
                    for (int p = 0; p < 2; p++) {
                        bandRanges[i][p] = readIntAt((i * 2 + p) * 4);
                    }
                }
                releaseResourceBuffer();
                break;
            case 24: {
                readResource(0x120001);
                int index = 0;
                campaignTable = new int[40];
                // Forty ints read from consecutive 4-byte offsets 0 to 156 of the resource.
                for (int i = 0; i < 40; i++) {
                    campaignTable[i] = readIntAt((i + 0) * 4);
                }
                releaseResourceBuffer();
                break;
            }
            default:
                return;
        }
        // Only slots 21, 23 and 24 reach this collection; every other slot returns earlier.
        System.gc();
    }


    /**
     * Drops the screen sprites and card tables, then strips cached frame images from pooled
     * sprites and asks for a collection. The collection runs last so the nulled objects are
     * already unreachable. uiSprite, the font sprites and the pool entries themselves are
     * kept.
     */
    private static void releaseScreenSprites() {
        headerBanner = null;
        boardTileSprite = null;
        fontSmall = null;
        backgroundSprite = null;
        finalSprite = null;
        messageImage = null;
        lastMessageImage = null;
        dialogBox = null;
        arrowImage = null;
        buttonImage = null;
        barSprite = null;
        textBoxSprite = null;
        cursorSprite = null;
        boxSprite = null;
        hudSprite = null;
        bonusSprite = null;
        buttonSprite = null;
        markSprite = null;
        cardTypes = null;
        cardAnimations = null;
        cardBarFrames = null;
        cardTextCodes = null;
        cardGroups = null;
        resetPhrase();
        clearImageCache();
        runGarbageCollection();
    }


    /**
     * Paints one frame of the loading screen: an optional black clear, a progress title bar, and a
     * heading two lines above the loading text. The text is centred horizontally at x 104.
     */
    private static void drawLoading(Graphics graphics) {
        if (drawBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
        }
        // Percent is clamped to 0..100; for example loadProgress 3 of loadTotal 8 gives 300 / 8 =
        // 37. loadTotal must be nonzero because it is the divisor.
        drawLoadingBar(Math.min(Math.max((loadProgress *
                100) / loadTotal, 0), 100), true);
        if (loadingText != null) {
            selectRenderer(1);
            setRendererStyle(3);
            drawStringById(graphics, 4194304, 104, 60 -
                           (getLineHeight() * 2), 0x3);
            setRendererStyle(0);
            drawAllStringLines(graphics, loadingText, 104,
                               60, 0x3);
        }
    }


    /**
     * drawMenu and drawSoftKeys paint arrows and marks from uiSprite without a null check, so
     * this must run before any menu is drawn.
     */
    private static void loadUiSprite() {
        uiSprite = loadImage(589824, -1);
    }


    /**
     * Lazy cache: the first request loads resource 65536 + spriteId into the pool, and later
     * requests reuse that entry until it is replaced.
     */
    private static void ensureSpriteLoaded(int spriteId) {
        if (rendererPool[spriteId] == null) {
            rendererPool[spriteId] = loadImage(65536 + spriteId, -1,
                                               true);
        }
    }


    /**
     * Keeps each pooled sprite object but drops its tableCache pixel arrays, so the images can
     * be reclaimed while the sprite can still be used; empty pool slots are skipped.
     */
    private static synchronized void clearImageCache() {
        for (int i = 0; i < rendererPool.length; i++) {
            if (rendererPool[i] != null) {
                rendererPool[i].tableCache = null;
            }
        }
    }


    /**
     * One frame of the splash that precedes record loading: frame 1 loads the animation and
     * allocates its state, and from frame 3 it is drawn and advanced. Once the animation reports
     * completion, all eight record sections are read.
     */
    private static void checkSavedRecord() {
        fillBackground(graphics, 0);
        if (animFrame == 1) {
            introSprite = loadResource("/gameloft.bsprite",
                                             3962);
            splashAnimState = new byte[4];
        } else if (animFrame > 2 &&
                   introSprite != null) {
            drawAnimation(graphics, introSprite,
                          splashAnimState, 104, 104, 0);
            advanceAnimation(introSprite, splashAnimState, false);
        }
        if (splashAnimState[3] != 0) {
            introSprite = null;
            System.out.println("Loading record.");
            int loaded;
            // Sections load in order 0 to 7, and the chain stops at the first failure, leaving the
            // rest unread.
            if (!loadRecordSection(0)) {
                loaded = 0;
            } else if (!loadRecordSection(1)) {
                loaded = 0;
            } else if (!loadRecordSection(2)) {
                loaded = 0;
            } else if (!loadRecordSection(3)) {
                loaded = 0;
            } else if (!loadRecordSection(4)) {
                loaded = 0;
            } else if (!loadRecordSection(5)) {
                loaded = 0;
            } else if (!loadRecordSection(6)) {
                loaded = 0;
            } else if (!loadRecordSection(7)) {
                loaded = 0;
            } else {
                // awardSlot is taken from unlockedLevel as loaded and capped at 4, so a loaded 6
                // becomes 4.
                awardSlot = unlockedLevel;
                if (awardSlot > 4) {
                    awardSlot = 4;
                }
                loaded = 1;
            }
            int status = loaded;
            // Any failed section makes a fresh default record through saveRecord(0) before the
            // game moves on.
            if (loaded == 0) {
                saveRecord(0);
            }
            // The next state is the same whether the load succeeded or not.
            replaceState(2);
        }
    }


    private static void updateLogoScreen() {
        fillBackground(graphics, 0);
        if (animFrame == 1) {
            introSprite = loadResource("/granada_logo.bsprite",
                                             1156);
            copyrightSprite = loadResource("/copyright.bsprite",
                                                   1051);
        } else if (animFrame > 2 &&
                   introSprite != null) {
            // Centres the logo horizontally: a module 120 pixels wide gives (208 - 120) >> 1 = 44.
            introSprite.drawGlyph(graphics, 0, (208 -
                    introSprite.getGlyphWidth(0)) >>
                        1, 30, 0);
            copyrightSprite.drawGlyph(graphics, 0, 16, 120, 0);
        }
        if (frameStartTime - startTime > 2000L) {
            introSprite = null;
            copyrightSprite = null;
            openSceneSimple(5, 1, 4, true, true);
            replaceState(14);
        }
    }


    /**
     * Opens a submenu on top of the current one. When the stack is full nothing is saved, so a
     * later popMenu returns one level further back than the menu being left.
     */
    private static void pushMenu(int menu) {
        clearKeyState();
        // remember the current menu and cursor so popMenu can return to them
        if (menuDepth < menuRowStack.length - 1) {
            menuIdStack[menuDepth] = menuId;
            menuRowStack[menuDepth] = itemIndex;
            menuItemStack[menuDepth] = menuRowIds[itemIndex];
            menuDepth++;
        }
        initMenu(menu);
    }


    /**
     * popMenu restores the cursor after initMenu because initMenu resets itemIndex to 0. At depth
     * 0 there is nothing to return to, so the menu is simply hidden.
     */
    private static void popMenu() {
        clearKeyState();
        if (menuDepth > 0) {
            menuDepth--;
            menuId = menuIdStack[menuDepth];
            initMenu(menuIdStack[menuDepth]);
            itemIndex = menuRowStack[menuDepth];
        } else {
            menuVisible = false;
        }
    }


    /**
     * Opens the yes/no menu 9. Title and source command are written after pushMenu because
     * initMenu clears titleId.
     */
    private static void pushConfirmMenu(int confirmedCommand, int confirmTitleId) {
        pushMenu(9);
        titleId = confirmTitleId;
        confirmCommand = confirmedCommand;
    }


    /**
     * Replaces the whole menu history with the given menu. Unless forceRebuild is set, a menu already in
     * the stack is not rebuilt; only menuPending is armed again, and the current menu stays.
     */
    private static void goToMenu(int menu, boolean forceRebuild) {
        clearKeyState();
        if (!forceRebuild && containsMenu(menu)) {
            menuPending = true;
            return;
        }
        initMenu(menu);
        // Depth is zeroed after initMenu, so the new menu counts as the root even though initMenu
        // read the old depth when it chose rightSoftKeyFrame.
        menuDepth = 0;
    }


    private static void setCursor(int cursor) {
        itemIndex = cursor;
    }


    /**
     * Linear scan of the saved menu ids, stopping at the first match.
     */
    private static boolean containsMenu(int menu) {
        boolean found = false;
        int idx = 0;
        for (;
                idx < menuDepth && !found;
                idx++) found = menuIdStack[idx] == menu;
        return found;
    }


    private static void goToMenuNoBack(int menu) {
        goToMenu(menu, true);
    }


    /**
     * Builds a menu from its id: it resets the cursor, scroll, title and soft keys, picks the item
     * list and optional header or title, then arms menuPending so the menu turns on at the next
     * update. An id with no case gets a null item list.
     */
    private static void initMenu(int menuIdValue) {
        int[] items = null;
        if (menuIdValue != 9) {
            headerId = -1;
        }
        titleId = -1;
        rightSoftKeyFrame = -1;
        leftSoftKeyFrame = -1;
        itemIndex = 0;
        menuFirstRow = 0;
        hintScrollFrames = 0;
        leftSoftKeyFrame = 2;
        // Any menu opened above the root shows the right-hand soft key graphic 1.
        if (menuDepth > 0) {
            rightSoftKeyFrame = 1;
        }
        switch (menuIdValue) {
        case 2:
            headerId = 13;
            int[] items1;
            int[] items2;
            int count;
            // The optional item 41 goes in third place. count is the last index, which receives
            // item 7 after the branch, so both lists end with 7.
            if (Config.extraMenuItem) {
                items1 = new int[8];
                items1[0] = 10;
                items1[1] = 9;
                items1[2] = 11;
                items1[3] = 41;
                items1[4] = 33;
                items1[5] = 21;
                items1[6] = 35;
                items2 = items1;
                count = 7;
            } else {
                items1 = new int[7];
                items1[0] = 10;
                items1[1] = 9;
                items1[2] = 11;
                items1[3] = 33;
                items1[4] = 21;
                items1[5] = 35;
                items2 = items1;
                count = 6;
            }
            items2[count] = 7;
            items = items1;
            // When high score ranks exist, the first item becomes 30; executeCommand handles 30
            // exactly like 10.
            if (deckCards != null) {
                items[0] = 30;
            }
            // The main menu is always the root: depth is cleared and no back soft key is shown.
            menuDepth = 0;
            rightSoftKeyFrame = -1;
            break;
        case 8:
            titleId = 27;
            items = new int[]{
                2, 3
            };
            break;
        case 1:
            titleId = 26;
            items = new int[]{
                2, 3
            };
            // Yes/no menus 1, 9 and 17 start with the cursor on item 3 rather than item 2.
            itemIndex = 1;
            break;
        case 3:
            items = new int[]{
                6, 33, 20, 21, 13, 7
            };
            rightSoftKeyFrame =
                1;
            break;
        case 12:
            titleId = 31;
            items = new int[]{
                2, 3
            };
            break;
        case 6:
            items = new int[]{
                4
            };
            break;
        case 9:
            headerId = -1;
            items = new int[]{
                2, 3
            };
            itemIndex = 1;
            break;
        case 4:
            headerId = 33;
            items = new int[]{
                17, 23, 44
            };
            break;
        case 17:
            titleId = 44;
            items = new int[]{
                2, 3
            };
            itemIndex = 1;
            break;
        case 18:
            headerId = 33;
            items = new int[]{
                17, 23
            };
            break;
        case 11:
            // Menu 11 has no items, so it needs only its soft key setup.
            if (menuDepth != 0) {
                rightSoftKeyFrame = 1;
            }
            break;
        case 10:
            titleId = 28;
            items = new int[]{
                2, 3
            };
            break;
        }
        menuId = menuIdValue;
        menuRowIds = items;
        menuHintIds = null;
        menuPending = true;
        menuIdleFrames = 0;
    }


    /**
     * Per-frame menu input. The frame that switches a menu on reads no keys. After that, the up
     * and down keys wrap the cursor; with 6 items, moving down from row 5 gives row 0. The confirm
     * key sends direction 0 to executeCommand, and two other key groups send +1 or -1. The back
     * key goes to closePauseMenu in menu 3, or pops the stack where canGoBack allows.
     */
    private static void updateMenuInput() {
        if (!menuVisible) {
            if (menuPending) {
                menuVisible = true;
            }
        } else {
            if (menuPending) {
                menuPending = false;
            }
            // Bit 256 of dirtyBits is set on every active frame.
            dirtyBits |= 256;
            menuIdleFrames++;
            hintScrollFrames++;
            if (menuRowIds != null) {
                if (isKeyDown(8196)) {
                    menuIdleFrames = 0;
                    itemIndex++;
                    hintScrollFrames = 0;
                    if (itemIndex >= menuRowIds.length) {
                        itemIndex = 0;
                    }
                } else if (isKeyDown(130)) {
                    menuIdleFrames = 0;
                    itemIndex--;
                    hintScrollFrames = 0;
                    if (itemIndex < 0) {
                        itemIndex = menuRowIds.length - 1;
                    }
                } else {
                    int chosenItem;
                    int dir;
                    if (isKeyDown(394240)) {
                        chosenItem = menuRowIds[itemIndex];
                        dir = 0;
                    } else if (isKeyDown(524288)) {
                        if (menuId == 3) {
                            closePauseMenu();
                        } else if (canGoBack()) {
                            if (peekState() == 8) {
                                // Leaving a menu whose state below is 8 restarts track 0.
                                playMusic(0, false);
                            }
                            popMenu();
                        }
                        return;
                    } else if (isKeyDown(2064)) {
                        chosenItem = menuRowIds[itemIndex];
                        dir = 1;
                    } else {
                        if (!isKeyDown(520)) {
                            return;
                        }
                        chosenItem = menuRowIds[itemIndex];
                        dir = -1;
                    }
                    executeCommand(chosenItem, dir);
                }
            }
        }
    }


    /**
     * Back is refused in the root menu 2, in menu 12, and whenever the state on top is 5 or 3.
     */
    private static boolean canGoBack() {
        if (menuId != 2 && peekState() != 5 &&
                peekState() != 3 &&
                menuId != 12) {
            return true;
        }
        return false;
    }


    /**
     * Draws the active menu: it fits as many rows as 115 pixels allow, slides the visible window
     * to the cursor, centres the block vertically, then draws the rows, the scroll arrows, an
     * optional hint ticker and the soft keys.
     */
    private static void drawMenu(Graphics graphics) {
        if (!menuVisible) {
            return;
        }
        if (peekState() == 16) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
        }
        selectRenderer(3);
        int lineStep = getLineHeight() + getLineSpacing() +
                       2;
        // With a line step of 15, 115 / 15 gives 7 rows per page.
        int perPage = 115 / lineStep;
        int end =
            Math.min(menuFirstRow + perPage, menuRowIds.length);
        // These two loops shift the window [menuFirstRow, end) one row at a time until itemIndex lies
        // inside it, keeping its size fixed.
        while (itemIndex < menuFirstRow) {
            menuFirstRow--;
            end--;
        }
        for (; itemIndex >= end;
                end++) menuFirstRow++;
        int listHeight = lineStep * Math.min(perPage,
                         menuRowIds.length);
        int lineGap = lineStep * 2;
        if (titleId != -1) {
            listHeight += lineGap;
        }
        // Centres the block around y 104; for example 7 rows of 15 plus a 30-pixel title gives
        // 135, so the list starts at 104 - 67 = 37. The main menu is pinned at 60 instead.
        int listTop = 104 - (listHeight / 2);
        if (menuId == 2) {
            listTop = 60;
        }
        // The background band starts one line above the list so it also covers the space above the
        // first row.
        int bandTop = listTop - lineStep;
        int bandHeight = listHeight + lineStep;
        fillClippedRect(graphics, -1610612736, 0, bandTop, 208,
                        bandHeight);
        drawDivider(graphics, 0, 208, bandTop);
        drawDivider(graphics, 0, 208, bandTop + bandHeight);
        if (headerId != -1) {
            selectRenderer(2);
            drawStringById(graphics, headerId, 104, 28, 0x3);
        }
        if (titleId != -1) {
            selectRenderer(3);
            setRendererStyle(1);
            drawStringById(graphics, titleId, 104, listTop, 0x3);
        }
        selectRenderer(3);
        int rowY = listTop;
        if (titleId != -1) {
            rowY += lineGap;
        }
        for (int row = menuFirstRow; row < end; row++) {
            menuRowStyle = 1;
            int itemId;
            String label = getItemLabel
                                (itemId = menuRowIds[row]);
            boolean enabled = isItemEnabled(itemId);
            int rowTop = rowY;
            int isSelected;
            if ((isSelected =
                        row == itemIndex ? 1 : 0) !=
                    0) {
                menuRowStyle = 0;
            }
            setRendererStyle(menuRowStyle);
            // A row whose text equals string 41 always uses style 0, even when it is not selected.
            if (label.compareTo(getString(41)) == 0) {
                setRendererStyle(0);
            }
            drawString(graphics, label, 104, rowTop, 0x3);
            // shift toggles between 0 and 1 every two frames, so the cursor arrows move by one
            // pixel.
            int shift = animTick >> 1 & 1;
            if (isSelected != 0) {
                int half = measureStringWidth(label) >> 1;
                // The focused item 41 in the main menu gets special flanking frames and is redrawn
                // in the alternating style; every other selected row gets mirrored arrows 10
                // pixels outside its text.
                if (menuId == 2 && itemId == 41 &&
                        menuFocused) {
                    uiSprite.drawFrame(graphics, 0, 109 + shift + (measureStringWidth(label) >> 1),
                                   rowTop, 0);
                    uiSprite.drawFrame(graphics, 13, 99 - shift - (measureStringWidth(label) >> 1),
                                   rowTop, 0);
                    setRendererStyle(shift);
                    drawString(graphics, label, 104, rowTop, 0x3);
                } else {
                    uiSprite.drawFrame(graphics, 12, 104 -
                                   half - 10 + shift,
                                   rowTop, 0);
                    uiSprite.drawFrame(graphics, 12, 104 + half +
                                   10 - shift,
                                   rowTop, 1);
                }
            }
            // On even phases, item 41 also shows its flanking frames at rest, so they appear even
            // when it is not under the cursor.
            if (menuId == 2 && itemId == 41 &&
                    menuFocused && shift == 0) {
                uiSprite.drawFrame(graphics, 0, 109 +
                               (measureStringWidth
                                (label) >> 1),
                               rowTop, 0);
                uiSprite.drawFrame(graphics, 13, 99 -
                               (measureStringWidth
                                (label) >> 1),
                               rowTop, 0);
            }
            // Disabled rows get a mark 12 pixels outside each side of their text.
            if (!enabled) {
                int pad = (measureStringWidth(label) >> 1) + 12;
                uiSprite.drawFrame(graphics, 15, 104 + pad, rowTop, 0);
                uiSprite.drawFrame(graphics, 15, 104 - pad, rowTop, 0);
                measureStringWidth(label.trim());
            }
            rowY += lineStep;
        }
        // Scroll arrows blink, showing for 250 ms of every 500 ms: up when rows are hidden above,
        // down when rows are hidden below.
        if ((System.currentTimeMillis() % 500L) < 250L) {
            if (menuFirstRow > 0) {
                uiSprite.drawFrame(graphics, 10, 104,
                               listTop - 11, 0);
            }
            if (end < menuRowIds.length) {
                uiSprite.drawFrame(graphics, 11, 104,
                               (listTop + listHeight) - lineStep + 15, 0);
            }
        }
        Object unused = null;
        if (menuHintIds != null) {
            selectRenderer(3);
            String hint = getHelpText(menuHintIds[itemIndex]);
            // The hint moves 1.5 pixels per frame starting at -10, and the modulo wraps it once
            // the text has crossed the full width plus 26 pixels.
            int hintPos = ((hintScrollFrames * 30) / 20) - 10;
            if (hint != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 181, 208, 12);
                int hintOffset = hintPos % (208 + measureStringWidth(hint) + 26);
                setRendererStyle(0);
                drawString(graphics, hint, 208 - hintOffset, 187, 6);
            }
        }
        // rightSoftKeyFrame is passed as the right-corner frame and leftSoftKeyFrame as the left-corner frame.
        drawSoftKeys(graphics, rightSoftKeyFrame, leftSoftKeyFrame, -1, -1);
    }


    /**
     * Every item counts as enabled.
     */
    private static boolean isItemEnabled(int item) {
        return true;
    }


    /**
     * Toggle items show their current setting instead of their own string: 17 shows music on or
     * off, 23 shows the tutorial flag, and 42 or 43 shows sound.
     */
    private static String getItemLabel(int item) {
        String label = getString(item);
        switch (item) {
        case 17:
            return getString(isMusicEnabled() ? 18 : 19);
        case 23:
            return getString(isTutorial ? 24 : 25);
        case 42:
        case 43:
            return getString(isSoundEnabled() ? 42 : 43);
        }
        return label;
    }


    /**
     * -1 means the row has no hint. Item 35 returns a fixed literal, and other ids return their
     * own string.
     */
    private static String getHelpText(int item) {
        if (item == -1) {
            return null;
        }
        String label = getString(item);
        switch (item) {
        case 35:
            return "this is the about";
        }
        return label;
    }


    /**
     * Acts only on direction 0, though the idle counter is reset for any direction. Items 2 and 3
     * are "yes" and "no", read by the id of the open menu. Most paths clear menuVisible before
     * changing state, so the menu stops drawing during the transition.
     */
    private static void executeCommand(int command, int commandDirection) {
        menuIdleFrames = 0;
        if (commandDirection != 0) {
            return;
        }
        switch (command) {
        case 2:
            if (menuId == 1) {
                menuVisible = false;
                setMusicEnabled(true);
                replaceState(6);
            } else if (menuId == 8) {
                menuVisible = false;
                isTutorial = true;
            } else if (menuId == 10) {
                menuVisible = false;
            } else if (menuId == 12) {
                menuVisible = false;
            } else if (menuId == 9) {
                // In the confirm menu 9, confirmCommand tells which command is being confirmed: for
                // example 13 stops the music and opens a scene, and 29 swaps this confirm menu for
                // menu 6.
                switch (confirmCommand) {
                case 20:
                    // quickPlay is set when item 9 (quick play) started the game; only a game
                    // without it clears its stored section getCurrentLevel() and saves section 7.
                    if (!quickPlay) {
                        resetStorage(getCurrentLevel());
                        saveRecord(7);
                    }
                    openScene(16, 8, 26, true, true,
                              true);
                    replaceState(14);
                    menuVisible = false;
                    break;
                case 13:
                    stopMusic();
                    menuVisible = false;
                    openSceneSimple(8, 16, 3, true, true);
                    replaceState(14);
                    break;
                case 39:
                    menuVisible = false;
                    break;
                case 7:
                    menuVisible = false;
                    replaceState(17);
                    break;
                case 29:
                    popMenu();
                    pushMenu(6);
                    break;
                }
            } else if (menuId == 17) {
                initDefaults();
                popMenu();
            }
            break;
        case 3:
            if (menuId == 1) {
                menuVisible = false;
                setMusicEnabled(false);
                replaceState(6);
            } else if (menuId == 8) {
                menuVisible = false;
                isTutorial = false;
            } else if (menuId == 10) {
                menuVisible = false;
            } else if (menuId == 9) {
                if (peekState() == 8) {
                    playMusic(0, false);
                }
                switch (confirmCommand) {
                default:
                    popMenu();
                    break;
                case 39:
                    menuVisible = false;
                    break;
                }
            } else if (menuId == 17) {
                popMenu();
            }
            break;
        case 6:
            closePauseMenu();
            break;
        case 7:
            pauseMusic();
            pushConfirmMenu(command, 34);
            break;
        case 9:
            menuVisible = false;
            quickPlay = true;
            loadSlot(0);
            openScene(16, 8, 26, true, true, true);
            replaceState(14);
            break;
        case 10:
        case 30:
            menuVisible = false;
            quickPlay = false;
            // A player name still equal to "NAME" leads to scene 15; any other name leads to scene
            // 19.
            if (userName.equals("NAME")) {
                openSceneSimple(15, 8, 4, true, true);
                replaceState(14);
            } else {
                openSceneSimple(19, 8, 4, true, true);
                replaceState(14);
            }
            break;
        case 11:
            menuVisible = false;
            openSceneSimple(7, 8, 3, true, true);
            replaceState(14);
            break;
        case 12:
            menuVisible = false;
            break;
        case 13:
            pushConfirmMenu(command, 32);
            break;
        case 17:
            // Toggling music on resumes track 0 when the bottom state is 8, and track 12
            // otherwise.
            setMusicEnabled(!isMusicEnabled());
            if (isMusicEnabled()) {
                if (stateStack[0] == 8) {
                    playMusic(0, false);
                } else {
                    playMusic(12, false);
                }
            }
            break;
        case 20:
            pushConfirmMenu(command, 31);
            break;
        case 21:
            menuVisible = false;
            pushState(18);
            break;
        case 22:
            menuVisible = false;
            pushState(12);
            break;
        case 23:
            isTutorial = !isTutorial;
            break;
        case 29:
            pushConfirmMenu(29, -1);
            break;
        case 33:
            // Item 33 opens options menu 4 from the main menu and options menu 18 from anywhere
            // else.
            if (menuId == 2) {
                pushMenu(4);
            } else {
                pushMenu(18);
            }
            break;
        case 35:
            menuVisible = false;
            pushState(11);
            break;
        case 36:
            pushMenu(11);
            break;
        case 37:
            isTutorial = !isTutorial;
            break;
        case 41:
            replaceState(13);
            menuVisible = false;
            break;
        case 42:
        case 43:
            break;
        case 44:
            pushMenu(17);
            break;
        case 4:
            popMenu();
            break;
        case 14:
            break;
        default:
            (new StringBuffer()).append("Unknown string index to excecute: ").
            append(command).toString();
            break;
        }
    }


    /**
     * Hides the menu, redraws, then picks a music track from gameState and plays it. While both
     * isFixed and isActive hold, only codes 2056 and 1280 get through. For example 1030 plays
     * track 1 with false, 257 plays track 11 with true, and an unlisted code plays nothing.
     */
    private static void closePauseMenu() {
        menuVisible = false;
        redrawSafely();
        int c = 0;
        boolean loopTrack = true;
        if (isFixed() && isActive() && gameState != 2056 && gameState != 1280) {
            return;
        }
        int musicTrack;
        switch (gameState) {
        case 256:
            musicTrack = 14;
            loopTrack = false;
            break;
        case 257:
            musicTrack = 11;
            break;
        case 769:
        case 1034:
            musicTrack = 14;
            loopTrack = false;
            break;
        case 1030:
            musicTrack = 1;
            loopTrack = false;
            break;
        case 2056:
        case 1280:
            musicTrack = 2;
            loopTrack = false;
            break;
        case 260:
        case 261:
        case 514:
        case 516:
        case 771:
        case 1027:
        case 2050:
        case 2052:
            // This group of codes replays the track number stored in questionTrack.
            musicTrack = questionTrack;
            loopTrack = false;
            break;
        case 515:
            musicTrack = 11;
            break;
        default:
            musicTrack = -1;
            break;
        }
        if (musicTrack != -1) {
            playMusic(musicTrack, loopTrack);
        }
    }


    private static void setMenuActive(boolean active) {
        menuVisible = active;
    }


    /**
     * Draws the two corner soft key frames and optional text labels; any argument of -1 skips that
     * element. The right corner comes before the left in the argument order.
     */
    static void drawSoftKeys(Graphics graphics, int rightFrame, int leftFrame, int rightKey, int leftKey) {
        int pad1 = 0;
        int pad2 = 0;
        int first = leftFrame;
        int second = rightFrame;
        int pad3 = 0;
        int pad4 = 0;
        int leftSoftKey = leftKey;
        int rightSoftKey = rightKey;
        if (first != -1) {
            int zero = 0;
            // The frame is aligned to the bottom edge: a frame 16 pixels high is drawn at y 192.
            int y = 208 -
                    uiSprite.getCellGlyphHeight(first, 0);
            uiSprite.drawFrame(graphics, first, 0, y, 0);
        }
        if (second != -1) {
            // The right frame is placed flush with the right and bottom edges by subtracting its
            // size from 208.
            int x = 208 -
                    uiSprite.getCellGlyphWidth(second, 0);
            int y = 208 -
                    uiSprite.getCellGlyphHeight(second, 0);
            uiSprite.drawFrame(graphics, second, x, y, 0);
        }
        if (leftSoftKey != -1) {
            selectRenderer(0);
            setRendererStyle(0);
            // Labels sit at y 206, with the left label at x 0 and the right label at x 208.
            drawStringById(graphics, leftSoftKey, 0, 206, 36);
        }
        if (rightSoftKey != -1) {
            selectRenderer(0);
            setRendererStyle(0);
            drawStringById(graphics, rightSoftKey, 208, 206, 40);
        }
    }


	/**
	 * Fills the whole box with backgroundColor, then draws the clamped progress part as a colour ramp
	 * from colorStart to colorEnd. For example, progress 50 of 100 on a width of 208 gives fillW
	 * 104. When reversedFill is set, the filled part is anchored to the right or bottom edge.
	 */
	private static void drawProgressBar(Graphics g, final int left, final int top, final int barWidth, final int barHeight, final int colorStart, final int colorEnd, final int backgroundColor, final int progress, final int maxProgress, final boolean reversedFill, final boolean vertical) { 
		final int clampedProgress=Math.max(0,Math.min(progress,maxProgress));

		g.setColor(backgroundColor);
		g.fillRect(left, top, barWidth, barHeight);

		int fillX=left,fillY=top,fillW=barWidth,fillH=barHeight;
		if(vertical) {
			fillH=clampedProgress*barHeight/maxProgress;
			if(reversedFill) fillY=top+barHeight-fillH;
		}else {
			fillW=clampedProgress*barWidth/maxProgress;
			if(reversedFill) fillX=left+barWidth-fillW;
		}

		if(clampedProgress==0) return ;

		final int r0=(colorStart&0xff0000)>>16,g0=(colorStart&0xff00)>>8,b0=colorStart&0xff;
		final int r1=(colorEnd&0xff0000)>>16,g1=(colorEnd&0xff00)>>8,b1=colorEnd&0xff;
		final int deltar=r1-r0,deltag=g1-g0,deltab=b1-b0;

		if(!vertical) {
			for(int pos=0;pos<fillW;pos++) {
				// Each column's colour is interpolated by pos/fillW, so the last column stops one
				// step short of colorEnd.
				g.setColor(r0+(deltar)*(pos)/fillW,g0+(deltag)*(pos)/fillW,b0+(deltab)*(pos)/fillW);
				g.drawLine(fillX+pos,fillY,fillX+pos,fillY+fillH-1);
			}
		}else {
			for(int pos=0;pos<fillH;pos++) {
				g.setColor(r0+(deltar)*(pos)/fillH,g0+(deltag)*(pos)/fillH,b0+(deltab)*(pos)/fillH);
				g.drawLine(fillX,fillY+pos,fillX+fillW-1,fillY+pos);
			}
		}
	}


	/**
	 * Draws a 208x11 bar at y 166, or at y 195 in sceneOptions 6, with a divider one pixel above it
	 * and one below, and optionally draws string 38 centred at x 104.
	 */
	private static void drawLoadingBar(final int percent, final boolean drawText) {
		if( percent==-1 ) return;

		final Graphics g=graphics;
		if( percent<0 ) return;

		int barY=166;
		if( sceneOptions==6) barY+=29;
		drawDivider(g, 0, 208, barY-1);
		drawDivider(g, 0, 208, barY+11);
		drawProgressBar(g,0,barY,208,11,8412903,12763647,0,percent,100,false,false);
		if( drawText && rendererPool[0]!= null) {
			selectRenderer(0);
			setRendererStyle(0);
			drawStringById(g,38,104,barY+1,65);
		}
	}


	/**
	 * Fills a rectWidth by rectHeight rectangle at fillX, fillY. The fill is skipped when the rectangle lies
	 * wholly left of x 0 or starts past x 207. The caller's colour is restored afterwards, and the
	 * mask drops any alpha bits from fillColor.
	 */
	private static void fillClippedRect(final Graphics g, final int fillColor, final int fillX, final int fillY, final int rectWidth, final int rectHeight) {
		if( fillX+rectWidth<0 || fillX>207 ) return ;

		final int savedColor=g.getColor();
		g.setColor(fillColor&0xffffff);
		g.fillRect(fillX, fillY, rectWidth, rectHeight);
		g.setColor(savedColor);
	}


	private static void drawDivider(final Graphics g, final int x, final int x2, final int y) {
		g.setColor(382968);
		g.drawLine(x, y, x2, y);
	}


	// paints the rows from top to bottom, going from leftColor to rightColor across the screen
	private static void drawHorizontalGradient(final Graphics g, final int top, final int bottom, final int leftColor, final int rightColor ) {
		// channels kept in 16.16 fixed point
		final int leftr=(leftColor&0xff0000);
		final int leftGreen=((leftColor&0x00ff00)<<8);
		final int leftb=((leftColor&0x0000ff)<<16);
		final int rightr=(rightColor&0xff0000);
		final int rightGreen=((rightColor&0x00ff00)<<8);
		final int rightb=((rightColor&0x0000ff)<<16);
		// The step is doubled because each loop pass paints a 2-pixel column. For red going from 0
		// to 0xff, 0xff0000/208<<1 gives 160688, so the last column reaches only about 252.
		final int incR=(rightr-leftr)/208<<1;
		final int incGreen=(rightGreen-leftGreen)/208<<1;
		final int incB=(rightb-leftb)/208<<1;
		int r=leftr,gr=leftGreen,b=leftb;
		for(int x=0;x<208;x+=2){
			g.setColor(r>>16<<16|gr>>16<<8|b>>16);
			// top and bottom are inclusive, which is why the height is bottom-top+1.
			g.fillRect(x, top, 2, bottom-top+1);
			r+=incR;
			gr+=incGreen;
			b+=incB;
		}
	}


	// paints the area from top to bottom, going from startColor to endColor
	private static void drawVerticalGradient(final Graphics g, final int x0,final int y0, final int areaWidth, final int areaHeight, final int startColor, final int endColor) {
		if( areaWidth <=0 )return ;
		if( areaHeight <=0 )return ;
		// channels kept in 16.16 fixed point
		final int r1=(startColor&0xff0000),g1=(startColor&0xff00)<<8,b1=(startColor&0xff)<<16;
		final int r2=(endColor&0xff0000),g2=(endColor&0xff00)<<8,b2=(endColor&0xff)<<16;
		final int deltar=r2-r1,deltag=g2-g1,deltab=b2-b1;
		// The step is doubled because each pass paints a 2-pixel band.
		final int incR=deltar/areaHeight<<1,incG=deltag/areaHeight<<1,incB=deltab/areaHeight<<1;
		int r=r1,gr=g1,b=b1;
		for(int yL=0; yL<areaHeight;yL+= 2){
			g.setColor(r>>16<<16|gr>>16<<8|b>>16);
			g.fillRect(x0, y0+yL,areaWidth,2);
			r+=incR;
			gr+=incG;
			b+=incB;
		}
	}


	private static void drawHeader(final Graphics g) {
		setRendererStyle(0);
		selectRenderer(0);
		drawStringById(g, 81, 104, 207, 33);
	}


	/**
	 * In random mode this only resets the cursor and the used bits. Otherwise it builds
	 * deckCards: chunk iter is filled with deckChunk distinct card indices, each drawn from
	 * the level chosen by that chunk's bandRanges. Because usedBits is cleared only once at the
	 * start, no card appears twice anywhere in the deck.
	 */
	private static void initDeck( final boolean randomDraw) {
		cursorIndex=0;
		deckRandom=randomDraw;
		clearUsedBits();
		if (deckRandom) return ;

		deckChunk = phraseCount/ 5;
		deckOffset = deckChunk*difficultyLevel;

		for (int i = 0; i < 5;++i)
			deckCursors[i] = 0;

		// deckChunk is phraseCount/5 with the remainder dropped, so phraseCount 23 yields five
		// chunks of 4.
		deckCards = new int[deckChunk*5];

		for (int iter = 0; iter< 5; ++iter) {
			// The last group is reset for each chunk, so the first card of a chunk is never
			// counted as a repeat.
			lastCardGroup = -1;

			for (int i = 0; i<deckChunk; ++i) {
				int repeats=0;
				int drawnCard;
				short cardGroup;
				while (true) {
					final int percentRoll = randomRange(0, 100);
					final int diffLevel= (percentRoll > bandRanges[iter][0] + bandRanges[iter][1]) ? 2 : (percentRoll > bandRanges[iter][0] ? 1 : 0);
					drawnCard = randomRange(difficultyBounds[diffLevel][0], difficultyBounds[diffLevel][1]);
					if (isUsed(drawnCard)) continue;
					if ((cardGroup = cardGroups[drawnCard]) != 0 && cardGroup == lastCardGroup) repeats++;
					// Group 0 is never counted. The draw ends only while repeats is still zero or
					// once it passes 10; repeats is not reset between draws of the same card.
					if (repeats == 0 || repeats > 10) break;  //10 limit
				}

				lastCardGroup = cardGroup;
				setUsed(drawnCard, true);
				deckCards[iter*deckChunk+ i] =drawnCard;
			}
		}
	}


	/**
	 * In campaign mode the level is a campaign round, mapped to a difficulty: 2 or less gives 0,
	 * 3 to 8 gives 1, and higher gives 2. Otherwise the level selects a deck chunk. The deck is
	 * built on first use, which also zeroes every saved cursor; after that, the chunk's saved
	 * cursor is restored.
	 */
	private static void setDifficulty(final int level, final boolean campaignMode) {
		if( campaignMode ){
			difficultyLevel = (level<= 2) ? 0 : ( (level<= 8) ? 1 : 2);
			return ;
		}
		difficultyLevel = level;
		deckChunk = phraseCount/ 5;
		deckOffset = deckChunk*level;

		if( deckCards==null) {
			initDeck(false);
			return ;
		}
		cursorIndex= deckCursors[level];
	}


	//poor man's shuffle: bubble-sorts the chunk by random keys
	private static void shuffleDeckChunk( final int level) {
		final int off = level*deckChunk;
		int[] sortKeys=new int[deckChunk];
		for( int i=0;i<deckChunk;i++) sortKeys[i]= randomRange(0, 10000);
		boolean bubbling;
		do {
			bubbling=false;
			for( int j=0;j<deckChunk-1;j++) {
				if( sortKeys[j] > sortKeys[j+1] ) {
					// The XOR swap is sound here because j and j+1 are always distinct slots.
					deckCards[off+j]^=deckCards[off+j+1];
					deckCards[off+j+1]^=deckCards[off+j];
					deckCards[off+j]^=deckCards[off+j+1];

					sortKeys[j]^=sortKeys[j+1];
					sortKeys[j+1]^=sortKeys[j];
					sortKeys[j]^=sortKeys[j+1];
					bubbling =true;
					break;
				}
			}
		} while( bubbling);

		System.gc();
	}


	/**
	 * Resets only the first ten words, that is, indices 0 to 319.
	 */
	private static void clearUsedBits() {
		for (int i = 0; i <10; ++i) usedBits[i] = 0;
	}


	private static void setUsed( final int index, final boolean usedFlag) {
		// Word and bit come from division and remainder by 32; index 70, for example, gives word 2
		// and bit 6.
		final int bitWord = index/ 32, bit = index % 32;
		if (usedFlag)
			usedBits[bitWord] = usedBits[bitWord] | (1 << bit);
		else
			usedBits[bitWord] = usedBits[bitWord] & ~(1 << bit);
	}


	private static boolean isUsed(final int index) {
		final int bitWord = index/ 32, bit = index % 32;
		return (usedBits[bitWord] & (1 << bit)) != 0;
	}


	//when the chunk has been dealt completely it gets shuffled again
	private static int nextCard( ) {
		if( deckRandom) {
			int repeats = 0;
			int drawnCard;
			short cardGroup;
			while (true) {
				drawnCard = randomRange(difficultyBounds[difficultyLevel][0], difficultyBounds[difficultyLevel][1]);
				if (isUsed(drawnCard)) continue;
				if ((cardGroup = cardGroups[drawnCard]) != 0 && cardGroup == lastCardGroup) repeats++;
				if (repeats == 0 || repeats > 10) break;  //10 limit
			}

			lastCardGroup = cardGroup;
			setUsed(drawnCard, true);

			final int first = difficultyBounds[difficultyLevel][0], last = difficultyBounds[difficultyLevel][1];
			int usedCount = 0;
			for (int index = first; index <= last;++index)
				if (isUsed( index)) ++usedCount;

			// The count covers last-first+1 indices, so all bits are cleared once at most one
			// index in the range is still unused. The clear covers every word, not just this
			// range.
			if (usedCount >= last - first) {
				clearUsedBits();
			}
			return drawnCard;
		} else {
			// deckOffset was set by setDifficulty to deckChunk*difficultyLevel, so the chunk being
			// reshuffled below is the same chunk this reads from.
			final int drawnCard = deckCards[deckOffset + cursorIndex];
			++cursorIndex;
			if ( cursorIndex == deckChunk) {
				shuffleDeckChunk( difficultyLevel);
				cursorIndex = 0;
			}
			deckCursors[difficultyLevel] = cursorIndex;
			return drawnCard;
		}
	}


	/**
	 * Frees the previous sprite and cache before loading, and reads the card's fields as unsigned
	 * 16-bit values. Each known type splits its ranks across two sprite files, and ranks past the
	 * split are rebased: type 393216 with rank 40 becomes frame 2 of the second file. Any other
	 * type leaves phraseSprite null and passes the raw rank to gameBoard.
	 */
	private static int selectPhrase( final int cardIndex ) {
		clearImageCache();
		releasePhraseSprite();
		runGarbageCollection();

		final int barIndex = cardBarFrames[cardIndex]&65535;
		int phraseAnim = cardAnimations[cardIndex]&65535;
		final int textCode= cardTextCodes[cardIndex]&65535;
		final int cardType= cardTypes[cardIndex];
		phraseSprite=null;

		switch(cardType) {
		case 393216:
			if( phraseAnim < 38 ){
				phraseSprite=loadResource("/phrases00a.bsprite",57996);
			}else {
				phraseAnim-=38;
				phraseSprite=loadResource("/phrases00b.bsprite",42566);
			}
			break;
		case 393217:
			if( phraseAnim < 42 ){
				phraseSprite=loadResource("/phrases01a.bsprite",78950);
			}else {
				phraseAnim-=42;
				phraseSprite=loadResource("/phrases01b.bsprite",70057);
			}
			break;
		case 393218:
			if( phraseAnim < 55 ){
				phraseSprite=loadResource("/phrases02a.bsprite",78645);
			}else {
				phraseAnim-=55;
				phraseSprite=loadResource("/phrases02b.bsprite",74959);
			}
			break;
		default:
			break;
		}
		currentType=cardType;
		barFrame=barIndex;

		gameBoard.setAnimation(phraseAnim);

		// The tens of the cost pick a group, and its string tables 3+group and 33+group are
		// swapped in only when the group changes. The units pick an entry within the group. For
		// example, cost 47 gives group 4, tables 7 and 37, selectedPhraseId 7<<16|7 and wrongAnswerBaseId
		// 37<<16|28.
		final int textGroup=(textCode/10);
		if( textGroup!=currentGroup ) {
			if( currentGroup != -1 ) {
				unloadStringTable(3+currentGroup);
				unloadStringTable(33+currentGroup);
			}
			currentGroup= textGroup;
			final int phraseTableId=phraseTableIds[ textGroup], wrongAnswerTableId = wrongAnswerTableIds[ textGroup];
			loadStringTable( phraseTableId, 3+currentGroup);
			loadStringTable( wrongAnswerTableId, 33+currentGroup );
		}
		selectedPhraseId= (textGroup+3)<<16 | (textCode%10);
		wrongAnswerBaseId= (textGroup+33)<<16 | (textCode%10)*4;
		runGarbageCollection();

		return selectedPhraseId;
	}


	private static String currentPhraseText(){
		return getString(selectedPhraseId);
	}


	/**
	 * Undoes selectPhrase. Setting currentGroup back to -1 forces the next selectPhrase to load
	 * its string tables again.
	 */
	private static void resetPhrase(){
		if( currentType != -1 ) {
			phraseSprite=null;
			currentType=-1;
		}
		if( currentGroup != -1 ) {
			unloadStringTable(3+currentGroup);
			unloadStringTable(33+currentGroup);
			currentGroup=-1;
		}
		runGarbageCollection();
	}


	private static void releasePhraseSprite() {
		// Drops only the image data; the sprite object itself is kept.
		if( phraseSprite!=null)
			phraseSprite.tableCache=null;
	}


	private static int difficultyOf( final int cp) {
		// Each range here is half-open: cp must satisfy first <= cp < last.
		for( int i=0;i<difficultyBounds.length; i++) if( cp >= difficultyBounds[i][0] && cp< difficultyBounds[i][1] ) return i;
		throw new RuntimeException( "Could not determine CP difficulty");
	}


	private static int phraseLengthClass( final String s){
		// For example, a 12-character string gives 1, a 20-character string gives 2, and a
		// 5-character string gives 0.
		return s.length()>16?2:(s.length()>9?1:0);
	}


	private static void setFlag( int flag ) { dirtyBits|=flag ;}


	private static void clearFlag( int flag ) { dirtyBits&=~flag ;}


	private static boolean canUseResources(){
		return true;
	}


	// index file: per group, an (offset, length) pair for each resource
	private static void loadResourceIndex() {
		try {
			final InputStream indexStream="".getClass().getResourceAsStream("/i");
			resourceIndex = new int[readInt(indexStream)][];
			int groupCount, entryCount, g, slotCount, ak;
			for ( groupCount = resourceIndex.length, g = 0; g < groupCount; ++g) {
				entryCount = readInt(indexStream);
				resourceIndex[g] = new int[entryCount*2];
				for (slotCount = resourceIndex[g].length, ak = 0; ak< slotCount; ak+=2) {
					resourceIndex[g][ak] = readInt(indexStream);
					resourceIndex[g][ak+1] = readInt(indexStream);
				}
			}
			indexStream.close();
		} catch (final IOException e) {
		}
	}


	// group in the high bits, resource in the low 16; bit 28 makes the resource relative to resourceBase
	private static int seekResource( int packedId) {
		int entryLength;
		entryLength=0;
		try {
			boolean relative=false;
			if( (packedId & (1<<28)) !=0) {
				packedId&= ( (1<<28)-1);
				relative=true;
			}
			final int grp = packedId >> 16;
			int loc = packedId &65535;
			if( relative)
				loc+=resourceBase;

			if( grp != resourceGroup ) {
				closeResource();
				openResource(grp);
			}
			final int offs = resourceIndex[grp][ loc <<1];
			entryLength=resourceIndex[grp][ (loc<<1)+1];
			if (offs < resourcePos) {
				closeResource();
				openResource(grp);
			}
			if (resourceStream == null) {
				closeResource();
				openResource(grp);
			}
			new DataInputStream(resourceStream).skipBytes(offs - resourcePos);
			resourcePos = offs;
		} catch (final IOException e) {
		}
		return entryLength;
	}


	private static void readResource(int packedId) {
		try {
			int len;
			// The buffer length is the entry length returned by the seek, and resourcePos moves
			// past the bytes read so that the next seek skips from the right place.
			resourceBytes = new byte[(len=seekResource(packedId))];
			new DataInputStream(resourceStream).readFully(resourceBytes, 0, len);
			resourceLength=len;
			resourcePos+=len;
		} catch (final IOException e) { }
	}


	private static void closeResource() {
		try {
			// The position and group are reset only when a stream was actually open.
			if (resourceStream != null) {resourceStream.close();resourceStream = null; runGarbageCollection();resourcePos=0; resourceGroup = -1;}
		} catch (final IOException e) {
		}
	}


	/**
	 * Resources are named "/" plus the group number. resourcePos is not reset here; it relies on
	 * closeResource having been called first, which every caller does.
	 */
	private static void openResource ( final int number) {
		resourceStream = "".getClass().getResourceAsStream("/"+String.valueOf(number));
		resourceGroup = number;
	}


	private static int readInt ( final InputStream reader) throws IOException {
		// Four bytes, most significant first.
		return (reader.read() <<24) | (reader.read() << 16) | (reader.read() << 8) | reader.read();
	}


	private static void releaseResourceBuffer() {
		// Only the shared reference is dropped; a loaded track keeps its own reference in
		// musicData.
		resourceBytes=null;
		closeResource();
		runGarbageCollection();
	}


	private static int readIntAt ( final int at) {
		// Reads a big-endian int from resourceBytes starting at offset at.
		return ((resourceBytes[0+at+3]&255) | (resourceBytes[0+at+2]&255) << 8) | (resourceBytes[0+at+1]&255) << 16 | (resourceBytes[0+at]&255) << 24;
	}


	private static void loadMusicTable() {
		musicData=new byte[16][];

		loadMusicTrack(0,11);
		loadMusicTrack(1,12);
		loadMusicTrack(2,5);
		loadMusicTrack(3,0);
		loadMusicTrack(4,2);
		loadMusicTrack(5,3);
		loadMusicTrack(6,4);
		loadMusicTrack(7,7);
		loadMusicTrack(8,9);
		loadMusicTrack(9,8);
		loadMusicTrack(10,10);
		loadMusicTrack(11,18);
		loadMusicTrack(12,1);
		loadMusicTrack(13,13);
		loadMusicTrack(14,6);
		loadMusicTrack(15,16);
	}


	/**
	 * trackResource is a packed id with group 0, so track 0 comes from entry 11 of group 0. The stream is
	 * closed after each track, so every load reopens and skips from the start of the file.
	 */
	private static void loadMusicTrack( final int id, final int trackResource) {
		readResource(trackResource);
		musicData[id]=resourceBytes;
		releaseResourceBuffer();
	}


	private static boolean isMusicEnabled() {
		return musicEnabled;
	}


	private static void setMusicEnabled( final boolean enabled) {
		// Playback is stopped before the flag is cleared, so nothing keeps playing once music is
		// disabled.
		if( !enabled ) silenceMusic();
		musicEnabled=enabled;
	}


	/**
	 * Does nothing when music is disabled. Otherwise it stops any current player first, so only
	 * one plays at a time, and a missing track leaves silence. A looped track gets a loop count of
	 * 30, and any failure is swallowed.
	 */
	private static void playMusic( final int number, final boolean looped) {
		if( !musicEnabled ) return ;
		stopMusic();
		if( musicData[number] == null ) return;

		final InputStream is = new ByteArrayInputStream(musicData[number]);
		try {
			musicPlayer = Manager.createPlayer(is, "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			if (looped) musicPlayer.setLoopCount(30);
			musicPlayer.start();
		} catch( final Exception e ) {
			return;
		} finally {
			try {is.close();} catch (final Exception ex) {}
		}
	}


	/**
	 * The player is stopped, deallocated and closed, with errors ignored, and then the reference
	 * is dropped.
	 */
	private static void stopMusic() {
		if( musicPlayer != null ) {
			try {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
			} catch( final Exception ex ) {
			}

			musicPlayer = null;
			runGarbageCollection();
		}
	}


	private static void pauseMusic() {
		// Only stops the player and keeps it, so a later start can resume it.
		if (musicPlayer != null)
			try {
				musicPlayer.stop();
			} catch( final Exception ex ) {
			}
	}


	private static void silenceMusic() {
		stopMusic();
	}


	private static boolean isSoundEnabled() {
		return soundEnabled;
	}


	private static int randomPoolPick() {
		int result=randomRange(0, randomPool.length);
		result= randomPool[result];
		return result;
	}


	// state holds animation, frame, tick and a "finished" flag
	private static void advanceAnimation( SpriteSheet animSheet, byte[] state, boolean looped){
		int groupIndex=state[0] &255;
		int frameIndex=state[1] &255;
		int frameTick=state[2] &255;

		frameTick++;
		int pieceFrameCount= animSheet.getPieceFrameCount( groupIndex );
		int frameDuration= animSheet.getPartDuration(groupIndex,frameIndex);
		state[3]=0;
		if( frameTick>=frameDuration) {
			frameTick=0;
			frameIndex++;
			if( frameIndex>=pieceFrameCount) {
				if( looped) frameIndex=0;
				else frameIndex--;

				state[3]=1;
			}
		}
		state[0]=(byte)groupIndex;
		state[1]=(byte)frameIndex;
		state[2]=(byte)frameTick;
	}


	private static void drawAnimation( final Graphics targetGraphics, SpriteSheet anim, final byte[] state, final int x, final int y, final int anchor) {
		// The group and frame come from the first two state bytes, read as unsigned values.
		anim.drawPart( targetGraphics, state[0]&255, state[1]&255, x ,y , anchor) ;
	}


    /** Switches to {@code state}, leaving the current one first. */
    private static void replaceState(int state) {
        // Sets the low ten bits of dirtyBits before the switch.
        dirtyBits |= 1023;
        // The old top is told it is leaving through updateState with 2, then the whole stack is
        // discarded so the new state becomes the only entry.
        if (stackTop >= 0) {
            updateState(stateStack[stackTop], 2);
        }
        stackTop = -1;
        pushState(state);
    }


    /**
     * Leaves the current state, returning to the previously pushed state.
     */
    private static void popState() {
        // Popping an empty stack does nothing. The state uncovered underneath is not passed to
        // updateState again; it simply becomes the top.
        if (stackTop >= 0) {
            updateState(stateStack[stackTop], 2);
            stackTop--;
        }
    }


    /** Enters a new state, keeping the current one on the stack. */
    private static void pushState(int state) {
        // No bounds check here: stateStack must have room for one more entry. The new state is
        // stored before updateState(state, 0) runs, so peekState already returns it during that
        // call.
        stackTop++;
        stateStack[stackTop] = state;
        updateState(state, 0);
    }


    /** Returns the current state without popping it. */
    private static int peekState() {
        // Only valid while stackTop >= 0; on an empty stack this indexes -1 and throws.
        return stateStack[stackTop];
    }


    private static byte readByte(byte[] buffer, int offset) {
        return buffer[offset];
    }


    private static short readShort(byte[] buffer, int offset) {
        // Little-endian: for bytes 0x34 then 0x12 the result is 0x1234. Masking with 0xff stops
        // negative bytes from sign-extending into the upper bits.
        int lo = buffer[offset] & 0xff;
        int hi = buffer[offset + 1] & 0xff;
        return (short) (lo | hi << 8);
    }


    private static int readInt(byte[] buffer, int offset) {
        int b0 = buffer[offset] & 0xff;
        int b1 = buffer[offset + 1] & 0xff;
        int b2 = buffer[offset + 2] & 0xff;
        int b3 = buffer[offset + 3] & 0xff;
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }


    private static long readLong(byte[] buffer, int offset) {
        // The low word is masked to 32 unsigned bits so a set sign bit in it does not fill the
        // high half. The high word keeps its sign, which becomes the long's sign after the shift.
        long lo = readInt(buffer, offset) & 0xffffffffL;
        long hi = readInt(buffer, offset + 4);
        return lo | hi << 32;
    }


    private static void writeByte(byte[] buffer, int offset, byte data) {
        buffer[offset] = data;
    }


    private static void writeShort(byte[] buffer, int offset, short data) {
        // Stores the low byte first, matching readShort, so a value written here reads back
        // unchanged.
        buffer[offset] = (byte) (data & 0xff);
        buffer[offset + 1] = (byte) ((data & 0xff00) >> 8);
    }


    private static void writeInt(byte[] buffer, int offset, int data) {
        buffer[offset] = (byte) (data & 0xff);
        buffer[offset + 1] = (byte) ((data & 0xff00) >> 8);
        buffer[offset + 2] = (byte) ((data & 0xff0000) >> 16);
        // The arithmetic shift can leave sign bits above bit 7, but the byte cast keeps only the
        // low eight, so the top byte is still correct.
        buffer[offset + 3] = (byte) ((data & 0xff000000) >> 24);
    }


    private static void writeLong(byte[] buffer, int offset, long data) {
        // Splits the long into low and high 32-bit halves, each written little-endian by writeInt,
        // matching readLong's layout.
        writeInt(buffer, offset, (int) (data & 0xffffffffL));
        writeInt(buffer, offset + 4, (int) ((data & 0xffffffff00000000L) >> 32));
    }


    private static boolean saveRecord(int section) {
        // Always writes through to the record store as well as the in-memory buffer.
        return writeRecordSection(section, true);
    }


    /**
     * Copies one section of the game state into the save buffer and, if
     * {@code autoSave} is set, rewrites the "Catchphrase" record store with it.
     *
     * <p>Record layout (795 bytes):
     * <pre>
     *   section 0:  byte isTutorial, byte menuFocused, byte musicEnabled, byte soundEnabled at offset 0;
     *   section 1:  byte getUnlockedLevel()          at offset 4;
     *   section 2:  byte nameLength + chars  at offset 5;
     *   section 3:  int bestScore            at offset 12;
     *   section 4:  byte getAwardsWon()          at offset 16;
     *   section 5:  short count + shorts[5] + shorts[count] at offset 17;
     *   section 6:  byte campaignIndex       at offset 629;
     *   section 7:  five 33-byte entries     at offset 630.
     * </pre>
     *
     * @return {@code true} if the section was stored
     */
    private static boolean writeRecordSection(int section, boolean autoSave) {
        RecordStore store = null;
        try {
            // A record is reused only if the store holds exactly one record of exactly 795 bytes.
            // After the first successful read, saveData stays cached and is not re-read.
            if ((store = RecordStore.openRecordStore("Catchphrase", true)) != null && store.getNumRecords() == 1 && store.getRecordSize(1) == 795) {
                if (saveData == null) {
                    saveData = store.getRecord(1);
                }
            } else {
                // Any other store shape replaces saveData with a zeroed buffer, so sections
                // previously held only in memory are discarded before this section is copied in.
                saveData = new byte[795];
            }
            // The store must be closed here, because RMS refuses deleteRecordStore on a store that
            // is still open, and the later rewrite deletes it.
            store.closeRecordStore();

            byte[] data = null;
            int offset = 0;

            switch (section) {
                case 0:
                    offset = 0;
                    data = new byte[4];
                    data[0] = (byte) (isTutorial ? 1 : 0);
                    data[1] = (byte) (menuFocused ? 1 : 0);
                    data[2] = (byte) (isMusicEnabled() ? 1 : 0);
                    data[3] = (byte) (isSoundEnabled() ? 1 : 0);
                    break;

                case 1:
                    offset = 4;
                    data = new byte[1];
                    data[0] = (byte) getUnlockedLevel();
                    break;

                case 2: {
                    offset = 5;
                    data = new byte[7];
                    // The 7-byte slice holds one length byte plus at most 6 name bytes. A longer
                    // name makes the copy throw, and a null userName throws too; both are caught
                    // below and return false without changing saveData.
                    byte[] nameBytes = userName.getBytes();
                    data[0] = (byte) nameBytes.length;
                    System.arraycopy(nameBytes, 0, data, 1, nameBytes.length);
                    break;
                }

                case 3:
                    offset = 12;
                    data = new byte[4];
                    // Stored little-endian at offsets 12..15, which is the order loadRecordSection
                    // reassembles.
                    data[0] = (byte) (bestScore & 0xff);
                    data[1] = (byte) ((bestScore >> 8) & 0xff);
                    data[2] = (byte) ((bestScore >> 16) & 0xff);
                    data[3] = (byte) ((bestScore >> 24) & 0xff);
                    break;

                case 4:
                    offset = 16;
                    data = new byte[1];
                    data[0] = (byte) getAwardsWon();
                    break;

                case 5:
                    // 612 bytes from offset 17 end exactly at 629, where section 6 starts. That is
                    // 2 count bytes, 10 bytes of chunk cursors, and 600 bytes for up to 300 deck
                    // entries, each truncated to 16 bits.
                    data = new byte[612];
                    offset = 17;
                    if (deckCards != null) {
                        data[0] = (byte) (deckCards.length & 0xff);
                        data[1] = (byte) ((deckCards.length & 0xff00) >> 8);

                        for (int j = 0; j < 5; j++) {
                            data[2 + (j * 2) + 0] = (byte) (deckCursors[j] & 0xff);
                            data[2 + (j * 2) + 1] = (byte) ((deckCursors[j] & 0xff00) >> 8);
                        }

                        int j = 0;
                        // Deck entries start 12 bytes into the slice, so they land at record
                        // offset 29 onward, where loading reads them.
                        for (int i = 0; i < (deckCards.length * 2); i += 2) {
                            data[12 + i] = (byte) (deckCards[i / 2] & 0xff);
                            data[12 + i + 1] = (byte) ((deckCards[i / 2] & 0xff00) >> 8);
                        }
                    } else {
                        // With no deck, the count is 0 and the rest of the fresh slice
                        // stays zero, which clears any earlier deck bytes in saveData.
                        data[0] = 0;
                    }
                    break;

                case 6:
                    offset = 629;
                    data = new byte[1];
                    data[0] = (byte) campaignIndex;
                    break;

                case 7: {
                    offset = 630;
                    // 165 bytes is five 33-byte entries; the running index i advances by each
                    // field's width so the layout matches the fixed offsets read in
                    // loadRecordSection.
                    data = new byte[165];
                    int i = 0;
                    for (int j = 0; j < 5; j++) {
                        i += 0;
                        writeShort(data, i, savedStates[j]);
                        i += 2;
                        writeByte(data, i, savedPhases[j]);
                        i++;
                        writeInt(data, i, savedPlayerMoney[j]);
                        i += 4;
                        writeInt(data, i, savedOpponentMoney[j]);
                        i += 4;
                        writeShort(data, i, savedQuestionsAsked[j]);
                        i += 2;
                        writeShort(data, i, savedQuestionsSolved[j]);
                        i += 2;
                        writeShort(data, i, savedBoardWidths[j]);
                        i += 2;
                        writeLong(data, i, savedBestTimes[j]);
                        i += 8;
                        writeInt(data, i, savedDeckCursors[j]);
                        i += 4;
                        writeInt(data, i, bestScores[j]);
                        i += 4;
                    }
                    break;
                }

                default:
                    break;
            }

            // Unknown section numbers leave data null and report failure without touching the
            // store.
            if (data == null) {
                return false;
            }

            System.arraycopy(data, 0, saveData, offset, data.length);

            if (autoSave) {
                // Deleting and recreating the store guarantees it holds exactly one 795-byte
                // record, the shape both load and write check for next time.
                RecordStore.deleteRecordStore("Catchphrase");
                (store = RecordStore.openRecordStore("Catchphrase", true))
                        .addRecord(saveData, 0, saveData.length);
                store.closeRecordStore();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Loads one section of the "Catchphrase" record.
     *
     * @return {@code true} if the record was read correctly
     */
    private static boolean loadRecordSection(int section) {
        try {
            RecordStore store = null;

            // On first run, opening with create=true yields an empty store, so getNumRecords is 0
            // and loading fails without touching any game field.
            if ((store = RecordStore.openRecordStore("Catchphrase", true)) == null
                    || store.getNumRecords() != 1 || store.getRecordSize(1) != 795) {
                store.closeRecordStore();
                return false;
            }

            // The record is read fresh on every call and is independent of the saveData cache used
            // by writes.
            byte[] buf = store.getRecord(1);
            store.closeRecordStore();

            int offset = 0;

            switch (section) {
                case 0:
                    // Flags are true only for a stored value of exactly 1.
                    isTutorial = (buf[0] == 1);
                    menuFocused = (buf[1] == 1);
                    setMusicEnabled(buf[2] == 1);
                    soundEnabled = (buf[3] == 1);
                    return true;

                case 1:
                    setUnlockedLevel(buf[4]);
                    return true;

                case 2: {
                    byte len;
                    // A zero length means no saved name and falls back to "NAME". Otherwise each
                    // byte is widened straight to a char, one char per byte.
                    if ((len = buf[5]) == 0) {
                        userName = "NAME";
                    } else {
                        char[] storedNameChars = new char[len];
                        for (int i = 0; i < len; i++) {
                            storedNameChars[i] = (char) buf[5 + i + 1];
                        }
                        userName = String.valueOf(storedNameChars);
                    }
                    return true;
                }

                case 3:
                    bestScore = (buf[12] & 0xff)
                            | ((buf[13] & 0xff) << 8)
                            | ((buf[14] & 0xff) << 16)
                            | ((buf[15] & 0xff) << 24);
                    return true;

                case 4:
                    setAwardsWon(buf[16]);
                    return true;

                case 5: {
                    // The count is read unsigned from offsets 17..18. When it is 0, deckCursors
                    // and deckCards keep their current values.
                    int size = (buf[17] & 0xff) | ((buf[18] & 0xff) << 8);

                    if (size > 0) {
                        for (int j = 0; j < 5; j++) {
                            deckCursors[j] = buf[19 + (j * 2)] & 0xff;
                            deckCursors[j] |= (buf[19 + (j * 2) + 1] & 0xff) << 8;
                        }

                        int j = 0;
                        deckCards = new int[size];
                        for (int i = 0; i < (size * 2); i += 2) {
                            deckCards[i / 2] = buf[29 + i] & 0xff;
                            deckCards[i / 2] |= (buf[29 + i + 1] & 0xff) << 8;
                        }
                    }
                    return true;
                }

                case 6:
                    // Read as a signed byte, so stored values above 127 come back negative.
                    campaignIndex = buf[629];
                    return true;

                case 7: {
                    offset = 630;
                    // Each entry's fields sit at fixed offsets 0, 2, 3, 7, 11, 13, 15, 17, 25 and
                    // 29 within its 33 bytes, mirroring the write order.
                    for (int i = 0; i < 5; i++) {
                        savedStates[i] = readShort(buf, offset + 0);
                        savedPhases[i] = readByte(buf, offset + 2);
                        savedPlayerMoney[i] = readInt(buf, offset + 3);
                        savedOpponentMoney[i] = readInt(buf, offset + 7);
                        savedQuestionsAsked[i] = readShort(buf, offset + 11);
                        savedQuestionsSolved[i] = readShort(buf, offset + 13);
                        savedBoardWidths[i] = readShort(buf, offset + 15);
                        savedBestTimes[i] = readLong(buf, offset + 17);
                        savedDeckCursors[i] = readInt(buf, offset + 25);
                        bestScores[i] = readInt(buf, offset + 29);
                        offset += 33;
                    }
                    return true;
                }

                default:
                    // Unknown sections report success even though nothing is loaded, unlike
                    // writeRecordSection, which returns false.
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Loads a text resource as a "^"-separated string table; text after the
     * last separator is ignored.
     *
     * @param resourceId resource to read
     * @param tableRole  slot in the string tables to fill
     */
    private static void loadStringTable(int resourceId, int tableRole) {
        readResource(resourceId);
        StringBuffer line = new StringBuffer();
        Vector entries = new Vector();

        for (int i = 0; i < resourceLength; i++) {
            int c;
            // Each byte is taken unsigned and used directly as a char, so the table is read one
            // byte per character. Consecutive '^' separators produce empty entries.
            if ((c = resourceBytes[i] & 0xff) == '^') {
                entries.addElement(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }

        // The table slot is replaced, so any earlier table in this role is dropped.
        stringTables[tableRole] = new String[entries.size()];
        entries.copyInto(stringTables[tableRole]);
    }


    private static void unloadStringTable(int tableRole) {
        stringTables[tableRole] = null;
        // The slot is cleared before runGarbageCollection runs, so the old strings are no longer
        // referenced from here.
        runGarbageCollection();
    }


    /**
     * Returns a string from the loaded tables.
     *
     * @param combinedId {@code (tableRole << 16) | line}
     */
    static String getString(int combinedId) {
        // The high 16 bits choose the table and the low 16 bits the line: (2 << 16) | 5 = 131077
        // returns table 2, entry 5.
        return stringTables[combinedId >> 16][combinedId & 65535];
    }


    /**
     * Binds a renderer and resets its state.
     *
     * @param rendererIdx renderer pool index
     */
    static void selectRenderer(int rendererIdx) {
        // Binding also resets line spacing to 1, the palette to defaultPalette and the style to 0,
        // so settings made on this renderer earlier do not carry over.
        activeRenderer = rendererPool[rendererIdx];
        activeRenderer.lineGap = 1;
        activeRenderer.glyphMap = defaultPalette;
        setRendererStyle(0);
    }


    /**
     * Changes the bound renderer's text style.
     */
    public static void setRendererStyle(int style) {
        // Requires a renderer to have been bound with selectRenderer first.
        activeRenderer.setCurrentTable(style);
    }


    /**
     * Draws a string with the bound renderer; null/empty strings are skipped.
     *
     * @param x      anchor X
     * @param y      anchor Y
     * @param anchor anchor flags passed to the renderer
     */
    public static void drawString(javax.microedition.lcdui.Graphics g, String str, int x, int y, int anchor) {
        if (str != null && !str.equals("")) {
            SpriteSheet renderer;
            // With no renderer bound, the call draws nothing instead of failing.
            if ((renderer = activeRenderer) != null) {
                renderer.drawString(g, str, x, y, anchor);
            }
        }
    }


    /**
     * Draws a slice of a string array with the bound renderer.
     *
     * @param from index of the first string to draw
     * @param num  number of strings to draw from {@code from}
     */
    private static void drawStringLines(javax.microedition.lcdui.Graphics g, String[] lines, int x, int y, int anchor, int from, int num) {
        // Stops early at the end of the array, so a num that runs past it is harmless. Each line
        // moves y down by the current line height plus spacing.
        for (int i = from; i < from + num && i < lines.length; i++) {
            drawString(g, lines[i], x, y, anchor);
            y += getLineHeight() + getLineSpacing();
        }
    }


    private static void drawAllStringLines(javax.microedition.lcdui.Graphics g, String[] lines, int x, int y, int anchor) {
        drawStringLines(g, lines, x, y, anchor, 0, lines.length);
    }


    /** Draws a string resolved from combined id {@code id}. */
    private static void drawStringById(javax.microedition.lcdui.Graphics g, int id, int x, int y, int anchor) {
        drawString(g, getString(id), x, y, anchor);
    }


    /**
     * Queries value 0 of the bound renderer.
     *
     * @return the value, 0 on error
     */
    private static int getFirstGlyphWidth() {
        try {
            // Any failure, including having no renderer bound, yields 0.
            return activeRenderer.getSpriteWidth(0);
        } catch (Exception e) {
            return 0;
        }
    }


    /** Returns the bound renderer's line height. */
    static int getLineHeight() {
        // Throws if no renderer is bound, since activeRenderer is dereferenced directly.
        return activeRenderer.getLineHeight();
    }


    /** Returns the text line spacing of the bound renderer. */
    private static int getLineSpacing() {
        return activeRenderer.lineGap;
    }


    /**
     * Measures a string's width in pixels using the bound renderer.
     *
     * @param text string to measure
     * @return the string's width in pixels, 0 for empty input
     */
    private static int measureStringWidth(String text) {
        if (text != null && !text.equals("")) {
            activeRenderer.measureText(text.getBytes());
            return SpriteSheet.maxLineWidth;
        }
        return 0;
    }


    private static byte[] createByteTable() {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            // Identity table: entry i holds i, so indices 128..255 hold the negative byte values
            // -128..-1.
            bytes[i] = (byte) i;
        }
        return bytes;
    }


    /**
     * Word-wraps text to the given pixel width.
     *
     * @param width word-wrap width in pixels
     * @return the wrapped lines, one per element
     */
    private static String[] wrapText(String text, int width) {
        Vector wrapped = new Vector();
        int lastBreak = 0;
        int wordStart = 0;

        // The loop runs one step past the end and treats that position as '\n', so the final
        // segment is always flushed and empty text yields one empty line.
        for (int i = 0; i <= text.length(); i++) {
            char ch = '\n';
            if (i < text.length()) {
                ch = text.charAt(i);
            }

            if (ch == ' ') {
                // Width is checked only at spaces, against the segment from lastBreak to just
                // before this space. Earlier checks showed the segment up to the previous word
                // fit.
                if (measureStringWidth(text.substring(lastBreak, i)) > width) {
                    if (wordStart <= lastBreak) {
                        // the word alone does not fit: hard break
                        wrapped.addElement(text.substring(lastBreak, i));
                        lastBreak = i + 1;
                    } else {
                        // wordStart - 1 is the space before the word that overflowed, so that word
                        // moves to the next line.
                        wrapped.addElement(text.substring(lastBreak, wordStart - 1));
                        lastBreak = wordStart;
                    }
                }
            } else if (ch == '\n') {
                // At a line end, an overflowing segment with more than one word is split into
                // everything before the last word and the last word alone. For "aa bb cc", with
                // room for "aa bb" but not all three, this emits "aa bb" and "cc".
                if (measureStringWidth(text.substring(lastBreak, i)) > width && wordStart > lastBreak) {
                    wrapped.addElement(text.substring(lastBreak, wordStart - 1));
                    wrapped.addElement(text.substring(wordStart, i));
                } else {
                    wrapped.addElement(text.substring(lastBreak, i));
                }
                lastBreak = i + 1;
            } else {
                continue;
            }

            // Reached only for spaces and line ends; ordinary characters skip this via continue,
            // so wordStart always points just past the last separator.
            wordStart = i + 1;
        }

        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }


    /**
     * Replaces the first occurrence of {@code match} in {@code str} with
     * {@code replace}.
     *
     * @return the resulting string (unchanged if no match)
     */
    private static String replaceFirst(String str, String match, String replace) {
        int idx;
        String result = str;
        // Only the first match is replaced, for example ("a %s b", "%s", "x") gives "a x b". An
        // empty match is found at index 0, so replace is prepended.
        if ((idx = str.indexOf(match)) != -1) {
            result = new StringBuffer()
                    .append(str.substring(0, idx))
                    .append(replace)
                    .append(str.substring(idx + match.length(), str.length()))
                    .toString();
        }

        return result;
    }


    /**
     * Formats milliseconds as "M:SS".
     *
     * @param ms time in milliseconds
     * @return the formatted time string
     */
    private static String formatTime(long ms) {
        long mins = ms / 60000L;
        // The variable is reused to hold seconds: 75000 ms gives 1 minute, then (75000 - 60000) /
        // 1000 = 15, so the result is "1:15"; 65000 gives "1:05".
        mins = (ms - (mins * 60000L)) / 1000L;
        return new StringBuffer()
                .append("")
                .append(ms / 60000L)
                .append(mins < 10L ? ":0" : ":")
                .append(mins)
                .toString();
    }


    /**
     * Pads a number with '0' so it spans {@code len} digits.
     *
     * @param val number to pad
     * @param len minimum digit count
     * @return the padded number as a string
     */
    private static String padNumber(int val, int len) {
        String result;
        // Prepends one '0' per pass until the length reaches len, for example 7 with len 3 becomes
        // "007". Numbers already long enough are returned unchanged.
        for (StringBuffer buf = new StringBuffer().append("").append(val); (result = buf.toString()).length() < len; buf = new StringBuffer()
                .append("0")
                .append(result)) {
        }
        return result;
    }


    /**
     * Formats an integer with thousands separators; values up to 999 are
     * returned as they are.
     *
     * @param val number to format
     * @param str thousands separator
     * @return the formatted number
     */
    private static String formatThousands(int val, String str) {
        String result = "";
        int digitCount = 0;

        if (val > 999) {
            // Digits are peeled off lowest first, and a separator goes in after every third digit
            // while digits remain: 1234567 with "," becomes "1,234,567", and 1000 becomes "1,000".
            while (val > 0) {
                result = new StringBuffer().append(val % 10).append(result).toString();
                val /= 10;

                ++digitCount;
                if (digitCount % 3 == 0 && val > 0) {
                    result = new StringBuffer().append(str).append(result).toString();
                }
            }
        } else {
            result = new StringBuffer().append("").append(val).toString();
        }

        return result;
    }


    /** Pushes the current clip rectangle onto the clip stack. */
    private static void pushClip(javax.microedition.lcdui.Graphics g) {
        // Each push stores four ints. Pushes and pops must pair, because popClip blindly steps
        // back four slots.
        clipStack[clipDepth++] = g.getClipX();
        clipStack[clipDepth++] = g.getClipY();
        clipStack[clipDepth++] = g.getClipWidth();
        clipStack[clipDepth++] = g.getClipHeight();
    }


    /**
     * Pops a clip rectangle.
     *
     * @param g graphics to set the clip on, or null to pop without applying
     */
    private static void popClip(javax.microedition.lcdui.Graphics g) {
        // The entry is discarded even when g is null, which lets a caller unwind the stack without
        // changing any clip.
        clipDepth -= 4;
        int h = clipStack[clipDepth + 3];
        int w = clipStack[clipDepth + 2];
        int y = clipStack[clipDepth + 1];
        int x = clipStack[clipDepth + 0];

        if (g != null) {
            g.setClip(x, y, w, h);
        }
    }


    public static int randomRange(int min, int max) {
        // unsigned 32-bit mapped into [min, max]
        return (int) (min + (random.nextInt() + 2147483648L) * (max - min) / 4294967295L);
    }


    /** Returns the app's MIDlet-Version property trimmed, or "" if absent. */
    private static String getAppVersion() {
        String appVersion;
        // getAppProperty returns null when the descriptor lacks the key, which is turned into an
        // empty string here.
        if ((appVersion = midlet.getAppProperty("MIDlet-Version")) != null) {
            return appVersion.trim();
        }
        return "";
    }


    /** Fills the 208x208 area with {@code color}. */
    private static void fillBackground(javax.microedition.lcdui.Graphics g, int color) {
        g.setColor(color);
        // The area is always 208 by 208 pixels from the origin, whatever the actual canvas size.
        g.fillRect(0, 0, 208, 208);
    }


    /**
     * Maps an elapsed-time ratio through a 16.16 fixed-point easing curve.
     *
     * @param delta     numerator (0..{@code length})
     * @param length    denominator
     * @param startValue output value at ratio 0
     * @param endValue   output value at ratio 1
     * @param mode      {@link #EASE_QUAD_IN}, {@link #EASE_QUAD_OUT} or {@link #EASE_SMOOTH};
     *                  any other mode is linear
     * @return the eased value
     */
    private static int easeValue(int delta, int length, int startValue, int endValue, int mode) {
        long fp;
        // 16.16 fixed-point ratio
        int frac = (int) ((((long) delta) << 16) / length);

        // Ratios outside 0..1 are clamped to the start or end value before any curve is applied.
        if (frac < 0) {
            return startValue;
        }
        if (frac > FIX_ONE) {
            return endValue;
        }

        switch (mode) {
            case EASE_QUAD_IN:
                // For frac 16384 (0.25): 16384 * 16384 >> 16 = 4096, which is 0.0625.
                frac = (int) ((((long) frac) * ((long) frac)) >> 16);
                break;
            case EASE_QUAD_OUT:
                // For frac 16384: 65536 - (49152 * 49152 >> 16) = 65536 - 36864 = 28672, which is
                // 0.4375.
                fp = FIX_ONE - (((FIX_ONE - (long) frac) * (FIX_ONE - (long) frac)) >> 16);
                frac = (int) fp;
                break;
            case EASE_SMOOTH:
                if (frac < FIX_ONE >> 1) {
                    // Shifting by 15 instead of 16 doubles the square, so frac 16384 gives 8192
                    // (0.125). The upper half mirrors this so both halves meet at 0.5.
                    fp = ((((long) frac) * ((long) frac)) >> 15);
                } else {
                    fp = FIX_ONE - ((((FIX_ONE - (long) frac) * (FIX_ONE - (long) frac)) >> 16) << 1);
                }
                frac = (int) fp;
                break;
        }

        // Interpolates in 16.16 fixed point: with start 0, end 100 and frac 4096, (100 << 16) *
        // 4096 >> 32 = 6, from 6.25 truncated. Modes that are not matched keep frac unchanged,
        // giving linear interpolation.
        return startValue + (int) ((((long) (endValue - startValue)) << 16) * frac >> 32);
    }


    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for getKeyStates.
        super(false);
        setInstance(this);
        setFullScreenMode(true);
    }


    public final void hideNotify() {
        // Called by the platform when the canvas leaves the screen, for example during an incoming
        // call.
        pauseGame();
    }


    public final void showNotify() {
        resumeGame();
    }


    public final void keyPressed(int keyCode) {
        pressKey(keyCode);
    }


    public final void keyReleased(int keyCode) {
        queueRelease(keyCode);
    }


    /**
     * Auto-repeat events are ignored, so a held key reaches the game only as one press and one
     * release.
     */
    public final void keyRepeated(int keyCode) {}


    public final void run() {
        // Entered when a Thread started on this canvas begins, so gameLoop runs on that thread
        // rather than the UI event thread.
        runFrame();
    }


    private Graphics getCanvasGraphics() {
        // GameCanvas returns the graphics of its off-screen buffer, which becomes visible only
        // after a flush.
        return getGraphics();
    }


    /**
     * Commands are accepted but never acted on.
     */
    public final void commandAction(Command command, Displayable displayable) {}
}
