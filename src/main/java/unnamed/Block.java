package unnamed;

public final class Block
{
    public int offsetX;
    public int offsetY;
    public int column;
    public int row;

    /**
     * Sets the block's offset from its piece's cell.
     */
    public final void setPosition(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }
}
