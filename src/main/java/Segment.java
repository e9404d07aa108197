/**
 * Line segment from (x1, y1) to (x2, y2) with an integer kind, which Frame.splitEdges sets to 2 as
 * a mark. contains and intersects handle only horizontal and vertical segments.
 */
public final class Segment
{
	public int x1, y1;
	public int x2, y2;
	public int kind;

	public Segment()
	{
		x1 = y1 = x2 = y2 = kind = 0;
	}

	public Segment(final Segment s)
	{
		x1 = s.x1;
		y1 = s.y1;
		x2 = s.x2;
		y2 = s.y2;
		kind = s.kind;
	}

	public Segment(final int _x1, final int _y1, final int _x2, final int _y2, final int _kind)
	{
		x1 = _x1;
		y1 = _y1;
		x2 = _x2;
		y2 = _y2;
		kind = _kind;
	}

	public final boolean isHorizontal()
	{
		if (y1 == y2)
		{
			return true;
		} // if...

		return false;
	}

	/**
	 * A zero-length segment contains no point, because neither ordering test holds.
	 */
	public final boolean contains(final int x, final int y)
	{
		boolean result = false;

		if (x1 == x2 && x == x1)
		{
			if (y1 < y2 && y >= y1 && y <= y2 || y1 > y2 && y >= y2 && y <= y1)
			{
				result = true;
			} // if...

		}
		else if (y1 == y2 && y == y1)
		{
			if (x1 < x2 && x >= x1 && x <= x2 || x1 > x2 && x >= x2 && x <= x1)
			{
				result = true;
			} // if...

		} // else if...

		return result;
	}

	/**
	 * Uses only the rectangle's centre. A vertical segment hits when the centre x is within half
	 * the width, inclusive, and the centre y is within its y range. A horizontal segment needs the
	 * centre y strictly within half the height. For a zero-length segment, the horizontal test
	 * decides.
	 */
	public final boolean intersects(final Rect rect)
	{
		boolean result = false;
		final int rwp = rect.getWidth() / 2;
		final int rhp = rect.getHeight() / 2;
		final int cenX = rect.left + rwp;
		final int cenY = rect.top + rhp;
		int yMin = 0, xMin = 0, xMax = 0, yMax = 0;

		if (x1 <= x2)
		{
			xMin = x1;
			xMax = x2;
		}
		else
		{
			xMin = x2;
			xMax = x1;
		}

		if (y1 <= y2)
		{
			yMin = y1;
			yMax = y2;
		}
		else
		{
			yMin = y2;
			yMax = y1;
		}

		if (x1 == x2 && Math.abs(cenX - xMin) <= rwp)
		{
			final int yDelta = cenY - yMin;

			if (yDelta >= 0 && yDelta <= yMax - yMin)
			{
				result = true;
			} // if...

		} // if...

		if (y1 == y2 && Math.abs(cenY - y1) < rhp)
		{
			final int xDelta = cenX - xMin;

			result = xDelta >= 0 && xDelta <= xMax - xMin;

		} // if...

		return result;
	}
}
