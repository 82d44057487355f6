/*
 * Embeds a JavaFX ColorPicker in a Swing component and bridges the two toolkits. buildUi creates
 * the picker, copies the Swing enabled state and tooltip into it, and attaches the scene on the
 * JavaFX thread. Picker actions become AWT ActionEvents for the registered listeners, and after an
 * action or setColor the picker is restyled from its hex color. setColor and getColor convert
 * between AWT 0–255 channels and JavaFX 0.0–1.0 channels. The stylesheet, lookup selector, command
 * and format strings come from STRING_TABLE, filled once by the static initializer.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

public class ColorPickerPanel extends JFXPanel {

	private static final long serialVersionUID = 1L;
	private static final int PREFERRED_WIDTH = 72;
	private static final int PREFERRED_HEIGHT = 26;
	/**
	 * Subtracted from both preferred dimensions to give the picker's 68 by 22 minimum size.
	 */
	private static final int PADDING = 4;
	private ColorPicker picker;
	/**
	 * Becomes true after the first popup showing, so the tile saturation in onShowingChanged
	 * happens once per panel.
	 */
	private boolean popupShown = false;

	/**
	 * Default constructor.
	 */
	public ColorPickerPanel() {
		super();
		buildUi();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		picker.setDisable(!enabled);
		// Enabled gives the fixed 68x22 minimum; disabled resets it to -1, JavaFX's
		// USE_COMPUTED_SIZE, so the skin's own minimum applies.
		if (!picker.isDisable()) {
			picker.setMinSize(PREFERRED_WIDTH - PADDING, PREFERRED_HEIGHT - PADDING);
		} else {
			picker.setMinSize(-1, -1);
		}
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		javafx.scene.control.Tooltip t = null;
		// Text that CollectionUtil.isEmpty rejects leaves t null, which removes any tooltip from
		// the picker.
		if (!CollectionUtil.isEmpty(text)) {
			t = new javafx.scene.control.Tooltip(text);
		}
		picker.setTooltip(t);
	}

	private void buildUi() {

		Group root = new Group();
		Scene scene = new Scene(root);
		scene.getStylesheets().add(ColorPickerPanel.STRING_TABLE[1]);

		picker = new ColorPicker(Color.BURLYWOOD);
		picker.setMinSize(PREFERRED_WIDTH - ColorPickerPanel.PADDING, PREFERRED_HEIGHT - ColorPickerPanel.PADDING);

		picker.setOpacity(1.0);

		updateStyle();

		picker.showingProperty().addListener((observable, oldValue, newValue) -> {
			onShowingChanged(observable, oldValue, newValue);
		});

		// to make sure proper size is set.
		picker.layout();

		// These overrides dereference picker, so they can run only after it is created; they copy
		// the Swing component's current enabled state and tooltip into it, and visibility follows
		// the enabled state.
		setEnabled(isEnabled());
		setVisible(isEnabled());
		setToolTipText(getToolTipText());

		((Group) scene.getRoot()).getChildren().add(picker);

		picker.setOnAction(event -> {
			fireAction(event);
		});

		// The scene is handed to the panel later, on the JavaFX Application Thread.
		Platform.runLater(() -> setScene(scene));
	}

	private void onShowingChanged(ObservableValue<? extends Boolean> observableValue, Boolean oldValue,
			Boolean newValue) {

		// The listener fires on hide too; only a change to shown is handled.
		if (Boolean.TRUE.equals(newValue)) { // switched to being shown

			final PopupWindow popup = findPopupWindow();
			if (popup == null) {
				return;
			}

			// Tiles are the nodes under the popup root's first child that match the selector in
			// STRING_TABLE[0]; each is treated as a Rectangle.
			Set<Node> popupTiles = popup.getScene().getRoot().getChildrenUnmodifiable().get(0).lookupAll(STRING_TABLE[0]);

			popupTiles.stream().forEach(node -> {

				Color fillColor = (Color) ((Rectangle) node).getFill();

				// tiles are saturated only the first time the popup is shown
				if (!popupShown) {
					fillColor = fillColor.saturate();
					((Rectangle) node).setFill(fillColor);
				} else {
					((Rectangle) node).setFill(fillColor);
				}
			});
			popupShown = true;
		}
	}

	private void updateStyle() {
		String hex = colorToHex(picker.getValue());
		// The hex string is appended to the style prefix in STRING_TABLE[4], so the picker's style
		// tracks its current value.
		picker.setStyle(STRING_TABLE[4] + hex + "");
		picker.layout();
	}

	private void fireAction(ActionEvent event) {
		// The JavaFX event is dropped; listeners get a new AWT event with this panel as source, id
		// 0 and command STRING_TABLE[2], called in the order added on the JavaFX thread that ran
		// onAction.
		final java.awt.event.ActionEvent awtEvent = new java.awt.event.ActionEvent(this, 0, ColorPickerPanel.STRING_TABLE[2]);
		for (Iterator<ActionListener> iterator = _actionListeners.iterator(); iterator.hasNext();) {
			ActionListener listener = iterator.next();
			listener.actionPerformed(awtEvent);

		}
		// Restyling comes after the listeners, so they run while the picker still shows the old
		// style.
		updateStyle();
	}

	/**
	 * Return color as RGB value
	 */
	public static String formatRgb(Color c) {
		// Channels are scaled by 255 and truncated, e.g. 0.5 gives 127.
		return String.format(ColorPickerPanel.STRING_TABLE[3], (int) (c.getRed() * 255), (int) (c.getGreen() * 255),
				(int) (c.getBlue() * 255));
	}

	public static String colorToHex(Color c) {

		String rgba;

		rgba = Integer.toHexString((int) (c.getGreen() * 255));
		if (rgba.equals("")) {
			rgba += "";
		}
		String g = rgba;

		rgba = Integer.toHexString((int) (c.getRed() * 255));
		if (rgba.equals("")) {
			rgba += "";
		}
		String r = rgba;

		rgba = Integer.toHexString((int) (c.getBlue() * 255));
		if (rgba.equals("")) {
			rgba += "";
		}
		String b = rgba;

		rgba = Integer.toHexString((int) (c.getOpacity() * 255));
		if (rgba.equals("")) {
			rgba += "";
		}
		String a = rgba;

		// Digits are joined red, green, blue, opacity, whatever order they were computed in; e.g.
		// red 1.0 becomes 255, written "ff".
		return "" + r + g + b + a;
	}

	/**
	 * A listener added twice is notified twice; removeActionListener drops one occurrence.
	 */
	private final ArrayList<ActionListener> _actionListeners = new ArrayList<ActionListener>();

	/**
	 * Add a listener for button push events.
	 *
	 * @param l
	 *            button listener
	 */
	public void addActionListener(ActionListener l) {
		_actionListeners.add(l);
	}

	/**
	 * Remove an action listener.
	 *
	 * @param l
	 *            button listener
	 */
	public void removeActionListener(ActionListener l) {
		_actionListeners.remove(l);
	}

	/**
	 * Get associated color.
	 *
	 * @return current color
	 */
	public java.awt.Color getColor() {

		Color value = picker.getValue(); // color
		float r = (float) value.getRed();
		float g = (float) value.getGreen();
		float b = (float) value.getBlue();
		float a = (float) value.getOpacity();
		// Doubles narrow to floats in 0.0–1.0 for the AWT float constructor; the value is read
		// directly, so a pending setColor may not be visible yet.
		return new java.awt.Color(r, g, b, a);
	}

	/**
	 * Set associated color.
	 *
	 * @param c
	 *            color
	 */
	public void setColor(java.awt.Color c) {
		if (c == null) {
			return;
		}

		// Each 0–255 channel becomes 0.0–1.0, e.g. 51 gives 0.2.
		double r = (c.getRed() / 255d);
		double g = (c.getGreen() / 255d);
		double b = (c.getBlue() / 255d);
		double a = (c.getAlpha() / 255d);
		final Color value = new Color(r, g, b, a);

		// Value and style change later on the JavaFX thread, so getColor called right after may
		// still return the previous color.
		Platform.runLater(() -> {
			picker.setValue(value);
			updateStyle();
		});
	}

	/**
	 * Try to find the pop-up window associated with ColorPicker.
	 *
	 * @return pop-up window if found, otherwise null
	 */
	private PopupWindow findPopupWindow() {
		// Returns the first PopupWindow in the list of open JavaFX windows, or null when none is
		// open.
		final List<Window> allWindows = Window.getWindows();
		for (Iterator<Window> iterator = allWindows.iterator(); iterator.hasNext();) {
			Window window = iterator.next();
			if (window instanceof PopupWindow) {
				return (PopupWindow) window;
			}
		}
		return null;
	}

	public static void setStringTable(String[] stringTable1) {
		stringTable = stringTable1;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	private static String[] stringTable;

	private static final String[] STRING_TABLE;

	// decode the class's string table
	static {

		String[] decoded = new String[5];
		// The static table gets a new five-slot array of nulls, separate from decoded.
		ColorPickerPanel.setStringTable(new String[5]);
		int counter = 0;

		String text = "";
		int textLength = text.length();
		int length = 11;
		int phase = -1;
		int seed = 62;
		boolean lastPart = false;
		while (true) {
			phase++;
			final char[] chars = text.substring(phase, phase + length).toCharArray();

			// start decryption
			int p = 0;
			do {
				final char encryptedChar = chars[p];
				char key;
				switch (p % 7) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 51;
					break;
				case 4:
					key = 104;
					break;
				case 5:
					key = 102;
					break;
				default:
					key = 2;
				}

				// Each char is XORed with seed XOR a key chosen by its position modulo 7.
				chars[p] = (char) (encryptedChar ^ (seed ^ key));
				p++;
			} while (p < chars.length);
			// end decryption

			final String s = new String(chars).intern();
			decoded[counter++] = s;
			// After a chunk, the char that follows it gives the next chunk's length; a second text
			// with new seed and length is read once before the loop stops.
			if ((phase += length) < textLength) {
				length = text.charAt(phase);
				continue;
			}
			if (lastPart) {
				break;
			}
			text = "";
			textLength = text.length();
			length = 13;
			phase = -1;
			seed = 118;
			lastPart = true;
		}
		STRING_TABLE = decoded;
	}
}
