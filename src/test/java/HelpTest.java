import static org.junit.Assert.*;

import org.junit.Test;

/** Help (item 21, state 18) from the main menu and from the pause menu, with options menu 18. */
public class HelpTest
{
    @Test
    public void pagesWrapAndBackReturnsWhereOpened() throws Exception
    {
        Emulator.toMainMenu(true);
        OptionsTest.pick(5);
        Emulator.waitForState(18, 3000);
        Emulator.press(Emulator.LEFT);
        assertEquals(6, Emulator.get("helpPage"));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.get("helpPage"));
        String[] lines = (String[]) Emulator.get("helpLines");
        assertTrue(lines.length > 2 && lines[1].startsWith("Press 5"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(8, 3000);
        // Quick play, then the pause menu 3: help and options come back to it.
        OptionsTest.pick(1);
        Emulator.waitForState(16, 20000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Emulator.get("menuId").equals(3), 3000);
        OptionsTest.pick(3);
        Emulator.waitForState(18, 3000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(16, 3000);
        assertEquals(3, Emulator.get("menuId"));
        OptionsTest.pick(1);
        assertEquals(18, Emulator.get("menuId"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(3, Emulator.get("menuId"));
    }
}
