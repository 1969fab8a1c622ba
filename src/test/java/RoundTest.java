import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A card is dealt, the board opens and, with no buzz, the computer takes the turn when its time runs out. */
public class RoundTest
{
    @BeforeClass
    public static void start() throws Exception { Play.newGame(); }

    @Test
    public void cardIsDealtAndComputerBuzzesThenItsAnswerIsJudged()
    {
        Play.until("the buzzer race", () -> Play.code() == 0x0105 && Play.i("stepIndex") == 1, false, 60000);
        assertTrue(Play.i("currentCard") >= 0);
        assertTrue(Play.phrase().length() > 0);
        assertNotNull(Emulator.get("phraseSprite"));
        long wait = (Long) Emulator.get("buzzerDelay");
        int prob = Play.i("correctAnswerProb");
        assertTrue("chance " + prob, prob > 0 && prob < 1000);
        Play.until("the computer's buzz", () -> Play.code() == 0x0106, false, wait + 5000);
        assertEquals(1, Play.i("currentPhase"));
        assertTrue((Long) Emulator.get("elapsedTime") > wait);
        // The computer's answer is shown in its slot and judged like the player's.
        Play.until("the computer's answer", () -> Play.code() == 0x0109 && Play.i("stepIndex") >= 2, false, 60000);
        String answer = (String) Emulator.get("answerText");
        assertEquals(Play.phrase().equals(answer), Emulator.get("answeredCorrectly"));
    }
}
