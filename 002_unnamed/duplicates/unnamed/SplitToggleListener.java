package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Follows the split toggle of the split view bar: selected, the split pane's divider shows the
 * second view (its first one-touch button is clicked); deselected, the second view is hidden
 * again and the toggle takes back its own text and tool tip.
 */
class SplitToggleListener extends ListenerBase {

	private final LocalizedMessage offText;
	private final LocalizedMessage onText;
	final SplitViewToolBar host;

	SplitToggleListener(SplitViewToolBar host, Object source, String name, Component component,
			LocalizedMessage hideText, LocalizedMessage showText) {
		super(source, name, component);
		this.host = host;
		this.offText = hideText;
		this.onText = showText;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// Exceptions here, such as a split pane UI that is not BasicSplitPaneUI or a divider
			// without these buttons, are caught below and only logged.
			BasicSplitPaneUI ui = (BasicSplitPaneUI) host.getSplitPane().getUI();
			if (host.modeToggle.isSelected()) {
				// Divider child 0 is the one-touch button that brings the second view in; child 1
				// hides it again.
				JButton showButton = (JButton) ui.getDivider().getComponent(0);
				// Without touch screen the selected toggle shows no text.
				host.modeToggle.setText(FeatureFlags2.TOUCH_SCREEN.isEnabled() ? onText.toString() : "");
				host.modeToggle.setToolTipText(onText.toString());
				showButton.doClick();
				// Returns so the hide branch below does not also run.
				return;
			}
			JButton hideButton = (JButton) ui.getDivider().getComponent(1);
			host.modeToggle.setText(offText.toString());
			host.modeToggle.setToolTipText(onText.toString());
			hideButton.doClick();
		} catch (Exception ex) {
			Log.Logs.error(ex.getLocalizedMessage());
		}
	}
}
