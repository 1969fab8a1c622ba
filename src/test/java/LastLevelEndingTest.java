import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * State 21 is reached from case 0x0406 (a won level) when the level was the last one: its
 * messages follow one another on fire, with the player's name for PCNAME, then the credits come.
 */
public class LastLevelEndingTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.toMainMenu(false);
    }

    static String shown()
    {
        return String.join(" ", (String[]) Emulator.get("messageLines"));
    }

    @Test
    public void lastLevelWonShowsEndingMessagesThenCredits()
    {
        Emulator.set("userName", "ANN");
        Emulator.set("unlockedLevel", 4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(19, 10000);
        for (int i = 0; i < 4; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(16, 20000);
        assertEquals(4, Emulator.get("currentLevel"));
        // The level is won: as at the end of its results (case 0x0601), the menu sprites are
        // loaded and case 0x0406 starts, on the game's own thread; a key then leaves it.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            Emulator.set("itemSpriteA", Emulator.call("loadImage", 327685, -1));
            Emulator.set("arrowSprite", Emulator.call("loadImage", 327686, -1));
            Emulator.set("backSprite", Emulator.call("loadImage", 327687, -1));
            Emulator.call("enterState", 0x0406);
        });
        Emulator.sleep(500);
        Emulator.press(Emulator.LEFT);
        Emulator.waitForState(21, 5000);
        Emulator.sleep(300); // phase 0 runs after the state is pushed
        assertEquals(4128878, Emulator.get("introMessageId"));
        assertTrue(shown(), shown().contains("ANN"));
        for (int id = 4128879; id <= 4128881; id++)
        {
            Emulator.press(Emulator.FIRE);
            assertEquals(id, Emulator.get("introMessageId"));
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(11, 10000);
    }
}
