package unnamed;

import app.effect.IsolationMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainFrame2 extends JFrame implements BatchListener, KeyFilter, SearchResultListener, ElementChangeListener {
  private static final String[] strings;

  static {
    String[] decoded = new String[28];
    int count = 0;
    Diagnostics[] initialCache = new Diagnostics[2];
    String data = "";
    int dataLength = ""
        .length();
    setNsCache(initialCache);
    char partLength = '\u0006';
    int position = -1;
    int key = 83;
    boolean secondBlock = false;

    // the data holds length-prefixed parts; each character is XORed with the key and a position-dependent mask
    while (true) {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 8;
          break;
        case 1:
          mask = 40;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 7;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 79;
          break;
        default:
          mask = 18;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();

      if ((position += partLength) < dataLength) {
        partLength = data.charAt(position);
        continue;
      }

      if (secondBlock) {
        break;
      }

      data = "";
      dataLength = ""
          .length();
      partLength = ' ';
      position = -1;
      key = 120;
      secondBlock = true;
    }

    strings = decoded;

    NAME = strings[5];
  }

  public static final String NAME;

  public static final double HALF = 0.5;

  public static final int ZERO_VALUE = 0;

  private static MainFrame2 instance;

  AppContext3 app;

  StringListStore stateHolder;

  Entity2 selectedItem;
  private Entity2 selectedParent;

  private WalkView detailPanel;

  public ChangeDispatcher controller;

  private String label;

  private ConfigMap options;

  ProgressPanel progressModel;

  boolean keysBlocked;

  long timestamp;

  private JRadioButton primaryRadio;
  private JRadioButton secondaryRadio;
  private JRadioButton tertiaryRadio;

  private boolean selectionEnabled;
  private boolean expansionEnabled;
  private boolean parentEnabled;

  public static MainFrame2 getInstance() {
    return instance;
  }

  public Entity2 getSelected() {
    return selectedItem;
  }

  public AppContext3 getApp() {
    return app;
  }

  public String getLabel() {
    return label;
  }

  public boolean getSelectionEnabled() {
    return selectionEnabled;
  }

  public boolean getExpansionEnabled() {
    return expansionEnabled;
  }

  public boolean getParentEnabled() {
    return parentEnabled;
  }

  public void setSelectionEnabled(boolean enabled) {
    selectionEnabled = enabled;
  }

  public void setExpansionEnabled(boolean enabled) {
    expansionEnabled = enabled;
  }

  public void setParentEnabled(boolean flag) {
    parentEnabled = flag;
  }

  public MainFrame2(AppContext3 context, ConfigMap config, String label, ConfigMap options) {
    this.app = null;

    this.stateHolder = new StringListStore();
    this.label = "";
    this.progressModel = new ProgressPanel();
    this.keysBlocked = false;

    this.options = new ConfigMap();

    this.primaryRadio = null;
    this.secondaryRadio = null;
    this.tertiaryRadio = null;

    this.selectionEnabled = true;
    this.expansionEnabled = true;
    this.parentEnabled = true;

    Geometry2 frameDocument = SelectionManager.getActiveDocument();

    Diagnostics[] diagnostics = getNsCache();

    ItemIndex location = frameDocument.getItemIndex();

    Log.Logs.info(strings[26]);

    MainFrame2.instance = this;

    this.setAlwaysOnTop(false);

    this.app = context;

    this.label = label;

    this.options = options;

    addWindowFocusListener(new WindowFocusHandler(this));

    URL resource = ResourceLocator2.getBasedResourceUrl(strings[9]);

    Toolkit toolkit = Toolkit.getDefaultToolkit();

    Image iconImage = toolkit.getImage(resource);

    setIconImage(iconImage);

    controller = new ChangeDispatcher(this.app, this);

    app.register(controller);

    app.addModelListener((ModelListener) controller);

    controller.addElementChangeListener(this);

    controller.reload(location);

    TreeNode2 root = controller.buildTree();

    String[] names = AppConfig2.getNames();
    String name = "";

    if (names != null) {
      for (String s : names) {
        name = name + s + "\n";
      }
    }

    Log.Logs.info(strings[11] + name);

    boolean active = AppConfig2.isActive();

    int port = AppConfig2.getPort();

    ConfigMap optionsMap = ConfigParser.parseOptions(names);

    ConfigMap settingsMap = ConfigParser.parseSettings(names);

    ArrayList items = AppConfig2.getItems();

    ConfigMap configMap = AppConfig2.getConfig();

    FilteredTreeTableModel treeTableModel = new FilteredTreeTableModel(root, names);

    treeTableModel.addTreeModelListener(new TreeModelWatcher());

    PageTreeTable treeTable = new PageTreeTable(controller, treeTableModel, this.options, active, port, optionsMap,
        settingsMap, items, configMap);

    controller.addElementChangeListener(treeTable);

    SelectionManager.getInstance().addListener(treeTable);

    treeTable.setModel(this.app.getSelectionModel());

    treeTable.setAutoCreateRowSorter(true);

    String[] headers = treeTableModel.getColumnKeys();

    String searchText = AppConfig2.getToken();

    if (searchText != null) {
      headers = searchText.split("");
    }

    SearchFilterPanel searchPanel = new SearchFilterPanel(this.app, headers);

    searchPanel.addFilterListener(treeTable);

    JPanel treePanel = new JPanel(new BorderLayout());

    treePanel.add(searchPanel, strings[20]);

    treePanel.add(new JScrollPane(treeTable), strings[0]);

    JToolBar toolbar = createToolBar();

    getContentPane().add(strings[1], toolbar);

    if (AppConfig2.active) {
      initDetailPanel();

      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, detailPanel);

      splitPane.setOneTouchExpandable(true);

      splitPane.setDividerLocation(0.6);

      splitPane.setResizeWeight(0.25);

      getContentPane().add(strings[13], splitPane);

      if (diagnostics == null) {
        getContentPane().add(strings[13], treePanel);
      }
    } else {
      getContentPane().add(strings[13], treePanel);
    }

    String title = LocalizedString.format(strings[27], new Object[0]);

    setTitle(title);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    pack();

    setSize(1300, 800);

    setLocationRelativeTo(context.getFrame());

    if (Diagnostics.getCurrent() == null) {
      setNsCache(new Diagnostics[5]);
    }
  }

  private void initDetailPanel() {
    detailPanel = new WalkViewImpl(this, app, InputMode.MANUAL, true, null);

    detailPanel.enableSetting(strings[10]);

    detailPanel.setToolbarVisible(false);

    detailPanel.setLayerEnabled(ScanLayer.SCAN, false, true);
    detailPanel.setLayerEnabled(ScanLayer.UHD, false, true);
    detailPanel.setLayerEnabled(ScanLayer.SCANUHD, false, true);

    detailPanel.setEditingEnabled(false);

    detailPanel.setStatusVisible(false);

    detailPanel.setSelectionOnly(true);

    detailPanel.setShowGrid(false);

    detailPanel.setMinimumSize(new Dimension(20, 20));

    detailPanel.setViewName(strings[2]);

    detailPanel.setTooltip(strings[12]);

    detailPanel.setLinked(true);

    app.register((Component2) detailPanel);

    detailPanel.getCanvas().setProjection(Projection4.ESON);

    detailPanel.getCanvas().setAxesVisible(false);

    app.register(detailPanel.getCanvas().getModel());

    app.register(detailPanel);

    PreviewOverlayPainter overlayPainter = new PreviewOverlayPainter(detailPanel);

    AppContext3.current().register(overlayPainter);
  }

  private void deselectItem(Entity2 item) {
    if (detailPanel == null) {
      return;
    }

    if (item != null) {
      Geometry2 document = item.getDocument();

      Batch batch = findBatch(document);

      if (batch != null) {
        batch.refresh();
      }
    }
  }

  void highlightItem(Entity2 item) {
    if (detailPanel == null) {
      return;
    }

    if (item != null) {
      Geometry2 document = item.getDocument();

      Batch batch = findBatch(document);

      if (batch != null) {
        batch.refresh();

        BoundingBox2 bounds = item.getBounds();

        if (BoundingBox2.isValid(bounds)) {
          bounds.expand(HALF);

          Handles scanned = Handles.forBox(bounds, item.getDocument());

          if (scanned != null && scanned.hasValidRadius()) {
            Palette2 key = item.getDocument().getPalette();

            FilterSource filter = new FilterSource(key, null, true, strings[8]);

            filter.apply(scanned, IsolationMode.ISOLATE);

            batch.add(filter, true);
          }
        }
      }
    }
  }

  /** The batch that draws the document in the detail view; null when the view draws none for it. */
  private Batch findBatch(Geometry2 document) {
    SceneManager batches = detailPanel.getCanvas().getBatches();
    return batches != null ? batches.getItem(document) : null;
  }

  public void forwardEvent(Palette2 event) {
    SceneManager batches = detailPanel != null ? detailPanel.getCanvas().getBatches() : null;
    if (batches != null) {
      batches.setSectionSource(event);
    }
  }

  public void setShown(boolean visible) {
    Geometry2 document = SelectionManager.getActiveDocument();

    if (visible && detailPanel != null) {
      detailPanel.setEditable(visible);

      detailPanel.setGeometry(document);
    }

    setVisible(visible);
  }

  private JToolBar createToolBar() {
    JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);

    toolbar.setFloatable(false);

    String tooltipsGroup = strings[16];

    LocalizedString noText = null;

    int group = 26;

    JToolBar group2 = new JToolBar();

    group2.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

    LocalizedString emptyText = LocalizedString.empty;
    ToggleFlagAction action = new ToggleFlagAction(this, "");

    JRadioButton button = ButtonFactory.createRadioButton(emptyText, strings[24], strings[21], strings[21],
        strings[21], tooltipsGroup, null, action, noText, group);

    group2.add(button);

    primaryRadio = button;

    primaryRadio.setSelected(getSelectionEnabled());

    ToggleSecondAction action2 = new ToggleSecondAction(this, "");

    JRadioButton button2 = ButtonFactory.createRadioButton(emptyText, strings[14], strings[14], strings[14], strings[14],
        tooltipsGroup, null, action2, noText, group);

    group2.add(button2);

    secondaryRadio = button2;

    secondaryRadio.setSelected(getExpansionEnabled());

    ToggleStateAction action3 = new ToggleStateAction(this, "");

    JRadioButton button3 = ButtonFactory.createRadioButton(emptyText, strings[6], strings[18], strings[7], strings[17],
        tooltipsGroup, null, action3, noText, group);

    group2.add(button3);

    tertiaryRadio = button3;

    tertiaryRadio.setSelected(getParentEnabled());

    toolbar.add(group2);

    toolbar.addSeparator();

    JToolBar group3 = new JToolBar();

    group3.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

    ExportReportAction action4 = new ExportReportAction(this, "");

    String[] labelStrings = new String[] { strings[25] };

    group3.add(ButtonFactory.createButton(null, ButtonFactory.createLabel(labelStrings), tooltipsGroup, null, action4,
        noText, group));

    toolbar.add(group3);

    toolbar.addSeparator();

    toolbar.invalidate();

    return toolbar;
  }

  @Override
  public void batchChanged(LogEvent event) {
    ConfigMap map = event.getData();

    Diagnostics[] diagnostics = getNsCache();

    JobBatch section = (JobBatch) map.get((Object) strings[4]);

    Diagnostics[] diagnostics2 = diagnostics;

    int zero = ((Integer) map.get((Object) strings[22])).intValue();

    int status = ((Integer) map.get((Object) strings[23])).intValue();

    int y = ((Integer) map.get((Object) strings[19])).intValue();

    double progress = ((Double) map.get((Object) strings[3])).doubleValue();

    if (progressModel != null) {
      if (status == 3) {
        SwingUtilities.invokeLater(new LaunchDialogTask(this));

        if (diagnostics2 != null) {
          map.put(strings[15], Double.valueOf(progress));

          return;
        }
      }

      SwingUtilities.invokeLater(new ShowWindowTask(this));

      SwingUtilities.invokeLater(new ProgressUpdateTask(this, (int) (100.0D * progress)));
    }
    map.put(strings[15], Double.valueOf(progress));
  }

  @Override
  public void setVisible(boolean visible) {
    Diagnostics[] diagnostics = getNsCache();

    if (visible) {
      AppContext3.current().register(this);

      if (diagnostics == null) {
        AppContext3.current().unregister(this);
      }
    } else {
      AppContext3.current().unregister(this);
    }

    super.setVisible(visible);
  }

  @Override
  public boolean matchesKey(KeyEvent event) {
    if (keysBlocked) {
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
    } else {
      return false;
    }
  }

  public void setSelected(Entity2 item) {
    selectedItem = (item != null) && item.isSelectable() ? item : null;

    selectedParent = selectedItem != null ? selectedItem.getParent() : null;

    refreshSelection(true);
  }

  public void refreshSelection(boolean redraw) {
    if (detailPanel == null) {
      return;
    }

    Set<Entity2> items = new HashSet<Entity2>();

    if (selectedItem != null) {
      if (selectionEnabled) {
        items.add(selectedItem);
      }

      if (parentEnabled && selectedParent != null) {
        items.add(selectedParent);
      }
    }

    Geometry2 document = selectedItem != null ? selectedItem.getDocument()
        : SelectionManager.getActiveDocument();

    detailPanel.showObjects(items, document, false);

    if (redraw) {
      detailPanel.getCanvas().setRedraw(true);
    }
  }

  @Override
  public void onSearchResult(SearchResults searchResults) {
    ResultStatus status = searchResults.getStatus();

    switch (status) {
    case SELECTION_CHANGED:
      Entity2 item = CollectionUtil.firstOf(searchResults.getUniqueResults());

      setSelected(item);

      break;
    default:
      break;
    }
  }

  @Override
  public void elementUpdated(ElementChangeEvent event) {
  }

  @Override
  public void elementRemoved(ElementChangeEvent event) {

  }

  @Override
  public void elementsReset(ElementChangeEvent event) {

  }

  @Override
  public void elementMoved(ElementChangeEvent event) {

  }

  @Override
  public void elementAdded(ElementChangeEvent event) {

  }

  // Shapes sent from the contour view to be processed, each once, in the order sent.
  private final java.util.List<Item5> processQueue = new java.util.concurrent.CopyOnWriteArrayList<Item5>();

  public java.util.List<Item5> getProcessQueue() {
    return new ArrayList<Item5>(processQueue);
  }

  /** Sends the items to be processed (those not sent yet) and shows the views again. */
  public void startProcessing(java.util.List<? extends Item5> items) {
    if (items == null) {
      return;
    }
    for (Item5 item : items) {
      if (item != null && !processQueue.contains(item)) {
        processQueue.add(item);
      }
    }
    refreshViews();
  }

  /** Sends one shape to be processed when it has not been sent yet. */
  public void refreshIfFlagged(ContourData node) {
    if (node != null && !processQueue.contains(node)) {
      processQueue.add(node);
      refreshViews();
    }
  }

  /** Takes a sent shape back out of the processing queue. */
  public void refreshIfPending(ContourData node) {
    if (node != null && processQueue.remove(node)) {
      refreshViews();
    }
  }

  /** Shows the shape as it is now: it is marked changed and the views are drawn again. */
  public void lookAtNode(ContourData node) {
    if (node == null) {
      return;
    }
    node.markChanged();
    refreshViews();
  }

  /** The shape selected in the application, or null when none (or no shape) is. */
  public ContourData findSelectedNode() {
    return Registry2.getSelectedItem() instanceof ContourData node ? node : null;
  }

  /** Draws the application's views and this frame's selection again. */
  public void refreshViews() {
    if (app != null) {
      app.refreshViews();
    }
    refreshSelection(true);
  }

  public static void setNsCache(Diagnostics[] diagnosticsArray) {
    nsCache = diagnosticsArray;
  }

  public static Diagnostics[] getNsCache() {
    return nsCache;
  }

  private static Diagnostics[] nsCache;
}
