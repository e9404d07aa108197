/*
 * Starts the MIDlet through the loader's command and checks the intro, its skip key and the order
 * of the main menu. Once a game has been left, the menu's first item reads "continue" instead of
 * "new game".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The start through the loader, the intro and the main menu. */
public class MenuTest
{
    /**
     * Reads the label of the selected item from the private menuItems vector at the static
     * menuIndex.
     */
    private static String item(MainCanvas menu)
    {
        return (String) ((Vector) Phone.get(menu, "menuItems")).elementAt(MainCanvas.menuIndex);
    }

    @Test
    public void loaderCommandLeadsThroughLogoAndIntroToTheMenu()
    {
        Phone.start();
        assertTrue(Phone.current() instanceof GameLoader);
        Phone.takeCommand();
        Phone.waitFor("the menu", () -> MainCanvas.state == MainCanvas.STATE_MENU);
        assertTrue(Phone.current() instanceof MainCanvas);
        assertTrue(GameMidlet.resources != null);
        // the curtains of the intro closed to the end
        assertEquals(25, Phone.get(Phone.current(), "introProgress"));
        assertEquals("new game", item((MainCanvas) Phone.current()));
    }

    @Test
    public void leftSoftKeySkipsTheIntro()
    {
        Phone.start();
        Phone.takeCommand();
        // Without a window the intro runs in milliseconds: it is held at its start.
        Phone.set(GameMidlet.mainCanvas, "introDelay", 1000000);
        Phone.waitFor("the intro", () -> MainCanvas.state == MainCanvas.STATE_INTRO);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(MainCanvas.STATE_MENU, MainCanvas.state);
        // Skipping leaves introProgress short of the 25 it reaches when the intro runs to the end.
        assertTrue((Integer) Phone.get(Phone.current(), "introProgress") < 25);
    }

    @Test
    public void leftAndRightCycleTheItemsAndContinueOnlyWhileAGameIsSaved()
    {
        MainCanvas menu = Phone.startToMenu();
        // RIGHT steps through the items in this order and wraps from "exit" back to "new game".
        String[] right = {"settings", "instructions", "top score", "exit", "new game"};
        for (String expected : right)
        {
            Phone.press(Phone.RIGHT);
            assertEquals(expected, item(menu));
        }
        Phone.press(Phone.LEFT);
        assertEquals("exit", item(menu));

        // From "exit", RIGHT wraps to "new game" and FIRE starts it; the left soft key then leaves
        // the game for the same menu canvas.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Phone.current() == menu && MainCanvas.state == MainCanvas.STATE_MENU);
        assertEquals("continue", item(menu));
        Phone.press(Phone.LEFT);
        // "continue" sits where "new game" was, next after "exit" in both directions.
        assertEquals("exit", item(menu));
        Phone.press(Phone.RIGHT);
        assertEquals("continue", item(menu));
    }
}
