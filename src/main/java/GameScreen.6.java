/*
 * Runs a five-by-five tile puzzle on a game canvas, with almost all state held in static fields
 * that every method reads and writes, so call order between frames matters. gridCells holds the
 * board, whose markers are redrawn by a phase-driven pattern step and whose cleared lines are
 * scored by evaluateResult. nextGrid and Tile.selected hold a separate selection that random or
 * scanning helpers move between available tiles. checkAnswer turns key input or a timeout into
 * answerText and exitCode bits, depending on currentMode. A flat table drives a falling-star
 * effect, and drawResultScreen plays a timed result sequence keyed on the integer part of
 * fadeLevel.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
        implements Runnable, CommandListener {

    /**
     * Each field below is shared by every static method, so a value set during one frame's update
     * is what the next frame's drawing sees.
     */
    public static long frameTime;
    public static int scrollOffset;
    public static int lastKey = -1;
    public static Sprite buttonImage;
    public static int cursorPos;
    public static int listIndex = -1;
    public static boolean loaded = false;
    public static int mapIndex;
    /**
     * Five rows of five entries, each a single power of two (64, 256, 4096 or 16384); the rows
     * share their first entries and differ mainly at the end.
     */
    public static final int[][] comboSequences =
    {
        {256, 256, 4096, 16384, 64},
        {256, 256, 4096, 16384, 16384},
        {256, 256, 4096, 16384, 4096},
        {256, 256, 4096, 4096, 4096},
        {64, 64, 256, 4096, 16384}
    };
    public static int animFrame;
    public static boolean paused;
    public static String playerName2;
    public static int score;
    public static int round;
    public static boolean animating;
    public static int lives;
    public static int animTick;
    public static Animator boardSprite;
    public static String inputText;
    public static int bonusLevel;
    public static int colIndex;
    public static short[] scoreValues;
    public static int[] bestScores;
    public static int[] frameDelays;
    public static boolean soundOn;
    public static long lastInputTime2;
    public static long deltaMs;
    public static long commitInput;
    public static int hoverX;
    public static int hoverY;
    public static long startedAt;
    public static long totalTime;
    public static int progress;
    public static Graphics screenGraphics;
    public static String currentText;
    public static Sprite arrowImage;
    public static Sprite itemSpriteA;
    public static Sprite itemSpriteC;
    public static Sprite panelSprite;
    public static Sprite markSprite;
    public static Sprite buttonSprite;
    public static Sprite backSprite3;
    public static Sprite arrowSprite;
    public static Sprite backSprite;
    public static Sprite keySprite;
    public static Sprite backgroundSprite;
    public static Sprite finalSprite;
    public static int cameraY;
    public static int cameraZoom;
    public static int checkBoxes;
    public static int killCount;
    public static int magicCounter;
    public static int magicTimer;
    public static int stunTimer;
    public static int sleepTime;
    public static int currentPhase;
    /**
     * Compared both whole (1026, 2052, 774, 513) and by its upper byte via inputCode & 0xff00, so
     * 1026 and 1025 both fall in the 1024 group.
     */
    public static int inputCode;
    public static Tile[][] nextGrid;
    public static Tile[][] gridCells;
    /**
     * Despite its name, this is a millisecond accumulator: updateSelection adds deltaMs to it and
     * re-picks the selection once it passes 200.
     */
    public static int correctAnswerProb;
    /**
     * Holds 0 or 1 for the two toggleable modes, or -1; setMode compares against it before
     * changing animations.
     */
    public static int currentMode;
    public static String answerText;
    public static boolean showsFlag;
    /**
     * Bit flags: bit 1 is set when an answer is resolved in mode 0, and bit 2 when mode 1 times
     * out.
     */
    public static int exitCode;
    public static Animator leftSprite;
    public static Animator downSprite;
    public static Animator loadingBar;
    public static Animator actionSprite;
    public static Animator tabSprite;
    public static Animator countdownBar;
    public static int gridWidth;
    public static int consecutiveLosses;
    public static int selectedIndex;
    public static int cursor;
    public static int choicePending;
    public static boolean hasChoice;
    /**
     * Flat star table of 100 records of 6 ints: x, y, a value in -2..2, current frame, a value in
     * 0..4, and the backSprite3 animation index in 0..3.
     */
    public static int[] effectTable;
    public static Graphics backBuffer;
    public static int[] playerMoney;
    public static long startMillis;
    public static long endTime;
    public static int bonusPoints;
    public static int dirtyFlag;
    public static long bestTime;
    public static int bestScore;
    public static String[] helpLines2;
    public static int attempts;
    public static String[] menuLabels;
    public static int scoreLimit;
    public static long secondTimer;
    /**
     * Zero while checkAnswer accepts mode-0 input; markSolved sets it to 1, and once it is above
     * 10 checkAnswer resets the answer and clears it.
     */
    public static int animTimer;
    public static int[] pickCounts;
    public static int bonus;
    public static Animator answerSprite;
    public static Animator resetSprite;
    public static boolean starsDone;
    public static boolean starsFinished;
    /**
     * Fixed point with 16 fractional bits; drawResultScreen uses fadeLevel >> 16 as its phase, so
     * 64 << 16 means phase 64.
     */
    public static int fadeLevel;
    public static String[] creditLines;
    public static int newRank;
    /**
     * Countdown for runPatternStep; the board markers are redrawn when it reaches zero or below.
     */
    public static int animTicks;
    /**
     * Which line pattern cycleLinePattern draws next; it always stays in 0..3.
     */
    public static int patternIndex;
    public static char[] charBuffer;
    public static int fallbackHint;
    public static int fallbackBase;
    public static byte[][] musicData;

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
            if (gridCells[rx][ry].marker != (char) 254 && gridCells[rx][ry].marker != (char) 255) {
                gridCells[rx][ry].marker = rx == 2 && ry == 2 ? (char) 255 : (char) 254;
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
                    gridCells[i][2].marker = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 1:
                for (int i = 0; i < 5; i++) {
                    gridCells[2][i].marker = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    gridCells[i][i].marker = i == 2 ? (char) 255 : (char) 254;
                }
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    gridCells[4 - i][i].marker = i == 2 ? (char) 255 : (char) 254;
                }
                break;
        }
        // The increment followed by & 3 wraps the index, so after pattern 3 it becomes 4 & 3 = 0
        // and the four lines repeat in order.
        patternIndex++;
        patternIndex &= 3;
    }

    /**
     * Only phases 2 and 3 animate; other phases return early and leave animTicks unchanged.
     */
    private static void runPatternStep() {
        if (currentPhase == 2) {
            if (animTicks <= 0) {
                initCellLabels(gridCells);
                placeRandomTargets();
                // Reset to 10 and then decremented to 9 in the same call, so the markers are
                // redrawn on every tenth call.
                animTicks = 10;
            }
        } else if (currentPhase == 3) {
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
     * height of backSprite3 animation 3, so the stars enter from above at staggered times.
     */
    private static void initStars() {

        effectTable = new int[100 * 6];
        for (int i = 0; i < 100; i++) {
            int i6 = i * 6;
            effectTable[i6 + 0] = randomRange(0, 208);
            // Subtracting the sprite height keeps even a zero-offset star fully hidden at first.
            effectTable[i6 + 1] = -randomRange(0, 208) - backSprite3.frameHeight(3);
            effectTable[i6 + 2] = randomRange(0, 5) - 2;
            effectTable[i6 + 3] = randomRange(0, 3);
            effectTable[i6 + 4] = randomRange(0, 5);
            effectTable[i6 + 5] = randomRange(0, 4);
        }
        starsDone = false;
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
            effectTable[i6 + 1] += 8;

            // next frame
            effectTable[i6 + 3]++;
            // Frame limits come from the star's own animation in field 5, so stars with different
            // animations wrap at different counts.
            if (effectTable[i6 + 3] >= backSprite3.frameCount(effectTable[i6 + 5])) {
                effectTable[i6 + 3] = 0;
            }

            // wrap star horizontally
            if (effectTable[i6 + 0] < 0) {
                effectTable[i6 + 0] += 208;
            } else if (effectTable[i6 + 0] >= 208) {
                effectTable[i6 + 0] -= 208;
            }
            // Once starsFinished is set, stars are no longer recycled and simply keep falling past
            // 208.
            if (effectTable[i6 + 1] > 208 && !starsFinished) {
                // Moves the star back by a full screen plus one sprite height, mirroring the start
                // offset used in initStars.
                effectTable[i6 + 1] -= 208 + backSprite3.frameHeight(3);
                starsDone = true;
            }
        }
        // The first recycled star starts answerSprite, which runs once (loop false); when it ends,
        // starsFinished stops further recycling.
        if (starsDone) {
            answerSprite.advance(arrowSprite, false);
        }
        if (answerSprite.isFinished()) {
            starsFinished = true;
        }

        // Loops continuously regardless of the star state.
        resetSprite.advance(backSprite, true);
    }

    /**
     * The sprite change is skipped when inputCode is 1026, but sound 15 plays in every case.
     */
    private static void selectSprite(int s) {
        if (inputCode != 1026) {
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
            selectedIndex = randomRange(0, nextGrid.length);
            cursor = randomRange(0, nextGrid[selectedIndex].length);
            Tile.selected = nextGrid[selectedIndex][cursor];
            if (Tile.selected.isAvailable()) {
                Tile.selected.available = false;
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
            if (gridCells[r][col].isAvailable()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnClear(int c) {
        for (int row = 0; row < 5; row++) {
            if (gridCells[row][c].isAvailable()) {
                return false;
            }
        }
        return true;
    }


    private static boolean isMainDiagonalClear() {
        for (int i = 0; i < 5; i++) {
            if (gridCells[i][i].isAvailable()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAntiDiagonalClear() {
        for (int i = 0; i < 5; i++) {
            if (gridCells[4 - i][i].isAvailable()) {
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
        int uncheckCount = 0;
        for (int k = 0; k < 5; k++) {
            for (int l = 0; l < 5; l++) {
                if (!gridCells[k][l].isAvailable()) {
                    uncheckCount++;
                }
            }
        }
        if (uncheckCount >= 5) {
            return 1;
        }

        return 0;
    }

    /**
     * Searches forward column by column from the current position, then backward; on success it
     * moves selectedIndex and cursor, and on failure it leaves them unchanged.
     */
    private static boolean findNextUnsolved() {
        for (int c = cursor; c < 5; c++) {
            // Each column is scanned only from row selectedIndex onward, never from row 0.
            for (int r = selectedIndex; r < 5; r++) {
                if (gridCells[r][c].isAvailable()) {
                    selectedIndex = r;
                    cursor = c;
                    return true;
                }
            }
        }
        for (int c = cursor; c >= 0; c--) {
            for (int r = selectedIndex; r >= 0; r--) {
                if (gridCells[r][c].isAvailable()) {
                    selectedIndex = r;
                    cursor = c;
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
        int i = 0;
        int j = 0;
        selectedIndex = j;
        cursor = i;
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
                found = nextGrid[row][col].isAvailable();
                // The indices are written before row++ runs, so when the loop stops they still
                // point at the tile that was found; if none is found they end at (2,2) and
                // Tile.selected stays as it was.
                selectedIndex = row;
                cursor = col;
                row++;
            }
            col++;
        }
        if (found) {
            Tile.selected = nextGrid[selectedIndex][cursor];
        }

    }

    /**
     * Sprite animations change only when the mode really changes, but the mode is always stored; a
     * value other than 0, 1 or -1 is stored without any animation change.
     */
    private static void setMode(int mode) {
        if (mode != currentMode) {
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
        // Applied even when the mode is unchanged, so any inputCode in the 1024 group forces
        // actionSprite back to animation 0 after the mode-specific choice.
        if ((inputCode & 0xff00) == 1024) {
            actionSprite.setAnimation(0);
        }
        currentMode = mode;
    }

    /**
     * Swaps mode 0 and mode 1; mode -1 or any other value is left alone.
     */
    private static void toggleMode() {
        int mode;
        if (currentMode == 0) {
            mode = 1;
        } else if (currentMode == 1) {
            mode = 0;
        } else {
            return;
        }
        setMode(mode);// only modes 0 and 1 toggle
    }

    private static void refreshSprites() {
        leftSprite.advance(arrowImage, false);
        downSprite.advance(arrowImage, false);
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
        int index = randomRange(min, max + 1);
        return getString(index);
    }

    /**
     * Setting animTimer to 1 blocks further mode-0 answers, since checkAnswer needs it at 0.
     */
    private static void markSolved() {
        exitCode |= 1;
        animTimer = 1;
    }

    /**
     * Mode 0 accepts an answer while animTimer is 0; mode 1 resolves when isTimedOut reports the
     * current phase has expired. Both paths end by calling resetAnswer and then
     * handleCommand(type).
     */
    private static void checkAnswer(int cell, int type) {
        if (currentMode == 0 && animTimer == 0) {
            if (isKeyDown(2097152)) {
                String correct = getString(cell);
                new StringBuffer().append("CORRECT......: ").append(correct).toString();
                answerText = "";
                markSolved();
            } else {
                if (confirmInput()) {
                    // With inputCode 2052, valid input leaves the question open: nothing is marked
                    // and the method returns.
                    if (isValidInput(takeInputText()) && inputCode == 2052) {
                        return;
                    }
                    String correct = getString(cell);
                    String input = takeInputText();
                    new StringBuffer().append("INPUT........: ").append(input).toString();
                    new StringBuffer().append("CORRECT......: ").append(correct).toString();

                    // The typed text, not the correct string, is what ends up in answerText.
                    answerText = input;
                    markSolved();

                } else if (isSoftKeyDown(65536) && loaded) {
                    answerText = getString(cell);
                    exitCode |= 1;
                    markSolved();
                }
            }
        } else if (currentMode == 1 && isTimedOut(currentPhase, 0L)) {
            boolean goodCell;
            // In the 512 input group the message depends on how many nextGrid tiles are active:
            // none gives the hint string, more than three gives one of four strings from
            // fallbackBase, and one to three gives a random message.
            if ((inputCode & 0xff00) == 512) {
                int activeCount = countActiveCells(nextGrid);
                if (activeCount == 0) {
                    answerText = getString(fallbackHint);
                } else if (activeCount > 3) {
                    answerText = getString(fallbackBase + randomRange(0, 4));
                } else {
                    answerText = randomMessage();
                }
            } else {
                // Needs pickCounts[0] below 2 while pickCounts[0] + bonus exceeds 2; with
                // pickCounts[0] = 1 and bonus = 2 the sum is 3, so the hint is shown.
                goodCell = (inputCode == 774 && pickCounts[0] + bonus > 2 && pickCounts[0] < 2);
                if (goodCell) {
                    answerText = getString(fallbackHint);
                } else {
                    answerText = randomMessage();
                }
            }
            exitCode |= 2;
            resetAnswer();
            handleCommand(type);
        }

        // Runs after markSolved once animTimer has climbed past 10, which finishes a mode-0 answer
        // and reopens input.
        if (animTimer > 10) {
            resetAnswer();
            handleCommand(type);
            animTimer = 0;
        }
    }

    /**
     * Every 200 ms of accumulated deltaMs it moves Tile.selected to a different random available
     * tile of g.
     */
    private static void updateSelection(Tile[][] g) {
        correctAnswerProb += deltaMs;

        if (correctAnswerProb > 200) {
            if (countActiveCells(g) > 1) {
                correctAnswerProb = 0;
                Tile curr = Tile.selected;
                // The loop ends only on an available tile other than the current one, which the
                // count check above requires to exist.
                while (Tile.selected == curr || !Tile.selected.isAvailable()) {
                    int x = randomRange(0, g.length);
                    int y = randomRange(0, g[x].length);
                    Tile.selected = g[x][y];
                }
                return;
            }
            // With one or no active tiles, the counter is not reset, so this runs on every later
            // call. The break leaves only the inner loop, so the tile chosen is the first
            // available one in the last row index that has any.
            for (int x = 0; x < g.length; x++) {
                for (int y = 0; y < g[x].length; y++) {
                    if (g[x][y].isAvailable()) {
                        Tile.selected = g[x][y];
                        break;
                    }
                }
            }
        }
    }

    /**
     * The tab animation index equals the option, so options 0..2 use animations 0..2.
     */
    private static void setSelectedOption(int i) {
        tabSprite.setAnimation(0 + i);
        scoreLimit = i;
    }

    private static void drawMenuButtons() {
        int menuButtonX = 88;
        int menuButtonY = 104;
        tabSprite.draw(backBuffer, buttonSprite, menuButtonX, menuButtonY, 0);
        selectRenderer(3);
        // Style 0 marks the chosen option and style 1 the others; the labels sit 23 pixels apart
        // at x 98, 121 and 144.
        setRendererStyle(scoreLimit == 0 ? 0 : 1);
        drawString(backBuffer, "1", 98, 112, 3);
        setRendererStyle(scoreLimit == 1 ? 0 : 1);
        drawString(backBuffer, "2", 121, 112, 3);
        setRendererStyle(scoreLimit == 2 ? 0 : 1);
        drawString(backBuffer, "3", 144, 112, 3);
    }

    private static void submitKey() {
        playMusic(showsFlag ? 12 : 13, false);

    }

    /**
     * Counts down within each second and wraps by adding 1000, keeping the remainder: 30 minus a
     * 50 ms frame gives -20, then 980.
     */
    private static void tickTimer() {
        secondTimer -= deltaMs;
        if (secondTimer <= 0) {
            secondTimer += 1000;
        }
    }

    private static void drawCenteredLines(int coNLeftTOpX, int coNLeftTOpY, String pMenuBox[]) {
        selectRenderer(2);
        int Y = coNLeftTOpY;
        int lineHeight = getLineHeight() + getLineSpacing();
        // -1000 centres the block vertically
        if (Y == -1000) {
            Y = 11 + (80 - lineHeight * pMenuBox.length) / 2;
        }
        for (int n = 0; n < pMenuBox.length; n++) {
            int X = coNLeftTOpX;
            // X is the horizontal centre because of HCENTER, and the text goes to screenGraphics,
            // not backBuffer.
            drawString(screenGraphics, pMenuBox[n], X, Y, Graphics.TOP | Graphics.HCENTER);
            Y += getLineHeight() + getLineSpacing();
        }
    }

    /**
     * Values 0, 1 and 9 draw nothing; 2 to 8 draw the board frame, and 5 also draws labels, the
     * countdown bar and a counter.
     */
    private static void drawOverlay(Graphics g) {
        if (attempts != 0) {
            switch (attempts) {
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
                    if (countdownBar.frame == keySprite.frameCount(countdownBar.animation) - 1) {
                        selectRenderer(5);
                        int textY = yOffset + (keySprite.frameHeight(0) >> 1);
                        // Chooses consecutiveLosses for inputCode 513, otherwise choicePending
                        // when hasChoice is set, otherwise gridWidth; one is added before display,
                        // so 0 is shown as 1.
                        int counter = inputCode == 513 ? consecutiveLosses
                                : hasChoice
                                ? choicePending
                                : gridWidth;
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

        panelSprite.draw(backBuffer, 0, 0, 0, 0);
        panelSprite.draw(screenGraphics, 1, 0, 208 - panelSprite.frameHeight(3), 0);
        // Clipping to the band from y 24 to 48 limits the background copy to the title strip; the
        // matching popClip must follow or later drawing stays clipped.
        pushClip(backBuffer);{
        backBuffer.setClip(0, 24, 208, 24);
        backgroundSprite.draw(backBuffer, 0, 0, 0, 0);
        }popClip(backBuffer);

        fillClippedRect(backBuffer, 0x80000000, 0, 24, 208, 24);
        drawCaret(backBuffer, 0, 208, 24);
        drawCaret(backBuffer, 0, 208, 48);

        selectRenderer(3);
        drawString(backBuffer, getString(61), 104, 36, Graphics.HCENTER | Graphics.VCENTER);
        if (phase > 0) {
            arrowImage.setVariant(1);
            leftSprite.draw(backBuffer, arrowImage, 104, 186, 0);

            selectRenderer(1);
            drawString(backBuffer, playerName2, 104, 154, Graphics.HCENTER | Graphics.TOP);

            // The amount shows as 0 until phase 6, after which playerMoney[0] appears.
            int scoresMultiplied = phase > 5 ? playerMoney[0] : 0;
            drawString(backBuffer, getString(83) + scoresMultiplied, 104, 170,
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

                    markSprite.setVariant(c);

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
                    markSprite.draw(backBuffer, 10, ex, boxTop, 0);

                    int y = boxTop + ((8 - getLineHeight()) / 2) + 1;

                    switch (i) {
                        case 0:
                            desc = getString(62);
                            value = formatTime(endTime - startMillis);
                            break;
                        case 1:
                            desc = getString(63);
                            value = "" + bonusPoints;
                            break;
                        case 2:
                            desc = getString(64);
                            value = "" + (dirtyFlag);
                            break;
                        case 3:
                            desc = getString(65);
                            // This row shows the difference between the two previous rows.
                            value = "" + (bonusPoints - dirtyFlag);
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

            drawCaret(backBuffer, 0, 208, 64);
            drawCaret(backBuffer, 0, 208, 124);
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
            backgroundSprite.draw(backBuffer, 0, 0, 0, 0);
            }popClip(backBuffer);

            fillClippedRect(backBuffer, 0x80000000, 0, 188, 208, 16);
            drawCaret(backBuffer, 0, 208, 196 - h2);
            drawCaret(backBuffer, 0, 208, 196 + h2);

            selectRenderer(3);
            // Phases 15 to 29 show the player's money and phases 31 to 48 the best score; phase 30
            // shows neither.
            if (phase > 14 && phase < 30) {
                String title = getString(67);
                drawString(backBuffer, title, 13, 196,
                        Graphics.LEFT | Graphics.VCENTER);
                title = getString(83) + joinWithSeparator(playerMoney[0]);
                drawString(backBuffer, title, 204, 196,
                        Graphics.RIGHT | Graphics.VCENTER);
            }
            if (phase > 30 && phase < 49) {
                String title = getString(68);
                drawString(backBuffer, title, 13, 196,
                        Graphics.LEFT | Graphics.VCENTER);
                title = getString(83) + joinWithSeparator(bestScore);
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
            drawAllStringLines(backBuffer, helpLines2, 104, 96,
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

            int hb2 = panelSprite.frameHeight(3);
            panelSprite.draw(screenGraphics, 1, 0, 50, 0);
            panelSprite.draw(screenGraphics, 1, 0, 127 + h - hb2, 3);

            drawCaret(backBuffer, 0, 208, 50);
            drawCaret(backBuffer, 0, 208, 127 + h);

            // The player panel appears from phase 57, and the title, credit lines and blinking
            // string 51 from phase 59.
            if (phase > 56) {
                updatePlayerPanel();
                drawPlayerPanel(104, 129);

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

}
