/*
 * Drives the options menu by key presses: opening it from the main menu, toggling two settings in
 * place, confirming a reset and checking it reached the saved record, then going back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Options (main-menu item 33, menu 4): music and tutorial toggles, reset to defaults, back. */
public class OptionsTest
{
    /**
     * Moves the cursor down row times from where it rests and selects; row 4 of the main menu
     * opens menu 4.
     */
    static void pick(int row)
    {
        Emulator.waitFor("menu shown", () -> (Boolean) Emulator.get("menuVisible"), 10000);
        for (int i = 0; i < row; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void togglesMusicAndTutorialAndResetsDefaults() throws Exception
    {
        Emulator.toMainMenu(true);
        pick(4);
        assertEquals(4, Emulator.get("menuId"));
        Emulator.press(Emulator.FIRE);
        assertFalse((Boolean) Emulator.get("musicEnabled"));
        assertNull(Emulator.get("musicPlayer"));
        assertEquals("MUSIC: OFF", Emulator.call("getItemLabel", 17));
        Emulator.press(Emulator.FIRE);
        assertTrue((Boolean) Emulator.get("musicEnabled"));
        assertNotNull(Emulator.get("musicPlayer"));
        // The flag is read first so the check holds whichever value it booted with.
        boolean tutorial = (Boolean) Emulator.get("isTutorial");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(!tutorial, Emulator.get("isTutorial"));
        // Reset: menu 17 starts on NO; up then fire is YES.
        Emulator.set("awardsWon", 3);
        // The cursor stays on the row just toggled, so one more down reaches the reset row.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(17, Emulator.get("menuId"));
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, Emulator.get("menuId"));
        assertEquals(0, Emulator.get("awardsWon"));
        // The saved record holds the defaults too.
        Emulator.set("awardsWon", 3);
        assertTrue((Boolean) Emulator.call("loadRecordSection", 4));
        assertEquals(0, Emulator.get("awardsWon"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(2, Emulator.get("menuId"));
        assertEquals(10, ((int[]) Emulator.get("menuRowIds"))[0]);
    }
}
