/*
 * Static drawing helpers that draw one sheet frame or black out the whole screen.
 */
package unnamed;

import com.jamdat.tetris1.bluelava;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil
{
    public static void drawFrame(Graphics g, SpriteSheet sheet, int x, int y, int frame)
    {
        sheet.draw(g, x, y, frame);
    }

    /**
     * The size comes from GameMain's DisplayInfo, so GameMain must exist and have read the canvas
     * size.
     */
    public static void clear(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, bluelava.getScreenWidth(), bluelava.getScreenHeight());
    }
}
