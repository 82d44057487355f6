package unnamed;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The controls that link a placed item to a 4D-planning mission: the check box that turns the link on,
 * the list of missions by name, the button that opens the chosen mission, and the mission chosen.
 */
public class LinkControls {

	/**
	 * All fields start null; nothing here creates the controls, so whoever builds them sets them.
	 */
	public JCheckBox linkCheckBox;
	public JComboBox<String> projectComboBox;
	public JButton openButton;
	public ItemShape selectedProject;
}
