package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A monospace phone font drawn in white; HelpScreen wraps by counting characters of charWidth.
 */
public final class TextFont
{
    public int charWidth;
    public int lineHeight;
    private Font font;

    public TextFont(int size)
    {
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, size);
        charWidth = font.charWidth('M');
        lineHeight = font.getHeight();
    }

    /**
     * align 0 puts the text's left edge at x, 2 its right edge.
     */
    public final void drawString(Graphics g, String text, int x, int y, int align)
    {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | (align == 2 ? Graphics.RIGHT : Graphics.LEFT));
    }
}
