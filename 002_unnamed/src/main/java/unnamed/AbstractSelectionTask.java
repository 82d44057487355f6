/*
 * Collects a sequence of user selections, such as click events or other events, against a lazily
 * loaded list of items, then computes and applies a result in the background. Each accepted
 * selection is appended and advances currentIndex. Every call to evaluate (computeResult) turns
 * the current state into a Result, updates or closes a hover tooltip, and shows a coloured
 * message. Once every item has a selection, pollResult starts startAsync, which runs fetchValue,
 * the optional resultMapper and resolve on another thread, then calls evaluate again with the
 * finished value. The static currentKey changes the outcome of several branches whenever it is
 * non-null.
 */
package unnamed;

import geometry.ClickEvent;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply the items, label, name and fetched value; the constructors only register a
 * menu entry or button that triggers this task.
 */
public abstract class AbstractSelectionTask {

    /**
     * Static, so the setting applies to every task; when true, selectItem posts its evaluate call
     * to the Swing event thread.
     */
    public static boolean asyncUpdates = true;
    /**
     * Created on the first NORMAL result and hidden again by disposeDialog whenever any other
     * result is computed.
     */
    protected HoverTooltip progressDialog;
    /**
     * mapper applied to the fetched value before resolve()
     */
    protected java.util.function.Function<Object, Result> resultMapper;
    /**
     * Kept in a final field so the same instance is passed to addObserver in reselect and to
     * removeObserver in disposeDialog.
     */
    protected final Observer eventObserver = (o, arg) -> onEvent(o, arg);
    /**
     * Filled from loadItems the first time getItems finds it empty, and emptied again only by
     * clearAll.
     */
    private @NonNull
    List<ClassListConfig> items = new ArrayList<>();
    /**
     * Selections in the order they were added; isAcceptable looks here to reject an object that
     * has already been selected.
     */
    @NonNull
    protected List<Event3> selections = new ArrayList<>();
    /**
     * Equals the number of selections after each addSelection, is reset to 0 by cancel and is set
     * to -1 by restart; a value of -1 makes hasSelection false.
     */
    protected int currentIndex = 0;
    /**
     * Null until pollResult starts a computation, and set back to null by cancel so the next poll
     * starts a new one.
     */
    @Nullable
    private CompletableFuture<Result> future;
    /**
     * Only suppresses messages that are not blank; blank messages are still passed on to the
     * context.
     */
    private boolean showMessages = true;
    /**
     * Static and shared by every task; the class initializer sets it to null.
     */
    private static String currentKey;

    /**
     * @return true if the background computation is still running
     */
    protected boolean isRunning() {
        // A future that was cancelled or failed also counts as done, so those cases are not
        // reported as running.
        return getFuture() != null && !getFuture().isDone();
    }

    public CompletableFuture<Result> getFuture() {
        return future;
    }

    public int getIndex() {
        return currentIndex;
    }

    public List<Event3> getSelections() {
        return selections;
    }

    /**
     * @return true once a selection has been made for every item
     */
    public boolean isComplete() {
        // With three items this becomes true after the third selection, because addSelection sets
        // currentIndex to the selection count.
        return getItems().size() == currentIndex;
    }

    /**
     * @return true if the current index is not negative
     */
    public boolean hasSelection() {
        // False only after restart has set the index to -1, which keeps selectItem from accepting
        // input.
        return currentIndex >= 0;
    }

    /**
     * @return true while selections are still expected or a computation is running
     */
    public boolean isActive() {
        // For example, a task with index 1 of 3 items is active, and a completed task stays active
        // until its future is done.
        return (hasSelection() && !isComplete()) || isRunning();
    }

    public void clearAll() {
        // Cancelling first resets the index, selections and future before the item list is
        // dropped.
        cancel();
        // An empty list makes the next getItems call run loadItems again.
        items.clear();
    }

    /**
     * @return the items for which selections are collected
     */
    protected abstract List<ClassListConfig> loadItems();

    public abstract LocalizedMessage getLabel();

    public abstract String getName();

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    /**
     * @return the item at the current index, or null if the index is out of range
     */
    public ClassListConfig getCurrentItem() {
        // The error line joins message-table entry 0, the bad index and the last valid index (size
        // minus one).
        if (currentIndex < 0 || currentIndex >= getItems().size()) {
            Log.logger.error(messages[0] + currentIndex + "" + (getItems().size() - 1));
            return null;
        }
        return getItems().get(currentIndex);
    }

    public final List<ClassListConfig> getItems() {
        // If loadItems returns an empty list, it is called again on every later getItems call.
        if (items.isEmpty()) {
            items = loadItems();
        }
        return items;
    }

    public void cancel() {
        // Returning to 0, not -1, leaves the task ready to accept a first selection again.
        currentIndex = 0;
        selections.clear();
        if (getFuture() != null) {
            // The field is cleared as well, so pollResult treats the next complete state as a
            // fresh start.
            getFuture().cancel(true);
            future = null;
        }
    }

    protected AbstractSelectionTask() {
        // The list and int argument order selects the popup-menu constructor, which returns before
        // adding anything because the list is null.
        this((List<MenuEntry>) null, 20);
    }

    public Event3 currentEvent() {
        return Registry2.instance().currentEvent();
    }

    protected AbstractSelectionTask(int priority, List<ButtonFactory> buttons) {
        Event3 current = currentEvent();
        // When there is a current event that the task would reject, no button is registered.
        if (current != null && !isAcceptable(current)) {
            return;
        }
        if (buttons == null) {
            return;
        }

        SelectionAction listener = new SelectionAction(this, "");
        // getLabel and getName run here, during construction, so subclass overrides cannot rely on
        // the subclass's own field initializers.
        buttons.add(new ButtonFactory(
                getLabel(), getLabel(),
                "", getName(),
                priority, AccessMode.ENABLED,
                true, JButton.class,
                null, null, listener));
    }

    protected AbstractSelectionTask(List<? super MenuItem> popupMenu, int priority) {
        Event3 current = currentEvent();
        if (current != null && !isAcceptable(current)) {
            return;
        }
        if (popupMenu == null) {
            return;
        }

        // The event is captured once, at construction, and the same value is passed to record each
        // time the menu entry runs.
        Runnable r = () -> Registry2.instance().record(this, current);
        popupMenu.add(new MenuItem(getLabel(),
                false,
                getName(),
                r, priority));
    }

    protected AbstractSelectionTask(final JToolBar toolBar, int priority) {
        String iconPath = "";
        // Unlike the list-based constructors, this one registers its button without checking the
        // current event.
        List buttons = ButtonFactory.toList(new String[]{getName()});
        AssignSelectionAction listener = new AssignSelectionAction(this, null);

        toolBar.add(ButtonFactory.create(LocalizedMessage.EMPTY, buttons, iconPath, null, listener, getLabel(), priority));
    }


    /**
     * Used to start over and target a specific selection instead of the current context
     *
     * @param selection
     * @param resultMapping
     */
    public void reselect(Object selection, java.util.function.Function<Object, Result> resultMapping) {
        cancel();
        // The key is read after cancel; whether it is set decides if an extra evaluation follows
        // the direct selection.
        String copyKey = getCurrentKey();

        setResultMapper(resultMapping);
        // The selection goes through selectItem with checkItem false, so it is stored without the
        // class and duplicate check; selectItem also triggers its own evaluation.
        if (selection != null) {
            selectItem(selection, false);
            if (copyKey != null) {
                evaluate();
            }
        } else {
            // With no selection, the state is evaluated at index 0 right away, which usually shows
            // the tooltip for the first item.
            evaluate();
        }
        // Subclasses that return true from listensToMouse get their onHover and onClick hooks
        // called through eventObserver.
        if (listensToMouse()) {
            Registry2.instance().addObserver(EventType3.MOUSE_ANY, eventObserver);
        }
    }

    protected boolean listensToMouse() {
        return false;
    }

    public final boolean restartAndReport() {
        return restart(true);
    }

    /**
     * Resets the index and evaluates the current state.
     *
     * @param showMessages
     * @return false if a computation is still running, true otherwise
     */
    public synchronized boolean restart(boolean showMessages) {
        // Here the synchronized method returns at once so a second background computation is not
        // started over one in progress.
        if (isRunning()) {
            /* Already running, do not restart */
            return false;
        }

        /* Nothing to restart */
        if (isComplete()) {
            return true;
        }

        // With the index at -1 and no current key, computeResult yields ABORT, which closes the
        // dialog and shows the abort message.
        currentIndex = -1;

        /* evaluate and display messages if applicable */
        computeResult(showMessages);

        return true;
    }

    protected void showMessage(@NonNull LocalizedMessage str, int messageType, @Nullable LocalizedMessage title) {
        showMessage(str, messageType, title, null, null);
    }

    /**
     * @param message
     * @param messageType
     * @param title
     * @param bg
     * @param fg
     */
    protected void showMessage(@NonNull LocalizedMessage message, int messageType, @Nullable LocalizedMessage title,
                               @Nullable Color bg, @Nullable Color fg) {
        // A blank message, such as the one for SILENT, gets past this check even when messages are
        // turned off.
        if (!message.isBlank() && !showMessages) {
            return;
        }
        // Without an application context the message is dropped.
        AppContext5 context = AppContext5.current();

        if (context == null) {
            return;
        }
        context.showMessage(localized(message), messageType, localized(title), bg, fg);
    }

    /** The message as the 001 views show it: same key and arguments. */
    private static LocalizedString localized(LocalizedMessage message) {
        // A null title stays null, so context.showMessage receives no title.
        return message == null ? null : new LocalizedString(message.getKey(), message.getArguments());
    }

    protected void disposeDialog() {
        // Hiding and clearing the field makes the next NORMAL result create a new tooltip.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
        // The observer removal mirrors the addObserver call in reselect and depends on the same
        // listensToMouse result.
        if (listensToMouse()) {
            Registry2.instance().removeObserver(EventType3.MOUSE_ANY, eventObserver);
        }
    }

    protected final Result evaluate() {
        return computeResult(true);
    }

    /**
     * @param showMessages if true, then a message window will be displayed
     * @return the current result
     */
    protected synchronized Result computeResult(boolean showMessages) {
        /* Check for completeness */
        Result result;
        LocalizedMessage message;
        LocalizedMessage title = null;
        Color bg = null;
        Color fg = null;
        // A non-null key turns every path that would be NORMAL into FAILED, and it avoids ABORT
        // when there is no valid index.
        String copyKey = getCurrentKey();
        // When the index is -1 and a key is set, the else branch runs, getCurrentItem logs an
        // error and returns null, and the result is FAILED.
        if (!hasSelection() && copyKey == null) {
            result = Result.ABORT;
        } else if (isComplete()) {

            title = LocalizedMessage.EMPTY;

            // The first poll starts the computation and reports IN_PROGRESS; a later evaluate,
            // called from startAsync, reads the finished value.
            result = pollResult();

        } else {
            // A null item here means the index is outside the item list.
            if (getCurrentItem() == null) {
                result = Result.FAILED;
            } else {
                result = Result.NORMAL;
                // Since the result is NORMAL only when copyKey is null, the NORMAL case below
                // always works with a null key.
                if (copyKey != null) {
                    result = Result.FAILED;
                }
            }

        }
        switch (result) {
            case NORMAL: {
                /* Update the dialog or create if needed*/
                message = new LocalizedMessage(getCurrentItem().getConfig().getKey(), getCurrentItem().getConfig().getArguments());
                AppContext5 context5 = AppContext5.current();
                JFrame frame = context5 == null ? null : context5.getFrame();
                // The frame may be null when there is no application context.
                if (progressDialog == null) {
                    progressDialog = new HoverTooltip(localized(message), frame);
                    progressDialog.show();
                    if (copyKey != null) {
                        progressDialog.setTipContent(localized(message));
                    }
                } else {
                    /* Update the dialog */
                    progressDialog.setTipContent(localized(message));
                }
                // Because the NORMAL title is non-null, the message is shown as type 4.
                fg = Color.GREEN;
                title = message;
                break;
            }
            case SUCCESS:
                // Message-table entries 1 to 6 pick the text for each outcome; only these entries
                // and colours differ between cases.
                message = new LocalizedMessage(messages[2]);
                fg = Color.GREEN;
                break;
            case WARN:
                message = new LocalizedMessage(messages[4]);
                fg = Color.YELLOW;
                break;
            case ABORT:
                message = new LocalizedMessage(messages[1]);
                title = LocalizedMessage.EMPTY;
                fg = Color.YELLOW;
                break;
            case SILENT:
                /* Disposed silently */
                message = LocalizedMessage.EMPTY;
                break;
            case IN_PROGRESS:
                message = new LocalizedMessage(messages[3]);
                title = message;
                break;
            default:
                message = new LocalizedMessage(messages[5]);
                fg = Color.YELLOW;
                break;
        }


        // Every non-NORMAL result closes the tooltip and stops mouse observation, including
        // IN_PROGRESS while the background work runs.
        if (result != Result.NORMAL) {
            /* Close and dispose of dialog, if one has been created */
            disposeDialog();
        }

        // The message type is 4 when a title was set and 0 otherwise; bg is never assigned, so it
        // is always null.
        if (showMessages && (message != null)) {
            showMessage(
                    message, (title == null) ? 0 : 4, title, bg, fg);
        }
        return result;
    }

    public final boolean select(Event3 selection) {
        return selectItem(selection, true);
    }

    public boolean selectItem(@Nullable Object userInput, boolean checkItem) {
        /* only accepted while the index is valid and not every item has a selection */
        String copyKey = getCurrentKey();
        // A null input is rejected before any state is read.
        if (userInput == null) {
            return false;
        }

        // Input is taken only while 0 <= currentIndex < item count.
        if (!hasSelection() || isComplete()) {
            return false;
        }

        // A ClickEvent becomes a PickContext, another Event3 is used as it is, and any other
        // object becomes null.
        Event3 selection = toSelection(userInput);

        /* check that the event is acceptable. */
        if (checkItem && !isAcceptable(selection)) {

            // On rejection the user hears a beep and sees entry 6 as type 2 in red on black;
            // nothing is stored.
            Toolkit.getDefaultToolkit().beep();

            showMessage(
                    new LocalizedMessage(messages[6]),
                    2, null,
                    Color.BLACK, Color.RED);
            return false;
        }


        addSelection(selection);
        // With async updates and no key, the evaluation runs later on the event thread; with a key
        // set, it runs both later and at once below.
        if (asyncUpdates) {
            SwingUtilities.invokeLater(() -> {
                evaluate();
            });
            // Returning here keeps the immediate evaluate call below from running.
            if (copyKey == null) {
                return true;
            }
        }

        evaluate();
        return true;
    }

    protected void onEvent(Observable o, Object _event) {
        // Any other observed argument is ignored.
        if (_event instanceof PickContext) {
            PickContext c = (PickContext) _event;
            handleEvent(c);
        }
    }

    protected final boolean handleEvent(PickContext context) {
        // Only hover and click modes reach the subclass hooks; every other mode returns false.
        switch (context.mode) {
            case MOUSE_HOVER:
                return onHover(context);
            case MOUSE_CLICK:
                return onClick(context);
            default:
                return false;
        }
    }

    protected boolean onClick(PickContext context) {
        return false;
    }

    protected boolean onHover(PickContext context) {
        return false;
    }

    protected synchronized Result pollResult() {
        // A missing future means nothing has started yet, so this poll starts the work.
        if (getFuture() == null) {
            startAsync();
            return Result.IN_PROGRESS;
        } else if (getFuture().isCancelled() || getFuture().isCompletedExceptionally()) {
            return Result.FAILED;
        }
        // getNow returns FAILED as the default while the future has not completed.
        return getFuture().getNow(Result.FAILED);
    }

    public final void startAsync() {
        // supplyAsync with no executor runs fetchValue on the common fork-join pool, not on the
        // Swing thread.
        future = CompletableFuture.supplyAsync(() -> {
            /* Fetch the value, apply the mapper and resolve the result */
            Object object = fetchValue();
            // A mapper answer of FAILED discards the fetched value, so resolve receives null and
            // returns FAILED.
            if (resultMapper != null) {
                if (resultMapper.apply(object) == Result.FAILED) {
                    object = null;
                }
            }
            return resolve(object);
        }).
                exceptionally((e) -> {
                    // Any exception from fetchValue, the mapper or resolve is logged and turned
                    // into FAILED instead of failing the chain.
                    Log.logger.error(Log.stackTraceOf(e));
                    return Result.FAILED;
                }).
                thenApplyAsync(result -> {
                    // The stored future is completed with the result before evaluate, so the
                    // pollResult inside evaluate reads it through getNow.
                    getFuture().complete(result);
                    evaluate();
                    return result;
                });
    }

    /**
     * Applies the fetched value to the application context.
     *
     * @see unnamed.AbstractSelectionTask#evaluate
     */
    protected Result resolve(Object object) {
        // With a key set, each branch still applies its effect but does not return SUCCESS,
        // falling through to the final check, which returns FAILED.
        String copyKey = getCurrentKey();
        Registry2 context = Registry2.instance();

        // A null value is also what a rejecting resultMapper produces.
        if (object == null || context == null) {
            return Result.FAILED;
        }
        // A mesh replaces the registry's current selection: the selection is cleared first, then
        // the mesh is added.
        if (object instanceof Mesh) {
            Mesh mesh = (Mesh) object;
            context.clearSelection();
            context.addMesh(mesh);
            if (copyKey == null) {
                return Result.SUCCESS;
            }
        }
        // Only the first array element is resolved; for example, two meshes add just meshes[0],
        // and an empty array gives WARN.
        if (object instanceof Mesh[]) {
            Mesh[] meshes = (Mesh[]) object;
            //check for first element in list
            return meshes.length == 0 ? Result.WARN : resolve(meshes[0]);
        }
        if (object instanceof List) {
            java.util.List<?> list = (java.util.List<?>) object;
            // Lists follow the same rule: an empty list gives WARN, otherwise only element 0 is
            // resolved recursively.
            return list.isEmpty() ? Result.WARN : resolve(list.get(0));
        }
        if (object instanceof CloseableItem) {
            context.closeItem((CloseableItem) object);
            if (copyKey == null) {
                return Result.SUCCESS;
            }
        }
        if (object instanceof CommandTargetTwo) {
            CommandTargetTwo command = (CommandTargetTwo) object;
            context.runCommand(command);
            if (copyKey == null) {
                return Result.SUCCESS;
            }
        }
        // Other objects succeed only when they are PickContext instances and no key is set;
        // everything else logs entry 7 and fails.
        if (!(object instanceof PickContext) || copyKey != null) {
            Log.logger.debug(messages[7]);
            return Result.FAILED;
        }

        return Result.SUCCESS;
    }


    protected boolean addSelection(Event3 selection) {
        boolean store;

        // Duplicates are not checked here; isAcceptable handles that before selectItem reaches
        // this point.
        selections.add(selection);
        // Setting the index from the list size keeps it in step with the selections; for example,
        // the second selection sets it to 2.
        currentIndex = selections.size();

        // The logged position is currentIndex minus one, which is the index of the selection just
        // added.
        Log.logger.debug(messages[8] + (currentIndex - 1) + messages[9]
                + selection.getClass().getSimpleName());
        // Always reports that the selection was stored.
        store = true;
        return store;

    }

    /** Whether an object may be selected more than once; by default it may not. */
    protected boolean allowsDuplicates() {
        return false;
    }

    /**
     * Checks whether the object matches a class of the current item and has not been selected yet (or duplicates are
     * allowed).
     *
     * @param object
     * @return
     */
    public boolean isAcceptable(Object object) {
        if (object == null) {
            return false;
        } else if (getCurrentItem() == null) {
            return false;
        }

        // The accepted classes depend on the current item, so each position in the sequence can
        // take different types.
        java.util.List<Class<? extends Item2>> classes = getCurrentItem().getClassList();

        if (classes == null) {
            return false;
        }
        for (Iterator<Class<? extends Item2>> it = classes.iterator(); it.hasNext(); ) {
            Class<?> c1 = it.next();
            Class<?> c2 = object.getClass();
            // The first class that matches decides the answer; later classes in the list are not
            // checked.
            if (c1.isAssignableFrom(c2)) {
                // contains relies on equals, so an equal but distinct event also counts as a
                // duplicate.
                return allowsDuplicates() || !getSelections().contains(object);
            }
        }

        return false;
    }

    /**
     * Converts a click event or an existing selection into a selection.
     *
     * @param objectIn
     * @return the selection or null.
     */
    public Event3 toSelection(Object objectIn) {
        // A raw click is wrapped with the MOUSE_CLICK mode so handleEvent and resolve treat it
        // like a picked click.
        if (objectIn instanceof ClickEvent) {
            ClickEvent _event = (ClickEvent) objectIn;
            return new PickContext(_event, EventType3.MOUSE_CLICK);
        } else if (objectIn instanceof Event3) {
            return (Event3) objectIn;
        }
        return null;
    }

    //checks the fetched value before it is resolved
    protected void setResultMapper(java.util.function.Function<Object, Result> mapper) {
        this.resultMapper = mapper;
    }

    public abstract Object fetchValue();

    public static void setCurrentKey(String currentKey) {
        AbstractSelectionTask.currentKey = currentKey;
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    private static final String[] messages;

    /* Decodes the packed message table */
    static {
        // Room for exactly ten entries, which the rest of the class reads through indexes 0 to 9.
        final String[] messageKeys = new String[10];
        int keyIndex = 0;
        // The shared key starts as null, so the key-dependent branches are off until setCurrentKey
        // is called.
        setCurrentKey(null);

        String packed = "";
        int packedLength = packed.length();
        // The first chunk length and the XOR key are fixed; each later length is read from the
        // packed text itself.
        int chunkLength = 17;
        int key = 66;
        boolean lastPart = false;
        int offset = -1;
        // Each loop iteration decodes one chunk into one table entry.
        while (true) {
            offset++;
            // The pre-increment moves offset past the length character read at the end of the
            // previous pass; on the first pass it starts at 0.
            char[] message = packed.substring(offset, offset + chunkLength).toCharArray();

            for (int i = 0; i < message.length; i++) {
                int mask;
                // The mask cycles through seven fixed values by position within the chunk, so
                // character 7 uses the same mask as character 0.
                switch (i % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                // XOR with key ^ mask is applied to each character, so the same operation both
                // packs and unpacks it.
                message[i] = (char) (message[i] ^ (key ^ mask));
            }

            // Interning shares each decoded entry with any equal string constant.
            messageKeys[keyIndex++] = new String(message).intern();
            offset += chunkLength;
            // When no packed text is left, the first pass moves on to the second part and the
            // second pass ends the loop.
            if (offset < packedLength) {
                // the character after each chunk holds the length of the next one
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second part restarts at offset 0 with its own first chunk length of 12 and key
            // 80, still filling the same table.
            packed = "";
            packedLength = packed.length();
            chunkLength = 12;
            key = 80;
            lastPart = true;
            offset = -1;
        }
        // Assigned once at class initialization; every messages[...] reference in the class reads
        // this table.
        messages = messageKeys;

    }
}
