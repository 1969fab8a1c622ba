import javax.microedition.lcdui.Graphics;

/**
 * The link screen of state 13 (main-menu item 41 and the prompt of state 22): a title over a list
 * of link entries. The game passes it the codes of the keys pressed; choosing an entry leaves its
 * address in pendingUrl, which the game hands to platformRequest.
 */
public final class Config
{
	/** Adds item 41, the link screen, to the main menu. */
	public static boolean extraMenuItem = true;
	/** After the credits of the first run, state 22 offers the link screen. */
	public static boolean showLinkOnStart = true;
	public static String pendingUrl;

	// Key codes as state 13 passes them.
	private static final int KEY_UP = 21, KEY_DOWN = 32, KEY_SELECT = 25, KEY_BACK = 26;

	private static final String[] ENTRIES = { "MORE GAMES", "NEWS", "SUPPORT" };
	private static final String[] ADDRESSES = { "http://localhost/games", "http://localhost/news", "http://localhost/support" };

	private static String title;
	private static int cursor;

	public static void open(String screenTitle)
	{
		title = screenTitle;
		cursor = 0;
		pendingUrl = null;
	}

	/** Moves through the entries; returns true on back. */
	public static boolean handleKey(int key)
	{
		if (key == KEY_UP) cursor = (cursor + ENTRIES.length - 1) % ENTRIES.length;
		else if (key == KEY_DOWN) cursor = (cursor + 1) % ENTRIES.length;
		else if (key == KEY_SELECT) pendingUrl = ADDRESSES[cursor];
		else if (key >= 1 && key <= ENTRIES.length) pendingUrl = ADDRESSES[key - 1];
		return key == KEY_BACK;
	}

	public static void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 208, 208);
		GameScreen.selectRenderer(1);
		GameScreen.drawString(g, title, 104, 20, 3);
		int lineStep = GameScreen.getLineHeight() + 8;
		for (int i = 0; i < ENTRIES.length; i++)
		{
			GameScreen.setRendererStyle(i == cursor ? 2 : 0);
			GameScreen.drawString(g, ENTRIES[i], 104, 70 + i * lineStep, 3);
		}
		GameScreen.drawSoftKeys(g, 1, -1, -1, -1);
	}
}
