/*
 * Property editor for text-like values that picks a Swing component by the property's value type.
 * The three STRING types get a text component, HYPERPATH, PATH and FOLDER_PATH get a file chooser
 * field, and any other type gets a message label. Both builders store their component in editor3,
 * which applyValue writes to and currentValue reads from, so createComponent must run first. Every
 * change event from the component commits the current text. toPropertyValue turns that text back
 * into a string, a URI launcher or a resolved path according to the same type.
 */
package unnamed;

import java.awt.event.FocusListener;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

public class StringValueEditor extends PropertyEditor<String> {

	/**
	 * Shared by the file chooser and the text component.
	 */
	private FocusListener focusListener = new FocusTracker2(this);
	/**
	 * Set only by the two component builders; null until createComponent has built one.
	 */
	StringChannel editor3;
	boolean pending;
	KeyFilter changeListener = new KeyFilter2(this);

	public StringValueEditor(PropertyNode node) {
		super(node);
	}

	@Override
	protected void updateState(Binding4 d) {
		super.updateState(d);
		accept(get());
	}

	@Override
	public void applyValue(String value) {
		editor3.accept(value);
	}

	@Override
	Object toPropertyValue(String text) {

		PropertyType type = getValueType();
		switch (type) {
		case STRING:
		case STRING_MULTILINE:
		case STRING_LOG: {

			return text;
		}
		case HYPERPATH: {
			// HYPERPATH text is wrapped but not resolved, while the path types are resolved at
			// once.
			return new BrowserLauncher(text, URI.class, true);
		}
		case PATH:
		case FOLDER_PATH: {
			return new BrowserLauncher(text, Path.class).resolve(); // nio.Path
		}
		default:
			// Unknown types are logged and the raw text is kept.
			Log.logger.warn(messages[2] + getValueType());
			return text;
		}
	}

	@Override
	protected String fetchValue() {
		Object result = readProperty();
		// Non-string values are shown through toString, and null stays null.
		if (result instanceof String) {
			return (String) result;
		}
		if (result != null) {
			return result.toString();
		}
		return null;
	}

	@Override
	protected JComponent createComponent() {
		// Set when a default prefix is configured; passed to both builders as lazy.
		boolean delta = RuntimeFlags.getDefaultPrefix() != null;
		PropertyType valueType = getValueType();

		switch (valueType) {
		case STRING: {
			return createTextEditor(delta);
		}
		case STRING_MULTILINE: {
			return createTextEditor(delta);
		}
		case STRING_LOG: {
			return createTextEditor(delta);
		}
		case HYPERPATH: {
			return createTextFileEditor(delta);
		}
		case PATH: {
			return createTextFileEditor(delta);
		}
		case FOLDER_PATH: {
			return createTextFileEditor(delta);
		}
		default:
			return new JLabel(messages[0] + getValueType());
		}
	}

	private JComponent createTextFileEditor(boolean lazy) {
		boolean toDirectory = false;
		Cleanup file = new Cleanup(fetchValue(), null);
		JComponent result;
		PropertyType paramType = getValueType();
		switch (paramType) {
		case HYPERPATH:
			break;
		case PATH:
			break;
		case FOLDER_PATH:
			toDirectory = true;
			break;
		default:
			break;
		}
		FileChooserField chooser = new FileChooserField(file, getTooltipText(), toDirectory);
		result = chooser;
		boolean readOnly = getContext().getState() == ComponentState2.READ_ONLY;
		if (readOnly) {
			chooser.setEditable(false);
		}
		// Read-only with a default prefix stays enabled but uneditable; read-only without a
		// prefix, or any other non-ENABLED state, is disabled.
		if (!(readOnly && lazy) && getContext().getState() != ComponentState2.ENABLED) {
			chooser.setEnabled(false);
		}

		chooser.addChangeListener(this::onComponentChanged);
		chooser.addFocusListener(focusListener);
		attachMouseListener(chooser.textField);

		editor3 = chooser;
		// The value is fetched again and loaded into the chooser after the listeners are attached.
		String thisValue = fetchValue();
		chooser.accept(thisValue);
		return result;
	}

	private JComponent createTextEditor(boolean lazy) {
		JTextComponent editor = null;
		Property property = getContext();
		if (property instanceof PropertyNode) {
			Checks prop = ((PropertyNode) property).getField();
			editor = prop.createField();
		}
		// Without a default prefix the node's field is always replaced, after an error is logged,
		// by a plain text field holding messages[1].
		if (!(property instanceof PropertyNode) || !lazy) {
			Log.logger.error(property.getName() + messages[3]);
			editor = new JTextField(messages[1]);
		}
		boolean enabled = getState() == ComponentState2.ENABLED;
		if (enabled) {
			editor.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		// For example, a STRING property in ENABLED state without a prefix first gets the etched
		// border above, then a line border in the disabled text colour, and ends uneditable but
		// enabled.
		if (!enabled || !lazy) {
			if (getValueType() != PropertyType.STRING) {
				editor.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				if (!lazy) {
					editor.setBorder(BorderFactory.createLineBorder(editor.getDisabledTextColor()));
				}
			} else {
				editor.setBorder(BorderFactory.createLineBorder(editor.getDisabledTextColor()));
			}
			editor.setEditable(false);
			editor.setEnabled(true);
		}
		editor.addFocusListener(focusListener);
		attachMouseListener(editor);
		UiStyles.addTextChangeListener(editor, this::onComponentChanged, true);
		editor3 = new TextBinding(this, editor);
		Checks object = null;
		if (property instanceof PropertyNode) {
			object = ((PropertyNode) property).getField();
		}
		if (object != null) {
			object.bindTextComponent(editor);
		}
		// Runs after binding, so a component left editable by the node's field is still locked
		// when the state is not ENABLED.
		if (editor.isEditable() && getState() != ComponentState2.ENABLED)
			editor.setEditable(false);
		editor.setToolTipText(getTooltipText());

		// Multi-line and log types scroll inside a borderless pane, which is returned instead of
		// the editor.
		if (getValueType() == PropertyType.STRING_MULTILINE || getValueType() == PropertyType.STRING_LOG) {
			JScrollPane scrollPane = new JScrollPane(editor);
			scrollPane.setBorder(null);
			return scrollPane;
		} else {
			return editor;
		}
	}

	private void onComponentChanged(ChangeEvent e) {
		commitCurrent();
		return;
	}

	@Override
	public String currentValue() {
		return editor3.get();
	}

	/**
	 * Indexes used: 0 prefixes the unsupported-type label, 1 is the fallback field text, 2
	 * prefixes the conversion warning, 3 follows the property name in the error log.
	 */
	private static final String[] messages;
	static {
		// Decodes the string table from its two encoded parts.
		String[] thisArray = new String[4];
		int localStrings = 0;
		String thisMessage = "";
		int length = thisMessage.length();
		char cc = 13;
		int key = 104;
		boolean secondPart = false;
		int position = -1;
		while (true) {
			position++;
			String chunk = thisMessage.substring(position, position + cc);
			char[] chars = chunk.toCharArray();
			int arrayLength = chars.length;
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 113;
					break;
				}
				chars[i] = (char) (chars[i] ^ key ^ mask);
				i++;
			} while (i < arrayLength);
			thisArray[localStrings++] = new String(chars).intern();

			position += cc;
			if (position < length) {
				cc = thisMessage.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			thisMessage = "";
			length = thisMessage.length();
			cc = '1';
			key = 66;
			position = -1;
		}
		messages = thisArray;
	}
}
