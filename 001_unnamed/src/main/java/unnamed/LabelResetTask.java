package unnamed;

import java.util.TimerTask;

import javax.swing.JLabel;

class LabelResetTask extends TimerTask {

	private final JLabel label;
	final EffectLabel state;

	LabelResetTask(EffectLabel state, JLabel label) {
		super();

		this.state = state;
		this.label = label;
	}

	@Override
	public void run() {
		label.setText(state.lastText);
		if (state.lastText.equals("")) {
			// nothing new was shown since the last run: hide and restore the font
			label.setVisible(false);

			label.setFont(state.labelFont);

		} else {
			state.lastText = "";
		}

		label.setForeground(state.defaultColor);
		label.setBackground(state.accentColor);
		label.setOpaque(false);

	}
}
