/*
 * Opens the instructions from the menu and checks three things: the arrow keys scroll the text
 * between fixed ends, the left soft key toggles the bonus legend, and FIRE and the right soft key
 * return to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The instructions text and the bonus legend. */
public class InstructionsTest
{
    @Test
    public void arrowsScrollTheTextWithinItsEndsAndTheLeftSoftKeyShowsTheLegend()
    {
        MainCanvas menu = Phone.startToMenu();
        // Two steps right from "new game" reach "instructions".
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(MainCanvas.STATE_LEGEND, MainCanvas.state);
        Phone.press(Phone.UP);
        assertEquals(5, Phone.get(menu, "legendScroll"));
        // DOWN is pressed until legendScroll stops changing; 6 is only a starting value that
        // differs from the top value of 5.
        int last = 6;
        while ((Integer) Phone.get(menu, "legendScroll") != last)
        {
            last = (Integer) Phone.get(menu, "legendScroll");
            Phone.press(Phone.DOWN);
        }
        assertTrue(last < -40);
        assertTrue((Boolean) Phone.get(menu, "lastPageFull"));
        for (int i = 0; i < 20; i++)
            Phone.press(Phone.UP);
        assertEquals(5, Phone.get(menu, "legendScroll"));

        Phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.get(menu, "showBonusHelp"));
        Phone.press(Phone.SOFT_LEFT);
        assertFalse((Boolean) Phone.get(menu, "showBonusHelp"));
        Phone.press(Phone.FIRE);
        assertEquals(MainCanvas.STATE_MENU, MainCanvas.state);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, MainCanvas.state);
    }
}
