package unnamed;

/**
 * A message panel that shows one status line: a text set as its message.
 */
public class StatusLabel extends ActionMessagePanel {

    private static final long serialVersionUID = 1L;

    /** The name of the refused validation status, as status lines show it. */
    public static final String Refused = ValidationStatus2.REFUSED.getTitle();

    public StatusLabel(ElementFactory factory) {
        super(factory);
    }

    /** Shows the text as the panel's message. */
    public void setText(String text) {
        // The same as setMessage, so the panel can be used where a label's setText is called.
        setMessage(text);
    }
}
