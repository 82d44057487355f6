package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

abstract class BasePropertyEditor<T> implements Consumer<T>, Supplier<T> {
  private AtomicBoolean updating = new AtomicBoolean(false); // Guards against re-entrant updates.

  private JComponent cachedComponent; // Created lazily by getComponent().

  protected JComponent component;
  public static final String labelKey;
  public static final String titleKey;
  @NonNull
  protected final PropertySpec context;
  // Refreshes the component state when the observed value changes.
  final Observer observer = (o, arg) -> applyState(null);
  protected final MouseListener mouseListener = new PopupTriggerListener(this);
  private static final String[] strings;

  // Decodes the string table.
  static {
    String[] decoded = new String[12];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunk = '\u0005';
    int pos = -1;
    int key = 2;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 110;
            break;
          case 1:
            mask = 125;
            break;
          case 2:
            mask = 125;
            break;
          case 3:
            mask = 124;
            break;
          case 4:
            mask = 7;
            break;
          case 5:
            mask = 55;
            break;
          default:
            mask = 22;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunk) < length) {
        chunk = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunk = '\u0019';
      pos = -1;
      key = 111;
      lastPart = true;
    }
    strings = decoded;
    labelKey = strings[8];
    titleKey = strings[10];
  }

  protected boolean isUpdating() {
    return updating.get();
  }

  protected void setUpdating(boolean value) {
    updating.set(value);
  }

  public final Bindable getAccessor() {
    return context.getBindable();
  }

  protected PropertySpec getContext() {
    return context;
  }

  protected BasePropertyEditor(@NonNull PropertySpec context) {
    if (context == null) {
      throw new IllegalArgumentException(strings[5]);
    } else {
      this.context = context;
    }
  }

  @Deprecated
  protected void applyState(ValuePair3 newValue) {
    String val = getValueText();

    final JComponent component = getComponent();
    final String text = CollectionUtil.isBlank(val) ? null : val;

    component.setToolTipText(text);

    final AccessLevel level = getState();
    final boolean enabled = level == AccessLevel.ENABLED;

    getComponent().setEnabled(enabled);
  }

  public JComponent getComponent() {
    if (cachedComponent == null) {
      cachedComponent = createComponent();

      {
        AncestorObserver listener = new AncestorObserver(this);
        cachedComponent.addAncestorListener(listener);
        cachedComponent.addComponentListener(listener);
      }

      applyState(null);
    }

    return cachedComponent;
  }

  protected abstract JComponent createComponent();

  String labelFor(int index) {
    return strings[0] + index;
  }

  protected ConfigBase createConfig() {
    return new MigLayoutConfig();
  }

  /**
   * Retrieves the type settings for the property managed by this item.
   *
   * @return The property type settings.
   */
  protected final PropertyType getSettings() {
    return context.getPropertyType();
  }

  protected final PropertyKey getPropertyId() {
    return context.getKey();
  }

  /**
   * Retrieves the base string value for this item, falling back to the
   * property name.
   *
   * @return the base string value for this item.
   */
  @NonNull
  protected LocalizedString getValue() {

    LocalizedString name = getContext().getLabel();
    if (CollectionUtil.isEmpty(name, true))
      name = new PlainString(getPropertyId().name());

    return name;
  }

  /**
   * Retrieves the text used for this item's tool tip.
   *
   * @return the tool tip text, or the property name if none is set.
   */
  protected String getValueText() {
    LocalizedString base = getContext().getDescription();
    String val = CollectionUtil.isEmpty(base, true) ? getPropertyId().name() : base.toString();

    return val;
  }

  protected abstract void apply(T value);

  @Override
  public final void accept(T value) {
    push(value);
  }

  /**
   * Assigns the given model value to the corresponding control, unless an
   * update is already in progress.
   */
  public final synchronized void push(T value) {
    if (!isUpdating())
      try {
        setUpdating(true);
        apply(toInternal(value));
      } finally {
        setUpdating(false);
      }

  }

  @Override
  public final T get() {
    return readValue();
  }

  protected abstract T readValue();

  public abstract T currentValue();

  /**
   * Retrieves the value directly stored in the model.
   *
   * @return The value of the managed property as stored in the model.
   */
  protected final Object readStored() {
    return getAccessor().getValue(getPropertyId());
  }

  T toInternal(T value) {
    return value;
  }

  Object toExternal(T value) {
    return value;
  }

  protected final void applyCurrent() {
    T value = currentValue();

    store(value);
  }

  protected final synchronized void store(T input) {
    int state = ConfigBase.getState();
    if (!isUpdating())
      try {
        setUpdating(true);
        T value = input;

        if (getSettings().accepts(value)) {
          {
            PropertyKey key = getPropertyId();
            Bindable accessor = getAccessor();

            Object current = accessor.getValue(key);
            if (CollectionUtil.areEqual(current, value))
              return;

            Object output = toExternal(value);
            accessor.setValue(getPropertyId(), output, true);

            if (state != 0)
              return;
          }
        }

        Log.Logs.error(strings[9] + this.context.getKey() + strings[4] + getSettings() + strings[6]
            + value);

      } catch (Exception | Error ex) {
        Log.Logs.error(Log.describe(ex, strings[7] + this.context.getKey() + strings[11]));
      } finally {
        setUpdating(false);
      }
  }

  protected AccessLevel getState() {
    return context.getAccessLevel();
  }

  protected void attachListener(Component component) {
    // Removing first keeps the listener from being registered twice.
    component.removeMouseListener(mouseListener);
    component.addMouseListener(mouseListener);
  }

  protected final boolean addItems(PopupEvent popupEvent) {
    int mode = ConfigBase.stateCode();
    Log.Logs.debug(strings[2]);
    List list = popupEvent.getEditors();
    List<MenuEntry2> entries = new ArrayList<>();
    Iterator iterator = list.iterator();
    // A non-zero mode skips the first hasNext() check.
    boolean skipCheck = mode != 0;
    while (skipCheck || iterator.hasNext()) {
      skipCheck = false;
      BasePropertyEditor editor = (BasePropertyEditor) iterator.next();
      List<MenuEntry2> items = editor.getItems();

      if (items != null) {
        entries.addAll(items);
      }
    }

    if (entries.isEmpty())
      return false;

    new MouseTarget(ActionProvider.toActions(entries), popupEvent).dispatch();

    return true;
  }

  /**
   * Retrieves the menu items which apply to this item.
   * <div>
   * <div>Default implementation: an empty list.</div>
   * </div>
   *
   * @return The list of menu items applying to this property editor.
   */
  public List<MenuEntry2> getItems() {
    List<MenuEntry2> items = new ArrayList<>(0);
    return items;
  }

  /**
   * Copies the current value of this property to the system clipboard.
   *
   */
  protected void copyToClipboard(int target) {
    final Bindable accessor = getAccessor();
    final PropertyKey key = getPropertyId();
    final Object value = accessor.getValue(key);
    final String reference = String.format(strings[1], value);

    final StringSelection clipData = new StringSelection(reference);
    final Toolkit resources = Toolkit.getDefaultToolkit();
    final Clipboard board = resources.getSystemClipboard();

    board.setContents(clipData, null);
  }

  protected boolean pasteFromClipboard() {
    String value = (String) Clipboard2.getClipboardData(DataFlavor.stringFlavor);

    boolean changed = getAccessor().setValue(getPropertyId(), value, true);
    if (!changed)
      Log.Logs.error(strings[3]);

    return changed;
  }
}
