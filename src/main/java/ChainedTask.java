/**
 * Wraps another TaskListener so that the owner's wait state begins on start and ends on completion
 * or error, before each event is forwarded to next. With no next listener, an error is shown by
 * the owner instead.
 */
final class ChainedTask
    implements TaskListener
{

    private final GameLoader owner;
    private final TaskListener next;

    public ChainedTask(GameLoader owner, TaskListener next)
    {
        this.owner = owner;
        this.next = next;
    }

    public final void onComplete()
    {
        owner.endWait();
        if(next != null)
            next.onComplete();
    }

    public final void onError(Exception e)
    {
        owner.endWait();
        if(next != null)
        {
            next.onError(e);
            return;
        } else
        {
            owner.showError(e);
            return;
        }
    }

    public final void onStart()
    {
        owner.beginWait();
        if(next != null)
            next.onStart();
    }
}
