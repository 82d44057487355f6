/*
 * Borderless, fixed-size dialog showing a message label above an indeterminate progress bar,
 * centred on its parent frame. Its title and message are the two entries that the static
 * initializer decodes into stringTable.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JProgressBar progressBar;

	public ProgressDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents()
	{
		this.progressBar = new JProgressBar();
		this.messageLabel = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(stringTable[1]);
		setResizable(false);
		// This must stay before pack, because setUndecorated throws once the dialog has become
		// displayable.
		setUndecorated(true);
		// Close requests from the window system are ignored, so the dialog goes away only when
		// code hides or disposes it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		this.progressBar.setIndeterminate(true);
		this.messageLabel.setText(stringTable[0]);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, a stretchable gap pushes the 352-pixel bar to the right edge, and the
		// label sits 155 pixels from the left.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.progressBar, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE).addContainerGap())
			.addGroup(layout.createSequentialGroup().addGap(155, 155, 155).addComponent(this.messageLabel).addContainerGap()));
		// Vertically: a 19-pixel gap, the label, an 18-pixel gap, then the bar at a fixed height
		// of 25.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(19, 19, 19).addComponent(this.messageLabel).addGap(18, 18, 18).addComponent(this.progressBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		
		pack();
	}
	
	private static final String[] stringTable;

	// Decodes the string table: length-prefixed chunks, each XORed with a rotating key
	static {
		String[] strings = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 112;
						break;
					case 1:
						key = 109;
						break;
					case 2:
						key = 82;
						break;
					case 3:
						key = 65;
						break;
					case 4:
						key = 31;
						break;
					case 5:
						key = 109;
						break;
					default:
						key = 94;
						break;
				}
				// The seed here is the constant 45. At index 0 the key is 112, so the mask is 45 ^
				// 112 = 93.
				chars[index] = (char) (chars[index] ^ (45 ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			// Unlike the other dialog, there is one source only, so the loop stops as soon as pos
			// runs past its end.
			break;
		}
		stringTable = strings;
	}
}
