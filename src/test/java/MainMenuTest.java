/*
 * Both tests share one emulator, started with music off. moveTo walks the eight-item menu down to
 * the wanted index, so the tests can run in either order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu 2: the cursor wraps, fire opens the item under it, Exit asks first. */
public class MainMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.toMainMenu(false);
    }

    static void moveTo(int item)
    {
        // At most eight presses, one full lap of the menu, are made before the assertion fails.
        for (int i = 0; i < 8 && !Emulator.get("itemIndex").equals(item); i++) Emulator.press(Emulator.DOWN);
        assertEquals(item, Emulator.get("itemIndex"));
    }

    @Test
    public void cursorWrapsAndFireOpensItem()
    {
        moveTo(0);
        Emulator.press(Emulator.UP);
        // UP from 0 wraps to the last item, 7.
        assertEquals(7, Emulator.get("itemIndex"));
        Emulator.press(Emulator.DOWN);
        assertEquals(0, Emulator.get("itemIndex"));
        moveTo(4); // OPTIONS
        Emulator.press(Emulator.FIRE);
        assertEquals(4, Emulator.get("menuId"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(2, Emulator.get("menuId"));
        // Back from options menu 4 restores main menu 2 with the cursor still on OPTIONS.
        assertEquals(4, Emulator.get("itemIndex"));
    }

    @Test
    public void exitAsksAndNoReturnsToMenu()
    {
        moveTo(7);
        Emulator.press(Emulator.FIRE);
        assertEquals(9, Emulator.get("menuId"));
        assertEquals(34, Emulator.get("titleId"));
        // The confirmation opens with the cursor on NO, so fire here declines.
        assertEquals(1, Emulator.get("itemIndex")); // on NO
        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.get("menuId"));
        assertEquals(7, Emulator.get("itemIndex"));
        assertEquals(8, Emulator.state());
    }
}
