/*
 * Starts the game once in a headless 208x208 emulator with its JAD properties. Tests get
 * reflective access to GameScreen's static fields and methods, key presses through the display
 * access, and polling waits. start must run before get, set or call; restart reloads the class.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, presses keys through the display and reads
 * GameScreen's static state from the class the MIDlet loaded.
 */
final class Emulator
{
    // Key codes of MicroEmulator's default device.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * GameScreen as loaded by the MIDlet's class loader. While null, start boots the emulator;
     * after that, start returns at once.
     */
    private static Class<?> screen;

    static synchronized void start() throws Exception
    {
        if (screen != null) return;
        Headless.main(new String[] { "--resizableDevice", "208", "208", "GloftCP", "--propertiesjad", "GloftCP.jad" });
        // The class must come from the MIDlet's own loader, because a class from another loader
        // would have separate static fields.
        screen = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameScreen");
    }

    /** Starts the MIDlet again in the same emulator (fresh classes, same record store). */
    static synchronized void restart() throws Exception
    {
        // Reaches Common's private singleton and reinitialises the MIDlet. GameScreen is then
        // looked up again because the new MIDlet loads fresh classes.
        Field common = Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        ((Common) common.get(null)).initMIDlet(true);
        screen = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameScreen");
    }

    /** Starts the MIDlet, answers the sound question (the cursor starts on NO) and passes the title. */
    static void toMainMenu(boolean music) throws Exception
    {
        start();
        waitForState(5, 15000);
        // UP moves the sound question's cursor from NO to YES.
        if (music) press(UP);
        press(FIRE);
        waitForState(6, 10000);
        press(FIRE);
        waitFor("main menu", () -> state() == 8 && get("menuId").equals(2), 10000);
    }

    static Object get(String field)
    {
        try
        {
            Field f = screen.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static void set(String field, Object value)
    {
        try
        {
            Field f = screen.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static Object call(String method, Object... args)
    {
        for (Method m : screen.getDeclaredMethods())
        {
            // Matches only by name and argument count, so the first method with that count wins.
            // invoke unboxes boxed ints for int parameters.
            if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
            try
            {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
            catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("no method " + method);
    }

    static int state()
    {
        return (Integer) call("peekState");
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, giving the game a few frames for each. */
    static void press(int keyCode)
    {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(150);
    }

    static void pressChar(char c)
    {
        press(c);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            // The condition is checked before the deadline, and polling runs every 50 ms.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(50);
        }
    }

    static void waitForState(int state, long millis)
    {
        // The state in the message is read once, when the wait starts.
        waitFor("state " + state + " (now " + state() + ")", () -> state() == state, millis);
    }

    static void sleep(long millis)
    {
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
