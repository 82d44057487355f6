package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class DetailDialog extends JDialog {

	public static final Dimension compactSize = new Dimension(350, 100);
	public static final Dimension expandedSize = new Dimension(350, 250);
	public static final Dimension collapsedSize = new Dimension(350, 100);
	public static final Dimension maxSize = new Dimension(800, 600);
	public static final Dimension preferredSize = new Dimension(350, 80);

	private JScrollPane detailScroll;
	private JTextArea detailArea;
	ActionListener escListener = e -> setVisible(false);

	public DetailDialog(String title, String shortText, String longText,
			Window parentWindow) {
		super(parentWindow, Dialog.ModalityType.APPLICATION_MODAL);
		// a zero flag clears the texts again after they are set
		boolean keepText = FlagHolder.currentFlags() != 0;

		if (parentWindow != null) {
			setLocationRelativeTo(parentWindow);
		}

		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0);

		rootPane.registerKeyboardAction(escListener, escapeKeyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setMinimumSize(compactSize);
		setTitle(title);
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		if (shortText != null) {
			textArea.setText(shortText);
			if (!keepText)
				textArea.setText("");
		} else
			textArea.setText("");

		JButton closeButton = new JButton(labels[0]);
		JButton btnDetails = new JButton(labels[3]);
		JPanel bntPane = new JPanel();
		bntPane.add(closeButton);
		bntPane.add(btnDetails);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(textArea, labels[9]);
		topPanel.add(bntPane, labels[4]);
		getContentPane().add(topPanel, labels[10]);
		detailScroll = new JScrollPane();
		getContentPane().add(detailScroll, labels[12]);
		detailArea = new JTextArea();
		detailArea.setEditable(false);
		if (longText != null) {
			detailArea.setText(longText);
			if (!keepText)
				detailArea.setText("");
		} else
			detailArea.setText("");

		detailScroll.setViewportView(detailArea);
		detailScroll.setVisible(false);
		closeButton.addActionListener(actionEvent -> {setVisible(false);});
		btnDetails.addActionListener(actionEvent -> {
			int flags = FlagHolder.currentFlags();
			boolean collapsed = false;
			if (detailScroll.isVisible()) {
				detailScroll.setVisible(false);
				btnDetails.setText(labels[5]);
				setMinimumSize(collapsedSize);
				collapsed = flags != 0;
			}
			if (!collapsed) {
				detailScroll.setVisible(true);
				btnDetails.setText(labels[6]);
				setMinimumSize(expandedSize);
				setMaximumSize(maxSize);
			}
			setPreferredSize(preferredSize);
			revalidate();
			repaint();
			pack();
		});

		resetCaret();
	}

	public void resetCaret() {
		detailArea.setCaretPosition(0);
	}

	public void saveToFile(final String filename) {
		FlagHolder.currentFlags();
		Path path = AppContext.getInstance().getWorkingPath();
		Path oPath = path.getParent();

		Date date = new Date();
		String strDate = new SimpleDateFormat(labels[2]).format(date)
				.replace("", "").replace("", "");
		String nam = filename + "" + strDate
				+ ReportExporter.lengthFormat.getSuffix();

		try (PrintWriter pw = new PrintWriter(new FileWriter(
				oPath.resolve(nam).toFile(), true))) {
			pw.println(detailArea.getText());
			pw.flush();
		}

		catch (IOException ex) {
			Log.logger.error(labels[11] + ex.getMessage());
			Log.logger.error(Log.stackTraceText(ex));
		}
	}

	public static void main(String[] args) {
		String title = labels[1];
		String tex = labels[8];
		String dat = labels[7];
		DetailDialog dl = new DetailDialog(title, tex, dat, null);
		dl.setVisible(true);
	}

	private static final String[] labels;

	static {
		String[] values = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 100;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 51;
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
			chunkLength = ',';
			pos = -1;
			key = 62;
			secondPart = true;
		}
		labels = values;
	}
}
