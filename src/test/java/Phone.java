import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs WRAPPER in MicroEmulator without a window, on the phone of device/phone.xml, and plays it
 * through the screen the emulator shows: keys and commands go where a person's would.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    static void start()
    {
        if (GameMidlet.mainCanvas != null)
            endLoops();
        Headless.main(new String[] {"--device", "device/phone.xml", "--appclassloader", "system", "WRAPPER"});
        waitFor("the loader's command", () -> current() instanceof GameLoader && !commands().isEmpty());
    }

    /**
     * Ends the menu and game loops of a MIDlet that an earlier test started in this JVM, as they
     * share static states with the next one.
     */
    static void endLoops()
    {
        MainCanvas.state = MainCanvas.STATE_WORLD_INTRO;
        set(GameCanvas.class, "state", 1); // STATE_EXIT
        sleep(200);
    }

    /** Starts the MIDlet, takes the loader's command and waits for the main menu. */
    static MainCanvas startToMenu()
    {
        start();
        takeCommand();
        waitFor("the menu", () -> current() instanceof MainCanvas && MainCanvas.state == MainCanvas.STATE_MENU);
        return (MainCanvas) current();
    }

    /** From the menu, "new game": the level that GameCanvas starts. */
    static GameCanvas newGame()
    {
        startToMenu();
        press(FIRE);
        waitFor("the game", () -> current() instanceof GameCanvas);
        GameCanvas game = (GameCanvas) current();
        waitFor("the first frame", () -> !(Boolean) get(game, "firstPaint"));
        return game;
    }

    static Actor player(GameCanvas game)
    {
        return (Actor) get(game, "player");
    }

    static Actor[] enemies(GameCanvas game)
    {
        return (Actor[]) get(game, "enemies");
    }

    /** Holds the enemies still at the given centres (x, y pairs) and hides the others. */
    static void placeEnemies(GameCanvas game, int... xy)
    {
        Actor[] enemies = enemies(game);
        for (int i = 0; i < enemies.length - 1; i++)
        {
            enemies[i].speed = 0;
            enemies[i].visible = 2 * i < xy.length;
            if (enemies[i].visible)
                enemies[i].setPosition(xy[2 * i], xy[2 * i + 1]);
        }
    }

    /** Holds one enemy away from the player and lets the time of the last life run out. */
    static void loseTheLastLife(GameCanvas game)
    {
        placeEnemies(game, 100, 20);
        GameMidlet.lives = 1;
        set(game, "timeLeft", 1);
        waitFor("game over", () -> "game over!".equals(message(game)));
    }

    static String message(GameCanvas game)
    {
        return (Boolean) get(game, "messageShowing") ? get(game, "message").toString() : null;
    }

    static void keyDown(int key)
    {
        display().keyPressed(key);
    }

    static void keyUp(int key)
    {
        display().keyReleased(key);
    }

    /** The next start of the MIDlet on the same phone: WRAPPER.restart(), as the loader's command runs it. */
    static void nextStart()
    {
        WRAPPER midlet = (WRAPPER) GameMidlet.instance;
        MainCanvas old = GameMidlet.mainCanvas;
        endLoops();
        Display.getDisplay(midlet).callSerially(midlet::restart);
        waitFor("the menu", () -> GameMidlet.mainCanvas != old && Phone.current() == GameMidlet.mainCanvas
                && MainCanvas.state == MainCanvas.STATE_MENU);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current()
    {
        try
        {
            return display().getCurrent();
        }
        catch (NullPointerException notYet)
        {
            return null;
        }
    }

    static Vector commands()
    {
        return display().getCurrentUI().getCommandsUI();
    }

    static String commandLabel()
    {
        return ((CommandUI) commands().firstElement()).getCommand().getLabel();
    }

    static void takeCommand()
    {
        Command command = ((CommandUI) commands().firstElement()).getCommand();
        display().commandAction(command, current());
    }

    /**
     * Presses and releases each key, returning once the event thread has handled each, and leaving
     * the game a few frames to see the key held.
     */
    static void press(int... keys)
    {
        for (int key : keys)
        {
            display().keyPressed(key);
            handled();
            sleep(100);
            display().keyReleased(key);
            handled();
            sleep(60);
        }
    }

    /** Waits until the event thread has run all that was queued before: it runs them in order. */
    private static void handled()
    {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        waitFor("the event thread", () -> done.getCount() == 0);
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " (menu state " + MainCanvas.state + ", screen " + current() + ")");
            sleep(10);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field, private or static, of the object or class. */
    static Object get(Object owner, String name)
    {
        try
        {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value)
    {
        try
        {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException
    {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
