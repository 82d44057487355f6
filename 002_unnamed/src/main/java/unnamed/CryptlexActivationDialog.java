package unnamed;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * The activation dialog of a Cryptlex licence: besides the manual ways of the standard dialog (the
 * licence page and the mail to the vendor), it activates the entered key online, or deactivates the
 * licence of this machine, through the licence manager. Whether that worked is for the licence manager
 * to tell: the dialog shows its activation status afterwards.
 */
public class CryptlexActivationDialog extends ShareDialog2 {

	private static final long serialVersionUID = 1L;

	public CryptlexActivationDialog(JDialog parent, boolean activating, String applicationName, String hardwareId,
			LicenseManager3 licman) {
		super(parent, activating, applicationName, hardwareId, licman);
	}

	@Override
	protected void addBrowseOptions(boolean activating, LicenseManager3 licman) {
		JRadioButton onlineOptionButton = new JRadioButton(activating ? "Activate online" : "Deactivate online");
		radioGroup.add(onlineOptionButton);
		panel.add(onlineOptionButton, "wrap");

		// Editable only when activating; deactivating acts on the licence already stored.
		JTextField keyField = new JTextField(licman.getKey() == null ? "" : licman.getKey(), 30);
		keyField.setEditable(activating);
		panel.add(keyField, "split 2");
		JLabel statusLabel = new JLabel(String.valueOf(licman.getActivationStatus()));
		JButton onlineButton = new JButton(activating ? "Activate" : "Deactivate");
		onlineButton.addActionListener(e -> {
			onlineOptionButton.setSelected(true);
			// Disabled until done() re-enables it, so only one request is in flight.
			onlineButton.setEnabled(false);
			String key = keyField.getText().trim();
			// The licence call runs off the event thread. done() runs back on it, so the label is
			// updated there.
			new SwingWorker<Boolean, Void>() {
				@Override
				protected Boolean doInBackground() {
					if (activating) {
						return licman.activate(key);
					}
					// The result of deactivate is not returned; success is read back from
					// isDeactivated.
					licman.deactivate(false);
					return licman.isDeactivated();
				}

				@Override
				protected void done() {
					boolean done;
					try {
						// get rethrows whatever doInBackground threw, wrapped. Any such failure is
						// shown as refused.
						done = get();
					} catch (Exception ex) {
						Log.logger.error(ex.getMessage());
						done = false;
					}
					String status = String.valueOf(licman.getActivationStatus());
					statusLabel.setText(done ? status : (activating ? "Activation refused: " : "Deactivation refused: ") + status);
					onlineButton.setEnabled(true);
				}
			}.execute();
		});
		panel.add(onlineButton, "wrap");
		panel.add(statusLabel, "wrap");

		// The online option comes first, followed by the parent's manual options.
		super.addBrowseOptions(activating, licman);
	}
}
