import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** New game with no name yet: state 15 takes a name by multi-tap and saves it (record section 2). */
public class NameEntryTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.toMainMenu(false);
    }

    static String text()
    {
        return (String) Emulator.get("typedText");
    }

    @Test
    public void entersNameByMultiTapAndGoesToLevelChoice()
    {
        Emulator.press(Emulator.FIRE); // NEW GAME
        Emulator.waitForState(15, 10000);
        Emulator.press(Emulator.RIGHT_SOFT); // back
        Emulator.waitFor("main menu", () -> Emulator.state() == 8 && Emulator.get("menuId").equals(2), 10000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(15, 10000);
        Emulator.sleep(300); // phase 0 runs after the state is pushed
        assertEquals("NAME", text());
        for (int i = 0; i < 4; i++) Emulator.press('0'); // erase
        assertEquals("", text());
        Emulator.press(Emulator.FIRE); // an empty name is not taken
        assertEquals(15, Emulator.state());
        Emulator.press('2');
        Emulator.press('2'); // A -> B, still pending
        assertEquals("", text());
        Emulator.press('6'); // another key commits B
        assertEquals("B", text());
        Emulator.waitFor("pause commits M", () -> text().equals("BM"), 3000);
        Emulator.press(Emulator.LEFT);
        Emulator.press('3');
        Emulator.waitFor("D inserted at the caret", () -> text().equals("BDM"), 3000);
        Emulator.press(Emulator.RIGHT);
        Emulator.press('0');
        assertEquals("BD", text());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(19, 15000);
        assertEquals("BD", Emulator.get("userName"));
        Emulator.set("userName", "NAME");
        Emulator.call("loadRecordSection", 2); // the saved record holds the name
        assertEquals("BD", Emulator.get("userName"));
    }
}
