import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
   public static long launchTime;
   public static int activeMenu = -1;
   public static Sprite activeSprite;
   public static Animator menuAnimator = new Animator(10);
   public static String[] levelNames;
   public static long lastUpdateTime;
   public static int selection;
   public static Sprite overlaySprite = null;
   public static int cursorX;
   public static int cursorY;
   public static int itemCount;
   public static int pendingState = -1;
   public static int scrollOffset;
   public static Animator titleAnimator;
   public static int previousState = -1;
   public static Sprite[] iconSprites = new Sprite[2];
   public static boolean soundEnabled = false;
   public static int volume;
   public static final int[] cornerKeyFlags = {64, 256, 4096, 16384};
   public static final int[][] keyLayouts = {{256, 256, 4096, 16384, 64}, {256, 256, 4096, 16384, 16384},
         {256, 256, 4096, 16384, 4096}, {256, 256, 4096, 4096, 4096}, {64, 64, 256, 4096, 16384}};
   public static int[] keyCounters = {0, 0, 0, 0, 0};
   public static int textLength;
   public static String inputText;
   public static int inputCursor;
   public static String playerName;
   public static String opponentName;
   public static int nameIndex;
   public static String[] messages;
   public static int messageIndex;
   public static int round;
   public static String[] phrases;
   public static int textX;
   public static int textY;
   public static int textWidth;
   public static int textHeight;
   public static int stage;
   public static int lives;
   public static int targetY;
   public static int targetX;
   public static boolean showHints;
   public static boolean vibrationEnabled;
   public static boolean musicEnabled;
   public static short[] slotStates;
   public static byte[] slotFlags;
   public static int[] slotScores;
   public static int[] slotMoney;
   public static short[] slotLevels;
   public static short[] slotRounds;
   public static short[] slotPhrases;
   public static long[] slotTimes;
   public static int[] slotBonuses;
   public static int[] slotTotals;
   public static GloftCP midlet;
   public static GameScreen instance;
   public static boolean started;
   public static boolean paused;
   public static boolean animating;
   public static long frameStartTime;
   public static long frameTime;
   public static long elapsedTime;
   public static long paintStartTime;
   public static int frameCount;
   public static int fps;
   public static long fpsSampleStart;
   public static long fpsInterval;
   public static long lastFrameTime;
   public static boolean showFps;
   public static int paintCount;
   public static Graphics screenGraphics;
   public static String labelLine1;
   public static String currentText;
   public static boolean tutorialEnabled;
   public static Sprite backSprite2;
   public static Sprite fontSmall;
   public static Sprite buttonImage;
   public static Sprite popupSprite;
   public static Sprite markSprite;
   public static Sprite buttonSprite;
   public static Sprite backgroundSprite;
   public static int firstTotalShown;
   public static int fourthTotalShown;
   public static int thirdTotalShown;
   public static int secondTotalShown;
   public static int fifthTotalShown;
   public static int firstTotal;
   public static int fourthTotal;
   public static int thirdTotal;
   public static int secondTotal;
   public static int fifthTotal;
   public static int introStep;
   public static int stepIndex;
   public static long stepTime;
   public static int gameState;
   public static Tile[][] leftBoard;
   public static Tile[][] nextGrid;
   public static Tile[][] gridCells;
   public static int subState;
   public static int columnIndex;
   public static String answerText;
   public static boolean answeredCorrectly;
   public static int hintIndex;
   public static int levelIndex;
   public static int selectedCell;
   public static Animator leftSprite;
   public static Animator downSprite;
   public static Animator loadingBar;
   public static Animator actionSprite;
   public static Animator moveSprite;
   public static Animator tabSprite;
   public static int hintCount;
   public static int bonusCount;
   public static int wheelIndex;
   public static int timeRemaining;
   public static int timeLimit;
   public static int cursorTileX;
   public static int lastColumn;
   public static int cameraX;
   public static int cameraY;
   public static int revealedCount;
   public static int spinCount;
   public static int normalTimeLimit;
   public static int bonusTimeLimit;
   public static boolean bonusActive;
   public static int wheelAngle;
   public static int wheelSpeed;
   public static boolean spinning;
   public static int[] playerMoney;
   public static int selectedAnswer;
   public static boolean hasPendingNotice;
   public static boolean isFirstRound;
   public static boolean hasBonusRound;
   public static boolean showIntro;
   public static final int[][] boardLayouts;
   public static long startMillis;
   public static int bonusSteps;
   public static int bonusTotal;
   public static long bonusTime;
   public static int bestScore;
   public static int hintsUsed;
   public static int skipsUsed;
   public static int freezeTime;
   public static int bonusEarned;
   public static int campaignIndex;
   public static String separator;
   public static int streak;
   public static int highlightIndex;
   public static int misses;
   public static int newRank;
   public static int hitStreak;
   public static int[] lifelineStates;
   public static boolean leftAvailable;
   public static boolean rightAvailable;
   public static Vector awardList;
   public static boolean needsRedraw;
   public static String allowedChars;
   public static int keysPressed;
   public static int keysHeld;
   public static int keysReleased;
   public static int lastKey;
   public static int lastKeyAge;
   public static boolean soundDefault;
   public static int[] highScoreRanks;
   public static boolean menuFocused;
   
   private static void resetGame() {
      shutdown();
   }
   
   private static void initDefaults() {
      playerName = "NAME";
      stage = 0;
      lives = 0;
      round = 0;
      bestScore = 0;
      campaignIndex = 0;
      highScoreRanks = null;
      resetStorage(-1);
      writeRecordSection(0, soundDefault);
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
         slotStates[section] = -1;
         slotFlags[section] = 0;
         slotScores[section] = 0;
         slotMoney[section] = 0;
         slotLevels[section] = 0;
         slotRounds[section] = 0;
         slotPhrases[section] = 0;
         slotTimes[section] = 0L;
         slotBonuses[section] = 0;
         slotTotals[section] = 0;
      }
   }
   
   private static int getStage() {
      return stage;
   }
   
   private static void setStage(int stage1) {
      stage = stage1;
   }
   
   private static int getLives() {
      return lives;
   }
   
   private static void setLives(int lives1) {
      lives = lives1;
   }
   
   private static int getRound() {
      return round;
   }
   
   private static void setRound(int round1) {
      round = round1;
   }
   
   private static void updateLabels(int keyA, int keyB) {
      String newLabelLine1 = "";
      if (keyA != -1) {
         newLabelLine1 = getString(keyA);
      }
      String newCurrentText = "";
      if (keyB != -1) {
         newCurrentText = getString(keyB);
      }
      if (labelLine1 != newLabelLine1 || currentText != newCurrentText) {
         labelLine1 = newLabelLine1;
         currentText = newCurrentText;
      }
   }
   
   private static String roundName(int slot) {
      short slotState;
      if ((slotState = slotStates[slot]) == 256) {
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
   
   private static void setInstance(GameScreen instance1) {
      instance = instance1;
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
   
   private static void requestPause() {
      pauseGame();
   }
   
   private static void resumeGame() {
      if (paused) {
         startRound2(peekState());
         paintPause(screenGraphics, 0);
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
         paintFrame(instance.storeTile());
         ((GameCanvas)instance).flushGraphics();
         long inerval = (long)50;
         if ((inerval = Math.max((long)0, inerval - (System.currentTimeMillis() - previousTime))) >= (long)0) {
            try {
               Thread.sleep(inerval);
            }
            catch (InterruptedException e1) {
            }
         }
         Display.getDisplay(midlet).callSerially(instance);
      }
   }
   
   private static void paintFrame(Graphics g) {
      frameStartTime = System.currentTimeMillis();
      frameTime = frameStartTime - lastFrameTime;
      lastFrameTime = frameStartTime;
      elapsedTime += frameTime;
      screenGraphics = g;
      screenGraphics.setClip(0, 0, 208, 208);
      keysHeld |= keysPressed;
      paintStartTime = System.currentTimeMillis();
      drawFrameInfo(peekState(), 1);
      paintCount++;
      if (showFps) {
         screenGraphics.setColor(0);
         screenGraphics.fillRect(162, 8, 36, 24);
         screenGraphics.setColor(0xFFFFFF);
         screenGraphics.drawRect(162, 8, 36, 24);
         screenGraphics.setColor(0xFF00);
         screenGraphics.drawString(new StringBuffer().append("").append(fps).toString(), 166, 12, 0);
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
      popupSprite = null;
      runGarbageCollection();
   }
   
   private static void initBoards() {
      leftBoard = createCells(3, 2);
      nextGrid = createCells(3, 2);
      gridCells = createCells(5, 5);
      resetWordList();
      setInputText("");
   }
   
   private static void applyLevelData(int col) {
      updateCells(leftBoard);
      for (int x = 0; x < leftBoard.length; x++) {
         for (int y = 0; y < leftBoard[x].length; y++) {
            leftBoard[x][y].value = boardLayouts[col][y * leftBoard.length + x];
         }
      }
   }
   
   private static boolean isAnswerReady() {
      if (columnIndex == 0 && leftSprite.isFinished() || columnIndex == 1 && downSprite.isFinished()) {
         return true;
      }
       return false;
   }
   
   private static int getLevelIndex() {
      return levelIndex;
   }
   
   private static String buildLabel(int key) {
      if (key == 0) {
         return new StringBuffer().append("\u0001\u0005").append(playerName).append("\u0001\0").toString();
      }
      return new StringBuffer().append("\u0001\u0003").append(opponentName).append("\u0001\0").toString();
   }
   
   private static void resetBoard() {
      updateCells(leftBoard);
      updateCells(nextGrid);
      initCellLabels(gridCells);
      selectedAnswer = -1;
      selectedCell = -1;
      answeredCorrectly = false;
      stepTime = 0L;
      gameState = 0;
      hintCount = 0;
      spinCount = 0;
      bonusCount = 0;
      timeRemaining = 0;
      stepIndex = 0;
      leftSprite.mode = 1;
      leftSprite.setTarget(3);
      downSprite.setTarget(0);
      actionSprite.setTarget(0);
      loadingBar.setTarget(0);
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
      wheelIndex = 0;
      bonusSteps = 0;
      bonusTotal = 0;
      bonusTime = 0L;
      newRank = -1;
      highlightIndex = -1;
      hitStreak = 0;
      tabSprite.setTarget(4);
      columnIndex = 0;
      moveSprite.setTarget(-1);
      hintsUsed = 0;
      skipsUsed = 0;
      freezeTime = 0;
      bonusEarned = 0;
      streak = 0;
      misses = 0;
      newRank = -1;
      selectRenderer(1);
      resetKeys();
      needsRedraw = true;
      setLineWidth(1);
      if (showIntro) {
         markSprite = loadImage(327680, 15);
         initDeck(true);
         if (campaignIndex == 0 && tutorialEnabled) {
            handleCommand(2048);
         } else {
            handleCommand(2049);
         }
      } else {
         menuFocused = false;
         handleCommand(0);
         if (restoreSnapshot(getLives())) {
            startMillis = System.currentTimeMillis();
         }
      }
      separator = getString(82);
      firstTotal = 0;
      firstTotalShown = 0;
      fourthTotal = 0;
      fourthTotalShown = 0;
      thirdTotal = 0;
      thirdTotalShown = 0;
      secondTotal = 0;
      secondTotalShown = 0;
      fifthTotal = 0;
      fifthTotalShown = 0;
   }
   
   private static Tile[][] createCells(int width, int height) {
      Tile cells[][] = new Tile[width][height];
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[x][y] = new Tile();
          }
      }
      return cells;
   }
   
   private static void updateCells(Tile cells[][]) {
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[x][y].clear();
          }
      }
      Tile.cachedImage = null;
   }
   
   // Clears a square grid and labels its cells 'A', 'B', ... column by column.
   private static void initCellLabels(Tile cells[][]) {
      char label = 'A';
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              cells[y][x].clear();
              cells[y][x].label = label;
              label++;
          }
      }
      lastColumn = 0;
      cursorTileX = 0;
      cameraY = 0;
      cameraX = 0;
      Tile.cachedImage = null;
   }
   
   private static void handleCommand(int command) {
      setFlag(1023);
      stepIndex = 0;
      gameState = command;
      stepTime = 0L;
      subState = 0;
      switch (command) {
          case 263:
          case 514:
          case 774:
          case 1028:
          case 2052:
              beginInput("", 255);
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
              backSprite2 = null;
              fontSmall = null;
              buttonSprite = null;
              introStep = 0;
              break;
          case 259:
              hintIndex = 0;
              break;
      }
   }
   
   private static boolean isAnswerCorrect() {
      String playerAnswer;
      if ((playerAnswer = currentPhraseText()).equals(answerText)) {
         return true;
      }
      return false;
   }
   
   private static int countActiveCells(Tile cells[][]) {
      int count = 0;
      for (int x = 0; x < cells.length; x++) {
          for (int y = 0; y < cells[x].length; y++) {
              if (cells[x][y].isFilled()) {
                  count++;
              }
          }
      }
      return count;
   }
   
   private static boolean isTimedOut(int answer, long timeoutFlag) {
      if (answer == stepIndex && stepTime > timeoutFlag) {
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
   
   private static void advanceRound() {
      stepIndex++;
      stepTime = 0L;
   }
   
   private static int getTimeLimit() {
      if (bonusActive) {
         return bonusTimeLimit;
      }
      return normalTimeLimit;
   }
   
   private static int computeScore() {
      int currentLives = getLives();
      int phraseType = phraseLengthClass(getString(levelIndex));
      int score = 40 * 1000 + 1000 * 10 * phraseType + -500 * 10 * currentLives;
      new StringBuffer("Level:").append(currentLives).toString();
      new StringBuffer("Len:").append(phraseType).toString();
      new StringBuffer("AnswerTime:").append(score).toString();
      return score;
   }
   
   private static void setTimer(int value) {
      timeRemaining = value;
      timeLimit = value;
   }
   
   // Counts the timer down unless it is frozen; when it runs out, switches to the given state.
   private static boolean tickTimer(int answer) {
      if (freezeTime > 0) {
         return true;
      }
      timeRemaining = (int)(timeRemaining - frameTime);
      if (timeRemaining < 0) {
         handleCommand(answer);
         return false;
      }
      return true;
   }
   
   private static void setFirstTotal(int value) {
      firstTotal = value;
      firstTotalShown = value;
   }
   
   private static void setSecondTotal(int value) {
      secondTotal = value;
      secondTotalShown = value;
   }
   
   private static void setThirdTotal(int value) {
      thirdTotal = value;
      thirdTotalShown = value;
   }
   
   private static void setFourthTotal(int value) {
      fourthTotal = value;
      fourthTotalShown = value;
   }
   
   private static void setFifthTotal(int value) {
      fifthTotal = value;
      fifthTotalShown = value;
   }
   
   private static boolean isValidInput(String s) {
      if (s.compareTo("") == 0) {
         return true;
      }
      boolean result = true;
      for (int i = 0; i < s.length(); i++) {
         char c1;
         if ((c1 = s.charAt(i)) != ' ') {
            if (allowedChars.indexOf(c1) == -1) {
                result = false;
                break;
            } 
         }
      }
      return result;
   }
}
