import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Hiding the canvas pauses the game and its music; showing it again resumes where it was. */
public class PauseTest
{
    static void interrupt(Runnable whileHidden)
    {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable game = display.getCurrent();
        display.setCurrent(new Form("call"));
        Emulator.waitFor("paused", () -> (Boolean) Emulator.get("paused"), 2000);
        whileHidden.run();
        display.setCurrent(game);
        Emulator.waitFor("resumed", () -> !(Boolean) Emulator.get("paused"), 2000);
    }

    @Test
    public void hideAndShowPauseAndResume() throws Exception
    {
        Emulator.toMainMenu(true);
        assertNotNull(Emulator.get("musicPlayer"));
        // In the main menu the game comes back as it was, with its music stopped while hidden.
        interrupt(() -> assertNull(Emulator.get("musicPlayer")));
        assertEquals(8, Emulator.state());
        assertEquals(2, Emulator.get("menuId"));
        // In a game (QUICK PLAY) it comes back with the pause menu 3 open.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(16, 10000);
        assertFalse((Boolean) Emulator.get("menuVisible"));
        interrupt(() -> assertEquals(16, Emulator.state()));
        assertEquals(16, Emulator.state());
        assertEquals(3, Emulator.get("menuId"));
        assertTrue((Boolean) Emulator.get("menuVisible"));
    }
}
