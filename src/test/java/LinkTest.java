import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Link screen (item 41, state 13, and state 22's prompt): entries, back, platformRequest. */
public class LinkTest
{
    @Test
    public void backReturnsAndChoosingRequestsTheAddress() throws Exception
    {
        // Headless MicroEmulator reports platformRequest through Message.info.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, e) -> messages.add(text));
        Emulator.toMainMenu(true);
        OptionsTest.pick(3);
        Emulator.waitForState(13, 3000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(8, 3000);
        // Through the first-run prompt: credits, then YES.
        CreditsTest.toLinkPrompt();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(13, 3000);
        Emulator.sleep(300);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("platformRequest", () -> messages.stream().anyMatch(m -> m.endsWith("http://localhost/news")), 3000);
        // resetGame() then ends the MIDlet.
        Emulator.waitFor("game stopped", () -> !(Boolean) Emulator.get("animating"), 3000);
    }
}
