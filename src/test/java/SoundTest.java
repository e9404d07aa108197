/*
 * Checks that the menu tune plays after start, that the player is silent once the game canvas
 * shows, and that losing the last life starts the game-over tune.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu tune, silence in the game, the game-over tune. */
public class SoundTest
{
    @Test
    public void menuTunePlaysStopsForTheGameAndGameOverPlaysItsTune()
    {
        Phone.startToMenu();
        Phone.waitFor("the menu tune", () -> GameMidlet.soundPlayer.isPlaying());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas);
        assertTrue(!GameMidlet.soundPlayer.isPlaying());
        Phone.loseTheLastLife((GameCanvas) Phone.current());
        Phone.waitFor("the game-over tune", () -> GameMidlet.soundPlayer.isPlaying());
    }
}
