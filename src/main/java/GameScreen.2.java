/*
 * Runs a game canvas's message box, soft-key cursor and key-combo input, all through static
 * fields. showMessage wraps the text, sets a display time from its length and stores its flag bits
 * in cursorY, which paintMessage, isDismissReady, isSticky and isFixed read afterwards. initMenu2
 * puts a command mode in frameCounter, which paintSoftKeys, paintCursor and getCaption switch on;
 * loadSprites must run before paintCursor draws the command sprites. detectKeyCombo gathers
 * presses in keyHistory and acts when five match a row of comboSequences.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

	public static long startTime;
	public static int tick;
	public static int lastKey = -1;
	public static Sprite currentImage;
	public static Animator answerList = new Animator(10);
	public static String[] messageLines;
	public static long elapsedTime2;
	public static long displayDuration;
	public static int menuY;
	public static int menuX;
	public static Sprite activeMenu = null;
	public static int cursorX2;
	public static int cursorY;
	public static int continueIndex;
	public static int lastLevel = -1;
	public static int frameCounter;
	public static Animator menuCursor;
	public static int slotId = -1;
	public static Sprite[] slotSprites = new Sprite[2];
	public static boolean loaded = false;
	public static int cursorPos;
	public static long lastInputTime;
	/**
	 * The four key bits detectKeyCombo watches; each row of comboSequences lists five of them in
	 * press order, and the row index picks the action.
	 */
	public static final int[] comboKeys = {64, 256, 4096, 16384};
	public static final int[][] comboSequences = {
		{256, 256, 4096, 16384, 64},
		{256, 256, 4096, 16384, 16384},
		{256, 256, 4096, 16384, 4096},
		{256, 256, 4096, 4096, 4096},
		{64, 64, 256, 4096, 16384}
	};
	/**
	 * Keys pressed so far; cursorPos is the next slot to fill and goes back to 0 after five keys
	 * or a pause.
	 */
	public static int[] keyHistory = {0, 0, 0, 0, 0};
	public static long absTime;
	public static int displayRows;
	public static int selectedIndex;
	public static String currentText;
	public static int[] frameDelays;
	public static int selectedItem;
	public static int alpha;
	public static Graphics screenGraphics;
	public static String message;
	public static Sprite dialogBox;
	public static Sprite leftCommand;
	public static Sprite boardSprite;
	public static Sprite boardSprite2;
	public static Sprite rightCommand;
	public static int leftWidth;
	public static int rightWidth;
	public static int bestRound;
	public static int accumScore;
	public static boolean gameOver = false;
	public static boolean exitFlag = false;
	public static int menuId;
	public static Player musicPlayer;

	private static void paintMessage(Graphics g)
	{
		// When isActive is false, activeMenu is dropped so the next showMessage treats its image
		// as new.
		if (!isActive())
		{
			activeMenu = null;
			return;
		}
		if (messageLines != null)
		{
			// Flag 0x20 draws the level menu in place of the text box.
			if ((cursorY & 0x20) != 0)
			{
				selectRenderer(1);
				drawLevelMenu();
				return;
			}
			fillClippedRect(screenGraphics, Integer.MIN_VALUE, 0, 145, 208, 57);
			selectRenderer(1);
			// Centres the lines on y 167: three lines with height plus spacing of 20 start at 167
			// - 30 = 137.
			int lineY = 167 - messageLines.length * (getLineHeight() + getLineSpacing()) / 2;
			int xOffset = 0;
			// Text sits at x 81 with flag 0x1 clear, or at 126 when it is set, beside a non-fixed
			// image, and at 104 otherwise.
			if (currentImage != null && (!isFixed()))
			{
				if (menuY != 0)
					xOffset += 81;
				else
					xOffset = 126;
			}
			else
				xOffset = 104;
			drawAllStringLines(g, messageLines, xOffset, lineY, 3);
		}
	}

	private static void showMessage(Sprite image, String msg, int flags)
	{
		currentImage = image;
		answerList.setMode((image == dialogBox) ? 1 : 0);

		selectRenderer(1);

		// Wrap width is 113 with flag 0x20, else 100 beside an image, else 130.
		messageLines = wrapText(msg, (flags & 0x20) != 0 ? 113 : (currentImage != null) ? 100 : 130);

		// At least 1700 ms, or 100 ms per character: a 30-character message stays 3000 ms.
		displayDuration = Math.max(1700, msg.length() * 100);
		elapsedTime2 = 0L;

		menuY = ((flags & 0x1) != 0) ? 0 : 1;
		cursorY = flags;
		cursorX2 = 0;

		// The start position resets only when the image changes, so a repeated image keeps its
		// place; flag 0x8 then forces -6.
		if (image != activeMenu)
		{
			menuX = ((menuY != 0) || (image == null)) ? 208 : -45;
		}
		activeMenu = image;
		if (isFixed())
		{
			menuX = -6;
		}
		continueIndex = 0;
	}

	private static boolean isDismissReady()
	{
		// Fixed messages never time out; a non-zero cursorX2 dismisses at once, and showMessage
		// clears it.
		return (!isFixed() && (elapsedTime2 > displayDuration)) || (cursorX2 != 0);
	}

	private static boolean isSticky()
	{
		return (cursorY & 0x4) != 0;
	}

	private static boolean isFixed()
	{
		return (cursorY & 0x8) != 0;
	}

	private static void loadSprites()
	{
		rightCommand = loadImage(0x50004, -1);
		boardSprite2 = loadImage(0x50003, -1);
	}

	private static void unloadSprites()
	{
		boardSprite2 = null;
		rightCommand = null;
	}

	private static void initMenu2(int commandMode)
	{
		frameCounter = commandMode;
		menuCursor = new Animator();

		// Modes 0 and 1 give the animator mode 1; all others give mode 0.
		menuCursor.setMode((commandMode <= 1) ? 1 : 0);
	}

	private static void paintSoftKeys()
	{
		switch (frameCounter)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			menuCursor.setSprite(boardSprite2, true);
			break;
		default:
			break;
		}
	}

	private static void paintCursor(int leftXPos, int y)
	{
		if (menuCursor == null)
			return;
		// Modes 1 and 2 draw a frame of rightCommand directly; 3, 4 and 5 show frames 2, 1 and 0
		// of boardSprite2 through menuCursor; any other mode draws nothing.
		switch (frameCounter)
		{
		case 1:
			rightCommand.drawFrame(0, leftXPos, y, 0);
			return;

		case 2:
			rightCommand.drawFrame(1, leftXPos, y, 0);
			return;

		case 3:
			boardSprite2.setFrame(2);
			break;

		case 4:
			boardSprite2.setFrame(1);
			break;

		case 5:
			boardSprite2.setFrame(0);
			break;

		default:
			return;
		}
		menuCursor.setSprite(boardSprite2, true);
		menuCursor.paint(screenGraphics, boardSprite2, leftXPos, y, 0);
	}

	private static String getCaption()
	{
		return getString(4128854 + frameCounter);
	}

	private static Sprite getSlot(int paramInt)
	{
		return slotSprites[paramInt];
	}

	private static void loadSlot(int paramInt)
	{
		setSlot(1, paramInt);
	}

	private static void setSlot(int paramInt1, int paramInt2)
	{
		slotId = paramInt2;
		// The image id and getMessage's string id both come from slotId, so the text always
		// matches the last slot loaded.
		slotSprites[paramInt1] = loadImage(196608 + paramInt2, -1);
	}

	private static String getMessage()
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
				if (cursorPos == 0)
				{
					keyHistory[0] = comboKeys[i];
					cursorPos++;
				}
				else if ((currentTime - lastInputTime) < 500)
				{
					keyHistory[cursorPos] = comboKeys[i];
					cursorPos++;

					// After five keys the history restarts whether or not a row matches, and only
					// the first matching row plays the sound and runs its action.
					if (cursorPos == 5)
					{
						cursorPos = 0;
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
									setStage(5);
									break;

								case 1:
									setMenuActive(false);
									pushState(20);
									break;

								case 3:
									loaded = !loaded;
									break;

								case 4:
									setRound(5);
									break;
								}
								break;
							}
						}
					}
				}

				// Set on every watched press, even one arriving too late to count.
				lastInputTime = currentTime;
			}
		}

		// Over a second without a watched key starts the sequence over.
		if ((currentTime - lastInputTime) > 1000)
		{
			cursorPos = 0;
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

	private static void handleKey(int keyCode)
	{
		// Key code 16 outside game over and exit silences music and opens menu 3; other keys set
		// the cursor to 0 in menu 3 and 1 in menu 9.
		if (!gameOver && !exitFlag && keyCode == 16)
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
}
