package unnamed;

import app.layer.ActionRegistry;
import layer.Injected;
import app.layer.LayerStyle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PatchSettingsDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private LayerStyle settings = null;              // Stores the current settings
    private JColorChooser colorChooser;                // Color picker for selecting colors
    private JButton primaryColorButton;   // Button showing primary fill color
    private JButton secondaryColorButton; // Button showing secondary stroke color
    private int colorTarget;  
    private final ButtonGroup modeGroup = new ButtonGroup();    
    private int result = JOptionPane.CANCEL_OPTION; // Dialog result (OK or CANCEL)
    private Injected patchMode = Injected.VIRTUAL;         // Current patch mode (VIRTUAL, DEMO_PATCH, DEMO_HQ_FLATTEN)
    private JSlider sizeSlider; // Size slider
    private JRadioButton noneRadio;         // Radio button for blend mode 0
    private JRadioButton option1Radio;      // Radio button for blend mode 1
    private JRadioButton option2Radio;      // Radio button for blend mode 2
    private JRadioButton option3Radio;      // Radio button for blend mode 3
    private JTextField firstValueField;
    private JLabel firstValueLabel;         // Label for first value field
    private JTextField secondValueField;
    private JLabel secondValueLabel;        // Label for second value field
    private DoubleSlider offsetSlider;      // Slider for scale
    private DoubleSlider scaleSlider;      // Slider for offset
    private DoubleSlider rangeSlider;      // Slider for alpha
    private JSlider modeSlider;         // Slider for shadow
    private JTextArea infoArea;                 // Text area for displaying instructions/status
    private JLabel strengthLabel;          // Label for size slider
    private int state = 0;                      // Current state
    private JButton applyButton;                // Button for applying settings
    private JButton cancelButton;            // Button for closing without applying
    private JButton resetButton;                // Button for resetting settings
    private String applyLabel;                  // Original label for apply button
    private String cancelLabel;              // Original label for cancel button
    private ActionRegistry patchManager;      // Instance for managing patches
    private static final String[] strings;

    static {
        // Decodes the packed string table; every chunk after the first is preceded by its length
        String[] decoded = new String[84];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '(';
        int position = -1;
        int round = 12;
        boolean secondPart = false;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), round);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = ' ';
            position = -1;
            round = 9;
            secondPart = true;
        }
        strings = decoded;
    }

    private static String decode(String chunk, int round) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (round ^ keyAt(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 40;
            case 1:
                return 115;
            case 2:
                return 65;
            case 3:
                return 92;
            case 4:
                return 88;
            case 5:
                return 35;
            default:
                return 62;
        }
    }

    public PatchSettingsDialog(Window parent, Injected patchMode) {
        super(parent, patchMode.getTitle() + Messages.format(strings[57]), Dialog.ModalityType.APPLICATION_MODAL);
        this.patchMode = patchMode;
        
        // Initialize patch manager and store original button labels
        this.patchManager = ActionRegistry.getInstance();
        this.applyLabel = Messages.format(strings[29]);
        this.cancelLabel = Messages.format(strings[51]);
        
        // Create and configure color picker
        this.colorChooser = new JColorChooser();
        this.colorChooser.setPreviewPanel(new JPanel()); // Remove preview panel
        
        // Set dialog layout
        getContentPane().setLayout(new MigLayout("", strings[73], strings[36]));
        
        // Add all UI components
        addInfoArea();
        addStrengthControls();
        addValueFields();
        addModeRadios();
        addColorButtons();
        addScaleSlider();
        addRangeSlider();
        addModeSlider();
        addOffsetSlider();
        addActionButtons();
        
        // Finalize dialog layout and position
        pack();
        setLocationRelativeTo(parent);
        
        // Initialize with a copy of the current settings
        loadSettings(new LayerStyle(AppContext.getInstance().getLayerStyle(this.patchMode)));
        updateInfoText();
        updateEnabledState();
    }
    
    /**
     * Adds the read-only text area for status information
     */    
    private void addInfoArea() {
        // Create read-only text area for instructions and status
        infoArea = new JTextArea();
        infoArea.setWrapStyleWord(true);
        infoArea.setLineWrap(true);
        infoArea.setEditable(false);
        getContentPane().add(infoArea, strings[28]);
    }
    
    /**
     * Adds the label and slider for the size value
     */
    private void addStrengthControls() {
        // Create size slider with tooltip
        String tooltip = Messages.format(strings[75]);
        strengthLabel = new JLabel(Messages.format(strings[68]) + "");
        getContentPane().add(strengthLabel, strings[4]);
        strengthLabel.setToolTipText(tooltip);
        
        sizeSlider = new JSlider(1, 128);
        sizeSlider.setToolTipText(tooltip);
        sizeSlider.setValue(0);
        getContentPane().add(sizeSlider, strings[72]);
        
        // Install slider formatter for integer slider
        SliderFormatter.installSliderFormatter(sizeSlider, value -> value + strings[70]);
        
        // Listen for slider changes to update info display
        sizeSlider.addChangeListener(new StrengthChangeListener(this));
    }
    
    
    private void addValueFields() {
        // First value field
        String tooltip = Messages.format(strings[82]);
        firstValueLabel = new JLabel(Messages.format(strings[33]) + strings[79]);
        getContentPane().add(firstValueLabel, strings[15]);
        firstValueLabel.setToolTipText(tooltip);
        
        firstValueField = new JTextField();
        firstValueField.setToolTipText(tooltip);
        firstValueField.setColumns(10);
        getContentPane().add(firstValueField, strings[61]);
        
        // Second value field
        tooltip = Messages.format(strings[35]);
        secondValueLabel = new JLabel(Messages.format(strings[53]) + strings[25]);
        secondValueLabel.setToolTipText(tooltip);
        getContentPane().add(secondValueLabel, strings[27]);
        
        secondValueField = new JTextField();
        secondValueField.setToolTipText(tooltip);
        secondValueField.setColumns(10);
        getContentPane().add(secondValueField, strings[78]);
    }
    
    /**
     * Adds the UI components for selecting patch modes
     */
    private void addModeRadios() {
        // Create radio button group for mode selection
        JLabel modeLabel = new JLabel(Messages.format(strings[23]) + "");
        getContentPane().add(modeLabel, strings[6]);
        
        // Mode 0 option
        noneRadio = new JRadioButton(Messages.format(strings[45]));
        noneRadio.setToolTipText(Messages.format(strings[11]));
        modeGroup.add(noneRadio);
        noneRadio.addActionListener(e -> updateFieldEnabled());
        getContentPane().add(noneRadio, strings[38]);
        
        // Mode 1 option        
        option1Radio = new JRadioButton(Messages.format(strings[10]));
        option1Radio.setToolTipText(Messages.format(strings[9]));
        modeGroup.add(option1Radio);
        option1Radio.addActionListener(e -> updateFieldEnabled());
        getContentPane().add(option1Radio, strings[2]);
        
        // Mode 2 option        
        option2Radio = new JRadioButton(Messages.format(strings[64]));
        option2Radio.setToolTipText(Messages.format(strings[65]));
        modeGroup.add(option2Radio);
        option2Radio.addActionListener(e -> updateFieldEnabled());
        getContentPane().add(option2Radio, strings[8]);
        
        // Mode 3 option        
        option3Radio = new JRadioButton(Messages.format(strings[71]));
        option3Radio.setToolTipText(Messages.format(strings[55]));
        modeGroup.add(option3Radio);
        option3Radio.addActionListener(e -> updateFieldEnabled());
        getContentPane().add(option3Radio, strings[8]);
    }
    
    /**
     * Creates primary and secondary color selection buttons
     */
    private void addColorButtons() {
        JLabel colorLabel = new JLabel(Messages.format(strings[60]) + "");
        getContentPane().add(colorLabel, strings[26]);
        
        // Define color change handler
        ActionListener colorApplyAction = e -> {
        	Color selectedColor = colorChooser.getColor();
            if (selectedColor != null) {                
                int alphaValue = ImageUtils.getAlpha(selectedColor); // Extract alpha from color
              
                Color colorWithAlpha = new Color(
                    selectedColor.getRed(),
                    selectedColor.getGreen(),
                    selectedColor.getBlue(),                    
                    Math.max(1,alphaValue));
                
                // Apply to appropriate color target
                if (colorTarget == 0) {
                    settings.setFillColor(colorWithAlpha);
                    primaryColorButton.setBackground(colorWithAlpha);
                } else {
                    settings.setStrokeColor(colorWithAlpha);
                    secondaryColorButton.setBackground(colorWithAlpha);
                }
               
            }            
        }; 
        
        // Create primary color button
        primaryColorButton = new JButton(Messages.format(strings[0]));
        primaryColorButton.setToolTipText(Messages.format(strings[1]));
        primaryColorButton.addActionListener(e -> {
            colorTarget = 0;
            
            // Show color dialog when clicked
        	final ActionListener applyAction_f = colorApplyAction;
            JColorChooser.createDialog(this, strings[19], true, colorChooser, applyAction_f, null).setVisible(true);
        });
        getContentPane().add(primaryColorButton, strings[32]);
        
        // Create secondary color button
        secondaryColorButton = new JButton(Messages.format(strings[18]));
        secondaryColorButton.setToolTipText(Messages.format(strings[31]));
        secondaryColorButton.addActionListener(e -> {
            colorTarget = 1;
            
            // Show color dialog when clicked
        	final ActionListener applyAction_f = colorApplyAction;
            JColorChooser.createDialog(this, strings[5], true, colorChooser, applyAction_f, null).setVisible(true);
        });
        getContentPane().add(secondaryColorButton, strings[49]);
        
        Bindings.refreshDefaultForeground();
    }
    
   
    
    /**
     * Creates the slider for the offset value
     */
    private void addScaleSlider() {
        String tooltip = Messages.format(strings[76]);
        JLabel offsetLabel = new JLabel(Messages.format(strings[62]) + "");
        offsetLabel.setToolTipText(tooltip);
        getContentPane().add(offsetLabel, strings[52]);
        
        // Create slider with range from 0.1 to 4.1 and step 0.1
        scaleSlider = new DoubleSlider(0.1f, 4.1f, 0.1f);
        scaleSlider.setToolTipText(tooltip);
        getContentPane().add(scaleSlider, strings[58]);
        
        // Format slider value display
        SliderFormatter.installSliderFormatter(scaleSlider, scaleSlider.createValueMapper()
            .andThen(v -> String.format(strings[39], v)));
    }
    
    /**
     * Creates the slider for the alpha value
     */
    private void addRangeSlider() {
        String tooltip = Messages.format(strings[69]);
        JLabel offsetLabel = new JLabel(Messages.format(strings[81]) + "");
        offsetLabel.setToolTipText(tooltip);
        getContentPane().add(offsetLabel, strings[20]);
        
        // Create slider with range from 0.1 to 6.1 and step 0.1
        rangeSlider = new DoubleSlider(0.1f, 6.1f, 0.1f);
        rangeSlider.setToolTipText(tooltip);
        getContentPane().add(rangeSlider, strings[80]);
        
        // Format slider value display
        SliderFormatter.installSliderFormatter(rangeSlider, rangeSlider.createValueMapper()
            .andThen(v -> String.format(strings[48], v)));
    }
    
    /**
     * Creates the slider for the shadow value
     */
    private void addModeSlider() {
        String tooltip = Messages.format(strings[46]);
        JLabel modeLabel = new JLabel(Messages.format(strings[34]) + "");
        modeLabel.setToolTipText(tooltip);
        getContentPane().add(modeLabel, strings[74]);
        
        // Create slider with range 1-2
        modeSlider = new JSlider(1, 2);
        modeSlider.setToolTipText(tooltip);
        modeSlider.setValue(1);
        getContentPane().add(modeSlider, strings[13]);
        
        // Format slider value display
        SliderFormatter.installSliderFormatter(modeSlider, value -> "" + value);
    }   
    
    /**
     * Creates the slider for the scale value, with labels at both ends
     */
    private void addOffsetSlider() {
        String tooltip = Messages.format(strings[16]);
        JLabel offsetLabel = new JLabel(Messages.format(strings[47]) + "");
        offsetLabel.setToolTipText(tooltip);
        getContentPane().add(offsetLabel, strings[7]);
        
        // Create slider with range from -1.0 to 1.0 and step 0.1
        offsetSlider = new DoubleSlider(-1.0, 1.0, 0.1);
        offsetSlider.setToolTipText(tooltip);
        
        // Create labels for special values
        Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        labelTable.put(0, new JLabel(Messages.format(strings[54])));
        labelTable.put(20, new JLabel(Messages.format(strings[22])));        
        offsetSlider.setLabelTable(labelTable);
        offsetSlider.setPaintLabels(true);
        getContentPane().add(offsetSlider, strings[14]);
        
        // Format slider value display
        SliderFormatter.installSliderFormatter(offsetSlider, offsetSlider.createValueMapper()
            .andThen(v -> String.format(strings[3], v)));
    }
    
    /**
     * Action listeners for Reset, Apply and Cancel buttons
     */
    private void addActionButtons() {
        resetButton = new JButton(Messages.format(strings[21]));
        resetButton.addActionListener(e -> resetSettings());
        getContentPane().add(resetButton, strings[59]);
        
        // Apply button    
        applyButton = new JButton(applyLabel);
        applyButton.setIcon(IconLoader.loadIcon(strings[42], strings[66], 12));
        applyButton.addActionListener(e -> {
        	// Validate and apply settings
            if(!applySettings()) {
            	return;
            };
            // Save settings
            boolean mode = true;
            PatchSettingsDialog.saveSettings(settings, patchManager.isLiveMode());
            updateEnabledState();
            if(mode) {
	            // Close dialog with OK result
	            result = JOptionPane.OK_OPTION;
	            setVisible(false);
            }
        });
        getContentPane().add(applyButton, strings[41]);
        
        // Cancel button       
        cancelButton = new JButton(cancelLabel);
        cancelButton.setIcon(IconLoader.loadIcon(strings[67], strings[24], 12));
        cancelButton.addActionListener(e -> {
        	cancelButton.setText(Messages.format(strings[56]));
        	cancelButton.setEnabled(false);
        	if (patchMode != Injected.DEMO_HQ_FLATTEN || state != 1) {
        		setVisible(false);
        		return;
        	}
        	ActionRegistry.getInstance().resumePatch();
        });
        getContentPane().add(cancelButton, strings[50]);
        
    }
   
    /**
     * Updates the information text based on current patch state
     */
    private void updateInfoText() {
    	// Get current flag and update info text
        FieldFlag flag = patchManager.getCurrentFlag();
        if(flag == null) {
    		JOptionPane.showMessageDialog(null, 
                    Messages.format(strings[17]), 
                    "", 
                    JOptionPane.WARNING_MESSAGE);
        }
        String message = ActionRegistry.getStatusMessage(flag);
        
        if (message != null) {
            // Add demo message if applicable
            if (flag == FieldFlag.ORIG && patchMode == Injected.DEMO_PATCH) {
                message += Messages.format(strings[43]) 
                         + Messages.format(strings[63]) 
                         + Messages.format(strings[40]);
            }
            infoArea.setText(message);
            Bindings.setForegroundByState(infoArea, 2);
        }
    } 
 
    /**
     * Enables or disables UI controls based on current state
     */
    private void updateEnabledState() {
        boolean enableAll = state == 0;
        
        
        // Set overall enabled state for all controls
        Bindings.setEnabledRecursive(this, enableAll);
        
        // Apply button is enabled in all states except state 1        
        applyButton.setEnabled(state != 1);
        resetButton.setEnabled(enableAll);
       
        // Cancel button is enabled based on patch status and state        
        cancelButton.setEnabled(!ActionRegistry.getInstance().isBusy() && state != 2);
        
        if (enableAll) {
            updateFieldEnabled();
        }
        
        boolean permit = patchMode != Injected.VIRTUAL;
        strengthLabel.setEnabled(permit);
        sizeSlider.setEnabled(permit);
        offsetSlider.setEnabled(!ActionRegistry.offsetLocked);
       
       
    }
    
    /**
     * Resets all settings to default values
     */
    private void resetSettings() {
        loadSettings(null);
    }
    
    /**
     * Loads settings into the UI controls
     * 
     * @param loadSettings Settings to load, or null for the defaults of the patch mode
     */
    private void loadSettings(LayerStyle loadSettings) {
        settings = loadSettings != null ? loadSettings : new LayerStyle(patchMode);
        
        // Set mode radio buttons based on blend type
        modeGroup.clearSelection();
        switch (settings.getBlend()) {
            case 3:
                option3Radio.setSelected(true);
                break;
            case 2:
                option2Radio.setSelected(true);
                break;
            case 1:
                option1Radio.setSelected(true);
                break;
            case 0:
                noneRadio.setSelected(true);
                break;
            default:
                break;
        }
        
        // Update field enabled states
        updateFieldEnabled();
        
        // Update color buttons
        primaryColorButton.setBackground(settings.getFillColor());
        secondaryColorButton.setBackground(settings.getStrokeColor());
        
        // Update text fields
        firstValueField.setText(String.format(strings[12], settings.getMinValue()));
        secondValueField.setText(String.format(strings[77], settings.getMaxValue()));
        
        // Update sliders
        offsetSlider.setDoubleValue(settings.getScale());
        scaleSlider.setDoubleValue(settings.getOffset());
        rangeSlider.setDoubleValue(settings.getAlpha());
        modeSlider.setValue(settings.getShadow());
        sizeSlider.setValue(settings.getPriority());
        updateStrengthInfo();
       
       
    }
    
    /**
     * Shows how many entries match the current size value
     */
    final void updateStrengthInfo() {
    	if ((patchMode == Injected.DEMO_PATCH || patchMode == Injected.DEMO_HQ_FLATTEN)) {
	        float value = sizeSlider.getValue(); 
	        
	        // Count entries matching the current size
	        int entriesAffected = patchManager.findMatches(null, value).size();
	        int color = (entriesAffected > 0) ? 0 : (patchMode == Injected.DEMO_PATCH) ? 2 : 3;
	        Bindings.setForegroundByState(strengthLabel, color);        
	        Bindings.setForegroundByState(infoArea, color);        
	        infoArea.setText(entriesAffected + Messages.format(strings[30]));
    	}
    
    }
        
   
   
    /**
     * Updates which input fields are enabled based on selected mode
     */
    private void updateFieldEnabled() {
        // Enable/disable fields based on selected mode
        secondaryColorButton.setEnabled(!noneRadio.isSelected());
        firstValueField.setEnabled(!noneRadio.isSelected());
        firstValueLabel.setEnabled(!noneRadio.isSelected());
        secondValueField.setEnabled(option1Radio.isSelected());
        secondValueLabel.setEnabled(option1Radio.isSelected());
        
    }
    
    /**
     * Validates and applies UI settings to the settings object
     * 
     * @return true if settings were applied successfully, false otherwise
     */
    public boolean applySettings() {
        // Apply blend mode based on selected radio button
        if (noneRadio.isSelected()) {
            settings.setBlend((byte) 0);
        }
        if (option1Radio.isSelected()) {
            settings.setBlend((byte) 1);
        } 
        if (option2Radio.isSelected()) {
            settings.setBlend((byte) 2);
        } 
        if (option3Radio.isSelected()) {
            settings.setBlend((byte) 3);
        } 
        
        // Validate and apply field values
        try {
            settings.setMinValue(
                NumberParser.parseInRange(firstValueField.getText(), 0.0, 100.0).floatValue()
            );
            
            settings.setMaxValue(
                NumberParser.parseInRange(secondValueField.getText(), 0.0, 1.0).floatValue()
            );
        } catch (Exception e) {
            // Beep and log invalid input
            Toolkit.getDefaultToolkit().beep();
            
            Log.logger.error(Log.describe(e));
            return false;
        }
        
        // Apply slider values
        settings.setScale((float) offsetSlider.getDoubleValue());
        settings.setOffset((float) scaleSlider.getDoubleValue());
        settings.setAlpha((float) rangeSlider.getDoubleValue());
        settings.setShadow((byte) modeSlider.getValue());
        settings.setPriority((byte) sizeSlider.getValue());
        
        
        
        ActionRegistry.getInstance();
		// Show confirmation dialog
        int confirm = JOptionPane.showConfirmDialog(
            SwingUtilities.getWindowAncestor(this),
            Messages.format(strings[83]),
            Messages.format(strings[37]),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE
        );
        return confirm != JOptionPane.NO_OPTION;
        
    }
    
    /**
     * Gets the current settings object
     * 
     * @return The current settings
     */
    public LayerStyle getSettings() {
        return settings;
    }
    
    /**
     * Shows the dialog and returns the result
     * 
     * @return JOptionPane.OK_OPTION if settings were applied, JOptionPane.CANCEL_OPTION otherwise
     */
    public int showAndGetResult() {
        setVisible(true);
        return result;
    }
    
    /**
     * Static helper method to create and show the dialog
     * 
     * @param parent Parent window
     * @param patchMode Patch mode to use
     * @param present Unused
     * @return true if settings were applied
     */
    public static boolean showPatchDialog(Window parent, Injected patchMode, boolean present) {        
        
        switch (patchMode) {
            case VIRTUAL:
            case DEMO_PATCH:
            case DEMO_HQ_FLATTEN:                
                break;
            default:
                Log.logger.error(strings[44] + patchMode);
                return false;
        }
        
        PatchSettingsDialog dialog = new PatchSettingsDialog(parent, patchMode);
        // Show dialog and handle result
        int result = dialog.showAndGetResult();
        if (result == JOptionPane.OK_OPTION) {
            LayerStyle settings = dialog.getSettings();
       
            ActionRegistry.getInstance().beginSave();          
            PatchSettingsDialog.saveSettings(settings, false);
            return true;
        }
        return false;
    }

    private static void saveSettings(LayerStyle settings, boolean live) {
       ActionRegistry.getInstance().applyStyle(settings, live);        
       MainController.getInstance().getEditor().getView().refresh();        
    }   

}
