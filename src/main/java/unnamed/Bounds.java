/*
 * Converts two corners given in any order into a Rect whose width and height are never negative,
 * by taking the smaller of each coordinate pair as the origin.
 */
package unnamed;

public final class Bounds
{
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public final Rect toRect()
    {
        Rect rect = new Rect();
        int l, r, t, b;

        if (left < right)
        {
            l = left;
            r = right;
        }
        else
        {
            l = right;
            r = left;
        }

        if (top < bottom)
        {
            t = top;
            b = bottom;
        }
        else
        {
            t = bottom;
            b = top;
        }

        // For example, left 10 and right 4 give x 4 and width 6.
        rect.x = l;
        rect.y = t;
        rect.width = r - l;
        rect.height = b - t;
        return rect;
    }
}
