package com.jamdat.tetris1;

import unnamed.GameMain;
import unnamed.LevelManager;
import unnamed.SpriteCanvas;

/**
 * Static links from the screens to the shown canvas and to GameMain.
 */
public final class bluelava
{
    /**
     * Handed over by the MIDlet before GameMain is made.
     */
    public static SpriteCanvas canvas;

    public static int getScreenWidth()
    {
        return GameMain.getInstance().screen.width;
    }

    public static int getScreenHeight()
    {
        return GameMain.getInstance().screen.height;
    }

    public static void requestRepaint()
    {
        GameMain.getInstance().requestRedraw();
    }

    /**
     * Makes the screen that was active before the current one active again; the canvas is
     * marked wholly dirty so its scene shows again.
     */
    public static void goBack()
    {
        LevelManager levels = GameMain.getInstance().levelManager;
        levels.setActive(levels.previousId);
        canvas.clearDirty();
    }
}
