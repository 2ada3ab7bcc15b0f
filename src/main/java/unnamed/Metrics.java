package unnamed;

public final class Metrics
{
    /**
     * A block's size in pixels.
     */
    public static int blockSize = 16;
}
