package unnamed;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;

public class StepModel implements CalendarEventListener {

  @Getter
  private PropertyStore properties;

  @Getter
  protected AppContext context;
  @Getter
  protected Session session;

  private final EventListenerList listeners;

  protected StepNode rootNode;

  public StepModel(Session session, final AppContext context, final List<StepItem> initItems) {
    final String[] table = getStringTable();

    this.listeners = new EventListenerList();
    this.properties = new PropertyStore();
    this.rootNode = null;
    this.session = null;

    this.session = session;
    this.context = context;

    setItems(initItems);

    // Only counts when no string table has been set.
    if (table == null) {
      Counter.setCount(Counter.getCount() + 1);
    }
  }

  public void addListener(StepListener listener) {
    final StepListener[] list = listeners.getListeners(StepListener.class);

    for (int i = 0; i < list.length; i++) {
      if (list[i] == listener) return;
    }

    listeners.add(StepListener.class, listener);
  }

  public void removeListener(StepListener listener) {
    listeners.remove(StepListener.class, listener);
  }

  public StepListener[] getListeners() {
    return listeners.getListeners(StepListener.class);
  }

  public MenuNode getMenu() {
    return rootNode.createMenu(true);
  }

  public void setItems(final List<StepItem> items) {
    this.rootNode = new StepNode(this);
    this.rootNode.setValue((StepItem) null);

    if (items == null) return;

    for (StepItem item : items) {
      final StepNode child = new StepNode(this);

      child.setValue(item);

      this.rootNode.addChild(child);
    }
  }

  @Override
  public void onEventA(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[7]);
    final ArrayList<StepItem> items = (ArrayList<StepItem>) event.get(keys[2]);

    if (Objects.isNull(items)) return;

    setItems(items);

    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[1], this);
    payload.put(keys[0], session);

    for (StepListener listener : getListeners())
      listener.onSelect(payload);
  }

  @Override
  public void onEventC(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);

  }

  @Override
  public void onEventD(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);

  }

  @Override
  public void onEventV(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);


    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);

    for (StepListener listener : getListeners())
      listener.onSelect(payload);
  }

  @Override
  public void onEventW(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);


    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);

    for (StepListener listener : getListeners())
      listener.onChange(payload);
  }

  @Override
  public void onEventB(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);
    final ArrayList<StepItem> items = (ArrayList<StepItem>) event.get(keys[5]);

    if (Objects.isNull(items)) return;

    setItems(items);

    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);

    for (StepListener listener : getListeners())
      listener.onSelect(payload);
  }


  @Override
  public void onEventI(final CalendarEvent event) {

  }



  @Override
  public void onEventJ(final CalendarEvent event) {

  }

  @Override
  public void onEventL(final CalendarEvent event) {

  }

  @Override
  public void onEventF(final CalendarEvent event) {

  }

  @Override
  public void onEventG(final CalendarEvent event) {

  }

  @Override
  public void onEventH(final CalendarEvent event) {

  }

  @Override
  public void onEventM(final CalendarEvent event) {

  }

  @Override
  public void onEventN(final CalendarEvent event) {

  }

  @Override
  public void onEventO(final CalendarEvent event) {

  }

  @Override
  public void onEventK(final CalendarEvent event) {

  }

  @Override
  public void onEventE(final CalendarEvent event) {

  }

  @Override
  public void onEventT(final CalendarEvent event) {

  }

  @Override
  public void onEventP(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);
    final StepItem item = (StepItem) event.get(keys[4]);

    if (Objects.isNull(item))
      return;

    this.rootNode.addChildValue(item);
    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);
    payload.put(keys[4], event.get(keys[4]));

    for (StepListener listener : getListeners())
      listener.onAdd(payload);
  }

  @Override
  public void onEventQ(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);


    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);
    payload.put(keys[6], event.get(keys[4]));

    for (StepListener listener : getListeners())
      listener.onRemove(payload);
  }

  @Override
  public void onEventR(final CalendarEvent event) {
    final Session session = (Session) event.get(keys[0]);
    final StepItem item = (StepItem) event.get(keys[4]);

    if (Objects.isNull(item))
      return;

    this.rootNode.removeChild(item);
    final StepListener[] list = getListeners();

    if (list == null || list.length <= 0) return;

    final PropertyMap payload = new PropertyMap();

    payload.put(keys[3], this);
    payload.put(keys[0], session);
    payload.put(keys[4], event.get(keys[4]));

    for (StepListener listener : getListeners())
      listener.onUpdate(payload);
  }

  @Override
  public void onEventS(final CalendarEvent event) {
  }

  @Override
  public void onEventU(final CalendarEvent event) {
  }

  private static String[] stringTable;

  public static void setStringTable(String[] table) {
    stringTable = table;
  }

  public static String[] getStringTable() {
    return stringTable;
  }

  private static final String[] keys;

  // Decodes the event keys from two segments, each with its own seed.
  static {
    final String[] table = new String[8];
    final String[] initialTable = new String[5];
    int counter = 0;
    setStringTable(initialTable);
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\b';
    int offset = -1;
    int seed = 54;
    boolean lastSegment = false;

    while (true) {
      offset++;
      final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int j = 0;

      do {
        final int mask;

        switch (j % 7) {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 13;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 114;
            break;
          case 4:
            mask = 63;
            break;
          case 5:
            mask = 5;
            break;
          default:
            mask = 15;
            break;
        }

        chars[j] = (char) (chars[j] ^ (seed ^ mask));
        j++;
      } while (j < chars.length);

      table[counter++] = new String(chars).intern();

      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }

      if (lastSegment) {
        break;
      }

      data = "";
      dataLength = "".length();
      chunkLength = '\u000f';
      offset = -1;
      seed = 119;
      lastSegment = true;
    }

    keys = table;
  }
}
