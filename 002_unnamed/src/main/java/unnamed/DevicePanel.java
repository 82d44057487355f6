package unnamed;

import app.buffers.ClContext;
import app.layer.ActionRegistry;
import app.effect.EffectMode;

import com.jogamp.opencl.CLDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Device selection panel for OpenCL GPU selection.
 * Provides UI for choosing between available OpenCL devices and buttons for patch operations.
 */
public class DevicePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/** OpenCL context for device management */
	ClContext project;
	/** Action registry instance */
	ActionRegistry session;
	/** Application instance */
	Application deviceInfo;
	/** List of available OpenCL devices */
	private transient List<CLDevice> devices;

	/**
	 * Constructs the device selection panel.
	 * Initializes device list and builds UI with device selector and action buttons.
	 */
	public DevicePanel() {
		this.setLayout(new MigLayout(strings[5], strings[16], strings[3]));
		this.session = ActionRegistry.getInstance();
		this.project = ClContext.getInstance();
		this.deviceInfo = Application.getInstance();

		buildDeviceSelector();
		buildActionButtons();
	}

	/**
	 * Builds the device selector combo box.
	 * Lists available OpenCL devices and allows user selection.
	 */
	private void buildDeviceSelector() {
		DisplaySettingsDialog.getTheme();
		// Create list box and add all devices to it.
		// Highlight the device that is currently selected.

		var activeDeviceIndex = -1;

		this.devices = this.project.hasDevices() ? this.project.getDevices() : new ArrayList<>();

		var deviceNames = new Vector<String>();

		for (var i = 0; i < devices.size(); i++) {
			deviceNames.add(devices.get(i).getName());
			if (devices.get(i) == this.project.getSelectedDevice()) {
				activeDeviceIndex = i;
			}
		}

		// Panel that contains the device list:
		JPanel devicePanel = new JPanel();
		devicePanel.setBorder(new TitledBorder(null, strings[29], TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		devicePanel.setLayout(new MigLayout("", strings[28], strings[17]));
		this.add(devicePanel, strings[19]);
		devicePanel.add(new JLabel(LocalizedMessage.format(strings[20]) + ""), strings[1]);

		JComboBox<String> deviceCombo = new JComboBox<String>(deviceNames);
		devicePanel.add(deviceCombo, strings[2]);
		deviceCombo.setSelectedIndex(activeDeviceIndex);

		deviceCombo.addActionListener(e -> {
			var advancedSwitch = DisplaySettingsDialog.getTheme();
			if (!this.project.hasDevices()) {
				return;
			}

			var selectedDevice = deviceCombo.getSelectedIndex();
			if (selectedDevice >= 0 && selectedDevice < devices.size()) {
				var appContext = AppContext3.getInstance();

				if (this.project.isSupported(devices.get(selectedDevice))) {
					appContext.refreshViews();
					if (advancedSwitch == 0) {
						return;
					}
				}
				JFrame localFrame = appContext.getFrame();
				JOptionPane.showMessageDialog(localFrame, strings[7], strings[15],
						JOptionPane.WARNING_MESSAGE);
			}
		});
		if (this.devices.isEmpty()) {
			// Disable the device panel if no OpenCL device is available
			UiStyles.setEnabledRecursive(devicePanel, false);
		}
	}

	private void buildActionButtons() {
		// Panel that contains the demo patch buttons:
		JPanel patchPanel = new JPanel();
		patchPanel.setBorder(new TitledBorder(null, LocalizedMessage.format(strings[24]), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		this.add(patchPanel, strings[10]);
		patchPanel.setLayout(new MigLayout("", strings[30], strings[3]));

		patchPanel.add(new JLabel(LocalizedMessage.format(strings[13]) + ""), strings[25]);
		JButton patchButton = new JButton(LocalizedMessage.format(strings[14]) + strings[8]);
		patchPanel.add(patchButton, strings[9]);
		patchButton.addActionListener(e -> PatchSettingsDialog.showPatchDialog(
				SwingUtilities.getWindowAncestor(this), EffectMode.DEMO_PATCH, true));

		JButton flattenButton = new JButton(LocalizedMessage.format(strings[22]) + strings[18]);
		patchPanel.add(flattenButton, strings[27]);
		flattenButton.addActionListener(e -> PatchSettingsDialog.showPatchDialog(
				SwingUtilities.getWindowAncestor(this), EffectMode.DEMO_HQ_FLATTEN, true));

		// The patch and virtual buttons are only enabled when the DEMOL_EDIT feature is.
		var locked = !FeatureFlags2.DEMOL_EDIT.isEnabled();
		patchButton.setEnabled(!locked);
		flattenButton.setEnabled(!locked);

		patchPanel.add(new JLabel(LocalizedMessage.format(strings[23]) + ""), strings[12]);
		JButton virtualButton = new JButton(LocalizedMessage.format(strings[26]) + strings[18]);
		virtualButton.setEnabled(!locked);
		patchPanel.add(virtualButton, strings[0]);
		virtualButton.addActionListener(e -> PatchSettingsDialog.showPatchDialog(
				SwingUtilities.getWindowAncestor(this), EffectMode.VIRTUAL, false));

		JLabel augmentLabel = new JLabel(LocalizedMessage.format(strings[11]) + "");
		patchPanel.add(augmentLabel, strings[4]);
		JButton augmentButton = new JButton(LocalizedMessage.format(strings[21]) + strings[18]);
		patchPanel.add(augmentButton, strings[6]);
		augmentButton.addActionListener(e -> PatchSettingsDialog.showPatchDialog(
				SwingUtilities.getWindowAncestor(this), EffectMode.AUGMENT, false));
		augmentLabel.setEnabled(false);
		augmentButton.setEnabled(false);

		if (this.devices.isEmpty()) {
			// Disable all operations that require using the OpenCL device if no OpenCL
			// device is available
			UiStyles.setEnabledRecursive(patchPanel, false);
		}
	}

	private static final String[] strings;

	static {
		var decoded = new String[31];
		var count = decodeEntries("", '\u000e', 97, decoded, 0);
		decodeEntries("", '\u0006', 32, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes length-prefixed entries of an encoded string into the target array.
	 *
	 * @return The next free index in the target array
	 */
	private static int decodeEntries(String encoded, int firstLength, int key, String[] target, int index) {
		var length = firstLength;
		var offset = 0;
		while (true) {
			var chars = encoded.substring(offset, offset + length).toCharArray();
			var k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 44;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			target[index++] = new String(chars).intern();
			offset += length;
			if (offset >= encoded.length()) {
				return index;
			}
			length = encoded.charAt(offset);
			offset++;
		}
	}
}
