package unnamed;

/**
 * Ten columns by thirty rows; each row holds its filled columns as bits, column 0 in bit 0.
 */
public final class Board
{
    public int[] rows = new int[30];

    /**
     * Rows outside 0 to 29 hold nothing.
     */
    public final boolean isOccupied(int columnMask, int row)
    {
        if (row < 0 || row >= rows.length)
            return false;

        return (rows[row] & columnMask) != 0;
    }
}
