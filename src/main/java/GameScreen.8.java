import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

	public static long frameTime;
	public static int correctAnswerProb;
	public static int scrollOffset;
	public static Sprite activeMenu = null;
	public static int frameCounter;
	public static int cursorPos;
	public static int cursorX2;
	public static int lastKey = -1;
	public static int cursorY;
	public static long lastInputTime;
	public static int animFrame;
	public static int animStep;
	public static int cursorY3;
	public static int inputFlags;
	public static int awardHighlight;
	public static boolean soundEnabled2;
	public static String inputText;
	public static short[] scoreValues;
	public static byte[] bonusFlags;
	public static int[] cardIds;
	public static int[] cardSizes;
	public static short[] snapshotVelX;
	public static short[] snapshotVelY;
	public static short[] hitPoints;
	public static long[] seeds;
	public static int[] frameDelays;
	public static long commitInput;
	public static int animTick;
	public static Graphics screenGraphics;
	public static String currentText;
	public static boolean isTutorial;
	public static Sprite headerBanner;
	public static Sprite fontSmall;
	public static Sprite fontLarge;
	public static Sprite boxSprite;
	public static Sprite buttonImage;
	public static Sprite backSprite3;
	public static Sprite bonusSprite;
	public static Sprite fontBold;
	public static Sprite backgroundSprite;
	public static Sprite battleLayer;
	public static Sprite dialogLayer;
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
	public static int cursorX;
	public static String[] labels;
	public static int textOffsetX;
	public static int animCounter;
	public static int rowCount;
	public static int mapOffsetY;
	public static int debugCode;
	public static int inputCode;
	public static Tile[][] gridCells;
	public static int columnIndex;
	public static int currentPhase;
	public static int lastTick;
	public static int menuIndex;
	public static Animator leftSprite;
	public static Animator downSprite;
	public static Animator loadingBar;
	public static Animator activeWindow;
	public static Animator moveSprite;
	public static Animator moneyBar;
	public static int idleTicks;
	public static int gridWidth;
	public static int consecutiveLosses;
	public static int cursorTileX;
	public static int buildInputText;
	public static int cameraX;
	public static int cameraY;
	public static int cameraZoom;
	public static int dirtyFlags;
	public static boolean hasChoice;
	public static int[] effectTable;
	public static Graphics backBuffer;
	public static int[] playerMoney;
	public static boolean busyFlag;
	public static int bonusPoints;
	public static int dirtyFlag;
	public static int boardWidth;
	public static long bestTime;
	public static int animTimer;
	public static int animSteps;
	public static int highlightIndex;
	public static int touchY;
	public static int[] menuCursorArray;
	public static boolean leftAvailable;
	public static boolean rightAvailable;
	public static boolean wasPaused;
	public static String inputText2;
	public static int caretPos;
	public static int compositionStart;
	public static int compositionLength;
	public static boolean hasCompositionHint;
	public static String compositionText;
	public static String[] wrappedLines;
	public static int caretOffsetX;
	public static int caretOffsetY;
	public static int caretIndex;
	public static int caretHint;
	public static Vector awardList;
	public static String expectedText;
	public static boolean japaneseInputMode;
	public static int inputFontSize;
	public static char[] charBuffer;
	public static int lineCount;
	public static int[] charsPerLine;
	public static String promptText;
	public static boolean gameOver;
	public static boolean exitFlag;
	public static int cursorIndex;
	public static Player player;

	private static void drawFrame(Graphics canvas) {
		backBuffer = canvas;
		if (gameOver || exitFlag) {
			return;
		}

		int keyBits = inputCode & 0xFF00;
		if (animSteps != 0) {
			colIndex |= flagsA & 0x3F;
			if (animSteps == -1)
				animSteps = 0;
		}

		int queuedD = flagsD;
		int queuedN = cellSize;
		int queuedM = colIndex;
		int queuedO = bestRound;
		int queuedP = pendingDrawE;

		if ((loadingBar.state != 0 && !loadingBar.isFinished())
				|| (leftSprite.state != 3 && !leftSprite.isFinished())
				|| (downSprite.state != 0 && !downSprite.isFinished())) {
			queuedM |= 0x4;
		}
		if (moveSprite.state != -1) {
			queuedO |= 0x1;
		}
		if (isActive() && isFixed() && (inputCode & 0xff00) > 0) {
			queuedN = 0x4;
		}
		if ((flagsA & 0x20) != 0 && hasCompositionHint) {
			colIndex |= 0x22;
		}
		if ((queuedP & 0x40) != 0) {
			bestRound |= 0x1;
			cellSize |= 0x4;
			colIndex |= 0x1;
		}

		if (isActive()) {
			queuedM &= ~0x04;
		}

		if (queuedD != 0) {
			if ((queuedD & 0x1) != 0) {
				flagsD &= ~0x1;
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 0, 208, 208);
			}
			if ((queuedD & 0x2) != 0) {
				flagsD &= ~0x2;
				if (backgroundSprite != null) {
					backgroundSprite.draw(screenGraphics, 0, 0, 0, 0);
				}
			}
			if ((queuedD & 0x4) != 0) {
				flagsD &= ~0x4;
				backSprite3.draw(screenGraphics, 0, 0, 0, 0);
			}
			if ((queuedD & 0x8) != 0) {
				flagsD &= ~0x8;
				backSprite3.draw(screenGraphics, 1, 0, 208 - backSprite3.getFrameWidth(3), 0);
			}
		}

		if (queuedN != 0) {
			if ((queuedN & 0x1) != 0) {
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 103, 208, 1);
				cellSize &= ~0x1;
				headerBanner.draw(screenGraphics, 1, 0, 0, 0);
			} else if ((queuedN & 0x2) != 0) {
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 103, 208, 1);
				cellSize &= ~0x2;
				headerBanner.draw(screenGraphics, 0, 0, 0, 0);
			} else if ((queuedN & 0x4) != 0) {
				cellSize &= ~0x4;
				clearBottomBand();
			}

			if ((queuedN & 0x8) != 0) {
				cellSize &= ~0x8;
				drawStatusText(keyBits);
			}

			if ((queuedN & 0x10) != 0) {
				cellSize &= ~0x10;
				drawInfoText(keyBits);
			} else if ((queuedN & 0x20) != 0) {
				if (activeWindow == null) {
					cellSize &= ~0x20;
				}
				drawMenuButtons();
			}

			if ((queuedN & 0x40) != 0) {
				drawProgressScreen();
			} else if ((queuedN & 0x80) != 0) {
				cellSize &= ~0x80;
				drawButtonIcon(canvas);
			}
		}

		if (queuedM != 0) {
			if ((queuedM & 0x1) != 0) {
				colIndex &= ~0x1;
				boxSprite.draw(screenGraphics, 0, 0, 0, 0);
			} else if ((queuedM & 0x2) != 0) {
				colIndex &= ~0x2;
				boxSprite.draw(backBuffer, 0, 0, 0, 0);
			}
			if ((queuedM & 0x4) != 0) {
				drawMainMenu();
			} else if ((queuedM & 0x20) != 0) {
				colIndex &= ~0x20;
				drawMenuBackdrop();
			}
		}

		if (queuedO != 0) {
			pushClip(canvas);
			fillBoardRect(0);
			canvas.clipRect(26, 11, 156, 80);
			if ((queuedO & 0x800) != 0) {
				drawTipPopup();
			}
			if ((queuedO & 0x2) != 0) {
				bestRound &= ~0x2;
				if (cursorX == 0) {
					drawBoardFrame(backBuffer);
				} else {
					fillBoardRect(cursorX);
				}
			} else if ((queuedO & 0x4) != 0) {
				bestRound &= ~0x4;
				drawBoardFrame(backBuffer);
			} else if ((queuedO & 0x8) != 0) {
				bestRound &= ~0x8;
				fillBoardRect(0);
			}
			if ((queuedO & 0x10) != 0) {
				drawOverlay();
			} else if ((queuedO & 0x100) != 0) {
				drawOverlayPanel(backBuffer);
			} else if ((queuedO & 0x200) != 0) {
				canvas.clipRect(26, 11, 156, 80);
				activeWindow.draw(canvas, fontBold, 26, 11 + mapOffsetY, 0);
				canvas.clipRect(26, 11, 156, 80);
			} else if ((queuedO & 0x1000) != 0) {
				drawRankingList();
			}
			if ((queuedO & 0x20) != 0) {
				drawLeftBoard();
			} else if ((queuedO & 0x40) != 0) {
				drawRightBoard();
			} else if ((queuedO & 0x80) != 0) {
				drawBoard(gridCells, true, fontSmall);
			}
			if ((queuedO & 0x400) != 0) {
				selectRenderer(2);
				int blockHeight = getLineHeight() + getLineSpacing();
				// vertically centre the labels inside the 80px board area
				drawCenteredLines(104 + textOffsetX, 11 + (80 - blockHeight * labels.length) / 2 + animCounter, labels);
			}
			popClip(canvas);
		}
		if ((queuedP & 0x40) != 0) {
			drawBoardPanel();
		}
		if ((queuedO & 0x1) != 0) {
			bestRound &= ~0x1;
			drawPointer();
		}

		if (isFixed()) {
			if (wasPaused) {
				setScoreD(2);
				wasPaused = false;
			}
			drawPreview(canvas);
			paintMessage(canvas);
		} else {
			drawAnswers(canvas);
			wasPaused = true;
		}

		if (queuedP != 0) {
			if ((queuedP & 0x1) != 0) {
				if (effectTable != null) {
					drawSprites();
					if ((animFrame & 0xF) < 8) {
						selectRenderer(0);
						drawString(screenGraphics, getString(51), 104, 180, 17);
					}
				}
			}
			if ((queuedP & 0x40) != 0) {
				if (highlightIndex != -1) {
					battleLayer.draw(backBuffer, 0, highlightIndex, touchY, 0);
				}
			} else if ((queuedP & 0x10) != 0) {
				drawResultScreen();
			} else if ((queuedP & 0x80) != 0) {
				moneyBar.draw(screenGraphics, dialogLayer, 0, 0, 0);
			}
			if ((queuedP & 0x2) != 0 && idleTicks != -1) {
				drawHorizontalGradient(screenGraphics, 0, idleTicks, 8412903, 12763647);
				drawHorizontalGradient(screenGraphics, 208 - idleTicks, 208, 8412903, 12763647);
				if (idleTicks > 90) {
					drawString(screenGraphics, getString(38), 104, 180, 17);
				}
			}
		}

		if (animSteps != 0 && keyBits != 1024 && !busyFlag) {
			drawSelectionBox();
		}

		if ((queuedP & 0x2) == 0 || idleTicks == -1) {
			if ((queuedM & 0x20) != 0) {
				int choiceIcon = -1;
				if (isValidInput(takeInputText())) {
					if (inputCode == 2052) {
						choiceIcon = -1;
					} else {
						choiceIcon = animTimer > 0 && animTimer < 5 ? 27 : 26;
					}
				} else {
					choiceIcon = animTimer > 0 && animTimer < 5 ? 18 : 17;
				}
				drawSoftKeys(canvas, 14, choiceIcon, -1, -1);
			} else {
				if (inputCode == 0) {
					drawSoftKeys(canvas, 14, -1, -1, 40);
				} else {
					drawSoftKeys(canvas, 14, -1, -1, -1);
				}
			}

			if (isTutorial && currentPhase == 0) {
				switch (inputCode) {
					case 263:
					case 514:
					case 774:
					case 1028:
						if (leftAvailable) {
							menuCursorArray[0] = 1;
							drawHeader(canvas);
						}
						break;
					case 2052:
						if (rightAvailable) {
							menuCursorArray[1] = 1;
							drawHeader(canvas);
						}
						break;
					default:
						break;
				}
			}
		}

		if (debugVisible) {
			String debugText = Integer.toHexString(inputCode);
			canvas.setColor(0xff0000);
			canvas.fillRect(10, 25, 40, 10);
			selectRenderer(0);

			drawString(canvas, debugText + "/" + debugCode, 10, 25, 0);
		}
	}


	private static void redrawSafely() {
		flagsD = savedFlagsBase;
		cellSize = flagsB;
		colIndex = flagsA;
		bestRound = flagsC;
		pendingDrawE = cellHeight;
		try {
			drawFrame(backBuffer);
		} catch (final Exception ex) {
			// a failed redraw is ignored
		}
	}

	private static void storeTile() {
		int slot = getLives();
		int keyBits = inputCode & 0xFF00;
		int zero = 0;
		int newMode;
		switch (keyBits) {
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

		scoreValues[slot] = (short) newMode;
		bonusFlags[slot] = (byte) currentPhase;
		cardIds[slot] = playerMoney[0];
		cardSizes[slot] = playerMoney[1];
		snapshotVelX[slot] = (short) bonusPoints;
		snapshotVelY[slot] = (short) dirtyFlag;
		hitPoints[slot] = (short) boardWidth;
		seeds[slot] = bestTime;
		frameDelays[slot] = cursorIndex;
	}


	private static boolean restoreSnapshot(int slot) {
		short value;
		if ((value = scoreValues[slot]) != -1 && value != 1031) {
			currentPhase = bonusFlags[slot];
			playerMoney[0] = cardIds[slot];
			playerMoney[1] = cardSizes[slot];
			bonusPoints = snapshotVelX[slot];
			dirtyFlag = snapshotVelY[slot];
			boardWidth = hitPoints[slot];
			bestTime = seeds[slot];
			cursorIndex = frameDelays[slot];
			handleCommand(value);
			return true;
		}
		return false;
	}

	private static void resetWordList() {
		awardList = new Vector();
		promptText = getString(84);
	}

	private static void rebuildInputText() {
		inputText2 = "";
		for (int i = 0; i < charBuffer.length; i++) {
			char ch;
			// '?' marks an empty character slot
			if ((ch = charBuffer[i]) == '?') {
				continue;
			}
			inputText2 = inputText2 + ch;
		}
	}

	private static boolean confirmInput() {
		handleInput();
		if (!isKeyDown(393216)) {
			return false;
		}
		if (japaneseInputMode) {
			rebuildInputText();
			clearInputState();
			inputText2 = inputText2.trim();
			return true;
		}
		if (inputText2.trim().length() > 0) {
			clearInputState();
			inputText2 = inputText2.trim();
			return true;
		}
		return false;
	}

	private static void drawCaret(Graphics graphics, int x, int y) {
		selectRenderer(inputFontSize);
		int caretWidth = getRendererValue() + 3;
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
		if (!japaneseInputMode) {
			drawCaret(graphics, x, y);
			return;
		}
		int startY = 141 + (57 - lineCount * 17) / 2;
		selectRenderer(inputFontSize);
		setRendererStyle(0);
		int charIndex = 0;
		rebuildInputText();
		int highlightStyle = isTutorial && inputText2.equals(expectedText) ? 2 : 0;
		for (int lineNo = 0; lineNo < lineCount; lineNo++) {
			int charX = 208 - charsPerLine[lineNo] * 12 >> 1;
			if (charsPerLine[lineNo] > 0 && charBuffer[charIndex + charsPerLine[lineNo] - 1] == ' ') {
				charX += 6;
			}
			for (int colNo = 0; colNo < charsPerLine[lineNo]; colNo++) {
				Graphics charGraphics;
				StringBuffer sb;
				if (isWordChar(charBuffer[charIndex])) {
					setRendererStyle(1);
					charGraphics = graphics;
					sb = new StringBuffer();
					drawString(charGraphics, sb.append("").append(charBuffer[charIndex]).toString(), charX + getRendererValue() + 1, startY + 1, 1);
				} else if (charBuffer[charIndex] != ' ') {
					int selected = charIndex == caretIndex ? 1 : 0;
					bonusSprite.draw(graphics, selected, charX, startY, 0);
					int drawNormal = 1;
					if (charIndex == caretIndex && compositionText.compareTo("") != 0) {
						setRendererStyle(0);
						drawString(graphics, compositionText, charX + getRendererValue() + 1, startY + 1, 1);
						drawNormal = 0;
					}
					if (drawNormal != 0 && charBuffer[charIndex] != '?') {
						setRendererStyle(highlightStyle);
						charGraphics = graphics;
						sb = new StringBuffer();
						drawString(charGraphics, sb.append("").append(charBuffer[charIndex]).toString(), charX + getRendererValue() + 1, startY + 1, 1);
					}
				}
				charIndex++;
				charX += 12;
			}
			startY += 17;
		}
	}

	private static void beginInput(String text, int hint) {
		inputText2 = text;
		compositionText = "";
		clearInputState();
		selectRenderer(inputFontSize);
		caretIndex = text.length();
		caretHint = hint;
		refreshInputLine();
	}

	private static void clearInputState() {
		compositionLength = 0;
		caretPos = -1;
		compositionStart = 0;
	}

	private static void updateSuggestion() {
		selectRenderer(inputFontSize);
		String line;
		caretOffsetX = measureStringWidth((line = wrappedLines[wrappedLines.length - 1]).substring(0, caretIndex));
		caretOffsetY = getLineHeight();
	}

	private static String applySpacing(String text) {
		if (!japaneseInputMode) {
			return text;
		}
		if (awardList.size() == 0) {
			return text;
		}
		String result = "";
		String word = "";
		int wordIndex = 0;
		for (int pos = 0; pos < text.length(); pos++) {
			if (text.charAt(pos) == ' ') {
				result = (wordIndex < awardList.size() && word.compareTo((String) awardList.elementAt(wordIndex)) == 0
						? result + "" + (char) 1 + "" + (char) 2 + "" + word + "" + (char) 1 + "" + (char) 0
						: result + word) + " ";
				word = "";
				wordIndex++;
			} else {
				word = word + text.charAt(pos);
			}
		}
		if (word.compareTo("") != 0) {
			result = (wordIndex < awardList.size() && word.compareTo((String) awardList.elementAt(wordIndex)) == 0
					? result + "" + (char) 1 + "" + (char) 2 + "" + word + "" + (char) 1 + "" + (char) 0
					: result + word) + " ";
		}
		return result;
	}

	private static void refreshInputLine() {
		String source;
		String spaced = applySpacing(source = compositionText.compareTo("") != 0
				? caretIndex >= inputText2.length()
				? inputText2 + '\u0001' + '\u0001' + compositionText
				: caretIndex == 0
				? "\u0001\u0001" + compositionText + '\u0001' + '\u0000' + inputText2
				: inputText2.substring(0, caretIndex) + '\u0001' + '\u0001' + compositionText + '\u0001' + '\u0000' + inputText2.substring(caretIndex) : inputText2);
		selectRenderer(inputFontSize);
		wrappedLines = wrapText(spaced, 208);
		updateSuggestion();
	}

}
