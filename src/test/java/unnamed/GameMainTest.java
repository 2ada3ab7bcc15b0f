/*
 * Tests GameMain's rules on fresh instances. The shared app is started once and then destroyed, so
 * its frame thread no longer calls onInput while a test runs. The tests check the input gate
 * around focus, finish, paint and lock; the timer countdown that ends a level; one-shot redraw
 * requests; and screen ids and switching.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jamdat.tetris1.bluelava;

/**
 * The rules the start rests on, each on a GameMain of its own once the app's frame thread has
 * ended.
 */
public class GameMainTest
{
    @BeforeClass
    public static void stopFrames() throws Exception
    {
        Emulator.start();
        // After destroyApp the task queue is stopped and the frame loop ends, so only the tests
        // call into GameMain.
        Emulator.destroy();
    }

    @Test
    public void inputIsTakenAtLevelTwoWithFocusOncePerPaint()
    {
        GameMain game = new GameMain();
        // A new game refuses input before finish(), even with focus.
        assertFalse(game.onInput(0, bluelava.canvas, true));
        game.finish();
        // Without focus, input is refused even after finish().
        assertFalse(game.onInput(0, bluelava.canvas, false));
        // The menu was made active, so the update is dirty and waits for its paint.
        assertTrue(game.onInput(0, bluelava.canvas, true));
        // A second call before any paint is refused.
        assertFalse(game.onInput(0, bluelava.canvas, true));
        game.paint(Image.createImage(176, 220).getGraphics());
        // After a paint the next input is taken again, until lock() refuses it.
        assertTrue(game.onInput(0, bluelava.canvas, true));
        game.lock();
        assertFalse(game.onInput(0, bluelava.canvas, true));
    }

    @Test
    public void tickCountsDownToTheLevelEndOnTheGameScreenOnceTheMenuClipStops()
    {
        GameMain game = new GameMain();
        // With only 10 ms left and 30 ms passing, the level still does not end, because the game
        // screen is not active.
        game.delayTimer = 10;
        game.tick(30);
        assertFalse("not on the game screen", game.gameLogic.musicFinished);

        game.levelManager.setActive(game.gameLevelId);
        game.soundEffects.play(3, false);
        // Waits for the clip to really start, so the next check sees it playing.
        Emulator.waitFor(() -> game.taskQueue.getTask(game.soundEffects.soundIds[3]).isPlaying());
        game.delayTimer = 10;
        game.tick(30);
        assertFalse("the menu clip plays", game.gameLogic.musicFinished);

        game.soundEffects.stop(3);
        // Worked count: 100 becomes 70, then 40, then 10 after three ticks of 30; the fourth tick
        // would reach -20, but the timer stops at 0 and the level ends.
        game.delayTimer = 100;
        game.tick(30);
        game.tick(30);
        game.tick(30);
        assertEquals(10, game.delayTimer);
        assertFalse(game.gameLogic.musicFinished);
        game.tick(30);
        assertEquals(0, game.delayTimer);
        assertTrue(game.gameLogic.musicFinished);
    }

    @Test
    public void aRedrawRequestIsReportedOnce()
    {
        GameMain game = new GameMain();
        game.requestRedraw();
        assertTrue(game.consumeRedraw());
        assertFalse(game.consumeRedraw());
    }

    @Test
    public void screensGetTheirOwnIdsAndGoBackToThePreviousOne()
    {
        GameMain game = new GameMain();
        assertEquals(0, game.menuLevelId);
        assertEquals(1, game.gameLevelId);
        assertEquals(2, game.endLevelId);
        assertEquals(3, game.optionsLevelId);
        assertEquals(5, game.helpLevelId);
        assertEquals(game.menuLevelId, game.levelManager.activeId);
        game.levelManager.setActive(game.gameLevelId);
        bluelava.goBack();
        assertEquals(game.menuLevelId, game.levelManager.activeId);

        // On a bare LevelManager, ids are indices in the order screens are added, and no screen is
        // active until setActive.
        LevelManager levels = new LevelManager();
        BaseScreen first = new BaseScreen();
        BaseScreen second = new BaseScreen();
        assertEquals(0, levels.addScreen(first));
        assertEquals(1, levels.addScreen(second));
        assertEquals(-1, levels.activeId);
        levels.setActive(0);
        // Switching screens unloads the old one before loading the new one.
        levels.setActive(1);
        assertFalse(first.loaded);
        assertTrue(second.loaded);
        levels.update(0);
        // The first update after a switch is dirty even with no redraw requested; the next update
        // is not.
        assertTrue(levels.dirty);
        levels.update(0);
        assertFalse(levels.dirty);
        levels.setActive(-1);
        assertFalse(second.loaded);
        assertEquals(-1, levels.activeId);
    }
}
