/*
 * Builds the main Swing window over the active 3D document. The left side is a tab pane of
 * filtered overlay tables. The right side has a walk view and an overview panel above a 3D viewer.
 * A tool bar holds pin, export, settings, recalculation and detection buttons, plus a drop target
 * for importing files. The static initializer first decodes the string table that supplies the
 * texts, keys and layout constraints, then builds the overlay filters. Each table tab owns a
 * tracker that is also put into Settings6.pendingItems, and collectNodes walks those trackers for
 * export and the tool bar actions.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as listener of the job batch it starts and as a key filter that claims navigation keys
 * while navigationMode is set.
 */
public class MainWindow extends JFrame implements BatchListener, KeyFilter {
   /**
    * These final statics, like the filters below, get their values only inside the static
    * initializer, once the string table exists.
    */
   private static final String fileTitle;
   private static final String fileExtension;
   private static final int ICON_SIZE = 32;
   public static final String productTitle;
   public static final int DEFAULT_INDEX = 0;
   /**
    * Accepts an overlay whose type equals either of two table entries; equals is called on the
    * table value, so a null type gives false.
    */
   private static final Predicate<BaseOverlay> typeFilter;
   /**
    * Tests the group, not the type; the same table entry serves as the type in the last four
    * filters.
    */
   private static final Predicate<BaseOverlay> queryFilter;
   /**
    * The three single-type filters each compare the type with one table entry; the first backs the
    * first object tab and matches the type test in prepareUpdate.
    */
   private static final Predicate<BaseOverlay> firstTypeFilter;
   private static final Predicate<BaseOverlay> secondTypeFilter;
   private static final Predicate<BaseOverlay> thirdTypeFilter;
   /**
    * This filter and the next two share one type and read one attribute; this one wants the
    * attribute to differ from an entry, so a null attribute passes, while the other two want it
    * equal, so null fails.
    */
   private static final Predicate<BaseOverlay> notTypeFilter;
   private static final Predicate<BaseOverlay> sameTypeFilter;
   private static final Predicate<BaseOverlay> matchingFilter;
   /**
    * Reads a different attribute key than the three filters above and, like notTypeFilter, lets a
    * null attribute pass.
    */
   private static final Predicate<BaseOverlay> differentFilter;
   /**
    * Assigned by each constructor call, so it refers to the most recently built window;
    * ensureDirectory and importFiles use it as dialog parent.
    */
   private static MainWindow instance;
   private static int[] flags;
   private WalkView walkView;
   /**
    * Created lazily by exportData and reused by later exports.
    */
   private ChoiceDialog choiceDialog;
   /**
    * Extension filters built in the static initializer from one description entry and one
    * extension entry each.
    */
   static final FileFilter dataFilter;
   static final FileFilter imageFilter;
   /**
    * Default search column names for a table tab; createTabs uses them when Settings6 holds no
    * column setting for the tab's key.
    */
   private static final String[] defaultTabs;
   /**
    * The application context that every view and tracker registers with; set in the constructor
    * before any view is built.
    */
   AppContext3 host = null;
   Viewer3DPanel viewer = null;
   private ConfigMap settings = null;
   /**
    * The current batch; applyStates disposes the previous one before creating another, so at most
    * one is held.
    */
   private JobBatch worker = null;
   /**
    * Cleared and restarted with a timestamped header entry by each applyStates call, then handed
    * to the new batch.
    */
   StringListStore statusLog = new StringListStore();
   /** The table of the first tab of the object lists, expanded when the check has run. */
   DocumentTreeTable objectTree = null;
   private String name = "";
   /**
    * Shown on the tool bar only while recalculateAll runs; batchChanged queues its updates on the
    * event thread.
    */
   ProgressPanel progressDialog = new ProgressPanel();
   /**
    * Created in createTopTabs; refreshNode checks it for null, recalculateAll does not.
    */
   InfoPanel2 overviewPanel = null;
   /**
    * Replaced by the constructor's argument and passed to every batch.
    */
   private ConfigMap defaults = new ConfigMap();
   /**
    * When true, matchesKey claims the Home, End and arrow keys.
    */
   boolean navigationMode = false;
   JRadioButton alwaysOnTopButton = null;
   /**
    * Wall-clock milliseconds recorded by recalculate.
    */
   long startTime;
   /**
    * Directory per document: filled through ensureDirectory on first use, then overwritten with
    * the chosen file's parent after each export dialog.
    */
   private Map<Projector3, Path> exportDirs = new HashMap<>();
   /**
    * Every strings[i] access below depends on the order in which the initializer appends entries.
    */
   private static final String[] strings;

   // Decodes the string table, then sets up the static filters and constants.
   static {
      // Room for 130 entries, filled in order; count is the next free slot.
      String[] decoded = new String[130];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // chunkLength is a char used as a count. The first length of each packed text is written
      // inline here and at the switch to the second text; every later length is the char that
      // follows the previous chunk.
      char chunkLength = '\u001f';
      // Starts at -1 because each pass first steps past the length char.
      int position = -1;
      decoding: while (true) {
         // Key 40 applies to chunks of the first text; mode -1 routes their completion through the
         // default branch.
         int key = 40;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int limit = chars.length;
            int index = 0;
            int currentKey = key;
            // With more than one char the end test runs before each transform; with one char that
            // char is transformed first and the test then ends the chunk.
            boolean checkDone = limit > 1;
            while (true) {
               if (checkDone) {
                  if (limit <= index) {
                     String value = new String(chars).intern();
                     switch (currentMode) {
                        case 0: {
                           decoded[count++] = value;
                           // Advances past the chunk; if text remains, the char there is the next
                           // chunk's length and control goes on below with key 16.
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              break;
                           }
                           // The second text is used up, so the table is published and the
                           // remaining statics, which all read it, are set before the labelled
                           // loop ends.
                           strings = decoded;
                           String[] table = MainWindow.strings;
                           productTitle = table[119];
                           fileExtension = table[112];
                           fileTitle = table[29];
                           typeFilter = node -> {
                              String[] values = MainWindow.strings;
                              if (!values[117].equals(node.getType()) && !values[73].equals(node.getType())) {
                                 return false;
                              }
                              return true;
                           };
                           queryFilter = node -> MainWindow.strings[88].equals(node.getGroup());
                           firstTypeFilter = node -> MainWindow.strings[5].equals(node.getType());
                           secondTypeFilter = node -> MainWindow.strings[68].equals(node.getType());
                           thirdTypeFilter = node -> MainWindow.strings[34].equals(node.getType());
                           notTypeFilter = node -> {
                              String[] values = MainWindow.strings;
                              if (values[88].equals(node.getType()) && !values[118].equals(node.getAttribute(values[53]))) {
                                 return true;
                              }
                              return false;
                           };
                           sameTypeFilter = node -> {
                              String[] values = MainWindow.strings;
                              if (values[88].equals(node.getType()) && values[93].equals(node.getAttribute(values[53]))) {
                                 return true;
                              }
                              return false;
                           };
                           matchingFilter = node -> {
                              String[] values = MainWindow.strings;
                              if (values[88].equals(node.getType()) && values[56].equals(node.getAttribute(values[53]))) {
                                 return true;
                              }
                              return false;
                           };
                           differentFilter = node -> {
                              String[] values = MainWindow.strings;
                              if (values[88].equals(node.getType()) && !values[22].equals(node.getAttribute(values[19]))) {
                                 return true;
                              }
                              return false;
                           };
                           String[] names = MainWindow.strings;
                           // Each extension filter pairs a description entry with one extension
                           // entry.
                           dataFilter = new FileNameExtensionFilter(names[10], names[114]);
                           imageFilter = new FileNameExtensionFilter(names[44], names[103]);
                           // Nine default search column names.
                           defaultTabs = new String[]{names[74], names[3], names[83], names[7], names[14], names[127], names[128],
                                 names[104], names[62]};
                           break decoding;
                        }
                        default:
                           // First text: store the entry and continue with the next chunk while
                           // text remains.
                           decoded[count++] = value;
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              continue decoding;
                           }
                           // First text exhausted: switch to the second one, whose first chunk
                           // length is given inline, and restart at position -1.
                           packed = "";
                           packedLength = "".length();
                           chunkLength = 'V';
                           position = -1;
                           break;
                     }
                     // From here on every chunk belongs to the second text and completes through
                     // case 0.
                     key = 16;
                     position++;
                     chunk = packed.substring(position, position + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkDone = false;
                  continue;
               }
               int slot = index;
               int slotKey = currentKey;
               while (true) {
                  char original = chars[slot];
                  int mask;
                  // The mask cycles through seven values by position in the chunk, so position 7
                  // uses the same mask as position 0.
                  switch (index % 7) {
                     case 0:
                        mask = 19;
                        break;
                     case 1:
                        mask = 96;
                        break;
                     case 2:
                        mask = 83;
                        break;
                     case 3:
                        mask = 91;
                        break;
                     case 4:
                        mask = 59;
                        break;
                     case 5:
                        mask = 101;
                        break;
                     default:
                        mask = 81;
                        break;
                  }
                  // Each char is XORed with key ^ mask; at position 1 of a first-text chunk that
                  // is 40 ^ 96 = 72.
                  chars[slot] = (char) (original ^ (slotKey ^ mask));
                  index++;
                  // Both keys used are nonzero, so every transformed char is followed by the end
                  // test.
                  if (currentKey != 0) {
                     checkDone = true;
                     break;
                  }
                  slotKey = currentKey;
                  slot = currentKey;
               }
            }
         }
      }
   }

   /**
    * Null until the first window is constructed.
    */
   public static MainWindow getInstance() {
      return instance;
   }

   public AppContext3 getHost() {
      return this.host;
   }

   /**
    * Null when there is no viewer or nothing is selected; gives the same result as
    * getSelectedNode.
    */
   public BaseOverlay getSelectedObject() {
      return this.viewer != null ? this.viewer.getSelectedNode() : null;
   }

   public ConfigMap getDefaults() {
      return this.defaults;
   }

   public String getSessionName() {
      return this.name;
   }

   /**
    * instance is assigned before the content is built, so getInstance already returns this window
    * while the views and trackers are created.
    */
   public MainWindow(AppContext3 host, ConfigMap settings, String name, ConfigMap defaults) {
      instance = this;
      this.defaults = defaults;
      // Always-on-top starts off, and addPinButton reads this state to preselect its button.
      this.setAlwaysOnTop(false);
      this.host = host;
      this.name = name;
      this.settings = settings;
      this.addWindowFocusListener(new WindowFocusHandler4(this));
      this.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator2.getBasedResourceUrl(strings[36])));
      this.buildWindowContent(host);
      Settings6.markDirty();
      this.setTitle(this.buildTitle());
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // pack computes preferred sizes, then setSize overrides the window size with 1300 by 800
      // before centering on the host's main frame.
      this.pack();
      this.setSize(1300, 800);
      this.setLocationRelativeTo(host.getMainFrame());
   }

   /**
    * Chooses between two localized titles by whether the detection feature is active, whereas the
    * buttons test only whether it is available.
    */
   private String buildTitle() {
      return FeatureFlags2.PLATINE_DETECTION.isActive() ? LocalizedString.format(strings[107], new Object[0]) : LocalizedString.format(strings[78], new Object[0]);
   }

   /**
    * The viewer must exist first, because createTopTabs, called while building the vertical split,
    * passes this.viewer to the overview panel.
    */
   private void buildWindowContent(AppContext3 host) {
      JPanel panel = new JPanel(new BorderLayout(8, 8));
      panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      this.viewer = new Viewer3DPanel(this, host, true);
      this.viewer.setMinimumSize(new Dimension(20, 20));
      // The viewer is registered for model changes, render changes, view management, selection and
      // targets.
      this.host.addModelListener((ModelListener) this.viewer);
      this.host.addChangeListener(this.viewer.getRenderer().getChangeListener());
      this.host.addView(this.viewer);
      SelectionManager.getInstance().addListener(this.viewer);
      TargetRegistry.addListener(this.viewer);
      // Top tabs over the viewer; the divider starts at 30 percent, and a resize weight of 0.25
      // gives the top a quarter of any extra height.
      JSplitPane viewSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.createTopTabs(), this.viewer);
      viewSplit.setDividerLocation(0.3D);
      viewSplit.setOneTouchExpandable(true);
      viewSplit.setResizeWeight(0.25D);
      // The BorderLayout constraint strings come from the table.
      panel.add(viewSplit, strings[121]);
      CellRef cellRef = SelectionManager.getActiveDocument().getRootCell();
      // Object tabs sit left of the view panel, with the divider at 60 percent.
      JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.createTabs(cellRef), panel);
      mainSplit.setOneTouchExpandable(true);
      mainSplit.setDividerLocation(0.6D);
      mainSplit.setResizeWeight(0.25D);
      // Tool bar and split are added to the content pane with table constraint strings.
      this.getContentPane().add(strings[32], this.createToolBar());
      this.getContentPane().add(strings[121], mainSplit);
   }

   /**
    * The four lists are parallel: index i gives a tab's filter, settings key, title and tooltip,
    * so adding a tab means appending to all four at the same position.
    */
   private JTabbedPane createTabs(CellRef cellRef) {
      List<Predicate<BaseOverlay>> filters = new ArrayList<>();
      filters.add(firstTypeFilter);
      filters.add(secondTypeFilter);
      filters.add(differentFilter);
      filters.add(matchingFilter);
      filters.add(thirdTypeFilter);
      List<String> keys = new ArrayList<>();
      keys.add(strings[59]);
      keys.add(strings[57]);
      keys.add(strings[11]);
      keys.add(strings[81]);
      keys.add(strings[45]);
      List<String> titles = new ArrayList<>();
      titles.add(LocalizedString.format(strings[101], new Object[0]));
      titles.add(LocalizedString.format(strings[111], new Object[0]));
      titles.add(LocalizedString.format(strings[1], new Object[0]));
      titles.add(LocalizedString.format(strings[65], new Object[0]));
      titles.add(LocalizedString.format(strings[87], new Object[0]));
      List<String> tips = new ArrayList<>();
      tips.add(LocalizedString.format(strings[70], new Object[0]));
      tips.add(LocalizedString.format(strings[109], new Object[0]));
      tips.add(LocalizedString.format(strings[13], new Object[0]));
      tips.add(LocalizedString.format(strings[97], new Object[0]));
      tips.add(LocalizedString.format(strings[82], new Object[0]));
      JTabbedPane tabs = new JTabbedPane();

      // Per tab: a tracker filtered by the tab's predicate, registered as listener with the host
      // and the application, rebuilt from the active document's item index and turned into a tree.
      for (int index = 0; index < filters.size(); index++) {
         Predicate<BaseOverlay> filter = filters.get(index);
         String key = keys.get(index);
         ModelTracker tracker = new ModelTracker(this.host, this, filter);
         this.host.addModelListener(tracker);
         App.getInstance().addNodeListener((NodeListener2) tracker);
         tracker.rebuild(SelectionManager.getActiveDocument().getItemIndex());
         TreeNode2 root = tracker.buildTree();
         // Labels, enabled state, digits, entries and extras all come from Settings6 under the
         // tab's key; the labels are parsed twice, into options and into settings.
         String[] labels = Settings6.labelsFor(key);
         boolean enabled = Settings6.enabledFor(key);
         int digits = Settings6.digitsFor(key);
         ConfigMap options = ConfigParser.parseOptions(labels);
         ConfigMap parsedSettings = ConfigParser.parseSettings(labels);
         ArrayList entries = Settings6.entriesFor(key);
         ConfigMap extras = Settings6.extrasFor(key);
         // The tree model wraps the tracker's tree, using those labels as columns.
         FilteredTreeTableModel model = new FilteredTreeTableModel(root, labels);
         model.addTreeModelListener(new TreeModelWatcher());
         DocumentTreeTable table = new DocumentTreeTable(tracker, model, Settings6.activeConfig, enabled, digits, options, parsedSettings, entries, extras);
         // Only the first tab's table is kept in objectTree.
         if (this.objectTree == null) {
            this.objectTree = table;
         }
         // The table follows tracker changes and selection changes, and starts in updating state
         // when the host is busy.
         tracker.addModelListener(table);
         SelectionManager.getInstance().addListener(table);
         table.setUpdating(this.host.isBusy());
         table.setAutoCreateRowSorter(true);
         // Search columns default to defaultTabs; a stored setting for the key replaces them after
         // being split.
         String[] columns = defaultTabs;
         String rawValue = Settings6.settingFor(key);
         if (rawValue != null) {
            columns = rawValue.split("");
         }

         SearchFilterPanel searchPanel = new SearchFilterPanel(this.host, columns);
         searchPanel.addFilterListener(table);
         JPanel tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(searchPanel, strings[124]);
         tabPanel.add(new JScrollPane(table), strings[91]);
         // Putting the tracker into Settings6.pendingItems is what lets forEachNode, and so export
         // and the tool bar actions, see its overlays.
         Settings6.pendingItems.add(tracker);
         tabs.addTab(titles.get(index), null, tabPanel, tips.get(index));
      }

      return tabs;
   }

   /**
    * initViewport must run first, since the walk view it creates is the first tab; the overview
    * tab at index 1 is selected at start.
    */
   private JTabbedPane createTopTabs() {
      JTabbedPane tabs = new JTabbedPane();
      this.initViewport();
      tabs.addTab(LocalizedString.format(strings[42], new Object[0]), null, this.walkView, LocalizedString.format(strings[123], new Object[0]));
      this.overviewPanel = new InfoPanel2(null, this, this.viewer);
      tabs.addTab(LocalizedString.format(strings[63], new Object[0]), null, new JScrollPane(this.overviewPanel), LocalizedString.format(strings[84], new Object[0]));
      tabs.setSelectedIndex(1);
      return tabs;
   }

   private void initViewport() {
      // The walk view is set up for selection only: editing, measuring, tool bar and status are
      // off, and three scan options are set the same way.
      this.walkView = new ManualSelectionTool(this, this.host, SelectionMode.MANUAL, true, null);
      this.walkView.enableSetting(strings[12]);
      this.walkView.setToolbarVisible(false);
      this.walkView.setScanOption(ScanMode.SCAN, false, true);
      this.walkView.setScanOption(ScanMode.UHD, false, true);
      this.walkView.setScanOption(ScanMode.SCANUHD, false, true);
      this.walkView.setEditingEnabled(false);
      this.walkView.setStatusVisible(false);
      this.walkView.setSelectionOnly(true);
      this.walkView.setMeasuringEnabled(false);
      this.walkView.setMinimumSize(new Dimension(20, 20));
      this.walkView.setViewName(strings[23]);
      this.walkView.setTitle(strings[105]);
      this.walkView.setLinked(true);
      this.host.addModelListener((ModelListener) this.walkView);
      // Rendered orthographic without axes, linked, then registered with the host like the main
      // viewer.
      this.walkView.getRenderer().setRenderStyle(Projection4.ESON);
      this.walkView.getRenderer().setProjection(Projection4.ORTHOGRAPHIC);
      this.walkView.getRenderer().setAxesVisible(false);
      this.host.addChangeListener(this.walkView.getRenderer().getChangeListener());
      this.host.addView(this.walkView);
   }

   /**
    * Same result as getSelectedObject; used inside the class.
    */
   final BaseOverlay getSelectedNode() {
      return this.viewer != null ? this.viewer.getSelectedNode() : null;
   }

   /**
    * The walk view's editability follows visibility, and it gets the active document only when
    * shown; the viewer is updated after setVisible.
    */
   public void showWindow(boolean visible) {
      Geometry2 document = SelectionManager.getActiveDocument();
      this.walkView.setEditable(visible);
      if (visible) {
         this.walkView.setGeometry(document);
      }

      this.setVisible(visible);
      if (this.viewer != null) {
         this.viewer.setEditable(visible);
      }

   }

   /**
    * Buttons run pin, export, settings, shape recalculation, single recalculation and detection,
    * separated, then an empty spacer label and the progress panel, hidden at start.
    */
   private JToolBar createToolBar() {
      JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
      toolBar.setFloatable(false);
      this.addPinButton(toolBar);
      toolBar.addSeparator(new Dimension(32, 32));
      this.addExportButton(toolBar);
      toolBar.add(new JToolBar.Separator());
      this.addQuaternaryButton(toolBar);
      toolBar.add(new JToolBar.Separator());
      this.addTertiaryButton(toolBar);
      toolBar.add(new JToolBar.Separator());
      this.addSecondaryButton(toolBar);
      toolBar.add(new JToolBar.Separator());
      this.addPrimaryButton(toolBar);
      toolBar.add(new JToolBar.Separator());
      JLabel label = new JLabel("");
      label.setBorder(new EmptyBorder(0, 20, 0, 10));
      label.setMinimumSize(new Dimension(200, 30));
      toolBar.add(label);
      toolBar.add(this.progressDialog);
      this.progressDialog.setVisible(false);
      String dropText = LocalizedString.format(strings[106], new Object[0]);
      // Files dropped on the tool bar go to importFiles; the blue labeled border marks the drop
      // target.
      new FileDropper(toolBar, SwingStyles.createLabeledBorder(Color.BLUE, dropText), true, this::importFiles);
      return toolBar;
   }

   /**
    * Like the other detection buttons, it is enabled only when the detection feature is available.
    */
   private void addPrimaryButton(JToolBar toolBar) {
      LocalizedString tooltip = new LocalizedString(strings[39]);
      PrimaryToolAction action = new PrimaryToolAction(this, "");
      JButton button = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[]{strings[8]}), strings[112], null, action, tooltip, 32);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isAvailable());
      toolBar.add(button);
   }

   private void addSecondaryButton(JToolBar toolBar) {
      LocalizedString tooltip = new LocalizedString(strings[35]);
      SecondaryToolAction action = new SecondaryToolAction(this, "");
      JButton button = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[]{strings[129]}), strings[112], null, action, tooltip, 32);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isAvailable());
      toolBar.add(button);
   }

   private void addTertiaryButton(JToolBar toolBar) {
      LocalizedString tooltip = new LocalizedString(strings[38]);
      TertiaryToolAction action = new TertiaryToolAction(this, "");
      JButton button = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[]{strings[102]}), strings[112], null, action, tooltip, 32);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isAvailable());
      toolBar.add(button);
   }

   private void addQuaternaryButton(JToolBar toolBar) {
      LocalizedString tooltip = new LocalizedString(strings[92]);
      QuaternaryToolAction action = new QuaternaryToolAction(this, "");
      JButton button = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[]{strings[47]}), strings[112], null, action, tooltip, 32);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isAvailable());
      toolBar.add(button);
   }

   /**
    * True only for an explicit Yes; No or closing the dialog gives false.
    */
   private boolean confirm(String title, String message) {
      return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
   }

   /**
    * The export action gets the root cell of the document that is active when the tool bar is
    * built.
    */
   private void addExportButton(JToolBar toolBar) {
      CellRef cellRef = SelectionManager.getActiveDocument().getRootCell();
      LocalizedString tooltip = new LocalizedString(strings[58]);
      ExportToolAction action = new ExportToolAction(this, "", cellRef);
      JButton button = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[]{strings[21]}), strings[112], null, action, tooltip, 32);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isAvailable());
      toolBar.add(button);
   }

   /**
    * The pin is a radio-style toggle kept in alwaysOnTopButton, with its two icons loaded as a
    * toggle pair.
    */
   private void addPinButton(JToolBar toolBar) {
      LocalizedString tooltip = new LocalizedString(strings[0]);
      ToggleAlwaysOnTopAction action = new ToggleAlwaysOnTopAction(this, "");
      this.alwaysOnTopButton = ButtonFactory.createRadioButton(null, ButtonFactory.loadToggleIcon(strings[72], strings[116]), strings[113], null, action, tooltip, 32);
      this.alwaysOnTopButton.setSelected(this.isAlwaysOnTop());
      toolBar.add(this.alwaysOnTopButton);
   }

   /**
    * Asks which object kinds to export. It then writes one archive of the matching overlays (first
    * radio option) or one delimited table per selected kind, and offers to open the target folder.
    * A dialog result of 2 ends without exporting, and an empty selection returns before any file
    * dialog.
    */
   final void exportData() {
      // Runtime flag that selects between the alternate branches below.
      int flag = ToolbarPanel.getModeCode();
      Geometry2 document = SelectionManager.getActiveDocument();
      if (this.choiceDialog == null) {
         this.choiceDialog = new ChoiceDialog(this);
      }

      if (this.choiceDialog.showDialog(this) == 2) {
         return;
      }

      List<String> selectedKeys = new ArrayList<>();
      // Options map to keys; two of the three options store a different table entry as key than
      // the one they are named by, and the keys pick the filters below.
      if (this.choiceDialog.isOptionSet(strings[5])) {
         selectedKeys.add(strings[5]);
      }

      if (this.choiceDialog.isOptionSet(strings[9])) {
         selectedKeys.add(strings[88]);
      }

      if (this.choiceDialog.isOptionSet(strings[60])) {
         selectedKeys.add(strings[34]);
      }

      if (CollectionUtil.isEmpty((Collection) selectedKeys)) {
         return;
      }

      // The chooser starts in the directory last used for this document, or else in the settings'
      // export directory.
      Path directory = this.resolveDirectory(document);
      File file = directory.resolve(document.getFileName()).toFile();
      PathChooser chooser = new PathChooser(directory.toFile());
      chooser.setDialogTitle(LocalizedString.format(strings[71], new Object[0]));
      chooser.setMultiSelectionEnabled(false);
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      String message = "";
      export: {
         if (this.choiceDialog.isFirstRadioSelected()) {
            Predicate<BaseOverlay> predicate = null;
            for (String key : selectedKeys) {
               combine: {
                  // Keys are matched by hash, then confirmed with equals; a key matching none goes
                  // on to the next. With flag nonzero each key ORs in its own filter: strings[5]
                  // typeFilter, strings[88] queryFilter, strings[34] thirdTypeFilter. With flag
                  // zero, control falls through into the later additions as well.
                  switch (key.hashCode()) {
                     case -1846435544:
                        if (!key.equals(strings[88])) {
                           continue;
                        }
                        break;
                     case -1103457724:
                        if (!key.equals(strings[34])) {
                           continue;
                        }
                        break combine;
                     case 93087508:
                        if (!key.equals(strings[5])) {
                           continue;
                        }
                        predicate = predicate == null ? typeFilter : predicate.or(typeFilter);
                        if (flag == 0) {
                           break;
                        }
                        continue;
                     default:
                        continue;
                  }
                  predicate = predicate == null ? queryFilter : predicate.or(queryFilter);
                  if (flag != 0) {
                     continue;
                  }
               }
               predicate = predicate == null ? thirdTypeFilter : predicate.or(thirdTypeFilter);
            }

            // No key added a filter.
            if (predicate == null) {
               return;
            }

            chooser.setDialogTitle(LocalizedString.format(strings[28], new Object[0]));
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
               return;
            }

            file = chooser.getSelectedFile();
            // Remembering the parent makes the next export start in the same folder.
            this.exportDirs.put(document, file.toPath().getParent());
            List<BaseOverlay> nodes = this.collectNodes(predicate, false, null);
            if (CollectionUtil.isEmpty((Collection) nodes)) {
               JOptionPane.showMessageDialog(this, LocalizedString.format(strings[66], new Object[0]));
               return;
            }

            String absolutePath = file.getAbsolutePath();
            Date now = new Date();
            // The archive path is the chosen path without extension, then the timestamp in the
            // table's date pattern, then the original extension.
            String timestamp = new SimpleDateFormat(strings[49]).format(now);
            String extension = FilenameUtils.getExtension(absolutePath);
            String basePath = FilenameUtils.removeExtension(absolutePath);
            String archivePath = basePath + "" + timestamp + "" + extension;
            // Stops with a message when the archive path cannot be created.
            if (!FileUtils2.canCreate(archivePath)) {
               JOptionPane.showMessageDialog(this, strings[6] + archivePath + strings[30] + strings[48] + strings[20]);
               return;
            }

            // A null result means success and skips the table export; otherwise the message is
            // shown, and with flag zero the tables are written as well.
            message = ExportWriter.exportArchive(nodes, absolutePath, archivePath);
            if (message == null) {
               break export;
            }

            JOptionPane.showMessageDialog(this, message);
            if (flag != 0) {
               break export;
            }
         }

         // Table export: one save dialog, then the suffix is stripped so that each kind can append
         // its own tag before it.
         chooser.setDialogType(JFileChooser.SAVE_DIALOG);
         chooser.setSelectedFile(file);
         if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
         }

         file = chooser.getSelectedFile();
         this.exportDirs.put(document, file.toPath().getParent());
         String basePath = chooser.getSelectedFile().getAbsolutePath();
         String suffix = strings[27];
         if (basePath.endsWith(suffix)) {
            basePath = basePath.substring(0, basePath.length() - suffix.length());
         }

         // skipCheck lets the first pass skip the bound test when flag is zero; selectedKeys is
         // not empty at this point.
         boolean skipCheck = flag == 0;
         int index = 0;
         while (skipCheck || index < selectedKeys.size()) {
            skipCheck = false;
            String[] columns = null;
            String delimiter = strings[4];
            Predicate<BaseOverlay> predicate = null;
            // Each key picks its path tag, columns and filter; for a chosen file named report plus
            // the suffix, the query kind writes report, then its tag, then the suffix.
            String key = selectedKeys.get(index);
            String targetPath;
            switch (key.hashCode()) {
               case -1846435544:
                  if (!key.equals(strings[88])) {
                     targetPath = "";
                     break;
                  }
                  targetPath = basePath + strings[85] + suffix;
                  // The query kind uses layerNamesC columns, the other two kinds layerNamesA.
                  columns = Settings6.layerNamesC;
                  predicate = queryFilter;
                  break;
               case -1103457724:
                  if (!key.equals(strings[34])) {
                     targetPath = "";
                     break;
                  }
                  targetPath = basePath + strings[67] + suffix;
                  columns = Settings6.layerNamesA;
                  predicate = thirdTypeFilter;
                  break;
               case 93087508:
                  if (!key.equals(strings[5])) {
                     targetPath = "";
                     break;
                  }
                  targetPath = basePath + strings[25] + suffix;
                  columns = Settings6.layerNamesA;
                  predicate = typeFilter;
                  break;
               default:
                  targetPath = "";
                  break;
            }

            // An unknown key gives an empty path and is skipped; the first failing write shows a
            // message and ends the export.
            if (!targetPath.equals("") && !ExportWriter.exportTable(this.collectNodes(predicate, false, null), columns, targetPath, delimiter)) {
               JOptionPane.showMessageDialog(this, LocalizedString.format(strings[95], new Object[0]));
               return;
            }

            ++index;
         }
      }

      // The written file is logged, and the user may open its parent folder in the system browser.
      if (file != null && CollectionUtil.isBlank(message)) {
         Log.Logs.info(strings[40] + file);
         Path parent = file.toPath().getParent();
         if (JOptionPane.showConfirmDialog(this,
               LocalizedString.format(strings[43], new Object[0]) + parent + "\n" + LocalizedString.format(strings[41], new Object[0]),
               strings[52], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
         }

         Browser.open(parent);
         if (flag != 0) {
            return;
         }
      }

      // Reached whenever the block above does not return, for example after a non-blank archive
      // message.
      Log.Logs.fatal(strings[100]);
   }

   /**
    * Walks the matches of every tracker and keeps those passing the predicate; with requireState
    * only nodes in state 2 are kept. A null predicate collects nothing. The counter is reset to
    * zero and counts predicate matches; with flag nonzero, a kept node returns before it is
    * counted.
    */
   private List<BaseOverlay> collectNodes(Predicate<BaseOverlay> predicate, boolean requireState, Counter2 counter) {
      ArrayList<BaseOverlay> nodes = new ArrayList<>();
      if (counter != null) {
         counter.setCount(0);
      }

      this.forEachNode(node -> {
         int flag = ToolbarPanel.getModeCode();
         if (predicate != null && predicate.test(node)) {
            if (!requireState || node.hasState((byte) 2)) {
               nodes.add(node);
               if (flag != 0) {
                  return;
               }
            }

            if (counter != null) {
               counter.increment();
            }
         }
      });
      return nodes;
   }

   /**
    * Hands the consumer to each tracker in Settings6.pendingItems through forEachMatch; with flag
    * zero a null entry is skipped, with flag nonzero the first pass runs without hasNext.
    */
   private void forEachNode(Consumer<BaseOverlay> consumer) {
      int flag = ToolbarPanel.getMode();
      Iterator iterator = Settings6.pendingItems.iterator();
      boolean skipCheck = flag != 0;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         ModelTracker tracker = (ModelTracker) iterator.next();
         if (tracker == null && flag == 0) {
            continue;
         }

         tracker.forEachMatch(consumer);
      }
   }

   /**
    * Nothing happens for an empty array or a No answer; after confirmation, only files whose
    * lowercased extension equals strings[76] are imported, each into the active document's root
    * cell.
    */
   private void importFiles(File[] files) {
      int importedCount = 0;
      if (files.length > 0) {
         String message = LocalizedString.format(strings[17], new Object[0]);
         String title = LocalizedString.format(strings[15], new Object[0]);
         if (JOptionPane.showConfirmDialog(instance, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            CellRef cellRef = SelectionManager.getActiveDocument().getRootCell();
            for (File file : files) {
               if (FilenameUtils.getExtension(file.getAbsolutePath()).toLowerCase().equals(strings[76])) {
                  this.importFile(cellRef, file);
                  ++importedCount;
               }
            }
         }
      }

   }

   /**
    * The first call per document gets the directory from ensureDirectory and caches it; later
    * calls reuse the cached or last chosen path. A directory that still cannot be created is only
    * logged as a warning, and its path is returned anyway.
    */
   private Path resolveDirectory(Projector3 projector) {
      Settings appSettings = Settings.getInstance();
      Path path = this.exportDirs.computeIfAbsent(projector, key -> this.ensureDirectory(projector, appSettings));
      File directory = path.toFile();
      if (!directory.exists() && !directory.mkdirs()) {
         Log.Logs.warn(strings[24] + path + strings[120]);
      }

      return path;
   }

   /**
    * Tries the configured export directory and creates it if missing; on failure it logs an error,
    * warns the user with getInstance() as parent and falls back to the settings' default
    * directory.
    */
   private Path ensureDirectory(Projector3 projector, Settings appSettings) {
      File directory = appSettings.getExportDirectory(projector).toFile();
      if (!directory.exists() && !directory.mkdirs()) {
         String logMessage = strings[90] + directory.getAbsolutePath();
         Log.Logs.error(logMessage);
         String dialogMessage = strings[51] + directory.getAbsolutePath();
         JOptionPane.showMessageDialog(getInstance(), dialogMessage, strings[37], JOptionPane.WARNING_MESSAGE);
         return appSettings.getDefaultDirectory(projector, false);
      } else {
         return directory.toPath();
      }
   }

   /**
    * Accepts two extensions, matched by hash and equals; any other extension returns without a
    * message. A new file node goes under the cell, is initialized, and the XML scene is loaded
    * into its context. Loader messages gathered in the store are saved to a file and shown in a
    * dialog.
    */
   private void importFile(CellRef cellRef, File file) {
      Log.Logs.info(strings[18] + file.getName());
      MultiValueStore messages = new MultiValueStore();
      String fileName = file.getName().trim();
      String extension = fileName.substring(fileName.lastIndexOf("") + 1).toLowerCase();
      switch (extension.hashCode()) {
         case 118807:
            if (!extension.equals(strings[76])) {
               return;
            }
            break;
         case 3420221:
            if (!extension.equals(strings[55])) {
               return;
            }
            break;
         default:
            return;
      }

      // The node's code, label and flags all derive from this change source.
      ChangeSource source = ChangeSource.DacElements;
      ConfigMap flags = StringTable.buildFlags(source);
      FileNode node = cellRef.addNode(source.getCode(), source.getLabel(), 0L, flags);
      Context3 context = node.getContext();
      node.initialize();
      new XmlSceneLoader(this.host, messages).loadInto(file.getAbsolutePath(), context, null);
      MessageDialog dialog = new MessageDialog(LocalizedString.format(strings[33], new Object[0]), LocalizedString.format(strings[110], new Object[0]), messages.dump(), this);
      dialog.saveToFile(strings[26]);
      dialog.setVisible(true);
   }

   /**
    * Prompts for the two iteration counts, each limited to 0 through 100 and prefilled with the
    * current values; a null result leaves both unchanged.
    */
   private void editSettings() {
      String[] labels = new String[]{LocalizedString.format(strings[94], new Object[0]), LocalizedString.format(strings[69], new Object[0])};
      Integer[] values = new Integer[]{Settings6.iterationsA, Settings6.iterationsB};
      Integer[] minimums = new Integer[]{0, 0};
      Integer[] maximums = new Integer[]{100, 100};
      ParentWindow window = new ParentWindow(LocalizedString.format(strings[75], new Object[0]), true, "", this);
      Integer[] result = window.promptValues(labels, values, minimums, maximums);
      if (result != null) {
         Settings6.iterationsA = result[0];
         Settings6.iterationsB = result[1];
      }

   }

   /**
    * Null is ignored; only a dirty node is updated and refreshed.
    */
   public void refreshOnShow(BaseOverlay node) {
      if (node == null) {
         return;
      }

      if (node.isDirty()) {
         node.update();
         this.refreshNode(node);
      }

   }

   /**
    * Refreshes only when recalculate reports a change.
    */
   public void refreshOnHide(BaseOverlay node) {
      if (node == null) {
         return;
      }

      if (node.recalculate()) {
         this.refreshNode(node);
      }

   }

   /**
    * Clears the node's cache, stamps it modified now, and clears the dirty and shape recalculation
    * flags. The viewer redraws only if this node is its selection, which also holds for a null
    * node with no selection. The overview panel is refreshed every time.
    */
   public void refreshNode(BaseOverlay node) {
      if (node != null) {
         node.resetCache();
         node.setModified(new Date(), true);
         node.setDirty(false);
         node.setFlag(ChangeType.RECALCULATE_SHAPE, false);
      }

      if (this.viewer != null && this.viewer.getSelectedNode() == node) {
         this.viewer.refreshDisplay();
      }

      if (this.overviewPanel != null) {
         this.overviewPanel.refresh();
      }

   }

   /**
    * nodes and states are parallel, so states.get(i) belongs to the i-th node and states needs at
    * least as many entries. A state's settings map is applied only when its boolean entry is true;
    * when absent it counts as false. Then the old batch is disposed, and a new one is built from
    * the same lists and started with this window as listener.
    */
   public void applyStates(List<BaseOverlay> nodes, List<ConfigMap> states) {
      int flag = ToolbarPanel.getMode();
      if (this.statusLog != null) {
         this.statusLog.clear();
         this.statusLog.addEntry(strings[86], strings[99] + new Date().toString());
      }

      int index = 0;
      Iterator<BaseOverlay> iterator = nodes.iterator();
      boolean skipCheck = flag != 0;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         BaseOverlay node = iterator.next();
         ConfigMap state = states.get(index);
         ConfigMap values = (ConfigMap) state.get((Object) strings[108]);
         boolean apply = state.getBoolean(strings[98], false);
         if (apply) {
            node.applySettings(values, apply);
         }

         ++index;
      }

      if (this.worker != null) {
         this.worker.dispose();
      }

      // collectMatches may return null, in which case no batch runs and no message is shown.
      this.worker = TargetRegistry.collectMatches(nodes, states, this.name, this.defaults, this.statusLog);
      if (this.worker != null) {
         this.worker.addListener(this);
         LocalizedString status = new LocalizedString(strings[115]);
         this.host.showMessage(status, 0, LocalizedString.empty, null, null);
         this.worker.start();
      }

   }

   /**
    * Filters the nodes: skipLocked drops locked ones, and skipEmpty drops those with no elements,
    * except groups when flag is nonzero. It builds one state map per kept node and passes both
    * lists to applyStates.
    */
   public void prepareUpdate(List<BaseOverlay> nodes, boolean skipLocked, boolean skipEmpty) {
      List<BaseOverlay> selected = new ArrayList<>();
      int flag = ToolbarPanel.getModeCode();
      List<ConfigMap> states = new ArrayList<>();
      Iterator<BaseOverlay> iterator = nodes.iterator();
      boolean skipCheck = flag == 0;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         BaseOverlay node = iterator.next();
         boolean include = true;
         boolean locked = node.isLocked();
         if (skipLocked && locked) {
            continue;
         }

         check: {
            if (skipEmpty) {
               if (node instanceof GroupOverlay) {
                  include = true;
                  if (flag != 0) {
                     break check;
                  }
               }

               if (node.getElementCount() == 0) {
                  include = false;
               }
            }
         }

         if (!include) {
            continue;
         }

         selected.add(node);
         // Two entries start false, and composite nodes get one true entry per layer, keyed
         // strings[50] plus 0 or 1; with flag nonzero, composites skip the strings[126] entry.
         ConfigMap state = new ConfigMap();
         state.put(strings[122], Boolean.valueOf(false));
         state.put(strings[80], Boolean.valueOf(false));
         layers: {
            if (node.isComposite()) {
               for (int layer = 0; layer < 2; ++layer) {
                  state.put(strings[50] + layer, Boolean.valueOf(true));
               }

               if (flag != 0) {
                  break layers;
               }
            }

            state.put(strings[126], Boolean.valueOf(true));
         }

         // True when the type equals the one that firstTypeFilter tests.
         state.put(strings[125], Boolean.valueOf(node.getType().equals(strings[5])));
         states.add(state);
      }

      this.applyStates(selected, states);
   }

   /**
    * Records the start time and runs the update with no filtering of locked or empty overlays.
    */
   public void recalculate(List<BaseOverlay> nodes) {
      this.startTime = System.currentTimeMillis();
      this.prepareUpdate(nodes, false, false);
   }

   /**
    * Uses the same filter as prepareUpdate, then counts the nodes whose recalculate reports a
    * change and refreshes each. With both skips on, take five nodes, one locked and one empty; if
    * two of the other three change, the dialog reports 2.
    */
   public void recalculateAll(List<BaseOverlay> nodes, boolean skipLocked, boolean skipEmpty) {
      this.progressDialog.setVisible(true);
      this.progressDialog.setMessage(strings[64]);
      int flag = ToolbarPanel.getModeCode();
      this.progressDialog.setLabelVisible(true);
      Log.Logs.info(strings[46]);
      int count = 0;
      Iterator<BaseOverlay> iterator = nodes.iterator();
      boolean skipCheck = flag == 0;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         BaseOverlay node = iterator.next();
         boolean include = true;
         boolean locked = node.isLocked();
         if (skipLocked && locked) {
            continue;
         }

         check: {
            if (skipEmpty) {
               if (node instanceof GroupOverlay) {
                  include = true;
                  if (flag != 0) {
                     break check;
                  }
               }

               if (node.getElementCount() == 0) {
                  include = false;
               }
            }
         }

         if (!include || !node.recalculate()) {
            continue;
         }

         ++count;
         this.refreshNode(node);
      }

      // overviewPanel is set while the constructor builds the top tabs, so it is expected to be
      // non-null here.
      this.overviewPanel.refresh();
      Log.Logs.info(strings[54]);
      this.progressDialog.setVisible(false);
      this.progressDialog.setMessage("");
      JOptionPane.showMessageDialog(this, new LocalizedString(strings[96], Integer.valueOf(count)),
            LocalizedString.format(strings[79], new Object[0]), JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Reads the batch, state and progress from the event data. The two discarded Integer entries
    * are still unboxed, so they must be present. UI work is queued with invokeLater on the event
    * dispatch thread. State 3 queues the dialog and the view refresh and, with flag zero, stops
    * there. Otherwise it also queues showing the window and the progress percent, so 0.375 becomes
    * 37. Progress is written back under strings[2] on every path.
    */
   @Override
   public void batchChanged(LogEvent event) {
      ConfigMap data = event.getData();
      int flag = ToolbarPanel.getMode();
      JobBatch batch = (JobBatch) data.get((Object) strings[16]);
      ((Integer) data.get((Object) strings[77])).intValue();
      int state = (Integer) data.get((Object) strings[89]);
      ((Integer) data.get((Object) strings[31])).intValue();
      double progress = (Double) data.get((Object) strings[61]);
      if (this.progressDialog != null) {
         if (state == 3) {
            SwingUtilities.invokeLater(new ShowDialogTask(this));
            SwingUtilities.invokeLater(new ViewRefreshTask(this));
            if (flag == 0) {
               data.put(strings[2], Double.valueOf(progress));
               return;
            }
         }

         SwingUtilities.invokeLater(new ShowWindowTask2(this));
         SwingUtilities.invokeLater(new SetValueTask(this, (int) (100.0D * progress)));
      }

      data.put(strings[2], Double.valueOf(progress));
   }

   /**
    * Showing registers the window with the window manager and hiding unregisters it; with flag
    * nonzero, showing registers and then unregisters at once. The superclass call comes last.
    */
   @Override
   public void setVisible(boolean visible) {
      int flag = ToolbarPanel.getMode();
      if (visible) {
         AppContext3.getWindowManager().register(this);
         if (flag != 0) {
            AppContext3.getWindowManager().unregister(this);
         }
      } else {
         AppContext3.getWindowManager().unregister(this);
      }

      super.setVisible(visible);
   }

   /**
    * Outside navigation mode no key is claimed; in it, only Home, End and the four arrow keys are.
    */
   @Override
   public boolean matchesKey(KeyEvent event) {
      if (this.navigationMode) {
         switch (event.getKeyCode()) {
            case KeyEvent.VK_END:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
               return true;
            default:
               return false;
         }
      }

      return false;
   }

   /**
    * Both views show the selected overlay, or nothing, in the selection's document or else the
    * active one; the walk view is also marked for repaint.
    */
   public void refreshViews() {
      BaseOverlay selectedNode = this.getSelectedNode();
      Set selection = new HashSet<>();
      if (selectedNode != null) {
         selection.add(selectedNode);
      }

      Geometry2 document = selectedNode != null ? selectedNode.getDocument() : SelectionManager.getActiveDocument();
      this.walkView.showObjects(selection, document, false);
      this.walkView.getRenderer().setNeedsRepaint(true);
      if (this.viewer != null) {
         this.viewer.showObjects(selection, document, false);
      }

   }

   /**
    * Points both cameras at the node with a look-at move; the walk view is not null-checked
    * because the constructor creates it.
    */
   public void centerOn(BaseOverlay node) {
      this.walkView.getRenderer().focusOn(node, null, true, CameraAction.LOOKAT);
      if (this.viewer != null) {
         this.viewer.getRenderer().focusOn(node, null, true, CameraAction.LOOKAT);
      }

   }

   /** The debug flags of the main window; null when none are set. */
   public static int[] getFlags() {
      return flags;
   }

   /**
    * Stores the array reference as given.
    */
   public static void setFlags(int[] values) {
      flags = values;
   }

   /** All the overlays the window's trackers show. */
   private List<BaseOverlay> allNodes() {
      // The predicate accepts everything, so every tracker match is returned.
      return this.collectNodes(node -> true, false, null);
   }

   /** The overlay selected in the 3D view, as a list (empty without selection). */
   private List<BaseOverlay> selectedNodes() {
      List<BaseOverlay> nodes = new ArrayList<>();
      BaseOverlay node = this.getSelectedNode();
      if (node != null) {
         nodes.add(node);
      }
      return nodes;
   }

   /** Tool bar button: runs the detection on all the overlays that are not locked and not empty. */
   static final class PrimaryToolAction extends javax.swing.AbstractAction {
      private static final long serialVersionUID = 1L;
      private final MainWindow owner;

      PrimaryToolAction(MainWindow owner, String name) {
         super(name);
         this.owner = owner;
      }

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
         // true, true skips locked and empty overlays before the states are built.
         this.owner.prepareUpdate(this.owner.allNodes(), true, true);
      }
   }

   /** Tool bar button: runs the detection again on the selected overlay. */
   static final class SecondaryToolAction extends javax.swing.AbstractAction {
      private static final long serialVersionUID = 1L;
      private final MainWindow owner;

      SecondaryToolAction(MainWindow owner, String name) {
         super(name);
         this.owner = owner;
      }

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
         // Runs without filtering; with nothing selected, the empty list still goes through
         // applyStates.
         this.owner.recalculate(this.owner.selectedNodes());
      }
   }

   /** Tool bar button: computes the shapes of all the overlays again (not the locked nor the empty ones). */
   static final class TertiaryToolAction extends javax.swing.AbstractAction {
      private static final long serialVersionUID = 1L;
      private final MainWindow owner;

      TertiaryToolAction(MainWindow owner, String name) {
         super(name);
         this.owner = owner;
      }

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
         // The count dialog appears when done, even when nothing changed.
         this.owner.recalculateAll(this.owner.allNodes(), true, true);
      }
   }

   /** Tool bar button: edits the detection settings (the iteration counts). */
   static final class QuaternaryToolAction extends javax.swing.AbstractAction {
      private static final long serialVersionUID = 1L;
      private final MainWindow owner;

      QuaternaryToolAction(MainWindow owner, String name) {
         super(name);
         this.owner = owner;
      }

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
         // Changes only the two Settings6 iteration counts.
         this.owner.editSettings();
      }
   }
}
