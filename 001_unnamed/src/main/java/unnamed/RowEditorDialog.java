package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class RowEditorDialog extends JDialog
        implements KeyFilter, ActionProvider, Painter, @NonNull DocumentListener2, ChangeEventListener, NodeListener2 {
    private static final String[] strings;

    static {
        // Decodes the packed string table
        String[] decoded = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
        outer:
        while (true) {
            int key = 120;
            String part = packed.substring(++pos, pos + partLength);
            boolean secondBlock = false;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 62;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 5;
                            break;
                        case 5:
                            mask = 110;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if (secondBlock) {
                    if ((pos += partLength) >= packedLength) {
                        break outer;
                    }
                    partLength = packed.charAt(pos);
                } else {
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    partLength = '+';
                    pos = -1;
                }
                key = 49;
                part = packed.substring(++pos, pos + partLength);
                secondBlock = true;
            }
        }
        strings = decoded;
    }

    private static RowEditorDialog instance;
    private static final long serialVersionUID = 1L;
    private boolean visible = false;
    private DefaultTableModel tableModel;
    private static final String[] columnNames = {
            LocalizedString.format(strings[53]), LocalizedString.format(strings[31]), LocalizedString.format(strings[2])
    };
    private JTable table;
    private JScrollPane scrollPane;
    private final Map<ActiveModel, Bond> entriesByKey = new HashMap<>();
    private ActiveModel target;
    PathModel currentTable;
    private List<PathModel> tables = new ArrayList<>();
    private boolean hasChanges = false;
    private boolean showAll = true;
    private JButton applyButton;
    private JButton runButton;
    private Object[][] rowData;
    private transient ActionListener escapeAction = event -> confirmClose();
    private List<Joint> savedRows;
    private JLabel statusLabel;
    private JPanel buttonPanel;
    int checkColumn = 2;
    private static final String fontName = strings[51];
    private static final String buttonName = strings[55];
    private static final String comboBoxName = strings[9];
    private static final String enableName = strings[39];

    public RowEditorDialog(Window window) {
        super(window, Dialog.ModalityType.APPLICATION_MODAL);

        setLocationRelativeTo(window);
        setModal(false);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowCloser();
        registerEscape();
        AppContext3.getContext().addOverlay((Painter) this);
        registerListeners();
    }

    public static RowEditorDialog getInstance() {
        return (instance == null) ? instance = new RowEditorDialog(AppContext3.getContext().getFrame()) : instance;
    }

    public static void show(@Nullable2 ActiveModel model) {
        MainFrame main = MainFrame.getInstance();
        if (main == null) {
            JOptionPane.showMessageDialog(AppContext3.getContext().getFrame(), LocalizedString.format(strings[36]),
                    LocalizedString.format(strings[37]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        RowEditorDialog dialog = getInstance();
        if (dialog.isShowing()) {
            PlaybackTimer status = main.getStatusBar();
            if (status.getWindow().isShowing()) {
                status.fireSequenceChanged();
                status.getWindow().dispose();
            }
            dialog.confirmClose();
        }

        boolean show = model != null;
        if (show) {
            dialog.buildContent(model);
        } else {
            Logs.LOGGER.error(strings[46]);
        }
    }

    private void setTarget(ActiveModel model) {
        if (target != null) {
            target.setSelected(false);
        }
        target = model;
        if (target != null) {
            target.setSelected(true);
        }
        if (target instanceof FileNode fileNode) {
            fileNode.setVisibleEverywhere(true, true);
            fileNode.activate();
        }
    }

    private void buildContent(@NonNull ActiveModel model) {
        setTitle(LocalizedString.format(strings[23]));
        JPanel contentPanel = new JPanel(new BorderLayout());
        MigLayoutConfig layoutConfig = new MigLayoutConfig(strings[18], strings[30], strings[41]);
        JPanel form = new JPanel(layoutConfig.createLayout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        setTarget(model);
        this.currentTable = null;
        for (PathModel table : tables) {
            ActiveModel element = table.getElement();
            if (this.target.equals(element)) {
                currentTable = table;
                break;
            }
        }
        if (this.currentTable == null) {
            this.currentTable = new PathModel();
            currentTable.addSegment(new Joint());
            currentTable.setElement(this.target);
            currentTable.setProject(this.target.getConfig());
            tables.add(currentTable);
        }

        rowData = toRows(this.currentTable);
        this.tableModel = createModel(rowData);
        table = new JTable(tableModel);

        tableModel.addTableModelListener(event -> {
            int row = event.getFirstRow();
            int col = event.getColumn();

            if (col == checkColumn) {
                Boolean checked = (Boolean) this.tableModel.getValueAt(row, col);
                Joint seg = this.currentTable.getSegment(row);

                if (seg != null) {
                    seg.setShortestPath(checked.booleanValue());
                    AppContext3.getContext().refresh();
                }
            }
        });
        this.table.getSelectionModel().addListSelectionListener(event -> AppContext3.getContext().refresh());

        createApplyButton();
        addLabel(form, strings[26]);
        List<ActiveModel> elements = new ArrayList<>();
        elements.add(model);
        addPartCombo(form, strings[6], elements);
        addRunButton(form, strings[1]);
        configureTable(table, form, strings[14]);
        addNewRowButton(form, strings[32]);
        addToggle(form, strings[7]);
        addStatusLabel();

        buttonPanel.add(applyButton);
        TitledBorder border = SwingStyles.createNamedBorder(strings[40], Color.GRAY, 2, new Font(fontName, Font.BOLD, 14));
        form.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), border));
        contentPanel.add(form);
        contentPanel.add(buttonPanel, strings[0]);
        setContentPane(contentPanel);
        pack();
        setMinimumSize(getSize());
        toggleVisibility();
        AppContext3.getContext().refresh();
    }

    private void addToggle(JPanel form, String constraints) {
        LocalizedString tip = new LocalizedString(strings[33]);
        String s1 = showAll ? strings[11] : strings[57];
        String s2 = !showAll ? strings[3] : strings[13];
        List<Icon> icons = ButtonFactory.createStates(s1, s2, s2, s1);
        JToggleButton but = ButtonFactory.createToggle(LocalizedString.empty, icons, "", null, null, tip, 32);
        but.setName(strings[8]);
        but.addActionListener(event -> {
            showAll = !showAll;
            AppContext3.getContext().refresh();
        });
        form.add(but, constraints);
    }

    private void addStatusLabel() {
        statusLabel = new JLabel();
        Font defaultFont = statusLabel.getFont();
        Font italicFont = defaultFont.deriveFont(Font.BOLD | Font.ITALIC, 12);
        statusLabel.setFont(italicFont);
        updateStatus(allRowsValid());
        buttonPanel.add(statusLabel);
    }

    private DefaultTableModel createModel(Object[][] data) {
        return new BooleanColumnTableModel(this, data, columnNames);
    }

    private void createApplyButton() {
        applyButton = new JButton(LocalizedString.format(strings[52]));
        applyButton.setName(buttonName);
        applyButton.setEnabled(false);
        applyButton.addActionListener(event -> commit());
    }

    private void refreshTable() {
        tableModel.setDataVector(toRows(currentTable), columnNames);
        resizeTable(table, scrollPane);
        setColumnWidths();
        saveRows();
    }

    private void setColumnWidths() {
        TableColumnModel colModel = table.getColumnModel();
        colModel.getColumn(1).setPreferredWidth(100);
    }

    private static Object[][] toRows(@NonNull PathModel model) {
        int size = model.size();
        Object[][] rows = new Object[size][3];

        for (int i = 0; i < size; i++) {
            Joint joint = model.getSegment(i);

            int col = 0;
            rows[i][col++] = new StringBuilder(strings[50]).append(i + 1).toString();
            rows[i][col++] = model.getLabel(i);
            rows[i][col++] = joint.isShortestPath();
        }
        return rows;
    }

    private void commit() {
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        ConfigMap data = overlay != null ? overlay.getEntries() : null;
        if (data != null)
            data.clear();
        MeasureTool.getInstance().reset();
        AppContext3.getContext().dispatch(ActionTypes.RELEASE_MANIPULATOR, null);
        snapshotRows();
        setApplyEnabled(false);
        runButton.setEnabled(allRowsValid());
    }

    private boolean allRowsValid() {
        List<Joint> rows = currentTable.getSegments();
        boolean valid = true;

        for (Joint segment : rows) {
            if (!(segment.isEnabled() && segment.isLocked())) {
                valid = false;
            }
        }
        return valid;
    }

    private void updateStatus(boolean isValid) {
        Icon icon;
        if (isValid) {
            icon = CollectionUtil.loadIcon(strings[47]);
            statusLabel.setIcon(icon);
            statusLabel.setText(LocalizedString.format(strings[34]));
            statusLabel.setForeground(Color.GREEN);
        } else {
            icon = CollectionUtil.loadIcon(strings[16]);
            statusLabel.setIcon(icon);
            statusLabel.setText(LocalizedString.format(strings[42]));
            statusLabel.setForeground(Color.WHITE);
        }
        this.buttonPanel.revalidate();
        this.buttonPanel.repaint();
    }

    private void snapshotRows() {
        savedRows = new ArrayList<>(currentTable.getSegments());
        saveRows();
    }

    private void restoreRows() {
        if (savedRows != null)
            currentTable.setSegments(savedRows);
    }

    private void setApplyEnabled(boolean enable) {
        hasChanges = enable;
        applyButton.setEnabled(hasChanges);
    }

    private void configureTable(JTable table, JPanel form, String contraints) {
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(30);
        table.getTableHeader().setFont(new Font(strings[49], Font.BOLD, 12));
        table.getTableHeader().setBackground(Color.GRAY);
        table.getTableHeader().setForeground(Color.WHITE);
        table.addMouseListener(createMouseListener(table));

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }

        scrollPane = new JScrollPane(table);
        refreshTable();
        snapshotRows();
        form.add(scrollPane, contraints);
    }

    private MouseAdapter createMouseListener(JTable table) {
        return new RightClickSelectListener(this, table);
    }

    private void resizeTable(JTable table, JScrollPane scrollPane) {
        int rowCount = table.getRowCount();
        int height = rowCount * table.getRowHeight() + table.getTableHeader().getPreferredSize().height;
        scrollPane.setPreferredSize(new Dimension(scrollPane.getWidth(), height));
        scrollPane.revalidate();
        scrollPane.repaint();
        pack();
    }

    private void addRunButton(JPanel form, String constraints) {
        List<Icon> icons = ButtonFactory.createStates(strings[38]);
        runButton = ButtonFactory.createButton(new LocalizedString(strings[28]), icons, "", null, null, null, 16);
        runButton.setEnabled(allRowsValid());
        runButton.addActionListener(evt -> launch());
        form.add(runButton, constraints);
    }

    public void launch() {
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        ConfigMap data = overlay != null ? overlay.getEntries() : null;
        if (data != null)
            data.clear();
        MeasureTool.getInstance().reset();
        AppContext3.getContext().dispatch(ActionTypes.RELEASE_MANIPULATOR, null);
        MainFrame main = MainFrame.getInstance();
        Project doc = main.getSession();
        PlaybackTimer dlg = main.getStatusBar();
        Bond newBond = currentTable.buildReversedDocument();
        dlg.setActiveSequence(newBond);

        if (newBond != null)
            dlg.checkSequence(newBond, true, doc.getRangeItems(), doc.getRangeStart(), doc.getRangeEnd());
        dlg.showWindow();
        dlg.resetRange(doc.getRangeItems(), doc.getRangeStart(), doc.getRangeEnd());
        setEnabledRecursive(RowEditorDialog.this, false);
    }

    public void setEnabledRecursive(Container container, boolean enable) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container childContainer) {
                setEnabledRecursive(childContainer, enable);
            }
            if (strings[4].equals(component.getName())) {
                component.setEnabled(false);
            } else if (strings[39].equals(component.getName())) {
                component.setEnabled(true);
            } else if (strings[21].equals(component.getName())) {
                component.setEnabled(hasChanges);
            } else
                component.setEnabled(enable);
        }
    }

    private void addNewRowButton(JPanel p2, String constraints) {
        JButton addRow = new JButton(LocalizedString.format(strings[45]));
        addRow.addActionListener(event -> {
            appendRow();
        });
        p2.add(addRow, constraints);
    }

    private void insertRow() {
        Joint segment = new Joint();
        int rowIndex = table.getSelectedRow();
        currentTable.insertSegment(rowIndex + 1, segment);
        refreshTable();
        setApplyEnabled(true);
        runButton.setEnabled(false);
        updateStatus(false);
        AppContext3.getContext().refresh();
    }

    private void appendRow() {
        Joint segment = new Joint();
        currentTable.addSegment(segment);
        refreshTable();
        setApplyEnabled(true);
        runButton.setEnabled(false);
        updateStatus(false);
        AppContext3.getContext().refresh();
    }

    private void openDetails() {
        int rowIndex = table.getSelectedRow();
        Transform transform = currentTable.getSegment(rowIndex).getTransform();
        if (transform != null) {
            Item.apply(target, new Matrix4dExt(transform), currentTable.getProject());
        }

    }

    private void deleteRow() {
        int rowIndex = table.getSelectedRow();
        currentTable.removeSegment(rowIndex);
        refreshTable();
        updateStatus(allRowsValid());
        setApplyEnabled(true);
        AppContext3.getContext().refresh();
    }

    public void addPartCombo(JPanel form, String constraints, List<ActiveModel> items) {
        JComboBox partCombo = new JComboBox();
        partCombo.setName(comboBoxName);
        items.forEach(item -> partCombo.addItem(item.getName()));
        partCombo.setPreferredSize(new Dimension(150, 25));
        partCombo.setEnabled(items.size() != 1);
        form.add(partCombo, constraints);
    }

    public void addLabel(JPanel form, String constraints) {
        JLabel partCombo = new JLabel(LocalizedString.format(strings[43]));
        partCombo.setFont(new Font(fontName, Font.BOLD, 14));
        form.add(partCombo, constraints);
    }

    private void toggleVisibility() {
        if (visible) {
            hideDialog();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        visible = true;
        setVisible(visible);
    }

    private void hideDialog() {
        visible = false;
        setVisible(visible);
    }

    @Override
    public void dispose() {
        hideDialog();
        Item.apply(target, null, currentTable.getProject());
        if (target != null)
            target.setSelected(false);
        AppContext3.getContext().refresh();
        super.dispose();
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        return false;
    }

    protected void registerEscape() {
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget mouseTarget) {
        List<MenuEntry2> list = new ArrayList<>();
        addOpenAction(list);
        addEditActions(list);
        addMoveActions(list);
        addRemoveAction(list);
        return list;
    }

    private void addEditActions(List<MenuEntry2> list) {
        addAction(list, strings[25], strings[44], this::applyEdit);
    }

    private void saveSelectedRow(boolean refresh) {
        int rowIndex = table.getSelectedRow();
        Joint seg = currentTable.getSegment(rowIndex);
        if (seg != null) {
            seg.setTransform(target.transformFrom(target.getConfig()));
            seg.lock();
            if (refresh)
                refreshTable();
        }
    }

    private Transform computeValue() {
        ConfigMap context = target.getConfig();
        if (target instanceof FileNode fileNode) {
            return new Transform(fileNode.getMatrix());
        }
        Transform src = (Transform) context.get(strings[12]);
        Transform t2 = ArrayUtil.inverse((Transform) currentTable.getProject().get(strings[5]));
        Transform d = (ArrayUtil.compose(src, t2));
        return (d != null ? d : new Transform(ArrayUtil.identity()));
    }

    private void applyEdit() {
        int rowIndex = table.getSelectedRow();
        Joint seg = currentTable.getSegment(rowIndex);
        seg.setTransform(computeValue());
        seg.enable();
        saveSelectedRow(false);
        refreshTable();
        setApplyEnabled(true);
        updateStatus(allRowsValid());
        AppContext3.getContext().refresh();
    }

    private void addMoveActions(List<MenuEntry2> list) {
        int rowIndex = table.getSelectedRow();

        addAction(list, strings[10], strings[20],
                rowIndex == table.getRowCount() - 1 ? this::appendRow : this::insertRow);
    }

    private void addRemoveAction(List<MenuEntry2> list) {
        if (table.getSelectedRow() > 0) {
            addAction(list, strings[54], strings[22], this::deleteRow);
        }
    }

    private void addOpenAction(List<MenuEntry2> list) {
        int rowIndex = table.getSelectedRow();
        Joint seg = currentTable.getSegment(rowIndex);
        if (seg != null && seg.isEnabled()) {
            addAction(list, strings[56], strings[35], this::openDetails);
        }
    }

    public void addAction(List<MenuEntry2> list, String title, String tip, Runnable action) {
        LocalizedString name = new LocalizedString(title);
        list.add(new ActionItem2(name, tip, action));
    }

    @Override
    public boolean paintTo(Graphics2D g2, ViewType vt, AppContext appContext) {
        if (!isShowing())
            return false;
        if (appContext == null || appContext.getViewport() == null || !showAll)
            return false;

        Vector3Ext min = new Vector3Ext();
        Point3dExt size = new Point3dExt();
        Vector3Ext max = new Vector3Ext();
        appContext.getViewport().computeBounds(min, size, max, null);
        if (currentTable != null) {
            currentTable.draw(g2, vt, appContext, this.table.getSelectedRow());
        }
        return true;
    }

    @Override
    public boolean isVisibleFor(AppContext appContext) {
        return visible;
    }

    private void confirmClose() {
        int choice = hasChanges
                ? JOptionPane.showConfirmDialog(RowEditorDialog.this, LocalizedString.format(strings[27]),
                LocalizedString.format(strings[17]), JOptionPane.OK_CANCEL_OPTION)
                : JOptionPane.OK_OPTION;

        if (choice == JOptionPane.OK_OPTION) {
            dispose();
            setApplyEnabled(false);
            restoreRows();
            saveRows();
        }
    }

    public void attachToScene(MainFrame frame, Bond result) {
        PlaybackTimer dlg = frame.getStatusBar();
        PlanningSession doc = frame.getSession();
        dlg.removeSequence(result);
        result.getItems().forEach(s -> {
            ColumnView view = ((Item) s).getColumnView();
            if (view != null) {
                doc.attach(view);
            }
        });
        doc.addBond(result);
        doc.attach(currentTable.getElement());
    }

    protected void addWindowCloser() {
        addWindowListener(new WindowClosingDispatchListener(this));
    }

    public void onPartRemoved(@NonNull ActiveModel p) {
        if (currentTable == null) {
            return;
        }
        MainFrame frame = MainFrame.getInstance();
        PlaybackTimer dlg = frame.getStatusBar();
        MainFrame3 window = dlg.getWindow();
        if (p.equals(currentTable.getElement())) {
            if (window.isShowing()) {
                dlg.fireSequenceChanged();
                dlg.getWindow().dispose();
            }
            if (isShowing()) {
                confirmClose();
            }
        }
    }

    public boolean acceptsRange(long start, long end) {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void stateChanged(PlayMode d1, PlayMode d2) {
    }

    @Override
    public void sequenceChanged(Bond mel) {
        if (mel instanceof Bond) {
            Bond arc = mel;
            MainFrame frame = MainFrame.getInstance();
            PlaybackTimer dlg = frame.getStatusBar();
            if (arc.equals(currentTable.getLastResult())) {
                ActiveModel p = currentTable.getElement();
                boolean sel = p != null ? p.isSelected() : false;
                if (p != null)
                    p.setSelected(true);
                attachToScene(MainFrame.getInstance(), arc);
                if (p != null)
                    p.setSelected(sel);
                setEnabledRecursive(RowEditorDialog.this, dlg.isWindowVisible());
            }
        }
    }

    public boolean saveRows() {
        Path path = Paths
                .get(String.format(strings[15], SelectionManager.getActiveDocument().getPath(), strings[24]));
        File file = path.toFile();
        Map<String, Object> params = new HashMap<>(1);
        params.put(strings[48], true);
        try {
            RowWriter writer = new RowWriter(1, getRows());
            return NumberParser.write(file.toPath(), writer);
        } catch (IOException e) {
            Logs.LOGGER.error(e.getMessage());
        }
        return false;
    }

    public List<PathModel> getRows() {
        return tables;
    }

    public void setRows(List<PathModel> ordinates) {
        this.tables = ordinates;
    }

    private void registerListeners() {
        AppContext3.getContext().addModelListener(this);
        App.getInstance().addNodeListener(this);
    }

    private PathModel findRow(ActiveModel p) {
        PathModel t2 = null;
        if (p == null) {
            return null;
        }
        if (!CollectionUtil.isEmpty(tables)) {
            for (PathModel table : tables) {
                if (table.getElement() == p) {
                    t2 = table;
                    break;
                }
            }
        }
        if (t2 == null && currentTable != null && currentTable.getElement() == p) {
            t2 = currentTable;
        }
        return t2;
    }

    public boolean removeAllFor(@NonNull ActiveModel p) {
        PathModel table = findRow(p);

        if (table == null) {
            return false;
        }
        if (!CollectionUtil.isEmpty(tables))
            tables.remove(table);
        for (Bond arc : MainFrame.getInstance().getSession().filter(d -> d.equals(table.getLastResult()))) {
            attachToScene(MainFrame.getInstance(), arc);
        }
        if (currentTable == table && visible) {
            hideDialog();
            currentTable = null;
            target = null;
        }
        saveRows();
        return true;
    }

    @Override
    public void onModelChanged(ChangeEvent2 event) {
        ChangeType changeType = event.getChangeType();
        switch (changeType) {
            case MATRIX_MODIFIED: {
                Entity2 p = event.getEntity();
                if (p == null || p.isSelected()) {
                    return;
                }
                PathModel table = findRow(p);
                if (table == null) {
                    return;
                }
                Transform t1 = p.transformFrom(table.getProject());
                Transform t2 = p.transformFrom(p.getConfig());
                Transform q = ArrayUtil.compose(t2, ArrayUtil.inverse(t1));

                if (q != null) {
                    Logs.LOGGER.debug(strings[29] + p.getName() + strings[19] + q);
                    table.applyTransform(ArrayUtil.inverse(q));
                    table.setProject(p.getConfig());
                    saveRows();
                }
                break;
            }
            case ITEM_DELETED: {
                Entity2 p = event.getEntity();
                if (p != null) {
                    onPartRemoved(p);
                    removeAllFor(p);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEvent(EventContext2 event) {
        ChangeType changeKind = event.getKind();
        switch (changeKind) {
            case MATRIX_MODIFIED: {
                Context3 context = event.getGroup();
                ActiveModel p = context != null ? context.getNode() : null;
                if (p == null || p.isSelected()) {
                    return;
                }
                PathModel table = findRow(p);
                if (table == null || event.getKind() != ChangeType.MATRIX_MODIFIED) {
                    return;
                }
                EventStatus actionStatus = event.getStatus();
                switch (actionStatus) {
                    case END:
                        Matrix4dExt t1 = event.isEnabled() ? event.getBounds() : null;
                        Transform t2 = t1 != null ? new Transform(t1) : null;
                        if (t2 != null) {
                            table.applyTransform(ArrayUtil.inverse(t2));
                            table.setProject(p.getConfig());
                            saveRows();
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case GROUP_REMOVED: {
                Context3 context = event.getGroup();
                if (context == null)
                    return;
                ActiveModel p = context.getNode();
                if (p == null)
                    return;
                onPartRemoved(p);
                removeAllFor(p);
                break;
            }
            case GROUPS_REMOVED: {
                List<?> cgs = event.getItems();
                List<?> lgs = event.getLayers();
                Set<Object> all = new HashSet<>();
                if (!CollectionUtil.isEmpty(cgs)) {
                    all.addAll(cgs);
                }
                if (!CollectionUtil.isEmpty(lgs)) {
                    all.addAll(lgs);
                }
                for (Object group : all) {
                    ActiveModel p = (ActiveModel) group;
                    onPartRemoved(p);
                    removeAllFor(p);
                }
                break;
            }
            default:
                break;
        }
    }
}
