package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class TextViewDialog extends JDialog implements KeyFilter {
	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane;
	private JTextArea textArea;
	private ActionListener escapeAction = e -> dispose();

	public TextViewDialog(Window owner, String title, String text, String message) {
		super(owner, Dialog.ModalityType.MODELESS);
		Counter2[] counters = CounterHolder.getCounters();

		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setTitle(CollectionUtil.isEmpty(title) ? texts[9] : title);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.rootPane.registerKeyboardAction(this.escapeAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		Toolkit kit = Toolkit.getDefaultToolkit();
		setIconImage(kit.getImage(KeyEntryDialog.class.getResource(texts[11])));
		getContentPane().setLayout(new MigLayout(texts[0], texts[23], texts[10]));
		JPanel panel = new JPanel();
		getContentPane().add(panel, texts[6]);
		panel.setLayout(new MigLayout("", texts[3], texts[5]));
		JLabel label = new JLabel(texts[17]);
		label.setFont(new Font(texts[8], Font.BOLD, 12));
		label.setText(texts[24] + text);
		panel.add(label, texts[13]);
		this.scrollPane = new JScrollPane();
		getContentPane().add(this.scrollPane, texts[14]);
		this.textArea = new JTextArea();
		this.textArea.setLineWrap(true);
		this.textArea.setEditable(false);
		this.textArea.setText(message);
		this.scrollPane.setViewportView(this.textArea);
		buildButtons(message);
		scrollToTop();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(100, 800));
		setLocationRelativeTo(owner);
		if (Counter2.getCount() == 0)
			CounterHolder.setCounters(new Counter2[1]);
	}


	private void buildButtons(String message) {
		JPanel panel = new JPanel();
		getContentPane().add(panel, texts[2]);
		Counter2[] counters = CounterHolder.getCounters();

		panel.setLayout(new MigLayout(texts[22], texts[1], texts[26]));
		JButton copyButton = new JButton(LocalizedMessage.format(texts[21], new Object[0]));
		panel.add(copyButton, texts[12]);
		Counter2[] counterCopy = counters;

		copyButton.setToolTipText(texts[18]);
		copyButton.addActionListener(e -> {
			try {
				StringSelection selection = new StringSelection(message);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
			} catch (Exception exception) {
				Log.errors.error(texts[15]);
			}
		});
		JButton openFileButton = new JButton(LocalizedMessage.format(texts[27], new Object[0]));
		panel.add(openFileButton, texts[7]);
		JButton openFolderButton = new JButton(LocalizedMessage.format(texts[19], new Object[0]));
		panel.add(openFolderButton, texts[20]);
		File[] files = Log.listRecentFiles(Log.logDirectory, 1);

		fileListeners:
		{
			if (files.length == 0) {
				openFileButton.setEnabled(false);
				openFolderButton.setEnabled(false);
				if (counterCopy == null)
					break fileListeners;
			}
			openFileButton.addActionListener(e -> Cleanup.open(files[0]));
			openFolderButton.addActionListener(e -> Cleanup.open(files[0].getParentFile()));
		}
		JButton closeButton = new JButton(LocalizedMessage.format(texts[25], new Object[0]));
		panel.add(closeButton, texts[16]);
		closeButton.addActionListener(e -> setVisible(false));
	}

	public void scrollToTop() {
		this.textArea.setCaretPosition(0);
	}

	@Override
	public void dispose() {
		AppContext3 context = AppContext3.getCurrent();
		if (context != null)
			context.unregister(this);
		super.dispose();
	}

	@Override
	public void setVisible(boolean b) {
		AppContext3 context = AppContext3.getCurrent();
		if (context != null)
			context.register(this);
		super.setVisible(b);
	}

	@Override
	public boolean accepts(KeyEvent e) {
		return isActive();
	}

	private static final String key;
	private static final String[] texts;

	static {
		String[] strings = new String[28];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0006';
		int offset = -1;
		outer:
		while (true) {
			int xorKey = 62;
			offset++;
			String part = encoded.substring(offset, offset + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				// each character is XORed with the key and a seven-entry table
				do {
					int mask;
					switch (index % 7) {
						case 0 : {
							mask = 109;
							break;
						}
						case 1 : {
							mask = 64;
							break;
						}
						case 2 : {
							mask = 98;
							break;
						}
						case 3 : {
							mask = 35;
							break;
						}
						case 4 : {
							mask = 88;
							break;
						}
						case 5 : {
							mask = 3;
							break;
						}
						default: {
							mask = 3;
							break;
						}
					}
					chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0 :
						strings[count++] = value;
						if ((offset += partLength) < encodedLength) {
							partLength = encoded.charAt(offset);
							break;
						}
						texts = strings;
						key = TextViewDialog.texts[4];
						break outer;
					default :
						strings[count++] = value;
						if ((offset += partLength) < encodedLength) {
							partLength = encoded.charAt(offset);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						partLength = '\u0002';
						offset = -1;
						break;
				}
				xorKey = 10;
				offset++;
				part = encoded.substring(offset, offset + partLength);
				mode = 0;
			}
		}
	}

}
