package unnamed;

/**
 * A text shown as it is, without translation: {@link PlainMessage} under another name.
 */
public class Message extends PlainMessage {

    /**
     * The text is kept exactly as given, and no key lookup happens.
     */
    public Message(String message) {
        super(message);
    }
}
