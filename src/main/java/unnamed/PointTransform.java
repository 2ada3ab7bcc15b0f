package unnamed;

public final class PointTransform
{
    public Point result = new Point();

    public final void setSource(Point source)
    {
        result.x = source.x;
        result.y = source.y;
        result.z = source.z;
    }

    public final void translate(int dx, int dy)
    {
        result.x += dx;
        result.y += dy;
    }

    /**
     * Turns the result about 0,0 by direction quarter turns, each taking x,y to -y,x.
     */
    public final void rotate(int direction)
    {
        for (int i = 0; i < (direction & 3); i++)
        {
            int x = result.x;
            result.x = -result.y;
            result.y = x;
        }
    }
}
