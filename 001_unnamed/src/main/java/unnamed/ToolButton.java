package unnamed;

import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A toggle button that picks one annotation tool of a capture dialog: pressing it selects its tool, pressing it
 * again while selected clears the tool group and drops the unfinished annotation, leaving no tool active.
 */
class ToolButton extends JToggleButton {
    private static final long serialVersionUID = 1L;

    private final Layer layer;

    /**
     * @param icon   resource path of the button's icon, beside CaptureDialog; shown as text when there is none
     * @param dialog the dialog whose tool the button selects
     * @param group  the group of the dialog's tool buttons
     * @param layer  the tool
     */
    ToolButton(String icon, CaptureDialog dialog, ButtonGroup group, Layer layer) {
        this.layer = layer;
        URL url = CaptureDialog.class.getResource(icon);
        if (url != null) {
            setIcon(new ImageIcon(url));
        } else {
            setText(icon);
        }
        setFocusable(false);
        addActionListener(e -> {
            if (dialog.getToolType() == layer) {
                group.clearSelection();
                dialog.pruneTools();
            } else {
                dialog.selectTool(layer);
            }
        });
    }

    /** The tool this button selects. */
    Layer getLayer() {
        return layer;
    }
}
