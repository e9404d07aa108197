import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad loader screen (an ad service, not rebuilt): it shows no ad. It runs its
 * task through the project's ChainedTask and CommandAdder as the loader would: the wait state
 * while the task runs, then the NamedCommand that the completed task adds. That command calls
 * WRAPPER.restart() on the start screen and WRAPPER.quit() on the exit screen.
 */
final class GameLoader extends Form implements CommandListener, Runnable
{
    private final MIDlet owner;
    private WRAPPER midlet;
    private String appId;
    private boolean atExit;

    GameLoader(MIDlet midlet)
    {
        super("Loader");
        owner = midlet;
        setCommandListener(this);
    }

    void setAppId(String id)
    {
        appId = id;
    }

    void setMidlet(WRAPPER wrapper)
    {
        midlet = wrapper;
    }

    void showAtStart()
    {
        show(false);
    }

    void showAtExit()
    {
        show(true);
    }

    private void show(boolean exit)
    {
        atExit = exit;
        setTitle(exit ? "Goodbye" : "Welcome");
        Display.getDisplay(owner).setCurrent(this);
        new Thread(this).start();
    }

    /** The loader's task: it has no ad to fetch, so it completes once its command is ready. */
    public void run()
    {
        TaskListener task = new ChainedTask(this, new CommandAdder(this,
                new NamedCommand(appId, atExit ? "Exit" : "Play", Command.OK, 1)));
        task.onStart();
        try
        {
            if (midlet == null)
                throw new IllegalStateException("no MIDlet set");
            task.onComplete();
        }
        catch (Exception e)
        {
            task.onError(e);
        }
    }

    void beginWait()
    {
        deleteAll();
        append("Please wait...");
    }

    void endWait()
    {
        deleteAll();
    }

    void showError(Exception e)
    {
        Display.getDisplay(owner).setCurrent(new Alert("Loader", String.valueOf(e.getMessage()), null, AlertType.ERROR), this);
    }

    void handleCommandError(Exception e)
    {
        showError(e);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (atExit)
            midlet.quit();
        else
            midlet.restart();
    }
}
