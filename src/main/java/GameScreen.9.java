/*
 * Runs multi-tap text entry driven by a key bitmask, in two modes: free text kept in inputText2,
 * and a puzzle mode where charBuffer holds the target text and '?' marks cells still to fill. A
 * digit key starts or cycles a pending character in compositionText, and that character is written
 * by commitPendingChar when another key, an arrow or a countdown ends it. Scene changes are
 * staged: openScene records the target state, option mask and step count, then repeated
 * runSceneStep calls each do one load or unload step until the count is passed. loadSpriteSlot
 * performs the per-slot loads, including parsing the packed record table, whose slots 17, 18 and
 * 19 depend on each other's results and must run in that order.
 */
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// Text entry and caret handling, the scene-loading state machine, and the resource loader
// that reads the packed data.
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    /**
     * Static state shared by every method below; nothing here is per-instance, so all input and
     * loading code works on these fields directly.
     */
    public static long frameStartTime;
    public static Sprite currentSprite = null;
    public static int selectedItem = -1;
    public static int gameState;
    public static int nextGameState;
    public static int menuSelection;
    public static int menuItemCount;
    public static int menuScroll;
    public static String statusMessage;
    public static int stateTimer;
    public static int[] menuItems;
    public static int[] menuItemIds;
    public static GloftCP midlet;
    public static long lastTickTime;
    public static String headerText;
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
    public static Sprite buttonSprite;
    public static Sprite barSprite;
    public static Sprite iconImage;
    public static Sprite avatarSprite;
    public static Sprite splashSprite;
    public static Sprite keySprite;
    public static Sprite backgroundSprite;
    public static Sprite finalSprite;
    public static int messageIndex;
    public static int messageCount;
    public static int rendererMode;
    public static String[] messageLines;
    public static int scrollX;
    public static int scrollY;
    public static int cursorX;
    public static int cursorY;
    public static int selectionIndex;
    public static int selectionCount;
    public static int pageIndex;
    public static int pageCount;
    public static int animFrame;
    public static int animTimer;
    public static int score;
    public static int highScore;
    public static int roundNumber;
    public static int[] campaignTable;
    /**
     * Free-text buffer edited in place by handleInput and commitPendingChar; in puzzle mode the
     * text lives in charBuffer instead.
     */
    public static String inputText2;
    /**
     * Digit of the key that produced the pending character, compared on the next digit press to
     * decide between cycling and starting a new character.
     */
    public static int caretPos;
    /**
     * Index into the textLines row of caretPos, giving the letter currently shown as pending.
     */
    public static int compositionStart;
    /**
     * Countdown of handleInput calls without a digit key; when it reaches zero the pending
     * character is committed.
     */
    public static int compositionLength;
    public static char[][] textLines;
    public static boolean hasCompositionHint;
    /**
     * Pending character not yet written into the text; the empty string means nothing is pending.
     */
    public static String compositionText;
    public static int caretIndex;
    /**
     * Length limit: once inputText2 reaches this length, digit presses are ignored and a pending
     * character is dropped.
     */
    public static int caretHint;
    public static Vector awardList;
    public static String expectedText;
    public static boolean japaneseInputMode;
    public static int inputFontSize;
    /**
     * Puzzle cells: revealed characters and spaces are fixed, '?' marks an empty cell, and other
     * letters are the player's entries.
     */
    public static char[] charBuffer;
    public static int lineCount;
    public static int[] charsPerLine;
    /**
     * Set of characters treated as already revealed by isWordChar; the caret skips them and
     * commits never overwrite them.
     */
    public static String promptText;
    /**
     * Bitmask of keys currently pressed, tested by isKeyDown.
     */
    public static int glyphWidth;
    /**
     * Second key bitmask, tested by isSoftKeyDown.
     */
    public static int flagsCurrent;
    public static int glyphSpacing;
    /**
     * Step counter for the staged scene load; runSceneStep uses it as the index of the step to
     * run.
     */
    public static int loadProgress;
    /**
     * Number of numbered load steps; runSceneStep reports completion after running steps 0 through
     * this value.
     */
    public static int loadTotal;
    /**
     * Target state of the scene being loaded; selects the outer branch of runSceneStep.
     */
    public static int nextStateOnClear;
    /**
     * Option mask of the scene being loaded; selects the inner branch of runSceneStep.
     */
    public static int screenMode;
    public static boolean drawBackground;
    public static String[] loadingText;
    public static int[] spriteXs;
    public static int[] spriteYs;
    public static int[] spriteSizes;
    public static int[] cardTypes;
    public static short[] cardRanks;
    public static short[] cardSuits;
    public static short[] cardGroups;
    public static int awardTotal;
    public static short[] cardCosts;
    public static int[][] bandRanges;
    public static int[][] difficultyBounds;
    /**
     * Bytes of the last resource read by readResource; slots 17 and 19 of loadSpriteSlot parse the
     * same buffer in turn.
     */
    public static byte[] resourceBytes;
    public static Player musicPlayer;
    public static byte[][] soundData;

    /**
     * Processes one snapshot of the key bitmask: arrow bits move the caret, a delete bit erases,
     * digit bits compose characters, and with no digit the pending character's countdown runs
     * down. hasCompositionHint is set whenever any of these keys acted.
     */
    private static void handleInput() {
        // -1 means no digit key; when several digit bits are set, the last matching check wins, so
        // the highest digit is kept.
        int composeDigit = -1;
        hasCompositionHint = false;
        // Digits 0 and 1 only compose in free-text mode; in puzzle mode those keys are ignored
        // here.
        if (isKeyDown(32768) && !japaneseInputMode) {
            composeDigit = 0;
        }
        if (isKeyDown(64) && !japaneseInputMode) {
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
            hasCompositionHint = true;
            boolean needsUpdate = false;
            if (compositionText.compareTo("") != 0) {
                commitPendingChar();
                compositionText = "";
                clearInputState();
                if (!japaneseInputMode) {
                    needsUpdate = true;
                }
            }
            if (!japaneseInputMode) {
                // In free text the caret may reach inputText2.length(), which is the append
                // position used by commitPendingChar.
                if (caretIndex < inputText2.length()) {
                    caretIndex++;
                    if (!japaneseInputMode) {
                        updateSuggestion();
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
            hasCompositionHint = true;
            boolean needsUpdate = false;
            if (compositionText.compareTo("") != 0) {
                commitPendingChar();
                compositionText = "";
                clearInputState();
                if (!japaneseInputMode) {
                    needsUpdate = true;
                }
            }
            if (!japaneseInputMode) {
                if (caretIndex > 0) {
                    caretIndex--;
                    if (!japaneseInputMode) {
                        updateSuggestion();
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
            hasCompositionHint = true;
            if (!japaneseInputMode) {
                if (inputText2.length() > 0 && compositionLength == 0 && caretIndex > 0) {
                    if (caretIndex >= inputText2.length()) {
                        // Caret at or past the end: dropping the last character avoids indexing
                        // beyond the string.
                        inputText2 = inputText2.substring(0, inputText2.length() - 1);
                    } else {
                        inputText2 = inputText2.substring(0, caretIndex - 1) + inputText2.substring(caretIndex);
                    }
                    caretIndex--;
                } else if (compositionText.length() > 0) {
                    compositionText = "";
                }
                if (!japaneseInputMode) {
                    // The free-text line is redrawn after every erase, whether or not a character
                    // was removed.
                    refreshInputLine();
                }
                clearInputState();
            } else {
                // Puzzle mode: if the caret cell is already blank, step back to the previous cell
                // that is neither a space nor revealed, then blank it; otherwise blank the current
                // cell.
                if (compositionLength == 0 && caretIndex > 0) {
                    if (charBuffer[caretIndex] == '?') {
                        // step back to the previous blank slot
                        do {
                            caretIndex--;
                        } while (charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex]));
                    }
                    charBuffer[caretIndex] = '?';
                } else if (compositionText.length() > 0) {
                    compositionText = "";
                    charBuffer[caretIndex] = '?';
                }
                clearInputState();
            }
        }
        // Digit path: starts or cycles the pending character and restarts the 10-call countdown.
        if (composeDigit >= 0) {
            hasCompositionHint = true;
            // The length limit is checked against inputText2 in both modes.
            if (inputText2.length() >= caretHint) {
                return;
            }
            // Ten further calls of handleInput without a digit key commit the pending character
            // automatically.
            compositionLength = 10;
            // At the limit position the countdown restarts and caretPos updates, but no character
            // is composed.
            if (caretIndex < caretHint) {
                if (composeDigit == caretPos) {
                    // same key again: cycle through the letters on that key
                    compositionStart = (compositionStart + 1) % textLines[caretPos].length;
                    compositionText = "" + textLines[caretPos][compositionStart];
                } else {
                    // A different digit commits the previous pending character and advances the
                    // caret before the new key's first letter becomes pending.
                    if (compositionText.compareTo("") != 0) {
                        commitPendingChar();
                        caretIndex++;
                        if (japaneseInputMode) {
                            // In puzzle mode the caret then skips to the next fillable cell;
                            // unlike the arrow loops this one may stop at charBuffer.length.
                            while (caretIndex < charBuffer.length && (charBuffer[caretIndex] == ' ' || isWordChar(charBuffer[caretIndex]))) {
                                caretIndex++;
                            }
                        }
                    }
                    compositionText = "" + textLines[composeDigit][0];
                    compositionStart = 0;
                }
            }
            caretPos = composeDigit;
            if (!japaneseInputMode) {
                refreshInputLine();
            }
        } else if (compositionLength > 0) {
            // Text reached the limit while a character was pending: the pending character is
            // dropped instead of committed.
            if (inputText2.length() >= caretHint) {
                compositionText = "";
                clearInputState();
                if (!japaneseInputMode) {
                    refreshInputLine();
                }
                return;
            }
            compositionLength--;
            // Countdown expired: commit, advance the caret and clear the pending state.
            if (compositionLength == 0 && compositionText.compareTo("") != 0) {
                hasCompositionHint = true;
                commitPendingChar();
                caretIndex++;
                compositionText = "";
                clearInputState();
                if (!japaneseInputMode) {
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
        if (!japaneseInputMode) {
            if (caretIndex >= inputText2.length()) {
                inputText2 = inputText2 + compositionText;
            } else if (caretIndex == 0) {
                inputText2 = compositionText + inputText2.substring(caretIndex);
            } else {
                inputText2 = inputText2.substring(0, caretIndex) + compositionText + inputText2.substring(caretIndex);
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
     * rebuildInputText before reading inputText2, and trims surrounding spaces.
     */
    private static String takeInputText() {
        if (!compositionText.equals("")) {
            commitPendingChar();
        }
        if (japaneseInputMode) {
            rebuildInputText();
        }
        return inputText2.trim();
    }

    /**
     * Loads a new target text. Free text: splits it on spaces into awardList. Puzzle: builds
     * charBuffer, computes line breaks and resets the caret. An empty text only clears awardList
     * and stores it in expectedText.
     */
    private static void setInputText(String text) {
        expectedText = text;
        awardList.removeAllElements();
        if (text.compareTo("") == 0) {
            return;
        }
        if (!japaneseInputMode) {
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
                awardList.addElement(item);
                offset = nextSpace;
            } while (!done);
            return;
        }
        charBuffer = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            // Characters found in promptText stay visible, spaces stay spaces, and every other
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
     * Stores the given width in inputFontSize.
     */
    private static void setLineWidth(int width) {
        inputFontSize = width;
    }

    /**
     * A character counts as revealed when it occurs anywhere in promptText.
     */
    private static boolean isWordChar(char in) {
        if (promptText.indexOf(in) != -1) {
            return true;
        }
        return false;
    }

    /**
     * True when any bit of keycode is set in glyphWidth; a mask with several bits matches if any
     * one is pressed.
     */
    private static boolean isKeyDown(int keycode) {
        if ((glyphWidth & keycode) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isKeyDown, against flagsCurrent.
     */
    private static boolean isSoftKeyDown(int keycode) {
        if ((flagsCurrent & keycode) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears both key masks and glyphSpacing so no key carries over to the next handleInput.
     */
    private static void clearKeyState() {
        glyphWidth = 0;
        glyphSpacing = 0;
        flagsCurrent = 0;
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
        screenMode = optionMask;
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
                        spriteXs = new int[8];
                        spriteYs = new int[8];
                        spriteSizes = new int[8];
                        break;
                    case 1:
                        loadFontSprite();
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
                switch (screenMode) {
                    case 8:
                        switch (loadProgress) {
                            case 1:
                                loadSprites();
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
                switch (screenMode) {
                    case 6:
                        switch (loadProgress) {
                            case 1:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 2:
                                iconImage = loadImage(131084, -1);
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
                                unloadSprites();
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
                                backgroundSprite2 = null;
                                runGarbageCollection();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                resetSprites2();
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
                switch (screenMode) {
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                resetSprites2();
                                break;
                            case 1:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 2:
                                iconImage = loadImage(131084, -1);
                                break;
                            case 4:
                                backgroundSprite2 = loadImage(262144, -1);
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
                switch (screenMode) {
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
                                backgroundSprite2 = loadImage(262144, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        switch (loadProgress) {
                            case 0:
                                resetSprites2();
                                break;
                            case 1:
                                avatarSprite = loadImage(327682, -1);
                                break;
                            case 2:
                                loadStringTable(269090819, 63);
                                loadStringTable(269090817, 1);
                                break;
                            case 3:
                                backgroundSprite2 = loadImage(262144, -1);
                                break;
                            case 4:
                                backgroundSprite = loadImage(327681, -1);
                                break;
                            case 5:
                                splashSprite = null;
                                iconImage = loadImage(131084, -1);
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
            // loadTotal - 1, so loadTotal sets how many slots of loadSpriteSlot run.
            case 16:
                switch (screenMode) {
                    case 8:
                        if (loadProgress == 0) {
                            runGarbageCollection();
                        } else {
                            loadSpriteSlot(loadProgress - 1);
                        }
                        break;
                    case 15:
                    case 19:
                        if (loadProgress == 0) {
                            // Modes 15 and 19 also drop avatarSprite before collecting.
                            avatarSprite = null;
                            runGarbageCollection();
                        } else {
                            loadSpriteSlot(loadProgress - 1);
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
    private static void loadSpriteSlot(int key) {
        switch (key) {
            case 0:
                resetPhrase();
                clearImageCache();
                releaseMusicBuffer();
                runGarbageCollection();
                return;
            case 1:
                if (backgroundSprite == null) {
                    backgroundSprite = loadImage(327681, -1);
                }
                releaseMusicBuffer();
                runGarbageCollection();
                return;
            case 2:
                // Slot 2 passes the value from getLives() to loadSlot.
                loadSlot(getLives());
                return;
            case 3:
                if (headerBanner == null) {
                    headerBanner = loadImage(0x20000, -1);
                }
                return;
            case 4:
                if (backSprite2 == null) {
                    backSprite2 = loadImage(0x20001, -1);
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
                if (fontLarge == null) {
                    fontLarge = loadImage(0x20007, -1);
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
                return;
            case 13:
                if (boxSprite == null) {
                    boxSprite = loadImage(0x2000b, -1);
                }
                return;
            case 14:
                if (backSprite3 == null) {
                    backSprite3 = loadImage(0x2000c, -1);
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
                awardTotal = (resourceBytes[0] & 0xff) << 24;
                awardTotal |= (resourceBytes[1] & 0xff) << 16;
                awardTotal |= (resourceBytes[2] & 0xff) << 8;
                awardTotal |= (resourceBytes[3] & 0xff);
                new StringBuffer().append("CP Count:").append(awardTotal).toString();
                // A count above 300 stops loading with an exception.
                if (awardTotal > 300) {
                    throw new RuntimeException("Please increase Profile.k_maxCatchPhraseCount");
                }
                if (awardTotal < 300) {
                    return;
                }
                return;
            case 18:
                // Arrays are sized from the count read in slot 17, so that slot must run first;
                // slot 19 then fills them.
                cardTypes = new int[awardTotal];
                cardRanks = new short[awardTotal];
                cardSuits = new short[awardTotal];
                cardCosts = new short[awardTotal];
                cardGroups = new short[awardTotal];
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
                for (int i = 0; i < awardTotal; i++) {
                    int offset = index + 0 + (i * 10);
                    cardTypes[i] = (resourceBytes[offset++] & 0xff) << 8;
                    cardTypes[i] |= (resourceBytes[offset++] & 0xff);
                    // 0x060000 is added to the 16-bit value, placing every card type id in that
                    // block.
                    cardTypes[i] += 0x060000;
                    offset = index + 2 + (i * 10);
                    // Masking with 0xff keeps the low byte unsigned; stored values above 0x7FFF
                    // become negative shorts.
                    cardRanks[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardRanks[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 4 + (i * 10);
                    cardSuits[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardSuits[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 6 + (i * 10);
                    cardCosts[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardCosts[i] |= (resourceBytes[offset++] & 0xff);
                    offset = index + 8 + (i * 10);
                    cardGroups[i] = (short) ((resourceBytes[offset++] & 0xff) << 8);
                    cardGroups[i] |= (resourceBytes[offset++] & 0xff);
                }
                return;
            }
            case 21:
                releaseMusicBuffer();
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
                releaseMusicBuffer();
                break;
            case 24: {
                readResource(0x120001);
                int index = 0;
                campaignTable = new int[40];
                // Forty ints read from consecutive 4-byte offsets 0 to 156 of the resource.
                for (int i = 0; i < 40; i++) {
                    campaignTable[i] = readIntAt((i + 0) * 4);
                }
                releaseMusicBuffer();
                break;
            }
            default:
                return;
        }
        // Only slots 21, 23 and 24 reach this collection; every other slot returns earlier.
        System.gc();
    }
}
