/*
 * Forwards log calls to Log.Logs and answers every other ImportResult call with fixed results.
 * Messages go to info, error, warn or debug depending on the method, and logMessage, logTrace and
 * logDetail all log at info level. The static initializer builds the name that getName returns and
 * then creates the shared INSTANCE. Setters, flush, close, reset and refresh do nothing, and the
 * remaining getters return null, zero or false, so callers must accept those values.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

public class DefaultLogger implements ImportResult {
    public static final DefaultLogger INSTANCE;
    private static final String name;

    static {
        // Decodes the stored name with a repeating seven-value XOR key
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 48;
                    break;
                case 5:
                    key = 3;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (106 ^ key));
            i++;
        } while (i < chars.length);
        // Interning makes the result the same String object as any equal interned string, such as
        // a matching literal.
        name = new String(chars).intern();
        // INSTANCE is created after name is assigned, so getName called on it returns the finished
        // string.
        INSTANCE = new DefaultLogger();
    }

    @Override
    public void logInfo(@Nullable String message) { Log.Logs.info(message); }

    @Override
    public void logMessage(String what, String who) {
        // Only who is logged and what is dropped, so logMessage("a", "b") writes just "b" at info
        // level.
        Log.Logs.info(who);
    }

    @Override
    public void logError(String string) {
        Log.Logs.error(string);
    }

    @Override
    public void logWarning(String string) {
        Log.Logs.warn(string);
    }

    @Override
    public void logDetail(String string) {
        Log.Logs.info(string);
    }

    @Override
    public void logDebug(String string) {
        Log.Logs.debug(string);
    }

    /**
     * The level is not stored, so logDebug and the other log methods keep forwarding whatever
     * level was set.
     */
    @Override
    public void setLevel(int debugLevel) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public SessionHandler getModel() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void logTrace(String what) {
        Log.Logs.info(what);
    }

    @Override
    public List<String> getNames() {
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setItems(String[] balance) {

    }

    @Override
    public void setTooltip(String mouseoverProgress) {

    }

    @Override
    public void setValues(String[] sums) {

    }

    @Override
    public Component createView(ViewMode mode) {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public AbstractButton getButton() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isValid(@Nullable Float current) {
        // Returns false for any current value, null included.
        return false;
    }

    @Override
    public float getRatio() {
        return 0;
    }

    @Override
    public @Nullable StringListStore getSettingsStore() {
        // Returns null, which the Nullable return type allows, so callers need their own fallback.
        return null;
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() {

    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public long getMaxSize() {
        return 0;
    }

    @Override
    public String getName() {
        // Returns the interned string from the static initializer, the same object for every
        // instance.
        return name;
    }

    @Override
    public ProgressPanel getHandler() {
        return null;
    }

}
