/*
 * Wraps one Entity2 with the ChangeDispatcher that announces its changes. It builds the entity's
 * context-menu entries and answers value lookups by rule evaluation, raw attributes or named
 * display groups. As a job listener it fires an element change when a finished, cancelled or
 * changed task's settings name this entity as owner. Keys come from a string table decoded once at
 * class load, and static helpers validate tracked entries against their files.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;
import java.util.List;

@Dynamic
public class ItemActions implements JobListener, ActionProvider, TreeItem, QuerySource, ValueLookup {
    /**
     * Receives fireElementChanged for the item when one of its tasks ends or changes; assigned
     * only by the constructor.
     */
    private ChangeDispatcher session;
    /**
     * May be null: the lookups and createActions then return null, empty text or an empty list
     * instead of touching it.
     */
    private Entity2 item;
    private static final String[] labels;
    private static final String EMPTY = "";

    // Decodes the string table
    static {
        // Holds eighteen entries; the first segment is decoded with key 72 and the second with
        // 124, and together they must not yield more than eighteen chunks.
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '"';
        int index = -1;
        outer:
        while (true) {
            int key = 72;
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                // each character is xored with the key and a mask that repeats every seven positions
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0 -> mask = 51;
                        case 1 -> mask = 110;
                        case 2 -> mask = 18;
                        case 3 -> mask = 11;
                        case 4 -> mask = 104;
                        case 5 -> mask = 13;
                        default -> mask = 43;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(index);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '&';
                        index = -1;
                        break;
                }
                key = 124;
                index++;
                chunk = encoded.substring(index, index + chunkLength);
                mode = 0;
            }
        }
    }

    public ChangeDispatcher getSession() {
        return session;
    }

    public Entity2 getItem() {
        return item;
    }

    public boolean isEnabled() {
        return true;
    }

    @Dynamic
    public Object lookupValue(String ruleText) {
        // Evaluates the rule text against the wrapped item through ComponentFactory; null when
        // there is no item.
        if (item == null) return null;
        return ComponentFactory.evaluate(ruleText, item);
    }

    public Object lookupText(String ruleText) {
        Object value = lookupValue(ruleText);
        // A null result, whether from a missing item or from the rule itself, becomes an empty
        // String; anything else gives its toString.
        if (value == null) return new String(EMPTY);
        else return value.toString();
    }

    public Object lookupRaw(String element) {
        if (item == null) return null;
        // A missing item and a missing attribute map both yield null, so null here does not tell
        // an absent key from a null value.
        if (item.getAttributes() == null) return null;
        return item.getAttributes().get(element);
    }

    public String lookupS(String element) {
        if (item == null) return EMPTY;
        if (item.getAttributes() == null) return EMPTY;
        // Objects.toString falls back to EMPTY, so an absent key and a null value both read as
        // empty text.
        return java.util.Objects.toString(item.getAttributes().get(element), EMPTY);
    }

    public ItemActions(ChangeDispatcher owner, Entity2 s) {
        session = owner;
        item = s;
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget uv) {
        List<MenuEntry2> list = new ArrayList<>();
        if (item == null) return list;
        AppContext3 context = item.getAppContext();
        WalkView walkView = context.getWalkView();

        String viewText = labels[0];
        String viewTooltip = labels[6];
        new ConfigMap().set(labels[5], item);
        Runnable runView = () -> context.showItem(item, null, false, SettingsManager.DEFAULT_MODE);
        MenuEntry2 view = new ActionItem2(new LocalizedString(viewText), viewTooltip, runView);
        list.add(view);

        DepthMapRenderer.addViewAction(item, false, list);

        // Orientation needs both walk mode and a walk view, since the action hands walkView to
        // orientItem.
        if (context.isWalkMode() && walkView != null) {
            String orientationText = labels[16];
            String orientationTooltip = labels[1];
            Runnable runOrientation = () -> context.orientItem(item, walkView, null);
            MenuEntry2 orientation = new ActionItem2(new LocalizedString(orientationText), orientationTooltip, runOrientation);
            list.add(orientation);

            list.add(new SeparatorEntry());
        }

        if (item.hasNodes()) {
            String nodesText = labels[7];
            String nodesTooltip = null;
            Runnable runNodes = () -> {
                // Builds a trimmed section of the item at 0.5 when clicked; if none can be made
                // the click does nothing.
                TrimmedSection lo = SectionLabeler.createTrimmedSection(item, 0.5d);
                if (lo == null) return;
                lo.open();
            };
            MenuEntry2 nodes = new ActionItem2(new LocalizedString(nodesText), nodesTooltip, runNodes);
            list.add(nodes);
        }

        return list;
    }

    /** Reports of the job scheduler concern no single item: the item's actions wait for its own task's events. */
    @Override
    public void onEvent(OwnerHandle event) {
    }

    @Override
    public void onProgress(TaskEvent worker) {
    }

    @Override
    public void onNameChanged(TaskEvent worker) {
    }

    @Override
    public void onFinished(TaskEvent worker) {
        // Compares the owner stored in the task's settings by identity with this item, so only
        // this item's own tasks fire a change. A missing task or missing settings end quietly,
        // while a stored value of another type makes the cast throw.
        ProgressTask task = (ProgressTask) worker.getConfig().get((Object) labels[17]);
        if (task == null) return;
        ConfigMap config = task.getSettings();
        if (config == null) return;
        Entity2 owner = (Entity2) config.get((Object) labels[15]);
        if (owner != this.item) return;
        session.fireElementChanged(item);
    }

    @Override
    public void onCancelled(TaskEvent worker) {
        // Same path as onFinished, so a cancelled task refreshes the item just as a finished one
        // does.
        ProgressTask task = (ProgressTask) worker.getConfig().get((Object) labels[17]);
        if (task == null) return;
        ConfigMap config = task.getSettings();
        if (config == null) return;
        Entity2 owner = (Entity2) config.get((Object) labels[15]);
        if (owner != this.item) return;
        session.fireElementChanged(item);
    }

    @Override
    public void onChanged(TaskEvent worker) {
        // Follows the onFinished path but reads the task and owner under table entries 11 and 10
        // instead of 17 and 15.
        ProgressTask task = (ProgressTask) worker.getConfig().get((Object) labels[11]);
        if (task == null) return;
        ConfigMap config = task.getSettings();
        if (config == null) return;
        Entity2 owner = (Entity2) config.get((Object) labels[10]);
        if (owner != this.item) return;
        session.fireElementChanged(item);
    }

    @Override
    public void onPaused(TaskEvent worker) {
    }

    @Override
    public void onResumed(TaskEvent worker) {
    }

    @Override
    public Object fetchValue(String simpleGroup, String... options) {
        // Returns EMPTY rather than null when no item is wrapped, unlike lookupValue.
        if (item == null) return EMPTY;
        double scale;
        if (simpleGroup.equals(labels[9])) {
            // Gives Integer 1 or 0, not a Boolean, for whether the item has nodes.
            return item.hasNodes() ? 1 : 0;
        } else if (simpleGroup.equals(labels[8])) {
            scale = item.getScaleZ();
            // A scale of -1 or 0 counts as unset and yields EMPTY; otherwise it is shown as a
            // percentage, so 0.25 reaches the format as 25.0.
            if (scale == -1.0d || scale == 0.0d) return EMPTY;
            else
                return String.format(labels[13], 100.0d * scale) + EMPTY;
        } else if (simpleGroup.equals(labels[2])) {
            scale = item.getScaleY();
            if (scale == -1.0d || scale == 0.0d) return EMPTY;
            else
                return String.format(labels[13], 100.0d * scale) + EMPTY;
        } else if (simpleGroup.equals(labels[3])) {
            // The X scale is formatted with table entry 4, while the Z and Y scales use entry 13.
            scale = item.getScaleX();
            if (scale == -1.0d || scale == 0.0d) return EMPTY;
            else
                return String.format(labels[4], 100.0d * scale) + EMPTY;
        } else if (simpleGroup.equals(labels[12])) {
            return item.getLabel(false);
        } else if (simpleGroup.equals(labels[14])) {
            return item.getDisplayName();
        }
        // Group names not matched above fall through to the item's own fetchValue with the
        // options.
        return item.fetchValue(simpleGroup, options);
    }

    @Override
    public boolean equals(Object object) {
        // An Entity2 counts as equal only when it is the wrapped item itself; anything else falls
        // back to Object identity with this wrapper.
        if (object instanceof Entity2) {
            if (item == (Entity2) object) return true;
            else return false;
        }
        return super.equals(object);
    }

    /** The path of the file the document's analysis was read from; null when the document has none. */
    public static String getText(Document5 document) {
        Analysis2 analysis = document == null ? null : document.getAnalysis();
        return analysis == null ? null : analysis.getFileField();
    }

    /** The analysis of the entry's document, made when missing. */
    public static Analysis2 getItem(Style2 entry) {
        return entry.getAnalysis(true);
    }

    /**
     * Checks the entry against its file at path; when the file is there and the validation handler may act on the
     * entry, asks for its validation (with notify).
     */
    public static void startValidation(Style2 entry, java.nio.file.Path path, boolean notify) {
        // Without a validator service nothing is checked and nothing is asked.
        FileWatchValidator watcher = AppContext2.getServices().getValidator();
        if (watcher == null) {
            return;
        }
        // The entry is validated even when notify is false; notify only decides whether the
        // handler is asked afterwards.
        EntryState state = watcher.validate(entry, true);
        ValidationHandler handler = watcher.getValidator();
        // Asks only when the entry was not found deleted, the path is given and exists on disk,
        // and the handler accepts the entry.
        if (notify && handler != null && state != EntryState.DELETED && path != null
                && java.nio.file.Files.exists(path) && handler.isActionable(entry)) {
            handler.askForValidation(entry);
        }
    }

    /**
     * Validates the entry against its file in the background; the analysis is active while the entry is up to
     * date. Completes with true when it is.
     */
    public static java.util.concurrent.CompletableFuture<Boolean> runValidation(Analysis2 analysis, Style2 entry,
            AppContext2 context) {
        // Runs on the default executor of supplyAsync, the common fork-join pool, so the caller
        // gets the future at once.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            FileWatchValidator watcher = AppContext2.getServices().getValidator();
            if (watcher == null) {
                return false;
            }
            boolean upToDate = watcher.validate(entry, true) == EntryState.UP_TO_DATE;
            if (analysis != null) {
                analysis.setActive(upToDate);
            }
            return upToDate;
        });
    }

    /**
     * The action of an item's panel: the tracked entry the item is gets validated again against its file,
     * then after runs (when given).
     */
    public static java.awt.event.ActionListener createActionListener(Context4 item, AppContext3 context,
            Runnable after) {
        // The event itself is ignored; validation runs with notify before the context refresh and
        // the after callback.
        return e -> {
            if (item instanceof Style2 entry) {
                startValidation(entry, entry.getPath(), true);
            }
            if (context != null) {
                context.refresh();
            }
            if (after != null) {
                after.run();
            }
        };
    }
}
