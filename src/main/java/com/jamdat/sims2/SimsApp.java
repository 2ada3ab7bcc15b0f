package com.jamdat.sims2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.jamdat.tetris1.bluelava;

import unnamed.GameMain;
import unnamed.SpriteCanvas;

/**
 * The MIDlet the phone starts. It builds the canvas and GameMain once, then a frame thread feeds
 * GameMain the elapsed time and repaints the canvas about every 50 ms.
 */
public final class SimsApp extends MIDlet implements Runnable
{
    /**
     * Read by SpriteCanvas; 18 selects its second text lists. Nothing sets it yet.
     */
    public int state;

    private SpriteCanvas canvas;
    private volatile boolean running;

    public static short[] readShorts(DataInputStream in, int count) throws IOException
    {
        short[] values = new short[count];

        for (int i = 0; i < count; i++)
            values[i] = in.readShort();

        return values;
    }

    protected final void startApp()
    {
        // startApp runs again after every pauseApp; the game is built only the first time, and
        // later calls resume it as showNotify does.
        if (canvas != null)
        {
            setPaused(false);
            return;
        }

        canvas = new SpriteCanvas(this);
        // bluelava must hold the canvas before GameMain reads the screen size from it.
        bluelava.canvas = canvas;
        new GameMain();
        canvas.loadStaticLayer();
        canvas.loadPalettes();
        canvas.loadSceneSet(0);
        canvas.loadScene(0);
        canvas.loadOverlays();
        canvas.loadStrings();
        canvas.setBottomVisible(true);
        // Set before the canvas shows: showNotify resumes the game only while it runs.
        running = true;
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    public final void run()
    {
        long last = System.currentTimeMillis();

        while (running)
        {
            long now = System.currentTimeMillis();
            canvas.shiftFlags();
            GameMain.getInstance().onInput((int)(now - last), canvas, canvas.isShown());
            last = now;
            // Waits for the paint, which lets onInput take the next update.
            canvas.repaint();
            canvas.serviceRepaints();

            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    public final void setPaused(boolean paused)
    {
        // The host hides the canvas after destroyApp; the ended game stays as it is.
        if (!running)
            return;

        GameMain game = GameMain.getInstance();

        if (paused)
        {
            game.lock();
            game.taskQueue.suspend();
        }
        else
        {
            game.taskQueue.setPaused(false);
            game.finish();
            // The whole screen is drawn again after the clear that finish() asks for.
            canvas.clearDirty();
            game.requestRedraw();
        }
    }

    protected final void pauseApp()
    {
        setPaused(true);
    }

    protected final void destroyApp(boolean unconditional)
    {
        running = false;
        GameMain.getInstance().endFrame();
        GameMain.getInstance().taskQueue.stopAll();
        canvas.stopMusic();
    }
}
