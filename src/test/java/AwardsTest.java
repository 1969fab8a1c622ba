/*
 * Fakes two awards won, opens the gallery from the main menu and turns its pages: LEFT from page 0
 * wraps to page 4, and page 2, past the awards won, shows locked text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Awards gallery (item 11, state 7): five levels, unlocked ones below round. */
public class AwardsTest
{
    /**
     * Waits until the page index matches and the slide direction is back to 0, which means the
     * slide has finished. The extra 150 ms lets a frame pass.
     */
    static void turn(int key, int page)
    {
        Emulator.press(key);
        Emulator.waitFor("page " + page, () -> Emulator.get("awardPage").equals(page)
                && Emulator.get("awardSlideDir").equals(0), 3000);
        Emulator.sleep(150);
    }

    @Test
    public void slidesBetweenLevelsShowingCursorOrLockedText() throws Exception
    {
        Emulator.toMainMenu(true);
        Emulator.set("awardsWon", 2);
        OptionsTest.pick(2);
        Emulator.waitForState(7, 10000);
        Emulator.sleep(300);
        assertNull(Emulator.get("lockedLines"));
        assertNotNull(Emulator.get("awardAnimator"));
        turn(Emulator.LEFT, 4);
        turn(Emulator.RIGHT, 0);
        turn(Emulator.RIGHT, 1);
        assertNull(Emulator.get("lockedLines"));
        turn(Emulator.RIGHT, 2);
        assertTrue(((String[]) Emulator.get("lockedLines"))[0].startsWith("BEAT YOUR RIVAL"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(8, 5000);
    }
}
