package unnamed;

/**
 * Where an emitter starts: origin moved by the offset, in FixedPoint.
 */
public final class SpawnInfo
{
    public Point origin = new Point();
    public int offsetX;
    public int offsetY;
}
