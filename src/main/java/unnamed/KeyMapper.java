package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the key codes screens receive to SpriteCanvas flag indices.
 */
public final class KeyMapper
{
    /**
     * Empty until init(), so no key reaches a screen before the first input.
     */
    public int[] codes = new int[0];
    private int[] flags;

    public final void init()
    {
        // 23 is the left soft key, key code -6, which the canvas keeps in flag 14.
        codes = new int[] { 1, 2, 3, 4, 23 };
        flags = new int[] { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, 14 };
    }

    /**
     * Returns -1 for a code with no flag.
     */
    public final int flagIndex(int code)
    {
        for (int i = 0; i < codes.length; i++)
            if (codes[i] == code)
                return flags[i];

        return -1;
    }
}
