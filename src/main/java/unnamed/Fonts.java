/*
 * Both fonts are small plain monospace, each made once when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts
{
    public static final TextFont bodyFont = new TextFont(Font.SIZE_SMALL);
    public static final TextFont footerFont = new TextFont(Font.SIZE_SMALL);
}
