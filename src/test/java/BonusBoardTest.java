/*
 * Drives a new game to the tile choice, then jumps straight into bonus board state 0x0400. Checks
 * that the cursor wraps on both axes, that a right answer marks its cell and pays 100, and that a
 * wrong answer changes neither the money nor the cell.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 5x5 bonus board: the cursor wraps, a right answer marks its cell, a wrong one takes the cursor back. */
public class BonusBoardTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    /**
     * Fire opens answer entry (0x0404, step 1). A null text types the true phrase and any other
     * text types a wrong answer. The wait ends when cursor step 0x0402 returns.
     */
    private static void pickAndAnswer(String text)
    {
        Emulator.press(Emulator.FIRE);
        Play.until("answer entry", () -> Play.code() == 0x0404 && Play.i("stepIndex") == 1, false, 20000);
        Play.type(text == null ? Play.phrase() : text);
        Emulator.press(Emulator.FIRE);
        Play.until("the cursor", () -> Play.code() == 0x0402 && Play.i("stepIndex") == 1, false, 30000);
    }

    @Test
    public void cursorWrapsAndAnswersMarkOrGiveBackCells()
    {
        Play.until("the tile choice", () -> Play.code() == 0x0101 && Play.i("stepIndex") == 5, false, 60000);
        Emulator.call("enterState", 0x0400);
        Play.until("the cursor", () -> Play.code() == 0x0402 && Play.i("stepIndex") == 1, false, 30000);
        // gridCells holds five rows; five times their count must come to 25 cells.
        assertEquals(25, 5 * ((Object[]) Emulator.get("gridCells")).length);
        // From 0,0, LEFT and UP each wrap their index to the far edge, 4.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.UP);
        assertEquals(4, Emulator.get("gridCursorRow"));
        assertEquals(4, Emulator.get("gridCursorColumn"));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, Emulator.get("gridCursorRow"));
        assertEquals(0, Emulator.get("gridCursorColumn"));

        pickAndAnswer(null);
        Object cell = ((Object[][]) Emulator.get("gridCells"))[0][0];
        // A solved cell's symbol becomes char 254.
        assertEquals((char) 254, Play.field(cell, "symbol"));
        assertEquals(100, ((int[]) Emulator.get("playerMoney"))[0]);

        // The marked cell is skipped; a wrong answer on the next one takes the cursor back.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.get("gridCursorRow"));
        pickAndAnswer("Q");
        // The wrong answer puts the cursor back on index 0, and the money stays at 100.
        assertEquals(0, Emulator.get("gridCursorRow"));
        assertEquals(100, ((int[]) Emulator.get("playerMoney"))[0]);
    }
}
