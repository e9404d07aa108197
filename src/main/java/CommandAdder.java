/*
 * A TaskListener that adds its command to the owner once the task completes; start is ignored and
 * errors go to the owner's command-error handler.
 */
import javax.microedition.lcdui.Command;

final class CommandAdder
    implements TaskListener
{

    private final GameLoader owner;
    private final Command command;

    public CommandAdder(GameLoader owner, Command command)
    {
        this.owner = owner;
        this.command = command;
    }

    public final void onComplete()
    {
        owner.addCommand(command);
    }

    public final void onStart() { }

    public final void onError(Exception e)
    {
        owner.handleCommandError(e);
    }
}
