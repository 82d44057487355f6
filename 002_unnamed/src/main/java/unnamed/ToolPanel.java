package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import geometry.Vector3dExt;

import net.miginfocom.swing.MigLayout;

public class ToolPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel fieldPanel;
	private boolean updating = false;
	public static final String MODE_TRANSLATE;
	public static final String MODE_ROTATE;
	public static final String MODE_SCALE;
	public static final int STEP_UP = 1;
	public static final int STEP_DOWN = 2;
	private String mode;
	private int level;
	private AppContext2 model;
	private final EventListenerList listenerList;
	public TextEditor measure;
	private JButton incrementButton;
	private JButton decrementButton;
	private int margin;
	private double scale;
	private JPanel modePanel;
	private JToggleButton translateButton;
	private JToggleButton rotateButton;
	private JToggleButton scaleButton;
	private final ButtonGroup modeGroup;
	private JPanel resultPanel;
	private JLabel valueLabel;
	private final TransformMode kind;

	private ColorSelection tool;
	private static String marker;
	private static final String[] strings;

	public void addValueListener(PayloadObserver listener) {
		listenerList.add(PayloadObserver.class, listener);
	}

	public void removeValueListener(PayloadObserver listener) {
		listenerList.remove(PayloadObserver.class, listener);
	}

	public PayloadObserver[] getValueListeners() {
		return listenerList.getListeners(PayloadObserver.class);
	}

	public ColorSelection getTool() {
		return tool;
	}

	public void setTool(ColorSelection tool) {
		this.tool = tool;
	}

	public Double getValue() {
		Measure value = measure.currentValue();
		switch (kind) {
		case TRANSLATE:
			value = value.convertTo(UnitSystem.METRE);
			break;
		case ROTATE:
			value = value.convertTo(PivotKindAlt.RADIAN);
			if (getMarker() == null) {
				value = value.convertTo(UnitSystem.METRE);
			}
			break;
		default:
			break;
		}
		
		if (value != null) {
			return value.doubleValue();
		}
		
		return null;
	}

	public double getScale() {
		return scale;
	}
	static {
		String[] decoded = new String[54];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setMarker("");
		char chunkLength = '\u0002';
		int offset = -1;
		decode: while (true) {
			int seed = 76;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seedValue = seed;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seedValue;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitSnapshot = limit;
							switch (currentStage) {
							case 0: {
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									break;
								}
								strings = decoded;
								String[] table = ToolPanel.strings;
								MODE_TRANSLATE = table[14];
								MODE_ROTATE = table[29];
								MODE_SCALE = table[47];
								break decode;
							}
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u000e';
								offset = -1;
								break;
							}
							seed = 95;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int currentSeed = seedValue;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] targetRef = target;
						int positionRef = position;
						int seedRef = currentSeed;
						char original = target[position];
						int mask;
						switch (index % 7) {
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 9;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 77;
							break;
						case 4:
							mask = 118;
							break;
						case 5:
							mask = 20;
							break;
						default:
							mask = 51;
							break;
						}
						targetRef[positionRef] = (char) (original ^ (seedRef ^ mask));
						index++;
						if (seedValue != 0) {
							ready = 1;
							break;
						}
						currentSeed = seedValue;
						target = buffer;
						position = seedValue;
					}
				}
			}
		}
	}

	public ToolPanel(final AppContext2 model, String string, int level, int margin, final TransformMode kind) {
		mode = strings[16];
		this.level = 1;
		this.model = null;
		listenerList = new EventListenerList();
		this.margin = 1;
		scale = 1.0;
		modeGroup = new ButtonGroup();
		tool = AppEnvironment.getDefaultSelection();
		this.setBorder(null);
		this.kind = kind;

		this.model = model;
		try {
			this.fieldPanel = new JPanel();
			MigLayout layout = new MigLayout(strings[35], strings[48], strings[32]);
			this.setLayout(layout);

			this.setPreferredSize(new Dimension(140, 86));
			{
				MigLayout layout1 = new MigLayout(strings[40], strings[12], strings[28]);
				fieldPanel.setLayout(layout1);
				this.add(fieldPanel, strings[4]);
			}

			{
				// Magnitude decrement button
				this.decrementButton = new JButton("");
				decrementButton.setIcon(ImageIcons.loadIcon(strings[37], strings[2], 16));
				decrementButton.setMargin(new Insets(0, this.margin, 0, this.margin));
				decrementButton.addActionListener(actionEvent -> applyStep(-1));
			}

			modePanel = new JPanel();
			fieldPanel.add(modePanel, strings[36]);

			this.modePanel.setLayout(new MigLayout(strings[40], strings[3], strings[0]));
			{
				translateButton = new JToggleButton("");
				translateButton.setSelected(true);
				mode = strings[14];
				modeGroup.add(translateButton);
				this.translateButton.setIcon(ImageIcons.loadIcon(strings[39], strings[45], 24));
				this.translateButton.setSelectedIcon(ImageIcons.loadIcon(strings[39], strings[6], 24));
				this.translateButton.setToolTipText(strings[24]);


				this.translateButton.setMargin(new Insets(0, 0, 0, 0));
				translateButton.setBorderPainted(false);
				translateButton.setOpaque(true);
				translateButton.setContentAreaFilled(false);
				this.translateButton.addActionListener(actionEvent -> {
					mode = strings[14];
					this.updateLabel();
				});

				modePanel.add(translateButton, strings[31]);
			}
			{
				rotateButton = new JToggleButton("");
				this.modeGroup.add(rotateButton);
				this.rotateButton.setIcon(ImageIcons.loadIcon(strings[39], strings[17], 24));
				this.rotateButton.setSelectedIcon(ImageIcons.loadIcon(strings[39], strings[19], 24));
				this.rotateButton.setToolTipText(strings[7]);

				rotateButton.setMargin(new Insets(0, 0, 0, 0));
				rotateButton.setBorderPainted(false);
				rotateButton.setFocusPainted(true);
				rotateButton.setOpaque(true);
				rotateButton.setContentAreaFilled(false);

				rotateButton.addActionListener(actionEvent -> {
					mode = strings[29];

					this.updateLabel();

				});

				modePanel.add(rotateButton, strings[9]);
			}
			{
				scaleButton = new JToggleButton("");
				modeGroup.add(scaleButton);
				this.scaleButton.setIcon(ImageIcons.loadIcon(strings[39], strings[8], 24));
				this.scaleButton.setSelectedIcon(ImageIcons.loadIcon(strings[39], strings[33], 24));
				this.scaleButton.setToolTipText(strings[27]);

				scaleButton.setMargin(new Insets(0, 0, 0, 0));
				scaleButton.setBorderPainted(false);
				scaleButton.setFocusPainted(true);
				scaleButton.setOpaque(true);
				scaleButton.setContentAreaFilled(false);

				scaleButton.addActionListener(actionEvent -> {
					mode = strings[47];

					this.updateLabel();

				});

				modePanel.add(scaleButton, strings[42]);
			}

			fieldPanel.add(decrementButton, strings[30]);
			Registry2.getSelectedObject();

			buildField(1.0f);

			{
				// Magnitude increment button
				incrementButton = new JButton("");

				this.incrementButton.addActionListener(actionEvent -> applyStep(1));

				this.incrementButton.setMargin(new Insets(0, this.margin, 0, this.margin));
				incrementButton.setIcon(ImageIcons.loadIcon(strings[49], strings[15], 16));



				fieldPanel.add(incrementButton, strings[11]);
			}

			{
				resultPanel = new JPanel();

				fieldPanel.add(resultPanel, strings[50]);
			}

			resultPanel.setLayout(new MigLayout(strings[40], strings[21], strings[13]));
			{
				valueLabel = new JLabel("");

				resultPanel.add(valueLabel, strings[46]);
			}

			PreferenceRegistry.removeObserver((Observer) this::rebuildField, KeyGroup.LENGTH.getKey());
			PreferenceRegistry.removeObserver((Observer) this::rebuildField, KeyGroup.ANGLE.getKey());

			this.updateLabel();

		} catch (Exception throwable) {
			Log.logger.debug(Log.describe(throwable));
		}
	}

	/**
	 * Called from {@link PreferenceRegistry} when units change. Needs to update the current value.
	 */
	public void updateFields(Observable observable, Object arg) {
		Component[] comps = measure.createComponent2().getComponents();
		for (Component component : comps) {
			if (component instanceof JTextField) {
				((JTextField) component).setText(measure.currentValue().getAmount().format());
			}
		}
	}

	public void rebuildField(Observable observable, Object arg) {
		fieldPanel.remove(measure.createComponent2());
		buildField(measure.currentValue().getAmount().floatValue());
		this.updateLabel();
	}

	private void buildField(float value) {
		String marker = getMarker();
		select: {
			if (kind == TransformMode.TRANSLATE) {
				measure = UiStyles.createValueField(PropertyType.LENGTH, UnitSystem.preferred(), value, strings[41], null);
				PreferenceRegistry.removeObserver((Observer) this::updateFields, KeyGroup.LENGTH.getKey());
				if (marker != null) {
					break select;
				}
			}
			if (kind == TransformMode.ROTATE) {
				measure = UiStyles.createValueField(PropertyType.ANGLE, PivotKindAlt.preferred(), value, strings[22], null);
				PreferenceRegistry.removeObserver((Observer) this::updateFields, KeyGroup.ANGLE.getKey());
			}
		}
		(((ModelSpinner) measure.createComponent2())).addChangeListener(new ChangeHandler(this));
		fieldPanel.add(measure.createComponent2(), strings[52]);
	}

	/**
	 * Updates the value label and the tool tip.
	 */
	public void updateLabel() {

		String toolTip = "";
		switch (Manipulator.getInstance().mode) {
		case DEFAULT:
			toolTip = strings[43];
			break;
		case TRANSLATE:
			toolTip = strings[26];
			break;
		case ROTATE:
			toolTip = strings[20];
			break;
		default:
			toolTip = strings[43];
			break;
		}

		Measure measure2 = measure.currentValue();
		String string = new StringBuilder(strings[38]).append(SwingLocalizedMessage.getLocalString(strings[53])).append(strings[51]).toString();
		String msg = mode.replace(strings[34], "");
		msg = String.format(string, measure2.getAmount().format(), msg);

		valueLabel.setText(msg);
		setToolTipText(new LocalizedMessage(toolTip, ((KeyStroke2) measure2.getUnit()).name()).toString());
		if (getMarker() == null) {
			Counter2.setCount(Counter2.getCount() + 1);
		}
	}

	/**
	 * Finds the text field within a JSpinner.
	 */
	public JFormattedTextField findSpinnerTextField(JSpinner spinner) {
		JComponent editor = spinner.getEditor();
		if (editor instanceof JSpinner.DefaultEditor) {
			final JFormattedTextField theTextField = ((JSpinner.DefaultEditor) editor).getTextField();
			return theTextField;
		} else {
			System.err.println(strings[5] + spinner.getEditor().getClass() + strings[18]);
			return null;
		}
	}

	public void applyStep(int direction) {
		AppContext2 model = this.model;
		Gizmo gizmo = model.getGizmo();
		if (gizmo == null) {
			return;
		}

		Measurement pivot = Measurement.getInstance();
		if (pivot == null) {
			return;
		}

		Manipulator manipulator = Manipulator.getInstance();
		ActiveTarget pivotTarget = Registry2.getActiveTarget();
		if (pivotTarget == null) {
			return;
		}
		Log.logger.debug(strings[44] + pivotTarget.getDescription());

		Log.logger.debug(strings[1] + (Registry2.getSelectedItem() != null ? Registry2.getSelectedItem().getLabel() : ""));
		TransformMode kind = manipulator.mode;

		// Nothing to move without an active manipulator mode
		if (kind == TransformMode.DEFAULT) {
			return;
		}

		Material2 matrix = gizmo.getMaterial();
		Vector3dExt vector = null;
		if (mode.equals(MODE_TRANSLATE)) {
			vector = new Vector3dExt(matrix.getFirstAxis());
			vector.negate();
		} else if (mode.equals(strings[25])) {
			vector = new Vector3dExt(matrix.getSecondAxis());
		} else if (mode.equals(strings[10])) {
			vector = new Vector3dExt(matrix.getThirdAxis());
		}

		if (vector == null) {
			return;
		}

		if (pivotTarget.supports(kind, (RenderContext) null) == false) {
			return;
		}

		Double value = getValue();
		if (value == null) {
			return;
		}

		// Everything is up and running! Lets move something!
		gizmo.begin(pivotTarget, kind, manipulator.hint);

		gizmo.initFromMesh(pivotTarget, vector, value * direction, pivot);
		Gizmo.commit(pivotTarget, pivot.getPlane(), true);
	}

	@SuppressWarnings("unused")
	private void fireListeners() {
		// 찾아낸 모든 오디언스에게 알림 
		try {
			if (!updating) {
				updating = true;

				DataPayload event = null;

				for (PayloadObserver e : getValueListeners()) {
					if (event == null) {
						event = new DataPayload(this);
					}
					e.onPayload(event);
				}
				updating = false;
			}
		} catch (Exception e) {
			Log.logger.error(strings[23] + e.getMessage());
		}
		updating = false;
	}
	public static void setMarker(String string) {
		marker = string;
	}
	public static String getMarker() {
		return marker;
	}
}
