package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A border with a component (a label, a check box) in its top edge, as a titled border has its title.
 * The component is added to the bordered container and kept in place when the container is laid out.
 */
public class LabelledBorder implements Border {

    /** Space between the left end of the border and the component. */
    private static final int OFFSET = 5;

    private final JComponent label;
    private final Container container;
    private final Border border;

    /**
     * @param label     component shown in the top edge
     * @param container the bordered container
     * @param border    the border drawn around it
     */
    public LabelledBorder(JComponent label, Container container, Border border) {
        this.label = label;
        this.container = container;
        this.border = border;
        // The component becomes a child of the container; its place is set by placeLabel, not by
        // the container's layout.
        container.add(label);
        // Moves the component back to its place after each resize of the container.
        container.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                placeLabel();
            }
        });
    }

    public JComponent getLabel() {
        return label;
    }

    private void placeLabel() {
        Insets insets = container instanceof JComponent ? ((JComponent) container).getInsets() : new Insets(0, 0, 0, 0);
        Dimension size = label.getPreferredSize();
        // x = OFFSET + container's left inset - wrapped border's left inset; e.g. insets 7 and 2
        // give x = 10.
        label.setBounds(OFFSET + insets.left - (border == null ? 0 : border.getBorderInsets(container).left), 0,
                size.width, size.height);
    }

    /** Draws the border below the middle of the component, which covers it where it lies. */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The wrapped border is drawn half the component's height lower, so its top line runs
        // through the component's middle.
        int top = label.getPreferredSize().height / 2;
        if (border != null)
            border.paintBorder(c, g, x, y + top, width, height - top);
        // Placing here too keeps the component in place before the first resize event arrives.
        placeLabel();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Insets insets = border == null ? new Insets(0, 0, 0, 0) : border.getBorderInsets(c);
        // The top inset is at least the component's full height so the content starts below it;
        // e.g. border top 1, component 16 high gives 16.
        int top = Math.max(insets.top, label.getPreferredSize().height);
        return new Insets(top, insets.left, insets.bottom, insets.right);
    }

    @Override
    public boolean isBorderOpaque() {
        // The area beside the component is not filled, so what lies behind must show through.
        return false;
    }
}
