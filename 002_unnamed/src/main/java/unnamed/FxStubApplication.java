package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import annotations.Bindable;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

@Deprecated
public class FxStubApplication extends AppContext2 {
    protected boolean initialized;
    public static boolean fxStarted;
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer: while (true) {
            offset++;
            char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int position = 0;
            int limit = chunkSize;
            char[] chars = chunk;
            int key = 74;
            int state;
            if (chunkSize <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int currentKey = key;
                    char[] source = chars;
                    int sourceIndex = position;
                    while (true) {
                        char[] target = source;
                        int targetIndex = sourceIndex;
                        int keyValue = currentKey;
                        char original = source[sourceIndex];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 43;
                                break;
                            case 1:
                                mask = 32;
                                break;
                            case 2:
                                mask = 15;
                                break;
                            case 3:
                                mask = 113;
                                break;
                            case 4:
                                mask = 57;
                                break;
                            case 5:
                                mask = 94;
                                break;
                            default:
                                mask = 112;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ mask));
                        position++;
                        if (key != 0) {
                            break;
                        }
                        currentKey = key;
                        source = chars;
                        sourceIndex = key;
                    }
                    state = 1;
                    continue;
                }
                int currentLimit = limit;
                char[] source = chars;
                int currentKey = key;
                limit = currentLimit;
                if (currentLimit <= position) {
                    String value = new String(chars).intern();
                    int finalLimit = limit;
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    fxStarted = false;
                    break outer;
                }
                state = 0;
            }
        }
    }

    @Bindable
    public FxStubApplication() {
    }

    public static FxStubApplication current() {
        AppContext2 ctx = AppContext2.getInstance();
        if (ctx instanceof FxStubApplication) {
            return (FxStubApplication) ctx;
        }
        return null;
    }

    @Override @Deprecated public void onStart()      {}
    @Override @Deprecated public void onStop()       {}
    @Override public void onFrame()                  {}
    @Override public void notifyValue(ActionType a, Object b) {}
    @Override public Object acceptsValue(ActionType a, Object b) { return true; }
    public void closeChannel(@NonNull Analysis2 a, @NonNull ExportType b) {}
    public ButtonFactory openChannel(Analysis2 a, ExportType b) { return null; }
    public boolean accepts(Hit a) { return true; }
    @Override public boolean canSave(LocalizedMessage a, LocalizedMessage b, Severity c) { return true; }
    public boolean canHandle(Context a, Material3 b) { return false; }
    @Override public boolean canReadPath(Path a) { return super.canReadPath(a); }
    @Override public String getTitleText() { return ""; }
    @Override public String getSubtitle()  { return ""; }
    @Override public void onUpdate()          {}
    @Override public void onAttach(Object a)  {}
    @Override public void onDetach(Object a)  {}
    public void onEventFired(ActiveTarget a) {}
    @Override public void reset()             {}
    @Override public void clearState()        {}
    @Override public boolean supportsFullscreen()          { return false; }
    @Override public boolean initialize() { initFx(); return true; }
    public boolean isRecording()       { return false; }
    @Nullable2 public EntryTable2 getMenu()      { return null; }
    @Override public ConfigMap getSettings() { return null; }
    public FileWatchValidator getStatusBar() { return null; }
    public ValidationHandler getPanelLayout() { return null; }
    public Priority getQualityLevel() { return Priority.MEDIUM; }
    public Listenable getUiContext() { return null; }
    public HelpProvider getHelpProvider() { return null; }
    public MenuProvider getDisplayDevice() { return null; }
    public void onCommand(Context4 a) {}
    public boolean handleKey(int a, Attachment2 b) { return false; }
    @Override public void setWindowIcon(LocalizedMessage a, LocalizedMessage b, Severity c, Icon d) {}
    public void applyConfig(ButtonDialog a) {}
    @Override public ExitCode performAction(AppContext appContext, Material3 material, Map<String, String> map) { return ExitCode.SUCCESS; }
    @Override public Material3 buildFromParams(Map<String, String> params, AppContext appContext, Marker m) { return null; }
    @Override public boolean isInitialized()  { return this.initialized; }
    @Override public boolean isFxStarted()    { return fxStarted; }
    @Override public boolean isHeadlessMode() { return false; }

    public static void initFx() {
        if (!fxStarted) {
            fxStarted = true;
            new JFXPanel();
            Platform.setImplicitExit(false);
        }
    }

    public static void shutdownFx() {
        Platform.exit();
    }

    @Override public String getDisplayName()  { return strings[0]; }
    @Override public String getDescription()  { return strings[1]; }

    @Override
    public JFrame getFrame() { return null; }

    @Override
    public JFrame getMainFrame() { return null; }

    @Deprecated
    @Override
    public JDialog getDialog() { return null; }

    public void setWindow(Listenable arg) {}

    @Override
    public void attachWindow(Window a, LocalizedMessage b, LocalizedMessage c, String d) {}
}
