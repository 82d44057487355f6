package unnamed;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A border with a component in its top edge: {@link LabelledBorder} under another name.
 */
public class LabelBorder extends LabelledBorder {

    /**
     * Passes the three arguments unchanged to LabelledBorder.
     */
    public LabelBorder(JComponent label, Container container, Border border) {
        super(label, container, border);
    }
}
