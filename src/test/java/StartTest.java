import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up: GloftCP starts GameScreen, whose thread steps the boot states to the main menu. */
public class StartTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void bootsThroughSoundQuestionAndTitleToMainMenu()
    {
        // State 0 reads the index, 1 the saved record, 2 shows the logos, then the loading screen.
        Emulator.waitForState(5, 15000);
        assertEquals(1, Emulator.get("menuId"));
        // Menu 1 asks for sound with the cursor on NO; up moves it to YES, and fire turns music on.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(6, 10000);
        assertTrue((Boolean) Emulator.get("musicEnabled"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8, 10000);
        Emulator.waitFor("main menu", () -> Emulator.get("menuId").equals(2), 2000);
    }
}
