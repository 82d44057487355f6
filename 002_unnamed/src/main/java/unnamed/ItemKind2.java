package unnamed;

import java.awt.event.ActionListener;

/**
 * The kinds of the cards an element factory shows: a message with an action button, a subscription notification
 * and a progress bar. A factory asked to create a card from plain arguments takes the first kind that matches them.
 */
public enum ItemKind2 {
    MESSAGEWITHACTION,
    SUBSCRIPTIONNOTIFICATION,
    PROGRESSBAR;

    /**
     * Whether a card of this kind is made from the arguments: a message with an action takes the message and the
     * listener of its button; a progress bar takes its title and, optionally, the progress so far (null for none).
     * Subscription notifications are built from a change ({@link ItemActionBuilder}), never from plain arguments.
     */
    public boolean matches(Object... args) {
        // A String first argument is required for every kind, so null, empty or non-String
        // arguments never match.
        if (args == null || args.length == 0 || !(args[0] instanceof String)) {
            return false;
        }
        switch (this) {
            case MESSAGEWITHACTION:
                // There must be exactly two arguments, and a null listener fails instanceof.
                return args.length == 2 && args[1] instanceof ActionListener;
            case PROGRESSBAR:
                // Only a boxed Float passes, so a Double such as 0.5 does not match, while null
                // counts as no progress.
                return args.length == 1 || (args.length == 2 && (args[1] == null || args[1] instanceof Float));
            default:
                return false;
        }
    }

    /** A card of this kind made by the factory from arguments that {@link #matches(Object...)} accepts. */
    public ActionResult create(ElementFactory factory, Object... args) {
        switch (this) {
            case MESSAGEWITHACTION: {
                ActionMessagePanel panel = new ActionMessagePanel(factory);
                panel.setMessage((String) args[0]);
                panel.addActionListener((ActionListener) args[1]);
                return panel;
            }
            case PROGRESSBAR: {
                ProgressCard card = new ProgressCard(factory);
                card.setTitle((String) args[0]);
                if (args.length > 1 && args[1] != null) {
                    // Null is skipped above, so unboxing here cannot fail.
                    card.setProgress((Float) args[1]);
                }
                return card;
            }
            default:
                // Subscription notifications end up here. Create does not call matches, so
                // unmatched arguments fail with a cast or index exception.
                throw new IllegalArgumentException(this + " cards are not made from plain arguments");
        }
    }
}
