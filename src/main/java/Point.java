public final class Point
{

    public int originX;
    public int originY;

    /**
     * Both coordinates start at -1, not 0.
     */
    Point()
    {
        originX = -1;
        originY = -1;
    }

    Point(int originX1, int originY1)
    {
        originX = originX1;
        originY = originY1;
    }
}
