import java.util.function.BooleanSupplier;

/** Drives a level game: boots to the main menu, starts level 1 and plays by the keys a player uses. */
final class Play
{
    private static final String[] KEYS = {" ", ".'-", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    static int i(String field) { return (Integer) Emulator.get(field); }

    static int code() { return i("gameState"); }

    /** Boots with sound off, skips name entry by a preset name and starts the first level. */
    static void newGame() throws Exception
    {
        Emulator.toMainMenu(false);
        Emulator.set("userName", "ME");
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(19, 10000);
        Emulator.sleep(300);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(16, 15000);
    }

    /** Dismisses fixed messages and takes tiles until the condition holds; buzzes in 0x0105 when asked. */
    static void until(String what, BooleanSupplier done, boolean buzz, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " at " + Integer.toHexString(code()) + "/" + i("stepIndex"));
            boolean message = (i("messageFlags") & 8) != 0 && i("messageCloseStep") == 0 && (Long) Emulator.get("messageElapsed") > 600;
            if (message || code() == 0x0101 && i("stepIndex") == 5 || buzz && code() == 0x0105) Emulator.press(Emulator.FIRE);
            else Emulator.sleep(100);
        }
    }

    /** Types text with the multi-tap keys, waiting for the commit between two letters of one key. */
    static void type(String text)
    {
        keys(text);
        Emulator.sleep(900);
    }

    /** Types text as {@link #type} does, leaving its last letter pending. */
    static void keys(String text)
    {
        int prev = -1;
        for (char c : text.toCharArray())
            for (int k = 2; k < 10; k++)
            {
                int n = KEYS[k].indexOf(c);
                if (n < 0) continue;
                if (k == prev) Emulator.sleep(900);
                for (int j = 0; j <= n; j++) Emulator.press('0' + k);
                prev = k;
            }
    }

    static String phrase()
    {
        return (String) Emulator.call("getString", i("phraseId"));
    }

    static Object field(Object o, String name)
    {
        try { return o.getClass().getField(name).get(o); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
}
