/*
 * Checks the geometry of cutting and capturing on a 128 by 104 field. Frame reports border hits
 * and moves. Drawing splits the field along a drawn line into two outlines, whose areas are
 * summed. Segment and Rect answer hit and contains questions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The geometry that cut and capture rest on: Frame, Drawing, Segment and Rect. */
public class BoardRulesTest
{
    /**
     * Rects read as left, top, right, bottom, so each border rect is zero wide or zero high, lying
     * on x 0, y 0, x 127 to 128 and y 103 to 104.
     */
    private static Frame border()
    {
        Frame f = new Frame();
        f.rects.addElement(new Rect(0, 0, 0, 104));
        f.rects.addElement(new Rect(0, 0, 128, 0));
        f.rects.addElement(new Rect(127, 0, 128, 104));
        f.rects.addElement(new Rect(0, 103, 128, 104));
        return f;
    }

    @Test(timeout = 5000)
    public void moveToTellsOnTheBorderOffItAndBackAcrossTheField()
    {
        Frame f = border();
        // Edges count as hits: the corner 128, 104 and the line x 0 hit, x 1 does not.
        assertTrue(f.hitsAnyRect(0, 50) && f.hitsAnyRect(128, 104));
        assertFalse(f.hitsAnyRect(1, 50));
        assertEquals(1, f.moveTo(64, 103));
        assertEquals(1, f.moveTo(60, 103));
        assertEquals(0, f.moveTo(60, 80));
        // lastX and lastY fix where moveTo measures from: from 2, 80 the step onto x 0 gives -1,
        // and from x 0 the step to the right border gives 1.
        f.lastX = 2;
        f.lastY = 80;
        assertEquals(-1, f.moveTo(0, 80));
        f.lastX = 0;
        assertEquals(1, f.moveTo(127, 80));
    }

    @Test(timeout = 5000)
    public void computePathsSplitsTheFieldAlongTheDrawnLine()
    {
        Drawing d = new Drawing();
        d.addRectSegments(0, 0, 127, 103);
        d.setPoint(1, 10, 103);
        d.drawing = true;
        d.lineTo(10, 10);
        d.extendTo(10, 10);
        d.lineTo(127, 10);
        d.setPoint(2, 127, 10);
        assertTrue(d.touchesPoint(10, 50));
        assertFalse(d.touchesPoint(50, 10));
        Vector first = new Vector();
        Vector second = new Vector();
        d.computePaths(first, second);
        int a = Frame.totalArea(Frame.computeOutline(first));
        int b = Frame.totalArea(Frame.computeOutline(second));
        // The two outlines together cover the field, 127 * 103 = 13081; the larger is the box
        // right of x 10 and below y 10, 117 * 93 = 10881.
        assertEquals(127 * 103, a + b);
        assertEquals(117 * 93, Math.max(a, b));
    }

    @Test(timeout = 5000)
    public void computeOutlineTurnsVerticalEdgesIntoRects()
    {
        Vector square = new Vector();
        square.addElement(new Segment(0, 0, 20, 0, 0));
        square.addElement(new Segment(20, 0, 20, 10, 0));
        square.addElement(new Segment(0, 10, 20, 10, 0));
        // computePaths hands on edges that run top to bottom
        square.addElement(new Segment(0, 0, 0, 10, 0));
        Vector rects = Frame.computeOutline(square);
        assertEquals(1, rects.size());
        assertEquals(200, Frame.totalArea(rects));
        Frame f = border();
        f.addRects(rects);
        // Only the added 200 is counted; the four border rects are skipped.
        assertEquals(200, f.totalAreaSkipFrame());
        assertTrue(f.containsPoint(5, 5));
        assertFalse(f.containsPoint(0, 50));
    }

    @Test(timeout = 5000)
    public void segmentsAndRectsHitByCentreAndCorners()
    {
        Segment wall = new Segment(30, 0, 30, 100, 0);
        assertTrue(wall.intersects(new Rect(20, 40, 30, 50)));
        assertFalse(wall.intersects(new Rect(19, 40, 29, 50)));
        assertTrue(new Segment(0, 20, 50, 20, 0).isHorizontal());
        assertTrue(wall.contains(30, 100));
        assertFalse(new Segment(5, 5, 5, 5, 0).contains(5, 5));
        Rect box = new Rect(0, 0, 10, 10);
        assertTrue(box.intersects(new Rect(8, 8, 20, 20)));
        assertFalse(box.intersects(new Rect(-50, -5, 100, 20)));
        // Area is (right - left) * (bottom - top), here (0 - 10) * (10 - 0) = -100, so swapped
        // edges are not reordered.
        assertEquals(-100, new Rect(10, 0, 0, 10).getArea());
    }
}
