package unnamed;

import geometry.Face;
import geometry.Point2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class ComponentBinder {
    public static int spacing = 5;
    public static int wideSpacing = 2 * spacing;
    private static final Insets labelInsets =
        new Insets(0, spacing/2, 0, spacing);
    
    public static Dimension smallSize = new Dimension(150, 200);
    public static Dimension frameSize = new Dimension(600, 500);
    public static Dimension panelSize = new Dimension(315, 445);
    public static  Dimension compactSize;

    public static Dimension largeSize;
    public static Dimension innerSize =
        new Dimension(panelSize.width, panelSize.height - spacing);

    private static final Insets noInsets = new Insets(0, 0, 0, 0);
    private static final Insets leftInsets =
        new Insets(spacing, 0, spacing, spacing);
    private static final Insets rightInsets =
        new Insets(spacing, spacing, spacing, 0);

    public static  int baseIndex = 0;
    public static  int columnWidth = 55;

    public static  int rowHeight = 23;
    public static  int iconSize = 22;
    public static  int smallGap = 8;
    private static final  int labelWidth = 58;

    private static final  String fontName;
    private static final  int defaultColumns = 11;
    static Color accentColor = null;

    private static final String[] strings;

    static {
        String[] decoded = new String[27];
        int count = decodeStrings(decoded, 0, "", '\u0003', 24);
        decodeStrings(decoded, count, "", '\u000f', 120);
        strings = decoded;
        fontName = strings[5];
    }

    // Each packed string holds length-prefixed chunks, XOR-masked with the key and a 7-step pattern.
    private static int decodeStrings(String[] target, int index, String packed, char firstLength, int key) {
        int length = packed.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            chunkLength = packed.charAt(position);
        }
    }

    public static JPanel createStyledRow(ConfigMap configMap, String name, String cont) {
        JPanel xRotationPanel = new JPanel();
        xRotationPanel.setLayout(new BoxLayout(xRotationPanel, BoxLayout.X_AXIS));
        EffectLabel label = new EffectLabel(cont, SwingConstants.LEFT);
        label.setLabelFont(new Font(strings[5], Font.PLAIN, 11));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        xRotationPanel.add(label);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        configMap.put(strings[14] + name, xRotationPanel);
        configMap.put(strings[26] + name, label);
        return xRotationPanel;
    }

    public static JPanel createLabelValueRow(ConfigMap configMap, String name, String cont) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        EffectLabel label = new EffectLabel(cont, SwingConstants.LEFT);
        label.setLabelFont(new Font(strings[5], Font.PLAIN, 11));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JLabel valueLabel = new JLabel("", SwingConstants.LEFT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setBorder(BorderFactory.createCompoundBorder(valueLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        row.add(valueLabel, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueLabel);
        configMap.put(strings[26] + name, label);
        return row;
    }

    public static JPanel createReadOnlyRow(ConfigMap configMap, String name, String cont) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(
            new Dimension((int)Math.round(87.0),
                          rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        row.add(label, createConstraints(0));
        constraints = createConstraints(1);
        JLabel valueLabel = new JLabel("", SwingConstants.LEFT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setBorder(BorderFactory.createCompoundBorder(valueLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        row.add(valueLabel, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueLabel);
        configMap.put(strings[26] + name, label);
        return row;
    }
    
    
    public static JPanel createMetricRow(ConfigMap configMap, String name, String cont, ProgressPanel commonMetricRow) {
        JPanel row = new JPanel(new GridBagLayout());
        ProgressPanel progress = commonMetricRow == null ? new ProgressPanel() : commonMetricRow;
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = progress.getLabel();
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(
            new Dimension(Math.round(174.0F),
                          rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        row.add(label, createConstraints(0));
        constraints = createConstraints(1);
        row.add(progress.getProgressBar(), constraints);
        constraints = createConstraints(2);
        row.add(progress.getButton(), constraints);

        configMap.put(strings[14] + name, row);
        configMap.put(strings[3] + name, progress);
        configMap.put(strings[26] + name, label);
        configMap.put(strings[8] + name, progress.getButton());
        return row;
    }

    public static JPanel createTextFieldRow(AppContext3 appContext,
                                            ConfigMap configMap,
                                            String name,
                                            String cont,
                                            boolean editable) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setMaximumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JTextField valueField = createTextField(appContext, true, false, editable, defaultColumns, null);
        
        row.add(valueField, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueField);
        configMap.put(strings[26] + name, label);
        return row;
        
    }

    public static JPanel createComboRow(AppContext3 appContext,
                                            ConfigMap configMap,
                                            String name,
                                            String cont,
                                            boolean editable) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        Tuple3Panel valueField =
            new Tuple3Panel(LocalizedString.empty,
                            false,
                            PropertyType.POSITION3,
                            AccessLevel.ENABLED,
                            null);

        row.add(valueField, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[21] + name, valueField);
        configMap.put(strings[26] + name, label);
        return row;
        
    }
    
    public static JTextField createTextField( AppContext3 appContext,
                                           boolean listen,
                                           boolean caretUpdates,
                                           boolean editable,
                                           int columns,
                                           Font font) {
        JTextField field = new JTextField(15);
        if (listen) 
            field.addFocusListener( new HighlightFocusListener(field, appContext));
        field.setHorizontalAlignment(columns);
        if (font != null)
            field.setFont( font != null ? font : new Font(strings[5], Font.BOLD, 12));
        field.setBorder(BorderFactory.createCompoundBorder(field.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        field.setEditable(editable);
        if (caretUpdates)
            new ContextMenus( field, SwingLocalizedString.getMessage(strings[24]), "");
        return field;
    }
    public static JPanel createButtonFieldRow(ConfigMap configMap, String name,
                                              String cont, boolean editable) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JTextField valueField =  createTextField(AppContext3.getInstance(), false, false,editable, defaultColumns, null);
        row.add(valueField, constraints);
        
        constraints = createConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        row.add(button, constraints);
        
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueField);
        configMap.put(strings[26] + name, label);
        configMap.put(strings[8] + name, button);
        return row;
    }

    public static JPanel createToggleFieldRow(ConfigMap configMap, String name,
                                              String cont, boolean editable) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JTextField valueField =  createTextField(AppContext3.getInstance(), editable, false,editable, defaultColumns, null);
        
        row.add(valueField, constraints);
        
        constraints = createConstraints(2);
        JToggleButton button = new JToggleButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        row.add(button, constraints);

        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueField);
        configMap.put(strings[26] + name, label);
        configMap.put(strings[8] + name, button);
        return row;
    }

    public  static JPanel createSpinnerRow(ConfigMap configMap, String name,
                                               String cont,
                                               int numberVal,
                                               int min, int max,
                                               int stepSize) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[11], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);

        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        spinner.setModel(new SpinnerNumberModel(numberVal, min, max, stepSize));        

       
        row.add(spinner, constraints);

        constraints = createConstraints(2);
        JToggleButton button = new JToggleButton("");
        button.setPreferredSize(new Dimension(rowHeight,rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        row.add(button, constraints);
        
        configMap.put(strings[0] + name, row);
        configMap.put(strings[23] + name, spinner);
        configMap.put(strings[19] + name, label);
        configMap.put(strings[9] + name, button);
        return row;
    }

    public static JPanel createPlainSpinnerRow(ConfigMap configMap, String name,
                                               String cont) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        row.add(spinner, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, spinner);
        configMap.put(strings[26] + name, label);
        return row;
    }

    public static JPanel createSliderRow(ConfigMap configMap, String name,
                                             String cont) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JSlider slider = new JSlider(1, 10);
        row.add(slider, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, slider);
        configMap.put(strings[26] + name, label);
        return row;
    }

    public static JPanel createScaledSliderRow(ConfigMap configMap, String name,
                                             String cont,
                                               int val) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        
        constraints = createConstraints(1);
        JSlider slider = new JSlider(1, 100);
        slider.setUI(new BubbleSliderUI(slider));
        row.add(slider, constraints);
        configMap.put(strings[14] + name, val);
        configMap.put(strings[2] + name, slider);
        configMap.put(strings[26] + name, label);
        return row;
    }

    public static JPanel createToggleLabelRow(ConfigMap configMap, String name,
                                              String cont,
                                              String contextString,
                                              boolean editable
                                              ) {
        JPanel row = new JPanel(new GridBagLayout());
        try {
            GridBagConstraints constraints = new GridBagConstraints();
            
            JToggleButton button = new JToggleButton("");
            button.setIconTextGap(0);
            button.setLayout(new BorderLayout());
            JLabel label = new JLabel(cont);
            label.setFont(new Font(strings[5], Font.PLAIN, 11));
            button.add(label, strings[20]);
            row.add(button, createConstraints(0));
            constraints = createConstraints(1);
            button.setHorizontalAlignment(SwingConstants.RIGHT);
            button.setToolTipText(contextString);
            // transparent button
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setContentAreaFilled(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            
            button.setPreferredSize(new Dimension(labelWidth, rowHeight));
            button.setMinimumSize(button.getPreferredSize());
            
            JTextField valueField =
                createTextField(AppContext3.getInstance(), editable, true, editable, defaultColumns, null);
            row.add(valueField, constraints);
        
            configMap.put(strings[14] + name, row);
            configMap.put(strings[2] + name, valueField);
            configMap.put(strings[18] + name, button);
        } catch (Exception e) {
            Log.logger.error(e.getLocalizedMessage());
        }
        return row;
    }

    public static JPanel createTextAreaRow(ConfigMap configMap, String name,
                                              String cont,
                                              String contextString,
                                              int textAreaWidth,
                                              boolean scrollable
                                              ) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
            
        JToggleButton button = new JToggleButton("");
        button.setIconTextGap(0);
        button.setLayout(new BorderLayout());
        JLabel label = new JLabel(cont);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        button.add(label, strings[15]);
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        button.setVerticalAlignment(SwingConstants.TOP);
        button.setVerticalTextPosition(SwingConstants.TOP);
        button.setToolTipText(contextString);
        // transparent button
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
            
        button.setPreferredSize(new Dimension(labelWidth, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        row.add(button, createSpanConstraints(0, 1));
        constraints = createSpanConstraints(1, textAreaWidth);

        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font(strings[5], Font.PLAIN, 12));
        textArea.setWrapStyleWord(true);

        textArea.setLineWrap(true);
        
        JScrollPane pane = new JScrollPane(textArea);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setPreferredSize(new Dimension(labelWidth, rowHeight * 2));

            textArea.setEditable(true);
            row.add(pane, constraints);
        
        if (scrollable) {
            new ContextMenus( textArea, SwingLocalizedString.getMessage(strings[12]), "");
        }

        configMap.put(strings[14] + name, row);
        configMap.put(strings[7] + name, textArea);
        configMap.put(strings[1] + name, button);
        return row;
    }
    
    public static JPanel createButtonTextRow(ConfigMap configMap, String name,
                                              String cont,
                                              String contextString,
                                              boolean editable
                                              ) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
            
        JButton button = new JButton(cont);
        button.setFont(new Font(strings[5], Font.PLAIN, 11));
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        button.setToolTipText(contextString);
        // transparent button
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            
        button.setPreferredSize(new Dimension(labelWidth, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        
        row.add(button, createConstraints(0));
        
        constraints = createConstraints(1);
        JTextField valueField =  createTextField(AppContext3.getInstance(), editable, true, editable, defaultColumns-1, null);
        row.add(valueField, constraints);
        
        constraints = createConstraints(2);
        JButton actionButton = new JButton("");
        actionButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        actionButton.setMinimumSize(actionButton.getPreferredSize());
        actionButton.setMaximumSize(actionButton.getPreferredSize());
        actionButton.setVisible(false);
        row.add(actionButton, constraints);
        
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, valueField);
        configMap.put(strings[18] + name, button);
        configMap.put(strings[8] + name, actionButton);
        return row;
    }

    
    public static JPanel createFieldButtonRow(ConfigMap configMap,
                                              String name,
                                              String cont,
                                              String contextString,
                                              boolean editable
                                              ) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel imagewLabel = new JLabel(cont, SwingConstants.LEFT);
        imagewLabel.setFont(new Font(strings[5], Font.PLAIN, 11));
        imagewLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        imagewLabel.setMinimumSize(imagewLabel.getPreferredSize());
        row.add(imagewLabel, createConstraints(0));
        
        constraints = createConstraints(1);
        JTextField filePathField =
            createTextField(AppContext3.getInstance(), editable, true, editable, 0, null);
        row.add(filePathField, constraints);
        
        constraints = createConstraints(2);
        JButton retButton = new JButton("");
        retButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        retButton.setMinimumSize(retButton.getPreferredSize());
        retButton.setMaximumSize(retButton.getPreferredSize());
        retButton.setVisible(false);
        row.add(retButton, constraints);
        
        configMap.put(strings[14] + name, row);
        configMap.put(strings[2] + name, filePathField);
        configMap.put(strings[8] + name, retButton);
        return row;
    }
    
    public static JPanel createComboBoxRow(ConfigMap configMap, String name,
                                               String cont) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        row.add(label, createConstraints(0));
        constraints = createConstraints(1);
        
        JComboBox pmComboBox =
            new JComboBox(new String[] {
                    strings[10],
                    strings[22],
                    strings[13],
                    strings[6],
                    strings[17]
                });

        pmComboBox.setSelectedIndex(0);
        pmComboBox.setFont(
            new Font(
                strings[5], Font.BOLD, 12));
        
        row.add(pmComboBox, constraints);
        configMap.put(strings[14] + name, row);
        configMap.put(strings[4] + name, pmComboBox);
        configMap.put(strings[26] + name, label);
        return row;
    }
    public static JPanel createReadOnlyFieldRow(ConfigMap configMap, String name,
                                               String cont) {
        JPanel uvPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel label = new JLabel(cont, SwingConstants.LEFT);
        label.setFont(new Font(strings[5], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        uvPanel.add(label, createConstraints(0));
        constraints = createConstraints(1);
        JTextField uvTextField = new JTextField();
        uvTextField.setFont(
            new Font(strings[5], Font.BOLD, 12));
        uvTextField.setHorizontalAlignment(SwingConstants.CENTER);
        uvTextField.setEditable(false);
        uvPanel.add(uvTextField, constraints);
        configMap.put(strings[14] + name, uvPanel);
        configMap.put(strings[2] + name, uvTextField);
        configMap.put(strings[26] + name, label);
        return uvPanel;
    }

    public static GridBagConstraints createConstraints(int gridx) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridx; constraints.gridy = 0;
        constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.ipady = 0; constraints.ipadx = 0;
        constraints.anchor = gridx == 1 ? GridBagConstraints.EAST: GridBagConstraints.WEST;
        constraints.fill = gridx == 1 ? GridBagConstraints.BOTH: GridBagConstraints.BOTH;
        
        constraints.insets = gridx == 0 ? labelInsets: noInsets;
        constraints.weightx = gridx == 1 ? 1.0: 0.0;
        constraints.weighty = 1.0;
        return constraints;
    }

    public static GridBagConstraints createSpanConstraints(int gridx,
                                                           int gridWidth) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridx; constraints.gridy = 0;
        constraints.gridwidth = 1; constraints.gridheight =
                                              gridWidth;
        constraints.ipady = 0; constraints.ipadx = 0;
        constraints.anchor = gridx == 1 ? GridBagConstraints.EAST: GridBagConstraints.WEST;
        constraints.fill = gridx == 1 ? GridBagConstraints.BOTH: GridBagConstraints.BOTH;
        
        constraints.insets = gridx == 0 ? labelInsets: noInsets;
        constraints.weightx = gridx == 1 ? 1.0: 0.0;
        constraints.weighty = 1.0;
        return constraints;
    }
    
    public static float populateTable(Entity3 entity, 
                                     JTable entryTable,
                                     ConfigMap configMap) {
        
        final float interval = 0.0f;
        DefaultTableModel model1 = (DefaultTableModel) entryTable.getModel();
        for (int i = model1.getRowCount() - 1; i >= 0; --i) {
            model1.removeRow(i);
        }
                        
        int i = 0;
        entity.refresh();
        Face face0 = entity.getFace(i, false), face1 = null;
        if (face0 != null) {
                
            SelectionManager selectionManager = SelectionManager.getInstance();
            String object1Name =
                GeometryUtil.getFaceName(face0,
                                              entity.getOwner(),
                                              selectionManager.getRootObservable());
            String i1 = String.valueOf(i+1);

            String content =
                CollectionUtil.formatValue(interval);
             model1.addRow(new Object[]{i1, object1Name, content});
                
            i = 1;
            face1 = entity.getFace(i, false);
            if (face1 != null) {
                String object2Name =
                    GeometryUtil.getFaceName(face1,
                                                  entity.getOwner(),
                                                  selectionManager.getRootObservable());
                float value =
                    (float) VectorMath.distance((Point2) face0, (Point2) face1);
                String res =
                    CollectionUtil.formatValue(value);
                model1.addRow(new Object[]{i1, object2Name, res});
            }
        }
                
        JScrollPane scrollPane = (JScrollPane) configMap.get((Object) strings[25]);
        JPanel row = (JPanel) configMap.get((Object) strings[16]);

        int height = 34 + 20 * 2;

        Rectangle bounds = row.getBounds();
        Dimension thisSize = new Dimension(Integer.MAX_VALUE, height);

        row.setPreferredSize(thisSize);
        row.setMaximumSize(new Dimension(row.getPreferredSize()));
        row.setBounds(bounds.x, bounds.y,bounds.width,
                              height);
                
        scrollPane.setBounds(bounds.x, bounds.y,bounds.width,
                                     height);
        
        int selectedObjectIndex = entity.getSelectedIndex();
        if (selectedObjectIndex > -1) {
            entryTable.setRowSelectionInterval(selectedObjectIndex, selectedObjectIndex);
            scrollCellIntoView(entryTable,
                                      selectedObjectIndex, 0);
        }
        return interval;
    }

    public static void fillEntryTable(AppSettings customAppSettings,
                                     JTable entryTable) {
        
        if (entryTable == null) {
            return;
        }

        DefaultTableModel model_ = (DefaultTableModel) entryTable.getModel();
        model_.setRowCount(0);
        
        int i = 0;
        Iterator iterator = customAppSettings.getFeatureRegistry().entries().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ++i;
            String key = (String) entry.getKey();
            Polyline poly = (Polyline) entry.getValue();
            if (poly != null && poly.describe() != null) {
                String conv = String.valueOf(i);
                
                model_.addRow(new Object[]{
                        conv, key, ""
                    });
            }
        }
    }
    public static void scrollCellIntoView(JTable table, int row, int column) {

        if (!(table.getParent() instanceof JViewport)) {
            return;
        }

        Rectangle cellBounds = table.getCellRect(row, column, true);

        int cellX = cellBounds.x;
        int cellY = cellBounds.y;
        cellBounds.setLocation(cellX, cellY);
        table.scrollRectToVisible(cellBounds);
    }

    public static void installSliderUi(JSlider zoomSlider) {

        installLabeledSliderUi(zoomSlider, null);
    }

    public static void installLabeledSliderUi(JSlider slider, Function<Integer, String> func) {

        BubbleSliderUI ui = new BubbleSliderUI(slider);
        slider.setUI(ui);
        ui.setValueFormatter(func);
    }

}
