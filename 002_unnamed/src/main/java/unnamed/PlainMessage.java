/*
 * A LocalizedMessage whose toString returns the key unchanged, with no translation or formatting,
 * and whose isResolvable always returns true.
 */
package unnamed;

public class PlainMessage extends LocalizedMessage {
    public static final PlainMessage EMPTY2 = new PlainMessage("");
    public PlainMessage(String message) {
        key = message;
    }

    public PlainMessage(LocalizedMessage localizedMessage) {
        this.key = localizedMessage.key;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public boolean isResolvable() {
        return true;
    }
}
