/*
 * Tests sound playback through GameMain's task queue, whose tasks are SoundClips, and through a
 * separate TaskQueue with its own worker. The first test plays effects by index through
 * soundEffects, which maps each index to a queue task via soundIds. It checks that starting one
 * effect stops the previous one and that a request made while the app is hidden plays nothing. The
 * second test adds two clips to a fresh queue and checks how the worker handles an early switchTo,
 * a replay, a released clip, pausing and an index past the end.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jamdat.tetris1.bluelava;

public class SoundTest
{
    @BeforeClass
    public static void startApp()
    {
        Emulator.start();
    }

    private static boolean anyPlaying(TaskQueue queue)
    {
        // getTask returns null past the last task, which ends the scan.
        for (int i = 0; queue.getTask(i) != null; i++)
            if (queue.getTask(i).isPlaying())
                return true;

        return false;
    }

    @Test
    public void effectsPlayAndStopThroughTheQueueAndWaitWhileTheAppIsHidden()
    {
        GameMain game = GameMain.getInstance();
        TaskQueue queue = game.taskQueue;
        SoundClip getReady = queue.getTask(game.soundEffects.soundIds[4]);
        // The game's queue holds tasks up to index 6 and none at 7.
        assertNotNull(queue.getTask(6));
        assertNull(queue.getTask(7));

        game.soundEffects.play(4, false);
        Emulator.waitFor(() -> getReady.isPlaying());
        game.soundEffects.play(5, false);
        Emulator.waitFor(() -> queue.getTask(game.soundEffects.soundIds[5]).isPlaying());
        assertFalse("switching stops the clip before", getReady.isPlaying());
        // This clip is started directly, bypassing soundEffects, yet stop(4) is expected to
        // silence it as well.
        queue.getTask(game.soundEffects.soundIds[3]).play();
        game.soundEffects.stop(4);
        assertFalse(anyPlaying(queue));

        Emulator.show(new Form("call"));
        Emulator.waitFor(() -> Emulator.level() == 1);
        game.soundEffects.play(4, false);
        // A fixed wait is used, since the absence of playback cannot be waited on.
        Emulator.pause(300);
        assertFalse(anyPlaying(queue));
        Emulator.show(bluelava.canvas);
        Emulator.waitFor(() -> Emulator.level() == 2);
        game.soundEffects.play(4, false);
        Emulator.waitFor(() -> getReady.isPlaying());
    }

    @Test
    public void theWorkerKeepsAnEarlyRequestReplaysWithoutLoadingAgainAndSkipsPausedOrOutOfRange()
    {
        TaskQueue queue = new TaskQueue();
        queue.addTask("menu", 2, 0, 40);
        queue.addTask("pickup", 2, 0, 60);

        // Made before the worker waits.
        queue.switchTo(1);
        queue.start();
        Emulator.waitFor(() -> queue.getTask(1).isPlaying());
        // After stopping, switching to the same clip again replays it.
        queue.stopCurrent();
        queue.switchTo(1);
        Emulator.waitFor(() -> queue.getTask(1).isPlaying());

        // A clip made current is not loaded again, so once released it stays silent.
        queue.getTask(1).release();
        queue.switchTo(1);
        Emulator.pause(300);
        assertFalse(queue.getTask(1).isPlaying());

        // A switch made while paused is not played, but a fresh switch after unpausing is.
        queue.setPaused(true);
        queue.switchTo(0);
        Emulator.pause(300);
        assertFalse(queue.getTask(0).isPlaying());
        queue.setPaused(false);
        queue.switchTo(0);
        Emulator.waitFor(() -> queue.getTask(0).isPlaying());
        // Index 2 is past the last task, so nothing plays.
        queue.switchTo(2);
        Emulator.pause(300);
        assertFalse(anyPlaying(queue));
    }
}
