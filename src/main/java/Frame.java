/*
 * Keeps a list of rectangles, the first four being the border strips from addFrame, and tracks a
 * moving point across them. computeOutline turns a closed path of axis-aligned segments into
 * rectangles by pairing each vertical edge with the nearest overlapping edge to its left. addRects
 * stores copies of such rectangles. moveTo checks that straight moves stay on the rectangles.
 * totalAreaSkipFrame and containsPoint skip the first four entries, so addFrame must be called
 * first.
 */
import java.util.Vector;

public final class Frame
{
	public final Vector rects = new Vector();

	/**
	 * The last position seen by moveTo; 0 in either value means unknown, which skips the path
	 * check.
	 */
	public int lastX, lastY = 0;

	public Frame()
	{
		this.lastX = 0;
	}

	public final void addFrame(final int left, final int top, final int right, final int bottom, final int edgeWidth, final int edgeHeight)
	{
		Rect frame = new Rect(left, top, left + edgeWidth, bottom); // Left
		rects.addElement(frame);
		frame = new Rect(left, top, right, top + edgeHeight); // Top
		rects.addElement(frame);
		// The right and bottom strips span edgeWidth + 1 and edgeHeight + 1, while the left and
		// top strips span edgeWidth and edgeHeight.
		frame = new Rect(right - edgeWidth - 1, top, right, bottom); // Right
		rects.addElement(frame);
		frame = new Rect(left, bottom - edgeHeight - 1, right, bottom); // Bottom
		rects.addElement(frame);
	}

	public static final int totalArea(Vector field)
	{
		int total = 0;
		int i = 0;
		int n = field.size();

		for (i = 0; i < n; i++)
		{
			final Rect r = (Rect) field.elementAt(i);
			total += r.getArea();
		}

		return total;
	}

	public static final void collectVerticalEdges(final Vector segs, final Vector out)
	{
		int i = 0;
		final int n = segs.size();

		for (i = 0; i < n; i++)
		{
			final Segment s = (Segment) segs.elementAt(i);
			final Segment edge = new Segment(s.x1, s.y1, s.x2, s.y2, 0);

			if (s.x1 == s.x2)
			{
				out.addElement(edge);
			}
		}
	}

	/**
	 * Bubble sort on x1 that swaps only when strictly greater, so edges at the same x keep their
	 * order.
	 */
	public static final void sortEdgesByX(final Vector edges)
	{
		int i;
		int j;
		final int n = edges.size();

		for (i = 0; i < n; i++)
		{
			for (j = 0; j < n - 1; j++)
			{
				final Segment a = (Segment) edges.elementAt(j);
				final Segment b = (Segment) edges.elementAt(j + 1);

				if (a.x1 > b.x1)
				{
					edges.setElementAt(b, j);
					edges.setElementAt(a, j + 1);
				}
			}
		}
	}

	/**
	 * Sweeps the edges from left to right, matching each with the nearest earlier edge whose y
	 * range overlaps it. The overlap becomes a rectangle from that edge's x to this one's. Parts
	 * that stick out above or below are split off and inserted after i, to be matched later, with
	 * n re-read. kind 2 marks an edge already used as a right side; such an edge yields no
	 * rectangle when it is the left one. Example: (0,0)-(0,100) and (100,0)-(100,100) give
	 * Rect(0,0,100,100). Needs y1 <= y2.
	 */
	public static final void splitEdges(final Vector res, final Vector edges)
	{
		int i;
		int j;
		int n = edges.size();
		Segment test = null;
		Segment other = null;

		for (i = 0; i < n; i++)
		{
			test = (Segment) edges.elementAt(i);

			for (j = i - 1; j >= 0; j--)
			{
				other = (Segment) edges.elementAt(j);

				if (test.y1 >= other.y1 && test.y2 <= other.y2)
				{
					if (other.kind != 2)
					{
						final Rect plusR = new Rect(other.x1, test.y1, test.x2, test.y2);

						res.addElement(plusR);
						test.kind = 2;
					}

					break;
				}

				// test starts above other and ends inside it, so the top part is split off.
				if (test.y1 < other.y1 && test.y2 > other.y1 && test.y2 <= other.y2)
				{
					final Segment left = new Segment(test.x1, test.y1, test.x1, other.y1, test.kind);

					edges.insertElementAt(left, i + 1);
					n = edges.size();
					test.y1 = other.y1;

					if (other.kind != 2)
					{
						final Rect plusR = new Rect(other.x1, other.y1, test.x2, test.y2);

						res.addElement(plusR);
						test.kind = 2;
					}

					break;
				}

				// test starts inside other and runs below it, so the bottom part is split off.
				if (test.y1 >= other.y1 && test.y1 < other.y2 && test.y2 > other.y2)
				{
					final Segment left = new Segment(test.x1, other.y2, test.x2, test.y2, test.kind);

					edges.insertElementAt(left, i + 1);
					n = edges.size();
					test.y2 = other.y2;

					if (other.kind != 2)
					{
						final Rect plusR = new Rect(other.x1, test.y1, test.x2, other.y2);

						res.addElement(plusR);
						test.kind = 2;
					}

					break;
				}

				// test spans other, so both the top and bottom parts are split off.
				if (test.y1 < other.y1 && test.y2 > other.y2)
				{
					final Segment left = new Segment(test.x1, test.y1, test.x2, other.y1, test.kind);

					edges.insertElementAt(left, i + 1);
					n = edges.size();
					final Segment right = new Segment(test.x1, other.y2, test.x2, test.y2, test.kind);

					edges.insertElementAt(right, i + 1);
					n = edges.size();
					test.y1 = other.y1;
					test.y2 = other.y2;

					if (other.kind != 2)
					{
						final Rect plusR = new Rect(other.x1, other.y1, test.x2, other.y2);

						res.addElement(plusR);
						test.kind = 2;
					}

					break;
				} // if...

			} // for...

		} // for...
	}

	public final void addRects(final Vector r)
	{
		int i = 0;
		final int n = r.size();

		for (i = 0; i < n; i++)
		{
			final Rect R = (Rect) r.elementAt(i);
			final Rect ri = new Rect(R.left, R.top, R.right, R.bottom);
			rects.addElement(ri);
		}
	}

	public static final Vector computeOutline(final Vector segs)
	{
		final Vector res = new Vector();
		final Vector edge = new Vector();

		collectVerticalEdges(segs, edge);
		sortEdgesByX(edge);
		splitEdges(res, edge);

		return res;
	}

	public static final boolean intersectsAny(final Vector r, final Rect p)
	{
		Rect ri = null;
		int i = 0;
		final int n = r.size();
		boolean result = false;

		for (i = 0; i < n; i++)
		{
			ri = (Rect) r.elementAt(i);

			if (ri.intersects(p))
			{
				result = true;
				break;
			}

		} // for...

		return result;
	}

	public final void clear()
	{
		rects.removeAllElements();
		lastY = lastX = 0;
	}

	/**
	 * Skips the four border strips at indexes 0 to 3.
	 */
	public final int totalAreaSkipFrame()
	{
		int total = 0;
		int i;
		final int n = rects.size();

		for (i = 4; i < n; i++)
		{
			final Rect ri = (Rect) rects.elementAt(i);
			total += ri.getArea();
		}

		return total;
	} // totalAreaSkipFrame

	public final boolean containsPoint(final int x, final int y)
	{
		Rect ri = null;
		int i = 0;
		final int n = rects.size();
		boolean result = false;

		for (i = 4; i < n; i++)
		{
			ri = (Rect) rects.elementAt(i);
			if (ri.contains(x, y))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Inclusive on all four edges, and it includes the border strips, unlike containsPoint.
	 */
	public final boolean hitsAnyRect(final int x, final int y)
	{
		Rect ri = null;
		int i = 0;
		final int n = rects.size();
		boolean result = false;

		for (i = 0; i < n; i++)
		{
			ri = (Rect) rects.elementAt(i);
			if (x >= ri.left && x <= ri.right && y >= ri.top && y <= ri.bottom)
			{
				result = true;
				break;
			} // if...

		} // for...

		return result;
	}

	// x,y - new position; lastX,lastY - last known position.
	// Returns 1 if the new position lies on the rects and the straight path from the last position stays on them,
	// -1 if that path leaves the rects, 0 if the new position is off all rects.
	public final int moveTo(final int x, final int y)
	{
		final boolean hit = hitsAnyRect(x, y);
		int result = hit ? 1 : 0;

		// A diagonal move is not walked; only its end position counts.
		if (hit == true && lastX != 0 && lastY != 0)
		{
			if (x == lastX)
			{
				if (y < lastY)
				{
					// Both directions test the pixels from the last position up to, but not
					// including, the new one, which hit already covered. From (10,20) to (10,15),
					// that means y 16 to 20.
					int i = y + 1;

					for (; i <= lastY; i++)
					{
						if (hitsAnyRect(x, i) == false)
						{
							result = -1;
							break;
						} // if...

					} // for...

				}
				else if (lastY < y)
				{
					int i = lastY;

					for (; i < y; i++)
					{
						if (hitsAnyRect(x, i) == false)
						{
							result = -1;
							break;
						} // if...

					} // for...

				} // else if...

			}
			else if (y == lastY)
			{
				if (x < lastX)
				{
					int i = x + 1;

					for (; i <= lastX; i++)
					{
						if (hitsAnyRect(i, y) == false)
						{
							result = -1;
							break;
						} // if...

					} // for...

				}
				else if (lastX < x)
				{
					int i = lastX;

					for (; i < x; i++)
					{
						if (hitsAnyRect(i, y) == false)
						{
							result = -1;
							break;
						} // if...

					} // for...

				} // else if...

			} // else if...

		} // if...

		// Updated on every call, including when the result is 0 or -1.
		lastX = x;
		lastY = y;

		return result;
	}
}
