/*
 * A singleton Swing button keeps pending EventRecord items in a map keyed by id and blinks its
 * icon through a repeating PickDispatcher task while its showing flag is set. wrap registers or
 * replaces an item, sets the flag and refilters any open overlay; setEnabled and attach remove an
 * item and clear the flag once the map is empty. Clicking the button clears the flag and toggles
 * an OverlayPanel, and detach shows one item in a ContextMenu popup above the button. createFrom
 * picks the first ComponentType2 that matches the arguments, and build, createChild and combine
 * pass its result through wrap. checkDirectories adds dialog items that offer to create missing
 * folders.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Button with a folder icon that blinks while notifications are pending.
 * The notifications are shown in a popup or in an overlay panel.
 *
 */

public class BlinkingFolderButton extends ComponentFactory2 {
    /**
     * Cast to long (500000000) and passed as the period when blinkTask is scheduled; the unit is
     * whatever PickDispatcher.addRepeatingTask expects.
     */
    private static final double BLINK_PERIOD = 5.0e8;
    /**
     * Period for highlightTask, cast to long (200000000) when flashHighlight reschedules itself.
     */
    private static final double SHORT_PERIOD = 2.0e8;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile BlinkingFolderButton instance;
    /**
     * flashHighlight reschedules while flashCount <= 5: counts 0 through 5 each schedule once, so
     * there are six reschedules before the reset.
     */
    private static final int MAX_FLASHES = 5;
    private static final int RETRY_LIMIT = 2;

    /**
     * Applied in the constructor: button width is capped at 40 and height is unbounded.
     */
    public static final Dimension buttonMaxSize = new Dimension(40, Integer.MAX_VALUE);
    public static final Dimension panelMaxSize = new Dimension(Integer.MAX_VALUE, 250);
    public static final int DEFAULT_HEIGHT = 35;
    private static final int SPACING = 3;
    private static final int PADDING = 6;

    /**
     * Shared by every instance; nextId returns 0, 1, 2 and so on to items whose id is negative.
     */
    static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Reverse ordering makes iteration yield the highest id first, which is the most recently
     * numbered item. The map is not synchronized.
     */
    final Map<Integer, EventRecord> itemsById = new TreeMap<>(Collections.reverseOrder());
    /**
     * Drives both the icon choice in updateIcon and whether blink keeps rescheduling itself.
     */
    private final AtomicBoolean showing = new AtomicBoolean(false);
    final JButton button;
    /**
     * Kept in fields so that the same Runnable object is passed every time. updateIcon relies on
     * this when it asks PickDispatcher.findTask whether the task is already registered.
     */
    private final Runnable blinkTask = this::blink;
    private final Runnable highlightTask = this::flashHighlight;
    /**
     * Filled in the constructor from the default Toolkit before computePopupSize reads it.
     */
    Dimension screenSize = new Dimension();
    /**
     * Static and set in the constructor. It is returned by getPreferredSize and gives the popup
     * width in detach.
     */
    static Dimension popupSize;
    /**
     * overlay holds the open list panel and popup the single-item hover menu. togglePanel closes
     * the popup before opening an overlay, and detach does nothing while an overlay exists.
     */
    OverlayPanel overlay = null;
    JPopupMenu popup = null;
    /**
     * Ids in the order wrap first saw them, with no duplicates; flashHighlight walks this list and
     * clears it when flashing ends.
     */
    private List<Integer> orderedIds = new ArrayList<>();
    /**
     * Passed to overlay.filter each time initialize runs.
     */
    String searchText = "";
    /**
     * Toggled once per flashHighlight pass; setHighlight colours a panel when it is false and
     * clears the colour when it is true.
     */
    private boolean highlighted = false;
    private int flashCount = 0;

    private static final String hoverText;
    private static final String createLabel;
    private static final String stringTable2;
    private static final String pathSuffix;
    private static final String errorTitle;
    /**
     * Background given to list panels during a flash and reset to null afterwards.
     */
    private static final Color highlightColor = new Color(159, 204, 255);
    private static final ImageIcon iconOn;
    private static final ImageIcon iconOff;
    private static final String[] stringTable;

    private BlinkingFolderButton() {
        button = new JButton();
        button.setMaximumSize(buttonMaxSize);
        // The icon must be set before computePopupSize runs, because that method reads the
        // button's preferred width.
        updateIcon();
        // A click stops the blinking by clearing showing, which also sets the icon again through
        // setShowing, and then opens or closes the overlay.
        button.addActionListener(event -> {
            if (isShowing()) {
                updateIcon();
            }
            setShowing(false);
            togglePanel();
        });

        screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        // Needs screenSize, which the previous line fills in.
        popupSize = computePopupSize();
    }

    /**
     * Checks up to three folders: the file path, the cache path and the subscriptions path. For
     * each missing one it adds a dialog item whose button creates the folder.
     */
    public void checkDirectories(AppContext4 context) {
        Settings settings = Settings.getInstance();
        Path subscriptions = settings.getSubscriptionsDir();

        Path filePath = settings.getFilePath();
        File file = filePath.toFile();
        if (!file.exists()) {
            Object[] args = new Object[2];
            args[0] = new StringBuilder(stringTable[9]).append(filePath).append(pathSuffix).toString();
            // Runs when the dialog button is pressed. A failed mkdirs is logged and reported in a
            // warning dialog, and in either case the item that fired the event is removed through
            // attach. The event source must therefore be the EventRecord.
            args[1] = (ActionListener) (ActionEvent e) -> {

                if (!file.mkdirs()) {
                    Log.Logs.error(new StringBuilder(stringTable[10]).append(filePath).toString());
                    String hoverText = Messages.format(errorTitle, new Object[0])
                            + "\n" + filePath;
                    JOptionPane.showMessageDialog(context.getFrame(), hoverText, errorTitle, JOptionPane.WARNING_MESSAGE);
                }
                attach((EventRecord) e.getSource());
            };
            // createFrom may return null or a non-dialog type. Only a DialogPanel gets the icon
            // and label and is made pending through wrap, so in every other case nothing is shown.
            EventRecord createdNode = createFrom(args);
            if (createdNode instanceof DialogPanel panel) {
                panel.getActionButton().setIcon(IconLoader.loadIcon(stringTable[17], stringTable[3], 16));
                panel.getActionButton().setText(stringTable[12]);
                wrap((EventRecord) panel);
            }
        }

        Path cachePath = settings.getCachePath();
        File cacheDir = cachePath.toFile();
        // The cache folder is checked only when it differs from the file path, so one missing
        // folder never produces two prompts.
        if (!filePath.equals(cachePath) && !cacheDir.exists()) {
            checkFileDirectory(context, cacheDir);
        }

        // No subscriptions folder may be configured (null), and in that case no check is made.
        if (subscriptions != null && !subscriptions.toFile().exists()) {
            checkSubDirectory(context, subscriptions);
        }

    }



    /**
     * Same flow as the file-path check in checkDirectories, with its own message, title and button
     * label taken from the string table.
     */
    private void checkSubDirectory(AppContext4 context, Path folder) {

        File file = folder.toFile();
        Object[] args = new Object[2];
        args[0] = new StringBuilder(stringTable[8]).append(file.getPath()).append(stringTable[5]).toString();
        args[1] = (ActionListener) (ActionEvent e) -> {

            if (!file.mkdirs()) {
                Log.Logs.error(new StringBuilder(errorTitle).append(file.toPath()).toString());
                String hoverText = Messages.format(errorTitle, new Object[0])
                        + "\n" + file.toPath();
                JOptionPane.showMessageDialog(context.getFrame(), hoverText, stringTable[1], JOptionPane.WARNING_MESSAGE);
            }
            attach((EventRecord) e.getSource());
        };
        EventRecord createdNode = createFrom(args);
        if (createdNode instanceof DialogPanel panel) {
            panel.getActionButton().setIcon(IconLoader.loadIcon(stringTable[11], stringTable[14], 16));
            panel.getActionButton().setText(stringTable[7]);
            wrap((EventRecord) panel);
        }
    }

    /**
     * Same flow for the cache folder: the dialog button runs mkdirs, reports any failure and
     * removes the item.
     */
    private void checkFileDirectory(AppContext4 context, File file) {

        Object[] args = new Object[2];
        args[0] = new StringBuilder(stringTable[2]).append(file.getPath()).append(stringTable[4]).toString();
        args[1] = (ActionListener) (ActionEvent e) -> {

            if (!file.mkdirs()) {
                Log.Logs.error(new StringBuilder(errorTitle).append(file.toPath()).toString());
                String hoverText = Messages.format(errorTitle, new Object[0])
                        + "\n" + file.toPath();
                JOptionPane.showMessageDialog(context.getFrame(), hoverText, stringTable[0], JOptionPane.WARNING_MESSAGE);
            }
            attach((EventRecord) e.getSource());
        };
        EventRecord createdNode = createFrom(args);
        if (createdNode instanceof DialogPanel panel) {
            panel.getActionButton().setIcon(IconLoader.loadIcon(stringTable[17], stringTable[3], 16));
            panel.getActionButton().setText(stringTable[12]);
            wrap((EventRecord) panel);

        }

    }

    /**
     * The cast binds to getWidth() before the multiplication. Example: button width 40 gives 480,
     * and a 1920x1080 screen gives 1920/6 = 320, so the size is 480x360.
     */
    final Dimension computePopupSize() {
        return new Dimension(
                Math.max((int) button.getPreferredSize().getWidth() * 12, (int) screenSize.getWidth() / 6), (int) screenSize.getHeight() / 3);
    }

    /**
     * Each call builds a new OverlayPanel bound to this button.
     */
    private synchronized OverlayPanel createPanel() {
        return new OverlayPanel(this);
    }

    /**
     * Lazy creation with double-checked locking; the constructor runs at most once.
     */
    public static BlinkingFolderButton getInstance() {
        if (instance == null) {
            synchronized (BlinkingFolderButton.class) {
                if (instance == null) {
                    instance = new BlinkingFolderButton();
                }
            }
        }
        return instance;
    }

    public JButton getButton() {
        return button;
    }

    @Override
    public EventRecord createNode(SessionHandler session, Object... args) {
        // The session builds the record from the arguments; wrap then numbers it and makes it
        // pending.
        EventRecord created = session.newSession(this, args);
        return wrap(created);
    }

    @Override
    public EventRecord wrap(EventRecord item) {
        // Items with a negative id get a fresh counter value. An existing id replaces the stored
        // record, so a record with a reused id takes the place of the earlier one. A null item
        // skips registration but still refilters the overlay, and null is returned.
        int[] array = Flags3.current();
        if (item != null) {
            if (item.getId() < 0) {
                item.setId(nextId());
            }
            if (itemsById.containsKey(item.getId())) {
                itemsById.replace(item.getId(), item);
                if (array == null) {
                    itemsById.put(item.getId(), item);
                }
            } else {
                itemsById.put(item.getId(), item);
            }
            if (!orderedIds.contains(item.getId())) {
                orderedIds.add(item.getId());
            }
            // Setting showing starts the blink task through updateIcon.
            setShowing(true);
            updateIcon();
        }
        initialize();
        return item;
    }

    @Override
    public void setEnabled(EventRecord item, boolean enabled) {
        // When disabling with a popup open, this only closes the popup and leaves the item
        // registered. When enabling, any popup is hidden but its reference is kept.
        int[] array = Flags3.current();
        if (popup != null && !enabled) {
            popup.hide();
            popup = null;
            return;
        }
        if (enabled && popup != null) {
            popup.hide();
        }

        itemsById.remove(item.getId());

        if (orderedIds.contains(item.getId())) {
            // Removal goes through indexOf, because remove(int) would treat the id as a position.
            // The contains check keeps indexOf from returning -1.
            orderedIds.remove(orderedIds.indexOf(item.getId()));
        }
        // Once the map is empty the showing flag is cleared, which ends the blinking. In the
        // branch that does not return, the id list is cleared too.
        if (itemsById.isEmpty() && !orderedIds.isEmpty()) {
            setShowing(false);
            if (array != null) {
                initialize();
                return;
            }
        }
        if (itemsById.isEmpty()) {
            orderedIds.clear();
            setShowing(false);
        }
        initialize();
    }

    @Override
    public void attach(EventRecord item) {
        int[] array = Flags3.current();
        if (popup != null) {
            popup.hide();
            popup = null;
            return;
        }

        itemsById.remove(item.getId());

        if (orderedIds.contains(item.getId())) {
            orderedIds.remove(orderedIds.indexOf(item.getId()));
        }
        if (itemsById.isEmpty() && !orderedIds.isEmpty()) {
            setShowing(false);
            if (array != null) {
                initialize();
                return;

            }
        }
        if (itemsById.isEmpty()) {
            orderedIds.clear();
            setShowing(false);
        }
        initialize();
    }

    @Override
    public void initialize() {
        if (overlay != null) {
            overlay.filter(searchText);
        }
    }

    public void getItem(int id) {
        itemsById.get(id);
    }

    public void attachHoverListener(MainPanel panel) {
        if (panel != null) {
            // Each call adds a new PanelPressListener, so repeated calls on the same panel stack
            // listeners.
            panel.addMouseListener(new PanelPressListener(this));
        }
    }

    public void registerListeners(Iterable<AppContext> contexts) {
        int[] array = Flags3.current();
        // One handler is shared by all contexts and closes the overlay on any mouse-press event.
        EventHandler2 handler = event -> {
            if (event.getTag() == EventType.EVT_TYPE_MOUSE_PRESSED) {
                hidePanel();
            }
        };
        Iterator<AppContext> iterator = contexts.iterator();
        // Whichever path runs, each context in the iterable is given the handler once.
        if (array == null) {
            iterator.next().addListener(handler);
        }
        while (iterator.hasNext()) {
            AppContext context = iterator.next();
            context.addListener(handler);
        }
    }

    final synchronized void hidePanel() {
        // overlay is always nulled, even when it had no frame, so the next showPanel or
        // togglePanel builds a fresh one.
        if (overlay == null || overlay.frame == null) {
            overlay = null;
            return;
        }
        overlay.frame.setVisible(false);
        overlay = null;
    }

    public synchronized void showPanel() {
        if (overlay == null) {
            overlay = createPanel();
        }
        // Reuses an existing overlay, or creates one first.
        overlay.panel.setVisible(true);
    }

    private synchronized void togglePanel() {
        // An open overlay is closed first. Whether a new one is then built depends on
        // Flags3.current(): a non-null result returns here.
        int[] array = Flags3.current();
        if (overlay != null) {
            hidePanel();
            if (array != null) {
                return;

            }
        }

        if (popup != null) {
            popup.hide();
            popup = null;
        }


        overlay = createPanel();
    }

    private static int nextId() {
        // getAndIncrement returns the value before incrementing, so the first id is 0. It is
        // atomic across threads.
        return idCounter.getAndIncrement();
    }

    @Override
    public ActionListener createListener(EventRecord item) {
        // Clicking an item's action removes it through attach, or closes the hover popup if one is
        // open.
        return e -> attach(item);
    }

    @Override
    public void detach(EventRecord item) {
        // Nothing is shown while the overlay is open, when no AppContext4 exists, or when the main
        // frame is hidden. An old popup is still closed in the last two cases.
        if (overlay != null) {
            return;
        }
        if (popup != null) {
            // The field is cleared at once and hiding is deferred to the event thread. This leaves
            // the field free for the popup created below.
            JPopupMenu menu = popup;
            popup = null;
            SwingUtilities.invokeLater(() -> menu.setVisible(false));
        }
        AppContext4 appContext = AppContext4.getInstance();
        if (appContext == null) {
            return;
        }
        JFrame mainFrame = appContext.getFrame();
        if (mainFrame == null || !mainFrame.isVisible()) {
            return;
        }

        // The hover view width is set from popupSize before the component is requested, so the
        // item lays out at popup width.
        ViewMode.HOVER.setWidth((int) getPreferredSize().getWidth());
        Component component = item.getComponent(ViewMode.HOVER);
        int width = (int) popupSize.getWidth();

        component.getPreferredSize();
        button.getPreferredSize();

        Box popupBox = Box.createVerticalBox();
        popupBox.add(component);

        // Width is fixed to the popup width, and height is bounded between 15 and 200 before the
        // preferred height is read.
        popupBox.setMinimumSize(new Dimension(width, 15));
        popupBox.setMaximumSize(new Dimension(width, 200));
        Dimension pBoxSize = popupBox.getPreferredSize();
        popupBox.setPreferredSize(new Dimension(width, pBoxSize.height));

        // Aligns the popup's right edge with the button's right edge and places it directly above
        // the button. Example: button 40, popup 480, box height 120 gives offsets (-440, -120).
        int xOffset = button.getWidth() - width;
        int yOffset = -pBoxSize.height;
        popup = new ContextMenu(this);
        popup.add(popupBox);

        popup.show(button, xOffset, yOffset);
    }

    private void updateIcon() {
        // When showing is clear the off icon is set; a non-null Flags3.current() then ends the
        // method after repainting. Otherwise the on icon is set, and blinkTask is registered
        // unless findTask already finds it.
        int[] array = Flags3.current();
        if (!isShowing()) {
            button.setIcon(iconOff);
            if (array != null) {
                button.repaint();
                button.revalidate();
                return;

            }
        }
        button.setIcon(iconOn);
        if (PickDispatcher.findTask(blinkTask) == null) {
            PickDispatcher.addRepeatingTask(blinkTask, (long) BLINK_PERIOD, 0);
        }
        button.repaint();
        button.revalidate();
    }

    /**
     * Alternates the icon while showing is set and reschedules itself each time. Once showing is
     * cleared it sets iconOff and stops rescheduling.
     */
    private void blink() {
        int[] array = Flags3.current();
        if (isShowing() && button.getIcon() == iconOff) {
            button.setIcon(iconOn);
            if (array == null) {
                button.setIcon(iconOff);

            }
        } else {
            button.setIcon(iconOff);
        }
        if (isShowing()) {
            PickDispatcher.addRepeatingTask(blinkTask, (long) BLINK_PERIOD, 0);
        }
    }

    /**
     * flasher for item changes.
     */

    private void flashHighlight() {
        int[] array = Flags3.current();
        // Works on a snapshot, so changes to orderedIds during the pass do not disturb iteration.
        // The pass ends early if any listed id is no longer in the map.
        List<Integer> items = new CopyOnWriteArrayList<>(orderedIds);
        Iterator<Integer> iterator = items.iterator();
        boolean checkNext = array != null;
        while (!checkNext || iterator.hasNext()) {
            int itemId = iterator.next();
            if (itemsById.get(itemId) == null) {
                return;
            }
            Component component = itemsById.get(itemId).getComponent(ViewMode.LIST);
            if (!items.isEmpty()) {
                setHighlight(component);
            }
            checkNext = true;
        }
        // Flips the phase for the next pass. It reschedules while ids remain and flashCount is at
        // most MAX_FLASHES; otherwise, depending on Flags3.current(), it falls through to the
        // reset below.
        highlighted = !highlighted;
        if (!orderedIds.isEmpty() && flashCount <= MAX_FLASHES) {
            PickDispatcher.addRepeatingTask(highlightTask, (long) SHORT_PERIOD, 0);
            ++flashCount;
            if (array != null) {

                return;

            }
        }
        // Reset phase: every listed panel gets its default background back, the id list is emptied
        // and the counter returns to 0.
        Iterator<Integer> iterator2 = items.iterator();
        checkNext = array != null;
        while (!checkNext || iterator2.hasNext()) {
            int id = iterator2.next();
            Component component = itemsById.get(id).getComponent(ViewMode.LIST);
            if (component instanceof JPanel) {
                JPanel pan = (JPanel) component;
                pan.setBackground((Color) null);
            }
            checkNext = true;
        }
        orderedIds.clear();
        flashCount = 0;
    }

    private void setHighlight(Component component) {
        int[] array = Flags3.current();
        // Components that are not JPanels are left alone. Revalidate and repaint make the colour
        // change show at once.
        if (!highlighted) {
            if (!(component instanceof JPanel)) {
                return;
            }
            JPanel pan = (JPanel) component;
            pan.setBackground(highlightColor);
            component.revalidate();
            component.repaint();
            if (array != null) {
                return;

            }
        }
        if (component instanceof JPanel) {
            JPanel pan = (JPanel) component;
            pan.setBackground(null);
            component.revalidate();
            component.repaint();
        }
    }

    private boolean isShowing() {
        return showing.get();
    }

    private void setShowing(boolean value) {
        // Every change to the flag refreshes the icon, which also starts the blink task when the
        // flag is set.
        showing.set(value);
        updateIcon();
    }

    @Override
    @Nullable2
    public EventRecord createFrom(Object... args) {
        int[] array = Flags3.current();
        // Types are tried in declaration order and the first one whose matches accepts the
        // arguments builds the record. Empty arguments or no match log an error and return null.
        if (args.length != 0) {
            ComponentType2[] values = ComponentType2.values();
            int length = values.length;
            int i = 0;
            boolean checkBound = array != null;
            while (!checkBound || i < length) {
                ComponentType2 type = values[i];
                if (type.matches(args)) {
                    return type.create(this, args);
                }
                ++i;
                checkBound = true;
            }
        }
        Log.Logs.error(stringTable[13]);
        return null;
    }

    @Override
    public EventRecord createBinding(ChangeType2 source, FileRecord options) {
        // Delegates to ShareItemFactory using the singleton AppContext4; the result is not
        // wrapped.
        return ShareItemFactory.create(AppContext4.getInstance(), source, options);
    }

    @NonNull
    @Override
    public EventRecord createAction(String text, String title, String buttonLabel, ActionListener listener) {
        // The panel is returned without wrap, so it only becomes pending if the caller wraps it.
        DialogPanel panel = new DialogPanel(this);
        panel.setTitle(title);
        panel.setMessage(text);
        panel.setActionText(buttonLabel);
        panel.addActionListener(listener);
        return panel;
    }

    @Override
    public EventRecord build(Object... args) {
        // A null from createFrom passes through wrap, which then only refilters the overlay.
        EventRecord targetItem = createFrom(args);
        return wrap(targetItem);
    }

    @Override
    public EventRecord createChild(EventRecord parentItem, Object... args) {
        // The new node takes the parent's id, so wrap replaces the parent's map entry. Example:
        // parent id 7 means the node is stored under 7 in place of the parent.
        EventRecord node = createFrom(args);
        node.setId(parentItem.getId());
        return wrap(node);
    }

    @Override
    public EventRecord combine(EventRecord nodeItem, EventRecord sourceItem) {
        // Same id takeover as createChild: sourceItem is stored under nodeItem's id.
        sourceItem.setId(nodeItem.getId());
        return wrap(sourceItem);
    }

    @Override
    public Dimension getPreferredSize() {
        // Returns the shared static size, not a copy.
        return popupSize;
    }

    public static void showItem(@NonNull Messages message, boolean manage) {

        // The message text becomes the build argument. With manage set, the new item is also shown
        // in the hover popup.
        BlinkingFolderButton blinkingFolder = BlinkingFolderButton.getInstance();
        EventRecord item = blinkingFolder.build(message.toString());
        if (manage) {
            blinkingFolder.detach(item);

        }
    }

    static {
        // Decodes the string table: two blocks of length-prefixed chunks, each chunk XOR-masked.
        String[] table = new String[18];
        int count = 0;
        String text = "";
        int length = text.length();
        // Holds the length of the current chunk as a char; after each chunk the next length is
        // read from the text.
        char chunkLength = '\u001e';
        int index = -1;
        int offset = 44;
        boolean lastBlock = false;
        while (true) {
            ++index;
            char[] data = text.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                // Each char is XORed with the block offset combined with one of seven masks chosen
                // by position modulo 7.
                data[pos] = (char) (data[pos] ^ (offset ^ mask));
                pos++;
            } while (pos < data.length);
            table[count++] = new String(data).intern();
            if ((index += chunkLength) < length) {
                chunkLength = text.charAt(index);
                continue;
            }
            // After the first block the loop restarts on the second block with a new offset and
            // first length, and it ends once that block is consumed.
            if (lastBlock) {
                break;
            }
            text = "";
            length = text.length();
            chunkLength = '!';
            index = -1;
            offset = 93;
            lastBlock = true;
        }
        // Entries are read by fixed index. stringTable[17] is the first icon argument for both
        // 32-pixel button icons and for the 16-pixel dialog icons.
        stringTable = table;
        hoverText = stringTable[17];
        createLabel = stringTable[12];
        stringTable2 = stringTable[3];
        pathSuffix = stringTable[4];
        errorTitle = stringTable[16];
        iconOn = IconLoader.loadIcon(stringTable[17], stringTable[6], 32);
        iconOff = IconLoader.loadIcon(stringTable[17], stringTable[15], 32);
    }
}
