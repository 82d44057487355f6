/*
 * Builds one progress entry as a Swing panel with a title, a wrapping message area, a progress
 * bar, an action button and, once details exist, a details button, and serves it through
 * DataSource2. Message, title and non-null progress changes each end in requestRefresh, which asks
 * the ElementFactory host to refresh. Removal is handed to the host as well. Fixed texts and
 * layout constraints come from the labels array that the static initializer fills before any
 * instance exists.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ProgressCard implements DataSource2 {

	public static final int MAX_TEXT_LENGTH = 65;
	/**
	 * Backs the DataSource2 item list. The constructor seeds it with one entry, and each remove
	 * call drops only the first matching occurrence.
	 */
	private List<String> items = new ArrayList<>();
	/**
	 * Set by resetTimer, which the constructor calls, so elapsed time counts from construction
	 * until the next reset.
	 */
	protected long startTime;
	@NonNull
	private ElementFactory host;
	/** Dodatkowe informacje wyświetlane w oknie szczegółów. */
	@Nullable2
	private MultiValueStore details;
	private JPanel panel = new JPanel();
	@NonNull
	private final ProgressPanel progressBar;
	private JTextArea messageArea;
	private static final ItemKind2 kind;
	// Dekoduje zaszyfrowane napisy zapisane w dwóch ciągach.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 26;
		int seed = 45;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 25;
					break;
				case 4:
					key = 97;
					break;
				case 5:
					key = 104;
					break;
				default:
					key = 79;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			} while (++i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 8;
				seed = 110;
				pos = -1;
			} else {
				break;
			}
		}
		// labels is declared further down but assigned here. The constructor, layoutFor and the
		// details button read fixed indexes of it.
		labels = decoded;
		kind = ItemKind2.PROGRESSBAR;
	}
	/**
	 * Minus one means no index has been set yet. getIndex maps any negative value to -1.
	 */
	private int index = -1;
	private JButton actionButton;
	@Nullable2
	private JButton detailsButton;
	private JLabel titleLabel;

	private static final String[] labels;

	public ElementFactory getHost() {
		return host;
	}

	@Override
	@Nullable2
	public MultiValueStore getExtraContent() {
		return details;
	}

	public ProgressCard(ElementFactory host) {
		titleLabel = new JLabel(labels[8]);
		this.host = host;
		items.add(labels[3]);
		Box hbox = Box.createHorizontalBox();
		hbox.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		hbox.add(titleLabel);
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setMinimumSize(new Dimension(300, 0));
		messageArea.setWrapStyleWord(true);
		messageArea.setText(labels[4]);
		messageArea.setOpaque(false);
		progressBar = new ProgressPanel();
		panel.setLayout(new MigLayout("", labels[0], labels[9]));
		panel.add(hbox, labels[5]);
		actionButton = new JButton();
		panel.add(actionButton, labels[12]);
		// The host builds the listener for this card, so the ElementFactory decides what the
		// action button does.
		actionButton.addActionListener(host.createListener(this));
		panel.add(messageArea, labels[10]);
		panel.add(progressBar, labels[7]);
		resetTimer();
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		return index < 0 ? -1 : index;
	}

	@Override
	public String getTitle() {
		return titleLabel.getText();
	}

	@Override
	public ItemKind2 getKind() {
		return kind;
	}

	@Override
	public void setMessage(@Nullable2 String text) {
		// A null message clears the text area instead of passing null to it.
		if (text == null) {
			text = "";
		}
		messageArea.setText(text);
		requestRefresh();
	}

	@Override
	public void setTitle(String text) {
		// Overlong titles keep MAX_TEXT_LENGTH - 1 characters, so a 70-character title becomes its
		// first 64.
		if (text.length() > MAX_TEXT_LENGTH) {
			text = text.substring(0, MAX_TEXT_LENGTH - 1);
		}
		titleLabel.setText(text);
		requestRefresh();
	}

	@Override
	public boolean setProgress(@Nullable2 Float value) {
		// Null is rejected with no change and no refresh, and the call returns false. Every other
		// value returns true.
		if (value == null) {
			return false;
		}
		// Negative values hide the bar but are still passed to it, so getProgress can report them.
		if (value < 0f) {
			this.progressBar.setVisible(false);
			this.progressBar.setProgress(value);
			requestRefresh();
			return true;
		}
		// Values of 100 or more are clamped, e.g. 150 becomes 100, and hide the bar. Values from 0
		// up to just below 100 show it.
		if (value >= 100f) {
			value = 100f;
			progressBar.setVisible(false);
			progressBar.setProgress(value);
			requestRefresh();
		} else {
			progressBar.setVisible(true);
			progressBar.setProgress(value);
			requestRefresh();
		}
		return true;
	}

	@Override
	public float getProgress() {
		return this.progressBar.getProgress();
	}

	@Override
	public void reset() {
		// The interface's default reset runs first. After that, the details button is shown only
		// while a details store exists and is non-empty.
		DataSource2.super.reset();
		progressBar.setVisible(false);
		if (detailsButton != null && getExtraContent() != null) {
			detailsButton.setVisible(getExtraContent().isEmpty() == false);
		}
	}

	@Override
	public JPanel layoutFor(ButtonState state) {
		// LIST gives the action button an icon and HOVER removes it. Both clear the button's text,
		// and other states leave the button unchanged.
		switch (state) {
		case LIST:
			getActionButton().setText("");
			getActionButton().setIcon(
					ImageIcons.loadIcon(
							labels[2],
							labels[1],
							16));
			break;
		case HOVER:
			getActionButton().setText("");
			getActionButton().setIcon(null);
			break;
		}
		panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(1, 5, 0, 5)));
		panel.getPreferredSize();
		// Width is the state's width minus 2 and height is the panel's preferred height, so the
		// panel cannot grow taller than its content.
		panel.setMaximumSize(new Dimension(state.width() - 2, (int) panel.getPreferredSize().getHeight()));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return panel;
	}

	@Override
	public void requestRefresh() {
		host.refresh();
	}

	@Override
	public AbstractButton getActionButton() {
		return actionButton;
	}

	@Override
	public List<String> getItems() {
		return items;
	}

	@Override
	public void addItem(String label) {
		items.add(label);
	}

	@Override
	public void addItems(String[] labels) {
		for (String label : labels) {
			items.add(label);
		}
	}

	@Override
	public void removeItem(String label) {
		items.remove(label);
	}

	@Override
	public void removeItems(String[] labels2) {
		for (String label : labels2) {
			items.remove(label);
		}
	}

	@Override
	public ProgressPanel getProgressBar() {
		return progressBar;
	}

	@Override
	public void requestRemoval() {
		host.detach(this);
	}

	@Override
	public void addDetail(String key, String value) {
		// The first detail creates both the store and the button. Later ensureDetailsButton calls
		// return false, so only one button is ever added.
		if (details == null) {
			details = new MultiValueStore();
			this.ensureDetailsButton();
		}
		details.addEntry(key, value);
		ensureDetailsButton();
	}

	protected boolean ensureDetailsButton() {
		if (detailsButton != null) {
			return false;
		}
		detailsButton = new JButton(labels[13]);
		panel.add(detailsButton, labels[11]);
		// The dialog reads details at click time, so it lists every entry added up to then.
		detailsButton.addActionListener((e) -> {
			TextViewDialog dialog = new TextViewDialog(
					AppContext3.instance().getFrame(),
					labels[6],
					this.titleLabel.getText(),
					this.details.dump());
			dialog.setVisible(true);
			return;
		});
		return true;
	}

	@Override
	public void clearDetails() {
		// The next addDetail starts an empty store. The button is only hidden here, and reset
		// shows it again once details are non-empty.
		this.details = null;
		if (detailsButton != null) {
			detailsButton.setVisible(false);
		}
	}

	@Override
	public final void resetTimer() {
		startTime = System.currentTimeMillis();
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}
}
