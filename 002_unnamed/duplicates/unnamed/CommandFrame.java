/*
 * A Swing frame that hands every action command to its AppContext9 through handleCommand and
 * ignores key events. Construction wires resize, focus and close listeners and sets the icon. The
 * static bringToFront raises any frame by briefly toggling always-on-top.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;

/**
 * Frame that passes its action commands on to the application context.
 */
public class CommandFrame extends JFrame implements ActionListener, KeyListener {
	private static final long serialVersionUID = 1L;
	AppContext9 context = null;
	static ResourceLocator resources;
	
	private static final String ALWAYS_ON_TOP_WARNING;

	// decode the packed warning text
	static {
		char[] chars = "".toCharArray();
		int[] mask = {7, 66, 17, 56, 97, 78, 122};
		int index = 0;
		do {
			chars[index] ^= 50 ^ mask[index % 7];
			index++;
		} while (index < chars.length);
		ALWAYS_ON_TOP_WARNING = new String(chars).intern();
		resources = new ResourceLocator();
	}
	
	public CommandFrame(AppContext9 context, String title) {
		this.addComponentListener(new FrameResizeListener(this, context));
		this.addWindowFocusListener(new FocusRefreshListener(this));

		this.setTitle(title);
		this.context = context;
		installWindowListener();
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getIconUrl()));
		// Closing the window does nothing by itself; any reaction to a close request comes from
		// the listeners registered above, such as the one from installWindowListener.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public static void bringToFront(JFrame frame){
		int[] flags = AppContext9.getStateFlags();

		if (frame.isAlwaysOnTopSupported()) {
			// Turning always-on-top on and straight off lifts the frame above other windows
			// without leaving it pinned there.
			frame.setAlwaysOnTop(true);
			frame.setAlwaysOnTop(false);

			if (null == flags) {
				return;
			}
		}
		// Reached when always-on-top is unsupported, or when it is supported and the state flags
		// are non-null.
		Log.logger.warn(ALWAYS_ON_TOP_WARNING);

	}

	private void installWindowListener() {
		AlertOnCloseListener wl = new AlertOnCloseListener(this);
		this.addWindowListener(wl);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		context.handleCommand(command);
	}
	public void keyPressed(KeyEvent event)
	{
	}
	
	public void keyReleased(KeyEvent e){
	}

	public void keyTyped(KeyEvent event) {
	}
}
