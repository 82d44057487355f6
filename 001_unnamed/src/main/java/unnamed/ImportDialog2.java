/*
 * Lets the user pick one or more files through the inherited file chooser, then shows unit, format
 * and option controls, and imports each chosen path as a FileDocument in a sequential background
 * task with a progress dialog. show calls prepare, which opens the chooser in showAt; if files
 * were picked, the panels are rebuilt and updateOptions adapts them to the selection. The import
 * button calls runImport, which builds one configured document per path through createFileDocument
 * and applyFormat, and runs them; onImportFinished then reports the collected documents. The last
 * directory and filter are static, so later dialogs reopen where the previous one left off, and
 * the UI texts and layout constraints come from a string table filled in the static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import geometry.Matrix4;
import geometry.Matrix4dExt;
import geometry.Shape2;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.stage.FileChooser;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Works as a KeyFilter on the application context: the constructor adds it, dispose removes it,
 * and matchesKey accepts every key event while it is registered.
 */
public class ImportDialog2 extends FileChooserDialog implements KeyFilter {
  private static final long serialVersionUID = 1L;

  /**
   * Built in the static initializer once the string table exists; it is offered as the first,
   * preselected format entry only when updateOptions finds that every group-matched file matches
   * its filter.
   */
  public static final AttributedItem userDefinedItem;

  /**
   * Shared by all instances; acceptFile stores the last accepted file here, and getInitialFile
   * hands it back as the chooser's start location after showAt passes it through resolveFile.
   */
  @Nullable
  protected static File lastDirectory;

  /**
   * Set by acceptFilter and returned by getDefaultFilter, so the chooser starts with the filter
   * used last time.
   */
  @Nullable
  protected static FileChooser.ExtensionFilter lastFilter;

  /** Allows the second check box and its use for OBJ files */
  private static boolean importEnabled;

  private static FilterItem filterItem;

  /** Progress dialog for import in progress */
  @Nullable
  public Flags2 progressDialog = null;

  /** Operation to import list of files */
  @Nullable
  SequentialTaskRunner importTask = null;

  private JButton importButton;
  private JButton cancelButton;
  /**
   * Holds the selected paths joined by the separator in strings[64]; updateImportButton,
   * countValidPaths and runImport split it on that separator.
   */
  private JTextField pathField;

  /** Label describing the selected files */
  private JLabel countLabel;

  /** Check box compared with the format to decide on the X flip transform */
  private JCheckBox firstCheckBox;

  /** Check box for auto start of imported documents */
  private JCheckBox secondCheckBox;

  /** Check box to add documents to the imported files node instead of hiding them */
  private JCheckBox thirdCheckBox;

  /** Checkbox to apply active set of rules */
  @Nullable
  private JCheckBox ruleCheckBox;

  /**
   * The factor of the selected unit becomes the unit scale passed to the render matrix for every
   * imported file.
   */
  private JComboBox<LengthUnit2> unitBox;

  /**
   * Format selection box
   * */
  private JComboBox<FormatOption> formatBox;

  /**
   * Always created selected and disabled, so the user cannot change it.
   */
  private JCheckBox fixedCheckBox;

  /** Configuration information of application */
  private AppConfig config;

  /** Application context containing model and GUI */
  private AppContext4 context;

  /** Panel with unit and format selection */
  private JPanel filePanel = null;

  /** Panel with import option check boxes */
  private JPanel optionsPanel = null;

  /** Key event listener for pressing Esc key to close dialog */
  ActionListener escListener = this::closeDialog;

  /**
   * Starts at the origin and is replaced only when chooseFiles returns from a transform dialog
   * that was not left in state 2.
   */
  private Shape2 offsetPoint;

  private Shape2 scalePoint;

  /** Documents that need a report after the import */
  private List<FileDocument> importedFiles;

  /**
   * prepare(true, true) clears the path field and opens the file chooser before the dialog becomes
   * visible.
   */
  public static void show(CommandFrame owner, AppContext4 context, AppConfig config) {
    new ImportDialog2(owner, context, config).prepare(true, true);
  }

  /**
   * The content pane layout is set before initComponents, because every build method adds its
   * panel with MigLayout constraints.
   */
  public ImportDialog2(Window window, AppContext4 context, AppConfig config) {
    super(window, context);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setResizable(true);
    setIconImage(Toolkit.getDefaultToolkit().getImage(
        ResourceLocator2.getBasedResourceUrl(strings[1])));

    setTitle(SwingLocalizedString.getMessage(strings[7]));

    this.config = config;
    this.context = context;
    offsetPoint = new Shape2(0d, 0d, 0d);
    scalePoint = new Shape2(0d, 0d, 0d);

    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // Esc anywhere in the focused window calls closeDialog, which disposes the dialog.
    rootPane.registerKeyboardAction(escListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    MigLayout migLayout = new MigLayout(strings[25], strings[9], strings[5]);
    getContentPane().setLayout(migLayout);
    initComponents();
    // Paired with removeKeyFilter in dispose.
    this.context.addKeyFilter(this);
  }

  /** Creates full GUI layout of dialog */
  public void initComponents() {
    buildFilePanel();
    buildFormatPanel();
    buildOptionsPanel();
    buildButtonPanel();
    pack();
  }

  /**
   * Tests every selected file against every FileFormat value; the set drops duplicates, so three
   * OBJ files yield {OBJ}, and an empty selection yields an empty set.
   */
  protected Set<FileFormat> findMatchingFormats() {
    Set<FileFormat> matching = new HashSet<>();

    for (File file: getSelectedFiles())
      for (FileFormat format: FileFormat.values())
        if (format.accepts(file))
          matching.add(format);

    return matching;
  }

  /** Panel with the path field and the file selection button */
  private void buildFilePanel() {
    // A non-null label means this panel already exists, so a second initComponents adds nothing.
    if (countLabel != null)
      return;

    JPanel panel = new JPanel();
    panel.setBorder(null);
    getContentPane().add(panel, strings[14]);
    String migParams = strings[8];
    panel.setLayout(new MigLayout("", strings[74], migParams));

    countLabel = new JLabel();
    panel.add(countLabel, strings[17]);

    pathField = new JTextField();
    pathField.addKeyListener(new RefreshKeyListener(this));
    panel.add(pathField, strings[32]);
    pathField.setEditable(false);

    JButton selectButton = new JButton();
    // Reopens the file chooser, placing the dialog relative to itself afterwards.
    selectButton.addActionListener(actionEvent -> showAt(this, false));
    selectButton.setIcon(IconLoader.loadIcon(strings[45], strings[61], 16));
    selectButton.setMaximumSize(new Dimension(30, 30));
    selectButton.setFocusPainted(false);
    panel.add(selectButton, strings[68]);

    panel.revalidate();
  }

  /** Panel with unit and format selection */
  private void buildFormatPanel() {
    // Skips the rebuild once the panel exists, so the unit and format choices survive repeated
    // initComponents calls.
    if (filePanel != null)
      return;

    filePanel = new JPanel();
    getContentPane().add(filePanel, strings[15]);
    filePanel.setLayout(new MigLayout("", strings[33], strings[34]));

    JLabel unitLabel = new JLabel(SwingLocalizedString.getMessage(strings[62]));
    filePanel.add(unitLabel, strings[21]);

    unitBox = new JComboBox<>();
    unitBox.setModel(new DefaultComboBoxModel<>(LengthUnit2.values()));
    unitBox.setSelectedItem(LengthUnit2.METRE);
    filePanel.add(unitBox, strings[3]);

    JLabel formatLabel = new JLabel(LocalizedString.format(strings[42]));
    filePanel.add(formatLabel, strings[22]);
    formatLabel.setToolTipText(LocalizedString.format(strings[24]));

    // With null the first call creates a combo box with no items; updateOptions fills it later
    // through refreshFormatBox with the computed flag.
    refreshFormatBox(null);
    filePanel.add(formatBox, strings[73]);
  }

  /** Adds the user defined item to the format box only when requested */
  private void refreshFormatBox(Boolean userDefined) {
    FormatOption[] formatItems = new FormatOption[0];
    FormatOption[] items = new FormatOption[] { userDefinedItem };

    if (Boolean.TRUE.equals(userDefined))
      formatItems = items;

    if (formatBox == null) {
      formatBox = userDefined == null ? new JComboBox<>() : createFormatBox(formatItems);
    } else
      populateFormatBox(formatBox, formatItems);

    formatBox.setSelectedItem(formatItems.length == 0
        ? SelectionManager.getInstance().getRootObservable() : formatItems[0]);
  }

  /** Checks that the given format is the only one matching the selected files */
  protected boolean isSingleFormat(FileFormat format) {
    Set<FileFormat> selectedFormats = findMatchingFormats();
    return selectedFormats.size() == 1 && selectedFormats.contains(format);
  }

  /** Opens the transform dialog for the import settings */
  private void chooseFiles() {
    JFrame frame = AppContext3.getInstance().getMainFrame();
    Geometry2 source = SelectionManager.getActiveDocument();
    TransformDialog dialog =
        new TransformDialog(frame, null, source, Mode2.IMPORT);
    dialog.setPosition(offsetPoint);
    dialog.setScale(scalePoint);
    dialog.setSelectedSource((FormatOption) formatBox.getSelectedItem());
    dialog.setFromUnit((LengthUnit2) unitBox.getSelectedItem());
    dialog.setVisible(true);

    if (dialog.getState() == 2)
      return;

    offsetPoint = new Shape2(dialog.readPosition());
    scalePoint = new Shape2(dialog.readScale());
    formatBox.setSelectedItem(dialog.getSelectedSource());
    unitBox.setSelectedItem(dialog.getSelectedFromUnit());
  }

  public Shape2 getOffset() {
    return offsetPoint;
  }

  public Shape2 getScale() {
    return scalePoint;
  }

  /**
   * @return empty format selection combo box
   */
  @SuppressWarnings("unchecked")
  public static JComboBox<FormatOption> createEmptyFormatBox() {
    // Passes no custom values, so the box holds just the entries that formatsWithDefaults takes
    // from SelectionManager.
    return createFormatBox(new FormatOption[] {});
  }

  /**
   * @param customValues - values to insert into model
   * @return preset list of formats to choose
   */
  @SuppressWarnings("unchecked")
  public static JComboBox<FormatOption> createFormatBox(FormatOption[] customValues) {
    JComboBox<FormatOption> comboBox = new JComboBox();
    populateFormatBox(comboBox, customValues);
    return comboBox;
  }

  /**
   * A null array returns the SelectionManager roots alone; otherwise the custom values are passed
   * to concat before the roots, matching the user defined item appearing first.
   */
  public static FormatOption[] formatsWithDefaults(FormatOption[] customValues) {
    FormatOption[] items = SelectionManager.getRoots(true);

    if (customValues == null)
      return items;

    return CollectionUtil.concat(customValues, items);
  }

  /**
   * @param formatBox - combo box to add items into (replacing previous)
   * @param formats - format to show in box
   */
  public static void populateFormatBox(JComboBox<FormatOption> formatBox,
      FormatOption[] formats) {
    // Replaces the renderer and the whole model, so earlier items and the earlier selection are
    // dropped.
    formatBox.setRenderer(new HighlightCellRenderer());
    formatBox.setModel(new DefaultComboBoxModel<>(formatsWithDefaults(formats)));
  }

  /** Fills the options panel with the import check boxes */
  private void buildOptionsPanel() {
    // Not guarded like the other builders: an existing panel is emptied and every check box is
    // created again.
    if (optionsPanel == null) {
      this.optionsPanel = new JPanel();
    } else
      optionsPanel.removeAll();

    getContentPane().add(optionsPanel, strings[67]);
    optionsPanel.setLayout(new MigLayout(strings[28], strings[44], ""));

    firstCheckBox = new JCheckBox(SwingLocalizedString.getMessage(strings[57]));
    optionsPanel.add(firstCheckBox);

    fixedCheckBox = new JCheckBox(SwingLocalizedString.getMessage(strings[47]));
    fixedCheckBox.setSelected(true);
    fixedCheckBox.setEnabled(false);
    optionsPanel.add(fixedCheckBox);

    secondCheckBox = new JCheckBox(SwingLocalizedString.getMessage(strings[51]));
    optionsPanel.add(secondCheckBox);
    secondCheckBox.setSelected(true);
    // Enabled only when the static importEnabled is set; applyFormat also checks that flag before
    // forcing auto start for OBJ files.
    secondCheckBox.setEnabled(importEnabled);

    thirdCheckBox = new JCheckBox(SwingLocalizedString.getMessage(strings[60]));
    thirdCheckBox.setSelected(true);
    optionsPanel.add(thirdCheckBox);

    // Starts from the rule manager's current state; runImport writes the box's state back to the
    // rule manager.
    ruleCheckBox = new JCheckBox((Icon) null, RuleManager.getInstance().isEnabled());
    ruleCheckBox.setText(LocalizedString.format(strings[37]));
    ruleCheckBox.setToolTipText(LocalizedString.format(strings[19]));
    optionsPanel.add(ruleCheckBox);
  }

  /** Panel with dialog control and data buttons */
  private void buildButtonPanel() {
    // cancelButton is set only here, so a non-null value means the buttons already exist.
    if (cancelButton != null) {
      return;
    }

    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(null);
    getContentPane().add(buttonPanel, strings[66]);
    buttonPanel.setLayout(new MigLayout("", strings[53], strings[48]));

    cancelButton = new JButton(SwingLocalizedString.getMessage(strings[71]));
    cancelButton.setIcon(IconLoader.loadIcon(strings[70], strings[55], 12));
    buttonPanel.add(cancelButton, strings[20]);
    cancelButton.addActionListener(actionEvent -> dispose());

    cancelButton.setActionCommand(strings[38]);

    importButton = new JButton(SwingLocalizedString.getMessage(strings[2]));
    importButton.setIcon(IconLoader.loadIcon(strings[41], strings[49], 16));
    buttonPanel.add(importButton, strings[23]);
    importButton.addActionListener(actionEvent -> runImport());
    importButton.setActionCommand(strings[16]);

    // As the default button, Enter starts the import.
    getRootPane().setDefaultButton(importButton);
  }

  /** Enables import button if the first path exists */
  final void updateImportButton() {
    String pathValue = pathField.getText().trim();
    String[] paths = pathField.getText().trim().split(Pattern.quote(strings[64]));

    if (paths != null && paths.length > 0)
      pathValue = paths[0];

    boolean exists = new File(pathValue).exists();
    importButton.setEnabled(exists);
  }

  /**
   * @param roundLocation - show the dialog relative to its parent
   * @param cleanPaths - flag to clean file paths text edit
   */
  public void prepare(boolean roundLocation, boolean cleanPaths) {
    // With both flags false nothing is cleared or shown.
    if (cleanPaths)
      pathField.setText("");

    if (roundLocation)
      showAt(getParent(), true);
  }

  /** Lets the user choose files and shows the dialog relative to the given component */
  private void showAt(Component c, boolean selectedSegs) {
    Projector3 document = App.getInstance().getProjector();
    JFrame frame = context.getFrame();
    frame.setCursor(Cursor.getDefaultCursor());

    if (c == null)
      c = frame;

    lastDirectory = FileChooserDialog.resolveFile(lastDirectory, config, document);

    if (!showDialog()) {
      dispose();
      return;
    }

    initComponents();

    updateOptions();

    setLocationRelativeTo(c);
    setVisible(true);
  }

  public void updateOptions() {
    // All three boxes start disabled and are re-enabled below from the flags gathered over the
    // selection.
    secondCheckBox.setEnabled(false);
    thirdCheckBox.setEnabled(false);
    firstCheckBox.setEnabled(false);

    // Every flag starts true, so a selection with no group-filtered file keeps all of them true.
    boolean compositeFlag = true, childrenFlag = true, docFlag = true, flag2 = true, flag4 = true;
    StringBuilder resultBuf = new StringBuilder();

    for (File file: getSelectedFiles()) {
      FileExtension fext = new FileExtension(file);

      // Only files whose extension resolves to a GroupFilter change the flags; for flag4,
      // childrenFlag and flag2 the last such file wins, while docFlag stays false once any file
      // fails to match.
      if (FilterKind.GROUP.find(fext) instanceof GroupFilter item) {
        flag4 = item.isChildAllowed();

        if (docFlag)
          docFlag = item.matchesFile(file);

        childrenFlag = item.isSelectable();
        flag2 = item.allowsChildren();
      }

      resultBuf.append(file.getPath()).append(strings[64]);
    }

    firstCheckBox.setEnabled(flag4);
    secondCheckBox.setVisible(flag2);
    secondCheckBox.setEnabled(flag2);
    // This enablement is overwritten by the fileFlag result below.
    thirdCheckBox.setEnabled(compositeFlag);
    pathField.setText(resultBuf.toString());

    refreshFormatBox(docFlag);
    int selectedSize = getSelectedFiles().size();

    // One selected file picks the singular text, any other count the plural one.
    countLabel.setText(SwingLocalizedString.getMessage(selectedSize == 1 ? strings[75]
        : strings[39]));

    // The count fills the format pattern, so three files put 3 into the plural label.
    importButton.setText(String.format(
        SwingLocalizedString.getMessage(selectedSize == 1 ? strings[40] : strings[59]),
        selectedSize));

    boolean fileFlag = true;

    // fileFlag stays true only when every selected file is unrecognized, and also when nothing is
    // selected.
    for (File file: getSelectedFiles())
      if (!FileDocument.isUnrecognized(file)) {
        fileFlag = false;
        break;
      }

    thirdCheckBox.setEnabled(fileFlag);
    thirdCheckBox.setSelected(true);
    // childrenFlag from the last group-matched file enables or disables the whole unit and format
    // panel.
    SwingStyles.setEnabledRecursive(filePanel, childrenFlag);

    if (ruleCheckBox != null) {
      boolean ruleFlag = RuleManager.getInstance().isEnabled();
      ruleCheckBox.setSelected(ruleFlag);
    }

    importButton.requestFocus();
    // Enabled here regardless of the path checks in updateImportButton.
    importButton.setEnabled(true);
  }

  /**
   * Returns at the first selected file that matches the extension info; an empty selection gives
   * false.
   */
  protected boolean hasMatchingFile(@NonNull FileExtension info) {
    for (File file: getSelectedFiles())
      if (info.matches(file))
        return true;

    return false;
  }

  /** Checks that at least one path is valid */
  private boolean countValidPaths() {
    int validCount = 0;

    for (String path: pathField.getText().trim().split(Pattern.quote(strings[64]))) {
      path = path.trim();

      if (FileExporter2.isMeshItem(new FileExtension(path)))
        try {
          if (ZipUtils.isValid(path))
            validCount++;
        } catch (IOException e) {
          Log.Logs.error(strings[50] + path
              + strings[11] + e.getMessage());
        }
    }

    return validCount > 0;
  }

  /** Called when the import task is complete */
  public void onImportFinished() {
    progressDialog.setVisible(false);

    Log.Logs.info(strings[76]);
    showImportErrors();
  }

  /** Imports all files of the path field in a background task */
  private void runImport() {
    RuleManager ruleManager = RuleManager.getInstance();
    // Changes the global rule manager state, not just this import.
    ruleManager.setEnabled(ruleCheckBox.isSelected());

    // Paired with unregister in dispose.
    context.register(this);
    Thread.yield();

    importButton.setEnabled(false);
    cancelButton.setEnabled(false);
    // The new button text is queued on the event dispatch thread instead of being set directly.
    SwingUtilities.invokeLater(() -> {
      importButton.setText(strings[0]);
    });
    Thread.yield();

    String pathLine = pathField.getText().trim();

    String[] paths = pathLine.split(Pattern.quote(strings[64]));
    Geometry2 activeDoc = App.getDocumentOf(SelectionManager.getActiveDocument());
    CellRef cellRef = activeDoc.getCellRef();
    // importParent is the imported files node of the active document and originalParent its own
    // node; thirdCheckBox chooses which node's context the documents use.
    FileNode importParent = cellRef.lookup(ChangeSource.ImportedFiles);
    FileNode originalParent = cellRef.getNode(true);
    importedFiles = new ArrayList<>();
    progressDialog = new Flags2(this, Dialog.ModalityType.APPLICATION_MODAL,
        LocalizedString.format(strings[27], paths.length), true, true, strings[18]);

    // Converts the runner's percent to the dialog's fraction, so 50 becomes 0.5.
    BiConsumer<Float, String> progressSetter = (percent, text) -> {
      if (progressDialog == null)
        return;

      progressDialog.setProgress(percent.floatValue() / 100f);
      progressDialog.getMessageLabel().setText(text);
    };

    // The runner and its delegate must exist before createFileDocument runs, since it writes to
    // getImportLog, which is null until then.
    importTask = new SequentialTaskRunner(null, progressDialog , progressSetter, this::onImportFinished);

    ImportResult importElement = (ImportResult)
        ComponentFactory2.createElement(strings[43], strings[35], 0f);

    importTask.setDelegate(importElement);
    List importList = importTask.getItems();
    int index = 0;
    // Checked means documents go into the imported files context and stay visible; unchecked means
    // the original node's context and hidden documents.
    boolean selectedFlag = thirdCheckBox.isSelected();
    Context3 historyBuffer = !selectedFlag ? originalParent.getContext()
      : importParent.getContext();

    for (String path: paths) {
      index++;
      path = path.trim();
      boolean hidden = !selectedFlag;
      FileDocument doc = createFileDocument(activeDoc, importedFiles, hidden,
          historyBuffer, path);

      importList.add(doc);
    }

    // Disposes before the task starts, which also unregisters the dialog and removes its key
    // filter.
    dispose();

    if (importedFiles.isEmpty() && importList.isEmpty()) {
      Log.Logs.error(strings[26]);
      return;
    }

    if (!importTask.getItems().isEmpty()) {
      importElement.setMessage(LocalizedString.format(strings[36], importTask.getItems().size()));

      // execute must come before setVisible, because showing the application-modal progress dialog
      // blocks this call until onImportFinished hides it.
      importTask.execute();

      progressDialog.setVisible(true);
    }
  }

  /**
   * Configures a new document for one path: hidden documents are also not resizable, and auto
   * start follows secondCheckBox. The extension is mapped to a FileFormat through the format's
   * kind, and a non-null result gets format specific handling in applyFormat. The render matrix
   * combines the document's format, the selected format option, the unit factor and the active
   * document.
   */
  public FileDocument createFileDocument(Projector3 activeDoc, List<FileDocument> importedFiles,
      boolean hidden, Context3 historyBuffer, String path) {
    String fileName = new File(path).getName();

    FileDocument doc = new FileDocument(context, new File(path));
    doc.setHidden(hidden);

    doc.setReady(false);
    doc.setVisibility(false, false, false);
    doc.setCancelled(false);
    doc.setWrapping(true);
    doc.setEditable(true);
    doc.setResizable(!hidden);
    doc.setLocked(true);
    doc.setContext(historyBuffer);
    doc.setDirty(false);
    doc.setForced(false);
    doc.setAutoStart(secondCheckBox.isSelected());

    FilterItem importFormat = doc.getFormat();
    String groupName = importFormat.getTitle();
    getImportLog().addLog(strings[72] + groupName);

    FileFormat modelFormat = importFormat.getKind().accepts(new FileExtension(FilenameUtils.getExtension(fileName)));
    if (modelFormat != null) {
      applyFormat(importedFiles, fileName, doc, modelFormat);
    }

    double unitScale = selectedUnitValue();

    Matrix4 render = FileExporter.createRender(importFormat, doc.getSourceFile().toPath(),
        (FormatOption) formatBox.getSelectedItem(), unitScale, activeDoc);

    // The X flip is appended when isFlipped equals the check box: a flipped format with the box
    // checked gets it, and so does an unflipped one with the box clear; any mismatch skips it.
    if (FileExporter2.isFlipped(importFormat) == firstCheckBox.isSelected())
      render.mul(new Matrix4(TransformUtils.flipXMatrix));

    Matrix4dExt transform = new Matrix4dExt();
    transform.set(render);
    doc.setReporter(transform);

    return doc;
  }

  @Nullable
  public ImportResult getImportLog() {
    return importTask == null ? null : importTask.getDelegate();
  }

  /**
   * Only RVM documents are added to changedFiles, which is how they reach the final report; OBJ
   * gets forced auto start only when secondCheckBox and importEnabled are both set.
   */
  private void applyFormat(List<FileDocument> changedFiles, String fileName, FileDocument doc,
      FileFormat importFormat) {
    switch (importFormat) {
      case MSZ:
        updateNameCheck(doc);
        break;

      case OBJ:
        if (!secondCheckBox.isSelected() || !importEnabled)
          break;

        doc.setForcedAutoStart(Boolean.TRUE);
        break;
      case RVM:
        inspectNodes(fileName, doc);
        changedFiles.add(doc);
        break;
      default:
    }
  }

  /**
   * Without a record the lowercased name always equals the file name ignoring case, so "Part.msz"
   * ends up not visible; a record named "other.msz" makes it visible.
   */
  private void updateNameCheck(FileDocument doc) {
    String simpleName = doc.getSourceFile().getName();
    FileRecord fileRecord = FileRecord.find(doc.getSourceFile().toPath(), ChangeSource.ImportedFiles);
    boolean flag = true;

    String fileName = fileRecord != null ? fileRecord.getName()
        : simpleName.toLowerCase();

    if (fileName.equalsIgnoreCase(simpleName))
      flag = false;

    doc.setVisible(flag);
  }

  private void inspectNodes(String fileName, FileDocument doc) {
    // Counts entities that are both Entity3 and Source in a one-element array, since a lambda
    // cannot assign a captured local, then logs the count and shows a text dialog.
    Consumer<FileNode> nodeVisitor = obj -> {
      final int[] size = new int[1];
      size[0] = 0;

      obj.forEachEntity(node -> {
        if (node instanceof Entity3 && node instanceof Source)
          ++size[0];
      });

      Log.Logs.debug(String.format(strings[13], size[0], fileName, size));
      String argument = strings[65];
      String message = String.format(strings[58], argument, strings[4]);
      TextDisplayDialog nodeDialog = new TextDisplayDialog(this, strings[31], message, doc
          .getProviderInfo().dump());
      nodeDialog.setVisible(true);

      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension scrs = toolkit.getScreenSize();
      int dialogWidth = nodeDialog.getSize().width;
      // Centers the dialog after it is shown: on a 1920 pixel wide screen a 400 pixel wide dialog
      // gets x = 960 - 200 = 760.
      nodeDialog.setLocation(scrs.width / 2 - dialogWidth / 2, scrs.height / 2 - nodeDialog.getSize().height / 2);
    };
  }

  /**
   * Shows a report about the collected documents and their errors
   */
  private void showImportErrors() {
    // With no collected documents no report is shown.
    int fileCount = importedFiles.size();

    if (fileCount <= 0)
      return;

    String erroredFiles = "";
    int lineCount = 0;
    int invalidCount = 0;
    int errorCount = 0;

    // Sums each document's Y offset into lineCount and X offset into invalidCount, appends a text
    // block per document, and adds the size of its error values to errorCount.
    for (FileDocument doc: importedFiles) {
      lineCount += doc.getYOffset();
      invalidCount += doc.getXOffset();
      erroredFiles += "\n";
      erroredFiles += SwingLocalizedString.getMessage(strings[54])
          + doc.getSourceFile().getAbsolutePath() + strings[56];
      erroredFiles += doc.getProviderInfo().dump() + strings[6];
      erroredFiles += strings[12];

      List<?> errors = doc.getProviderInfo().getValues(Key.ERROR.getValue());

      if (!CollectionUtil.isEmpty(errors))
        errorCount += errors.size();
    }

    LocalizedString fileName;

    // A single document puts its file name in the message; several use a generic text.
    if (fileCount == 1) {
      String simpleName = importedFiles.get(0).getSourceFile().getName();
      fileName = new LocalizedString(strings[30], simpleName);
    } else
      fileName = new LocalizedString(strings[29]);

    // Any error at all switches to the error message key.
    String messageKey = errorCount > 0 ? strings[10]
        : strings[69];
    LocalizedString message =
        new LocalizedString(messageKey, fileCount, fileName, lineCount, invalidCount, errorCount);


    LocalizedString title = new LocalizedString(strings[63]);
    context.showReport(this, title, message, erroredFiles);
  }

  /**
   * @return scale factor of the selected unit
   */
  private double selectedUnitValue() {
    Object selectedUnit = unitBox.getSelectedItem();
    // Assumes the box holds a LengthUnit2 entry, which buildFormatPanel guarantees by its model.
    return ((LengthUnit2) selectedUnit).getFactor();
  }

  @Override
  public void dispose() {
    context.unregister(this);
    context.removeKeyFilter(this);
    super.dispose();
  }

  @Override
  public boolean matchesKey(KeyEvent e) {
    return true;
  }

  @Override
  public java.util.List<FileChooser.ExtensionFilter> getExtensionFilters() {
    return FilterKind.GROUP.getExtensionFilters(false, false);
  }

  @Override
  public DialogMode getFileMode() {
    // Multiple selection is why paths are joined in one field and split again later.
    return DialogMode.OPEN_MULTIPLE;
  }

  @Override
  public File getInitialFile() {
    return lastDirectory;
  }

  @Override
  public boolean acceptFile(File file) {
    // Accepts every file and remembers it as the next initial location.
    lastDirectory = file;
    return true;
  }

  @Override
  public FileChooser.ExtensionFilter getDefaultFilter() {
    return lastFilter;
  }

  @Override
  protected boolean acceptFilter(FileChooser.ExtensionFilter item) {
    // Accepts every filter and remembers it for the next dialog.
    lastFilter = item;
    return true;
  }

  /**
   * @return localized name of help action
   */
  @Override
  protected LocalizedString getHelpAction() {
    return new LocalizedString(strings[52]);
  }

  /**
   * Adapts dispose to the ActionListener signature used by the Esc binding.
   */
  private void closeDialog(ActionEvent e) {
    dispose();
  }

  private static final boolean FLAG_OFF = false;
  /**
   * Assigned to importEnabled in the static initializer.
   */
  private static final boolean FLAG_ON = true;
  /**
   * Filled with 77 entries by the static initializer; UI texts, icons, layout constraints and log
   * messages are all read from it by index.
   */
  private static final String[] strings;

  static {
    String[] values = new String[77];
    int count = 0;
    String chars = "";
    int length = chars.length();
    char end = 19;
    int index = -1;
    int key = 74;
    boolean second = false;

    // Decodes two packed blocks of strings, each segment prefixed by its length
    while (true) {
      // index is incremented before the end bound is evaluated, so starting from -1 with length 19
      // the first segment covers positions 0 to 18.
      String segment = chars.substring(++index, index + end);
      char[] code = segment.toCharArray();
      int pos = 0;

      do {
        int mask;
        // The mask repeats over seven values by position, so positions 0 and 7 use the same mask.
        switch (pos % 7) {
          case 0:
            mask = 8;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 53;
            break;
          case 3:
            mask = 119;
            break;
          case 4:
            mask = 25;
            break;
          case 5:
            mask = 13;
            break;
          default:
            mask = 22;
        }
        // Compound assignment narrows the XOR result back to char.
        code[pos] ^= key ^ mask;
        pos++;
      } while (pos < code.length);

      values[count++] = new String(code).intern();

      // Moves index onto the next length character; once past the source's end the loop either
      // stops after the second pass or switches sources.
      if ((index += end) < length) {
        end = chars.charAt(index);
        continue;
      }

      if (second)
        break;

      chars = "";
      length = chars.length();
      end = 27;
      index = -1;
      key = 55;
      second = true;
    }

    strings = values;

    // Must follow the assignment of strings, since it reads strings[46].
    userDefinedItem = new AttributedItem(null, null, Folder.USER_DEFINED,
        strings[46], null);

    importEnabled = FLAG_ON;

    filterItem = null;

    lastDirectory = null;
    lastFilter = null;
  }
}
