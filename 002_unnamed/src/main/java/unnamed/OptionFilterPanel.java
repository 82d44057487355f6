/*
 * A Swing filter panel pairs a search field that shows placeholder text with one checkbox per
 * parsed option spec, a toggle that shows or hides those checkboxes, and a button that resets the
 * filter. When the text differs from the placeholder, onTextChanged builds an OR-chained filter
 * from the checked options and sends it in a SelectionEvent to the registered DragAware listeners.
 * reset sends a clear event to the same listeners and restores the placeholder styling. The Escape
 * binding and the enabled apply button exist only between the first edit and the next reset; the
 * edited flag tracks that state.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class OptionFilterPanel extends JPanel {
	/**
	 * Filled once by the static block below, which appears before every static field that indexes
	 * into this array, so Java's textual initialization order has it ready for them.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[41];
		// The second call starts writing at the count returned by the first, so both runs land in
		// one array without overlap.
		int count = unpack("", 9, 59, decoded, 0);
		unpack("", 6, 47, decoded, count);
		strings = decoded;
	}

	// Unpacks length-prefixed, XOR-masked strings from a packed literal.
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		// The first piece's length comes from the parameter, and each later piece is preceded by
		// one char whose code is its length. The loop returns the next free slot once pos reaches
		// the end.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask index restarts at 0 for every piece, so a char at index 8 uses mask(1).
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Cycles with period 7 over the index, so indexes 0, 7 and 14 share a value.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 23;
		case 1:
			return 60;
		case 2:
			return 71;
		case 3:
			return 91;
		case 4:
			return 89;
		case 5:
			return 37;
		default:
			return 126;
		}
	}

	private static final Font font = new Font(strings[40], Font.PLAIN, 11);
	private static final String optionKey = strings[32];
	private static final String valueKey = strings[0];
	private static final String matchKey = strings[15];
	private static final String containsKey = strings[26];
	private static final String checkboxKey = strings[29];

	private static final String iconPrefix = strings[1];

	AppContext2 host;

	JTextField textField;

	/**
	 * Text equal to this placeholder counts as "no filter" in onTextChanged and in escapeAction.
	 */
	String originalText = LocalizedMessage.format(strings[33], new Object[0]);

	Color backgroundColor = null;

	private Color defaultColor = Color.GRAY, editedColor = Color.BLUE;

	/**
	 * Guards the one-time styling, the Escape binding and the apply-button enabling in
	 * onTextChanged, so they run once per edit session; reset clears it.
	 */
	private boolean edited = false;

	private ArrayList<PropertyMap> options = null;

	private JButton applyButton;

	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * When this is null or empty, every checkbox starts selected (see isOptionSelected).
	 */
	private String[] defaultValues = null;

	public void addListener(DragAware aListener) {
		// Duplicates are rejected by identity here, so attaching the same table twice does not
		// deliver each event twice.
		DragAware[] list = getRegisteredListeners();
		for (int i = 0; i < list.length; i++)
			if (list[i] == aListener)
				return;
		listenerList.add(DragAware.class, aListener);
	}

	public void removeListener(DragAware aListener) {
		listenerList.remove(DragAware.class, aListener);
	}

	public DragAware[] getRegisteredListeners() {
		return listenerList.getListeners(DragAware.class);
	}

	/**
	 * Resets only when the field holds real filter text, but refreshes the host in either case.
	 */
	ActionListener escapeAction = event -> {
		if (!textField.getText().equals(originalText)) {
			reset();
			textField.setText(originalText);
		}
		if (host != null) {
			host.refresh();
		}
	};

	private void bindEscapeKey() {
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape act while focus is anywhere in the window; it is
		// bound only while a filter is active.
		registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void unbindEscapeKey() {
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		unregisterKeyboardAction(escape);
	}

	public OptionFilterPanel(AppContext2 context, @NonNull String[] optionSpecs) {
		this(context, optionSpecs, null);
	}

	public OptionFilterPanel(AppContext2 context, @NonNull String[] optionSpecs, String[] defaults) {
		host = context;
		// The options must be parsed and the defaults stored before buildLayout, because
		// addOptionBoxes iterates options and reads defaultValues through isOptionSelected.
		options = parseOptions(optionSpecs);
		defaultValues = defaults;
		buildLayout();
	}

	private static ArrayList<PropertyMap> parseOptions(@NonNull String[] optionSpecs) {
		ArrayList<PropertyMap> list = new ArrayList<>();
		// Each spec yields one PropertyMap even if none of its pairs is recognized. Pairs that do
		// not split into exactly two pieces are skipped silently, and unknown keys are logged.
		for (int i = 0; i < optionSpecs.length; i++) {
			String line = optionSpecs[i].trim();
			String[] nvps = line.split("");
			PropertyMap optionMap = new PropertyMap();
			for (int k = 0; k < nvps.length; k++) {
				String nvp = nvps[k].trim();
				String[] pieces = nvp.split("");
				if (pieces.length == 2) {
					String key = pieces[0].trim();
					String value = pieces[1].trim();
					if (key.equals(strings[39])) {
						String label = LocalizedMessage.format(strings[9] + value, new Object[0]);
						if (label.startsWith("")) {
							label = value;
						}
						optionMap.put(strings[4], label);
					} else if (key.equals(strings[36])) {
						optionMap.put(valueKey, value);
					} else if (key.equals(strings[34])) {
						optionMap.put(containsKey, Criterion.parseType(value));
					} else if (key.equals(strings[10])) {
						optionMap.put(matchKey, Criterion.parseRange(value));
					} else {
						Log.logger.warn(strings[6], key);
					}
				}
			}
			list.add(optionMap);
		}
		return list;
	}

	private void buildLayout() {
		setLayout(new MigLayout(strings[14], strings[38], strings[28]));

		JPanel panel = new JPanel();
		add(panel, strings[11]);
		panel.setLayout(new MigLayout(strings[16], strings[3], strings[24]));
		addTextField(panel);
		addOptionBoxes(panel);
		addApplyButton(panel);
	}

	void addTextField(JPanel panel) {
		textField = new JTextField();
		textField.setFont(font);
		textField.setText(originalText);
		textField.setForeground(defaultColor);
		panel.add(textField, strings[8]);
		textField.setColumns(10);
		textField.addFocusListener(createFocusHandler());
		textField.addKeyListener(new SearchFieldKeyAdapter(this));
	}

	private FocusAdapter createFocusHandler() {
		return (new FieldPlaceholderFocusListener(this));
	}

	private void addApplyButton(JPanel panel) {
		applyButton = new JButton();
		applyButton.setFocusPainted(false);
		applyButton.setIcon(ImageIcons.loadIcon(strings[18], strings[37], 12));
		applyButton.setEnabled(false);
		applyButton.addActionListener(event -> {
			reset();
			textField.setText(originalText);
			textField.setForeground(defaultColor);
		});
		panel.add(applyButton, strings[30]);
	}

	private void addOptionBoxes(JPanel panel) {
		final JPanel boxPanel = new JPanel();
		boxPanel.setBorder(null);
		// Hidden until the toggle is selected. It is added to this outer panel rather than the
		// inner one, so it sits in its own layout cell.
		boxPanel.setVisible(false);
		boxPanel.setLayout(new MigLayout("", strings[5], strings[20]));
		add(boxPanel, strings[2]);
		JCheckBox[] checkboxes = new JCheckBox[options.size()];
		int i = 0;
		for (PropertyMap optionMap : options) {
			String text = (String) optionMap.get(optionKey);
			String option = (String) optionMap.get(valueKey);
			checkboxes[i] = new JCheckBox(text);
			optionMap.put(checkboxKey, checkboxes[i]);
			// Checking or unchecking a box re-runs the filter with the current text.
			checkboxes[i].addActionListener(event -> onTextChanged());

			checkboxes[i].setSelected(isOptionSelected(option));
			boxPanel.add(checkboxes[i], strings[35] + i + strings[12]);
			i++;
		}
		final JToggleButton optionsBtn = new JToggleButton();
		optionsBtn.setFocusPainted(false);

		String filename = strings[23];
		optionsBtn.setIcon(ImageIcons.loadIcon(iconPrefix, filename, 12));
		filename = strings[13];

		optionsBtn.setRolloverIcon(ImageIcons.loadIcon(iconPrefix, filename, 12));
		filename = strings[31];

		optionsBtn.setSelectedIcon(ImageIcons.loadIcon(iconPrefix, filename, 12));
		optionsBtn.addActionListener(event -> {
			boxPanel.setVisible(optionsBtn.isSelected());
		});
		panel.add(optionsBtn, strings[21]);
	}

	private boolean isOptionSelected(String option) {
		boolean result = false;
		if (CollectionUtil.isEmpty(defaultValues)) {
			result = true;
		} else {
			// For example, with defaults {"a","b"}, option "a" starts checked and "c" does not.
			int i = Arrays.asList(defaultValues).indexOf(option);
			if (i != -1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Does nothing while the field holds the placeholder. Otherwise it fires the filter on every
	 * call, applies the styling only on the first call of a session, and notifies the host each
	 * time.
	 */
	final void onTextChanged() {
		if (!textField.getText().equals(originalText)) {
			fireFilter(textField.getText().trim());
			if (!edited) {
				textField.setForeground(editedColor);
				textField.setFont(new Font(strings[7], Font.BOLD, 11));
				edited = true;
				bindEscapeKey();
				applyButton.setEnabled(true);
			}
			if (host != null) {
				host.notifyChanged(null);
			}
		}
	}

	public void reset() {
		// Listeners are told to clear before the panel's own state and styling are restored.
		fireCleared();
		edited = false;
		textField.setText(originalText);

		unbindEscapeKey();
		applyButton.setEnabled(false);
		textField.setForeground(defaultColor);
		textField.setFont(font);
		// The default cursor is restored on both the host canvas and this panel.
		Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
		if (host != null && host.getCanvas() != null) {
			host.getCanvas().setCursor(cursor);
		}
		setCursor(cursor);
	}

	private void fireFilter(String filterText) {
		// result is the head of the chain and filter is its current tail.
		FilterNode2 result = null;
		FilterNode2 filter = null;
		if (!CollectionUtil.isEmpty(filterText)) {
			for (PropertyMap optionMap : options) {
				String key = (String) optionMap.get(strings[22]);
				ComparisonOperator matchMode = (ComparisonOperator) optionMap.get(strings[17]);
				ValueType containsMode = (ValueType) optionMap.get(strings[27]);
				JCheckBox checkBox = (JCheckBox) optionMap.get(strings[25]);
				if (checkBox != null && checkBox.isSelected()) {
					Criterion matcher = new Criterion(key, matchMode, filterText, containsMode);
					FilterNode2 f = new FilterNode2(matcher);
					// With checked options A, B and C, the chain becomes A combined with B, then B
					// combined with C, all under L_OR, and A is sent. If the text is empty or no
					// box is checked, listeners still receive an event whose map holds null.
					if (result == null) {
						result = f;
						filter = result;
					} else {
						filter.combine(f, LogicOperator.L_OR);
						filter = f;
					}
				}
			}
		}
		SelectionEvent event = null;
		for (DragAware listener : getRegisteredListeners()) {
			// The event is created lazily, only if at least one listener exists, and the same
			// instance is shared by all listeners.
			if (event == null) {
				PropertyMap map = new PropertyMap();
				map.put(strings[19], result);
				event = new SelectionEvent(map);
			}
			listener.handleSelection(event);
		}
	}

	private void fireCleared() {
		SelectionEvent event = null;
		for (DragAware listener : getRegisteredListeners()) {
			if (event == null) {
				// The clear event carries no map and, as in fireFilter, is shared by all
				// listeners.
				event = new SelectionEvent(null);
			}
			listener.handleClear(event);
		}
	}

	public void enableEditing() {
		textField.setEditable(true);
	}

	public void disableEditing() {
		textField.setEditable(false);
	}

	// binds a table to this panel: the table reports its editing to the panel, the panel notifies the table
	public void attachTable(DraggableTreeTable table) {
		table.setHandler(this);
		// The table always receives this panel as its handler, but it is added as a listener only
		// when it implements DragAware.
		if (table instanceof DragAware) {
			addListener((DragAware) table);
		}
	}
}
