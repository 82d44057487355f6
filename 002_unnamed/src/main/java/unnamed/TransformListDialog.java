package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3dExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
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

public class TransformListDialog extends JDialog implements KeyFilter, ClickHandler, Renderer, @NonNull PlaybackListener, NotificationListener, ProjectListener {

    private static final String disabledMarker;
    private static final String toggleName;
    private static final String buttonName;
    private static TransformListDialog instance;
    private static final String fontName;
    private static final long serialVersionUID = 1L;
    private boolean visible = false;
    private DefaultTableModel tableModel;
    private static final String[] columnNames;

    private JTable table;
    private JScrollPane scrollPane;
    private final Map<ActiveTarget, EntryStore2> viewsByItem = new HashMap<>();
    private ActiveTarget currentItem;
    SegmentChain matrix;
    private List<SegmentChain> matrices = new ArrayList<>();
    private boolean dirty = false;
    private boolean showOverlay = true;
    private JButton cancelButton;
    private JButton applyButton;
    private Object[][] tableData;
    private transient ActionListener escapeAction = (ActionEvent e) -> confirmClose();
    private List<PoseSnapshot> backup;
    private JLabel statusLabel;
    private JPanel buttonPanel;
    int checkColumn = 2;
    private static final String[] strings;
    
    public TransformListDialog(Window parent) {
        super(parent, ModalityType.APPLICATION_MODAL);
        setLocationRelativeTo(parent);
        setModal(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        registerWindowListener();
        registerEscape();
        AppContext3.getInstance().registerRenderer(this);
        registerListeners();
    }

    public static TransformListDialog getInstance() {
        if (instance == null) {
            instance = new TransformListDialog(AppContext3.getInstance().getMainFrame());
        }
        return instance;
    }

    public static void showFor(@Nullable2 ActiveTarget item) {
        if (MainFrame4.getInstance() == null) {
            JOptionPane.showMessageDialog(AppContext3.getInstance().getMainFrame(), LocalizedMessage.format(strings[18],
                            new Object[0]), LocalizedMessage.format(strings[50], new Object[0]),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        TransformListDialog instance = getInstance();
        if (instance.isShowing()) {
            PlaybackTimer timer = MainFrame4.getInstance().getContextMenu();
            if (timer.getWindow().isShowing()) {
                timer.fireSequenceChanged();
                timer.getWindow().dispose();
            }
            instance.confirmClose();
        }
        if (item != null) {
            instance.buildUi(item);
        } else {
            (Log.logger).error(strings[34]);
        }
    }

    private void setCurrent(ActiveTarget item) {
        if (currentItem != null) {
            currentItem.setActive(false);
        }
        currentItem = item;
        if (currentItem != null) {
            currentItem.setActive(true);
        }
        if (currentItem instanceof Analysis2) {
            Analysis2 analysis = (Analysis2) currentItem;
            analysis.configure(true, true);
            analysis.refresh();
        }
    }

    private void buildUi(@NonNull ActiveTarget current) {
        setTitle(LocalizedMessage.format(strings[54], new Object[0]));
        JPanel mainPanel = new JPanel(new BorderLayout());
        MigLayoutSpec layoutSpec = new MigLayoutSpec(strings[19], strings[24], strings[53]);
        JPanel contentPanel = new JPanel(layoutSpec.createLayout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        setCurrent(current);
        matrix = null;
        for (SegmentChain m : matrices) {
            ActiveTarget ans = m.getLayer();
            if (currentItem.equals(ans)) {
                matrix = m;
                break;
            }
        }

        if (matrix == null) {
            matrix = new SegmentChain();
            matrix.addItem(new PoseSnapshot());
            matrix.setLayer(currentItem);
            matrix.setDocument(currentItem.snapshot());
            matrices.add(matrix);
        }
        tableData = buildRows(matrix);

        tableModel = createTableModel(tableData);
        this.table = new JTable(tableModel);
        tableModel.addTableModelListener(e -> {
            int row = e.getFirstRow();
            int column = e.getColumn();

            if (column == checkColumn) {
                Boolean val = (Boolean) tableModel.getValueAt(row, column);
                PoseSnapshot item = matrix.getItem(row);
                if (item != null) {
                    item.setUseShortestPath(val);
                    AppContext3.getInstance().refreshViews();
                }
            }
        });
        table.getSelectionModel().addListSelectionListener(e -> {
            AppContext3.getInstance().refreshViews();
        });
        createCancelButton();
        addLabel(contentPanel, strings[2]);

        List<ActiveTarget> items = new ArrayList<>();
        items.add(current);
        addComboBox(contentPanel, strings[13], items);
        addApplyButton(contentPanel, strings[14]);
        setupTable(table, contentPanel, strings[40]);
        addButton(contentPanel, strings[16]);
        addToggleButton(contentPanel, strings[9]);
        createStatusLabel();
        buttonPanel.add(cancelButton);
        TitledBorder titledBorder = UiStyles.createTitledBorder(strings[45], Color.GRAY, 2, new Font(strings[42], Font.BOLD, 14));
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), titledBorder));
        mainPanel.add(contentPanel);
        mainPanel.add(buttonPanel, strings[56]);
        setContentPane(mainPanel);
        pack();
        setMinimumSize(getSize());
        toggleVisible();
        AppContext3.getInstance().refreshViews();
    }

    private void addToggleButton(JPanel p, String c) {
        LocalizedMessage label = new LocalizedMessage(strings[22]);
        String text = showOverlay ? strings[51] : strings[26];
        String text2 = showOverlay ? strings[17] : strings[47];
        List<String> mnemonics = ButtonFactory.buildOptions(
                text,
                text2,
                text2,
                text);
        JToggleButton table = ButtonFactory.createToggle(LocalizedMessage.EMPTY, mnemonics, "", null,
                null, label, KeyEvent.VK_SPACE);
        table.setName(strings[20]);
        table.addActionListener(e -> {
            showOverlay = !showOverlay;
            AppContext3.getInstance().refreshViews();
        });
        p.add(table, c);
    }

    private void createStatusLabel() {
        statusLabel = new JLabel();
        Font design = statusLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC, 12f);
        statusLabel.setFont(design);
        updateStatus(allValid());
        buttonPanel.add(statusLabel);
    }

    private DefaultTableModel createTableModel(Object[][] tableDataIn) {
        return new MatrixTableModel(this, tableDataIn, columnNames);
    }

    private void createCancelButton() {
        cancelButton = new JButton(LocalizedMessage.format(strings[49], new Object[0]));
        cancelButton.setName(strings[4]);
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(e -> cancelEdit());
    }

    private void refreshTable() {
        tableModel.setDataVector(buildRows(matrix), columnNames);
        fitTableHeight(table, scrollPane);
        setColumnWidths();
        save();
    }

    private void setColumnWidths() {
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
    }

    private static Object[][] buildRows(@NonNull SegmentChain matrix) {
        int size = matrix.size();
        Object[][] data = new Object[size][3];
        for (int i = 0; i < size; i++) {
            PoseSnapshot item = matrix.getItem(i);
            int column = 0;
            data[i][column++] = strings[43] + (i + 1);
            data[i][column++] = matrix.getLabel(i);
            data[i][column++] = item.isUseShortestPath();
        }
        return data;
    }

    private void cancelEdit() {
        Manipulator manipulator = Manipulator.getInstance();
        PropertyMap history = manipulator != null ? manipulator.getHistory() : null;
        if (history != null) {
            history.clear();
        }
        Measurement.getInstance().reset();
        AppContext3.getInstance().fire(ActionType.RELEASE_MANIPULATOR, null);
        backupItems();
        setDirty(false);
        applyButton.setEnabled(allValid());
    }

    private boolean allValid() {
        boolean valid = true;
        for (PoseSnapshot item : matrix.getItems()) {

            if (!(item.hasTarget() && item.hasPivot())) {
                valid = false;
            }
        }
        return valid;
    }

    private void updateStatus(boolean valid) {
        if (valid) {
            Icon icon = CollectionUtil.loadIcon(strings[29]);
            statusLabel.setIcon(icon);
            statusLabel.setText(LocalizedMessage.format(strings[31], new Object[0]));
            statusLabel.setForeground(Color.GREEN);
        } else {
            Icon icon = CollectionUtil.loadIcon(strings[6]);
            statusLabel.setIcon(icon);
            statusLabel.setText(LocalizedMessage.format(strings[7], new Object[0]));
            statusLabel.setForeground(Color.WHITE);
        }
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    private void backupItems() {
        backup = new ArrayList<>(matrix.getItems());
        save();
    }

    private void restoreItems() {
        if (backup != null) {
            matrix.setItems(backup);
        }
    }

    private void setDirty(boolean state) {
        dirty = state;
        cancelButton.setEnabled(dirty);
    }

    private void setupTable(JTable table, JPanel contentPanel, String c) {
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(30);
        table.getTableHeader().setFont(new Font(strings[42], Font.BOLD, 12));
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
        backupItems();
        contentPanel.add(scrollPane, c);
    }

    private MouseAdapter createMouseListener(JTable table) {
        return new TableRightClickListener(this, table);
    }

    private void fitTableHeight(JTable table, JScrollPane pane) {
        int totalHeight = table.getRowCount() * table.getRowHeight() + table.getTableHeader().getPreferredSize().height;
        pane.setPreferredSize(new Dimension(pane.getWidth(), totalHeight));
        pane.revalidate();
        pane.repaint();
        pack();
    }

    private void addApplyButton(JPanel contentPanel, String c) {
        List<String> gestures = ButtonFactory.buildOptions(strings[55]);
        applyButton = ButtonFactory.createButton(new LocalizedMessage(strings[36]), gestures,
                "", null, null, null, 16);
        applyButton.setEnabled(allValid());
        applyButton.addActionListener(e -> apply());
        contentPanel.add(applyButton, c);
    }

    public void apply() {
        Manipulator manipulator = Manipulator.getInstance();
        PropertyMap history = manipulator != null ? manipulator.getHistory() : null;
        if (history != null) {
            history.clear();
        }
        Measurement.getInstance().reset();
        AppContext3.getInstance().fire(ActionType.RELEASE_MANIPULATOR, null);
        MainFrame4 instance = MainFrame4.getInstance();
        Session ctrl = instance.getController();
        PlaybackTimer timer = instance.getContextMenu();
        EntryStore2 cm = matrix.buildSelectedGroup();
        timer.setCurrentTrack(cm);
        if (cm != null) {
            timer.validateSelection(cm, true, ctrl.getTracks(), ctrl.getStart(), ctrl.getEnd());
        }
        timer.showWindow();
        timer.updateBounds(ctrl.getTracks(), ctrl.getStart(), ctrl.getEnd());
        setEnabledRecursive(this, false);
    }

    public void setEnabledRecursive(Container container, boolean enable) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                setEnabledRecursive((Container) component, enable);
            }
            if ((strings[23]).equals(component.getName())) {
                component.setEnabled(false);
            } else if ((strings[48]).equals(component.getName())) {
                component.setEnabled(true);
            } else if ((strings[37]).equals(component.getName())) {
                component.setEnabled(dirty);
            } else {
                component.setEnabled(enable);
            }
        }
    }

    private void addButton(JPanel contentPanel, String c) {
        JButton addButton = new JButton(LocalizedMessage.format(strings[12], new Object[0]));
        addButton.addActionListener(e -> appendRow());
        contentPanel.add(addButton, c);
    }

    private void insertAfterSelected() {
        PoseSnapshot elem = new PoseSnapshot();

        int selected = table.getSelectedRow();
        matrix.insertItem(selected + 1, elem);
        refreshTable();
        setDirty(true);
        applyButton.setEnabled(false);
        updateStatus(false);
        AppContext3.getInstance().refreshViews();
    }

    private void appendRow() {
        PoseSnapshot elem = new PoseSnapshot();

        matrix.addItem(elem);
        refreshTable();
        setDirty(true);
        applyButton.setEnabled(false);
        updateStatus(false);
        AppContext3.getInstance().refreshViews();
    }

    private void editSelected() {
        int selected = table.getSelectedRow();
        PoseSnapshot item = matrix.getItem(selected);
        Transform value = item.getRotation();
        if (value == null) {
            return;
        }
        ColumnCell.bind(currentItem, new Matrix4dExt(value), matrix.getDocument());
    }

    private void deleteSelected() {
        int selected = table.getSelectedRow();
        matrix.removeItem(selected);
        refreshTable();
        updateStatus(this.allValid());
        setDirty(true);
        AppContext3.getInstance().refreshViews();
    }

    public void addComboBox(JPanel contentPanel, String c, List<ActiveTarget> items) {
        JComboBox<String> comboBox = new JComboBox<>();
        comboBox.setName(strings[21]);
        items.forEach((item) -> {
            comboBox.addItem(item.getName());
        });
        comboBox.setPreferredSize(new Dimension(150, 25));
        comboBox.setEnabled(items.size() != 1);
        contentPanel.add(comboBox, c);
    }

    public void addLabel(JPanel contentPanel, String c) {
        JLabel label = new JLabel(LocalizedMessage.format(strings[52], new Object[0]));
        label.setFont(new Font(strings[5], Font.BOLD, 14));
        contentPanel.add(label, c);
    }

    private void toggleVisible() {
        if (visible) {
            hideDialog();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        visible = true;
        this.setVisible(visible);
    }

    private void hideDialog() {
        visible = false;
        this.setVisible(visible);
    }

    @Override
    public void dispose() {
        hideDialog();
        ColumnCell.bind(currentItem, null, matrix.getDocument());
        if (currentItem != null) {
            currentItem.setActive(false);
        }
        AppContext3.getInstance().refreshViews();
        super.dispose();
    }

    @Override
    public boolean accepts(KeyEvent e) {
        return false;
    }

    protected void registerEscape() {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction(this.escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public List<MenuItem> collectItems(InputContext context) {
        List<MenuItem> list = new ArrayList<>();
        addOpenActions(list);
        addEditActions(list);
        addInsertActions(list);
        addDeleteActions(list);
        return list;
    }

    private void addEditActions(List<MenuItem> list) {
        addAction(list, strings[32], strings[0], this::resetValue);
    }

    private void refreshRow(boolean rebuild) {
        int selected = table.getSelectedRow();
        PoseSnapshot item = matrix.getItem(selected);
        if (item != null) {
            item.setRotation(currentItem.toTransform(currentItem.snapshot()));
            item.enablePivot();
            if (rebuild) {
                refreshTable();
            }
        }
    }

    private Transform computeValue() {
        PropertyMap snapshot = currentItem.snapshot();
        Transform value;
        if (currentItem instanceof Analysis2) {
            value = new Transform(((Analysis2) currentItem).getMatrix());
            return value != null ? value : CoordTransform.newTransform();
        }
        Transform currentTransform = (Transform) snapshot.get(strings[38]);
        Transform documentTransform = CoordTransform.copy((Transform) matrix.getDocument().get(strings[11]));
        value = CoordTransform.compose(new Transform[]{currentTransform, documentTransform});
        return value != null ? value : CoordTransform.newTransform();
    }

    private void resetValue() {
        int selected = table.getSelectedRow();
        PoseSnapshot item = matrix.getItem(selected);
        item.setRotation(computeValue());
        item.enableTarget();
        refreshRow(false);
        refreshTable();
        setDirty(true);
        updateStatus(allValid());
        AppContext3.getInstance().refreshViews();
    }

    private void addInsertActions(List<MenuItem> list) {
        int selected = table.getSelectedRow();
        if (selected == table.getRowCount() - 1) {
            addAction(list, strings[1], strings[3], this::appendRow);
        } else {
            addAction(list, strings[1], strings[3], this::insertAfterSelected);
        }
    }

    private void addDeleteActions(List<MenuItem> list) {
        if (table.getSelectedRow() > 0) {
            addAction(list, strings[27], strings[10], this::deleteSelected);
        }
    }

    private void addOpenActions(List<MenuItem> list) {
        int selected = table.getSelectedRow();
        PoseSnapshot elem = matrix.getItem(selected);
        if (elem != null && elem.hasTarget()) {
            addAction(list, strings[46], strings[33], this::editSelected);
        }
    }

    public void addAction(List<MenuItem> list, String key, String icon, Runnable action) {
        LocalizedMessage label = new LocalizedMessage(key);
        list.add(new TextMenuItem(label, icon, action));
    }

    @Override
    public boolean paint(Graphics2D g, Attachment2 frame, Listenable source) {
        if (!isShowing()) {
            return false;
        }
        if (source != null && source.getPicker() != null && showOverlay) {
            Vector3dExt p0 = new Vector3dExt();
            Point3dExt pt = new Point3dExt();
            Vector3dExt vector = new Vector3dExt();
            source.getPicker().getViewOrientation(p0, pt, vector, null);
            if (matrix != null) {
                matrix.drawHighlights(g, frame, source, table.getSelectedRow());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isPickable(Listenable source) {
        return visible;
    }

    private void confirmClose() {
        int result = 0;
        if (dirty) {
            result = JOptionPane.showConfirmDialog(this, LocalizedMessage.format(strings[57], new Object[0]),
                    LocalizedMessage.format(strings[39], new Object[0]), JOptionPane.OK_CANCEL_OPTION);
        }
        if (result == 0) {
            dispose();
            setDirty(false);
            restoreItems();
            save();
        }
    }

    public void refreshView(MainFrame4 instance, EntryStore2 target) {
        PlaybackTimer timer = instance.getContextMenu();
        Session ctrl = instance.getController();
        timer.clearCurrentTrack(target);
        target.getCells().forEach(cell -> {
            ActiveTarget ctx = cell.getLayer();
            if (ctx != null) {
                ctrl.detach(ctx);
            }
        });
        ctrl.remove(target);
        ctrl.detach(matrix.getLayer());
    }

    protected void registerWindowListener() {
        addWindowListener(new ReportOnCloseListener(this));
    }

    public void onItemRemoved(@NonNull ActiveTarget item) {
        if (this.matrix == null) {
            return;
        }
        PlaybackTimer timer = MainFrame4.getInstance().getContextMenu();
        MainFrame3 window = timer.getWindow();

        if (item.equals(this.matrix.getLayer())) {
            if (window.isShowing()) {
                timer.fireSequenceChanged();
                timer.getWindow().dispose();
            }
            if (isShowing()) {
                confirmClose();
            }
        }
    }

    @Override
    public boolean allowsDrag(long start, long end) {
        return false;
    }

    @Override
    public boolean supportsUndo() {
        return false;
    }

    @Override
    public void onChange(Range2 oldRange, Range2 newRange) {
        
    }

    @Override
    public void onViewChanged(PlaybackListener event) {
        if (event instanceof EntryStore2) {
            EntryStore2 source = (EntryStore2) event;
            PlaybackTimer timer = MainFrame4.getInstance().getContextMenu();
            if (source.equals(this.matrix.getLastGroup())) {
                ActiveTarget obj = this.matrix.getLayer();
                boolean lockState = obj != null && obj.isLocked();
                if (obj != null) {
                    obj.setActive(true);
                }
                refreshView(MainFrame4.getInstance(), source);
                if (obj != null) {
                    obj.setActive(lockState);
                }
                setEnabledRecursive(this, timer.isWindowVisible());
            }
        }
    }

    public boolean save() {
        String path = String.format(strings[15],
                Registry2.getInstance().getCurrent().getRootPath(), strings[44]);
        File file = Paths.get(path).toFile();
        Map<String, Boolean> attrs = new HashMap<>(1);
        attrs.put(strings[25], true);
        try {
            JsonListFile header = new JsonListFile(1, getMatrices());
            return header.write(file.toPath());
        } catch (IOException ioe) {
            (Log.logger).error(ioe.getMessage());
            return false;
        }
    }

    public List<SegmentChain> getMatrices() {
        return matrices;
    }

    public void setMatrices(List<SegmentChain> matrices) {
        this.matrices = matrices;
    }

    private void registerListeners() {
        AppContext3.getInstance().registerNotifications(this);
        AppContext3.getInstance().register(this);
    }

    private SegmentChain findMatrix(ActiveTarget item) {
        if (item == null) {
            return null;
        }
        SegmentChain other = null;
        if (!CollectionUtil.isEmpty(matrices)) {
            for (SegmentChain m : matrices) {
                if (m.getLayer() == item) {
                    other = m;
                    break;
                }
            }
        }
        if (other == null && this.matrix != null && this.matrix.getLayer() == item) {
            other = this.matrix;
        }
        return other;
    }

    public boolean removeItem(@NonNull ActiveTarget item) {
        SegmentChain other = findMatrix(item);
        if (other == null) {
            return false;
        }
        if (!CollectionUtil.isEmpty(matrices)) {
            matrices.remove(other);
        }
        List<EntryStore2> tracks = MainFrame4.getInstance()
                .getController()
                .filter(vd -> vd.equals(other.getLastGroup()));
        for (EntryStore2 ref : tracks) {
            refreshView(MainFrame4.getInstance(), ref);
        }
        if (this.matrix == other && visible) {
            hideDialog();
            this.matrix = null;
            this.currentItem = null;
        }
        save();
        return true;
    }

    @Override
    public void onChange(RequestContext event) {
        switch (event.getContext()) {
            case MATRIX_MODIFIED: {
                Item5 source = event.getParent();
                if (source == null || source.isLocked()) {
                    return;
                }
                SegmentChain ans = findMatrix(source);
                if (ans == null) {
                    return;
                }
                Transform oldTransform = source.toTransform(ans.getDocument());
                Transform matrix4 = source.toTransform(source.snapshot());
                Transform value = CoordTransform.compose(new Transform[]{matrix4, CoordTransform.copy(oldTransform)});
                if (value != null) {
                    Log.logger.debug(strings[30] + source.getName() + strings[28] + value);
                    ans.applyTransform(CoordTransform.copy(value));
                    ans.setDocument(source.snapshot());
                    save();
                }
                return;
            }
            case ITEM_DELETED: {
                Item5 source = event.getParent();
                if (source != null) {
                    onItemRemoved(source);
                    removeItem(source);
                }
            }
        }
    }

    @Override
    public void onProjectChanged(ElementSpec event) {
        switch (event.getKind()) {
            case GROUP_REMOVED: {
                Layer2 child = event.getSecondary();
                if (child == null) {
                    return;
                }
                Analysis2 source = child.getAnalysis();
                if (source == null) {
                    return;
                }
                onItemRemoved(source);
                removeItem(source);
                return;
            }
            case MATRIX_MODIFIED: {
                Layer2 model = event.getSecondary();
                ActiveTarget source = model != null ? model.getAnalysis() : null;
                if (source == null || source.isLocked()) {
                    return;
                }
                SegmentChain ans = findMatrix(source);
                if (ans == null || event.getKind() != ChangeType.MATRIX_MODIFIED) {
                    return;
                }
                switch (event.getMode()) {
                    case END: {
                        Matrix4dExt matrix4 = event.isEditable() ? event.getBounds() : null;
                        Transform dest = null;
                        if (matrix4 != null) {
                            dest = new Transform(matrix4);
                        }
                        if (dest != null) {
                            ans.applyTransform(CoordTransform.copy(dest));
                            ans.setDocument(source.snapshot());
                            save();
                        }
                    }
                }
                return;
            }
            case GROUPS_REMOVED:
                break;
            default:
                return;
        }
        List rests = event.getEntries();
        List children = event.getLabels();
        Set<ActiveTarget> list = new HashSet<>();
        if (!CollectionUtil.isEmpty(rests)) {
            list.addAll(rests);
        }

        if (!CollectionUtil.isEmpty(children)) {
            list.addAll(children);
        }

        for (ActiveTarget obj : list) {
            onItemRemoved(obj);
            removeItem(obj);
        }
    }

    static {
        // Decodes the string table: first block with key 126, second block with key 12
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0019';
        int pos = -1;
        outer:
        while (true) {
            int key = 126;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 53;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 53;
                            break;
                        case 5:
                            mask = 119;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 12;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
        fontName = strings[42];
        toggleName = strings[20];
        disabledMarker = strings[23];
        buttonName = strings[4];
        columnNames = new String[]{LocalizedMessage.format(strings[41], new Object[0]),
                LocalizedMessage.format(strings[35], new Object[0]),
                LocalizedMessage.format(strings[8], new Object[0])};
    }
    
}
