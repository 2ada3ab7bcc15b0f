/*
 * Drives the help screen through the running app with real key presses, then checks word wrapping
 * and page counts on a screen made smaller for the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jamdat.tetris1.bluelava;

public class HelpScreenTest
{
    @BeforeClass
    public static void startApp()
    {
        Emulator.start();
    }

    @Test
    public void theLeftSoftKeyOpensHelpWhoseArrowsTurnPagesAndClosesIt()
    {
        GameMain game = GameMain.getInstance();
        HelpScreen help = (HelpScreen)Emulator.field(game, "helpScreen");
        SpriteCanvas canvas = bluelava.canvas;

        // -6 is the left soft key, which the menu screen uses to open help.
        Emulator.press(-6);
        assertEquals(game.helpLevelId, game.levelManager.activeId);
        assertTrue(help.pageCount >= 2);
        Image page = Image.createImage(176, 220);
        help.paint(page.getGraphics(), true);
        int[] pixel = new int[1];
        // Reads the single pixel at 1,210, near the bottom of the 220-pixel-high page, inside the
        // footer.
        page.getRGB(pixel, 0, 1, 1, 210, 1, 1);
        assertEquals("blue footer", 0x000080, pixel[0] & 0xFFFFFF);

        // getKeyCode turns a game action into the device key code that keyPressed expects.
        Emulator.press(canvas.getKeyCode(Canvas.UP));
        assertEquals("no page before the first", 0, help.currentPage);
        Emulator.press(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, help.currentPage);
        // pageCount presses of RIGHT try to go past the last page, and the page must stop there.
        for (int i = 0; i < help.pageCount; i++)
            Emulator.press(canvas.getKeyCode(Canvas.RIGHT));
        assertEquals("no page after the last", help.pageCount - 1, help.currentPage);
        Emulator.press(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(help.pageCount - 2, help.currentPage);

        // The soft key closes help and returns to the menu; opening help again calls load, which
        // starts it over at page 0.
        Emulator.press(-6);
        assertEquals(game.menuLevelId, game.levelManager.activeId);
        Emulator.press(-6);
        assertEquals(game.helpLevelId, game.levelManager.activeId);
        assertNotNull(help.lines);
        assertEquals(0, help.currentPage);
    }

    @Test
    public void textWrapsAtWordsAndEachNewlineAddsABlankLine()
    {
        DisplayInfo screen = GameMain.getInstance().screen;
        int width = screen.width;
        int height = screen.height;
        // helpPath is static and shared, so the finally block puts it back for the other tests.
        Text.helpPath = "/wrap.txt";

        try
        {
            // Ten characters a line, two lines a page.
            screen.width = Fonts.bodyFont.charWidth * 10;
            screen.height = 16 + Fonts.bodyFont.lineHeight * 2;
            HelpScreen help = new HelpScreen();
            help.load(null);
            Vector expected = new Vector();
            // The first break falls after the last space that fits in ten characters, and that
            // space stays at the end of the first line.
            expected.addElement("aaaa bbbb ");
            expected.addElement("cccc dd");
            expected.addElement("");
            expected.addElement("e");
            assertEquals(expected, help.lines);
            // Four lines at two lines a page make two pages.
            assertEquals(2, help.pageCount);

            screen.height = 16 + Fonts.bodyFont.lineHeight * 3;
            help.load(null);
            // At three lines a page, four lines still need two pages, the second only partly
            // filled.
            assertEquals("a part page counts", 2, help.pageCount);
        }
        finally
        {
            // Restores the real screen size, because the DisplayInfo belongs to the shared
            // GameMain.
            screen.width = width;
            screen.height = height;
            Text.helpPath = "/help.txt";
        }
    }
}
