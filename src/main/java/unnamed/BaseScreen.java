package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen LevelManager can make active; each method is a default that a screen overrides.
 */
public class BaseScreen
{
    public boolean loaded;

    public void load(Object arg)
    {
        loaded = true;
    }

    public void unload()
    {
        loaded = false;
    }

    public boolean onKey(int keyCode)
    {
        return false;
    }

    public void paint(Graphics g, boolean flag)
    {
    }
}
