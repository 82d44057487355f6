/*
 * Base for property editors that show an editor component and a label inside one panel.
 * createComponent builds the empty panel, picks its layout from the context flags or from
 * createConverter, and makes the label and an optional attachment component. The first
 * getComponent call switches to wrapped mode, and refresh then fills the panel. updateState keeps
 * the label text, its visibility and the enabled state in line with the property, and the context
 * menu gains a copy entry.
 */
package unnamed;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class LabeledField<T>
		extends PropertyEditor<T> {

	/**
	 * Created in createComponent, so it is null until the panel has been built.
	 */
	protected JLabel label;
	/**
	 * Ensures the wrapped setup in getComponent happens only once.
	 */
	private boolean initialized;
	protected JComponent extraComponent;
	/**
	 * Chooses how refresh arranges the children: editor plus label, or editor alone.
	 */
	private boolean wrapped;
	
	/**
	 * Subclasses return their editor here; refresh and updateState call it each time they run.
	 */
	public abstract JComponent createComponent2();
	
	public LabeledField(Property property) {
		super(property);
	}

	@Override
	protected final JPanel createComponent() {
		JPanel panel = new JPanel();
		LayoutSpecBase flags = getContext().getFlags();
		// An attachment component is created only when the context is an AttachmentFieldConfig
		// with a non-null attachment.
		if (getContext() instanceof AttachmentFieldConfig) {
			AttachmentFieldConfig configField = (AttachmentFieldConfig)getContext();
			if (configField.attachment != null)
				this.extraComponent = configField.getAttachment().createComponent();
		}
		// Layout flags from the context take precedence over the converter's fallback layout.
		panel.setLayout(flags != null ?
				flags.createLayout() : createConverter().createLayout());
		// The label text comes from getDefaultValue().toString(), so the default value must not be
		// null here.
		this.label = PropertyEditorFactory.createLabel(getDefaultValue().toString());
		this.label.setToolTipText(getTooltipText());
		return panel;
	}
	
	@Override
	public JComponent getComponent() {
		JComponent component = super.getComponent();
		// The flag is set before setWrapped because setWrapped calls refresh, which calls
		// getComponent again; setting it later would recurse without end.
		if (!initialized) {
			initialized = true;
			setWrapped(true);
		}
		return component;
	}
	
	@Override
	protected void updateState(Binding4 binder) {
		String defaultStr = getDefaultValue().toString();
		// A blank default value hides the label rather than leaving an empty gap.
		if (CollectionUtil.isBlank(defaultStr)) {
			getLabel().setText("");
			getLabel().setVisible(false);
		}
		else {
			getLabel().setText(ColorMarkup.wrapText(defaultStr));
			getLabel().setVisible(true);
		}
		// The base update runs after the label text is set; the enabled state is then copied to
		// both the editor and the label.
		super.updateState(binder);
		Bindings.setEnabledState(createComponent2(), getState());
		Bindings.setEnabledState(getLabel(), getState());
	}
	
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
		refresh();
	}
	
	public void refresh() {
		JComponent component = getComponent();
		LayoutSpecBase flags = getContext().getFlags();
		if (flags == null)
			flags = createConverter();
		// Clearing first lets refresh run any number of times without adding duplicate children.
		component.removeAll();
		if (wrapped) {
			JComponent editorComp = createComponent2();
			// A missing editor is logged with the class and key, and a placeholder label takes its
			// place so the layout still fills.
			if (editorComp == null) {
				Log.LOGGER.error(STRINGS[3] +
						getClass().getSimpleName() + " " +
						getContext().getKey());
				editorComp = new JLabel(STRINGS[2]);
			}
			component.add(editorComp, flags.formatText(1));
			component.add(label, flags.formatText(0));
		}
		else
			component.add(createComponent2(), flags.formatText(0) + STRINGS[0]);
		if (extraComponent != null)
			component.add(extraComponent, flags.formatText(0));
	}
	
	@Override
	public List<MenuItem> getChildren() {
		List<MenuItem> list = super.getChildren();
		// The menu entry always copies with numClipboard 0.
		list.add(new MenuItem(new LocalizedMessage(STRINGS[1], getContext().getKey().getName()),
				true, STRINGS[5], ()->copyValue(0)));
		return list;
	}

	@Override
	protected void copyValue(int numClipboard) {
		Object value = getModel().getValue(getProperty());
		// Element4 values are unwrapped. A Measure gives its toString text when numClipboard > 0
		// and its raw getValue otherwise, so the menu's copyValue(0) copies the bare value.
		if (value instanceof Element4)
			value = ((Element4)value).unwrap();
		else if (value instanceof Measure) {
			if (numClipboard > 0)
				value = value.toString();
			else
				value = ((Measure)value).getValue();
		}
		ClipboardUtil.setClipboardText(String.format(STRINGS[4], value));
	}
	
	private JLabel getLabel() {
		return label;
	}
	
	public boolean isWrapped() {
		return wrapped;
	}
	
	private static final String[] STRINGS;
	
	static {
		// decodes the string table: two blocks of length-prefixed chunks, each masked with its own key
		String[] strings = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 7;
		int key = 82;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 9; break;
					case 1: mask = 2; break;
					case 2: mask = 44; break;
					case 3: mask = 7; break;
					case 4: mask = 119; break;
					case 5: mask = 112; break;
					default: mask = 41; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The loop stops only after the second block; the first time the data runs out, pos is
			// reset to -1 so the pos++ at the top restarts at 0 on the new data.
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 2;
			key = 58;
			lastBlock = true;
			pos = -1;
		}
		STRINGS = strings;
	}
}
