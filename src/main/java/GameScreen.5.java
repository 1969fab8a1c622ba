/*
 * Runs one frame of the whole game flow as a single state machine, with every piece of state
 * shared between frames kept in the static fields below. stepState switches on inputCode, and the
 * high byte of that code groups related cases: 0x01xx, 0x02xx/0x03xx, 0x04xx, 0x05xx/0x06xx,
 * 0x07xx and 0x08xx. Inside a case, isTimedOut(index, delay) selects the current sub-step,
 * advanceRound moves on to the next index, and handleCommand names the case to run from then on.
 * Cases load round sprites, pick cards and phrases, check answers, credit playerMoney and write
 * the saved record sections. After the switch the method always runs the shared per-frame updates.
 */
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// Static game state and the per-frame state machine that drives menus, rounds, awards and messages.
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    // field declarations
    public static long frameTime;
    public static int correctAnswerProb;
    public static int selectedItem;
    public static int selectedIndex = -1;
    public static Sprite currentImage;
    public static Animator answerList = new Animator(10);
    public static long elapsedTime2;
    public static int scrollOffset;
    public static Sprite activeMenu = null;
    public static int cursorX2;
    public static int cursorY;
    public static int continueIndex;
    public static int lastLevel = -1;
    public static int frameCounter;
    public static int lastKey = -1;
    public static int cursorPos;
    /**
     * Five rows of five entries each, where every entry is a single bit value. Each row is the
     * same length as keyHistory, so a row can be compared position by position with the five-slot
     * history. The table is declared final, but only the outer reference is final; the inner
     * arrays can still be changed.
     */
    public static final int[][] comboSequences = {{256, 256, 4096, 16384, 64}, {256, 256, 4096, 16384, 16384},
            {256, 256, 4096, 16384, 4096}, {256, 256, 4096, 4096, 4096}, {64, 64, 256, 4096, 16384}};
    /**
     * Five-slot history, as long as each row of comboSequences. It starts out all zero.
     */
    public static int[] keyHistory = {0, 0, 0, 0, 0};
    public static int animFrame;
    public static String playerName;
    public static int hintIndex;
    public static String playerName2;
    public static String message;
    public static int awardIndex;
    public static String[] helpLines;
    public static int animStep;
    public static int gridRows;
    public static int cursorY2;
    public static int previousMode;
    public static int cursor;
    public static int cursorY3;
    public static int awardSlot;
    public static int awardHighlight;
    public static int awardCount;
    public static Animator boardSprite;
    public static int awardBest;
    public static boolean nameEntered;
    public static boolean firstRun;
    public static int lives;
    public static short[] scoreValues;
    public static byte[] bonusFlags;
    public static int[] cardIds;
    public static int[] frameDelays;
    public static int[] bestScores;
    public static GloftCP midlet;
    public static boolean isPaused;
    public static boolean isLoaded;
    public static long frameStartTime;
    /**
     * Milliseconds for the current frame. stepState adds this value to totalTime on every pass
     * that is not cut short by the exit key. It also adds it to stageTimer while a round is active
     * in case 0x0203.
     */
    public static long deltaMs;
    public static int displayRows;
    public static int bonusLevel;
    public static long lastInputTime2;
    public static int animTick;
    public static String currentText;
    public static boolean isTutorial;
    public static Sprite headerBanner;
    public static Sprite backSprite2;
    public static Sprite fontSmall;
    public static Sprite dialogBox;
    public static Sprite arrowImage;
    public static Sprite cursorSprite;
    public static Sprite backgroundSprite2;
    public static Sprite buttonImage;
    public static Sprite bonusSprite;
    public static Sprite fontBold;
    public static Sprite markSprite;
    public static Sprite buttonSprite;
    public static Sprite barSprite;
    public static Sprite itemSpriteA;
    public static Sprite arrowSprite;
    public static Sprite backSprite;
    public static Sprite keySprite;
    public static Sprite backgroundSprite;
    public static Sprite battleLayer;
    public static Sprite dialogLayer;
    public static Sprite finalSprite;
    public static int flagsA;
    public static int flagsB;
    public static int flagsC;
    public static int flagsD;
    public static int colIndex;
    public static int cellSize;
    public static int bestRound;
    public static int cursorX;
    public static String[] labels;
    public static int slideX;
    public static int animCounter;
    public static int rowCount;
    public static int mapOffsetY;
    public static int debugCode;
    /**
     * Running sum of deltaMs. A frame that leaves early through the 524288 key branch does not add
     * its delta.
     */
    public static long totalTime;
    /**
     * Current state of the machine; it is the value the switch in stepState dispatches on. The
     * high byte groups related cases: for example 0x0304 & 0xFF00 gives 0x0300. Case 0x0304 relies
     * on this test.
     */
    public static int inputCode;
    public static Tile[][] leftBoard;
    public static Tile[][] nextGrid;
    /**
     * Board of Tile cells for the 0x04xx cases, indexed [cameraY][cameraZoom]. The setup loops
     * write 5 rows by 5 columns, and cell [2][2] gets its own mark value of 255.
     */
    public static Tile[][] gridCells;
    /**
     * Which side is acting. Phase 0 advances on key 132096, phase 1 advances through isTimedOut
     * with a 2000 ms argument, and case 0x0203 also handles -1. It indexes playerMoney and
     * pickCounts, so only 0 and 1 are valid there.
     */
    public static int currentPhase;
    public static String answerText;
    /**
     * Outcome flag that the answer cases read after checkAnswer and submitKey. When it is true,
     * they credit the prize, play animation 7 and show string 4128867. When it is false, they play
     * animation 6 and take the miss path.
     */
    public static boolean flipKey;
    /**
     * Bit set tested against 3 in case 0x0109. This method only ever ORs in bit 1, in case 0x0108,
     * and it clears the value to 0 in 0x0109 and 0x0206.
     */
    public static int exitCode;
    public static int lastTick;
    public static int menuIndex;
    public static Animator leftSprite;
    public static Animator loadingBar;
    public static Animator actionSprite;
    public static Animator activeWindow;
    public static Animator moveSprite;
    public static Animator tabSprite;
    public static Animator countdownBar;
    public static Animator moneyBar;
    public static int idleTicks;
    public static int gridWidth;
    /**
     * Incremented when a card is won in case 0x0205, and cleared in case 0x0300. It is also used
     * modulo stageSizes.length to pick level data, and it is compared with animTick2 and
     * maxRoundBet to choose the next case.
     */
    public static int consecutiveLosses;
    public static int cursorTileX;
    /**
     * Row index of the grid cursor in the 0x0402 navigation. It wraps between 0 and
     * gridCells.length - 1.
     */
    public static int cameraY;
    /**
     * Column index of the grid cursor. It wraps between 0 and gridCells[0].length - 1, and it is
     * paired with cameraY when indexing gridCells.
     */
    public static int cameraZoom;
    /**
     * Row of the last cell marked on a win in case 0x0405. On a miss, cameraY is restored from
     * this value.
     */
    public static int dirtyFlags;
    /**
     * Column of the last cell marked on a win, the partner of dirtyFlags. On a miss it is copied
     * back into cameraZoom.
     */
    public static int lastColumn;
    public static int selectedRound;
    public static int animTick2;
    public static int maxRoundBet;
    public static int choicePending;
    /**
     * Tile value captured in case 0x0102 from Tile.selected.value. In case 0x0109 it is both the
     * amount shown in place of XXX and the sum added to playerMoney[currentPhase] on a win.
     */
    public static int buttonRepeat;
    public static int bonusValue;
    public static int entryFee;
    public static boolean hasChoice;
    public static int[] effectTable;
    /**
     * Run of consecutive phase-0 wins. The 0x0109 and 0x0307 cases increment it in phase 0 and
     * reset it to 0 otherwise. At 3 or 5 they branch to 0x0700, and 0x0700 resets it only at 5, so
     * the run continues 4, 5 after the first message.
     */
    public static int tickCounter;
    public static boolean answerCorrect;
    public static int roundWinnings;
    public static boolean isRoundActive;
    /**
     * Money per side. Index 0 is the side named by playerName2 and index 1 is the one named by
     * message, as the PCNAME and NPCNAME replacements show. Case 0x0604 compares the two entries
     * to choose between cases 0x0500 and 0x040A.
     */
    public static int[] playerMoney;
    public static int currentStage;
    public static boolean hasPendingNotice;
    public static boolean isFirstRound;
    public static boolean hasBonusRound;
    /**
     * Milliseconds accumulated in case 0x0203 while a round is active. Each time it passes 1000
     * and cells are still active, one cell is picked and 1000 is subtracted, so the remainder
     * carries over. For example, with a deltaMs of 50 that is one pick every 20 frames.
     */
    public static long stageTimer;
    public static boolean busyFlag;
    public static boolean showingResult;
    public static boolean roundStarted;
    /**
     * Only its length is used here, as the modulus that keeps the applyLevelData index in range.
     * For example, with 3 rows and consecutiveLosses of 7, the index is 7 % 3 = 1.
     */
    public static final int[][] stageSizes;
    public static long startMillis;
    public static long endTime;
    public static int bonusPoints;
    public static int dirtyFlag;
    /**
     * Fastest answer time, computed as roundEnd - roundStart. A value of 0 means no time has been
     * recorded yet, so the first win always sets it. After that a win replaces it only with a
     * strictly smaller time.
     */
    public static long bestTime;
    public static long roundStart;
    public static long roundEnd;
    public static int bestScore;
    public static String[] helpLines2;
    /**
     * Frame counter for the countdown pattern. A step increments it each pass and starts
     * countdownBar once it exceeds 4; a later step keeps counting and moves on once it exceeds 8.
     * Presetting it to 3 or 4 shortens the first wait.
     */
    public static int attempts;
    public static String[] menuLabels;
    public static int animTimer;
    public static int animSteps;
    /**
     * Per-side miss counts for the 0x030x cases, indexed by currentPhase. Case 0x0302 resets both
     * entries together with bonus before a new card.
     */
    public static int[] pickCounts;
    public static int bonus;
    public static int campaignIndex;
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
    public static Animator answerSprite;
    public static int elapsed;
    public static int highlightIndex;
    /**
     * Fixed-point value with 16 fraction bits. Case 0x0601 adds 32768 (one half) per frame and
     * waits until fadeLevel >> 16 exceeds 63, which happens after 128 frames: 128 * 32768 = 64 <<
     * 16.
     */
    public static int fadeLevel;
    public static String[] creditLines;
    public static int newRank;
    /**
     * Counts passes through case 0x0109 step 6 where there was no win and exitCode was 3. At 4 it
     * leaves for case 0x0300, and a win resets it to 0 in step 0.
     */
    public static int hitStreak;
    public static int animTicks;
    public static int highlightRow;
    public static int pendingStage;
    public static Vector awardList;
    public static boolean titleFlag;
    public static Player musicPlayer;

    // method declarations
    private static void stepState() {
        // The 524288 key is tested before any state work. On that path the method stops the music,
        // changes menu and returns at once, so totalTime does not advance and none of the shared
        // updates after the switch run that frame.
        if (GameScreen.isKeyDown(524288)) {
            silenceMusic();
            goToMenuNoBack(3);
            return;
        }
        GameScreen.totalTime = GameScreen.totalTime + GameScreen.deltaMs;
        // Each case walks its own sub-steps. isTimedOut(i, delay) selects step i, and some steps
        // pass 500, 1000 or 2000 instead of 0. advanceRound moves to step i + 1, and handleCommand
        // names the next case. Two advanceRound calls in a row skip a step.
        switch (GameScreen.inputCode) {
            case 0x0000:
                // The skip key 262144 can be pressed during any step of the intro. It clears the
                // background sprite and all four values set with setScoreA to setScoreD before
                // jumping straight to case 0x0100.
                GameScreen.setScoreD(16);
                if (GameScreen.isKeyDown(262144)) {
                    GameScreen.backgroundSprite = null;
                    GameScreen.setStateDone();
                    setScoreA(0);
                    GameScreen.setScoreB(0);
                    setScoreC(0);
                    setScoreD(0);
                    GameScreen.handleCommand(0x0100);
                } else if (GameScreen.isTimedOut(0, 0L)) {
                    // Intro step 0 does the setup. It sets difficulty from getLives, saves record
                    // sections 5 and 7, and records startMillis. Then it rebuilds nextGrid,
                    // leftBoard and the gridCells labels before showing string 4128769.
                    GameScreen.setDifficulty(GameScreen.getLives(), false);
                    saveRecord(5);
                    GameScreen.storeTile();
                    GameScreen.saveRecord(7);
                    GameScreen.setScoreA(14);
                    GameScreen.startMillis = System.currentTimeMillis();
                    GameScreen.updateCells(GameScreen.nextGrid);
                    GameScreen.updateCells(GameScreen.leftBoard);
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    String str = GameScreen.getString(4128769);
                    showMessage(dialogBox, str, 61);
                    GameScreen.advanceRound();
                    System.currentTimeMillis();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // The PCNAME placeholder is filled from playerName2 and NPCNAME from message.
                    // This is the same pairing that playerMoney[0] and playerMoney[1] use
                    // elsewhere.
                    String str = GameScreen.getString(4128770);
                    String str2 = GameScreen.replaceFirst(str, "PCNAME", GameScreen.playerName2);
                    str2 = GameScreen.replaceFirst(str2, "NPCNAME", GameScreen.message);
                    GameScreen.showMessage(dialogBox, str2, 61);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128771);
                    GameScreen.showMessage(dialogBox, str, 61);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(5, 0L)) {
                    setScoreA(0);
                    GameScreen.backgroundSprite = null;
                    System.gc();
                    // Clearing backgroundSprite and calling System.gc before applyLevelData frees
                    // memory before the level data is loaded. The modulus keeps the index inside
                    // stageSizes.
                    applyLevelData(GameScreen.consecutiveLosses % GameScreen.stageSizes.length);
                    GameScreen.setStateDone();
                    GameScreen.handleCommand(0x0100);
                }
                break;
            case 0x0100:
                // This case loads /round1.bsprite and plays animation 0 of a fresh activeWindow
                // Animator. It sets animCounter to -80 and newRank to -1 before playing music 14.
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0209);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(5);
                    GameScreen.labels = new String[]{GameScreen.getString(0x3c) + " 1"};
                    GameScreen.resetPhrase();
                    GameScreen.clearImageCache();
                    GameScreen.setSelectedOption(0);
                    GameScreen.fontBold = loadSprite("/round1.bsprite", 2510);
                    GameScreen.activeWindow = new Animator(8);
                    GameScreen.activeWindow.setAnimation(0);
                    GameScreen.mapOffsetY = 0;
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = -80;
                    GameScreen.newRank = -1;
                    playMusic(14, false);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // Step 1 runs activeWindow until that animation ends, then switches it to
                    // animation 1. It also sets bit 8 of bestRound on every pass.
                    GameScreen.bestRound |= 8;
                    GameScreen.activeWindow.update(GameScreen.fontBold, false);
                    if (GameScreen.activeWindow.isDone()) {
                        GameScreen.activeWindow.setAnimation(1);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(1545);
                    GameScreen.activeWindow.update(GameScreen.fontBold, false);
                    // animCounter follows the activeWindow frame, interpolated from -40 up to 0
                    // across the frame count of the current animation. The step ends when the
                    // animation is done.
                    GameScreen.animCounter = interpolate(GameScreen.activeWindow.frame, GameScreen.fontBold.getFrameCount(GameScreen.activeWindow.animation), -40, 0, 2);
                    if (GameScreen.activeWindow.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    setScoreB(0);
                    setScoreC(0);
                    setScoreD(0);
                    // Step 3 releases the round sprite window and collects garbage before handing
                    // over to case 0x0101.
                    resetLevel();
                    GameScreen.activeWindow = null;
                    GameScreen.runGarbageCollection();
                    GameScreen.handleCommand(0x0101);
                }
                break;
            case 0x0101:
                // When debugCode is above 2, updateSelection runs on leftBoard every frame,
                // independent of the sub-step.
                if (GameScreen.debugCode > 2) {
                    GameScreen.updateSelection(GameScreen.leftBoard);
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    // Step 0 applies the level data chosen by consecutiveLosses again and clears
                    // roundStarted, so that case 0x0103 shows its special messages only after case
                    // 0x0102 sets the flag.
                    applyLevelData(GameScreen.consecutiveLosses % GameScreen.stageSizes.length);
                    setScoreB(33);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    setScoreA(0);
                    GameScreen.roundStarted = false;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String str = GameScreen.getString(4128817);
                    // PCNAME is replaced with buildLabel for the side that is currently acting.
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.setStateDone();
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreB(33);
                    GameScreen.setScoreD(5);
                    GameScreen.playMusic(11, true);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    // Step 3 holds until isDismissReady returns true. Step 4 then advances
                    // straight away.
                    if (isDismissReady()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(5, 0L)) {
                    // Nothing happens until a tile is selected. Phase 0 waits for key 132096,
                    // while phase 1 continues through isTimedOut(5, 2000L) with no key. Any other
                    // phase value stays here.
                    if (Tile.selected != null) {
                        if (GameScreen.currentPhase == 0) {
                            if (GameScreen.isKeyDown(132096)) {
                                Tile.cursorVisible = true;
                                selectSprite(0);
                                GameScreen.handleCommand(0x0102);
                            }
                        } else if (GameScreen.currentPhase == 1 && GameScreen.isTimedOut(5, 2000L)) {
                            selectSprite(1);
                            GameScreen.handleCommand(0x0102);
                        }
                    }
                }
                break;
            case 0x0102:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(33);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(5);
                    // The selected tile's value is stored as the stake for the question, and case
                    // 0x0109 pays it out on a win. This relies on Tile.selected being non-null,
                    // which is what case 0x0101 checked before branching here.
                    GameScreen.buttonRepeat = Tile.selected.value;
                    Tile.cursorVisible = true;
                    GameScreen.advanceRound();
                }
                // This check is a separate if, not an else. After step 0 advances, it is tested in
                // the same pass, and it fires once its 2000 argument allows.
                if (GameScreen.isTimedOut(1, 2000L)) {
                    Tile.cursorVisible = false;
                    GameScreen.roundStarted = true;
                    GameScreen.handleCommand(0x0103);
                }
                break;
            case 0x0103:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    setScoreC(0x0a1);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    // roundStarted is cleared right after the check, so the value-100 and
                    // value-125 messages appear at most once per entry from case 0x0102. The
                    // value-100 message also needs cursorTileX to be 0.
                    if (GameScreen.roundStarted) {
                        String msg = null;
                        if (Tile.selected.value == 100 && GameScreen.cursorTileX == 0) {
                            msg = GameScreen.getString(4128832);
                        } else if (Tile.selected.value == 125) {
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
                    GameScreen.advanceRound();
                }
                // Steps 0, 1 and 2 are separate if statements, so one pass can run step 0,
                // advance, and then test step 1 straight away.
                if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.showingResult = false;
                    GameScreen.silenceMusic();
                    setMode(-1);
                    GameScreen.leftSprite.setAnimation(3);
                    GameScreen.advanceRound();
                }
                if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0101);
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(56);
                    str += GameScreen.getString(57);
                    GameScreen.menuLabels = new String[]{str};
                    // Countdown pattern: attempts climbs each frame, and once it passes 4
                    // countdownBar is restarted and the next step plays it to the end. If attempts
                    // starts at 0, the countdown begins on the fifth pass.
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    // Step 4 keeps counting from where step 2 left off and continues once attempts
                    // exceeds 8. For example, 5 after the countdown then 6, 7, 8 and 9, which is
                    // four more passes.
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 8) {
                        // A new question: bonusPoints counts questions asked. nextCard picks the
                        // stage, selectPhrase gives the string id kept in lastTick, and the phrase
                        // text is loaded with setInputText.
                        GameScreen.bonusPoints++;
                        GameScreen.currentStage = nextCard();
                        GameScreen.lastTick = selectPhrase(GameScreen.currentStage);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                        setMode(-1);
                        GameScreen.handleCommand(0x0104);
                    }
                }
                // Bit 8 of flagsA and colIndex follows showingResult on every pass. The mask -9 is
                // ~8, so clearing removes only that bit.
                if (GameScreen.showingResult) {
                    GameScreen.flagsA |= 8;
                    GameScreen.colIndex |= 8;
                } else {
                    GameScreen.flagsA &= -9;
                    GameScreen.colIndex &= -9;
                }
                break;
            case 0x0104:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    resetSprites();
                    // randomMessage picks a string between ids 4128774 and 4128788 for this
                    // prompt.
                    String str = GameScreen.randomMessage(4128774, 4128788);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.attempts = 0;
                    // hasPendingNotice is consumed here, so string 4128791 is shown at most once
                    // for each time the flag is set.
                    if (GameScreen.hasPendingNotice) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128791), 45);
                        GameScreen.hasPendingNotice = false;
                    }
                    GameScreen.advanceRound();
                    GameScreen.setScoreD(1);
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    // pendingStage is chosen at random and used as the music index for the
                    // question. The timer is loaded from computeScore before case 0x0105 begins.
                    GameScreen.pendingStage = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.pendingStage, true);
                    GameScreen.setTimer(GameScreen.computeScore());
                    GameScreen.setStateDone();
                    GameScreen.setScoreD(1);
                    GameScreen.handleCommand(0x0105);
                }
                break;
            case 0x0105:
                // When tickTimer returns false, nothing else in this case runs on that pass. Case
                // 0x0108 is the target passed to it.
                if (!GameScreen.tickTimer(0x0108)) {
                    break;
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreB(17);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(5);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // Buzzer race: key 132096 gives the turn to mode 0 and starts roundStart for
                    // the answer timing. Otherwise the elapsed time advances, and once isTimeUp
                    // reports true, mode 1 takes the turn with selectSprite(1).
                    if (GameScreen.isKeyDown(132096)) {
                        setMode(0);
                        GameScreen.roundStart = System.currentTimeMillis();
                        selectSprite(0);
                        GameScreen.handleCommand(0x0106);
                    } else {
                        advanceElapsed();
                        if (GameScreen.isTimeUp()) {
                            selectSprite(1);
                            setMode(1);
                            GameScreen.handleCommand(0x0106);
                        }
                    }
                }
                break;
            case 0x0106:
                // The three setScore values are set on every pass here, not only in step 0.
                GameScreen.setScoreB(17);
                GameScreen.setScoreC(0x0a9);
                GameScreen.setScoreD(5);
                // Step 0 waits for both isAnswerReady and the loadingBar animation. Until both
                // hold, the else-if is not reached, because isTimedOut(1) is false while step 0 is
                // current.
                if (GameScreen.isTimedOut(0, 0L) && isAnswerReady() && GameScreen.loadingBar.isDone()) {
                    GameScreen.animTimer = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.handleCommand(0x0107);
                }
                break;
            case 0x0107:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreB(17);
                    // setScoreC starts at 0x69 and is replaced by 0x0a9 outside phase 0. setScoreD
                    // is 0x22 in phase 0 and 1 otherwise, the same split used in cases 0x0202,
                    // 0x0305 and 0x0804.
                    setScoreC(0x69);
                    int n = 1;
                    if (GameScreen.currentPhase == 0) {
                        n = 0x22;
                    } else {
                        setScoreC(0x0a9);
                    }
                    GameScreen.setScoreD(n);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // The answer is checked only on passes where tickTimer(0x0108) returns true.
                    // checkAnswer receives the phrase id and case 0x0109 as its target.
                    if (GameScreen.tickTimer(0x0108)) {
                        checkAnswer(GameScreen.lastTick, 0x0109);
                    }
                }
                break;
            case 0x0108:
                setScoreB(5);
                setScoreC(0x69);
                GameScreen.setScoreD(1);
                GameScreen.cursorX = 0;
                if (GameScreen.isTimedOut(0, 0L)) {
                    // This case shows one of strings 4128792 to 4128795, then clears the setScore
                    // values.
                    String str = GameScreen.randomMessage(4128792, 4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreB(0);
                    setScoreC(0);
                    setScoreD(0);
                    // After the message the turn passes to the other side. toggleMode runs, the
                    // timer restarts from computeScore, bit 1 of exitCode is set, and control
                    // returns to case 0x0106 to wait for the next answer.
                    toggleMode();
                    GameScreen.setTimer(GameScreen.computeScore());
                    GameScreen.exitCode |= 1;
                    GameScreen.handleCommand(0x0106);
                }
                break;
            case 0x0109:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(17);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    // In phase 1 the answer text is shown in that side's slot. In phase 0, a win
                    // records the time and may lower bestTime: for example, a roundStart of 10000
                    // and a roundEnd of 13500 gives 3500, which replaces a bestTime of 4200. It
                    // also increments dirtyFlag, which case 0x0600 uses for its rating.
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else {
                        GameScreen.roundEnd = System.currentTimeMillis();
                        if (GameScreen.flipKey) {
                            GameScreen.hitStreak = 0;
                            if (GameScreen.bestTime == 0L || GameScreen.roundEnd - GameScreen.roundStart < GameScreen.bestTime) {
                                GameScreen.bestTime = GameScreen.roundEnd - GameScreen.roundStart;
                            }
                            int n = GameScreen.dirtyFlag + 1;
                            GameScreen.dirtyFlag = n;
                        }
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.colIndex |= 2;
                    // When isValidInput accepts answerText, string 4128807 is shown and two
                    // advances skip step 2. Otherwise the PCANSWER placeholder is filled with the
                    // answer text and only step 2 is skipped to.
                    if (GameScreen.isValidInput(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    // Animation 7 plays on a win and 6 otherwise. On a win, XXX shows the stake
                    // from buttonRepeat through joinWithSeparator and startCountdown runs with it.
                    // On a miss, the double advance skips step 3's commentary.
                    GameScreen.moveSprite.setAnimation(GameScreen.flipKey ? 7 : 6);
                    GameScreen.submitKey();
                    if (GameScreen.flipKey) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        str = GameScreen.replaceFirst(str, "XXX", "" + GameScreen.joinWithSeparator(GameScreen.buttonRepeat));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startCountdown(GameScreen.buttonRepeat);
                        GameScreen.advanceRound();
                    } else {
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    // Step 3 adds a random remark from 4128886 to 4128887, but only when phase 0
                    // wins a stage whose difficultyOf is above 0.
                    if (GameScreen.flipKey && GameScreen.currentPhase == 0 && difficultyOf(GameScreen.currentStage) > 0) {
                        String str = GameScreen.randomMessage(4128886, 4128887);
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    GameScreen.setStateDone();
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    // The step waits until the move animation ends or isValidInput accepts the
                    // answer. Only then is the stake credited to the acting side's playerMoney.
                    if (GameScreen.moveSprite.isDone() || GameScreen.isValidInput(GameScreen.answerText)) {
                        if (GameScreen.flipKey) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + GameScreen.buttonRepeat;
                        }
                        // In phase 0 a money summary is shown when gridWidth is a positive
                        // multiple of 3, for example at 3, 6 and 9. String 4128835 is used while
                        // playerMoney[0] is still 0, otherwise 4128834.
                        if (GameScreen.currentPhase == 0 && GameScreen.gridWidth > 0) {
                            int n = GameScreen.gridWidth;
                            if (n % 3 == 0) {
                                String str = GameScreen.getString(GameScreen.playerMoney[0] == 0 ? 4128835 : 4128834);
                                str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.playerName2);
                                str = GameScreen.replaceFirst(str, "PCMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0]));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                        }
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(5, 0L)) {
                    // The opponent comment needs a miss and exitCode other than 3. NPCNAME uses
                    // buildLabel(1 - currentPhase), the side that is not acting.
                    if (!GameScreen.flipKey && GameScreen.exitCode != 3) {
                        String str = GameScreen.randomMessage(4128889, 4128891);
                        str = GameScreen.replaceFirst(str, "NPCNAME", GameScreen.buildLabel(1 - GameScreen.currentPhase));
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(6, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    int n;
                    if (GameScreen.flipKey) {
                        int n2 = GameScreen.gridWidth;
                        n2 = n2 + 1;
                        GameScreen.gridWidth = n2;
                        // On a win, gridWidth is incremented. tickCounter extends the run in phase
                        // 0 and is reset to 0 in phase 1.
                        n = GameScreen.currentPhase == 0 ? GameScreen.tickCounter + 1 : 0;
                        GameScreen.tickCounter = n;
                        n = GameScreen.tickCounter;
                        // This break leaves the whole switch, so the isRoundActive and routing
                        // code below is skipped. Case 0x0700 shows the streak message and then
                        // continues to case 0x0201 itself.
                        if (n == 3 || n == 5) {
                            GameScreen.handleCommand(0x0700);
                            break;
                        }
                    } else {
                        if (GameScreen.currentPhase == 1 && GameScreen.selectedItem == 3) {
                            GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                        }
                        GameScreen.tickCounter = 0;
                    }
                    if (GameScreen.flipKey) {
                        GameScreen.isRoundActive = false;
                        // Phase 0 winning the first tutorial round goes through case 0x0200 first.
                        // Every other win goes straight to case 0x0201.
                        if (GameScreen.isFirstRound && GameScreen.isTutorial && GameScreen.currentPhase == 0) {
                            GameScreen.setScoreD(1);
                            GameScreen.setStateDone();
                            GameScreen.handleCommand(0x0200);
                        } else {
                            GameScreen.handleCommand(0x0201);
                        }
                    } else {
                        // When exitCode is 3, the miss path counts hitStreak. Four such misses go
                        // to case 0x0300; otherwise gridWidth is incremented and case 0x0103
                        // starts a new question. exitCode is then cleared so the next question
                        // starts fresh.
                        if (GameScreen.exitCode == 3) {
                            n = GameScreen.hitStreak + 1;
                            GameScreen.hitStreak = n;
                            if (n >= 4) {
                                n = 0x0300;
                            } else {
                                GameScreen.gridWidth = GameScreen.gridWidth + 1;
                                n = 0x0103;
                            }
                            GameScreen.handleCommand(n);
                            GameScreen.exitCode = 0;
                        } else {
                            // Any other miss hands the turn to the other side with a fresh
                            // computeScore timer, and control returns to case 0x0106.
                            toggleMode();
                            GameScreen.setTimer(GameScreen.computeScore());
                            GameScreen.handleCommand(0x0106);
                        }
                    }
                }
                break;
            case 0x0200:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    setScoreC(0x0a1);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String str = GameScreen.getString(4128796);
                    GameScreen.showMessage(dialogBox, str, 45);
                    // isFirstRound is cleared in both steps. attempts is set to 3 so that case
                    // 0x0201's countdown starts on its second pass rather than its fifth.
                    GameScreen.isFirstRound = false;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.isFirstRound = false;
                    GameScreen.selectedRound = 0;
                    GameScreen.isRoundActive = false;
                    GameScreen.attempts = 3;
                    GameScreen.handleCommand(0x0201);
                }
                break;
            case 0x0201:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0105);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(5);
                    // Step 0 has no advanceRound until the countdown starts, so its setup (labels,
                    // resetSprites, setStateDone) is repeated on every pass. The number of repeats
                    // depends on the preset attempts: 3 from case 0x0200 gives two passes, and 4
                    // from case 0x0307 gives one.
                    GameScreen.cursorX = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(58) + " " + GameScreen.getString(59)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    resetSprites();
                    GameScreen.setStateDone();
                    GameScreen.menuLabels = new String[]{GameScreen.getString(58) + " " + GameScreen.getString(59)};
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.advanceRound();
                    }
                }
                if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.isDone()) {
                        GameScreen.advanceRound();
                    }
                }
                if (GameScreen.isTimedOut(2, 0L)) {
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 8) {
                        // A menuIndex of -1 means no card is pending. Only then are a new card and
                        // bonusValue drawn and nextGrid rebuilt, so a card that was kept is asked
                        // again with the same bonusValue.
                        if (GameScreen.menuIndex == -1) {
                            GameScreen.menuIndex = nextCard();
                            GameScreen.bonusValue = pickBonusValue();
                            GameScreen.updateCells(GameScreen.nextGrid);
                        }
                        n = GameScreen.bonusPoints + 1;
                        GameScreen.bonusPoints = n;
                        GameScreen.currentStage = GameScreen.menuIndex;
                        GameScreen.lastTick = selectPhrase(GameScreen.currentStage);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                        // actionSprite plays animation 4 in phase 0 and 2 otherwise, before case
                        // 0x0203 begins.
                        int n2 = 2;
                        if (GameScreen.currentPhase == 0) {
                            n2 = 4;
                        }
                        GameScreen.actionSprite.setAnimation(n2);
                        GameScreen.handleCommand(0x0203);
                    }
                }
                break;
            case 0x0202:
                // setScoreC and setScoreD are forced on every pass while the loading bar still
                // runs. Step 0 does not begin until it has finished.
                if (!GameScreen.loadingBar.isDone()) {
                    setScoreC(0x0a9);
                    GameScreen.setScoreD(5);
                }
                if (GameScreen.isTimedOut(0, 0L) && GameScreen.loadingBar.isDone()) {
                    GameScreen.setScoreB(0x51);
                    setScoreC(0x69);
                    int n = GameScreen.currentPhase == 0 ? 0x22 : 1;
                    GameScreen.setScoreD(n);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // On passes where tickTimer(0x0206) returns false and isAnswerCorrect is
                    // false, entryFee is taken from bonusValue. This repeats on each such pass.
                    // When tickTimer returns true, the answer is checked with case 0x0205 as the
                    // target.
                    if (!GameScreen.tickTimer(0x0206)) {
                        if (!isAnswerCorrect()) {
                            GameScreen.bonusValue -= GameScreen.entryFee;
                        }
                    } else {
                        GameScreen.checkAnswer(GameScreen.lastTick, 0x0205);
                    }
                }
                break;
            case 0x0203:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x51);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(1);
                    // The intro message and the attempts reset happen only when no round is
                    // active.
                    if (!GameScreen.isRoundActive) {
                        GameScreen.attempts = 0;
                        String msg = GameScreen.randomMessage(4128789, 4128790);
                        GameScreen.showMessage(dialogBox, msg, 45);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.setStateDone();
                    setScoreB(0x51);
                    GameScreen.setScoreD(5);
                    GameScreen.playMusic(11, true);
                    // Clearing Tile.selected makes step 2 wait for a new selection before any
                    // branch to case 0x0204.
                    Tile.selected = null;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    if (GameScreen.isRoundActive) {
                        GameScreen.stageTimer += GameScreen.deltaMs;
                        // When no cells remain active, stageTimer keeps growing until it passes
                        // 5000, then resets. With no choice pending, that path clears menuIndex
                        // and goes to case 0x0300; with hasChoice set it goes to case 0x0605.
                        if (GameScreen.stageTimer > 1000L) {
                            if (GameScreen.countActiveCells(nextGrid) > 0) {
                                GameScreen.pickRandomCell();
                                GameScreen.stageTimer -= 1000L;
                            } else if (GameScreen.stageTimer > 5000L) {
                                GameScreen.stageTimer = 0L;
                                if (!GameScreen.hasChoice) {
                                    setMode(-1);
                                    GameScreen.menuIndex = -1;
                                    GameScreen.handleCommand(0x0300);
                                } else {
                                    GameScreen.handleCommand(0x0605);
                                }
                            }
                        }
                    } else {
                        // With no round active, the player moves the selection on nextGrid
                        // themselves instead of waiting for timed picks.
                        GameScreen.updateSelection(GameScreen.nextGrid);
                    }
                    if (Tile.selected != null) {
                        if (GameScreen.currentPhase == 0) {
                            if (GameScreen.isKeyDown(132096)) {
                                selectSprite(0);
                                GameScreen.handleCommand(0x0204);
                            }
                        } else if (GameScreen.currentPhase == 1) {
                            if (GameScreen.isTimedOut(2, 2000L)) {
                                selectSprite(1);
                                GameScreen.handleCommand(0x0204);
                            }
                        } else if (GameScreen.currentPhase == -1) {
                            if (GameScreen.isKeyDown(132096)) {
                                setMode(0);
                                selectSprite(0);
                                GameScreen.handleCommand(0x0204);
                            } else {
                                advanceElapsed();
                                if (GameScreen.isTimeUp()) {
                                    setMode(1);
                                    selectSprite(1);
                                    GameScreen.handleCommand(0x0204);
                                }
                            }
                        }
                    }
                }
                break;
            case 0x0204:
                // When a round is active, step 0 also waits for loadingBar to finish. Input then
                // begins empty with 255 passed as the second argument, and the phrase text is
                // reloaded from lastTick.
                if (GameScreen.isTimedOut(0, 0L) && (!GameScreen.isRoundActive || (GameScreen.isRoundActive && GameScreen.loadingBar.isDone()))) {
                    setScoreB(0x51);
                    setScoreC(0x0a1);
                    GameScreen.setScoreD(5);
                    GameScreen.beginInput("", 255);
                    GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 500L)) {
                    // The chosen tile is marked inactive once step 1 fires, with 500 passed to
                    // isTimedOut. The null check covers arriving here with no selection.
                    if (Tile.selected != null) {
                        Tile.selected.active = false;
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 500L)) {
                    GameScreen.pendingStage = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.pendingStage, true);
                    GameScreen.setTimer(GameScreen.computeScore());
                    // animTimer is set to 0 after handleCommand, so the counter that ticks at the
                    // end of stepState stays parked as case 0x0202 begins.
                    GameScreen.startRound();
                    GameScreen.handleCommand(0x0202);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0205:
                // Phase 1 shows its answer in its slot and forces setScoreC to 4. A phase-0 win
                // increments dirtyFlag but does not update bestTime in this case.
                if (GameScreen.isTimedOut(0, 1000L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(12);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.setScoreC(4);
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else if (GameScreen.flipKey) {
                        int n = GameScreen.dirtyFlag + 1;
                        GameScreen.dirtyFlag = n;
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.colIndex |= 2;
                    GameScreen.setScoreC(0x0a9);
                    if (GameScreen.isValidInput(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0801);
                    // A win shows the card's bonusValue in place of XXX and sets showingResult,
                    // which controls the bit-8 flags until step 3 clears it.
                    GameScreen.moveSprite.setAnimation(GameScreen.flipKey ? 7 : 6);
                    if (GameScreen.flipKey) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.message : GameScreen.playerName2);
                        str = GameScreen.replaceFirst(str, "XXX", "" + GameScreen.joinWithSeparator(GameScreen.bonusValue));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.showingResult = true;
                    }
                    GameScreen.submitKey();
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    setScoreC(4);
                    GameScreen.setScoreD(1);
                    GameScreen.showingResult = false;
                    if (GameScreen.moveSprite.isDone() || GameScreen.isValidInput(GameScreen.answerText)) {
                        if (GameScreen.currentPhase == 1) {
                            if (GameScreen.selectedItem == 3) {
                                GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                            }
                        }
                        // A win credits bonusValue to the acting side and resets gridWidth to 0,
                        // which restarts the every-third-question count used in case 0x0109.
                        if (GameScreen.flipKey) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + GameScreen.bonusValue;
                            GameScreen.gridWidth = 0;
                        }
                        GameScreen.silenceMusic();
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    GameScreen.showingResult = false;
                    GameScreen.moveSprite.setAnimation(-1);
                    // A win counts into consecutiveLosses and cursorTileX and releases the card,
                    // with menuIndex set to -1 and nextGrid rebuilt. A miss costs entryFee from
                    // bonusValue, and the card stays for the next try.
                    if (GameScreen.flipKey) {
                        int n = GameScreen.consecutiveLosses + 1;
                        GameScreen.consecutiveLosses = n;
                        n = GameScreen.cursorTileX + 1;
                        GameScreen.cursorTileX = n;
                        GameScreen.menuIndex = -1;
                        GameScreen.updateCells(GameScreen.nextGrid);
                    } else {
                        GameScreen.bonusValue -= GameScreen.entryFee;
                    }
                    // Routing without a pending choice: a win goes to case 0x0300, an empty
                    // nextGrid passes phase 0's turn to case 0x0202, and anything else starts a
                    // new question in case 0x0103.
                    if (!GameScreen.hasChoice) {
                        if (GameScreen.flipKey) {
                            GameScreen.menuIndex = -1;
                            GameScreen.handleCommand(0x0300);
                        } else if (GameScreen.countActiveCells(nextGrid) == 0) {
                            if (GameScreen.currentPhase == 0) {
                                toggleMode();
                                GameScreen.handleCommand(0x0202);
                            }
                        } else {
                            GameScreen.handleCommand(0x0103);
                        }
                    } else if (GameScreen.flipKey) {
                        GameScreen.menuIndex = -1;
                        GameScreen.handleCommand(0x0605);
                    } else if (GameScreen.countActiveCells(nextGrid) == 0) {
                        if (GameScreen.currentPhase == 0) {
                            toggleMode();
                            GameScreen.handleCommand(0x0202);
                        }
                    } else {
                        int n = GameScreen.choicePending + 1;
                        GameScreen.choicePending = n;
                        GameScreen.handleCommand(0x0302);
                    }
                }
                if (GameScreen.showingResult) {
                    GameScreen.flagsA |= 8;
                    GameScreen.colIndex |= 8;
                } else {
                    GameScreen.flagsA &= -9;
                    GameScreen.colIndex &= -9;
                }
                break;
            case 0x0206:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    setScoreC(0x0069);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String sz = GameScreen.getString(4128792);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String sz = GameScreen.getString(4128793);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    // This case shows strings 4128792 and 4128793. After that, an empty nextGrid
                    // in phase 0 gives the other side the turn with a new timer.
                    if (GameScreen.countActiveCells(nextGrid) == 0 && GameScreen.currentPhase == 0) {
                        GameScreen.setTimer(GameScreen.computeScore());
                        toggleMode();
                        GameScreen.handleCommand(0x0202);
                    } else if (!GameScreen.hasChoice) {
                        // Without a pending choice, reaching animTick2 wins ends the stage through
                        // case 0x0300; otherwise exitCode is cleared and a new question starts.
                        // With hasChoice set, going past maxRoundBet goes to case 0x0605 instead.
                        if (GameScreen.consecutiveLosses >= GameScreen.animTick2) {
                            GameScreen.menuIndex = -1;
                            GameScreen.handleCommand(0x0300);
                        } else {
                            GameScreen.exitCode = 0;
                            GameScreen.handleCommand(0x0103);
                        }
                    } else if (GameScreen.consecutiveLosses > GameScreen.maxRoundBet) {
                        GameScreen.handleCommand(0x0605);
                    } else {
                        setMode(-1);
                        int n = GameScreen.choicePending + 1;
                        GameScreen.choicePending = n;
                        GameScreen.handleCommand(0x0302);
                    }
                }
                break;
            case 0x0207:
                // The skip key 262144 is tested on every pass of this case. It jumps to case
                // 0x0203 without the entryFee deduction that step 3 makes when the messages play
                // through.
                if (GameScreen.isKeyDown(262144)) {
                    GameScreen.onSkip();
                    GameScreen.selectFirstUnsolved();
                    setMode(-1);
                    GameScreen.handleCommand(0x0203);
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x51);
                    GameScreen.setScoreC(0x0069);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String sz = GameScreen.getString(4128808);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String sz = GameScreen.getString(4128809);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String sz = GameScreen.getString(4128810);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.selectFirstUnsolved();
                    GameScreen.bonusValue -= GameScreen.entryFee;
                    setMode(-1);
                    GameScreen.handleCommand(0x0203);
                }
                break;
            case 0x0300:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.cursorTileX = 0;
                    GameScreen.consecutiveLosses = 0;
                    setMode(-1);
                    // cursorTileX and consecutiveLosses are reset for the next stage. The
                    // tutorial's bonus round takes a detour through case 0x0309 first, and that
                    // case clears hasBonusRound.
                    if (GameScreen.hasBonusRound && GameScreen.isTutorial) {
                        GameScreen.handleCommand(0x0309);
                    } else {
                        GameScreen.handleCommand(0x0301);
                    }
                }
                break;
            case 0x0301:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.storeTile();
                    GameScreen.saveRecord(7);
                    setScoreB(0x0603);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(5);
                    GameScreen.cursorX = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(74), GameScreen.getString(75), GameScreen.getString(60)};
                    GameScreen.mapOffsetY = 0;
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = -80;
                    // When a choice is pending, the round-2 intro is skipped and control goes
                    // straight to case 0x0302. Otherwise /round2.bsprite is loaded and animated.
                    if (GameScreen.choicePending > 0) {
                        GameScreen.handleCommand(0x0302);
                    } else {
                        GameScreen.resetPhrase();
                        GameScreen.clearImageCache();
                        GameScreen.setSelectedOption(1);
                        GameScreen.fontBold = loadSprite("/round2.bsprite", 7683);
                        GameScreen.activeWindow = new Animator(8);
                        GameScreen.activeWindow.setAnimation(0);
                        GameScreen.mapOffsetY = 0;
                        playMusic(14, false);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.bestRound |= 2;
                    GameScreen.activeWindow.update(GameScreen.fontBold, false);
                    if (GameScreen.activeWindow.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.bestRound |= 2;
                    // Slide-in: animCounter goes from -80 to 0 as rowCount goes from 0 to 20, and
                    // mapOffsetY = animCounter + 80 goes from 0 to 80. The step ends when rowCount
                    // passes 20, so it takes 21 passes when rowCount starts at 0, as case 0x0309
                    // sets it.
                    GameScreen.animCounter = interpolate(GameScreen.rowCount, 20, -80, 0, 3);
                    GameScreen.mapOffsetY = GameScreen.animCounter + 80;
                    int n = GameScreen.rowCount + 1;
                    GameScreen.rowCount = n;
                    if (n > 20) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 2000L)) {
                    // The mask -513 is ~512. It clears only bit 512 in flagsC and bestRound before
                    // the sprite window is released.
                    GameScreen.flagsC &= -513;
                    GameScreen.bestRound &= -513;
                    resetLevel();
                    GameScreen.activeWindow = null;
                    GameScreen.runGarbageCollection();
                    GameScreen.handleCommand(0x0302);
                }
                break;
            case 0x0302:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0105);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    GameScreen.hasChoice = true;
                    resetSprites();
                    String msg = GameScreen.randomMessage(4128829, 4128831);
                    GameScreen.showMessage(dialogBox, msg, 45);
                    GameScreen.advanceRound();
                }
                // This step test is a separate if, so it is checked in the same pass that step 0
                // advances.
                if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.setStateDone();
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(56);
                    str += GameScreen.getString(57);
                    GameScreen.menuLabels = new String[]{str};
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 8) {
                        // A new pick series starts with both sides' pickCounts and bonus at zero.
                        GameScreen.pickCounts[0] = 0;
                        GameScreen.pickCounts[1] = 0;
                        GameScreen.bonus = 0;
                        setMode(-1);
                        GameScreen.handleCommand(0x0303);
                    }
                }
                break;
            case 0x0303:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0105);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 2327031;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.attempts = 0;
                    int n = GameScreen.bonusPoints + 1;
                    GameScreen.bonusPoints = n;
                    GameScreen.currentStage = nextCard();
                    GameScreen.lastTick = selectPhrase(GameScreen.currentStage);
                    // Every question in this series runs on a fixed timer of 60999, instead of the
                    // computeScore value used in cases 0x0104 and 0x0204.
                    GameScreen.setTimer(60999);
                    GameScreen.startRound();
                    GameScreen.pendingStage = GameScreen.randomPoolPick();
                    GameScreen.playMusic(GameScreen.pendingStage, true);
                    GameScreen.handleCommand(0x0304);
                }
                break;
            case 0x0304:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0011);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(5);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    if (isKeyDown(132096)) {
                        setMode(0);
                        GameScreen.roundStart = System.currentTimeMillis();
                        selectSprite(0);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                        GameScreen.handleCommand(0x0305);
                    } else {
                        advanceElapsed();
                        // Inside case 0x0304, the high-byte test always holds, because 0x0304 &
                        // 0xFF00 = 0x0300. The turn therefore also passes to mode 1 once
                        // pickCounts[0] + bonus exceeds 2.
                        if (GameScreen.isTimeUp() || ((GameScreen.inputCode & 0xFF00) == 0x0300 && GameScreen.pickCounts[0] + GameScreen.bonus > 2)) {
                            selectSprite(1);
                            setMode(1);
                            GameScreen.handleCommand(0x0305);
                        }
                    }
                }
                break;
            case 0x0305:
                setScoreB(0x0011);
                GameScreen.setScoreC(0x0a9);
                GameScreen.setScoreD(5);
                // Once the answer is ready and the loading bar has finished, the case switches to
                // 0x0306. setTimer and the animTimer reset still run after handleCommand in this
                // pass.
                if (GameScreen.isAnswerReady() && GameScreen.loadingBar.isDone()) {
                    int n;
                    n = 1;
                    if (GameScreen.currentPhase == 0) {
                        n = 0x22;
                    }

                    GameScreen.setScoreD(n);
                    GameScreen.setScoreC(0x0069);
                    GameScreen.handleCommand(0x0306);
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
                GameScreen.checkAnswer(GameScreen.lastTick, 0x0307);
                break;
            case 0x0307:
                if (GameScreen.isTimedOut(0, 1000L)) {
                    setScoreB(0x0011);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    } else {
                        GameScreen.roundEnd = System.currentTimeMillis();
                        // A phase-0 win updates bestTime and dirtyFlag just as in case 0x0109, but
                        // hitStreak is not reset here.
                        if (GameScreen.flipKey) {
                            if (GameScreen.bestTime == 0L || GameScreen.roundEnd - GameScreen.roundStart < GameScreen.bestTime) {
                                GameScreen.bestTime = GameScreen.roundEnd - GameScreen.roundStart;
                            }
                            int n = GameScreen.dirtyFlag + 1;
                            GameScreen.dirtyFlag = n;
                        }
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.colIndex |= 2;
                    if (GameScreen.isValidInput(GameScreen.answerText)) {
                        String str = GameScreen.getString(4128807);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                        // bonus is incremented together with the double advance, so answers that
                        // isValidInput accepts count towards the pickCounts[0] + bonus limits.
                        int n = GameScreen.bonus + 1;
                        GameScreen.bonus = n;
                    } else {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0801);
                    GameScreen.moveSprite.setAnimation(GameScreen.flipKey ? 7 : 6);
                    GameScreen.submitKey();
                    if (GameScreen.flipKey) {
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.message : GameScreen.playerName2);
                        // The prize here is a fixed 0x7d (125), used for the XXX text, for
                        // startCountdown, and for the credit in step 4.
                        str = GameScreen.replaceFirst(str, "XXX", GameScreen.joinWithSeparator(0x7d));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startCountdown(0x7d);
                        GameScreen.advanceRound();
                    } else {
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    if (GameScreen.flipKey && GameScreen.currentPhase == 0 && difficultyOf(GameScreen.currentStage) > 0) {
                        String str = GameScreen.randomMessage(4128886, 4128887);
                        str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(GameScreen.currentPhase));
                        GameScreen.showMessage(dialogBox, str, 45);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    if (GameScreen.moveSprite.isDone() || GameScreen.isValidInput(GameScreen.answerText)) {
                        if (GameScreen.flipKey) {
                            int[] iArr = GameScreen.playerMoney;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + 0x7d;
                        } else if (!GameScreen.isValidInput(GameScreen.answerText)) {
                            int[] iArr = GameScreen.pickCounts;
                            int n = GameScreen.currentPhase;
                            iArr[n] = iArr[n] + 1;
                        }
                        // Phase 0 gets the money summary on every positive multiple of 3 of
                        // choicePending, for example 3 and 6. The strings are the same ones case
                        // 0x0109 keys on gridWidth.
                        if (GameScreen.currentPhase == 0 && GameScreen.choicePending > 0) {
                            int n = GameScreen.choicePending;
                            n = n % 3;
                            if (n == 0) {
                                String str = GameScreen.getString(GameScreen.playerMoney[0] == 0 ? 4128835 : 4128834);
                                str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.playerName2);
                                str = GameScreen.replaceFirst(str, "PCMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0]));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                        }
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(5, 0L)) {
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(6, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    GameScreen.setStateDone();
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x0a9);
                    GameScreen.setScoreD(1);
                    int n;
                    if (GameScreen.flipKey) {
                        n = GameScreen.currentPhase == 0 ? GameScreen.tickCounter + 1 : 0;
                        GameScreen.tickCounter = n;
                        GameScreen.isRoundActive = false;
                        n = GameScreen.tickCounter;
                        // After a win, runs other than 3 and 5 go back to case 0x0201 with
                        // attempts preset to 4, so its countdown starts on the first pass.
                        if (n != 3 && n != 5) {
                            GameScreen.attempts = 4;
                            GameScreen.handleCommand(0x0201);
                        } else {
                            GameScreen.handleCommand(0x0700);
                        }
                    } else {
                        // All misses are added together. For example, 2 for phase 0, 1 for bonus
                        // and 1 for phase 1 gives 4, which is more than 3, so the series ends with
                        // a message and a new choice in case 0x0302.
                        n = GameScreen.pickCounts[0] + GameScreen.bonus + GameScreen.pickCounts[1];
                        if (n > 3) {
                            GameScreen.showMessage(dialogBox, GameScreen.randomMessage(4128844, 4128847), 45);
                            GameScreen.tickCounter = 0;
                            setMode(-1);
                            n = GameScreen.choicePending + 1;
                            GameScreen.choicePending = n;
                            GameScreen.handleCommand(0x0302);
                        } else {
                            if (GameScreen.currentPhase == 0) {
                                n = GameScreen.pickCounts[GameScreen.currentPhase] + GameScreen.bonus;
                                // There is no break after this handleCommand. The code below still
                                // runs: the phase-1 message check, the tickCounter reset,
                                // setMode(-1) after toggleMode, configureRound(true), and a second
                                // handleCommand(0x0304).
                                if (n > 2) {
                                    toggleMode();
                                    GameScreen.handleCommand(0x0304);
                                }
                            }
                            if (GameScreen.currentPhase == 1 && GameScreen.selectedItem == 3) {
                                GameScreen.showMessage(dialogBox, GameScreen.getString(4128806), 45);
                            }
                            GameScreen.tickCounter = 0;
                            setMode(-1);
                            GameScreen.configureRound(true);
                            GameScreen.handleCommand(0x0304);
                        }
                    }
                }
                break;
            case 0x0308:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(5);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String str = GameScreen.randomMessage(4128792, 4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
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
                        GameScreen.handleCommand(0x0302);
                    } else {
                        toggleMode();
                        GameScreen.handleCommand(0x0305);
                    }
                }
                break;
            case 0x0309:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(5);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    // The two message ids are offset by selectedRound, which is 0 after case
                    // 0x0200 and is cleared here again.
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128772 + GameScreen.selectedRound), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128773 + GameScreen.selectedRound), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.setStateDone();
                    setScoreB(3);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(5);
                    // hasBonusRound is cleared, so case 0x0300 will not route here again, and
                    // rowCount is zeroed so that case 0x0301's slide runs its full 21 passes.
                    GameScreen.hasBonusRound = false;
                    GameScreen.selectedRound = 0;
                    GameScreen.rowCount = 0;
                    GameScreen.handleCommand(0x0301);
                }
                break;
            case 0x0400:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    setScoreB(0x0081);
                    GameScreen.setScoreC(0x0a1);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String str = GameScreen.getString(4128848);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(4128849);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128850);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    setMode(0);
                    GameScreen.initCellLabels(GameScreen.gridCells);
                    // Every cell of the 5 by 5 board gets the value -1. Case 0x0403 treats -1 as
                    // having no card yet and calls nextCard for it on first selection.
                    for (int sJ = 0; sJ < 5; sJ++) {
                        for (int tJ = 0; tJ < 5; tJ++) {
                            GameScreen.gridCells[sJ][tJ].value = -1;
                        }
                    }
                    GameScreen.handleCommand(0x0401);
                }
                // reset is called after the sub-step chain on every pass of this case, including
                // the pass that moves to 0x0401.
                reset();
                break;
            case 0x0401:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.storeTile();
                    GameScreen.saveRecord(7);
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x0040);
                    GameScreen.setScoreD(1);
                    GameScreen.resetSprites();
                    // The money before the grid round is stored as roundWinnings. Cases 0x0407 and
                    // 0x0408 then report playerMoney[0] - roundWinnings as the round's gain: 2000
                    // before and 2600 after gives 600.
                    GameScreen.roundWinnings = GameScreen.playerMoney[0];
                    // The grid round runs on one timer of 180999 for all its questions.
                    GameScreen.setTimer(180999);
                    GameScreen.advanceRound();
                }
                // This separate if lets step 1 run in the same pass that step 0 advanced. It shows
                // the grid cursor and moves to case 0x0402.
                if (GameScreen.isTimedOut(1, 0L)) {
                    Tile.cursorVisible = true;
                    GameScreen.handleCommand(0x0402);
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
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0081);
                    GameScreen.setScoreC(0x0040);
                    GameScreen.setScoreD(1);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.updateCountdown();
                    // Each direction key moves the cursor one cell and wraps around the board
                    // edge. The do-while keeps stepping until isSelectable accepts the cell, so
                    // cells that cannot be selected are skipped.
                    if (GameScreen.isKeyDown(520)) {
                        do {
                            GameScreen.cameraY--;
                            if (GameScreen.cameraY < 0) {
                                GameScreen.cameraY = GameScreen.gridCells.length - 1;
                            }
                        } while (!GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].isSelectable());
                    }
                    if (GameScreen.isKeyDown(2064)) {
                        do {
                            GameScreen.cameraY++;
                            if (GameScreen.cameraY == GameScreen.gridCells.length) {
                                GameScreen.cameraY = 0;
                            }
                        } while (!GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].isSelectable());
                    }
                    if (GameScreen.isKeyDown(130)) {
                        do {
                            GameScreen.cameraZoom--;
                            if (GameScreen.cameraZoom < 0) {
                                GameScreen.cameraZoom = GameScreen.gridCells[0].length - 1;
                            }
                        } while (!GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].isSelectable());
                    }
                    if (GameScreen.isKeyDown(8196)) {
                        do {
                            GameScreen.cameraZoom++;
                            if (GameScreen.cameraZoom == GameScreen.gridCells[0].length) {
                                GameScreen.cameraZoom = 0;
                            }
                        } while (!GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].isSelectable());
                    }
                    // The selection key is acted on only if the cursor cell is selectable. It
                    // hides the cursor and moves to case 0x0403.
                    if (GameScreen.isKeyDown(132096)) {
                        if (GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].isSelectable()) {
                            Tile.cursorVisible = false;
                            selectSprite(0);
                            GameScreen.handleCommand(0x0403);
                        }
                    }
                    // This runs even on the pass that called handleCommand(0x0403). Tile.selected
                    // is therefore the cursor cell when case 0x0403 reads its value.
                    Tile.selected = GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom];
                }
                break;
            case 0x0403:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                GameScreen.updateCountdown();
                // Step 0 waits for isAnswerReady before showing a random prompt from 4128774 to
                // 4128788.
                if (GameScreen.isTimedOut(0, 0L) && isAnswerReady()) {
                    setScoreB(0x0081);
                    GameScreen.setScoreC(0x0040);
                    GameScreen.setScoreD(1);
                    String str = GameScreen.randomMessage(4128774, 4128788);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // A cell still at -1 gets its card from nextCard the first time it is chosen
                    // and keeps it afterwards, so choosing the cell again asks the same stage.
                    if (Tile.selected.value == -1) {
                        Tile.selected.value = nextCard();
                    }
                    GameScreen.currentStage = Tile.selected.value;
                    GameScreen.lastTick = selectPhrase(GameScreen.currentStage);
                    GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                    setMode(0);
                    GameScreen.handleCommand(0x0404);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0404:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(17);
                    GameScreen.setScoreC(0x0040);
                    GameScreen.setScoreD(0x22);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.updateCountdown();
                    // The countdown display is updated every pass while the answer is checked with
                    // case 0x0405 as the target.
                    GameScreen.checkAnswer(GameScreen.lastTick, 0x0405);
                }
                break;
            case 0x0405:
                if (!isActive()) {
                    if (!GameScreen.tickTimer(0x0409)) {
                        break;
                    }
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0881);
                    GameScreen.setScoreC(0x0040);
                    GameScreen.setScoreD(1);
                    if (GameScreen.currentPhase == 1) {
                        GameScreen.showMessage(GameScreen.getSlot(GameScreen.currentPhase), GameScreen.answerText, 2);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.answerCorrect = false;
                    // A win marks the cursor cell with 254, or with 255 at the centre [2][2], and
                    // remembers its position. A miss moves the cursor back to the last marked
                    // cell.
                    if (GameScreen.flipKey) {
                        char c = 254;

                        // the centre cell gets its own mark
                        if (GameScreen.cameraY == 2 && GameScreen.cameraZoom == 2) {
                            c = 255;
                        }
                        GameScreen.gridCells[GameScreen.cameraY][GameScreen.cameraZoom].mark = c;
                        GameScreen.dirtyFlags = GameScreen.cameraY;
                        GameScreen.lastColumn = GameScreen.cameraZoom;
                    } else {
                        GameScreen.cameraY = GameScreen.dirtyFlags;
                        GameScreen.cameraZoom = GameScreen.lastColumn;
                    }
                    GameScreen.answerCorrect = GameScreen.isAnswerCorrectFlag();
                    // If isValidInput accepts the answer, only string 4128807 is shown, and only
                    // when isAnswerCorrectFlag is true. Otherwise the move animation plays, and a
                    // win pays 0x64 (100) to playerMoney[0]. The prize message appears only while
                    // more than 20 cells are active.
                    if (GameScreen.isValidInput(GameScreen.answerText)) {
                        if (GameScreen.answerCorrect) {
                            GameScreen.showMessage(dialogBox, GameScreen.getString(4128807), 45);
                        }
                    } else {
                        GameScreen.moveSprite.setAnimation(GameScreen.flipKey ? 7 : 6);
                        GameScreen.submitKey();
                        if (GameScreen.flipKey) {
                            if (countActiveCells(gridCells) > 20) {
                                String str = GameScreen.randomMessage(4128868, 4128876);
                                str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.message : GameScreen.playerName2);
                                str = GameScreen.replaceFirst(str, "XXX", GameScreen.joinWithSeparator(0x64));
                                GameScreen.showMessage(dialogBox, str, 45);
                            }
                            GameScreen.startCountdown(0x64);
                            GameScreen.playerMoney[0] = GameScreen.playerMoney[0] + 0x64;
                        }
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0881);
                    GameScreen.setScoreD(1);
                    if (GameScreen.moveSprite.isDone() || GameScreen.isValidInput(GameScreen.answerText)) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.moveSprite.setAnimation(-1);
                    setScoreB(1);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    Tile.cursorVisible = true;
                    if (GameScreen.flipKey) {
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
                            GameScreen.handleCommand(0x0407);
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
                            GameScreen.handleCommand(0x0408);
                            break;
                        }
                    }
                    GameScreen.handleCommand(0x0402);
                }
                break;
            case 0x0406:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0);
                    setScoreC(0);
                    setScoreD(0);
                    setScoreA(0);
                    setScoreE(0);
                    GameScreen.moveSprite.setAnimation(-1);
                    // This case plays music 1 and calls initStars. Step 1 then runs until any key
                    // is pressed, which isKeyDown(-1) tests.
                    playMusic(1, false);
                    initStars();
                    GameScreen.answerSprite.setAnimation(0);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreA(2);
                    setScoreE(3);
                    // On a key press the music stops and the star table and the three menu sprites
                    // are released. Then busyFlag resets the machine to case 0x0000 and opens
                    // scene 8; a getLives value below 4 is incremented and opens scene 19. Both of
                    // these replace the state with 14; otherwise the state becomes 21.
                    if (GameScreen.isKeyDown(-1)) {
                        GameScreen.stopMusic();
                        GameScreen.effectTable = null;
                        GameScreen.itemSpriteA = null;
                        GameScreen.arrowSprite = null;
                        GameScreen.backSprite = null;
                        System.gc();
                        setScoreA(0);
                        setScoreE(0);

                        int n;
                        if (GameScreen.busyFlag) {
                            GameScreen.handleCommand(0x0000);
                            openSceneSimple(8, 16, 3, true, true);
                            n = 14;
                        } else if (GameScreen.getLives() < 4) {
                            GameScreen.setLives(GameScreen.getLives() + 1);
                            GameScreen.nameEntered = true;
                            openSceneSimple(19, 16, 7, true, true);
                            n = 14;
                        } else {
                            n = 21;
                        }

                        GameScreen.replaceState(n);
                    }
                    // idleTicks counts down by 16 per pass and is pinned at -1 once it reaches 0
                    // or below.
                    GameScreen.idleTicks -= 16;
                    if (GameScreen.idleTicks <= 0) {
                        GameScreen.idleTicks = -1;
                    }
                    // effectTable was set to null on the key path, so this check keeps moveStars
                    // from running after the release.
                    if (GameScreen.effectTable != null) {
                        moveStars();
                    }
                    setScoreA(2);
                    setScoreE(3);
                }
                break;
            case 0x0407:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0081);
                    GameScreen.setScoreC(0x00a9);
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(4128797);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String str = GameScreen.getString(4128798);
                    // SCPMONEYWON is filled with this round's gain over roundWinnings. MONEYWON is
                    // filled with the amount held before the round, and TOTALMONEYWON with the
                    // current total.
                    str = GameScreen.replaceFirst(str, "SCPMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0] - GameScreen.roundWinnings));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128799);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.joinWithSeparator(GameScreen.roundWinnings));
                    str = GameScreen.replaceFirst(str, "TOTALMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.handleCommand(0x0600);
                }
                break;
            case 0x0408:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(0x00a1);
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(4128801);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String str = GameScreen.getString(4128802);
                    str = GameScreen.replaceFirst(str, "SCPMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0] - GameScreen.roundWinnings));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128803);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.joinWithSeparator(GameScreen.roundWinnings));
                    str = GameScreen.replaceFirst(str, "TOTALMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    // After the messages, this case opens scene 8 and replaces the state with 14
                    // instead of going to the case 0x0600 results.
                    openSceneSimple(8, 16, 3, true, true);
                    GameScreen.replaceState(14);
                }
                break;
            case 0x0409:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(0x00a1);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    String str = GameScreen.getString(4128795);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // This case shows string 4128795, then a message from randomMessage given
                    // 4128897 as both bounds. The final amount is added to bestScore before case
                    // 0x0600.
                    String str = GameScreen.randomMessage(4128897, 4128897);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.bestScore += GameScreen.playerMoney[0];
                    GameScreen.handleCommand(0x0600);
                }
                break;
            case 0x040A:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0601);
                    GameScreen.setScoreC(0x00a1);
                    GameScreen.setScoreD(5);
                    GameScreen.labels = new String[]{GameScreen.getString(71), GameScreen.getString(55)};
                    GameScreen.resetPhrase();
                    GameScreen.clearImageCache();
                    GameScreen.setSelectedOption(2);
                    resetSprites();
                    GameScreen.fontBold = loadSprite("/round3.bsprite", 6128);
                    GameScreen.activeWindow = new Animator(8);
                    GameScreen.activeWindow.setAnimation(0);
                    GameScreen.mapOffsetY = 0;
                    // Round-3 intro: /round3.bsprite is loaded and slideX starts at -156. Step 2
                    // interpolates it up to 0 over rowCount 0 to 20, 21 passes in all.
                    GameScreen.slideX = -156;
                    GameScreen.animCounter = 0;
                    GameScreen.rowCount = 0;
                    playMusic(14, false);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.activeWindow.update(GameScreen.fontBold, false);
                    if (GameScreen.activeWindow.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.slideX = interpolate(GameScreen.rowCount, 20, -156, 0, 2);
                    int n = GameScreen.rowCount + 1;
                    GameScreen.rowCount = n;
                    if (n > 20) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 2000L)) {
                    setScoreB(0);
                    resetLevel();
                    GameScreen.activeWindow = null;
                    GameScreen.runGarbageCollection();
                    // The tutorial goes through the explanation messages of case 0x0400. Otherwise
                    // the board is prepared here, all 25 values set to -1, and case 0x0401 starts.
                    if (GameScreen.isTutorial) {
                        GameScreen.handleCommand(0x0400);
                    } else {
                        setMode(0);
                        GameScreen.initCellLabels(GameScreen.gridCells);
                        for (int sJ = 0; sJ < 5; sJ++) {
                            for (int tJ = 0; tJ < 5; tJ++) {
                                GameScreen.gridCells[sJ][tJ].value = -1;
                            }
                        }
                        GameScreen.handleCommand(0x0401);
                    }
                }
                break;
            case 0x040B:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreA(2);
                    setScoreE(2);
                    GameScreen.idleTicks = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreA(2);
                    setScoreE(2);
                    // idleTicks rises by 32 per pass and is capped at 104: from 0 it goes 32, 64,
                    // 96, then 128 is clamped, which takes four passes.
                    GameScreen.idleTicks = GameScreen.idleTicks + 32;
                    if (GameScreen.idleTicks > 104) {
                        GameScreen.idleTicks = 104;
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    setScoreD(0);
                    setScoreA(0);
                    setScoreE(2);
                    // The four menu sprites are loaded before case 0x0406 starts. Case 0x0406
                    // releases three of them on its key press.
                    GameScreen.itemSpriteA = initMenuBg(327685, -1);
                    GameScreen.arrowSprite = initMenuBg(327686, -1);
                    GameScreen.backSprite = initMenuBg(327687, -1);
                    GameScreen.backgroundSprite = initMenuBg(327681, -1);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.handleCommand(0x0406);
                }
                break;
            case 0x0500:
                setScoreB(5);
                GameScreen.setScoreC(4);
                GameScreen.setScoreD(1);
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.dialogLayer = initMenuBg(327688, -1);
                    // The background is loaded only if it is not already held, because the paths
                    // leading here may or may not have freed it.
                    if (GameScreen.backgroundSprite == null) {
                        GameScreen.backgroundSprite = initMenuBg(327681, -1);
                    }
                    GameScreen.playMusic(2, false);
                    String str = GameScreen.getString(4128811);
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.playerName2);
                    str = GameScreen.replaceFirst(str, "NPCNAME", GameScreen.message);
                    // NPCMONEYWON shows playerMoney[1], and the next message shows playerMoney[0]
                    // as MONEYWON.
                    str = GameScreen.replaceFirst(str, "NPCMONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[1]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String str = GameScreen.getString(4128812);
                    str = GameScreen.replaceFirst(str, "MONEYWON", GameScreen.joinWithSeparator(GameScreen.playerMoney[0]));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128813);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.moneyBar.setAnimation(0);
                    GameScreen.handleCommand(0x0501);
                }
                break;
            case 0x0501:
                setScoreA(14);
                setScoreB(0);
                GameScreen.setScoreC(0);
                GameScreen.setScoreD(0);
                setScoreE(0x0080);
                GameScreen.moneyBar.update(GameScreen.dialogLayer, false);
                // The screen ends when any key is pressed or moneyBar finishes. The music and the
                // menu sprites are released and the machine is reset to case 0x0000 before the
                // state is replaced with 14.
                if (isKeyDown(-1) || GameScreen.moneyBar.isDone()) {
                    GameScreen.stopMusic();
                    GameScreen.effectTable = null;
                    GameScreen.itemSpriteA = null;
                    GameScreen.arrowSprite = null;
                    GameScreen.backSprite = null;
                    System.gc();
                    setScoreA(0);
                    setScoreE(0);
                    GameScreen.handleCommand(0x0000);
                    openSceneSimple(8, 16, 3, true, true);
                    GameScreen.dialogLayer = null;
                    GameScreen.replaceState(14);
                }
                break;
            case 0x0600:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreA(0);
                    setScoreE(0);
                    // Step 0 drops the round sprites and calls System.gc. frameCache[0][0] of
                    // arrowImage is cleared while the arrowImage reference itself is kept.
                    GameScreen.backSprite2 = null;
                    GameScreen.fontSmall = null;
                    GameScreen.buttonImage = null;
                    GameScreen.bonusSprite = null;
                    GameScreen.buttonSprite = null;
                    GameScreen.barSprite = null;
                    GameScreen.dialogBox = null;
                    GameScreen.headerBanner = null;
                    GameScreen.finalSprite = null;
                    GameScreen.arrowImage.frameCache[0][0] = null;
                    GameScreen.keySprite = null;
                    System.gc();
                    GameScreen.endTime = System.currentTimeMillis();
                    GameScreen.idleTicks = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreA(2);
                    setScoreE(2);
                    // The fade-in rises by 16 per pass and is capped at 104, which takes seven
                    // passes from 0.
                    GameScreen.idleTicks = GameScreen.idleTicks + 16;
                    if (GameScreen.idleTicks > 104) {
                        GameScreen.idleTicks = 104;
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreA(0);
                    setScoreE(0x0012);
                    // The rating is dirtyFlag * 100 / bonusPoints, with a divisor of at least 1.
                    // For example, 6 of 10 gives 60, which falls in band 3 (50 to 69), so string
                    // 4128861 + 3 is wrapped to width 168.
                    int n = GameScreen.bonusPoints;
                    if (n <= 0) {
                        n = 1;
                    }

                    n = GameScreen.dirtyFlag * 100 / n;
                    int n2 = n < 10 ? 0 : n < 25 ? 1 : n < 50 ? 2 : n < 70 ? 3 : n < 95 ? 4 : 5;
                    GameScreen.helpLines2 = wrapText(GameScreen.getString(4128861 + n2), 168);
                    GameScreen.creditLines = wrapText(GameScreen.getString(4128840), 206);
                    if (GameScreen.backgroundSprite == null) {
                        GameScreen.backgroundSprite = initMenuBg(327681, -1);
                    }
                    if (GameScreen.markSprite == null) {
                        GameScreen.markSprite = initMenuBg(327680, 112);
                    }
                    GameScreen.fadeLevel = 0;
                    int i3 = GameScreen.getLives();
                    // bestScores is indexed by getLives. Only a higher playerMoney[0] replaces the
                    // stored best for that index.
                    if (GameScreen.playerMoney[0] > GameScreen.bestScores[i3]) {
                        GameScreen.bestScores[i3] = GameScreen.playerMoney[0];
                    }
                    // Beating the other side can raise the stage to i3 + 1 when i3 is below 4, and
                    // it sets newRank to i3 + 1. newRank is kept, with sprites and menu reloaded,
                    // only when it exceeds getRound; otherwise it goes back to -1.
                    if (GameScreen.playerMoney[0] > GameScreen.playerMoney[1]) {
                        if (i3 < 4 && GameScreen.getStage() < i3 + 1) {
                            GameScreen.setStage(i3 + 1);
                            GameScreen.awardBest = i3 + 1;
                        }
                        GameScreen.newRank = i3 + 1;
                        if (GameScreen.newRank > GameScreen.getRound()) {
                            GameScreen.setRound(GameScreen.newRank);
                            loadSprites();
                            GameScreen.initMenu2(GameScreen.newRank);
                        } else {
                            GameScreen.newRank = -1;
                        }
                        GameScreen.storeTile();
                    } else {
                        // A loss calls resetStorage for the current getLives value instead of
                        // storeTile.
                        GameScreen.resetStorage(GameScreen.getLives());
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
                    GameScreen.handleCommand(0x0601);
                }
                break;
            case 0x0601:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    setScoreA(2);
                    setScoreE(0x0012);
                    GameScreen.idleTicks = GameScreen.idleTicks - 16;
                    if (GameScreen.idleTicks <= 0) {
                        GameScreen.idleTicks = -1;
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    setScoreA(2);
                    setScoreE(0x0012);
                    // fadeLevel rises by one half per pass in 16.16 fixed point. Input is accepted
                    // only after its integer part passes 63, which is 128 passes.
                    GameScreen.fadeLevel += 32768;
                    if (GameScreen.fadeLevel >> 16 > 63) {
                        if (isKeyDown(-1)) {
                            GameScreen.idleTicks = 0;
                            GameScreen.advanceRound();
                        }
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    setScoreA(2);
                    setScoreE(2);
                    GameScreen.idleTicks = GameScreen.idleTicks + 32;
                    if (GameScreen.idleTicks > 104) {
                        GameScreen.idleTicks = 104;
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    setScoreA(0);
                    setScoreE(0);
                    GameScreen.markSprite = null;
                    GameScreen.battleLayer = null;
                    // The results sprites are released and the menu sprites are loaded before
                    // returning to case 0x0406.
                    unloadSprites();
                    GameScreen.itemSpriteA = initMenuBg(327685, -1);
                    GameScreen.arrowSprite = initMenuBg(327686, -1);
                    GameScreen.backSprite = initMenuBg(327687, -1);
                    GameScreen.backgroundSprite = initMenuBg(327681, -1);
                    GameScreen.handleCommand(0x0406);
                }
                break;
            case 0x0603:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreA(0);
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(2);
                    GameScreen.cursorX = 0;
                    // idleTicks counts down by 16 until it reaches 0 or below, is then set to -1,
                    // and the messages start.
                    GameScreen.idleTicks = GameScreen.idleTicks - 16;
                    if (GameScreen.idleTicks <= 0) {
                        GameScreen.idleTicks = -1;
                        GameScreen.advanceRound();
                    }
                }
                // This separate if is checked in the same pass as step 0. The messages therefore
                // begin as soon as the count-down advances.
                if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.setScoreA(0);
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(0);
                    String str = GameScreen.getString(4128823);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.setScoreA(0);
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(0);
                    String str = GameScreen.getString(4128824);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.elapsed = 0;
                    GameScreen.handleCommand(0x0604);
                }
                break;
            case 0x0604:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreA(0);
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(0x0040);
                    GameScreen.cursorX = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // The pause lasts 71 passes, since elapsed must exceed 70. Then a player
                    // behind the other side on money goes to case 0x0500, and anyone else gets a
                    // random remark before the round-3 intro in case 0x040A.
                    int n = GameScreen.elapsed + 1;
                    GameScreen.elapsed = n;
                    if (n > 70) {
                        GameScreen.setStateDone();
                        GameScreen.highlightIndex = -1;
                        setScoreE(0);
                        GameScreen.battleLayer = null;
                        if (GameScreen.playerMoney[0] < GameScreen.playerMoney[1]) {
                            GameScreen.handleCommand(0x0500);
                        } else {
                            GameScreen.advanceRound();
                        }
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.randomMessage(4128883, 4128885);
                    str = GameScreen.replaceFirst(str, "PCNAME", GameScreen.buildLabel(0));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.handleCommand(0x040A);
                }
                break;
            case 0x0605:
                if (GameScreen.isTimedOut(0, 0L)) {
                    // The image cache and the phrase are cleared, and idleTicks is reset to 0
                    // before it rises to 104. Control then hands to case 0x0603, which lowers it
                    // again.
                    GameScreen.clearImageCache();
                    GameScreen.resetPhrase();
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(0);
                    GameScreen.idleTicks = 0;
                    GameScreen.cursorX = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreA(0);
                    setScoreB(5);
                    GameScreen.setScoreC(4);
                    GameScreen.setScoreD(1);
                    setScoreE(2);
                    GameScreen.idleTicks = GameScreen.idleTicks + 16;
                    if (GameScreen.idleTicks > 104) {
                        GameScreen.idleTicks = 104;
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreA(0);
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    setScoreE(2);
                    GameScreen.handleCommand(0x0603);
                }
                break;
            case 0x0700:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreB(5);
                    GameScreen.setScoreC(0x00a9);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    // At a run of 5, string 4128805 is shown and tickCounter is reset. At 3,
                    // string 4128804 is shown and the run is kept so it can reach 5.
                    if (GameScreen.tickCounter == 5) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128805), 45);
                        GameScreen.tickCounter = 0;
                    } else if (GameScreen.tickCounter == 3) {
                        GameScreen.showMessage(dialogBox, GameScreen.getString(4128804), 45);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setStateDone();
                    GameScreen.handleCommand(0x0201);
                }
                break;
            case 0x0800:
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreB(0x1001);
                    GameScreen.setScoreC(0x009a);
                    GameScreen.setScoreD(1);
                    String str = GameScreen.getString(4128851);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.highlightRow = 0;
                    GameScreen.animTicks = 10;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    String str = GameScreen.getString(4128852);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    String str = GameScreen.getString(4128853);
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.handleCommand(0x0801);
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
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.setScoreB(0x1001);
                    GameScreen.setScoreD(1);
                    GameScreen.highlightRow = GameScreen.campaignIndex;
                    // The current row's five columns are loaded into campaignRound,
                    // campaignTarget, campaignStep and campaignGoal, and the fifth goes to the
                    // timer in case 0x0802. campaignEarned and gridWidth are cleared so the row
                    // starts from nothing.
                    GameScreen.campaignRound = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 0];
                    GameScreen.campaignTarget = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 1];
                    GameScreen.campaignStep = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 2];
                    GameScreen.campaignGoal = GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 3];
                    GameScreen.isRoundActive = false;
                    GameScreen.campaignEarned = 0;
                    GameScreen.gridWidth = 0;
                    setDifficulty(GameScreen.campaignRound, true);
                    String str = GameScreen.getString(4128843);
                    // MONEYTOWIN, CPSTOWIN and CPVALUE show the row's goal, target and step
                    // values. The campaign position is then saved with saveRecord(6).
                    str = GameScreen.replaceFirst(str, "MONEYTOWIN", GameScreen.joinWithSeparator(GameScreen.campaignGoal));
                    str = GameScreen.replaceFirst(str, "CPSTOWIN", "" + GameScreen.campaignTarget);
                    str = GameScreen.replaceFirst(str, "CPVALUE", "" + GameScreen.campaignStep);
                    GameScreen.showMessage(dialogBox, str, 45);
                    saveRecord(6);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setStateDone();
                    GameScreen.setScoreD(1);
                    setScoreC(4);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    GameScreen.setScoreD(1);
                    setScoreC(4);
                    GameScreen.handleCommand(0x0802);
                }
                break;
            case 0x0802:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0101);
                    GameScreen.setScoreC(0x009a);
                    GameScreen.setScoreD(1);
                    setStateDone();
                    GameScreen.menuLabels = new String[]{GameScreen.getString(55)};
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 4) {
                        GameScreen.countdownBar.setAnimation(0);
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.countdownBar.update(GameScreen.keySprite, false);
                    if (GameScreen.countdownBar.isDone()) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    int n = GameScreen.attempts + 1;
                    GameScreen.attempts = n;
                    if (n > 8) {
                        // The fifth column is multiplied by 1000 for setTimer, so a row value of
                        // 30 gives 30000.
                        GameScreen.setTimer(GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 4] * 1000);
                        GameScreen.currentStage = nextCard();
                        GameScreen.lastTick = selectPhrase(GameScreen.currentStage);
                        GameScreen.setInputText(GameScreen.getString(GameScreen.lastTick));
                        GameScreen.pendingStage = GameScreen.randomPoolPick();
                        GameScreen.playMusic(GameScreen.pendingStage, true);
                        GameScreen.handleCommand(0x0803);
                    }
                }
                break;
            case 0x0803:
                setScoreB(0);
                GameScreen.setScoreC(0);
                GameScreen.setScoreD(0);
                if (GameScreen.isTimedOut(0, 0L)) {
                    GameScreen.attempts = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setMode(0);
                    GameScreen.handleCommand(0x0804);
                    GameScreen.animTimer = 0;
                }
                break;
            case 0x0804:
                // When tickTimer(0x0805) returns false, the answer check is skipped for this pass.
                if (!GameScreen.tickTimer(0x0805)) {
                    break;
                }
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0011);
                    GameScreen.setScoreC(90);
                    GameScreen.setScoreD(GameScreen.currentPhase == 0 ? 0x22 : 1);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.checkAnswer(GameScreen.lastTick, 0x0806);
                }
                break;
            case 0x0805:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(90);
                    GameScreen.setScoreD(1);
                    stopMusic();
                    String sz = GameScreen.getString(4128795);
                    GameScreen.showMessage(dialogBox, sz, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.handleCommand(0x0808);
                }
                break;
            case 0x0806:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0011);
                    GameScreen.setScoreC(0x009a);
                    GameScreen.setScoreD(1);
                    stopMusic();
                    // The wrong-answer message appears only when isValidInput rejects the answer
                    // and either no round is active or flipKey is set. Otherwise three advances
                    // jump straight to step 3.
                    if (!GameScreen.isValidInput(GameScreen.answerText) && (!GameScreen.isRoundActive || GameScreen.flipKey)) {
                        String str = GameScreen.getString(4128822);
                        str = GameScreen.replaceFirst(str, "PCANSWER", GameScreen.answerText);
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.advanceRound();
                    } else {
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x009a);
                    GameScreen.setScoreD(1);
                    GameScreen.moveSprite.setAnimation(GameScreen.flipKey ? 7 : 6);
                    GameScreen.submitKey();
                    if (GameScreen.flipKey) {
                        // A win always adds campaignStep to playerMoney[0], whatever currentPhase
                        // is, and it also counts the amount into campaignEarned.
                        GameScreen.playerMoney[0] += GameScreen.campaignStep;
                        GameScreen.campaignEarned += GameScreen.campaignStep;
                        String str = GameScreen.getString(4128867);
                        str = GameScreen.replaceFirst(str, "PLAYERNAME", GameScreen.currentPhase == 1 ? GameScreen.message : GameScreen.playerName2);
                        str = GameScreen.replaceFirst(str, "XXX", GameScreen.joinWithSeparator(GameScreen.campaignStep));
                        GameScreen.showMessage(dialogBox, str, 45);
                        GameScreen.startCountdown(GameScreen.campaignStep);
                    }
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    setScoreB(0x0801);
                    GameScreen.setScoreC(0x009a);
                    GameScreen.setScoreD(1);
                    if (GameScreen.moveSprite.isDone()) {
                        GameScreen.advanceRound();
                    } else if (GameScreen.isValidInput(GameScreen.answerText)) {
                        GameScreen.advanceRound();
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    setStateDone();
                    GameScreen.moveSprite.setAnimation(-1);
                    // gridWidth counts questions asked in the row. A win that reaches
                    // campaignTarget checks campaignEarned against campaignGoal; a win below the
                    // target asks again with attempts preset to 4; a miss goes to case 0x0808.
                    GameScreen.gridWidth++;
                    setScoreB(0);
                    if (GameScreen.flipKey) {
                        if (GameScreen.gridWidth == GameScreen.campaignTarget) {
                            if (GameScreen.campaignEarned >= GameScreen.campaignGoal) {
                                GameScreen.campaignIndex++;
                                // The index is tested against 8 before the table read, so row 8 is
                                // never read. The next row continues the same round through case
                                // 0x0807 only when its first column equals campaignRound.
                                if (GameScreen.campaignIndex != 8 && GameScreen.campaignTable[GameScreen.campaignIndex * 5 + 0] == GameScreen.campaignRound) {
                                    GameScreen.handleCommand(0x0807);
                                } else {
                                    GameScreen.handleCommand(0x0809);
                                }
                            } else {
                                GameScreen.handleCommand(0x0808);
                            }
                        } else {
                            GameScreen.attempts = 4;
                            GameScreen.handleCommand(0x0802);
                        }
                    } else {
                        GameScreen.handleCommand(0x0808);
                    }
                }
                break;
            case 0x0807:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0405);
                    GameScreen.setScoreC(6);
                    GameScreen.setScoreD(0x11);
                    GameScreen.cursorX = 2327031;
                    GameScreen.labels = new String[]{GameScreen.getString(72), GameScreen.getString(73)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 2000L)) {
                    setScoreB(0);
                    GameScreen.setScoreC(0);
                    GameScreen.setScoreD(0);
                    silenceMusic();
                    GameScreen.handleCommand(0x0801);
                }
                break;
            case 0x0808:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(5);
                    GameScreen.setScoreC(0x0000);
                    GameScreen.setScoreD(1);
                    GameScreen.cursorX = 0;
                    stopMusic();
                    GameScreen.playMusic(2, false);
                    String sz = GameScreen.getString(4128836);
                    GameScreen.showMessage(dialogBox, sz, 173);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    // A non-zero continueIndex leaves the campaign for state 14. Otherwise the
                    // same row is retried from case 0x0801, with campaignEarned and gridWidth
                    // cleared first.
                    if (GameScreen.continueIndex != 0) {
                        stopMusic();
                        openSceneSimple(8, 16, 3, true, true);
                        GameScreen.replaceState(14);
                    } else {
                        GameScreen.campaignEarned = 0;
                        GameScreen.gridWidth = 0;
                        GameScreen.handleCommand(0x0801);
                    }
                }
                break;
            case 0x0809:
                if (GameScreen.isTimedOut(0, 0L)) {
                    setScoreB(0x0405);
                    GameScreen.setScoreC(0x0004);
                    GameScreen.setScoreD(0x01);
                    GameScreen.labels = new String[]{GameScreen.getString(60), GameScreen.getString(73)};
                    GameScreen.slideX = 0;
                    GameScreen.animCounter = 0;
                    String str = GameScreen.getString(4128838);
                    // ROUNDNUM shows campaignRound + 1, so a campaignRound of 0 is shown as 1.
                    str = GameScreen.replaceFirst(str, "ROUNDNUM", "" + (GameScreen.campaignRound + 1));
                    GameScreen.showMessage(dialogBox, str, 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(1, 0L)) {
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(2, 0L)) {
                    // After the last row (index 8), campaignIndex wraps to 0 and is saved, then
                    // strings 4128892 to 4128896 lead to case 0x040B. Any earlier index continues
                    // with the next row.
                    if (GameScreen.campaignIndex == 8) {
                        GameScreen.campaignIndex = 0;
                        saveRecord(6);
                        GameScreen.advanceRound();
                    } else {
                        GameScreen.handleCommand(0x0801);
                    }
                } else if (GameScreen.isTimedOut(3, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128892), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(4, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128893), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(5, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128894), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(6, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128895), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(7, 0L)) {
                    GameScreen.showMessage(dialogBox, GameScreen.getString(4128896), 45);
                    GameScreen.advanceRound();
                } else if (GameScreen.isTimedOut(8, 0L)) {
                    GameScreen.handleCommand(0x040B);
                }
                break;
            default:
                break;
        }
        // This runs after every case except on the early exit-key return. The tab sprite is
        // updated only while buttonSprite is loaded, since case 0x0600 sets it to null.
        updateGame();
        refreshSprites();
        if (GameScreen.buttonSprite != null) {
            GameScreen.tabSprite.update(GameScreen.buttonSprite, false);
        }
        if (GameScreen.animSteps != 0) {
            updateAnimation();
        }
        // animTimer advances only once it is non-zero, so the cases that set it to 0 leave it
        // stopped.
        if (GameScreen.animTimer != 0) {
            GameScreen.animTimer++;
        }
    }
}
