package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class RadioChoiceDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyFilter {

	public JOptionPane getOptionPane() {
		return optionPane;
	}

	JOptionPane optionPane; 
	private boolean confirmed = false;
	private Object[] options = { 
			RadioChoiceDialog.labels[4],
			RadioChoiceDialog.labels[3] 
			};
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButtonMenuItem[] radioItems = null;
	public boolean isConfirmed() {
		return confirmed;
	}

	public int getSelectedIndex() {
		// when the flag is zero the first element is taken without checking hasMoreElements
		boolean checkFirst = FlagHolder.currentFlags() != 0;
		int index = 0;
		for (Enumeration e = this.buttonGroup.getElements(); (!checkFirst || e.hasMoreElements()); ++index) {
			checkFirst = true;
			AbstractButton button = (AbstractButton) e.nextElement();
			if (button.isSelected())
				return index;
		}
		return -1;
	}

	public RadioChoiceDialog(Window parentWindow, Component aComponent,
			String aTitle, String aBorderTitle, String[] aOptions,
			int selectedIndex) {
		super(parentWindow, Dialog.ModalityType.APPLICATION_MODAL);
		// when the flag is non-zero the first option is added without a bounds check
		boolean checkBounds = FlagHolder.secondaryFlags() == 0;
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setResizable(false);
		setTitle(aTitle);
		Dimension frameSize = null;
		if (aComponent != null)
			frameSize = aComponent.getSize();
		else
			frameSize = new Dimension(0, 0);
		if (frameSize != null)
			setLocationRelativeTo(aComponent);
		setBounds(frameSize.width / 2, frameSize.height / 2, 300, 300);
		JPanel p = new JPanel(new GridLayout(0, 1));
		TitledBorder optionBorder = BorderFactory
				.createTitledBorder(aBorderTitle);
		p.setBorder(optionBorder);
		for (int ii = 0; (!checkBounds || ii < aOptions.length); ++ii) {
			checkBounds = true;
			String plabel = aOptions[ii];
			JRadioButton button = new JRadioButton(plabel);
			p.add(button);
			buttonGroup.add(button);
			if (ii == selectedIndex)
				button.setSelected(true);
		}
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		optionPane = new JOptionPane(new JScrollPane(p),
				javax.swing.JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION, new ImageIcon(img), options,
				options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		
		addWindowListener(new ResetValueOnCloseNullableListener(this)); 	
		addComponentListener(new NullSafeShowListener(this));
		optionPane.addPropertyChangeListener(this);
		if (parentWindow != null) {
			setLocationRelativeTo(parentWindow);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (isVisible()
				&& (e.getSource() == optionPane)
				&& (RadioChoiceDialog.labels[11].equals(prop) || RadioChoiceDialog.labels[6]
						.equals(prop))) {
			Object value = optionPane.getValue();
			if ((value instanceof String) && (RadioChoiceDialog.labels[1].equals(
					(String) value))) {
				confirmed = true;
			}
			if (AppContext2.getDialogTracker() != null)
				AppContext2.getDialogTracker().unregister(this);
			setVisible(false);
		}
	}

	@Override
	public boolean accepts(KeyEvent event) {
		return isVisible();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && AppContext2.getDialogTracker() != null)
			AppContext2.getDialogTracker().register(this);
		if (AppContext2.getDialogTracker() != null)
			AppContext2.getDialogTracker().unregister(this);
		super.setVisible(visible);
	}

	public static void main(String[] args) {
		String title = RadioChoiceDialog.labels[0];
		String borderTitle = RadioChoiceDialog.labels[12];
		String[] options = new String[] {
				RadioChoiceDialog.labels[8],
				RadioChoiceDialog.labels[10],
				RadioChoiceDialog.labels[2],
				RadioChoiceDialog.labels[5] };
		RadioChoiceDialog dialog = new RadioChoiceDialog(null, null,
				title, borderTitle, options, 0);
		dialog.setVisible(true);
		if (!dialog.isConfirmed())
			return;
		int selectedIndex = dialog.getSelectedIndex();
		System.out.println(new StringBuilder(RadioChoiceDialog.labels[7]).append(selectedIndex)
				.toString());
	}

	private static final String okOption;

	private static final String cancelOption;

	private static final String[] labels;

	static {
		String[] values = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 60;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 22;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 11;
			secondPart = true;
		}
		labels = values;
		okOption = labels[1];
		cancelOption = labels[9];
	}
}
