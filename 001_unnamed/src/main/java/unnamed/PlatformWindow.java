/*
 * Implements AppContext3 so that most overrides do nothing or return fixed values such as null,
 * false, true, ExitCode.SUCCESS, empty labels or CacheLevel.MEDIUM. Its real work is limited to a
 * few things. It starts the JavaFX runtime once through initPlatform, which ensureReady calls, and
 * stops it through shutdownPlatform. It looks up the current context as a PlatformWindow, and it
 * hands path acceptance to ActionPressListener. The static flag platformInitialized is shared by
 * every instance and records whether the start has happened. Title and subtitle come from a table
 * decoded at class load.
 */
package unnamed;

import annotations.Dynamic;
import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

@Deprecated
public class PlatformWindow
extends AppContext3 {
    /**
     * Returned by isModified; no method here assigns it, so it keeps its default false unless
     * other code writes it.
     */
    protected boolean modified;
    /**
     * Static, so one value serves all instances; it starts false at class load, initPlatform sets
     * it true, and shutdownPlatform leaves it true.
     */
    public static boolean platformInitialized;
    private static final String[] strings;

    @Override
    @Deprecated
    public void onPause() {
    }

    @Override
    @Deprecated
    public void onResume() {
    }

    @Override
    public boolean isModified() {
        return this.modified;
    }

    @Override
    public CacheLevel getQuality() {
        return CacheLevel.MEDIUM;
    }

    @Override
    public MenuProvider getSelection() {
        return null;
    }

    @Dynamic
    public PlatformWindow() {
    }

    /**
     * Returns the current context only when it is a PlatformWindow; any other context, or none,
     * gives null, so callers must check the result.
     */
    public static PlatformWindow getInstance() {
        AppContext3 ct = AppContext3.current();
        if (ct instanceof PlatformWindow) {
            PlatformWindow bw = (PlatformWindow)ct;
            return bw;
        }
        return null;
    }

    @Override
    public Object handleEvent(ActionTypes operation, Object options) {
        // Every event is reported as handled by returning Boolean true, whatever the operation or
        // options are.
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isSupported(ModelDocument options) {
        return true;
    }

    @Override
    public void notifyEvent(ActionTypes eventType, Object params) {
    }

    @Override
    public ButtonFactory createRenderer(FileNode src, Context2 options) {
        return null;
    }

    @Override
    public void attach(@NonNull FileNode src, @NonNull Context2 options) {
    }

    @Override
    public boolean canOpen(Path resourcePath) {
        // Whether a path can be opened is decided entirely by ActionPressListener.isAccepted, with
        // no further checks here.
        return ActionPressListener.isAccepted(resourcePath);
    }

    @Override
    public JFrame getMainFrame() {
        return null;
    }

    @Override
    @Deprecated
    public JDialog getDialog() {
        return null;
    }

    @Override
    public JFrame getWindow() {
        return null;
    }

    @Override
    public void onSelect(Object app) {
    }

    @Override
    public void onDeselect(Object app) {
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isPlatformInitialized() {
        // Reads the shared static flag, so every instance gives the same answer once any caller
        // has run initPlatform.
        return platformInitialized;
    }

    public static void initPlatform() {
        // The flag is set before the runtime starts, so every later call, including each one made
        // through ensureReady, skips the start.
        if (!platformInitialized) {
            platformInitialized = true;
            // Creating a JFXPanel starts the JavaFX runtime as a side effect; the panel itself is
            // not kept.
            JFXPanel p = new JFXPanel();
            // With implicit exit off, JavaFX keeps running after its last window closes, so the
            // runtime stays usable until shutdownPlatform calls Platform.exit.
            Platform.setImplicitExit(false);
        }
    }

    public static void shutdownPlatform() {
        // Ends the JavaFX runtime but does not reset platformInitialized, so a later initPlatform
        // does not create a new JFXPanel.
        Platform.exit();
    }

    @Override
    public String getTitle() {
        return strings[0];
    }

    @Override
    public String getSubtitle() {
        return strings[1];
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void show(Window graphicsEditor, LocalizedString message, LocalizedString type, String title) {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setContext(AppContext context) {
    }

    @Override
    public FileStore2 getOptions() {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean ensureReady() {
        // Here readiness only means that JavaFX has been started; after the first call,
        // initPlatform returns at once because the flag is already set.
        PlatformWindow.initPlatform();
        return true;
    }

    @Override
    public boolean canHandle(FileSource source, Geometry2 tools) {
        return false;
    }

    @Override
    public void addEntry(LocalizedString name, LocalizedString description, Record args, Icon icon) {
    }

    @Override
    public boolean hasEntry(LocalizedString name, LocalizedString description, Record args) {
        // Reports every entry as present, while addEntry stores nothing.
        return true;
    }

    @Override
    public ComponentFactory2 getSettings() {
        return null;
    }

    @Override
    public AppContext getHistory() {
        return null;
    }

    @Override
    public Settings3 getStore() {
        return null;
    }

    @Override
    public ExitCode execute(Settings context, Geometry2 tools, Map<String, String> args) {
        // Running does no work and always reports ExitCode.SUCCESS, whatever the arguments are.
        return ExitCode.SUCCESS;
    }

    @Override
    public Geometry2 createRequest(Map<String, String> args, Settings history, ShareMarker notifier) {
        return null;
    }

    @Override
    public void onUpdate(ButtonDialog dialog) {
    }

    @Override
    public Prefs getPreferences() {
        return null;
    }

    @Override
    public boolean matches(int frameClass, ViewType menuId) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void clear() {
    }

    @Override
    public String getPrimaryLabel() {
        return "";
    }

    @Override
    public String getSecondaryLabel() {
        return "";
    }

    @Override
    @Nullable2
    public Catalog getConfig() {
        return null;
    }

    @Override
    public void applyStyle(JobOptions preferences) {
    }

    @Override
    public void onChange(ActiveModel document) {
    }

    static {
        String[] decoded = new String[2];
        int count = 0;
        // decodes the string table
        String data = "";
        int length = "".length();
        int chunk = 7;
        int pos = -1;
        // The table layout matches the other decoders: each segment of chunk characters is XORed
        // with a seven-step repeating key and is followed by the next segment's length.
        while (true) {
            ++pos;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                char c2;
                switch (j % 7) {
                    case 0: {
                        c2 = ':';
                        break;
                    }
                    case 1: {
                        c2 = 'm';
                        break;
                    }
                    case 2: {
                        c2 = ':';
                        break;
                    }
                    case 3: {
                        c2 = 'e';
                        break;
                    }
                    case 4: {
                        c2 = '7';
                        break;
                    }
                    case 5: {
                        c2 = 'e';
                        break;
                    }
                    default: {
                        c2 = 'j';
                    }
                }
                chars[j] = (char)(chars[j] ^ (45 ^ c2));
                ++j;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        // The runtime starts out marked as not started; in this class only initPlatform sets the
        // flag to true.
        platformInitialized = false;
    }
}
