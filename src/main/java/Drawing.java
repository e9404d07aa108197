/*
 * Holds a closed outline of axis-aligned wall segments and a polyline drawn across it, and cuts
 * the outline into two paths along that polyline. The line grows through setPoint, lineTo and
 * extendTo, and the last two act only while drawing is true. computePaths must come after both end
 * points are set. It changes wallSegments, may swap startPoint and endPoint, and may reverse
 * drawnSegments.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the wall outline as chained segments and the drawn line as a second list; computePaths
 * splits the outline along the drawn line into two paths.
 */
public final class Drawing
{
	/**
	 * The drawn polyline: each segment starts where the previous one ended, and lineTo moves the
	 * end of the last one.
	 */
	private final Vector drawnSegments = new Vector();

	/**
	 * The wall outline, chained so that each segment ends where the next one begins.
	 */
	private final Vector wallSegments = new Vector();

	/**
	 * splitAtPoints may swap this object with endPoint.
	 */
	private GridCell startPoint = new GridCell();

	private GridCell endPoint = new GridCell();

	/**
	 * Added to every y when drawing; the stored coordinates are not shifted.
	 */
	public int offsetY = 0;

	public boolean drawing, highlighted;

	public Drawing()
	{
		drawing = false;
		highlighted = false;
	}

	/**
	 * Puts the smaller coordinate first, in place: x1 <= x2 for horizontal segments and y1 <= y2
	 * for vertical ones. This is the order Frame.splitEdges expects, since it reads y1 as top and
	 * y2 as bottom. Zero-length segments stay as they are.
	 */
	private void normalizeSegments(final Vector segs)
	{
		int i = 0;
		final int n = segs.size();
		Segment s;
		int xtmp = 0, ytmp = 0;

		for (i = 0; i < n; i++)
		{
			s = (Segment) segs.elementAt(i);

			if (s.y1 == s.y2)
			{
				if (s.x1 > s.x2)
				{
					xtmp = s.x1;
					s.x1 = s.x2;
					s.x2 = xtmp;
				}
			} // if (s.y1 == s.y2)

			if (s.x1 == s.x2)
			{
				if (s.y1 > s.y2)
				{
					ytmp = s.y1;
					s.y1 = s.y2;
					s.y2 = ytmp;
				}
			} // if (s.x1 == s.x2)

		} // for i = 0 to n
	}

	/**
	 * Reverses the list order without flipping any segment. Each pass moves the current last
	 * element to index i as a copy, so [a, b, c] becomes [c, a, b], then [c, b, a]. removeElement
	 * matches by equals, which Segment does not override, so the original is removed and the copy
	 * stays.
	 */
	private void rotateSegments(final Vector segs)
	{
		int i = 0;
		final int n = segs.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) segs.lastElement();
			segs.insertElementAt(new Segment(s.x1, s.y1, s.x2, s.y2, s.kind), i);
			segs.removeElement(s);
		}
	}

	/**
	 * Appends a chained rectangle: the top from left to right, the right side downwards, the
	 * bottom from right to left, and the left side upwards.
	 */
	public final void addRectSegments(final int left, final int top, final int right, final int bottom)
	{
		Segment s;

		s = new Segment(left, top, right, top, 0); // Top
		wallSegments.addElement(s);

		s = new Segment(right, top, right, bottom, 0); // Right
		wallSegments.addElement(s);

		s = new Segment(right, bottom, left, bottom, 0); // Bottom
		wallSegments.addElement(s);

		s = new Segment(left, bottom, left, top, 0); // Left
		wallSegments.addElement(s);
	}

	/**
	 * Appends copies of segs to wallSegments, flipping each one so it starts where the previous
	 * one ended. The direction of the first copy is settled at i == 1. If the second still does
	 * not chain, element 0 of wallSegments is flipped and the second is flipped back; element 0 is
	 * the first copy only when the list starts empty. Example: (10,0)-(0,0) followed by
	 * (10,0)-(10,10) ends up as (0,0)-(10,0) and (10,0)-(10,10).
	 */
	public final void reorderSegments(final Vector segs)
	{
		int i = 0;
		final int n = segs.size();
		Segment s = null;
		Segment p = null;
		int xtmp = 0;
		int ytmp = 0;
		int lastX = 0;
		int lastY = 0;

		for (i = 0; i < n; i++)
		{
			s = new Segment((Segment) segs.elementAt(i));

			if (i > 0)
			{
				if (lastX != s.x1 || lastY != s.y1)
				{
					xtmp = s.x1;
					ytmp = s.y1;
					s.x1 = s.x2;
					s.y1 = s.y2;
					s.x2 = xtmp;
					s.y2 = ytmp;
				}
			} // if...

			if (i == 1)
			{
				p = (Segment) wallSegments.elementAt(0);

				if (lastX != s.x1 || lastY != s.y1)
				{
					xtmp = p.x1;
					ytmp = p.y1;
					p.x1 = p.x2;
					p.y1 = p.y2;
					p.x2 = xtmp;
					p.y2 = ytmp;

					if (p.x2 != s.x1 || p.y2 != s.y1)
					{
						xtmp = s.x1;
						ytmp = s.y1;
						s.x1 = s.x2;
						s.y1 = s.y2;
						s.x2 = xtmp;
						s.y2 = ytmp;
					}
				}
			} // if (i == 1)

			wallSegments.addElement(s);
			lastX = s.x2;
			lastY = s.y2;
		} // for i = 0 to n
	}

	/**
	 * num 1 sets the start. num 2 sets the end, then either creates the first segment or moves the
	 * end of the last one there. Any other value is ignored.
	 */
	public final void setPoint(final int num, final int x, final int y)
	{
		if (num == 1)
		{
			startPoint.x = x;
			startPoint.y = y;
		} // if (num == 1)

		else if (num == 2)
		{
			endPoint.x = x;
			endPoint.y = y;
			Segment s;

			if (drawnSegments.size() == 0)
			{
				s = new Segment(startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0);
				drawnSegments.addElement(s);
			}
			else
			{
				s = (Segment) drawnSegments.lastElement();
				s.x2 = endPoint.x;
				s.y2 = endPoint.y;
			}

		} // else if (num == 2)

	}

	/**
	 * Skips the last segment, the one lineTo moves, so fewer than two segments always give false.
	 */
	public final boolean touchesPoint(final int x, final int y)
	{
		int i = 0;
		final int n = drawnSegments.size() - 1;
		Segment s;
		boolean result = false;

		for (i = 0; i < n; i++)
		{
			s = (Segment) drawnSegments.elementAt(i);

			if (s.contains(x, y) == true)
			{
				result = true;
				break;
			} // if...

		} // for i = 0 to n

		return result;
	}

	/**
	 * Pins the end of the last segment at (x, y) and opens a zero-length segment there for lineTo
	 * to stretch, which makes a corner. Does nothing before the first segment exists.
	 */
	public final void extendTo(final int x, final int y)
	{
		if (drawing == false)
		{
			return;
		}

		Segment s;

		if (drawnSegments.size() > 0)
		{
			s = (Segment) drawnSegments.lastElement();
			s.x2 = x;
			s.y2 = y;
			s = new Segment(x, y, x, y, 0);
			drawnSegments.addElement(s);
		}
	}

	public final void lineTo(final int x, final int y)
	{
		if (drawing == false)
		{
			return;
		}

		Segment s;

		if (drawnSegments.size() == 0)
		{
			s = new Segment(startPoint.x, startPoint.y, x, y, 0);
			drawnSegments.addElement(s);
		}
		else
		{
			s = (Segment) drawnSegments.lastElement();
			s.x2 = x;
			s.y2 = y;
		}
	}

	/**
	 * Finds the wall segment that each end point lies on, with segment ends included. If the point
	 * is strictly inside, the segment is cut in two and the second piece is inserted right after
	 * it, keeping the chain intact. On the rectangle (0,0)-(100,100), a start at (40,0) splits the
	 * top into (0,0)-(40,0) and (40,0)-(100,0).
	 */
	private void splitAtPoints()
	{
		int i = 0, start = 0, end = 0;
		Segment s, news;
		boolean foundStart = false, foundEnd = false;
		GridCell temp;

		// the size is re-read on every pass because split segments are inserted while iterating
		for (i = 0; i < wallSegments.size(); i++)
		{
			s = (Segment) wallSegments.elementAt(i);

			if (foundStart == false)
			{
				if ((s.x1 == s.x2 && s.x1 == startPoint.x && (startPoint.y >= s.y1 && startPoint.y <= s.y2
						|| startPoint.y >= s.y2 && startPoint.y <= s.y1))
						|| (s.y1 == s.y2 && s.y1 == startPoint.y && (startPoint.x >= s.x1 && startPoint.x <= s.x2
								|| startPoint.x >= s.x2 && startPoint.x <= s.x1)))
				{
					start = i;

					if ((s.x1 == s.x2 && s.x1 == startPoint.x && (startPoint.y > s.y1 && startPoint.y < s.y2
							|| startPoint.y > s.y2 && startPoint.y < s.y1))
							|| (s.y1 == s.y2 && s.y1 == startPoint.y && (startPoint.x > s.x1 && startPoint.x < s.x2
									|| startPoint.x > s.x2 && startPoint.x < s.x1)))
					{
						news = new Segment(startPoint.x, startPoint.y, s.x2, s.y2, 0);
						wallSegments.insertElementAt(news, i + 1);
						s.x2 = startPoint.x;
						s.y2 = startPoint.y;
					} // if...

					foundStart = true;

				} // if...

			} // if (foundStart == false)

			if (foundEnd == false)
			{
				if ((s.x1 == s.x2 && s.x1 == endPoint.x && (endPoint.y >= s.y1 && endPoint.y <= s.y2
						|| endPoint.y >= s.y2 && endPoint.y <= s.y1))
						|| (s.y1 == s.y2 && s.y1 == endPoint.y && (endPoint.x >= s.x1 && endPoint.x <= s.x2
								|| endPoint.x >= s.x2 && endPoint.x <= s.x1)))
				{
					end = i;

					if ((s.x1 == s.x2 && s.x1 == endPoint.x && (endPoint.y > s.y1 && endPoint.y < s.y2
							|| endPoint.y > s.y2 && endPoint.y < s.y1))
							|| (s.y1 == s.y2 && s.y1 == endPoint.y && (endPoint.x > s.x1 && endPoint.x < s.x2
									|| endPoint.x > s.x2 && endPoint.x < s.x1)))
					{
						news = new Segment(endPoint.x, endPoint.y, s.x2, s.y2, 0);
						wallSegments.insertElementAt(news, i + 1);
						s.x2 = endPoint.x;
						s.y2 = endPoint.y;
					} // if...

					foundEnd = true;

				} // if...

			} // if (foundEnd == false)

			// If the start lies at or after the end in wall order, the points are swapped and the
			// drawn line is reversed, so the builders walk the walls from start to end.
			if (foundStart == true && foundEnd == true)
			{
				if (start >= end)
				{
					temp = new GridCell(startPoint.x, startPoint.y);
					startPoint = endPoint;
					endPoint = temp;
					rotateSegments(drawnSegments);
				} // if...

				break;
			} // if...

		} // for i = 0 to size
	}

	/**
	 * Takes the walls up to the one ending at startPoint, then the drawn line, then the walls
	 * after the one ending at endPoint. With an end at (100,60) in the example, this gives the
	 * left top piece, the line, the lower right piece, the bottom and the left side.
	 */
	private Vector buildFirstPath()
	{
		final Vector result = new Vector();
		final int n = wallSegments.size();
		Segment s;
		int i = 0;

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);
			result.addElement(s);

			if (s.x2 == startPoint.x && s.y2 == startPoint.y)
			{
				break;
			}
		}

		final int s2 = drawnSegments.size();

		for (i = 0; i < s2; i++)
		{
			result.addElement(drawnSegments.elementAt(i));
		}

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);

			if (s.x2 == endPoint.x && s.y2 == endPoint.y)
			{
				break;
			}
		}

		// If no segment ends at endPoint, i passes n and nothing more is added.
		i++;

		for (; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);
			result.addElement(s);
		}

		return result;
	}

	/**
	 * Takes the walls after startPoint through the one ending at endPoint, closed by the drawn
	 * line in reverse. In the example: the right top piece, the upper right piece, then the line
	 * reversed.
	 */
	private Vector buildSecondPath()
	{
		final Vector result = new Vector();
		final int n = wallSegments.size();
		Segment s;
		int i = 0;

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);

			if (s.x2 == startPoint.x && s.y2 == startPoint.y)
			{
				break;
			}
		}

		i++;

		for (; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);
			result.addElement(s);

			if (s.x2 == endPoint.x && s.y2 == endPoint.y)
			{
				break;
			}
		}

		final int s2 = drawnSegments.size();

		for (i = s2 - 1; i >= 0; i--)
		{
			result.addElement(drawnSegments.elementAt(i));
		}

		return result;
	}

	/**
	 * splitAtPoints must run first so that wall segments end exactly at both points. Fresh copies
	 * are appended to the caller's vectors, which are not cleared. Only the copies are normalized,
	 * so the walls stay chained.
	 */
	public final void computePaths(final Vector firstPath, final Vector secondPath)
	{
		Vector firstCand = new Vector();
		Vector secondCand = new Vector();
		Segment s;
		int i = 0;

		splitAtPoints();
		firstCand = buildFirstPath();

		secondCand = buildSecondPath();

		final int n = firstCand.size();

		for (i = 0; i < n; i++)
		{
			s = (Segment) firstCand.elementAt(i);
			firstPath.addElement(new Segment(s.x1, s.y1, s.x2, s.y2, s.kind));
		}

		final int s2 = secondCand.size();

		for (i = 0; i < s2; i++)
		{
			s = (Segment) secondCand.elementAt(i);
			secondPath.addElement(new Segment(s.x1, s.y1, s.x2, s.y2, s.kind));
		}

		normalizeSegments(firstPath);
		normalizeSegments(secondPath);
	}

	public final void clear()
	{
		clearDrawn();
		wallSegments.removeAllElements();
	}

	public final void clearDrawn()
	{
		drawnSegments.removeAllElements();
		drawing = false;
		highlighted = false;
	}

	/**
	 * Returns whether the first wall segment hitting r is horizontal, so false means either no hit
	 * or a vertical hit; countHits gives the number of hits.
	 */
	public final boolean hitsRect(final Rect r)
	{
		int i = 0;
		final int n = wallSegments.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);

			if (s.intersects(r) == true)
			{
				return s.isHorizontal();
			}
		}

		return false;
	}

	public final boolean hitsDrawn(final Rect r)
	{
		int i = 0;
		final int n = drawnSegments.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) drawnSegments.elementAt(i);

			if (s.intersects(r) == true)
			{
				return true;
			}
		}

		return false;
	}

	public final int countHits(final Rect r)
	{
		int i = 0, hits = 0;
		final int n = wallSegments.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);

			if (s.intersects(r) == true)
			{
				hits++;
			}
		}

		return hits;
	}

	/**
	 * Returns null when nothing is drawn.
	 */
	public final GridCell getStartPoint()
	{
		if (drawnSegments.size() > 0)
		{
			final Segment s = (Segment) drawnSegments.elementAt(0);
			return new GridCell(s.x1, s.y1);
		}

		return null;
	}

	public final void drawSegments(final Graphics g)
	{
		int i = 0;
		final int n = wallSegments.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) wallSegments.elementAt(i);
			g.drawLine(s.x1, s.y1 + offsetY, s.x2, s.y2 + offsetY);
		}
	}

	/**
	 * Draws in red only when highlighted, otherwise in g's current color; the stroke style is
	 * reset to solid afterwards.
	 */
	public final void drawDrawn(final Graphics g)
	{
		int i = 0;

		if (highlighted == true)
		{
			g.setColor(0x00FF0000);
		}

		final int n = drawnSegments.size();
		Segment s;

		for (i = 0; i < n; i++)
		{
			s = (Segment) drawnSegments.elementAt(i);
			g.drawLine(s.x1, s.y1 + offsetY, s.x2, s.y2 + offsetY);
		}

		g.setStrokeStyle(Graphics.SOLID);
	}
}
