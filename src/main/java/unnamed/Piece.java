/*
 * Square piece of four blocks in a 2 by 2 layout, checked against the board's per-row bit masks.
 */
package unnamed;

public final class Piece extends PieceBase
{
    public static int[] xOffsets = { -2, -2, -2, -2 };
    public static int[] yOffsets = { 0, 0, 0, 0 };

    public Piece()
    {
        super.blocks[0].setPosition(0, 0);
        super.blocks[1].setPosition(1, 0);
        super.blocks[2].setPosition(0, -1);
        super.blocks[3].setPosition(1, -1);

        type = 6;
        rotation = 0;
        updateBlocks();
        resetPosition();
    }

    public final boolean canPlace(Board board, int x, int py, int extra)
    {
        if (x < 0)  return false;
        if (x > 8)  return false;
        if (py > 29) return false;

        // 3 << x sets bits x and x+1, one bit per column; x 4 gives 48. Both rows of the piece, py
        // - 1 and py, must be clear.
        if (board.isOccupied(3 << x, py - 1))
            return false;

        if (board.isOccupied(3 << x, py))
            return false;

        return true;
    }

    public final boolean canMoveDown(Board board, int px, int py, int extra)
    {
        // Only the row below the piece, py + 1, is tested.
        if (py >= 29)  return false;

        if (board.isOccupied(3 << px, py + 1))
            return false;

        return true;
    }

    public final int getOffsetX(int n)
    {
        // With the offset -2, this gives -blockSize for every index from 0 to 3.
        return xOffsets[n] * Metrics.blockSize / 2;
    }

    public final int getOffsetY(int n)
    {
        return yOffsets[n] * Metrics.blockSize / 2;
    }
}
