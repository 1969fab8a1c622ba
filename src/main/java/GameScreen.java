import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas
  implements Runnable, CommandListener
{
  public static long elapsedTime;
  public static long frameTime;
  public static int correctAnswerProb;
  public static int levelIndex;
  public static int mode;
  public static int selectedIndex = -1;
  public static Sprite currentImage;
  public static Animator answerList = new Animator(10);
  public static String[] levelNames;
  public static long elapsedTime2;
  public static long displayDuration;
  public static int slideDirection;
  public static int scrollOffset;
  public static Sprite activeMenu = null;
  public static int cursorX2;
  public static int cursorY;
  public static int selectedItem;
  public static int lastLevel = -1;
  public static int continueIndex;
  public static Animator menuCursor;
  public static int lastKey = -1;
  public static Sprite[] slotSprites = new Sprite[2];
  public static boolean loaded = false;
  public static int cursorPos;
  public static long comboTime;
  public static final int[] comboKeys = { 64, 256, 4096, 16384 };
  public static final int[][] comboSequences = { { 256, 256, 4096, 16384, 64 }, { 256, 256, 4096, 16384, 16384 },
    { 256, 256, 4096, 16384, 4096 }, { 256, 256, 4096, 4096, 4096 }, { 64, 64, 256, 4096, 16384 } };
  public static int[] keyHistory = { 0, 0, 0, 0, 0 };
  public static long startTime;
  public static int gridRows;
  public static boolean paused;
  public static String playerName;
  public static int inputFlags;
  public static String playerName2;
  public static String message;
  public static String[] menuItems;
  public static int hintIndex;
  public static String[] helpLines;
  public static int animStep;
  public static int gridRows2;
  public static String[] slotLabels;
  public static int cursorY2;
  public static int previousMode;
  public static boolean soundOn;
  public static int cursor;
  public static int cursorY3;
  public static int awardIndex;
  public static int awardHighlight;
  public static int awardCount;
  public static int awardSlot;
  public static int awardOffset;
  public static Animator boardSprite;
  public static boolean boardVisible;
  public static String inputText;
  public static Animator awardMenu;
  public static int awardBest;
  public static boolean nameEntered;
  public static boolean firstRun;
  public static int awardValue;
  public static short[] scoreValues;
  public static byte[] bonusFlags;
  public static int[] cardIds;
  public static int[] cardSizes;
  public static short[] snapshotVelX;
  public static short[] snapshotVelY;
  public static short[] hitPoints;
  public static long[] seeds;
  public static int[] frameDelays;
  public static int[] bestScores;
  public static GloftCP midlet;
  public static GameScreen instance;
  public static boolean isPaused;
  public static boolean isLoaded;
  public static boolean animating;
  public static long frameStartTime;
  public static long deltaMs;
  public static long frameTime2;
  public static long startedAt;
  public static int displayRows;
  public static int inputCount;
  public static long lastInputTime;
  public static long keyRepeatDelay;
  public static long lastInputTime2;
  public static boolean exitRequested;
  public static int exitCode;
  public static Graphics screenGraphics;
  public static String labelLine1;
  public static String currentText;
  public static boolean isTutorial;
  public static Sprite arrowSprite2;
  public static Sprite[] rendererPool;
  public static Sprite headerBanner;
  public static Sprite backSprite2;
  public static Sprite fontSmall;
  public static Sprite dialogBox;
  public static Sprite arrowImage;
  public static Sprite cursorSprite;
  public static Sprite backgroundSprite2;
  public static Sprite fontLarge;
  public static Sprite boxSprite;
  public static Sprite buttonImage;
  public static Sprite backSprite3;
  public static Sprite bonusSprite;
  public static Sprite fontBold;
  public static Sprite boardSprite2;
  public static Sprite rightCommand;
  public static Sprite markSprite;
  public static Sprite buttonSprite;
  public static Sprite awardsSprite;
  public static Sprite barSprite;
  public static Sprite iconImage;
  public static Sprite avatarSprite;
  public static Sprite splashSprite;
  public static Sprite itemSpriteA;
  public static Sprite arrowSprite;
  public static Sprite backSprite;
  public static Sprite keySprite;
  public static Sprite backgroundSprite;
  public static Sprite battleLayer;
  public static Sprite dialogLayer;
  public static Sprite finalSprite;
  public static boolean debugVisible;
  public static int savedFlagsBase;
  public static int flagsA;
  public static int flagsB;
  public static int flagsC;
  public static int cellHeight;
  public static int flagsD;
  public static int colIndex;
  public static int cellSize;
  public static int bestRound;
  public static int pendingDrawE;
  public static int rowIndex;
  public static String[] labels;
  public static int gridWidth;
  public static int gridHeight;
  public static int gridX;
  public static int gridY;
  public static int gridCount;
  public static long gridTimer;
  public static int gridState;
  public static Cell[][] cells;
  public static Cell[][] prevCells;
  public static Cell[][] nextCells;
  public static int cellRow;
  public static int cellColumn;
  public static String savedName;
  public static boolean gridChanged;
  public static int cursorX;
  public static int inputCode;
  public static int currentPhase;
  public static Animator leftSprite;
  public static Animator downSprite;
  public static Animator loadingBar;
  public static Animator actionSprite;
  public static Animator animSprite;
  public static Animator pointerSprite;
  public static Animator sparkleAnim;
  public static Animator flashAnim;
  public static Animator particleAnim;
  public static Animator iconAnim;
  public static Animator buttonAnim;
  public static int lastTick;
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
  public static int animTick2;
  public static int maxRoundBet;
  public static int roundBet;
  public static int roundPrize;
  public static int prizeStep;
  public static int timerWidth;
  public static int timerDuration;
  public static int timerStep;
  public static boolean isRoundActive;
  public static int[] roundResults;
  public static Graphics bufferGraphics;
  public static int tickCounter;
  public static boolean buzzerPressed;
  public static int buzzerPlayer;
  public static boolean busyFlag;
  public static int[] playerScores;
  public static int currentStage;
  public static boolean musicEnabled;
  public static boolean vibrationEnabled;
  public static boolean hintsEnabled;
  public static long stageTimer;
  public static boolean roundStarted;
  public static boolean roundEnded;
  public static boolean stageCleared;
  public static final int[][] stageTargets;
  public static final int[][] bonusTargets;
  public static long endTime;
  public static long bonusTime;
  public static int bonusPoints;
  public static int bonusLevel;
  public static int bonusCount;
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
  public static int[] rankPositions;
  public static int menuIndex;
  public static int menuCount;
  public static int[] menuOptions;
  public static int menuTop;
  public static int menuLeft;
  public static int menuWidth;
  public static int menuHeight;
  public static int menuScroll;
  public static Animator menuAnim;
  public static Animator selectAnim;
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
  public static int[] popupOffsets;
  public static int popupPending;
  public static int[] popupSizes;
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
  public static Vector awardList;
  public static String inputBuffer;
  public static boolean japaneseInputMode;
  public static int inputFontSize;
  public static char[] charBuffer;
  public static int lineCount;
  public static int[] charsPerLine;
  public static int[] posY;
  public static String wrappedText;
  public static int screenMode;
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
  public static Sprite cursorBar;
  public static Sprite copyrightSprite;
  public static byte[] rawData;
  public static boolean gameOver;
  public static boolean exitFlag;
  public static int loadStep;
  public static int loadTotal;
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
  public static int glyphWidth;
  public static int glyphSpacing;
  public static int dirtyFlags;
  public static boolean redrawAll;
  public static Sprite shadowSprite;
  public static Animator activeRenderer;
  public static int[] paletteColors;
  public static short[] moduleX;
  public static short[] moduleY;
  public static short[] moduleWidths;
  public static int headerId;
  public static int centerX;
  public static int centerY;
  public static short[] moduleHeights;
  public static int titleId;
  public static int[] usedBits;
  public static int[][] frameTable;
  public static final int[] primaryIds;
  public static final int[] secondaryIds;
  public static int radius;
  public static int[] angleTable;
  public static int[][] arcPoints;
  public static int angle;
  public static int angleStep;
  public static int animTimer;
  public static boolean spinning;
  public static int[] spinValues;
  public static int spinTarget;
  public static int spinIndex;
  public static int fallbackBase;
  public static int itemIndex;
  public static int[][] itemTable;
  public static byte[] resourceBytes;
  public static int resourceLength;
  public static InputStream resourceStream;
  public static int currentSound;
  public static int soundVolume;
  public static int soundLoops;
  public static boolean soundEnabled;
  public static boolean soundPlaying;
  public static Player player;
  public static byte[][] soundData;
  public static int[] soundIds;
  public static int[] soundQueue;
  public static byte lastSoundIndex;
  public static byte[] saveBuffer;
  public static Sprite loadingSprite;
  public static String[][] stringTables;
  public static byte[] defaultPalette;
  public static Random random;
  public static int clipDepth;
  public static int[] clipStack;

  static
  {
    int[] bitValues = { 0, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32 };
    paused = false;
    playerName2 = "NAME";
    boardSprite = null;
    boardVisible = false;
    awardMenu = new Animator();
    awardBest = -1;
    nameEntered = false;
    firstRun = false;
    scoreValues = new short[5];
    bonusFlags = new byte[5];
    cardIds = new int[5];
    cardSizes = new int[5];
    snapshotVelX = new short[5];
    snapshotVelY = new short[5];
    hitPoints = new short[5];
    seeds = new long[5];
    frameDelays = new int[5];
    bestScores = new int[5];
    keyRepeatDelay = 2000L;
    isTutorial = true;
    int[] keyOrder = { 5, 4, 0, -1 };
    rendererPool = new Sprite[6];
    barSprite = null;
    iconImage = null;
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
    savedFlagsBase = 0;
    flagsA = 0;
    flagsB = 0;
    flagsC = 0;
    cellHeight = 0;
    flagsD = 0;
    colIndex = 0;
    cellSize = 0;
    bestRound = 0;
    pendingDrawE = 0;
    labels = null;
    leftSprite = new Animator();
    downSprite = new Animator();
    loadingBar = new Animator();
    actionSprite = new Animator();
    new Animator(20);
    pointerSprite = new Animator(10);
    sparkleAnim = new Animator(10);
    flashAnim = new Animator(10);
    particleAnim = new Animator(20);
    iconAnim = new Animator(10);
    buttonAnim = new Animator(10);
    animTick2 = 1;
    maxRoundBet = 1;
    timerWidth = 200;
    timerDuration = 300;
    timerStep = 10;
    isRoundActive = false;
    roundResults = null;
    busyFlag = false;
    playerScores = new int[2];
    musicEnabled = true;
    vibrationEnabled = true;
    hintsEnabled = true;
    roundStarted = false;
    roundEnded = false;
    stageCleared = false;
    stageTargets = new int[][] { { 50, 55, 60, 65, 70, 75, 80, 90, 100 }, { 60, 70, 75, 80, 90, 100, 110, 120, 125 } };
    bonusTargets = new int[][] { { 65, 70, 75, 80, 90, 100 }, { 80, 90, 100, 110, 120, 125 } };
    rankingShown = false;
    rankPositions = new int[] { 0, 0 };
    menuAnim = new Animator();
    selectAnim = new Animator();
    menuOpen = false;
    menuClosing = false;
    dialogChoice = -1;
    dialogDefault = -1;
    dialogText = null;
    popupId = -1;
    popupOffsets = new int[] { 0, 0 };
    popupPending = -1;
    popupSizes = new int[] { 0, 0 };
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
    japaneseInputMode = true;
    inputFontSize = 1;
    charsPerLine = new int[6];
    posY = new int[6];
    redrawAll = true;
    activeRenderer = new Animator();
    headerId = -1;
    titleId = -1;
    usedBits = new int[10];
    primaryIds = new int[] { 269156352, 269156353, 269156354, 269156355, 269156356, 269156357, 269156358, 269156359,
      269156360, 269156361, 269287424, 269287425, 269287426, 269287427, 269287428, 269287429, 269287430,
      269287431, 269287432, 269287433, 269418496, 269418497, 269418498, 269418499, 269418500, 269418501,
      269418502, 269418503, 269418504 };
    secondaryIds = new int[] { 269221888, 269221889, 269221890, 269221891, 269221892, 269221893, 269221894, 269221895,
      269221896, 269221897, 269352960, 269352961, 269352962, 269352963, 269352964, 269352965, 269352966,
      269352967, 269352968, 269352969, 269484032, 269484033, 269484034, 269484035, 269484036, 269484037,
      269484038, 269484039, 269484040 };
    arcPoints = null;
    spinValues = new int[5];
    spinTarget = -1;
    currentSound = -1;
    soundEnabled = true;
    soundPlaying = false;
    soundIds = new int[] { 3, 4, 5, 6, 7, 8, 9, 10 };
    soundQueue = new int[10];
    lastSoundIndex = -1;
    stringTables = new String[66][];
    defaultPalette = loadDefaultData();
    random = new Random();
    clipStack = new int[32];
  }

  private static void resetSelection()
  {
    selectedIndex = -1;
  }

  private static void startRound()
  {
    configureRound(false);
  }

  private static void configureRound(boolean useMessageScale)
  {
    elapsedTime = 0L;
    int level = getLives();
    int cardIdx = difficultyOf(currentStage);
    int lenIdx = phraseLengthClass(getString(getLevelIndex()));

    frameTime = 8000 + -1000 * level + 2000 * cardIdx + 2000 * lenIdx;
    correctAnswerProb = 400 + -100 * cardIdx + 125 * level;

    if (useMessageScale) frameTime /= 3L;

    new StringBuffer().append("Level:").append(level).toString();
    new StringBuffer().append("Diff:").append(cardIdx).toString();
    new StringBuffer().append("Len:").append(lenIdx).toString();
    new StringBuffer().append("m_timeToPressBuzzer:").append(frameTime).toString();
    new StringBuffer().append("m_correctAnswerProb:").append(correctAnswerProb).toString();
  }

  private static void advanceElapsed()
  {
    elapsedTime += deltaMs;
  }

  private static boolean isTimeUp()
  {
    return elapsedTime > frameTime;
  }

  private static String pickAnswerText()
  {
    if (mode == 0) {
      int roll = randomRange(0, 1000);
      if (roll < correctAnswerProb) {
        return currentPhraseText();
      }

      // pick a wrong answer that differs from the previous one
      int cardIdx = 0;
      do
      {
        cardIdx = fallbackBase + randomRange(0, 4);
      }while (cardIdx == selectedIndex);

      selectedIndex = cardIdx;

      return getString(cardIdx);
    }if (mode == 1) {
      return getString(fallbackBase + 3);
    }
    return currentPhraseText();
  }

  private static Sprite loadImage(int imageId, int cropMask)
  {
    return loadImage(imageId, cropMask, false);
  }

  private static Sprite loadResource(String resName, int maxLen)
  {
    byte[] arr = null;
    try {
      InputStream is = "".getClass().getResourceAsStream(resName);
      arr = new byte[maxLen];
      is.read(arr, 0, maxLen);
      is.close();
    } catch (Exception e) {
    }
    if (arr != null) {
      Sprite s = new Sprite();
      s.load(arr, 0);
      return s;
    }
    return null;
  }

  private static Sprite loadImage(int imageId, int cropMask, boolean flipAll)
  {
    if (cropMask == -1) cropMask = 16777215;
    readResource(imageId);

    Sprite sprite = new Sprite();
    sprite.load(resourceBytes, 0);

    if (!flipAll) {
      // build only the palettes whose bit is set in the mask
      for (int bit = 0; bit < sprite.paletteCount; bit++) {
        if ((cropMask & 1 << bit) != 0) {
          sprite.buildCache(bit, 0, -1, -1);
        }
      }
      sprite.clearData();
    }
    return sprite;
  }

  private static void setStateReady()
  {
    cursorX2 = 1;
  }

  private static void setStateDone()
  {
    cursorX2 = 4;
  }

  private static void updateGame() {
    elapsedTime2 += deltaMs;
    if (currentImage != null) {
      answerList.animate(currentImage, true);

      if (!isFixed())
      {
        if (slideDirection == 0)
        {
          scrollOffset += 16;
          if (scrollOffset > 4) scrollOffset = 4;
        } else {
          scrollOffset -= 16;
          if (scrollOffset < 163) scrollOffset = 163;
        }
      }
    }
    if ((cursorY & 0x80) == 0) {
      if (isKeyDown(140292) && elapsedTime2 > 500L && isSticky() && cursorX2 == 0) {
        setStateReady();
        setFlag(1023);
      }
    }
    else if (isKeyDown(520))
    {
      selectedItem = 0;
    }
    else if (isKeyDown(2064))
    {
      selectedItem = 1;
    }
    else if (isKeyDown(132096) && elapsedTime2 > 500L && isSticky() && cursorX2 == 0)
    {
      setStateReady();
      setFlag(1023);
    }

    if ((isFixed()) && (elapsedTime2 > displayDuration))
    {
      answerList.setAnimation(0);
    }

    if (cursorX2 != 0)
      cursorX2 += 1;
  }

  private static void drawLevelMenu()
  {
    if ((cursorY & 0x40) != 0) return;

    Graphics g = screenGraphics;
    int y = 106;
    if ((cursorY & 0x10) != 0) y = 70;

    int x = 81 + (fontLarge
      .getFrameWidth(0) >>
      1);
    int top = y + (fontLarge.getFrameHeight(0) >> 1);

    int length = levelNames.length - 1;
    if (lastLevel > length)
    {
      if ((cursorY & 0x10) != 0) setScoreA(14); else colIndex |= 1;
    }
    lastLevel = length;

    if ((cursorY & 0x80) != 0) length += 2;
    if (length > 6) length = 6;
    int sh = 24 + 9 * length;
    int sindex = 3 + length;

    fillClippedRect(g, -1610612736, x, top, 113, sh);
    fontLarge.paintFrame(g, sindex, 81, y, 0);

    g.setClip(x, top, 113, sh);

    int fx = x + 56;
    int fy = top + (sh >> 1);

    int fh = (getLineHeight() + getLineSpacing()) * levelNames.length;

    int tcy = fy - (fh >> 1);
    if ((cursorY & 0x80) != 0) tcy -= 1 * getLineHeight();

    selectRenderer(1);
    setRendererStyle(0);
    drawAllStringLines(g, levelNames, fx, tcy, 3);

    g.setClip(0, 0, 208, 208);
    if (((cursorY & 0x80) == 0) && 
      (System.currentTimeMillis() % 1000L < 500L)) {
      drawString(g, "\u0002\u00fc", fx, tcy + fh, 3);
    }

    int bx = x + 37;
    int bx2 = x + 75;
    int by = tcy + (fh + getLineHeight());
    if ((cursorY & 0x80) != 0) {
      // the selected choice blinks
      setRendererStyle(selectedItem == 0 ? 2 : 0);
      if ((selectedItem != 0) || (System.currentTimeMillis() % 500L >= 250L)) {
        drawString(g, getString(2), bx, by, 3);
      }
      setRendererStyle(selectedItem == 1 ? 2 : 0);
      if ((selectedItem != 1) || (System.currentTimeMillis() % 500L >= 250L))
        drawString(g, getString(3), bx2, by, 3);
    }
  }

  private static boolean isActive() {
    if (cursorX2 > 3) return false;
    if ((!isFixed()) && (elapsedTime2 > displayDuration + 50L))
      return false;
    return true;
  }

  private static void drawAnswers(Graphics g) {
    if (!isActive()) {
      activeMenu = null;
      return;
    }

    if (levelNames != null) {
      fillClippedRect(screenGraphics, -2139062144, 0, 145, 208, 45);

      selectRenderer(1);
      int ty = 167 - levelNames.length * (getLineHeight() + getLineSpacing()) / 2;
      int tx = 0;
      if ((currentImage == null) || (isFixed()))
        tx = 104;
      else if (slideDirection != 0)
        tx = 0 + 81;
      else {
        tx = 126;
      }
      drawAllStringLines(g, levelNames, tx, ty, 3);
    }

    if ((currentImage != null) && (!isFixed())) {
      answerList.draw(g, currentImage, scrollOffset, 145, 0);
    }
  }

  private static void drawPreview(Graphics g)
  {
    if (!isActive()) {
      activeMenu = null;
      return;
    }
    if (currentImage != null)
    {
      if ((cursorY & 0x10) != 0) answerList.draw(g, currentImage, scrollOffset, 64, 0); else if (peekState() == 22) answerList.draw(g, currentImage, scrollOffset, 116, 0); else
        answerList.draw(g, currentImage, scrollOffset, 106, 0);
    }
  }
}
