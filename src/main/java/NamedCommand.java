/*
 * A Command that also carries key, tooltip and subtitle strings, which the getters return. Both
 * public constructors delegate to one private constructor, which passes the label, priority and
 * type on to Command.
 */
import javax.microedition.lcdui.Command;

final class NamedCommand extends Command
{

    private final String key;
    private final String tooltip;
    private final String subtitle;
    private final Runnable action;

    /**
     * action is always null.
     */
    private NamedCommand(String key, int priority, int type, String subtitle, String tooltip, String label, Runnable runnable)
    {
        super(label, priority, type);
        this.key = key;
        this.subtitle = subtitle;
        this.tooltip = tooltip;
        action = null;
    }

    /**
     * The private constructor takes subtitle before tooltip, so the two arguments are swapped here
     * to land in their own fields.
     */
    public NamedCommand(String key, int priority, int type, String tooltip, String subtitle, String label) {
        this(key, priority, type, subtitle, tooltip, label, null);
    }

    /**
     * Leaves key and subtitle null.
     */
    public NamedCommand(String tooltip, String label, int priority, int type) {
        this(null, priority, type, null, tooltip, label, null);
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
