/*
 * Menu item whose preferred width and height are each clamped between its own minimum and maximum
 * sizes.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class ClampedCheckBoxMenuItem extends JCheckBoxMenuItem
{
    private static final long serialVersionUID = 1L;
    
    public ClampedCheckBoxMenuItem(final String text, final Icon icon) {
        super(text, icon);
    }
    
    @Override
    public Dimension getPreferredSize() {
        final Dimension preferredSize = super.getPreferredSize();
        final Dimension minimumSize = this.getMinimumSize();
        final Dimension maximumSize = this.getMaximumSize();
        // The lower bound is applied first and the upper bound last, so the maximum wins if the
        // bounds cross: preferred 300, minimum 50, maximum 200 gives 200.
        preferredSize.width = Math.min(Math.max(preferredSize.width, minimumSize.width), maximumSize.width);
        preferredSize.height = Math.min(Math.max(preferredSize.height, minimumSize.height), maximumSize.height);
        return preferredSize;
    }
}
