/*
 * A MIDlet subclass that sends the first startApp to a GameLoader screen and later startApp calls
 * to the game. The static launched flag records whether the loader is in control. restart re-runs
 * initGame and startApp with that flag cleared, and quit clears it before ending.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends GameMidlet
{
    private boolean started;
    private static boolean launched;

    /* Hands control back to the loader screen; any other MIDlet is simply destroyed */
    public static void launch(MIDlet midlet) {

        if (midlet instanceof WRAPPER) {
            launched = true;
            GameLoader resourceLoader = new GameLoader(midlet);
            resourceLoader.setAppId("YOUR_APP_ID");
            resourceLoader.setMidlet((WRAPPER) midlet);
            resourceLoader.showAtExit();

        } else {
            midlet.notifyDestroyed();
        }
    }

    public final void quit()
    {
        WRAPPER.launched = false;
        notifyDestroyed();
    }

    public void startApp() {

        // Once started, startApp reaches the game only while launched is false, so a call while
        // the loader holds control does nothing.
        if (started) {
            if (!launched) {

                try {
                    super.startApp();

                } catch (Exception exc) {
                    throw new Error(exc.toString());
                } 
            }
        } else {

            launched = true;
            started = true;
            GameLoader resourceLoader = new GameLoader(this);
            resourceLoader.setAppId("YOUR_APP_ID");
            resourceLoader.setMidlet(this);
            resourceLoader.showAtStart();
        }
    }

    public final void restart()
    {
        // Cleared first so the startApp call below passes through to the game.
        launched = false;

        try {
            initGame();
        } catch (Exception exc) {
            throw new Error(exc.toString());
        }

        try {
            startApp();
        } catch (Exception exc2) {
            throw new Error(exc2.getMessage());
        }
    }

}
