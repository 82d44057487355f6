/*
 * Shows a closable frame with a read-only, transparent text pane at the top of a BorderLayout, an
 * editable text area and a button whose clicks go to a CommandListener. setMessage puts caller
 * text into the pane between two table entries.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

/**
 * A frame with a read-only text pane, a text area and a button.
 */

public class MessageFrame extends JFrame {
	private JPanel contentPanel;
	private JTextPane textPane;
	private static final String[] strings;

	// Decodes the string table used by this frame.
	static {
		// Same scheme as the other frames: chunks XORed with key ^ a seven-step cycling mask, with
		// each chunk's length stored inline, then a second block.
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 9;
		int key = 25;
		boolean lastPart = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 126;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// continue with the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = 14;
			key = 90;
			offset = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Launches the application.
	 */

	public static void main(String[] args) {
		EventQueue.invokeLater(new MainWindowLauncher());
	}

	/**
	 * Builds user interface.
	 */

	public MessageFrame() {
		// Closing this frame ends the whole JVM, not just the window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);

		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPanel);

		textPane = new JTextPane();
		textPane.setContentType(strings[0]);
		textPane.setEditable(false);
		// Non-opaque, so the panel's background shows through the pane.
		textPane.setOpaque(false);
		contentPanel.add(textPane, strings[2]);

		JTextArea textArea = new JTextArea();
		contentPanel.add(textArea, strings[3]);

		JButton btnNewButton = new JButton(strings[1]);
		btnNewButton.addActionListener(new CommandListener(this));
		contentPanel.add(btnNewButton, strings[4]);
	}

	/**
	 * Set message text.
	 * 
	 * @param message the message text.
	 */

	public void setMessage(String message) {
		// Caps the pane's maximum size at 100×50 on every call, before the wrapped message
		// replaces the previous text.
		textPane.setMaximumSize(new Dimension(100, 50));
		textPane.setText(strings[6] + message + strings[5]);
	}
}
