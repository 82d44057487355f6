/*
 * Base for two-way bindings between one Property in a Context3 store and a lazily built Swing
 * component. Model-to-view flows through accept or setValue into the subclass's applyValue;
 * view-to-model flows through commitCurrent or commitValue, which checks the property type and
 * writes to the store only when the value changed. Both directions share one updating flag, so a
 * call made while the other is running is dropped. The observer refreshes tooltip and enabled
 * state through updateState on every notification.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

abstract class ValueBinding<T> implements Consumer<T>, Supplier<T>, ComponentProvider {
    /**
     * Both setValue and commitValue are synchronized on this, so another thread just waits; the
     * flag only drops nested calls on the same thread, such as a listener committing while
     * applyValue runs.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private JComponent editor;
    protected JComponent view;
    public static final String titleKey;
    public static final String hintKey;
    @NonNull
    protected final Property context;
    /**
     * The Observable and argument are ignored; any notification triggers the same refresh.
     */
    final Observer observer = this::onObservableChanged;
    protected final MouseListener mouseHandler = new ContextMenuTriggerAdapter(this);
    private static final String[] strings;

    static {
        final String[] decoded = new String[12];
        final int next = decodeStrings(decoded, 0, "", '\u0012', 80);
        decodeStrings(decoded, next, "", '\t', 112);
        strings = decoded;
        hintKey = strings[8];
        titleKey = strings[3];
    }

    /**
     * Decodes the chunks of {@code blob} into {@code target} from {@code index} on. The first chunk has the
     * given length, every further chunk is preceded by a char holding its length. Returns the next free index.
     */
    private static int decodeStrings(final String[] target, int index, final String blob, char length, final int key) {
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = blob.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length())
                return index;
            length = blob.charAt(pos);
        }
    }

    private static int mask(final int k) {
        switch (k % 7) {
            case 0:
                return 44;
            case 1:
                return 34;
            case 2:
                return 21;
            case 3:
                return 77;
            case 4:
                return 25;
            case 5:
                return 93;
            default:
                return 34;
        }
    }

    protected boolean isUpdating() {
        return updating.get();
    }

    protected void setUpdating(final boolean v) {
        updating.set(v);
    }

    public final Context3 getModel() {
        return context.getStore();
    }

    protected Property getContext() {
        return context;
    }

    protected ValueBinding(@NonNull final Property context) {
        // The @NonNull annotation is not checked at run time, so null is rejected here explicitly.
        if(context == null)
            throw new IllegalArgumentException(strings[11]);
        this.context = context;
    }

    @Deprecated
    protected void updateState(final Binding4 newState) {
        final var tooltip = getTooltipText();
        // An empty tooltip becomes null, which removes the Swing tooltip instead of showing an
        // empty one.
        getComponent().setToolTipText(Checks.isEmptyText(tooltip) ? null : tooltip);
        getComponent().setEnabled(getState() == ComponentState2.ENABLED);
    }

    public JComponent getComponent() {
        // Built once and cached; updateState runs after editor is set, so its own getComponent
        // calls return this instance instead of creating another.
        if(editor == null) {
            editor = createComponent();
            final var al = new AncestorBindingListener(this);
            editor.addAncestorListener(al);
            editor.addComponentListener(al);
            updateState(null);
        }
        return editor;
    }

    protected abstract JComponent createComponent();

    String formatIndex(int n) {
        // Appends n to a fixed prefix, e.g. n = 3 gives the prefix followed by 3.
        return strings[7] + n;
    }

    protected LayoutSpecBase createConverter() {
        return new MigLayoutSpec();
    }

    protected final PropertyType getValueType() {
        return context.getType();
    }

    protected final PropertyKey getProperty() {
        return context.getKey();
    }

    @NonNull
    protected LocalizedMessage getDefaultValue() {
        final var value = getContext().getLabel();
        // Falls back to the property key's name when Checks.isEmpty reports the label empty.
        if(Checks.isEmpty(value, true))
            return new PlainMessage(getProperty().name());
        return value;
    }

    protected String getTooltipText() {
        final var value = getContext().getTooltip();
        if(Checks.isEmpty(value, true))
            return getProperty().name();
        return value.toString();
    }

    protected abstract void applyValue(T v);

    @Override
    public final void accept(T v) {
        setValue(v);
    }

    public final synchronized void setValue(final T value) {
        // A nested call while a value is being applied or committed returns without effect.
        if(isUpdating())
            return;
        try {
            setUpdating(true);
            applyValue(toModelValue(value));
        } finally {
            setUpdating(false);
        }
    }

    @Override
    public final T get() {
        return fetchValue();
    }

    protected abstract T fetchValue();

    public abstract T currentValue();

    protected final Object readProperty() {
        return getModel().getValue(getProperty());
    }

    T toModelValue(final T value) {
        return value;
    }

    Object toPropertyValue(final T value) {
        return value;
    }

    protected final void commitCurrent() {
        commitValue(currentValue());
    }

    protected final synchronized void commitValue(final T value) {
        if(isUpdating())
            return;
        try {
            setUpdating(true);
            // Values the property type rejects are logged and not written.
            if(getValueType().accepts(value)) {
                final var propertyKey = getProperty();
                // This local shadows the context field only inside the if block; the error message
                // in the else branch uses the field's key.
                final var context = getModel();
                final var old = context.getValue(propertyKey);
                // Compares the raw stored value with the unconverted value; returning here still
                // runs finally, so the flag is reset.
                if(Checks.isEqual(old, value))
                    return;
                final var property = getProperty();
                final var propertyValue = toPropertyValue(value);
                context.setValue(property, propertyValue, true);
            } else
                Log.logger.error(strings[0] + context.getKey() + strings[6] + getValueType()
                        + strings[2] + value);
        } catch(final Error | Exception e) {
            // Every Error or Exception from the write is logged here and not rethrown.
            Log.logger.error(Log.format(e, strings[4] + context.getKey() + strings[5]));
        } finally {
            setUpdating(false);
        }
    }

    protected ComponentState2 getState() {
        return context.getState();
    }

    protected void attachMouseListener(Component view) {
        // Removing first keeps repeated calls from registering the handler twice, since Swing
        // allows duplicate listeners.
        view.removeMouseListener(mouseHandler);
        view.addMouseListener(mouseHandler);
    }

    protected final boolean applyRecursively(final PopupMouseEvent context) {
        Log.logger.debug(strings[10]);
        final List<?> parents = context.getBindings();
        final var children = new ArrayList<MenuItem>();
        for(final Object p : parents) {
            // Each binding in the event must be a ValueBinding or the cast throws; null child
            // lists are skipped.
            final var l = ((ValueBinding<?>) p).getChildren();
            if(l != null) {
                children.addAll(l);
                continue;
            }
        }
        // Returning false tells the caller no popup was shown.
        if(children.isEmpty())
            return false;
        final var multiple = ClickHandler.combine(children);
        new InputContext(multiple, context).showPopup();
        return true;
    }

    public List<MenuItem> getChildren() {
        // A fresh list on each call, so callers may add to it.
        return new ArrayList<>(0);
    }

    protected void copyValue(@SuppressWarnings("unused") final int n) {
        final var value = getModel().getValue(getProperty());
        // The raw stored value, not the component's current value, is formatted and put on the
        // system clipboard; n is unused.
        final var stringSelection = new StringSelection(String.format(strings[1], value));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
    }

    protected boolean pasteValue() {
        final var result = (String) ClipboardUtil.getClipboardData(DataFlavor.stringFlavor);
        // Writes the clipboard text straight to the store, without the type check, equality check
        // or updating guard of commitValue.
        final var success = getModel().setValue(getProperty(), result, true);
        if(!success)
            Log.logger.error(strings[9]);
        return success;
    }

    private void onObservableChanged(Observable staticCtx, Object arg) {
        updateState(null);
    }
}
