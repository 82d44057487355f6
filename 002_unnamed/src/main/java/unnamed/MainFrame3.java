/*
 * Builds an always-on-top settings window for a PlaybackTimer, with a toolbar of six action
 * buttons, a value selector, a unit selector and a status label. Both selectors push their changes
 * straight to the controller and rewrite the status text, which getUnitSuffix completes by reading
 * both selectors. Button texts and tooltips come from the two maps given to the constructor,
 * looked up by keys from a static string table filled when the class loads. The fields must be
 * assigned before createToolBar runs, and the selector listeners read components that are only
 * created later in the constructor.
 */
package unnamed;

import annotations.NonNull;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class MainFrame3 extends JFrame {
	final PlaybackTimer controller;
	private final Map<String, String> labelMap;
	private final Map<String, String> tooltipMap;
	private final JPanel contentPanel = new JPanel();
	private final JPanel toolbarPanel = new JPanel();
	JButton firstButton = null;
	JButton secondButton = null;
	private JButton thirdButton = null;
	JButton fourthButton = null;
	JButton fifthButton = null;
	private JButton sixthButton = null;
	final String prefix;
	final String suffix;
	private JLabel statusLabel;
	private IntegerSelectorPanel unitSelector;
	private IntegerSelectorPanel valueSpinner;
	/**
	 * Filled once by the static block below; the constructor, its listeners, createToolBar and
	 * getUnitSuffix all index into it.
	 */
	private static final String[] strings;

	// Decodes the string table used by this frame.
	static {
		// Each chunk of chunkLength chars is XORed char by char with key ^ mask, where mask cycles
		// through seven constants by position in the chunk; results are stored in order into
		// decoded.
		String[] decoded = new String[49];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 14;
		int key = 39;
		boolean lastPart = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 102;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				// The char right after each chunk is read as the next chunk's length, so chunk
				// lengths are stored inline in the data.
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// continue with the second encoded block
			data = "";
			dataLength = "".length();
			// The second block starts with its own chunk length and key, and lastPart makes the
			// loop stop once that block is used up.
			chunkLength = 13;
			key = 48;
			offset = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Launch the application.
	 */

	public static void main(String[] args) {
		// Builds the UI on the Swing event dispatch thread.
		EventQueue.invokeLater(new WindowLauncher());
	}

	/**
	 * Create the frame.
	 */
	public MainFrame3(@NonNull PlaybackTimer controller, String title, Map<String, String> labelMap,
			Map<String, String> tooltipMap) {

		// These are the same table entries the unit listener uses to wrap its status text.
		this.prefix = strings[41];
		this.suffix = strings[28];
		this.controller = controller;
		this.labelMap = labelMap;
		this.tooltipMap = tooltipMap;
		setAlwaysOnTop(true);
		setTitle(title);
		addCloseListener();
		// Closing disposes the frame, and addCloseListener has already attached a
		// DisposeOnCloseListener for this frame.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[29], strings[42]));
		{
			JPanel controlPanel = new JPanel();
			contentPanel.add(controlPanel, strings[43]);
			controlPanel.setLayout(new MigLayout("", strings[4], strings[25]));

			// createToolBar reads labelMap and tooltipMap, so it must run after those fields are
			// assigned above.
			JToolBar toolBar = createToolBar();
			toolbarPanel.add(toolBar);

			contentPanel.add(toolbarPanel, strings[33]);

			// unitNames follow enum order, so a selector index maps back to its unit through
			// units[index].
			DurationUnit[] units = DurationUnit.values();
			String[] unitNames = new String[units.length];
			int[] marks = Session.getMarks();
			for (int i = 0; i < units.length; i++) {
				unitNames[i] = units[i].name();
			}

			valueSpinner = new IntegerSelectorPanel(strings[1], 1, 60, 1);
			// Sets the new value as the controller's speed, then rebuilds the status text.
			// unitSelector and statusLabel are assigned later in the constructor, which works only
			// because the listener fires after construction.
			valueSpinner.addActionListener(event -> {
				int sliderValue = valueSpinner.getValue();
				controller.setSpeed(sliderValue);
				StringBuilder builder = new StringBuilder(strings[9]);
				// With unit index 0 the value is shown divided by 1000, so 250 is shown as 0.25;
				// any other index shows the raw value.
				String text = builder
						.append(unitSelector.getValue() == 0 ? sliderValue / 1000.0 : sliderValue)
						.append(" ")
						.append(getUnitSuffix())
						.append(" ")
						.append(strings[48]).toString();

				statusLabel.setText(text);
			});
			contentPanel.add(valueSpinner, strings[35]);

			// Starts on SECONDS, matching the unit set on the controller on the next line.
			unitSelector = new IntegerSelectorPanel(strings[12], unitNames, DurationUnit.SECONDS.ordinal());
			controller.setUnit(DurationUnit.SECONDS);
			unitSelector.addActionListener(event -> {
				int[] marks1 = Session.getMarks();
				DurationUnit selectedUnit = units[unitSelector.getValue()];
				DurationUnit durationUnit1 = DurationUnit.SECONDS;
				// Resetting to 1 keeps the value within whichever maximum is set next.
				valueSpinner.setValue(1);
				int[] marks2 = marks1;
				// Unit constants are distinct, so at most one branch matches and the outcome does
				// not depend on whether marks is null. A unit outside these five keeps its
				// previous maximum.
				do {
					if (selectedUnit == DurationUnit.MILLISECONDS) {
						valueSpinner.setMaximum(1000);
						if (marks2 == null) {
							break;
						}
					}

					if ((selectedUnit == durationUnit1)
							|| (selectedUnit == DurationUnit.MINUTES)) {
						valueSpinner.setMaximum(60);
						if (marks2 == null) {
							break;
						}
					}

					if (selectedUnit == DurationUnit.HOURS) {
						valueSpinner.setMaximum(24);
						if (marks2 == null) {
							break;
						}
					}

					if (selectedUnit == DurationUnit.DAY) {
						valueSpinner.setMaximum(31);
						break;
					}
				} while (false);
				controller.setUnit(selectedUnit);
				// Same format as the value listener's text, but the prefix and suffix come from
				// the same entries as the prefix and suffix fields.
				StringBuilder builder = new StringBuilder(strings[41]);
				String text = builder
						.append(unitSelector.getValue() == 0 ? valueSpinner.getValue() / 1000.0
								: valueSpinner.getValue())
						.append(" ")
						.append(getUnitSuffix())
						.append(" ")
						.append(strings[28])
						.toString();
				statusLabel.setText(text);
			});
			contentPanel.add(unitSelector, strings[17]);

			statusLabel = new JLabel(strings[11]);
			contentPanel.add(statusLabel, strings[13]);

			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			this.getContentPane().add(buttonPane, strings[8]);
			{
				JButton okButton = new JButton(strings[20]);
				okButton.setActionCommand(strings[32]);
				okButton.addActionListener(event -> setVisible(false));
				buttonPane.add(okButton);
				// Enter in the window triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(strings[21]);
				cancelButton.setActionCommand(strings[18]);
				// Cancel also only hides the window; changes already pushed to the controller by
				// the selectors stay in effect.
				cancelButton.addActionListener(event -> setVisible(false));
				buttonPane.add(cancelButton);
			}
		}
	}

	/**
	 * Protected so a subclass can replace how closing is handled.
	 */
	protected void addCloseListener() {
		addWindowListener(new DisposeOnCloseListener(this));
	}

	/**
	 * Each of the six buttons is built the same way: a label and a tooltip looked up in the maps,
	 * a LocalizedMessage, an action bound to this frame, and a size of 32. The caption is passed
	 * for all four text parameters.
	 */
	private JToolBar createToolBar() {
		String normalImageName = "";
		String pressedImageName = "";
		int dimension = 32;
		Map<String, String> anotherMap = labelMap;

		JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);

		// Map.get returns null for a missing key, so that button then gets a null text.
		String text1 = anotherMap.get(strings[38]);
		String toolTipText1 = tooltipMap.get(strings[22]);
		String caption = text1;
		String text2 = text1;
		String text3 = text1;
		String text4 = text1;
		String altText1 = null;
		LocalizedMessage message = new LocalizedMessage(strings[3]);

		firstButton = ButtonFactory.createButton(null, caption, text2, text3, text4, toolTipText1, altText1,
				new SelectModeOneAction(this, ""), message, dimension);
		firstButton.setSelected(false);
		toolBar.add(firstButton);

		String text5 = anotherMap.get(strings[31]);
		String toolTipText2 = tooltipMap.get(strings[39]);
		String arg1 = text5;
		String arg2 = text5;
		String arg3 = text5;
		String arg4 = text5;
		String altText2 = null;
		LocalizedMessage anotherMessage = new LocalizedMessage(strings[46]);

		secondButton = ButtonFactory.createButton(null, arg1, arg2, arg3, arg4, toolTipText2, altText2,
				new SelectModeTwoAction(this, ""), anotherMessage, dimension);
		secondButton.setSelected(false);
		toolBar.add(secondButton);

		String text7 = anotherMap.get(strings[26]);
		String toolTipText4 = tooltipMap.get(strings[15]);
		String text8 = text7;
		String text9 = text7;
		String text10 = text7;
		String text11 = text7;
		String altText3 = null;
		LocalizedMessage message3 = new LocalizedMessage(strings[6]);

		thirdButton = ButtonFactory.createButton(null, text8, text9, text10, text11, toolTipText4,
				altText3, new ClearModeSelectionAction(this, ""), message3, dimension);
		thirdButton.setSelected(false);
		toolBar.add(thirdButton);

		String text13 = anotherMap.get(strings[47]);
		String toolTipText6 = tooltipMap.get(strings[45]);
		String text14 = text13;
		String text15 = text13;
		String text16 = text13;
		String text17 = text13;
		String altText4 = null;
		LocalizedMessage message4 = new LocalizedMessage(strings[23]);

		fourthButton = ButtonFactory.createButton(null, text14, text15, text16, text17, toolTipText6,
				altText4, new SelectViewOneAction(this, ""), message4, dimension);
		fourthButton.setSelected(false);
		toolBar.add(fourthButton);

		String text19 = anotherMap.get(strings[36]);
		String toolTipText8 = tooltipMap.get(strings[40]);
		String text20 = text19;
		String text21 = text19;
		String text22 = text19;
		String text23 = text19;
		String altText5 = null;
		LocalizedMessage message5 = new LocalizedMessage(strings[0]);

		fifthButton = ButtonFactory.createButton(null, text20, text21, text22, text23, toolTipText8,
				altText5, new SelectViewTwoAction(this, ""), message5, dimension);
		// Only the fifth button starts selected.
		fifthButton.setSelected(true);
		toolBar.add(fifthButton);

		String text25 = anotherMap.get(strings[27]);
		String toolTipText10 = tooltipMap.get(strings[30]);
		String arg5 = text25;
		String arg6 = text25;
		String arg7 = text25;
		String arg8 = text25;
		String altText6 = null;
		LocalizedMessage message7 = new LocalizedMessage(strings[19]);

		sixthButton = ButtonFactory.createButton(null, arg5, arg6, arg7, arg8, toolTipText10, altText6,
				new DateStampAction(this, ""), message7, dimension);
		sixthButton.setSelected(false);
		toolBar.add(sixthButton);

		return toolBar;
	}

	/**
	 * Chooses one string when the value is exactly 1 and another otherwise, for each unit index
	 * from 0 to 4. For example, index 2 with value 5 gives strings[2].
	 */
	public String getUnitSuffix() {
		int[] marks = Session.getMarks();

		String text = "";

		if (unitSelector.getValue() == 0) {
			text = valueSpinner.getValue() == 1 ? strings[16] : strings[5];
			if (marks == null)
				return text;
		}

		if (unitSelector.getValue() == 1) {
			text = valueSpinner.getValue() == 1 ? strings[10] : strings[37];
			if (marks == null)
				return text;
		}

		if (unitSelector.getValue() == 2) {
			text = valueSpinner.getValue() == 1 ? strings[34] : strings[2];
			if (marks == null)
				return text;

		}

		if (unitSelector.getValue() == 3) {
			text = valueSpinner.getValue() == 1 ? strings[7] : strings[44];
			if (marks == null)
				return text;
		}

		// An index outside 0–4 leaves text empty, so "" is returned.
		if (unitSelector.getValue() == 4) {
			text = valueSpinner.getValue() == 1 ? strings[24] : strings[14];
		}

		return text;
	}
}
