/*
 * Builds a Swing panel that shows one text label in an inner MigLayout panel, next to a disabled,
 * hidden icon button, taking its layout constraints, font name and icon keys from a string table
 * that the static initializer fills once per class load. The constructor reads the shared profile
 * name from ColorSwitchPanel and calls Diagnostics.run only when that name is null. Callers change
 * the shown text through setValueText.
 */
package unnamed;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String sectionTitle;

	// Text size
	private static final int fontSize = 11;

	private static final String[] strings;

	private ProgressPanel controller = null;

	private AppContext4 context = null;

	private JPanel contentPanel;

	private EffectLabel valueLabel;

	public ProgressPanel getController() {
		return controller;
	}

	public EffectLabel getValueLabel() {
		return valueLabel;
	}

	public void setValueText(String text) {
		valueLabel.setText(text);
	}

	public void setContext(AppContext4 context) {
		this.context = context;
	}

	public InfoPanel(AppContext4 context) {
		this.context = context;
		setLayout(new MigLayout(strings[3], strings[4], strings[5]));
		contentPanel = new JPanel();
		String name = ColorSwitchPanel.getProfileName();
		add(contentPanel, strings[11]);
		contentPanel.setLayout(new MigLayout(strings[1], strings[8], strings[2]));
		valueLabel = new EffectLabel("");
		valueLabel.setLabelFont(new Font(strings[12], Font.PLAIN, fontSize));
		contentPanel.add(valueLabel, strings[9]);
		JButton button = new JButton("");
		// The button stays inert: it is neither enabled nor visible, and its listener does
		// nothing.
		button.setEnabled(false);
		button.setVisible(false);
		button.setSize(30, 50);
		button.setIcon(IconLoader.loadIcon(strings[0], strings[7], 12));
		contentPanel.add(button, strings[6]);
		button.addActionListener(event -> {
		});
		if (name == null) {
			// The array passed here holds three null entries.
			Diagnostics.run(new String[3]);
		}
		
	}

	static {
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0010';
		int position = -1;
		int key = 22;
		boolean secondPart = false;
		// Each part is preceded by its length and masked with the key and a rotating value
		while (true) {
			position++;
			// Because position was just advanced past the length char, this takes the partLength
			// chars that follow it.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 98;
					break;
				}
				// The mask cycles with period 7 over the char index, and XOR with the same key ^
				// mask value undoes itself.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// When the first source runs out, the loop restarts once on a second source with its
			// own first length and key, and secondPart stops it after that.
			data = "";
			dataLength = data.length();
			partLength = '$';
			position = -1;
			key = 34;
			secondPart = true;
		}
		strings = decoded;
		// Set only after the table is complete, so index 10 is already filled.
		sectionTitle = strings[10];
	}
}
