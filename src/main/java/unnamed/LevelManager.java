package unnamed;

import com.jamdat.tetris1.bluelava;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the screens by id, in the order added, and passes keys and paints to the active one.
 */
public final class LevelManager
{
    /**
     * -1 while no screen is active.
     */
    public int activeId = -1;
    /**
     * The screen active before the current one, for bluelava.goBack().
     */
    public int previousId = -1;
    /**
     * Set by update() when the active screen needs painting.
     */
    public boolean dirty;
    private boolean activated;
    private Vector screens = new Vector();

    public final int addScreen(BaseScreen screen)
    {
        screens.addElement(screen);
        return screens.size() - 1;
    }

    private BaseScreen active()
    {
        return (BaseScreen)screens.elementAt(activeId);
    }

    /**
     * Unloads the active screen and loads the new one; -1 leaves none active.
     */
    public final void setActive(int id)
    {
        if (activeId != -1)
            active().unload();

        previousId = activeId;
        activeId = id;

        if (activeId != -1)
            active().load(null);

        activated = true;
    }

    public final void update(int deltaMs)
    {
        int[] codes = GameMain.getInstance().keyMapper.codes;

        for (int i = 0; i < codes.length; i++)
            if (activeId != -1 && GameMain.getInstance().isKeyPressed(codes[i]))
                active().onKey(codes[i]);

        dirty = GameMain.getInstance().consumeRedraw() || activated;
        activated = false;
    }

    public final void paint(Graphics g)
    {
        if (activeId != -1)
            active().paint(g, true);
    }

    public final boolean isKeyPressed(int code)
    {
        int flag = GameMain.getInstance().keyMapper.flagIndex(code);
        return flag != -1 && bluelava.canvas.isFlagSet(flag);
    }

    /**
     * The canvas tracks presses and no releases, so a held key reads as its press.
     */
    public final boolean isKeyHeld(int code)
    {
        return isKeyPressed(code);
    }
}
