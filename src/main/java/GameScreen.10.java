/*
 * Runs the boot screens and the stacked menu system of a 208 by 208 pixel game canvas, keeping all
 * of its state in static fields. The logo screen, the saved-record screen and the loading bar each
 * run one frame per call, with animFrame and the clock deciding when to move on. initMenu fills
 * sinTable with the string ids of the current menu's items. pushMenu and popMenu save and restore
 * menuId and itemIndex in parallel arrays. updateMenuInput moves the cursor or hands the chosen
 * item to executeCommand, and drawMenu paints the visible window of rows plus the soft keys. Menu
 * visibility rests on gameOver, which exitFlag arms one frame after a menu is built.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Every member is static, so the canvas acts as a single shared screen, and its methods talk to
 * each other through these fields instead of through parameters and return values.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public static long lastInputTime;
    /**
     * Starts at -1, which reads as no selection.
     */
    public static int selectedIndex = -1;
    public static BSprite currentImage;
    public static BSprite activeMenu = null;
    public static int animStep;
    public static int animTick;
    public static int frameIndex;
    /**
     * Starts at -1, so the first real level number always differs from it.
     */
    public static int lastLevel = -1;
    public static long frameTime;
    public static long startTime;
    public static int animFrame;
    public static String playerName2;
    public static int scoreLimit;
    public static int inputFlags;
    public static int awardSlot;
    public static GameData gameData;
    public static int cursorX;
    public static int cursorY;
    public static int[] frameDelays;
    public static long frameStartTime;
    public static long deltaMs;
    public static int colIndex;
    public static int gridWidth;
    public static boolean drawStats;
    public static int frameCounter;
    public static Graphics screenGraphics;
    public static String currentText;
    public static String labelLine1;
    public static boolean isTutorial;
    public static BSprite arrowSprite2;
    public static BSprite[] rendererPool;
    public static BSprite headerBanner;
    public static BSprite backSprite2;
    public static BSprite fontSmall;
    public static BSprite dialogBox;
    public static BSprite arrowImage;
    public static BSprite cursorSprite;
    public static BSprite fontBold;
    public static BSprite fontLarge;
    public static BSprite boxSprite;
    public static BSprite buttonImage;
    public static BSprite backSprite3;
    public static BSprite bonusSprite;
    public static BSprite backgroundSprite2;
    public static BSprite boardSprite2;
    public static BSprite markSprite;
    public static BSprite buttonSprite;
    public static BSprite barSprite;
    public static BSprite backgroundSprite;
    public static BSprite finalSprite;
    public static int condition;
    public static int pendingStage;
    public static int choicePending;
    public static int inputCode;
    public static int bonusLevel;
    public static int continueIndex;
    public static int selectedRound;
    public static int attempts;
    public static int bonusValue;
    public static int maxRoundBet;
    public static int entryFee;
    public static int roundWinnings;
    public static int awardBest;
    public static int buttonRepeat;
    public static int lastDrawTick;
    public static boolean busyFlag;
    public static int stageIndex;
    public static int stageTimer;
    public static int bestRound;
    public static char[] nameChars;
    public static int loadProgress;
    public static int loadTotal;
    public static boolean drawBackground;
    public static String[] loadingText;
    public static BSprite cursorBar;
    public static BSprite copyrightSprite;
    /**
     * Four-byte animation state passed to drawAnimation and advanceAnimation; checkSavedRecord
     * treats a nonzero fourth byte as the signal that the splash has finished.
     */
    public static byte[] rawData;
    /**
     * True while a menu is shown and takes input; drawMenu returns at once when it is false, and
     * popMenu clears it on leaving the root menu.
     */
    public static boolean gameOver;
    /**
     * Set by initMenu; on the next updateMenuInput call it switches the menu on, and it is cleared
     * on the call after that.
     */
    public static boolean exitFlag;
    /**
     * Text style for the row being drawn: 1 for normal rows, 0 for the row under the cursor.
     */
    public static int queueHead;
    /**
     * Holds the command id that opened the yes/no menu 9, so executeCommand knows what a "yes"
     * confirms.
     */
    public static int queueTail;
    /**
     * Id of the menu currently built; saved into spriteXs on push.
     */
    public static int menuId;
    /**
     * Cursor row in sinTable; saved into spriteYs on push and restored on pop.
     */
    public static int itemIndex;
    /**
     * Item string ids of the current menu, in display order; null for a menu with no items, in
     * which case updateMenuInput reads no keys.
     */
    public static int[] sinTable;
    /**
     * Per-row help string ids shown as a scrolling hint; initMenu sets it to null, which turns the
     * hint off.
     */
    public static int[] cosTable;
    /**
     * String id drawn as the large header, or -1 for none.
     */
    public static int headerId;
    /**
     * String id drawn above the list, or -1 for none; it adds two line heights to the list block.
     */
    public static int titleId;
    /**
     * Number of saved entries in the menu stack, bounded by spriteYs.length - 1.
     */
    public static int menuDepth;
    /**
     * Menu stack of saved menu ids, indexed 0 to menuDepth - 1.
     */
    public static int[] spriteXs;
    /**
     * Menu stack of saved cursor rows, parallel to spriteXs.
     */
    public static int[] spriteYs;
    /**
     * Menu stack of the item id that was under the cursor at push time.
     */
    public static int[] spriteSizes;
    /**
     * Frames since the cursor last moved or a command ran; reset by both.
     */
    public static int minX;
    /**
     * Index of the first visible row; drawMenu slides it so that itemIndex stays on screen.
     */
    public static int maxX;
    /**
     * Frame counter that drives the horizontal scroll of the help hint.
     */
    public static int minY;
    /**
     * Frame id for the bottom-left soft key graphic; initMenu always ends up setting it to 2.
     */
    public static int maxY;
    /**
     * Frame id for the bottom-right soft key graphic, or -1 for none; set to 1 whenever a menu
     * below the root exists.
     */
    public static int centerX;
    public static boolean menuFocused;
    public static int[] cardTypes;
    public static short[] cardRanks;
    public static short[] cardSuits;
    public static short[] cardGroups;
    public static short[] cardCosts;
    public static int[] highScoreRanks;
    public static int dirtyFlags2;
    /**
     * State stack; executeCommand reads slot 0 to choose a music track.
     */
    public static int[] stateStack;

    /**
     * Drops the screen sprites and card tables, then strips cached frame images from pooled
     * sprites and asks for a collection. The collection runs last so the nulled objects are
     * already unreachable. arrowSprite2, the font sprites and the pool entries themselves are
     * kept.
     */
    private static void resetSprites2() {
        headerBanner = null;
        backSprite2 = null;
        fontSmall = null;
        backgroundSprite = null;
        finalSprite = null;
        currentImage = null;
        activeMenu = null;
        dialogBox = null;
        arrowImage = null;
        buttonImage = null;
        barSprite = null;
        fontLarge = null;
        cursorSprite = null;
        boxSprite = null;
        backSprite3 = null;
        bonusSprite = null;
        buttonSprite = null;
        markSprite = null;
        cardTypes = null;
        cardRanks = null;
        cardSuits = null;
        cardCosts = null;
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
        int percent;
        // Percent is clamped to 0..100; for example loadProgress 3 of loadTotal 8 gives 300 / 8 =
        // 37. loadTotal must be nonzero because it is the divisor.
        drawTitleBar((percent = Math.min(Math.max((loadProgress *
                100) / loadTotal, 0), 100)), true);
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
     * drawMenu and drawSoftKeys paint arrows and marks from arrowSprite2 without a null check, so
     * this must run before any menu is drawn.
     */
    private static void loadFontSprite() {
        arrowSprite2 = loadImage(589824, -1);
    }

    /**
     * Lazy cache: the first request loads resource 65536 + spriteId into the pool, and later
     * requests reuse that entry until it is replaced.
     */
    private static void ensureSpriteLoaded(int spriteId) {
        if (rendererPool[spriteId] == null) {
            rendererPool[spriteId] = loadPooledImage(65536 + spriteId, -1,
                                               true);
        }
    }

    /**
     * Keeps each pooled sprite object but drops its comboSequences image arrays, so the images can
     * be reclaimed while the sprite can still be used; empty pool slots are skipped.
     */
    private static synchronized void clearImageCache() {
        for (int i = 0; i < rendererPool.length; i++) {
            if (rendererPool[i] != null) {
                rendererPool[i].comboSequences =
                    (Image[][]) null;
            }
        }
    }

    /**
     * One frame of the splash that precedes record loading: frame 1 loads the animation and
     * allocates its state, and from frame 3 it is drawn and advanced. Once the animation reports
     * completion, all eight record sections are read.
     */
    private static void checkSavedRecord() {
        fillBackground(screenGraphics, 0);
        if (animFrame == 1) {
            cursorBar = loadResource("/gameloft.bsprite",
                                             3962);
            rawData = new byte[4];
        } else if (animFrame > 2 &&
                   cursorBar != null) {
            drawAnimation(screenGraphics, cursorBar,
                          rawData, 104, 104, 0);
            advanceAnimation(cursorBar, rawData, false);
        }
        if (rawData[3] != 0) {
            cursorBar = null;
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
                // awardSlot is taken from inputFlags as loaded and capped at 4, so a loaded 6
                // becomes 4.
                awardSlot = inputFlags;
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
        fillBackground(screenGraphics, 0);
        if (animFrame == 1) {
            cursorBar = loadResource("/granada_logo.bsprite",
                                             1156);
            copyrightSprite = loadResource("/copyright.bsprite",
                                                   1051);
        } else if (animFrame > 2 &&
                   cursorBar != null) {
            // Centres the logo horizontally: a module 120 pixels wide gives (208 - 120) >> 1 = 44.
            cursorBar.paintModule(screenGraphics, 0, (208 -
                    cursorBar.getModuleWidth(0)) >>
                        1, 30, 0);
            copyrightSprite.paintModule(screenGraphics, 0, 16, 120, 0);
        }
        if (frameStartTime - startTime > 2000L) {
            cursorBar = null;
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
        if (menuDepth < spriteYs.length - 1) {
            spriteXs[menuDepth] = menuId;
            spriteYs[menuDepth] = itemIndex;
            spriteSizes[menuDepth] = sinTable[itemIndex];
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
            menuId = spriteXs[menuDepth];
            initMenu(spriteXs[menuDepth]);
            itemIndex = spriteYs[menuDepth];
        } else {
            gameOver = false;
        }
    }

    /**
     * Opens the yes/no menu 9. Title and source command are written after pushMenu because
     * initMenu clears titleId.
     */
    private static void pushMenuWithCursor(int queueValue, int titleValue) {
        pushMenu(9);
        titleId = titleValue;
        queueTail = queueValue;
    }

    /**
     * Replaces the whole menu history with the given menu. Unless noBack is set, a menu already in
     * the stack is not rebuilt; only exitFlag is armed again, and the current menu stays.
     */
    private static void goToMenu(int menu, boolean noBack) {
        clearKeyState();
        if (!noBack && containsMenu(menu)) {
            exitFlag = true;
            return;
        }
        initMenu(menu);
        // Depth is zeroed after initMenu, so the new menu counts as the root even though initMenu
        // read the old depth when it chose centerX.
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
                idx++) found = spriteXs[idx] == menu;
        return found;
    }

    private static void goToMenuNoBack(int menu) {
        goToMenu(menu, true);
    }

    /**
     * Builds a menu from its id: it resets the cursor, scroll, title and soft keys, picks the item
     * list and optional header or title, then arms exitFlag so the menu turns on at the next
     * update. An id with no case gets a null item list.
     */
    private static void initMenu(int menuIdValue) {
        int[] items = null;
        if (menuIdValue != 9) {
            headerId = -1;
        }
        titleId = -1;
        centerX = -1;
        maxY = -1;
        itemIndex = 0;
        maxX = 0;
        minY = 0;
        maxY = 2;
        // Any menu opened above the root shows the right-hand soft key graphic 1.
        if (menuDepth > 0) {
            centerX = 1;
        }
        int title;
        switch (menuIdValue) {
        case 2:
            headerId = 13;
            int[] items1;
            int[] items2;
            int count;
            // The optional item 41 goes in third place. count is the last index, which receives
            // item 7 after the branch, so both lists end with 7.
            if (GameConfig.extraMenuItem) {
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
            if (highScoreRanks != null) {
                items[0] = 30;
            }
            // The main menu is always the root: depth is cleared and no back soft key is shown.
            menuDepth = 0;
            centerX = -1;
            break;
        case 8:
            titleId = 27;
            items = new int[]{
                2, 3
            };
            break;
        case 1:
            title = 26;
            titleId = title;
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
            centerX =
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
            title = 44;
            titleId = title;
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
                centerX = 1;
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
        sinTable = items;
        cosTable = null;
        exitFlag = true;
        minX = 0;
    }

    /**
     * Per-frame menu input. The frame that switches a menu on reads no keys. After that, the up
     * and down keys wrap the cursor; with 6 items, moving down from row 5 gives row 0. The confirm
     * key sends direction 0 to executeCommand, and two other key groups send +1 or -1. The back
     * key goes to handleSoftKey in menu 3, or pops the stack where canGoBack allows.
     */
    private static void updateMenuInput() {
        if (!gameOver) {
            if (exitFlag) {
                gameOver = true;
            }
        } else {
            if (exitFlag) {
                exitFlag = false;
            }
            // Bit 256 of dirtyFlags2 is set on every active frame.
            dirtyFlags2 |= 256;
            minX++;
            minY++;
            if (sinTable != null) {
                if (isKeyDown(8196)) {
                    minX = 0;
                    itemIndex++;
                    minY = 0;
                    if (itemIndex >= sinTable.length) {
                        itemIndex = 0;
                    }
                } else if (isKeyDown(130)) {
                    minX = 0;
                    itemIndex--;
                    minY = 0;
                    if (itemIndex < 0) {
                        itemIndex = sinTable.length - 1;
                    }
                } else {
                    int key;
                    int dir;
                    if (isKeyDown(394240)) {
                        key = sinTable[itemIndex];
                        dir = 0;
                    } else if (isKeyDown(524288)) {
                        if (menuId == 3) {
                            handleSoftKey();
                        } else if (canGoBack()) {
                            if (peekState() == 8) {
                                // Leaving a menu whose state below is 8 restarts track 0.
                                playMusic(0, false);
                            }
                            popMenu();
                        }
                        return;
                    } else if (isKeyDown(2064)) {
                        key = sinTable[itemIndex];
                        dir = 1;
                    } else {
                        if (!isKeyDown(520)) {
                            return;
                        }
                        key = sinTable[itemIndex];
                        dir = -1;
                    }
                    executeCommand(key, dir);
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
        if (!gameOver) {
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
            Math.min(maxX + perPage, sinTable.length);
        // These two loops shift the window [maxX, end) one row at a time until itemIndex lies
        // inside it, keeping its size fixed.
        while (itemIndex < maxX) {
            maxX--;
            end--;
        }
        for (; itemIndex >= end;
                end++) maxX++;
        int listHeight = lineStep * Math.min(perPage,
                         sinTable.length);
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
        fillClippedRect(screenGraphics, -1610612736, 0, bandTop, 208,
                        bandHeight);
        drawDivider(screenGraphics, 0, 208, bandTop);
        drawDivider(screenGraphics, 0, 208, bandTop + bandHeight);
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
        for (int row = maxX; row < end; row++) {
            queueHead = 1;
            int itemId;
            String label = getItemLabel
                                (itemId = sinTable[row]);
            boolean enabled = isItemEnabled(itemId);
            int rowTop = rowY;
            int isSelected;
            if ((isSelected =
                        row == itemIndex ? 1 : 0) !=
                    0) {
                queueHead = 0;
            }
            setRendererStyle(queueHead);
            // A row whose text equals string 41 always uses style 0, even when it is not selected.
            if (label.compareTo(getString(41)) == 0) {
                setRendererStyle(0);
            }
            drawString(graphics, label, 104, rowTop, 0x3);
            // shift toggles between 0 and 1 every two frames, so the cursor arrows move by one
            // pixel.
            int shift = frameCounter >> 1 & 1;
            if (isSelected != 0) {
                int half = measureStringWidth(label) >> 1;
                // The focused item 41 in the main menu gets special flanking frames and is redrawn
                // in the alternating style; every other selected row gets mirrored arrows 10
                // pixels outside its text.
                if (menuId == 2 && itemId == 41 &&
                        menuFocused) {
                    arrowSprite2.paintFrame(graphics, 0, 109 + shift + (measureStringWidth(label) >> 1),
                                   rowTop, 0);
                    arrowSprite2.paintFrame(graphics, 13, 99 - shift - (measureStringWidth(label) >> 1),
                                   rowTop, 0);
                    setRendererStyle(shift);
                    drawString(graphics, label, 104, rowTop, 0x3);
                } else {
                    arrowSprite2.paintFrame(graphics, 12, 104 -
                                   half - 10 + shift,
                                   rowTop, 0);
                    arrowSprite2.paintFrame(graphics, 12, 104 + half +
                                   10 - shift,
                                   rowTop, 1);
                }
            }
            // On even phases, item 41 also shows its flanking frames at rest, so they appear even
            // when it is not under the cursor.
            if (menuId == 2 && itemId == 41 &&
                    menuFocused && shift == 0) {
                arrowSprite2.paintFrame(graphics, 0, 109 +
                               (measureStringWidth
                                (label) >> 1),
                               rowTop, 0);
                arrowSprite2.paintFrame(graphics, 13, 99 -
                               (measureStringWidth
                                (label) >> 1),
                               rowTop, 0);
            }
            // Disabled rows get a mark 12 pixels outside each side of their text.
            if (!enabled) {
                int pad = (measureStringWidth(label) >> 1) + 12;
                arrowSprite2.paintFrame(graphics, 15, 104 + pad, rowTop, 0);
                arrowSprite2.paintFrame(graphics, 15, 104 - pad, rowTop, 0);
                measureStringWidth(label.trim());
            }
            rowY += lineStep;
        }
        // Scroll arrows blink, showing for 250 ms of every 500 ms: up when rows are hidden above,
        // down when rows are hidden below.
        if ((System.currentTimeMillis() % 500L) < 250L) {
            if (maxX > 0) {
                arrowSprite2.paintFrame(graphics, 10, 104,
                               listTop - 11, 0);
            }
            if (end < sinTable.length) {
                arrowSprite2.paintFrame(graphics, 11, 104,
                               (listTop + listHeight) - lineStep + 15, 0);
            }
        }
        Object unused = null;
        if (cosTable != null) {
            selectRenderer(3);
            String hint = getHelpText(cosTable[itemIndex]);
            // The hint moves 1.5 pixels per frame starting at -10, and the modulo wraps it once
            // the text has crossed the full width plus 26 pixels.
            int hintPos = ((minY * 30) / 20) - 10;
            if (hint != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 181, 208, 12);
                int hintOffset = hintPos % (208 + measureStringWidth(hint) + 26);
                setRendererStyle(0);
                drawString(graphics, hint, 208 - hintOffset, 187, 6);
            }
        }
        // centerX is passed as the right-corner frame and maxY as the left-corner frame.
        drawSoftKeys(graphics, centerX, maxY, -1, -1);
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
     * are "yes" and "no", read by the id of the open menu. Most paths clear gameOver before
     * changing state, so the menu stops drawing during the transition.
     */
    private static void executeCommand(int command, int arg) {
        minX = 0;
        if (arg != 0) {
            return;
        }
        switch (command) {
        case 2:
            if (menuId == 1) {
                gameOver = false;
                setMusicEnabled(true);
                replaceState(6);
            } else if (menuId == 8) {
                gameOver = false;
                isTutorial = true;
            } else if (menuId == 10) {
                gameOver = false;
            } else if (menuId == 12) {
                gameOver = false;
            } else if (menuId == 9) {
                // In the confirm menu 9, queueTail tells which command is being confirmed: for
                // example 13 stops the music and opens a scene, and 29 swaps this confirm menu for
                // menu 6.
                switch (queueTail) {
                case 20:
                    // busyFlag is set when a saved slot was loaded through item 9; only a game
                    // without it plays the lives sound and saves section 7.
                    if (!busyFlag) {
                        playSound(getLives());
                        saveRecord(7);
                    }
                    openScene(16, 8, 26, true, true,
                              true);
                    replaceState(14);
                    gameOver = false;
                    break;
                case 13:
                    stopMusic();
                    gameOver = false;
                    openSceneSimple(8, 16, 3, true, true);
                    replaceState(14);
                    break;
                case 39:
                    gameOver = false;
                    break;
                case 7:
                    gameOver = false;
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
                gameOver = false;
                setMusicEnabled(false);
                replaceState(6);
            } else if (menuId == 8) {
                gameOver = false;
                isTutorial = false;
            } else if (menuId == 10) {
                gameOver = false;
            } else if (menuId == 9) {
                if (peekState() == 8) {
                    playMusic(0, false);
                }
                switch (queueTail) {
                default:
                    popMenu();
                    break;
                case 39:
                    gameOver = false;
                    break;
                }
            } else if (menuId == 17) {
                popMenu();
            }
            break;
        case 6:
            handleSoftKey();
            break;
        case 7:
            pauseMusic();
            pushMenuWithCursor(command, 34);
            break;
        case 9:
            gameOver = false;
            busyFlag = true;
            loadSlot(0);
            openScene(16, 8, 26, true, true, true);
            replaceState(14);
            break;
        case 10:
        case 30:
            gameOver = false;
            busyFlag = false;
            // A player name still equal to "NAME" leads to scene 15; any other name leads to scene
            // 19.
            if (playerName2.equals("NAME")) {
                openSceneSimple(15, 8, 4, true, true);
                replaceState(14);
            } else {
                openSceneSimple(19, 8, 4, true, true);
                replaceState(14);
            }
            break;
        case 11:
            gameOver = false;
            openSceneSimple(7, 8, 3, true, true);
            replaceState(14);
            break;
        case 12:
            gameOver = false;
            break;
        case 13:
            pushMenuWithCursor(command, 32);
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
            pushMenuWithCursor(command, 31);
            break;
        case 21:
            gameOver = false;
            pushState(18);
            break;
        case 22:
            gameOver = false;
            pushState(12);
            break;
        case 23:
            isTutorial = !isTutorial;
            break;
        case 29:
            pushMenuWithCursor(29, -1);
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
            gameOver = false;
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
            gameOver = false;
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
     * Hides the menu, redraws, then picks a music track from inputCode and plays it. While both
     * isFixed and isActive hold, only codes 2056 and 1280 get through. For example 1030 plays
     * track 1 with false, 257 plays track 11 with true, and an unlisted code plays nothing.
     */
    private static void handleSoftKey() {
        gameOver = false;
        redrawSafely();
        int c = 0;
        boolean z = true;
        if (isFixed() && isActive() && inputCode != 2056 && inputCode != 1280) {
            return;
        }
        int i;
        int k;
        switch (inputCode) {
        case 256:
            i = 14;
            z = false;
            break;
        case 257:
            k = 11;
            i = k;
            break;
        case 769:
        case 1034:
            i = 14;
            z = false;
            break;
        case 1030:
            i = 1;
            z = false;
            break;
        case 2056:
        case 1280:
            i = 2;
            z = false;
            break;
        case 260:
        case 261:
        case 514:
        case 516:
        case 771:
        case 1027:
        case 2050:
        case 2052:
            // This group of codes replays the track number stored in bestRound.
            i = bestRound;
            z = false;
            break;
        case 515:
            k = 11;
            i = k;
            break;
        default:
            k = -1;
            i = k;
            break;
        }
        if (i != -1) {
            playMusic(i, z);
        }
    }

    private static void setMenuActive(boolean active) {
        gameOver = active;
    }

    /**
     * Draws the two corner soft key frames and optional text labels; any argument of -1 skips that
     * element. Note the argument order: sprite1 is the right corner and sprite2 the left.
     */
    private static void drawSoftKeys(Graphics graphics, int sprite1, int sprite2, int rightKey, int leftKey) {
        int pad1 = 0;
        int pad2 = 0;
        int first = sprite2;
        int second = sprite1;
        int pad3 = 0;
        int pad4 = 0;
        int leftSoftKey = leftKey;
        int rightSoftKey = rightKey;
        if (first != -1) {
            int zero = 0;
            // The frame is aligned to the bottom edge: a frame 16 pixels high is drawn at y 192.
            int y = 208 -
                    arrowSprite2.getFrameHeight(first, 0);
            arrowSprite2.paintFrame(graphics, first, 0, y, 0);
        }
        if (second != -1) {
            // The right frame is placed flush with the right and bottom edges by subtracting its
            // size from 208.
            int x = 208 -
                    arrowSprite2.getFrameWidth(second, 0);
            int y = 208 -
                    arrowSprite2.getFrameHeight(second, 0);
            arrowSprite2.paintFrame(graphics, second, x, y, 0);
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

}
