/*
 * Builds a Swing settings panel with two bordered sections: one picks the OpenCL device and the
 * other opens patch settings dialogs. The constructor takes three singletons, then calls
 * populateDevices and then buildButtons. That order matters because buildButtons reads the devices
 * list that populateDevices fills. Choosing a device in the combo asks ClUtil to switch to it. On
 * success the main viewer is refreshed, otherwise a warning dialog appears. When no device is
 * found, both sections are disabled. Labels, titles and MigLayout constraints come from the
 * strings table built by the static initializer.
 */
package unnamed;

import app.bench.ClUtil;
import app.effect.AppState;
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

public class DevicePanel extends JPanel {
	//
	// Constants
	private static final long serialVersionUID = 1L;
	//
	// Fields
	ClUtil patchManager;
	AppState appSettings;
	Events context;
	
	private transient List<CLDevice> devices;

	//
	// Methods
	public DevicePanel () {
		super();
		// The static initializer runs at class load, so strings is already filled before any
		// constructor uses it.
		setLayout(new MigLayout(strings[11], strings[1], strings[21]));
		
		this.appSettings  = AppState.getInstance();
		this.patchManager = ClUtil.getInstance();
		this.context = Events.getInstance();
		
		// Must run before buildButtons, which calls devices.isEmpty() and would fail on a null
		// list.
		populateDevices();
		
		buildButtons();
	}

	private void populateDevices() {
		// Stays -1 when no listed device is the selected one, and setSelectedIndex(-1) then leaves
		// the combo with no selection.
		int index = -1;

		// An empty list stands in when OpenCL is unavailable, so the later size and isEmpty checks
		// still work and both sections end up disabled.
		this.devices = this.patchManager.isAvailable() ? this.patchManager.getDevices() : new ArrayList<CLDevice>();

        final Vector<String> vector = new Vector<>();
        for (int i = 0; i < this.devices.size(); i++ ) {
            vector.add(this.devices.get(i).getName());

            // Identity comparison, so it matches only when getSelectedDevice returns the very
            // instance held in the list.
            if (this.devices.get(i) == this.patchManager.getSelectedDevice()) {
                index = i;
            }
        }
		
		final JPanel openClPanel2 = new JPanel();
		openClPanel2.setBorder(new TitledBorder(null, strings[5], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		openClPanel2.setLayout(new MigLayout("", strings[6], strings[21]));
		add(openClPanel2, strings[15]);

		openClPanel2.add(new JLabel(LocalizedString.format(strings[3]) + ""), strings[18]);

		final JComboBox comboBox = new JComboBox(vector);
		openClPanel2.add(comboBox, strings[17]);
		// Set before the listener is attached, so restoring the current choice does not call
		// selectDevice.
		comboBox.setSelectedIndex(index);
		comboBox.addActionListener(e -> {
            if (!DevicePanel.this.patchManager.isAvailable()) {
				return;
			}

			final int selectedIndex = comboBox.getSelectedIndex();
			// Rejects -1 (nothing selected) and any index past the end of the list.
			if (selectedIndex < 0 || selectedIndex >= DevicePanel.this.devices.size()) {
				return;
			}

			final AppContext4 parent = AppContext4.getInstance();

			// selectDevice returning false falls through to a warning dialog parented to the
			// application frame.
			if (DevicePanel.this.patchManager.selectDevice(DevicePanel.this.devices.get(selectedIndex))) {
				parent.getMainView().getViewer().refresh();
				return;
			}

			final JFrame ancestor = parent.getFrame();
			JOptionPane.showMessageDialog(ancestor, DevicePanel.strings[22], DevicePanel.strings[14], JOptionPane.WARNING_MESSAGE);
		});

		if (this.devices.isEmpty()) {
			SwingStyles.setEnabledRecursive(openClPanel2, false);
		}
	}

	private void buildButtons() {
		final JPanel packagePanel = new JPanel();
		packagePanel.setBorder(new TitledBorder(null, LocalizedString.format(strings[26]), TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		add(packagePanel, strings[13]);
		packagePanel.setLayout(new MigLayout("", strings[8], strings[0]));
		packagePanel.add(new JLabel(LocalizedString.format(strings[28]) + ""), strings[2]);
		final JButton useDemo = new JButton(LocalizedString.format(strings[27]) + strings[24]);
		packagePanel.add(useDemo, strings[23]);
		useDemo.addActionListener(e -> PatchSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DevicePanel.this),
						EffectMode.DEMO_PATCH, true));
		
		final JButton useFlatten = new JButton(LocalizedString.format(strings[29]) + strings[19]);
		packagePanel.add(useFlatten, strings[4]);
		useFlatten.addActionListener(e -> PatchSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DevicePanel.this),
                    EffectMode.DEMO_HQ_FLATTEN, true));
		// One flag gates the demo, flatten and virtual buttons. The augment button and its label
		// are disabled below whatever the flag says.
		final boolean florp = FeatureFlags2.DEMOL_EDIT.isEnabled();
		useDemo.setEnabled(florp);
		useFlatten.setEnabled(florp);
		
		packagePanel.add(new JLabel(LocalizedString.format(strings[20]) + ""), strings[30]);
		final JButton useVirtual = new JButton(LocalizedString.format(strings[9]) + strings[19]);
		useVirtual.setEnabled(florp);
		packagePanel.add(useVirtual, strings[16]);
		useVirtual.addActionListener(e -> PatchSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DevicePanel.this),
                EffectMode.VIRTUAL, false));
		
		final JLabel shabag = new JLabel(LocalizedString.format(strings[10]) + "");
		packagePanel.add(shabag, strings[25]);
		final JButton augmentedButton = new JButton(LocalizedString.format(strings[12]) + strings[19]);
		packagePanel.add(augmentedButton, strings[7]);
		augmentedButton.addActionListener(e -> PatchSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DevicePanel.this),
                EffectMode.AUGMENT, false));
		shabag.setEnabled(false);
		augmentedButton.setEnabled(false);
		
		// With no devices the whole section is disabled, overriding the flag set above.
		if (this.devices.isEmpty()) {
			SwingStyles.setEnabledRecursive(packagePanel, false);
		}
	}

	//
	// Constants backed array, decoded from two length-prefixed buffers.
	private static final String[] strings;
	static {
		// Fills 31 entries from two buffers. Each pass cuts `max` chars and XORs each char with
		// key ^ mask, where mask cycles with charIndex % 7; for example charIndex 8 gives case 1,
		// mask 81.
		final String[] stringArray = new String[31];
		int stringIndex = 0;
		String buffer = "";
		int bufferStringLen = buffer.length();
		int max = 6;
		int bufferIndex = -1;
		int key = 58;
		boolean secondBuffer = false;

		while (true) {
			bufferIndex++;
			final char[] charArray = buffer.substring(bufferIndex, bufferIndex + max).toCharArray();
			int charIndex = 0;
			
			do {
				final int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 81;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 99;
						break;
				}
				
				charArray[charIndex] = (char) (charArray[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < charArray.length);
			
			stringArray[stringIndex++] = new String(charArray).intern();
			
			// After a chunk, bufferIndex points at the char holding the next chunk's length. The
			// bufferIndex++ at the loop top then steps past it. Example: a 6-char chunk at 0–5
			// reads its next length from char 6, and that chunk starts at 7.
			if ((bufferIndex += max) < bufferStringLen) {
				max = buffer.charAt(bufferIndex);
				continue;
			}
			
			if (secondBuffer) {
				break;
			}
			
			// The second buffer is decoded with another key.
			buffer          = "";
			bufferStringLen = buffer.length();
			// The second buffer starts with a 27-char chunk and key 116; the mask cycle stays the
			// same.
			max             = 27;
			bufferIndex     = -1;
			key             = 116;
			secondBuffer    = true;
		}
		
		strings = stringArray;
	}
}
