package unnamed;

/**
 * Kinds of component a notification dialog shows: a message with an action, or a progress bar.
 */
public enum ComponentType2 {
    /** Made from a message text and the listener of its action button. */
    MESSAGEWITHACTION,
    /** Made from a title and, optionally, the progress in percent (a Float, may be null). */
    PROGRESSBAR;

    /** Whether a component of this kind is made from the arguments. */
    public boolean matches(Object... args) {
        // Both kinds need a String as the first argument.
        if (args == null || args.length == 0 || !(args[0] instanceof String)) {
            return false;
        }
        switch (this) {
            case MESSAGEWITHACTION:
                // A message takes exactly its text and an action listener.
                return args.length == 2 && args[1] instanceof java.awt.event.ActionListener;
            default:
                // A progress bar takes its title alone, or its title with a Float percent or null.
                return args.length == 1 || (args.length == 2 && (args[1] == null || args[1] instanceof Float));
        }
    }

    /**
     * Makes a component of this kind from arguments it {@link #matches(Object...)}.
     *
     * @param factory the factory that shows the component
     */
    public EventRecord create(ComponentFactory2 factory, Object... args) {
        // The arguments are cast without checks. Arguments that fail matches lead to a
        // ClassCastException or an index error.
        switch (this) {
            case MESSAGEWITHACTION: {
                DialogPanel panel = new DialogPanel(factory);
                panel.setMessage((String) args[0]);
                panel.addActionListener((java.awt.event.ActionListener) args[1]);
                return panel;
            }
            default: {
                ProgressPanel2 panel = new ProgressPanel2(factory);
                panel.setTitle((String) args[0]);
                if (args.length > 1 && args[1] != null) {
                    // The percent is passed on only when it was given and isn't null.
                    panel.isValid((Float) args[1]);
                }
                return panel;
            }
        }
    }
}
