/*
 * Builds the application's single main Swing window, which holds a Session controller, a calendar
 * view in a scroll pane, a timeline page view, up to nine tree tables on a tabbed pane, and a
 * toolbar of action buttons. The constructor does all the wiring in one pass. It creates the
 * Session from the injected context and builds each table from a model that the controller owns.
 * It binds each model back to its table and then adds tabs whose positions are recorded by name in
 * tabIndexes. Captions, layout keys and tab titles come from the static strings table filled in
 * the class initializer, while toolbar labels and tooltips come from the injected PropertyMap.
 * Once built, the frame reacts to two calendar events by syncing the calendar view's date and
 * height, and to item selection by loading a data file through the controller; getInstance hands
 * out the one allowed frame.
 */
package unnamed;

import annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Application frame holding the calendar, the table tabs and the toolbar.
 */
public class MainFrame4 extends MainFrame implements CalendarEventListener, ModelEventListener {

    public static final boolean enabled = true;

    /**
     * Assigned once in the static initializer from the strings table, so it can only be read after
     * the table has been filled.
     */
    public static final String caption;

    /** unit increment of the vertical scroll bars */
    public static int scrollUnitIncrement;

    /**
     * The six file filters are FileNameExtensionFilter instances built in the static initializer;
     * each takes its description first and then one or more extensions, all taken from the strings
     * table.
     */
    public static final FileFilter primaryFilter;

    /**
     * Accepts two extensions where each of the other filters accepts one, and it shares its first
     * extension entry with alternateFilter.
     */
    public static final FileFilter combinedFilter;

    public static final FileFilter secondaryFilter;

    public static final FileFilter tertiaryFilter;

    public static final FileFilter auxiliaryFilter;

    public static final FileFilter alternateFilter;

    /** default filter columns of the nodes table */
    protected static final String[] defaultColumns;

    /** default filter columns of the other tables */
    protected static final String[] fallbackColumns;

    /**
     * Stays null until the constructor has built every table; loadFile and applyFilter skip their
     * layout work while it is null.
     */
    CalendarView mainView;

    /**
     * Context given to the constructor; the Session is built from it and then attached back to it,
     * so both refer to each other.
     */
    private AppContext3 config;

    /**
     * Owns every model the tables show. Views are bound to it, this frame listens to its calendar
     * events, and the play button and loadFile drive its state and layout.
     */
    Session controller;

    /** always-on-top toggle */
    JRadioButton alwaysOnTopBox;

    /**
     * Starts as an empty map and is replaced by the injected map in the constructor; if the
     * injected map is null, lookupLabel and lookupText return empty strings.
     */
    private PropertyMap propertyMap;

    /** scroll pane hosting the calendar view */
    private JScrollPane mainScroll;

    /** result of the last load */
    boolean loaded;

    /**
     * Filled in a fixed order in the constructor; tabIndexes records where each named tab ended
     * up, so the two must change together.
     */
    private JTabbedPane tabs;

    /** tab names mapped to tab indexes */
    private HashMap<String, Integer> tabIndexes;

    private PanelTreeTable bookmarksTable;

    private SelectableTreePanel historyTable;

    private ColumnTreePanel favoritesTable;

    private ColumnActionTree recentTable;

    private ActivityTreeTable queueTable;

    TimelinePanel pageView;

    PlaybackTimer contextMenu;

    /**
     * The favorites section assigns this field first and the history section then reassigns it, so
     * after construction it holds the history table's view model.
     */
    private TreeModelView treeModel;

    private EntryTreePanel logTable;

    private NavigableTreeTable filesTable;

    /**
     * Built only when the extended feature set is on; otherwise it stays null, as does its panel,
     * and no tab is added for it.
     */
    private ContextMenuTree mirrorTable;

    /**
     * Status toggle placed beside the tabs; its message is the text buildStatusText produces
     * during construction.
     */
    JButton toggleButton;

    /** frame duration in nanoseconds */
    private long frameIntervalNanos;

    /**
     * Singleton slot; it is set inside a lock on the class so that a second constructor call
     * fails.
     */
    private static MainFrame4 instance;

    /**
     * Indexed lookup table for captions, keys, layout constraints and tab titles; it is assigned
     * only when the static initializer finishes filling it.
     */
    private static final String[] strings;

    static {
        // Fills a table of 206 entries by reading the source in chunks. The first chunk length is
        // fixed, and each later length is read from the source character that follows the previous
        // chunk. Every chunk is transformed character by character and then interned and stored at
        // the next free index. After the first source is used up, the loop switches to a second
        // source with a different key and chunk length, and the table is published when that
        // source runs out.
        String[] decoded = new String[206];
        int index = 0;
        String source = "";
        int sourceLength = source.length();
        // The length of the first chunk only; every later length comes from source.charAt(pos)
        // after the previous chunk has been consumed.
        char chunkLength = 16;
        int pos = -1;
        decode:
        while (true) {
            // The key for the current pass. It is reset at the top of each outer iteration and
            // replaced when the loop switches to the second source.
            int startValue = 119;
            pos++;
            String chunk = source.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                int branch = state;
                int branchCopy = branch;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int k = 0;
                int end = charCount;
                char[] chars1 = chars;
                int start = startValue;
                // Chunks of one character or fewer skip the length check and go straight to the
                // transform branch.
                boolean more = (charCount > 1);
                while (true) {
                    if (more) {
                        int end2 = end;
                        char[] chars2 = chars1;
                        int index2 = start;
                        end = end2;
                        // While characters remain (k below the chunk length), control passes back
                        // to the transform branch, one character per round trip.
                        if (end2 > k) {
                            more = false;
                            continue;
                        }
                        String value = new String(chars1).intern();
                        int idx4 = end;
                        // Branch -1 (the default) works on the first source and, when that source
                        // ends, sets up the second source; branch 0 works on the second source and
                        // leaves the labelled loop when it ends.
                        switch (branch) {
                            case 0:
                                decoded[index++] = value;
                                if ((pos += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(pos);
                                    break;
                                }
                                // The only assignment of strings; it happens once, after the last
                                // chunk of the second source has been stored.
                                strings = decoded;
                                break decode;
                            default:
                                decoded[index++] = value;
                                if ((pos += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(pos);
                                    continue decode;
                                }
                                // Switches to the second source: pos goes back to -1 so that the
                                // following increment starts reading at index 0 with the new key.
                                source = "";
                                sourceLength = source.length();
                                chunkLength = 8;
                                pos = -1;
                                break;
                        }
                        startValue = 40;
                        pos++;
                        chunk = source.substring(pos, pos + chunkLength);
                        state = 0;
                        break;
                    } else {
                        int end2 = start;
                        char[] chars2 = chars1;
                        int index2 = k;
                        while (true) {
                            char[] chars3 = chars2;
                            int idx3 = index2;
                            int key = end2;
                            char ch = chars2[index2];
                            char mask;
                            // The mask cycles through seven values by character position k, and
                            // each character is combined by XOR with both the mask and the pass
                            // key before it is written back in place.
                            switch (k % 7) {
                                case 0: mask = 97; break;
                                case 1: mask = 102; break;
                                case 2: mask = 39; break;
                                case 3: mask = 96; break;
                                case 4: mask = 19; break;
                                case 5: mask = 51; break;
                                default: mask = 112; break;
                            }
                            chars3[idx3] = (char) (ch ^ (key ^ mask));
                            k++;
                            // A nonzero key ends the inner loop after one character so that the
                            // outer check can decide whether the chunk is complete.
                            if (start != 0) {
                                more = true;
                                break;
                            }
                            end2 = start;
                            chars2 = chars1;
                            index2 = start;
                        }
                    }
                }
            }
        }
        // Every static below reads the strings table, so these assignments must stay after the
        // filling loop.
        caption = strings[19];
        // Non-final; every later call to setUnitIncrement on the calendar and page scroll bars
        // reads the current value, which starts at 30 pixels.
        scrollUnitIncrement = 30;
        primaryFilter = new FileNameExtensionFilter(strings[26], strings[31]);
        combinedFilter = new FileNameExtensionFilter(strings[129], strings[53], strings[64]);
        secondaryFilter = new FileNameExtensionFilter(strings[17], strings[193]);
        tertiaryFilter = new FileNameExtensionFilter(strings[89], strings[174]);
        auxiliaryFilter = new FileNameExtensionFilter(strings[61], strings[62]);
        alternateFilter = new FileNameExtensionFilter(strings[11], strings[53]);

        // Default filter columns of the nodes table; a configured string replaces them in the
        // constructor.
        defaultColumns = new String[]{strings[96], strings[158]};
        // Default filter columns of every other table, shared by reference between all their
        // filter panels.
        fallbackColumns = new String[]{strings[72]};
    }

    // Accessors
    public CalendarView getMainView() {
        return mainView;
    }

    public AppContext3 getConfig() {
        return config;
    }

    public Session getController() {
        return controller;
    }
    public JScrollPane getMainScroll() { return mainScroll; }
    public HashMap<String, Integer> getTabIndexes() { return tabIndexes; }
    public PanelTreeTable getBookmarksTable() { return bookmarksTable; }
    public SelectableTreePanel getHistoryTable() { return historyTable; }
    public ColumnActionTree getRecentTable() { return recentTable; }

    public ActivityTreeTable getQueueTable() {
        return queueTable;
    }

    public TimelinePanel getPageView() {
        return pageView;
    }

    public PlaybackTimer getContextMenu() {
        return contextMenu;
    }

    public NavigableTreeTable getFilesTable() {
        return filesTable;
    }
    public ContextMenuTree getMirrorTable() { return mirrorTable; }
    public JTabbedPane getTabs() { return tabs; }

    public boolean isLoaded() {
        return loaded;
    }

    private void setFrameRate(float frameRate) {
        // Passes the rate through CollectionUtil.clamp with bounds 0.1 and 60, then turns frames
        // per second into nanoseconds per frame; for example, 30 gives 1/30 s, which is about
        // 33,333,333 ns.
        frameIntervalNanos = (long) ((1.0f / CollectionUtil.clamp(frameRate, 0.1f, 60.0f)) * 1_000_000_000.0f);
    }
    /**
     * Splits the mapped property text on the separator at strings[171] and returns the last piece.
     * A value with pieces a, b and c gives c, and a value with one piece gives that piece.
     */
    public String lookupLabel(String s) {
        if(propertyMap == null) return "";
        String[] pair = ((String)propertyMap.get(s)).replace("","").split(strings[171]);
        return pair[pair.length-1];
    }

    /**
     * Splits on the separator at strings[60] and joins every piece except the last with nothing
     * between them. Pieces a, b and c give "ab", and a single piece a gives "a", because the loop
     * adds nothing when there are fewer than three pieces.
     */
    public String lookupText(String s) {

        if(propertyMap == null) return "";
        String[] pair = ((String)propertyMap.get(s)).replace("","").split(strings[60]);
        String result = pair[0];
        int i = 1;
        boolean flag = true;
        while(true) {
            if(flag) {
                // The flag alternates so that each index is first checked against pair.length - 1
                // and then appended; the last piece is never appended.
                if(i < pair.length-1) {
                    flag = false;
                    continue;
                }
                result += "";
                return result;
            }
            result += "" + pair[i];
            flag = true;
            i++;
        }
    }

    /**
     * Returns null until the constructor has passed its singleton check; from then on it returns
     * that frame, even before the rest of the build has finished.
     */
    public static MainFrame4 getInstance() { return instance; }

    /**
     * Builds the frame; only one instance may exist.
     */
    public MainFrame4(AppContext4 appConfig, PropertyMap injectedPropertyMap) {
        // Runs the superclass setup first and then resets every field, so nothing set by the
        // superclass survives in these fields.
        super(appConfig);
        mainView = null;
        config = null;
        controller = null;
        alwaysOnTopBox = null;
        propertyMap = new PropertyMap();
        loaded = false;
        // Read before anything else is built; a non-null result bumps Counter2 by one as the very
        // last step of the constructor.
        int[] flags = Session.getFlags();
        tabIndexes = new HashMap<>();
        pageView = null;
        frameIntervalNanos = 16_666_667L;
        // The singleton is claimed before any table is built, so getInstance can return this frame
        // while its fields are still null, and any later construction attempt throws
        // IllegalStateException.
        synchronized (MainFrame4.class) {
            if (instance != null) throw new IllegalStateException(strings[59]);
            instance = this;
        }

        // Configure frame
        propertyMap = injectedPropertyMap;
        // The order matters: the Session needs the context, the context is then given the Session,
        // and both are registered before this frame subscribes to calendar events.
        config = appConfig;
        controller = new Session(config);
        config.attachSession(controller);
        AppContext4.getRegistry().register(controller);
        AppContext4.getRegistry().register(this);
        // The cast picks the CalendarEventListener role, since the frame also implements
        // ModelEventListener.
        controller.addListener((CalendarEventListener) this);
        // The calendar and page scroll panes take their first sizes from getWidth and getHeight,
        // so these bounds give them a 1000-pixel width.
        setBounds(0, 0, 1000, 1000);
        setTitle(strings[163]);
        URL iconUrl = ResourceLocator.resolveResource(strings[78]);
        setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
        // Closing disposes of this frame instead of exiting the JVM.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Thirty frames per second gives about 33,333,333 ns per frame, which the playback timer
        // later turns into a 33 ms delay.
        setFrameRate(30.0f);

        // Create nodes table
        Query2 node = controller.getNodeGroup();
        // Every table follows the same recipe. Its root comes from a controller model, its column
        // titles and flags come from AppConfig2, and prototypes and editors are parsed from the
        // titles. The result is wrapped in a TreeModelView watched by a TreeModelWatcher and
        // placed on a panel with a filter bar above a scroll pane.
        TreeNode3 rootNode = node.toTree();
        String[] tableTitles = AppConfig2.getNodeColumns();
        boolean readOnly = AppConfig2.isNodeReadOnly();
        int interval = AppConfig2.getNodeInterval();
        AppConfig2.getNodeMatchIndex();
        PropertyMap prototypes = TextParser.parsePrototypes(tableTitles);
        PropertyMap customEditors = TextParser.parseEditors(tableTitles);
        ArrayList itemTransforms = AppConfig2.getNodeItemTransforms();
        PropertyMap settings = AppConfig2.getDefaultSettings();
        // The TreeModelWatcher is attached before the table is built, so it also sees any change
        // the table makes to its model during construction.
        TreeModelView nodesTreeModel = new TreeModelView(rootNode, tableTitles);
        nodesTreeModel.addTreeModelListener(new TreeModelWatcher());
        ItemTreePanel nodesTable = new ItemTreePanel(node, nodesTreeModel, tableTitles,
                AppConfig2.getSourceProperties(), readOnly, interval, prototypes,
                customEditors, itemTransforms, settings);

        // A result of -1 means there is no match column. Otherwise that column gets a highlight
        // renderer, and any failure to reach the column is logged at debug level and leaves the
        // table usable with its default renderer.
        int idx = nodesTable.getMatchIndex();
        if (idx != -1) {
            HighlightRenderer rn = new HighlightRenderer(nodesTable);
            try {
                nodesTable.getColumnModel().getColumn(idx).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }

        // Binding the table to the controller is what makes later model changes reach this view.
        controller.bindView(nodesTable);
        // The nodes table reads its icon paths from its own two settings keys, while every later
        // table reuses the pair at strings[70] and strings[24]; each icon is scaled to 20 pixels.
        nodesTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[153]))), 20));
        nodesTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[191]))), 20));
        // Lets users sort by clicking a header. Row indexes seen by the view can then differ from
        // model indexes.
        nodesTable.setAutoCreateRowSorter(true);

        // The default columns are used unless the configuration has a value under this key, in
        // which case the configured string replaces them.
        String[] filterColumns = defaultColumns;
        String columnsStr = (String) AppConfig2.source.getValue(strings[166]);
        if (columnsStr != null) {
            filterColumns = columnsStr.split("");
        }
        OptionFilterPanel nodesFilterPanel = new OptionFilterPanel(config, filterColumns);
        nodesFilterPanel.attachTable(nodesTable);
        JPanel nodesPanel = new JPanel();
        nodesPanel.setLayout(new BorderLayout());
        // The two string keys are BorderLayout constraints that put the filter bar and the
        // scrolling table into separate regions; the nodes panel uses its own pair, and all later
        // panels share strings[13] and strings[183].
        nodesPanel.add(nodesFilterPanel, strings[95]);
        nodesPanel.add(new JScrollPane(nodesTable), strings[69]);

        // Create favorites table from spans
        SpanCollection spans = controller.getSpanCollection();
        // Unlike the nodes table, this one starts from fallbackColumns and passes null for the
        // item transforms and settings.
        TreeNode3 rootSpan = spans.buildResult();
        String[] columns = AppConfig2.getSpanColumns();
        boolean tableReadOnly = AppConfig2.isSpanReadOnly();
        int tableInterval = AppConfig2.getSpanInterval();
        AppConfig2.getSpanMatchIndex();
        PropertyMap prototypes2 = TextParser.parsePrototypes(columns);
        PropertyMap customEditors2 = TextParser.parseEditors(columns);
        AppConfig2.getSpanItemTransforms();
        AppConfig2.getDefaultSettings();
        // Assigned to the field rather than a local, so the history section below overwrites it.
        treeModel = new TreeModelView(rootSpan, columns);
        treeModel.addTreeModelListener(new TreeModelWatcher());
        favoritesTable = new ColumnTreePanel(spans, treeModel, columns,
                AppConfig2.getSourceProperties(), tableReadOnly, tableInterval, prototypes2,
                customEditors2, null, null);
        int idx2 = favoritesTable.getMatchIndex();
        if (idx2 != -1) {
            HighlightRenderer rn = new HighlightRenderer(favoritesTable);
            try {
                favoritesTable.getColumnModel().getColumn(idx2).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }

        controller.bindView(favoritesTable);
        favoritesTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        favoritesTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        favoritesTable.setAutoCreateRowSorter(true);

        String[] filterColumns2 = fallbackColumns;
        String columnsStr2 = (String) AppConfig2.source.getValue(strings[12]);
        if (columnsStr2 != null) {
            filterColumns2 = columnsStr2.split("");
        }
        OptionFilterPanel favoritesFilterPanel = new OptionFilterPanel(config, filterColumns2);
        favoritesFilterPanel.attachTable(favoritesTable);
        JPanel favoritesPanel = new JPanel();
        favoritesPanel.setLayout(new BorderLayout());
        favoritesPanel.add(favoritesFilterPanel, strings[13]);
        favoritesPanel.add(new JScrollPane(favoritesTable), strings[183]);

        // Create history table from records
        RecordGroup record = controller.getRecordGroup();
        // Same recipe as favorites, with null transforms and settings and the shared icon keys.
        TreeNode3 rootRecord = record.toTree();
        String[] recordTableTitles = AppConfig2.getRecordColumns();
        boolean recordReadOnly = AppConfig2.isRecordReadOnly();
        int recordInterval = AppConfig2.getRecordInterval();
        AppConfig2.getRecordMatchIndex();
        PropertyMap recordPrototypes = TextParser.parsePrototypes(recordTableTitles);
        PropertyMap recordCustomEditors = TextParser.parseEditors(recordTableTitles);
        AppConfig2.getSpanItemTransforms();
        AppConfig2.getDefaultSettings();
        treeModel = new TreeModelView(rootRecord, recordTableTitles);
        treeModel.addTreeModelListener(new TreeModelWatcher());
        historyTable = new SelectableTreePanel(record, treeModel, recordTableTitles,
                AppConfig2.getSourceProperties(), recordReadOnly, recordInterval, recordPrototypes,
                recordCustomEditors, null, null);

        int idx3 = historyTable.getMatchIndex();
        if (idx3 != -1) {
            HighlightRenderer rn = new HighlightRenderer(historyTable);
            try {
                historyTable.getColumnModel().getColumn(idx3).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        controller.bindView(historyTable);
        historyTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        historyTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        historyTable.setAutoCreateRowSorter(true);

        String[] filterColumns3 = fallbackColumns;
        String columnsStr3 = (String) AppConfig2.source.getValue(strings[3]);
        if (columnsStr3 != null) {
            filterColumns3 = columnsStr3.split("");
        }
        OptionFilterPanel historyFilterPanel = new OptionFilterPanel(config, filterColumns3);
        historyFilterPanel.attachTable(historyTable);
        JPanel historyPanel = new JPanel();
        historyPanel.setLayout(new BorderLayout());
        historyPanel.add(historyFilterPanel, strings[13]);
        historyPanel.add(new JScrollPane(historyTable), strings[183]);

        // Create bookmarks table
        TreeModel2 treePanel = controller.getPanelModel();
        // The model is bound before its document is built here, and it is linked to the finished
        // table through setTable instead of bindView.
        controller.bindView(treePanel);
        TreeNode3 rootPanel = treePanel.buildDocument();
        String[] panelTitles = AppConfig2.getPanelColumns();
        boolean panelReadOnly = AppConfig2.isPanelReadOnly();
        int panelInterval = AppConfig2.getPanelInterval();
        AppConfig2.getPanelMatchIndex();
        PropertyMap panelPrototypes = TextParser.parsePrototypes(panelTitles);
        PropertyMap panelCustomEditors = TextParser.parseEditors(panelTitles);
        ArrayList panelItemTransforms = AppConfig2.getPanelItemTransforms();
        AppConfig2.getDefaultSettings();
        TreeModelView panelTreeModel = new TreeModelView(rootPanel, panelTitles);
        panelTreeModel.addTreeModelListener(new TreeModelWatcher());
        bookmarksTable = new PanelTreeTable(treePanel, panelTreeModel, panelTitles,
                AppConfig2.getSourceProperties(), panelReadOnly, panelInterval, panelPrototypes,
                panelCustomEditors, panelItemTransforms, null);

        int idx4 = bookmarksTable.getMatchIndex();
        if (idx4 != -1) {
            HighlightRenderer rn = new HighlightRenderer(bookmarksTable);
            try {
                bookmarksTable.getColumnModel().getColumn(idx4).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        // Links the model to its finished table; this has to follow the table's construction.
        treePanel.setTable(bookmarksTable);
        bookmarksTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        bookmarksTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        bookmarksTable.setAutoCreateRowSorter(true);

        String[] filterColumns4 = fallbackColumns;
        String columnsStr4 = (String) AppConfig2.source.getValue(strings[32]);
        if (columnsStr4 != null) {
            filterColumns4 = columnsStr4.split("");
        }
        OptionFilterPanel bookmarksFilterPanel = new OptionFilterPanel(config, filterColumns4);
        bookmarksFilterPanel.attachTable(bookmarksTable);
        JPanel bookmarksPanel = new JPanel();
        bookmarksPanel.setLayout(new BorderLayout());
        bookmarksPanel.add(bookmarksFilterPanel, strings[13]);
        bookmarksPanel.add(new JScrollPane(bookmarksTable), strings[183]);

        // Create recent files table
        TreeModel tModel = controller.getRecentModel();
        // This model is bound first and later gets the table as a tree listener, rather than
        // through setTable.
        controller.bindView(tModel);
        TreeNode3 tRoot = tModel.createSnapshot();
        String[] tTitles = AppConfig2.getRecentColumns();
        boolean tReadOnly = AppConfig2.isRecentReadOnly();
        int tInterval = AppConfig2.getRecentInterval();
        AppConfig2.getRecentMatchIndex();
        PropertyMap tPrototypes = TextParser.parsePrototypes(tTitles);
        PropertyMap tCustomEditors = TextParser.parseEditors(tTitles);
        ArrayList tItemTransforms = AppConfig2.getRecentItemTransforms();
        // The only table besides nodes, files and mirrors that is given a settings map of its own.
        PropertyMap tSettings = AppConfig2.getRecentSettings();
        TreeModelView recentTreeModel = new TreeModelView(tRoot, tTitles);
        recentTreeModel.addTreeModelListener(new TreeModelWatcher());
        recentTable = new ColumnActionTree(tModel, recentTreeModel, tTitles,
                AppConfig2.getSourceProperties(), tReadOnly, tInterval, tPrototypes,
                tCustomEditors, tItemTransforms, tSettings);

        int idx5 = recentTable.getMatchIndex();
        if (idx5 != -1) {
            HighlightRenderer rn = new HighlightRenderer(recentTable);
            try {
                recentTable.getColumnModel().getColumn(idx5).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        // Registers the table for this model's change events after the match column has been set
        // up.
        tModel.addTreeListener(recentTable);
        recentTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        recentTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        recentTable.setAutoCreateRowSorter(true);

        String[] filterColumns5 = fallbackColumns;
        String columnsStr5 = (String) AppConfig2.source.getValue(strings[195]);
        if (columnsStr5 != null) {
            filterColumns5 = columnsStr5.split("");
        }
        OptionFilterPanel recentFilterPanel = new OptionFilterPanel(config, filterColumns5);
        recentFilterPanel.attachTable(recentTable);
        JPanel recentPanel = new JPanel();
        recentPanel.setLayout(new BorderLayout());
        recentPanel.add(recentFilterPanel, strings[13]);
        recentPanel.add(new JScrollPane(recentTable), strings[183]);

        // Create queue table
        TaskOutline projectTree = controller.getProjectTree();
        // Bound before its root is read; the finished table is attached through setTable further
        // down.
        controller.bindView(projectTree);
        TreeNode3 projectRoot = projectTree.getRoot();
        String[] queueTitles = AppConfig2.getQueueColumns();
        boolean queueReadOnly = AppConfig2.isQueueReadOnly();
        int queueInterval = AppConfig2.getQueueInterval();
        AppConfig2.getQueueMatchIndex();
        PropertyMap queuePrototypes = TextParser.parsePrototypes(queueTitles);
        PropertyMap queueCustomEditors = TextParser.parseEditors(queueTitles);
        ArrayList queueItemTransforms = AppConfig2.getQueueItemTransforms();
        AppConfig2.getDefaultSettings();
        TreeModelView queueTreeModel = new TreeModelView(projectRoot, queueTitles);
        queueTreeModel.addTreeModelListener(new TreeModelWatcher());
        queueTable = new ActivityTreeTable(projectTree, queueTreeModel, queueTitles,
                AppConfig2.getSourceProperties(), queueReadOnly, queueInterval, queuePrototypes,
                queueCustomEditors, queueItemTransforms, null);

        int idx6 = queueTable.getMatchIndex();
        if (idx6 != -1) {
            HighlightRenderer rn = new HighlightRenderer(queueTable);
            try {
                queueTable.getColumnModel().getColumn(idx6).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }

        // Links the project tree to its table once the highlight renderer is in place.
        projectTree.setTable(queueTable);
        queueTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        queueTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        queueTable.setAutoCreateRowSorter(true);

        String[] filterColumns6 = fallbackColumns;
        String columnsStr6 = (String) AppConfig2.source.getValue(strings[85]);
        if (columnsStr6 != null) {
            filterColumns6 = columnsStr6.split("");
        }
        OptionFilterPanel queueFilterPanel = new OptionFilterPanel(config, filterColumns6);
        queueFilterPanel.attachTable(queueTable);
        JPanel queuePanel = new JPanel();
        queuePanel.setLayout(new BorderLayout());
        queuePanel.add(queueFilterPanel, strings[13]);
        queuePanel.add(new JScrollPane(queueTable), strings[183]);

        // Create log table
        PageTreeModel pageTreeModel = controller.getPageTreeModel();
        // Bound before its outline is read; the log table is then added as a listener on the
        // model.
        controller.bindView(pageTreeModel);
        TreeNode3 pageRoot = pageTreeModel.getOutline();
        String[] pageTitles = AppConfig2.getPageColumns();
        boolean pageReadOnly = AppConfig2.isPageReadOnly();
        int pageInterval = AppConfig2.getPageInterval();
        AppConfig2.getPageMatchIndex();
        PropertyMap pagePrototypes = TextParser.parsePrototypes(pageTitles);
        PropertyMap pageCustomEditors = TextParser.parseEditors(pageTitles);
        ArrayList pageItemTransforms = AppConfig2.getPageItemTransforms();
        AppConfig2.getDefaultSettings();
        TreeModelView pageTreeView = new TreeModelView(pageRoot, pageTitles);
        pageTreeView.addTreeModelListener(new TreeModelWatcher());
        logTable = new EntryTreePanel(pageTreeModel, pageTreeView, pageTitles,
                AppConfig2.getSourceProperties(), pageReadOnly, pageInterval, pagePrototypes,
                pageCustomEditors, pageItemTransforms, null);

        int idx7 = logTable.getMatchIndex();
        if (idx7 != -1) {
            HighlightRenderer rn = new HighlightRenderer(logTable);
            try {
                logTable.getColumnModel().getColumn(idx7).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        pageTreeModel.addListener(logTable);
        // Installs on ItemShape a provider that builds a four-entry menu: Properties, Add, Export
        // and Delete. Each entry casts the input's provider to ItemShape and calls
        // NotebookActions, passing this frame or, for Add, the controller.
        ItemShape.setMenuProvider(input -> java.util.List.of(
                new MenuItem(new LocalizedMessage(null, "Properties"), true, null, () -> NotebookActions.openPropertiesDialog(this, (ItemShape) input.getProvider())),
                new MenuItem(new LocalizedMessage(null, "Add"), true, null, () -> NotebookActions.openNewPageDialog(controller, (ItemShape) input.getProvider())),
                new MenuItem(new LocalizedMessage(null, "Export"), true, null, () -> NotebookActions.exportPage(this, (ItemShape) input.getProvider())),
                new MenuItem(new LocalizedMessage(null, "Delete"), true, null, () -> NotebookActions.confirmDeletePage(this, (ItemShape) input.getProvider()))));
        logTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        logTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        logTable.setAutoCreateRowSorter(true);

        String[] filterColumns7 = fallbackColumns;
        String columnsStr7 = (String) AppConfig2.source.getValue(strings[84]);
        if (columnsStr7 != null) {
            filterColumns7 = columnsStr7.split("");
        }
        OptionFilterPanel pageFilterPanel = new OptionFilterPanel(config, filterColumns7);
        pageFilterPanel.attachTable(logTable);
        JPanel pagePanel = new JPanel();
        pagePanel.setLayout(new BorderLayout());
        pagePanel.add(pageFilterPanel, strings[13]);
        pagePanel.add(new JScrollPane(logTable), strings[183]);

        // Create files table
        Registry3 registry = new Registry3(controller::getObjects);
        // The registry gets a method reference to controller.getObjects rather than a list, and it
        // is bound to the controller like the other models.
        controller.bindView(registry);
        TreeNode3 registryRoot = registry.getRoot();
        String[] registryTitles = AppConfig2.getRegistryColumns();
        AppConfig2.isRegistryReadOnly();
        int registryInterval = AppConfig2.getRegistryInterval();
        AppConfig2.getRegistryMatchIndex();
        PropertyMap registryPrototypes = TextParser.parsePrototypes(registryTitles);
        PropertyMap registryCustomEditors = TextParser.parseEditors(registryTitles);
        ArrayList registryItemTransforms = AppConfig2.getRegistryItemTransforms();
        PropertyMap registrySettings = AppConfig2.getRegistrySettings();
        TreeModelView registryTreeModel = new TreeModelView(registryRoot, registryTitles);
        registryTreeModel.addTreeModelListener(new TreeModelWatcher());
        // Receives pageReadOnly from the log section, and the result of isRegistryReadOnly above
        // is not passed in.
        filesTable = new NavigableTreeTable(registry, registryTreeModel, registryTitles,
                AppConfig2.getSourceProperties(), pageReadOnly, registryInterval, registryPrototypes,
                registryCustomEditors, registryItemTransforms, registrySettings);

        int idx8 = filesTable.getMatchIndex();
        if (idx8 != -1) {
            HighlightRenderer rn = new HighlightRenderer(filesTable);
            try {
                filesTable.getColumnModel().getColumn(idx8).setCellRenderer(rn);
            } catch (Exception e) {
                Log.logger.debug(Log.format(e));
            }
        }
        // Links the registry to its table after the renderer step, as the other setTable models
        // do.
        registry.setTable(filesTable);
        filesTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
        filesTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
        filesTable.setAutoCreateRowSorter(true);

        // The only table that scrolls horizontally, so wide rows scroll instead of being squeezed.
        filesTable.setHorizontalScrollEnabled(true);

        String[] filterColumns9 = fallbackColumns;
        String columnsStr9 = (String) AppConfig2.source.getValue(strings[154]);
        if (columnsStr9 != null) {
            filterColumns9 = columnsStr9.split("");
        }
        OptionFilterPanel filesFilterPanel = new OptionFilterPanel(config, filterColumns9);
        filesFilterPanel.attachTable(filesTable);
        JPanel filesPanel = new JPanel();
        filesPanel.setLayout(new BorderLayout());
        filesPanel.add(filesFilterPanel, strings[13]);
        filesPanel.add(new JScrollPane(filesTable), strings[183]);

        // Create mirrors table
        JPanel mirrorsPanel = null;
        // Only the extended feature set builds this table; otherwise mirrorsPanel stays null, and
        // the tab code below adds it under the same flag.
        if (FeatureFlags.isExtended()) {
            TreeModel3 treeModel3 = controller.getMirrorModel();
            controller.bindView(treeModel3);
            TreeNode3 mirrorTreeRoot = treeModel3.snapshot();
            String[] mirrorTreeTitles = AppConfig2.getMirrorColumns();
            AppConfig2.isMirrorReadOnly();
            int mirrorTreeInterval = AppConfig2.getMirrorInterval();
            AppConfig2.getMirrorMatchIndex();
            PropertyMap mirrorTreePrototypes = TextParser.parsePrototypes(mirrorTreeTitles);
            PropertyMap mirrorTreeCustomEditors = TextParser.parseEditors(mirrorTreeTitles);
            // Takes its item transforms from the registry getter, while its columns, interval and
            // settings come from the mirror getters.
            ArrayList mirrorTreeItemTransforms = AppConfig2.getRegistryItemTransforms();
            PropertyMap mirrorTreeSettings = AppConfig2.getMirrorSettings();
            TreeModelView mirrorTreeModel = new TreeModelView(mirrorTreeRoot, mirrorTreeTitles);
            mirrorTreeModel.addTreeModelListener(new TreeModelWatcher());
            mirrorTable = new ContextMenuTree(treeModel3, mirrorTreeModel, mirrorTreeTitles,
                    AppConfig2.getSourceProperties(), pageReadOnly, mirrorTreeInterval, mirrorTreePrototypes,
                    mirrorTreeCustomEditors, mirrorTreeItemTransforms, mirrorTreeSettings);

            int idx9 = mirrorTable.getMatchIndex();
            if (idx9 != -1) {
                HighlightRenderer rn = new HighlightRenderer(mirrorTable);
                try {
                    mirrorTable.getColumnModel().getColumn(idx9).setCellRenderer(rn);
                } catch (Exception e) {
                    Log.logger.debug(Log.format(e));
                }
            }

            treeModel3.setTable(mirrorTable);
            mirrorTable.setExpandedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[70]))), 20));
            mirrorTable.setCollapsedIcon(Painter.scaleIcon(ResourceLocator.resolveResource((String) (config.getSettings().getValue(strings[24]))), 20));
            mirrorTable.setAutoCreateRowSorter(true);

            String[] filterColumns10 = fallbackColumns;
            String columnsStr10 = (String) AppConfig2.source.getValue(strings[97]);
            if (columnsStr10 != null) {
                filterColumns10 = columnsStr10.split("");
            }
            OptionFilterPanel mirrorsFilterPanel = new OptionFilterPanel(config, filterColumns10);
            mirrorsFilterPanel.attachTable(mirrorTable);
            mirrorsPanel = new JPanel();
            mirrorsPanel.setLayout(new BorderLayout());
            mirrorsPanel.add(mirrorsFilterPanel, strings[13]);
            mirrorsPanel.add(new JScrollPane(mirrorTable), strings[183]);
        }

        // Create calendar panel
        mainView = new CalendarView(this);
        // Holds the calendar scroll pane and the play toolbar, with their places given by
        // MigLayout constraints from the strings table.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout("", strings[112], strings[146]));

        // Create scroll panel
        mainScroll = new JScrollPane(mainView);
        // With no horizontal scroll bar the calendar always fits the width, and the vertical bar
        // stays visible so the width does not jump as the content grows.
        mainScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mainScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // The view is handed its scroll pane before it is measured or sized.
        mainView.setScrollPane(mainScroll);
        mainView.getContentHeight();
        // With the bounds set above this is 1000 by 1000, and it also becomes the view's initial
        // preferred size further down.
        Dimension bounds = new Dimension(getWidth(), getHeight());
        mainScroll.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);
        mainScroll.setSize(bounds);
        buttonPanel.add(mainScroll, strings[181]);

        // Create play button
        JToolBar ptb = new JToolBar();
        ptb.setFloatable(false);
        final JButton b = new JButton(strings[168]);
        // Flips the controller between active and inactive and relabels the button to match. It
        // then recomputes the layout from CalendarView's shared metrics and resizes the view to
        // its new content height, so the scroll range follows the content.
        b.addActionListener(e -> {
            if (controller.isActive()) {
                controller.setActive(false);
                b.setText(strings[119]);
            } else {
                controller.setActive(true);
                b.setText(strings[175]);
            }
            controller.refreshLayout(
                    CalendarView.headerHeight,
                    CalendarView.gridTop,
                    CalendarView.headerWidth,
                    CalendarView.eventSpacing,
                    CalendarView.eventHeight,
                    CalendarView.eventFontSize
            );

            // Measured after refreshLayout, so the height reflects the new active state.
            int contentHeight = mainView.getContentHeight();
            Dimension contentSize = new Dimension(getWidth(), contentHeight);
            mainView.setPreferredSize(contentSize);
            this.repaint();
        });
        ptb.add(b);
        buttonPanel.add(ptb, strings[4]);

        // Sets the starting preferred size before any event resizes the view.
        mainView.setPreferredSize(bounds);

        // Create page panel
        pageView = null;
        // The view state is cleared before the TimelinePanel is built, so the panel starts from no
        // state.
        controller.setViewState((ViewState) null);
        pageView = new TimelinePanel(this, null);
        JScrollPane pageScroll = new JScrollPane(pageView);
        pageScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pageScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pageView.setScrollPane(pageScroll);
        // The page view's height comes from its own content, and its width comes from the frame.
        int pagesPx = pageView.getContentHeight();
        bounds = new Dimension(getWidth(), pagesPx);
        pageScroll.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);
        pageView.setPreferredSize(bounds);

        // Built here so that the propertyMap lookups used for labels are already in place.
        JToolBar mainToolBar = createToolBar();

        JPanel controlsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The FlowLayout given to the constructor is replaced at once by this MigLayout.
        controlsPanel.setLayout(new MigLayout("", strings[194], strings[50]));

        // Add the panels to a tabbed pane
        tabs = new JTabbedPane();
        // Counts tabs in the order they are added, so each value stored in tabIndexes is the tab's
        // position. With only the standard set on, calendar is 0, nodes 1, history 2, bookmarks 3,
        // queue 4, files 5, log 6, recent 7 and favorites 8.
        int i = 0;
        // The calendar, nodes, history, bookmarks and queue tabs appear only with the standard
        // feature set; files, log, recent and favorites are always added.
        if (FeatureFlags.isStandard()) {
            tabs.addTab(strings[87], null, buttonPanel, strings[49]);
            tabIndexes.put(strings[87], i++);
        }
        if (FeatureFlags.isStandard()) {
            tabs.addTab(strings[6], null, nodesPanel, strings[139]);
            tabIndexes.put(strings[6], i++);
        }
        if (FeatureFlags.isStandard()) {
            tabs.addTab(strings[20], null, historyPanel, strings[9]);
            tabIndexes.put(strings[20], i++);
            tabs.addTab(strings[27], null, bookmarksPanel, strings[43]);
            tabIndexes.put(strings[27], i++);
            tabs.addTab(strings[121], null, queuePanel, strings[137]);
            tabIndexes.put(strings[121], i++);
        }
        tabs.addTab(strings[156], null, filesPanel, strings[39]);
        tabIndexes.put(strings[156], i++);
        if (FeatureFlags.isExtended()) {
            // The title and the tabIndexes key here come from different entries of the strings
            // table.
            tabs.addTab(strings[161], null, mirrorsPanel, strings[34]);
            tabIndexes.put(strings[107], i++);
        }
        tabs.addTab(strings[16], null, pagePanel, strings[172]);
        tabIndexes.put(strings[16], i++);
        tabs.addTab(strings[176], null, recentPanel, strings[33]);
        tabIndexes.put(strings[176], i++);
        if (FeatureFlags.isExtended()) {
            tabs.addTab(strings[25], null, pageScroll, strings[77]);
            tabIndexes.put(strings[25], i++);
        }
        tabs.addTab(strings[136], null, favoritesPanel, strings[23]);
        tabIndexes.put(strings[136], i++);

        // Listens for tab changes on this frame's behalf; it is added after every tab so that
        // building the tabs does not trigger it.
        tabs.addChangeListener(new TooltipUpdater(this));

        // Add the tabbed pane to the controls panel
        controlsPanel.add(tabs, strings[144]);

        // Add a toggle button
        String toggleLabel = strings[157];
        // The status text is computed once here, from the tab selected at construction time.
        LocalizedMessage statusMessage = new LocalizedMessage(null, buildStatusText());
        // Uses the same label for all four label slots and a size of 32; it starts unselected.
        toggleButton = ButtonFactory.createButton(
                null, toggleLabel, toggleLabel,
                toggleLabel, toggleLabel,
                strings[42], null,
                new StatusToggleAction(this, ""),
                statusMessage,
                32
        );
        toggleButton.setSelected(false);
        controlsPanel.add(toggleButton, strings[162]);

        // Create playback timer
        Map<String, String> labels = new HashMap<>();
        // Keys and lookup keys differ in some rows, so a label can be stored under a key other
        // than the one it was looked up by.
        labels.put(strings[108], lookupLabel(strings[108]));
        labels.put(strings[138], lookupLabel(strings[28]));
        labels.put(strings[51], lookupLabel(strings[80]));
        labels.put(strings[131], lookupLabel(strings[29]));
        labels.put(strings[115], lookupLabel(strings[189]));
        labels.put(strings[160], lookupLabel(strings[160]));

        Map<String, String> tooltips = new HashMap<>();
        tooltips.put(strings[108], lookupText(strings[108]));
        tooltips.put(strings[28], lookupText(strings[28]));
        tooltips.put(strings[80], lookupText(strings[80]));
        tooltips.put(strings[29], lookupText(strings[29]));
        tooltips.put(strings[189], lookupText(strings[189]));
        tooltips.put(strings[160], lookupText(strings[160]));

        // Converts nanoseconds to milliseconds by integer division; at 30 fps, 33,333,333 /
        // 1,000,000 gives 33 ms.
        long initialDelay = frameIntervalNanos / 1_000_000L;
        contextMenu = new PlaybackTimer(initialDelay, labels, tooltips);
        // The timer's range comes from the controller's tracks and their earliest and latest times
        // as they stand at construction.
        contextMenu.updateBounds(controller.getTracks(), controller.getMinTime(), controller.getMaxTime());
        // The calendar and page views both listen to the timer, and both exist by this point.
        contextMenu.addListener(getMainView());
        contextMenu.addListener(getPageView());
        // The application is attached only when Registry2 already holds an app context.
        if (Registry2.getInstance().getAppContext() != null) {
            Application app = Application.getInstance();
            contextMenu.attachApplication(app);
        }
        contextMenu.attachDialog(TransformListDialog.getInstance());

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        // Uses the Container.add(String, Component) form, in which the string is the BorderLayout
        // region name.
        contentPanel.add(strings[13], mainToolBar);
        contentPanel.add(strings[183], controlsPanel);
        setContentPane(contentPanel);

        tabs.getSelectedIndex();

        // The preferred height is fixed at 4000 pixels, and the width follows the current frame
        // width.
        setPreferredSize(new Dimension(getWidth(), 4_000));
        setFocusable(true);
        requestFocusInWindow();

        // The counter is bumped only after the frame has been fully built.
        if (flags != null) Counter2.setCount(Counter2.getCount() + 1);
    }
    /**
     * Starts with a base text, appends a block of parts chosen by which tab is selected, and ends
     * with a closing pair. Each branch first checks that a key exists in tabIndexes and then
     * compares the selected index with the position stored under a tab title. Only the first
     * branch that matches adds its block, and if none match, only the opening and closing parts
     * are returned.
     */
    final String buildStatusText() {

        String mainStr = strings[99];
        String cuePrefix = strings[93];
        String labelStr = cuePrefix + strings[98];
        // The main text is placed between two wrapper strings only when it is non-null.
        if (mainStr != null) labelStr += strings[128] + mainStr + strings[150];

        // The entry at strings[201] ends each small group of parts in every branch, acting as a
        // separator between items.
        if(tabIndexes.containsKey(strings[204]) &&  tabs.getSelectedIndex() == tabIndexes.get(strings[87])) {
                labelStr += strings[142];
                labelStr += strings[177];
                labelStr += strings[103];
                labelStr += strings[202];
                labelStr += strings[187];
                labelStr += strings[68];
                labelStr += strings[201];
                labelStr += strings[5];
                labelStr += strings[185];
                labelStr += strings[68];
                labelStr += strings[201];
                labelStr += strings[86];
                labelStr += strings[88];
                labelStr += strings[30];
                labelStr += strings[201];
                labelStr += strings[36];
                labelStr += strings[179];
                labelStr += strings[201];
                labelStr += strings[57];
                labelStr += strings[126];
                labelStr += strings[90];
                labelStr += strings[201];
        }
        else if(tabIndexes.containsKey(strings[0]) && tabs.getSelectedIndex() == tabIndexes.get(strings[25])) {
                labelStr += strings[58];
                labelStr += strings[68];
                labelStr += strings[201];
                labelStr += strings[44];
                labelStr += strings[198];
                labelStr += strings[68];
                labelStr += strings[201];
                labelStr += strings[141];
                labelStr += strings[159];
                labelStr += strings[66];
                labelStr += strings[201];
                labelStr += strings[149];
                labelStr += strings[113];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[92]) && tabs.getSelectedIndex() == tabIndexes.get(strings[6])) {
                labelStr += strings[75];
                labelStr += strings[37];
                labelStr += strings[201];
                labelStr += strings[152];
                labelStr += strings[67];
                labelStr += strings[201];
        } else if (tabIndexes.containsKey(strings[109]) && tabs.getSelectedIndex() == tabIndexes.get(strings[136])) {
                labelStr += strings[122];
                labelStr += strings[125];
                labelStr += strings[201];
                labelStr += strings[186];
                labelStr += strings[118];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[123]) && tabs.getSelectedIndex() == tabIndexes.get(strings[20])) {
                labelStr += strings[188];
                labelStr += strings[54];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[21]) && tabs.getSelectedIndex() == tabIndexes.get(strings[27])) {
                labelStr += strings[46];
                labelStr += strings[104];
                labelStr += strings[201];
                labelStr += strings[117];
                labelStr += strings[199];
                labelStr += strings[201];
                labelStr += strings[140];
                labelStr += strings[111];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[56]) && tabs.getSelectedIndex() == tabIndexes.get(strings[121])) {
                labelStr += strings[105];
                labelStr += strings[52];
                labelStr += strings[201];
                labelStr += strings[73];
                labelStr += strings[47];
                labelStr += strings[201];
                labelStr += strings[63];
                labelStr += strings[15];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[190]) && tabs.getSelectedIndex() == tabIndexes.get(strings[176])) {
                labelStr += strings[91];
                labelStr += strings[22];
                labelStr += strings[201];
                labelStr += strings[164];
                labelStr += strings[184];
                labelStr += strings[201];
                labelStr += strings[132];
                labelStr += strings[205];
                labelStr += strings[201];
                labelStr += strings[38];
                labelStr += strings[148];
                labelStr += strings[201];
                labelStr += strings[41];
                labelStr += strings[45];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[178]) && tabs.getSelectedIndex() == tabIndexes.get(strings[16])) {
                labelStr += strings[196];
                labelStr += strings[120];
                labelStr += strings[201];
        } else if(tabIndexes.containsKey(strings[100]) && tabs.getSelectedIndex() == tabIndexes.get(strings[156])) {
                labelStr += strings[10];
                labelStr += strings[165];
                labelStr += strings[201];
        }
        // The closing parts are appended on every path, whichever branch ran.
        labelStr += strings[83];
        labelStr += strings[155];

        return labelStr;
    }



    /**
     * builds the toolbar with the always-on-top toggle and the action buttons
     */
    private JToolBar createToolBar() {
        // The toolbar cannot float. The always-on-top radio and a disabled filler come first,
        // followed by action buttons gated by feature flags, the two save actions, and the buttons
        // that are always present.
        JToolBar mainToolBar = new JToolBar(JToolBar.HORIZONTAL);
        mainToolBar.setFloatable(false);
        MainFrame4 mn = this;
        LocalizedMessage topMessage = new LocalizedMessage(strings[180]);
        alwaysOnTopBox = ButtonFactory.createRadioButton(null, strings[102], strings[65], strings[71], strings[169], strings[173], null, new AlwaysOnTopAction(this, "", mn), topMessage, 32);
        // Starts selected if the frame is already always on top, so the toggle matches the window
        // state.
        alwaysOnTopBox.setSelected(mn.isAlwaysOnTop());
        mainToolBar.add(alwaysOnTopBox);
        // Disabled and empty, it only adds space after the radio.
        JButton filler = ButtonFactory.createButton(LocalizedMessage.DEFAULT, "", "", "", "", "", "", null, null, 32);
        filler.setEnabled(false);
        mainToolBar.add(filler);

        // Buttons checked with isStandard need the standard set, while those checked with
        // !isSimple appear in every mode except simple.
        if (FeatureFlags.isStandard()) {
            String label = lookupLabel(strings[133]);
            String text = lookupText(strings[130]);
            LocalizedMessage message = new LocalizedMessage(strings[40]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new PanelAction(this, "", mn), message, 32));
        }
        if (!FeatureFlags.isSimple()) {
            String label = lookupLabel(strings[55]);
            String text = lookupText(strings[76]);
            LocalizedMessage message = new LocalizedMessage(strings[1]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new ToolAction(this, "", mn), message, 32));
        }
        if (FeatureFlags.isStandard()) {
            String label = lookupLabel(strings[35]);
            String text = lookupText(strings[143]);
            LocalizedMessage message = new LocalizedMessage(strings[200]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new ViewAction(this, "", mn), message, 32));
        }
        if (FeatureFlags.isStandard()) {
            String label = lookupLabel(strings[145]);
            String text = lookupText(strings[48]);
            LocalizedMessage message = new LocalizedMessage(strings[7]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new OptionsAction(this, "", mn), message, 32));
        }
        if (!FeatureFlags.isSimple()) {
            String label = lookupLabel(strings[94]);
            String text = lookupText(strings[192]);
            LocalizedMessage message = new LocalizedMessage(strings[106]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new ExtrasAction(this, "", mn), message, 32));
        }

        if (FeatureFlags.isStandard()) {
            String label = lookupLabel(strings[79]);
            String text = lookupText(strings[160]);
            LocalizedMessage message = new LocalizedMessage(strings[151]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new DatePickAction(this, ""), message, 32));
            String label2 = lookupLabel(strings[18]);
            String text2 = lookupText(strings[116]);
            LocalizedMessage message2 = new LocalizedMessage(strings[197]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label2, label2, label2, label2, text2, null, new OpenFilesAction(this, "", mn), message2, 32));
        }
        if (FeatureFlags.isExtended()) {
            String label = lookupLabel(strings[116]);
            String text = lookupText(strings[116]);
            LocalizedMessage message = new LocalizedMessage(strings[8]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new LoadFileAction(this, "", mn), message, 32));
            String label2 = lookupLabel(strings[116]);
            String text2 = lookupText(strings[116]);
            LocalizedMessage message2 = new LocalizedMessage(strings[134]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label2, label2, label2, label2, text2, null, new OpenFileAction2(this, "", mn), message2, 32));
        }
        // These two are added as actions with fixed English names rather than built through
        // ButtonFactory.
        mainToolBar.add(new SaveDataAction(this, "Save tasks", mn));
        mainToolBar.add(new SaveListAction(this, "Save records", mn));

        // The dialog, validate and reset buttons are added whatever the feature flags say; only
        // the apply button between them depends on !isSimple.
        String dialogLabel = lookupLabel(strings[2]);
        String dialogText = lookupText(strings[127]);
        LocalizedMessage dialogMessage = new LocalizedMessage(strings[170]);
        mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, dialogLabel, dialogLabel, dialogLabel, dialogLabel, dialogText, null, new ShowDialogAction(this, ""), dialogMessage, 32));
        String validateLabel = lookupLabel(strings[124]);
        String validateText = lookupText(strings[182]);
        LocalizedMessage validateMessage = new LocalizedMessage(strings[203]);
        mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, validateLabel, validateLabel, validateLabel, validateLabel, validateText, null, new ValidateOpenAction(this, ""), validateMessage, 32));
        if (!FeatureFlags.isSimple()) {
            String label = lookupLabel(strings[135]);
            String text = lookupText(strings[110]);
            LocalizedMessage message = new LocalizedMessage(strings[167]);
            mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, label, label, label, label, text, null, new ApplyAction(this, "", mn), message, 32));
        }
        String resetLabel = lookupLabel(strings[14]);
        String resetText = lookupText(strings[108]);
        LocalizedMessage resetMessage = new LocalizedMessage(strings[81]);
        mainToolBar.add(ButtonFactory.createButton(LocalizedMessage.DEFAULT, resetLabel, resetLabel, resetLabel, resetLabel, resetText, null, new ResetViewAction(this, ""), resetMessage, 32));
        return mainToolBar;
    }

    /**
     * helper to construct a JButton with label, tooltip, and action listener
     */
    private static JButton createButton(String label, String toolTip, ActionListener listener) {
        // Creates a button with its text, tooltip and one action listener, in that order.
        JButton button = new JButton(label);
        button.setToolTipText(toolTip);
        button.addActionListener(listener);
        return button;
    }

    /**
     * applies a text filter to the controller and refreshes the layout
     */
    private boolean applyFilter(String filterText) {
        // The controller applies the filter first. The layout is refreshed only once the calendar
        // view exists, and the return value is the controller's own result, whether or not a
        // refresh ran.
        boolean applied = controller.setTextFilter(filterText);
        if (mainView != null) {
            controller.refreshLayout(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
        }
        return applied;
    }

    /**
     * Looks for the data file (name at strings[82]) in the configured project directory. A missing
     * file is logged at debug level and gives false. If the file opens, the result is true, while
     * the field loaded holds what controller.load reported, so the two can differ.
     */
    public boolean loadFile(@NonNull AppConfig appConfig) {
        Path dataFilePath = Paths.get(appConfig.getProjectDir().toString(), strings[82]);
        File dataFile = dataFilePath.toFile();
        if (!dataFile.exists()) {
            Log.logger.debug(strings[101] + dataFile.getAbsolutePath());
            return false;
        }
        // The try-with-resources block closes the file stream on every path, including when load
        // throws.
        try (FileInputStream fis = new FileInputStream(dataFilePath.toFile())) {
            CountingDataInputStream cfis = new CountingDataInputStream(fis);
            // Loading only happens once the calendar view exists; before that, the file is opened
            // and closed and true is still returned.
            if (mainView != null) {
                AlertButton dialog = AlertButton.getInstance();
                AlertButton.notifyStatus(new LocalizedMessage(strings[74]), true);
                // The status notice is shown before the controller reads the stream, and the
                // layout is then refreshed so the view reflects the new data.
                loaded = controller.load(cfis, null);
                controller.refreshLayout(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
            }
            return true;
        } catch (Exception e) {
            Log.logger.error(strings[114] + Log.format(e));
            return false;
        }
    }

    /**
     * Copies the controller's current date and time into the calendar view's date and then resizes
     * the view to its content height. Unlike onEventB, it has no fallback when the controller
     * returns null.
     */
    @Override
    public void onEventA(CalendarEvent event) {
        Calendar tempCal = controller.getCurrentCalendar();
        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
        int minute = tempCal.get(Calendar.MINUTE);
        int second = tempCal.get(Calendar.SECOND);
        int year = tempCal.get(Calendar.YEAR);
        int month = tempCal.get(Calendar.MONTH);
        int day = tempCal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based and set expects a zero-based month, so the value is passed
        // through unchanged.
        mainView.getCurrentDate().set(year, month, day, hour, minute, second);
        int marginPx = mainView.getContentHeight();
        Dimension bounds = new Dimension(getWidth(), marginPx);
        // The unit increment is applied again so that any change to the static value takes effect.
        mainScroll.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);
        mainView.setPreferredSize(bounds);
        // Revalidating lets the scroll pane pick up the new preferred height.
        mainView.revalidate();
    }

    /**
     * Among the listener methods, only onEventA, onEventB and onItemSelected do anything; this one
     * and the other empty handlers ignore their events.
     */
    @Override
    public void onEventC(CalendarEvent event) {

    }

    @Override
    public void onEventD(CalendarEvent event) {

    }

    @Override
    public void onEventF(CalendarEvent event) {

    }

    @Override
    public void onEventG(CalendarEvent event) {

    }

    @Override
    public void onEventH(CalendarEvent event) {

    }

    @Override
    public void onEventV(CalendarEvent event) {

    }

    @Override
    public void onEventW(CalendarEvent event) {

    }

    /**
     * Same sync as onEventA, except that a null calendar from the controller falls back to the
     * current system date and time.
     */
    @Override
    public void onEventB(CalendarEvent event) {
        Calendar tempCal = controller.getCurrentCalendar();
        if (tempCal == null) tempCal = Calendar.getInstance();
        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
        int minute = tempCal.get(Calendar.MINUTE);
        int second = tempCal.get(Calendar.SECOND);
        int year = tempCal.get(Calendar.YEAR);
        int month = tempCal.get(Calendar.MONTH);
        int day = tempCal.get(Calendar.DATE);
        mainView.getCurrentDate().set(year, month, day, hour, minute, second);

        int marginPx = mainView.getContentHeight();
        Dimension bounds = new Dimension(getWidth(), marginPx);
        mainScroll.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);
        mainView.setPreferredSize(bounds);
        mainView.revalidate();
    }

    @Override
    public void onEventI(CalendarEvent event) {

    }

    @Override
    public void onEventJ(CalendarEvent event) {

    }

    @Override
    public void onEventL(CalendarEvent event) {

    }

    @Override
    public void onEventM(CalendarEvent event) {

    }

    @Override
    public void onEventN(CalendarEvent event) {

    }

    @Override
    public void onEventO(CalendarEvent event) {

    }

    @Override
    public void onEventK(CalendarEvent event) {

    }

    @Override
    public void onEventE(CalendarEvent event) {

    }

    @Override
    public void onEventP(CalendarEvent event) {

    }

    @Override
    public void onEventQ(CalendarEvent event) {

    }

    @Override
    public void onEventR(CalendarEvent event) {

    }

    @Override
    public void onEventS(CalendarEvent event) {

    }

    @Override
    public void onEventT(CalendarEvent event) {

    }

    @Override
    public void onEventU(CalendarEvent event) {

    }

    @Override
    public void onError(ErrorEvent e) {

    }

    @Override
    public void onErrorCleared(ChangeEvent2 event) {

    }

    @Override
    public void onItemAdded(Bundle e) {

    }

    @Override
    public void onChanged(ChangeEvent2 event) {

    }

    /**
     * Reads the AppConfig stored under the key at strings[147]. A missing entry does nothing;
     * otherwise it loads that config's data file and ignores the result.
     */
    @Override
    public void onItemSelected(Bundle bundle) {
        AppConfig config = (AppConfig)bundle.get(strings[147]);
        if(config == null) return;
        loadFile(config);
    }

    @Override
    public void onItemRemoved(ChangeEvent2 event) {

    }

    /** Tells the registered views that the item changed (it was moved or its properties were applied). */
    public static void notifyItemChanged(Item3 item) {
        Registry2.getInstance().notifyChanged(item);
    }

    /**
     * Does nothing if there is no AppContext2 instance. An Item5 is selected and then opened only
     * if the context has a current item afterward. An Element4 is passed to Registry2 for
     * selection only if a current item exists, and items of any other type are ignored.
     */
    public static void dispatchEvent(Item3 e) {
        AppContext2 mc = AppContext2.getInstance();
        if(mc == null) return;
        Object item = e;
        if(item instanceof Item5) {
            // The item is cast to ActiveTarget for selection and to Item5 for opening, so an Item5
            // must also be an ActiveTarget.
            mc.select((ActiveTarget) item);
            if(mc.getCurrentItem() == null) return;
            mc.open((Item5) item, null, null);
        } else {
            if(!(item instanceof Element4)) return;
            if(mc.getCurrentItem() == null) return;
            Registry2.getInstance().select(item);
        }
    }

}
