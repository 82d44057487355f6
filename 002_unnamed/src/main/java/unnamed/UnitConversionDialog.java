package unnamed;

import geometry.ClickEvent;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class UnitConversionDialog extends JDialog implements KeyFilter {

	private static final long serialVersionUID = -2448291289378697311L;
	private static final String FACTOR_LABEL_KEY;
	private static final String[] stringTable;
	// Decodes the table of message keys and layout constraints.
	static {
		String[] decoded = new String[92];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 71;
		boolean secondBlock = false;
		while (true) {
			String chunk = data.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 115;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			pos = -1;
			key = 115;
		}
		stringTable = decoded;
		FACTOR_LABEL_KEY = stringTable[65];
	}
    private PointEditorPanel editor;
    /** Koordynaty punktu. */
    private JRadioButton fixedRadio;
    private JTextField xInput;
    private JTextField yInput;
    private JTextField zInput;
    private JLabel xLabel;
    private JLabel yLabel;
    private JLabel zLabel;
    /** Punkt startowy. */
    private JTextField startXInput;
    private JTextField startYInput;
    private JTextField startZInput;
    private JRadioButton firstModeRadio;
    private JRadioButton secondModeRadio;
    private JRadioButton thirdModeRadio;
    /** Wyznaczanie jednego współczynnika skali. */
    private JTextField factorInput;
    /** Wyznaczanie dwóch osobnych współczynników skali. */
	private JTextField factorXInput;
	private JTextField factorYInput;
	private JLabel factorLabel;
	private JLabel factorXLabel;
	private JLabel factorYLabel;
	/** Linia początkowa. */
	private JComboBox<FileFormat> originCombo;
	/** Linia docelowa. */
	private JComboBox<FileFormat> targetCombo;
	/** Źródłowa jednostka. */
	private JComboBox<UnitSystem> fromUnitCombo;
	/** Docelowa jednostka. */
	private JComboBox<UnitSystem> toUnitCombo;
	private int state = 2;
	private JLabel fromUnitLabel;
	private JLabel toUnitLabel;
	private Camera document;
	/** Pozycja z uwzględnioną poprzednią transformacją. */
	private PropertyMap currentSnapshot;
	private PropertyMap baseSnapshot;
	private Material3 converter;
	private DialogMode mode;
	ActionListener escapeListener = event -> saveAndClose();
	private JButton applyButton;
	private JButton okButton;

	public UnitConversionDialog(Window parent, Camera document, Material3 layer,
			DialogMode mode) {
		super(parent,
				mode == DialogMode.FREE ? Dialog.ModalityType.MODELESS
						: Dialog.ModalityType.APPLICATION_MODAL);
		this.mode = mode;
		if (this.mode == DialogMode.FREE)
			setType(Type.UTILITY);
		this.converter = layer;
		if (document != null) {
			this.document = document;
			this.currentSnapshot = document.snapshot();
			this.baseSnapshot = document.snapshot();
		}
		KeyStroke stroke = KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		String label = "";
		if (this.document != null && this.document.getLabel() != null)
			label = this.document.getLabel() + stringTable[64];
		label += LocalizedMessage.format(stringTable[27], new Object[0]);
		setTitle(label);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new MinimizeOnCloseListener(this));
		JPanel panel = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, stringTable[53]);
		panel.setLayout(
				new MigLayout("", stringTable[63], stringTable[85]));
		panel.add(buildValuePanel(), stringTable[89]);
		panel.add(buildCoordinatePanel(), stringTable[21]);
		panel.add(buildStartPanel(), stringTable[59]);
		panel.add(buildScalePanel(), stringTable[23]);
		panel.add(buildOriginPanel(), stringTable[13]);
		JPanel buttonPanel = buildButtonPanel();
		getContentPane().add(buttonPanel, stringTable[81]);
		updateLabels();
		pack();
		if (DialogMode.check() != null) {
			int newCount = Counter3.getCount() + 1;
			Counter3.setCount(newCount);
		}
	}
	private JPanel buildOriginPanel() {
		JPanel panel = new JPanel();
		String[] str = stringTable;
		JLabel label = new JLabel(str[14]); 
		String[] arr = DialogMode.check();
		label.setOpaque(true);
		LabelBorder border = new LabelBorder(label, panel, BorderFactory.createEtchedBorder());
		panel.setBorder(border);
    	panel.setLayout(new MigLayout("",str[54],str[86])); 
    	panel.add(new JLabel(LocalizedMessage.format(str[66], new Object[0])),str[28]); 
    	boolean export = mode == DialogMode.EXPORT; 
    	boolean inp = mode == DialogMode.IMPORT; 
    	originCombo = ImportFilesDialog.createEmptyFormatCombo();
    	originCombo.setEnabled(!export);
    	panel.add(originCombo, str[1]);
    	panel.add(new JLabel(LocalizedMessage.format(str[72], new Object[0])),str[40]); 
    	targetCombo = ImportFilesDialog.createEmptyFormatCombo();
    	targetCombo.setEnabled(!inp);
    	panel.add(targetCombo, str[17]);
    	FileFormat axis = converter.getFormat();
    	if (axis != null) {
    		setOriginItem(axis);
    		setTargetItem(axis);
    		if (arr == null) return panel;
    	}
    	originCombo.setEnabled(false);
    	targetCombo.setEnabled(false);
		return panel;
	}
	
	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();
		String[] str = stringTable;
		panel.setLayout(new MigLayout("", str[20], str[90]));
		String text = (mode == DialogMode.FREE 
				? stringTable[4]
				: stringTable[70]);
		JButton closeButton = new JButton(LocalizedMessage.format(text, new Object[0]));
		if (mode != DialogMode.FREE) {
			String[] str1 = stringTable;
			Icon icon = IconLoader.loadIcon(str1[32], str1[76], 16);
			closeButton.setIcon(icon);
		}
		closeButton.addActionListener(event -> saveAndClose());
		panel.add(closeButton, stringTable[73]);
		this.applyButton = new JButton(LocalizedMessage.format(stringTable[82], new Object[0]));
		this.applyButton.setIcon(IconLoader.loadIcon(stringTable[11], stringTable[47], 16));
		this.applyButton.addActionListener(event -> applyChanges());
		this.applyButton.setVisible(mode == DialogMode.FREE);
		String[] str1 = stringTable;
		panel.add(applyButton, str1[37]);
		JButton doneButton = new JButton(LocalizedMessage.format(str1[91], new Object[0]));
		doneButton.setIcon(IconLoader.loadIcon(str1[11], str1[7], 24));
		doneButton.addActionListener(event -> onApply());
		panel.add(doneButton, str1[58]);
		doneButton.setVisible(mode == DialogMode.FREE);
		text = (mode == DialogMode.FREE
				? stringTable[77]
				: stringTable[10]);
		this.okButton = new JButton(LocalizedMessage.format(text, new Object[0]));
		okButton.setIcon(IconLoader.loadIcon(
				stringTable[11], stringTable[56], 16));
		okButton.addActionListener(event -> {
                try {
                    state = 0;
                    if (mode == DialogMode.FREE && document != null) {
                        document.apply(MatrixFactory.getDefault(),
                                currentSnapshot, false, true, false);
                    }
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                dispose();
		});
		panel.add(okButton, stringTable[50]);
		getRootPane().setDefaultButton(okButton);
		setButtonsEnabled(false);		
		return panel;
	}
	/** Panel edycji wartości współrzędnych.
	 * @return komponent */
	private JPanel buildValuePanel() {
		JPanel panel = new JPanel();
		String value = stringTable[30];
		JLabel titleLabel =
				new JLabel(LocalizedMessage.format(value, new Object[0]));
		titleLabel.setOpaque(true);	
		String tooltip =
				LocalizedMessage.format(value + stringTable[45], 
						new Object[0]);
		panel.setToolTipText(tooltip);
		panel.setLayout(new MigLayout(stringTable[49], 
				stringTable[78], stringTable[0]));
		LocalizedMessage labels = new LocalizedMessage(value);
		ComponentState2 mode02 = (mode == DialogMode.FREE 
				? ComponentState2.ENABLED
				: ComponentState2.READ_ONLY);
		editor = new PointEditorPanel(labels, true,
				PropertyType.POSITION3, mode02, null);
		refreshPosition();
		String string = stringTable[41];
		panel.add(editor, string);
		return panel;
	}
	/** Ustawia w edytorze aktualną pozycję punktu widzenia. */
	private void refreshPosition() {
		String[] arr = DialogMode.check();
		if (mode != DialogMode.FREE) {
			editor.setPoint((ClickEvent) new Point3dExt());
			if (arr == null) return;
		}
		Point3dExt point = ((document == null)
				? new Point3dExt()
				: new Point3dExt(document.getMatrix().m03, document.getMatrix().m13, document.getMatrix().m23));
		Point3dExt transformed = converter.worldToDisplay(point.x,
				point.y, point.z, true);
		editor.setPoint((ClickEvent) transformed);
	}
	/** Panel na współrzędne. */
	private JPanel buildCoordinatePanel() { 
		JPanel panel = new JPanel();
    	String[] str = stringTable;
    	JLabel label = new JLabel(LocalizedMessage.format(str[26], new Object[0])); 
    	label.setOpaque(true);
     	panel.setBorder(new LabelBorder(label, panel, BorderFactory.createEtchedBorder()));
    	panel.setLayout(new MigLayout("", str[33], str[36])); 
    	JRadioButton button02 = new JRadioButton(LocalizedMessage.format(str[88], new Object[0]));
    	button02.addActionListener(event -> updateLabels());
    	ButtonGroup buttonGroup = new ButtonGroup();
    	buttonGroup.add(button02);
    	button02.setSelected(true);
    	panel.add(button02, str[61]); 
    	fixedRadio = new JRadioButton(LocalizedMessage.format(str[52], new Object[0])); 
    	fixedRadio.addActionListener(event -> updateLabels());
    	fixedRadio.setEnabled(mode == DialogMode.FREE);
    	buttonGroup.add(fixedRadio);
    	fixedRadio.setSelected(false);
    	panel.add(fixedRadio, str[83]); 
    	xLabel = new JLabel(""); 
    	panel.add(xLabel, str[12]); 
    	xInput = new JTextField(""); 
    	panel.add(xInput, str[51]); 
    	yLabel = new JLabel(""); 
    	panel.add(yLabel, str[38]); 
    	yInput = new JTextField(""); 
    	panel.add(yInput, str[42]); 
    	zLabel = new JLabel(""); 
    	panel.add(zLabel, str[57]); 
    	zInput = new JTextField(""); 
    	panel.add(zInput, str[46]); 
		return panel;
	}
	/** Panel na pozycję początkową. */
	private JPanel buildStartPanel() {
		JPanel panel = new JPanel();
		String[] str = stringTable;
		JLabel label = new JLabel(LocalizedMessage.format(str[68], new Object[0]));
		label.setOpaque(true);
		panel.setBorder(new LabelBorder(label, panel, BorderFactory.createEtchedBorder()));
		panel.setLayout(new MigLayout("" , str[62], str[2]));
		JLabel label1 = new JLabel(LocalizedMessage.format(str[31], new Object[0]));
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(label1, str[25]);
		JLabel label2 = new JLabel(str[75]);
		label2.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(label2, str[15]);
		panel.add(new JLabel(""), str[24]);
		startXInput = new JTextField();
		startXInput.setText("");
		panel.add(startXInput, str[48]);
		panel.add(new JLabel(""), str[35]);
		startYInput = new JTextField();
		startYInput.setText("");
		panel.add(startYInput, str[60]);
		panel.add(new JLabel(""), str[71]);
		startZInput = new JTextField();
		startZInput.setText("");
		panel.add(startZInput, str[79]);
		if (mode == DialogMode.EXPORT) {
			label.setEnabled(false);
			Bindings.setEnabledRecursive(panel, false);
		}
		return panel;
	}
	/** Panel ze współczynnikiem skali i jednostkami pomiaru.
	 * @return panel */
	private JPanel buildScalePanel() { 
		JPanel panel = new JPanel();
    	String[] str = stringTable;
    	JLabel label = new JLabel(LocalizedMessage.format(str[8], new Object[0])); 
    	label.setOpaque(true);
    	panel.setBorder(new LabelBorder(label, panel, BorderFactory.createEtchedBorder()));
    	panel.setLayout(new MigLayout("", str[67], str[2])); 
    	ButtonGroup group = new ButtonGroup();
    	firstModeRadio = new JRadioButton(LocalizedMessage.format(str[18], new Object[0]));
    	firstModeRadio.addActionListener(event -> updateLabels());
    	firstModeRadio.setSelected(true);
    	panel.add(firstModeRadio, str[19]); 
    	group.add(firstModeRadio);
    	secondModeRadio = new JRadioButton(LocalizedMessage.format(str[29], new Object[0]));
    	secondModeRadio.addActionListener(event -> updateLabels());
    	panel.add(secondModeRadio, str[80]); 
    	group.add(secondModeRadio);
    	thirdModeRadio = new JRadioButton(LocalizedMessage.format(str[84], new Object[0])); 
    	thirdModeRadio.addActionListener(event -> updateLabels());
    	panel.add(thirdModeRadio, str[80]); 
    	group.add(thirdModeRadio);
    	factorLabel = new JLabel(LocalizedMessage.format(str[65], "")); 
    	panel.add(factorLabel, str[40]); 
    	factorInput = new JTextField(str[3]); 
    	panel.add(factorInput, str[5]); 
    	factorXLabel = new JLabel(LocalizedMessage.format(str[65], "")); 
    	panel.add(factorXLabel, str[44]); 
    	factorXInput = new JTextField(str[55]); 
    	panel.add(factorXInput, str[69]); 
    	factorYLabel = new JLabel(LocalizedMessage.format(str[65], "")); 
    	panel.add(factorYLabel, str[39]); 
    	factorYInput = new JTextField(str[55]); 
    	panel.add(factorYInput, str[34]); 
    	fromUnitLabel = new JLabel(LocalizedMessage.format(str[22], new Object[0])); 
    	panel.add(fromUnitLabel, str[43]); 
    	fromUnitCombo = new JComboBox<>(); 
    	fromUnitCombo.setModel(new DefaultComboBoxModel<>(UnitSystem.values())); 
    	fromUnitCombo.setSelectedItem(UnitSystem.METRE); 
    	fromUnitCombo.addActionListener(event -> updateScale());
    	panel.add(fromUnitCombo, str[74]); 
    	toUnitLabel = new JLabel(LocalizedMessage.format(str[6], new Object[0])); 
    	panel.add(toUnitLabel, str[9]); 
    	toUnitCombo = new JComboBox<>(); 
    	toUnitCombo.setModel(new DefaultComboBoxModel<>(UnitSystem.values()));
    	toUnitCombo.setSelectedItem(UnitSystem.METRE);
    	toUnitCombo.addActionListener(event -> updateScale());
    	fromUnitLabel.setEnabled(mode != DialogMode.EXPORT);
    	fromUnitCombo.setEnabled(mode != DialogMode.EXPORT);
    	toUnitLabel.setEnabled(mode != DialogMode.IMPORT);
    	toUnitCombo.setEnabled(mode != DialogMode.IMPORT);
    	panel.add(toUnitCombo, stringTable[16]); 
    	if (mode != DialogMode.FREE) {
    		firstModeRadio.setEnabled(false);
    		secondModeRadio.setEnabled(false);
    		thirdModeRadio.setSelected(true);
    		updateLabels();
    	}
		return panel;
	}
	private void updateScale() {
		UnitSystem from = getFromUnit();
		UnitSystem to = getToUnit();
		Measure<UnitSystem> q = new Measure<>(from, 1.0).convertTo(to);
		factorInput.setText(Double.toString(q.doubleValue()));
	}
	private void updateLabels() {
		String[] array = DialogMode.check();
		boolean fixed = fixedRadio.isSelected();
		String l1 = fixed ? "" : "";
		xLabel.setText(l1 + "");
		yLabel.setText(l1 + "");
		zLabel.setText(l1 + "");
		boolean secondMode = secondModeRadio.isSelected();
		boolean selectedUnits = thirdModeRadio.isSelected();
		factorInput.setEnabled(!selectedUnits);
		factorLabel.setEnabled(!selectedUnits);
		factorXInput.setVisible(secondMode);
		factorXLabel.setVisible(secondMode);
		factorYInput.setVisible(secondMode);
		factorYLabel.setVisible(secondMode);
		fromUnitLabel.setVisible(selectedUnits);
		fromUnitCombo.setVisible(selectedUnits);
		toUnitLabel.setVisible(selectedUnits);
		toUnitCombo.setVisible(selectedUnits);
		if (selectedUnits)
			updateScale();
		if (!secondMode) {
			factorLabel.setText(LocalizedMessage.format(stringTable[87], ""));
			if (array == null) return;
		}
		factorLabel.setText(LocalizedMessage.format(stringTable[65], ""));	
	}
	@Override
	public void setVisible(boolean visible) {
		String[] arr = DialogMode.check();
		if (visible) {
			AppContext5.current().register(this);
			setLocationRelativeTo(AppContext5.current().getMainWindow());
			if (arr != null)
				AppContext5.current().unregister(this);
		} else {
			AppContext5.current().unregister(this);
		}
		super.setVisible(visible);
	}
	public int getState() {
		return state;
	}
	protected void onApply() {
		final boolean accepted = true;
		commit(accepted);
	}
	
	/** Cofnięcie transformacji do poprzedniego stanu. */
	protected void applyChanges() {
		try {
			try {
				Matrix4dExt matrix = new Matrix4dExt();
				matrix.setIdentity();
				if (document != null) {
					document.apply(matrix, baseSnapshot, false, true, true);
					currentSnapshot = baseSnapshot;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			setButtonsEnabled(false);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	private void setButtonsEnabled(boolean enabled) {
		applyButton.setEnabled(enabled);
		if (mode == DialogMode.FREE)
			okButton.setEnabled(enabled);
	}
	/** Cofnięcie transformacji i zamknięcie okna. */
	protected void saveAndClose() {
		applyChanges();
		dispose();
	}
	protected void cancelAndClose() {
		final boolean accepted = false;
		commit(accepted);
		dispose();
	}
	/** Ustalenie transformacji poprzez wytransformowanie pozycji wejściowej.
	 * @param accepted czy zastosować modyfikację koordynat
	 */
	private void commit(boolean accepted) {
		try {
			state = 0;
			if (document == null)
				return;
			Matrix4dExt matrix = buildResult();
			try {
				document.apply(matrix, currentSnapshot, false, true, 
						accepted);
				currentSnapshot = document.snapshot();
				setButtonsEnabled(accepted);
				if (!accepted)
					markSaved();
			} catch (Exception e) {
				throw wrapException(e);
			}
			if (fixedRadio.isSelected())
				refreshPosition();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	protected void markSaved() {
		baseSnapshot = currentSnapshot;
		state = 0;
		setButtonsEnabled(false);
	}
	/** Macierz przekształcenia.
	 * @return wynik */
	protected Matrix4dExt buildResult() {
		Matrix4dExt result = buildTransformChain(
			fixedRadio.isSelected(), getPointInput(),
			readCoordinateFields(), readStartFields(),
            computeResult(), converter, getTargetItem(), getOriginItem());
		return result;
	}
	/**
	 * The matrix of the settings: the rotation by the angles (degrees, about Z, Y then X) with the scale, about the
	 * pivot (the point typed, from the material's local frame into the world), moved by the offset (typed in the
	 * local frame; from the pivot when fixed), then taken from the origin format's axes into the target format's.
	 */
	private static Matrix4dExt buildTransformChain(boolean fixed, Point3dExt pivotInput, Vector3dExt offset,
			Vector3dExt angles, Vector3dExt scale, Material3 material, FileFormat target, FileFormat origin) {
		Matrix4dExt result = new Matrix4dExt();
		result.setIdentity();
		Matrix4dExt step = new Matrix4dExt();
		step.rotZ(Math.toRadians(angles.z));
		result.mul(step);
		step.rotY(Math.toRadians(angles.y));
		result.mul(step);
		step.rotX(Math.toRadians(angles.x));
		result.mul(step);
		ArrayUtil.applyScale(result, scale);
		Point3dExt pivot = pivotInput == null ? new Point3dExt()
				: material == null ? new Point3dExt(pivotInput)
				: material.createPoint(pivotInput.x, pivotInput.y, pivotInput.z, true);
		ArrayUtil.applyPivot(result, pivot);
		Vector3dExt move;
		if (fixed) {
			Point3dExt moved = material == null ? new Point3dExt(offset.x, offset.y, offset.z)
					: material.createPoint(offset.x, offset.y, offset.z, true);
			move = new Vector3dExt(moved.x - pivot.x, moved.y - pivot.y, moved.z - pivot.z);
		} else {
			move = material == null ? new Vector3dExt(offset) : material.transform(offset);
		}
		Vector3dExt translation = new Vector3dExt();
		result.get(translation);
		translation.add(move);
		result.setTranslation(translation);
		Matrix4dExt chain = FileFormat.between(origin, target);
		chain.mul(result);
		return chain;
	}
	/** Pozycja wejściowa w postaci punktu.
	 * @return punkt */
	protected Point3dExt getPointInput() {
		Point3dExt point = editor.getPoint();
		return point;
	}
	public void setCoordinateFields(Vector3dExt position) {
		xInput.setText(Double.toString(position.x));
		yInput.setText(Double.toString(position.y));
		zInput.setText(Double.toString(position.z));
	}
	public Vector3dExt readCoordinateFields() {
		Vector3dExt result = new Vector3dExt();
		Double d1 = LengthUnit.parseValue(xInput.getText());
		result.x = (d1 != null) ? d1 : 0.0;
		d1 = LengthUnit.parseValue(yInput.getText());
		result.y = (d1 != null) ? d1 : 0.0;
		d1 = LengthUnit.parseValue(zInput.getText());
		result.z = (d1 != null) ? d1 : 0.0;
		return result;
	}
	public void setStartFields(Vector3dExt position) {
		startXInput.setText(Double.toString(position.x));
		startYInput.setText(Double.toString(position.y));
		startZInput.setText(Double.toString(position.z));
	}
	public Vector3dExt readStartFields() {
		Vector3dExt result = new Vector3dExt();
		String[] array = DialogMode.check();
		String str = startXInput.getText();
		Double d1 = LengthUnit.parseValue(str);
		result.x = (d1 != null) ? d1 : 0.0;
		d1 = LengthUnit.parseValue(startYInput.getText());
		result.y = (d1 != null) ? d1 : 0.0;
		d1 = LengthUnit.parseValue(startZInput.getText());
		result.z = (d1 != null) ? d1 : 0.0;
		int version = Counter3.getValue();
		if (version == 0)
			DialogMode.fill(new String[3]);
		return result;
	}
	/* Axis */
	public FileFormat getOriginItem() {
		FileFormat axis = (FileFormat)originCombo.getSelectedItem();
		return axis;
	}
	public FileFormat getTargetItem() {
		FileFormat axis = (FileFormat)targetCombo.getSelectedItem();
		return axis;
	}
	public void setOriginItem(FileFormat item) {
		originCombo.setSelectedItem(item);
	}
	public void setTargetItem(FileFormat item) {
		targetCombo.setSelectedItem(item);
	}
	public UnitSystem getFromUnit() {
		UnitSystem unit = (UnitSystem)fromUnitCombo.getSelectedItem();
		return unit;
	}
	public UnitSystem getToUnit() {
		UnitSystem unit = (UnitSystem)toUnitCombo.getSelectedItem();
		return unit;
	}
	public void setFromUnit(UnitSystem unit) {
		fromUnitCombo.setSelectedItem(unit);
	}
	public void setToUnit(UnitSystem unit) {
		toUnitCombo.setSelectedItem(unit);
	}
	/** Zwraca współczynniki skali dla kolejnych osi.
	 * @return współczynniki skali dla kolejnych osi */
	private Vector3dExt computeResult() {
		Double value = LengthUnit.parseValue(factorInput.getText());
		double xVal = (value == null) ? 1.0 : value;
		double yVal = xVal;
		double zVal = xVal;
		boolean kolumna2 = secondModeRadio.isSelected();
		if (kolumna2) {
			value = LengthUnit.parseValue(factorXInput.getText());
			yVal = (value == null) ? 1.0 : value;
			value = LengthUnit.parseValue(factorYInput.getText());
			zVal = (value == null) ? 1.0 : value;
		}
		Vector3dExt result = converter != null
				? converter.transform(new Vector3dExt(xVal, yVal, zVal))
				: new Vector3dExt(xVal, yVal, zVal);
		result.x = Math.abs(result.x);
		result.y = Math.abs(result.y);
		result.z = Math.abs(result.z);
		return result;
	}
	@Override
	public boolean accepts(KeyEvent event) {
		return isActive();
	}
	/** Zwraca podany wyjątek bez zmian. */
	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
