/*
 * Builds a resizable settings dialog whose tabs edit viewer display values, the display range and
 * mode, ratio sliders and, depending on feature flags, colour, device, plugin and image-level
 * tools, plus export option tabs. Slider and checkbox edits flow through pushSettings and
 * writeSettings into the ViewerSettings of the active dockable's page source, after which
 * refreshSiblings redraws the views sharing that source. The reverse path, loadFromModel and
 * syncSlidersFromSettings, copies model and global ViewerSettings values back onto the controls,
 * with the updating flag stopping those programmatic changes from being written straight back. The
 * dialog registers with the model provider when shown and unregisters when hidden or disposed, and
 * its text comes from the stringTable built in the static initializer.
 */
package unnamed;

import annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog2 extends JDialog implements KeyFilter {
   /**
    * Shared by every instance of the dialog: onTabChanged stores the user's tab here and
    * updateVisibility reselects it, so a reopened dialog comes back on the same tab.
    */
   private static int selectedTab = 0;
   private static final long serialVersionUID = 1L;
   @NonNull
   private AppContext5 project;
   private JPanel contentPanel;
   private JTabbedPane tabbedPane;
   private JPanel generalPanel;
   private JRadioButton radioFirst;
   private JRadioButton radioSecond;
   private JRadioButton radioThird;
   private JPanel radioPanel;
   private JPanel secondModePanel;
   private JPanel groupPanel;
   private JPanel bottomPanel;
   private JPanel optionsPanel;
   private JPanel mapPanel;
   private ExportConfigPanel statsPanel;
   private JPanel firstModePanel;
   private FontFamilyComboBox comboBox;
   private JCheckBox checkRight;
   private JCheckBox checkLeft;
   private JComboBox<Object> unitSelector;
   private JSlider widthSlider;
   private JSlider heightSlider;
   private JSlider depthSlider;
   private JSlider spacingSlider;
   private JSlider marginSlider;
   private JSlider scaleSlider;
   private JSlider sizeSlider;
   private JSlider thicknessSlider;
   private JSlider heightScaleSlider;
   private JSlider widthScaleSlider;
   /**
    * Package-private, unlike most sliders, so same-package code handed this dialog can reach it
    * directly.
    */
   JSlider firstRatioSlider;
   private JSlider firstAuxSlider;
   private JSlider secondAuxSlider;
   JSlider secondRatioSlider;
   JSlider metricSlider;
   JSlider imperialSlider;
   /**
    * Re-entrancy guard that is true while the dialog itself is copying values onto controls. While
    * it is set, pushSettings, writeSettings, syncSlidersFromSettings and the apply methods do
    * nothing, so those programmatic changes are not pushed back to the model.
    */
   private boolean updating;
   private ActionListener escapeListener;
   /**
    * Built only when addDebugTab's flags pass; otherwise it stays null and closeTools does
    * nothing.
    */
   private RunnableBox toolsWindow;
   private JLabel noticeLabel;
   /**
    * Set to a four-element array at class initialisation. Many branches below take one path when
    * it is non-null and another when it is null, and the public setSharedStrings can replace it at
    * any time.
    */
   private static String[] sharedStrings;
   /**
    * Labels, message keys, layout constraints and lookup keys in this class are all indices into
    * this table, which the static initializer fills once.
    */
   private static final String[] stringTable;

   /**
    * Reasserts the minimum size on every layout pass before delegating, so resizing is held to at
    * least 430 by 450 even though the dialog is resizable.
    */
   @Override
   public void doLayout() {
      setMinimumSize(new Dimension(430, 450));
      super.doLayout();
   }

   /**
    * Every model read and write in this dialog goes through this context, including register and
    * unregister, and it is obtained from the project.
    */
   @NonNull
   private AppContext4 getModelProvider() {
      return this.project.getContext();
   }

   /**
    * The order of steps matters here. The radio buttons and radioPanel are created before
    * buildGeneralTab lays them out, the tabs are added before the change listener is attached, and
    * the controls are synced from settings only after every tab exists.
    */
   public SettingsDialog2(JFrame frame, @NonNull AppContext5 context) {
      super(frame);
      String[] strings = stringTable;
      this.updating = false;
      // Escape disposes the dialog rather than hiding it, so the unregister in dispose runs as
      // well.
      this.escapeListener = (event) -> {
         this.dispose();
      };
      // Fails fast on a null context, because getModelProvider relies on project for every call.
      this.project = Objects.requireNonNull(context, strings[77]);
      // Excludes the dialog from blocking by application- and toolkit-modal dialogs, so it stays
      // usable while one of them is open.
      this.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
      KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
      this.getRootPane().registerKeyboardAction(this.escapeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

      // An exception while building leaves a partly filled dialog. It is only logged, not
      // rethrown.
      try {
         // The size is set before setLocationRelativeTo so that the placement uses the final
         // dimensions.
         this.setSize(437, 500);
         this.setLocationRelativeTo(context.getMainWindow());
         this.addComponentListener(new DialogCenterListener(this));
         this.setTitle(SwingLocalizedString.getMessage(strings[133]));
         this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         this.setResizable(true);
         this.contentPanel = new JPanel();
         this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
         this.contentPanel.setLayout(new BorderLayout(0, 0));
         this.setContentPane(this.contentPanel);
         this.tabbedPane = new JTabbedPane(SwingConstants.TOP);
         this.tabbedPane.setBorder(null);
         this.contentPanel.add(this.tabbedPane, strings[49]);
         this.radioFirst = new JRadioButton(SwingLocalizedString.getMessage(strings[129]));
         this.radioSecond = new JRadioButton(SwingLocalizedString.getMessage(strings[146]));
         this.radioThird = new JRadioButton(SwingLocalizedString.getMessage(strings[153]));
         this.radioPanel = new JPanel();
         this.radioPanel.setBorder(null);
         this.buildGeneralTab();
         this.buildDisplayTab();
         // The colour, device, plugin and debug tabs are skipped entirely in touch-screen mode.
         // Each of them also checks its own flags.
         if (!FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            this.addMapTab();
            this.addSceneTab();
            this.addPluginTab();
            this.addDebugTab();
         }

         // The export option and config tabs are added in every configuration, after the optional
         // ones, so their tab indices depend on which flagged tabs were added.
         this.addMapPanelTab();
         this.addStatsTab();
         // Attached after all tabs exist because adding the first tab moves the selection to index
         // 0 and fires a change event. Attached earlier, that event would overwrite the remembered
         // selectedTab with 0.
         this.tabbedPane.addChangeListener(this::onTabChanged);
         // Runs before updateVisibility so that the mode radio chosen from the active settings
         // decides which mode panel is shown.
         this.syncSlidersFromSettings();
         this.updateVisibility();
      } catch (Exception e) {
         Log.Logs.error(Log.describe(e));
      }

   }

   /**
    * Builds a colour chooser with an empty preview panel. Each built-in chooser panel whose
    * display name matches one of five table entries is removed; the hash switch only prefilters,
    * and the equals check confirms the match.
    */
   public static JColorChooser createColorChooser() {
      JColorChooser chooser = new JColorChooser();
      chooser.setPreviewPanel(new JPanel());
      String[] shared = getSharedStrings();
      AbstractColorChooserPanel[] panels = chooser.getChooserPanels();
      int length = panels.length;
      int index = 0;
      // without shared strings the first panel is taken before the bounds check
      boolean checkBounds = shared != null;

      // Loops over the panel array fetched before any removal, advancing one index per pass
      // whether or not the panel was removed.
      while (!checkBounds || index < length) {
         AbstractColorChooserPanel panel = panels[index];
         String name = panel.getDisplayName();
         byte match = -1;
         switch (name.hashCode()) {
         case 71841:
            if (name.equals(stringTable[96])) {
               match = 0;
            }
            break;
         case 71851:
            if (name.equals(stringTable[117])) {
               match = 4;
            }
            break;
         case 83373:
            if (name.equals(stringTable[109])) {
               match = 1;
            }
            break;
         case 83383:
            if (name.equals(stringTable[17])) {
               match = 3;
            }
            break;
         case 2072828:
            if (name.equals(stringTable[71])) {
               match = 2;
            }
         }

         // Every matching case falls through into default, so a removed panel also advances the
         // index and the loop moves on to the next one.
         switch (match) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            chooser.removeChooserPanel(panel);
         default:
            ++index;
            checkBounds = true;
         }
      }

      return chooser;
   }

   /**
    * Lays out the general tab. It holds a mode group with three exclusive radios, a first-mode
    * panel with a width slider and unit selector, an options panel, a second-mode panel with font
    * and side checkboxes plus a margin slider, and a bottom panel with height, depth and spacing
    * sliders. The slider ranges here must stay matched with the scaling in writeSettings and
    * syncSlidersFromSettings.
    */
   private void buildGeneralTab() {
      String[] strings = stringTable;
      this.generalPanel = new JPanel();
      this.generalPanel.setBorder(null);
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(strings[125]), null, this.generalPanel, null);
      this.generalPanel.setLayout(new MigLayout(strings[3], strings[157], strings[12]));
      this.groupPanel = new JPanel();
      this.groupPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), SwingLocalizedString.getMessage(strings[23]), TitledBorder.LEADING, TitledBorder.TOP, null));
      this.generalPanel.add(this.groupPanel, strings[76]);
      this.groupPanel.setLayout(new MigLayout("", strings[61], strings[73]));
      this.groupPanel.add(this.radioPanel, strings[65]);
      ButtonGroup modeGroup = new ButtonGroup();
      this.radioPanel.setLayout(new MigLayout(strings[105], strings[83], strings[18]));
      this.radioPanel.add(this.radioFirst, strings[131]);
      // The first radio starts selected so the button group never begins empty;
      // syncSlidersFromSettings may later change the selection from the active settings.
      this.radioFirst.setSelected(true);
      modeGroup.add(this.radioFirst);
      this.radioPanel.add(this.radioSecond, strings[136]);
      modeGroup.add(this.radioSecond);
      this.radioPanel.add(this.radioThird, strings[101]);
      modeGroup.add(this.radioThird);
      this.firstModePanel = new JPanel();
      this.groupPanel.add(this.firstModePanel, strings[98]);
      this.firstModePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      this.firstModePanel.setLayout(new MigLayout("", strings[150], strings[24]));
      JLabel widthLabel = new JLabel(SwingLocalizedString.getMessage(strings[99]));
      this.firstModePanel.add(widthLabel, strings[29]);
      widthLabel.setToolTipText(SwingLocalizedString.getMessage(strings[93]));
      this.widthSlider = new JSlider(20, 250);
      this.widthSlider.addChangeListener(new StateChangeListener(this));
      // The label shows the raw slider value as a CENTIMETER length with formatLabel(0), matching
      // writeSettings, which reads this slider as centimetres.
      ComponentBinder.installLabeledSliderUi(this.widthSlider, (value) -> {
         return new Debug<>(LengthUnit2.CENTIMETER, value).formatLabel(0);
      });
      this.firstModePanel.add(this.widthSlider, strings[104]);
      JLabel unitLabel = new JLabel(SwingLocalizedString.getMessage(strings[158]));
      this.firstModePanel.add(unitLabel, strings[41]);
      this.unitSelector = new JComboBox<>();
      this.firstModePanel.add(this.unitSelector, strings[39]);
      this.unitSelector.addItem(SwingLocalizedString.getMessage(strings[121]));
      this.unitSelector.addItem(SwingLocalizedString.getMessage(strings[159]));
      // A selection change fires this listener, including the programmatic one in
      // syncSlidersFromSettings. The updating flag stops that programmatic change from being
      // pushed.
      this.unitSelector.addActionListener((event) -> {
         this.pushSettings();
      });
      this.optionsPanel = new JPanel();
      this.groupPanel.add(this.optionsPanel, strings[79]);
      this.optionsPanel.setBorder(null);
      this.optionsPanel.setLayout(new MigLayout("", strings[34], strings[62]));
      JCheckBox disabledBox = new JCheckBox(SwingLocalizedString.getMessage(strings[9]));
      disabledBox.setEnabled(false);
      this.optionsPanel.add(disabledBox, strings[63]);
      JCheckBox walkBox = new JCheckBox(SwingLocalizedString.getMessage(strings[115]));
      walkBox.setEnabled(true);
      // Starts from WalkView's current walking state and writes through setOrientationChanged on
      // every click, independently of pushSettings.
      walkBox.setSelected(WalkView.isWalkingEnabled());
      this.optionsPanel.add(walkBox, strings[37]);
      walkBox.addActionListener((event) -> {
         WalkView.setOrientationChanged(walkBox.isSelected());
      });
      JLabel scaleLabel = new JLabel(SwingLocalizedString.getMessage(strings[156]));
      scaleLabel.setToolTipText(SwingLocalizedString.getMessage(strings[82]));
      this.optionsPanel.add(scaleLabel, strings[20]);
      this.scaleSlider = new JSlider(10, 300);
      this.scaleSlider.addChangeListener(new UpdateListener(this));
      // The label multiplies by 0.1 to show metres, so a slider value of 25 reads as 2.5. This
      // matches writeSettings, which treats the value as decimetres.
      ComponentBinder.installLabeledSliderUi(this.scaleSlider, (value) -> {
         return new Debug<>(LengthUnit2.METRE, value.intValue() * 0.1F).formatLabel(1);
      });
      this.optionsPanel.add(this.scaleSlider, strings[89]);
      JLabel sizeLabel = new JLabel(SwingLocalizedString.getMessage(strings[40]));
      sizeLabel.setToolTipText(SwingLocalizedString.getMessage(strings[55]));
      this.optionsPanel.add(sizeLabel, strings[47]);
      // The range is 0 to 40, and writeSettings passes the value straight through as the font
      // size.
      this.sizeSlider = new JSlider(0, 40);
      this.sizeSlider.addChangeListener(new RepaintListener(this));
      ComponentBinder.installLabeledSliderUi(this.sizeSlider, (value) -> {
         return new Debug<>(LengthUnit2.METRE, value).formatLabel(1);
      });
      this.optionsPanel.add(this.sizeSlider, strings[43]);
      this.secondModePanel = new JPanel();
      this.secondModePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      this.groupPanel.add(this.secondModePanel, strings[14]);
      this.secondModePanel.setLayout(new MigLayout("", strings[86], strings[141]));
      // writeSettings stores the chosen font family through setLabel each time the selection fires
      // pushSettings.
      this.comboBox = new FontFamilyComboBox();
      this.comboBox.setEditable(false);
      this.comboBox.setDefaultFamily(strings[15]);
      this.comboBox.setSelectedIndex(0);
      this.comboBox.setFont(new Font(strings[44], Font.BOLD, 12));
      this.comboBox.addActionListener((event) -> {
         this.pushSettings();
      });
      this.secondModePanel.add(this.comboBox, strings[94]);
      // The left and right checkboxes together form the sides bitmask that writeSettings builds.
      this.checkLeft = new JCheckBox(SwingLocalizedString.getMessage(strings[48]));
      this.checkLeft.addChangeListener(new RecalcListener(this));
      this.secondModePanel.add(this.checkLeft, strings[128]);
      this.checkRight = new JCheckBox(SwingLocalizedString.getMessage(strings[92]));
      this.checkRight.setHorizontalAlignment(SwingConstants.TRAILING);
      this.checkRight.addChangeListener(new ClearListener(this));
      this.secondModePanel.add(this.checkRight, strings[84]);
      // Added to the layout but hidden straight away, so it takes up no visible space.
      JCheckBox hiddenBox = new JCheckBox(SwingLocalizedString.getMessage(strings[26]));
      this.secondModePanel.add(hiddenBox, strings[58]);
      hiddenBox.setVisible(false);
      JLabel marginLabel = new JLabel(SwingLocalizedString.getMessage(strings[90]));
      marginLabel.setToolTipText(SwingLocalizedString.getMessage(strings[56]));
      this.secondModePanel.add(marginLabel, strings[10]);
      // Each slider step stands for ten centimetres. The label and writeSettings both multiply by
      // 10, so 7 stands for 70, and syncSlidersFromSettings divides by 10 on the way back.
      this.marginSlider = new JSlider(1, 100);
      this.marginSlider.addChangeListener(new SyncListener(this));
      ComponentBinder.installLabeledSliderUi(this.marginSlider, (value) -> {
         return new Debug<>(LengthUnit2.CENTIMETER, 10 * value.intValue()).formatLabel(0);
      });
      this.secondModePanel.add(this.marginSlider, strings[140]);
      // The third mode turns the overlay off, while the first and second turn it on. Each path
      // also refreshes panel visibility and pushes the settings.
      this.radioThird.addActionListener((event) -> {
         this.onModeChanged(false);
      });
      this.radioSecond.addActionListener((event) -> {
         this.onModeChanged(true);
      });
      this.radioFirst.addActionListener((event) -> {
         this.onModeChanged(true);
      });
      this.bottomPanel = new JPanel();
      this.bottomPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), SwingLocalizedString.getMessage(strings[145]), TitledBorder.LEADING, TitledBorder.TOP, null));
      this.generalPanel.add(this.bottomPanel, strings[36]);
      this.bottomPanel.setLayout(new MigLayout("", strings[124], strings[69]));
      JLabel depthLabel = new JLabel(SwingLocalizedString.getMessage(strings[110]));
      depthLabel.setToolTipText(SwingLocalizedString.getMessage(strings[143]));
      this.bottomPanel.add(depthLabel, strings[10]);
      JLabel heightLabel = new JLabel(SwingLocalizedString.getMessage(strings[42]));
      heightLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.bottomPanel.add(heightLabel, strings[29]);
      heightLabel.setToolTipText(SwingLocalizedString.getMessage(strings[116]));
      // Shares the 20 to 250 range and the centimetre label of the width slider; writeSettings
      // stores its value as the thickness.
      this.heightSlider = new JSlider(20, 250);
      ComponentBinder.installLabeledSliderUi(this.heightSlider, (value) -> {
         return new Debug<>(LengthUnit2.CENTIMETER, value).formatLabel(0);
      });
      this.bottomPanel.add(this.heightSlider, strings[104]);
      this.heightSlider.addChangeListener(new ApplyListener2(this));
      // The depth and spacing sliders use plain slider UIs without value labels.
      this.depthSlider = new JSlider(1, 10);
      ComponentBinder.installSliderUi(this.depthSlider);
      this.bottomPanel.add(this.depthSlider, strings[162]);
      this.depthSlider.addChangeListener(new ReloadListener(this));
      JLabel spacingLabel = new JLabel(SwingLocalizedString.getMessage(strings[4]));
      spacingLabel.setToolTipText(SwingLocalizedString.getMessage(strings[13]));
      this.bottomPanel.add(spacingLabel, strings[95]);
      // writeSettings treats one step as 200 centimetres, so the range 1 to 10 covers 200 to 2000
      // centimetres.
      this.spacingSlider = new JSlider(1, 10);
      ComponentBinder.installSliderUi(this.spacingSlider);
      this.spacingSlider.addChangeListener(new ResetListener2(this));
      this.bottomPanel.add(this.spacingSlider, strings[70]);
      this.generalPanel.setBounds(0, 0, 425, 500);
   }

   /**
    * updateVisibility runs first so the matching mode panel is shown. Overlay visibility and
    * enablement are then both set to the same flag, and finally the current control values are
    * written to the active settings.
    */
   private void onModeChanged(boolean enabled) {
      this.updateVisibility();
      this.project.setOverlayVisible(enabled);
      this.project.setOverlayEnabled(enabled);
      this.pushSettings();
   }

   /**
    * Builds the display tab from a range panel with two page-limit sliders, a four-way
    * display-mode radio group, a hidden absolute-layout panel and a ratio panel. Only the range
    * and ratio sliders get change listeners here. The mode radios carry none, so picking one
    * changes only the radio state.
    */
   private void buildDisplayTab() {
      String[] strings = stringTable;
      JPanel displayPanel = new JPanel();
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(strings[155]), null, displayPanel, null);
      displayPanel.setLayout(new MigLayout(strings[85], strings[112], strings[135]));
      displayPanel.add(new JPanel(), strings[126]);
      JPanel rangePanel = new JPanel();
      rangePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), SwingLocalizedString.getMessage(strings[144]), TitledBorder.LEADING, TitledBorder.TOP, null));
      displayPanel.add(rangePanel, strings[52]);
      rangePanel.setLayout(new MigLayout("", strings[118], strings[53]));
      JLabel metricLabel = new JLabel(SwingLocalizedString.getMessage(strings[0]));
      metricLabel.setToolTipText(SwingLocalizedString.getMessage(strings[19]));
      rangePanel.add(metricLabel, strings[50]);
      JLabel imperialLabel = new JLabel(SwingLocalizedString.getMessage(strings[113]));
      imperialLabel.setToolTipText(SwingLocalizedString.getMessage(strings[22]));
      imperialLabel.setHorizontalAlignment(SwingConstants.LEFT);
      rangePanel.add(imperialLabel, strings[35]);
      // The upper bounds come from the SettingsManager page limits, and loadFromModel clamps
      // stored values to the same limits before setting them.
      this.metricSlider = new JSlider(1, SettingsManager.getPageLimit());
      ComponentBinder.installLabeledSliderUi(this.metricSlider, (value) -> {
         return new Debug<>(LengthUnit2.METRE, value).formatLabel(0);
      });
      this.metricSlider.addChangeListener(new ChannelOneListener(this));
      rangePanel.add(this.metricSlider, strings[130]);
      this.imperialSlider = new JSlider(1, SettingsManager.getPageLimitAlt());
      ComponentBinder.installLabeledSliderUi(this.imperialSlider, (value) -> {
         return new Debug<>(LengthUnit2.METRE, value).formatLabel(0);
      });
      this.imperialSlider.addChangeListener(new ChannelTwoListener(this));
      rangePanel.add(this.imperialSlider, strings[7]);
      JPanel modePanel = new JPanel();
      displayPanel.add(modePanel, strings[31]);
      modePanel.setLayout(new MigLayout("", strings[119], strings[1]));
      ConfigMap config = this.getModelProvider().getSettings();
      DisplayMode mode = DisplayMode.DEFAULT;
      // Without a settings map the mode stays DEFAULT. Otherwise the stored string is parsed,
      // falling back to DEFAULT's string when the key is missing.
      if (config != null) {
         mode = AppContext.parseMode(config.getString((Object) strings[132], DisplayMode.DEFAULT.toString()));
      }

      boolean allowed = false;
      Locator2 locator = SelectionManager.getActiveDocumentModel();
      // Site-local modes are allowed only when the active document model has a current entry that
      // reports isAllowed.
      if (locator.getCurrent() != null) {
         allowed = locator.getCurrent().isAllowed();
      }

      // A stored site-local mode is demoted to DEFAULT when it is not allowed, so a disabled radio
      // is never preselected.
      if (!allowed && (mode == DisplayMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS || mode == DisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS)) {
         mode = DisplayMode.DEFAULT;
      }

      JLabel modeLabel = new JLabel(SwingLocalizedString.getMessage(strings[33]));
      modePanel.add(modeLabel, strings[160]);
      // The label text is swapped for a different message when site-local modes are unavailable.
      if (!allowed) {
         modeLabel.setText(SwingLocalizedString.getMessage(strings[127]));
      }

      // The last two buttons are enabled only when allowed is true, while the first two are always
      // enabled.
      JRadioButton[] modeButtons = new JRadioButton[]{new JRadioButton(SwingLocalizedString.getMessage(strings[122])), new JRadioButton(SwingLocalizedString.getMessage(strings[147])), new JRadioButton(SwingLocalizedString.getMessage(strings[8])), new JRadioButton(SwingLocalizedString.getMessage(strings[6]))};
      modePanel.add(modeButtons[0], strings[67]);
      modeButtons[0].setEnabled(true);
      modePanel.add(modeButtons[1], strings[103]);
      modeButtons[1].setEnabled(true);
      modePanel.add(modeButtons[2], strings[80]);
      modeButtons[2].setEnabled(allowed);
      modePanel.add(modeButtons[3], strings[142]);
      modeButtons[3].setEnabled(allowed);
      ButtonGroup modeGroup = new ButtonGroup();
      modeGroup.add(modeButtons[0]);
      modeGroup.add(modeButtons[1]);
      modeGroup.add(modeButtons[2]);
      modeGroup.add(modeButtons[3]);
      // Mode index n selects button n-1, so index 3 selects modeButtons[2]. An index of 0 leaves
      // no button selected.
      if (mode.getIndex() > 0) {
         modeButtons[mode.getIndex() - 1].setSelected(true);
      }

      // This panel and everything in it use a null layout with absolute bounds and are then
      // hidden. Its sliders are still created, so those fields are never null.
      JPanel hiddenPanel = new JPanel();
      hiddenPanel.setLayout(null);
      hiddenPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(strings[111]), TitledBorder.LEADING, TitledBorder.TOP, null));
      displayPanel.add(hiddenPanel, strings[161]);
      hiddenPanel.setVisible(false);
      JLabel heightScaleLabel = new JLabel(SwingLocalizedString.getMessage(strings[30]));
      heightScaleLabel.setToolTipText(SwingLocalizedString.getMessage(strings[54]));
      heightScaleLabel.setBounds(10, 77, 64, 14);
      hiddenPanel.add(heightScaleLabel);
      FontFamilyComboBox fontBox = new FontFamilyComboBox();
      fontBox.setSelectedIndex(0);
      fontBox.setDefaultFamily(strings[25]);
      fontBox.setFont(new Font(strings[107], Font.BOLD, 12));
      fontBox.setEditable(false);
      fontBox.setBounds(10, 20, 218, 20);
      hiddenPanel.add(fontBox);
      JCheckBox leftBox = new JCheckBox(SwingLocalizedString.getMessage(strings[151]));
      leftBox.setBounds(253, 20, 58, 23);
      hiddenPanel.add(leftBox);
      JCheckBox rightBox = new JCheckBox(SwingLocalizedString.getMessage(strings[78]));
      rightBox.setHorizontalAlignment(SwingConstants.TRAILING);
      rightBox.setBounds(313, 20, 70, 23);
      hiddenPanel.add(rightBox);
      JLabel thicknessLabel = new JLabel(SwingLocalizedString.getMessage(strings[38]));
      thicknessLabel.setToolTipText(SwingLocalizedString.getMessage(strings[123]));
      thicknessLabel.setBounds(10, 54, 55, 14);
      hiddenPanel.add(thicknessLabel);
      this.thicknessSlider = new JSlider(1, 100);
      this.thicknessSlider.setBounds(70, 51, 330, 20);
      ComponentBinder.installSliderUi(this.thicknessSlider);
      hiddenPanel.add(this.thicknessSlider);
      this.heightScaleSlider = new JSlider(1, 30);
      this.heightScaleSlider.setBounds(70, 74, 330, 20);
      ComponentBinder.installSliderUi(this.heightScaleSlider);
      hiddenPanel.add(this.heightScaleSlider);
      this.widthScaleSlider = new JSlider(1, 10);
      this.widthScaleSlider.setBounds(70, 97, 330, 20);
      ComponentBinder.installSliderUi(this.widthScaleSlider);
      hiddenPanel.add(this.widthScaleSlider);
      JLabel widthScaleLabel = new JLabel(SwingLocalizedString.getMessage(strings[81]));
      widthScaleLabel.setToolTipText(SwingLocalizedString.getMessage(strings[106]));
      widthScaleLabel.setBounds(10, 100, 64, 14);
      hiddenPanel.add(widthScaleLabel);
      JSlider extraSlider = new JSlider(1, 100);
      extraSlider.setBounds(70, 120, 330, 20);
      hiddenPanel.add(extraSlider);
      ComponentBinder.installSliderUi(extraSlider);
      JLabel extraLabel = new JLabel(SwingLocalizedString.getMessage(strings[32]));
      extraLabel.setBounds(10, 123, 64, 14);
      hiddenPanel.add(extraLabel);
      extraLabel.setToolTipText(SwingLocalizedString.getMessage(strings[149]));
      // Also uses absolute bounds. The second ratio slider sits at y 27, above the first at y 50,
      // even though it is created later.
      JPanel ratioPanel = new JPanel();
      ratioPanel.setLayout(null);
      ratioPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), SwingLocalizedString.getMessage(strings[102]), TitledBorder.LEADING, TitledBorder.TOP, null));
      displayPanel.add(ratioPanel, strings[87]);
      JLabel firstRatioLabel = new JLabel(SwingLocalizedString.getMessage(strings[100]));
      firstRatioLabel.setToolTipText(SwingLocalizedString.getMessage(strings[45]));
      firstRatioLabel.setHorizontalAlignment(SwingConstants.LEFT);
      firstRatioLabel.setBounds(10, 53, 58, 14);
      ratioPanel.add(firstRatioLabel);
      this.firstRatioSlider = new JSlider(1, 100);
      this.firstRatioSlider.setBounds(70, 50, 330, 20);
      ComponentBinder.installSliderUi(this.firstRatioSlider);
      ratioPanel.add(this.firstRatioSlider);
      this.firstRatioSlider.addChangeListener(new RatioListener(this));
      // The two auxiliary sliders are added disabled and then hidden, so they keep their bounds
      // without being usable.
      this.firstAuxSlider = new JSlider(1, 10);
      this.firstAuxSlider.setEnabled(false);
      this.firstAuxSlider.setVisible(true);
      this.firstAuxSlider.setBounds(70, 73, 330, 20);
      ComponentBinder.installSliderUi(this.firstAuxSlider);
      ratioPanel.add(this.firstAuxSlider);
      this.firstAuxSlider.setVisible(false);
      this.secondAuxSlider = new JSlider(1, 10);
      this.secondAuxSlider.setEnabled(false);
      this.secondAuxSlider.setVisible(true);
      this.secondAuxSlider.setBounds(70, 96, 330, 20);
      ComponentBinder.installSliderUi(this.secondAuxSlider);
      ratioPanel.add(this.secondAuxSlider);
      this.secondAuxSlider.setVisible(false);
      JLabel secondRatioLabel = new JLabel(SwingLocalizedString.getMessage(strings[120]));
      secondRatioLabel.setToolTipText(SwingLocalizedString.getMessage(strings[2]));
      secondRatioLabel.setHorizontalAlignment(SwingConstants.LEFT);
      secondRatioLabel.setBounds(10, 30, 58, 14);
      ratioPanel.add(secondRatioLabel);
      this.secondRatioSlider = new JSlider(1, 100);
      this.secondRatioSlider.setVisible(true);
      ComponentBinder.installSliderUi(this.secondRatioSlider);
      this.secondRatioSlider.setBounds(70, 27, 330, 20);
      ratioPanel.add(this.secondRatioSlider);
      this.secondRatioSlider.addChangeListener(new OpacityListener(this));
   }

   /**
    * Adds the colour settings tab only when the 3D view is available and the project's cache level
    * is not one that VERY_LOW allows.
    */
   private void addMapTab() {
      if (FeatureFlags2.view3D.isAvailable() && !CacheLevel.VERY_LOW.allows(this.project.getCacheLevel())) {
         ColorSettingsPanel colorPanel = new ColorSettingsPanel(this.project);
         this.tabbedPane.addTab(SwingLocalizedString.getMessage(stringTable[148]), null, colorPanel, null);
      }
   }

   private void addMapPanelTab() {
      this.mapPanel = this.createExportOptionsPanel();
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(stringTable[21]), null, this.mapPanel, null);
   }

   private void addStatsTab() {
      this.statsPanel = this.createExportConfigPanel();
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(stringTable[139]), null, this.statsPanel, null);
   }

   /**
    * Runs only if either of the two flags is on. A failure while building the device panel is
    * logged and the tab is skipped.
    */
   private void addSceneTab() {
      if (!FeatureFlags2.DEMOL_VIEW.isEnabled() && !FeatureFlags2.CloudSegmentation.isEnabled()) {
         return;
      }

      try {
         DevicePanel devicePanel = new DevicePanel();
         this.tabbedPane.addTab(stringTable[164], null, this.createScrollPane(devicePanel), null);
      } catch (Exception e) {
         Log.Logs.error(Log.describe(e));
      }
   }

   /**
    * Requires all three flags together. A failure while constructing the options panel leaves the
    * tab out.
    */
   private void addPluginTab() {
      boolean enabled = FeatureFlags2.allEnabled(FeatureFlags2.ObjectConstruction, FeatureFlags2.DebugMode, FeatureFlags2.AutoDetection);
      if (!enabled) {
         return;
      }

      try {
         JComponent component = new OptionsPanel4();
         JPanel pluginPanel = new JPanel();
         pluginPanel.setLayout(new MigLayout(stringTable[163], stringTable[64], stringTable[138]));
         if (component != null) {
            pluginPanel.add(component);
         }

         this.tabbedPane.addTab(stringTable[60], null, pluginPanel, null);
      } catch (Exception e) {
         Log.Logs.error(Log.describe(e));
      }
   }

   /**
    * Either flag is enough. The resulting box is kept in toolsWindow for closeTools.
    */
   private void addDebugTab() {
      if (!FeatureFlags2.POCFeatures.isEnabled() && !FeatureFlags2.DebugMode.isEnabled()) {
         return;
      }

      this.toolsWindow = this.createToolsPanel();
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(stringTable[57]), null, this.toolsWindow, null);
   }

   private void addMOTab() {
      OptionsPanel4 optionsTab = new OptionsPanel4();
      this.tabbedPane.addTab(SwingLocalizedString.getMessage(stringTable[154]), null, this.createScrollPane(optionsTab), null);
   }

   /**
    * Saves the new index into the static selectedTab and validates the newly shown component so
    * that its layout is current.
    */
   private void onTabChanged(ChangeEvent event) {
      Component selected = this.tabbedPane.getSelectedComponent();
      selectedTab = this.tabbedPane.getSelectedIndex();
      if (selected != null) {
         selected.validate();
      }

   }

   /**
    * Offers vertical scrolling only; a horizontal scroll bar is never shown.
    */
   private JScrollPane createScrollPane(Component component) {
      JScrollPane pane = new JScrollPane(component);
      pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      return pane;
   }

   /**
    * Builds the image-level tools. The colour and gray radio items choose which global
    * SettingsManager set the panels edit, two level panels (0 to 255) and three adjustment panels
    * (-100 to 100) write back into that set, and edits refresh the viewers. syncMode picks the
    * mode from colorFlag or the active PovWindow and then reloads the panels, and the returned
    * box's focus and visibility listeners are handed both syncMode and refreshViewers.
    */
   private RunnableBox createToolsPanel() {
      NullableFlag colorFlag = new NullableFlag(this);
      String[] strings = stringTable;
      // Both level panels start from the gray levels, whatever the current mode; syncMode reloads
      // them for the real mode.
      ValuePanel lowPanel = new ValuePanel(SwingLocalizedString.getMessage(strings[114]), 0, 255, SettingsManager.grayMinLevel);
      ValuePanel highPanel = new ValuePanel(SwingLocalizedString.getMessage(strings[51]), 0, 255, SettingsManager.grayMaxLevel);
      // Asks each view of the model provider to refresh its viewer, passing false.
      Runnable refreshViewers = () -> {
         String[] shared = getSharedStrings();
         Iterator iterator = this.getModelProvider().getViews().iterator();
         // without shared strings the first viewer is taken before hasNext is checked
         boolean checkNext = shared != null;

         while (!checkNext || iterator.hasNext()) {
            ((AppContext) iterator.next()).refreshViewer(false);
            checkNext = true;
         }

      };
      JRadioButtonMenuItem colorItem = new JRadioButtonMenuItem(SwingLocalizedString.getMessage(strings[59]));
      JRadioButtonMenuItem grayItem = new JRadioButtonMenuItem(SwingLocalizedString.getMessage(strings[88]));
      ButtonGroup modeGroup = new ButtonGroup();
      modeGroup.add(colorItem);
      modeGroup.add(grayItem);
      // In colour mode the level panels write the colour levels, and otherwise the gray levels.
      // The refresh is then scheduled through PickDispatcher rather than run directly.
      ActionListener levelsListener = (event) -> {
         String[] shared = getSharedStrings();
         if (colorItem.isSelected()) {
            SettingsManager.colorMinLevel = lowPanel.getValue();
            SettingsManager.colorMaxLevel = highPanel.getValue();
            if (shared == null) {
               SettingsManager.grayMinLevel = lowPanel.getValue();
               SettingsManager.grayMaxLevel = highPanel.getValue();
            }
         } else {
            SettingsManager.grayMinLevel = lowPanel.getValue();
            SettingsManager.grayMaxLevel = highPanel.getValue();
         }

         PickDispatcher.scheduleRepeating(refreshViewers, 500000000L, 50L);
      };
      lowPanel.setEnabled(true);
      highPanel.setEnabled(true);
      lowPanel.addListener(levelsListener);
      highPanel.addListener(levelsListener);
      // The initial values come from the colour set, passed through the SettingsManager
      // conversions to the panels' integer scale.
      int scaleValue = SettingsManager.scaleToInt(SettingsManager.colorScale);
      ValuePanel scalePanel = new ValuePanel(SwingLocalizedString.getMessage(strings[74]), -100, 100, scaleValue);
      int factorValue = SettingsManager.factorToPercent(SettingsManager.colorFactor);
      ValuePanel factorPanel = new ValuePanel(SwingLocalizedString.getMessage(strings[27]), -100, 100, factorValue);
      int adjustmentValue = SettingsManager.valueToSlider(SettingsManager.colorAdjustment);
      ValuePanel adjustmentPanel = new ValuePanel(SwingLocalizedString.getMessage(strings[134]), -100, 100, adjustmentValue);
      // Reloads every panel from the set of the selected mode. Colour mode locks the level panels
      // and unlocks the adjustment panel, and gray mode does the reverse, while both modes show
      // colorAdjustment in the adjustment panel. It is attached to colorItem, so it fires whenever
      // that item's state changes.
      ChangeListener modeListener = (event) -> {
         String[] shared = getSharedStrings();
         if (colorItem.isSelected()) {
            scalePanel.setValue(SettingsManager.scaleToInt(SettingsManager.colorScale));
            factorPanel.setValue(SettingsManager.factorToPercent(SettingsManager.colorFactor));
            adjustmentPanel.setValue(SettingsManager.valueToSlider(SettingsManager.colorAdjustment));
            lowPanel.setValue(SettingsManager.colorMinLevel);
            highPanel.setValue(SettingsManager.colorMaxLevel);
            lowPanel.setEnabled(false);
            highPanel.setEnabled(false);
            adjustmentPanel.setEnabled(true);
            if (shared != null) {
               return;
            }
         }

         scalePanel.setValue(SettingsManager.scaleToInt(SettingsManager.grayScale));
         factorPanel.setValue(SettingsManager.factorToPercent(SettingsManager.grayFactor));
         adjustmentPanel.setValue(SettingsManager.valueToSlider(SettingsManager.colorAdjustment));
         lowPanel.setValue(SettingsManager.grayMinLevel);
         highPanel.setValue(SettingsManager.grayMaxLevel);
         lowPanel.setEnabled(true);
         highPanel.setEnabled(true);
         adjustmentPanel.setEnabled(false);
      };
      // An explicit colorFlag value wins. Otherwise the mode follows the active PovWindow, where
      // anything other than GRAY counts as colour, and with neither source the mode is gray.
      Runnable syncMode = () -> {
         String[] shared = getSharedStrings();
         boolean colorMode = false;
         readMode: {
            if (colorFlag.value != null) {
               colorMode = colorFlag.value;
               if (shared != null) {
                  break readMode;
               }
            }

            PovWindow window = PovWindow.findActive();
            if (window != null) {
               colorMode = window.getRecordingState().getColorMode() != ColorMode.GRAY;
            }
         }

         // Toggling the radio items already fires modeListener through colorItem's change
         // listener. The direct call below is therefore needed only when the mode was already
         // correct.
         if (colorItem.isSelected() != colorMode) {
            colorItem.setSelected(colorMode);
            grayItem.setSelected(!colorMode);
            if (shared != null) {
               return;
            }
         }

         modeListener.stateChanged(null);
      };
      // RunnableBox receives syncMode, and this box is what closeTools calls runTask on.
      RunnableBox toolsBox = new RunnableBox(this, 1, syncMode);
      toolsBox.addFocusListener(new RunOnFocusListener(this, refreshViewers, syncMode));
      toolsBox.addComponentListener(new VisibilityListener2(this, refreshViewers, syncMode, colorItem, grayItem, colorFlag));
      // Converts the panel values back through the SettingsManager inverse conversions and stores
      // them in the selected set. Gray mode stores only scale and factor, leaving colorAdjustment
      // unchanged. Unlike the level listener, this one runs the refresh immediately.
      ActionListener adjustmentListener = (event) -> {
         String[] shared = getSharedStrings();
         float scale = SettingsManager.intToScale(scalePanel.getValue().intValue());
         float factor = SettingsManager.percentToFactor(factorPanel.getValue().intValue());
         float adjustment = SettingsManager.sliderToValue(adjustmentPanel.getValue().intValue());
         if (colorItem.isSelected()) {
            SettingsManager.colorScale = scale;
            SettingsManager.colorFactor = factor;
            SettingsManager.colorAdjustment = adjustment;
            if (shared == null) {
               SettingsManager.grayScale = scale;
               SettingsManager.grayFactor = factor;
            }
         } else {
            SettingsManager.grayScale = scale;
            SettingsManager.grayFactor = factor;
         }

         refreshViewers.run();
      };
      colorItem.addChangeListener(modeListener);
      scalePanel.addListener(adjustmentListener);
      factorPanel.addListener(adjustmentListener);
      adjustmentPanel.addListener(adjustmentListener);
      Box modeBox = Box.createHorizontalBox();
      modeBox.add(colorItem);
      modeBox.add(grayItem);
      toolsBox.add(modeBox);
      Box levelsBox = Box.createHorizontalBox();
      levelsBox.add(lowPanel);
      levelsBox.add(highPanel);
      toolsBox.add(levelsBox);
      toolsBox.add(new JSeparator(SwingConstants.HORIZONTAL));
      Box adjustBox = Box.createHorizontalBox();
      adjustBox.add(scalePanel);
      adjustBox.add(factorPanel);
      toolsBox.add(adjustBox);
      toolsBox.add(adjustmentPanel);
      // Lets the adjustment panel stretch to the dialog's maximum width while keeping its own
      // maximum height inside the box layout.
      adjustmentPanel.setMaximumSize(new Dimension(this.getMaximumSize().width, adjustmentPanel.getMaximumSize().height));
      toolsBox.add(new JSeparator(SwingConstants.HORIZONTAL));
      JButton resetButton = new JButton(strings[72]);
      // Restores the SettingsManager backup, then refreshes the viewers and re-syncs the mode so
      // the panels show the restored values.
      resetButton.addActionListener((event) -> {
         SettingsManager.restoreBackup();
         refreshViewers.run();
         syncMode.run();
      });
      toolsBox.add(resetButton);
      return toolsBox;
   }

   /**
    * Does nothing if the tools box was never built or is not showing.
    */
   public void closeTools() {
      if (this.toolsWindow != null && this.toolsWindow.isVisible()) {
         this.toolsWindow.runTask();
      }
   }

   private JPanel createExportOptionsPanel() {
      return new ExportOptionsPanel(this.project);
   }

   private ExportConfigPanel createExportConfigPanel() {
      return new ExportConfigPanel(RuleManager.getInstance());
   }

   /**
    * Ignores indices at or beyond the tab count. After selecting, it invalidates the shown
    * component so that it lays out again.
    */
   public void selectTab(int index) {
      if (index < this.tabbedPane.getTabCount()) {
         this.tabbedPane.setSelectedIndex(index);
         this.tabbedPane.getSelectedComponent().invalidate();
      }

   }

   /**
    * Shows the first-mode panel only for the first radio and the second-mode panel only for the
    * second, while the third hides both. It also reselects the remembered tab, so calling it can
    * move the tab selection.
    */
   private void updateVisibility() {
      boolean firstSelected = this.radioFirst.isSelected();
      boolean secondSelected = this.radioSecond.isSelected();
      this.firstModePanel.setVisible(firstSelected);
      this.secondModePanel.setVisible(secondSelected);
      this.firstModePanel.revalidate();
      this.secondModePanel.revalidate();
      this.groupPanel.revalidate();
      this.tabbedPane.setSelectedIndex(selectedTab);
      this.revalidate();
   }

   /**
    * Returns false for any argument.
    */
   public static boolean isReady(String[] strings) {
      return false;
   }

   /**
    * Forwards the value only when not already inside an update. It holds the flag during the call
    * so that slider changes caused by the call are not forwarded again.
    */
   final void applyMetric(double value, boolean flag) {
      if (!this.updating) {
         this.updating = true;
         this.getModelProvider().setMetricValue(value, flag);
         this.updating = false;
      }

   }

   final void applyScaleMetric(double value, boolean flag) {
      if (!this.updating) {
         this.updating = true;
         this.getModelProvider().setScaleMetricValue(value, flag);
         this.updating = false;
      }

   }

   final void applyAuxMetric(double value, boolean flag) {
      if (!this.updating) {
         this.updating = true;
         this.getModelProvider().setAuxMetricValue(value, flag);
         this.updating = false;
      }

   }

   /**
    * Unlike the other apply methods, it checks the flag but does not set it during the call.
    */
   final void applyRatio(double value, boolean flag) {
      if (!this.updating) {
         this.getModelProvider().setRatioValue(value, flag);
      }

   }

   /**
    * Walks from the project through the active dockable, page, view panel and source to the viewer
    * settings, returning quietly at the first missing link. It then hands the source and settings
    * to writeSettings.
    */
   final void pushSettings() {
      if (!this.updating) {
         if (this.project == null) {
            return;
         }

         ToolDockable dockable = this.project.getActiveDockable();
         HtmlPageView page = dockable != null ? dockable.getPage() : null;
         if (page == null) {
            return;
         }

         DocumentView view = page.getViewPanel();
         if (view == null) {
            return;
         }

         ExportSource source = view.getSource();
         if (source == null) {
            return;
         }

         ViewerSettings settings = source.getViewerSettings();
         if (settings == null) {
            return;
         }

         this.writeSettings(source, settings);
      }

   }

   /**
    * Copies every general-tab control into the given settings and then refreshes the views that
    * share the source. Exceptions are logged at debug level only, so a failure leaves the settings
    * partly written.
    */
   private void writeSettings(ExportSource source, ViewerSettings settings) {
      if (!this.updating) {
         try {
            if (settings != null) {
               // The first radio means visible and the second means locked, while the third clears
               // both. Enabled is always cleared here.
               boolean firstSelected = this.radioFirst.isSelected();
               boolean secondSelected = this.radioSecond.isSelected();
               settings.setVisible(firstSelected);
               settings.setLocked(secondSelected);
               settings.setEnabled(false);
               // The unit selector's index is stored as the level, and syncSlidersFromSettings
               // restores it from the current entry's index.
               settings.setLevel(this.unitSelector.getSelectedIndex());
               float value = (float) this.widthSlider.getValue();
               // Slider centimetres are converted from CENTIMETER to METRE. The scale slider is
               // treated as decimetres, and the margin slider is first multiplied by 10, so 7
               // becomes 70 centimetres before conversion.
               settings.setScale(new Debug(LengthUnit2.CENTIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               value = (float) this.scaleSlider.getValue();
               settings.setMinWidth(new Debug(LengthUnit2.DECIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               value = (float) this.sizeSlider.getValue();
               settings.setFontSize(new Debug(LengthUnit2.METRE, value).floatValue());
               value = (float) (this.marginSlider.getValue() * 10);
               settings.setMaxScale(new Debug(LengthUnit2.CENTIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               value = (float) this.heightSlider.getValue();
               // Opacity is forced to 1 on every write, whatever the controls show.
               settings.setOpacity(1.0F);
               settings.setThickness(new Debug(LengthUnit2.CENTIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               value = (float) this.depthSlider.getValue();
               settings.setAlpha(new Debug(LengthUnit2.CENTIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               // Each spacing step is 200 centimetres, so 3 becomes 600 centimetres before
               // conversion to metres.
               value = (float) (this.spacingSlider.getValue() * 200);
               settings.setSpacing(new Debug(LengthUnit2.CENTIMETER, value).convertTo(LengthUnit2.METRE).floatValue());
               settings.setLabel(this.comboBox.getSelectedFamily());
               // bit 1: left box, bit 2: right box
               int sides = 0;
               if (this.checkLeft.isSelected()) {
                  ++sides;
               }

               if (this.checkRight.isSelected()) {
                  sides += 2;
               }

               // Left only gives 1, right only gives 2, both give 3 and neither gives 0.
               settings.setIndex(sides);
               this.refreshSiblings();
            }
         } catch (Exception e) {
            Log.Logs.debug(Log.describe(e));
         }

      }
   }

   /**
    * Refreshes the active view only when it is the page's current component. It then refreshes
    * each other registered view whose control panel shows a view of the same source, so all views
    * of one source redraw together.
    */
   private void refreshSiblings() {
      String[] shared = getSharedStrings();
      if (this.project == null) {
         return;
      }

      ToolDockable dockable = this.project.getActiveDockable();
      HtmlPageView page = dockable != null ? dockable.getPage() : null;
      if (page == null) {
         return;
      }

      DocumentView view = page.getViewPanel();
      ExportSource source = view.getSource();
      if (source == null) {
         return;
      }

      if (view != page.getCurrentComponent()) {
         return;
      }

      view.refresh();
      Iterator iterator = this.getModelProvider().getViews().iterator();
      // without shared strings the first viewer is taken before hasNext is checked
      boolean checkNext = shared != null;

      while (!checkNext || iterator.hasNext()) {
         ControlPanel controlPanel = ((AppContext) iterator.next()).getControlPanel();
         if (controlPanel != null) {
            DocumentView otherView = controlPanel.getView();
            if (otherView.getSource() == source) {
               otherView.refresh();
            }
         }

         checkNext = true;
      }

   }

   /**
    * Derives a scale from the source image. Without an image the size defaults to 1000, giving
    * 1000/70 truncated to 14. With an image and shared strings present the longer side is used,
    * and the result is capped at 100, so an 8000-pixel side gives 114, which is clamped to 100.
    */
   public int computeImageScale(ExportSource source) {
      String[] shared = getSharedStrings();
      float size = 1000.0F;
      if (source.hasImage() && source.getImage() != null) {
         String fileName = source.getImage().getFileName();
         // Reads the image dimensions from the file resolved against the source's base directory.
         Dimension dimension = ImageUtil.readSize(source.getBaseDirectory().resolve(fileName).toFile());
         if (dimension.height > dimension.width) {
            size = (float) dimension.height;
            if (shared == null) {
               size = (float) dimension.width;
            }
         } else {
            size = (float) dimension.width;
         }
      }

      int scale = (int) (size / 70.0F);
      if (scale > 100) {
         scale = 100;
      }

      return scale;
   }

   /**
    * Maps a key to a multiple of value: the hash switch prefilters, and equals confirms a match
    * against one of eight table entries. Matches 1 to 4 and 7 yield half the value by integer
    * division, match 5 triples it, and match 0, match 6 and unmatched keys keep it. For a value of
    * 7 that gives 3, 21 or 7.
    */
   public int adjustByKey(String key, int value) {
      String[] shared = getSharedStrings();
      int half = value / 2;
      byte match = -1;
      switch (key.hashCode()) {
      case -844695162:
         if (key.equals(stringTable[46])) {
            match = 0;
         }
         break;
      case 70682265:
         if (key.equals(stringTable[28])) {
            match = 4;
         }
         break;
      case 240797179:
         if (key.equals(stringTable[108])) {
            match = 5;
         }
         break;
      case 983090333:
         if (key.equals(stringTable[137])) {
            match = 3;
         }
         break;
      case 1535055818:
         if (key.equals(stringTable[152])) {
            match = 1;
         }
         break;
      case 1553671612:
         if (key.equals(stringTable[91])) {
            match = 2;
         }
         break;
      case 1764510356:
         if (key.equals(stringTable[68])) {
            match = 7;
         }
         break;
      case 2076649480:
         if (key.equals(stringTable[11])) {
            match = 6;
         }
      }

      int result;
      switch (match) {
      case 0:
         result = value;
         break;
      case 1:
         result = half;
         break;
      case 2:
         result = half;
         break;
      case 3:
      case 4:
      case 7:
         result = half;
         break;
      case 5:
         result = value * 3;
         break;
      case 6:
         result = value;
         break;
      default:
         result = value;
      }

      // without shared strings every key keeps the full value
      return shared != null ? result : value;
   }

   /**
    * Copies stored model values onto the scale, ratio and range sliders with updating set, so
    * their listeners cannot push the values back, and then resyncs the general-tab controls.
    * Ratios are stored as fractions and multiplied by 100, so 0.35 becomes 35, and the range
    * values are clamped to the page limits.
    */
   public void loadFromModel() {
      try {
         this.updating = true;
         ConfigMap config = this.getModelProvider().getSettings();
         // A missing key or a non-Double value throws here. The catch logs it at debug level, and
         // the remaining sliders keep their old values.
         double value = (Double) config.get((Object) stringTable[66]);
         this.getModelProvider().setScale(value, false);
         value = (Double) this.getModelProvider().getSettings().get((Object) stringTable[97]) * 100.0D;
         this.firstRatioSlider.setValue((int) value);
         value = (Double) this.getModelProvider().getSettings().get((Object) stringTable[75]) * 100.0D;
         this.secondRatioSlider.setValue((int) value);
         value = Math.min(((Double) this.getModelProvider().getSettings().get((Object) stringTable[16])).doubleValue(), SettingsManager.getPageLimitAlt());
         this.imperialSlider.setValue((int) value);
         value = Math.min(((Double) this.getModelProvider().getSettings().get((Object) stringTable[5])).doubleValue(), SettingsManager.getPageLimit());
         this.metricSlider.setValue((int) value);
      } catch (Exception e) {
         Log.Logs.debug(Log.describe(e));
      } finally {
         // Cleared in finally because syncSlidersFromSettings below does nothing while the flag is
         // set.
         this.updating = false;
      }

      this.syncSlidersFromSettings();
   }

   /**
    * Unregisters from the model provider before the window is released, so closing by Escape or by
    * the window's close both unregister.
    */
   @Override
   public void dispose() {
      this.getModelProvider().unregister(this);
      super.dispose();
   }

   /**
    * Showing reloads the controls from the model before registering with the provider and before
    * the window appears. Hiding unregisters before the window goes away.
    */
   @Override
   public void setVisible(boolean visible) {
      String[] shared = getSharedStrings();
      if (visible) {
         this.loadFromModel();
         this.getModelProvider().register(this);
         if (shared == null) {
            this.getModelProvider().unregister(this);
         }
      } else {
         this.getModelProvider().unregister(this);
      }

      super.setVisible(visible);
   }

   /**
    * Skipped when already updating. Otherwise it holds the flag while copying the global
    * ViewerSettings instance and the active source's mode flags onto the general-tab controls, so
    * their listeners do not write back. The flag is cleared in finally even if a lookup throws.
    */
   private void syncSlidersFromSettings() {
      if (!this.updating) {
         this.updating = true;

         try {
            // The level defaults to 0 when there is no active page or current entry.
            int level = 0;
            ToolDockable activeDockable = this.project.getActiveDockable();
            HtmlPageView page = activeDockable != null ? activeDockable.getPage() : null;
            if (page != null && page.getViewPanel().getCurrentEntry() != null) {
               level = page.getViewPanel().getCurrentEntry().getIndex();
            }

            // This programmatic selection fires the selector's listener, and pushSettings ignores
            // it because updating is set.
            this.unitSelector.setSelectedIndex(level);
            // Reads the shared ViewerSettings instance rather than the active source's settings
            // that writeSettings updates. Each value is converted from metres back to its slider's
            // unit and rounded.
            float value = ViewerSettings.getInstance().getScale();
            int rounded = Math.round(new Debug(LengthUnit2.METRE, value).convertTo(LengthUnit2.CENTIMETER).floatValue());
            this.widthSlider.setValue(rounded);
            value = ViewerSettings.getInstance().getMinWidth();
            rounded = Math.round(new Debug(LengthUnit2.METRE, value).convertTo(LengthUnit2.DECIMETER).floatValue());
            this.scaleSlider.setValue(rounded);
            value = ViewerSettings.getInstance().getFontSize();
            rounded = Math.round(new Debug(LengthUnit2.METRE, value).floatValue());
            this.sizeSlider.setValue(rounded);
            value = ViewerSettings.getInstance().getThickness();
            rounded = Math.round(new Debug(LengthUnit2.METRE, value).convertTo(LengthUnit2.CENTIMETER).floatValue());
            this.heightSlider.setValue(rounded);
            value = ViewerSettings.getInstance().getSpacing();
            rounded = Math.round(new Debug(LengthUnit2.METRE, value).convertTo(LengthUnit2.CENTIMETER).floatValue());
            // Integer division reverses the ×200 in writeSettings: 600 centimetres gives 3, and
            // 700 also gives 3.
            this.spacingSlider.setValue(rounded / 200);
            value = ViewerSettings.getInstance().getMaxScale();
            rounded = Math.round(new Debug(LengthUnit2.METRE, value).convertTo(LengthUnit2.CENTIMETER).floatValue());
            this.marginSlider.setValue(rounded / 10);
            // Visible wins over locked, and a settings object with neither selects the third
            // radio. With no active settings the radios keep their state.
            this.findSettings().ifPresent((settings) -> {
               String[] shared = getSharedStrings();
               boolean visible = settings.isVisible();
               boolean locked = settings.isLocked();
               if (visible) {
                  this.radioFirst.setSelected(true);
                  if (shared != null) {
                     return;
                  }
               }

               if (locked) {
                  this.radioSecond.setSelected(true);
                  if (shared != null) {
                     return;
                  }
               }

               this.radioThird.setSelected(true);
            });
         } finally {
            this.updating = false;
         }

      }
   }

   /**
    * Follows the same chain as pushSettings, using Optional so that any missing link yields empty.
    */
   private Optional<ViewerSettings> findSettings() {
      return Optional.ofNullable(this.project.getActiveDockable()).map(ToolDockable::getPage).map(HtmlPageView::getViewPanel).map(DocumentView::getSource).map(ExportSource::getViewerSettings);
   }

   /**
    * Accepts key events only while this dialog is the active window.
    */
   @Override
   public boolean matchesKey(KeyEvent event) {
      return this.isActive();
   }

   public static void setSharedStrings(String[] strings) {
      sharedStrings = strings;
   }

   public static String[] getSharedStrings() {
      return sharedStrings;
   }

   static {
      // Runs once when the class loads. It installs the four-element shared array first and then
      // fills the 165 table slots by decoding two character blobs in turn.
      String[] table = new String[165];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      int chunkLength = '$';
      int key = 116;
      boolean secondBlob = false;
      setSharedStrings(new String[4]);
      int offset = -1;

      // each blob holds XOR-masked strings; every string after the first is preceded by its length char
      while (true) {
         // The offset starts at -1 so the first chunk begins at 0. On later passes the increment
         // steps over the length character just read.
         ++offset;
         char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            // The mask cycles through seven values by position within the chunk and is combined
            // with the blob's own key.
            switch (pos % 7) {
            case 0:
               mask = 1;
               break;
            case 1:
               mask = 60;
               break;
            case 2:
               mask = 111;
               break;
            case 3:
               mask = 126;
               break;
            case 4:
               mask = 85;
               break;
            case 5:
               mask = 76;
               break;
            default:
               mask = 118;
            }

            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            ++pos;
         } while (pos < chars.length);

         // Each chunk becomes one interned table entry, filled in order.
         table[count++] = new String(chars).intern();
         offset += chunkLength;
         // Within a blob, the character after a chunk gives the next chunk's length. Once the blob
         // is used up, the second blob is loaded with its own key and starting length, and after
         // the second blob the loop ends.
         if (offset < blobLength) {
            chunkLength = blob.charAt(offset);
            continue;
         }

         if (secondBlob) {
            break;
         }

         secondBlob = true;
         blob = "";
         blobLength = "".length();
         chunkLength = '\u0011';
         key = 82;
         offset = -1;
      }

      // Assigned only once the table is complete, so later reads see every entry.
      stringTable = table;
   }
}
