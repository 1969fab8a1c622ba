/*
 * Plays a new game to the tile choice, sets both players' money and enters round 2, which stores
 * the game. It then quits to the main menu. The first menu item, through level choice state 19,
 * must resume in a 0x03xx code with that money and quickPlay off. The second item must start quick
 * play in a 0x08xx code.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A level game left in round 2 resumes there with its money; QUICK PLAY starts the challenge instead. */
public class ContinueTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    /**
     * Opens pause menu 3, goes four rows down and fires, then moves UP in the confirmation and
     * fires. It waits for main menu state 8 and gives it 500 ms to settle.
     */
    private static void quitToMainMenu()
    {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("pause menu", () -> Emulator.get("menuId").equals(3), 3000);
        for (int i = 0; i < 4; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8, 15000);
        Emulator.sleep(500);
    }

    @Test
    public void savedGameResumesAndQuickPlayStartsTheChallenge()
    {
        Play.until("the tile choice", () -> Play.code() == 0x0101 && Play.i("stepIndex") == 5, false, 60000);
        Emulator.set("playerMoney", new int[] {300, 125});
        // Round 2 begins by storing the game in the record.
        Emulator.call("enterState", 0x0301);
        Play.until("round 2", () -> Play.i("stepIndex") > 0, false, 10000);
        quitToMainMenu();

        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(19, 10000);
        Emulator.sleep(300);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(16, 15000);
        Emulator.sleep(300);
        // Only the high byte is compared, 0x03 for round 2, because the step reached within the
        // round can vary.
        assertEquals(0x0300, Play.code() & 0xff00);
        assertArrayEquals(new int[] {300, 125}, (int[]) Emulator.get("playerMoney"));
        assertFalse((Boolean) Emulator.get("quickPlay"));

        quitToMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(16, 15000);
        Emulator.sleep(300);
        assertTrue((Boolean) Emulator.get("quickPlay"));
        assertEquals(0x0800, Play.code() & 0xff00);
    }
}
