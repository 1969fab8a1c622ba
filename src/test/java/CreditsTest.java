import static org.junit.Assert.*;

import org.junit.Test;

/** Credits (item 35, state 11): version from the JAD, scrolling, and the way out. */
public class CreditsTest
{
    static int scrolled(long millis)
    {
        int from = (Integer) Emulator.get("creditsScroll");
        Emulator.sleep(millis);
        return (Integer) Emulator.get("creditsScroll") - from;
    }

    /** On the first run, leaving the credits (main-menu row 6) leads to the link prompt of state 22. */
    static void toLinkPrompt()
    {
        Emulator.set("firstRun", true);
        OptionsTest.pick(6);
        Emulator.waitForState(11, 3000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(22, 3000);
        Emulator.sleep(300);
    }

    @Test
    public void scrollsFasterWhileHeldAndEndsOnMainMenuOrLinkPrompt() throws Exception
    {
        Emulator.toMainMenu(true);
        OptionsTest.pick(6);
        Emulator.waitForState(11, 3000);
        assertEquals("VERSION 1.0.0", ((String[]) Emulator.get("textLines"))[1]);
        Emulator.sleep(600);
        int slow = scrolled(1000);
        Emulator.display().keyPressed(Emulator.DOWN);
        int fast = scrolled(1000);
        assertTrue(slow > 0 && fast > 2 * slow);
        // Held to the end of the text, it returns to the main menu.
        Emulator.waitForState(8, 20000);
        Emulator.display().keyReleased(Emulator.DOWN);
        // On the first run the credits lead to the link prompt of state 22; NO goes to the menu.
        toLinkPrompt();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8, 3000);
    }
}
