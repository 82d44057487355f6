package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This class provides a progress indicator panel. It has three components: (1) a progress bar; (2) a button; and (3) a
 * label. These parts can all be turned on/off using the setPartsVisible method.
 */
public class ProgressPanel extends JPanel implements ActionListener, PropertyChangeListener {

	private JLabel label;

	private JProgressBar progressBar;

	private boolean disposeOnClose = false;

	private float progress = 0.0f;

	/* ---------- components of the panel ---------- */

	private JButton cancelButton;

	boolean cancelled = false;

	/**
	 * set to true to dispose of the parent window when this panel closes
	 * 
	 * @param flag true to dispose of the parent frame
	 */
	public void setDisposeOnClose(boolean flag) {
		disposeOnClose = flag;
	}

	/**
	 * Return the progress bar component
	 */
	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Return the button component
	 */
	public JButton getButton() {
		return cancelButton;
	}

	/**
	 * Return the label component
	 */
	public JLabel getLabel() {
		return label;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Set the action to be performed by the cancel button.
	 */
	public void setButtonAction(Action a) {
		if (cancelButton == null) return;

		String label = cancelButton.getText();
		String tip = cancelButton.getToolTipText();
		Icon icon = cancelButton.getIcon();

		cancelButton.setAction(a);

		if (icon != null) {
			cancelButton.setIcon(icon);
		}
	}

	/**
	 * Set parts visible or not
	 * 
	 * @param visible true to make all components visible
	 */
	public void setComponentsVisible(boolean visible) {
		if (progressBar != null) progressBar.setVisible(visible);
		if (cancelButton != null) cancelButton.setVisible(visible);
		if (label != null) label.setVisible(visible);
		validate();
	}

	/**
	 * Update the UI elements of the panel
	 * 
	 * @param progressBarVisible true to show the progress bar
	 * @param cancelButtonVisible true to show the cancel button
	 * @param labelVisible true to show the label
	 * @param message the message to show in the label
	 * @param progressBarValue the value to show in the progress bar
	 */
	public void update(boolean progressBarVisible, boolean cancelButtonVisible, boolean labelVisible, String message, int progressBarValue) {
		progress = progressBarValue;

		if (progressBar != null) {
			progressBar.setVisible(progressBarVisible);
			progressBar.setValue(progressBarValue);
		}

		if (cancelButton != null) {
			cancelButton.setVisible(cancelButtonVisible);
		}

		if (label != null) {
			label.setText(message);
			label.setVisible(labelVisible);
		}

		validate();
	}

	/**
	 * Set the label text
	 * 
	 * @param msg the new label text
	 */
	public void setLabelText(String msg) {
		label.setText(msg);
	}

	/**
	 * Set the label visible
	 * 
	 * @param visible true to make the label visible
	 */
	public void setLabelVisible(boolean visible) {
		label.setVisible(visible);
	}

	/*---------- setup ---------- */

	/** create a new Progress Panel with a cancel button */
	public ProgressPanel() {
		this(true);
	}

	/**
	 * create a new Progress Panel
	 * 
	 * @param showCancelButton true to make the panel have a cancel button
	 */
	@SuppressWarnings("unused")
	public ProgressPanel(boolean showCancelButton) {

		String labelConstraints = "";
		if (!showCancelButton) {
			labelConstraints = strings[4];
		}

		// content panel
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		label = new JLabel(strings[2], SwingConstants.RIGHT);
		this.add(label);
		label.setVisible(false);

		progressBar = new JProgressBar(0, 100);
		setProgressValue(0);
		progressBar.setStringPainted(true);
		progressBar.setForeground(ColorPalette.gold);
		UIManager.put(strings[6], Color.black);
		UIManager.put(strings[5], Color.black);
		progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
		this.add(progressBar);

		cancelButton = new JButton();
		ImageIcon cancelIcon = ImageIcons.loadIcon(strings[1], strings[3], 12);
		cancelButton.setIcon(cancelIcon);
		cancelButton.setVisible(false);
		this.add(cancelButton);
		setButtonAction(new SetFlagAction(this, ""));
		setOpaque(true);
		validate();
	}

	/**
	 * close this panel and optionally dispose the window
	 */
	public void close() {
		this.setCursor(null);
		if (disposeOnClose) {
			UiStyles.toFrame(this).dispose();
		}
	}

	/**
	 * add some value to the progress ratio
	 * 
	 * @param amt the added value
	 */
	public void addProgress(float amt) {
		synchronized (this) {
			progress += amt;
			progressBar.setValue((int) progress);
		}
	}

	/**
	 * set the progress ratio
	 * 
	 * @param ratio the new value
	 */
	public void setProgress(float ratio) {
		synchronized (this) {
			progress = ratio;
			progressBar.setValue((int) progress);
		}
	}

	/**
	 * set the progress ratio
	 * 
	 * @param ratio the new value
	 */
	public void setProgressValue(int ratio) {
		synchronized (this) {
			progress = ratio;
			progressBar.setValue((int) progress);
		}
	}

	/**
	 * set the progress ratio as a percentage of a count
	 * 
	 * @param i the completed count
	 * @param max the total count
	 */
	public void setProgressRatio(long i, long max) {
		int ratio = (int) (100.0 * i / max);
		synchronized (this) {
			progress = ratio;
			progressBar.setValue((int) progress);
		}
	}

	/**
	 * @return the progress ratio
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * respond to property changes
	 * 
	 * @param evt the event object that describes the changes that occurred
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (strings[0].equals(evt.getPropertyName())) {
			int progress = (Integer) evt.getNewValue();
			setProgressValue(progress);
		}
	}

	/**
	 * ignores action events
	 * 
	 * @param evt the event object that describes the event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {}

	/**
	 * set the progress bar to indeterminate mode
	 * 
	 * @param flag true for indeterminate
	 */
	public void setIndeterminate(boolean flag) {
		progressBar.setIndeterminate(flag);
	}

	/**
	 * set this component visible
	 * 
	 * @param flag true to make this visible
	 */
	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		progressBar.setVisible(flag);
		this.validate();
	}

	/**
	 * set the visibility of this panel and of each of its parts
	 */
	public void setPartsVisible(boolean bar, boolean button, boolean label) {
		super.setVisible(bar || button || label);
		if (progressBar != null) progressBar.setVisible(bar);
		if (cancelButton != null) cancelButton.setVisible(button);
		if (this.label != null) this.label.setVisible(label);
		this.validate();
	}

	/**
	 * return true if the cancel button was clicked
	 * 
	 * @param panel the ProgressPanel component access
	 * @return true if the panel exists and the cancel flag is true
	 */
	public static boolean wasCancelled(ProgressPanel panel) {
		boolean result = panel != null && panel.isCancelled();
		return result;
	}

	/**
	 * reset and show a Progress Panel
	 * 
	 * @param panel the panel to change
	 * @param text the panel's label
	 * @param max the progress value to start from
	 */
	public static void start(ProgressPanel panel, String text, double max) {
		if (panel != null) {
			panel.cancelled = false;
			panel.update(true, true, true, text, 0);
			setProgressTo(panel, max);
		}
	}

	/**
	 * hide a Progress Panel
	 * 
	 * @param panel the panel to change
	 */
	public static void hide(ProgressPanel panel) {
		if (panel != null) {
			panel.setComponentsVisible(false);
		}
	}

	/**
	 * advance a Progress Panel
	 * 
	 * @param panel the panel to change
	 * @param step the progress increment
	 */
	public static void advance(ProgressPanel panel, double step) {
		if (panel != null) {
			panel.addProgress((float) step);
		}
	}

	/**
	 * set the progress of a Progress Panel
	 * 
	 * @param panel the panel to change
	 * @param value the new progress value
	 */
	public static void setProgressTo(ProgressPanel panel, double value) {
		if (panel != null) {
			panel.setProgressValue((int) value);
		}
	}

	/**
	 * get the progress of a Progress Panel
	 * 
	 * @param panel the panel to use
	 * @return the current value
	 */
	public static double progressOf(ProgressPanel panel) {
		double result = panel != null ? panel.getProgress() : 0;
		return result;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\b';
		int position = -1;
		int key = 83;
		boolean lastPool = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each character is masked with the pool key and a 7-step pattern
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 13;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPool) {
				break;
			}
			// continue with the second packed pool
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001f';
			position = -1;
			key = 110;
			lastPool = true;
		}

		strings = decoded;
	}

}
