/*
 * Draws a single frame by clipping its cell out of the sheet image and copying that cell unchanged
 * to the given top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into equal frames, numbered along each row, then down.
 */
public final class SpriteSheet
{
    private Image image;
    private int frameWidth;
    private int frameHeight;

    public SpriteSheet(Image image, int frameWidth, int frameHeight)
    {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final void draw(Graphics g, int x, int y, int frame)
    {
        // Integer division drops any right-edge strip narrower than a frame; e.g. a 64-pixel-wide
        // image with 16-pixel frames has 4 columns, so frame 5 is column 1, row 1, read from
        // 16,16.
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
