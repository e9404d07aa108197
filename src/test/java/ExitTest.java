/*
 * Goes one step left from "new game" to "exit" and selects it. The game's static sound player,
 * resources and instance must then be null, and the loader must offer an "Exit" command whose
 * action leaves the loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The menu's "exit" releases the game and hands over to the loader's exit screen. */
public class ExitTest
{
    @Test
    public void exitReleasesTheGameAndTheLoaderCommandQuits()
    {
        Phone.startToMenu();
        Phone.press(Phone.LEFT, Phone.FIRE);
        Phone.waitFor("the exit screen", () -> Phone.current() instanceof GameLoader && !Phone.commands().isEmpty());
        assertNull(GameMidlet.soundPlayer);
        assertNull(GameMidlet.resources);
        assertNull(GameMidlet.instance);
        assertEquals("Exit", Phone.commandLabel());
        Phone.takeCommand();
        Phone.waitFor("the MIDlet to go", () -> !(Phone.current() instanceof GameLoader));
        // The private launched flag of WRAPPER is false once the MIDlet has gone.
        assertFalse((Boolean) Phone.get(WRAPPER.class, "launched"));
    }
}
