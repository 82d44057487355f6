/*
 * Edits a vector-valued property through a PointEditorPanel. Values read from the property pass
 * through convertForEditor before they are shown. Values the panel reports go through applyValue,
 * and toPropertyValue turns them back with convertFromEditor. updateState refreshes the panel's
 * state and value on every binding update, so createComponent must have set ed first. A context
 * menu offers copy, and offers paste when the editor is enabled and the clipboard holds a model or
 * text value.
 */
package unnamed;

import geometry.ExportType;

import annotations.Nullable2;

import geometry.Point3dExt;

import geometry.Tuple;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

/**
 * PropertyEditor for editing 3D point and 2D tuples.
 */
public class VectorPropertyEditor extends ValueBinding<ExportType> {

	/**
	 * The constructor accepts only these types; pointTypes below is the subset reported as points
	 * by isPointType.
	 */
	protected static final List<PropertyType> supportedTypes = CollectionUtil.asList(
	      PropertyType.ANGLE, 
	      PropertyType.POSITION3, 
	      PropertyType.ANGLE3, 
	      PropertyType.DIRECTION3, 
	      PropertyType.POSITION3_INVARIANT, 
	      PropertyType.DISPLACEMENT3_INVARIANT,
	      PropertyType.ANGLE3_INVARIANT, 
	      PropertyType.DIRECTION3_INVARIANT, 
	      PropertyType.DISPLACEMENT3_LITERAL, 
	      PropertyType.DISPLACEMENT3,
	      PropertyType.DISPLACEMENT2_LITERAL, 
	      PropertyType.TUPLE2_LITERAL, 
	      PropertyType.TUPLE2_INT);
	protected static final List<PropertyType> pointTypes = CollectionUtil.asList(
	      PropertyType.POSITION3, 
	      PropertyType.TUPLE2_LITERAL, 
	      PropertyType.TUPLE2_INT);

	/**
	 * Subclasses pass through this check first and can then narrow the accepted types further.
	 */
	protected VectorPropertyEditor(ControlContext w) {
		super(w);
		if (!isSupported(w.getType())) {
			throw new IllegalArgumentException(messages[2]);
		}
	}

	protected static boolean isSupported(@Nullable2 PropertyType type) {
		return supportedTypes.contains(type);
	}

	public static boolean isPointType(@Nullable2 PropertyType type) {
		return pointTypes.contains(type);
	}

	PointEditorPanel ed;
	
	@Override
	protected JComponent createComponent() {
		ed = new PointEditorPanel(getDefaultValue(), true, context.getType(), getState(), null);
		// Only for the centre anchor of a DataEvent2 store is the manipulator locked while the
		// panel is visible and unlocked once it is hidden.
		if (context.getStore() instanceof DataEvent2 && context.getKey() == Anchor.CENTER) {
			ed.setOnShow(() -> Manipulator.getInstance().setLocked(true));
			ed.setOnHide(() -> Manipulator.getInstance().setLocked(false));
		}
		// The first point shown is the raw get() value, while later refreshes in updateState show
		// the converted form.
		ed.setPoint((ExportType) get());
		ed.addListener(this::applyValue);
		// Any dirty notification from the panel marks the whole model dirty through onUpdate.
		ed.addObserver(Context3.DIRTY, this::onUpdate);
		return ed;
	}

	private void onUpdate(Observable o, Object a) {
		getModel().setValue(Context3.DIRTY, true, true);
	}

	@Override
	public PointEditorPanel getComponent() {
		return (PointEditorPanel) super.getComponent();
	}

	protected void applyValue(ExportType value) {
		// Panel callbacks fired while the binding pushes a value into the panel are ignored, so a
		// displayed value is not committed straight back.
		if (isUpdating()) {
			return;
		}
		PropertyType vType = getValueType();
		switch (vType) {
		case DIRECTION3:
		case DIRECTION3_INVARIANT:
			// For direction types, Tuple values are normalized on the passed object itself before
			// committing, and other values are committed unchanged.
			if (value instanceof Tuple) {
				((Tuple) value).normalize();
			}
			else break;
		default:
			break;
		}

		commitValue(value);
	}

	@Override
	protected void updateState(Binding4 updating) {
		super.updateState(updating);
		// Relies on ed having been set by createComponent.
		ed.setState(getModel().getState(getProperty(), this));
		ed.updateEnabledState();
		setTypedValue(convertForEditor(fetchValue()));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ExportType fetchValue() {
		return (ExportType) CollectionUtil.nonNull(readProperty());
	}

	public void setTypedValue(ExportType value) {
		getComponent().setPoint(value);
	}

	protected ExportType convertForEditor(ExportType value) {
		return (ExportType) TransformUtil.applyOperation(getProperty(), value, AppContext4.getConfigFor(getModel()), null);
	}

	protected ExportType convertFromEditor(ExportType value) {
		return (ExportType) TransformUtil.applyFormattedOperation(value, AppContext4.getConfigFor(getModel()), getValueType());
	}

	@Override
	public Point3dExt currentValue() {
		return getComponent().getPoint();
	}

	@Override
	public List<MenuItem> getChildren() {
		List<MenuItem> result = super.getChildren();
		// Copy is always offered; paste is added only when the editor is enabled and the clipboard
		// holds a model or plain-text value.
		TextMenuItem copyValue = new TextMenuItem(new LocalizedMessage(messages[4], getContext().getKey().getName()), true, messages[0], () -> copyValue(0));
		result.add(copyValue);
		if (getState() != ComponentState2.ENABLED) {
			return result;
		}
		if (!ClipboardUtil.isFlavorAvailable(ClipboardUtil.modelFlavor) && !ClipboardUtil.isFlavorAvailable(DataFlavor.stringFlavor)) {
			return result;
		}
		result.add(new SeparatorItem());

		TextMenuItem paste = new TextMenuItem(new LocalizedMessage(messages[3], getContext().getKey().getName()), true, messages[5],
				this::pasteValue);
		result.add(paste);
		return result;
	}

	@Override
	protected void copyValue(int clid) {
		ExportType p3d = currentValue();
		// the current value is copied, an empty point when there is none
		ClipboardUtil.setClipboardModel(p3d == null ? new Point3dExt() : p3d);
	}

	@Override
	protected boolean pasteValue() {
		// A model-flavoured value is preferred; plain text is parsed only when none is present.
		@SuppressWarnings("unchecked")
		ExportType data = (ExportType) ClipboardUtil.getClipboardData(ClipboardUtil.modelFlavor);
		if (data == null) {
			String text = (String) ClipboardUtil.getClipboardData(DataFlavor.stringFlavor);
			data = (ExportType) NumberChecker.parse(text);
		}
		// When neither flavour yields a value, the failure is logged and false is returned.
		if (data == null) {
			Log.logger.error(messages[1]);
			return false;
		}
		// The pasted value is only shown in the panel, with no editor conversion and no commit.
		setTypedValue(data);
		return true;
	}

	@SuppressWarnings("unchecked")
	protected Object convertForEditor(Object value) {
		// A value that is not an ExportType fails here with a ClassCastException.
		return convertForEditor((ExportType) value);
	}

	@Override
	Object toPropertyValue(ExportType value) {
		return convertFromEditor(value);
	}

	/** Shows the value in the editor without storing it. */
	public void showValue(ExportType value) {
		setTypedValue(value);
	}


	private static final String[] messages;
	
	// decodes the message table from two blobs of length-prefixed chunks
	static {
	      String[] m = new String[6];
	      int count = unpack("", '\u0018', 34, m, 0);
	      unpack("", '\u001c', 24, m, count);
	      messages = m;
	}

	/**
	 * Decodes each chunk of the blob into {@code out}, starting at {@code index};
	 * returns the index after the last stored chunk.
	 */
	private static int unpack(String blob, int length, int key, String[] out, int index) {
		// Each chunk's characters are XORed with the key combined with a position mask; after a
		// chunk, the next blob character holds the next chunk's length.
		int pos = 0;
		while (true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
				n++;
			} while (n < chars.length);
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return index;
			}
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static int mask(int n) {
		// The mask repeats every seven positions.
		switch (n % 7) {
		case 0:
			return 114;
		case 1:
			return 15;
		case 2:
			return 47;
		case 3:
			return 114;
		case 4:
			return 103;
		case 5:
			return 16;
		default:
			return 72;
		}
	}
}
