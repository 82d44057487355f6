/*
 * Builds a modal dialog of checkboxes, spinners, a text field and a radio group that edits one
 * RenderOptions object in place. Every label, tooltip and layout constraint comes from a static
 * string table, which the static initializer fills once before any dialog exists. The constructor
 * lays out the widgets and then calls loadSettings to copy the options into them. OK runs
 * saveSettings, which copies the widget states back and hides the dialog, while Cancel and Escape
 * only hide it. A caller reads the result through getSettings, which returns the same object the
 * dialog edited.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Options dialog whose widgets mirror the fields of one RenderOptions instance; widget text and
 * layout constraints are looked up by fixed index in the static strings table.
 */
public class OptionsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
    /**
     * Instance field initializers run after super() and before the constructor body, so this
     * listener already exists when the constructor registers it for Escape.
     */
    ActionListener escapeListener = e -> dismiss();
    private final JPanel mainPanel = new JPanel();
    /**
     * The one options object shared by the dryRun listener, loadSettings and saveSettings. All
     * three work on it in place, so getSettings hands back this live instance rather than a copy.
     */
    private RenderOptions settings;
    public RenderOptions getSettings() { return this.settings; }
    private JCheckBox firstCheck;
    private JCheckBox secondCheck;
    private JCheckBox thirdCheck;
    private JPanel optionsPanel;
    private JPanel advancedPanel;
    private JSpinner advancedSpinner;
    private JCheckBox advancedCheckOne;
    private JCheckBox sortByNameCheck;
    private JCheckBox keepOrderCheck;
    private JCheckBox compactCheck;
    private JCheckBox antialiasCheck;
    private JSpinner bufferSizeSpinner;
    private JCheckBox advancedCheckTwo;
    private JSpinner advancedSpinnerTwo;
    private JCheckBox cacheCheck;
    private JCheckBox toggleCheck;
    private JCheckBox enableCheck;
    private JCheckBox autoSaveCheck;
    private JCheckBox smoothCheck;
    private JCheckBox strictCheck;
    private JCheckBox visibleCheck;
    private JTextField valueField;
    private JLabel infoLabel;
    private JCheckBox lockedCheck;
    private JCheckBox extraCheck;
    private JPanel radioPanel;
    private JRadioButton radioNegHalf;
    private JRadioButton radioZero;
    private JLabel radioLabel;
    private JRadioButton radioHalfPi;
    private JRadioButton radioPi;
    /**
     * Keeps at most one of the four radio buttons selected, which is why the scale tests in
     * saveSettings can run one after another without conflicting.
     */
    private final ButtonGroup radioGroup = new ButtonGroup();
    private JCheckBox hiddenCheck;
    private JSpinner retriesSpinner;
    private JCheckBox inactiveCheck;
    private JSpinner inactiveSpinner;
    private JLabel spinnerLabel;
    private JSpinner maxValueSpinner;
    private JCheckBox debugCheck;
    private JLabel advancedLabel;
    private JSpinner chunkSizeSpinner;
    private JCheckBox verboseCheck;
    private JCheckBox secondInactiveCheck;
    private JSpinner defaultSpinner;
    /**
     * Table of 138 entries filled by the static initializer. Indices are fixed, so reordering the
     * encoded data would shift every label, tooltip and layout constraint that reads from it.
     */
    private static final String[] strings;

    public OptionsDialog(Window parent) {
        // APPLICATION_MODAL makes setVisible(true) block its caller until saveSettings or dismiss
        // hides the dialog.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        this.settings = new RenderOptions();
        addComponentListener(new VisibilityListener(this));
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW lets Escape reach dismiss whichever child holds focus, so the
        // dialog closes without any widget being read.
        this.rootPane.registerKeyboardAction(this.escapeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.setBounds(100, 100, 642, 779);
        this.getContentPane().setLayout(new BorderLayout());
        this.mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // The BorderLayout region for mainPanel comes from the table; the button panel is placed
        // the same way further down.
        this.getContentPane().add(this.mainPanel, strings[123]);
        // The three MigLayout arguments are the layout, column and row constraints, all read from
        // the string table.
        this.mainPanel.setLayout(new MigLayout(
        		
                strings[93], 
                strings[28],
	            strings[26])
        );
        
        this.optionsPanel = new JPanel();
        this.optionsPanel.setBorder(new TitledBorder(
        		
        		UIManager.getBorder(strings[18]),
        		strings[63],
        		TitledBorder.LEADING, 
        		TitledBorder.TOP,
        		null, 
        		new Color(0, 0, 0))
        );
        
        this.mainPanel.add(this.optionsPanel, strings[64]);
        
        // Empty layout constraints; only the column and row specs come from the table.
        this.optionsPanel.setLayout(new MigLayout("",
        		
        		strings[11],
        		strings[75])
        );
        
        this.toggleCheck = new JCheckBox(strings[116]);
        this.toggleCheck.setToolTipText(strings[89]);
        // Writes straight into settings on every click instead of waiting for OK, so these changes
        // remain even if the dialog is then cancelled. Selecting the box disables ten checkboxes,
        // forces ten flags false and returns early, leaving smooth, extraEnabled, debug and
        // verbose as they were. Clearing it re-enables the boxes and copies fourteen checkbox
        // states into settings, including those four.
        this.toggleCheck.addActionListener(event -> {
        	settings.dryRun = toggleCheck.isSelected();
        	
        	// Disabling only greys the boxes out. Their selection is kept and is read again when
        	// the toggle is cleared.
        	firstCheck.setEnabled(!settings.dryRun);
        	secondCheck.setEnabled(!settings.dryRun);
        	thirdCheck.setEnabled(!settings.dryRun);
            sortByNameCheck.setEnabled(!settings.dryRun);
        	keepOrderCheck.setEnabled(!settings.dryRun);
        	compactCheck.setEnabled(!settings.dryRun);
        	antialiasCheck.setEnabled(!settings.dryRun);
        	enableCheck.setEnabled(!settings.dryRun);
        	strictCheck.setEnabled(!settings.dryRun);
        	visibleCheck.setEnabled(!settings.dryRun);

        	// For example, selecting the toggle while firstCheck is ticked leaves that box ticked
        	// but disabled, while settings.recursive becomes false.
        	if (settings.dryRun) {
                settings.recursive = false;
                settings.enabled = false;
                settings.visible = false;
                settings.trimWhitespace = false;
                settings.sortByName = false;
                settings.keepOrder = false;
                settings.autoSave = false;
                settings.compact = false;
                settings.lossless = false;
                settings.strict = false;
                return;
            }
        	
            // The pairing goes by field, not by widget name: visibleCheck feeds visible,
            // thirdCheck feeds trimWhitespace and enableCheck feeds lossless. loadSettings and
            // saveSettings use the same pairs.
            settings.recursive = firstCheck.isSelected();
            settings.enabled = secondCheck.isSelected();
            settings.visible = visibleCheck.isSelected();
            settings.trimWhitespace = thirdCheck.isSelected();
            settings.strict = strictCheck.isSelected();
            settings.sortByName = sortByNameCheck.isSelected();
            settings.keepOrder = keepOrderCheck.isSelected();
            settings.autoSave = autoSaveCheck.isSelected();
            settings.compact = compactCheck.isSelected();
            settings.lossless = enableCheck.isSelected();
            settings.smooth = smoothCheck.isSelected();
            settings.extraEnabled = extraCheck.isSelected();
            settings.debug = debugCheck.isSelected();
            settings.verbose = verboseCheck.isSelected();
        });
               
        this.optionsPanel.add(this.toggleCheck, strings[59]);
        
        this.extraCheck = new JCheckBox(strings[70]);
        this.extraCheck.setToolTipText(strings[19]);
        this.optionsPanel.add(this.extraCheck, strings[55]);
        
        this.sortByNameCheck = new JCheckBox(strings[46]);
        this.optionsPanel.add(this.sortByNameCheck, strings[30]);
        
        
        this.firstCheck = new JCheckBox(strings[134]);
        // The same dark blue, RGB 25, 25, 112, is also used for enableCheck, smoothCheck and
        // infoLabel.
        this.firstCheck.setForeground(new Color(25, 25, 112));
        this.firstCheck.setToolTipText(strings[77]);
        this.optionsPanel.add(this.firstCheck, strings[1]);
        
        this.secondCheck = new JCheckBox(strings[128]);
        this.optionsPanel.add(this.secondCheck, strings[79]);
        // This initial selection, like the others set while building, is overwritten by
        // loadSettings at the end of the constructor for every widget that loadSettings covers.
        this.secondCheck.setSelected(true);
                
        
        this.debugCheck = new JCheckBox(strings[101]);
        // Joins four table entries into the variable piece that composeTooltip wraps with its
        // fixed prefix and suffix.
        String text = strings[8];
        text += strings[41];
        text += strings[50];
        text += strings[73];
        this.debugCheck.setToolTipText(OptionsDialog.composeTooltip(text));
        this.debugCheck.setSelected(false);
        this.optionsPanel.add(this.debugCheck, strings[6]);
   
        this.verboseCheck = new JCheckBox(strings[96]);
        this.verboseCheck.setToolTipText(strings[104]);
        this.verboseCheck.setSelected(false);
        this.optionsPanel.add(this.verboseCheck, strings[100]);
                
        // The etched radio panel also holds visibleCheck and valueField, so its own MigLayout
        // places them next to the scale radio buttons.
        this.radioPanel = new JPanel();
        this.radioPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        this.optionsPanel.add(this.radioPanel, strings[78]);
        this.radioPanel.setLayout(new MigLayout("", strings[38], strings[16]));
            
        this.visibleCheck = new JCheckBox(strings[39]);
        this.radioPanel.add(this.visibleCheck, strings[72]);
        this.visibleCheck.setSelected(true);
            
        this.valueField = new JTextField();
        this.radioPanel.add(this.valueField, strings[110]);
        this.valueField.setHorizontalAlignment(SwingConstants.CENTER);
        // This placeholder is replaced by settings.text as soon as loadSettings runs.
        this.valueField.setText(strings[43]);
        this.valueField.setColumns(10);
            
        this.radioLabel = new JLabel(strings[137]);
        this.radioPanel.add(this.radioLabel, strings[66]);
            
        this.radioNegHalf = new JRadioButton(strings[42]);
        this.radioGroup.add(this.radioNegHalf);
        this.radioPanel.add(this.radioNegHalf, strings[76]);
            
        this.radioZero = new JRadioButton(strings[60]);
        this.radioGroup.add(this.radioZero);
        // radioZero is the default and stands for scale 0.0. loadSettings never changes the radio
        // selection, so every new dialog starts with this choice.
        this.radioZero.setSelected(true);
        this.radioPanel.add(this.radioZero, strings[94]);
            
        this.radioHalfPi = new JRadioButton(strings[87]);
        this.radioGroup.add(this.radioHalfPi);
        this.radioPanel.add(this.radioHalfPi, strings[126]);
            
        this.radioPi = new JRadioButton(strings[85]);
        this.radioGroup.add(this.radioPi);
        this.radioPanel.add(this.radioPi, strings[44]);
            
        this.thirdCheck = new JCheckBox(strings[88]);
        this.thirdCheck.setSelected(true);
        this.optionsPanel.add(this.thirdCheck, strings[97]);
                    
        this.strictCheck = new JCheckBox(strings[129]);
        this.strictCheck.setForeground(Color.BLACK);
        this.optionsPanel.add(this.strictCheck, strings[54]);

        this.keepOrderCheck = new JCheckBox(strings[135]);
        this.keepOrderCheck.setToolTipText(strings[109]);
        this.keepOrderCheck.setSelected(true);
        this.optionsPanel.add(this.keepOrderCheck, strings[131]);
        
        this.autoSaveCheck = new JCheckBox(strings[31]);
        this.autoSaveCheck.setForeground(Color.BLACK);
        this.autoSaveCheck.setToolTipText(strings[47]);
        this.optionsPanel.add(this.autoSaveCheck, strings[23]);
        
        this.compactCheck = new JCheckBox(strings[69]);
        this.compactCheck.setToolTipText(strings[132]);
        this.optionsPanel.add(this.compactCheck, strings[103]);

        this.inactiveCheck = new JCheckBox(strings[67]);
        this.inactiveCheck.setEnabled(false);
        this.inactiveCheck.setToolTipText(strings[83]);
        this.optionsPanel.add(this.inactiveCheck, strings[107]);
        
        this.secondInactiveCheck = new JCheckBox(strings[118]);
        this.secondInactiveCheck.setToolTipText(strings[114]);
        this.secondInactiveCheck.setEnabled(false);
        this.optionsPanel.add(this.secondInactiveCheck, strings[113]);
        
        this.antialiasCheck = new JCheckBox(strings[130]);
        this.antialiasCheck.setToolTipText(strings[114]);
        this.optionsPanel.add(this.antialiasCheck, strings[86]);
        
        this.bufferSizeSpinner = new JSpinner();									
        // Starts at 512 and steps by 512 up to 4096, which gives eight reachable values: 512, 1024
        // and so on up to 4096.
        this.bufferSizeSpinner.setModel(new SpinnerNumberModel(512, 512, 4096, 512));
        this.bufferSizeSpinner.setToolTipText(strings[53]);
        this.optionsPanel.add(this.bufferSizeSpinner, strings[3]);
        
        this.enableCheck = new JCheckBox(strings[35]);
        this.enableCheck.setForeground(new Color(25, 25, 112));
        // setSelected does not fire action listeners, so lockedCheck follows enableCheck only
        // after a user click. After the constructor or loadSettings, lockedCheck stays disabled
        // even when enableCheck is ticked.
        this.enableCheck.addActionListener(event -> this.lockedCheck.setEnabled(this.enableCheck.isSelected()));
        this.enableCheck.setToolTipText(strings[74]);
        this.enableCheck.setSelected(true);
        this.optionsPanel.add(this.enableCheck, strings[68]);
        
        this.lockedCheck = new JCheckBox(strings[24]);
        this.lockedCheck.setEnabled(false);
        this.lockedCheck.setSelected(false);
        this.optionsPanel.add(this.lockedCheck, strings[13]);
   
        this.smoothCheck = new JCheckBox(strings[20]);
        this.smoothCheck.setForeground(new Color(25, 25, 112));
        this.optionsPanel.add(this.smoothCheck, strings[32]);
        
        this.infoLabel = new JLabel(strings[0]);
        this.infoLabel.setForeground(new Color(25, 25, 112));
        this.optionsPanel.add(this.infoLabel, strings[119]);
        
        this.hiddenCheck = new JCheckBox(strings[117]);
        this.hiddenCheck.setToolTipText(strings[120]);
        this.optionsPanel.add(this.hiddenCheck, strings[61]);
        
        this.retriesSpinner = new JSpinner();
        // A null maximum leaves the spinner unbounded above. It starts at 74, never goes below 0
        // and steps by 1, and saveSettings stores its value in settings.retries.
        this.retriesSpinner.setModel(new SpinnerNumberModel(new Integer(74), new Integer(0), null, new Integer(1)));
        this.retriesSpinner.setToolTipText(strings[108]);
        this.optionsPanel.add(this.retriesSpinner, strings[33]);
        
        this.inactiveSpinner = new JSpinner();
        this.inactiveSpinner.setEnabled(false);
        // Starts at 8192, with a floor of 2048, no upper bound and steps of 1024.
        this.inactiveSpinner.setModel(new SpinnerNumberModel(new Integer(8192), new Integer(2048), null, new Integer(1024)));
        this.inactiveSpinner.setToolTipText(strings[108]);
        this.optionsPanel.add(this.inactiveSpinner, strings[36]);
       
        this.spinnerLabel = new JLabel(strings[27]);
        this.optionsPanel.add(this.spinnerLabel, strings[37]);
                
        this.maxValueSpinner = new JSpinner();
        // Bounded from 0 to 255 and starting at the top of that range.
        this.maxValueSpinner.setModel(new SpinnerNumberModel(255, 0, 255, 1));
        this.maxValueSpinner.setToolTipText(strings[108]);
        this.optionsPanel.add(this.maxValueSpinner, strings[90]);
        
        // No model is set, so JSpinner falls back to its default SpinnerNumberModel.
        this.defaultSpinner = new JSpinner();
        this.defaultSpinner.setToolTipText(strings[108]);
        this.optionsPanel.add(this.defaultSpinner, strings[5]);
        
        // Second titled group inside mainPanel, built the same way as optionsPanel but with its
        // own border and MigLayout constraints from the table.
        this.advancedPanel = new JPanel();
        this.advancedPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[10]), strings[121], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.mainPanel.add(this.advancedPanel, strings[71]);
        this.advancedPanel.setLayout(new MigLayout("", strings[105], strings[51]));
        
        this.cacheCheck = new JCheckBox(strings[81]);
        this.cacheCheck.setSelected(true);
        this.advancedPanel.add(this.cacheCheck, strings[62]);
        
        this.advancedCheckOne = new JCheckBox(strings[52]);
        this.advancedCheckOne.setSelected(true);
        this.advancedPanel.add(this.advancedCheckOne, strings[2]);
        
        this.advancedSpinner = new JSpinner();
        this.advancedSpinner.setToolTipText(strings[34]);
        // Steps of 1024 between 1024 and 20480, starting at 4096; this spinner is saved to and
        // loaded from settings.tileSize.
        this.advancedSpinner.setModel(new SpinnerNumberModel(4096, 1024, 20480, 1024));
        this.advancedPanel.add(this.advancedSpinner, strings[25]);
        
        this.advancedCheckTwo = new JCheckBox(strings[56]);
        this.advancedCheckTwo.setEnabled(false);
        this.advancedCheckTwo.setSelected(true);
        this.advancedPanel.add(this.advancedCheckTwo, strings[57]);
        
        this.advancedSpinnerTwo = new JSpinner();
        this.advancedSpinnerTwo.setEnabled(false);
        this.advancedSpinnerTwo.setModel(new SpinnerNumberModel(1024, 512, 4096, 512));
        this.advancedSpinnerTwo.setToolTipText(strings[108]);
        this.advancedPanel.add(this.advancedSpinnerTwo, strings[124]);
        
        this.advancedLabel = new JLabel(strings[99]);
        this.advancedPanel.add(this.advancedLabel, strings[82]);
        
        this.chunkSizeSpinner = new JSpinner();
        // Range 4096 to 16384 in steps of 512, starting at 8192. Stepping up once reaches 8704,
        // for example.
        this.chunkSizeSpinner.setModel(new SpinnerNumberModel(8192, 4096, 16384, 512));
        this.chunkSizeSpinner.setToolTipText(strings[92]);
        this.advancedPanel.add(this.chunkSizeSpinner, strings[115]);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPanel, strings[98]);
        JButton buttonOk = new JButton(strings[9]);
        // OK runs saveSettings, which copies every editable widget into settings and hides the
        // dialog.
        buttonOk.addActionListener(event -> saveSettings());
        buttonOk.setActionCommand(strings[127]);
        buttonPanel.add(buttonOk);
        // As the root pane's default button, OK is also triggered by Enter.
        this.getRootPane().setDefaultButton(buttonOk);
        JButton buttonCancel = new JButton(strings[29]);
        // Cancel hides the dialog without reading any widget, so settings keeps its earlier values
        // apart from anything the dryRun listener has already written.
        buttonCancel.addActionListener(event -> dismiss());
        buttonCancel.setActionCommand(strings[49]);
        buttonPanel.add(buttonCancel);
        // Must run last, because it touches most of the widget fields and would throw
        // NullPointerException if any were still unassigned.
        this.loadSettings();
    }

    // Decodes the string table: the first data block with key 67, the second with key 99.
    static {
        // One slot per decoded entry; i counts the filled slots across both blocks.
        String[] s = new String[138];
        int i = 0;
        String x = "";
        int y = x.length();
        // a is the length of the next segment, taken from the character's numeric code. The first
        // segment's length is given here rather than stored in the data.
        char a = '$';
        // b starts one before the data, so the pre-increment below lands on index 0 for the first
        // segment.
        int b = -1;
        int c = 67;
        boolean secondBlock = false;
        while (true) {
            // For every later segment b points at its length character, so this step moves past it
            // to the segment's first character.
            ++b;
            char[] e = x.substring(b, b + a).toCharArray();
            int f = 0;
            do {
                int mask;
                // Seven mask values repeat by position within the segment, and each is combined
                // with the block key c. Because XOR undoes itself, applying the same combined key
                // to the encoded text yields the plain text.
                switch (f % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                e[f] = (char) (e[f] ^ (c ^ mask));
                ++f;
            } while (f < e.length);

            // Interning makes equal decoded entries share one String instance.
            s[i++] = new String(e).intern();
            // Skips past the segment. If data remains, the character there holds the next
            // segment's length and the loop goes on.
            b += a;
            if (b < y) {
                a = x.charAt(b);
                continue;
            }
            // Both blocks are used up, so decoding stops.
            if (secondBlock) {
                break;
            }
            // Switches to the second data block with its own first length and key. i is not reset,
            // so these entries follow those of the first block in the table.
            x = "";
            y = x.length();
            a = '=';
            b = -1;
            c = 99;
            secondBlock = true;
        }
        // The static final field is assigned only once the whole table is built, so every
        // constructor call sees a complete table.
        strings = s;
    }

    //------------------------------------------------------------------[loadSettings]-------
    final void loadSettings() {
        // Copies twenty-one option fields into their widgets and reads settings only. Widgets it
        // skips, such as antialiasCheck, lockedCheck, smoothCheck, retriesSpinner and the radio
        // group, keep the state the constructor gave them.
        this.firstCheck.setSelected(settings.recursive);
        this.secondCheck.setSelected(settings.enabled);
        this.visibleCheck.setSelected(settings.visible);
        this.valueField.setText(settings.text);
        this.thirdCheck.setSelected(settings.trimWhitespace);
        this.strictCheck.setSelected(settings.strict);
        this.sortByNameCheck.setSelected(settings.sortByName);
        this.keepOrderCheck.setSelected(settings.keepOrder);
        this.autoSaveCheck.setSelected(settings.autoSave);
        this.compactCheck.setSelected(settings.compact);
        this.bufferSizeSpinner.setValue(settings.bufferSize);
        this.chunkSizeSpinner.setValue(settings.chunkSize);
        this.debugCheck.setSelected(settings.debug);
        this.verboseCheck.setSelected(settings.verbose);
        this.enableCheck.setSelected(settings.lossless);
        this.hiddenCheck.setSelected(settings.hidden);
        this.maxValueSpinner.setValue(settings.maxValue);
        this.cacheCheck.setSelected(settings.cache);
        this.advancedCheckOne.setSelected(settings.dirty);
        this.advancedSpinner.setValue(settings.tileSize);
        this.extraCheck.setSelected(settings.extraEnabled);
    }

    //-------------------------------------------------------------[saveSettings]-------------
    private void saveSettings() {
        // Reads every editable widget into settings, twenty-five fields plus scale. dryRun is not
        // touched here, so whatever the toggle listener set for it remains.
        settings.recursive = this.firstCheck.isSelected();
        settings.enabled = this.secondCheck.isSelected();
        settings.visible = this.visibleCheck.isSelected();
        settings.text = this.valueField.getText();
        settings.trimWhitespace = this.thirdCheck.isSelected();
        settings.strict = this.strictCheck.isSelected();
        settings.sortByName = this.sortByNameCheck.isSelected();
        settings.keepOrder = keepOrderCheck.isSelected();
        settings.autoSave = this.autoSaveCheck.isSelected();
        settings.compact = this.compactCheck.isSelected();
        settings.debug = this.debugCheck.isSelected();
        settings.verbose = this.verboseCheck.isSelected();
        settings.antialias = this.antialiasCheck.isSelected();
        // These casts hold because each spinner read here was given a SpinnerNumberModel built
        // from int or Integer arguments, so its values are Integer.
        settings.bufferSize = (Integer)this.bufferSizeSpinner.getValue();
        settings.chunkSize = (Integer)this.chunkSizeSpinner.getValue();
        settings.lossless = this.enableCheck.isSelected();
        settings.locked = this.lockedCheck.isSelected();
        settings.hidden = this.hiddenCheck.isSelected();
        settings.retries = (Integer)this.retriesSpinner.getValue();
        settings.maxValue = (Integer)this.maxValueSpinner.getValue();
        settings.smooth = this.smoothCheck.isSelected();
        settings.cache = this.cacheCheck.isSelected();
        settings.dirty = this.advancedCheckOne.isSelected();
        settings.tileSize = (Integer)this.advancedSpinner.getValue();
        settings.extraEnabled = this.extraCheck.isSelected();
        // Scale starts at 0.0 for radioZero, and the ButtonGroup lets at most one of the tests
        // below pass. For example, with radioHalfPi chosen only the second test matches, and scale
        // becomes pi/2, about 1.5708.
        settings.scale = 0.0;
        if (this.radioNegHalf.isSelected()) {
            settings.scale = -1.5707963267948966;
        }
        if (this.radioHalfPi.isSelected()) {
            settings.scale = 1.5707963267948966;
        }
        if (this.radioPi.isSelected()) {
            settings.scale = 3.141592653589793;
        }
        // Hiding the modal dialog returns control to whoever called setVisible(true), and that
        // caller can then read getSettings.
        this.setVisible(false);
    }

    /**
     * Hides the dialog without copying any widget into settings; Escape and Cancel both end here.
     */
    private void dismiss() {
        this.setVisible(false);
    }

    /**
     * Builds a tooltip by joining twenty-two fixed table entries, then pos, then three more, in
     * exactly this order, so changing any index changes the text. Its only caller in this class is
     * the debugCheck setup, which passes four joined entries as pos.
     */
    private static String composeTooltip(final String pos) {
        String text = "";
        
        text += OptionsDialog.strings[21];
        text += OptionsDialog.strings[58];
        text += OptionsDialog.strings[95];
        text += OptionsDialog.strings[84];
        text += OptionsDialog.strings[22];

        text += OptionsDialog.strings[122];
        text += OptionsDialog.strings[40];
        text += OptionsDialog.strings[65];
        text += OptionsDialog.strings[80];
        text += OptionsDialog.strings[17];
        text += OptionsDialog.strings[14];
        text += OptionsDialog.strings[91];
        text += OptionsDialog.strings[45];
        text += OptionsDialog.strings[111];
        text += OptionsDialog.strings[136];
        text += OptionsDialog.strings[15];
        text += OptionsDialog.strings[133];
        text += OptionsDialog.strings[102];

        text += OptionsDialog.strings[112];
        text += OptionsDialog.strings[48];
        text += OptionsDialog.strings[106];
        text += OptionsDialog.strings[12];
        // pos is the only part that varies; the entries around it are the same on every call.
        text += pos;
        text += OptionsDialog.strings[7];
        text += OptionsDialog.strings[125];
        text += OptionsDialog.strings[4];

        return text;
    }

}
