import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level choice (state 19): the cursor moves within the unlocked levels; fire starts the chosen one. */
public class LevelChoiceTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.toMainMenu(false);
    }

    static void newGame()
    {
        Emulator.waitFor("main menu", () -> Emulator.state() == 8 && Emulator.get("menuId").equals(2), 10000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(19, 10000);
        Emulator.sleep(300); // phase 0 runs after the state is pushed
    }

    @Test
    public void movesWithinUnlockedLevelsAndStartsTheChosenOne()
    {
        // As after winning level 1: level 2 has just been unlocked (newlyUnlockedLevel) and is chosen.
        Emulator.set("userName", "ANN");
        Emulator.set("unlockedLevel", 2);
        Emulator.set("currentLevel", 2);
        Emulator.set("newlyUnlockedLevel", 2);
        newGame();
        assertEquals(1, Emulator.get("levelCursor")); // held off the level being unlocked
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.get("levelCursor"));
        Emulator.waitFor("unlock animation", () -> Emulator.get("newlyUnlockedLevel").equals(-1), 10000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(2, Emulator.get("levelCursor")); // level 3 is locked
        for (int i = 0; i < 3; i++) Emulator.press(Emulator.UP);
        assertEquals(0, Emulator.get("levelCursor"));
        Emulator.press(Emulator.RIGHT_SOFT); // back to the main menu
        newGame();
        Emulator.press(Emulator.UP);
        assertEquals(1, Emulator.get("levelCursor"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(14, 5000);
        Emulator.waitForState(16, 20000);
        assertEquals(1, Emulator.get("currentLevel"));

        // The deck, built on this first use, deals level 2's cards from its own chunk.
        Play.until("the first card", () -> Play.i("currentCard") >= 0, false, 120000);
        int[] deck = (int[]) Emulator.get("deckCards");
        int chunk = Play.i("deckChunk"), at = 0;
        while (deck[at] != Play.i("currentCard")) at++;
        assertTrue("card at " + at, at >= chunk && at < 2 * chunk);
    }
}
