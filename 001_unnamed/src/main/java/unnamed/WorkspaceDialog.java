/*
 * Shows a modal Swing dialog where the user picks a project store location, a project name, a UI
 * language and whether output goes to an absolute or a relative path, and on OK writes these into
 * AppConfig and ModelCatalog. The constructor builds the header, status/combo, location and button
 * panels in that order, then turns on updatesEnabled, runs the first validation and shows the
 * dialog, which blocks because it is application modal. Any path change, from the combo, a drop or
 * a file chooser, goes through selectPath, then updateButtons, which chains status, field, name
 * and control checks to decide whether OK is enabled. finish persists the choices, and callers
 * read accepted, getSelectedStore and getSelectedName after setVisible returns. The strings table
 * used throughout is filled by the static initializer at the end.
 */
package unnamed;

import annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * DataEventListener is implemented only by an empty dataChanged, so data events never change the
 * dialog; every state change comes from the Swing listeners registered during construction.
 */
public class WorkspaceDialog extends JDialog implements DataEventListener {

    /**
     * Taken from a fixed entry of strings once the static initializer has built the table; many
     * icons are loaded from this folder.
     */
    private static final String iconFolder;
    /**
     * Taken from a fixed entry of strings at the end of the static initializer and used for most
     * fonts in the dialog.
     */
    private static final String fontName;
    private static final long serialVersionUID = 1L;
    /**
     * Holds all 120 literal texts the dialog uses, such as layout constraints, message keys, icon
     * names and fonts, addressed by fixed index throughout the class.
     */
    private static final String[] strings;

    /**
     * Returns the profile given to the constructor in read-only mode, or the one last opened by
     * selectPath or selectFile; Cancel resets it to null.
     */
    public SurveyProfile getSelectedStore() {

        return selectedFile;

    }

    /**
     * Filled with the sanitized name by validateName and overwritten with the trimmed field text
     * in finish; Cancel resets it to the empty string.
     */
    public String getSelectedName() {

        return selectedName;

    }

    /**
     * A random id created once in the constructor before the dialog is shown; nothing else in the
     * class reassigns it.
     */
    public UUID getSessionId() {

        return sessionId;

    }

    private final AppConfig settings;
    private final ModelCatalog model;
    /**
     * In read-only mode this is the profile passed in; in editable mode it stays null until a path
     * is selected.
     */
    private SurveyProfile selectedFile = null;
    private String selectedName = "";
    private String statusText = "";
    /**
     * Directory chosen with the browse button or restored from a known catalog entry's tag; when
     * blank, getEffectivePathText falls back to the settings default.
     */
    private String customPath;
    /**
     * Set true only at the end of a successful finish; the caller checks it after the modal dialog
     * closes to tell OK from Cancel or Escape.
     */
    public boolean accepted = false;
    private UUID sessionId = null;
    /**
     * Guards the update methods and the language and combo listeners; it is false while components
     * are still being built and briefly while selectPath reorders the combo, so events fired in
     * those windows do nothing.
     */
    private boolean updatesEnabled = false;
    private final JPanel mainPanel = new JPanel();
    private JButton okButton;
    private JButton cancelButton;
    private JComboBox<Project2> locationCombo;
    private JTextField nameField;
    private JTextField absoluteField;
    private JTextField relativeField;
    private JRadioButton absoluteRadio;
    private JRadioButton relativeRadio;
    private JLabel statusLabel;
    private JLabel statusIcon;
    private JLabel pathIcon;
    private JLabel absoluteIcon;
    private JLabel relativeIcon;
    private JLabel infoIcon;
    private JLabel nameIcon;
    private JLabel nameLabel;
    private JButton browseButton;
    private StringPairComboBox languageSelector;
    /**
     * localeCode is the language detected by updateLanguage; pendingLocale is the one finish
     * saves, replaced whenever the user picks another language.
     */
    private String localeCode = "";
    public String pendingLocale = "";
    ActionListener escListener;
    private final ButtonGroup radioGroup;
    private JPanel absolutePanel;
    private JPanel relativePanel;
    private JPanel comboPanel;
    private JLabel versionLabel;
    private JButton browseFileButton;
    private JButton openFileButton;
    /**
     * True when no profile was passed in, which enables the combo, drop targets and file buttons;
     * false locks the dialog to the given profile.
     */
    private boolean editable;
    private boolean advanced;

    /**
     * Builds and shows the dialog; because it is modal, this constructor only returns after the
     * dialog is hidden by OK, Cancel or Escape.
     */
    public WorkspaceDialog(AppConfig root, ModelCatalog projectModel, SurveyProfile profile) {
        // Starts toolkit modal with no owner; the modality is switched to application modal
        // further down, before the dialog becomes visible.
        super(null, ModalityType.TOOLKIT_MODAL);

        // Escape only hides the dialog; unlike Cancel it does not clear selectedFile or
        // selectedName, and accepted keeps its current value.
        this.escListener = event -> {
            this.setVisible(false);
        };

        radioGroup = new ButtonGroup();

        settings = root;
        model = projectModel;
        advanced = Settings.get(Settings::isAdvancedMode, false);

        // A supplied profile puts the dialog into read-only mode around that single profile.
        if (profile != null) {
            selectedFile = profile;
            editable = false;
        } else {
            editable = true;
        }

        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(escListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.setResizable(false);

        Toolkit kit = Toolkit.getDefaultToolkit();

        String icon = strings[44];

        if (advanced) {

            icon = strings[119];

        }

        super.setIconImage(kit.getImage(ResourceLocator2.getBasedResourceUrl(icon)));

        // The status line uses the application's current projector if there is one, else the first
        // sorted catalog entry, else a localized message.
        if (editable) {
            List<Project2> entries = model.sortedModels();
            Projector3 lastVisited = App.getInstance().getProjector();

            if (lastVisited != null) {

                statusText = lastVisited.getTitle() + strings[105] + lastVisited.getSubtitle();

            } else if (!CollectionUtil.isEmpty(entries)) {
                Project2 fallback = entries.get(0);
                statusText = fallback.getTitle() + strings[23] + fallback.getSubtitle();

            } else {
                statusText = SwingLocalizedString.getMessage(strings[34]);

            }
        } else {
            // In read-only mode the status always describes the supplied profile.
            statusText = selectedFile.getTitle() + strings[23] + selectedFile.getSubtitle();
        }

        // Assigned before any panel is built, so the id exists for the whole life of the dialog.
        sessionId = UUID.randomUUID();

        this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        var title = SwingLocalizedString.getMessage(strings[advanced ? 118 : 68]);
        super.setTitle(title);
        // Size is fixed and then centred on screen; for a 1920x1080 screen, x = (1920 - 747) / 2 =
        // 586 and y = (1080 - 439) / 2 = 320 by integer division.
        this.setBounds(100, 100, 747, 439);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screenSize.width - getWidth()) / 2;
        int y = (screenSize.height - getHeight()) / 2;
        this.setLocation(x, y);
        this.getContentPane().setLayout(new BorderLayout());
        int pad = 5;
        mainPanel.setBorder(new EmptyBorder(pad, pad, pad, pad));
        this.getContentPane().add(mainPanel, strings[46]);
        mainPanel.setLayout(new MigLayout("", strings[49], strings[26]));
        // Order matters: the status panel builds the combo, the location panel creates the name
        // field, language selector and radios, and the buttons come last; updateLanguage and the
        // update methods use all of them.
        buildHeaderPanel();
        buildStatusPanel();
        buildLocationPanel();
        buildButtons();
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Enabled only now because events fired during building, such as the combo's first
        // selection, would otherwise reach update code before okButton and the path fields exist.
        updatesEnabled = true;
        // Applies the settings' path mode and the name lock first, since the validation run by
        // updateLanguage reads the radio state.
        updateVisibility();
        // updateLanguage ends with updateButtons, so this is also the first full validation that
        // decides whether OK starts enabled.
        updateLanguage();
        // Aligns the language selector with the code that updateLanguage just derived from the
        // dialog's locale.
        languageSelector.selectByName(localeCode);
        // Blocks here until the dialog is hidden, because the dialog is modal.
        setVisible(true);
    }

    /**
     * Opens the dialog in editable mode, with no preselected profile.
     */
    public WorkspaceDialog(AppConfig root, ModelCatalog projectModel) {

        this(root, projectModel, null);

    }

    /**
     * Lays out the logo, a version label whose text updateLanguage fills in later, and a small
     * label showing build version and date with the configuration text as tooltip.
     */
    private void buildHeaderPanel() {

        JPanel headerPanel = new JPanel();
        mainPanel.add(headerPanel, strings[41]);
        String headerLayoutConstraints = SwingLocalizedString.getMessage(strings[6]);
        String headerRowConstraints = strings[97];
        String headerColumnConstraints = strings[95];
        headerPanel.setLayout(new MigLayout(headerLayoutConstraints, headerRowConstraints, headerColumnConstraints));
        JLabel logoLabel = new JLabel("");
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Icon logoIcon = ResourceLocator2.getThemeLogoIcon(true);
        logoLabel.setIcon(logoIcon);
        String logoConstraints = strings[101];
        headerPanel.add(logoLabel, logoConstraints);
        versionLabel = new JLabel("");
        versionLabel.setFont(new Font(strings[104], Font.ITALIC, 9));
        versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        headerPanel.add(versionLabel, strings[14]);
        nameIcon = new JLabel("");
        // nameIcon here holds the build version and build date as text, not an icon.
        nameIcon.setText(strings[112] + BuildInfo.getVersionLabel() + " " + BuildInfo.getBuildDate() + " ");
        nameIcon.setToolTipText(SwingLocalizedString.getMessage(strings[57]) + settings.getConfigText(true));
        nameIcon.setFont(new Font(fontName, Font.ITALIC, 9));
        nameIcon.setHorizontalAlignment(SwingConstants.RIGHT);
        headerPanel.add(nameIcon, strings[67]);

    }

    /**
     * Builds the top row: help icon, status text, the location combo, the browse-file button and,
     * in advanced mode only, an open-file button.
     */
    private void buildStatusPanel() {

        comboPanel = new JPanel();
        mainPanel.add(comboPanel, strings[71]);
        String comboLayoutConstraints = "";
        String comboRowConstraints = strings[72];
        String comboColumnConstraints = strings[9];
        comboPanel.setLayout(new MigLayout(comboLayoutConstraints, comboRowConstraints, comboColumnConstraints));
        infoIcon = new JLabel("");
        String infoConstraints = strings[88];
        comboPanel.add(infoIcon, infoConstraints);
        // Clicking the info icon is handled by HelpKeyMouseListener, which receives this dialog.
        infoIcon.addMouseListener(new HelpKeyMouseListener(this));
        infoIcon.setIcon(IconLoader.loadIcon(iconFolder, strings[52], 16));
        String statusLabelText = strings[17] + statusText;
        statusLabel = new JLabel(statusLabelText);
        String statusConstraints = strings[84];
        comboPanel.add(statusLabel, statusConstraints);
        statusLabel.setAlignmentX(4.0F);
        statusLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        statusLabel.setFont(new Font(fontName, Font.BOLD, 12));
        statusIcon = new JLabel("");
        String statusIconConstraints = strings[2];
        comboPanel.add(statusIcon, statusIconConstraints);
        statusIcon.setIcon(IconLoader.loadIcon(iconFolder, strings[55], 12));
        // Creates the combo between the status icon and the browse button, so it takes that place
        // in the panel's layout order.
        buildComboBox();
        browseFileButton = new JButton("", IconLoader.loadIcon(iconFolder, strings[45], 16));
        String browseFileLabelText = strings[18];
        ActionListener browseFileAction = event -> {
            browseDirectory();
        };
        browseFileButton.addActionListener(browseFileAction);
        comboPanel.add(browseFileButton, browseFileLabelText);
        // In read-only mode the browse button stays visible but disabled.
        browseFileButton.setEnabled(editable);

        // Outside advanced mode openFileButton stays null; updateLanguage checks for that before
        // setting its tooltip.
        if (!advanced) {

            return;

        }

        openFileButton = new JButton("", IconLoader.loadIcon(iconFolder, strings[5], 16));
        String openFileLabelText = strings[3];
        ActionListener openFileAction = event -> {
            // openFileChooser returns false both when the user cancels and when the chosen file
            // does not load as a SurveyProfile, so either case shows the error dialog.
            if (!openFileChooser()) {
                showError();
            }
        };
        openFileButton.addActionListener(openFileAction);
        openFileButton.setEnabled(editable);

        // The button is created and wired in advanced mode even when this feature flag is off;
        // only adding it to the panel depends on the flag.
        if (FeatureFlags2.MSCREATOR.isEnabled()) {

            comboPanel.add(openFileButton, openFileLabelText);

        }

    }

    /**
     * Logs the localized message and also shows it to the user in a modal error box.
     */
    private void showError() {
        String message = SwingLocalizedString.getMessage(strings[31]);
        Log.Logs.error(message);
        JOptionPane.showMessageDialog(this, message, strings[15], JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Builds the lower area: name row, language selector, and two panels for the absolute and
     * relative targets, each with a radio, a status icon and a read-only path field, plus a browse
     * button on the relative side.
     */
    private void buildLocationPanel() {

        JPanel locationPanel = new JPanel();
        locationPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        mainPanel.add(locationPanel, strings[63]);
        String locationLayoutConstraints = "";
        String locationRowConstraints = strings[42];
        String locationColumnConstraints = strings[58];
        locationPanel.setLayout(new MigLayout(locationLayoutConstraints, locationRowConstraints, locationColumnConstraints));
        buildNameField(locationPanel);
        buildDirectoryChooser(locationPanel);
        absolutePanel = new JPanel();
        String absolutePanelConstraints = strings[92];
        locationPanel.add(absolutePanel, absolutePanelConstraints);
        String absolutePanelLayoutConstraints = strings[60];
        String absolutePanelRowConstraints = strings[82];
        String absolutePanelColumnConstraints = strings[1];
        absolutePanel.setLayout(new MigLayout(absolutePanelLayoutConstraints, absolutePanelRowConstraints, absolutePanelColumnConstraints));
        absoluteRadio = new JRadioButton(SwingLocalizedString.getMessage(strings[87]));
        String absRadioConstraints = strings[89];
        absolutePanel.add(absoluteRadio, absRadioConstraints);
        radioGroup.add(absoluteRadio);
        // Choosing absolute enables its field and rechecks the controls with true, so the name is
        // not re-validated on this path.
        ActionListener pathListener = (ActionEvent event) -> {
            this.absoluteField.setEnabled(this.absoluteRadio.isSelected());
            this.updateControls(true);
        };
        absoluteRadio.addActionListener(pathListener);
        absoluteRadio.setFont(new Font(strings[13], Font.ITALIC, 11));
        absoluteRadio.setVerticalAlignment(SwingConstants.TOP);
        // Replaces the label given to the constructor; updateLanguage later sets it again.
        absoluteRadio.setText(SwingLocalizedString.getMessage(strings[59]));
        absoluteIcon = new JLabel("");
        String absIconConstraints = strings[65];
        absolutePanel.add(absoluteIcon, absIconConstraints);
        absoluteIcon.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
        absoluteField = new JTextField("");
        styleReadOnlyField(absoluteField, strings[51]);
        String absFieldConstraints = strings[110];
        absolutePanel.add(absoluteField, absFieldConstraints);
        relativePanel = new JPanel();
        String relativePanelConstraints = strings[96];
        locationPanel.add(relativePanel, relativePanelConstraints);
        String relativePnlLayoutConstraints = strings[28];
        String relativePnlRowConstraints = strings[48];
        String relativePnlColumnConstraints = strings[10];
        relativePanel.setLayout(new MigLayout(relativePnlLayoutConstraints, relativePnlRowConstraints, relativePnlColumnConstraints));
        relativeRadio = new JRadioButton(SwingLocalizedString.getMessage(strings[56]));
        String relRadioConstraints = strings[16];
        relativePanel.add(relativeRadio, relRadioConstraints);
        // Mirrors the absolute listener for the relative side.
        ActionListener relativeListener = (ActionEvent event) -> {
            this.relativeField.setEnabled(this.relativeRadio.isSelected());
            this.updateControls(true);
        };

        relativeRadio.addActionListener(relativeListener);
        // Relative is the default mode; it is selected before joining radioGroup, and the group
        // adopts an already selected button as its selection.
        relativeRadio.setSelected(true);
        radioGroup.add(relativeRadio);
        relativeRadio.setFont(new Font(strings[13], Font.ITALIC, 11));
        relativeRadio.setVerticalAlignment(SwingConstants.TOP);
        relativeIcon = new JLabel("");
        relativeIcon.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
        String relIconConstraints = strings[2];
        relativePanel.add(relativeIcon, relIconConstraints);
        relativeField = new JTextField("");
        styleReadOnlyField(relativeField, strings[25]);
        String relFieldConstraints = strings[33];
        relativePanel.add(relativeField, relFieldConstraints);
        browseButton = new JButton("");
        browseButton.setIcon(IconLoader.loadIcon(strings[85], strings[12], 16));
        String browseBtnConstraints = strings[73];
        relativePanel.add(browseButton, browseBtnConstraints);
        browseButton.setToolTipText(SwingLocalizedString.getMessage(strings[20]));
        // The browse button only changes the relative target directory.
        ActionListener browseButtonListener = (ActionEvent event) -> {
            this.chooseDirectory();
        };

        browseButton.addActionListener(browseButtonListener);
        pathIcon = new JLabel("");
        pathIcon.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
        String pathIconConstraints = strings[74];
        locationPanel.add(pathIcon, pathIconConstraints);

    }

    /**
     * Lets the user pick a directory for the relative target, starting from the path currently
     * shown in the relative field.
     */
    private void chooseDirectory() {

        String path = relativeField.getText();
        File baseDir = new File(path);

        PathChooser chooser = new PathChooser(baseDir);
        chooser.setDialogTitle(SwingLocalizedString.getMessage(strings[76]));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        int result = chooser.showOpenDialog(WorkspaceDialog.this);

        File dir = null;

        if (result == JFileChooser.APPROVE_OPTION) {

            dir = chooser.getSelectedFile();

        }

        // A cancelled chooser leaves customPath and the fields unchanged.
        if (dir != null) {

            customPath = dir.getAbsolutePath();

        } else {

            return;

        }

        // The new customPath now feeds getEffectivePathText, so the relative field is recomputed
        // before the controls are rechecked.
        refreshFields();
        updateControls(true);

    }

    /**
     * Creates the project name field; typed keys are handled by RefreshOnKeyListener, which
     * receives this dialog.
     */
    private void buildNameField(JPanel locationPanel) {

        nameField = new JTextField("");
        nameField.setHorizontalAlignment(SwingConstants.CENTER);
        nameField.setToolTipText(SwingLocalizedString.getMessage(strings[115]));
        RefreshOnKeyListener listener = new RefreshOnKeyListener(this);
        nameField.addKeyListener(listener);
        nameLabel = new JLabel(SwingLocalizedString.getMessage(strings[117]));
        nameLabel.setFont(new Font(strings[13], Font.BOLD, 12));
        String nameLabelConstraints = strings[70];
        locationPanel.add(nameLabel, nameLabelConstraints);
        String projectNamePrefix = model.getShortName();
        String defaultName = settings.getProjectName();
        // The catalog's short name wins; only when it is blank does the settings' project name
        // fill the field.
        if (CollectionUtil.isBlank(projectNamePrefix)) {
            nameField.setText(defaultName);
        } else {
            nameField.setText(projectNamePrefix);
        }
        nameField.setFont(new Font(fontName, Font.BOLD, 14));
        nameField.setColumns(10);
        String nameFieldConstraints = strings[30];
        locationPanel.add(nameField, nameFieldConstraints);

    }

    /**
     * Creates the language selector; picking a language applies the locale to the localized
     * strings and to UnitRegistry, then relabels the dialog.
     */
    private void buildDirectoryChooser(JPanel locationPanel) {

        languageSelector = new StringPairComboBox();
        languageSelector.setVisible(true);
        ActionListener languageListener = (ActionEvent event) -> {
            // Ignores selection events while updates are off, including any fired while the
            // selector is being set up.
            if (updatesEnabled) {
                this.pendingLocale = languageSelector.getSelectedKey();
                Locale l = new Locale(pendingLocale);
                SwingLocalizedString.applyLocale(l);
                UnitRegistry.setLocale(l);
                updateLanguage();
            }
        };

        languageSelector.addActionListener(languageListener);
        locationPanel.add(languageSelector, strings[29]);

    }

    /**
     * Makes a text field look like a borderless, transparent, read-only label, with a localized
     * tooltip.
     */
    private void styleReadOnlyField(JTextField field, String tooltipKey) {
        field.setEditable(false);
        field.setBorder(null);
        field.setBackground(null);
        field.setOpaque(false);
        field.setFont(new Font(fontName, Font.PLAIN, 11));
        field.setColumns(10);
        field.setToolTipText(SwingLocalizedString.getMessage(tooltipKey));
    }

    /**
     * Adds Cancel and OK below the main panel; OK starts disabled and only the validation chain
     * enables it.
     */
    private void buildButtons() {

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        String buttonPanelConstraints = strings[78];
        getContentPane().add(buttonPanel, buttonPanelConstraints);
        cancelButton = new JButton(SwingLocalizedString.getMessage(strings[93]), IconLoader.loadIcon(strings[85], strings[94], 12));
        // Cancel clears the results and marks the dialog as not accepted before disposing it, so
        // callers see a null store and an empty name.
        ActionListener cancelListener = (ActionEvent event) -> {
            selectedName = "";
            selectedFile = null;
            accepted = false;
            setVisible(false);
            dispose();
        };

        cancelButton.addActionListener(cancelListener);
        cancelButton.setFont(new Font(fontName, Font.PLAIN, 14));
        cancelButton.setActionCommand(strings[27]);
        buttonPanel.add(cancelButton);
        // This label is temporary: updateLanguage and updateIcon both replace okButton's text.
        String buttonName = advanced ? SwingLocalizedString.getMessage(strings[99]) : SwingLocalizedString.getMessage(strings[103]);
        okButton = new JButton(buttonName, IconLoader.loadIcon(strings[85], strings[55], 12));
        ActionListener okListener = (ActionEvent event) -> {
            this.finish();
        };
        okButton.addActionListener(okListener);
        okButton.setFont(new Font(fontName, Font.BOLD, 14));
        okButton.setEnabled(false);
        okButton.setActionCommand(strings[61]);
        buttonPanel.add(okButton);
        // As the default button, Enter triggers finish, but only while OK is enabled.
        getRootPane().setDefaultButton(okButton);

    }

    /**
     * An editable combo lets the user type a path directly; in read-only mode it is both locked
     * and disabled.
     */
    private void buildComboBox() {

        locationCombo = new JComboBox();
        locationCombo.setEditable(editable);
        locationCombo.setEnabled(editable);
        comboPanel.add(locationCombo, strings[114]);
        populateCombo();

    }

    /**
     * Fills the combo from the catalog in editable mode, or with the single entry for the supplied
     * profile in read-only mode, then selects the first item.
     */
    private void populateCombo() {

        Vector<Project2> entries = new Vector();

        if (editable) {
            locationCombo.setRenderer(new BasicComboBoxRenderer());
            locationCombo.setEditor(new ItemComboEditor());
            // Every combo action, whether typed, chosen or set by code, reruns the full validation
            // in updateButtons.
            ActionListener comboListener = (ActionEvent event) -> {
                updateButtons();
            };

            locationCombo.addActionListener(comboListener);
            // Dropping a path onto the panel or the combo selects it the same way a typed path
            // would.
            new FileDropper(comboPanel, (PathDropListener) (String path) -> this.selectPathText(path));
            new FileDropper(locationCombo, (PathDropListener) (String path) -> this.selectPathText(path));
            java.util.List<Project2> storedPaths = model.sortedModels();

            if (storedPaths != null) {

                for (Project2 location : storedPaths) {

                    entries.add(location);

                }

            }
        } else {

            // In read-only mode the catalog creates an entry for the given profile if none exists
            // yet.
            Project2 current = model.getOrCreateModel(settings.getName(), selectedFile);
            if (current != null) {

                entries.add(current);
            }

        }

        // This local model shadows the ModelCatalog field of the same name for the rest of the
        // method.
        DefaultComboBoxModel model = new DefaultComboBoxModel(entries);
        locationCombo.setModel(model);

        // Selecting index 0 fires the combo's action listener; during construction updatesEnabled
        // is still false, so that event does nothing.
        if (!entries.isEmpty()) {

            locationCombo.setSelectedIndex(0);

        }

    }

    /**
     * Ignores blank text, such as an empty drop, before turning it into a Path.
     */
    private void selectPathText(String requestedpath) {

        if (CollectionUtil.isBlank(requestedpath))
            return;

        selectPath(Paths.get(requestedpath));

    }

    /**
     * Opens the profile at path, makes sure the catalog has an entry for it, and moves that entry
     * to the top of the combo as the selection.
     */
    private void selectPath(Path path) {

        selectedFile = SurveyProfile.open(path, false);
        // Checked before getOrCreateModel, because after that call the entry always exists and a
        // newly created one could not be told apart.
        boolean modelMissing = model.findModel(settings.getName(), selectedFile) == null;
        Project2 entry = model.getOrCreateModel(settings.getName(), selectedFile);
        entry.setRoot(selectedFile.getRootPath());

        // A known entry restores its saved directory tag and absolute/relative choice; a new entry
        // keeps the dialog's current choice.
        if (!modelMissing) {

            customPath = entry.getTag();
            absoluteRadio.setSelected(entry.isEnabled());
            relativeRadio.setSelected(!entry.isEnabled());

        }

        // Removing and reinserting items fires combo events; with updates off those events skip
        // updateButtons while the combo is briefly inconsistent.
        updatesEnabled = false;

        try {
            // Removing before inserting keeps a single copy of the entry, now at index 0.
            locationCombo.removeItem(entry);
            locationCombo.insertItemAt(entry, 0);
        } finally {
            // Restored in finally so an exception from the combo cannot leave every update method
            // disabled.
            updatesEnabled = true;
        }

        // Runs with updates on again, so the action listener revalidates the dialog for the new
        // entry.
        locationCombo.setSelectedIndex(0);

    }

    /**
     * Asks for a single file starting at the current path and accepts it only if Geometry2 can
     * load it as a SurveyProfile; the store file next to it is then selected.
     */
    private boolean openFileChooser() {

        Path targetLocation = getChosenPath();
        File seedFile = targetLocation.toFile();
        File chosen;

        chosen = FileDialogs.openSelection(DialogMode.OPEN_ONE, seedFile, new LocalizedString(strings[37]));

        if (chosen == null) {

            return false;

        }

        if (Geometry2.load(chosen.toPath(), SurveyProfile.class, SurveyProfile.baseDirectory) != null) {

            File selected = Config.findStoreFile(chosen, false);
            selectFile(selected);

            return true;
        }

        return false;

    }

    /**
     * Opens the chosen store file, shows its parent directory in the combo, and selects that
     * directory so the catalog entry and fields follow it.
     */
    private void selectFile(File chosen) {

        if (chosen == null)
            return;

        selectedFile = SurveyProfile.open(chosen.toPath(), true);
        Path dir = chosen.toPath().getParent();

        locationCombo.getEditor().setItem(dir.toString());
        // selectPath reopens selectedFile from the directory, so ensureArchive below runs on that
        // profile, not on the one opened just above.
        selectPath(dir);
        selectedFile.ensureArchive();
        this.refreshFields();

    }

    /**
     * Opens a single-file chooser with one extension filter; a chosen directory is resolved to the
     * store file inside it.
     */
    private boolean browseDirectory() {

        Path targetLocation = getChosenPath();
        java.util.List<javafx.stage.FileChooser.ExtensionFilter> filters = new ArrayList();
        ExtensionFilter filter = new ExtensionFilter(SwingLocalizedString.getMessage(strings[39]), strings[116]);
        filters.add(filter);

        FileSelection selection = FileDialogs.showDialog(DialogMode.OPEN_ONE, targetLocation.toFile(), "", filters,
                null, new LocalizedString(strings[53]));

        if (!selection.hasFile()) {

            return false;

        }

        File chosen = selection.getFirstFile();

        if (chosen.isDirectory()) {

            // findStoreFile can give null here; selectFile then returns without changing anything,
            // though this method still returns true.
            chosen = Config.findStoreFile(chosen, false);

        }

        selectFile(chosen);

        return true;

    }

    /**
     * True only for a non-empty path that is an existing directory in which Config.findStoreFile
     * locates an existing store file.
     */
    private boolean isProjectDirectory(Path path) {

        if (!CollectionUtil.isEmptyPath(path)) {

            File directory = path.toFile();
            if (directory.isDirectory()) {
                File storeFile = Config.findStoreFile(directory, false);
                if (storeFile != null && storeFile.exists()) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Selects the current path only when it is a project directory, and reports whether that
     * worked; updateButtons uses the result as the path-valid flag.
     */
    private boolean applyPathSelection() {

        Path chosenPath = getChosenPath();

        if (isProjectDirectory(chosenPath)) {

            selectPath(chosenPath);
            selectedFile.ensureArchive();
            refreshFields();

            return true;
        }

        return false;

    }

    /**
     * Prefers the text in the combo editor, then the selected entry's root, and finally
     * FileUtils2.EMPTY_PATH, so callers never receive null from this branch chain.
     */
    @NonNull
    private Path getChosenPath() {

        Project2 selectedEntry = getSelectedEntry();
        Path location = Paths.get(locationCombo.getEditor().getItem()
                .toString());

        if (!CollectionUtil.isEmptyPath(location)) {

            return location;

        }

        if (selectedEntry != null) {

            return selectedEntry.getRoot2();

        } else {

            return FileUtils2.EMPTY_PATH;
        }

    }

    /**
     * Returns the selected combo item only when it is a Project2; text typed into the editor
     * yields null.
     */
    private Project2 getSelectedEntry() {

        Project2 selectedEntry = null;
        Object selectedItem = locationCombo
                .getSelectedItem();

        if (selectedItem instanceof Project2) {

            selectedEntry = (Project2) selectedItem;
        }

        return selectedEntry;

    }

    /**
     * Shows either the selected profile's title and subtitle in black with an HTML tooltip on the
     * info icon, or a localized error in red with the info icon hidden.
     */
    private void updateStatus(boolean valid) {

        Color color;
        String status = "";

        if (valid) {

            status = SwingLocalizedString.getMessage(strings[35]);
            color = Color.BLACK;
            statusIcon.setIcon(IconLoader.loadIcon(strings[90], strings[19], 12));
            // Needs selectedFile to be set, which holds because callers pass true only after
            // applyPathSelection selected a path.
            statusText = selectedFile.getTitle() + strings[23] + selectedFile.getSubtitle();

            infoIcon.setVisible(true);
            infoIcon.setToolTipText(HtmlToolTip.buildHtml(selectedFile));
        } else {

            status = SwingLocalizedString.getMessage(strings[21]);
            color = Color.RED;
            statusIcon.setIcon(IconLoader.loadIcon(strings[85], strings[107], 12));
            statusText = SwingLocalizedString.getMessage(strings[54]);
            infoIcon.setVisible(false);
        }

        statusIcon.setToolTipText(status);
        statusLabel.setForeground(color);
        statusLabel.setText(statusText);
        statusLabel.setToolTipText(status);
        locationCombo.setForeground(color);
        locationCombo.setToolTipText(status);

    }

    /**
     * Applies the settings to the view: the name lock, the default path mode and whether the
     * inactive mode's panel is hidden.
     */
    private void updateVisibility() {

        if (!updatesEnabled) {

            return;

        }

        // A locked name makes the field read-only, but validateName still reads it.
        nameField.setEditable(!settings.isNameLocked());
        boolean absolutePathActive = !this.settings.isCustomPath();
        // Setting absolute to false does not select relative; relative stays selected from its
        // default.
        absoluteRadio.setSelected(absolutePathActive);

        // Only the panel of the mode that is not active is hidden when the settings hide the path
        // choice.
        if (absolutePathActive) {

            relativePanel.setVisible(!this.settings.isPathChoiceHidden());

        } else {

            absolutePanel.setVisible(!this.settings.isPathChoiceHidden());

        }

    }

    /**
     * Runs the full validation chain: select the typed or chosen path, update the status,
     * recompute the fields, check the name, then check the target directory.
     */
    private void updateButtons() {

        boolean pathSelected = false;
        boolean nameValid = false;

        if (updatesEnabled) {
            absoluteField.setEnabled(absoluteRadio.isSelected());
            relativeField.setEnabled(relativeRadio.isSelected());
            browseButton.setEnabled(relativeRadio.isSelected());
            pathSelected = applyPathSelection();
            updateStatus(pathSelected);
            this.refreshFields();
            nameValid = this.validateName();
            boolean enable = updateControls(pathSelected && nameValid);
            // OK needs all three checks; updateControls has already set OK from the directory
            // check alone, and this call narrows it.
            okButton.setEnabled(pathSelected && nameValid && enable);
        }

    }

    /**
     * A lighter recheck than updateButtons: it validates the name and the project directory but
     * does not reselect the path or change selectedFile and the status line.
     */
    final void refresh() {

        boolean enable = validateName();

        enable = enable && isProjectDirectory(getChosenPath());
        updateControls(enable);

    }

    /**
     * Returns false without touching anything while updates are off; otherwise enables the active
     * mode's controls and checks its target, or disables both modes when allFieldsValid is false.
     */
    private boolean updateControls(boolean allFieldsValid) {

        boolean valid = false;

        if (!updatesEnabled) {

            return valid;

        }

        absoluteField.setEnabled(absoluteRadio.isSelected());
        relativeField.setEnabled(relativeRadio.isSelected());
        browseButton.setEnabled(relativeRadio.isSelected());

        if (allFieldsValid) {

            absoluteRadio.setEnabled(true);
            relativeRadio.setEnabled(true);
            boolean absoluteSelected = absoluteRadio.isSelected();

            absoluteIcon.setVisible(absoluteSelected);
            relativeIcon.setVisible(!absoluteSelected);

            // enabled is true for relative mode, in which case setFieldsEnabled turns off the
            // absolute side.
            boolean enabled = !absoluteSelected;
            setFieldsEnabled(enabled);

            if (absoluteSelected) {

                valid = updateIcon(absoluteSelected, absoluteIcon);

            } else {

                valid = updateIcon(absoluteSelected, relativeIcon);

            }

            // OK follows the target check here, even if updateButtons later disables it again.
            okButton.setEnabled(valid);

        } else {

            valid = false;

            absoluteRadio.setEnabled(false);
            absoluteField.setEnabled(false);
            absoluteIcon.setVisible(false);
            relativeRadio.setEnabled(false);
            relativeField.setEnabled(false);
            browseButton.setEnabled(false);
            relativeIcon.setVisible(false);
            okButton.setEnabled(valid);

            return valid;

        }

        return valid;

    }

    /**
     * Turns off the controls of the inactive mode: true (relative mode) disables the absolute
     * field and icon, false disables the relative field, browse button and icon.
     */
    private void setFieldsEnabled(boolean enabled) {

        if (enabled) {

            absoluteField.setEnabled(false);
            absoluteIcon.setVisible(false);

        } else {

            relativeField.setEnabled(false);
            browseButton.setEnabled(false);
            relativeIcon.setVisible(false);

        }

    }

    /**
     * Checks the target directory for the given mode and sets its icon, tooltip and OK's text and
     * icon; an existing directory is valid only if writable, a missing one is valid because finish
     * creates it.
     */
    private boolean updateIcon(boolean absoluteSelected, JLabel icon) {

        boolean valid = false;
        String status = null;
        File configFile = null;

        if (absoluteSelected) {

            configFile = getAbsolutePath().toFile();

        } else {

            configFile = getRelativePath().toFile();

        }

        if (configFile == null) {

            icon.setIcon(IconLoader.loadIcon(strings[85], strings[38], 12));
            icon.setToolTipText(SwingLocalizedString.getMessage(strings[22]));

            return valid;

        }

        // Sets OK's label; this overrides the label that updateLanguage sets when validation
        // reaches this point.
        String buttonText = advanced ? SwingLocalizedString.getMessage(strings[111])
                : SwingLocalizedString.getMessage(strings[11]);

        okButton.setText(buttonText);

        if (configFile.exists()) {

            status = SwingLocalizedString.getMessage(strings[75]);
            icon.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
            icon.setToolTipText(status);
            okButton.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
            valid = configFile.canWrite();

        } else {

            status = SwingLocalizedString.getMessage(strings[102]);
            icon.setIcon(IconLoader.loadIcon(strings[85], strings[77], 12));
            icon.setToolTipText(status);
            okButton.setIcon(IconLoader.loadIcon(strings[85], strings[106], 12));
            valid = true;

        }

        if (!valid) {

            icon.setIcon(IconLoader.loadIcon(strings[85], strings[38], 12));
            icon.setToolTipText(SwingLocalizedString.getMessage(strings[22]));

        }

        return valid;

    }

    /**
     * Rejects a blank or whitespace-only name; otherwise sanitizes it, writes it to the settings
     * and back into the field, and marks whether a configuration file already exists for it.
     */
    private boolean validateName() {

        String nameWS = nameField.getText();

        // A name of three spaces trims to the empty string and fails here, without touching
        // selectedName.
        if (nameWS.trim().equals("")) {

            pathIcon.setIcon(IconLoader.loadIcon(strings[85], strings[38], 12));
            pathIcon.setToolTipText(SwingLocalizedString.getMessage(strings[113]));

            return false;

        }

        // The sanitized form replaces the text in the field, so the user always sees the name that
        // will be stored.
        this.selectedName = FileNameUtil.sanitize(nameWS);
        this.settings.setProjectName(selectedName);
        this.nameField.setText(selectedName);

        // The icon tells apart a project whose configuration already exists at the full path from
        // one that will be new.
        if (selectedFile != null && AppConfig.exists(settings.getFullPath(false))) {

            pathIcon.setIcon(IconLoader.loadIcon(strings[85], strings[55], 12));
            pathIcon.setToolTipText(SwingLocalizedString.getMessage(strings[80]) + selectedName + SwingLocalizedString.getMessage(strings[86]));

        } else {

            pathIcon.setIcon(IconLoader.loadIcon(strings[85], strings[106], 12));
            pathIcon.setToolTipText(SwingLocalizedString.getMessage(strings[79]) + selectedName + SwingLocalizedString.getMessage(strings[83]));

        }

        refreshFields();

        return true;

    }

    /**
     * Recomputes both read-only path fields from selectedFile and the effective relative path
     * text.
     */
    private void refreshFields() {

        relativeField.setText(getRelativePath().toString());
        absoluteField.setText(getAbsolutePath().toString());

    }

    /**
     * Gives FileUtils2.EMPTY_PATH until a profile is selected; otherwise the settings resolve the
     * profile's root path.
     */
    private Path getAbsolutePath() {

        Path path;

        if (selectedFile == null) {

            path = FileUtils2.EMPTY_PATH;

        } else {

            path = settings.resolvePath(selectedFile, false,
                    selectedFile.getRootPath().toString());

        }

        return path;

    }

    /**
     * Resolves the custom or default relative text against the selected profile through the
     * settings.
     */
    private Path getRelativePath() {

        String name = getEffectivePathText();
        Path path = settings.resolvePath(selectedFile, false,
                name);

        return path;

    }

    /**
     * A non-blank customPath wins; otherwise the default relative path from the settings is used.
     */
    private String getEffectivePathText() {

        return (!CollectionUtil.isBlank(customPath)) ? customPath
                : settings.getDefaultRelativePath();

    }

    /**
     * Relabels every control in the current locale and resets pendingLocale to it, then reruns
     * validation, which may relabel OK again.
     */
    private void updateLanguage() {

        localeCode = getLocale().getLanguage();

        // A locale without a language code falls back to a fixed entry of the string table.
        if (localeCode.equals("")) {

            localeCode = strings[91];

        }

        // Resetting pendingLocale here means finish saves the language currently shown unless the
        // user picks another.
        pendingLocale = localeCode;
        String title = advanced ? SwingLocalizedString.getMessage(strings[40])
                : SwingLocalizedString.getMessage(strings[4]);
        super.setTitle(title);
        String rawString = SwingLocalizedString.getMessage(strings[0]);
        // Without an application environment or license, the version text is formatted with a
        // fixed fallback key instead of the edition's name.
        LicenseManager3 licenseSettings = AppEnvironment.getInstance() != null ? AppEnvironment.getInstance().getSettings() : null;
        LicenseManager2 licenseManager2 = licenseSettings != null ? licenseSettings.getLicense4j() : null;

        if (licenseManager2 != null) {

            Edition edition = licenseManager2.getEdition();
            // The localized pattern receives the edition name plus a trailing space as its one
            // argument.
            rawString = String.format(rawString, LocalizedString.format(edition.getNameKey(), new Object[0]) + " ");

        } else {

            rawString = String.format(rawString, LocalizedString.format(strings[81], new Object[0]) + " ");

        }

        versionLabel.setText(rawString);
        nameIcon.setToolTipText(SwingLocalizedString.getMessage(strings[32]) + settings.getConfigText(true));
        browseFileButton.setToolTipText(SwingLocalizedString
                .getMessage(strings[43]));

        if (openFileButton != null) {

            openFileButton.setToolTipText(SwingLocalizedString
                    .getMessage(strings[100]));

        }

        nameField.setToolTipText(SwingLocalizedString.getMessage(strings[64]));
        nameLabel.setText(SwingLocalizedString.getMessage(strings[50]));
        absoluteField.setToolTipText(SwingLocalizedString
                .getMessage(strings[7]));
        browseButton.setToolTipText(SwingLocalizedString
                .getMessage(strings[108]));
        relativeField.setToolTipText(SwingLocalizedString
                .getMessage(strings[98]));
        cancelButton.setText(SwingLocalizedString.getMessage(strings[24]));
        okButton.setText(SwingLocalizedString.getMessage(strings[69]));
        absoluteRadio.setText(SwingLocalizedString.getMessage(strings[66]));
        relativeRadio.setText(SwingLocalizedString.getMessage(strings[36]));
        // Revalidation runs last so the button states reflect the relabelled controls.
        updateButtons();

    }

    /**
     * Saves the language and settings, creates or confirms the target directory, records the path
     * on the catalog entry and closes the dialog; if the user declines the confirmation, nothing
     * past that point happens and the dialog stays open.
     */
    private void finish() {

        try {
            if (!pendingLocale.equals("")) {

                AppContext2.saveLanguage(pendingLocale);

            }

            // Settings are saved before the directory check, so they are written even when the
            // confirmation is later declined.
            settings.save();
            selectedName = nameField.getText().trim();
            model.setShortName(selectedName);
            Path filePath;

            // The target follows the radio: the profile's own root for absolute, the resolved
            // relative text otherwise.
            if (absoluteRadio.isSelected()) {

                filePath = getAbsolutePath();

            } else {

                filePath = getRelativePath();

            }

            File dir = filePath.toFile();

            // A missing directory is created; an existing non-empty one needs the user's
            // confirmation only when the settings ask for that warning.
            if (!dir.exists()) {

                dir.mkdirs();

            } else if (dir.list().length > 0 && settings.warnOnNonEmptyDirectory()) {
                String question = SwingLocalizedString.getMessage(strings[62])
                        + "\n"
                        + filePath
                        + "\n"
                        + SwingLocalizedString.getMessage(strings[8]);

                System.out.println(question);

                // Closing the confirmation window returns CLOSED_OPTION, which the check below
                // does not match, so it proceeds like OK.
                int option = JOptionPane.showConfirmDialog(this, question,
                        SwingLocalizedString.getMessage(strings[109]),
                        JOptionPane.OK_CANCEL_OPTION);

                // cancelling keeps the dialog open with an empty target
                if (option == JOptionPane.CANCEL_OPTION) {

                    filePath = FileUtils2.EMPTY_PATH;

                }

            }

            // An empty path here means the user declined, so the catalog entry and accepted are
            // left untouched.
            if (!CollectionUtil.isEmptyPath(filePath)) {

                model.setShortName(selectedName);
                Project2 entry = model.getOrCreateModel(settings.getName(), selectedFile);
                entry.setFilePath(filePath);
                // The entry remembers the mode so selectPath can restore the same radio next time
                // this profile is chosen.
                entry.setEnabled(absoluteRadio.isSelected());

                if (absoluteRadio.isSelected()) {

                    // Absolute mode stores a fixed entry of the string table as the relative path;
                    // relative mode stores the effective text and also tags the entry with it.
                    settings.setRelativePath(strings[47]);

                } else {
                    String value = getEffectivePathText();
                    settings.setRelativePath(value);
                    entry.setTag(value);

                }

                accepted = true;
                setVisible(false);
                this.dispose();

            }


        } catch (HeadlessException ex) {
            // Without a display the dialog cannot continue, so the stack trace is logged at debug
            // level and the process exits with status -1.
            setVisible(false);
            Log.Logs.debug(Log.getStackTrace(ex));
            System.exit(-1);
        }

    }

    /**
     * Does nothing; the dialog reacts only to its own Swing events.
     */
    @Override
    public void dataChanged(DataEvent evt) {

    }

    static {

        // Builds the string table from two packed parts of length-prefixed chunks, each XOR-scrambled with a part seed and a 7-step key
        String[] decoded = new String[120];
        // count is the next free slot in decoded; the chunks must fill exactly the 120 slots.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 35;
        // Starting at -1 means the pre-increment puts the first chunk at position 0, which has no
        // length prefix and uses the initial chunkLength of 35.
        int offset = -1;
        int seed = 34;
        boolean lastPart = false;

        while (true) {

            offset++;
            // Each chunk is copied out as a char array so its characters can be rewritten in
            // place.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {

                int mask;

                // Character positions cycle through seven masks, so positions 0, 7 and 14 share
                // one mask; each mask is combined with the current part's seed.
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 30;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;

            } while (index < chars.length);

            // Entries are interned and stored in the order the chunks appear.
            decoded[count++] = new String(chars).intern();
            // After a first chunk at [0, 35) the offset is 35; the character there gives the next
            // chunk's length, and the pre-increment starts that chunk at 36.
            offset += chunkLength;

            if (offset < packedLength) {

                chunkLength = packed.charAt(offset);
                continue;

            }

            // Running out of data in the second part ends the loop; running out in the first
            // switches to the second part.
            if (lastPart) {

                break;

            }

            // The second part restarts at offset -1 with its own first chunk length of 40 and seed
            // 123.
            packed = "";
            packedLength = "".length();
            chunkLength = 40;
            offset = -1;
            seed = 123;
            lastPart = true;

        }

        // fontName and iconFolder can only be taken once the table is complete, since both come
        // from fixed indexes in it.
        strings = decoded;
        fontName = strings[13];
        iconFolder = strings[85];
    }

}
