/*
 * Base class for an interactive command that collects one picked item per step, then runs a
 * background job on what was gathered. Subclasses supply the steps (each lists the item classes it
 * accepts), the icon, the label and the input source. A run starts with begin, which resets state.
 * Each accepted pick then goes through selectTarget and addToHistory, which moves currentIndex
 * forward and re-evaluates. Once the history size equals the step count, evaluate starts runAsync:
 * fetchInput, then the converter, then processResult. The job's final stage calls update again to
 * report the outcome. A static scope array, shared by every instance, switches several branches in
 * evaluate, selectTarget, processResult and acceptsTarget.
 */
package unnamed;

import geometry.EqualityTarget;

import annotations.NonNull;
import annotations.Nullable2;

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

import org.apache.logging.log4j.Logger;

/**
 * Subclasses must implement loadSteps, getIcon, getLabel and fetchInput; the constructors below
 * call getIcon and getLabel before any subclass field initialisers have run.
 */
public abstract class Action2 {

  /**
   * Holds one item per completed step, in order; addToHistory keeps currentIndex equal to its
   * size.
   */
  @NonNull
  protected List<Item2> history = new ArrayList<>();

  /**
   * Set to true at the end of the static initialiser; while true, selectTarget posts its update to
   * the Swing event thread.
   */
  public static boolean loaded;

  /**
   * Held in a field so that the instance registered in begin is the same one that cleanup removes.
   */
  protected final Observer observer = this::onUpdate;

  /**
   * Index of the step now waiting for a target; it equals the step count when every step is
   * filled, and finish sets it to -1 to abort.
   */
  protected int currentIndex = 0;

  private boolean showMessages = true;

  /**
   * Tooltip for the current step while the status is NORMAL; cleanup hides it and clears it.
   */
  protected HoverTooltip dialog;
  /**
   * Set by begin and applied in runAsync; a FAILED result from it makes processResult receive
   * null.
   */
  protected Function<Object, ActionStatus> converter;

  /**
   * Stays null until runAsync runs; fetchResult treats null as "not started yet".
   */
  @Nullable2
  private CompletableFuture<ActionStatus> future;

  /**
   * An empty list means "not loaded", so a subclass whose loadSteps returns an empty list gets it
   * called again on every getSteps.
   */
  @NonNull
  private List<ClassListConfig> cachedSteps = new ArrayList<>();


  /**
   * True only while a started job has not completed, been cancelled or failed.
   */
  protected boolean isBusy() {
    return getFuture() != null
            && !getFuture().isDone(); // we aren't finished yet
  }


  public CompletableFuture<ActionStatus> getFuture() {
    return future;
  }


  public int getCurrentIndex() {
    return currentIndex;
  }


  public List<Item2> getHistory() {
    return history;
  }



  /**
   * For example, with three steps and three picks currentIndex is 3, which counts as finished.
   */
  public boolean isFinished() {
    return getSteps().size() == currentIndex;
  }


  public boolean isIndexValid() {
    return currentIndex >= 0; // any non-negative index is okay
  }


  /**
   * After finish sets the index to -1, only a pending job keeps this true.
   */
  public boolean isRunning() {
    return (isIndexValid() && !isFinished() || isBusy());
  }



  public void reset() {
    // Clears the run but keeps the steps; the next line makes getSteps call loadSteps again.
    resetState();
    cachedSteps.clear(); // force reload of the steps
  }

  protected abstract List<ClassListConfig> loadSteps();

  public abstract LocalizedString getIcon();

  public abstract String getLabel();

  public void setShowMessages(boolean enabled) {
    showMessages = enabled;
  }


  public final List<ClassListConfig> getSteps() {
    if (cachedSteps.isEmpty()) {
      cachedSteps = loadSteps();
    }
    return cachedSteps;
  }



  /**
   * Cancels any pending job and drops it, so that the next fetchResult starts a fresh one.
   */
  public void resetState() {
    currentIndex = 0;
    history.clear();
    if (getFuture() != null) {
      getFuture().cancel(true);
      future = null;
    }
  }



  protected Action2() {
    // With a null list, the delegated constructor returns before adding anything.
    this((List<MenuEntry2>) null, 20);
  }


  public Item2 getCurrentTarget() {
    return SelectionManager.getInstance().getFirstSelectedItem();
  }

  /**
   * Adds nothing when a selected item exists but the current step rejects it, or when no list is
   * given.
   */
  protected Action2(int index, List<ButtonFactory> buffer) {

    Item2 target = getCurrentTarget();

    if (target != null && !acceptsTarget((Object) target)) {
      return;
    }
    if (buffer == null) {
      return;
    }
    RefreshSelectionAction getter = new RefreshSelectionAction(this, "");
    buffer.add(new ButtonFactory(getIcon(), getIcon(), "",
            getLabel(), Integer.valueOf(index), AccessLevel.ENABLED, Boolean.valueOf(true),
            JButton.class, null, null, getter));
  }

  protected Action2(List<MenuEntry2> buffer, int index) {

    Item2 target = getCurrentTarget();
    if (target != null && !acceptsTarget((Object) target)) {
      return;
    }
    if (buffer == null) {
      return;
    }
    // Captures the selection made at construction time, not the one current when the entry is
    // used.
    Runnable getter = () -> SelectionManager.getInstance().startCommand(this, target);
    buffer.add(new ActionItem2(getIcon(), false, getLabel(), getter, index));
  }


  /**
   * Adds a button for this action to the given toolbar.
   */
  protected Action2(JToolBar buffer, int index) {

    LocalizedString text = LocalizedString.empty;
    List labels = ButtonFactory.toLabelList(new String[]{getLabel()});
    String alt = "";

    ToolbarListener finisher = new ToolbarListener(this, null);
    buffer.add(ButtonFactory.createToolbarButton(text, labels, alt, null, finisher, getIcon(), index));
  }



  /**
   * Resets first, so that any earlier run is cancelled. The converter is set before any selection,
   * because a selection that fills the last step reaches runAsync, which reads it.
   */
  public void begin(Object target, Function<Object, ActionStatus> next) {

    resetState();
    Diagnostics[] localized = getScope();
    setConverter(next);

    if (target != null) {

      // Non-verbose, so the step's class check is skipped for the initial target; selectTarget
      // already runs update, and a second update follows only when a scope is set.
      selectTarget(target, false);
      if (localized != null) {
        update();
      }
    } else {
      // With no target, this shows the prompt for the first step.
      update();
    }

    if (listensForMouse()) {
      SelectionManager.getInstance().addMouseObserver(MouseMode.MOUSE_ANY, observer);
    }

  }



  /**
   * Subclasses return true to receive onClick and onHover. cleanup checks the same flag to
   * unregister, so it must not change during a run.
   */
  protected boolean listensForMouse() {
    return false;
  }


  public final boolean tryAdvance() {
    return finish(true);
  }


  /**
   * A pending job makes this return false without changes, and a finished run returns true without
   * re-evaluating. Otherwise the index becomes -1, so evaluate yields ABORT when no scope is set,
   * cleans up and shows the abort message.
   */
  public synchronized boolean finish(boolean feedback) {

    if (isBusy()) { // we are already in the process of finishing...ignore whatever you were doing!
      return false;
    }

    if (isFinished()) { // we already did this...
      return true;
    }

    currentIndex = -1; // an invalid index makes evaluate() report ABORT

    evaluate(feedback);
    return true;
  }


  protected void showMessage(@NonNull LocalizedString text, int level, @Nullable2 LocalizedString token) {
    showMessage(text, level, token, null, null);
  }


  /**
   * Helper function: shows a message through the application context.
   */
  protected void showMessage(@NonNull LocalizedString text, int level, @Nullable2 LocalizedString token,
          @Nullable2 Color color, @Nullable2 Color shadow) {

    // Key-only texts are always shown; other texts are suppressed after setShowMessages(false).
    if (!text.isKeyOnly() //
            && !showMessages) {
      return; // don't show
    }

    AppContext3 ae = AppContext3.current();
    if (ae == null) {
      return;
    }

    ae.showMessage(text, level, token, color, shadow);
  }


  /**
   * evaluate calls this for every status except NORMAL, which ends the interactive phase.
   */
  protected void cleanup() {

    if (dialog != null) {
      dialog.hide();
      dialog = null;
    }
    if (listensForMouse()) {
      SelectionManager.getInstance().removeMouseObserver(MouseMode.MOUSE_ANY, observer);
    }
  }


  protected final ActionStatus update() {
    return evaluate(true);
  }


  /**
   * The status is chosen in this order: an invalid index with no scope gives ABORT, a finished run
   * defers to fetchResult, a missing step gives FAILED, and otherwise NORMAL, which becomes FAILED
   * when a scope is set. Example: with two steps and one pick, index 1 gives NORMAL, and the
   * tooltip shows step 1's config.
   */
  protected synchronized ActionStatus evaluate(boolean feedback) {

    LocalizedString bundle = null; // message text
    LocalizedString error = null; // token shown with the message
    Color color = null;
    Color shadow = null;
    ActionStatus retValue;
    Diagnostics[] localized = getScope();

    if (!isIndexValid() && localized == null) {
      retValue = ActionStatus.ABORT;
    } else if (isFinished()) {

      error = LocalizedString.empty;
      retValue = fetchResult();
    } else if (getCurrentStep() == null) {
      retValue = ActionStatus.FAILED;
    } else {
      retValue = ActionStatus.NORMAL;

      if (localized != null) {
        retValue = ActionStatus.FAILED;
      }
    }


    switch (retValue) {

      case NORMAL:
        // The step text serves as both message and token, so the message is shown at level 4.
        bundle = getCurrentStep().getConfig();
        shadow = Color.GREEN;
        error = bundle;

        AppContext3 ae = AppContext3.current();
        JFrame frame = ae == null ? null : ae.getFrame();
        // The first NORMAL evaluation creates the tooltip; later ones only replace its content.
        if (dialog == null) {
          dialog = new HoverTooltip(bundle, frame);
          dialog.show();

          if (localized != null) {
            dialog.setTipContent(bundle);
          }
        } else {
          dialog.setTipContent(bundle);
        }

        break;

      case FAILED:
        bundle = new LocalizedString(messages[1]);
        shadow = Color.YELLOW;
        break;

      case ABORT:
        bundle = new LocalizedString(messages[0]);
        shadow = Color.YELLOW;
        error = LocalizedString.empty;
        break;

      case SUCCESS:
        bundle = new LocalizedString(messages[5]);
        shadow = Color.GREEN;
        break;

      case WARN:
        bundle = new LocalizedString(messages[8]);
        shadow = Color.YELLOW;
        break;

      case IN_PROGRESS:
        bundle = new LocalizedString(messages[3]);
        error = bundle;
        break;

      case SILENT:
        bundle = LocalizedString.empty;
        break;
    }

    // IN_PROGRESS also counts here, so the tooltip and mouse observer go away as soon as the job
    // starts.
    if (retValue != ActionStatus.NORMAL) {
      cleanup();
    }

    // The level is 4 when a token is present and 0 otherwise; color is never assigned, so it is
    // always passed as null.
    if (feedback && bundle != null) {
      showMessage(bundle, error == null ? 0 : 4,
              error, color, shadow);
    }

    return retValue;
  }


  /**
   * Out-of-range indexes log the index and the last valid index and return null; for example,
   * index 3 with three steps logs 3 and 2.
   */
  public ClassListConfig getCurrentStep() {

    if (currentIndex < 0 //
            || currentIndex >= getSteps().size()) {
      Log.Logs.error(new StringBuilder(messages[4])
              .append(currentIndex).append("")
              .append(getSteps().size() - 1).toString());
      return null;
    }
    return getSteps().get(currentIndex);
  }


  /**
   * Selects the given target after checking that the current step accepts it.
   */
  public final boolean select(Item2 target) {
    return selectTarget(target, true);
  }



  /**
   * Refuses null targets, aborted runs and finished runs. Only verbose calls check the step's
   * accepted classes, with a beep and a red message on rejection.
   */
  public boolean selectTarget(@Nullable2 Object target, boolean verbose) {
    Diagnostics[] localized = getScope();
    if (target == null || !isIndexValid() //
            || isFinished()) {
      return false;
    }

    Item2 item = wrapTarget(target);

    if (verbose && !acceptsTarget((Object) item)) {

      Toolkit.getDefaultToolkit().beep();
      showMessage(new LocalizedString(messages[6]),
              2, null, Color.BLACK, Color.RED);
      return false;
    }

    // Recording the item moves currentIndex to the next step.
    addToHistory(item);
    // With a scope set, the deferred update is followed by an immediate one, so evaluate runs
    // twice.
    if (loaded) {
      SwingUtilities.invokeLater(this::update);
      if (localized == null) {
        return true;
      }
    }
    update();
    return true;
  }



  /**
   * Only pick results from the mouse observer reach the subclass handlers; other notifications are
   * ignored.
   */
  protected void onUpdate(Observable ez, Object graphic) {
    if (graphic instanceof PickResult2) {
      dispatchEvent((PickResult2) graphic);
    }

  }


  protected final boolean dispatchEvent(PickResult2 event) {
    switch (event.mode) {
      case MOUSE_CLICK:
        return onClick(event);
      case MOUSE_HOVER:
        return onHover(event);
      default:
        return false;
    }
  }


  protected boolean onClick(PickResult2 event) {
    return false;
  }


  protected boolean onHover(PickResult2 event) {
    return false;
  }


  /**
   * In the finished state, the first call starts the job and reports IN_PROGRESS. Later calls
   * report its result, FAILED if it was cancelled or failed, and FAILED if it has not completed
   * yet.
   */
  protected synchronized ActionStatus fetchResult() {
    if (getFuture() == null) {
      runAsync();
      return ActionStatus.IN_PROGRESS;
    }
    if (getFuture().isCancelled() || getFuture().isCompletedExceptionally()) {
      return ActionStatus.FAILED;
    }
    return getFuture().getNow(ActionStatus.FAILED);
  }


  public final void runAsync() {

    // Input is fetched and processed on the common pool. Exceptions are logged and mapped to
    // FAILED, and the last stage calls update so that evaluate re-enters the finished branch and
    // reads the result.
    future = CompletableFuture.supplyAsync(() -> {
      Object selection = fetchInput();

      if (converter != null) {

        ActionStatus result = converter.apply(selection);
        if (result == ActionStatus.FAILED) {
          selection = null;
        }
      }
      return processResult(selection);
    }).exceptionally(ex -> {
      Log.Logs.error(Log.describe(ex));
      return ActionStatus.FAILED;
    }).thenApplyAsync(result -> {
      getFuture().complete(result);
      update();
      return result;
    });
  }


  /**
   * Arrays and lists are reduced to their first element and handled again; empty ones give WARN.
   * With a scope set, the matching branches still act on the selection manager but fall through to
   * FAILED.
   */
  protected ActionStatus processResult(Object selection) {

    Diagnostics[] localized = getScope();
    SelectionManager selectionManager = SelectionManager.getInstance();
    if (selection == null || selectionManager == null) {
      return ActionStatus.FAILED;
    }

    if (selection instanceof Entity2) {
      // Every item is selected first, then the chosen entity is passed to selectItem.
      selectionManager.selectAllItems();
      selectionManager.selectItem((Entity2) selection);
      if (localized == null) {
        return ActionStatus.SUCCESS;
      }
    }
    if (selection instanceof Entity2[]) {
      Entity2[] multi = (Entity2[]) selection;
      return multi.length == 0 ? ActionStatus.WARN : processResult(multi[0]);
    }

    if (selection instanceof List) {
      List<?> list = (List<?>) selection;
      return list.isEmpty() ? ActionStatus.WARN : processResult(list.get(0));
    }

    if (selection instanceof TextElement) {
      selectionManager.setActiveView((TextElement) selection);
      if (localized == null) {
        return ActionStatus.SUCCESS;
      }
    }

    if (selection instanceof ExportSource) {
      selectionManager.setActiveStructure((ExportSource) selection);
      if (localized == null) {
        return ActionStatus.SUCCESS;
      }
    }

    if (selection instanceof PickResult2 && localized == null) {
      return ActionStatus.SUCCESS;
    }

    Log.Logs.debug(messages[7]);
    return ActionStatus.FAILED;
  }


  protected boolean addToHistory(Item2 target) {

    history.add(target);
    // Logs the slot that was just filled, which is the new index minus one.
    currentIndex = history.size();
    Logger logger = Log.Logs;
    {
      StringBuilder dataLog = new StringBuilder(messages[9]).append(
              currentIndex - 1) // subtract one since the index has already
              // been incremented to its next position
              .append(messages[2])
              .append(target.getClass().getSimpleName());
      logger.debug(dataLog.toString());
    }
    return true;
  }



  /**
   * Accepts a target only if the first step class it is assignable to exists and the target is not
   * already in the history, compared by equals.
   */
  public boolean acceptsTarget(Object target) {
    Diagnostics[] localized = getScope();
    if (target == null || getCurrentStep() == null) {
      return false;
    }
    List<Class<? extends Item2>> targets = getCurrentStep().getClassList();
    if (targets == null) {
      return false;
    }
    // with a scope set, the first entry is taken without checking hasNext()
    boolean skipCheck = localized != null;
    for (Iterator<Class<? extends Item2>> iterator = targets.iterator(); skipCheck || iterator.hasNext(); skipCheck = false) {
      Class<?> matcher = iterator.next();
      if (matcher.isAssignableFrom(target.getClass())) {
        return !getHistory().contains(target);
      }
    }
    return false;
  }



  /**
   * Wraps a raw pick target in a click event; other items pass through unchanged.
   */
  public Item2 wrapTarget(Object target) {
    // Raw pick targets become click events, so they compare and dispatch like mouse picks; any
    // other type gives null.
    if (target instanceof EqualityTarget) {
      return new PickResult2((EqualityTarget) target, MouseMode.MOUSE_CLICK);
    }
    if (target instanceof Item2) {
      return (Item2) target;
    }
    return null;
  }


  protected void setConverter(Function<Object, ActionStatus> converter) {
    this.converter = converter;
  }


  public abstract Object fetchInput();

  /**
   * Shared by all instances and set to null when the class loads; several methods branch on
   * whether it is null.
   */
  private static Diagnostics[] scope;

  public static void setScope(Diagnostics[] diagnostics) {
    Action2.scope = diagnostics;
  }

  public static Diagnostics[] getScope() {
    return scope;
  }

  /**
   * Message table with ten slots, read by index in evaluate, getCurrentStep, selectTarget,
   * processResult and addToHistory.
   */
  private static final String[] messages;

  static {
    // decodes the message table from its packed form
    String[] decoded = new String[10];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u001b';
    int pos = -1;
    setScope(null);
    int key = 45;
    boolean secondPart = false;
    // Each pass reads chunks in sequence: the first length is given, and each later length is the
    // character right after the previous chunk. Every character is XORed with key ^ a mask chosen
    // by its position modulo 7.
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int c = 0;
      do {
        int mask;
        switch (c % 7) {
          case 0: mask = 39; break;
          case 1: mask = 85; break;
          case 2: mask = 39; break;
          case 3: mask = 23; break;
          case 4: mask = 88; break;
          case 5: mask = 42; break;
          default: mask = 67; break;
        }
        chars[c] = (char) (chars[c] ^ (key ^ mask));
        c++;
      } while (c < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // When the first string runs out, a second string with its own first length and key keeps
      // filling the same table; running out again ends the loop.
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u001a';
      pos = -1;
      key = 108;
    }
    messages = decoded;
    // Set only after the message table has been assigned.
    loaded = true;
  }
}
