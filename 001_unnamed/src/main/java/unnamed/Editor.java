package unnamed;

/**
 * The state of the shape editor that is open: its transform mode, the label of the measurement it shows, and
 * whether extensions and the first handle are drawn. At most one editor is open at a time.
 */
public class Editor {

    private static volatile Editor instance;

    /** the open editor, null when none is open */
    public static Editor getInstance() {
        return instance;
    }

    /** makes the editor the open one; null closes it */
    public static void setInstance(Editor editor) {
        instance = editor;
    }

    /** how the edited shape is transformed */
    public TransformMode mode = TransformMode.DEFAULT;
    /** the input event the measurement started from the editor was begun with */
    public KeyAction label;
    /** whether the extension lines of the shape are drawn */
    public boolean drawExtension;
    private boolean firstEnabled = true;

    public boolean isFirstEnabled() {
        return firstEnabled;
    }

    public void setFirstEnabled(boolean enabled) {
        this.firstEnabled = enabled;
    }
}
