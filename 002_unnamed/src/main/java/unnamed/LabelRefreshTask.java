/*
 * Timer task that copies the EffectLabel's pending text into a JLabel and hides the label when
 * that text is empty. It clears the pending text and resets the label's colors and opacity.
 */
package unnamed;

import java.util.TimerTask;

import javax.swing.JLabel;

class LabelRefreshTask extends TimerTask {
	final EffectLabel state;
	private final JLabel label;
	LabelRefreshTask(EffectLabel state, JLabel label) {
		super();
		this.state = state;
		this.label = label;
	}
	@Override
	public void run() {
		Counter2[] counters = FileUtils2.getCounters();
		label.setText(state.lastText);
		// Shown text is cleared afterwards, so it appears for one run unless it is set again.
		if (state.lastText.equals("")) {
			label.setVisible(false);
			label.setFont(state.labelFont);
			if (counters == null) {
				state.lastText = "";
			}
		} else {
			state.lastText = "";
		}
		label.setForeground(state.defaultColor);
		label.setBackground(state.accentColor);
		label.setOpaque(false);
	}
}
