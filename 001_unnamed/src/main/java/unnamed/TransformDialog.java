/*
 * Builds a Swing dialog that gathers transformation settings and applies them to a Component2
 * document. The settings are a custom position vector, three offset fields, three scale inputs, a
 * scale factor (typed once, typed per axis, or derived from a unit conversion), and source and
 * target formats. The constructor builds five panels and a button row, then calls refreshFields so
 * field visibility matches the selected radios. Mode2 sets the behaviour: FREE gives a modeless
 * utility window with extra buttons and an editable position, while the other modes are
 * application-modal and locked to unit conversion. collectSettings feeds
 * TransformUtils.buildTransform, and document.applyTransform applies the result; currentValue and
 * originalValue hold the configuration to apply or restore.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to allow the user to transform an object in various ways.
 * 
 */
public class TransformDialog extends JDialog implements KeyFilter {
	private static final long serialVersionUID = -2448291289378697311L;

        /**
         * Assigned once, from entry 54 of the decoded string table, at the end of the static
         * initializer.
         */
        private static final String defaultLabelKey;

        /**
         * Shows the document position mapped through context; editable only in FREE mode, and
         * readVectorField returns its point as the custom vector.
         */
        private Tuple3Panel vectorField;

        /**
         * Its selection becomes the isCustom flag in collectSettings and decides whether
         * saveTransform refreshes the displayed position.
         */
        private JRadioButton customRadio;
        /**
         * Offset text fields read by readPosition as the translation and written by setPosition;
         * refreshFields rewrites their labels.
         */
        private JTextField xField, yField, zField;
        private JLabel xLabel,  yLabel, zLabel;

        /**
         * Per-axis inputs read by readScale and written by setScale; createInputPanel disables all
         * of them in EXPORT mode.
         */
        private JTextField xInput, yInput, zInput;
        /**
         * directRadio, scaledRadio and convertRadio share one ButtonGroup, and the selected one
         * decides where computeResult takes its three factors from.
         */
        private JRadioButton directRadio;
        private JRadioButton scaledRadio;
        private JRadioButton convertRadio;
        /**
         * factorField holds the uniform factor; scaleYField and scaleZField are read only while
         * scaledRadio is selected.
         */
        private JTextField factorField, scaleYField, scaleZField;
        private JLabel scaleLabel;
        private JLabel scaleYLabel;
        private JLabel scaleZLabel;
        private JComboBox<FormatOption> sourceCombo;
        private JComboBox<FormatOption> targetCombo;
        /**
         * Unit choices whose conversion of one unit is written into factorField by
         * updateScaleFactor.
         */
        private JComboBox<LengthUnit2> fromUnitCombo;
        private JComboBox<LengthUnit2> toUnitCombo;
        /**
         * Starts as CANCEL_OPTION; the OK button, saveTransform and resetChanges set it to
         * OK_OPTION, and nothing in this class sets it back.
         */
        private int state = JOptionPane.CANCEL_OPTION;

	private JLabel fromUnitLabel;
	private JLabel toUnitLabel;
    /**
     * May be null; the constructor then leaves currentValue and originalValue null, and every
     * apply path skips the document.
     */
    private Component2 document;
    /** The current settings of the document */
	private ConfigMap currentValue;
	/** The configuration before it was edited */
	private ConfigMap originalValue;
    /**
     * Supplies the default format, maps the displayed position, and converts scale factors in
     * computeResult.
     */
    private Geometry2 context;
    private Mode2 mode;
    /**
	 * Listener to handle pressing the ESCAPE key.
	 */
    ActionListener escapeListener = evt -> applyAndClose();
    private JButton applyButton;
    private JButton okButton;
    /**
     * Filled by the static initializer and indexed by fixed positions for labels, layout
     * constraints and icon names.
     */
    private static final String[] strings;

    static {
        // Decode the string table: length-prefixed chunks XOR-ed with a key
        final String[] decr = new String[92];
        int ic = 0;
        String data = "";
        int length = data.length();
        // A char used as a length: this initial value gives the size of the first chunk, which has
        // no length character in front of it.
        char chunkLength = '\b';
        int index = -1;
        // Base key for the first block; each character is XOR-ed with this key combined with a
        // position mask.
        int key = 56;
        boolean secondBlock = false;
        while (true) {
            // Skips one position: at the start this moves from -1 to 0, and after each chunk it
            // steps over the length character that precedes the next chunk.
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask repeats every 7 characters inside a chunk, counted from the chunk's own
                // start.
                switch (pos % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Each decoded chunk fills the next slot in order, so a string's index is its position
            // in the stream.
            decr[ic++] = new String(chars).intern();
            // Moves to the character right after the chunk; if one exists, it holds the next
            // chunk's length.
            index += chunkLength;
            if (index < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            // Decoding runs over two blocks: the first pass falls through to load the second
            // block, and the second pass stops here.
            if (secondBlock) {
                break;
            }
            // Resets the cursor, first chunk length and key, so the second block is decoded with
            // its own key but the same mask cycle.
            data = "";
            length = data.length();
            chunkLength = '\r';
            index = -1;
            key = 106;
            secondBlock = true;
        }
        // Published only after both blocks are decoded, so defaultLabelKey reads a filled table.
        strings = decr;
        defaultLabelKey = strings[54];
	}

    /**
	 * Create a new transformation dialog window.
	 * 
	 */
	public TransformDialog(Window parent, Component2 document, Geometry2 context, Mode2 mode) {
		// Only FREE mode is modeless, so the user can keep working while applying changes; every
		// other mode blocks the application until the dialog closes.
		super(parent, mode == Mode2.FREE ? ModalityType.MODELESS
				: ModalityType.APPLICATION_MODAL);
		final int[] marker=Mode2.getMarker();

		this.mode = mode;
		// FREE mode shows as a utility window.
		if (this.mode == Mode2.FREE)
			this.setType(Type.UTILITY);

		this.context = context;
		if (document != null) {
			this.document = document;
			// Both values come from separate getConfig calls; later steps reassign these
			// references rather than editing them.
			this.currentValue = this.document.getConfig();
			this.originalValue = this.document.getConfig();
		}

		// Setup escape key to close window
        KeyStroke escapeKey = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0);
        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child
        // has focus.
        this.getRootPane().registerKeyboardAction(
        		this.escapeListener, escapeKey,
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Set title
        String name = "";
        // The document name becomes a title prefix only when both the document and its name are
        // non-null.
        if (this.document != null && this.document.getName() != null)
        	name = this.document.getName() + strings[3];
        this.setTitle(name + LocalizedString.format(strings[72]));

        // Set up panel
        this.setResizable(false);

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowClosingMenuListener(this));

        JPanel contentPanel = new JPanel();
        this.getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(contentPanel, strings[30]);
        contentPanel.setLayout(new MigLayout("", strings[44], strings[26])); //$NON-NLS-1$

        // Order matters: createScalePanel may call refreshFields, which reads customRadio and its
        // labels from createModePanel, and createSourcePanel reads context, which is set above.
        JPanel positionPanel = this.createVectorPanel();
        contentPanel.add(positionPanel, strings[5]);

        JPanel modePanel = this.createModePanel();
        contentPanel.add(modePanel, strings[90]);

        JPanel defaultPanel = this.createInputPanel();
        contentPanel.add(defaultPanel, strings[79]);

        JPanel scalePanel = this.createScalePanel();
        contentPanel.add(scalePanel, strings[19]);

        JPanel sourcePanel = this.createSourcePanel();
        contentPanel.add(sourcePanel, strings[78]);

        // createButtonPanel calls setButtonsEnabled, which relies on applyButton and okButton
        // created in that same method.
        JPanel buttonPanel = this.createButtonPanel();
        this.getContentPane().add(buttonPanel, strings[75]);

        // Runs after every panel exists, because it touches fields from both the mode panel and
        // the scale panel.
        this.refreshFields();

        // Packs after refreshFields, since the visibility changes it makes alter the preferred
        // size.
        this.pack();
		if (marker != null) {
			Diagnostics.setEntries(new String[5]);
		}
	}

	/**
	 * Create the panel showing the source and target drop-downs.
	 * 
	 * @return the source panel
	 */
	private JPanel createSourcePanel() {
        JPanel sourcePanel = new JPanel();
        JLabel label = new JLabel(this.strings[53]);
        label.setOpaque(true);
        LabelledBorder border = new LabelledBorder(label, sourcePanel,
        		BorderFactory.createEtchedBorder());
        final int[] marker = Mode2.getMarker();
        sourcePanel.setBorder(border);

        sourcePanel.setLayout(new MigLayout("", strings[35],
        		strings[76])); //$NON-NLS-1$

        JLabel sourceLabel = new JLabel(LocalizedString.format(strings[12]));
        sourcePanel.add(sourceLabel, strings[9]);

        // EXPORT disables the source combo and IMPORT disables the target combo; other modes leave
        // both enabled here.
        boolean isExport=mode==Mode2.EXPORT;
        boolean isImport=mode==Mode2.IMPORT;

        this.sourceCombo = ImportDialog2.createEmptyFormatBox();
        this.sourceCombo.setEnabled(!isExport);
        sourcePanel.add(this.sourceCombo, strings[41]);

        JLabel targetLabel = new JLabel(LocalizedString.format(strings[87]));
        sourcePanel.add(targetLabel, strings[71]);

        this.targetCombo = ImportDialog2.createEmptyFormatBox();
        this.targetCombo.setEnabled(!isImport);
        sourcePanel.add(this.targetCombo, strings[10]);

        // With a context format, both combos select it; with no format, the code below disables
        // both combos.
        FormatOption selectedService = this.context.getFormat();
        if(selectedService!=null) {
        	this.setSelectedSource(selectedService);
        	this.setSelectedTarget(selectedService);
        	if (marker == null) {
        		return sourcePanel;
        	}
        }
        // Also reached when a format was selected but the marker is non-null.
        this.sourceCombo.setEnabled(false);
        this.targetCombo.setEnabled(false);

        return sourcePanel;
	}

	/**
	 * Create the panel containing the buttons.
	 * 
	 * @return the button panel
	 */
	private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout("", strings[64], strings[23])); //$NON-NLS-1$

        // FREE mode and the modal modes label this first button with different strings; only the
        // modal modes give it an icon.
        String okText = this.mode == Mode2.FREE ? strings[15]
        		: strings[2];
        JButton okButton1 = new JButton(LocalizedString.format(okText));
        if(this.mode != Mode2.FREE) {
			okButton1.setIcon(IconLoader.loadIcon(
					strings[16], strings[50], 16));
        }
        // Same path as Escape: reapply the stored original configuration, then dispose.
        okButton1.addActionListener(evt -> applyAndClose());
        buttonPanel.add(okButton1, strings[84]);

        this.applyButton = new JButton(LocalizedString.format(strings[48]));
        this.applyButton.setIcon(IconLoader.loadIcon(strings[11], strings[73], 16));
        // Reapplies originalValue with an identity matrix and disables the buttons; shown only in
        // FREE mode.
        this.applyButton.addActionListener(evt -> applyToDocument());
        this.applyButton.setVisible(this.mode == Mode2.FREE);
        buttonPanel.add(this.applyButton, strings[18]);

        JButton fitButton = new JButton(LocalizedString.format(strings[51]));
        fitButton.setIcon(IconLoader.loadIcon(
                strings[11], strings[52], 24));
        // Applies the collected matrix through saveTransform(true), keeps the window open, and
        // enables Apply and OK afterwards.
        fitButton.addActionListener(evt -> applyChanges());
        buttonPanel.add(fitButton, strings[55]);
        fitButton.setVisible(this.mode == Mode2.FREE);

        String okCancelText = this.mode == Mode2.FREE 
        		? strings[67]
        		: strings[77];
        this.okButton = new JButton(LocalizedString.format(okCancelText));
        this.okButton.setIcon(IconLoader.loadIcon(
				strings[11], strings[58], 16));
        // Marks the dialog as accepted; in FREE mode it also applies an identity matrix with
        // currentValue. The window is disposed even if that call throws.
        this.okButton.addActionListener(event -> {
            try {
				TransformDialog.this.state=JOptionPane.OK_OPTION;
				if(this.mode == Mode2.FREE && this.document != null) {
					this.document.applyTransform(
							ArrayUtil.identityMatrix(), this.currentValue, false, true, false);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			TransformDialog.this.dispose(); 
		});
		buttonPanel.add(this.okButton, strings[47]);

		// Enter triggers okButton, but only while it is enabled.
		this.getRootPane().setDefaultButton(this.okButton);
		// Starts disabled. In FREE mode this also disables okButton until a change is applied; in
		// other modes okButton stays enabled.
		this.setButtonsEnabled(false);
		
		return buttonPanel;
	}
	
	/**
	 * Create the panel containing the vector input panel fields
	 * 
	 * @return the vector panel
	 */
	private JPanel createVectorPanel() {
		JPanel panel = new JPanel();
        String vectorText=strings[29];
        String toolTipText=vectorText+strings[65];
        JLabel label1 = new JLabel(LocalizedString.format(vectorText));
		label1.setOpaque(true);
        panel.setToolTipText(LocalizedString.format(toolTipText));
        panel.setLayout(new MigLayout(
				strings[85], strings[63], strings[86]));
		
		LocalizedString label = new LocalizedString(vectorText);
		// Only FREE mode lets the user edit the vector; the other modes show it read-only.
		AccessLevel accessLevel = this.mode == Mode2.FREE ? 
				AccessLevel.ENABLED : AccessLevel.READ_ONLY;
		this.vectorField = new Tuple3Panel(
			label, true, PropertyType.POSITION3, accessLevel, null);
		// Filled before being added, so the first layout already sees the point.
		this.updateVectorField();

		panel.add(this.vectorField, strings[62]);
		
		return panel;
	}

	private void updateVectorField() {
		final int[] marker=Mode2.getMarker();
		Point3dExt pt;

		// Outside FREE mode the field shows a default point rather than the document position.
		if(this.mode != Mode2.FREE) {
			// Show the origin outside free mode
			this.vectorField.setPoint(new Point3dExt());
			if (marker == null) {
				return;
			}
		}

		// Display position point
		pt = this.document == null ? 
				new Point3dExt() : 
				this.document.getPosition();
		// The raw document position, or a default point when there is no document, is mapped by
		// context relative to the selection root before display.
		Point3dExt transformedPt = context.transformPoint(pt.x, pt.y, pt.z, 
				SelectionManager.getInstance().getRootObservable());
		this.vectorField.setPoint(transformedPt);
	}

	/**
	 * Create the panel containing the position fields
	 * 
	 * @return the position panel
	 */
	private JPanel createModePanel() {
        JPanel modePanel = new JPanel();
        JLabel label1 = new JLabel(LocalizedString.format(strings[33]));
		label1.setOpaque(true);
        modePanel.setBorder(new LabelledBorder(
        		label1, modePanel, BorderFactory.createEtchedBorder()));
        modePanel.setLayout(new MigLayout(
				"", strings[83], strings[57])); //$NON-NLS-1$

        // The default choice. It is not stored in a field, so elsewhere it shows only as
        // customRadio being unselected.
        JRadioButton noTranformRadio = new JRadioButton(
        		LocalizedString.format(strings[89]));
        noTranformRadio.addActionListener(evt -> {
			TransformDialog.this.refreshFields();
		});
        ButtonGroup group1=new ButtonGroup();
        group1.add(noTranformRadio);
        noTranformRadio.setSelected(true);
        modePanel.add(noTranformRadio, strings[80]);

        this.customRadio = new JRadioButton(LocalizedString.format(strings[56]));
        this.customRadio.addActionListener(evt -> {
			TransformDialog.this.refreshFields();
		});
        // Custom positioning can be chosen only in FREE mode.
        this.customRadio.setEnabled(this.mode == Mode2.FREE);
        group1.add(this.customRadio);
        this.customRadio.setSelected(false);
        modePanel.add(this.customRadio, strings[22]);

        // Created blank; refreshFields sets the text of the three labels.
        this.xLabel = new JLabel(""); //$NON-NLS-1$
        modePanel.add(this.xLabel, strings[71]);
        this.xField = new JTextField(""); //$NON-NLS-1$
        modePanel.add(this.xField, strings[59]);

        this.yLabel = new JLabel(""); //$NON-NLS-1$
        modePanel.add(this.yLabel, strings[39]);
        this.yField = new JTextField(""); //$NON-NLS-1$
        modePanel.add(this.yField, strings[74]);

        this.zLabel = new JLabel(""); //$NON-NLS-1$
        modePanel.add(this.zLabel, strings[34]);
        this.zField = new JTextField(""); //$NON-NLS-1$
        modePanel.add(this.zField, strings[46]);
        
        return modePanel;
	}

	/**
	 * Create the panel containing the imported data scaling option.
	 * 
	 * @return the default panel
	 */
	private JPanel createInputPanel() {
        JPanel defaultPanel = new JPanel();
        JLabel label1 = new JLabel(LocalizedString.format(strings[45]));
        label1.setOpaque(true);
        defaultPanel.setBorder(new LabelledBorder(
        		label1, defaultPanel, BorderFactory.createEtchedBorder()));
        defaultPanel.setLayout(new MigLayout(
				"", strings[68], strings[57])); //$NON-NLS-1$

        JLabel xLabel1 = new JLabel(LocalizedString.format(strings[4]));
        xLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        defaultPanel.add(xLabel1, strings[6]);
        JLabel yLabel1 = new JLabel(strings[37]);
        yLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        defaultPanel.add(yLabel1, strings[32]);

        defaultPanel.add(new JLabel(""), strings[49]); //$NON-NLS-1$
        this.xInput = new JTextField();
        this.xInput.setText(""); //$NON-NLS-1$
        defaultPanel.add(this.xInput, strings[1]);

        defaultPanel.add(new JLabel(""), strings[7]); //$NON-NLS-1$
        this.yInput = new JTextField();
        this.yInput.setText(""); //$NON-NLS-1$
        defaultPanel.add(this.yInput, strings[38]);

        defaultPanel.add(new JLabel(""), strings[0]); //$NON-NLS-1$
        this.zInput = new JTextField();
        this.zInput.setText(""); //$NON-NLS-1$
        defaultPanel.add(this.zInput, strings[20]);

		// EXPORT mode disables the whole input panel recursively; its border label is a separate
		// component and is disabled explicitly.
		if(this.mode == Mode2.EXPORT) {
			label1.setEnabled(false);
			SwingStyles.setEnabledRecursive(defaultPanel, false);
		}

		return defaultPanel;
	}

	/**
	 * Create the panel containing the scale factor field.
	 * 
	 * @return the scale panel
	 */
	private JPanel createScalePanel() {
        JPanel mainPanel = new JPanel();
        JLabel sectionLabel = new JLabel(LocalizedString.format(strings[91]));
        sectionLabel.setOpaque(true);
        mainPanel.setBorder(new LabelledBorder(
				sectionLabel, mainPanel, BorderFactory.createEtchedBorder()));
        mainPanel.setLayout(new MigLayout("", strings[24], strings[82])); //$NON-NLS-1$

        ButtonGroup group = new ButtonGroup();

        this.directRadio = new JRadioButton(LocalizedString.format(strings[13]));
        this.directRadio.addActionListener(evt -> {
			TransformDialog.this.refreshFields();
		});
        // Direct scaling is the default; createScalePanel switches to conversion outside FREE
        // mode.
        this.directRadio.setSelected(true);
        mainPanel.add(this.directRadio, strings[66]);
        group.add(this.directRadio);

        this.scaledRadio = new JRadioButton(LocalizedString.format(strings[88]));
        this.scaledRadio.addActionListener(evt -> {
			TransformDialog.this.refreshFields();
		});
        mainPanel.add(this.scaledRadio, strings[25]);
        group.add(this.scaledRadio);

        this.convertRadio = new JRadioButton(LocalizedString.format(strings[8]));
        this.convertRadio.addActionListener(evt -> {
			TransformDialog.this.refreshFields();
		});
        mainPanel.add(this.convertRadio, strings[25]);
        group.add(this.convertRadio);

        this.scaleLabel = new JLabel(LocalizedString.format(strings[61], "")); //$NON-NLS-1$
        mainPanel.add(this.scaleLabel, strings[60]);
        // Default text comes from the string table and is replaced whenever convert mode
        // recomputes the factor.
        this.factorField = new JTextField(strings[31]);
        mainPanel.add(this.factorField, strings[28]);

        this.scaleYLabel = new JLabel(LocalizedString.format(strings[54], "")); //$NON-NLS-1$
        mainPanel.add(this.scaleYLabel, strings[70]);
        this.scaleYField = new JTextField(strings[40]);
        mainPanel.add(this.scaleYField, strings[42]);

        this.scaleZLabel = new JLabel(LocalizedString.format(strings[54], "")); //$NON-NLS-1$
        mainPanel.add(this.scaleZLabel,strings[17]);
        this.scaleZField = new JTextField(strings[40]);
        mainPanel.add(this.scaleZField, strings[14]);

        this.fromUnitLabel = new JLabel(LocalizedString.format(strings[81]));
        mainPanel.add(this.fromUnitLabel, strings[36]);
        this.fromUnitCombo = new JComboBox<>();
        this.fromUnitCombo.setModel(
				new DefaultComboBoxModel<>(LengthUnit2.values()));
        // Both units default to METRE, so the first derived factor is one metre expressed in
        // metres.
        this.fromUnitCombo.setSelectedItem(LengthUnit2.METRE);
        // Any unit change rewrites factorField at once, replacing whatever was typed there.
        this.fromUnitCombo.addActionListener(evt -> {
			TransformDialog.this.updateScaleFactor();
		});
        mainPanel.add(this.fromUnitCombo, strings[21]);

        this.toUnitLabel = new JLabel(LocalizedString.format(strings[69]));
        mainPanel.add(this.toUnitLabel, strings[27]);
        this.toUnitCombo = new JComboBox<>();
        this.toUnitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit2.values()));
        this.toUnitCombo.setSelectedItem(LengthUnit2.METRE);
        this.toUnitCombo.addActionListener(evt -> {
			TransformDialog.this.updateScaleFactor();
		});

		// The from-unit is fixed in EXPORT mode and the to-unit in IMPORT mode, matching the
		// format combos.
		this.fromUnitLabel.setEnabled(this.mode != Mode2.EXPORT);
		this.fromUnitCombo.setEnabled(this.mode != Mode2.EXPORT);
		this.toUnitLabel.setEnabled(this.mode != Mode2.IMPORT);
		this.toUnitCombo.setEnabled(this.mode != Mode2.IMPORT);
		mainPanel.add(this.toUnitCombo, strings[43]);

		// setSelected does not fire ActionListeners, so refreshFields is called directly to hide
		// the non-convert fields and compute the factor.
		if(this.mode != Mode2.FREE) {
			this.directRadio.setEnabled(false);
			this.scaledRadio.setEnabled(false);
			this.convertRadio.setSelected(true);
			this.refreshFields();
		}
		
		return mainPanel;
	}

	/**
	 * Set the scale factor based on input and output units.
	 */
	private void updateScaleFactor() {
		LengthUnit2 fromUnit = (LengthUnit2)this.fromUnitCombo.getSelectedItem();
		LengthUnit2 toUnit = (LengthUnit2)this.toUnitCombo.getSelectedItem();
		// Wraps one from-unit and converts it to the target unit, so the factor is the size of one
		// from-unit in to-units; a converted value of 1000 would show as "1000.0".
		Debug debg = new Debug<>(fromUnit, 1.);
		Debug output = debg.convertTo(toUnit);
		this.factorField.setText(Double.toString(output.doubleValue()));
	}

	/**
	 * Set the enabled state of the radio buttons upon selection.
	 */
	private void refreshFields(){
		final int[] marker=Mode2.getMarker();
		// The per-axis labels are rewritten on every radio change.
		boolean customEnabled = this.customRadio.isSelected();
        this.xLabel.setText((customEnabled?"":"")+""); //$NON-NLS-1$
        this.yLabel.setText((customEnabled?"":"")+""); //$NON-NLS-1$
        this.zLabel.setText((customEnabled?"":"")+""); //$NON-NLS-1$

		// The three scale radios share a group, so at most one of these flags is true.
		boolean scaledEnabled = this.scaledRadio.isSelected();
		boolean convertEnabled = this.convertRadio.isSelected();

		// Scale factor field is disabled in convert mode
		this.factorField.setEnabled(!convertEnabled);
		this.scaleLabel.setEnabled(!convertEnabled);

        // Y and Z scale fields are only shown in scaled mode
        this.scaleYField.setVisible(scaledEnabled);
        this.scaleYLabel.setVisible(scaledEnabled);
        this.scaleZField.setVisible(scaledEnabled);
        this.scaleZLabel.setVisible(scaledEnabled);

        // Unit drop-downs are only displayed in convert mode
		this.fromUnitLabel.setVisible(convertEnabled);
		this.fromUnitCombo.setVisible(convertEnabled);
		this.toUnitLabel.setVisible(convertEnabled);
		this.toUnitCombo.setVisible(convertEnabled);
		// Keeps factorField in step with the unit combos whenever conversion is selected.
		if(convertEnabled) {
			this.updateScaleFactor();
		}

		if(!scaledEnabled) {
			this.scaleLabel.setText(LocalizedString.format(strings[54],"")); //$NON-NLS-1$
		} else {
			this.scaleLabel.setText(LocalizedString.format(strings[54],"")); //$NON-NLS-1$
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
        final int[] marker=Mode2.getMarker();
        // Registers the window with the application context and centres it on the main frame
        // before it appears; hiding unregisters it.
        if (visible) {
			AppContext3.getInstance().addWindow(this);
			this.setLocationRelativeTo(AppContext3.getInstance().getMainFrame());
			if (marker != null) AppContext3.getInstance().removeWindow(this);
		} else {
			AppContext3.getInstance().removeWindow(this);
		}
		// Called after registration, so a modal dialog that blocks here is already registered.
		super.setVisible(visible);
	}

	public int getState(){
		return this.state;
	}
	
	/**
	 * Update the object based on the transformation settings, but don't close the window.
	 * 
	 */
	protected void applyChanges() {
		// Applies and keeps the changes without closing.
		this.saveTransform(true);
	}
	
	/**
	 * Update the object based on the transformation settings.
	 */
	protected void applyToDocument() {
		try {
			// Applies an identity matrix with the stored original configuration, so the document
			// returns to originalValue and currentValue points to the same object.
			Matrix4dExt matrix = new Matrix4dExt();
			try {
				matrix.setIdentity();
				if (this.document != null) {
					this.document.applyTransform(matrix, this.originalValue,
							false, true, true);
					this.currentValue = this.originalValue;
				}
			} catch (Exception e) {
				// wrapException returns its argument, so the outer catch prints the message, and
				// setButtonsEnabled is skipped when the apply fails.
				throw wrapException(e);
			}
			this.setButtonsEnabled(false);
		} catch(Exception e){
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Set buttons enabled based on state of form.
	 * 
	 * @param enabled whether buttons should be enabled
	 */
	private void setButtonsEnabled(boolean enabled) {
		this.applyButton.setEnabled(enabled);
		// okButton is only toggled in FREE mode; in other modes it stays enabled.
		if(this.mode == Mode2.FREE) {
			this.okButton.setEnabled(enabled);
		}
	}

	protected void applyAndClose() {
		// Reverts before disposing, so the document is restored even though the window then
		// closes.
		this.applyToDocument();
		this.dispose();
	}
	
	/**
	 * Cancel the transformation and close the window.
	 */
	protected void cancel() {
		// Applies the settings with opt false, which also makes the result the new original, and
		// then closes.
		this.saveTransform(false);
		this.dispose();
	}

	/**
	 * Apply the current transformation settings.
	 * 
	 * @param opt whether to keep the changes
	 */
	private void saveTransform(boolean opt) {
		try {
			// Set before the null check, so even without a document this call counts as accepted.
			this.state = JOptionPane.OK_OPTION;
			if (this.document == null) {
				return;
			}

			// Reads every form field now; unreadable numbers fall back to 0.0 or 1.0 in the read
			// methods.
			Matrix4dExt matrix4x4 = this.collectSettings();
			try {
				// opt is passed through as the last flag, so keep and discard differ only in that
				// flag and in the steps below.
				this.document.applyTransform(matrix4x4, this.currentValue, false, true, opt);

				// Fetches the configuration again so later applies start from the document's
				// updated state.
				this.currentValue = this.document.getConfig();
				this.setButtonsEnabled(opt);

				// Return the document to the original state if they clicked cancel
				if (!opt) {
					// Makes currentValue the new originalValue and disables the buttons again,
					// undoing the enable done just above.
					this.resetChanges();
				}
			} catch (Exception e2) {
				throw wrapException(e2);
			}

			// Only a custom position can move the document position, so only then is the display
			// refreshed.
			if (this.customRadio.isSelected()) {
				// Refresh the displayed position
				this.updateVectorField();
			}
		} catch(Exception e1){
			System.err.println(e1.getMessage());
		}
	}

	/**
	 * Accept the current settings as the new original values.
	 */
	protected void resetChanges() {
		// Shares the reference, so a later applyToDocument reapplies this configuration.
		this.originalValue = this.currentValue;
		this.state = JOptionPane.OK_OPTION;
		this.setButtonsEnabled(false);
	}

	/**
	 * Collect the form settings to return as a state object.
	 * 
	 * @return the settings to return
	 */
	protected Matrix4dExt collectSettings() {
		// Reads every input in a fixed order; note that buildTransform takes the target format
		// before the source format.
		final boolean isCustom = this.customRadio.isSelected();
		final Point3dExt customVector = this.readVectorField();
		final Vector3Ext translate = this.readPosition();
		final Vector3Ext scale = this.readScale();
		final Vector3Ext result = this.computeResult();
		return TransformUtils.buildTransform(
				isCustom, customVector, translate, scale, result,
				this.context, getSelectedTarget(), getSelectedSource());
	}

	protected Point3dExt readVectorField() {
		return this.vectorField.getPoint();
	}

	public void setPosition(Vector3Ext v) {
		this.xField.setText(Double.toString(v.x));
		this.yField.setText(Double.toString(v.y));
		this.zField.setText(Double.toString(v.z));
	}

	public Vector3Ext readPosition() {
		Vector3Ext v = new Vector3Ext();
		Double dx = LengthUnit2.parseValue(
				this.xField.getText());
		// A null from parseValue becomes 0.0 on that axis, so an empty offset means no movement.
		v.x = dx == null ? 0.0 : dx.doubleValue();
		Double dy = LengthUnit2.parseValue(
				this.yField.getText());
		v.y = dy == null ? 0.0 : dy.doubleValue();
		Double dz = LengthUnit2.parseValue(
				this.zField.getText());
		v.z = dz == null ? 0.0 : dz.doubleValue();
		return v;
	}

	public void setScale(Vector3Ext v) {
		this.xInput.setText(Double.toString(v.x));
		this.yInput.setText(Double.toString(v.y));
		this.zInput.setText(Double.toString(v.z));
	}

	public Vector3Ext readScale() {
		final int[] marker=Mode2.getMarker();
		Vector3Ext v = new Vector3Ext();
		Double dx = LengthUnit2.parseValue(
				this.xInput.getText());
		// Like readPosition, a null parse gives 0.0, while computeResult falls back to 1.0.
		v.x = dx == null ? 0.0 : dx.doubleValue();
		Double dy = LengthUnit2.parseValue(
				this.yInput.getText());
		v.y = dy == null ? 0.0 : dy.doubleValue();
		Double dz = LengthUnit2.parseValue(
				this.zInput.getText());
		v.z = dz == null ? 0.0 : dz.doubleValue();
        if(Diagnostics.getEntries()==null)
            Mode2.setMarker(new int[3]);
		return v;
	}

	public FormatOption getSelectedSource() {
		// Casts the combo selection, which may be null when the format box has no selected item.
		return (FormatOption)this.sourceCombo.getSelectedItem();
	}

	public FormatOption getSelectedTarget() {
		return (FormatOption)this.targetCombo.getSelectedItem();
	}

	public void setSelectedSource(FormatOption id) {
		this.sourceCombo.setSelectedItem(id);
	}
	public void setSelectedTarget(FormatOption id) {
		this.targetCombo.setSelectedItem(id);
	}

	public LengthUnit2 getSelectedFromUnit() {
		return (LengthUnit2)this.fromUnitCombo.getSelectedItem();
	}

	public LengthUnit2 getSelectedToUnit() {
		return (LengthUnit2)this.toUnitCombo.getSelectedItem();
	}

	public void setFromUnit(LengthUnit2 unit) {
		this.fromUnitCombo.setSelectedItem(unit);
	}

	public void setToUnit(LengthUnit2 unit) {
		this.toUnitCombo.setSelectedItem(unit);
	}

	/**
	 * Parse form settings to scale factor.
	 * 
	 * @return the absolute scale factors
	 */
	private Vector3Ext computeResult() {
		Double r1 = LengthUnit2.parseValue(this.factorField.getText());
		// A missing factor becomes 1.0, so scaling is neutral unless a value parses.
		if(r1==null) {
			r1 = 1.0;
		}
		// Only scaled mode reads separate Y and Z values; otherwise all axes copy the factor, so
		// direct mode with "2" gives (2, 2, 2).
		Double y = this.scaledRadio.isSelected() ? 
				LengthUnit2.parseValue(this.scaleYField.getText())
				: r1;
		// In scaled mode with factor 2, Y parsing to null and Z to 3, the vector becomes (2, 1,
		// 3).
		if(y==null) {
			y = 1.0;
		}
		Double z = this.scaledRadio.isSelected() ? 
				LengthUnit2.parseValue(this.scaleZField.getText())
				: r1;
		if(z==null) {
			z = 1.0;
		}
		AttributedItem parentObservable = SelectionManager.getInstance().getRootObservable();
		// Converts the factors relative to the selection root through context before they reach
		// the transform.
		Vector3Ext result = Projector3.convert(
				new Vector3Ext(r1.doubleValue(), y.doubleValue(), z.doubleValue()), parentObservable,
				this.context);
		
		// Ensure positive values
		result.x = Math.abs(result.x);
		result.y = Math.abs(result.y);
		result.z = Math.abs(result.z);
		
		return result;
	}
	/***************************************************************************
	 * 
	 * The following methods implement the KeyFilter interface.
	 * 
	 ***************************************************************************/

	/**
	 * Handle key events only while this dialog is active. This method is
	 * required by the keyboard handler.
	 * 
	 * @return whether the dialog is active
	 */
	@Override
	public boolean matchesKey(KeyEvent event) {
		// Accepts events only while this dialog is the active window; the event itself is not
		// inspected.
		return this.isActive();
		}

    /**
     * Returns the same exception unchanged, so callers rethrow it into their outer catch.
     */
    private static Exception wrapException(Exception e) {
        return e;
	}
}
