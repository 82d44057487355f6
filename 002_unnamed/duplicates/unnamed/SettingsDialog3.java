/*
 * Modal settings dialog that builds five tabs of path, cache, binding, appearance and system
 * controls, fills them from the AppEnvironment singleton and the current AppContext4 config, and
 * writes edited values back when the user applies. The constructor builds the button bar and tabs,
 * then runs loadSettings, loadFieldValues and initLanguage before setting ready, so validation and
 * the language listener stay inert during setup. Edits reach markDirty, or set dirty and call
 * validateFields, which enables the apply button only when the dialog is dirty and the checked
 * paths are acceptable. Apply goes through closeDialog(true) and validateAndSave, while the cancel
 * button and Escape go through requestClose, which asks about unsaved changes. The updating flag
 * suppresses dirty marking and revalidation while fields are filled programmatically, and labels,
 * tooltips, icon names and layout constraints are read by index from the STRINGS table built in
 * the static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog3 extends JDialog implements PayloadListener, KeyFilter {
   private static final long serialVersionUID = 1L;
   /**
    * Bound to the Escape key on the root pane by the constructor; it routes through requestClose,
    * so Escape gets the same unsaved-changes prompt as the cancel button instead of closing
    * directly.
    */
   ActionListener escapeListener = e -> this.requestClose();
   @NonNull
   private final AppContext5 context;
   @NonNull
   private final AppEnvironment settings;
   /**
    * Stays false until the constructor has built every tab and loaded the values. While false,
    * validateFields does nothing and the language combo listener ignores its events, so filling
    * the combo cannot switch the locale.
    */
   private boolean ready = false;
   @Deprecated
   boolean updating = false;
   /**
    * Set by the shared-folder browse button. When set, a null result from validating
    * sharedDirField makes validateFields keep the apply button disabled; loadSettings resets it.
    */
   boolean cacheDirty = false;
   /**
    * Set by the bindings-folder browse button; when set, a null result from validating
    * bindingsDirField counts as invalid in validateFields.
    */
   boolean logDirty = false;
   /**
    * Set by the destination chooser button; when set, a null result from validating destField
    * counts as invalid. loadSettings resets it.
    */
   boolean dataDirty = false;
   private JButton applyButton;
   /**
    * Any unsaved edit. Together with a passing validation it enables the apply button, and
    * requestClose only shows the save prompt while it is true. closeDialog clears it before
    * disposing.
    */
   boolean dirty = false;

   /**
    * Lists LookAndFeelSetup.themeClassNames; selectedSection keeps the last accepted index so the
    * listener can restore it when the selection is cleared and refreshLookAndFeel can pass it to
    * validateThemeIndex.
    */
   protected JList<?> sectionList = null;
   protected int selectedSection = 0;
   protected ListSelectionListener sectionListener = null;
   @NonNull
   private final JTabbedPane tabs;
   private JTextField displayField;
   private JTextField titleField;
   private JTextField baseDirField;
   private JTextField folderField;
   private JCheckBox autoCheckBox;
   private JButton folderBrowseButton;
   private JButton destBrowseButton;
   private JTextField destField;
   private JLabel titleLabel;
   private JPanel generalPanel;
   private KeyedComboBox languageCombo;
   /**
    * savedPath holds AppEnvironment.getSettingsPath() as of the last load or save. currentPath
    * starts equal to it, is overwritten with the chosen language key by the language listener, and
    * closeDialog calls AppEnvironment.setCurrentPath only when the two differ.
    */
   private String savedPath = "";
   public String currentPath = "";
   private JCheckBox cacheCheckBox;
   private JLabel cacheLabel;
   private JTextField cacheDirField;
   private JCheckBox confirmCheckBox;
   private JCheckBox verifyCheckBox;
   /**
    * Static so the last selected tab survives across dialog instances; the constructor reopens on
    * it through selectTab, and updateTabIcons records the current selection here.
    */
   private static int selectedTab;

   private JCheckBox hideCheckBox;
   private JCheckBox debugCheckBox;
   private JLabel versionLabel;
   private JTextField sharedDirField;
   private JLabel sharedDirIcon;
   private JLabel sharedDirLabel;
   private JTextField bindingsDirField;
   private JLabel bindingsDirIcon;
   private JLabel bindingsDirLabel;
   @NonNull
   private final JPanel contentPanel;
   private JPanel optionsPanel;
   private PathChooserPanel pathChooser;
   /**
    * Starts as LookAndFeelSetup.defaultTheme and is replaced by the active theme name each time
    * refreshLookAndFeel runs; closeDialog(true) passes it to settings.setLanguage.
    */
   private String initialLanguage = LookAndFeelSetup.defaultTheme;
   @Nullable2
   private DirectoryWatcher exporter;
   private JTextField extraField;
   private JLabel interfaceLabel;
   private JRadioButton firstModeRadio;
   private JRadioButton defaultModeRadio;
   private JRadioButton thirdModeRadio;
   @NonNull
   private List<Callable<Boolean>> validators = new ArrayList<>();
   @NonNull
   private final Path baseDirPath;

   private JLabel iconLabel;

   private JPanel interfacePanel;

   /**
    * Copied from the debug checkbox by its listener and written to AppEnvironment.setShowTooltips
    * when the dialog is saved.
    */
   private boolean showTooltips;

   /**
    * Filled once by the static initializer with 190 entries; every STRINGS index used in the
    * dialog must stay below that size.
    */
   private static final String[] STRINGS;

   protected AppContext5 getContext() {
      return this.context;
   }

   /**
    * JList.getNextMatch searches forward from row 0 for an entry starting with the prefix,
    * ignoring case, and returns -1 when none matches. A found row stays selected only when flagW
    * is nonzero; every other path ends by clearing the selection, and any exception is logged
    * rather than thrown.
    */
   public void selectMatch(String prefix) {
      int flagW = ControlFlags.flagW();

      try {
         int idx = this.sectionList.getNextMatch(prefix, 0, Position.Bias.Forward);

         try {
            if (idx != -1) {
               this.sectionList.setSelectedIndex(idx);
               if (flagW != 0) {
                  return;
               }
            }
         } catch (Exception e) {
            // unwrap returns the exception itself, so it is rethrown to the outer catch and ends
            // up logged.
            throw unwrap(e);
         }

         this.sectionList.clearSelection();
      } catch (Exception e) {
         Log.logger.error(e);
      }

   }

   /**
    * Recomputes the validity markers and the apply button state. Nothing happens before ready is
    * set; afterwards the dialog and the main window show the wait cursor (predefined cursor 3) for
    * the duration and the default cursor (0) afterwards. The path checks are skipped while
    * updating is set, which also keeps a nested call from re-entering them.
    */
   public void validateFields() {
      int flagV = ControlFlags.flagV();
      boolean valid = true;
      boolean titleValid = false;
      if (this.ready) {
         this.setCursor(Cursor.getPredefinedCursor(3));
         this.context.getWindow().setCursor(Cursor.getPredefinedCursor(3));
         String[] text = STRINGS;
         Log.debug(text[143]);
         if (!this.updating) {
            this.updating = true;

            titleCheck: {
               // When a ProjectInfo is registered in the current context, the title label shows
               // its primary and secondary text and titleValid becomes true; with flagV zero the
               // block ends there. Without a ProjectInfo, or with flagV nonzero, the red error
               // styling and the localized warning tooltip below are applied to the title label
               // and field.
               if (this.titleField.getText().trim() != "") {
                  ProjectInfo info = AppContext4.getCurrentContext().lookup(ProjectInfo.class);
                  JLabel statusIcon = new JLabel();
                  JLabel infoIcon = new JLabel();
                  if (info != null) {
                     statusIcon.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
                     statusIcon.setToolTipText(SwingLocalizedMessage.getLocalString(text[54]));
                     this.titleLabel.setText(info.getPrimaryText() + text[73] + info.getSecondaryText());
                     this.titleLabel.setToolTipText(null);
                     this.titleField.setToolTipText(null);
                     infoIcon.setVisible(true);
                     infoIcon.setToolTipText(TooltipFormatter.format(info));
                     titleValid = true;
                     if (flagV == 0) {
                        break titleCheck;
                     }
                  }

                  statusIcon.setIcon(ImageIcons.loadIcon(text[30], text[37], 14));
                  statusIcon.setToolTipText(SwingLocalizedMessage.getLocalString(text[42]));
                  this.titleLabel.setForeground(Color.RED);
                  this.titleLabel.setToolTipText(SwingLocalizedMessage.getLocalString(text[56]));
                  this.titleField.setForeground(Color.RED);
                  this.titleField.setToolTipText(SwingLocalizedMessage.getLocalString(text[56]));
                  infoIcon.setVisible(false);
               }
            }

            // displayField is filled from settings.getDefaultName() by loadFieldValues. The folder
            // and destination checks below only run when it holds non-blank text and the title
            // check passed.
            boolean hasDisplay = !this.displayField.getText().trim().equals("");
            JLabel folderIcon = new JLabel();
            JLabel destIcon = new JLabel();
            if (hasDisplay && titleValid) {
               folderCheck: {
                  // With the auto checkbox selected, the folder field and both browse buttons are
                  // enabled and folderField is validated; a non-null result leaves them enabled. A
                  // null result marks the dialog invalid and, with flagV zero, also leaves them
                  // enabled; otherwise, and whenever the checkbox is clear, the controls are
                  // disabled below.
                  if (this.autoCheckBox.isSelected()) {
                     this.folderBrowseButton.setEnabled(true);
                     this.folderField.setEnabled(true);
                     this.destBrowseButton.setEnabled(true);
                     folderIcon.setVisible(true);
                     if (PathChooserPanel.validatePath(this.folderField, folderIcon, "", "", false) != null) {
                        break folderCheck;
                     }

                     valid = false;
                     if (flagV == 0) {
                        break folderCheck;
                     }
                  }

                  folderIcon.setVisible(false);
                  this.folderBrowseButton.setEnabled(false);
                  this.folderField.setEnabled(false);
                  this.destBrowseButton.setEnabled(false);
               }

               destIcon.setVisible(true);
               // A null destination result only blocks apply when dataDirty is set, that is after
               // the destination chooser has picked a folder; typed changes alone do not set that
               // flag here.
               Boolean destResult = PathChooserPanel.validatePath(this.destField, destIcon, "", "", false);
               if (this.dataDirty && destResult == null) {
                  valid = false;
               }
            }

            // The shared and bindings folders are checked even when the display or title checks
            // failed; each failed result only counts when its matching flag, cacheDirty or
            // logDirty, is set.
            Boolean sharedResult = PathChooserPanel.validatePath(this.sharedDirField, this.sharedDirIcon, "", "", false);
            if (this.cacheDirty && sharedResult == null) {
               valid = false;
            }

            Boolean bindingsResult = PathChooserPanel.validatePath(this.bindingsDirField, this.bindingsDirIcon, "", "", true);
            if (this.logDirty && bindingsResult == null) {
               valid = false;
            }

            this.updating = false;
         }

         // Apply is switched off first and back on only for a dirty, valid dialog. When the path
         // checks were skipped because updating was set, valid stays true, so the button then
         // follows dirty alone.
         this.applyButton.setEnabled(false);
         if (this.dirty && valid) {
            this.applyButton.setEnabled(true);
         }

         this.setCursor(Cursor.getPredefinedCursor(0));
         this.context.getWindow().setCursor(Cursor.getPredefinedCursor(0));
      }

   }

   /**
    * Stores the tab pane's selection into the static selectedTab, then gives each tab an icon
    * loaded under STRINGS[55] plus a state suffix. The bound is checked after each tab; with flagW
    * zero the first tab is handled before any check. Example: with five tabs and tab 2 selected,
    * indices 0 to 4 are visited and tab 2 gets the STRINGS[156] suffix.
    */
   public void updateTabIcons() {
      selectedTab = this.tabs.getSelectedIndex();
      int flagW = ControlFlags.flagW();
      int index = 0;
      boolean checkBound = flagW != 0;

      while (true) {
         if (checkBound) {
            if (index >= this.tabs.getTabCount()) {
               this.tabs.repaint();
               return;
            }

            checkBound = false;
            continue;
         }

         String state;
         // The selected tab always gets STRINGS[156]. Other tabs get STRINGS[144] when flagW is
         // nonzero and STRINGS[156] when it is zero.
         if (index != selectedTab) {
            state = STRINGS[144];
            if (flagW == 0) {
               state = STRINGS[156];
            }
         } else {
            state = STRINGS[156];
         }

         // Tabs with no SettingsSection for their index keep their current icon; the constructor
         // adds the tabs in section order so the indexes line up.
         SettingsSection section = SettingsSection.fromIndex(index);
         if (section != null) {
            ImageIcon icon = ImageIcons.loadIcon(STRINGS[55] + state, section.getIconName(), 24);
            this.tabs.setIconAt(index, icon);
         }

         ++index;
         checkBound = true;
      }
   }

   /**
    * Out-of-range ids are ignored, leaving both the selection and the static selectedTab
    * unchanged; for example with five tabs, selectTab(5) and selectTab(-1) do nothing. Returns
    * this so a caller can chain showDialog.
    */
   @NonNull
   public SettingsDialog3 selectTab(int id) {
      if (id > -1 && id < this.tabs.getTabCount()) {
         selectedTab = id;
         this.tabs.setSelectedIndex(selectedTab);
      }

      return this;
   }

   /**
    * Builds the whole dialog as an application-modal child of parent. The order matters: the
    * content panel and tab pane exist before anything is added, the apply button exists before
    * loadSettings disables it, and the general tab is built before the sharing tab copies
    * destField's border. Any exception during setup is logged, leaving a partly built dialog.
    */
   public SettingsDialog3(Window parent, @NonNull AppContext5 ctx) {
      super(parent, Dialog.ModalityType.APPLICATION_MODAL);
      this.addWindowListener(new StopOnCloseListener(this));
      PreferenceRegistry.addObserverToAll(new LocaleChangeObserver(this));
      Container contentPane = this.getContentPane();
      String[] text = STRINGS;
      contentPane.setLayout(new MigLayout("", text[49], text[41]));
      this.contentPanel = this.createMainPanel();
      this.tabs = new JTabbedPane(1);
      // A null context fails fast with a NullPointerException whose message is STRINGS[98].
      this.context = Objects.requireNonNull(ctx, text[98]);
      this.settings = AppEnvironment.getInstance();
      // String.valueOf turns the bindings folder into text before Paths.get, so the snapshot is
      // taken from its string form.
      this.baseDirPath = java.nio.file.Paths.get(String.valueOf(this.settings.getBindingsDir()));

      try {
         // Key code 27 with no modifiers is Escape; condition 2 is WHEN_IN_FOCUSED_WINDOW, so
         // Escape works whichever child holds focus.
         KeyStroke escapeKey = KeyStroke.getKeyStroke(27, 0);
         this.getRootPane().registerKeyboardAction(this.escapeListener, escapeKey, 2);
         this.setSize(650, 720);
         this.setResizable(true);
         Log.logger.debug(text[4]);
         this.contentPanel.add(this.tabs);
         this.tabs.setFocusable(false);
         this.tabs.addChangeListener(new TabChangeListener(this));
         String fontName = text[2];
         // The button bar is added to the content pane here and the apply button kept in the
         // field, because loadSettings and validateFields both call setEnabled on it.
         this.applyButton = this.createButtonBar(fontName);
         this.tabs.addTab(SettingsSection.GENERAL.getTitle(), SettingsSection.GENERAL.getIcon(), this.createGeneralTab(fontName), null);
         this.tabs.addTab(SettingsSection.SHARING.getTitle(), SettingsSection.SHARING.getIcon(), this.createSharingTab(fontName), null);
         this.tabs.addTab(SettingsSection.BINDINGS.getTitle(), SettingsSection.BINDINGS.getIcon(), this.createBindingsTab(), null);
         this.tabs.addTab(SettingsSection.INTERFACE.getTitle(), SettingsSection.INTERFACE.getIcon(), this.createInterfaceTab(fontName), null);
         this.tabs.addTab(SettingsSection.SYSTEM.getTitle(), SettingsSection.SYSTEM.getIcon(), this.createSystemTab(), null);
         // loadSettings already ends with loadFieldValues, so the fields are filled twice;
         // validateFields returns early on both passes because ready is still false.
         this.loadSettings();
         this.loadFieldValues();
         this.initLanguage();
         // ready is set only after loading so the setup code cannot trigger validation or a locale
         // switch, and dirty is reset in case a listener marked it during loading.
         this.ready = true;
         this.dirty = false;
         this.selectTab(selectedTab);
         this.setLocationRelativeTo(parent);
      } catch (Exception e) {
         Log.logger.error(SwingLocalizedMessage.getLocalString(STRINGS[181]) + e.getMessage());
         Log.logger.error(Log.stackTraceOf(e));
      }

   }

   /**
    * Adds the panel to the content pane under constraint STRINGS[101] of the MigLayout set in the
    * constructor; the tab pane is placed inside it.
    */
   private JPanel createMainPanel() {
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0, 0));
      this.getContentPane().add(contentPanel, STRINGS[101]);
      return contentPanel;
   }

   /**
    * The panel reports edits through markDirty, and its checkAndConfirm joins the validator list
    * so validateAll consults it before any save.
    */
   private MouseBindingsPanel createBindingsTab() {
      MouseBindingsPanel panel = new MouseBindingsPanel(this.getContext(), this::markDirty);
      this.validators.add(panel::checkAndConfirm);
      return panel;
   }

   /**
    * Returns true when every validator returns Boolean.TRUE; the first one that throws (logged) or
    * returns false or null stops the loop with false. With flagW zero the first validator is
    * fetched before any hasNext check; the constructor always registers the bindings validator, so
    * the list is not empty by then.
    */
   public boolean validateAll() {
      int flagW = ControlFlags.flagW();
      Iterator<Callable<Boolean>> iterator = this.validators.iterator();
      boolean checkNext = flagW != 0;

      while (true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return true;
            }

            checkNext = false;
         } else {
            Callable<Boolean> validator = iterator.next();

            Boolean result;
            try {
               result = validator.call();
            } catch (Exception e) {
               Log.logger.error(Log.stackTraceOf(e));
               return false;
            }

            if (!Boolean.TRUE.equals(result)) {
               return false;
            }

            checkNext = true;
         }
      }
   }

   /**
    * Builds the general tab: a read-only base folder, the auto checkbox with its folder field and
    * browse button, the destination field and chooser, a project panel with title and a disabled
    * PathChooserPanel, a version and display-name panel, and the confirm and verify checkboxes.
    * Most controls start disabled; validateFields and loadFieldValues enable them later.
    */
   private JPanel createGeneralTab(String font) {
      JPanel panel = new JPanel();
      this.generalPanel = new JPanel();
      this.generalPanel.setPreferredSize(new Dimension(503, 90));
      String[] text = STRINGS;
      JLabel sectionTitle = new JLabel(SwingLocalizedMessage.getLocalString(text[45]));
      sectionTitle.setOpaque(true);
      // deriveFont with an int changes only the style; 3 is BOLD plus ITALIC. In the Font
      // constructors below, style 0 is plain, 1 bold and 2 italic.
      sectionTitle.setFont(sectionTitle.getFont().deriveFont(3));
      panel.setLayout(new MigLayout("", text[66], text[60]));
      LabelledBorder border = new LabelledBorder(sectionTitle, this.generalPanel, BorderFactory.createEtchedBorder());
      this.generalPanel.setBorder(border);
      panel.add(this.generalPanel, text[1]);
      this.generalPanel.setLayout(new MigLayout("", text[21], text[25]));
      JLabel baseDirLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[71]));
      baseDirLabel.setToolTipText(SwingLocalizedMessage.getLocalString(text[38]));
      this.generalPanel.add(baseDirLabel, text[122]);
      baseDirLabel.setFont(new Font(font, 2, 11));
      this.baseDirField = new JTextField();
      this.generalPanel.add(this.baseDirField, text[129]);
      this.baseDirField.setEnabled(false);
      this.baseDirField.setEditable(false);
      this.baseDirField.setToolTipText(SwingLocalizedMessage.getLocalString(text[126]));
      this.baseDirField.setFont(new Font(font, 0, 11));
      this.baseDirField.setColumns(10);
      this.baseDirField.setBorder(BorderFactory.createCompoundBorder(this.baseDirField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      this.autoCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[104]));
      this.autoCheckBox.setEnabled(false);
      this.generalPanel.add(this.autoCheckBox, text[136]);
      // Ignored while fields are being loaded; a user toggle marks the dialog dirty and
      // revalidates, which enables or disables the folder controls to match the checkbox.
      this.autoCheckBox.addActionListener((action) -> {
         if (!this.updating) {
            this.dirty = true;
            this.validateFields();
         }

      });
      String autoTooltip = SwingLocalizedMessage.getLocalString(text[154]);
      this.autoCheckBox.setToolTipText(text[168] + autoTooltip + text[96]);
      this.autoCheckBox.setFont(new Font(font, 0, 11));
      this.folderField = new JTextField();
      this.folderField.setToolTipText(SwingLocalizedMessage.getLocalString(text[5]));
      KeyReleaseTrigger folderKeyListener = new KeyReleaseTrigger(this);
      this.folderField.addKeyListener(folderKeyListener);
      this.generalPanel.add(this.folderField, text[152]);
      this.folderField.setEnabled(false);
      this.folderField.setFont(new Font(font, 0, 11));
      this.folderField.setColumns(10);
      this.folderField.setBorder(BorderFactory.createCompoundBorder(this.folderField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      this.destBrowseButton = new JButton("");
      this.destBrowseButton.setIcon(ImageIcons.loadIcon(text[30], text[183], 24));
      this.generalPanel.add(this.destBrowseButton, text[112]);
      // Chooses the folder for folderField. Selection mode 2 allows files and directories, and
      // result 0 is APPROVE_OPTION. If the chosen entry does not exist its parent is used, so
      // picking a missing folder called new inside an existing folder called data stores data.
      this.destBrowseButton.addActionListener((e) -> {
         File currentDir = new File(this.folderField.getText());
         FileChooserDialog2 folderDialog = new FileChooserDialog2();
         folderDialog.setFileSelectionMode(2);
         folderDialog.setCurrentDirectory(currentDir.getAbsoluteFile());
         folderDialog.setSelectedFile(currentDir.getAbsoluteFile());
         String[] dialogText = STRINGS;
         folderDialog.setDialogTitle(SwingLocalizedMessage.getLocalString(dialogText[6]));
         folderDialog.setApproveButtonText(SwingLocalizedMessage.getLocalString(dialogText[51]));
         int result = folderDialog.showOpenDialog(this);
         this.requestFocus();
         switch (result) {
            case 0:
               if (folderDialog.getSelectedFile() != null) {
                  File selectedFolder;
                  if (folderDialog.getSelectedFile().exists()) {
                     selectedFolder = folderDialog.getSelectedFile();
                  } else {
                     selectedFolder = new File(folderDialog.getSelectedFile().getParent());
                  }

                  this.dirty = true;
                  this.folderField.setText(selectedFolder.getAbsolutePath());
                  this.folderField.setToolTipText(this.folderField.getText());
               }
               break;
            default:
               break;
         }

         folderDialog.removeAll();
         folderDialog = null;
      });
      this.destBrowseButton.setEnabled(false);
      this.destField = new JTextField();
      KeyReleaseHoldListener destKeyListener = new KeyReleaseHoldListener(this);
      this.destField.addKeyListener(destKeyListener);
      JLabel destLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[68]));
      this.generalPanel.add(destLabel, text[142]);
      destLabel.setToolTipText((String) null);
      destLabel.setFont(new Font(font, 2, 11));
      this.generalPanel.add(this.destField, text[118]);
      this.destField.setToolTipText(SwingLocalizedMessage.getLocalString(text[119]));
      this.destField.setFont(new Font(font, 0, 11));
      this.destField.setColumns(10);
      this.destField.setBorder(BorderFactory.createCompoundBorder(this.destField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      JLabel statusLabel = new JLabel("");
      statusLabel.setIcon(ImageIcons.loadIcon(text[30], text[77], 14));
      statusLabel.setHorizontalAlignment(0);
      statusLabel.setFont(new Font(font, 0, 11));
      this.generalPanel.add(statusLabel, text[124]);
      statusLabel = new JLabel("");
      statusLabel.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
      statusLabel.setHorizontalAlignment(0);
      statusLabel.setFont(new Font(font, 0, 11));
      this.generalPanel.add(statusLabel, text[15]);
      statusLabel = new JLabel("");
      statusLabel.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
      statusLabel.setHorizontalAlignment(0);
      statusLabel.setFont(new Font(font, 0, 11));
      this.generalPanel.add(statusLabel, text[125]);
      JButton destChooserButton = new JButton();
      destChooserButton.setIcon(ImageIcons.loadIcon(text[30], text[70], 24));
      destChooserButton.setMaximumSize(new Dimension(30, 30));
      // The destination chooser is usable only while the destination setting is not locked.
      destChooserButton.setEnabled(!this.settings.isDestLocked());
      this.generalPanel.add(destChooserButton, text[121]);
      this.folderBrowseButton = new JButton(SwingLocalizedMessage.getLocalString(text[79]));
      this.generalPanel.add(this.folderBrowseButton, text[74]);
      this.folderBrowseButton.setEnabled(false);
      // Same flow as the folder chooser but for destField; it also sets dataDirty, which makes a
      // failing destination check block the apply button.
      destChooserButton.addActionListener((e) -> {
         File currentDir = new File(this.destField.getText());
         FileChooserDialog2 folderDialog = new FileChooserDialog2();
         folderDialog.setFileSelectionMode(2);
         folderDialog.setCurrentDirectory(currentDir.getAbsoluteFile());
         folderDialog.setSelectedFile(currentDir.getAbsoluteFile());
         String[] dialogText = STRINGS;
         folderDialog.setDialogTitle(SwingLocalizedMessage.getLocalString(dialogText[164]));
         folderDialog.setApproveButtonText(SwingLocalizedMessage.getLocalString(dialogText[145]));
         int result = folderDialog.showOpenDialog(this);
         this.requestFocus();
         switch (result) {
            case 0:
               if (folderDialog.getSelectedFile() != null) {
                  File selectedFolder;
                  if (folderDialog.getSelectedFile().exists()) {
                     selectedFolder = folderDialog.getSelectedFile();
                  } else {
                     selectedFolder = new File(folderDialog.getSelectedFile().getParent());
                  }

                  this.dirty = true;
                  this.dataDirty = true;
                  this.destField.setText(selectedFolder.getAbsolutePath());
                  this.destField.setToolTipText(this.destField.getText());
               }
               break;
            default:
               break;
         }

         folderDialog.removeAll();
         folderDialog = null;
      });
      JPanel projectFolderPanel = new JPanel();
      projectFolderPanel.setBorder(new EtchedBorder(1, (Color) null, (Color) null));
      panel.add(projectFolderPanel, text[91]);
      projectFolderPanel.setLayout(new MigLayout("", text[186], text[157]));
      JLabel iconLabel = new JLabel("");
      projectFolderPanel.add(iconLabel, text[24]);
      iconLabel.setIcon(ImageIcons.loadIcon(text[30], text[83], 24));
      iconLabel.setHorizontalAlignment(0);
      iconLabel.setFont(new Font(font, 0, 11));
      this.titleLabel = new JLabel(text[160]);
      projectFolderPanel.add(this.titleLabel, text[103]);
      this.titleLabel.setFont(new Font(font, 1, 11));
      JLabel tooltipLabel = new JLabel("");
      projectFolderPanel.add(tooltipLabel, text[18]);
      tooltipLabel.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
      tooltipLabel.setHorizontalAlignment(0);
      tooltipLabel.setFont(new Font(font, 0, 11));
      this.titleField = new JTextField("");
      projectFolderPanel.add(this.titleField, text[75]);
      this.titleField.setEnabled(false);
      this.titleField.setEditable(false);
      this.titleField.setFont(new Font(font, 0, 11));
      this.titleField.setColumns(10);
      this.titleField.setBorder(BorderFactory.createCompoundBorder(this.titleField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      // The path chooser is built from the current context and config, then disabled recursively
      // along with its children, so it only displays the path that loadSettings sets.
      AppContext4 currentContext = AppContext4.getCurrentContext();
      AppConfig config = currentContext.getConfig();
      String description = LocalizedMessage.format(text[140], new Object[0]);
      this.pathChooser = new PathChooserPanel(this, currentContext, config, description, "", text[31], true);
      projectFolderPanel.add(this.pathChooser, text[50]);
      UiStyles.setEnabledRecursive(this.pathChooser, false);
      JPanel infoPanel = new JPanel();
      infoPanel.setBorder(new EtchedBorder(1, (Color) null, (Color) null));
      panel.add(infoPanel, text[108]);
      infoPanel.setLayout(new MigLayout("", text[177], text[80]));
      this.versionLabel = new JLabel("");
      infoPanel.add(this.versionLabel, text[134]);
      this.versionLabel.setFont(new Font(font, 0, 11));
      JLabel displayLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[188]));
      infoPanel.add(displayLabel, text[133]);
      displayLabel.setFont(new Font(font, 0, 11));
      this.displayField = new JTextField();
      infoPanel.add(this.displayField, text[40]);
      this.displayField.setEditable(false);
      this.displayField.setToolTipText(SwingLocalizedMessage.getLocalString(text[88]));
      this.displayField.setFont(new Font(font, 1, 14));
      this.displayField.setColumns(10);
      JTextField spareField = new JTextField();
      infoPanel.add(spareField, text[13]);
      spareField.setEditable(false);
      spareField.setEnabled(false);
      spareField.setColumns(10);
      JPanel checkPanel = new JPanel();
      // TitledBorder justification 4 is LEADING and position 2 is TOP.
      checkPanel.setBorder(new TitledBorder(UIManager.getBorder(text[146]), SwingLocalizedMessage.getLocalString(text[170]), 4, 2, (Font) null));
      checkPanel.setLayout(new MigLayout(text[62], text[64], text[90]));
      // Both checkboxes start disabled; loadSettings clears them and validateAndSave copies their
      // state to the settings holder.
      this.confirmCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[28]));
      this.confirmCheckBox.setEnabled(false);
      this.confirmCheckBox.addActionListener((e) -> {
         this.markDirty();
      });
      checkPanel.add(this.confirmCheckBox, text[65]);
      this.verifyCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[135]));
      this.verifyCheckBox.setEnabled(false);
      this.verifyCheckBox.addActionListener((e) -> {
         this.markDirty();
      });
      this.verifyCheckBox.setSelected(false);
      checkPanel.add(this.verifyCheckBox, text[149]);
      panel.add(checkPanel, text[113]);
      return panel;
   }

   /**
    * Builds the sharing tab: a shared-folder section with status icon, field and browse button
    * plus a cache sub-panel, and a bindings-folder section that also shows the exporter location
    * when one is available.
    */
   private Component createSharingTab(String font) {
      JPanel panel = new JPanel();
      String[] text = STRINGS;
      panel.setLayout(new MigLayout("", text[46], text[179]));
      JPanel sharedPanel = new JPanel();
      sharedPanel.setPreferredSize(new Dimension(503, 90));
      sharedPanel.setBounds(3, 339, 581, 119);
      JLabel sharedTitle = new JLabel(SwingLocalizedMessage.getLocalString(text[166]));
      sharedTitle.setOpaque(true);
      sharedTitle.setFont(sharedTitle.getFont().deriveFont(3));
      sharedPanel.setBorder(new LabelledBorder(sharedTitle, sharedPanel, BorderFactory.createEtchedBorder()));
      panel.add(sharedPanel, text[101]);

      sharedPanel.setLayout(new MigLayout(text[132], text[48], text[155]));
      this.sharedDirLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[178]));
      this.sharedDirLabel.setToolTipText(text[173]);
      this.sharedDirLabel.setFont(new Font(font, 2, 11));
      sharedPanel.add(this.sharedDirLabel, text[78]);
      this.sharedDirIcon = new JLabel("");
      this.sharedDirIcon.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
      this.sharedDirIcon.setHorizontalAlignment(0);
      this.sharedDirIcon.setFont(new Font(font, 0, 11));
      sharedPanel.add(this.sharedDirIcon, text[111]);
      this.sharedDirField = new JTextField();
      this.sharedDirField.addKeyListener(new SharedDirKeyListener(this));
      this.sharedDirField.setFont(new Font(font, 0, 11));
      this.sharedDirField.setColumns(10);
      // Reuses destField's border, so createGeneralTab must have run first or destField would
      // still be null here.
      this.sharedDirField.setBorder(BorderFactory.createCompoundBorder(this.destField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      sharedPanel.add(this.sharedDirField, text[85]);
      JButton browseButton = new JButton("");
      sharedPanel.add(browseButton, text[139]);
      browseButton.setMaximumSize(new Dimension(30, 30));
      browseButton.setIcon(ImageIcons.loadIcon(text[30], text[70], 24));
      browseButton.setEnabled(!this.settings.isSharedDirLocked());
      // Persists the settings holder before showing the chooser. A null result leaves everything
      // unchanged; a missing file is replaced by its parent folder, and the new path marks dirty
      // and cacheDirty before revalidating.
      browseButton.addActionListener((e) -> {
         this.context.getSettingsHolder().persist();
         File currentDir = new File(this.sharedDirField.getText());
         LocalizedMessage dialogTitle = new LocalizedMessage(STRINGS[97]);
         File selectedFile = FileChooserFactory.pickFile(ChooserMode.OPEN_ONE, currentDir, dialogTitle);
         this.requestFocus();
         if (selectedFile != null) {
            if (!selectedFile.exists()) {
               selectedFile = selectedFile.getParentFile();
            }

            this.sharedDirField.setText(selectedFile.getAbsolutePath());
            this.dirty = true;
            this.cacheDirty = true;
            this.validateFields();
         }

      });
      JPanel cachePanel = new JPanel();
      sharedPanel.add(cachePanel, text[116]);
      cachePanel.setLayout(new MigLayout(text[132], text[23], text[32]));
      this.cacheCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[94]));
      this.cacheCheckBox.setEnabled(false);
      cachePanel.add(this.cacheCheckBox, text[95]);
      this.cacheLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[175]));
      cachePanel.add(this.cacheLabel, text[159]);
      this.cacheDirField = new JTextField();
      KeyReleaseListener cacheKeyListener = new KeyReleaseListener(this);
      this.cacheDirField.addKeyListener(cacheKeyListener);
      cachePanel.add(this.cacheDirField, text[185]);
      this.cacheDirField.setColumns(10);
      JPanel bindingsPanel = new JPanel();
      bindingsPanel.setPreferredSize(new Dimension(503, 90));
      bindingsPanel.setBounds(3, 339, 581, 119);
      JLabel bindingsTitle = new JLabel(SwingLocalizedMessage.getLocalString(text[109]));
      bindingsTitle.setOpaque(true);
      bindingsTitle.setFont(bindingsTitle.getFont().deriveFont(3));
      bindingsPanel.setBorder(new LabelledBorder(bindingsTitle, bindingsPanel, BorderFactory.createEtchedBorder()));
      panel.add(bindingsPanel, text[91]);
      bindingsPanel.setLayout(new MigLayout(text[132], text[105], text[93]));
      this.bindingsDirLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[180]));
      this.bindingsDirLabel.setToolTipText(text[26]);
      this.bindingsDirLabel.setFont(new Font(font, 2, 11));
      bindingsPanel.add(this.bindingsDirLabel, text[82]);
      this.bindingsDirIcon = new JLabel();
      this.bindingsDirIcon.setIcon(ImageIcons.loadIcon(text[30], text[172], 14));
      this.bindingsDirIcon.setHorizontalAlignment(0);
      bindingsPanel.add(this.bindingsDirIcon, text[29]);
      this.bindingsDirField = new JTextField();
      this.bindingsDirField.addKeyListener(new KeyReleaseFlagAdapter(this));
      this.bindingsDirField.setFont(new Font(font, 0, 11));
      this.bindingsDirField.setColumns(10);
      this.bindingsDirField.setBorder(BorderFactory.createCompoundBorder(this.destField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
      bindingsPanel.add(this.bindingsDirField, text[85]);
      browseButton = new JButton("");
      bindingsPanel.add(browseButton, text[12]);
      browseButton.setMaximumSize(new Dimension(30, 30));
      browseButton.setIcon(ImageIcons.loadIcon(text[30], text[70], 24));
      browseButton.setEnabled(!this.settings.isBindingsLocked());

      AppContext3 ctx = AppContext3.getCurrent();

      // The extra read-only field only appears when the current AppContext3 has both a document
      // and an exporter, and shows the exporter location path.
      if (ctx != null && ctx.getDocument() != null && ctx.getExporter() != null) {
         bindingsPanel.add(new JLabel(SwingLocalizedMessage.getLocalString(text[99])), text[127]);
         this.extraField = new JTextField();
         this.extraField.setEditable(false);
         this.extraField.setText(ctx.getExporter().getLocation().getPath().toString());
         bindingsPanel.add(this.extraField, text[34]);
         this.extraField.setColumns(10);
      }

      // Same chooser flow as the shared folder, but dirty, logDirty and the revalidation run
      // whether or not a folder was chosen.
      browseButton.addActionListener((e) -> {
         this.context.getSettingsHolder().persist();
         File currentDir = new File(this.bindingsDirField.getText());
         LocalizedMessage dialogTitle = new LocalizedMessage(STRINGS[11]);
         File selectedFile = FileChooserFactory.pickFile(ChooserMode.OPEN_ONE, currentDir, dialogTitle);
         this.requestFocus();
         if (selectedFile != null) {
            if (!selectedFile.exists()) {
               selectedFile = selectedFile.getParentFile();
            }

            this.bindingsDirField.setText(selectedFile.getAbsolutePath());
         }

         this.dirty = true;
         this.logDirty = true;
         this.validateFields();
      });

      return panel;
   }

   /**
    * addTabContents fills the options panel first, then addInterfaceOptions adds the interface
    * panel and the debug checkbox below it.
    */
   private Component createInterfaceTab(String fontName) {
      JPanel panel = new JPanel();
      String[] strings = STRINGS;
      panel.setLayout(new MigLayout("", strings[89], strings[174]));
      this.addTabContents(panel, fontName);
      this.addInterfaceOptions(panel);
      return panel;
   }

   /**
    * addInterfaceSection must run before addDebugCheckBox, which adds the checkbox to the
    * interfacePanel created there.
    */
   protected void addInterfaceOptions(JPanel panel) {
      this.addInterfaceSection(panel);
      this.addDebugCheckBox();
   }

   protected void addInterfaceSection(JPanel panel) {
      // Placed in the interface tab with constraint STRINGS[107] and given a gray titled border
      // whose font family comes from STRINGS[36].
      this.interfacePanel = new JPanel();
      String[] text = STRINGS;
      panel.add(this.interfacePanel, text[107]);
      this.interfacePanel.setLayout(new MigLayout("", text[138], text[84]));
      TitledBorder border = UiStyles.createTitledBorder(text[43], Color.GRAY, 2, new Font(text[36], 1, 14));
      this.interfacePanel.setBorder(border);
   }

   /**
    * Requires optionsPanel from addBindingsSection. The three radios share one ButtonGroup so at
    * most one is selected, each reports to onModeChanged, and selectModeRadio then reflects the
    * context's current mode.
    */
   protected void addModeRadios() {
      ButtonGroup group = new ButtonGroup();
      String[] text = STRINGS;
      this.firstModeRadio = new JRadioButton(SwingLocalizedMessage.getLocalString(text[163]));
      this.optionsPanel.add(this.firstModeRadio, text[27]);
      this.defaultModeRadio = new JRadioButton(SwingLocalizedMessage.getLocalString(text[150]));
      this.optionsPanel.add(this.defaultModeRadio, text[20]);
      this.thirdModeRadio = new JRadioButton(SwingLocalizedMessage.getLocalString(text[171]));
      this.optionsPanel.add(this.thirdModeRadio, text[115]);
      group.add(this.firstModeRadio);
      group.add(this.defaultModeRadio);
      group.add(this.thirdModeRadio);
      this.firstModeRadio.addActionListener(this::onModeChanged);
      this.defaultModeRadio.addActionListener(this::onModeChanged);
      this.thirdModeRadio.addActionListener(this::onModeChanged);
      this.selectModeRadio();
   }

   /**
    * Mode 16 selects the first radio and mode 48 the third; any other mode selects the default
    * radio. With flagV nonzero a matched mode falls through as well, and since the radios share a
    * group the default radio ends up selected; for example mode 48 with flagV zero leaves the
    * third radio selected.
    */
   protected void selectModeRadio() {
      int flagV = ControlFlags.flagV();
      if (this.context.getMode() == 16) {
         this.firstModeRadio.setSelected(true);
         if (flagV == 0) {
            return;
         }
      }

      if (this.context.getMode() == 48) {
         this.thirdModeRadio.setSelected(true);
         if (flagV == 0) {
            return;
         }
      }

      this.defaultModeRadio.setSelected(true);
   }

   protected void addHideCheckBox() {
      String[] text = STRINGS;
      this.hideCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[76]));
      this.hideCheckBox.setEnabled(false);
      this.hideCheckBox.setSelected(true);
      this.optionsPanel.add(this.hideCheckBox, text[0]);
   }

   /**
    * Toggling the box switches Swing's shared ToolTipManager on or off for the whole application
    * and marks the dialog dirty. setSelected does not fire action events, so starting selected
    * does not trigger the listener.
    */
   protected void addTooltipCheckBox() {
      String[] text = STRINGS;
      JCheckBox box = new JCheckBox(SwingLocalizedMessage.getLocalString(text[169]));
      box.addActionListener(this.createTooltipListener(box));
      box.setSelected(true);
      this.optionsPanel.add(box, text[165]);
   }

   protected void addInterfaceLabel() {
      String[] text = STRINGS;
      this.interfaceLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[86]));
      this.optionsPanel.add(this.interfaceLabel, text[137]);
   }

   protected void addDebugCheckBox() {
      String[] text = STRINGS;
      this.debugCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[69]));
      this.debugCheckBox.addActionListener(this.createDebugListener());
      // Starts from the application's debug flag; createDebugListener copies each change into
      // showTooltips.
      this.debugCheckBox.setSelected(AppContext.getInstance().isDebug());
      this.interfacePanel.add(this.debugCheckBox, text[39]);
   }

   private ActionListener createDebugListener() {
      return (action) -> {
         this.showTooltips = this.debugCheckBox.isSelected();
         this.markDirty();
      };
   }

   protected ActionListener createTooltipListener(JCheckBox checkBox) {
      return (event) -> {
         this.markDirty();
         ToolTipManager.sharedInstance().setEnabled(checkBox.isSelected());
      };
   }

   /**
    * optionsPanel is created first because every later step adds to it; the mode radios come last
    * and read the context mode when they are added.
    */
   protected void addTabContents(JPanel panel, String fontName) {
      this.addBindingsSection(panel);
      this.addLanguageLabel();
      this.addLanguageCombo();
      this.addTooltipCheckBox();
      this.addHideCheckBox();
      this.addSectionList(fontName);
      this.addInterfaceLabel();
      this.addModeRadios();
   }

   protected void addBindingsSection(JPanel panel) {
      // Placed with constraint STRINGS[59] and given a gray titled border whose font family comes
      // from STRINGS[167].
      this.optionsPanel = new JPanel();
      String[] text = STRINGS;
      panel.add(this.optionsPanel, text[59]);
      this.optionsPanel.setLayout(new MigLayout("", text[120], text[110]));
      TitledBorder border = UiStyles.createTitledBorder(text[87], Color.GRAY, 2, new Font(text[167], 1, 14));
      this.optionsPanel.setBorder(border);
   }

   /**
    * The combo's listener stays inert until ready, so initLanguage can preselect an entry during
    * construction without a locale switch.
    */
   protected void addLanguageCombo() {
      this.languageCombo = new KeyedComboBox();
      this.languageCombo.addActionListener(this.createLanguageListener());
      this.optionsPanel.add(this.languageCombo, STRINGS[184]);
   }

   protected void addLanguageLabel() {
      String[] text = STRINGS;
      JLabel label = new JLabel(SwingLocalizedMessage.getLocalString(text[57]));
      this.optionsPanel.add(label, text[35]);
   }

   /**
    * Builds a Locale from the chosen key and makes it the default for SwingLocalizedMessage and
    * PreferenceRegistry, tells the user with an information message (type 1), marks the dialog
    * dirty and reselects the combo entry through initLanguage. The key is also stored in
    * currentPath, which closeDialog compares with savedPath. A key that is not a well-formed
    * language makes Locale.Builder throw IllformedLocaleException.
    */
   protected ActionListener createLanguageListener() {
      return (action) -> {
         if (this.ready) {
            String language = this.languageCombo.getSelectedKey();
            this.currentPath = language;
            Locale locale = new Locale.Builder().setLanguage(language).build();
            SwingLocalizedMessage.setDefaultLocale(locale);
            PreferenceRegistry.setLocale(locale);
            String[] text = STRINGS;
            JOptionPane.showMessageDialog(this, SwingLocalizedMessage.getLocalString(text[128]), SwingLocalizedMessage.getLocalString(text[47]), 1);
            this.markDirty();
            this.initLanguage();
         }
      };
   }

   protected void addSectionList(String fontName) {
      this.addSectionLabel();
      this.buildSectionList(fontName);
   }

   /**
    * Row 0 is selected before the listener is attached, so the initial selection does not trigger
    * a theme change; selection mode 0 allows a single row.
    */
   protected void buildSectionList(String fontName) {
      this.sectionList = new JList<>(LookAndFeelSetup.themeClassNames);
      this.sectionList.setFont(new Font(fontName, 0, 12));
      this.sectionList.setBorder(new EtchedBorder(1, null, null));
      this.sectionList.setSelectedIndex(0);
      this.sectionList.setSelectionMode(0);
      this.sectionListener = this.createSectionListener();
      this.sectionList.addListSelectionListener(this.sectionListener);
      this.optionsPanel.add(this.sectionList, STRINGS[131]);
   }

   protected void addSectionLabel() {
      String[] text = STRINGS;
      JLabel label = new JLabel(SwingLocalizedMessage.getLocalString(text[102]));
      this.optionsPanel.add(label, text[123]);
   }

   /**
    * Ignores events while the selection is still adjusting. A new row records its index and
    * schedules refreshLookAndFeel with invokeLater so the theme changes after this event finishes.
    * A cleared selection (-1) restores the previous row. Example: selectedSection 0, the user
    * picks row 3: selectedSection becomes 3 and a refresh is queued; a later clearSelection puts
    * row 3 back.
    */
   protected ListSelectionListener createSectionListener() {
      return (ListSelectionEvent event) -> {
         int flagV = ControlFlags.flagV();
         if (event.getValueIsAdjusting()) {
            return;
         }

         // Any settled selection event marks dirty unless fields are being loaded, even when the
         // same row is reselected.
         if (!this.updating) {
            this.dirty = true;
         }

         if (this.sectionList.getSelectedIndex() != -1) {
            if (this.selectedSection == this.sectionList.getSelectedIndex()) {
               return;
            }

            this.markDirty();
            this.selectedSection = this.sectionList.getSelectedIndex();
            SwingUtilities.invokeLater(this::refreshLookAndFeel);
            if (flagV == 0) {
               return;
            }
         }

         this.sectionList.setSelectedIndex(this.selectedSection);
      };
   }

   /**
    * Apply saves through closeDialog(true); cancel goes through requestClose. Apply is also the
    * root pane's default button, so Enter triggers a save. The panel is added to the content pane
    * under STRINGS[91] and the apply button is returned for the field.
    */
   private JButton createButtonBar(String fontName) {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setBorder(null);
      buttonPanel.setBounds(0, 513, 589, 37);
      String[] text = STRINGS;
      JButton applyButton = new JButton(SwingLocalizedMessage.getLocalString(text[106]));
      applyButton.setIcon(ImageIcons.loadIcon(text[30], text[172], 24));
      applyButton.setFont(new Font(fontName, 1, 11));
      applyButton.addActionListener((e) -> {
         this.closeDialog(true);
      });
      JButton cancelButton = new JButton(SwingLocalizedMessage.getLocalString(text[162]));
      cancelButton.addActionListener((e) -> {
         this.requestClose();
      });
      buttonPanel.setLayout(new MigLayout("", text[161], text[187]));
      cancelButton.setIcon(ImageIcons.loadIcon(text[30], text[182], 24));
      cancelButton.setActionCommand(text[67]);
      buttonPanel.add(cancelButton, text[101]);
      applyButton.setActionCommand(text[61]);
      buttonPanel.add(applyButton, text[14]);
      this.getRootPane().setDefaultButton(applyButton);
      this.getContentPane().add(buttonPanel, text[91]);
      return applyButton;
   }

   /**
    * Builds the system tab: a titled border with LEADING justification (4) at TOP (2), a selected
    * radio beside a disabled one, three disabled empty fields right aligned (4), a disabled
    * checkbox and a UnitSettingsPanel.
    */
   private JPanel createSystemTab() {
      JPanel panel = new JPanel();
      String[] text = STRINGS;
      panel.setBorder(new TitledBorder(UIManager.getBorder(text[151]), SwingLocalizedMessage.getLocalString(text[100]), 4, 2, (Font) null));
      panel.setLayout(new MigLayoutSpec().setColumnConstraints(text[117]).setRowConstraints(text[58]).build());
      JRadioButton radioButton = new JRadioButton(SwingLocalizedMessage.getLocalString(text[3]));
      radioButton.setSelected(true);
      panel.add(radioButton, text[44]);
      JRadioButton secondRadio = new JRadioButton(SwingLocalizedMessage.getLocalString(text[52]));
      secondRadio.setEnabled(false);
      panel.add(secondRadio, text[9]);
      JLabel infoLabel = new JLabel(SwingLocalizedMessage.getLocalString(text[7]));
      panel.add(infoLabel, text[153]);
      JLabel valueLabel = new JLabel(text[53]);
      panel.add(valueLabel, text[22]);
      JTextField valueField = new JTextField();
      valueField.setEnabled(false);
      valueField.setText("");
      valueField.setHorizontalAlignment(4);
      valueField.setColumns(10);
      panel.add(valueField, text[189]);
      valueLabel = new JLabel(text[176]);
      panel.add(valueLabel, text[17]);
      valueField = new JTextField();
      valueField.setEnabled(false);
      valueField.setText("");
      valueField.setHorizontalAlignment(4);
      valueField.setColumns(10);
      panel.add(valueField, text[16]);
      valueLabel = new JLabel(text[148]);
      panel.add(valueLabel, text[33]);
      valueField = new JTextField();
      valueField.setEnabled(false);
      valueField.setText("");
      valueField.setHorizontalAlignment(4);
      valueField.setColumns(10);
      panel.add(valueField, text[158]);
      JCheckBox optionBox = new JCheckBox(SwingLocalizedMessage.getLocalString(text[81]));
      optionBox.setEnabled(false);
      panel.add(optionBox, text[63]);
      panel.add(new UnitSettingsPanel(), text[141]);
      return panel;
   }

   /**
    * The selected radio picks the target mode: third is 48, first is 16, and anything else 32.
    * When the context already holds the picked mode the method returns with no side effects, so
    * re-clicking a selected radio does nothing; with flagW nonzero the block is left right after
    * setMode.
    */
   public void onModeChanged(ActionEvent event) {
      int flagW = ControlFlags.flagW();
      modeChange: {
         if (this.thirdModeRadio.isSelected()) {
            if (this.context.getMode() == 48) {
               return;
            }

            this.context.setMode(48);
            if (flagW != 0) {
               break modeChange;
            }
         }

         if (this.firstModeRadio.isSelected()) {
            if (this.context.getMode() == 16) {
               return;
            }

            this.context.setMode(16);
            if (flagW != 0) {
               break modeChange;
            }
         }

         if (this.context.getMode() == 32) {
            return;
         }

         this.context.setMode(32);
      }

      // After a mode change the mode is stored through Settings.setMode, the context commits and
      // clears its caches, and the main window's component tree is refreshed before the dialog is
      // marked dirty.
      Settings.setMode(this.context.getMode());
      this.context.commit();
      this.context.clearCaches();
      // The active theme name is read before the call with themeNames[8] and passed to
      // validateTheme again afterwards, so the last validateTheme call uses the theme that was
      // active on entry.
      String activeTheme = LookAndFeelSetup.getActiveTheme();
      LookAndFeelSetup.validateTheme(LookAndFeelSetup.themeNames[8]);
      LookAndFeelSetup.validateTheme(activeTheme);
      this.context.refreshTheme();
      SwingUtilities.updateComponentTreeUI(this.context.getWindow());
      this.markDirty();
   }

   /**
    * Unregisters from the settings holder before the window is released, matching the registration
    * made in setVisible.
    */
   @Override
   public void dispose() {
      this.context.getSettingsHolder().removeListener(this);
      super.dispose();
   }

   /**
    * Showing the dialog registers it as a settings listener, so onPayload events arrive while it
    * is open; with flagV nonzero it is removed again right away. Hiding always removes it.
    */
   @Override
   public void setVisible(boolean visible) {
      int flagV = ControlFlags.flagV();
      if (visible) {
         this.context.getSettingsHolder().addListener(this);
         if (flagV != 0) {
            this.context.getSettingsHolder().removeListener(this);
         }
      } else {
         this.context.getSettingsHolder().removeListener(this);
      }

      super.setVisible(visible);
   }

   /**
    * Does nothing while fields are being loaded. Unlike validateFields it enables apply without
    * checking the paths. The null check covers calls before createButtonBar has stored the button.
    */
   public void markDirty() {
      if (this.updating) {
         return;
      }

      this.dirty = true;
      if (this.applyButton != null) {
         this.applyButton.setEnabled(true);
      }
   }

   /**
    * Resets the dialog to the stored settings. updating stays raised for the whole load and is
    * lowered by loadFieldValues at the end, which then revalidates. An exception is logged, but
    * loadFieldValues still runs because it sits outside the try.
    */
   public void loadSettings() {
      this.updating = true;

      try {
         AppConfig config = AppContext4.getCurrentContext().getConfig();

         try {
            this.dirty = false;
            this.cacheDirty = false;
            this.dataDirty = false;
            this.applyButton.setEnabled(false);
            // savedPath is fetched only while still empty, so later loads keep the value last
            // written by validateAndSave.
            if (this.savedPath.isEmpty()) {
               this.savedPath = AppEnvironment.getSettingsPath();
            }

         } catch (Exception e) {
            throw unwrap(e);
         }

         // Resetting currentPath discards any language key stored by the language listener, so a
         // reload no longer triggers setCurrentPath in closeDialog.
         this.currentPath = this.savedPath;
         this.folderField.setText(this.settings.getFolderPath(config));
         this.folderField.setToolTipText(this.folderField.getText());
         this.autoCheckBox.setSelected(this.settings.isAutoEnabled());
         this.destField.setText(this.settings.getDestinationPath(config).toString());
         this.destField.setToolTipText(this.destField.getText());
         Material3 mat = Registry2.getMaterial();
         this.pathChooser.setPath(mat.getPath().toString());
         // An empty cache folder falls back to settings.getDefaultName(); loadFieldValues later
         // sets this field again from getCacheDir without that fallback.
         String cachePath = String.valueOf(this.settings.getCacheDir());
         if (cachePath.isEmpty()) {
            cachePath = this.settings.getDefaultName();
         }

         this.cacheDirField.setText(cachePath);
         this.confirmCheckBox.setSelected(false);
         this.verifyCheckBox.setSelected(false);
      } catch (Exception e) {
         Log.logger.error(Log.stackTraceOf(e));
      }

      this.loadFieldValues();
   }

   /**
    * Runs the registered validators, creates the folder and destination if they are missing,
    * writes each field to settings unless its setting is locked, and returns true only when no
    * error text was collected. Collected errors are shown in an error dialog (type 0) and the
    * method returns false, keeping the dialog open.
    */
   private boolean validateAndSave() {
      try {
         int flagW = ControlFlags.flagW();

         try {
            if (!this.validateAll()) {
               return false;
            }
         } catch (Exception e) {
            throw unwrap(e);
         }

         String createFailed = LocalizedMessage.format(STRINGS[72], new Object[0]);
         String errors = "";
         File folder = new File(this.folderField.getText());
         if (!folder.exists()) {
            try {
               // File.mkdirs reports an ordinary failure by returning false rather than throwing,
               // so the error text here only grows when it throws, for example with a
               // SecurityException.
               folder.mkdirs();
            } catch (Exception e) {
               errors = errors + "\n" + createFailed + folder.getAbsolutePath();
               Log.logger.error(errors);
            }
         }

         File destination = new File(this.destField.getText());
         if (!destination.exists()) {
            try {
               destination.mkdirs();
            } catch (Exception e) {
               errors = errors + "\n" + createFailed + destination.getAbsolutePath();
               Log.logger.error(errors);
            }
         }

         if (!destination.exists()) {
            try {
               destination.mkdirs();
            } catch (Exception e) {
               errors = errors + "\n" + createFailed + destination.getAbsolutePath();
               Log.logger.error(errors);
            }
         }

         try {
            // The folder path and the auto flag are written on every save; the destination is
            // skipped while it is locked.
            this.settings.setFolderPath(this.folderField.getText());
            this.settings.setAutoMode(String.valueOf(this.autoCheckBox.isSelected()));
            if (!this.settings.isDestLocked()) {
               this.settings.setDestination(this.destField.getText());
            }
         } catch (Exception e) {
            throw unwrap(e);
         }

         sharedCheck: {
            // The shared folder is compared with the stored one ignoring case, and only a
            // different path is written. A missing folder is created and saved; if creating it
            // throws, the error is recorded, and with flagW nonzero the path is not saved.
            if (!this.sharedDirField.getText().equalsIgnoreCase(this.settings.getSharedDir().toString())) {
               File sharedDir = new File(this.sharedDirField.getText());
               if (!sharedDir.exists()) {
                  try {
                     sharedDir.mkdirs();
                     this.settings.setSharedDir(this.sharedDirField.getText());
                     break sharedCheck;
                  } catch (Exception e) {
                     errors = errors + "\n" + createFailed + "\n" + sharedDir.getAbsolutePath();
                     Log.logger.error(errors);
                     if (flagW != 0) {
                        break sharedCheck;
                     }
                  }
               }

               try {
                  this.settings.setSharedDir(this.sharedDirField.getText());
               } catch (Exception e) {
                  throw unwrap(e);
               }
            }
         }

         try {
            // The cache flag is written on every save; the cache folder only while the cache
            // setting is not locked.
            this.settings.setCacheEnabled(String.valueOf(this.cacheCheckBox.isSelected()));
            if (!this.settings.isCacheLocked()) {
               this.settings.setCacheDir(this.cacheDirField.getText());
            }
         } catch (Exception e) {
            throw unwrap(e);
         }

         bindingsCheck: {
            // A changed bindings folder is never created here. When it is missing an error is
            // recorded; with flagW nonzero the new path is not saved, otherwise it is saved
            // anyway.
            if (!this.bindingsDirField.getText().equalsIgnoreCase(this.settings.getBindingsDir().toString())) {
               File bindingsDir = new File(this.bindingsDirField.getText());
               if (!bindingsDir.exists()) {
                  errors = errors + "\n" + LocalizedMessage.format(STRINGS[92], new Object[0]) + "\n" + bindingsDir.getAbsolutePath();
                  Log.logger.error(errors);
                  if (flagW != 0) {
                     break bindingsCheck;
                  }
               }

               try {
                  this.settings.setBindingsDir(this.bindingsDirField.getText());
               } catch (Exception e) {
                  throw unwrap(e);
               }
            }
         }

         AppContext2 holder = this.getContext().getSettingsHolder();

         try {
            // The confirm and verify choices go to the settings holder, and savedPath is refreshed
            // so later loads and the comparison in closeDialog use the stored path.
            holder.setConfirm(this.confirmCheckBox.isSelected());
            holder.setVerify(this.verifyCheckBox.isSelected());
            this.savedPath = AppEnvironment.getSettingsPath();
            if (errors.isEmpty()) {
               return true;
            }
         } catch (Exception e) {
            throw unwrap(e);
         }

         JOptionPane.showMessageDialog(this, errors, STRINGS[147], 0);
         return false;
      } catch (Throwable thrown) {
         // rethrow throws the caught Throwable unchanged, so an unwrapped exception reaches the
         // caller without being wrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * On save, a failed validateAndSave sets close operation 0 (do nothing) and returns, so the
    * dialog stays open. Otherwise it stores the locale path, theme, tooltip flag and window and
    * layout values, moves the exporter to the new bindings folder, and saves settings and config.
    * On cancel it persists the context state and reloads the fields. Both paths end with dirty
    * cleared and the dialog disposed.
    */
   private void closeDialog(boolean isSave) {
      int flagW = ControlFlags.flagW();
      if (isSave) {
         if (!this.validateAndSave()) {
            this.setDefaultCloseOperation(0);
            return;
         }

         if (!this.currentPath.equals(this.savedPath)) {
            AppEnvironment.setCurrentPath(this.currentPath);
         }

         if (this.initialLanguage != null) {
            this.settings.setLanguage(this.initialLanguage);
         }

         AppEnvironment.getInstance().setShowTooltips(this.showTooltips);
         // Copies the current window size, keyboard rotation speed, margins, scale, depth and
         // spacing into the AppContext statics so they are saved with the settings.
         AppContext.setWidth(WindowState.getWidth());
         AppContext.setHeight((int) WindowState.getHeight());
         AppContext.setRotationSpeed(AbstractKeyboardControl.getRotationSpeed());
         AppContext.setLeftMargin(this.context.leftMargin);
         AppContext.setRightMargin(this.context.rightMargin);
         AppContext.setScale(this.context.getScale());
         AppContext.setDepth(this.context.depth);
         AppContext.setSpacing(this.context.spacing);
         AppContext4 currentContext = AppContext4.getCurrentContext();
         AppConfig config = currentContext.getConfig();
         File bindingsDir = new File(String.valueOf(this.settings.getBindingsDir()));
         AppContext3 ctx = AppContext3.getCurrent();
         this.exporter = null;
         if (ctx != null) {
            this.exporter = ctx.getExporter();
         }

         // The old bindings folder captured at construction is unregistered only after register2
         // with the new folder returns CopyResult.SUCCESS, so a failed registration leaves the
         // exporter on the old folder.
         if (this.exporter != null && this.exporter.register2(bindingsDir) == CopyResult.SUCCESS) {
            this.exporter.unregister(this.baseDirPath);
         }

         this.settings.saveSettings();
         this.settings.saveConfig(config);
         // With flagW zero a save also persists the context state and reloads the fields, as the
         // cancel path does.
         if (flagW == 0) {
            this.context.persistState();
            this.loadSettings();
         }
      } else {
         this.context.persistState();
         this.loadSettings();
      }

      this.dirty = false;
      this.dispose();
   }

   /**
    * A clean dialog skips the prompt: action stays 1 and the dialog closes without saving. When
    * dirty, the yes/no/cancel prompt (option type 1) returns 0 for yes, 1 for no, 2 for cancel and
    * -1 when closed: yes saves, no discards, and cancel or -1 keeps the dialog open.
    */
   final void requestClose() {
      int flagV = ControlFlags.flagV();
      int action = 1;
      if (this.dirty) {
         String[] text = STRINGS;
         action = JOptionPane.showConfirmDialog(this,
                 SwingLocalizedMessage.getLocalString(text[10]),
                 SwingLocalizedMessage.getLocalString(text[8]), 1);
      }

      switch (action) {
         case 0:
            break;
         case 1:
            this.closeDialog(false);
            return;
         // Cancel sets close operation 0 and returns; with flagV nonzero it falls through to the
         // save path instead.
         case 2:
            this.setDefaultCloseOperation(0);
            if (flagV != 0) {
               break;
            }
            return;
         default:
            return;
      }

      // With flagV nonzero the save is followed by a discard close; closeDialog(true) returns
      // without disposing when validation fails.
      this.closeDialog(true);
      if (flagV == 0) {
         return;
      }

      this.closeDialog(false);
   }

   /**
    * Called later on the event thread after a theme row is chosen. It switches to the theme at
    * selectedSection, records the resulting active theme in initialLanguage for saving, refreshes
    * the main window, then every displayable window, packs this dialog and marks it dirty.
    * Exceptions are logged at debug level only.
    */
   public void refreshLookAndFeel() {
      int flagW = ControlFlags.flagW();

      try {
         LookAndFeelSetup.validateTheme(LookAndFeelSetup.themeNames[8]);
         LookAndFeelSetup.validateThemeIndex(this.selectedSection);
         this.initialLanguage = LookAndFeelSetup.getActiveTheme();
         this.context.commit();
         this.context.clearCaches();
         this.context.refreshTheme();
         SwingUtilities.updateComponentTreeUI(this.context.getWindow());
         // Window.getWindows includes this dialog, so the array is not empty; with flagW zero the
         // first window is handled before the bound is checked.
         Window[] windows = Window.getWindows();
         int count = windows.length;
         int index = 0;
         boolean checkBound = flagW != 0;

         while (true) {
            if (checkBound) {
               if (index >= count) {
                  this.pack();
                  this.markDirty();
                  return;
               }

               checkBound = false;
            } else {
               Window window = windows[index];
               if (window.isDisplayable()) {
                  SwingUtilities.updateComponentTreeUI(window);
               }

               ++index;
               checkBound = true;
            }
         }
      } catch (Exception e) {
         Log.logger.debug(Log.stackTraceOf(e));
      }

   }

   /**
    * getCellBounds returns null when there is no lead row (index -1), so an empty or unselected
    * list does not scroll.
    */
   public void scrollToLead(JList<?> list) {
      int leadIndex = list.getLeadSelectionIndex();
      Rectangle cellBounds = list.getCellBounds(leadIndex, leadIndex);
      if (cellBounds != null) {
         list.scrollRectToVisible(cellBounds);
      }
   }

   /**
    * Any payload from the settings holder counts as an edit: the dialog is marked dirty and
    * revalidated, so apply turns on only if the paths still pass.
    */
   @Override
   public void onPayload(EventPayload payload) {
      this.dirty = true;
      this.validateFields();
   }

   /**
    * Fills every field from settings and enables the destination, shared, cache and bindings
    * fields only while their setting is not locked. Lowering updating here ends the load started
    * by loadSettings, and the closing validateFields call updates the markers and the apply
    * button.
    */
   private void loadFieldValues() {
      String[] text = STRINGS;
      this.setTitle(SwingLocalizedMessage.getLocalString(text[130]));
      this.versionLabel.setText(SwingLocalizedMessage.getLocalString(text[19]));
      AppContext4 currentContext = AppContext4.getCurrentContext();
      AppConfig config = currentContext.getConfig();
      this.displayField.setText(this.settings.getDefaultName());
      this.baseDirField.setText(this.settings.getBaseDir(config, false).toString());
      this.folderField.setText(this.settings.getFolderPath(config));
      this.autoCheckBox.setSelected(this.settings.isAutoEnabled());
      this.destField.setText(this.settings.getDestinationPath(config).toString());
      this.destField.setEnabled(!this.settings.isDestLocked());
      this.sharedDirField.setText(this.settings.getSharedDir().toString());
      this.sharedDirField.setEnabled(!this.settings.isSharedDirLocked());
      this.sharedDirField.setToolTipText(this.sharedDirField.getText());
      this.cacheCheckBox.setSelected(this.settings.isCacheEnabled());
      this.cacheDirField.setText(String.valueOf(this.settings.getCacheDir()));
      this.cacheDirField.setEnabled(!this.settings.isCacheLocked());
      this.bindingsDirField.setText(this.settings.getBindingsDir().toString());
      this.bindingsDirField.setEnabled(!this.settings.isBindingsLocked());
      this.bindingsDirField.setToolTipText(this.bindingsDirField.getText());
      this.updating = false;
      this.validateFields();
   }

   /**
    * Preselects the combo entry for the current locale's language, falling back to STRINGS[114]
    * when the locale has no language. updating is raised around the selection so the revalidation
    * skips the path checks and markDirty stays inert.
    */
   private void initLanguage() {
      this.updating = true;
      String language = SwingLocalizedMessage.getLocale().getLanguage();
      if (language.equals("")) {
         language = STRINGS[114];
      }

      this.languageCombo.selectByKey(language);
      this.validateFields();
      this.updating = false;
   }

   /**
    * setVisible blocks on this application-modal dialog until it is hidden, so toFront runs only
    * after the dialog closes.
    */
   public void showDialog() {
      this.setVisible(true);
      this.toFront();
   }

   /**
    * Every key event is accepted by this KeyFilter.
    */
   @Override
   public boolean accepts(KeyEvent ke) {
      return true;
   }

   /**
    * Returns the exception as it is; callers throw the result so it propagates to the nearest
    * catch.
    */
   private static Exception unwrap(Exception e) {
      return e;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T {
      throw (T) thr;
   }

   static {
      // Builds the 190-entry STRINGS table from two parts, each read as a run of chunks where a
      // chunk's length is the character just before it.
      String[] decoded = new String[190];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first chunk's length is given here, 12, because no length character precedes it;
      // offset starts at -1 so the increment below lands on 0.
      char chunkLength = '\f';
      int offset = -1;
      int key = 86;
      boolean lastPart = false;

      // Each chunk is XOR-decoded with the part key and a 7-entry rolling mask.
      while (true) {
         // The increment skips the length character. Trace: offset -1 becomes 0 and the first
         // chunk covers 0 to 11; offset then becomes 12, the length is read at 12, and the next
         // chunk starts at 13.
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 63;
                  break;
               case 1:
                  mask = 11;
                  break;
               case 2:
                  mask = 84;
                  break;
               case 3:
                  mask = 100;
                  break;
               case 4:
                  mask = 106;
                  break;
               case 5:
                  mask = 30;
                  break;
               default:
                  mask = 24;
                  break;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         // Each decoded chunk is interned and stored at the next table index, so the order of
         // chunks fixes the indexes used throughout the dialog.
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
         }

         // After the first part is used up, the second part starts with its own key and a first
         // chunk length of 39; lastPart ends the loop once that part is exhausted.
         if (lastPart) {
            break;
         }

         data = "";
         dataLength = data.length();
         chunkLength = '\'';
         offset = -1;
         key = 99;
         lastPart = true;
      }

      STRINGS = decoded;
      // The static tab selection starts at the first tab until a dialog records another one.
      selectedTab = 0;
   }

}
