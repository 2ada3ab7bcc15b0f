/*
 * Tests SpriteCanvas drawing, text layout, dirty-rectangle tracking, key flags and music by
 * painting to off-screen images and reading the pixels back. Each test gets a fresh canvas with
 * scene 0 and a three-colour palette. Hand-built frame data is fed to it through readFrames, which
 * is invoked by name through Emulator.call, and other internal state is read with Emulator.field.
 * Only the first test uses the application's own shown canvas, and it holds that canvas's lock
 * while toggling the HUD and painting.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jamdat.tetris1.bluelava;

public class SpriteCanvasTest
{
    private static final int BACK = 0xFF8800;
    private static final int RED = 0xFF0000;
    private static final int GREEN = 0x00FF00;

    private SpriteCanvas canvas;

    @BeforeClass
    public static void startApp()
    {
        Emulator.start();
    }

    /**
     * A canvas of the test's own, with scene 0's layer drawn through a palette whose colours 0,
     * 1 and 2 are BACK, RED and GREEN.
     */
    @Before
    public void makeCanvas()
    {
        canvas = new SpriteCanvas(Emulator.app);
        canvas.loadScene(0);
        canvas.loadPalette(1, 2, "/palette", 0);
    }

    /**
     * Reads frames as the canvas's files hold them: type, width, height, then the packed data.
     */
    private void frames(int group, int count, byte[] data)
    {
        // Invoked by name through Emulator.call, which needs the exact parameter types to find the
        // method.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Emulator.call(canvas, "readFrames", new Class[] { int.class, int.class, DataInputStream.class }, group, count, in);
    }

    private static Image paint(SpriteCanvas canvas)
    {
        // The white background makes anything the canvas leaves unpainted show as 0xFFFFFF.
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 220);
        canvas.paint(g);
        return image;
    }

    private static int[] row(Image image, int x, int y, int width)
    {
        int[] pixels = new int[width];
        image.getRGB(pixels, 0, width, x, y, width, 1);

        // Drops the alpha byte so that rows compare as plain RGB values.
        for (int i = 0; i < width; i++)
            pixels[i] &= 0xFFFFFF;

        return pixels;
    }

    @Test
    public void theGameLoadsItsFilesAndPaintsEveryRegion()
    {
        SpriteCanvas shown = bluelava.canvas;
        Image image;

        // The shown canvas belongs to the running game, so it is locked while its HUD is turned
        // on, its dirty state cleared, the frame painted and the HUD turned off again.
        synchronized (shown)
        {
            shown.setHudVisible(true);
            shown.clearDirty();
            image = paint(shown);
            shown.setHudVisible(false);
        }

        // The blank art is colour 0, black, in the scene, the HUD and the bottom strip.
        assertArrayEquals(new int[] { 0 }, row(image, 5, 5, 1));
        assertArrayEquals(new int[] { 0 }, row(image, 5, 180, 1));
        assertArrayEquals(new int[] { 0 }, row(image, 5, 210, 1));
        assertArrayEquals(new int[] { 0x747AC4 }, row(image, 5, 219, 1));
        // Each of the 368 blank glyphs is one pixel apart.
        assertEquals(2, shown.measureText("A~", 0));
    }

    @Test
    public void spritesDrawEachPackingMirroredAndClippedWithIndexZeroTransparent()
    {
        // Three frames of 3 by 1 pixels in group 2, all holding the indices 1, 0, 2: after type,
        // width and height come two zero bytes and then the pixels. The nibble bytes 0x01 and 0x02
        // unpack, low first, to 1, 0, 2, and the two-bit byte 0x21 unpacks to 1, 0, 2.
        frames(2, 3, new byte[] {
            0, 3, 1, 0, 0, 1, 0, 2,       // one byte a pixel
            1, 3, 1, 0, 0, 0x01, 0x02,    // a nibble a pixel, low first
            2, 3, 1, 0, 0, 0x21 });       // two bits a pixel, low first
        // Nodes at x 10 on rows 10, 20 and 30 draw the three packings; the fourth node and the
        // last set the final argument, which mirrors the frame, and the last two nodes sit partly
        // off the left edge.
        canvas.addNode(0, 10, 10, 2, 0, 1, 0);
        canvas.addNode(0, 10, 20, 2, 1, 1, 0);
        canvas.addNode(0, 10, 30, 2, 2, 1, 0);
        canvas.addNode(0, 10, 40, 2, 0, 1, 1);
        canvas.addNode(0, -1, 50, 2, 0, 1, 0);
        canvas.addNode(0, 2, 60, 2, 0, 1, 1);
        Image image = paint(canvas);

        // Index 0 is transparent, so the middle pixel shows the layer's BACK, with red at x 10 and
        // green at x 12.
        assertArrayEquals(new int[] { BACK, RED, BACK, GREEN, BACK }, row(image, 9, 10, 5));
        assertArrayEquals(new int[] { BACK, RED, BACK, GREEN, BACK }, row(image, 9, 20, 5));
        assertArrayEquals(new int[] { BACK, RED, BACK, GREEN, BACK }, row(image, 9, 30, 5));
        // A mirrored node at x 10 covers x 7 to 9, green first; a node at x -1 loses its red, and
        // a mirrored one at x 2 covers x -1 to 1 and loses its green.
        assertArrayEquals("mirrored about the right edge", new int[] { BACK, GREEN, BACK, RED, BACK }, row(image, 6, 40, 5));
        assertArrayEquals("the left column clipped", new int[] { BACK, GREEN, BACK }, row(image, 0, 50, 3));
        assertArrayEquals("the mirrored right column clipped", new int[] { BACK, RED, BACK }, row(image, 0, 60, 3));
    }

    @Test
    public void textWrapsExpandsTemplatesAndKeepsMarksOnTheirWord()
    {
        // There are 322 glyphs of 9 bytes each.
        byte[] glyphs = new byte[322 * 9];

        // Every glyph is four red pixels: 5 pixels a character, 6 a space, in font 0.
        for (int i = 0; i < glyphs.length; i += 9)
        {
            // Each glyph is type 0, width 4, height 1, two zero bytes, then four one-byte pixels
            // of index 1, which is red.
            glyphs[i + 1] = 4;
            glyphs[i + 2] = 1;
            glyphs[i + 5] = glyphs[i + 6] = glyphs[i + 7] = glyphs[i + 8] = 1;
        }

        frames(0, 322, glyphs);
        // "AA AA" is 10 + 6 + 10 = 26 pixels, which fits in 30, but adding " AA" makes 42, so
        // there are two lines; a newline also forces a break; the templates expand to "AAAA AAAA",
        // which at 46 pixels needs two lines.
        assertEquals(2, canvas.wrapLineCount(new String[] { "AA AA AA" }, 30, 0));
        assertEquals(2, canvas.wrapLineCount(new String[] { "A \nA" }, 100, 0));
        assertEquals(2, canvas.wrapLineCount(new String[] { "~0 ~1", "AAAA", "AAAA" }, 30, 0));
        // "AAAA !" measures 31 pixels against 25, yet it stays on one line because the mark is not
        // wrapped away from its word.
        assertEquals(1, canvas.wrapLineCount(new String[] { "AAAA !" }, 25, 0));

        // Centred in 40 pixels from x 20, in a box with all four borders.
        canvas.addText(0, 20, 100, "AA", 1, 40, 1 | 8 | 16 | 32 | 64);
        Image image = paint(canvas);
        // The expected colour of the box interior around the text.
        int dark = 0x3F2200;
        // A black border runs at x 18 and x 61 with the interior colour inside, and BACK lies
        // outside; the top border is at y 99, just above the text row.
        assertArrayEquals(new int[] { BACK, 0, dark, dark }, row(image, 17, 108, 4));
        // "AA" is 10 pixels wide, so centred in 40 from x 20 it starts at x 35, giving red at 35
        // to 38 with the interior colour on either side.
        assertArrayEquals(new int[] { dark, RED, RED, RED, RED, dark }, row(image, 34, 100, 6));
        assertArrayEquals(new int[] { dark, 0, BACK }, row(image, 60, 108, 3));
        assertArrayEquals(new int[] { BACK, 0, dark }, column(image, 30, 98, 3));
    }

    private static int[] column(Image image, int x, int y, int height)
    {
        int[] pixels = new int[height];

        for (int i = 0; i < height; i++)
            pixels[i] = row(image, x, y + i, 1)[0];

        return pixels;
    }

    @Test
    public void dirtyRectanglesAreClampedToTheRegionAndMerged()
    {
        // These results show that region 2 spans 176 by 30. A rectangle from (-5, -5) of size 10
        // clamps to (0, 0, 5, 5). One at (170, 25) of size 20 clamps to the region's edges and
        // merges with the first into (0, 0, 176, 30). One starting at x 176 lies wholly outside
        // and changes nothing.
        canvas.markDirty(2, -5, -5, 10, 10);
        int[][] rects = (int[][])Emulator.field(canvas, "dirtyRects");
        assertArrayEquals(new int[] { 0, 0, 5, 5 }, rects[2]);
        canvas.markDirty(2, 170, 25, 20, 20);
        assertArrayEquals(new int[] { 0, 0, 176, 30 }, rects[2]);
        canvas.markDirty(2, 176, 0, 5, 5);
        assertArrayEquals(new int[] { 0, 0, 176, 30 }, rects[2]);
    }

    @Test
    public void aPressIsReportedForExactlyOneShift()
    {
        // Presses go into pending flags that only shiftFlags makes current, for exactly one shift;
        // key -6 is expected to set flag 14.
        canvas.keyPressed(-6);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertFalse(canvas.isFlagSet(14));
        canvas.shiftFlags();
        assertTrue(canvas.isFlagSet(14));
        assertTrue(canvas.isFlagSet(Canvas.UP));
        canvas.shiftFlags();
        assertFalse(canvas.isFlagSet(14));
    }

    @Test
    public void aRepeatedTrackKeepsItsPlayer()
    {
        // A repeated request for the playing track keeps the same Player, while after stopMusic
        // the same request builds a new Player and starts it.
        canvas.playTrack(0, 0, false);
        Object player = Emulator.field(canvas, "player");
        assertNotNull(player);
        canvas.playTrack(0, 0, false);
        assertSame(player, Emulator.field(canvas, "player"));
        canvas.stopMusic();
        canvas.playTrack(0, 0, false);
        Player again = (Player)Emulator.field(canvas, "player");
        assertNotNull(again);
        assertNotSame(player, again);
        assertEquals(Player.STARTED, again.getState());
        // Stops the music so that no player is left running after the test.
        canvas.stopMusic();
    }
}
