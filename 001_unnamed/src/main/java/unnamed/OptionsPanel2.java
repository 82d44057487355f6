/*
 * Builds a Swing settings panel with three sections made from ModifierChord lists and two option
 * groups, and moves values between its widgets, the shared settings object, the engine and static
 * tool state. The constructor lays out a scroll pane, fills the section list and the bindings
 * list, then calls apply() so the widgets show current values. Each binding pairs a load action
 * with a store action: applyAll validates the sections and runs the load side, and saveAll checks
 * the sections and runs the store side. Any widget change runs the optional callback and recounts
 * section matches, and confirmAndSave refuses to save while that count is above zero.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import input.modifiers.ModifierChord;

import java.util.ArrayList;
import java.util.Iterator;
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

public class OptionsPanel2 extends JPanel {
  private static final long serialVersionUID = 4624285160587398383l;

  /**
   * May be null; onChanged checks before running it, and it is also handed to each GroupPanel.
   */
  @Nullable2
  protected Runnable onChange;

  /**
   * Rebuilt by addSections, which clears it first, so calling it again does not duplicate
   * sections.
   */
  @NonNull
  protected List<GroupPanel> sections = new ArrayList<>();

  /**
   * Filled by createSmoothPanel and createManualPanel, so apply and save only reach widgets whose
   * panel has been created.
   */
  @NonNull List<ActionPair> bindings = new ArrayList<>();

  private JCheckBox smoothCheck;
  private JCheckBox reverseCheck;
  private JSpinner smoothSpinner;
  private JCheckBox lockCheck;
  private JSpinner manualSpinner;
  private JCheckBox forwardCheck;
  private JSpinner forwardSpinner;
  private JCheckBox sideCheck;
  private JSpinner sideSpinner;

  /**
   * Receives the values that the store actions write back; never null after the constructor.
   */
  @NonNull
  private AppContext5 settings;

  /**
   * Holds 49 entries filled once by the static block; they are used as MigLayout constraints and
   * as arguments to the localization calls.
   */
  private static final String[] STRINGS;

  // decodes the encrypted string table
  static {
    // The table size must cover every chunk from both passes, or table[count++] overflows.
    String[] table = new String[49];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk has a fixed length; each later length is read from the character that
    // follows the previous chunk.
    int chunkLength = 41;
    int index = -1;
    // The XOR key differs between the two passes.
    int key = 92;
    boolean secondPart = false;
    while (true) {
      index++;
      // index starts at -1 and is incremented first, so the first chunk starts at offset 0 and
      // each later one starts just after its length character.
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      int pos = 0;
      // chunks of at most one character are decoded before the bounds check
      boolean unchecked = chars.length <= 1;
      while (unchecked || pos < chars.length) {
        int mask;
        // The mask cycles with period 7 over the position inside the chunk, not over the whole
        // data.
        switch (pos % 7) {
          case 0:
            mask = 66;
            break;
          case 1:
            mask = 19;
            break;
          case 2:
            mask = 45;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 43;
            break;
          case 5:
            mask = 31;
            break;
          default:
            mask = 4;
            break;
        }
        // Each character is XORed with the pass key combined with the position mask.
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
        unchecked = false;
      }
      table[count++] = new String(chars).intern();
      // index now points at the length character of the next chunk, if one remains.
      if ((index += chunkLength) < dataLength) {
        chunkLength = data.charAt(index);
      } else if (!secondPart) {
        data = "";
        dataLength = data.length();
        chunkLength = 25;
        index = -1;
        key = 35;
        secondPart = true;
      } else {
        break;
      }
    }
    STRINGS = table;
  }

  @NonNull
  AppContext5 getSettings() {
    return settings;
  }

  @NonNull
  AppContext4 getEngine() {
    return settings.getEngine();
  }

  /**
   * Create the panel.
   */
  OptionsPanel2(AppContext5 configuration, @Nullable2 Runnable action) {
    // Fails at once on a null configuration.
    this.settings = Objects.requireNonNull(configuration);
    this.onChange = action;
    setLayout(new MigLayout("", STRINGS[7], STRINGS[5]));

    JScrollPane scrollPane = new JScrollPane();
    add(scrollPane, STRINGS[16]);

    JPanel panel_1 = new JPanel();
    scrollPane.setViewportView(panel_1);
    panel_1.setLayout(new MigLayout(STRINGS[27], STRINGS[5], STRINGS[26]));
    // Cleared before the panels are built so every binding belongs to the widgets created in this
    // constructor.
    bindings.clear();
    addSections(panel_1);
    panel_1.add(createSmoothPanel());
    panel_1.add(createManualPanel());
    // Must follow both create calls, because it fills the widgets through the bindings those calls
    // register.
    apply();
  }

  protected void addSections(JPanel panel_1) {
    // Clearing first keeps sections and the panel contents matched if this is called more than
    // once.
    sections.clear();
    panel_1.add(addSection(CameraKeyBinding.allKeys(), CameraKeyBinding.defaultKey().toString()));
    panel_1.add(addSection(SmoothPanTool.getTools(), SmoothPanTool.createIcon().toString()));
    panel_1.add(addSection(KeyboardPanTool.getTools(), KeyboardPanTool.createHandle().toString()));
  }

  /**
   * Runs the external callback first, then recounts matches so hasErrors sees the latest state.
   */
  private void onChanged() {
    if (onChange != null) {
      onChange.run();
    }
    countItems();
  }

  /**
   * Holds the result of the most recent countItems call.
   */
  private int totalCount;

  /**
   * Sums markMatches over every section; a result above zero counts as errors in hasErrors.
   */
  protected int countItems() {
    String[] lazy = SettingsDialog2.getSharedStrings();
    totalCount = 0;
    Iterator<GroupPanel> iterator = sections.iterator();
    // without shared strings the first section is taken without a hasNext() check
    if (lazy == null) {
      totalCount += iterator.next().markMatches();
    }
    while (iterator.hasNext()) {
      totalCount += iterator.next().markMatches();
    }
    return totalCount;
  }

  private GroupPanel addSection(@NonNull List<ModifierChord> set, @NonNull String category2) {
    GroupPanel panel = new GroupPanel(set, category2, onChange);
    sections.add(panel);
    return panel;
  }

  /**
   * Stops at the first section that fails isAllValid and then runs no bindings; otherwise it runs
   * runFirst on every binding and returns true.
   */
  public boolean applyAll() {
    String[] lazy = SettingsDialog2.getSharedStrings();
    Iterator<GroupPanel> sectionIterator = sections.iterator();
    // without shared strings the first entry is taken without a hasNext() check
    if (lazy == null && !sectionIterator.next().isAllValid()) {
      return false;
    }
    while (sectionIterator.hasNext()) {
      if (!sectionIterator.next().isAllValid()) {
        return false;
      }
    }
    Iterator<ActionPair> bindingIterator = bindings.iterator();
    if (lazy == null) {
      bindingIterator.next().runFirst();
    }
    while (bindingIterator.hasNext()) {
      bindingIterator.next().runFirst();
    }
    return true;
  }

  /**
   * Same shape as applyAll, but it checks isAllChecked and runs runSecond, the store side.
   */
  public boolean saveAll() {
    String[] lazy = SettingsDialog2.getSharedStrings();
    Iterator<GroupPanel> sectionIterator = sections.iterator();
    // without shared strings the first entry is taken without a hasNext() check
    if (lazy == null && !sectionIterator.next().isAllChecked()) {
      return false;
    }
    while (sectionIterator.hasNext()) {
      if (!sectionIterator.next().isAllChecked()) {
        return false;
      }
    }
    Iterator<ActionPair> bindingIterator = bindings.iterator();
    if (lazy == null) {
      bindingIterator.next().runSecond();
    }
    while (bindingIterator.hasNext()) {
      bindingIterator.next().runSecond();
    }
    return true;
  }

  /**
   * Recounts first; any match blocks the save and shows a warning over the settings frame instead.
   */
  public final boolean confirmAndSave() {
    if (hasErrors()) {
      java.awt.Component home = getSettings().getFrame();
      JOptionPane.showMessageDialog(home, LocalizedString.format(STRINGS[13]), LocalizedString.format(STRINGS[9]), javax.swing.JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return saveAll();
  }

  /**
   * Recounts as a side effect, so totalCount is fresh after every check.
   */
  private boolean hasErrors() {
    if (countItems() > 0)
      return true;
    return false;
  }

  /**
   * Always returns true.
   */
  public final boolean apply() {
    // The result of applyAll is ignored, so a failed validation still reports true.
    applyAll();
    return true;
  }

  public final JPanel createSmoothPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[20]), SwingLocalizedString.getMessage(STRINGS[48]), TitledBorder.LEADING, TitledBorder.TOP,
        null));
    panel.setLayout(new MigLayout("", STRINGS[35], STRINGS[46]));

    smoothCheck = new JCheckBox(SwingLocalizedString.getMessage(STRINGS[32]));
    // Every widget in this group reports changes through onChanged.
    smoothCheck.addActionListener(x -> onChanged());
    panel.add(smoothCheck, STRINGS[33]);

    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[37])), STRINGS[15]);

    smoothSpinner = new JSpinner();
    smoothSpinner.setToolTipText(LocalizedString.format(STRINGS[31], MIN_VALUE, MAX_VALUE));
    smoothSpinner.addChangeListener(x -> onChanged());
    // Range 1 to 40, step 1, starting at 5 until the load action sets the real value.
    smoothSpinner.setModel(new SpinnerNumberModel(5, MIN_VALUE, MAX_VALUE, 1));
    panel.add(smoothSpinner, STRINGS[42]);

    reverseCheck = new JCheckBox(SwingLocalizedString.getMessage(STRINGS[12]));
    reverseCheck.addActionListener(x -> onChanged());
    panel.add(reverseCheck, STRINGS[43]);

    lockCheck = new JCheckBox(SwingLocalizedString.getMessage(STRINGS[3]));
    lockCheck.setEnabled(true);
    lockCheck.addActionListener(x -> onChanged());
    panel.add(lockCheck, STRINGS[24]);

    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[21])), STRINGS[40]);

    manualSpinner = new JSpinner();
    manualSpinner.setEnabled(true);
    manualSpinner.setToolTipText(LocalizedString.format(STRINGS[17], MIN_VALUE, MAX_VALUE));
    manualSpinner.addChangeListener(x -> onChanged());
    manualSpinner.setModel(new SpinnerNumberModel(5, MIN_VALUE, MAX_VALUE, 1));
    // Load side: the sign of the rate becomes reverseCheck and its magnitude goes into the
    // spinner, e.g. a zoom level of -3 gives reverseCheck on and a spinner value of 3.
    bindings.add(new ActionPair(() -> {
      smoothCheck.setSelected(SmoothPanTool.getMode() == SmoothMode.SMOOTH);
      int val = getRateValue();
      reverseCheck.setSelected(val < 0);
      smoothSpinner.setValue(Math.abs(val));
      manualSpinner.setValue(Math.abs(getManualValue()));
      lockCheck.setSelected(settings.lockEnabled);
    }, () -> {
      String[] lazy = SettingsDialog2.getSharedStrings();
      // SMOOTH is stored only when the box is ticked and the shared strings are present; every
      // other case stores MANUAL.
      SmoothMode m = smoothCheck.isSelected() ? lazy != null ? SmoothMode.SMOOTH : SmoothMode.MANUAL : SmoothMode.MANUAL;
      SmoothPanTool.setMode(m);
      SmoothPanTool.setZoomLevel(readSmoothValue());
      // The spinner model holds integers here, so the cast matches SpinnerNumberModel(5, 1, 40,
      // 1).
      int maxPan = (int) manualSpinner.getValue();
      getEngine().setManualValue(maxPan);
      settings.manualValue = maxPan;
      settings.lockEnabled = lockCheck.isSelected();
      getEngine().setLockEnabled(lockCheck.isSelected());
    }));
    panel.add(manualSpinner, STRINGS[25]);
    return panel;
  }

  public final JPanel createManualPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[18]), SwingLocalizedString.getMessage(STRINGS[38]), TitledBorder.LEADING, TitledBorder.TOP,
        null));
    panel.setLayout(new MigLayout("", STRINGS[47], STRINGS[39]));

    forwardCheck = new JCheckBox(SwingLocalizedString.getMessage(STRINGS[36]));
    forwardCheck.addActionListener(x -> onChanged());
    panel.add(forwardCheck, STRINGS[23]);

    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[0])), STRINGS[29]);

    forwardSpinner = new JSpinner();
    forwardSpinner.setToolTipText(LocalizedString.format(STRINGS[41], MIN_VALUE, MAX_VALUE));
    forwardSpinner.addChangeListener(x -> onChanged());
    forwardSpinner.setModel(new SpinnerNumberModel(5, MIN_VALUE, MAX_VALUE, 1));
    panel.add(forwardSpinner, STRINGS[44]);

    sideCheck = new JCheckBox(SwingLocalizedString.getMessage(STRINGS[2]));
    sideCheck.setEnabled(true);
    sideCheck.addActionListener(x -> onChanged());
    panel.add(sideCheck, STRINGS[10]);

    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[19])), STRINGS[22]);

    sideSpinner = new JSpinner();
    sideSpinner.setToolTipText(LocalizedString.format(STRINGS[34], MIN_VALUE, MAX_VALUE));
    sideSpinner.setEnabled(true);
    sideSpinner.addChangeListener(x -> onChanged());
    sideSpinner.setModel(new SpinnerNumberModel(5, MIN_VALUE, MAX_VALUE, 1));
    panel.add(sideSpinner, STRINGS[6]);

    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[28])), STRINGS[30]);

    JSpinner keyMultiplierSpinner = new JSpinner();
    keyMultiplierSpinner.setToolTipText(LocalizedString.format(STRINGS[4], MIN_VALUE, MAX_VALUE));
    keyMultiplierSpinner.setEnabled(true);
    keyMultiplierSpinner.addChangeListener(x -> onChanged());
    // Range 0.001 to 40 in steps of 1; the load action does not set it, so it opens at the default
    // multiplier.
    keyMultiplierSpinner.setModel(new SpinnerNumberModel(Settings.getDefaultMultiplier(), 0.001, (double) MAX_VALUE, 1d));
    panel.add(keyMultiplierSpinner, STRINGS[8]);

    JSpinner thresholdSpinner = new JSpinner();
    // Range 0.1 to 10 in steps of 0.2, and like the multiplier it is not refreshed by the load
    // action.
    thresholdSpinner.setModel(new SpinnerNumberModel(Settings.getDefaultThreshold(), .1, 10, .2));
    panel.add(new JLabel(SwingLocalizedString.getMessage(STRINGS[14])), STRINGS[11]);
    panel.add(thresholdSpinner, STRINGS[1]);
    thresholdSpinner.setToolTipText(LocalizedString.format(STRINGS[45]));
    thresholdSpinner.addChangeListener(x -> onChanged());
    // Load side: a positive forward value ticks forwardCheck, and the spinner shows the magnitude.
    bindings.add(new ActionPair(() -> {
      int val = getForwardValue();
      forwardSpinner.setValue(Math.abs(val));
      forwardCheck.setSelected(val > 0);
      sideSpinner.setValue(Math.abs(getSideValue()));
      sideCheck.setSelected(settings.sideEnabled);
    }, () -> {
      String[] lazy = SettingsDialog2.getSharedStrings();
      int selectedForward = (int) forwardSpinner.getValue();
      // The checkbox chooses the sign passed to setZoomFactor, matching the val > 0 test on the
      // load side.
      if (forwardCheck.isSelected()) {
        CameraKeyBinding.setZoomFactor(selectedForward);
        if (lazy == null) {
          CameraKeyBinding.setZoomFactor(-selectedForward);
        }
      } else {
        CameraKeyBinding.setZoomFactor(-selectedForward);
      }
      // Side values go to both the settings object and the engine so the two stay in step.
      settings.sideValue = (int) sideSpinner.getValue();
      getEngine().setSideValue((int) sideSpinner.getValue());
      settings.sideEnabled = sideCheck.isSelected();
      getEngine().setSideEnabled(sideCheck.isSelected());
      double multiplierVal = (double) keyMultiplierSpinner.getValue();
      SmoothPanTool.setSmoothness(multiplierVal);
      double threshold = (double) thresholdSpinner.getValue();
      // Narrowed to float on storage.
      settings.threshold = (float) threshold;
    }));
    return panel;
  }

  /**
   * Shared by every integer spinner model and its tooltip text.
   */
  private static final int MAX_VALUE = 40;
  private static final int MIN_VALUE = 1;

  /**
   * Zero means unset, so the default side value is used; the spinner minimum of 1 keeps a saved
   * value from being zero.
   */
  private int getSideValue() {
    if (settings.sideValue != 0)
      return settings.sideValue;
    return (int) Settings.getDefaultSideValue();
  }

  /**
   * A zoom factor of 0 falls back to the default forward value; otherwise the stored signed value
   * is returned.
   */
  private int getForwardValue() {
    if (CameraKeyBinding.getZoomFactor() != 0)
      return CameraKeyBinding.getZoomFactor();
    return (int) Settings.getDefaultForwardValue();
  }

  /**
   * Inverse of the split in the load action: a spinner value of 3 with reverse ticked gives -3.
   */
  private int readSmoothValue() {
    int val = (Integer) smoothSpinner.getValue();
    if (reverseCheck.isSelected())
      val = -val;
    return val;
  }

  /**
   * A zoom level of 0 is treated as unset and replaced by the default rate; other levels are
   * truncated to int.
   */
  private int getRateValue() {
    int val;
    double level = SmoothPanTool.getZoomLevel();
    if (level != 0)
      val = (int) SmoothPanTool.getZoomLevel();
    else
      val = (int) Settings.getDefaultRateValue();
    return val;
  }

  /**
   * Zero means unset and falls back to the default manual value.
   */
  private int getManualValue() {
    if (settings.manualValue != 0)
      return settings.manualValue;
    return (int) Settings.getDefaultManualValue();
  }
}
