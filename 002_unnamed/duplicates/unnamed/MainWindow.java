/*
 * Builds one tool window next to a host frame and drives analysis from its toolbar. The
 * constructor loads a node tree from the action runner and wraps it in a filterable tree table
 * under a search panel. It stores both, with related parts, in GameSettings.fallback, then adds a
 * toolbar. From the toolbar the user can toggle always-on-top, start a background directory scan
 * with the Analysis controller, import one file in debug mode, open the report, and set two sizes
 * kept in ItemNode2. Window settings sit in static fields shared by the class, and all text comes
 * from a table the static initializer unpacks first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Serves as a key filter that passes only navigation keys while keysEnabled is set, and as a
 * Supplier that returns its frame.
 */
public class MainWindow implements KeyFilter, Supplier<JFrame>
{
    private JFrame frame;
    private AppContext3 host;
    
    private Analysis controller;
    /**
     * Controls both accepts and isActive2: while false, accepts refuses every key and isActive2
     * returns true. The constructor sets it to false.
     */
    boolean keysEnabled;

    private JToolBar toolBar;

    // Toggle for keeping the window on top.
    JRadioButton modeButton;

    /**
     * Follows the toolbar check box. createToolBar resets it to false on each build, and the scan
     * task reads it when the background scan starts.
     */
    private boolean checkedState;

    /**
     * Starting folder for both file choosers. Only a valid directory pick in chooseDirectory
     * changes it, so importFile never moves it.
     */
    private static File lastDirectory;
    static boolean alwaysOnTop;

    /**
     * Applied after pack, so it replaces the packed preferred size. The static initializer sets it
     * to 1000 by 800.
     */
    static Dimension windowSize;
    
    private static final String[] defaultNames;
    
    /**
     * Created on first use by start and then reused, so later start calls show the same window
     * instead of building another.
     */
    private static MainWindow instance;

    /**
     * Filled by the static initializer. Every label, key and resource id in this class is read
     * from it by index, so the indexes must match the table's layout.
     */
    private static final String[] strings;
  
    public AppContext3 getHost() {
        return this.host;
    }
    
    /**
     * Only the first call's host is used. Later calls ignore their argument and just show the
     * existing window again.
     */
    public static void start(final AppContext2 host) {
        if (MainWindow.instance == null) {
            MainWindow.instance = new MainWindow(host);
        }
        MainWindow.instance.show();
    }
    
    private MainWindow(final AppContext2 mainFrame) {
        this.host = null;
        this.keysEnabled = false;
        this.modeButton = null;
        final Material3 appContext = Registry2.currentContext();
        final ActionRunner commandRunner = appContext.getActionRunner();
        appContext.getTypeRegistry();
        appContext.getWorker();
        final JFrame parent = mainFrame.getFrame();
        this.frame = new MainJFrame(this);
        // Until this assignment getHost returns null, including during the MainJFrame construction
        // above.
        this.host = (AppContext3)mainFrame;
        this.frame.addWindowFocusListener(new WindowFocusTracker(this));
        this.controller = new Analysis(this.host, appContext);
        // Renders the same resource as square images from 10 to 20 pixels in steps of 2, giving
        // six sizes. Swing then picks the best fit for each place the window icon appears.
        final URL iconUrl = ResourceLocator.resolveResource(strings[44]);
        final List<Image> icons = new ArrayList<Image>();
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 10));
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 12));
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 14));
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 16));
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 18));
        icons.add(SvgRenderer.renderUrlSquare(iconUrl, 20));
        this.frame.setIconImages(icons);
        final String tagIcon = LocalizedMessage.format(strings[19], new Object[0]);
        final String itemIcon = strings[107];
        final ModelTreeSync treeModel = commandRunner.getTreeSync();
        // Nodes are collected before the selection is read, and that selection becomes the root of
        // the tree model below.
        treeModel.collectNodes(true);
        final TnWrapper rootNode = treeModel.getSelection();
        final String[] configText = GameSettings.getEntries();
        final boolean useParentSource = GameSettings.isActive();
        final int expectedRowHeight = GameSettings.getThreadCount();
        GameSettings.getLabel();
        final PropertyMap headerClasses = TextParser.parseConfigMap(configText);
        final PropertyMap columnWidths = TextParser.parseConfig(configText);
        final List<Integer> dimensions = GameSettings.getChildren();
        final PropertyMap fallback = GameSettings.getFallbackSource();
        final TreeModelView model = new TreeModelView(rootNode, configText);
        model.addTreeModelListener(new TreeListener());
        final FilterableTreeTable table = new FilterableTreeTable(treeModel, model, GameSettings.source, useParentSource, expectedRowHeight, headerClasses, columnWidths, dimensions, fallback);
        Registry2.registry().register(table);
        AppContext4.instance().register(table);
        table.applyOptions(this.host.getTableOptions());
        table.setAutoCreateRowSorter(true);
        table.setHorizontalScrollEnabled(true);
        table.expandAll();
        // Defaults to the one-element defaultNames. When GameSettings names a source, split("")
        // turns it into one element per character, for example "ab" gives {"a","b"}.
        String[] langParts = MainWindow.defaultNames;
        String secondarySource = GameSettings.getSourceName();
        if (secondarySource != null) {
            langParts = secondarySource.split("");
        }
        final OptionFilterPanel tagSearch = new OptionFilterPanel(this.host, langParts);
        tagSearch.bind(table);
        final JPanel center = new JPanel(new BorderLayout());
        center.add(tagSearch, strings[70]);
        center.add(new JScrollPane(table), strings[77]);
        // The tree sync, table, center panel and two texts go into a new map under table keys.
        // That map replaces GameSettings.fallback on every construction.
        final PropertyMap g = new PropertyMap();
        g.put(strings[64], treeModel);
        g.put(strings[76], table);
        g.put(strings[61], center);
        g.put(strings[94], tagIcon);
        g.put(strings[72], itemIcon);
        GameSettings.fallback = g;
        treeModel.notifyNode(null);
        final JToolBar toolBar = this.createToolBar();
        // Runs only while the controller has no report yet. It disables toolbar entries by
        // matching their component name.
        if (this.controller.getReport() == null) {
            final Component[] components = toolBar.getComponents();
            final int length = components.length;
            int j = 0;
            while (j < length) {
                final Component c = components[j];
                if (c.getName() == strings[9]) {
                    c.setEnabled(false);
                }
                ++j;
            }
        }
        // The toolBar field is not set here; only rebuildToolBar assigns it, and chooseDirectory's
        // completion step reads that field.
        this.frame.getContentPane().add(strings[51], toolBar);
        this.frame.getContentPane().add(strings[87], center);
        this.frame.setTitle(LocalizedMessage.format(strings[35], new Object[0]));
        // 2 is JFrame's DISPOSE_ON_CLOSE. instance still holds this object, so start can make the
        // frame visible again.
        this.frame.setDefaultCloseOperation(2);
        this.frame.pack();
        // setSize after pack replaces the packed size with windowSize. The window is then centered
        // relative to the host frame.
        this.frame.setSize(MainWindow.windowSize);
        this.frame.setLocationRelativeTo(parent);
        this.frame.setAlwaysOnTop(MainWindow.alwaysOnTop);
        this.frame.toFront();
    }
    
    /**
     * Swaps in a freshly built toolbar at the same content-pane position. Any state not kept in
     * statics starts over, including checkedState, which goes back to false.
     */
    final void rebuildToolBar() {
        if (this.toolBar != null) {
            this.frame.getContentPane().remove(this.toolBar);
        }
        this.toolBar = this.createToolBar();
        this.frame.getContentPane().add(strings[51], this.toolBar);
    }
    
    public void show() {
        this.frame.setVisible(true);
        this.frame.revalidate();
        this.frame.repaint();
    }
    
    /**
     * Each call builds a new horizontal, non-floating toolbar and points modeButton at the new
     * toggle. Icon size falls back to 32 when AppContext reports zero or less.
     */
    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar(0);
        toolBar.setFloatable(false);
        final String icon = strings[102];
        final String labelString = null;
        int scaledSize = AppContext.getIconSize();
        if (scaledSize <= 0) {
            scaledSize = 32;
        }
        this.modeButton = ButtonFactory.createToggle(LocalizedMessage.EMPTY, strings[53], strings[75], strings[56], strings[104], icon, labelString, new ToggleAlwaysOnTopAction(this, ""), new LocalizedMessage(strings[28]), scaledSize);
        this.modeButton.setSelected(MainWindow.alwaysOnTop);
        toolBar.add(this.modeButton);
        toolBar.add(this.createSeparator());
        toolBar.add(ButtonFactory.createButton(null, strings[23], strings[108], strings[34], strings[86], icon, labelString, ButtonFactory.action(this::chooseDirectory), new LocalizedMessage(strings[39]), scaledSize));
        // The single-file import button is added only if debug mode is on when the toolbar is
        // built.
        if (DebugMode.isEnabled()) {
            toolBar.add(ButtonFactory.createButton(null, strings[23], strings[108], strings[34], strings[86], icon, labelString, ButtonFactory.action(this::importFile), new LocalizedMessage(strings[85]), scaledSize));
        }
        toolBar.add(this.createSeparator());
        final JButton datButton = ButtonFactory.createButton(null, strings[58], strings[71], strings[68], strings[59], icon, labelString, ButtonFactory.action(() -> new ReportDialog(this.frame, this.controller).show()), new LocalizedMessage(strings[78]), scaledSize);
        datButton.setName(strings[41]);
        // Starts enabled only if the controller already holds a report. After a scan,
        // chooseDirectory enables it by matching its name.
        datButton.setEnabled(this.controller.getReport() != null);
        toolBar.add(datButton);
        this.checkedState = false;
        final JCheckBox condition = new JCheckBox(strings[46]);
        condition.addActionListener(e -> {
            this.checkedState = condition.isSelected();
            return;
        });
        toolBar.add(condition);
        toolBar.add(Box.createHorizontalGlue());
        final double savedWidth = ItemNode2.getSavedWidth();
        // Width runs from 1 to 10 in steps of 1 and starts at the saved width. A saved value
        // outside that range makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException. Each change goes to applySecondSpinner as text.
        final SpinnerNumberModel xModel = new SpinnerNumberModel(savedWidth, 1.0, 10.0, 1.0);
        final JSpinner xSpinner = new JSpinner(xModel);
        xModel.addChangeListener(e -> this.applySecondSpinner(xModel.getValue().toString()));
        toolBar.add(new JLabel(strings[38]));
        xSpinner.setMaximumSize(new Dimension(150, 25));
        toolBar.add(xSpinner);
        final double savedHeight = ItemNode2.getSavedHeight();
        // Height works the same way over a range of 1 to 20. A saved height outside that range
        // also makes the model constructor throw.
        final SpinnerNumberModel yModel = new SpinnerNumberModel(savedHeight, 1.0, 20.0, 1.0);
        final JSpinner ySpinner = new JSpinner(yModel);
        yModel.addChangeListener(e -> this.applyFirstSpinner(yModel.getValue().toString()));
        toolBar.add(new JLabel(strings[11]));
        ySpinner.setMaximumSize(new Dimension(150, 25));
        toolBar.add(ySpinner);
        final String zComponent = strings[42];
        final String x = strings[8];
        final String y = strings[8];
        final String z = strings[8];
        final String iconID = strings[37];
        // Passes null where the other buttons pass an action.
        toolBar.add(ButtonFactory.createButton(LocalizedMessage.EMPTY, zComponent, x, y, z, icon, labelString, null, new LocalizedMessage(iconID), scaledSize));
        return toolBar;
    }
    
    /**
     * Receives the height spinner's Double as text, such as "3.0", and parses it back before
     * storing it. A parse failure is logged and the saved height stays as it was.
     */
    private void applyFirstSpinner(final String valueStr) {
        try {
            final double newHeight = Double.parseDouble(valueStr);
            ItemNode2.setSavedHeight(newHeight);
        }
        catch (NumberFormatException e) {
            Log.LOGGER.error(strings[36] + valueStr + strings[63]);
        }
    }
    
    /**
     * Does the same for the width spinner. On a parse failure the saved width stays unchanged and
     * only an error is logged.
     */
    private void applySecondSpinner(final String valueStr) {
        try {
            final double newWidth = Double.parseDouble(valueStr);
            ItemNode2.setSavedWidth(newWidth);
        }
        catch (NumberFormatException e) {
            Log.LOGGER.error(strings[12] + valueStr + strings[80]);
        }
    }
    
    /**
     * Each separator adds a fixed 30 by 10 gap between toolbar groups.
     */
    private JToolBar.Separator createSeparator() {
        return new JToolBar.Separator(new Dimension(30, 10));
    }
    
    /**
     * The codes are KeyEvent's VK_UP (38), VK_DOWN (40), VK_LEFT (37), VK_RIGHT (39), VK_HOME (36)
     * and VK_END (35). Any other key is refused, and so is every key while keysEnabled is false.
     */
    @Override
    public boolean accepts(final KeyEvent e) {
        if (!this.keysEnabled) {
            return false;
        }
        switch (e.getKeyCode()) {
            case 38:
            case 40:
            case 37:
            case 39:
            case 36:
            case 35: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Returns true exactly when accepts refuses every key, because both depend only on
     * keysEnabled.
     */
    @Override
    public boolean isActive2() {
        return !this.keysEnabled;
    }
    
    @Override
    public JFrame get() {
        return this.frame;
    }
    
    /**
     * Lets the user pick one file and reads it into FileReader2 entries. The controller then
     * collects items per Category2 and applies each category to one new layer. Skipped and failed
     * counts are logged, and one change event is fired at the end.
     */
    private void importFile() {
        final FileChooserDialog2 fileChooser = new FileChooserDialog2(MainWindow.lastDirectory);
        fileChooser.setDialogTitle(strings[47]);
        fileChooser.setFileSelectionMode(0);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(strings[81], strings[50], strings[109]));
        if (fileChooser.showDialog(this.frame, strings[83]) == 0) {
            final Material3 appContext = Registry2.currentContext();
            final File file = fileChooser.getSelectedFile();
            // Stops quietly when nothing usable was picked, so no layer is created and nothing is
            // logged.
            if (file == null || !file.isFile() || !file.exists()) {
                return;
            }
            final List<FileReader2> xmls = FileReader2.readAll(file.toPath());
            if (!CollectionUtil.isEmpty((Collection)xmls)) {
                final Map<Category2, List<Item2>> itemMap = new HashMap<Category2, List<Item2>>();
                final Layer2 operation = this.createOperation(appContext);
                final List<String> failed = new ArrayList<String>();
                int skipped = 0;
                // Null entries count as skipped, and entries that collect rejects are recorded by
                // name as failures. Neither stops the import; both are only logged afterwards.
                for (final FileReader2 xml : xmls) {
                    if (xml == null) {
                        ++skipped;
                    }
                    else if (!this.controller.collect(xml, appContext, itemMap)) {
                        failed.add(xml.getName());
                    }
                }
                Category2[] values;
                // apply is called for every Category2 value, including categories with nothing
                // collected, where entries is null.
                for (int length = (values = Category2.values()).length, i = 0; i < length; ++i) {
                    final Category2 category = values[i];
                    final List<Item2> entries = itemMap.get(category);
                    this.controller.apply(category, operation, entries);
                }
                if (skipped > 0) {
                    Log.LOGGER.warn(new StringBuilder(String.valueOf(skipped)).append(strings[48]).toString());
                }
                final int failures = failed.size();
                if (failures > 0) {
                    Log.LOGGER.warn(String.valueOf(failures) + strings[99]);
                    // Only the first five failed names are joined. For example, 8 failures log
                    // those five names and a remaining count of 8 - 5 = 3.
                    final String summary = failed.stream().limit(5L).collect(Collectors.joining(strings[52]));
                    if (failures > 5) {
                        Log.LOGGER.warn(CollectionUtil.format(strings[62], summary, failures - 5));
                    }
                    else {
                        Log.LOGGER.warn(strings[106] + summary + "");
                    }
                }
                Log.LOGGER.info(strings[24] + file.toString());
                // After all categories are applied, a single STRUCTURE_MODIFIED event goes to the
                // layer's owner rather than one per item.
                operation.getOwner().fireChange(ChangeType.STRUCTURE_MODIFIED, operation, false, null);
            }
            else {
                Log.LOGGER.error(CollectionUtil.format(strings[88], file));
            }
        }
    }
    
    /**
     * Only an approved directory pick goes on. It is saved in lastDirectory, a new layer is
     * created, and a progress card is added to the host's alert button while the scan runs.
     */
    private void chooseDirectory() {
        final FileChooserDialog2 fileChooser = new FileChooserDialog2(MainWindow.lastDirectory);
        fileChooser.setDialogTitle(strings[89]);
        fileChooser.setFileSelectionMode(1);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showDialog(this.frame, strings[6]) == 0) {
            final File root = fileChooser.getSelectedFile();
            if (root == null || !root.isDirectory()) {
                return;
            }
            final Material3 appContext = Registry2.currentContext();
            appContext.getTypeRegistry();
            appContext.getWorker();
            MainWindow.lastDirectory = root;
            final Layer2 operation = this.createOperation(appContext);
            final AlertButton alerter = (AlertButton)this.host.getAlertButton();
            final ProgressCard progressCard = new ProgressCard(alerter);
            progressCard.setTitle(LocalizedMessage.format(strings[95], new Object[0]));
            // Each progress value that scan passes back updates the card's bar and refreshes its
            // message.
            final Consumer<Float> progressCallback = progress -> {
                progressCard.setProgress(progress);
                progressCard.setMessage(LocalizedMessage.format(strings[30], new Object[0]));
                return;
            };
            if (this.controller != null) {
                alerter.addCard(progressCard);
                progressCard.display();
                // runAsync runs scan on the common ForkJoinPool. The next stage starts only if
                // scan completes normally: it opens the report dialog, updates the report with
                // matched, unmatched and scanned results, enables the report button and removes
                // the card. If scan throws, that stage is skipped and the card stays.
                CompletableFuture.runAsync(() -> this.controller.scan(root, operation, this.checkedState, progressCallback)).thenApplyAsync(unused -> {
                    new ReportDialog(this.frame, this.controller).show();
                    this.controller.getReport().update(this.controller.getMatched(), this.controller.getUnmatched(), this.controller.getScanned());
                    final Component[] components = this.toolBar.getComponents();
                    final int length = components.length;
                    int j = 0;
                    while (j < length) {
                        final Component c = components[j];
                        // Separators, labels and glue carry no name.
                        if (strings[41].equals(c.getName()) && !c.isEnabled()) {
                            c.setEnabled(true);
                        }
                        ++j;
                    }
                    progressCard.setMessage(LocalizedMessage.format(strings[79], new Object[0]));
                    alerter.removeCard(progressCard);
                    return true;
                });
            }
        }
    }
    
    /**
     * Each call creates a new TagElements element through the action runner, with 0 and that
     * type's config table, and returns its layer. As a result, every import and every scan writes
     * into its own layer.
     */
    private Layer2 createOperation(final Material3 appContext) {
        final ElementType3 tagListType = ElementType3.TagElements;
        final PropertyMap dummyGroup = ConfigTable.forType(tagListType);
        return appContext.getActionRunner().create(tagListType.getKey(), tagListType.getLabel(), 0L, dummyGroup).getLayer();
    }
    
    /**
     * Builds the about text by appending table strings, size texts taken from settings, and icon
     * descriptions in a fixed order. nl, lineStart and sep are reused as spacers, so the append
     * order defines the text's layout.
     */
    public String getAboutText() {
        final String nl = strings[69];
        final String lineStart = strings[55];
        final String sep = lineStart + strings[73];
        String tags2 = strings[22] + strings[3];
        tags2 = tags2 + strings[74];
        tags2 = tags2 + strings[43];
        tags2 = tags2 + strings[92];
        tags2 = tags2 + strings[110];
        tags2 = tags2 + strings[18];
        tags2 = tags2 + strings[60];
        tags2 = tags2 + strings[15] + nl + strings[90];
        tags2 = tags2 + strings[26];
        tags2 = tags2 + strings[66];
        tags2 = tags2 + strings[98];
        tags2 = tags2 + sep;
        tags2 = tags2 + strings[101];
        // Each size text is formatted once and inserted in two places further down.
        final String itemWidthText = String.format(strings[49], GameSettings.getMinScale());
        final String tagWidthText = String.format(strings[103], GameSettings.getMaxWidth());
        final String tables = describe(strings[2]);
        tags2 = tags2 + strings[5] + tables + strings[25] + lineStart;
        tags2 += strings[20];
        tags2 = tags2 + strings[21] + tagWidthText + strings[111];
        tags2 += sep;
        final String tagList = describe(strings[13]);
        tags2 = tags2 + strings[17] + tagList + strings[40] + lineStart;
        tags2 = tags2 + strings[4] + itemWidthText + strings[14] + tagWidthText + strings[45];
        tags2 += strings[1];
        tags2 += sep;
        final String rules = describe(strings[65]);
        tags2 = tags2 + strings[17] + rules + strings[40] + lineStart;
        tags2 = tags2 + strings[57] + itemWidthText + strings[7];
        tags2 += sep;
        tags2 += strings[16];
        tags2 += strings[33];
        tags2 += strings[96];
        tags2 += strings[97];
        tags2 += strings[29];
        tags2 += sep;
        tags2 += strings[32];
        final String items = describe(strings[67]);
        tags2 = tags2 + strings[17] + items + strings[40] + lineStart;
        tags2 += strings[31];
        tags2 += sep;
        final String mcRoot = describe(strings[105]);
        tags2 = tags2 + strings[17] + mcRoot + strings[40] + lineStart;
        tags2 += strings[82];
        tags2 += sep;
        tags2 += strings[33];
        tags2 += strings[33];
        tags2 += strings[96];
        tags2 += strings[97];
        tags2 += strings[27];
        tags2 += strings[33];
        tags2 += strings[91];
        tags2 += sep;
        tags2 += strings[93];
        tags2 += strings[100];
        return tags2;
    }
    
    /**
     * Looks up a file name in GameSettings.source by id, loads it as a 32-pixel icon and returns
     * the icon's description with one table substring replaced. If there is no description, the id
     * is logged and an empty string is returned, so the about text still builds.
     */
    private String describe(final String id) {
        String desc = null;
        final String fn = (String)GameSettings.source.get(id);
        final ImageIcon fileSrc = ImageIcons.loadIcon("", fn, 32);
        desc = fileSrc.getDescription();
        if (desc != null) {
            desc = desc.replace(strings[54], strings[84]);
        }
        else {
            Log.LOGGER.error(strings[10] + id);
            desc = "";
        }
        return desc;
    }

    /**
     * XORs each char with key XOR a mask chosen by position modulo 7. For example, position 9
     * gives 9 % 7 = 2 and uses the third mask, the same one as position 2. The result is interned,
     * so equal table strings are the same object.
     */
    private static String decodePart(final String part, final int key) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = 54;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        } while (++index < chars.length);
        return new String(chars).intern();
    }
    
    static {
        // Unpack the encoded string table; after the first part, each part is preceded by its length.
        final String[] table = new String[112];
        // pos starts one before the data so the pre-increment skips a length char. After the first
        // block runs out, a second block with its own starting length and key is read once, and
        // then the loop ends.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 'I';
        int pos = -1;
        int key = 58;
        boolean lastBlock = false;
        while (true) {
            ++pos;
            table[count++] = decodePart(packed.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            pos = -1;
            key = 8;
        }
        // The remaining statics are set after strings is assigned, so defaultNames can safely read
        // strings[0].
        strings = table;
        lastDirectory = null;
        alwaysOnTop = false;
        windowSize = new Dimension(1000, 800);
        defaultNames = new String[] { strings[0] };
    }
}
