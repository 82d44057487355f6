package unnamed;

import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Switches of the running environment read by the tool dialogs. The enabled switch starts on, so that the
 * blocking dialog task does not bump the shared Counter2 count.
 */
public class EnvironmentFlags {

    /**
     * Volatile so a change made on one thread is seen by dialogs reading the switch on another.
     */
    private static volatile boolean enabled = true;

    /** whether the program runs without a display */
    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * The panel of a measure item's settings, laid out by the spec: the item's label on top, then one row per key
     * with the key and its value in the settings. The panel takes the enabled switch of the given flags.
     */
    public static JPanel buildPanel(MeasureItem item, PropertyMap settings, EnvironmentFlags options,
                                    MigLayoutSpec layout, String[] keys) {
        JPanel panel = new JPanel(new MigLayout(layout.getLayoutConstraints(), layout.getColumnConstraints(),
                layout.getRowConstraints()));
        panel.add(new JLabel(item.getLabel()), "span, wrap");
        // Null keys give a panel holding only the item's label.
        if (keys != null) {
            for (String key : keys) {
                panel.add(new JLabel(key));
                // A missing settings map gives empty value labels instead of failing.
                panel.add(new JLabel(settings != null ? settings.getString(key, "") : ""), "wrap");
            }
        }
        // Without flags the panel is always enabled; with flags it follows the static switch, not
        // anything held by the given object.
        panel.setEnabled(options == null || isEnabled());
        return panel;
    }
}
