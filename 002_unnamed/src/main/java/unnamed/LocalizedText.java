package unnamed;

/**
 * A translatable text: {@link LocalizedMessage} under another name.
 */
public class LocalizedText extends LocalizedMessage {

    public LocalizedText(String key, Object... arguments) {
        // Adds nothing; lookup and formatting are LocalizedMessage's.
        super(key, arguments);
    }
}
