package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Builds the panels that show property editors.
 */
public final class PropertyEditors {

    private PropertyEditors() {
    }

    /** A panel showing the components of the providers one below the other, each as wide as the panel. */
    public static JComponent createPanel(ComponentProvider[] providers) {
        // A single growing, filling column; "wrap 1" puts each component on its own row.
        JPanel panel = new JPanel(new MigLayout("wrap 1, fillx", "[grow, fill]"));
        if (providers != null) {
            for (ComponentProvider provider : providers) {
                // A null array or null providers are skipped, leaving an empty panel.
                if (provider != null) {
                    panel.add(provider.getComponent());
                }
            }
        }
        return panel;
    }
}
