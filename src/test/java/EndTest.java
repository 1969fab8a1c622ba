import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A won game's results write the best score and the unlocked level, and the new award reaches the gallery. */
public class EndTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    @Test
    public void resultsRecordTheWinAndLeadToTheNextLevel()
    {
        Play.until("the tile choice", () -> Play.code() == 0x0101 && Play.i("stepIndex") == 5, false, 60000);
        int best = ((int[]) Emulator.get("bestScores"))[0];
        int money = best + 1000;
        Emulator.set("playerMoney", new int[] {money, 300});
        Emulator.call("enterState", 0x0600);
        Play.until("the ranking", () -> Play.code() == 0x0601, false, 20000);
        assertEquals(money, ((int[]) Emulator.get("bestScores"))[0]);
        assertTrue((Integer) Emulator.call("getUnlockedLevel") >= 1);
        assertTrue((Integer) Emulator.call("getAwardsWon") >= 1);
        // Past the ranking and the win screen, the next level is offered.
        Play.until("the win screen", () -> { Emulator.press(Emulator.FIRE); return Play.code() == 0x0406 || Emulator.state() != 16; }, false, 60000);
        Play.until("level choice", () -> { Emulator.press(Emulator.FIRE); return Emulator.state() == 19; }, false, 30000);
        assertEquals(1, Emulator.get("currentLevel"));
    }
}
