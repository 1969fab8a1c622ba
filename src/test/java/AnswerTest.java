import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player buzzes and types with multi-tap; a wrong answer hands the turn over, a right one wins the stake and opens the bonus phrase. */
public class AnswerTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    private static void buzzAndType(String text)
    {
        Play.until("a buzzer race", () -> Play.code() == 0x0105 && Play.i("stepIndex") == 1, false, 240000);
        Emulator.press(Emulator.FIRE);
        Play.until("answer entry", () -> Play.code() == 0x0107 && Play.i("stepIndex") == 1, false, 10000);
        assertEquals(0, Play.i("currentPhase"));
        Play.type(text == null ? Play.phrase() : text);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void wrongAnswerHandsTheTurnOverAndRightAnswerWinsTheStakeAndTheBonusPrize()
    {
        buzzAndType("Q");
        Play.until("the turn", () -> Play.code() == 0x0106, false, 30000);
        assertFalse((Boolean) Emulator.get("answeredCorrectly"));
        assertEquals(1, Play.i("currentPhase"));

        Play.until("a buzzer race", () -> Play.code() == 0x0105 && Play.i("stepIndex") == 1, false, 240000);
        String phrase = Play.phrase();
        int before = ((int[]) Emulator.get("playerMoney"))[0];
        Emulator.press(Emulator.FIRE);
        Play.until("answer entry", () -> Play.code() == 0x0107 && Play.i("stepIndex") == 1, false, 10000);
        Play.keys(phrase);
        // Another key at once commits the last letter and takes the caret past the last cell; an
        // erase in the next frame drops the new letter and leaves the cells as typed.
        char other = phrase.endsWith("A") || phrase.endsWith("B") || phrase.endsWith("C") ? '3' : '2';
        int cells = ((char[]) Emulator.get("charBuffer")).length;
        Emulator.display().keyPressed(other);
        long end = System.currentTimeMillis() + 1000;
        while (Play.i("caretIndex") < cells && System.currentTimeMillis() < end) Thread.yield();
        assertEquals(cells, Play.i("caretIndex"));
        Emulator.display().keyPressed('0');
        Emulator.sleep(150);
        Emulator.display().keyReleased(other);
        Emulator.display().keyReleased('0');
        Emulator.sleep(900);
        // The answer line's cells hold the typed letters.
        assertEquals(phrase, new String((char[]) Emulator.get("charBuffer")));
        Emulator.press(Emulator.FIRE);
        int stake = Play.i("tileStake");
        Play.until("the win message", () -> Play.code() == 0x0109 && Play.i("stepIndex") == 3, false, 15000);
        assertTrue((Boolean) Emulator.get("answeredCorrectly"));
        String text = String.join(" ", (String[]) Emulator.get("messageLines"));
        assertTrue(text, text.contains("" + stake) && !text.contains("XXX") && !text.contains("PLAYERNAME"));
        Play.until("the money", () -> ((int[]) Emulator.get("playerMoney"))[0] == before + stake, false, 15000);

        // The win opens the bonus phrase: its prize of $200 has lost $10 for each miss on it so far
        // (the computer may have played it first), and solving it pays that prize.
        Play.until("the bonus pick", () -> Play.code() == 0x0203 && Play.i("stepIndex") == 2, false, 30000);
        int won = ((int[]) Emulator.get("playerMoney"))[0];
        int prize = Play.i("bonusValue");
        assertTrue("prize " + prize, prize > 0 && prize <= 200 && prize % 10 == 0);
        Emulator.sleep(400);
        Emulator.press(Emulator.FIRE);
        Play.until("bonus answer entry", () -> Play.code() == 0x0202 && Play.i("stepIndex") == 1, false, 15000);
        Play.type(Play.phrase());
        Emulator.press(Emulator.FIRE);
        Play.until("the typed answer", () -> Play.code() == 0x0205 && Play.i("stepIndex") == 2, false, 15000);
        text = String.join(" ", (String[]) Emulator.get("messageLines"));
        assertFalse(text, text.contains("NOT RIGHT"));
        Play.until("the bonus win", () -> Play.code() == 0x0205 && Play.i("stepIndex") == 3, false, 15000);
        text = String.join(" ", (String[]) Emulator.get("messageLines"));
        assertTrue(text, text.contains("$" + prize + "!"));
        Play.until("the bonus money", () -> ((int[]) Emulator.get("playerMoney"))[0] == won + prize, false, 15000);
    }
}
