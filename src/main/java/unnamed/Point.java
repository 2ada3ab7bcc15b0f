/*
 * Three integer coordinates, all zero when made, which PointTransform copies and moves.
 */
package unnamed;

public final class Point
{
    public int x;
    public int y;
    public int z;
}
