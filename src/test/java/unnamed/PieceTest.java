/*
 * Checks a new Piece's block layout and its collision tests against a Board whose rows are bit
 * masks, the display that draws a piece as three quads, and the conversion of Bounds to a Rect.
 * The collision checks set single bits in board.rows and probe canPlace and canMoveDown at chosen
 * columns and rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PieceTest
{
    @Test
    public void theSquareMovesOnlyWhereItsTwoColumnsAreFree()
    {
        // A new Piece is expected to have a block at column 4, row 0 and another at column 5, row
        // 1.
        Piece piece = new Piece();
        assertEquals(4, piece.blocks[2].column);
        assertEquals(0, piece.blocks[2].row);
        assertEquals(5, piece.blocks[1].column);
        assertEquals(1, piece.blocks[1].row);

        Board board = new Board();
        // On an empty board only the bounds can reject a placement, so column -1, column 9 and row
        // 30 all fall outside.
        assertTrue(piece.canPlace(board, 0, 0, 0));
        assertFalse(piece.canPlace(board, -1, 10, 0));
        assertFalse(piece.canPlace(board, 9, 10, 0));
        assertFalse(piece.canPlace(board, 4, 30, 0));
        // Bit 5 of row 9 blocks a placement at column 4, row 10 but not at column 6, and bit 4 of
        // row 10 blocks it too; a placement at (c, r) therefore covers columns c and c+1 on rows
        // r-1 and r.
        board.rows[9] = 1 << 5;
        assertFalse(piece.canPlace(board, 4, 10, 0));
        assertTrue(piece.canPlace(board, 6, 10, 0));
        board.rows[9] = 0;
        board.rows[10] = 1 << 4;
        assertFalse(piece.canPlace(board, 4, 10, 0));

        // A drop from row 9 at column 4 hits bit 4 of row 10, while column 6 stays clear; at the
        // bottom, row 28 can still move down but row 29 cannot, matching row 30 being rejected
        // above.
        assertFalse(piece.canMoveDown(board, 4, 9, 0));
        assertTrue(piece.canMoveDown(board, 6, 9, 0));
        assertTrue(piece.canMoveDown(board, 4, 28, 0));
        assertFalse(piece.canMoveDown(board, 4, 29, 0));

        assertEquals(-16, piece.getOffsetX(0));
    }

    @Test
    public void theDisplayGivesEachQuadItsOwnCopyAndPaintsFrameZero()
    {
        Emulator.start();
        // Two 2 by 2 frames: frame 0 is red and frame 1 is blue.
        Image image = Image.createImage(4, 2);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 2, 2);
        g.setColor(0x0000FF);
        g.fillRect(2, 0, 2, 2);
        PieceDisplay display = new PieceDisplay();
        display.init(new SpriteSheet(image, 2, 2), 0);

        // Each quad holds its own vertex objects, so the same vertex index carries different z
        // values in spriteA, spriteB and spriteC.
        assertEquals(-393216, display.spriteA.vertices[0].position.x);
        assertEquals(1310720, display.spriteA.vertices[0].position.z);
        assertEquals(655360, display.spriteB.vertices[2].position.z);
        assertEquals(0, display.spriteA.vertices[2].position.z);
        assertEquals(655360, display.spriteC.vertices[0].position.z);
        assertEquals(1310720, display.spriteB.vertices[0].position.z);

        Image screen = Image.createImage(4, 4);
        // Pixel 1 of the top row shows frame 0's red, while pixel 2 stays white, so frame 1's blue
        // is not drawn there.
        display.paint(screen.getGraphics());
        int[] pixels = new int[4];
        screen.getRGB(pixels, 0, 4, 0, 0, 4, 1);
        assertEquals(0xFF0000, pixels[1] & 0xFFFFFF);
        assertEquals(0xFFFFFF, pixels[2] & 0xFFFFFF);
    }

    @Test
    public void boundsOrderTheirCorners()
    {
        // Left and right are given reversed; toRect takes the smaller one as x and the difference
        // as the width, so 10 and 4 give x 4 and width 6.
        Bounds bounds = new Bounds();
        bounds.left = 10;
        bounds.right = 4;
        bounds.top = 3;
        bounds.bottom = 8;
        Rect rect = bounds.toRect();
        assertEquals(4, rect.x);
        assertEquals(6, rect.width);
        assertEquals(3, rect.y);
        assertEquals(5, rect.height);
    }
}
