/*
 * A Swing settings panel that shows key-binding sections plus a general and an advanced group of
 * checkboxes and spinners, and writes the chosen values back to the keyboard control classes, the
 * AppContext5 settings object and its controller. The constructor builds the scroll pane, the
 * sections, then both groups, and finally calls init. Each group registers one SettingBinding
 * built from a pair of lambdas, and applyChanges runs every binding's apply only after all
 * sections report complete. Every widget listener goes through notifyChanged, which runs the
 * optional callback and re-sums the sections' matchPairs counts. checkAndConfirm refuses with a
 * warning dialog while that sum is positive.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import input.keys.KeyBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel extends JPanel {
	private static final long serialVersionUID = 4624285160587398383L;

	/**
	 * Upper bound for the integer spinners and their tooltip text; the scale spinner's 40D maximum
	 * is a separate literal.
	 */
	private static final int MAX_SPINNER_VALUE = 40;

	/**
	 * Lower bound used by the advanced spinners; the general spinners pass the literal 1 instead.
	 */
	private static final int MIN_SPINNER_VALUE = 1;

	/**
	 * May be null; notifyChanged checks it, and the same reference is handed to every
	 * GroupListPanel.
	 */
	@Nullable2
	protected Runnable onChange;
	/**
	 * Sections in creation order; recalcTotal, applyChanges and confirmChanges all iterate this
	 * list.
	 */
	@NonNull
	protected List<GroupListPanel> sections = new ArrayList<>();
	/**
	 * Cleared in the constructor before the two create methods each append one binding.
	 */
	@NonNull
	List<SettingBinding> bindings = new ArrayList<>();
	private JCheckBox smoothBox;
	private JCheckBox reverseBox;
	private JSpinner valueSpinner;
	private JCheckBox flagBox;
	private JSpinner slotSpinner;
	private JCheckBox signBox;
	private JSpinner rangeSpinner;
	private JCheckBox swapBox;
	private JSpinner countSpinner;

	@NonNull
	private AppContext5 settings;

	/**
	 * Holds the most recent sum computed by recalcTotal.
	 */
	private int total;

	private static final String[] texts;

	// Decodes the string table: each chunk is prefixed by its length and
	// XOR-decoded with a block key and a 7-entry mask.
	static {
		// Sized 49 to match the highest index the class reads, texts[48].
		String[] decoded = new String[49];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '1';
		int position = -1;
		int key = 97;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 100;
						break;
				}
				// The mask cycles with index % 7, so index 7 reuses the mask of index 0; it is
				// combined with the current block key before the XOR.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				// The character following a chunk gives the length of the next chunk.
				chunkLength = data.charAt(position);
				continue;
			}
			// The loop ends only once the second block is exhausted; the first exhaustion switches
			// to the second block instead.
			if (lastBlock)
				break;
			// Second block: fixed first chunk length and another key
			data = "";
			dataLength = data.length();
			chunkLength = '\f';
			position = -1;
			key = 82;
			lastBlock = true;
		}
		// Other members reach these strings only by array index, as layout constraints and message
		// arguments.
		texts = decoded;
	}

	/**
	 * @return the settings
	 */
	@NonNull
	AppContext5 getSettings() {
		return settings;
	}

	@NonNull
	AppContext3 getController() {
		return getSettings().getController();
	}

	/**
	 * Throws NullPointerException for a null settings. init must come last because the apply
	 * lambdas it triggers read widgets created by the two panel builders.
	 */
	SettingsPanel(AppContext5 settings, @Nullable2 Runnable onChange) {
		this.settings = Objects.requireNonNull(settings);
		this.onChange = onChange;
		setLayout(new MigLayout("", texts[22], texts[47]));
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, texts[8]);
		JPanel contentPanel = new JPanel();
		scrollPane.setViewportView(contentPanel);
		contentPanel.setLayout(new MigLayout(texts[17], texts[47], texts[15]));
		bindings.clear();
		addSections(contentPanel);
		contentPanel.add(createGeneralPanel());
		contentPanel.add(createAdvancedPanel());
		init();
	}

	/**
	 * Clearing first keeps repeated calls from accumulating sections. Each section is titled with
	 * its control class's primary key.
	 */
	protected void addSections(JPanel parent) {
		sections.clear();

		parent.add(addSection(AbstractKeyboardControl.getBindings(), AbstractKeyboardControl.getPrimaryKey().toString()));
		parent.add(addSection(RotationKeyboardControl.getBindings(), RotationKeyboardControl.getPrimaryKey().toString()));
		parent.add(addSection(ZoomKeyboardControl.getBindings(), ZoomKeyboardControl.getPrimaryKey().toString()));
	}

	/**
	 * The callback runs before the total is recomputed.
	 */
	private void notifyChanged() {
		if (onChange != null)
			onChange.run();
		recalcTotal();
	}

	/**
	 * Resets and re-sums the total, so sections reporting 2, 0 and 1 yield 3.
	 */
	protected int recalcTotal() {

		total = 0;

		for (GroupListPanel groupListPanel : sections)
			total += groupListPanel.matchPairs();

		return total;
	}

	/**
	 * Each section receives the same onChange callback as this panel.
	 */
	private GroupListPanel addSection(@NonNull List<KeyBinding> bindings, @NonNull String instructions) {
		GroupListPanel panel = new GroupListPanel(bindings, instructions, onChange);
		sections.add(panel);
		return panel;
	}

	/**
	 * Returns false at the first incomplete section before any binding is applied, so no value is
	 * ever written partially.
	 */
	public boolean applyChanges() {
		for (GroupListPanel groupListPanel : sections) {
			if (!groupListPanel.isComplete())
				return false;
		}
		for (SettingBinding binding : bindings)
			binding.apply();
		return true;
	}

	/**
	 * Like applyChanges, but gated on hasNoErrors and calling confirm on each binding.
	 */
	public boolean confirmChanges() {
		for (GroupListPanel groupListPanel : sections) {
			if (!groupListPanel.hasNoErrors())
				return false;
		}
		for (SettingBinding binding : bindings)
			binding.confirm();
		return true;
	}

	/**
	 * While hasChanges is true, shows a warning and returns false without confirming anything.
	 */
	public final boolean checkAndConfirm() {
		if (hasChanges()) {
			JOptionPane.showMessageDialog(getSettings().getFrame(), LocalizedMessage.format(texts[43]),
					LocalizedMessage.format(texts[3]), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return confirmChanges();
	}

	private boolean hasChanges() {
		return recalcTotal() > 0;
	}

	/**
	 * Ignores the result of applyChanges and always returns true.
	 */
	public final boolean init() {
		applyChanges();
		return true;
	}

	public final JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel();
		generalPanel.setBorder(new TitledBorder(UIManager.getBorder(texts[44]),
				SwingLocalizedMessage.getLocalString(texts[18]), TitledBorder.LEADING, TitledBorder.TOP, null));
		generalPanel.setLayout(new MigLayout("", texts[14], texts[20]));

		smoothBox = new JCheckBox(SwingLocalizedMessage.getLocalString(texts[39]));
		smoothBox.addActionListener(event -> notifyChanged());
		generalPanel.add(smoothBox, texts[4]);

		JLabel rangeLabel1 = new JLabel(SwingLocalizedMessage.getLocalString(texts[24]));
		generalPanel.add(rangeLabel1, texts[29]);

		valueSpinner = new JSpinner();
		valueSpinner
				.setToolTipText(LocalizedMessage.format(texts[2], 1, MAX_SPINNER_VALUE));
		valueSpinner.addChangeListener(event -> notifyChanged());
		valueSpinner.setModel(
				new SpinnerNumberModel(5, 1, MAX_SPINNER_VALUE, 1));
		generalPanel.add(valueSpinner, texts[26]);

		reverseBox = new JCheckBox(SwingLocalizedMessage.getLocalString(texts[33]));
		reverseBox.addActionListener(event -> notifyChanged());
		generalPanel.add(reverseBox, texts[6]);

		flagBox = new JCheckBox(SwingLocalizedMessage.getLocalString(texts[37]));
		flagBox.setEnabled(true);
		flagBox.addActionListener(event -> notifyChanged());
		generalPanel.add(flagBox, texts[45]);

		JLabel rangeLabel2 = new JLabel(SwingLocalizedMessage.getLocalString(texts[25]));
		generalPanel.add(rangeLabel2, texts[11]);

		slotSpinner = new JSpinner();
		slotSpinner.setEnabled(true);
		slotSpinner.setToolTipText(LocalizedMessage.format(texts[36], 1, MAX_SPINNER_VALUE));
		slotSpinner.addChangeListener(event -> notifyChanged());
		slotSpinner.setModel(new SpinnerNumberModel(5, 1, MAX_SPINNER_VALUE, 1));

		// The first lambda loads the widgets from current state; the second writes the widgets
		// back out.
		bindings.add(new SettingBinding(() -> {
			// Init
			smoothBox.setSelected(RotationKeyboardControl.getMotionMode() == MotionMode.SMOOTH);
			int scaleOrDefault = getScaleOrDefault();
			// Direction is stored in the sign: a scale of -7 checks reverseBox and sets the
			// spinner to 7, and getSignedValue turns that back into -7.
			reverseBox.setSelected(scaleOrDefault < 0);
			valueSpinner.setValue(Math.abs(scaleOrDefault));
			slotSpinner.setValue(Math.abs(getSlotsOrDefault()));
			flagBox.setSelected(settings.flag);

		}, () -> {
			// Apply
			{
				// smoothBox
				MotionMode mm = MotionMode.MANUAL;
				if (smoothBox.isSelected()) {
					MotionMode smooth = MotionMode.SMOOTH;
					mm = smooth;
				}
				RotationKeyboardControl.setMotionMode(mm);
			}
			{
				// reverseBox
				RotationKeyboardControl.setRotation(getSignedValue());
			}
			{
				// The slot value goes to both the controller and settings.value; the flag is
				// likewise written to both.
				int sl = (Integer) slotSpinner.getValue();
				getController().setValue(sl);
				settings.value = sl;
				settings.flag = flagBox.isSelected();
				getController().setFlagEnabled(flagBox.isSelected());
			}

		}));

		// Added after the binding is registered; on-screen order follows add calls only.
		generalPanel.add(slotSpinner, texts[40]);

		return generalPanel;
	}

	public final JPanel createAdvancedPanel() {
		JPanel advancedPanel = new JPanel();
		advancedPanel.setBorder(new TitledBorder(UIManager.getBorder(texts[21]),
				SwingLocalizedMessage.getLocalString(texts[10]), TitledBorder.LEADING, TitledBorder.TOP, null));
		advancedPanel.setLayout(new MigLayout("", texts[16], texts[13]));
		{
			signBox = new JCheckBox(SwingLocalizedMessage.getLocalString(texts[28]));
			signBox.addActionListener(event -> notifyChanged());
			advancedPanel.add(signBox, texts[48]);

			JLabel rangeLabel1 = new JLabel(SwingLocalizedMessage.getLocalString(texts[31]));
			advancedPanel.add(rangeLabel1, texts[41]);

			rangeSpinner = new JSpinner();
			rangeSpinner.setToolTipText(LocalizedMessage.format(texts[0], MIN_SPINNER_VALUE, MAX_SPINNER_VALUE));
			rangeSpinner.addChangeListener(event -> notifyChanged());
			rangeSpinner
					.setModel(new SpinnerNumberModel(5, MIN_SPINNER_VALUE, MAX_SPINNER_VALUE, 1));
			advancedPanel.add(rangeSpinner, texts[19]);
		}

		{
			swapBox = new JCheckBox(SwingLocalizedMessage.getLocalString(texts[12]));
			swapBox.setEnabled(true);
			swapBox.addActionListener(event -> notifyChanged());
			advancedPanel.add(swapBox, texts[1]);

			JLabel rangeLabel1 = new JLabel(SwingLocalizedMessage.getLocalString(texts[35]));
			advancedPanel.add(rangeLabel1, texts[32]);

			countSpinner = new JSpinner();
			countSpinner
					.setToolTipText(
							LocalizedMessage.format(texts[27], MIN_SPINNER_VALUE, MAX_SPINNER_VALUE));
			countSpinner.setEnabled(true);
			countSpinner.addChangeListener(event -> notifyChanged());
			countSpinner.setModel(new SpinnerNumberModel(5, MIN_SPINNER_VALUE, MAX_SPINNER_VALUE, 1));
			advancedPanel.add(countSpinner, texts[46]);

			JLabel rangeLabel2 = new JLabel(SwingLocalizedMessage.getLocalString(texts[38]));
			advancedPanel.add(rangeLabel2, texts[5]);

			JSpinner scaleSpinner = new JSpinner();
			scaleSpinner
					.setToolTipText(
							LocalizedMessage.format(texts[9], MIN_SPINNER_VALUE, MAX_SPINNER_VALUE));
			scaleSpinner.setEnabled(true);
			scaleSpinner.addChangeListener(event -> notifyChanged());
			// A double model from 0.001 to 40 in steps of 1. The local spinner is effectively
			// final, so the apply lambda below can capture it.
			scaleSpinner.setModel(new SpinnerNumberModel(AppContext.getDefaultScale(), 1E-3D, 40D, 1D));
			advancedPanel.add(scaleSpinner, texts[34]);

			JSpinner factorSpinner = new JSpinner();
			// Steps by 0.2 between 0.1 and 10, starting from the application default.
			factorSpinner.setModel(new SpinnerNumberModel(AppContext.getDefaultFactor(), 0.10D, 10D, 0.20D));
			advancedPanel.add(new JLabel(SwingLocalizedMessage.getLocalString(texts[7])), texts[42]);
			advancedPanel.add(factorSpinner, texts[23]);
			factorSpinner.setToolTipText(LocalizedMessage.format(texts[30]));
			factorSpinner.addChangeListener(event -> notifyChanged());

			bindings.add(new SettingBinding(() -> {
				int currentXO = getXoValueOrDefault();
				rangeSpinner.setValue(Math.abs(currentXO));
				// The opposite convention from reverseBox: a checked signBox means positive, so 7
				// checks it and -7 leaves it clear.
				signBox.setSelected(currentXO > 0);
				countSpinner.setValue(Math.abs(getCountOrDefault()));
				swapBox.setSelected(settings.swap);

			}, () -> {
				// Apply
				{
					int value = (Integer) rangeSpinner.getValue();

					// Rebuilds the signed speed, so spinner 7 with the box clear stores -7.
					if (signBox.isSelected()) {
						AbstractKeyboardControl.setRotationSpeed(value);
					} else {
						AbstractKeyboardControl.setRotationSpeed(-value);
					}
				}
				{
					settings.count = (Integer) countSpinner.getValue();
					getController().setCount(((Integer) countSpinner.getValue()).intValue());
					settings.swap = swapBox.isSelected();
					getController().setSwapped(swapBox.isSelected());
				}
				{
					RotationKeyboardControl.setRotationScale(((Double) scaleSpinner.getValue()).doubleValue());
					// Narrowed from the spinner's double to a float.
					settings.factor = ((Double) factorSpinner.getValue()).floatValue();
				}

			}));

		}

		return advancedPanel;
	}

	/**
	 * A count of zero counts as unset and falls back to the application default.
	 */
	private int getCountOrDefault() {
		if (settings.count != 0)
			return settings.count;
		return AppContext.getDefaultCount();
	}

	/**
	 * A speed of zero is replaced by the default, so a zero speed never reaches the spinner.
	 */
	private int getXoValueOrDefault() {
		if (AbstractKeyboardControl.getRotationSpeed() != 0)
			return AbstractKeyboardControl.getRotationSpeed();
		return AppContext.getDefaultRotationSpeed();
	}

	/**
	 * Negates the spinner magnitude when reverse is checked, so 5 becomes -5.
	 */
	private int getSignedValue() {
		int rotationValue = (Integer) valueSpinner.getValue();
		if (reverseBox.isSelected())
			rotationValue = -rotationValue;
		return rotationValue;
	}

	/**
	 * The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. A rotation of 0.5 passes
	 * the nonzero test yet returns 0.
	 */
	private int getScaleOrDefault() {
		if (RotationKeyboardControl.getRotation() != 0.0)
			return (int) RotationKeyboardControl.getRotation();

		return AppContext.getDefaultRotation();
	}

	/**
	 * A stored value of zero falls back to the application default.
	 */
	private int getSlotsOrDefault() {
		if (settings.value != 0)
			return settings.value;
		return AppContext.getDefaultValue();
	}
}
