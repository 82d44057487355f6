/*
 * Builds a form of five labelled spinners, each seeded from a static Settings7 field and bounded
 * by its own number model. A button's listener reads every spinner and writes count, fraction,
 * ratio and rate back into Settings7. Layout constraints and message keys come from the string
 * table the static initializer fills once at class load.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with spinners for editing values held in {@link Settings7}.
 */
public class OptionsPanel4 extends JPanel {

	private static final long serialVersionUID = 1L;


	private static final String[] strings;

	// decodes the string table used below
	static {
		String[] decoded = new String[19];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first part. Each later length is the character right after the previous
		// part, and the part starts one character further on.
		char partLength = '$';
		int pos = -1;
		int key = 77;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask repeats every seven characters within a part and is XORed with the
				// block key before being applied.
				switch (j % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 94;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			// Ends after the second block. After the first, the text, first length, position and
			// key are reset so the loop carries on with the second.
			if (lastBlock) {
				break;
			}
			// second block, decoded with another key
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\b';
			pos = -1;
			key = 38;
		}
		strings = decoded;
	}

	public OptionsPanel4() {

		setLayout(new MigLayout("", strings[1], strings[12]));

		JLabel label = new JLabel(SwingLocalizedString.getMessage(strings[16]));
		// Bounds are 3 to 10, step 1. SpinnerNumberModel throws IllegalArgumentException if the
		// stored count lies outside them.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Settings7.count, 3, 10, 1);
		JSpinner spinner=new JSpinner();
		spinner.setModel(spinnerModel);
		
		add(label, strings[17]);
		add(spinner, strings[9]);

		JLabel label1 = new JLabel(SwingLocalizedString.getMessage(strings[11]));
	     SpinnerNumberModel spinnerModel1=new SpinnerNumberModel(Settings7.fraction, 0.05D, 1, 0.05D);
	     JSpinner spinner1=new JSpinner();
	     spinner1.setModel(spinnerModel1);
			
			add(label1, strings[14]);
			add(spinner1, strings[15]);

		JLabel label2 = new JLabel(SwingLocalizedString.getMessage(strings[5]));
	     JSpinner spinner2=new JSpinner();
	     spinner2.setModel(new SpinnerNumberModel(Settings7.ratio, 0.1D, 1, 0.05D));
			add(label2, strings[2]);
			add(spinner2, strings[10]);

		JLabel label3 = new JLabel(SwingLocalizedString.getMessage(strings[18]));
	     JSpinner spinner3=new JSpinner();
	     spinner3.setModel(new SpinnerNumberModel(Settings7.steps, 1, 50, 1));
			add(label3, strings[7]);
			add(spinner3, strings[6]);

		JLabel label4 = new JLabel(SwingLocalizedString.getMessage(strings[0]));
	     JSpinner spinner4=new JSpinner();
	     // Shows the rate scaled by 1000, so 0.002 appears as 2.0, within 0 to 10 in steps of 0.5.
	     spinner4.setModel(new SpinnerNumberModel(Settings7.rate * 1000.0, 0, 10, 0.5D));
		add(label4, strings[13]);
		add(spinner4, strings[3]);

		JButton b = new JButton(SwingLocalizedString.getMessage(strings[8]));
		b.addActionListener(x -> {
					// The casts follow the number types of the models built above.
					int count=(Integer) spinner.getValue();
					double fraction=(Double) spinner1.getValue();
					double ratio=(Double) spinner2.getValue();
					int steps=(Integer)spinner3.getValue();
					// Reverses the display scaling, e.g. 2.0 becomes 0.002, before the narrowing
					// to float.
					double rate=(Double) spinner4.getValue()/1000;
					Settings7.count=count;
					Settings7.fraction=(float) fraction;
					Settings7.ratio=(float) ratio;
					Settings7.rate=(float) rate;
		});
		add(b, strings[4]);
	}
}
