package unnamed;

/**
 * A piece of four blocks at x, y on the board; each block's cell is the piece's cell plus the
 * block's offset.
 */
public class PieceBase
{
    public Block[] blocks = { new Block(), new Block(), new Block(), new Block() };
    public int type;
    public int rotation;
    public int x;
    public int y;

    public final void updateBlocks()
    {
        for (int i = 0; i < 4; i++)
        {
            blocks[i].column = x + blocks[i].offsetX;
            blocks[i].row = y + blocks[i].offsetY;
        }
    }

    /**
     * Puts the piece at the spawn cell, the top middle of the ten-column board: its blocks at
     * offset -1 land in row 0.
     */
    public final void resetPosition()
    {
        x = 4;
        y = 1;
        updateBlocks();
    }
}
