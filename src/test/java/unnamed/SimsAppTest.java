/*
 * Drives the whole application through the emulator's life cycle. It starts on the menu level,
 * tracks the app being hidden by another screen and shown again, pauses and resumes the task queue
 * through the host's pauseApp and startApp, and shuts down on destroy. Emulator.level() is
 * expected to read 2 while shown, 1 while hidden or paused, and 3 after destroy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.jamdat.tetris1.bluelava;

public class SimsAppTest
{
    @Test
    public void startsOnTheMenuAndFollowsTheHostThroughHideShowAndExit() throws Exception
    {
        Emulator.start();
        GameMain game = GameMain.getInstance();
        assertNotNull(game);
        assertEquals(game.menuLevelId, game.levelManager.activeId);
        assertEquals(2, Emulator.level());

        Emulator.show(new Form("call"));
        Emulator.waitFor(() -> Emulator.level() == 1);
        Emulator.show(bluelava.canvas);
        Emulator.waitFor(() -> Emulator.level() == 2);

        MIDletBridge.getMIDletAccess(Emulator.app).pauseApp();
        assertEquals(1, Emulator.level());
        assertEquals(true, Emulator.field(game.taskQueue, "paused"));
        MIDletBridge.getMIDletAccess(Emulator.app).startApp();
        assertEquals(2, Emulator.level());
        assertEquals(false, Emulator.field(game.taskQueue, "paused"));
        assertSame(game, GameMain.getInstance());
        // Key -6 pressed on the menu is expected to switch to the help level.
        Emulator.press(-6);
        assertEquals(game.helpLevelId, game.levelManager.activeId);

        Emulator.destroy();
        assertEquals(3, Emulator.level());
        assertEquals(-1, game.levelManager.activeId);
        // The task queue's worker stops some time after destroy, so the test waits for its running
        // flag to clear.
        Emulator.waitFor(() -> !(Boolean)Emulator.field(game.taskQueue, "running"));
    }
}
