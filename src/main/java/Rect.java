/**
 * An edge-based rectangle with inclusive bounds, used by Actor's collision test. Width and height
 * are absolute values, while area keeps the sign of the edge differences.
 */
public final class Rect
{

    public int left;
    public int top;
    public int right;
    public int bottom;

    Rect(int left, int top, int right, int bottom)
    {
        setBounds(left, top, right, bottom);
    }

    public final void setBounds(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void copyFrom(Rect other)
    {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public final int getWidth()
    {
        return Math.abs(right - left);
    }

    public final int getHeight()
    {
        return Math.abs(bottom - top);
    }

    public final int getArea()
    {
        return (bottom - top) * (right - left);
    }

    public final boolean contains(int x, int y)
    {
        if(x < left || x > right)
            return false;
        return y >= top && y <= bottom;
    }

    // True when a corner or the centre of the other rectangle lies inside this one
    public final boolean intersects(Rect other)
    {
        // Every test runs, because | does not short-circuit. For example, with this rectangle
        // spanning 0..10 on both axes and the other spanning 5..20, the corner (5, 5) lies inside,
        // so the result is true.
        return  contains(other.left,  other.top) |
            contains(other.left,  other.bottom) |
            contains(other.right, other.bottom) |
            contains(other.right, other.top) |
            contains(other.left + other.getWidth() / 2, other.top + other.getHeight() / 2);
    }
}
