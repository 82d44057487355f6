/*
 * A dockable view that hosts a PovPanel, exposes its render options as check and button actions,
 * keeps the session's planning content and draws the calendar and timeline views. The constructor
 * fills a left-side action source and then installs a fresh panel through setModel, which attaches
 * this view as the panel's listener. Panel events arrive in handleEvent, which relabels the
 * history buttons and calls refreshActions. refreshActions recomputes the toggle flags from the
 * panel and its document and pushes them into the checks while the updating flag mutes their
 * listeners. The static current field names the last opened view; open, activate, onClose and
 * loadFromElement move documents in and out of the panel, while the later methods keep bonds,
 * items, tasks and column views in live lists and paint them with pointer hit-testing.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class Project extends DockableBase2
        implements EventHandler2, Visitable {

    /**
     * Title shown while no panel is installed, and the tag getDocumentTag returns when there is no
     * document.
     */
    private static final String EMPTY_TITLE = "";
    /** Diagnostics shared by the schedule views; null until set. */
    private static Diagnostics[] diagnostics;
    private static final String EMPTY_HINT = "";
    /**
     * Set once at the end of the static initializer from entries of strings; hintText and eventKey
     * are passed to ActionFactory.addButton for the two history buttons.
     */
    private static final String hintText;
    private static final String eventKey;
    private static final String closeLabel;
    private static final String openLabel;
    /**
     * The hosted panel, null until the constructor's setModel call; change it only through
     * setModel so that detach and attach stay paired.
     */
    @Nullable2
    private PovPanel model = null;
    /**
     * Check whose listener calls setPrimaryChecked; stays null when addDefaultActions returns
     * early on touch screens, which is why every use tests for null.
     */
    @Nullable2
    private SimpleSelectableAction visibleCheck = null;
    /**
     * Whether the primary option shows as selected; updateToggleStates sets it to primaryEnabled
     * and the request's primary flag.
     */
    private boolean primaryFlag = false;
    private boolean primaryEnabled = false;
    /**
     * The colour check, the lock (overlay) check and the rotation check follow the same rule: null
     * when no actions were built.
     */
    SimpleSelectableAction colorCheck = null;
    private boolean colorMode = false;
    private boolean visibleState = false;
    SimpleSelectableAction lockCheck = null;
    private boolean lockState = false;
    SimpleSelectableAction rotationCheck = null;
    /**
     * True while the panel's auto refresh is off; the rotation check shows the inverse, so a
     * selected rotation check means auto refresh is on.
     */
    private boolean unlockedFlag = true;
    /**
     * True while code, rather than a click, sets check selections, so that a listener can ignore
     * the change; refreshActions and addVisibleAction raise it around their updates.
     */
    boolean updating = false;
    private SimpleButtonAction stepBackButton;
    private SimpleButtonAction stepForwardButton;
    /**
     * Document taken off the panel by detachDocument; activate puts it back before it looks for
     * any other document.
     */
    private Element2 savedDocument;
    /**
     * Prefix of the settings key under which resolvePath finds the project folder.
     */
    private String baseId;
    /**
     * Table of 41 texts built by the static initializer and read by fixed index throughout the
     * class.
     */
    private static final String[] strings;

    @Nullable2
    /** Which of the project's windows has the focus. */
    private final FocusRegistry focusRegistry = new FocusRegistry();

    public FocusRegistry getFocusRegistry() {
        return focusRegistry;
    }

    public FocusRegistry getFocusTracker() {
        return focusRegistry;
    }

    public PovPanel getModel() {
        return model;
    }

    /**
     * Most methods test this before touching the panel, because model stays null until setModel
     * runs and can be set back to null.
     */
    protected boolean hasModel() {
        return getModel() != null;
    }

    public PovPanel getModelView() {
        return getModel();
    }

    /** The settings of the application context the project belongs to. */
    public ConfigMap getSettings() {
        return getContext().getSettings();
    }

    public boolean getPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean getColorMode() {
        return colorMode;
    }

    public boolean getVisibleState() {
        return visibleState;
    }

    /**
     * Steps run in a fixed order: the dock path joins strings[37] with the aperture number
     * (aperture 3 gives strings[37] followed by "3"), the actions are built and offered while no
     * panel exists yet, and setModel then installs the panel and runs refreshActions so that the
     * checks take on its state.
     */
    public Project(@NonNull AppContext5 wrapper, int aperture, String baseName) {
        super(wrapper, new Path(strings[37] + aperture));
        boolean alternateFlow = DockableBase.isAlternateFlow();
        baseId = baseName;
        setLayout(new BorderLayout());
        initialize();
        DefaultDockActionSource actionSource = createActionSource();
        this.addDefaultActions(actionSource);
        super.setActionOffers(actionSource);
        this.setModel(new PovPanel(null, AppContext2.current(), true, false));
        // Under the alternate flow, each new view raises Loggable's counter by one.
        if (alternateFlow) {
            int count = Loggable.getCount();
            count++;
            Loggable.setCount(count);
        }
    }

    /**
     * With the touch-screen flag on, the source stays empty and every check field stays null.
     * Otherwise each add method appends to the source, so this call order is the order of the
     * actions.
     */
    private void addDefaultActions(DefaultDockActionSource defaultDockActionSource) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            return;
        }
        this.addColorAction(defaultDockActionSource);
        this.addTertiaryAction(defaultDockActionSource);
        this.addLockAction(defaultDockActionSource);
        this.addVisibleAction(defaultDockActionSource);
        this.addRefreshAction(defaultDockActionSource);
        this.addSecondaryActions(defaultDockActionSource);
        this.addButtonAction(defaultDockActionSource);
        this.addNavButtons(defaultDockActionSource);
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        // The hint puts the actions at the left, coming from an action guard; the source starts
        // with no actions.
        return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT), new DockAction[0]);
    }

    /**
     * Moves the panel's document into savedDocument and clears it from the panel so that a later
     * activate can restore it; runOnEventThread then runs onClose. Without a panel it logs an
     * error first.
     */
    public void detachDocument() {
        boolean alternateFlow = DockableBase.isAlternateFlow();
        if (!this.hasModel()) {
            Log.LOGGER.error(strings[35]);
            if (alternateFlow) {
                this.savedDocument = this.getModel().getDocument();
                this.getModel().setDocument((Element2) null);
            }
        } else {
            this.savedDocument = this.getModel().getDocument();
            this.getModel().setDocument((Element2) null);
        }
        this.runOnEventThread();
    }

    /**
     * The old panel is detached before the new one is attached, so the old one no longer reports
     * to this view. A null argument leaves the view without a panel; either way, title and actions
     * are recomputed at the end.
     */
    public void setModel(@Nullable2 PovPanel newModel) {
        if (this.hasModel()) {
            this.getModel().detach(this);
        }
        if (newModel != null) {
            newModel.attach(this);
            this.add(newModel);
        }
        this.model = newModel;
        this.updateTitle();
        this.refreshActions();
    }

    /**
     * Builds the title from the panel name and the document. Without a document it is the display
     * name followed by strings[9]. With a document it is display name, strings[9], optionally the
     * AppContext4 label and strings[7], then owner label, strings[22] and title, plus strings[32]
     * and the store key when the document has one, followed by a space and the suffix.
     */
    public void updateTitle() {
        if (!this.hasModel()) {
            this.setTitleText(EMPTY_TITLE);
            return;
        }
        Element2 document = this.getModel().getDocument();
        if (document == null) {
            this.setTitleText(this.getModel().getDisplayName() + strings[9] + EMPTY_TITLE);
            return;
        }
        String titleText = document.getOwnerLabel() + strings[22] + document.getTitle();
        if (AppContext4.isEnabled()) {
            titleText = AppContext4.labelOf(document) + strings[7] + titleText;
        }
        titleText = this.getModel().getDisplayName() + strings[9] + titleText;
        Object storeKey = document.getProperty(PropertyKeys.STORE_KEY);
        if (storeKey != null) {
            titleText = titleText + strings[32] + storeKey + "";
        }
        String suffix = this.getModel().isModified() ? "" : "";
        this.setTitleText(titleText + " " + suffix);
    }

    /**
     * Steps the panel's history back; the button held in stepForwardButton calls it.
     */
    private void resetModel() {
        if (this.hasModel()) {
            this.getModel().stepBack();
        }
    }

    /**
     * Steps the panel's history forward; the button held in stepBackButton calls it.
     */
    private void redoModel() {
        if (this.hasModel()) {
            this.getModel().stepForward();
        }
    }

    /**
     * Leaves every flag unchanged when there is no panel or the panel has no document. While the
     * panel reports ready, both options count as unavailable: visibleState and primaryEnabled come
     * out false, which also forces colorMode and primaryFlag to false.
     */
    public void updateToggleStates() {
        PovPanel panel = this.getModel();
        if (panel == null) {
            return;
        }
        Element2 document = panel.getDocument();
        if (document == null) {
            return;
        }
        ConvertRequest request = panel.getRequest();
        boolean ready = panel.isReady();
        // The colour option is usable only when the document supports the default request;
        // colorMode additionally needs the request's colour mode to be COLOR.
        this.visibleState = document.supports(ConvertRequest.DEFAULT) && !ready;
        this.colorMode = this.getVisibleState() && panel.getRequest().getColorMode() == ColorMode.COLOR;
        if (this.colorCheck != null) {
            this.colorCheck.setEnabled(this.getVisibleState());
        }
        // unlockedFlag is read back from the panel only when the rotation check exists, so on
        // touch screens it keeps its last value.
        if (this.rotationCheck != null) {
            this.unlockedFlag = !panel.isAutoRefresh();
        }
        this.lockState = panel.isOverlayVisible();
        // The primary option is enabled when the document would accept the current request with
        // primary switched on; the visible check is enabled or disabled to match.
        this.primaryEnabled = document.accepts(request.withPrimary(true)) && !ready;
        this.primaryFlag = this.getPrimaryEnabled() && panel.getRequest().isPrimary();
        if (this.visibleCheck != null) {
            this.visibleCheck.setEnabled(this.getPrimaryEnabled());
        }
    }

    /**
     * updating stays raised while the checks are set, so their listeners do not call the setters
     * back. Any exception is caught and logged, so updating is always lowered again. The title is
     * refreshed even on touch screens, where the toggle work is skipped.
     */
    public void refreshActions() {
        this.updating = true;
        try {
            if (!FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
                this.updateToggleStates();
                this.syncActionSelection();
            }
            this.updateTitle();
        }
        catch (Exception e) {
            Log.LOGGER.error(e.getStackTrace());
        }
        this.updating = false;
    }

    /**
     * Each check is set from its flag; the rotation check takes the inverse of unlockedFlag, so it
     * is selected while auto refresh is on.
     */
    private void syncActionSelection() {
        if (this.visibleCheck != null) {
            this.visibleCheck.setSelected(this.primaryFlag);
        }
        if (this.colorCheck != null) {
            this.colorCheck.setSelected(this.colorMode);
        }
        if (this.rotationCheck != null) {
            this.rotationCheck.setSelected(!this.unlockedFlag);
        }
        if (this.lockCheck != null) {
            this.lockCheck.setSelected(this.lockState);
        }
    }

    /**
     * The first button runs resetModel, which steps the panel back, and handleEvent labels it from
     * the back steps. The second runs redoModel and is labelled from the forward steps.
     */
    private void addNavButtons(DefaultDockActionSource defaultDockActionSource) {
        this.stepForwardButton = ActionFactory.addButton(defaultDockActionSource, strings[6], eventKey, 18, actionEvent -> this.resetModel());
        this.stepBackButton = ActionFactory.addButton(defaultDockActionSource, strings[25], hintText, 18, actionEvent -> this.redoModel());
    }

    private void addRefreshAction(DefaultDockActionSource defaultDockActionSource) {
        // The lambda reads getModel at click time, so it refreshes whichever panel is installed
        // then.
        ActionFactory.addButton(defaultDockActionSource, strings[3], strings[26], 18, actionEvent -> this.getModel().refresh());
    }

    private void addSecondaryActions(DefaultDockActionSource defaultDockActionSource) {
        // The label comes from settings key strings[28], with strings[12] when the key is unset.
        ActionFactory.addButton(defaultDockActionSource, this.getContext().getSettings().getString((Object) strings[28], strings[12]), strings[8], 18, actionEvent -> this.showDocumentInPanel());
    }

    /**
     * Opens the panel's document through the context; does nothing when there is no panel or no
     * document.
     */
    private void showDocumentInPanel() {
        PovPanel panel = this.getModel();
        Element2 document = panel != null ? panel.getDocument() : null;
        if (document != null) {
            this.getContext().openDocument(document, true, true);
        }
    }

    private void addVisibleAction(DefaultDockActionSource defaultDockActionSource) {
        this.visibleCheck = new SimpleSelectableAction.Check();
        this.visibleCheck.setText(SwingLocalizedMessage.getLocalString(strings[13]));
        this.visibleCheck.setIcon(ImageIcons.loadIcon(strings[30], strings[2], 18));
        this.visibleCheck.setSelectedIcon(ImageIcons.loadIcon(strings[30], strings[14], 18));
        // The starting deselection runs with updating raised, so setup does not call
        // setPrimaryChecked.
        this.updating = true;
        this.visibleCheck.setSelected(false);
        this.updating = false;
        // Only user clicks pass the new selection on; changes made by refreshActions are ignored
        // through the updating flag.
        this.visibleCheck.addSelectableListener((selectableDA, object) -> {
            if (!this.updating) {
                this.setPrimaryChecked(this.visibleCheck.isSelected());
            }
        });
        defaultDockActionSource.add(this.visibleCheck);
    }

    /**
     * A request to switch on is refused while the option is not enabled, whereas switching off
     * always passes this test. While the panel is ready, only refreshActions runs, which puts the
     * check back to primaryFlag and leaves the request unchanged.
     */
    public void setPrimaryChecked(boolean selectedState) {
        boolean shortcutFlow = DockableBase.isShortcutFlow();
        // Equivalent to selectedState && !getPrimaryEnabled().
        if (!(!selectedState || this.getPrimaryEnabled())) {
            return;
        }
        if (this.getModel().isReady()) {
            this.refreshActions();
            return;
        }
        this.primaryFlag = selectedState;
        ConvertRequest request = this.getModel().getRequest();
        ConvertRequest overrideDescriptor;
        // When the wanted flag differs from the request, the request's primary is toggled; for
        // example, request primary false with selectedState true gives primary true. When they
        // already match, the request is kept under the shortcut flow and toggled otherwise.
        if (this.primaryFlag == request.isPrimary()) {
            overrideDescriptor = request;
            if (!shortcutFlow) {
                overrideDescriptor = request.togglePrimary();
            }
        } else {
            overrideDescriptor = request.togglePrimary();
        }
        // This runs before setRequest, so updateToggleStates still reads the request that is on
        // the panel at this point.
        this.refreshActions();
        this.getModel().setRequest(overrideDescriptor);
    }

    public void togglePrimaryChecked() {
        // Flips primaryFlag as last computed, not the check's current selection.
        this.setPrimaryChecked(!this.primaryFlag);
    }

    private void addColorAction(DefaultDockActionSource defaultDockActionSource) {
        this.colorCheck = new SimpleSelectableAction.Check();
        this.colorCheck.setText(SwingLocalizedMessage.getLocalString(strings[18]));
        this.colorCheck.setIcon(ImageIcons.loadIcon(strings[15], strings[16], 18));
        this.colorCheck.setSelectedIcon(ImageIcons.loadIcon(strings[30], strings[24], 18));
        // Clicks are handled by a listener object that is given this view.
        this.colorCheck.addSelectableListener(new PrimaryToggleListener(this));
        defaultDockActionSource.add(this.colorCheck);
    }

    /**
     * While the panel is ready, only the checks are re-synced. Otherwise the request sent is the
     * current one with its colour mode toggled, whatever selectedState is; selectedState only sets
     * colorMode until refreshActions recomputes it from the panel.
     */
    public void setColorMode(boolean selectedState) {
        if (this.getModel().isReady()) {
            this.refreshActions();
            return;
        }
        this.colorMode = selectedState;
        ConvertRequest existingD = this.getModel().getRequest();
        // A panel without a request is logged, and the default request is used as the base.
        if (existingD == null) {
            Log.LOGGER.error(strings[5]);
            existingD = ConvertRequest.DEFAULT;
        }
        ConvertRequest toggled = null;
        toggled = existingD.toggleColorMode();
        this.refreshActions();
        if (toggled != null) {
            this.getModel().setRequest(toggled);
        }
    }

    public void toggleColorMode() {
        // Passes colorMode unchanged; the toggling is done by setColorMode on the request itself.
        this.setColorMode(this.colorMode);
    }

    private void addTertiaryAction(DefaultDockActionSource defaultDockActionSource) {
        this.lockCheck = new SimpleSelectableAction.Check();
        this.lockCheck.setText(SwingLocalizedMessage.getLocalString(strings[21]));
        this.lockCheck.setIcon(ImageIcons.loadIcon(strings[30], strings[31], 18));
        this.lockCheck.setSelectedIcon(ImageIcons.loadIcon(strings[30], strings[23], 18));
        this.lockCheck.addSelectableListener(new SecondaryToggleListener(this));
        defaultDockActionSource.add(this.lockCheck);
    }

    /**
     * Shows or hides the panel's overlay; refreshActions then reads isOverlayVisible back into
     * lockState.
     */
    public void setLocked(boolean selectedState) {
        this.getModel().setOverlayEnabled(selectedState);
        this.refreshActions();
    }

    public void toggleLocked() {
        // Inverts lockState as last read from the panel.
        this.setLocked(!this.lockState);
    }

    private void addLockAction(DefaultDockActionSource defaultDockActionSource) {
        this.rotationCheck = new SimpleSelectableAction.Check();
        this.rotationCheck.setText(SwingLocalizedMessage.getLocalString(strings[33]));
        this.rotationCheck.setIcon(ImageIcons.loadIcon(strings[30], strings[34], 18));
        this.rotationCheck.setSelectedIcon(ImageIcons.loadIcon(strings[30], strings[36], 18));
        this.rotationCheck.addSelectableListener(new OptionToggleListener(this));
        defaultDockActionSource.add(this.rotationCheck);
    }

    /** The panel's own button: puts the panel's camera back to its start. */
    private void handleAction(java.awt.event.ActionEvent actionEvent) {
        if (this.hasModel()) {
            this.getModel().onResetView();
        }
    }

    private void addButtonAction(DefaultDockActionSource defaultDockActionSource) {
        SimpleButtonAction button = new SimpleButtonAction();
        button.setText(SwingLocalizedMessage.getLocalString(strings[1]));
        button.setIcon(ImageIcons.loadIcon(strings[30], strings[19], 18));
        button.addActionListener(this::handleAction);
        defaultDockActionSource.add(button);
    }

    /**
     * Unlocked means the panel's auto refresh is off; for example, setUnlocked(false) turns auto
     * refresh on, and the rotation check then shows as selected.
     */
    public void setUnlocked(boolean selectedState) {
        this.unlockedFlag = selectedState;
        PovPanel panel = this.getModel();
        panel.setAutoRefresh(!this.unlockedFlag);
        this.refreshActions();
    }

    public void toggleUnlocked() {
        this.setUnlocked(!this.unlockedFlag);
    }

    @Override
    public synchronized void onClose() {
        super.onClose();
        if (current == this) {
            current = null;
        }
        if (this.hasModel() && this.getModel().isActive()) {
            this.getModel().setActive(false);
            this.getModel().cleanup();
        }
    }

    @Override
    public void open() {
        current = this;
        this.activate(true);
    }

    /** The project view opened last and not closed since; null while there is none. */
    private static volatile Project current;

    public static Project getCurrent() {
        return current;
    }

    /**
     * The saved document is used first. Otherwise, with autoRefresh, the collection is asked for
     * one; when it has none, the method logs and returns false without opening. Without
     * autoRefresh the view opens with its document untouched. The document is set last, after the
     * panel is active and the window has been announced. savedDocument is not cleared here.
     */
    public synchronized boolean activate(boolean autoRefresh) {
        Element2 mdElement = this.savedDocument;
        if (mdElement == null && autoRefresh) {
            mdElement = AppContext4.getCollection().findDocument(true);
            if (mdElement == null) {
                Log.LOGGER.error(strings[4]);
                return false;
            }
            Log.LOGGER.warn(String.valueOf(strings[0]) + mdElement.getTitle());
        }
        super.open();
        this.getModel().setActive(true);
        this.getDockParent().setFrontDockable(this);
        this.getContext().dispatch(ActionType.SHOW_POV_WINDOW, this);
        if (autoRefresh) {
            this.getModel().setDocument(mdElement);
        }
        return true;
    }

    @Override
    public void handleEvent(EventContext eventContext) {
        // Both labels are resolved on every event, before the type is known.
        String downLabel = SwingLocalizedMessage.getLocalString(strings[11]);
        boolean shortcutFlow = DockableBase.isShortcutFlow();
        String upLabel = SwingLocalizedMessage.getLocalString(strings[40]);
        // Image-ok and finished go straight to the redraw below. A history change first relabels
        // both buttons, and any other event type returns without doing anything.
        switch (eventContext.getType()) {
            case EVT_TYPE_IMAGE_OK:
            case EVT_TYPE_FINISHED:
                break;
            case EVT_TYPE_HISTORY_CHANGE: {
                // Element 0 of each step list is used as the step shown on the button label and
                // tooltip.
                String[] backs = this.getModel().getBackSteps();
                // With no back steps, the button is disabled and shows only its plain label.
                if (backs.length == 0) {
                    this.stepForwardButton.setEnabled(false);
                    this.stepForwardButton.setText(upLabel);
                    this.stepForwardButton.setTooltip(null);
                }
                if (backs.length != 0 || !shortcutFlow) {
                    this.stepForwardButton.setEnabled(true);
                    this.stepForwardButton.setText(String.valueOf(upLabel) + strings[17] + backs[0]);
                    this.stepForwardButton.setTooltip(String.valueOf(upLabel) + strings[9] + backs[0]);
                }
                String[] aheads = this.getModel().getForwardSteps();
                if (aheads.length == 0) {
                    this.stepBackButton.setEnabled(false);
                    this.stepBackButton.setText(downLabel);
                    this.stepBackButton.setTooltip(null);
                    // Under the shortcut flow the history case returns after the buttons, so only
                    // image-ok and finished events reach the redraw and the action refresh.
                    if (shortcutFlow) {
                        return;
                    }
                }
                this.stepBackButton.setEnabled(true);
                this.stepBackButton.setText(String.valueOf(downLabel) + strings[9] + aheads[0]);
                this.stepBackButton.setTooltip(String.valueOf(downLabel) + strings[9] + aheads[0]);
                if (shortcutFlow) {
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Schedules a redraw of the panel and then brings the checks and title up to date.
        PovPanel panel = this.getModel();
        if (panel != null || !shortcutFlow) {
            panel.scheduleRedraw();
            this.refreshActions();
        }
    }

    /**
     * Returns false only when no panel is installed. The panel loads its state from the XML
     * element using the task, then title and checks are updated. An active panel is re-opened with
     * activate(false), which keeps its document; under the shortcut flow the method returns true
     * there. Otherwise runOnEventThread runs onClose before true is returned.
     */
    public boolean loadFromElement(Element element, BackgroundTask task) {
        boolean shortcutFlow = DockableBase.isShortcutFlow();
        PovPanel panel = this.getModel();
        if (panel == null) {
            return false;
        }
        panel.loadFromXml(element, task);
        this.updateTitle();
        this.refreshActions();
        if (panel.isActive()) {
            this.activate(false);
            if (shortcutFlow) {
                return true;
            }
        }
        this.runOnEventThread();
        return true;
    }

    /**
     * Runs onClose on the Swing event thread. Off that thread, invokeAndWait blocks until onClose
     * has finished.
     */
    private void runOnEventThread() {
        boolean shortcutFlow = DockableBase.isShortcutFlow();
        if (SwingUtilities.isEventDispatchThread()) {
            this.onClose();
            if (shortcutFlow) {
                return;
            }
        }
        try {
            SwingUtilities.invokeAndWait(() -> this.onClose());
        }
        catch (InvocationTargetException e) {
            Log.LOGGER.error(e.toString());
        }
        catch (InterruptedException e) {
            Log.LOGGER.error(e.toString());
            // Restores the interrupt status so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * strings[27] followed by the document title; empty when there is no panel or no document.
     */
    public String getDocumentTag() {
        PovPanel panel = this.getModel();
        if (panel == null || panel.getDocument() == null) {
            return EMPTY_TITLE;
        }
        return strings[27] + panel.getDocument().getTitle() + "";
    }

    @Override
    protected java.nio.file.Path resolvePath() {
        Object pathObj = this.getContext().getSettings().get(String.valueOf(this.getBaseId()) + strings[10]);
        if (pathObj == null) {
            return null;
        }
        return Paths.get(pathObj.toString(), new String[0]);
    }

    private String getBaseId() {
        return this.baseId;
    }

    /** The id of the project: the base name its settings are kept under. */
    public String getId() {
        return getBaseId();
    }

    /** The folder of the project's pages: the path its settings give; null while none is set. */
    public java.nio.file.Path getBaseDirectory() {
        return resolvePath();
    }

    /**
     * Where a page of the project is kept in the given state: a relative page path is taken in the folder of the
     * state (published, raw) under the base directory; null without base directory.
     */
    public java.nio.file.Path resolvePagePath(java.nio.file.Path page, PageState state) {
        java.nio.file.Path base = getBaseDirectory();
        // A null or absolute page is returned as given, even without a base directory.
        if (page == null || page.isAbsolute()) {
            return page;
        }
        if (base == null) {
            return null;
        }
        // The state's enum name is lower-cased with Locale.ROOT, so the folder name does not
        // depend on the default locale. For example, base /b, a state named RAW and page p/x give
        // /b/raw/p/x.
        return base.resolve(state.name().toLowerCase(java.util.Locale.ROOT)).resolve(page);
    }

    @Override
    public Listenable getTarget() {
        return this.getModel();
    }

    @Override
    public Component getViewComponent() {
        return this.getModelView();
    }

    static {
        // Decodes the string table from two encoded blobs of length-prefixed parts
        String[] decoded = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first part of the first blob is 45 characters long and uses key 10; the second blob
        // starts with a 16-character part and key 93.
        int partLength = 45;
        int position = -1;
        int key = 10;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with the key combined with one of seven masks, chosen by
                // the character's position in the part modulo 7.
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // The character after a part holds the length of the next part; position points at it,
            // and the increment at the top of the loop skips it.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The loop stops once the second blob has been used up.
            if (secondPass) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 16;
            position = -1;
            key = 93;
            secondPass = true;
        }
        // The table is stored before the four constants are read from it.
        strings = decoded;
        closeLabel = strings[39];
        hintText = strings[29];
        eventKey = strings[38];
        openLabel = strings[20];
    }

    /** Session content that the main frame, the timeline and the editors work on. */
    private final List<Bond> bonds = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<TimelineTask> tasks = new ArrayList<>();
    private final List<ColumnView> columnViews = new ArrayList<>();
    /**
     * A set, so marking a node twice is the same as marking it once.
     */
    private final Set<RootNode2> dirtyNodes = new HashSet<>();
    /**
     * activeBond and highlightedBond are cleared by removeBond when they are the bond being
     * removed.
     */
    private Bond activeBond;
    private Bond highlightedBond;
    private Item currentItem;
    private boolean running;
    private boolean showAll;

    public List<Bond> getBonds() {
        return bonds;
    }

    /**
     * Null and any bond equal to one already stored are ignored, so bonds holds no duplicates by
     * equals.
     */
    public void addBond(Bond bond) {
        if (bond != null && !bonds.contains(bond)) {
            bonds.add(bond);
        }
    }

    /** Replaces the stored bond equal to the given one, or adds it when there is none. */
    public void updateBond(Bond bond) {
        // Matching uses equals, so the given instance replaces an equal one stored at the same
        // place; a bond with no match is added through addBond, which drops null.
        int index = bonds.indexOf(bond);
        if (index < 0) {
            addBond(bond);
        } else {
            bonds.set(index, bond);
        }
    }

    public void removeBond(Bond bond) {
        // Removes the first equal bond, but active and highlighted are cleared only when they are
        // this very instance.
        bonds.remove(bond);
        if (activeBond == bond) {
            activeBond = null;
        }
        if (highlightedBond == bond) {
            highlightedBond = null;
        }
    }

    public void deleteBond(Bond bond) {
        removeBond(bond);
    }

    /** The stored bond equal to the item when the session has one, else the item itself. */
    public BaseItem resolve(BaseItem item) {
        // Anything that is not a Bond is returned unchanged.
        int index = item instanceof Bond ? bonds.indexOf(item) : -1;
        return index < 0 ? item : bonds.get(index);
    }

    /** Moves the bond to its place in the start order of the session's bonds; notifies the change when asked to. */
    public void reorder(Bond bond, boolean notify) {
        // A bond that is not in the list is neither inserted nor notified.
        if (bond == null || !bonds.remove(bond)) {
            return;
        }
        int index = 0;
        // The bond goes after every bond whose start is not later, so equal starts keep their
        // order. For example, starts 1, 3, 5 with a new start 3 give index 2 and the order 1, 3, 3
        // (new), 5.
        while (index < bonds.size() && !bonds.get(index).getStart().after(bond.getStart())) {
            index++;
        }
        bonds.add(index, bond);
        if (notify) {
            notifyChanged(bond);
        }
    }

    public List<Bond> filter(Predicate<Bond> condition) {
        // Returns a new list; changing it leaves bonds as it is.
        return bonds.stream().filter(condition).collect(Collectors.toList());
    }

    public Bond getBond() {
        return activeBond;
    }

    public void setActiveBond(Bond bond) {
        activeBond = bond;
    }

    public void selectBond(Bond bond) {
        // Same effect as setActiveBond.
        setActiveBond(bond);
    }

    public Bond getHighlightedBond() {
        return highlightedBond;
    }

    public void setHighlightedBond(Bond bond) {
        highlightedBond = bond;
    }

    public List<Item> getItems() {
        // The live list; callers add and remove items on it directly.
        return items;
    }

    private final List<ActivityElement> resources = new ArrayList<>();

    /** The resources (activity elements) of the planning, which chart items are assigned; a live list. */
    public List<ActivityElement> getResources() {
        return resources;
    }

    private ModelEditor modelEditor;

    /** The editor of the session's models, made when first asked for. */
    public ModelEditor getModelEditor() {
        // Built on first call with this view and reused after that.
        if (modelEditor == null) {
            modelEditor = new ModelEditor(this);
        }
        return modelEditor;
    }

    /** The components (model nodes) the session's items stand for, in the order of the items. */
    public List<Component2> getChildNodes() {
        // Items without a component are skipped; the result is a new list.
        List<Component2> nodes = new ArrayList<>();
        for (Item item : items) {
            if (item.getComponent() != null) {
                nodes.add(item.getComponent());
            }
        }
        return nodes;
    }

    public void removeItem(Item item) {
        // Clears the current item when it is the instance removed.
        items.remove(item);
        if (currentItem == item) {
            currentItem = null;
        }
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(Item item) {
        currentItem = item;
    }

    /** The bonds that make up the session's time range. */
    public List<Bond> getRangeItems() {
        // The live bonds list itself, not a copy.
        return bonds;
    }

    /** The earliest start of the bonds, null when there are none. */
    public Calendar getRangeStart() {
        Calendar first = null;
        for (Bond bond : bonds) {
            // A strict comparison, so the first of several equal starts is the one kept; the clone
            // keeps callers from changing that bond's start.
            if (first == null || bond.getStart().before(first)) {
                first = bond.getStart();
            }
        }
        return first == null ? null : (Calendar) first.clone();
    }

    /** The latest end of the bonds, null when there are none. */
    public Calendar getRangeEnd() {
        Calendar last = null;
        for (Bond bond : bonds) {
            Calendar end = bond.getEnd();
            // Returns what getEnd gives, without the clone done in getRangeStart.
            if (last == null || end.after(last)) {
                last = end;
            }
        }
        return last;
    }

    /** The item that stands for the component, null if none does. */
    public Item findItem(Component2 component) {
        for (Item item : items) {
            // Compares by identity and returns the first match.
            if (item.getComponent() == component) {
                return item;
            }
        }
        return null;
    }

    public List<TimelineTask> getTasks() {
        return tasks;
    }

    /** Marks a node for refresh; {@link #isDirty(RootNode2)} tells until it is cleared. */
    public void markDirty(RootNode2 node) {
        dirtyNodes.add(node);
    }

    public boolean isDirty(RootNode2 node) {
        return dirtyNodes.contains(node);
    }

    public void clearDirty(RootNode2 node) {
        dirtyNodes.remove(node);
    }

    /**
     * An element the session shows changed: a chart node is marked for refresh, the actions and the title are
     * brought up to date and the view is drawn again.
     */
    public void notifyChanged(Object element) {
        // Only chart nodes are marked; every element still triggers a refresh of actions and title
        // and a repaint of the panel.
        if (element instanceof RootNode2 node) {
            markDirty(node);
        }
        refreshActions();
        if (hasModel()) {
            getModel().repaint();
        }
    }

    /** An item of the chart changed (its dates or members): it is refreshed as {@link #notifyChanged(Object)} does. */
    public void refreshItem(ChartOrderItem item) {
        notifyChanged(item);
    }

    private Bond animationGroup;

    /** The group the session's camera shots belong to; made on first use. */
    public Bond getAnimationGroup() {
        if (animationGroup == null) {
            animationGroup = new Bond(this);
        }
        return animationGroup;
    }

    private ActiveModel selectedElement;

    /** Selects the element in the session; the element selected before is deselected. */
    public void select(ActiveModel element) {
        // The previous element is deselected only when it is a different one. A null argument
        // deselects it and leaves nothing selected.
        if (selectedElement != null && selectedElement != element) {
            selectedElement.setSelected(false);
        }
        selectedElement = element;
        if (element != null && !element.isSelected()) {
            element.setSelected(true);
        }
    }

    /** The element last selected in the session; null when none is. */
    public ActiveModel getSelectedElement() {
        return selectedElement;
    }

    /** A new column view, named after its place among the session's views; add it with addView. */
    public ColumnView createView() {
        // The number is the current view count plus one; with two views the name is the default
        // name followed by " 3". The view is not added to the list.
        return new ColumnView(ColumnView.defaultName() + " " + (columnViews.size() + 1));
    }

    private final List<ChartOrderItem> editedItems = new ArrayList<>();

    /** Records the chart item as edited, once, and shows the change. */
    public void addEdit(ChartOrderItem item) {
        // Null is ignored. An item edited again is recorded only once but still triggers
        // notifyChanged.
        if (item == null) {
            return;
        }
        if (!editedItems.contains(item)) {
            editedItems.add(item);
        }
        notifyChanged(item);
    }

    /** The chart items edited so far, in the order they were first edited. */
    public List<ChartOrderItem> getEditedItems() {
        // A copy, so callers cannot change the record.
        return new ArrayList<>(editedItems);
    }

    /** The chart items changed: their nodes are marked for refresh and the view is drawn again, once. */
    public void repaintItems(List<? extends ChartOrderItem> changed) {
        // Does nothing for null or empty input; otherwise marks every chart node and then
        // refreshes and repaints once for the whole list, instead of once per item as
        // notifyChanged would.
        if (changed == null || changed.isEmpty()) {
            return;
        }
        for (ChartOrderItem item : changed) {
            if (item instanceof RootNode2 node) {
                markDirty(node);
            }
        }
        refreshActions();
        if (hasModel()) {
            getModel().repaint();
        }
    }

    /** Makes sure the chart has a view to show the entity in: a default column view when it has none yet. */
    public void prepareViews(Entity2 entity) {
        // The entity is only tested for null; a view is added only when the list is still empty.
        if (entity != null && columnViews.isEmpty()) {
            addView(new ColumnView(ColumnView.defaultName()));
        }
    }

    public void addView(ColumnView view) {
        // Null and any view equal to one already listed are ignored.
        if (view != null && !columnViews.contains(view)) {
            columnViews.add(view);
        }
    }

    public void addColumnView(ColumnView view) {
        addView(view);
    }

    public List<ColumnView> getColumnViews() {
        return columnViews;
    }

    /**
     * A copy, unlike getColumnViews, which returns the live list.
     */
    public List<ColumnView> listColumnViews() {
        return new ArrayList<>(columnViews);
    }

    public ColumnView findColumnView(String name) {
        for (ColumnView view : columnViews) {
            // A null name matches nothing.
            if (name != null && name.equals(view.getName())) {
                return view;
            }
        }
        return null;
    }

    public void delete(ColumnView view) {
        columnViews.remove(view);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Shared by every view of the class; the setter stores the array as given.
     */
    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(Diagnostics[] value) {
        diagnostics = value;
    }

    // ---------------------------------------------------------------- drawing of the planning views
    //
    // Each paint method draws its part of the view when paint is set (a null graphics draws nothing) and tells
    // whether the pointer is on something of that part, which it then records in the view's selection state.
    // Times are placed as the views place them: the area right of the header shows one period from the base date.

    /** x of the time in a view width pixels wide whose area right of the header shows one period from base. */
    private static double timeToX(long millis, Calendar base, DateUtil period, int width) {
        // The period is at least one second and the area at least one pixel, so the division never
        // uses zero.
        double periodMillis = Math.max(1L, period.getSpanSeconds(base)) * 1000.0;
        int area = Math.max(1, width - CalendarView.headerWidth);
        // For example, headerWidth 100 and width 1100 give an area of 1000; a one-day period is
        // 86,400,000 ms, so a time 12 hours after base lands at 100 + 43,200,000 × 1000 /
        // 86,400,000 = 600. Times before base fall left of the header.
        return CalendarView.headerWidth + (millis - base.getTimeInMillis()) * area / periodMillis;
    }

    /** Fills (and outlines, when given an outline colour) the box when paint is set; true when the pointer is on it. */
    private static boolean box(boolean paint, double px, double py, boolean hasPointer, java.awt.Graphics2D g,
            java.awt.geom.Rectangle2D box, java.awt.Color fill, java.awt.Color outline) {
        if (paint && g != null && box.getWidth() > 0 && box.getHeight() > 0) {
            // Draws on a copy of the graphics, so colour changes do not leak into the caller's g;
            // the copy is disposed in finally.
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
            try {
                if (fill != null) {
                    g2.setColor(fill);
                    g2.fill(box);
                }
                if (outline != null) {
                    g2.setColor(outline);
                    g2.draw(box);
                }
            } finally {
                g2.dispose();
            }
        }
        // The hit test runs even when nothing is painted, so a call with paint off can serve only
        // to find what is under the pointer.
        return hasPointer && box.contains(px, py);
    }

    /** The tasks the calendar shows: all of them when showing all, else the active ones. */
    private List<TimelineTask> shownTasks() {
        List<TimelineTask> shown = new ArrayList<>();
        for (TimelineTask task : tasks) {
            // Without showAll, inactive tasks are left out.
            if (showAll || task.isActive()) {
                shown.add(task);
            }
        }
        return shown;
    }

    /** Height of a task's header row: its metrics', else the calendar's spacing between tasks. */
    private static int headerRows(RootNode2 node) {
        StatusCounts metrics = node.getMetrics();
        // For example, metrics with count4 0 fall back to eventSpacing, and a negative spacing
        // counts as 0.
        return metrics == null || metrics.count4 <= 0 ? Math.max(0, CalendarView.eventSpacing) : metrics.count4;
    }

    /** Lays the shown tasks out from the top of the calendar's grid: each task's header, then a row per element. */
    private void layoutCalendar() {
        // For example, gridTop 20, a 10-pixel header and 15-pixel rows put a task with two
        // elements at 20, its elements at 30 and 45, and the next task at 60.
        int y = CalendarView.gridTop;
        for (TimelineTask task : shownTasks()) {
            task.layout(y);
            y += headerRows(task);
            for (RootNode2 element : task.getElements()) {
                element.layout(y);
                y += rowHeight(element);
            }
        }
    }

    private static int rowHeight(RootNode2 node) {
        StatusCounts metrics = node.getMetrics();
        // A missing or non-positive count5 falls back to eventHeight, and never to less than one
        // pixel.
        return metrics == null || metrics.count5 <= 0 ? Math.max(1, CalendarView.eventHeight) : metrics.count5;
    }

    /** The frames of the shown tasks, across the view: a task's header row and the rows of its elements. */
    public boolean paintBackground(boolean paint, geometry.Point3 pointer, java.awt.Graphics2D g, Calendar base,
            DrawContext context, SelectionState3 selection, int width) {
        // Lays out again before every paint, so the frames use the current task list and sizes.
        layoutCalendar();
        boolean hit = false;
        for (TimelineTask task : shownTasks()) {
            // The frame uses the task's own row height for all of its elements; for example, a
            // 10-pixel header, a row height of 15 and two elements give a height of 40.
            double height = headerRows(task) + rowHeight(task) * (double) task.getElements().size();
            java.awt.geom.Rectangle2D frame = new java.awt.geom.Rectangle2D.Double(0, task.getRowIndex(), width, height);
            if (box(paint, pointer == null ? 0 : pointer.x, pointer == null ? 0 : pointer.y, pointer != null, g, frame,
                    java.awt.Color.WHITE, new java.awt.Color(100, 100, 100))) {
                hit = true;
                // Later frames overwrite the group, so the last task under the pointer wins.
                selection.group = task;
            }
        }
        return hit;
    }

    /** The bars of the shown tasks' elements, from their start to their end, on their rows. */
    public boolean paintItems(boolean paint, geometry.Point3 pointer, java.awt.Graphics2D g, Calendar base,
            DrawContext context, SelectionState3 selection, int width) {
        boolean hit = false;
        DateUtil period = context.period;
        for (TimelineTask task : shownTasks()) {
            for (RootNode2 element : task.getElements()) {
                // Without showAll, inactive elements get neither a bar nor a hit.
                if (!showAll && !element.isActive()) {
                    continue;
                }
                double x0 = timeToX(element.getStart().getTimeInMillis(), base, period, width);
                double x1 = timeToX(element.getEnd().getTimeInMillis(), base, period, width);
                // At least one pixel wide, so an element that starts and ends at the same time can
                // still be seen and hit.
                java.awt.geom.Rectangle2D bar = new java.awt.geom.Rectangle2D.Double(x0, element.getRowIndex(),
                        Math.max(1.0, x1 - x0), rowHeight(element));
                // The element selected as business gets the brighter blue.
                java.awt.Color fill = selection.business == element ? new java.awt.Color(0, 0, 255)
                        : new java.awt.Color(0, 0, 200);
                if (box(paint, pointer == null ? 0 : pointer.x, pointer == null ? 0 : pointer.y, pointer != null, g, bar,
                        fill, new java.awt.Color(0, 0, 100))) {
                    hit = true;
                    selection.activity = element;
                    // a click (capacity 500) of one press selects the element
                    if (selection.capacity == 500 && selection.scale == 1) {
                        selection.business = element;
                    }
                }
            }
        }
        return hit;
    }

    /** The names of the shown tasks' elements, in the header left of their rows. */
    public boolean paintLabels(boolean paint, geometry.Point3 pointer, java.awt.Graphics2D g, Calendar base,
            DrawContext context, SelectionState3 selection, int width) {
        boolean hit = false;
        for (TimelineTask task : shownTasks()) {
            for (RootNode2 element : task.getElements()) {
                if (!showAll && !element.isActive()) {
                    continue;
                }
                int height = rowHeight(element);
                // The cell spans the header width on the element's row; only the business element
                // gets a grey fill.
                java.awt.geom.Rectangle2D label = new java.awt.geom.Rectangle2D.Double(0, element.getRowIndex(),
                        Math.max(1, CalendarView.headerWidth), height);
                java.awt.Color fill = selection.business == element ? new java.awt.Color(200, 200, 200) : null;
                if (box(paint, pointer == null ? 0 : pointer.x, pointer == null ? 0 : pointer.y, pointer != null, g,
                        label, fill, null)) {
                    hit = true;
                    selection.activity = element;
                }
                if (paint && g != null && element.getName() != null) {
                    g.setColor(element.isMarked() ? java.awt.Color.RED : java.awt.Color.BLACK);
                    // The text starts 4 pixels in from the left, with its baseline 4 pixels above
                    // the bottom of the row; marked elements are drawn in red.
                    g.drawString(element.getName(), 4, element.getRowIndex() + height - 4);
                }
            }
        }
        return hit;
    }

    /** The marked and selected elements outlined on top of their bars. */
    public boolean paintHighlights(boolean paint, geometry.Point3 pointer, java.awt.Graphics2D g, Calendar base,
            DrawContext context, SelectionState3 selection, int width) {
        boolean hit = false;
        DateUtil period = context.period;
        for (TimelineTask task : shownTasks()) {
            for (RootNode2 element : task.getElements()) {
                // Drawn whether or not showAll is set; only marked or selected elements get an
                // outline.
                if (!element.isMarked() && !element.isSelected()) {
                    continue;
                }
                double x0 = timeToX(element.getStart().getTimeInMillis(), base, period, width);
                double x1 = timeToX(element.getEnd().getTimeInMillis(), base, period, width);
                // Two pixels larger on every side than the bar drawn by paintItems, so the outline
                // encloses that bar.
                java.awt.geom.Rectangle2D bar = new java.awt.geom.Rectangle2D.Double(x0 - 2, element.getRowIndex() - 2,
                        Math.max(1.0, x1 - x0) + 4, rowHeight(element) + 4);
                java.awt.Color outline = element.isMarked() ? java.awt.Color.RED : new java.awt.Color(200, 100, 0);
                if (box(paint, pointer == null ? 0 : pointer.x, pointer == null ? 0 : pointer.y, pointer != null, g, bar,
                        null, outline)) {
                    hit = true;
                    selection.activity = element;
                }
            }
        }
        return hit;
    }

    /**
     * Lays the timeline's rows out from the top of its grid: a row for each sequence, followed by a row for each of
     * its tracks, one event height and spacing apart.
     */
    private void layoutTimeline() {
        // For example, eventHeight 12 and spacing 4 give a step of 16; from gridTop 20, a bond
        // with two tracks sits at 20, its tracks at 36 and 52, and the next bond at 68.
        int step = Math.max(1, CalendarView.eventHeight) + Math.max(0, CalendarView.eventSpacing);
        int y = CalendarView.gridTop;
        for (Bond bond : bonds) {
            bond.setRow(y);
            y += step;
            for (BaseItem track : bond.getTracks()) {
                track.setRow(y);
                y += step;
            }
        }
    }

    /** The schedules the sequences must fit in, as bands over the sequences' rows. */
    public boolean paintRanges(boolean paint, Point2 pointer, java.awt.Graphics2D g, Calendar base, DrawContext context,
            TrackState state, int width, Bond highlighted) {
        // The layout runs even when nothing is painted; this part has no hit test and returns
        // false in every case.
        layoutTimeline();
        if (!paint || g == null) {
            return false;
        }
        for (Bond bond : bonds) {
            Scheduled schedule = bond.getScheduled();
            // Bonds without a schedule or with an open end get no band.
            if (schedule == null || schedule.getStartTime() == null || schedule.getEndTime() == null) {
                continue;
            }
            double x0 = timeToX(schedule.getStartTime().getTimeInMillis(), base, context.scale, width);
            double x1 = timeToX(schedule.getEndTime().getTimeInMillis(), base, context.scale, width);
            // The band covers the bond's row plus one row per track: for example, two tracks with
            // a step of 16 give a height of 48. Its colour has an alpha of 40, so the bars show
            // through.
            int rows = 1 + bond.getTracks().size();
            int step = Math.max(1, CalendarView.eventHeight) + Math.max(0, CalendarView.eventSpacing);
            box(true, 0, 0, false, g, new java.awt.geom.Rectangle2D.Double(x0, bond.getRow(), Math.max(1.0, x1 - x0),
                    rows * (double) step), new java.awt.Color(0, 200, 0, 40), null);
        }
        return false;
    }

    /** Lines at the start and the end of the highlighted sequence, down the view. */
    public boolean paintMarkers(boolean paint, Point2 pointer, java.awt.Graphics2D g, Calendar base, DrawContext context,
            TrackState state, int width, Bond highlighted) {
        if (!paint || g == null || highlighted == null) {
            return false;
        }
        // Lines run down to the bottom of the clip; without a clip they end at gridTop.
        int bottom = g.getClipBounds() != null ? g.getClipBounds().y + g.getClipBounds().height : CalendarView.gridTop;
        g.setColor(new java.awt.Color(200, 100, 100));
        for (long millis : new long[] {highlighted.getStart().getTimeInMillis(), highlighted.getEnd().getTimeInMillis()}) {
            int x = (int) Math.round(timeToX(millis, base, context.scale, width));
            g.drawLine(x, CalendarView.gridTop, x, bottom);
        }
        return false;
    }

    /** A tick on the time axis at the start of each step of the zoom period the view shows. */
    public boolean paintTicks(boolean paint, Point2 pointer, java.awt.Graphics2D g, Calendar base, DrawContext context,
            TrackState state, int width, Bond highlighted) {
        if (!paint || g == null || context.span <= 0) {
            return false;
        }
        long periodMillis = Math.max(1L, context.scale.getSpanSeconds(base)) * 1000L;
        // For example, a one-day period with span 24 gives a step of 3,600,000 ms and 25 ticks,
        // from i = 0 to 24 inclusive; integer division can put the last tick a little before the
        // end of the period.
        long step = Math.max(1L, periodMillis / context.span);
        g.setColor(new java.awt.Color(100, 100, 100));
        for (int i = 0; i <= context.span; i++) {
            int x = (int) Math.round(timeToX(base.getTimeInMillis() + i * step, base, context.scale, width));
            g.drawLine(x, CalendarView.gridTop - 4, x, CalendarView.gridTop);
        }
        return false;
    }

    /** The sequences' bars and those of their tracks, on their rows; the one under the pointer goes to the state. */
    public boolean paintBonds(boolean paint, Point2 pointer, java.awt.Graphics2D g, Calendar base, DrawContext context,
            TrackState state, int width, Bond highlighted) {
        // Lays out before hit-testing, so the rows match the current bonds and tracks.
        layoutTimeline();
        boolean hit = false;
        int height = Math.max(1, CalendarView.eventHeight);
        double px = pointer == null ? 0 : pointer.x;
        double py = pointer == null ? 0 : pointer.y;
        for (Bond bond : bonds) {
            double x0 = timeToX(bond.getStart().getTimeInMillis(), base, context.scale, width);
            double x1 = timeToX(bond.getEnd().getTimeInMillis(), base, context.scale, width);
            java.awt.Color fill = bond == highlighted ? new java.awt.Color(0, 0, 255) : new java.awt.Color(0, 0, 200);
            if (box(paint, px, py, pointer != null, g, new java.awt.geom.Rectangle2D.Double(x0, bond.getRow(),
                    Math.max(1.0, x1 - x0), height), fill, new java.awt.Color(0, 0, 100))) {
                hit = true;
                // A bond hit sets both sequence and clip to the bond; a later hit on a track or on
                // another bond overwrites them.
                state.sequence = bond;
                state.clip = bond;
            }
            for (BaseItem track : bond.getTracks()) {
                double t0 = timeToX(track.getStart().getTimeInMillis(), base, context.scale, width);
                double t1 = timeToX(track.getEnd().getTimeInMillis(), base, context.scale, width);
                if (box(paint, px, py, pointer != null, g, new java.awt.geom.Rectangle2D.Double(t0, track.getRow(),
                        Math.max(1.0, t1 - t0), height), new java.awt.Color(200, 100, 0),
                        new java.awt.Color(100, 50, 0))) {
                    hit = true;
                    // A track hit records its owning bond as the sequence and the track as the
                    // clip; state.track is set only for tracks that are Items.
                    state.sequence = bond;
                    state.clip = track;
                    if (track instanceof Item item) {
                        state.track = item;
                    }
                }
            }
        }
        return hit;
    }

    // ---------------------------------------------------------------- the items that show a column view

    /**
     * The items of the project that show the view. With whileRunning, only while the project runs (none when it
     * doesn't): a view shown by a running item can't be edited or deleted; with selectedOnly, only the selected
     * items.
     */
    public List<Item> findEntries(ColumnView view, boolean whileRunning, boolean selectedOnly) {
        List<Item> found = new ArrayList<>();
        if (view == null || (whileRunning && !isRunning())) {
            return found;
        }
        for (Item item : items) {
            // Views are compared by identity, and items keep the order of the items list.
            if (item.getColumnView() == view && (!selectedOnly || item.isSelected())) {
                found.add(item);
            }
        }
        return found;
    }

    /** The first item of the project that shows the view; null when none does. */
    public Item entryFor(ColumnView view) {
        // Takes all items that show the view, whether the project runs or not and whether they are
        // selected or not.
        List<Item> shown = findEntries(view, false, false);
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Makes the item the one the project works on (enabled) or, with enabled false, no longer the one when it is;
     * a null item with enabled set clears the current item.
     */
    public void setEnabled(Item item, boolean enabled) {
        if (enabled) {
            setCurrentItem(item);
        } else if (currentItem == item) {
            setCurrentItem(null);
        }
    }
}
