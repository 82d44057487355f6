package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that edits the application settings in five tabs.
 */
public class SettingsDialog extends JDialog implements DataEventListener, KeyFilter {

    private static final long serialVersionUID = 1L;
    ActionListener escapeListener = e -> requestClose();

    @NonNull private final AppContext5 context;
    @NonNull private final AppConfig settings;

    private boolean initialized = false;
    @Deprecated
    boolean updating = false;
    boolean sharedPathChanged = false;
    boolean dataPathChanged = false;
    boolean cachePathChanged = false;
    private JButton applyButton;
    boolean dirty = false;
    protected JList<?> navList = null;
    protected int navIndex = 0;
    protected ListSelectionListener navListener = null;

    // Tabbed pane
    @NonNull private final JTabbedPane tabbedPane;

    // Fields of the tabs
    private JTextField dataDirField;
    private JTextField profileNameField;
    private JTextField readOnlyPathField;
    private JTextField dataPathField;
    private JCheckBox customPathCheckBox;
    private JButton resetButton;
    private JButton browseDataButton;
    private JTextField cachePathField;
    private JLabel statusLabel;
    private JPanel settingsPanel;
    private StringPairComboBox languageBox;
    private String savedPath = "";
    public String currentPath = "";
    private JCheckBox cacheCheckBox;
    private JLabel cacheLabel;
    private JTextField sharingPathField;
    private JCheckBox sharingEnabledCheckBox;
    private JCheckBox sharingSecondCheckBox;
    private static int selectedTab;
    private JCheckBox lockedCheckBox;
    private JCheckBox verboseCheckBox;
    private JLabel infoLabel;
    private JTextField sharedPathField;
    private JLabel sharedPathLabel;
    private JLabel sharedLabel;
    private JTextField sharedUrlField;
    private JLabel sharedUrlLabel;
    private JLabel sharedUrlTitleLabel;

    // Root panel & tabs
    @NonNull private final JPanel rootPanel;
    private JPanel bindingsPanel;
    private PathChooserPanel2 pathChooser;
    private String defaultName = LookAndFeelManager.currentThemeName;
    @Nullable2 private FileWatcher syncService;
    private JTextField syncPathField;
    private JLabel modeLabel;
    private JRadioButton modeRadioOne;
    private JRadioButton modeRadioDefault;
    private JRadioButton modeRadioThree;
    @NonNull private List<Callable<Boolean>> validators = new ArrayList<>();
    @NonNull private final Path cachePath;
    private JLabel extraLabel;
    private JPanel extraPanel;
    private boolean verboseLogging;

    protected AppContext5 getContext() {
        return context;
    }

    public void selectMatching(String request) {
        try {
            int index = navList.getNextMatch(request, 0, Position.Bias.Forward);
            if (index != -1) {
                navList.setSelectedIndex(index);
            } else {
                navList.clearSelection();
            }
        } catch (Exception e) {
            Log.Logs.error(e);
        }
    }

    public void refreshState() {
        if (!initialized) return;
        boolean valid = true;
        boolean profileFound = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        context.getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Log.info(SettingsDialog.strings[74]);
        if (!updating) {
            updating = true;

            // Validate and update profile-status label
            if (!profileNameField.getText().trim().equals("")) {
                SurveyProfile profile = App.getCurrent().findService(SurveyProfile.class);
                JLabel icon0 = new JLabel();
                JLabel icon1 = new JLabel();
                if (profile != null) {
                    icon0.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
                    icon0.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[70]));
                    statusLabel.setText((profile.getTitle()) + SettingsDialog.strings[162] + profile.getSubtitle());
                    statusLabel.setToolTipText(null);
                    profileNameField.setToolTipText(null);
                    icon1.setVisible(true);
                    icon1.setToolTipText(HtmlToolTip.buildHtml(profile));
                    profileFound = true;
                } else {
                    icon0.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[61], 14));
                    icon0.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[24]));
                    statusLabel.setForeground(Color.RED);
                    statusLabel.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[26]));
                    profileNameField.setForeground(Color.RED);
                    profileNameField.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[26]));
                    icon1.setVisible(false);
                }
            }

            // Validate data and cache paths
            boolean dataDirEntered = !dataDirField.getText().trim().equals("");
            boolean isData;
            JLabel customLabel = new JLabel();
            JLabel cacheHint = new JLabel();
            if (dataDirEntered && profileFound) {
                if (customPathCheckBox.isSelected()) {
                    resetButton.setEnabled(true);
                    dataPathField.setEnabled(true);
                    browseDataButton.setEnabled(true);
                    customLabel.setVisible(true);
                    isData = PathChooserPanel2.validateField(dataPathField, customLabel, "", "", false, false) != null;
                    if (!isData) valid = false;
                } else {
                    customLabel.setVisible(false);
                    resetButton.setEnabled(false);
                    dataPathField.setEnabled(false);
                    browseDataButton.setEnabled(false);
                }
                cacheHint.setVisible(true);
                isData = PathChooserPanel2.validateField(cachePathField, cacheHint, "", "", false, false) != null;
                if (cachePathChanged && !isData) valid = false;
            }

            // Validate shared path
            isData = PathChooserPanel2.validateField(sharedPathField, sharedPathLabel, "", "", false, false) != null;
            if (sharedPathChanged && !isData) valid = false;

            // Validate shared URL path
            isData = PathChooserPanel2.validateField(sharedUrlField, sharedUrlLabel, "", "", true, false) != null;
            if (dataPathChanged && !isData) valid = false;

            updating = false;
        }

        applyButton.setEnabled(false);
        if (dirty) {
            if (valid) {
                applyButton.setEnabled(true);
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        context.getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void updateTabIcons() {
        selectedTab = tabbedPane.getSelectedIndex();
        for (int currentSelection = 0; currentSelection < tabbedPane.getTabCount(); currentSelection++) {
            String directory;
            if (currentSelection != selectedTab) {
                directory = SettingsDialog.strings[80];
            } else directory = SettingsDialog.strings[143];
            SettingsTab tab = SettingsTab.fromIndex(currentSelection);
            if (tab != null) {
                ImageIcon icon = IconLoader.loadIcon(SettingsDialog.strings[75] + directory, tab.getIconName(), 24);
                tabbedPane.setIconAt(currentSelection, icon);
            }
        }
        tabbedPane.repaint();
    }

    @NonNull
    public SettingsDialog selectTab(int request) {
        if (request > -1 && request < tabbedPane.getTabCount()) {
            selectedTab = request;
            tabbedPane.setSelectedIndex(selectedTab);
        }
        return this;
    }

    /**
     * Constructs the SettingsDialog.
     */
    public SettingsDialog(Window parent, @NonNull AppContext5 context) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);

        this.addWindowListener(new WindowClosingWriteListener(this));
        UnitRegistry.addObserverToAll(new ModelObserver(this));
        this.getContentPane().setLayout(new MigLayout("", SettingsDialog.strings[158], SettingsDialog.strings[147]));

        rootPanel = buildRootPanel();
        tabbedPane = new JTabbedPane(SwingConstants.TOP);

        this.context = Objects.requireNonNull(context, SettingsDialog.strings[116]);
        this.settings = context.getConfig();
        cachePath = settings.getCachePath();

        try {
            KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            this.getRootPane().registerKeyboardAction(escapeListener, escKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            setSize(650, 720);
            setResizable(true);
            Log.Logs.debug(SettingsDialog.strings[153]);
            rootPanel.add(tabbedPane);
            tabbedPane.setFocusable(false);
            tabbedPane.addChangeListener(new VisibleChangeListener(this));

            String fontName = SettingsDialog.strings[81];
            applyButton = buildButtonBar(fontName);
            tabbedPane.addTab(SettingsTab.GENERAL.getTitle(), SettingsTab.GENERAL.getIcon(), buildGeneralTab(fontName), null);
            tabbedPane.addTab(SettingsTab.SHARING.getTitle(), SettingsTab.SHARING.getIcon(), buildSharingTab(fontName), null);
            tabbedPane.addTab(SettingsTab.BINDINGS.getTitle(), SettingsTab.BINDINGS.getIcon(), buildBindingsTab(), null);
            tabbedPane.addTab(SettingsTab.INTERFACE.getTitle(), SettingsTab.INTERFACE.getIcon(), buildInterfaceTab(fontName), null);
            tabbedPane.addTab(SettingsTab.SYSTEM.getTitle(), SettingsTab.SYSTEM.getIcon(), buildSystemTab(), null);

            loadSettings();
            loadFieldsFromSettings();
            loadLanguage();
            initialized = true;
            dirty = false;
            selectTab(selectedTab);
            setLocationRelativeTo(parent);
        } catch (Exception e) {
            Log.Logs.error(SwingLocalizedString.getMessage(SettingsDialog.strings[156]) + e.getMessage());
            Log.Logs.error(Log.stackTrace(e));
        }
    }

    private JPanel buildRootPanel() {
        JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(rootPanel, SettingsDialog.strings[173]);
        return rootPanel;
    }

    private OptionsPanel2 buildBindingsTab() {
        OptionsPanel2 panel = new OptionsPanel2(getContext(), this::markDirty);
        validators.add(panel::confirmAndSave);
        return panel;
    }

    /**
     * Runs all currently-registered validation callbacks.
     * <p>
     * Returns {@code false} if any validator marks settings invalid or fails.
     * </p>
     */
    public boolean runValidators() {
        for (var validator : validators) {
            try {
                if (!Boolean.TRUE.equals(validator.call())) return false;
            } catch (Exception e) {
                Log.Logs.error(Log.stackTrace(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the GENERAL tab.
     */
    private JPanel buildGeneralTab(String fontName) {
        JPanel generalTab = new JPanel();

        settingsPanel = new JPanel();
        settingsPanel.setPreferredSize(new Dimension(503, 90));

        JLabel lblDataHierarchy = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[94]));
        lblDataHierarchy.setOpaque(true);
        lblDataHierarchy.setFont(lblDataHierarchy.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        generalTab.setLayout(new MigLayout("", SettingsDialog.strings[126], SettingsDialog.strings[104]));
        Border etchedBorder = BorderFactory.createEtchedBorder();
        LabelledBorder titledTopBorder = new LabelledBorder(lblDataHierarchy, settingsPanel, etchedBorder);
        settingsPanel.setBorder(titledTopBorder);
        generalTab.add(settingsPanel, SettingsDialog.strings[167]);
        settingsPanel.setLayout(new MigLayout("", SettingsDialog.strings[7], SettingsDialog.strings[18]));

        JLabel nameLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[57]));
        nameLabel.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[96]));
        settingsPanel.add(nameLabel, SettingsDialog.strings[22]);
        nameLabel.setFont(new Font(fontName, Font.ITALIC, 11));

        readOnlyPathField = new JTextField();
        settingsPanel.add(readOnlyPathField, SettingsDialog.strings[110]);
        readOnlyPathField.setEnabled(false);
        readOnlyPathField.setEditable(false);
        readOnlyPathField.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[140]));
        readOnlyPathField.setFont(new Font(fontName, Font.PLAIN, 11));
        readOnlyPathField.setColumns(10);
        readOnlyPathField.setBorder(BorderFactory.createCompoundBorder(readOnlyPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));

        customPathCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[82]));
        customPathCheckBox.setEnabled(false);
        settingsPanel.add(customPathCheckBox, SettingsDialog.strings[15]);
        customPathCheckBox.addActionListener(e -> {
            if (updating) return;
            dirty = true;
            this.refreshState();
        });
        String str = SwingLocalizedString.getMessage(SettingsDialog.strings[98]);
        customPathCheckBox.setToolTipText(SettingsDialog.strings[31] + str + SettingsDialog.strings[107]);
        customPathCheckBox.setFont(new Font(fontName, Font.PLAIN, 11));

        dataPathField = new JTextField();
        dataPathField.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[115]));
        dataPathField.addKeyListener(new KeyReleaseRefresh(this));
        settingsPanel.add(dataPathField, SettingsDialog.strings[135]);
        dataPathField.setEnabled(false);
        dataPathField.setFont(new Font(fontName, Font.PLAIN, 11));
        dataPathField.setColumns(10);
        dataPathField.setBorder(BorderFactory.createCompoundBorder(dataPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));

        browseDataButton = new JButton("");
        browseDataButton.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[123], 24));
        settingsPanel.add(browseDataButton, SettingsDialog.strings[124]);
        browseDataButton.addActionListener(e -> {
            File currentDir = new File(dataPathField.getText());
            PathChooser fileChooser = new PathChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setCurrentDirectory(currentDir.getAbsoluteFile());
            fileChooser.setSelectedFile(currentDir.getAbsoluteFile());
            fileChooser.setDialogTitle(SwingLocalizedString.getMessage(SettingsDialog.strings[77]));
            fileChooser.setApproveButtonText(SwingLocalizedString.getMessage(SettingsDialog.strings[97]));
            File need = null;
            int select = fileChooser.showOpenDialog(this);
            requestFocus();
            switch (select) {
                case JFileChooser.APPROVE_OPTION -> {
                    if (fileChooser.getSelectedFile() == null) break;
                    need = fileChooser.getSelectedFile().exists() ? fileChooser.getSelectedFile() : new File(fileChooser.getSelectedFile().getParent());
                    dirty = true;
                    dataPathField.setText(need.getAbsolutePath());
                    dataPathField.setToolTipText(dataPathField.getText());
                }
                default -> {
                }
            }
            fileChooser.removeAll();
            fileChooser = null;
        });
        browseDataButton.setEnabled(false);

        cachePathField = new JTextField();
        cachePathField.addKeyListener(new KeyReleaseRefreshCachePath(this));
        JLabel cacheLocationLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[55]));
        settingsPanel.add(cacheLocationLabel, SettingsDialog.strings[141]);
        cacheLocationLabel.setToolTipText(null);
        cacheLocationLabel.setFont(new Font(fontName, Font.ITALIC, 11));
        settingsPanel.add(cachePathField, SettingsDialog.strings[67]);
        cachePathField.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[78]));
        cachePathField.setFont(new Font(fontName, Font.PLAIN, 11));
        cachePathField.setColumns(10);
        cachePathField.setBorder(BorderFactory.createCompoundBorder(cachePathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));

        JLabel name1WarningLabel = new JLabel("");
        name1WarningLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        name1WarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        name1WarningLabel.setFont(new Font(fontName, Font.PLAIN, 11));
        settingsPanel.add(name1WarningLabel, SettingsDialog.strings[183]);

        JLabel cacheWarningLabel = new JLabel("");
        cacheWarningLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        cacheWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cacheWarningLabel.setFont(new Font(fontName, Font.PLAIN, 11));
        settingsPanel.add(cacheWarningLabel, SettingsDialog.strings[106]);

        JLabel locationWarningLabel = new JLabel("");
        locationWarningLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        locationWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        locationWarningLabel.setFont(new Font(fontName, Font.PLAIN, 11));
        settingsPanel.add(locationWarningLabel, SettingsDialog.strings[21]);

        JButton chooser2Button = new JButton();
        chooser2Button.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[123], 24));
        chooser2Button.setMaximumSize(new Dimension(30, 30));
        chooser2Button.setEnabled(!settings.isDataDirLocked());
        settingsPanel.add(chooser2Button, SettingsDialog.strings[49]);

        resetButton = new JButton(SwingLocalizedString.getMessage(SettingsDialog.strings[102]));
        settingsPanel.add(resetButton, SettingsDialog.strings[145]);
        resetButton.setEnabled(false);

        chooser2Button.addActionListener(e -> {
                    File currentDir = new File(cachePathField.getText());
                    PathChooser fileChooser = new PathChooser();
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    fileChooser.setCurrentDirectory(currentDir.getAbsoluteFile());
                    fileChooser.setSelectedFile(currentDir.getAbsoluteFile());
                    fileChooser.setDialogTitle(SwingLocalizedString.getMessage(SettingsDialog.strings[113]));
                    fileChooser.setApproveButtonText(SwingLocalizedString.getMessage(SettingsDialog.strings[44]));
                    File desired = null;
                    int show = fileChooser.showOpenDialog(this);
                    requestFocus();
                    switch (show) {
                        case JFileChooser.APPROVE_OPTION -> {
                            if (fileChooser.getSelectedFile() == null) break;
                            desired = fileChooser.getSelectedFile().exists() ? fileChooser.getSelectedFile() : new File(fileChooser.getSelectedFile().getParent());
                            dirty = true;
                            cachePathChanged = true;
                            cachePathField.setText(desired.getAbsolutePath());
                            cachePathField.setToolTipText(cachePathField.getText());
                        }
                        default -> {
                        }
                    }
                    fileChooser.removeAll();
                    fileChooser = null;
                }
        );

        JPanel projectorInfoPanel = new JPanel();
        projectorInfoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        generalTab.add(projectorInfoPanel, SettingsDialog.strings[21]);
        projectorInfoPanel.setLayout(new MigLayout("", SettingsDialog.strings[37], SettingsDialog.strings[43]));
        JLabel projectorNameLabel = new JLabel("");
        projectorInfoPanel.add(projectorNameLabel, SettingsDialog.strings[38]);
        projectorNameLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[59], 24));
        projectorNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        projectorNameLabel.setFont(new Font(fontName, Font.PLAIN, 11));

        statusLabel = new JLabel(SettingsDialog.strings[53]);
        projectorInfoPanel.add(statusLabel, SettingsDialog.strings[172]);
        statusLabel.setFont(new Font(fontName, Font.BOLD, 11));

        JLabel profileWarningLabel = new JLabel("");
        projectorInfoPanel.add(profileWarningLabel, SettingsDialog.strings[86]);
        profileWarningLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        profileWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        profileWarningLabel.setFont(new Font(fontName, Font.PLAIN, 11));

        profileNameField = new JTextField("");
        projectorInfoPanel.add(profileNameField, SettingsDialog.strings[34]);
        profileNameField.setEnabled(false);
        profileNameField.setEditable(false);
        profileNameField.setFont(new Font(fontName, Font.PLAIN, 11));
        profileNameField.setColumns(10);
        profileNameField.setBorder(BorderFactory.createCompoundBorder(profileNameField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));

        Projector3 projector = App.getCurrent().getProjector();
        String titleStr = LocalizedString.format(SettingsDialog.strings[23], new Object[0]);
        pathChooser = new PathChooserPanel2(this, settings.getAppPath(),
                projector.getProjectPath(),
                titleStr,
                "", SettingsDialog.strings[136], true, true, false);
        projectorInfoPanel.add(pathChooser, SettingsDialog.strings[152]);
        SwingStyles.setEnabledRecursive(pathChooser, false);

        JPanel sharedPathsPanel = new JPanel();

        sharedPathsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

        generalTab.add(sharedPathsPanel, SettingsDialog.strings[173]);
        sharedPathsPanel.setLayout(new MigLayout("", SettingsDialog.strings[151], SettingsDialog.strings[108]));

        infoLabel = new JLabel("");
        sharedPathsPanel.add(infoLabel, SettingsDialog.strings[178]);
        infoLabel.setFont(new Font(fontName, Font.PLAIN, 11));

        JLabel dataDirLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[154]));
        sharedPathsPanel.add(dataDirLabel, SettingsDialog.strings[13]);
        dataDirLabel.setFont(new Font(fontName, Font.PLAIN, 11));

        dataDirField = new JTextField();
        sharedPathsPanel.add(dataDirField, SettingsDialog.strings[58]);
        dataDirField.setEditable(false);
        dataDirField.setToolTipText(SwingLocalizedString.getMessage(SettingsDialog.strings[99]));
        dataDirField.setFont(new Font(fontName, Font.BOLD, 14));
        dataDirField.setColumns(10);

        JTextField cacheDirField = new JTextField();
        sharedPathsPanel.add(cacheDirField, SettingsDialog.strings[72]);
        cacheDirField.setEditable(false);
        cacheDirField.setEnabled(false);
        cacheDirField.setColumns(10);

        JPanel environmentFlagsPanel = new JPanel();
        environmentFlagsPanel.setBorder(new TitledBorder(UIManager.getBorder(SettingsDialog.strings[83]), SwingLocalizedString.getMessage(SettingsDialog.strings[133]), TitledBorder.LEADING, TitledBorder.TOP, null));
        environmentFlagsPanel.setLayout(new MigLayout(SettingsDialog.strings[160], SettingsDialog.strings[122], SettingsDialog.strings[127]));

        sharingEnabledCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[8]));
        sharingEnabledCheckBox.setEnabled(false);
        sharingEnabledCheckBox.addActionListener(e -> markDirty());
        environmentFlagsPanel.add(sharingEnabledCheckBox, SettingsDialog.strings[40]);
        sharingSecondCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[128]));
        sharingSecondCheckBox.setEnabled(false);
        sharingSecondCheckBox.addActionListener(e -> markDirty());
        sharingSecondCheckBox.setSelected(false);
        environmentFlagsPanel.add(sharingSecondCheckBox, SettingsDialog.strings[180]);
        generalTab.add(environmentFlagsPanel, SettingsDialog.strings[117]);

        return generalTab;
    }

    /**
     * Builds the SHARING tab.
     */
    private Component buildSharingTab(String fontName) {
        JPanel sharingTab = new JPanel();
        sharingTab.setLayout(new MigLayout("", SettingsDialog.strings[159], SettingsDialog.strings[89]));

        JPanel sharedPathPanel = new JPanel();
        sharedPathPanel.setPreferredSize(new Dimension(503, 90));
        sharedPathPanel.setBounds(3, 339, 581, 119);

        JLabel sharedPathTitleLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[120]));
        sharedPathTitleLabel.setOpaque(true);
        sharedPathTitleLabel.setFont(sharedPathTitleLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        Border etchedBorder2 = BorderFactory.createEtchedBorder();
        LabelledBorder titledTopBorder2 = new LabelledBorder(sharedPathTitleLabel, sharedPathPanel, etchedBorder2);
        sharedPathPanel.setBorder(titledTopBorder2);
        sharingTab.add(sharedPathPanel, SettingsDialog.strings[173]);
        sharedPathPanel.setLayout(new MigLayout(SettingsDialog.strings[188], SettingsDialog.strings[170], SettingsDialog.strings[149]));

        sharedLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[29]));
        sharedLabel.setToolTipText(SettingsDialog.strings[144]);
        sharedLabel.setFont(new Font(fontName, Font.ITALIC, 11));
        sharedPathPanel.add(sharedLabel, SettingsDialog.strings[105]);

        sharedPathLabel = new JLabel("");
        sharedPathLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        sharedPathLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sharedPathLabel.setFont(new Font(fontName, Font.PLAIN, 11));
        sharedPathPanel.add(sharedPathLabel, SettingsDialog.strings[184]);

        sharedPathField = new JTextField();
        sharedPathField.addKeyListener(new KeyReleaseRefreshSharedPath(this));
        sharedPathField.setFont(new Font(fontName, Font.PLAIN, 11));
        sharedPathField.setColumns(10);
        sharedPathField.setBorder(BorderFactory.createCompoundBorder(cachePathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        sharedPathPanel.add(sharedPathField, SettingsDialog.strings[46]);

        JButton chooser3Button = new JButton("");
        sharedPathPanel.add(chooser3Button, SettingsDialog.strings[56]);
        chooser3Button.setMaximumSize(new Dimension(30, 30));
        chooser3Button.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[171], 24));
        chooser3Button.setEnabled(!settings.isSharedPathLocked());
        chooser3Button.addActionListener(e -> {
            context.getEngine().pause();
            File currentDir = new File(sharedPathField.getText());
            LocalizedString title = new LocalizedString(SettingsDialog.strings[30]);
            File desired = FileDialogs.openSelection(DialogMode.OPEN_ONE, currentDir, title);
            requestFocus();
            if (desired != null) {
                File selection = desired.exists() ? desired : desired.getParentFile();
                sharedPathField.setText(selection.getAbsolutePath());
                dirty = true;
                sharedPathChanged = true;
                refreshState();
            }
        });

        JPanel cachePathPanel = new JPanel();
        sharedPathPanel.add(cachePathPanel, SettingsDialog.strings[177]);
        cachePathPanel.setLayout(new MigLayout(SettingsDialog.strings[160], SettingsDialog.strings[5], SettingsDialog.strings[60]));

        cacheCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[65]));
        cacheCheckBox.setEnabled(false);
        cachePathPanel.add(cacheCheckBox, SettingsDialog.strings[100]);

        cacheLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[48]));
        cachePathPanel.add(cacheLabel, SettingsDialog.strings[87]);

        sharingPathField = new JTextField();
        sharingPathField.addKeyListener(new KeyReleaseRefreshAlt(this));
        cachePathPanel.add(sharingPathField, SettingsDialog.strings[52]);
        sharingPathField.setColumns(10);

        JPanel sharedUrlPathPanel = new JPanel();
        sharedUrlPathPanel.setPreferredSize(new Dimension(503, 90));
        sharedUrlPathPanel.setBounds(3, 339, 581, 119);

        JLabel sharedUrlLabelTitle = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[130]));
        sharedUrlLabelTitle.setOpaque(true);
        sharedUrlLabelTitle.setFont(sharedUrlLabelTitle.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        Border etchedBorderShared = BorderFactory.createEtchedBorder();
        LabelledBorder titledTopBorderShared = new LabelledBorder(sharedUrlLabelTitle, sharedUrlPathPanel, etchedBorderShared);
        sharedUrlPathPanel.setBorder(titledTopBorderShared);
        sharingTab.add(sharedUrlPathPanel, SettingsDialog.strings[21]);
        sharedUrlPathPanel.setLayout(new MigLayout(SettingsDialog.strings[160], SettingsDialog.strings[11], SettingsDialog.strings[68]));

        sharedUrlTitleLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[174]));
        sharedUrlTitleLabel.setToolTipText(SettingsDialog.strings[131]);
        sharedUrlTitleLabel.setFont(new Font(fontName, Font.ITALIC, 11));
        sharedUrlPathPanel.add(sharedUrlTitleLabel, SettingsDialog.strings[88]);

        sharedUrlLabel = new JLabel();
        sharedUrlLabel.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[79], 14));
        sharedUrlLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sharedUrlPathPanel.add(sharedUrlLabel, SettingsDialog.strings[71]);

        sharedUrlField = new JTextField();
        sharedUrlField.addKeyListener(new KeyReleaseRefreshDataPath(this));
        sharedUrlField.setFont(new Font(fontName, Font.PLAIN, 11));
        sharedUrlField.setColumns(10);
        sharedUrlField.setBorder(BorderFactory.createCompoundBorder(cachePathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        sharedUrlPathPanel.add(sharedUrlField, SettingsDialog.strings[72]);

        JButton chooser4Button = new JButton("");
        sharedUrlPathPanel.add(chooser4Button, SettingsDialog.strings[118]);
        chooser4Button.setMaximumSize(new Dimension(30, 30));
        chooser4Button.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[123], 24));
        chooser4Button.setEnabled(!settings.isCachePathLocked());

        AppContext4 modeHost = AppContext4.getCurrent();
        if (modeHost.getLicence() != null) {
            JLabel syncLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[6]));
            sharedUrlPathPanel.add(syncLabel, SettingsDialog.strings[45]);

            syncPathField = new JTextField();
            syncPathField.setEditable(false);
            syncPathField.setText(modeHost.getSyncService().getPrimary().getPath().toString());
            sharedUrlPathPanel.add(syncPathField, SettingsDialog.strings[1]);
            syncPathField.setColumns(10);
        }

        chooser4Button.addActionListener(e -> {
            context.getEngine().pause();

            File currentDir = new File(sharedUrlField.getText());
            LocalizedString title = new LocalizedString(SettingsDialog.strings[111]);
            File desired = FileDialogs.openSelection(DialogMode.OPEN_ONE, currentDir, title);
            requestFocus();
            if (desired != null) {
                File selection = desired.exists() ? desired : desired.getParentFile();
                sharedUrlField.setText(selection.getAbsolutePath());
            }
            dirty = true;
            dataPathChanged = true;
            refreshState();
        });

        return sharingTab;
    }

    /**
     * Builds the INTERFACE tab.
     */
    private Component buildInterfaceTab(String fontName) {
        JPanel bindingsTab = new JPanel();
        bindingsTab.setLayout(new MigLayout("", SettingsDialog.strings[84], SettingsDialog.strings[164]));

        buildInterfaceContents(bindingsTab, fontName);
        buildExtraPanel(bindingsTab);

        return bindingsTab;
    }

    protected void buildExtraPanel(JPanel bindingsTab) {
        buildExtraSection(bindingsTab);
        buildLoggingCheckBox();
    }

    protected void buildExtraSection(JPanel bindingsTab) {
        extraPanel = new JPanel();
        bindingsTab.add(extraPanel, SettingsDialog.strings[176]);
        extraPanel.setLayout(new MigLayout("", SettingsDialog.strings[42], SettingsDialog.strings[12]));

        TitledBorder titledBorder = SwingStyles.createNamedBorder(SettingsDialog.strings[114],
                Color.GRAY, 2, new Font(SettingsDialog.strings[17], Font.BOLD, 14));
        extraPanel.setBorder(titledBorder);
    }

    protected void buildModeRadios() {
        ButtonGroup modeGroup = new ButtonGroup();
        modeRadioOne = new JRadioButton(SwingLocalizedString.getMessage(SettingsDialog.strings[2]));
        bindingsPanel.add(modeRadioOne, SettingsDialog.strings[119]);

        modeRadioDefault = new JRadioButton(SwingLocalizedString.getMessage(SettingsDialog.strings[95]));
        bindingsPanel.add(modeRadioDefault, SettingsDialog.strings[25]);

        modeRadioThree = new JRadioButton(SwingLocalizedString.getMessage(SettingsDialog.strings[14]));
        bindingsPanel.add(modeRadioThree, SettingsDialog.strings[165]);

        modeGroup.add(modeRadioOne);
        modeGroup.add(modeRadioDefault);
        modeGroup.add(modeRadioThree);

        modeRadioOne.addActionListener(this::onModeChanged);
        modeRadioDefault.addActionListener(this::onModeChanged);
        modeRadioThree.addActionListener(this::onModeChanged);

        selectModeFromSettings();
    }

    protected void selectModeFromSettings() {
        if (context.getMode() == 16) {
            modeRadioOne.setSelected(true);
            return;
        }
        if (context.getMode() == 48) {
            modeRadioThree.setSelected(true);
            return;
        }
        modeRadioDefault.setSelected(true);
    }

    protected void buildLockedCheckBox() {
        lockedCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[85]));
        lockedCheckBox.setEnabled(false);
        lockedCheckBox.setSelected(true);
        bindingsPanel.add(lockedCheckBox, SettingsDialog.strings[3]);
    }

    protected void buildToolTipCheckBox() {
        JCheckBox tooltipCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[121]));
        tooltipCheckBox.addActionListener(tooltipListener(tooltipCheckBox));
        tooltipCheckBox.setSelected(true);
        bindingsPanel.add(tooltipCheckBox, SettingsDialog.strings[91]);
    }

    protected void buildModeLabel() {
        modeLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[36]));
        bindingsPanel.add(modeLabel, SettingsDialog.strings[62]);
    }

    protected void buildLoggingCheckBox() {
        verboseCheckBox = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[155]));
        verboseCheckBox.addActionListener(loggingListener());
        verboseCheckBox.setSelected(Settings.getInstance().isVerboseLogging());
        extraPanel.add(verboseCheckBox, SettingsDialog.strings[186]);
    }

    private ActionListener loggingListener() {
        return e -> {
            verboseLogging = verboseCheckBox.isSelected();
            markDirty();
        };
    }

    protected ActionListener tooltipListener(JCheckBox tooltipCheckBox) {
        return e -> {
            markDirty();
            ToolTipManager.sharedInstance().setEnabled(tooltipCheckBox.isSelected());
        };
    }

    protected void buildInterfaceContents(JPanel bindingsTab, String fontName) {
        buildModeSection(bindingsTab);
        buildLanguageLabel();
        buildLanguageSelector();
        buildToolTipCheckBox();
        buildLockedCheckBox();
        buildNavigation(fontName);
        buildModeLabel();
        buildModeRadios();
    }

    protected void buildModeSection(JPanel bindingsTab) {
        bindingsPanel = new JPanel();
        bindingsTab.add(bindingsPanel, SettingsDialog.strings[93]);
        bindingsPanel.setLayout(new MigLayout("", SettingsDialog.strings[163], SettingsDialog.strings[101]));

        TitledBorder titledBorder = SwingStyles.createNamedBorder(SettingsDialog.strings[69],
                Color.GRAY, 2, new Font(SettingsDialog.strings[138], Font.BOLD, 14));
        bindingsPanel.setBorder(titledBorder);
    }

    protected void buildLanguageSelector() {
        languageBox = new StringPairComboBox();
        languageBox.addActionListener(languageListener());
        bindingsPanel.add(languageBox, SettingsDialog.strings[169]);
    }

    protected void buildLanguageLabel() {
        JLabel languageLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[39]));
        bindingsPanel.add(languageLabel, SettingsDialog.strings[189]);
    }

    protected ActionListener languageListener() {
        return e -> {
            if (!initialized) return;
            String name = languageBox.getSelectedKey();
            currentPath = name;
            Locale requested = new Locale.Builder().setLanguage(name).build();
            SwingLocalizedString.applyLocale(requested);
            UnitRegistry.setLocale(requested);
            JOptionPane.showMessageDialog(SettingsDialog.this,
                    SwingLocalizedString.getMessage(SettingsDialog.strings[112]),
                    SwingLocalizedString.getMessage(SettingsDialog.strings[33]), JOptionPane.INFORMATION_MESSAGE);
            markDirty();
            loadLanguage();
        };
    }

    protected void buildNavigation(String fontName) {
        buildNavigationLabel();
        buildNavigationList(fontName);
    }

    protected void buildNavigationList(String fontName) {
        navList = new JList<>(LookAndFeelManager.themeClassNames);
        navList.setFont(new Font(fontName, Font.PLAIN, 12));
        navList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        navList.setSelectedIndex(0);
        navList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        navListener = navigationListener();
        navList.addListSelectionListener(navListener);
        bindingsPanel.add(navList, SettingsDialog.strings[9]);
    }

    protected void buildNavigationLabel() {
        JLabel navLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[109]));
        bindingsPanel.add(navLabel, SettingsDialog.strings[175]);
    }

    protected ListSelectionListener navigationListener() {
        return e -> {
            if (e.getValueIsAdjusting()) return;
            if (!updating) dirty = true;
            if (navList.getSelectedIndex() != -1) {
                if (navIndex == navList.getSelectedIndex()) return;
                markDirty();
                navIndex = navList.getSelectedIndex();
                SwingUtilities.invokeLater(this::refreshLookAndFeel);
                return;
            }
            navList.setSelectedIndex(navIndex);
        };
    }

    /**
     * Adds the bottom button bar with the save (default) and close buttons.
     */
    private JButton buildButtonBar(String fontName) {
        JPanel bottom = new JPanel();
        bottom.setBorder(null);
        bottom.setBounds(0, 513, 589, 37);

        JButton applyButton = new JButton(SwingLocalizedString.getMessage(SettingsDialog.strings[51]));
        applyButton.setIcon(IconLoader.loadIcon(SettingsDialog.strings[50], SettingsDialog.strings[142], 24));
        applyButton.setFont(new Font(fontName, Font.BOLD, 11));
        applyButton.addActionListener(e -> closeDialog(true));

        JButton closeButton = new JButton(SwingLocalizedString.getMessage(SettingsDialog.strings[54]));
        closeButton.addActionListener(e -> requestClose());
        bottom.setLayout(new MigLayout("", SettingsDialog.strings[10], SettingsDialog.strings[73]));

        closeButton.setIcon(IconLoader.loadIcon(SettingsDialog.strings[75], SettingsDialog.strings[148], 24));
        closeButton.setActionCommand(SettingsDialog.strings[139]);
        bottom.add(closeButton, SettingsDialog.strings[76]);

        applyButton.setActionCommand(SettingsDialog.strings[103]);
        bottom.add(applyButton, SettingsDialog.strings[64]);
        getRootPane().setDefaultButton(applyButton);

        getContentPane().add(bottom, SettingsDialog.strings[125]);
        return applyButton;
    }

    private JPanel buildSystemTab() {
        JPanel technicalTab = new JPanel();

        TitledBorder processingBorder = new TitledBorder(UIManager.getBorder(SettingsDialog.strings[47]),
                SwingLocalizedString.getMessage(SettingsDialog.strings[4]),
                TitledBorder.LEADING, TitledBorder.TOP, null);
        technicalTab.setBorder(processingBorder);

        MigLayout layout = new MigLayoutConfig().setColumnSpec(SettingsDialog.strings[90]).setRowSpec(SettingsDialog.strings[16]).createLayout();

        technicalTab.setLayout(layout);

        JRadioButton serialCheck = new JRadioButton(SwingLocalizedString.getMessage(SettingsDialog.strings[28]));
        serialCheck.setSelected(true);
        technicalTab.add(serialCheck, SettingsDialog.strings[129]);

        JRadioButton async = new JRadioButton(SwingLocalizedString.getMessage(SettingsDialog.strings[181]));
        async.setEnabled(false);
        technicalTab.add(async, SettingsDialog.strings[19]);

        JLabel resourcesLabel = new JLabel(SwingLocalizedString.getMessage(SettingsDialog.strings[0]));
        technicalTab.add(resourcesLabel, SettingsDialog.strings[32]);

        JLabel mbLabel = new JLabel(SettingsDialog.strings[66]);
        technicalTab.add(mbLabel, SettingsDialog.strings[179]);

        JTextField processorsField = new JTextField();
        processorsField.setEnabled(false);
        processorsField.setText("");
        processorsField.setHorizontalAlignment(SwingConstants.RIGHT);
        processorsField.setColumns(10);
        technicalTab.add(processorsField, SettingsDialog.strings[187]);

        JLabel heapLabel = new JLabel(SettingsDialog.strings[35]);
        technicalTab.add(heapLabel, SettingsDialog.strings[161]);

        JTextField minHeapField = new JTextField();
        minHeapField.setEnabled(false);
        minHeapField.setText("");
        minHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
        minHeapField.setColumns(10);
        technicalTab.add(minHeapField, SettingsDialog.strings[20]);

        JLabel maxLabel = new JLabel(SettingsDialog.strings[157]);
        technicalTab.add(maxLabel, SettingsDialog.strings[132]);

        JTextField maxHeapField = new JTextField();
        maxHeapField.setEnabled(false);
        maxHeapField.setText("");
        maxHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
        maxHeapField.setColumns(10);
        technicalTab.add(maxHeapField, SettingsDialog.strings[27]);

        JCheckBox compressedOops = new JCheckBox(SwingLocalizedString.getMessage(SettingsDialog.strings[150]));
        compressedOops.setEnabled(false);
        technicalTab.add(compressedOops, SettingsDialog.strings[146]);

        PreferencesPanel mainBar = new PreferencesPanel();
        technicalTab.add(mainBar, SettingsDialog.strings[41]);
        return technicalTab;
    }

    public void onModeChanged(ActionEvent e) {
        if (modeRadioThree.isSelected()) {
            if (context.getMode() == 48) return;
            context.setMode(48);
        } else if (modeRadioOne.isSelected()) {
            if (context.getMode() == 16) return;
            context.setMode(16);
        } else {
            if (context.getMode() == 32) return;
            context.setMode(32);
        }
        AppConfig.applyMode(context.getMode());
        context.refreshTheme();
        context.refreshAll();
        String savedLnf = LookAndFeelManager.getThemeName();
        LookAndFeelManager.applyThemeByName(LookAndFeelManager.themeNames[8]);
        LookAndFeelManager.applyThemeByName(savedLnf);
        context.applyState();
        SwingUtilities.updateComponentTreeUI(context.getRootComponent());
        markDirty();
    }

    @Override
    public void dispose() {
        context.getEngine().removeObserver(this);
        super.dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            context.getEngine().addObserver(this);
        } else context.getEngine().removeObserver(this);
        super.setVisible(visible);
    }

    public void markDirty() {
        if (updating) return;
        dirty = true;
        if (applyButton != null) {
            applyButton.setEnabled(true);
        }
    }

    public void loadSettings() {
        updating = true;
        try {
            Projector3 projector = App.getCurrent().getProjector();
            try {
                dirty = false;
                sharedPathChanged = false;
                cachePathChanged = false;
                applyButton.setEnabled(false);
                if (savedPath.isEmpty()) {
                    savedPath = AppConfig.getFilePath();
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            currentPath = savedPath;
            dataPathField.setText(settings.resolveDataPath(projector));
            dataPathField.setToolTipText(dataPathField.getText());

            customPathCheckBox.setSelected(settings.isCustomPath());

            Path cachePathValue = settings.resolveSharedPath(projector);
            cachePathField.setText(cachePathValue.toString());
            cachePathField.setToolTipText(cachePathField.getText());

            Geometry2 document = SelectionManager.getActiveDocument();
            pathChooser.setPathFromString(document.getPathValue().toString());
            String sharingPath = settings.getSharingPath();
            if (sharingPath.isEmpty()) {
                sharingPath = settings.getDefaultDataDir();
            }
            sharingPathField.setText(sharingPath);
            sharingEnabledCheckBox.setSelected(false);
            sharingSecondCheckBox.setSelected(false);
        } catch (Exception e) {
            Log.Logs.error(Log.stackTrace(e));
        }
        loadFieldsFromSettings();
    }

    /**
     * Validates the fields and writes them to the settings; returns {@code false} on errors.
     */
    private boolean saveSettings() {
        try {
            try {
                if (!runValidators()) {
                    return false;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            String message = LocalizedString.format(SettingsDialog.strings[63], new Object[0]);
            String errors = "";
            File cacheDir = new File(dataPathField.getText());
            if (!cacheDir.exists()) {
                try {
                    cacheDir.mkdirs();
                } catch (Exception e) {
                    errors += "\n" + message + cacheDir.getAbsolutePath();
                    Log.Logs.error(errors);
                }
            }
            File cacheDir1 = new File(cachePathField.getText());
            if (!cacheDir1.exists()) {
                try {
                    cacheDir1.mkdirs();
                } catch (Exception e) {
                    errors += "\n" + message + cacheDir1.getAbsolutePath();
                    Log.Logs.error(errors);
                }
            }
            if (!cacheDir1.exists()) {
                try {
                    cacheDir1.mkdirs();
                } catch (Exception e) {
                    errors += "\n" + message + cacheDir1.getAbsolutePath();
                    Log.Logs.error(errors);
                }
            }
            try {
                settings.setDataPath(dataPathField.getText());
                settings.setCustomPathFlag(String.valueOf(customPathCheckBox.isSelected()));
                if (!settings.isDataDirLocked()) {
                    settings.setDataDir(cachePathField.getText());
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (!sharedPathField.getText().equalsIgnoreCase(settings.getSharedPath().toString())) {
                cacheDir = new File(sharedPathField.getText());
                if (!cacheDir.exists()) {
                    try {
                        cacheDir.mkdirs();
                        settings.setSharedPath(sharedPathField.getText());
                    } catch (Exception e) {
                        errors += "\n" + message + "\n" + cacheDir.getAbsolutePath();
                        Log.Logs.error(errors);
                    }
                } else {
                    try {
                        settings.setSharedPath(sharedPathField.getText());
                    } catch (Exception e) {
                        throw unwrap(e);
                    }
                }
            }

            try {
                settings.setSharingEnabledFlag(String.valueOf(cacheCheckBox.isSelected()));
                if (!settings.isSharingPathLocked()) {
                    settings.setSharingPath(sharingPathField.getText());
                }
            } catch (Exception e) {
                throw unwrap(e);
            }

            if (!sharedUrlField.getText().equalsIgnoreCase(settings.getCachePath().toString())) {
                cacheDir = new File(sharedUrlField.getText());
                if (!cacheDir.exists()) {
                    errors += "\n" + LocalizedString.format(SettingsDialog.strings[166], new Object[0]) + "\n" + cacheDir.getAbsolutePath();
                    Log.Logs.error(errors);
                } else {
                    try {
                        settings.setCachePath(sharedUrlField.getText());
                    } catch (Exception e) {
                        throw unwrap(e);
                    }
                }
            }

            AppContext3 engine = getContext().getEngine();
            try {
                engine.setSharingEnabled(sharingEnabledCheckBox.isSelected());
                engine.setSharingSecond(sharingSecondCheckBox.isSelected());
                savedPath = AppConfig.getFilePath();
                if (!errors.isEmpty()) {
                    JOptionPane.showMessageDialog(this, errors, SettingsDialog.strings[182], JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }

            return true;
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
    }

    /**
     * Optionally saves the settings, then closes the dialog.
     */
    private void closeDialog(boolean doSave) {
        if (doSave) {
            if (!saveSettings()) {
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                return;
            }
            if (!currentPath.equals(this.savedPath)) {
                AppConfig.setCurrentPath(currentPath);
            }
            if (defaultName != null) {
                settings.setLanguage(defaultName);
            }
            AppConfig.getLogSettings().setVerbose(verboseLogging);
            Settings.setSmoothness(SmoothPanTool.getMode());
            Settings.setMode((int) SmoothPanTool.getZoomLevel());
            Settings.setZoomFactor(CameraKeyBinding.getZoomFactor());
            Settings.setViewMode(context.viewMode);
            Settings.setViewOption(context.viewOption);
            Settings.setViewFlag(context.viewFlag);
            Settings.setViewStyle(context.viewStyle);
            Settings.setViewLevel(context.viewLevel);
            Projector3 projector = App.getCurrent().getProjector();
            File cacheDir = settings.getCachePath().toFile();
            AppContext4 appContext = AppContext4.getCurrent();
            syncService = null;
            if (appContext != null) {
                syncService = appContext.getSyncService();
            }
            if (syncService != null) {
                if (syncService.register3(cacheDir) == AddResult.SUCCESS) {
                    syncService.cancelPath(cachePath);
                }
            }
            settings.commit();
            settings.apply(projector);
        } else {
            context.commit();
            loadSettings();
        }
        dirty = false;
        dispose();
    }

    final void requestClose() {
        int response = 1;
        if (dirty) {
            String message = SwingLocalizedString.getMessage(SettingsDialog.strings[137]);
            String title = SwingLocalizedString.getMessage(SettingsDialog.strings[185]);
            response = JOptionPane.showConfirmDialog(SettingsDialog.this, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
        }
        switch (response) {
            case JOptionPane.CANCEL_OPTION -> {
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                return;
            }
            case JOptionPane.NO_OPTION -> {
                closeDialog(false);
                return;
            }
            case JOptionPane.YES_OPTION -> {
                closeDialog(true);
                return;
            }
            default -> {
                return;
            }
        }
    }

    public void refreshLookAndFeel() {
        try {
            LookAndFeelManager.applyThemeByName(LookAndFeelManager.themeNames[8]);
            LookAndFeelManager.applyThemeByIndex(navIndex);

            defaultName = LookAndFeelManager.getThemeName();
            context.refreshTheme();
            context.refreshAll();
            context.applyState();
            SwingUtilities.updateComponentTreeUI(context.getRootComponent());
            for (Window window : Window.getWindows()) {
                if (window.isDisplayable()) {
                    SwingUtilities.updateComponentTreeUI(window);
                }
            }
            pack();
            markDirty();
        } catch (Exception e) {
            Log.Logs.debug(Log.stackTrace(e));
        }
    }

    public void scrollToLeadSelection(JList<?> list) {
        int lead = list.getLeadSelectionIndex();
        Rectangle r = list.getCellBounds(lead, lead);
        if (r != null) list.scrollRectToVisible(r);
    }

    @Override
    public void dataChanged(DataEvent e) {
        dirty = true;
        refreshState();
    }

    /**
     * Fills the fields from the settings.
     */
    private void loadFieldsFromSettings() {
        setTitle(SwingLocalizedString.getMessage(SettingsDialog.strings[92]));
        infoLabel.setText(SwingLocalizedString.getMessage(SettingsDialog.strings[168]));
        Projector3 projector = App.getCurrent().getProjector();
        dataDirField.setText(settings.getDefaultDataDir());
        readOnlyPathField.setText(settings.describeDataPath(projector, false).toString());
        dataPathField.setText(settings.resolveDataPath(projector));
        customPathCheckBox.setSelected(settings.isCustomPath());
        cachePathField.setText(settings.resolveSharedPath(projector).toString());
        cachePathField.setEnabled(!settings.isDataDirLocked());
        sharedPathField.setText(settings.getSharedPath().toString());
        sharedPathField.setEnabled(!settings.isSharedPathLocked());
        sharedPathField.setToolTipText(sharedPathField.getText());
        // Sharing path & enabled
        cacheCheckBox.setSelected(settings.isSharingEnabled());
        sharingPathField.setText(settings.getSharingPath());
        sharingPathField.setEnabled(!settings.isSharingPathLocked());

        sharedUrlField.setText(settings.getCachePath().toString());
        sharedUrlField.setEnabled(!settings.isCachePathLocked());
        sharedUrlField.setToolTipText(sharedUrlField.getText());
        updating = false;
        refreshState();
    }

    private void loadLanguage() {
        updating = true;
        String isoLanguage = SwingLocalizedString.getCurrentLocale().getLanguage();
        if (isoLanguage.equals("")) isoLanguage = SettingsDialog.strings[134];
        languageBox.selectByName(isoLanguage);
        refreshState();
        updating = false;
    }

    public void present() {
        setVisible(true);
        toFront();
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        return true;
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[190];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '#';
        int position = -1;
        int key = 80;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0005';
            position = -1;
            key = 117;
            secondPart = true;
        }
        strings = decoded;
        selectedTab = 0;
    }

}
