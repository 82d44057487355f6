/*
 * Reacts to item changes on the host toolbar's layout toggle by relabelling the toggle and
 * clicking one of the split pane divider's buttons. When the toggle is selected it uses texts from
 * a string table built once in the static block and clicks the divider's first button. Otherwise
 * it shows the hide and show texts given at construction and clicks the second button. Any failure
 * is logged, not rethrown.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitPaneToggleListener extends ListenerBase {

	/**
	 * Becomes the toggle's label when the toggle is not selected.
	 */
	private final LocalizedString offText;
	/**
	 * Becomes the toggle's tooltip when the toggle is not selected.
	 */
	private final LocalizedString onText;
	final SplitPaneToolbar host;

    SplitPaneToggleListener(SplitPaneToolbar host, Object source, String name, Component component, LocalizedString hideText,
            LocalizedString showText) {
        super(source, name, component);
		this.host = host;
        this.offText = hideText;
        this.onText = showText;
	}

    private static final String[] strings;

    // decodes the string table, stored as length-prefixed chunks
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first chunk length is given here; each later length is the data character just
        // before its chunk.
        char chunkLength = '$';
        int offset = -1;
        while (true) {
            // Steps past the length character so the substring starts at the chunk itself.
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 28;
                        break;
                    case 1:
                        salt = 84;
                        break;
                    case 2:
                        salt = 94;
                        break;
                    case 3:
                        salt = 93;
                        break;
                    case 4:
                        salt = 114;
                        break;
                    case 5:
                        salt = 51;
                        break;
                    default:
                        salt = 124;
                        break;
                }
                // Each character is XORed with 82 combined with a salt picked by its position
                // modulo 7.
                chars[index] = (char) (chars[index] ^ (82 ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Read before any change; when the state is not zero, the selected branch does not return
		// and the unselected branch runs after it.
		boolean done = ButtonPanelBase.getState() == 0;
		try {
			if (host.layoutToggle.isSelected()) {
				// The cast only works when the split pane uses a BasicSplitPaneUI; otherwise the
				// exception is logged below.
				JButton btnDivider = ((JButton) ((BasicSplitPaneUI) host.getSplitPane().getUI()).getDivider().getComponent(0));
                LocalizedString text = LocalizedString.empty;
                LocalizedString tooltip = new LocalizedString(strings[0]);
				if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
                    // In touch-screen mode the label and tooltip share one text.
                    text = tooltip = new LocalizedString(strings[1]);
				}
				host.layoutToggle.setText(text.toString());
				host.layoutToggle.setToolTipText(tooltip.toString());
				btnDivider.doClick();
				if (done)
					return;
			}
			// The divider's second child button, which is clicked whenever this branch runs.
			JButton btnDivider = ((JButton) ((BasicSplitPaneUI) host.getSplitPane().getUI()).getDivider().getComponent(1));
			host.layoutToggle.setText(offText.toString());
			host.layoutToggle.setToolTipText(onText.toString());
			btnDivider.doClick();
		} catch (Exception ex) {
            Log.Logs.error(ex.getLocalizedMessage());
		}
	}
}
