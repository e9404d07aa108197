/**
 * A mutable coordinate pair; the no-argument constructor sets both values to -1.
 */
public final class Point
{

    public int originX;
    public int originY;

    Point()
    {
        originX = -1;
        originY = -1;
    }

    Point(int originX, int originY)
    {
        this.originX = originX;
        this.originY = originY;
    }
}
