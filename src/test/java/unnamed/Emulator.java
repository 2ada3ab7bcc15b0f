/*
 * Boots the MIDlet through MicroEmulator's headless launcher on first use, waits until GameMain
 * exists and its level reaches 2, and then keeps that app for all later tests in the JVM. The
 * helpers show displayables, end the frame thread, press keys, poll conditions, and reach members
 * by reflection.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.jamdat.sims2.SimsApp;
import com.jamdat.tetris1.bluelava;

/**
 * Starts the MIDlet once in this JVM the way the host does, headless, and reads what the tests
 * check.
 */
final class Emulator
{
    static SimsApp app;

    /**
     * Synchronized so that test classes starting together boot the MIDlet only once.
     */
    static synchronized SimsApp start()
    {
        if (app == null)
        {
            Headless.main(new String[] { "--appclassloader", "system", SimsApp.class.getName() });
            waitFor(() -> GameMain.getInstance() != null && level() == 2);
            app = (SimsApp)MIDletBridge.getCurrentMIDlet();
        }

        return app;
    }

    static void show(Displayable displayable)
    {
        Display.getDisplay(app).setCurrent(displayable);
    }

    /**
     * Ends the frame thread, so a test can drive GameMain alone.
     */
    static void destroy() throws Exception
    {
        // This runs SimsApp.destroyApp, which clears running, so the frame loop stops after its
        // current pass.
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
    }

    /**
     * Presses a key on the shown canvas and waits for the frame loop to hand it on.
     */
    static void press(int keyCode)
    {
        bluelava.canvas.keyPressed(keyCode);
        // 300 ms covers about six 50 ms frame sleeps, so the frame loop has read the key by the
        // time this returns.
        pause(300);
    }

    static int level()
    {
        return ((Level)field(GameMain.getInstance(), "levelHolder")).level;
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Polls up to 100 times, 50 ms apart, about five seconds; the condition is checked once
        // more after the loop, so the test fails only if it is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            pause(50);

        assertTrue(condition.getAsBoolean());
    }

    static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    static Object field(Object owner, String name)
    {
        try
        {
            // getDeclaredField searches only the owner's own class and not its superclasses;
            // setAccessible also opens private members.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    static Object call(Object owner, String name, Class[] types, Object... args)
    {
        try
        {
            // The types array must match the declared parameter types exactly, or lookup throws
            // NoSuchMethodException.
            Method method = owner.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            // An exception from the method arrives wrapped in InvocationTargetException and is
            // rethrown below as a RuntimeException.
            return method.invoke(owner, args);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
