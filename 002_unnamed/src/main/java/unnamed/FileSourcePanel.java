/*
 * Mirrors a rule manager in a panel: refresh copies the manager's file path (empty when none),
 * enabled flag and rule element keys into the label, check box and list. One stored listener ties
 * the panel to the manager; it is added when built and on addNotify, and removed on removeNotify,
 * so a panel off screen stops following changes. A click on the check box sets the manager's flag
 * only when the two differ, then refreshes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a rule manager's source: the rule file it loaded, whether the rules are enabled (a check box that
 * switches them), and the keys of the loaded rule elements. Follows the manager's changes.
 */
public class FileSourcePanel extends JPanel {

	private final RuleManager rules;
	private final JLabel fileLabel = new JLabel();
	private final JCheckBox enabledCheck = new JCheckBox();
	private final DefaultListModel<String> elements = new DefaultListModel<>();
	/**
	 * Held in a field so this same instance can later be removed from the manager.
	 */
	private final ActionListener refresher = e -> refresh();

	public FileSourcePanel(RuleManager rules) {
		super(new BorderLayout());
		this.rules = rules;
		JPanel top = new JPanel(new BorderLayout());
		top.add(enabledCheck, BorderLayout.WEST);
		top.add(fileLabel, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JList<>(elements)), BorderLayout.CENTER);
		enabledCheck.addActionListener(e -> {
			if (enabledCheck.isSelected() != rules.isEnabled()) {
				rules.setEnabled(enabledCheck.isSelected());
			}
			refresh();
		});
		rules.addActionListener(refresher);
		refresh();
	}

	public RuleManager getRules() {
		return rules;
	}

	public void refresh() {
		File file = rules.getFile();
		fileLabel.setText(file != null ? file.getPath() : "");
		enabledCheck.setSelected(rules.isEnabled());
		elements.clear();
		rules.getRuleElements().forEach(element -> elements.addElement(element.getKey()));
	}

	@Override
	public void removeNotify() {
		rules.removeActionListener(refresher);
		super.removeNotify();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Removing before adding avoids registering a second copy of the listener the constructor
		// already added.
		rules.removeActionListener(refresher);
		rules.addActionListener(refresher);
		refresh();
	}
}
