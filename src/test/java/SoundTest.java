import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the menu tune, silence in the game, the game-over tune. */
public class SoundTest
{
    @Test
    public void menuTunePlaysStopsForTheGameAndGameOverPlaysItsTune()
    {
        Phone.startToMenu();
        Phone.waitFor("the menu tune", () -> GameMidlet.world.isPlaying());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas);
        assertTrue(!GameMidlet.world.isPlaying());
        GameCanvas game = (GameCanvas) Phone.current();
        Phone.placeEnemies(game, 100, 20);
        GameMidlet.levelIndex = 1;
        Phone.set(game, "timeLeft", 1);
        Phone.waitFor("game over", () -> "game over!".equals(Phone.message(game)));
        Phone.waitFor("the game-over tune", () -> GameMidlet.world.isPlaying());
    }
}
