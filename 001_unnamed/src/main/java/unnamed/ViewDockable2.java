/*
 * Wraps a point-of-view window in a dockable panel and keeps a row of dock actions in step with
 * that window: check toggles for color and point of view, back and forward buttons, and buttons
 * that open the view, show the entry and pop up the context menu. The constructor builds and fills
 * the action source, then attaches a new window through setView, which retitles the panel and
 * refreshes the actions. Toggle handlers change the window's render mode or flags and call
 * refreshActions, which reads the window back into the selected/available fields and pushes them
 * to the check actions. History events relabel the back and forward buttons, and activation opens
 * the window while deactivation closes it. Every visible string and key comes from a table built
 * in the static initializer.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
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

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class ViewDockable2 extends BaseDockable implements EventHandler2, Visitable {

   /**
    * Assigned at the end of the static initializer from fixed slots of the string table; the same
    * holds for the other key fields below.
    */
   private static final String primaryLabelKey;
   private static final String emptyText = "";
   private static final String titleKey;
   private static final String emptyTitle = "";
   private static final String secondaryLabelKey;
   private static final String tooltipKey;

   /**
    * The 41-entry table filled by the static initializer; every method reads it by constant index.
    */
   private static final String[] strings;

   /**
    * Null until setView runs; callers that use getView() without checking hasView() assume a
    * window is attached.
    */
   @Nullable2
   private PovWindow             view         = null;
   @Nullable2
   private SimpleSelectableAction povAction = null;
   /**
    * Recomputed from the window by refreshState and pushed to povAction by syncSelection.
    */
   private boolean                  povSelected      = false;
   private boolean                  povAvailable     = false;

   SimpleSelectableAction colorAction = null;
   private boolean colorSelected  = false;
   private boolean                  colorAvailable   = false;

   SimpleSelectableAction lockAction = null;
   private boolean locked          = false;

   SimpleSelectableAction showAction = null;
   private boolean shown           = true;

   /**
    * True while selections are set from code. The pov listener skips setPov then, so a
    * programmatic setSelected cannot start another setPov/refreshActions round.
    */
   boolean updating = false;
   private SimpleButtonAction       secondaryButton;
   private SimpleButtonAction       primaryButton;

   /**
    * Entry saved by releaseView; activateView shows it in preference to the history's current
    * entry.
    */
   private Entity pendingEntry;

   private String viewName;

   public ViewDockable2(@NonNull AppContext5 context, int numInstance, String viewName_) {
      // unique identifier, hopefully distinct for every dockable.
      super(context, new Path(strings[35] + numInstance));
      viewName = viewName_;
      setLayout(new BorderLayout());

      prepare();

      // The actions are created and registered before setView, so that the first refreshActions
      // finds them and syncs their selection.
      final DefaultDockActionSource actionSource = createActionSource();
      addActions(actionSource);
      setActionOffers(actionSource);
      setView(createView());

   }

   private void addActions(DefaultDockActionSource actionSource) {
      // On touch screens no actions are added, so every action field stays null; refreshActions
      // also skips state syncing in that mode.
      if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
         return;
      }
      addColorAction(actionSource);
      addPovAction(actionSource);
      addViewButton(actionSource);
      addMenuButton(actionSource);
      addEntryAction(actionSource);
      addButtons(actionSource);
   }

   @Nullable2
   public PovWindow getView() {
      return view;
   }

   protected boolean hasView() {
      if (getView() == null)
         return false;
      else
         return true;
   }

   public PovWindow getActiveView() {
      return getView();
   }

   public boolean isPovAvailable() {
      return povAvailable;
   }

   public boolean isColorSelected() {
      return colorSelected;
   }

   public boolean isColorAvailable() {
      return colorAvailable;
   }

   @Override
   protected final DefaultDockActionSource createActionSource() {
      // The hint places this source's actions in the guard location, on the left.
      return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT));
   }

   /**
    * Moves the window's current entry into pendingEntry and clears it from the window. It then
    * deactivates on the event thread; with no window it logs an error but still deactivates.
    */
   public void releaseView() {

      if (!hasView()) {
         AppLog.logger.error(strings[14]);
      } else {
         pendingEntry = getView().getCurrentLocator();
         getView().setCurrentLocator(null);
      }

      runOnEventThread();
   }

   public void setView(@Nullable2 final PovWindow newView) {
      // The old window is detached before the new one is attached, so it stops pointing back at
      // this dockable.
      if (hasView()) {
         getView().detachDockable(this);
      }
      if (newView != null) {
         newView.attachDockable(this);
         add(newView);
      }
      // Assigned only after attaching, so updateTitle and refreshActions work on the new window.
      view = newView;
      updateTitle();
      refreshActions();
   }

   /**
    * Builds the title from the display name, separators from the table, the export source name,
    * the entry name and an optional description. With multiple projects the project name is
    * inserted before the source. E.g. display "V", source "S", entry "E" gives V+sep+S+sep+E, or
    * V+sep+P+sep+S+sep+E under project "P".
    */
   public void updateTitle() {
      if (!hasView()) {
         setTitleText(emptyText);
         return;
      }
      Entity entry = getView().getCurrentLocator();

      String title = new String();
      if (entry == null) {
         title += getView().getDisplayName() + strings[36] + emptyTitle;
         setTitleText(title);
         return;
      }
      ExportSource grabber = entry.getDataset().getExportSource();
      title += grabber.getName() + strings[33] + entry.getName();

      if (App.isMultiProject()) {
         title = App.getProject(entry).getName() + strings[21] + title;
      }
      title = getView().getDisplayName() + strings[34] + title;

      Object meta = entry.getMetadata(MetadataKeys.DESCRIPTION);
      if (meta != null) {
         title += strings[26] + meta + emptyTitle;
      }

      if (getView().isModified()) {
         title += " " + emptyTitle;
      } else {
         title += " " + emptyTitle;
      }
      setTitleText(title);
   }

   private void runPrimaryAction() {
      if (hasView())
         getView().goBack();
   }

   private void runSecondaryAction() {
      if (hasView())
         getView().goForward();
   }

   /**
    * Leaves every field unchanged when there is no window or no current entry, so the actions keep
    * their last state.
    */
   public void refreshState() {

      PovWindow view = getView();
      if (view == null)
         return;
      Entity entry = view.getCurrentLocator();
      if (entry == null)
         return;

      TextureFormat renderMode = view.getRenderMode();
      boolean navigatable = view.canNavigate();

      // update color data and properties
      colorAvailable = entry.isAvailable(TextureFormat.COLOR_Z) && !navigatable;
      colorSelected = isColorAvailable()
            && (view.getRenderMode().getChannelType() == ColorMode.COLOR);
      if (colorAction != null) {
         colorAction.setEnabled(isColorAvailable());
      }

      // update view data and properties
      if (showAction != null) {
         // shown is the inverse of the window's heading flag and is read back only when the show
         // action exists.
         shown = !view.isHeadingShown();
      }
      locked = view.isRendererReady();

      // update pov data
      povAvailable = entry.canRender(renderMode.withPrimaryFlag(true)) && !navigatable;
      povSelected = isPovAvailable() && view.getRenderMode().getPrimaryFlag();
      if (povAction != null) {
         povAction.setEnabled(isPovAvailable());
      }

   }

   public void refreshActions() {
      // Reset after the try/catch, so a failing refresh cannot leave updating stuck at true; the
      // error is logged as a stack trace.
      updating = true;
      try {
         if (!FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            refreshState();
            syncSelection();
         }
         updateTitle();
      } catch (Exception e) {
         AppLog.logger.error(e.getStackTrace());
      }
      updating = false;
   }

   private void syncSelection() {
      if (povAction != null)
         povAction.setSelected(povSelected);
      if (colorAction != null)
         colorAction.setSelected(colorSelected);
      // Selected when not shown, matching setShown, which hides the heading when shown is true.
      if (showAction != null)
         showAction.setSelected(!shown);
      if (lockAction != null)
         lockAction.setSelected(locked);
   }

   private void addButtons(DefaultDockActionSource actionSource) {

      // Primary steps back and secondary steps forward; handleEvent later rewrites their text,
      // tooltip and enabled state from the history.
      primaryButton = DockActions.addButtonAction(actionSource, strings[28], strings[6],
            18,
            event -> runPrimaryAction());
      secondaryButton = DockActions.addButtonAction(actionSource, strings[30], strings[29],
            18,
            event -> runSecondaryAction());
   }

   private void addViewButton(DefaultDockActionSource actionSource) {

      // getView() is evaluated at click time, so the button always acts on the window attached
      // then.
      DockActions.addButtonAction(actionSource, strings[25], strings[16],
            18,
            event -> getView().openView());
   }

   private void addMenuButton(DefaultDockActionSource actionSource) {

      // The icon path comes from the application properties, with a table entry as default.
      String menuIconPath = getContext().getProperties().getString(strings[13], strings[2]);
      DockActions.addButtonAction(actionSource, menuIconPath, strings[31],
            18, event -> showEntryInWindow());

   }

   /**
    * Does nothing when there is no window or no current entry.
    */
   private void showEntryInWindow() {
      PovWindow view = getView();
      Entity entry = view != null ? view.getCurrentLocator() : null;
      if (entry != null)
         getContext().showEntry(entry, true, true);
   }

   private void addPovAction(final DefaultDockActionSource actionSource) {

      povAction = new SimpleSelectableAction.Check();
      povAction.setText(SwingLocalizedString.getMessage(strings[9]));
      povAction.setIcon(IconLoader.loadIcon(strings[18], strings[22], 18));
      povAction.setSelectedIcon(IconLoader.loadIcon(strings[18], strings[27], 18));
      // The initial deselect is done under updating so that the listener does not call setPov.
      updating = true;
      povAction.setSelected(false);
      updating = false;

      povAction.addSelectableListener((action, selection) -> {
         if (!updating) {
            setPov(povAction.isSelected());
         }
      });

      actionSource.add(povAction);
   }

   /**
    * A request to turn pov on is dropped while pov is unavailable. A navigable window only gets
    * refreshActions, which resets the check to the real state.
    */
   public void setPov(boolean pov) {
      if (pov && !isPovAvailable()) {
         return;
      }
      if (getView().canNavigate()) {
         refreshActions();
         return;
      }
      povSelected = pov;

      // get what's there
      TextureFormat renderMode = getView().getRenderMode();
      TextureFormat alternate = null;
      // E.g. requested true while the current primary flag is false: the flags differ, so the mode
      // with the primary flag toggled is used.
      if (povSelected == renderMode.getPrimaryFlag()) {
         // already in the requested mode
         alternate = renderMode;
      } else {
         // switch to the requested mode
         alternate = renderMode.withToggledPrimaryFlag();
      }

      refreshActions();
      // The new mode is set after the refresh.
      getView().setRenderMode(alternate);
   }

   public void togglePov() {
      setPov(!povSelected);
   }

   private void addColorAction(DefaultDockActionSource actionSource) {

      colorAction = new SimpleSelectableAction.Check();
      colorAction.setText(SwingLocalizedString.getMessage(strings[15]));
      colorAction.setIcon(IconLoader.loadIcon(strings[18], strings[23], 18));
      colorAction.setSelectedIcon(IconLoader.loadIcon(strings[18], strings[38], 18));

      colorAction.addSelectableListener(new DockActionSelectionListener(this));
      actionSource.add(colorAction);
   }

   /**
    * A navigable window is only refreshed. Otherwise isColor is stored in colorSelected, and the
    * new mode is always the color/gray toggle of the current one, or of COLOR_Z when the window
    * reports none.
    */
   public void setColorMode(boolean isColor) {

      if (getView().canNavigate()) {
         refreshActions();
         return;
      }
      colorSelected = isColor;

      // get what's there
      TextureFormat renderMode = getView().getRenderMode();
      if (renderMode == null) {
         AppLog.logger.error(strings[1]);
         renderMode = TextureFormat.COLOR_Z;
      }

      TextureFormat alternate = null;
      alternate = renderMode.toggleColorGray();

      refreshActions();
      if (alternate != null)
         getView().setRenderMode(alternate);
   }

   public void toggleColorMode() {
      setColorMode(colorSelected);
   }

   private void addLockAction(DefaultDockActionSource actionSource) {

      lockAction = new SimpleSelectableAction.Check();
      lockAction.setText(SwingLocalizedString.getMessage(strings[24]));
      lockAction.setIcon(IconLoader.loadIcon(strings[18], strings[10], 18));
      lockAction
            .setSelectedIcon(IconLoader.loadIcon(strings[18], strings[7], 18));

      lockAction.addSelectableListener(new LockSelectionListener(this));
      actionSource.add(lockAction);
   }

   /**
    * The argument becomes the window's renderer-ready flag; refreshActions reads it back into
    * locked.
    */
   public void setLocked(boolean rend_rdy) {
      getView().setRendererReady(rend_rdy);
      refreshActions();
   }

   public void toggleLocked() {
      setLocked(!locked);
   }

   private void addShowAction(DefaultDockActionSource actionSource) {

      showAction = new SimpleSelectableAction.Check();
      showAction.setText(SwingLocalizedString.getMessage(strings[32]));
      showAction.setIcon(IconLoader.loadIcon(strings[0], strings[4], 18));
      showAction.setSelectedIcon(IconLoader.loadIcon(strings[18], strings[3], 18));

      showAction.addSelectableListener(new ShowSelectionListener(this));
      actionSource.add(showAction);
   }

   private void addEntryAction(DefaultDockActionSource actionSource) {

      // Clicking the button routes to showPopUp, which opens the window's context menu.
      final SimpleButtonAction popUpButton = new SimpleButtonAction();
      popUpButton.setText(SwingLocalizedString.getMessage(strings[40]));
      popUpButton.setIcon(IconLoader.loadIcon(strings[18], strings[37], 18));

      popUpButton.addActionListener(this::showPopUp);
      actionSource.add(popUpButton);

   }

   public void setShown(boolean shown) {
      // The heading is shown when this flag is false and hidden when it is true.
      this.shown = shown;
      getView().setHeadingShown(!shown);
      refreshActions();
   }

   public void toggleShown() {
      setShown(!shown);
   }

   @Override
   public synchronized void deactivate() {
      super.deactivate();
      if (!hasView() || !getView().isOpen()) {
         return;
      }

      getView().setOpenState(false);
      getView().onClosed();
   }

   @Override
   public void activate() {
      activateView(true);
   }

   /**
    * Chooses the entry: pendingEntry if set, else the history's current entry when markHistory is
    * true. With neither it logs and returns false without activating. When markHistory is false
    * the locator is left as is, even if an entry was found.
    */
   public synchronized boolean activateView(boolean markHistory) {

      Entity entry = pendingEntry;
      if (entry == null && markHistory) {
         entry = App.getHistory()
               .getCurrent(true);
         if (entry == null) {
            AppLog.logger.error(strings[8]);
            return false;
         }
         AppLog.logger.warn(strings[11] + entry.getName());
      }
      super.activate();
      getView().setOpenState(true);
      getDockParent().setFrontDockable(this);
      // Announces the shown window to the application with this dockable as the source.
      getContext().fireAction(ActionTypes.SHOW_POV_WINDOW, this);
      if (markHistory) {
         getView().setCurrentLocator(entry);
      }
      return true;
   }

   @Override
   public void handleEvent(EventContext event) {

      // Both labels are fetched on every event, even for tags that do not use them.
      String forward = SwingLocalizedString.getMessage(primaryLabelKey);
      String backward = SwingLocalizedString.getMessage(secondaryLabelKey);
      switch (event.getTag()) {
         case EVT_TYPE_IMAGE_OK:
         // Image-ready and finished events relayout and refresh, but only when a window is
         // attached.
         case EVT_TYPE_FINISHED:
            PovWindow view = getView();
            if (view != null) {
               view.refreshLayout();
               refreshActions();
            }
            break;
         case EVT_TYPE_HISTORY_CHANGE:
            // E.g. back names ["A","B"]: the button is enabled and its text and tooltip become the
            // back label plus separator plus "A". An empty list disables it, with the plain label
            // and no tooltip.
            String[] navpast = getView().getBackHistoryNames();
            if (navpast.length == 0) {

               primaryButton.setEnabled(false);
               primaryButton.setText(backward);
               primaryButton.setTooltip(null);

            } else {
               primaryButton.setEnabled(true);
               primaryButton.setText(backward + strings[34] + navpast[0]);
               primaryButton.setTooltip(backward + strings[34] + navpast[0]);
            }

            String[] navback = getView().getForwardHistoryNames();
            if (navback.length == 0) {

               secondaryButton.setEnabled(false);
               secondaryButton.setText(forward);
               secondaryButton.setTooltip(null);
            } else {
               secondaryButton.setEnabled(true);
               secondaryButton.setText(forward + strings[34] + navback[0]);
               secondaryButton.setTooltip(forward + strings[34] + navback[0]);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Returns false only when no window is attached. An open window is then activated without
    * touching history; a closed one is deactivated on the event thread.
    */
   public boolean loadFromXml(Element xml, ProgressTask task) {
      PovWindow view = getView();
      if (view == null)
         return false;
      view.loadFromXml(xml, task);
      updateTitle();
      refreshActions();
      if (view.isOpen()) {
         activateView(false);
         return true;
      }
      runOnEventThread();
      return true;
   }

   /**
    * On the event thread it deactivates directly. Elsewhere invokeAndWait blocks the caller until
    * deactivation finishes, and an interrupt is logged and the flag restored.
    */
   private void runOnEventThread() {
      // deactivates this dockable on the event dispatch thread
      if (SwingUtilities.isEventDispatchThread()) {
         deactivate();
         return;
      }
      // If not on event dispatch thread
      try {
         SwingUtilities.invokeAndWait(() -> deactivate());
      } catch (InvocationTargetException e) {
         AppLog.logger.error(e.toString());
      } catch (InterruptedException e) {
         AppLog.logger.error(e.toString());
         // Restore interrupted state...
         Thread.currentThread().interrupt();
      }
   }

   @Override
   protected java.nio.file.Path getFilePath() {
      // The property key is the view name plus a table suffix; an unset property yields null.
      Object inFile = getContext().getProperties().get(getViewName() + strings[12]);
      if (inFile == null)
         return null;
      return Paths.get(inFile.toString());
   }

   public String getEntryName() {
      String result = emptyText;
      PovWindow view = getView();
      if ((view == null) || (view.getCurrentLocator() == null))
         return result;

      // A table prefix followed by the current entry's name; empty text when there is no window or
      // entry.
      result = strings[5]
            + view.getCurrentLocator().getName() + "";

      return result;
   }

   private String getViewName() {
      return viewName;
   }

   /** The window the dockable shows: a point-of-view window of the application, named after the dockable. */
   private PovWindow createView() {
      PovWindow window = new PovWindow(getContext(), false, false, ViewType.POV);
      window.setViewTitle(viewName);
      return window;
   }

   /** Pops the view's context menu up at the view's top left corner. */
   private void showPopUp(java.awt.event.ActionEvent event) {
      PovWindow view = getView();
      // Skips windows that have no menu or are not on screen.
      if (view == null || view.contextMenu == null || !view.isShowing()) {
         return;
      }
      // Shows the menu at offset (0, 0) relative to the window.
      AppContext.showMenu(view.contextMenu, view, 0, 0);
   }

   /** The dockable shows a point-of-view window, which is no listenable view: it has no such target. */
   @Override
   public Listenable getTarget() {
      return null;
   }

   @Override
   public AppContext getDefinition() {
      // The attached window itself, or null when none is attached.
      return getView();
   }

   @Override
   public Component getComponent() {
      // The component shown in the dock is the window itself, or null without one.
      return getActiveView();
   }

   static {
      // Splits encoded text into segments and decodes each into the next table slot. The first
      // segment's length is preset, and each later length is read from the character that follows
      // the previous segment. A second block, with its own key and first length, is processed the
      // same way before the loop ends.
      String[] decoded = new String[41];
      int count = 0;
      String data = "";
      int length = data.length();
      char partLength = 20;
      int index = -1;
      int key = 107;
      boolean secondPart = false;
      while (true) {
         String part = data.substring(++index, index + partLength);
         char[] chars = part.toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
            case 0:
               mask = 43;
               break;
            case 1:
               mask = 55;
               break;
            case 2:
               mask = 78;
               break;
            case 3:
               mask = 70;
               break;
            case 4:
               mask = 76;
               break;
            case 5:
               mask = 96;
               break;
            default:
               mask = 116;
               break;
            }
            // Each character is XORed with the block key XORed with one of seven masks, chosen by
            // the character's position modulo seven.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         // Moves the index past the segment; while it is in range, the character there gives the
         // next segment's length.
         if ((index += partLength) < length) {
            partLength = data.charAt(index);
            continue;
         }
         if (secondPart) {
            break;
         }
         // continue with the second block of encoded text
         data = "";
         length = data.length();
         partLength = 16;
         index = -1;
         key = 48;
         secondPart = true;
      }
      // Publishes the decoded table, then copies four of its entries into the key fields.
      strings = decoded;
      secondaryLabelKey = strings[17];
      tooltipKey = strings[20];
      titleKey = strings[39];
      primaryLabelKey = strings[19];
   }
}
