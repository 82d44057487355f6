package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3dExt;

import net.miginfocom.swing.MigLayout;

public class SceneSettingsFrame extends JFrame {
    private JPanel contentPanel;

    private JPanel controlsPanel;
    private JPanel infoPanel;
    private JPanel sliderPanel;
    private JPanel timePanel;

    Session sceneState;
    ColumnCell sceneNode;

    Vector3dExt translation = new Vector3dExt();
    double xAngle = 0;
    double yAngle = 0;
    double zAngle = 0;

    Vector3dExt origin = Geometry2.zeroVector();
    double angle = 0.0D;

    double xOffset = 0;
    double yOffset = 0;
    double zOffset = 0;

    private JSlider xSlider;
    private JSlider ySlider;
    private JSlider zSlider;

    private JSlider pitchSlider;
    private JSlider yawSlider;
    private JSlider rollSlider;

    private JSlider timeSlider;

    private static final String[] strings;

    public SceneSettingsFrame(MainFrame4 mainFrame, ColumnCell sceneNode) {
        if (sceneNode == null) {
            return;
        }

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(100, 100, 700, 300);

        setPreferredSize(new Dimension(700, 700));

        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        contentPanel.setLayout(new MigLayout("", strings[28], strings[21]));

        setAlwaysOnTop(true);

        sceneState = mainFrame.getController();

        this.sceneNode = sceneNode;

        final Item3 item = this.sceneNode.getItem();
        if (item == null) {
            return;
        }

        if (this.sceneNode == null) {
            return;
        }

        controlsPanel = new JPanel();
        controlsPanel.setLayout(new MigLayout("", strings[23], strings[7]));
        contentPanel.add(controlsPanel, strings[4]);

        infoPanel = new JPanel();
        infoPanel.setLayout(new MigLayout("", strings[23], strings[27]));
        infoPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[10], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        controlsPanel.add(infoPanel, strings[4]);
        JLabel label = new JLabel(strings[0]);
        infoPanel.add(label, strings[11]);
        String title = item.getTitle();
        JLabel label2 = new JLabel(title);
        infoPanel.add(label2, strings[14]);

        JButton snapButton = new JButton(strings[16]);
        snapButton.addActionListener(event -> {
            Matrix4dExt zerod = new Matrix4dExt();
            zerod.setIdentity();
            item.applyTransform(zerod, item.getSettings(), true, true, true);

            MainFrame4.dispatchEvent(item);
        });
        infoPanel.add(snapButton, strings[29]);

        final JButton resetButton = new JButton(strings[6]);
        resetButton.addActionListener(event -> {
            resetSliders();
        });
        infoPanel.add(resetButton, strings[9]);

        sliderPanel = new JPanel();
        sliderPanel.setLayout(new MigLayout("", strings[23], strings[27]));
        sliderPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[2], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        controlsPanel.add(sliderPanel, strings[32]);

        RowValues x = this.sceneNode.getMatrixRows().row1;
        RowValues y = this.sceneNode.getMatrixRows().row2;
        RowValues z = this.sceneNode.getMatrixRows().row3;
        RowValues rx = this.sceneNode.getMatrixRows().row4;
        RowValues ry = this.sceneNode.getMatrixRows().row5;
        RowValues rz = this.sceneNode.getMatrixRows().row6;

        Counter counter = new Counter(0);

        xSlider = createSlider(x, counter);
        ySlider = createSlider(y, counter);
        zSlider = createSlider(z, counter);

        pitchSlider = createSlider(rx, counter);
        yawSlider = createSlider(ry, counter);
        rollSlider = createSlider(rz, counter);

        timePanel = new JPanel();
        timePanel.setLayout(new MigLayout("", strings[23], strings[27]));
        timePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[5], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        controlsPanel.add(timePanel, strings[18]);

        if (this.sceneNode.getStartTime() != null && this.sceneNode.getEndTime() != null) {
            PropertyMap sceneSettings = this.sceneNode.getSceneSettings();
            this.sceneNode.applySettings(sceneSettings);

            timeSlider = createTimeSlider();
        }

        sceneNode.refresh();

        if (this.sceneNode.getStartTime() != null && this.sceneNode.getEndTime() != null) {
            this.sceneNode.update();
        }
        resetSliders();
    }

    @Deprecated
    private void resetSliders() {
        translation.set(0.0F, 0.0F, 0.0F);
        angle = 0;

        if (xSlider != null) {
            xSlider.setValue((xSlider.getMaximum() + xSlider.getMinimum()) / 2);
        }

        if (ySlider != null) {
            ySlider.setValue((ySlider.getMaximum() + ySlider.getMinimum()) / 2);
        }

        if (zSlider != null) {
            zSlider.setValue((zSlider.getMaximum() + zSlider.getMinimum()) / 2);
        }

        if (pitchSlider != null) {
            pitchSlider.setValue((pitchSlider.getMaximum() + pitchSlider.getMinimum()) / 2);
        }

        if (yawSlider != null) {
            yawSlider.setValue((yawSlider.getMaximum() + yawSlider.getMinimum()) / 2);
        }

        if (rollSlider != null) {
            rollSlider.setValue((rollSlider.getMaximum() + rollSlider.getMinimum()) / 2);
        }

        if (timeSlider != null) {
            timeSlider.setValue(0);
        }

        updateView(true, true);
    }

    private JSlider createTimeSlider() {
        JSlider timeSlider = null;
        JLabel label = new JLabel(strings[19]);
        timePanel.add(label, strings[12]);
        long startSeconds = sceneNode.getStartTime().getTimeInMillis();
        long endSeconds = sceneNode.getEndTime().getTimeInMillis();

        long duration = (endSeconds - startSeconds) / 1000;

        timeSlider = new JSlider(JSlider.HORIZONTAL, 0, (int) duration, 0);
        timeSlider.addChangeListener(new SceneTimeSliderListener(this, startSeconds));
        timeSlider.setMajorTickSpacing((int) duration / 10);
        timeSlider.setPaintTicks(true);
        timeSlider.setPaintLabels(true);
        timePanel.add(timeSlider, strings[17]);

        return timeSlider;
    }

    @Deprecated
    private JSlider createSlider(RowValues row, Counter counter) {
        JSlider slider = null;
        if (row.visible && row.enabled) {
            JLabel label = new JLabel(row.label);
            sliderPanel.add(label, strings[24] + counter.get() + strings[1]);

            int avg = (int) (row.minValue + row.maxValue) / 2;
            slider = new JSlider(JSlider.HORIZONTAL, (int) row.minValue, (int) row.maxValue, avg);

            if (row.label.equals(strings[20])) {
                xAngle = avg;
            } else if (row.label.equals(SceneSettingsFrame.strings[25])) {
                yAngle = avg;
            } else if (row.label.equals(SceneSettingsFrame.strings[22])) {
                zAngle = avg;
            } else if (row.label.equals(SceneSettingsFrame.strings[31])) {
                xOffset = avg;
            } else if (row.label.equals(SceneSettingsFrame.strings[8])) {
                yOffset = avg;
            } else if (row.label.equals(SceneSettingsFrame.strings[3])) {
                zOffset = avg;
            }

            slider.addChangeListener(new SliderChangeListener2(this, avg, row));
            slider.setMajorTickSpacing((int) row.tickSpacing);
            slider.setPaintTicks(true);
            slider.setPaintLabels(true);
            sliderPanel.add(slider, strings[13]+ counter.get() + strings[15]);

            counter.set(counter.get()+1);
        }
        return slider;
    }

    /** Shows the scene where the sliders put it; with its children once the user lets go of the slider. */
    void sliderMoved(boolean adjusting) {
        updateView(!adjusting, false);
    }

    @Deprecated
    private void updateView(boolean updateChildren, boolean useSceneSettings) {
        Material3 scale = Registry2.getCurrent();

        Vector3dExt position = scale.transform(translation);
        final Vector3dExt scale2 = scale.transform(new Vector3dExt(1.0, 1.0, 1.0));
        scale2.x = Math.abs(scale2.x);
        scale2.y = Math.abs(scale2.y);
        scale2.z = Math.abs(scale2.z);

        Transform trans = new Transform();
        trans.setIdentity();

        Matrix4dExt columnItemCurrentTransform = CoordTransform.compose(position.x, position.y, position.z, angle, origin.x, origin.y, origin.z,
                trans.m03, trans.m13, trans.m23, scale2.x, scale2.y, scale2.z);

        Item3 item = this.sceneNode.getItem();
        if (item == null) {
            return;
        }

        PropertyMap settings = null;
        if (useSceneSettings) {
            settings = sceneNode.getSceneSettings();
        } else {
            settings = item.getSettings();
        }
        item.applyTransform(columnItemCurrentTransform, settings, true, updateChildren, true);

        Matrix4dExt viewMatrix = new Matrix4dExt(ColumnCell.computeTransform(settings, item));

        applyRecursive(sceneNode, columnItemCurrentTransform, viewMatrix, updateChildren);
    }

    @Deprecated
    private void applyRecursive(ColumnCell sceneNode, Matrix4dExt columnItemCurrentTransform, Matrix4dExt translation, boolean updateChildren) {
        ArrayList children = sceneNode.getChildren();
        if (children == null || children.size() <= 0) {
            return;
        }

        Item3 item = sceneNode.getItem();
        BoundingBox2 parentBounds = item.getBounds();

        Matrix4dExt dependentChildTransform = new Matrix4dExt();

        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            ColumnCell node = (ColumnCell) iterator.next();
            RoomRoute r = node.getRoutes().get(0);
            boolean locked = r.isLocked();

            Item3 childItem = node.getItem();

            if (locked) {
                BoundingBox2 bounds = childItem.getBounds();
                Point3dExt center = bounds.getCenter();

                double distanceTo = parentBounds.distanceTo(center.x, center.y, center.z);
                if (distanceTo > 0.1) {
                    continue;
                }

                if (r.isLocked()) {
                // ask whether to unlock this node
                    int returnVal = JOptionPane.showConfirmDialog(this, strings[26],
                            strings[30], JOptionPane.YES_NO_OPTION);
                    if (returnVal == JOptionPane.YES_OPTION) {
                        r.setLocked(false);
                    }
                }
            }

            dependentChildTransform.setIdentity();

            PropertyMap nodeSettings = childItem.getSettings();
            Matrix4dExt nodeMatrix = new Matrix4dExt(ColumnCell.computeTransform(nodeSettings, childItem));

            dependentChildTransform.mul(translation);
            dependentChildTransform.mul(columnItemCurrentTransform);

            Matrix4dExt inverse = new Matrix4dExt(translation);
            inverse.invert();
            if (inverse != null) {
                dependentChildTransform.mul(inverse);
            }

            applyRecursive(node, dependentChildTransform, translation, updateChildren);

            dependentChildTransform.mul(nodeMatrix);

            childItem.applyTransform(dependentChildTransform, nodeSettings, updateChildren, true);
        }
    }

    // decodes the string table
    static {
        String[] decoded = new String[33];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true) {
            int key = 59;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int currentKey = key;
                boolean checkDone;
                if (charCount <= 1) {
                    checkDone = false;
                } else {
                    checkDone = true;
                }
                while (true) {
                    if (checkDone) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            key = 127;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = chars;
                    int targetIndex = position;
                    while (true) {
                        char original = target[targetIndex];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 62;
                                break;
                            case 1:
                                salt = 50;
                                break;
                            case 2:
                                salt = 110;
                                break;
                            case 3:
                                salt = 98;
                                break;
                            case 4:
                                salt = 55;
                                break;
                            case 5:
                                salt = 20;
                                break;
                            default:
                                salt = 119;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (xorKey ^ salt));
                        position++;
                        if (currentKey != 0) {
                            checkDone = true;
                            break;
                        }
                        xorKey = currentKey;
                        target = chars;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }
}
