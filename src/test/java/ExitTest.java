/*
 * Three tests run in name order and share one emulator and record store. The first sets profile
 * fields, leaves through Exit and YES, and checks the single record written. The second restarts
 * and checks each field read back. The third stores a 10-byte record and checks that a restart
 * falls back to the default name and rewrites a 795-byte record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Leaving through Exit writes the saved record; the next start reads it back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest
{
    /**
     * Unlike Emulator.toMainMenu, this takes the music-off answer and asserts it, since the second
     * test expects that setting back from the record.
     */
    static void toMainMenu()
    {
        // The cursor starts on NO: fire answers no and turns music off.
        Emulator.waitForState(5, 15000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(6, 10000);
        assertFalse((Boolean) Emulator.get("musicEnabled"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("main menu", () -> Emulator.state() == 8 && Emulator.get("menuId").equals(2), 10000);
    }

    static byte[] record() throws Exception
    {
        // Opens without creating, so a missing store throws. Exactly one record, id 1, must exist.
        RecordStore store = RecordStore.openRecordStore("Catchphrase", false);
        assertEquals(1, store.getNumRecords());
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void a_exitYesWritesRecordAndEndsMidlet() throws Exception
    {
        Emulator.start();
        toMainMenu();
        Emulator.set("userName", "ZOE");
        Emulator.set("bestScore", 123456);
        Emulator.set("unlockedLevel", 3);
        Emulator.set("awardsWon", 2);
        Emulator.set("campaignIndex", 1);
        ((short[]) Emulator.get("savedStates"))[0] = 768;
        Emulator.press(Emulator.UP); // wraps to EXIT
        Emulator.press(Emulator.FIRE);
        assertEquals(9, Emulator.get("menuId"));
        assertEquals(34, Emulator.get("titleId"));
        // UP moves the confirmation cursor from NO to YES.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Exit ends the MIDlet, so the class of the current MIDlet no longer has the game's MIDlet
        // class name.
        Emulator.waitFor("MIDlet destroyed", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftCP"), 5000);
        assertFalse((Boolean) Emulator.get("animating"));
        assertEquals(795, record().length);
    }

    @Test
    public void b_nextStartReadsTheRecordBack() throws Exception
    {
        Emulator.restart();
        Emulator.waitForState(5, 15000);
        assertEquals("ZOE", Emulator.get("userName"));
        assertEquals(123456, Emulator.get("bestScore"));
        assertEquals(3, Emulator.get("unlockedLevel"));
        assertEquals(2, Emulator.get("awardsWon"));
        assertEquals(1, Emulator.get("campaignIndex"));
        assertEquals(768, ((short[]) Emulator.get("savedStates"))[0]);
        assertFalse((Boolean) Emulator.get("musicEnabled"));
    }

    @Test
    public void c_malformedRecordGetsAFreshOne() throws Exception
    {
        RecordStore.deleteRecordStore("Catchphrase");
        RecordStore store = RecordStore.openRecordStore("Catchphrase", true);
        store.addRecord(new byte[10], 0, 10);
        store.closeRecordStore();
        Emulator.restart();
        Emulator.waitForState(5, 15000);
        assertEquals("NAME", Emulator.get("userName"));
        assertEquals(795, record().length);
    }
}
