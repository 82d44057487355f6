/*
 * Edits point, angle, direction and tuple property values through a Tuple3Panel, and adds copy and
 * paste of those values to the property's context menu. createComponent builds the panel, fills it
 * from get() and registers applyValue as its listener, so user edits flow through applyValue into
 * store. applyState refreshes the panel's access state and pushes the stored value back into it.
 * Values pass through toInternal and toExternal, which convert between the property's key or
 * format and the editor's form using the accessor's projector.
 */
package unnamed;

import annotations.Nullable2;

import geometry.Axis;
import geometry.EqualityTarget;
import geometry.Point3dExt;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

public class ClipboardPropertyEditor extends BasePropertyEditor<EqualityTarget>
{
    /**
     * Text table filled once by the static block; the constructor, the menu labels and the paste
     * error log read it by index.
     */
    private static final String[] STRINGS;

    // texts are kept encoded and decoded when the class is loaded
    static
    {
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '@';
        int key = 126;
        boolean lastBlock = false;
        int[] mask = {59, 30, 43, 65, 124, 58, 10};
        int pos = -1;
        while(true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do
            {
                chars[n] = (char)(chars[n] ^ (key ^ mask[n % 7]));
                n++;
            }
            while(n < chars.length);
            strings[count++] = new String(chars).intern();
            if((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if(lastBlock)
                break;
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u001c';
            key = 126;
            pos = -1;
        }
        STRINGS = strings;
    }

    protected ClipboardPropertyEditor(PropertySpec property)
    {
        super(property);
        // Failing here keeps the editor from being built for any type outside SUPPORTED_TYPES.
        if(!isSupported(property.getType()))
            throw new IllegalArgumentException(STRINGS[0]);
    }

    protected static boolean isSupported(@Nullable2 PropertyType type)
    {
        return SUPPORTED_TYPES.contains(type);
    }

    protected static final List<PropertyType> SUPPORTED_TYPES = CollectionUtil.listOf(
            PropertyType.ANGLE, PropertyType.POSITION3, PropertyType.ANGLE3, PropertyType.DIRECTION3,
            PropertyType.POSITION3_INVARIANT, PropertyType.DISPLACEMENT3_INVARIANT,PropertyType.ANGLE3_INVARIANT,
            PropertyType.DIRECTION3_INVARIANT, PropertyType.DISPLACEMENT3_LITERAL, PropertyType.DISPLACEMENT3,
            PropertyType.DISPLACEMENT2_LITERAL, PropertyType.TUPLE2_LITERAL, PropertyType.TUPLE2_INT
    );
    public static boolean isPointType(@Nullable2 PropertyType type)
    {
        return POINT_TYPES.contains(type);
    }
    /**
     * Each entry here also appears in SUPPORTED_TYPES, so every point type passes isSupported.
     */
    protected static final List<PropertyType> POINT_TYPES = CollectionUtil.listOf(
            PropertyType.POSITION3, PropertyType.TUPLE2_LITERAL
            , PropertyType.TUPLE2_INT);

    /**
     * Assigned only in createComponent; applyState dereferences it, so the component must be
     * created before any state is applied.
     */
    Tuple3Panel editorPanel;

    @Override
    protected JComponent createComponent()
    {
        editorPanel = new Tuple3Panel(getValue(), true, context.getType(), getState(), null);
        // The overlay highlight is wired only when a TextElement is bound under the CENTER key;
        // other bindings get no select or deselect hooks.
        if(context.getBindable() instanceof TextElement && context.getKey() == Alignment.CENTER)
        {
            editorPanel.setOnSelect(() -> DimensionOverlay.getInstance().setHighlighted(true));
            editorPanel.setOnDeselect(
                    () -> DimensionOverlay.getInstance().setHighlighted(false));
        }
        // The panel is filled before any listener is attached, so this call cannot reach
        // applyValue through them.
        editorPanel.setPoint(get());

        editorPanel.addListener(this::applyValue);
        editorPanel.addObserver(Bindable.ENABLED_KEY, this::onEnabledChanged);
        return editorPanel;
    }

    private void onEnabledChanged(Observable ignored, Object v)
    {
        getAccessor().setValue(Bindable.ENABLED_KEY, v, true);
    }

    @Override
    public Tuple3Panel getComponent()
    {
        return (Tuple3Panel)super.getComponent();
    }
    protected void applyValue(EqualityTarget value)
    {
        // Values arriving while the editor is updating are dropped rather than stored again.
        if(isUpdating()) return;
        // Only the two direction settings change the value: an Axis is normalized in place before
        // storing. Every other setting, and any non-Axis value, is stored unchanged.
        switch(getSettings())
        {
            case DIRECTION3:
            case DIRECTION3_INVARIANT:
                if(value instanceof Axis) ((Axis)value).normalize();
        }
        store(value);
    }

    @Override
    protected void applyState(ValuePair3 state)
    {
        super.applyState(state);
        // Panel state is taken from the accessor after the base class applies its state, then
        // enabled flags are refreshed before the stored value is pushed.
        editorPanel.setState(getAccessor().stateFor(getPropertyId(), this));
        editorPanel.updateEnabled();
        push(readValue());
    }

    @Override
    protected EqualityTarget readValue()
    {
        return (EqualityTarget)CollectionUtil.unwrapOrNull(readStored());
    }

    public void setTypedValue(EqualityTarget value)
    {
        getComponent().setPoint(value);
    }

    protected EqualityTarget convertToEditor(EqualityTarget value)
    {
        return TransformUtils.transformByKey(getPropertyId(), value, App.projectorOf(getAccessor()),
                null);
    }
    protected EqualityTarget convertFromEditor(EqualityTarget value)
    {
        return TransformUtils.transformByFormat(value, App.projectorOf(getAccessor()), getSettings());
    }
    @Override
    public Point3dExt currentValue()
    {
        return getComponent().getPoint();
    }

    @Override
    public List<MenuEntry2> getItems()
    {
        List<MenuEntry2> items = super.getItems();

        items.add(new ActionItem2(new LocalizedString(
                STRINGS[4], getContext().getKey().getName()), true,
                STRINGS[3], () -> copyToClipboard(0)));
        // Copy is offered in every state, but paste is added only when the state is ENABLED and
        // the clipboard holds either an item or plain text.
        if(getState() != AccessLevel.ENABLED) return items;
        if(Clipboard2.isFlavorAvailable(Clipboard2.itemFlavor) ||
                Clipboard2.isFlavorAvailable(DataFlavor.stringFlavor))
        {
            items.add(new SeparatorEntry());
            items.add(new ActionItem2(new LocalizedString(
                    STRINGS[5], getContext().getKey().getName()), true,
                    STRINGS[1], this::pasteFromClipboard));
        }
        return items;
    }

    @Override
    protected void copyToClipboard(int parameter)
    {
        Point3dExt current = currentValue();
        // instanceof is false for null, so a missing or non-EqualityTarget current value copies a
        // new empty Point3dExt.
        EqualityTarget value = current instanceof EqualityTarget ?
                (EqualityTarget)current : new Point3dExt();

        Clipboard2.setClipboardItem(value);
    }

    @Override protected boolean pasteFromClipboard()
    {
        // The item flavor is tried first; only when it yields null is clipboard text parsed as a
        // tuple. If both give null, the error is logged and false is returned.
        EqualityTarget point = (EqualityTarget)Clipboard2.getClipboardData(Clipboard2.itemFlavor);
        if(point == null)
            point = Colors.parseTuple((String)Clipboard2.getClipboardData(DataFlavor.stringFlavor));
        if(point == null)
        {
            Log.Logs.error(STRINGS[2]);
            return false;
        }
        setTypedValue(point);
        return true;
    }


    @Override
    EqualityTarget toInternal(EqualityTarget e)
    {
        // Incoming values are converted by property key.
        return convertToEditor(e);
    }

    @Override
    Object toExternal(EqualityTarget e)
    {
        // Outgoing values are converted by the format settings instead of the key.
        return convertFromEditor(e);
    }

    @Override
    protected void apply(EqualityTarget value)
    {
        setTypedValue(value);
    }
}
