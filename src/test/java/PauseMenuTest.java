/*
 * Picks each row of pause menu 3 during a level: 0 resumes, 1 opens menu 18, 3 switches to state
 * 18, 2 restarts and 4 quits to state 8, the last two through confirm menu 9.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu opened by the soft key during play. */
public class PauseMenuTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    /**
     * The soft key opens the menu and the row is chosen by counting downs from where the cursor
     * rests.
     */
    private static void pause(int downs)
    {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Emulator.get("menuId").equals(3), 3000);
        for (int i = 0; i < downs; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void resumeOptionsHelpRestartAndQuit()
    {
        Play.until("the tile choice", () -> Play.code() == 0x0101 && Play.i("stepIndex") == 5, false, 60000);
        pause(0);
        assertFalse((Boolean) Emulator.get("menuVisible"));
        // This wait passes only if play goes on after the resume.
        Play.until("a question", () -> Play.code() >= 0x0102, false, 30000);

        pause(1);
        Emulator.waitFor("options", () -> Emulator.get("menuId").equals(18), 3000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Emulator.get("menuId").equals(3), 3000);
        // Back from menu 18 leaves the cursor on row 1, so up reaches row 0 before firing.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);

        pause(3);
        Emulator.waitForState(18, 5000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(16, 5000);
        Emulator.waitFor("pause menu", () -> Emulator.get("menuId").equals(3), 3000);
        Emulator.press(Emulator.FIRE);

        pause(2);
        Emulator.waitFor("confirm", () -> Emulator.get("menuId").equals(9), 3000);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(14, 5000);
        // Restart goes through state 14 before play is back in state 16.
        Emulator.waitForState(16, 15000);
        Emulator.waitFor("a fresh game", () -> Play.code() == 0, 5000);

        pause(4);
        Emulator.waitFor("confirm", () -> Emulator.get("menuId").equals(9), 3000);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8, 15000);
    }
}
