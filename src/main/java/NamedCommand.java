import javax.microedition.lcdui.Command;

final class NamedCommand extends Command
{

    private final String key;
    private final String tooltip;
    private final String subtitle;
    private final Runnable action;

    /**
     * The last argument is the label. action is always null; the fourth argument is stored as
     * subtitle and the fifth as tooltip.
     */
    private NamedCommand(String s, int priority, int type, String s2, String s3, String s4, Runnable runnable)
    {
        super(s4, priority, type);
        key = s;
        subtitle = s2;
        tooltip = s3;
        action = null;
    }

    public NamedCommand(String s, int priority, int type, String tooltip1, String subtitle1, String label) {
        this(s, priority, type, subtitle1, tooltip1, label, null);
    }

    public NamedCommand(String tooltip1, String subtitle1, int priority, int type) {
        this(null, priority, type, null, tooltip1, subtitle1, null);
    }

    public final String getKey()
    {
        return key;
    }

    public final String getTooltip()
    {
        return tooltip;
    }

    public final String getSubtitle()
    {
        return subtitle;
    }

    public final Runnable getAction()
    {
        return action;
    }
}
