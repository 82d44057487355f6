package unnamed;

import java.awt.Color;

import javax.swing.colorchooser.DefaultColorSelectionModel;

/**
 * The colour a tool shows its selection in: a colour chooser's selection model, so that a chooser can edit it and
 * the views can follow its changes.
 */
public class ColorSelection extends DefaultColorSelectionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts on the given colour; setSelectedColor then notifies the model's change listeners.
	 */
	public ColorSelection(Color color) {
		super(color);
	}
}
