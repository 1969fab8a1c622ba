/*
 * Types digit sequences on the main menu. 33791 sets the unlocked level to 5, 11379 sets awards to
 * 5, and 33777 flips the answer cheat. 33797 changes nothing and stays in state 8. 33799 opens the
 * phrase viewer of state 20, whose index wraps both ways.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Key combinations on the main menu (detectKeyCombo): keys '1','3','7','9'. */
public class ComboTest
{
    /**
     * Each char is widened to its character code, so '3' is sent as key code 51.
     */
    static void keys(String keys)
    {
        for (char c : keys.toCharArray()) Emulator.press(c);
    }

    @Test
    public void eachRowDoesItsCase() throws Exception
    {
        Emulator.toMainMenu(true);
        Emulator.set("unlockedLevel", 0);
        Emulator.set("awardsWon", 0);
        keys("33791");
        assertEquals(5, Emulator.get("unlockedLevel"));
        keys("11379");
        assertEquals(5, Emulator.get("awardsWon"));
        // The cheat's current value is read first, so only its flip is checked.
        boolean loaded = (Boolean) Emulator.get("answerCheat");
        keys("33777");
        assertEquals(!loaded, Emulator.get("answerCheat"));
        // Row 2 has no case.
        keys("33797");
        assertEquals(!loaded, Emulator.get("answerCheat"));
        assertEquals(8, Emulator.state());
        // Row 1: the phrase viewer.
        keys("33799");
        Emulator.waitForState(20, 3000);
        Emulator.waitFor("viewer drawn", () -> (Integer) Emulator.get("animFrame") > 2, 5000);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.get("phraseIndex"));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        // Two LEFTs from index 1 go to 0 and then wrap to the last phrase.
        assertEquals((Integer) Emulator.get("phraseCount") - 1, Emulator.get("phraseIndex"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(8, 3000);
        // A pause of over a second starts the sequence over.
        keys("337");
        // Because of the gap, 77 on its own does not finish 33777, and the cheat keeps its earlier
        // value.
        Emulator.sleep(1200);
        keys("77");
        assertEquals(!loaded, Emulator.get("answerCheat"));
    }
}
