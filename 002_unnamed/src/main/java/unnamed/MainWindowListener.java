/*
 * Owns the application's main JFrame through one lazily created shared instance. getFrame creates
 * the listener on first use, builds the frame if none exists and shows it. The same object listens
 * to the frame's window and focus events. It adds one key filter to the current AppContext2 when
 * the window opens, activates or gains focus, and removes it when the window deactivates, loses
 * focus or closes. Closing also disposes the frame and drops the reference, so the next getFrame
 * builds a fresh one.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class MainWindowListener extends WindowAdapter {

	// window listener singleton to keep track of window state
	private JFrame frame = null;
	/**
	 * The same filter object is registered and unregistered on every focus change, so each removal
	 * targets exactly what was added.
	 */
	private KeyFilter eventFilter = KeyFilter.forConstant(true);
	private static MainWindowListener instance = null;

	private static final String[] strings;

	// unpacks the encoded strings: each segment is preceded by its length
	static {
		// Each length-prefixed segment yields one string. Index 0 is used as the icon path and
		// index 1 as the localization key for the frame title.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '4';
		int start = -1;
		while (true) {
			start++;
			char[] chars = packed.substring(start, start + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 7;
					break;
				case 4:
					key = 97;
					break;
				case 5:
					key = 77;
					break;
				default:
					key = 34;
					break;
				}
				chars[index] = (char) (chars[index] ^ (38 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((start += segmentLength) < packedLength) {
				segmentLength = packed.charAt(start);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	///////////////////////////////////////////////////////////

	public static JFrame getFrame() {
		if (instance == null)
			instance = new MainWindowListener();
		return instance.showFrame();
	}
	/**
	 * Returns null until getFrame has run at least once.
	 */
	public static MainWindowListener getInstance(){
		return instance;
	}

	private JFrame showFrame() {

		// Setup runs only when no frame exists; an existing frame is simply made visible again.
		if (frame == null) {
			frame = new JFrame(SwingLocalizedMessage.getLocalString(strings[1]));
			frame.setSize(700, 800);
			// Registering as both window and focus listener delivers gain/lose focus events as
			// well as activate/deactivate events.
			frame.addWindowListener(this);
			frame.addWindowFocusListener(this);
			ImageIcon icon = new ImageIcon(strings[0]);
			frame.setIconImage(icon.getImage());
		}

		frame.setVisible(true);

		return frame;

	}

	///////////////////////////////////////////////////////////

	@Override
	public void windowGainedFocus(WindowEvent e) {
		AppContext2.current().addListener(eventFilter);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		AppContext2.current().addListener(eventFilter);
	}

	@Override
	public void windowActivated(WindowEvent e) {
		AppContext2.current().addListener(eventFilter);
	}
	@Override
	public void windowLostFocus(WindowEvent e) {
		AppContext2.current().removeListener(eventFilter);
	}

	@Override
	public void windowClosing(WindowEvent e) {
		AppContext2.current().removeListener(eventFilter);
		// Clearing the field after dispose keeps getFrame from reusing a disposed frame.
		frame.dispose();
		frame = null;
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		AppContext2.current().removeListener(eventFilter);
	}

}
