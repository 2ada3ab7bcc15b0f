package unnamed;

/**
 * 16.16 fixed point: the high 16 bits hold the whole part, e.g. 1310720 is 20.
 */
public final class FixedPoint
{
    public static int toFixed(int value)
    {
        return value << 16;
    }

    /**
     * Rounds down, e.g. -1.5 gives -2.
     */
    public static int toInt(int fixed)
    {
        return fixed >> 16;
    }

    public static int mul(int a, int b)
    {
        // The 64-bit product keeps the high bits that an int product would lose.
        return (int)(((long)a * b) >> 16);
    }
}
