import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener
{
    public static long baseTime;

    public static int stateIndex;

    public static int nextState;

    public static int pendingState = -1;

    public static Sprite mainSprite;

    public static String[] labelArray;

    public static int keysHeld;

    /** Choix selectionne dans le message d'accueil. */
    public static int choiceIndex;

    public static int lastKey = -1;

    /** Animateur du curseur du menu. */
    public static Animator menuAnimator;

    public static int tickCount;

    public static long lastTime;

    /** Date d'entree dans l'etat actif du jeu. */
    public static long stateStartTime;

    /** Nombre de boucles passees dans l'etat actif du jeu. */
    public static int stateFrame;

    public static boolean introDone;

    /** Texte de la version du jeu. */
    public static String versionText;

    /** Largeur de la zone de saisie du nom. */
    public static int nameBoxWidth;

    /** Texte saisi par le joueur. */
    public static String playerName;

    public static String currentMessage;

    public static String[] textLines;

    public static int helpPage;

    public static String[] helpLines;

    public static int levelIndex;

    public static int unlockedLevels;

    public static String[] lockedLines;

    public static int slideX;

    public static int slideDirection;

    public static boolean slideSecondHalf;

    public static int slideStep;

    public static int scrollOffset;

    public static int maxLevel;

    public static int selectedLevel;

    public static int levelCursor;

    public static int phraseIndex;

    public static int phraseTextId;

    public static Animator nameAnimator;

    public static boolean musicStarted;

    public static String titleText;

    public static Animator unlockAnimator;

    public static int unlockingLevel;

    public static boolean nameEntered;

    public static boolean firstRun;

    public static int introMessageId;

    public static byte[] dataBuffer;

    public static int[] levelValues;

    public static int[] keyTable;

    public static int[] highScores;

    /** Contexte principal du jeu. */
    public static GloftCP midlet;

    public static long currentTime;

    public static int stateParam;

    public static long pauseTime;

    public static long resumeTime;

    public static boolean loadingDone;

    public static int frameCount;

    public static Graphics graphics;

    public static String infoText;

    public static Sprite iconSprite;

    public static Sprite titleSprite;

    public static Sprite dialogSprite;

    public static Sprite slotSprite;

    public static Sprite hintSprite;

    public static Sprite extraSprite;

    public static Sprite overlaySprite;

    public static Sprite frameSprite;

    public static Sprite awardsSprite;

    public static Sprite phraseBackSprite;

    public static Sprite softKeySprite;

    public static Sprite nameSprite;

    /** Sprite du logo de l'ecran d'accueil. */
    public static Sprite splashSprite;

    /** Sprite associe a l'arriere-plan du jeu. */
    public static Sprite backgroundSprite;

    public static int settingsMask;

    public static int scoreValue;

    public static int roundValue;

    public static int fontId;

    public static int bonusCount;

    public static int comboCount;

    public static int streakCount;

    public static int turnCount;

    public static boolean gameStartPending;

    public static int timerValue;

    public static int timerLimit;

    public static int menuIndex;

    public static int menuCount;

    public static int menuOffset;

    public static Vector messageQueue;

    public static boolean inputConfirmed;

    public static char[] inputChars;

    /** Etat a activer a la fin du chargement. */
    public static int nextStateAfterLoad;

    public static boolean isPaused;

    public static boolean isInterrupted;

    public static boolean linkMenuActive;

    public static Sprite phraseSprite;

    public static Animator phraseAnimator;

    public static int phraseBackFrame;

    public static int phraseCount;

    public static boolean menuInitialized;

    public static int hintStringBase;

    public static Player player;

    /** Met a jour un etat du jeu : phase 0 = entree, 1 = boucle, 2 = sortie. */
    private static void updateState(int state, int phase) {
        if(phase == 1) {
            if(isAvailable()) {
                return;
            }

            stateFrame++;
        } else {
            stateFrame = 0;
            stateStartTime = currentTime;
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
                    splashSprite.paintFrameDirect(0, splashX, 104 - splashSprite.getFrameHeight(1), 0);
                    splashSprite.paintFrameDirect(1, splashX, 104, 0);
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

                        levelIndex = 0;
                        initMenu2(levelIndex + 1);
                        lockedLines = null;
                        slideX = 104;
                        slideDirection = 0;
                        slideSecondHalf = false;
                        slideStep = 0;
                        playMusic(7, true);
                        break;
                    case 1:
                        if(isKeyDown(524288)) {
                            popState();
                            openSceneSimple(8, 7, 2, true, true);
                            replaceState(14);
                        } else if(isKeyDown(520) && slideDirection == 0) {
                            if(levelIndex <= unlockedLevels && (levelIndex != 0 || unlockedLevels != 0)) {
                                slideDirection = 1;
                                slideSecondHalf = false;
                                slideStep = 0;
                                menuAnimator.setAnimation(levelIndex <= 1 ? 1 : 0);
                            } else {
                                --levelIndex;
                                if(levelIndex < 0) {
                                    levelIndex = 4;
                                }

                                lockedLines = null;
                                initMenu2(levelIndex + 1);
                            }
                        } else if(isKeyDown(2064) && slideDirection == 0) {
                            if(levelIndex > unlockedLevels - 1) {
                                ++levelIndex;
                                if(levelIndex >= 5) {
                                    levelIndex = 0;
                                }

                                lockedLines = null;
                                initMenu2(levelIndex + 1);
                            } else {
                                slideDirection = -1;
                                slideSecondHalf = false;
                                slideStep = 0;
                                menuAnimator.setAnimation(levelIndex <= 1 ? 1 : 0);
                            }
                        }

                        // Glissement horizontal vers le niveau precedent (1) ou suivant (-1)
                        if(slideDirection != 0) {
                            if(slideDirection == 1) {
                                if(!slideSecondHalf) {
                                    slideX = 104 + easeValue(slideStep, 10, 0, 208, 1);
                                    if(slideStep > 10) {
                                        slideSecondHalf = true;
                                        --levelIndex;
                                        if(levelIndex < 0) {
                                            levelIndex = 4;
                                        }

                                        lockedLines = null;
                                        slideStep = 0;
                                        initMenu2(levelIndex + 1);
                                    }
                                } else {
                                    slideX = -104 + easeValue(slideStep, 10, 0, 208, 2);
                                    if(slideStep > 10) {
                                        slideDirection = 0;
                                    }
                                }
                            } else if(slideDirection == -1) {
                                if(!slideSecondHalf) {
                                    slideX = 104 - easeValue(slideStep, 10, 0, 208, 1);
                                    if(slideStep > 10) {
                                        slideSecondHalf = true;
                                        ++levelIndex;
                                        if(levelIndex >= 5) {
                                            levelIndex = 0;
                                        }

                                        lockedLines = null;
                                        slideStep = 0;
                                        initMenu2(levelIndex + 1);
                                    }
                                } else {
                                    slideX = 312 - easeValue(slideStep, 10, 0, 208, 2);
                                    if(slideStep > 10) {
                                        slideDirection = 0;
                                    }
                                }
                            }

                            ++slideStep;
                        }

                        backgroundSprite.paintFrame(graphics, 0, 0, 0, 0);
                        int textY = 0;
                        selectRenderer(2);
                        drawString(graphics, getString(11), 104, 28, 3);
                        textY = 28 + getLineHeight();
                        selectRenderer(1);
                        setRendererStyle(0);
                        textY += getLineHeight();
                        String pageText = new StringBuffer().append("\0\u0002\u00fd").append(levelIndex + 1).append("/").append(5).append('\0').append('\u0002').append('\u00fe').toString();
                        drawString(graphics, pageText, 104, textY, 3);
                        if(levelIndex < unlockedLevels) {
                            paintCursor(slideX, 119);
                        } else {
                            if(lockedLines == null) {
                                String lockedText = replaceFirst(getString(54), "XXX", getString(76 + levelIndex));
                                lockedLines = wrapText(lockedText, 188);
                            }

                            drawAllStringLines(graphics, lockedLines, 104, 104, 3);
                        }

                        drawString(graphics, getCaption(), 104, 170, 17);
                        softKeySprite.paintFrame(graphics, 0, 0, 0, 0);
                        softKeySprite.paintFrame(graphics, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
                        drawSoftKeys(graphics, 1, -1, -1, -1);
                        break;
                    case 2:
                        menuAnimator = null;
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
                    backgroundSprite.paintFrame(graphics, 0, 0, 0, 0);
                    softKeySprite.paintFrame(graphics, 0, 0, 0, 0);
                    if(!isPaused && !isInterrupted) {
                        goToMenuNoBack(2);
                    }

                    softKeySprite.paintFrame(graphics, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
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
                    scrollOffset = 0;
                    titleText = getString(35);
                } else if(phase == 1) {
                    backgroundSprite.paintFrame(graphics, 0, 0, 0, 0);
                    softKeySprite.paintFrame(graphics, 0, 0, 0, 0);
                    selectRenderer(1);
                    drawString(graphics, titleText, 104, 8, 3);
                    int lineStep = getLineHeight() + getLineSpacing();
                    int scrollRemainder = scrollOffset % lineStep;
                    int firstLine = scrollOffset / lineStep;
                    int visibleLines = 208 / lineStep;
                    graphics.setClip(0, 24, 208, 168);
                    drawStringLines(graphics, textLines, 10, 20 - scrollRemainder, 20, firstLine, visibleLines);
                    graphics.setClip(0, 0, 208, 208);
                    softKeySprite.paintFrame(graphics, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
                    if(isKeyDown(524288) || firstLine > textLines.length) {
                        if(Config.showLinkOnStart && firstRun) {
                            replaceState(22);
                            firstRun = false;
                        } else {
                            replaceState(8);
                        }
                    }

                    drawSoftKeys(graphics, 1, -1, -1, -1);
                    if(System.currentTimeMillis() - stateStartTime > 500L) {
                        scrollOffset += 2;
                        if(isSoftKeyDown(-1)) {
                            scrollOffset += 3;
                        }
                    }
                } else if(phase == 2) {
                    unloadStringTable(65);
                }
                break;
            case 13:
                if(phase == 0) {
                    silenceMusic();
                    dialogSprite = null;
                    linkMenuActive = false;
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
                            ((MIDlet)midlet).platformRequest(Config.pendingUrl);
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
                        replaceState(nextStateAfterLoad);
                    }
                } else if(phase == 2) {
                    releaseMusicBuffer();
                }
                break;
            case 15:
                if(phase == 0) {
                    selectRenderer(1);
                    nameBoxWidth = measureStringWidth("WWWWWWW") + 2;
                    beginInput(playerName, 5);
                    inputConfirmed = false;
                    setInputText("");
                    String header = new StringBuffer().append("").append(getString(4128820)).append("\n\n").toString();
                    String promptText = new StringBuffer().append(header).append(getString(4128821)).toString();
                    textLines = wrapText(promptText, 208);
                    nameAnimator = new Animator(10);
                    nameAnimator.setAnimation(0);
                } else if(phase == 1) {
                    Graphics g = graphics;
                    backgroundSprite.paintFrame(g, 0, 0, 0, 0);
                    softKeySprite.paintFrame(g, 0, 0, 0, 0);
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

                    if(nameAnimator.animation != 2 && (confirmInput() || isSoftKeyDown(262144) && !takeInputText().equals(""))) {
                        playerName = takeInputText();
                        saveRecord(2);
                        if(nameAnimator.animation != 2) {
                            nameAnimator.setAnimation(2);
                        }
                    } else if(isKeyDown(-1) && nameAnimator.animation == 0) {
                        nameAnimator.setAnimation(1);
                    }

                    if(nameSprite != null) {
                        nameAnimator.update(nameSprite, nameAnimator.animation == 1);
                        nameAnimator.draw(g, nameSprite, 208, 208, 0);
                        if(nameAnimator.isDone() && nameAnimator.animation == 2) {
                            int next;
                            if(gameStartPending) {
                                openSceneSimple(16, 15, 26, true, true);
                                next = 14;
                            } else {
                                nameEntered = false;
                                next = 19;
                            }

                            replaceState(next);
                        }
                    }

                    softKeySprite.paintFrame(graphics, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
                    drawSoftKeys(graphics, 1, 2, -1, -1);
                }
                break;
            case 16:
                if(phase == 0) {
                    currentMessage = getMessage();
                    initGame();
                    initRound();
                    setFlag(1023);
                } else if(phase == 1) {
                    if(!isPaused && !isInterrupted) {
                        updateLabels(-1, 5);
                        stepState();
                    }

                    drawFrame(graphics);
                }
                break;
            case 17:
                if(phase == 0) {
                    writeRecordSection(0, linkMenuActive);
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
                            String helpText = getString(131072 + helpPage);
                            helpLines = wrapText(helpText, 188);
                        }

                        drawAllStringLines(graphics, helpLines, 104, textY, 17);
                        softKeySprite.paintFrame(graphics, 0, 0, 0, 0);
                        softKeySprite.paintFrame(graphics, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
                        drawSoftKeys(graphics, 1, -1, -1, -1);
                    }
                } else if(phase == 2) {
                    unloadStringTable(2);
                }
                break;
            case 19:
                if(phase == 0) {
                    loadSlot(0 + selectedLevel);
                    selectRenderer(1);
                    levelCursor = selectedLevel;
                    if(levelCursor == unlockingLevel) {
                        --levelCursor;
                    }

                    unlockAnimator.setAnimation(0);
                    awardsSprite = loadResource("/mini_awards.bsprite", 2225);
                } else if(phase == 1) {
                    Graphics g = graphics;
                    backgroundSprite.paintFrame(g, 0, 0, 0, 0);
                    softKeySprite.paintFrame(g, 0, 0, 0, 0);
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
                            slotSprite.paintFrame(g, 7 + (stateFrame >> 1 & 1), 24, slotY, 0);
                            g.setColor(2621634);
                            slotHeight = 37;
                        } else {
                            slotSprite.paintFrame(g, 0, 24, slotY, 0);
                            g.setColor(6381921);
                            slotHeight = 21;
                        }

                        g.fillRect(28, slotY + 4, 152, slotHeight - 8 + 1);
                        int textY = slotY + 10;
                        if(level <= maxLevel) {
                            if(level == unlockingLevel) {
                                unlockAnimator.draw(g, iconSprite, 104, textY, 0);
                                unlockAnimator.update(iconSprite, true);
                            } else {
                                drawString(g, getString(76 + level), 32, textY, 6);
                                if(level == levelCursor) {
                                    drawString(g, roundName(level), 32, textY + getLineHeight() + 3, 6);
                                    setRendererStyle(3);
                                    drawString(g, "HIGHSCORE", 32, textY + (getLineHeight() + 3) * 2, 6);
                                    drawString(g, new StringBuffer().append(getString(83)).append(highScores[level]).toString(), 147, textY + (getLineHeight() + 3) * 2, 10);
                                    setRendererStyle(0);
                                    int boxY = slotY + 4 + 4 - 1;
                                    g.setColor(65535);
                                    g.drawRect(149, boxY - 2, 27, 27);
                                    g.setColor(0);
                                    g.fillRect(150, boxY - 1, 25, 25);
                                    if(unlockedLevels > level) {
                                        awardsSprite.paintModule(level, 150, boxY + 1, 0);
                                    } else {
                                        selectRenderer(2);
                                        drawString(g, "  X  ", 162, boxY + 13, 3);
                                        selectRenderer(1);
                                        setRendererStyle(0);
                                    }
                                }
                            }
                        } else {
                            iconSprite.paintFrame(g, 15, 98, textY - 5, 0);
                        }

                        slotY += slotHeight + 4;
                    }

                    if(unlockAnimator.isDone()) {
                        unlockingLevel = -1;
                    }

                    softKeySprite.paintFrame(g, 1, 0, 208 - softKeySprite.getFrameHeight(3), 0);
                    if(isKeyDown(394240)) {
                        selectedLevel = levelCursor;
                        openScene(16, 19, 26, true, true, true);
                        replaceState(14);
                    } else if(isKeyDown(524288)) {
                        if(nameEntered || playerName.compareTo("NAME") != 0) {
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
                    } else if(isKeyDown(8196) && levelCursor < 4 && levelCursor < maxLevel && (unlockingLevel == -1 || levelCursor < unlockingLevel - 1)) {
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
                        loadSpriteSlot(slot);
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
                        phraseAnimator.update(phraseSprite, true);
                        graphics.setClip(12, 50, 156, 80);
                        phraseBackSprite.paintFrame(graphics, phraseBackFrame, 12, textY, 0);
                        phraseAnimator.draw(graphics, phraseSprite, 12, textY, 0);
                        textY += 80 + getLineHeight();
                        graphics.setClip(0, 0, 208, 208);
                        setRendererStyle(0);
                        drawString(graphics, new StringBuffer().append("\u0002\u001f5").append(phraseIndex + 1).append("/").append(phraseCount).append("\u0002\u001f6").toString(), 104, textY, 17);
                        textY += getLineHeight() * 2;
                        setRendererStyle(2);
                        drawString(graphics, getString(phraseTextId), 104, textY, 17);
                        setRendererStyle(3);

                        for(int line = 0; line < 4; ++line) {
                            String hintText = getString(hintStringBase + line);
                            drawString(graphics, hintText, 104, 160 + line * 10, 17);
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
                    resetSprites2();
                    if(backgroundSprite == null) {
                        backgroundSprite = loadImage(327681, -1);
                    }
                }
                break;
            case 21:
                if(phase == 0) {
                    firstRun = true;
                    dialogSprite = loadImage(131075, -1);
                    backgroundSprite = loadImage(327681, -1);
                    frameSprite = loadImage(131084, -1);
                    introMessageId = 4128878;
                    stopMusic();
                } else if(phase == 1) {
                    backgroundSprite.paintFrame(graphics, 0, 0, 0, 0);
                    frameSprite.paintFrame(graphics, 0, 0, 0, 0);
                    frameSprite.paintFrame(graphics, 1, 0, 208 - frameSprite.getFrameHeight(3), 0);
                    if(isKeyDown(140292)) {
                        if(introMessageId == 4128881) {
                            introDone = true;
                        } else {
                            ++introMessageId;
                        }
                    }

                    String introText = replaceFirst(getString(introMessageId), "PCNAME", playerName);
                    showMessage(dialogSprite, introText, 61);
                    setFlag(8);
                    drawPreview(graphics);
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
                    dialogSprite = loadImage(131075, -1);
                    hintSprite = loadImage(131079, -1);
                    backgroundSprite = loadImage(327681, -1);
                    frameSprite = loadImage(131084, -1);
                    introMessageId = 4128878;
                    stopMusic();
                    String promptText = getString(86);
                    showMessage(dialogSprite, promptText, 173);
                } else if(phase == 1) {
                    backgroundSprite.paintFrame(graphics, 0, 0, 0, 0);
                    frameSprite.paintFrame(graphics, 0, 0, 0, 0);
                    frameSprite.paintFrame(graphics, 1, 0, 208 - frameSprite.getFrameHeight(3), 0);
                    updateGame();
                    setFlag(8);
                    drawPreview(graphics);
                    paintMessage(graphics);
                    if(isKeyDown(132096)) {
                        if(choiceIndex == 0) {
                            linkMenuActive = false;
                            saveRecord(0);
                            replaceState(13);
                        } else {
                            replaceState(8);
                        }
                    }
                } else if(phase == 2) {
                    dialogSprite = null;
                    hintSprite = null;
                    frameSprite = null;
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

}
