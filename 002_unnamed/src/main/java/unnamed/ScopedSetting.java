package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * The entry of the scene settings page that shows the settings' histogram icon: the label the settings draw the
 * histogram of the nodes to load into, with the entry's label as its tool tip.
 */
public class ScopedSetting implements PageSpec {

    private final SceneSettings settings;
    private final LocalizedMessage label;
    private final PropertyKey key;
    private final Context3 store;

    public ScopedSetting(SceneSettings settings, LocalizedMessage label, PropertyKey key, Context3 store) {
        this.settings = settings;
        this.label = label;
        this.key = key;
        this.store = store;
    }

    /** The label showing the settings' histogram. */
    @Override
    public JComponent getComponent() {
        // The label belongs to the settings, so the tool tip set here stays on it; with no label
        // any earlier tip is left as it was.
        if (label != null) {
            settings.iconLabel.setToolTipText(label.toString());
        }
        return settings.iconLabel;
    }

    /**
     * Writes one "name: value" line, indented by depth.
     */
    @Override
    public void appendLines(List<String> lines, int depth) {
        // Falls back to the key's name when the label is missing or empty; a missing store or
        // value prints as nothing after the colon, e.g. "Size: ".
        String name = label != null && !label.toString().isEmpty() ? label.toString() : key.getName();
        Object value = store != null ? store.getValue(key) : null;
        lines.add(PageSpec.indent(depth) + name + ": " + (value == null ? "" : value));
    }
}
