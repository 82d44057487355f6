/*
 * Opens a window that passes each action command it receives to its handler. The constructor wires
 * component, focus and close listeners, sets the title and logo icon, and turns off default
 * closing. A static helper briefly raises a frame; it logs a warning when always-on-top is
 * unsupported or diagnostics are present.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;

public class CommandFrame extends FrameHolder implements ActionListener, KeyListener {
	private static final long serialVersionUID = 1L;

	AppContext5 commandHandler;

	static ResourceLocator2 resourceLoader;

	private static final String warningMessage;
	static {
		char[] chars = ""
				.toCharArray();
		int index = 0;
		// each character is XORed with a fixed key and a position-dependent mask
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 50;
				break;
			case 2:
				mask = 10;
				break;
			case 3:
				mask = 10;
				break;
			case 4:
				mask = 79;
				break;
			case 5:
				mask = 24;
				break;
			default:
				mask = 124;
				break;
			}
			// Each character is XORed with 35 combined with a mask picked by index mod 7, so the
			// masks repeat every seven characters.
			chars[index] = (char) (chars[index] ^ (35 ^ mask));
			index++;
		} while (index < chars.length);
		warningMessage = new String(chars).intern();
		resourceLoader = new ResourceLocator2();
	}

	public CommandFrame(AppContext5 handler, String title) {
		addComponentListener(new ComponentSyncAdapter(this, handler));

		addWindowFocusListener(new WindowFocusHandler2(this));

		setTitle(title);

		commandHandler = handler;
		// The same handler is also stored in the field inherited from FrameHolder.
		frame = handler;

		registerWindowListener();

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		setIconImage(toolkit.getImage(ResourceLocator2.getLogoUrl()));

		// Closing is left to the WindowCloseHandler registered above; the frame never closes
		// itself.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	public static void refreshAlwaysOnTop(JFrame frame) {
		Diagnostics[] diagnosticsArray = AppContext5.getDiagnostics();

		if (frame.isAlwaysOnTopSupported()) {
			// Setting true then false raises the window above others without leaving it pinned on
			// top.
			frame.setAlwaysOnTop(true);
			frame.setAlwaysOnTop(false);
			if (diagnosticsArray == null) {
				return;
			}
		}
		Log.Logs.warn(warningMessage);
	}

	private void registerWindowListener() {
		addWindowListener(new WindowCloseHandler(this));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();

		// The command string reaches the handler unchanged.
		commandHandler.dispatch(actionCommand);
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}
}
