/*
 * Builds and runs the main Swing window: node tabs on the left, and on the right a vertical split
 * with view tabs above a model view, plus a toolbar of actions and a file drop zone. buildTabs
 * registers one NodeTab per node filter in ChartConfig.registeredItems, and exportFiles walks
 * those tabs through collectMatching and forEachItem to gather nodes for export. startProcessing
 * leads to prepareNodes and then updateNodes, which starts a TaskChain; that chain reports back
 * through onProgressEvent, which posts its UI work with SwingUtilities.invokeLater. Many paths
 * branch on whether AppController.getActiveGroup() is null. The static block fills the string
 * table first, because every key, message and filter constant indexes into it.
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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements ChainListener so that the TaskChain started in updateNodes can call onProgressEvent
 * on this window, and KeyFilter so that accepts can claim navigation keys while consumeArrowKeys
 * is set.
 */
public class MainFrame2 extends JFrame implements ChainListener, KeyFilter {
    /**
     * Holds 130 entries filled once by decryptStrings in the static block. It must be assigned
     * before the other static finals, which all read from it.
     */
    private static final String[] strings;
    private static final String KEY_SAVING_PROJECT;
    private static final String KEY_COLOR_SCHEME;
    /**
     * Used as the icon size for every ButtonFactory call and as the width and height of the first
     * toolbar separator.
     */
    private static final int ICON_SIZE = 32; // toolbar icon size
    public static final String titleKey;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set by the constructor, so it holds the most recently built window and is null before any is
     * built; importFiles and ensureDirectory use it as a dialog parent.
     */
    private static MainFrame2 instance = null;
    // Node filters by string comparison
    private static final Predicate<Candidate3> anyAllowedKindFilter;
    /**
     * Tests the node's group type rather than its type, unlike the other filters here.
     */
    private static final Predicate<Candidate3> segmentFilter;
    private static final Predicate<Candidate3> kindAFilter;
    private static final Predicate<Candidate3> kindBFilter;
    private static final Predicate<Candidate3> kindCFilter;
    /**
     * Together with the next two filters, matches one node type and then also tests a node
     * attribute against a constant.
     */
    private static final Predicate<Candidate3> notPlainTypeFilter;
    private static final Predicate<Candidate3> typeWithFlagFilter;
    private static final Predicate<Candidate3> typeWithOtherFlagFilter;
    private static final Predicate<Candidate3> otherKindFilter;
    /**
     * Column list for a tab's filter panel when ChartConfig has no filter text for that tab.
     */
    private static final String[] defaultColumns;

    /**
     * Created by configurePagesPanel during buildLayout. showPanels, refreshViews and lookAtNode
     * use it without a null check, so they rely on construction having finished.
     */
    private WalkFlyView viewPanel;
    AppContext2 project = null;
    /**
     * Stays null until buildLayout runs, so getCurrentNode, findSelectedNode, refreshNode and the
     * other users check it first.
     */
    ModelViewPanel viewPane = null;
    private PropertyMap initialSettings = null;
    /**
     * The one TaskChain this window drives; updateNodes disposes it before creating the next.
     */
    private TaskChain activeJob = null;
    /**
     * Cleared and time-stamped by updateNodes, then handed to the new TaskChain.
     */
    MultiValueStore statusLog = new MultiValueStore();
    private String workspacePath = "";
    /**
     * Added to the toolbar but hidden until processNodes shows it for the length of its loop.
     */
    ProgressPanel progressDialog = new ProgressPanel();
    /**
     * Created in buildMainTabs. refreshNode checks it for null, while processNodes calls it
     * directly.
     */
    ObjectInfoPanel resultsPanel = null;
    private PropertyMap options = new PropertyMap();
    /**
     * Created on the first export and then reused for later exports.
     */
    private ExportOptions exportOptions;

    public static MainFrame2 getInstance() {
        return instance;
    }

    public AppContext2 getProject() {
        return project;
    }

    /**
     * Delegates to the model view's selection and returns null while buildLayout has not yet
     * created that view.
     */
    public Candidate3 getCurrentNode() {
        if (viewPane != null) {
            return viewPane.getSelectedObject();
        } else {
            return null;
        }
    }

    public PropertyMap getOptions() {
        return options;
    }

    public String getWorkspacePath() {
        return workspacePath;
    }

    /**
     * Read only by accepts: while true, Home, End and the four arrow keys are claimed by this
     * filter.
     */
    boolean consumeArrowKeys = false;
    /**
     * Created by addAlwaysOnTopToggle, with its initial selection copied from isAlwaysOnTop() at
     * build time.
     */
    JRadioButton alwaysOnTopButton = null;
    /**
     * Holds a System.currentTimeMillis value recorded by startProcessing.
     */
    long startTime;
    /**
     * This filter and the next are built in the static block from table entries.
     */
    static final FileFilter dataFileFilter;
    static final FileFilter projectFileFilter;

    /**
     * Creates the new window for viewing the given scene.
     */
    public MainFrame2(AppContext2 project, PropertyMap settings, String workspacePath, PropertyMap options) {
        // Published before the layout is built, so code reached from buildLayout that calls
        // getInstance already sees this window.
        instance = this;
        this.options = options;
        // Set before buildToolBar runs, so the always-on-top toggle starts unselected.
        setAlwaysOnTop(false);

        this.project = project;
        this.workspacePath = workspacePath;
        initialSettings = settings;
        addWindowFocusListener(new WindowFocusTracker3(this));

        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveResource(strings[24])));
        // Uses the project field as well as its argument, so project must already be assigned
        // above.
        buildLayout(project);
        // Runs after buildTabs has added every NodeTab to ChartConfig.registeredItems.
        ChartConfig.markIndexDirty();

        setTitle(computeTitle());
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // pack lays out the components, and the fixed 1300 by 800 size then replaces the packed
        // size.
        pack();
        setSize(1300, 800);
        // Centres the frame on the project's window, which must therefore exist when this window
        // is built.
        setLocationRelativeTo(MainFrame2.this.project.getWindow());
    }

    private String computeTitle() {
        String localizedTitle;
        // The title depends on whether the feature is active, whereas the toolbar buttons are
        // enabled by whether it is available.
        if (Feature.PLATINE_DETECTION.isActive()) {
            localizedTitle = LocalizedMessage.format(strings[66], new Object[0]);
        } else {
            localizedTitle = LocalizedMessage.format(strings[70], new Object[0]);
        }
        return localizedTitle;
    }

    // Build main window layout: node tabs on the left, view tabs above the model view on the right
    private void buildLayout(AppContext2 analysisScene) {
        JPanel rightPanel;
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // 3D view
        viewPane = new ModelViewPanel(this, analysisScene, true);
        viewPane.setMinimumSize(new Dimension(20, 20));
        AppContext2 scene = project;
        // The model view doubles as a ProjectListener, so project changes reach it directly.
        scene.addProjectListener((ProjectListener) viewPane);
        scene.addCanvasListener(viewPane.getCanvas().getCanvasListener());
        scene.addView(viewPane);
        Registry2.getInstance().registerView(viewPane);
        ListenerRegistry.registerView(viewPane);
        // view tabs and content
        JTabbedPane viewTabs = buildMainTabs();

        // View tabs go on top and the model view below; the divider starts at 30% of the height,
        // and a resize weight of 0.25 gives the top part a quarter of any extra space.
        JSplitPane contentSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewTabs, viewPane);
        contentSplit.setDividerLocation(0.3);
        contentSplit.setOneTouchExpandable(true);
        contentSplit.setResizeWeight(0.25);
        // The same layout key is used when the outer split is added to the content pane.
        content.add(contentSplit, strings[56]);
        rightPanel = content;

        // A single action runner from the current Registry2 material is shared by every node tab.
        ActionRunner actionRunner = Registry2.getCurrent().getActionRunner();
        JTabbedPane tabs = buildTabs(actionRunner);
        // Node tabs go on the left and the right panel on the right; the divider starts at 60% of
        // the width.
        JSplitPane outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, rightPanel);
        outerSplit.setOneTouchExpandable(true);
        outerSplit.setDividerLocation(0.6);
        outerSplit.setResizeWeight(0.25);

        // Add to window
        getContentPane().add(strings[33], buildToolBar());
        getContentPane().add(strings[56], outerSplit);
    }

    /**
     * Builds one tab per node filter, each holding a filter panel above a tree
     * table of the matching nodes.
     *
     * @return JTabbedPane
     */
    private JTabbedPane buildTabs(ActionRunner actionRunner) {
        // Builds four parallel five-element arrays (filter, id, title and tooltip), and tab i
        // takes entry i from each, so reordering one array means reordering all four.
        String group = AppController.getActiveGroup();
        Predicate<Candidate3>[] filters = new Predicate[5];
        int index = 0;

        filters[index++] = kindAFilter;
        filters[index++] = kindBFilter;
        filters[index++] = otherKindFilter;
        filters[index++] = typeWithOtherFlagFilter;
        filters[index++] = kindCFilter;
        String[] tabIds = new String[5];
        index = 0;

        tabIds[index++] = strings[18];
        tabIds[index++] = strings[108];
        tabIds[index++] = strings[54];
        tabIds[index++] = strings[32];
        tabIds[index++] = strings[14];
        String[] tabTitles = new String[5];
        index = 0;

        tabTitles[index++] = LocalizedMessage.format(strings[67], new Object[0]);
        tabTitles[index++] = LocalizedMessage.format(strings[83], new Object[0]);
        tabTitles[index++] = LocalizedMessage.format(strings[16], new Object[0]);
        tabTitles[index++] = LocalizedMessage.format(strings[28], new Object[0]);
        tabTitles[index++] = LocalizedMessage.format(strings[107], new Object[0]);
        String[] tabTooltips = new String[5];
        index = 0;

        tabTooltips[index++] = LocalizedMessage.format(strings[79], new Object[0]);
        tabTooltips[index++] = LocalizedMessage.format(strings[89], new Object[0]);
        tabTooltips[index++] = LocalizedMessage.format(strings[82], new Object[0]);
        tabTooltips[index++] = LocalizedMessage.format(strings[42], new Object[0]);
        tabTooltips[index++] = LocalizedMessage.format(strings[85], new Object[0]);

        JTabbedPane tabbedPane = new JTabbedPane();
        for (int i = 0, len = filters.length; i < len; i++) {
            Predicate<Candidate3> filter = filters[i];
            String identifier = tabIds[i];

            // Each tab owns a NodeTab limited to its filter. It is registered as a project
            // listener and an AppContext4 listener so that it follows changes, and it receives the
            // shared action runner.
            NodeTab filteredRoot = new NodeTab(project, this, filter);
            this.project.addProjectListener(filteredRoot);
            AppContext4.getInstance().addListener((ContextListener) filteredRoot);
            filteredRoot.setActionRunner(actionRunner);

            // Create the table
            TreeNode3 root = filteredRoot.getRoot();

            // Column keys are looked up by the tab id; the same keys feed both parsed option maps
            // and the tree model.
            String[] columnKeys = ChartConfig.getColumnKeys(identifier);

            boolean negate = ChartConfig.isNegated(identifier);
            int mode = ChartConfig.getMode(identifier);
            PropertyMap options1 = TextParser.parseConfigMap(columnKeys);

            PropertyMap opts = TextParser.parseConfig(columnKeys);

            ArrayList columnGroups = ChartConfig.getColumnGroups(identifier);
            PropertyMap numericFormats = ChartConfig.getNumericFormats(identifier);
            TreeModelView playoutModel = new TreeModelView(root, columnKeys);
            // Add a tree model listener so the table can listen for changes
            playoutModel.addTreeModelListener(new TreeListener());
            // The table is built from the tab's configuration in ChartConfig and linked back to
            // its NodeTab with setTable.
            SelectionTreeTable table = new SelectionTreeTable(filteredRoot, playoutModel, ChartConfig.loadedConfig, negate, mode, options1, opts, columnGroups, numericFormats);
            filteredRoot.setTable(table);
            Registry2.getInstance().registerTable(table);
            // Every tab's table shares the project's selection object.
            table.setSelection(project.getSelection());

            table.setAutoCreateRowSorter(true);
            String[] columns = defaultColumns;
            String filterText = ChartConfig.getFilterText(identifier);

            // Filter text stored for the tab replaces the default filter columns.
            if (filterText != null)
                columns = filterText.split("");

            OptionFilterPanel filterPanel = new OptionFilterPanel(project, columns);
            filterPanel.attach(table);
            // Layout filter and view
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(filterPanel, strings[81]);
            JScrollPane scrollPane = new JScrollPane(table);
            panel.add(scrollPane, strings[36]);
            // Registration here is what makes the tab's nodes visible to forEachItem and therefore
            // to export; the registration order is the tab order.
            ChartConfig.registeredItems.add(filteredRoot);
            tabbedPane.addTab(tabTitles[i], null, panel, tabTooltips[i]);
        }
        return tabbedPane;
    }

    // Build main view + object info tabs
    private JTabbedPane buildMainTabs() {
        JTabbedPane mainTabs = new JTabbedPane();

        // Main view tab
        configurePagesPanel();
        mainTabs.addTab(LocalizedMessage.format(strings[2], new Object[0]), null, viewPanel,
                LocalizedMessage.format(strings[69], new Object[0]));
        // Object info tab
        resultsPanel = new ObjectInfoPanel(null, this, viewPane);
        JScrollPane outputPane = new JScrollPane(resultsPanel);
        mainTabs.addTab(LocalizedMessage.format(strings[10], new Object[0]), null, outputPane,
                LocalizedMessage.format(strings[118], new Object[0]));
        // Selects index 1, so the object info tab is shown first.
        mainTabs.setSelectedIndex(1);
        return mainTabs;
    }

    private void configurePagesPanel() {
        // Builds a read-only, non-animated, compact HighlightTool with no toolbar, no popup menu
        // and no grid, using an orthographic camera. It is wired to the project in the same way as
        // the model view.
        viewPanel = new HighlightTool(this, project, LayoutMode.MANUAL, true, null);
        viewPanel.putSetting(strings[26]);
        viewPanel.setToolbarVisible(false);
        // All three scan types are set with the same flags.
        viewPanel.setScanType(ScanType.SCAN, false, true);
        viewPanel.setScanType(ScanType.UHD, false, true);
        viewPanel.setScanType(ScanType.SCANUHD, false, true);
        viewPanel.setEditable(false);
        viewPanel.setPopupEnabled(false);
        viewPanel.setReadOnly(true);
        viewPanel.setAnimated(false);
        viewPanel.setMinimumSize(new Dimension(20, 20));
        viewPanel.setTitleKey(strings[121]);
        viewPanel.setConfigKey(strings[112]);
        viewPanel.setCompact(true);
        project.addProjectListener((ProjectListener) viewPanel);
        viewPanel.getCanvas().setLightingMode(LightingMode.ESON);
        viewPanel.getCanvas().setProjection(ProjectionType.ORTHOGRAPHIC);
        viewPanel.getCanvas().setGridVisible(false);
        project.addCanvasListener(viewPanel.getCanvas().getCanvasListener());
        project.addView(viewPanel);
    }

    /**
     * Same result as getCurrentNode: the model view's selected object, or null before the layout
     * exists.
     */
    final Candidate3 findSelectedNode() {
        // Use the core view panel if available
        if (this.viewPane != null) {
            return this.viewPane.getSelectedObject();
        } else {
            return null;
        }
    }

    /**
     * Both views show axes only while the window is shown, and the current material is applied
     * only on show. The visibility change goes through the overridden setVisible, so the window
     * registry is updated too.
     */
    public void showPanels(boolean activeFlag) {
        Material3 material = Registry2.getCurrent();

        viewPanel.setAxesVisible(activeFlag);
        if (activeFlag)
            viewPanel.setMaterial(material);
        setVisible(activeFlag);
        if (viewPane != null)
            viewPane.setAxesVisible(activeFlag);
    }

    // Build toolbar
    @SuppressWarnings("serial")
    private JToolBar buildToolBar() {
        // Left to right: the always-on-top toggle, a wide separator, export, then the fourth,
        // third, second and first buttons, a padded spacer label, and the progress panel.
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);

        // add always-on-top toggle (left)
        addAlwaysOnTopToggle(toolBar);
        toolBar.addSeparator(new Dimension(ICON_SIZE, ICON_SIZE));
        // export
        addExportButton(toolBar);
        toolBar.add(new JToolBar.Separator());
        addFourthButton(toolBar);
        toolBar.add(new JToolBar.Separator());
        addThirdButton(toolBar);
        toolBar.add(new JToolBar.Separator());
        addSecondButton(toolBar);
        toolBar.add(new JToolBar.Separator());
        addFirstButton(toolBar);
        toolBar.add(new JToolBar.Separator());
        // progress area
        JLabel label5 = new JLabel("");
        label5.setBorder(new EmptyBorder(0, 20, 0, 10));
        label5.setMinimumSize(new Dimension(200, 30));
        toolBar.add(label5);
        toolBar.add(progressDialog);
        progressDialog.setVisible(false);

        // drop zone hint
        String dragHint = LocalizedMessage.format(strings[62], new Object[0]);
        // The DropHandler is not stored; building it attaches drop handling and a titled blue
        // border to the toolbar, and dropped files are passed to importFiles.
        new DropHandler(toolBar, UiStyles.createTitledLineBorder(Color.BLUE, dragHint), true, this::importFiles);
        return toolBar;
    }

    @SuppressWarnings("serial")
    private void addFirstButton(JToolBar toolBar) {
        LocalizedMessage tooltip3;
        JButton button;
        RunKAction recalcAction;
        tooltip3 = new LocalizedMessage(strings[100]);
        // The action receives this frame so that it can call back into it.
        recalcAction = new RunKAction(MainFrame2.this, "");
        button = ButtonFactory.createButton(null, ButtonFactory.loadIcons(new String[]{strings[13]}), strings[111],
                null, recalcAction, tooltip3, ICON_SIZE);
        button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(button);
    }

    @SuppressWarnings("serial")
    private void addSecondButton(JToolBar toolBar) {
        LocalizedMessage tooltip2;
        JButton button2;
        SaveAction exportAction;
        tooltip2 = new LocalizedMessage(strings[8]);
        exportAction = new SaveAction(MainFrame2.this, "");
        button2 = ButtonFactory.createButton(null, ButtonFactory.loadIcons(new String[]{strings[22]}), strings[111],
                null, exportAction, tooltip2, ICON_SIZE);
        button2.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(button2);
    }

    @SuppressWarnings("serial")
    private void addThirdButton(JToolBar toolBar) {
        LocalizedMessage tooltip2;
        JButton button4;
        RefreshAction2 action;
        tooltip2 = new LocalizedMessage(strings[25]);
        action = new RefreshAction2(MainFrame2.this, "");
        button4 = ButtonFactory.createButton(null, ButtonFactory.loadIcons(new String[]{strings[119]}), strings[5],
                null, action, tooltip2, ICON_SIZE);
        button4.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(button4);
    }

    @SuppressWarnings("serial")
    private void addFourthButton(JToolBar toolBar) {
        JButton button5;
        CopyAction action2;
        LocalizedMessage tooltip4 = new LocalizedMessage(strings[15]);
        action2 = new CopyAction(MainFrame2.this, "");
        button5 = ButtonFactory.createButton(null, ButtonFactory.loadIcons(new String[]{strings[1]}), strings[111],
                null, action2, tooltip4, ICON_SIZE);
        button5.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(button5);
    }

    /**
     * Returns true only for Yes; No or closing the dialog gives false.
     */
    private boolean confirm(String title, String msg) {
        return JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    @SuppressWarnings("serial")
    private void addExportButton(JToolBar toolBar) {
        LocalizedMessage tooltip1;
        JButton exportButton;
        ExportDataAction exportAction;
        Material3 currentSet = Registry2.getCurrent();

        ActionRunner actionRunner = currentSet.getActionRunner();
        tooltip1 = new LocalizedMessage(strings[75]);
        exportAction = new ExportDataAction(MainFrame2.this, "", actionRunner);
        exportButton = ButtonFactory.createButton(null, ButtonFactory.loadIcons(new String[]{strings[40]}), strings[111],
                null, exportAction, tooltip1, ICON_SIZE);
        exportButton.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(exportButton);
    }

    // Toggle button that keeps the window always on top
    @SuppressWarnings("serial")
    private void addAlwaysOnTopToggle(JToolBar toolBar) {
        AlwaysOnTopAction2 action;
        LocalizedMessage tooltip;
        tooltip = new LocalizedMessage(strings[110]);
        action = new AlwaysOnTopAction2(MainFrame2.this, "");
        alwaysOnTopButton = ButtonFactory.createRadioButton(null, ButtonFactory.loadToggleIcons(strings[87], strings[27]),
                strings[111], null, action, tooltip, ICON_SIZE);
        alwaysOnTopButton.setSelected(isAlwaysOnTop());
        toolBar.add(alwaysOnTopButton);
    }

    // Actions + dialogs
    //
    // Ask for the export options and the target file, then export the selected node kinds
    final void exportFiles() {
        List allowedKinds;
        String activeGroup = AppController.getActiveGroup();
        Material3 currentSet = Registry2.getCurrent();

        List<String> kindCandidates = allowedKinds = new ArrayList<>();
        Predicate<Candidate3> combinedFilter = null;
        // First run a dialog
        if (exportOptions == null)
            exportOptions = new ExportOptions(this);
        // Only CANCEL_OPTION aborts; any other result of the dialog goes on.
        if (exportOptions.showDialog(this) == JOptionPane.CANCEL_OPTION) {
            return;
        }
        // List all acceptable groups
        if (exportOptions.isSelected(strings[39]))
            kindCandidates.add(strings[39]);
        if (exportOptions.isSelected(strings[50]))
            kindCandidates.add(strings[50]);
        if (exportOptions.isSelected(strings[99]))
            kindCandidates.add(strings[99]);
        if (CollectionUtil.isEmpty((Collection) kindCandidates))
            return;

        // The starting directory is remembered per set in exportDirs, and the default choice is
        // that directory joined with the set's file name.
        Path fileLocation = resolveDirectory(currentSet);
        File choice = fileLocation.resolve(currentSet.getFileName()).toFile();
        // Only the combined export can set error text; a failed per-kind export returns early
        // instead.
        String error = "";
        FileChooserDialog2 chart = new FileChooserDialog2(fileLocation.toFile());

        chart.setDialogTitle(LocalizedMessage.format(strings[64], new Object[0]));
        chart.setMultiSelectionEnabled(false);
        chart.setAcceptAllFileFilterUsed(false);
        chart.setFileSelectionMode(JFileChooser.FILES_ONLY);

        boolean singleFileDone = false;
        // First export one file if asked so.
        if (exportOptions.isSingleFile()) {
            // ORs the filters of the chosen kinds. For example, with kinds 39 and 99 and an active
            // group the result is anyAllowedKindFilter or kindCFilter; with no group the first
            // kind also adds segmentFilter and kindCFilter, and the repeated kindCFilter does not
            // change the result.
            for (String kind : kindCandidates) {
                // without an active group the filters of the following kinds are added as well
                if (kind.equals(strings[39])) {
                    combinedFilter = combinedFilter == null ? anyAllowedKindFilter
                            : combinedFilter.or(anyAllowedKindFilter);
                    if (activeGroup == null) {
                        combinedFilter = combinedFilter.or(segmentFilter).or(kindCFilter);
                    }
                } else if (kind.equals(strings[50])) {
                    combinedFilter = combinedFilter == null ? segmentFilter
                            : combinedFilter.or(segmentFilter);
                    if (activeGroup == null) {
                        combinedFilter = combinedFilter.or(kindCFilter);
                    }
                } else if (kind.equals(strings[99])) {
                    combinedFilter = combinedFilter == null ? kindCFilter
                            : combinedFilter.or(kindCFilter);
                }
            }
            // Can not proceed with no filter
            if (combinedFilter == null) {
                return;
            }
            chart.setDialogTitle(LocalizedMessage.format(strings[129], new Object[0]));
            chart.setDialogType(JFileChooser.OPEN_DIALOG);
            int returnValue = chart.showSaveDialog(this);
            if (returnValue != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The chosen file's folder replaces the remembered directory for this set, so the next
            // export starts there.
            choice = chart.getSelectedFile();
            exportDirs.put(currentSet, choice.toPath().getParent());
            // Collects every matching node across all registered tabs, with no flag requirement
            // and no counter.
            List nodeGroup = collectMatching(combinedFilter, false, null);
            if (CollectionUtil.isEmpty((Collection) nodeGroup)) {
                JOptionPane.showMessageDialog(this, LocalizedMessage.format(strings[17], new Object[0]));
                return;
            }
            String fileName = choice.getAbsolutePath();
            // The date is formatted with a pattern from the table and placed between the path
            // without its extension and the extension, giving the dated file name.
            Date today = new Date();
            SimpleDateFormat f = new SimpleDateFormat(strings[29]);
            String date = f.format(today);
            String suffix = FilenameUtils.getExtension(fileName);
            String prefix = FilenameUtils.removeExtension(fileName);
            String datedFileName = prefix + "" + date + "" + suffix;
            // Checked before writing: if the dated name is not writable, a message naming it is
            // shown and nothing is exported.
            if (!FileUtils2.isWritable(datedFileName)) {
                String logMsg = strings[21] + datedFileName + strings[19]
                        + strings[45] + strings[11];
                JOptionPane.showMessageDialog(this, logMsg);
                return;
            }
            // Returns null on success or an error message, which is shown to the user.
            error = ExportWriter2.exportCombined(nodeGroup, fileName, datedFileName);
            if (error != null) {
                JOptionPane.showMessageDialog(this, error);
            }
            // without an active group a failed single-file export goes on with the per-kind export
            singleFileDone = error == null || activeGroup != null;
        }
        if (!singleFileDone) {
            chart.setDialogType(JFileChooser.SAVE_DIALOG);
            // Preselects the default file, or the file picked in the single-file step.
            chart.setSelectedFile(choice);

            int returnValue = chart.showSaveDialog(this);
            if (returnValue != JFileChooser.APPROVE_OPTION) {
                return;
            }
            choice = chart.getSelectedFile();
            exportDirs.put(currentSet, choice.toPath().getParent());
            String fileName = chart.getSelectedFile().getAbsolutePath();
            // Removes the table extension so that each kind can append its own tag plus the
            // extension. For example, a chosen name ending in that extension is cut back to its
            // stem, and the stem plus the kind tag plus the extension becomes that kind's output
            // file.
            if (fileName.endsWith(strings[73])) {
                fileName = fileName.substring(0, fileName.length() - strings[73].length());
            }
            // Each kind maps to one output file tag, one column set and one filter; a kind that
            // matches none of the three leaves outputFile empty and is skipped.
            for (int i = 0, len = allowedKinds.size(); i < len; i++) {
                String itemId = (String) allowedKinds.get(i);
                String outputFile = "";
                String[] columns = null;
                String knowledge = strings[38];
                combinedFilter = null;
                String suffix1 = strings[73];
                if (itemId.equals(strings[50])) {
                    outputFile = fileName + strings[4] + suffix1;
                    columns = ChartConfig.segmentColumns;
                    combinedFilter = segmentFilter;
                } else if (itemId.equals(strings[99])) {
                    outputFile = fileName + strings[97] + suffix1;
                    columns = ChartConfig.exportColumns;
                    combinedFilter = kindCFilter;
                } else if (itemId.equals(strings[39])) {
                    outputFile = fileName + strings[78] + suffix1;
                    columns = ChartConfig.exportColumns;
                    combinedFilter = anyAllowedKindFilter;
                }
                if (!outputFile.equals("")) {
                    List nodeGroup = collectMatching(combinedFilter, false, null);
                    // The first failure shows a message and stops, skipping the remaining kinds
                    // and the cleanup prompt.
                    boolean ok = ExportWriter2.exportTable(nodeGroup, columns, outputFile, knowledge);
                    if (!ok) {
                        JOptionPane.showMessageDialog(this,
                                LocalizedMessage.format(strings[52], new Object[0]));
                        return;
                    }
                }
            }
        }

        // Cleanup is offered only when a file was chosen and no error text was set; answering
        // anything but Yes ends the method.
        if (choice != null && CollectionUtil.isBlank(error)) {
            Log.LOGGER.info(strings[71] + choice);
            Path path = choice.toPath().getParent();
            String targetMessage = LocalizedMessage.format(strings[34], new Object[0]) + path
                    + "\n" + LocalizedMessage.format(strings[126], new Object[0]);
            int clearChart = JOptionPane.showConfirmDialog(this, targetMessage,
                    strings[127], JOptionPane.YES_NO_OPTION);
            if (clearChart != JOptionPane.YES_OPTION) {
                return;
            }
            Cleanup.processDirectory(path);
            // With an active group the method returns after cleanup; otherwise, and whenever the
            // cleanup block is skipped, it falls through to the fatal-level log line.
            if (activeGroup != null) {
                return;
            }
        }
        Log.LOGGER.fatal(strings[98]);
    }

    /**
     * Resets the counter to zero, then visits every node of every registered tab. A node is added
     * if it matches the filter and, when builtAdded is true, also has flag 2. A null filter yields
     * an empty list.
     */
    private List<Candidate3> collectMatching(Predicate<Candidate3> filter,
                                             boolean builtAdded, Counter counter) {
        List retval = new ArrayList<>();
        if (counter != null) {
            counter.setValue(0);
        }
        forEachItem(node -> {
            String activeGroup = AppController.getActiveGroup();
            if (filter != null && filter.test(node)) {
                if (!builtAdded || node.hasFlag((byte) 2)) {
                    retval.add(node);
                    // With an active group an added node returns here without being counted, so
                    // the counter then counts only matching nodes that failed the flag test. For
                    // example, with builtAdded true, a matching node without flag 2 is not added
                    // but is still counted.
                    if (activeGroup != null) {
                        return;
                    }
                }
                if (counter != null)
                    counter.increment();
            }
        });
        return retval;
    }

    /**
     * Walks ChartConfig.registeredItems in tab order, casts each entry to NodeTab and passes the
     * visitor to its forEachNode.
     */
    private void forEachItem(Consumer<Candidate3> visitor) {
        String activeGroup = AppController.getActiveGroup();
        Iterator iterator = ChartConfig.registeredItems.iterator();
        // without an active group the first element is taken before any hasNext() check
        boolean checkNext = activeGroup != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            NodeTab tab = (NodeTab) iterator.next();
            if (tab != null || activeGroup == null) {
                tab.forEachNode(visitor);
            }
        }
    }

    // Import the dropped files after confirmation
    private void importFiles(File[] files) {
        String activeGroup = AppController.getActiveGroup();
        int importedCount = 0;
        if (files.length > 0) {
            String title = LocalizedMessage.format(strings[92], new Object[0]);
            String estimates = LocalizedMessage.format(strings[61], new Object[0]);
            int choice = JOptionPane.showConfirmDialog(instance, title, estimates,
                    JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION) {
                ActionRunner actionRunner = Registry2.getCurrent().getActionRunner();
                for (File file : files) {
                    String extension = FilenameUtils.getExtension(file.getAbsolutePath()).toLowerCase();
                    if (extension.equals(strings[57])) {
                        importFile(actionRunner, file);
                        importedCount++;
                    }
                }
            }

        }
    }

    /**
     * Remembered export directory per set. resolveDirectory fills it lazily, and each approved
     * file chooser in exportFiles overwrites the entry.
     */
    private Map<AppConfig, Path> exportDirs = new HashMap<>();

    /**
     * computeIfAbsent calls ensureDirectory only the first time a set is seen. The directory is
     * then created if it is missing, and a failure is only logged as a warning before the path is
     * returned anyway.
     */
    private Path resolveDirectory(AppConfig configKey) {
        AppContext appContext = AppContext.getInstance();

        Path path = exportDirs.computeIfAbsent(configKey,
                key -> ensureDirectory(configKey, appContext));

        File directory = path.toFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.LOGGER.warn(strings[65] + path + strings[104]);
        }
        return path;
    }

    /**
     * If the set's directory is missing and cannot be created, logs an error, shows a warning and
     * falls back to the set's default directory; otherwise returns the directory, which may have
     * just been created.
     */
    private Path ensureDirectory(AppConfig configKey, AppContext appContext) {
        File itemDir = appContext.getDirectory(configKey).toFile();
        if (!itemDir.exists() && !itemDir.mkdirs()) {
            String termToExclude = strings[86] + itemDir.getAbsolutePath();
            Log.LOGGER.error(termToExclude);
            String terms = strings[74] + itemDir.getAbsolutePath();
            JOptionPane.showMessageDialog(getInstance(), terms, strings[122],
                    JOptionPane.WARNING_MESSAGE);
            return appContext.getDefaultDirectory(configKey, false);
        }
        return itemDir.toPath();
    }

    /**
     * Applies a second extension check that accepts two table extensions. It creates and starts an
     * analysis of the DacElements type through the action runner, loads the file's scene into that
     * analysis's root layer, and shows the messages collected in mvs in a dialog that first saves
     * them to a file.
     */
    private void importFile(ActionRunner actionRunner, File file) {
        Log.LOGGER.info(strings[88] + file.getName());
        MultiValueStore mvs = new MultiValueStore();

        String name = file.getName().trim();
        String extension = name.substring(name.lastIndexOf("") + 1).toLowerCase();
        if (!extension.equals(strings[77]) && !extension.equals(strings[58])) {
            return;
        }
        ElementType3 elementType = ElementType3.DacElements;
        PropertyMap properties = ConfigTable.buildFlags(elementType);
        Analysis2 run = actionRunner.createAnalysis(elementType.getKey(), elementType.getLabel(), 0L, properties);
        Layer2 root = run.getRootLayer();
        // The analysis is started before the scene is loaded into its root layer.
        run.start();
        new XmlSceneLoader(project, mvs).importScene(file.getAbsolutePath(), root, null);
        String title = LocalizedMessage.format(strings[48], new Object[0]);
        String text = LocalizedMessage.format(strings[68], new Object[0]);
        DetailDialog dialog = new DetailDialog(title, text, mvs.dump(), this);
        dialog.saveToFile(strings[60]);
        dialog.setVisible(true);
    }

    /**
     * Asks for two integers between 0 and 100, prefilled from ChartConfig; a null result, as on
     * cancel, leaves both values unchanged.
     */
    private void promptForSize() {
        String[] automaticBounds2 = new String[2];
        automaticBounds2[0] = LocalizedMessage.format(strings[105], new Object[0]);
        automaticBounds2[1] = LocalizedMessage.format(strings[128], new Object[0]);
        String[] keys = automaticBounds2;
        Integer[] defaults = new Integer[2];
        defaults[0] = ChartConfig.cellCountC;
        defaults[1] = ChartConfig.cellCountD;
        Integer[] minima = new Integer[2];
        minima[0] = 0;
        minima[1] = 0;
        Integer[] maxima = new Integer[2];
        maxima[0] = 100;
        maxima[1] = 100;
        DimensionDialog dialog = new DimensionDialog(
                LocalizedMessage.format(strings[123], new Object[0]),
                true, "", this);
        Integer[] results = dialog.prompt(keys, defaults, minima, maxima);
        if (results != null) {
            ChartConfig.cellCountC = results[0];
            ChartConfig.cellCountD = results[1];
        }
    }

    /**
     * Null-safe wrapper that refreshes only flagged nodes; refreshIfPending below does the same
     * for pending nodes.
     */
    public void refreshIfFlagged(Candidate3 mesh) {
        if (mesh == null) {
            return;
        }
        if (mesh.isFlagged()) {
            refreshNode(mesh);
        }
    }

    public void refreshIfPending(Candidate3 node) {
        if (node == null) {
            return;
        }
        if (node.isPending()) {
            refreshNode(node);
        }
    }

    /**
     * Resets the node, stamps it with the current time, marks it out of date and flags a shape
     * recalculation. The model view refreshes only if it has this node selected, so a null
     * argument refreshes it when nothing is selected. The results panel always refreshes.
     */
    public void refreshNode(Candidate3 baseNode) {
        if (baseNode != null) {
            baseNode.reset();
            baseNode.setTimestamp(new Date(), true);
            baseNode.setUpToDate(false);
            baseNode.markChanged(ChangeType.RECALCULATE_SHAPE, false);
        }
        if (viewPane != null && viewPane.getSelectedObject() == baseNode) {
            viewPane.refresh();
        }
        if (resultsPanel != null)
            resultsPanel.refresh();
    }

    /**
     * nodes and settings are parallel lists: node i uses settings.get(i), so settings must be at
     * least as long as nodes. Each node applies the nested option map only when its boolean
     * setting is true, which defaults to false.
     */
    public void updateNodes(List<Candidate3> nodes, List<PropertyMap> settings) {
        String activeGroup = AppController.getActiveGroup();
        if (statusLog != null) {
            statusLog.clear();
            statusLog.addEntry(strings[35], strings[72] + new Date().toString());
        }
        int index = 0;
        Iterator<Candidate3> iterator = nodes.iterator();
        // without an active group the first element is taken before any hasNext() check
        boolean checkNext = activeGroup != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Candidate3 node = iterator.next();
            PropertyMap config = settings.get(index);

            PropertyMap opts = (PropertyMap) config.get(strings[93]);
            boolean honorSettings = config.getBoolean(strings[102], false);
            if (honorSettings) {
                node.applySettings(opts, honorSettings);
            }
            index++;
        }

        // The previous chain is disposed before a new one replaces it. createTaskChain may return
        // null, in which case no listener, status or run follows.
        if (activeJob != null) {
            activeJob.dispose();
        }
        activeJob = ListenerRegistry.createTaskChain(nodes, settings, workspacePath, options,
                statusLog);
        if (activeJob != null) {
            activeJob.addListener(this);
            LocalizedMessage msg = new LocalizedMessage(strings[125]);
            project.setStatus(msg, 0, LocalizedMessage.EMPTY);
            activeJob.run();
        }
    }

    /**
     * Keeps nodes that pass the busy and empty checks and builds one settings map per kept node in
     * the same iteration, so orderVec and settings stay aligned index by index for updateNodes.
     */
    public void prepareNodes(List<Candidate3> inList, boolean addedMM, boolean skipCSVDetection) {
        List<Candidate3> orderVec = new ArrayList<>();
        String activeGroup = AppController.getActiveGroup();
        List<PropertyMap> settings = new ArrayList<>();
        Iterator<Candidate3> iterator = inList.iterator();
        // without an active group the first element is taken before any hasNext() check
        boolean checkNext = activeGroup != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Candidate3 node = iterator.next();
            boolean toBeSkipped = false;
            boolean isBusy = node.isBusy();
            if (addedMM && isBusy)
                continue;
            // group nodes are only counted without an active group
            if (skipCSVDetection && (!(node instanceof GroupNode) || activeGroup == null)) {
                int cnt = node.getElementCount();
                if (cnt == 0) {
                    toBeSkipped = true;
                }
            }
            if (toBeSkipped) {
                continue;
            }
            orderVec.add(node);
            // Add the property map
            PropertyMap config = new PropertyMap();
            config.put(strings[49], false);
            config.put(strings[41], false);
            boolean dual = node.isDual();
            // A dual node gets two numbered flags, the key with suffix 0 and the key with suffix
            // 1. With an active group it does not get the flag set below, which non-dual nodes
            // always get.
            if (dual) {
                for (int i = 0; i < 2; i++) {
                    config.put(strings[91] + i, true);
                }
            }
            if (!dual || activeGroup == null) {
                config.put(strings[113], true);
            }
            // True only when the node's type equals the same table entry that kindAFilter matches.
            config.put(strings[47], node.getType().equals(strings[39]));
            settings.add(config);
        }
        updateNodes(orderVec, settings);
    }

    public void startProcessing(List<Candidate3> inList) {
        // start the clock
        startTime = System.currentTimeMillis();
        prepareNodes(inList, false, false);
    }

    /**
     * Applies the same busy and empty filters as prepareNodes, then keeps only pending nodes and
     * refreshes each one in turn. It then hides the busy progress panel and reports the count, for
     * example three pending nodes out of five give meshCount 3.
     */
    public void processNodes(List<Candidate3> inList, boolean foundProgress, boolean clearedLayer) {
        progressDialog.setVisible(true);
        String activeGroup = AppController.getActiveGroup();
        progressDialog.setText(strings[30]);
        progressDialog.setBusy(true);
        Log.LOGGER.info(strings[44]);
        int meshCount = 0;
        Iterator<Candidate3> iterator = inList.iterator();
        // without an active group the first element is taken before any hasNext() check
        boolean checkNext = activeGroup != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Candidate3 mm = iterator.next();
            boolean keepFalling = true;
            boolean isBusy = mm.isBusy();
            if (foundProgress && isBusy)
                continue;
            // group nodes are only counted without an active group
            if (clearedLayer && (!(mm instanceof GroupNode) || activeGroup == null)) {
                if (mm.getElementCount() == 0)
                    keepFalling = false;
            }
            if (!keepFalling) {
                continue;
            }
            boolean managed = mm.isPending();
            if (!managed) {
                continue;
            }
            meshCount++;
            refreshNode(mm);
        }
        // resultsPanel is used here without a null check, so this method relies on buildMainTabs
        // having run.
        resultsPanel.refresh();
        Log.LOGGER.info(strings[96]);
        progressDialog.setVisible(false);
        progressDialog.setText("");
        JOptionPane.showMessageDialog(this, new LocalizedMessage(strings[37], Integer.valueOf(meshCount)),
                LocalizedMessage.format(strings[94], new Object[0]),
                JOptionPane.INFORMATION_MESSAGE);
    }

    // Progress updates from the running task chain
    @Override
    public void onProgressEvent(ChainEvent event) {
        String activeGroup = AppController.getActiveGroup();
        PropertyMap status = event.getProperties();
        TaskChain job = (TaskChain) status.get(strings[109]);

        int total = (Integer) status.get(strings[46]);
        int progress = (Integer) status.get(strings[7]);
        int elapsed = (Integer) status.get(strings[55]);
        double elapsedS = (Double) status.get(strings[76]);
        if (progressDialog != null) {
            // Progress value 3 posts a report task and a view refresh. With an active group it
            // then stores the elapsed value and returns without the show-window and progress
            // tasks.
            if (progress == 3) {
                SwingUtilities.invokeLater(new ReportTask(MainFrame2.this));
                SwingUtilities.invokeLater(new ViewRefreshTask(this));
                if (activeGroup != null) {
                    status.put(strings[95], elapsedS);
                    return;
                }

            }
            // All UI work is posted with invokeLater so that it runs on the event dispatch thread.
            SwingUtilities.invokeLater(new ShowWindowTask2(MainFrame2.this));
            SwingUtilities.invokeLater(
                    new ProgressUpdateTask(MainFrame2.this, (int) (100.0 * elapsedS)));
        }
        // Every path stores elapsedS back under the same key, including the early return above.
        status.put(strings[95], elapsedS);
    }

    @Override
    public void setVisible(boolean beginDate) {
        String activeGroup = AppController.getActiveGroup();
        if (beginDate) {
            AppContext2.getWindowRegistry().addWindow(this);
            if (activeGroup == null) {
                AppContext2.getWindowRegistry().removeWindow(this);
            }
        } else {
            AppContext2.getWindowRegistry().removeWindow(this);
        }
        super.setVisible(beginDate);
    }

    @Override
    public boolean accepts(KeyEvent e) {
        if (consumeArrowKeys) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_END:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    return true;
            }
        }
        return false;
    }

    /**
     * Both views show a set holding the selected node, or an empty set when there is none. The
     * material comes from the node when one is selected, otherwise from the current registry. Only
     * the pages view is flagged for redraw here.
     */
    public void refreshViews() {
        Mesh popup = findSelectedNode();
        Set apopup = new HashSet<>();
        if (popup != null) {
            apopup.add(popup);
        }
        Material3 mat;

        mat = popup != null ? popup.getMaterial() : Registry2.getCurrent();
        viewPanel.showObjects(apopup, mat, false);
        viewPanel.getCanvas().setNeedsRedraw(true);
        if (viewPane != null) {
            viewPane.showObjects(apopup, mat, false);
        }
    }

    /**
     * Points both canvases at the node in LOOKAT mode; only the model view is null-checked.
     */
    public void lookAtNode(Candidate3 popup) {
        // Point both views at the node
        viewPanel.getCanvas().focusOn(popup, null, true,
                CameraMode.LOOKAT);
        if (viewPane != null) {
            viewPane.getCanvas().focusOn(popup, null, true,
                    CameraMode.LOOKAT);
        }
    }

    static {
        // Must come first, because every constant and filter below indexes into the table.
        strings = decryptStrings();
        KEY_SAVING_PROJECT = strings[12];
        KEY_COLOR_SCHEME = strings[111];
        titleKey = strings[53];

        // Each filter puts the table constant on the left of equals, so a node whose type or
        // attribute is null simply fails the test.
        anyAllowedKindFilter = node -> strings[9].equals(node.getType()) || strings[117].equals(node.getType());

        segmentFilter = node -> strings[50].equals(node.getGroupType());

        kindAFilter = node -> strings[39].equals(node.getType());

        kindBFilter = node -> strings[0].equals(node.getType());
        kindCFilter = node -> strings[23].equals(node.getType());

        // Matches the type that segmentFilter uses as a group type, unless the attribute equals
        // the excluded value.
        notPlainTypeFilter = node -> strings[50].equals(node.getType()) && !strings[120].equals(node.getAttribute(strings[114]));

        // Matches that same type when the attribute equals one specific value.
        typeWithFlagFilter = node -> {
            if (strings[50].equals(node.getType()) && strings[51].equals(node.getAttribute(strings[114]))) {
                return true;
            } else
                return false;
        };

        typeWithOtherFlagFilter = node -> strings[50].equals(node.getType()) && strings[115].equals(node.getAttribute(strings[114]));

        // Matches another type unless a different attribute equals the excluded value.
        otherKindFilter = node -> strings[80].equals(node.getType()) && !strings[106].equals(node.getAttribute(strings[63]));

        dataFileFilter = new FileNameExtensionFilter(strings[103],
                strings[101]);

        projectFileFilter = new FileNameExtensionFilter(strings[6],
                strings[77]);

        // Nine default filter columns used by any tab without stored filter text.
        defaultColumns = new String[]{strings[31],
                strings[90], strings[116],
                strings[84], strings[59], strings[20],
                strings[3],
                strings[124], strings[43]};
    }

    // Decodes the two length-prefixed blocks of encrypted strings
    private static String[] decryptStrings() {
        String[] result = new String[130];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 4;
        int position = -1;
        int seed = 81;
        boolean secondBlock = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            result[count++] = decryptChunk(chunk, seed);
            position += chunkLength;
            if (position < dataLength) {
                // The character's code is used as the next chunk length; the next pass of the loop
                // first steps past this length character, then cuts the chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                return result;
            }
            secondBlock = true;
            data = "";
            dataLength = "".length();
            // The second block's first chunk length is the code of the double-quote character.
            chunkLength = '"';
            position = -1;
            seed = 105;
        }
    }

    /**
     * XORs each character with seed XOR a mask that repeats every seven positions. For example,
     * index 8 uses mask 124, so with seed 81 the key is 81 ^ 124 = 45. Applying the same key again
     * restores the input. The result is interned.
     */
    private static String decryptChunk(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
