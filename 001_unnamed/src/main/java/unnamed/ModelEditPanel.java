package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class ModelEditPanel extends ReservationFrame {
    private JPanel contentPanel;
    Component2 node = null;
    ConfigMap camera = null;
    private Item model = null;
    private HashMap<String, ColumnView> itemsByName = new HashMap<>();
    private geometry.Transform matrix = null;
    private LimitField limitFieldA = null;
    private LimitField limitFieldB = null;
    private LimitField limitFieldC = null;
    private LimitField limitFieldD = null;
    private LimitField limitFieldE = null;
    private LimitField limitFieldF = null;
    private FormControls selector;
    private TransformEditor startFields;
    private TransformEditor endFields;
    private List<Item> models;
    private static final String[] TEXT;

    // decodes the UI texts
    static {
        String[] decoded = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\r';
        int position = -1;
        outer: while (true) {
            int key = 25;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int mode;
                if (charCount <= 1) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                while (true) {
                    if (mode != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy2 = keyCopy;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String text = new String(buffer).intern();
                            int limitCopy2 = limit;
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    TEXT = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0014';
                                    position = -1;
                                    break;
                            }
                            key = 86;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        mode = 0;
                        continue;
                    }
                    int keyValue = keyCopy;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char[] targetCopy = target;
                        int slot = targetIndex;
                        int keyValueCopy = keyValue;
                        char original = target[targetIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 53;
                                break;
                            case 1:
                                salt = 51;
                                break;
                            case 2:
                                salt = 37;
                                break;
                            case 3:
                                salt = 12;
                                break;
                            case 4:
                                salt = 28;
                                break;
                            case 5:
                                salt = 111;
                                break;
                            default:
                                salt = 14;
                                break;
                        }
                        targetCopy[slot] = (char) (original ^ (keyValueCopy ^ salt));
                        index++;
                        if (keyCopy != 0) {
                            mode = 1;
                            break;
                        }
                        keyValue = keyCopy;
                        target = buffer;
                        targetIndex = keyCopy;
                    }
                }
            }
        }
    }

    public HashMap<String, ColumnView> getItemsByName() {
        return itemsByName;
    }
    public ModelEditPanel(MainFrame mainFrame, Item model) {
        super(TEXT[25], mainFrame, null);
        this.model = model;
        if (this.model == null) return;

        nameSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXT[3], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        dateSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXT[2], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tableSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXT[20], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        node = this.model.getNode();
        if (node == null) return;

        models = property.getItems();
        camera = node.getCamera();

        buildUi();

        geometry.Transform scaleFactor = model.getTransform();

        Locator2 activePropertyFrame = SelectionManager.getActiveDocumentModel();
        Projector3 projector = activePropertyFrame.getProjector();

        if (scaleFactor != null) {

            Log.Logs.error(TEXT[16]);
            geometry.Matrix4 matrixCopy = Projector3.createMatrix(projector, true);

            matrix = new geometry.Transform(matrixCopy);

            matrix.mul(scaleFactor);
        }

        startFields.xField.setText(scaleFactor != null ? "" + Dialogs.format(matrix.m03) : "");
        startFields.yField.setText(scaleFactor != null ? "" + Dialogs.format(matrix.m13) : "");
        startFields.zField.setText(scaleFactor != null ? "" + Dialogs.format(matrix.m23) : "");

        geometry.Point3 modelScale = model.getScale();
        geometry.Point3 worldScale = projector.toWorld(modelScale, true);

        endFields.xField.setText("" + Dialogs.format(matrix.m03 + worldScale.x));
        endFields.yField.setText("" + Dialogs.format(matrix.m13 + worldScale.y));
        endFields.zField.setText("" + Dialogs.format(matrix.m23 + worldScale.z));

        endFields.xDeltaLabel.setText(TEXT[11] + (worldScale.x >= 0 ? TEXT[43] : "") + Dialogs.format(worldScale.x) + "");
        endFields.yDeltaLabel.setText(TEXT[14] + (worldScale.y >= 0 ? TEXT[6] : "") + Dialogs.format(worldScale.y) + "");
        endFields.zDeltaLabel.setText(TEXT[7] + (worldScale.z >= 0 ? TEXT[6] : "") + Dialogs.format(worldScale.z) + "");

        Limit obj1 = model.getLimits().first;
        Limit obj2 = model.getLimits().second;
        Limit obj3 = model.getLimits().third;
        Limit obj4 = model.getLimits().fourth;
        Limit obj5 = model.getLimits().fifth;
        Limit obj6 = model.getLimits().sixth;

        Dialogs.showLimit(obj1, limitFieldA);
        Dialogs.showLimit(obj2, limitFieldB);
        Dialogs.showLimit(obj3, limitFieldC);
        Dialogs.showLimit(obj4, limitFieldD);
        Dialogs.showLimit(obj5, limitFieldE);
        Dialogs.showLimit(obj6, limitFieldF);

        if (model.getColumnView() != null) {
            selector.checkBox.setSelected(true);
            selector.detailPanel = model.getColumnView();
            selector.comboBox.setSelectedItem(model.getColumnView().getName());
            selector.checkBox.setEnabled(true);
            selector.comboBox.setEnabled(true);
            selector.button.setEnabled(true);
        }
    }


    @Override
    protected void buildNameSection() {
        nameSection.add(new JLabel(TEXT[42]), TEXT[30]);
        nameSection.add(new JLabel(node.getName()), TEXT[24]);

        JButton resetButton = new JButton(TEXT[32]);
        resetButton.addActionListener(evt -> {
            geometry.Matrix4 resetMatrix = new geometry.Matrix4();
            resetMatrix.setIdentity();
            node.applyTransform(resetMatrix, camera, true, true, true);
            MainFrame.dispatchTarget(node);
        });
        nameSection.add(resetButton, TEXT[21]);

        geometry.Transform scaleFactor = node.getTransform();

        Locator2 activePropertyFrame = SelectionManager.getActiveDocumentModel();
        Projector3 projector = activePropertyFrame.getProjector();

        AtomicInteger p = new AtomicInteger(1);

        if (scaleFactor != null) {

            Log.Logs.error(TEXT[31]);
            geometry.Matrix4 matrixCopy = Projector3.createMatrix(projector, true);

            matrix = new geometry.Transform(matrixCopy);

            matrix.mul(scaleFactor);
        }

        startFields = Dialogs.createTransformEditor(nameSection, TEXT[44], "", matrix, p, false);
        startFields.bindListeners();
        startFields.setFieldsVisible(true);
        startFields.setFieldsEnabled(true);

        JButton setPosButton = new JButton(TEXT[13]);
        setPosButton.addActionListener(evt -> {
            float relativeX = Float.parseFloat(startFields.xField.getText());
            float relativeY = Float.parseFloat(startFields.yField.getText());
            float relativeZ = Float.parseFloat(startFields.zField.getText());

            geometry.Point3 xyz = projector.toWorldPoint(relativeX, relativeY, relativeZ, true);

            geometry.Transform er = new geometry.Transform();
            er.setIdentity();
            er.m03 = xyz.x;
            er.m13 = xyz.y;
            er.m23 = xyz.z;

            MainFrame.dispatchTarget(node);
        });
        nameSection.add(setPosButton, TEXT[45]);

        if (scaleFactor != null) {

            Log.Logs.error(TEXT[31]);
            geometry.Matrix4 matrixCopy = Projector3.createMatrix(projector, true);

            matrix = new geometry.Transform(matrixCopy);

            matrix.mul(scaleFactor);
        }

        endFields = Dialogs.createTransformEditor(nameSection, TEXT[46], TEXT[28], matrix, p, true);
        endFields.bindListeners();
        endFields.setFieldsVisible(true);
        endFields.setFieldsEnabled(true);

        startFields.setParent(endFields);
    }


    @Override
    protected void buildDateSection() {
        dateSection.add(new JLabel(TEXT[33]), TEXT[23]);
        dateSection.add(new JLabel(TEXT[34]), TEXT[37]);
        dateSection.add(new JLabel(TEXT[18]), TEXT[36]);

        limitFieldA = Dialogs.createLimitField(dateSection, TEXT[1], 1, "", "", "", false, true);
        limitFieldB = Dialogs.createLimitField(dateSection, TEXT[0], 2, "", "", "", false, true);
        limitFieldC = Dialogs.createLimitField(dateSection, TEXT[8], 3, "", "", "", false, true);
        limitFieldD = Dialogs.createLimitField(dateSection, TEXT[4], 4, "", "", "", false, true);
        limitFieldE = Dialogs.createLimitField(dateSection, TEXT[26], 5, "", "", "", false, true);
        limitFieldF = Dialogs.createLimitField(dateSection, TEXT[39], 6, "", "", "", false, true);
    }


    @Override
    protected void buildTable() {
        selector = createSelector();
    }


    @Override
    protected void buildBottomButtons() {
        JButton okButton = new JButton(TEXT[27]);
        okButton.addActionListener((ActionEvent evt) -> {
            model.setName(node.getName());
            model.setNode(node);


            float relativeX = Float.parseFloat(startFields.xField.getText());
            float relativeY = Float.parseFloat(startFields.yField.getText());
            float relativeZ = Float.parseFloat(startFields.zField.getText());

            float relativeX2 = Float.parseFloat(endFields.xField.getText());
            float relativeY2 = Float.parseFloat(endFields.yField.getText());
            float relativeZ2 = Float.parseFloat(endFields.zField.getText());

            Log.Logs.error(TEXT[12]);
            geometry.Transform matrix = new geometry.Transform();
            matrix.setIdentity();
            matrix.m03 = relativeX;
            matrix.m13 = relativeY;
            matrix.m23 = relativeZ;
            model.setTransform(matrix);

            geometry.Point3 xyz = new geometry.Point3(
                    relativeX2 - relativeX, relativeY2 - relativeY, relativeZ2 - relativeZ);

            Landmark landmark = new Landmark(LandmarkType.STRUCTURE, "", 0L, xyz.x, xyz.y, xyz.z, false, "", true);
            model.setLandmark(landmark);


            if (selector.checkBox.isSelected()) {
                model.setColumnView(selector.detailPanel);
            }

            Limit obj1 = model.getLimits().first;
            Limit obj2 = model.getLimits().second;
            Limit obj3 = model.getLimits().third;
            Limit obj4 = model.getLimits().fourth;
            Limit obj5 = model.getLimits().fifth;
            Limit obj6 = model.getLimits().sixth;

            Dialogs.readLimit(limitFieldA, obj1);
            Dialogs.readLimit(limitFieldB, obj2);
            Dialogs.readLimit(limitFieldC, obj3);
            Dialogs.readLimit(limitFieldD, obj4);
            Dialogs.readLimit(limitFieldE, obj5);
            Dialogs.readLimit(limitFieldF, obj6);

            if (property.findItem(node) == null)
                models.add(model);

            setVisible(false);
        });

        buttonPanel.setLayout(new MigLayout("", TEXT[22], TEXT[10]));
        buttonPanel.add(okButton, TEXT[38]);

        JButton abortButton = new JButton(TEXT[41]);
        abortButton.addActionListener(evt -> {
            int returnValue = JOptionPane.showConfirmDialog(this, TEXT[15],
                    TEXT[17],
                    JOptionPane.YES_NO_OPTION);

            // yes
            if (returnValue == 0)
                setVisible(false);
        });

        buttonPanel.add(abortButton, TEXT[5]);
    }


    private FormControls createSelector() {
        FormControls tableSelectControl = new FormControls();

        ReservationFrame.getKeys();
        List<ColumnView> allLants = null;

        if (property != null) {
            allLants = property.getColumnViews();
        }

        String[] itemNames = null;

        if (allLants != null) {
            itemNames = new String[allLants.size()];

            for (int i = 0; i < allLants.size(); i++) {
                ColumnView item = allLants.get(i);
                itemNames[i] = item.getName();

                itemsByName.put(item.getName(), item);
            }
        }

        if (itemNames == null || itemNames.length <= 0) {
            tableSelectControl.comboBox = new JComboBox<>();
        }
        else tableSelectControl.comboBox = new JComboBox<>(itemNames);

        tableSelectControl.comboBox.setEnabled(false);
        tableSelectControl.comboBox.addActionListener(evt -> {
            String name = (String) tableSelectControl.comboBox.getSelectedItem();
            tableSelectControl.detailPanel = itemsByName.get(name);
        });

        tableSelectControl.button = new JButton(TEXT[9]);
        tableSelectControl.button.setEnabled(false);

        tableSelectControl.checkBox = new JCheckBox(TEXT[40], false);
        tableSelectControl.checkBox.addActionListener(evt -> {
            JCheckBox sourceButton = (JCheckBox) evt.getSource();
            tableSelectControl.comboBox.setEnabled(sourceButton.isSelected());
            tableSelectControl.button.setEnabled(sourceButton.isSelected());

            String name = (String) tableSelectControl.comboBox.getSelectedItem();
            tableSelectControl.detailPanel = itemsByName.get(name);
        });
        tableSection.add(tableSelectControl.checkBox, TEXT[19]);

        tableSection.add(tableSelectControl.comboBox, TEXT[35]);
        tableSelectControl.button.addActionListener(evt -> {
            String name = (String) tableSelectControl.comboBox.getSelectedItem();
            ColumnView ml = itemsByName.get(name);
            if (ml == null) return;
            StructureFrame twoDFrame = new StructureFrame(property, ml);
            twoDFrame.setVisible(true);
        });

        tableSection.add(tableSelectControl.button, TEXT[29]);

        return tableSelectControl;
    }
}
