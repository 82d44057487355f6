/*
 * A check-box menu item whose preferred size always stays between its own minimum and maximum
 * sizes.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class ConstrainedCheckBoxMenuItem extends JCheckBoxMenuItem {

	private static final long serialVersionUID = 1L;

	public ConstrainedCheckBoxMenuItem(String text, Icon icon) {
		super(text, icon);
	}
    
	@Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        Dimension minSize = getMinimumSize();        
        Dimension maxSize = getMaximumSize();
        
        // Max is applied after min, so max wins if the two conflict; for example, preferred 300,
        // min 50 and max 200 give 200.
        size.width = Math.min(Math.max(size.width, minSize.width), maxSize.width);
        size.height = Math.min(Math.max(size.height, minSize.height), maxSize.height);
        
        return size;
    }
}
