package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The border of a component while it is selected for input: the ornament line with the title label's text (in the
 * label's font and colour) set in its top edge.
 */
public class SelectionBorder extends TitledBorder {
	private static final long serialVersionUID = 1L;

	private final Component owner;

	public SelectionBorder(JLabel title, Component owner, Border ornament) {
		// The title's text, font and colour are taken once; later changes to the label don't reach
		// the border.
		super(ornament, title.getText(), TitledBorder.LEADING, TitledBorder.TOP, title.getFont(), title.getForeground());
		this.owner = owner;
	}

	/** The component the border is set on. */
	public Component getOwner() {
		return owner;
	}
}
