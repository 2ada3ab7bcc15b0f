/*
 * Width and height stay zero until init() copies them from the shown canvas.
 */
package unnamed;

import com.jamdat.tetris1.bluelava;

/**
 * The shown canvas's size.
 */
public final class DisplayInfo
{
    public int width;
    public int height;

    /**
     * bluelava.canvas must be set before this runs.
     */
    public final void init()
    {
        width = bluelava.canvas.getWidth();
        height = bluelava.canvas.getHeight();
    }
}
