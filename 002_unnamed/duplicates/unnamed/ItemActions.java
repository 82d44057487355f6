/*
 * Helpers that connect an entry (Context4) to the group and item the ActionRunner keeps for its
 * status. resolveStatus turns an entry into an ElementType3, and findItem and getItem use that
 * status to reach the group's item. deleteItemGroup follows the same status-to-group path, then a
 * file path, and dispatches a delete action. startValidation loads the entry's file through a
 * DocumentSession and SceneLoader, shows progress and finish notifications, and hands the loaded
 * group to updateItemState, which copies the entry's path, dates and name onto it. Every key and
 * message comes from the shared strings table by index.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class ItemActions {
    public static final boolean enabled = true;
    /**
     * Table of 13 strings built once by the static initializer; methods reach entries only by
     * index, so changing the table's order changes which property key or message each call uses.
     */
    private static final String[] strings;

    static {
        // Decodes the string table: length-prefixed chunks, each XOR'ed with a part key and a repeating 7-value key
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = ' ';
        int position = -1;
        int partKey = 4;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int cycleKey;
                switch (index % 7) {
                    case 0:
                        cycleKey = 116;
                        break;
                    case 1:
                        cycleKey = 21;
                        break;
                    case 2:
                        cycleKey = 8;
                        break;
                    case 3:
                        cycleKey = 120;
                        break;
                    case 4:
                        cycleKey = 47;
                        break;
                    case 5:
                        cycleKey = 2;
                        break;
                    default:
                        cycleKey = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (partKey ^ cycleKey));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0010';
            position = -1;
            partKey = 14;
            lastPart = true;
        }
        strings = decoded;
    }


    /**
     * Reads the property keyed by strings[11]: a String is returned as is, any other object
     * through toString(), and null when the property is absent.
     */
    public static String getText(Layer2 item) {
        Object obj = item.getProperty(strings[11]);
        String result = null;
        if (obj != null) {
            if (obj instanceof String) {
                result = (String) obj;
            }
            else {
                result = obj.toString();
            }
        }

        return result;
    }

    /**
     * A null entry or a null context gives NULL. A Subscriptions type is split by validation
     * status: with a null status it stays Subscriptions, with any status it becomes
     * ValidationProcess. All other types pass through unchanged.
     */
    @NonNull
    public static ElementType3 resolveStatus(@Nullable2 Context4 item) {
        if (item == null) {
            return ElementType3.NULL;
        }

        Context context = item.getContext();
        if (context == null) {
            return ElementType3.NULL;
        }

        ElementType3 itemStatus = context.getElementType();
        if (itemStatus == ElementType3.Subscriptions) {
            return item.getValidationStatus() == null ? ElementType3.Subscriptions : ElementType3.ValidationProcess;
        }

        return itemStatus;
    }

    /**
     * Returns null when there is no configuration or no ActionRunner; otherwise returns the item
     * of the runner's group for the given status.
     */
    @Nullable2
    public static Layer2 findItem(@NonNull ElementType3 status, @Nullable2 AppConfig configuration) {
        if (configuration == null || configuration.getActionRunner() == null) {
            return null;
        }

        ActionRunner contextManager = configuration.getActionRunner();
        Analysis2 group = contextManager.getGroup(status);
        return group.getItem();
    }

    /**
     * Resolves the entry's status first, then looks the item up through the entry's own
     * configuration.
     */
    @Nullable2
    public static Layer2 getItem(@NonNull Context4 item) {
        return findItem(ItemActions.resolveStatus(item), item.getConfiguration());
    }

    /**
     * Picks the root group the same way resolveStatus splits Subscriptions, but without reading
     * the context: no validation status means Subscriptions, else ValidationProcess. It then
     * descends to the subgroup at path and takes its item, returning false at the first missing
     * link. A true result means the delete action was dispatched, not that it has finished.
     */
    static boolean deleteItemGroup(Context4 item, @NonNull Path path, boolean keepDeletedItems) {
        if (item == null)
            return false;

        ValidationStatus2 results = item == null ? null : item.getValidationStatus();
        ActionRunner contextManager = item.getConfiguration() == null ? null : item.getConfiguration().getActionRunner();
        if (contextManager == null)
            return false;

        Analysis2 group = contextManager.getGroup(results == null ? ElementType3.Subscriptions : ElementType3.ValidationProcess);
        if (group == null)
            return false;

        Analysis2 itemGroup = Analysis2.findByPath(group, path);
        if (itemGroup == null)
            return false;

        Layer2 profile = itemGroup == null ? null : itemGroup.getItem();
        if (profile == null || AppContext2.getInstance() == null)
            return false;

        // The action payload carries the item under strings[6], a fixed true under strings[10] and
        // the caller's keep flag under strings[7].
        PropertyMap actionData = new PropertyMap();
        actionData.put(strings[6], profile);
        actionData.put(strings[10], true);
        actionData.put(strings[7], keepDeletedItems);
        AppContext2.getInstance().dispatch(ActionType.DELETE_ITEM_GROUP, actionData);
        Log.logger.error(strings[9]);
        return true;
    }

    /**
     * Returns a future that the loader's completion callback fills with true when loading produced
     * a group and false otherwise; if that callback never runs, the future never completes.
     */
    static CompletableFuture<Boolean> startValidation(Layer2 item, Context4 entry, AppContext2 appContext) {
        AppContext2.getInstance().prepare();

        ElementFactory itemFactory = appContext.getElementFactory();
        ActionResult messageWindow = itemFactory.createDefault(LocalizedMessage.format(strings[5]), Integer.valueOf(0));
        // The cast throws ClassCastException if the default element is not a DataSource2, so the
        // later null checks only skip work when createDefault returned null.
        DataSource2 handle = (DataSource2) messageWindow;
        // invokeLater defers the detach to the Swing event thread, so it runs after this method
        // has continued.
        SwingUtilities.invokeLater(() -> itemFactory.detach(handle));

        DocumentSession session = new DocumentSession(appContext, entry.getPath().toFile());
        session.setPaused(false);
        session.setLoaded(false);
        session.setSettingFlags(false, false, false);
        session.setBusy(false);
        session.setScrollable(true);
        session.setHighlighting(false);
        session.setWrapping(false);
        session.setModified(true);

        // Test mode is read before loading starts; the counter is bumped only after execute()
        // returns.
        boolean isTest = EntryTable2.isTestMode();
        session.setSelection(item);

        session.setSuspended(false);

        if (handle != null)
            session.attachReporter(handle.getReporter());

        session.setLocked(false);
        Log.logger.debug(strings[4]);
        SceneLoader loader = new SceneLoader(session);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        loader.whenDone(() -> {
            Log.logger.debug(strings[2]);

            if (handle != null)
                handle.setProgress(100f);

            // The finish notification's click handler forwards to
            // appContext.onNotificationClicked; it is combined with the progress element and then
            // detached.
            ActionResult usageRecipeWindow = itemFactory.createButton(LocalizedMessage.format(strings[1]),
                    LocalizedMessage.format(strings[8]),
                    LocalizedMessage.format(strings[3]), (ActionListener)(v) -> { appContext.onNotificationClicked(); } );
            itemFactory.combine(messageWindow, usageRecipeWindow);
            itemFactory.detach(usageRecipeWindow);
            Analysis2 group = loader.getResult();
            updateItemState(entry, group);
            result.complete(group != null);
        });
        loader.execute();
        if (isTest)
            Counter2.setCount((Counter2.getCount()+1));
        return result;
    }

    /**
     * A null group returns false and leaves the entry untouched, including its state.
     */
    private static boolean updateItemState(@NonNull Context4 item, @Nullable2 Analysis2 group) {
        if (group == null)
            return false;

        PropertyStore properties = group.getProperties();
        String filePath = item.getPath().toString();
        // The entry's file path is stored under strings[12].
        properties.set(strings[12], (Object) filePath);

        Date createdDate = item.getCreatedDate(false);
        Date modifiedDate = item.getModifiedDate(false);
        group.setCreatedDate(createdDate);
        group.setModifiedDate(modifiedDate, false);
        // getTime() is called directly, so a null modified date from the entry ends here with a
        // NullPointerException.
        group.setProperty(PropertyKeys.MODIFIED, modifiedDate.getTime(), false);
        group.setProperty(PropertyKeys.NAME, (Object) item.getName(), false);
        // Of these property writes, only this last call passes true as its final flag.
        group.setProperty(PropertyKeys.CREATED, group.getCreatedDate().getTime(), true);
        group.notifyChange(ChangeType.GROUP_MODIFIED_LIGHT, false, Scope.globally);
        // After the change notice, each subgroup is refreshed through forEachGroup.
        group.forEachGroup((Consumer<Analysis2>) Analysis2::refresh);

        // The entry's timestamp is the group's own unless the group has exactly one child, in
        // which case that child's is used; with two children the group's is kept.
        long timestamp = group.getTimestamp();
        if (group.getChildCount() == 1)
            timestamp = group.getChild(0).getTimestamp();
         item.setTimestamp(timestamp);

        if (ActionRunner.hasContext(group)) {
            Context context = group.getContext();
            // Contexts are compared by reference, not by equals.
            if (item.getContext() != context) {
                Log.logger.error(strings[0]);
                group.setContext(context);
            }
        }

        // The entry is marked UP_TO_DATE only after every update above has run.
        item.setState(EntryState.UP_TO_DATE);
        return true;
    }

    /**
     * Same listener as the three-argument form, with no extra action.
     */
    static ActionListener createActionListener(Context4 item, AppContext2 appContext) {
        return createActionListener(item, appContext, null);
    }

    /**
     * The entry is captured when the listener is created; each event selects it, then opens it,
     * then runs customAction if one was given.
     */
    static ActionListener createActionListener(Context4 item, @NonNull AppContext2 appContext, Runnable customAction) {
        return (ActionEvent e) -> {
            appContext.getEntryManager().select(item);
            appContext.getEntryManager().open(item);
            if (customAction != null) {
                customAction.run();
            }
        };
    }
}
