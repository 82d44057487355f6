/*
 * Builds and runs a non-modal Swing dialog that sets up a ScanProject for import: a source image
 * or existing scan, a name, an output location, a format, a position and a target scan picked from
 * a combo box. The constructor builds the panels in a fixed order, then refreshFields(true) copies
 * project state into the widgets and validateInputs decides whether OK is enabled. For an existing
 * scan, OK first runs a preview load through loadFormat, which moves a stage counter to 2. Only
 * after that does OK call closeOrSave(true), which saves asynchronously and disposes the dialog on
 * success. The project, preview, stage and selected scan are state shared by many of the methods.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.effect.EffectMode;
import app.effect.ScanProject;

import app.graphics.ExportFormat;
import app.graphics.ImageRef;

import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Dialog that sets up a scan import, with an optional image preview.
 */
public class ScanImportDialog extends JDialog implements KeyFilter {

   private static final long serialVersionUID = 2980663771578329442L;

   /**
    * Holds the decoded strings that _s looks up by index; it is filled once in the static
    * initializer, before any instance exists.
    */
   private static final String[] STRINGS;

   /**
    * Filter added to the chooser only when showFileDialog is asked for the matching type.
    */
   private static final FileNameExtensionFilter imageFilter;

   // The dialog's strings are stored XOR-encoded in two blocks.
   static {
      // The array is sized for both blocks; the second call starts writing at the count returned
      // by the first, so the blocks fill adjacent slots.
      String[] strings = new String[115];
      int count = decodeStrings("", 10, 25, strings, 0);
      decodeStrings("", 8, 42, strings, count);
      STRINGS = strings;
      imageFilter = new FileNameExtensionFilter(_s(74), _s(4), _s(18), _s(94), _s(38), _s(24));
   }

   /**
    * Root panel that every section panel is added to; fitWindowToContent measures it to size the
    * window.
    */
   private final JPanel contentPanel = new ContentPanel(AppContext3.getInstance());

   @NonNull
   private final ScanProject project;

   /**
    * Base size of the form without the preview; setImage widens the minimum size by previewWidth
    * the first time an image is shown.
    */
   private int panelHeight = 450;

   private int panelWidth = 400;

   private int previewWidth = 800;

   /**
    * Position in user coordinates, indexed x, y, z. refreshFields fills it from the renderer,
    * validateInputs overwrites it from the text fields, and getPosition and applyTransform read
    * it.
    */
   private double[] vector = {0.0, 0.0, 0.0};

   /**
    * Rotation in radians; applyTransform normalizes it and uses it as the Z rotation of the new
    * scan's transform.
    */
   double angle = Math.PI;

   private JButton browseButton;

   private JButton openButton;

   private JButton okButton;

   private JButton cancelButton;

   private JComboBox<Path> scanCombo;

   private JPanel infoPanel;

   private JPanel outputPanel;

   JPanel positionPanel;

   private JLabel nameLabel;

   private JLabel commentLabel;

   private JLabel distanceLabel;

   JTextField pathField;

   private JTextField locationField;

   private JTextField nameField;

   /**
    * Always three formatted fields built in buildCoordinatePanel; many methods index 0 to 2
    * without null checks, so that panel must be built before refreshFields or validateInputs runs.
    */
   private JTextField[] coordFields = new JTextField[3];

   private JTextField fileField;

   private JTextArea descriptionArea;

   private ImagePanel previewPanel;

   @NonNull
   private PreviewState preview;

   /**
    * Set only when setImage receives a path, and handed to project.save.
    */
   private File imageFile = null;

   protected JButton importButton;

   private JButton startButton;

   private JCheckBox autoCheck;

   /**
    * Import stage: 0 before any load, 1 after the quick preview started by the start button, 2
    * after loading in the selected format. OK saves only when the stage is 2 or the scan is new.
    */
   private int stage = 0;

   private JComboBox<String> formatCombo;

   private MouseAdapter mouseHandler;

   /**
    * Becomes true the first time setImage shows an image, so the preview panel is added to the
    * content pane only once.
    */
   private boolean previewShown = false;

   /**
    * Starting folder for the file choosers; showFileDialog replaces it with the file last picked.
    */
   private File lastDirectory = Paths.get(_s(28)).toFile();

   private JButton virtualButton;

   private ExportSource selectedScan;

   CursorOverlay overlay;

   /**
    * Index into project.getExportSources() read by getSelectedScan. It is also taken from the
    * combo, whose model is built from getScanPaths(), so both lists must be in the same order.
    */
   private int selectedIndex;

   private final DropTarget dropTarget = new ImageDropTarget(this);

   private final InputVerifier inputVerifier = new RevalidatingVerifier(this);

   private JCheckBox poiCheck;

   /**
    * Set only by the constructor that takes a ScanSource; onSaveComplete opens it after a
    * successful save.
    */
   private ScanSource scanSource;

   private static String _s(int index) {
      return STRINGS[index];
   }

   /**
    * Splits data into segments and decodes each one into out, starting at slot count. It returns
    * the next free slot. The first segment has the given length; every later one is preceded by a
    * single char that holds its length.
    */
   private static int decodeStrings(String data, int firstLength, int key, String[] out, int count) {
      int length = data.length();
      int segmentLength = firstLength;
      int position = 0;

      while (true) {
         out[count++] = decodeString(data.substring(position, position + segmentLength), key);
         position += segmentLength;

         if (position >= length) {
            return count;
         }

         // Each following segment is prefixed by its length.
         segmentLength = data.charAt(position);
         position++;
      }
   }

   /**
    * XORs each char with key XOR a mask chosen by the char's position modulo 7, so the masks
    * repeat every seven chars. The result is interned.
    */
   private static String decodeString(String segment, int key) {
      char[] chars = segment.toCharArray();
      int index = 0;

      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 107;
               break;
            case 1:
               mask = 6;
               break;
            case 2:
               mask = 44;
               break;
            case 3:
               mask = 5;
               break;
            case 4:
               mask = 79;
               break;
            case 5:
               mask = 81;
               break;
            default:
               mask = 9;
               break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);

      return new String(chars).intern();
   }

   /**
    * Returns false while the dialog is not active. While it is active, every key is claimed and
    * Escape is routed to the cancel path of closeOrSave.
    */
   @Override
   public boolean matchesKey(KeyEvent event) {
      if (!this.isActive()) {
         return false;
      }
      if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
         this.closeOrSave(false);
      }
      return true;
   }

   /**
    * Returns the entered position.
    */
   public Point3dExt getPosition() {
      return new Point3dExt(vector);
   }

   /**
    * Creates the project from the given scan's root, or from the active document's root when scan
    * is null, with the 8K format. The panel builders depend on each other: buildPositionPanel uses
    * importButton from buildCoordinatePanel, buildButtonPanel reads autoCheck from
    * buildPositionPanel, and refreshFields(true) needs every widget. The dialog is shown before
    * the constructor returns.
    */
   public ScanImportDialog(@Nullable Frame parent, Matrix4dExt modelMatrix, Describable type, @Nullable ExportSource scan, String name) {
      super(parent, "", false);
      this.project =
            ScanProject.create(scan != null ? scan.getRoot() : SelectionManager.getActiveDocumentModel().getRoot(), modelMatrix, type, ExportFormat._8K, name, false);
      // Preferred and minimum sizes of 400 by 450 fix the size of the form alone; the window
      // minimum gets 10 extra pixels of width.
      contentPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
      contentPanel.setMinimumSize(new Dimension(panelWidth, panelHeight));
      selectedScan = scan;
      preview = PreviewState.create(LoadStatus.UNKNOWN);
      setMinimumSize(new Dimension(panelWidth + 10, panelHeight));
      this.setTitleFor(type);
      getContentPane().setLayout(new BorderLayout());
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, _s(16));
      contentPanel.setLayout(new MigLayout("", _s(37), _s(21)));

      buildInfoPanel();
      buildOutputPanel();
      buildCoordinatePanel();

      previewPanel = new ImagePanel(null, "", _s(77), new Color(128, 128, 128));
      previewPanel.setPreferredSize(new Dimension(previewWidth, panelHeight));

      buildPositionPanel();
      buildButtonPanel();

      this.refreshFields(true);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setLocationRelativeTo(this.getParent());
      this.setVisible(true);
   }

   /**
    * Same dialog with no preselected scan.
    */
   public ScanImportDialog(Frame parent, Matrix4dExt modelMatrix, Describable type, String name) {
      this(parent, modelMatrix, type, null, name);
   }

   /**
    * Opens a POI dialog. The source is stored after the delegated constructor has already shown
    * the dialog, so it is only read later, when a save completes.
    */
   public ScanImportDialog(Frame parent, Matrix4dExt modelMatrix, ScanSource scan) {
      this(parent, modelMatrix, Describable.POI, null, scan.getName());

      this.scanSource = scan;
   }

   /**
    * Retrieves the window manager.
    *
    * @return The window manager.
    */
   @NonNull
   private AppContext3 getWindowManager() {
      return AppContext3.getInstance();
   }

   /**
    * Chooses the title key by scan type: one key for VIRTUAL, one for POI and a shared key for
    * every other type.
    */
   private void setTitleFor(Describable type) {
      String title = switch (type)
      {
         case VIRTUAL -> _s(55);
         case POI -> _s(20);
         default -> _s(2);
      };

      this.setTitle(SwingLocalizedString.getMessage(title));
   }

   /**
    * POI scans get no path field, browse button or format combo; they get a checked checkbox
    * instead. Later code must therefore allow pathField, browseButton and formatCombo to be null.
    */
   private void buildInfoPanel() {
      infoPanel = new JPanel();
      infoPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(_s(85)), TitledBorder.LEADING,
                                           TitledBorder.TOP, null, null));
      contentPanel.add(infoPanel, _s(60));
      infoPanel.setLayout(new MigLayout("", _s(67), _s(88)));
      // An existing scan uses the string as it is; a new scan gets it localized.
      String text = project.isExistingScan() ? _s(84) : SwingLocalizedString.getMessage(_s(108));

      Describable type = getScanType();

      if (type != Describable.POI) {
         JLabel pathLabel = new JLabel(text);
         infoPanel.add(pathLabel, _s(66));

         pathField = new JTextField();
         pathField.setToolTipText(SwingLocalizedString.getMessage(_s(22)));
         // The path field cannot be edited. It is filled by drag and drop, by the browse button or
         // by setImage, and the document listener reacts to each change.
         pathField.setDropTarget(dropTarget);
         pathField.setInputVerifier(inputVerifier);
         pathField.setFont(new Font(_s(82), Font.PLAIN, 11));
         pathField.setColumns(10);
         pathField.setEditable(false);

         infoPanel.add(pathField, _s(45));
         pathField.getDocument().addDocumentListener(new PathFieldListener(this));

         browseButton = this.createBrowseButton();
         infoPanel.add(browseButton, _s(15));
      }

      JLabel locationLabel = new JLabel(SwingLocalizedString.getMessage(_s(107)));
      infoPanel.add(locationLabel, _s(26));

      locationField = new JTextField(project.getDirectory().toString());
      locationField.setToolTipText(SwingLocalizedString.getMessage(_s(103)));
      locationField.setEditable(false);
      locationField.setFont(new Font(_s(109), Font.PLAIN, 11));
      locationField.setColumns(10);
      infoPanel.add(locationField, _s(101));

      JLabel nameFieldLabel = new JLabel(SwingLocalizedString.getMessage(_s(89)));
      infoPanel.add(nameFieldLabel, _s(7));

      nameField = new JTextField("");
      infoPanel.add(nameField, _s(76));
      nameField.setInputVerifier(inputVerifier);
      nameField.setFont(new Font(_s(109), Font.PLAIN, 11));
      nameField.setColumns(10);

      // The early return skips the format combo, so formatCombo stays null for POI scans.
      if (type == Describable.POI) {
         poiCheck = new JCheckBox(LocalizedString.format(_s(39)));
         infoPanel.add(poiCheck, _s(73));
         poiCheck.setSelected(true);
         return;
      }

      JLabel formatLabel = new JLabel(_s(80));
      infoPanel.add(formatLabel, _s(73));

      // getSelectedFormat maps the combo index straight onto ExportFormat.values(), so
      // displayNames must list the formats in that same order.
      formatCombo = new JComboBox<>(ExportFormat.displayNames());
      formatCombo.setToolTipText(SwingLocalizedString.getMessage(_s(81)));
      infoPanel.add(formatCombo, _s(90));
   }

   /**
    * Adds the free-text description and the file field that applyTransform copies into the project
    * when saving.
    */
   private void buildOutputPanel() {
      outputPanel = new JPanel();
      outputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(_s(3)), TitledBorder.LEADING,
                                             TitledBorder.TOP, null, null));
      contentPanel.add(outputPanel, _s(69));
      outputPanel.setLayout(new MigLayout("", _s(100), _s(61)));

      nameLabel = new JLabel(SwingLocalizedString.getMessage(_s(17)));
      outputPanel.add(nameLabel, _s(13));

      descriptionArea = new JTextArea();
      outputPanel.add(descriptionArea, _s(9));

      commentLabel = new JLabel(SwingLocalizedString.getMessage(_s(10)));
      outputPanel.add(commentLabel, _s(68));

      fileField = new JTextField();
      outputPanel.add(fileField, _s(53));
      fileField.setColumns(10);

      openButton = this.createOpenButton();
      outputPanel.add(openButton, _s(104));
   }

   /**
    * Uses default-locale number formatting but forces '.' as the decimal separator. Text written
    * by refreshFields through Double.toString, such as "12.5", then reads back the same way in any
    * locale.
    */
   private void buildCoordinatePanel() {
      // Figure out number format
      DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      dfs.setDecimalSeparator('.');
      formatter.setDecimalFormatSymbols(dfs);

      for (int i = 0; i < 3; i++) {
         coordFields[i] = new JFormattedTextField(formatter);
      }

      JPanel positionPanel = new JPanel();
      positionPanel.setLayout(new MigLayout("", _s(114), _s(102)));
      positionPanel.add(new JLabel(SwingLocalizedString.getMessage(_s(75))), _s(40));
      positionPanel.add(coordFields[0], _s(97));

      positionPanel.add(new JLabel(SwingLocalizedString.getMessage(_s(1))), _s(50));
      positionPanel.add(coordFields[1], _s(91));

      positionPanel.add(new JLabel(SwingLocalizedString.getMessage(_s(79))), _s(111));
      positionPanel.add(coordFields[2], _s(44));

      positionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(_s(64)), TitledBorder.LEADING,
                                               TitledBorder.TOP, null, null));

      importButton = new JButton(SwingLocalizedString.getMessage(_s(19)));
      positionPanel.add(importButton, _s(113));

      // The import button reads a transform matrix from a file and applies it to the project
      // through chooseFiles.
      importButton.addActionListener(e -> chooseFiles());

      positionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(_s(36)), TitledBorder.LEADING,
                                               TitledBorder.TOP, null, null));
      contentPanel.add(positionPanel, _s(99));
   }

   /**
    * Reads a matrix from the first selected file and combines it with the active document's world
    * matrix and its inverse, in that array order. The result becomes the project transform. The
    * fields are then refreshed without a full reset, and updateStage drops a finished stage 2 back
    * to 1.
    */
   private void chooseFiles() {
      List<FileChooser.ExtensionFilter> extensionFilters = new ArrayList<>();
      extensionFilters.add(new FileChooser.ExtensionFilter(_s(87), _s(8)));
      FileSelection selection = FileDialogs.showDialog(DialogMode.OPEN_MULTIPLE, null, extensionFilters);

      // A cancelled chooser or an empty selection leaves the project unchanged.
      if (selection == null || !selection.hasFile()) {
         return;
      }

      Path path = selection.getFirstFile().toPath();

      if (CollectionUtil.isNullOrEmpty(path)) {
         return;
      }

      Matrix4dExt matrix = ArrayUtil.readMatrix(path);

      Matrix4dExt worldMatrix = Projector3.getWorldMatrix(null, SelectionManager.getActiveDocument(), true);
      Matrix4dExt inverseWorldMatrix = ArrayUtil.invert(worldMatrix);
      Matrix4dExt worldMatrixInverse =
            ArrayUtil.multiply(new Matrix4dExt[] {worldMatrix, matrix, inverseWorldMatrix});

      this.project.setTransform(worldMatrixInverse);
      this.refreshFields(false);
      this.updateStage();
   }

   /**
    * The angle label, distance label, auto checkbox, import and virtual buttons are enabled only
    * for an existing scan. For a new scan they are disabled and the angle text is empty.
    */
   private void buildPositionPanel() {
      boolean scanColors = project.isExistingScan();
      positionPanel = new JPanel();
      positionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), SwingLocalizedString.getMessage(_s(47)),
                                               TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(positionPanel, _s(32));
      positionPanel.setLayout(new MigLayout("", _s(86), _s(35)));

      String distanceText = scanColors ? "" : SwingLocalizedString.getMessage(_s(54));

      JLabel angleLabel = new JLabel(distanceText);
      angleLabel.setEnabled(!scanColors);
      positionPanel.add(angleLabel, _s(51));

      distanceLabel = new JLabel("");
      distanceLabel.setEnabled(!scanColors);
      positionPanel.add(distanceLabel, _s(110));

      // Writes the initial angle into distanceLabel. For VIRTUAL and POI scans it stays empty,
      // which is why validateInputs exempts those types from the distance check.
      this.displayAngle(VectorMath.toDegrees(angle));

      JLabel textLabel = new JLabel(SwingLocalizedString.getMessage(_s(30)));
      positionPanel.add(textLabel, _s(59));

      autoCheck = new JCheckBox(SwingLocalizedString.getMessage(_s(78)), true);
      autoCheck.setToolTipText(SwingLocalizedString.getMessage(_s(41)));
      autoCheck.setEnabled(scanColors);
      autoCheck.addActionListener(event -> updateStage());
      autoCheck.setSelected(true);
      positionPanel.add(autoCheck, _s(93));

      virtualButton = new JButton(SwingLocalizedString.getMessage(_s(96)));
      virtualButton.addActionListener(event -> {
         // Only a confirmed patch dialog counts as a settings change that resets the stage.
         if (PatchSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(this), EffectMode.VIRTUAL, false)) {
            updateStage();
         }
      });

      importButton.setEnabled(scanColors);
      virtualButton.setEnabled(scanColors);

      positionPanel.add(virtualButton, _s(23));

      autoCheck.addActionListener(event -> updateStage());

      // The combo is built here and not in a field initializer, so it exists only after this call;
      // refreshFields and validateInputs use it without a null check.
      setScanModel(new PathComboModel(null, project.getScanPaths()));
      scanCombo.addActionListener(event -> {
         // Keeps selectedIndex matched to the combo so getSelectedScan returns the source the user
         // picked.
         selectedIndex = ((JComboBox<?>) event.getSource()).getSelectedIndex();
         this.validateInputs();
      });
      positionPanel.add(scanCombo, _s(5));
   }

   /**
    * @param scans the model to set
    */
   protected void setScanModel(PathComboModel scans) {
      // Replaces any previous combo with a new one, so listeners on the old combo do not carry
      // over.
      scanCombo = new JComboBox<>();
      scanCombo.setModel(scans);
      scanCombo.setInputVerifier(inputVerifier);

      // With an empty model nothing is selected, and getSelectedScan later sees whatever
      // selectedIndex holds.
      if (scans.getSize() == 0) {
         return;
      }

      if (selectedScan == null) {
         scanCombo.setSelectedIndex(0);
      }

      // With no preselected scan, indexOf yields -1 and the combo is cleared again after index 0
      // was selected.
      this.selectScan(selectedScan);
   }

   private void buildButtonPanel() {
      boolean existingScan = project.isExistingScan();
      JPanel buttonPane = new JPanel();
      contentPanel.add(buttonPane, _s(92));
      okButton = new JButton();
      okButton.setIcon(IconLoader.loadIcon(_s(42), _s(71), 12));
      // Called after autoCheck exists, because updateButtons reads it.
      this.updateButtons();
      okButton.addActionListener(event -> {
         // For an existing scan, OK first loads the selected format and aims for stage 2. The next
         // press, once the stage has reached 2, saves.
         if (existingScan && stage < 2) {
            this.loadFormat(this.getSelectedFormat(), 2);
         } else {
            this.closeOrSave(true);
         }
      });
      buttonPane.add(okButton, _s(26));

      cancelButton = new JButton(LocalizedString.format(_s(48)));
      cancelButton.setIcon(IconLoader.loadIcon(_s(83), _s(52), 12));
      cancelButton.addActionListener(event -> closeOrSave(false));
      buttonPane.add(cancelButton, _s(7));

      startButton = new JButton(LocalizedString.format(_s(95)));
      startButton.setToolTipText(LocalizedString.format(_s(63)));
      startButton.setIcon(IconLoader.loadIcon(_s(83), _s(112), 16));
      startButton.setEnabled(existingScan);
      // Quick preview: loads at 2K and aims only for stage 1, so OK still asks for a load in the
      // selected format.
      startButton.addActionListener(event -> {
         this.loadFormat(ExportFormat._2K, 1);
      });
      buttonPane.add(startButton);
   }

   /**
    * Handles stage changes
    */
   private void updateStage() {
      // Any change after a full load lowers the stage from 2 to 1, so the next OK press reloads in
      // the current settings before saving.
      if (stage >= 2) {
         // Currently imported, go back to retry
         stage = 1;
      }

      this.updateButtons();
   }

   /**
    * Updates the text on the ok button based on the current stage and passes the auto option to the project.
    */
   private void updateButtons() {
      // Existing scans below stage 2 get the load label. Stage 2 and new scans get the save label.
      // The auto-adjust choice is passed to the project in both branches.
      if (project.isExistingScan() && stage != 2) {
         if (stage < 2) {
            okButton.setText(_s(106));
         }

         project.setAutoAdjust(autoCheck.isSelected());
      } else {
         okButton.setText(SwingLocalizedString.getMessage(_s(62)));
         project.setAutoAdjust(autoCheck.isSelected());
      }
   }

   /**
    * Enables the controls for state 0 and disables them otherwise.
    */
   private void setControlsEnabled(int state) {
      // State 1 (loading) and state 2 (saving) block closing the window and disable the controls;
      // state 0 enables them again. The cancel button's text depends on the state as well.
      this.setDefaultCloseOperation(state == 0 ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
      okButton.setEnabled(state == 0);

      if (virtualButton != null) {
         virtualButton.setEnabled(state == 0);
      }

      if (formatCombo != null) {
         formatCombo.setEnabled(state == 0);

      }
      autoCheck.setEnabled(state == 0);
      startButton.setEnabled(state == 0);
      cancelButton.setText(LocalizedString.format(state == 0 ? _s(0) : _s(57)));
   }

   /**
    * Returns the format to be used in import.
    *
    * @return The export format to be used.
    */
   private ExportFormat getSelectedFormat() {
      // Throws if formatCombo is null, as it is for POI scans, or if nothing is selected, because
      // index -1 is out of range.
      return ExportFormat.values()[formatCombo.getSelectedIndex()];

   }

   /**
    * nextStage is applied only when the loaded preview reports success. A missing renderer leaves
    * the stage and buttons unchanged.
    */
   private void loadFormat(ExportFormat format, int nextStage) {
      project.setFormat(format);

      CompletableFuture<PreviewState> loadFuture = this.startLoad(format);
      loadFuture.thenAcceptAsync(p -> {
         if (project.getRenderer() == null) {
            return;
         }

         if (p.isLoaded()) {
            stage = nextStage;
         }

         this.updateButtons();
      });
   }

   /**
    * Disables the controls before the load starts; onLoaded enables them again when the project's
    * future completes.
    */
   private CompletableFuture<PreviewState> startLoad(ExportFormat format) {
      this.setControlsEnabled(1);
      CompletableFuture<PreviewState> future = project.loadPreview();
      return future.thenApplyAsync(this::onLoaded);
   }

   /**
    * Stores the new preview before refreshFields so that the refresh can show its image.
    */
   private PreviewState onLoaded(PreviewState p) {
      this.setControlsEnabled(0);
      preview = p;
      this.refreshFields(false);

      return p;

   }

   /**
    * updateAll is true only from the constructor. Name, path and format are then set once, and the
    * combo's stage listener is attached only once. Every call re-reads the renderer position,
    * rewrites the coordinate fields, validates and packs.
    */
   private void refreshFields(boolean updateAll) {
      boolean existingScan = project.isExistingScan();

      boolean isPoi = this.getScanType() == Describable.POI;

      String name = project.getName();

      if (updateAll) {
         this.applyNameAndPath(false, name);

         Path scanPath = project.getDirectory();
         // The displayed path is the project directory joined with the name and the renderer's
         // image extension; a name "a" gives directory/a plus that extension.
         Path pathname = scanPath.resolve(name + OclPreviewRenderer.imageFormat.getExtension());
         nameField.setText(name);

         if (formatCombo != null) {
            if (existingScan) {
               formatCombo.setSelectedItem(project.getFormat().getName());

               formatCombo.addActionListener(event -> {
                  this.updateStage();
               });
            } else {
               // A new scan has no format choice until setImage picks one from the image height.
               formatCombo.setSelectedIndex(0);
               formatCombo.setEnabled(false);
            }

         }

         if (pathField != null) {
            pathField.setText(existingScan ? pathname.toString() : "");
         }

      }

      if (browseButton != null) {
         browseButton.setEnabled(!existingScan);
      }

      OclPreviewRenderer renderer = project.getRenderer();

      if (renderer != null) {
         Point3dExt exportOrigin;

         // Starts from the origin (0,0,0) and moves it through the renderer's view transform, so
         // the result is where the scan's origin lies in the scene.
         exportOrigin = new Point3dExt();

         renderer.getViewTransform().transform(exportOrigin);

         Point3dExt input = Projector3.toUserCoordinates(exportOrigin, null, null);
         // The float cast rounds each coordinate to single precision before it is stored in the
         // double array.
         vector[0] = (float) input.x;
         vector[1] = (float) input.y;
         vector[2] = (float) input.z;
         // A preview that has not loaded shows no image.
         BufferedImage previewImage = preview.isLoaded() ? preview.getImage() : null;

         if (previewImage != null) {
            setImage(previewImage, null, false);
         }

         this.resolveScan(exportOrigin);
      }

      for (int i = 0; i < 3; i++) {
         coordFields[i].setText(Double.toString(vector[i]));
         coordFields[i].setInputVerifier(inputVerifier);
         // Only new scans that are not POI scans accept typed coordinates; in every other case the
         // position comes from the renderer.
         coordFields[i].setEnabled(!existingScan && !isPoi);
      }

      this.validateInputs();
      pack();
   }

   /**
    * Prefers the project's own export source and otherwise the scan nearest to the origin. It
    * selects that source only when none was chosen yet, and returns true only in that case.
    */
   public boolean resolveScan(Point3dExt exportOrigin) {
      ExportSource actualScan = project.getExportSource();
      ExportSource exportSource = actualScan != null ? actualScan : ScanLocator.findNearest(exportOrigin);

      if (selectedScan == null && exportSource != null) {
         selectedScan = exportSource;
         scanCombo.setSelectedItem(exportSource.getPath(false));

         return true;
      }

      return false;
   }

   /**
    * Keeps the current width and sets the height to the layout's minimum plus 35 pixels. The
    * resize is queued on the event thread.
    */
   final void fitWindowToContent() {
      Dimension newSize = contentPanel.getLayout().minimumLayoutSize(contentPanel);

      newSize.width = this.getSize().width;
      newSize.height += 35;

      SwingUtilities.invokeLater(() -> this.setSize(newSize));
   }

   /**
    * Copies parsed coordinates into vector and the name into the project as side effects. It stops
    * at the first empty coordinate field: with "1.5", "" and "3", vector[0] becomes 1.5, the other
    * entries keep their old values, and OK is disabled.
    */
   final void validateInputs() {
      boolean coordValid = true;

      for (int i = 0; i < 3; i++) {
         String text = coordFields[i].getText();
         if (text.isEmpty()) {
            coordValid = false;
            break;
         }

         Number number = NumberParser.parse(text);
         vector[i] = number.doubleValue();
      }

      String modelName = nameField.getText();
      Path pathname = Paths.get(pathField != null ? pathField.getText() : _s(58));

      project.setName(modelName);

      // VIRTUAL and POI scans leave distanceLabel empty, so only they may pass without distance
      // text.
      boolean optionalPosition = this.getScanType() == Describable.VIRTUAL || this.getScanType() == Describable.POI;

      // OK needs every coordinate field filled, a name, distance text where required, a path and a
      // selected combo entry.
      boolean valid =
            coordValid && !modelName.isEmpty() && (optionalPosition || !distanceLabel.getText().isEmpty()) && !pathname.toString().isEmpty()
                  && !CollectionUtil.isNullOrEmpty((Path) this.scanCombo.getSelectedItem());

      okButton.setEnabled(valid);
   }

   private JButton createBrowseButton() {
      JButton newBrowseButton = new JButton(_s(72));

      newBrowseButton.setToolTipText(SwingLocalizedString.getMessage(_s(65)));
      // The type string passed here makes showFileDialog load the chosen file as the source image.
      newBrowseButton.addActionListener(e -> this.showFileDialog(e, SwingLocalizedString.getMessage(_s(6)), lastDirectory, _s(12)));

      return newBrowseButton;
   }

   private JButton createOpenButton() {
      JButton newOpenButton = new JButton(_s(11));

      newOpenButton.setToolTipText(SwingLocalizedString.getMessage(_s(56)));
      // The type string passed here selects how showFileDialog handles the chosen file.
      newOpenButton.addActionListener(e -> this.showFileDialog(e, SwingLocalizedString.getMessage(_s(34)), lastDirectory, _s(98)));

      return newOpenButton;
   }

   /**
    * Returns false only when an image load is rejected; a cancelled chooser and the other types
    * return true. The chosen file becomes the next starting point.
    */
   private boolean showFileDialog(ActionEvent e, String title, File parent, String type) {
      PathChooser fileChooser = new PathChooser(parent);
      fileChooser.setDialogTitle(title);
      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      // The image filter is offered only for one type, and the all-files filter stays available.
      if (type.equals(_s(25))) {
         fileChooser.addChoosableFileFilter(imageFilter);
      }

      fileChooser.setAcceptAllFileFilterUsed(true);

      if (fileChooser.showDialog(ScanImportDialog.this, SwingLocalizedString.getMessage(_s(49))) == JFileChooser.APPROVE_OPTION) {
         File newFile = fileChooser.getSelectedFile();

         if (type.equals(_s(12))) {
            if (!loadImageFile(newFile.toPath())) {
               return false;
            }
         } else if (type.equals(_s(14))) {
            String absolutePath = newFile.getAbsolutePath();
            fileField.setText(absolutePath);
         }

         lastDirectory = newFile;
      }

      return true;
   }

   @Override
   public void setVisible(boolean visible) {
      // Registration with the window manager happens before the change in visibility, and removal
      // happens on hide.
      AppContext3 windowManager = getWindowManager();

      if (visible) {
         windowManager.register(this);
      } else {
         windowManager.unregister(this);
      }

      super.setVisible(visible);
   }

   /**
    * Images at least RenderOptions.getMaxCount() pixels wide become UHD when the window manager
    * supports it and are rejected otherwise; narrower images become PANO. The type is set before
    * setImage, which reads it through project calls.
    */
   boolean loadImageFile(Path imagePath) {
      if (CollectionUtil.isNullOrEmpty(imagePath)) {
         return false;
      }

      BufferedImage image = ImageRef.open(imagePath, null).getImage();

      if (image.getWidth() >= RenderOptions.getMaxCount()) {
         if (this.getWindowManager().isUhdSupported()) {
            project.setType(Describable.UHD);
         } else {
            JOptionPane.showMessageDialog(this, _s(27), _s(33), JOptionPane.INFORMATION_MESSAGE);

            return false;
         }
      } else {
         project.setType(Describable.PANO);
      }

      return setImage(image, imagePath, true);

   }

   /**
    * @return the scan type of the project
    */
   Describable getScanType() {
      return project.getType();
   }

   /**
    * The image goes into the preview before the support check, so a rejected image still replaces
    * the stored preview image. The first image shown widens the window minimum to 1200 by 450,
    * from previewWidth 800 plus panelWidth 400.
    */
   private boolean setImage(@Nullable BufferedImage newImage, @Nullable Path imagePathname, boolean interactive) {
      if (newImage == null) {
         return false;
      }

      if (imagePathname != null) {
         this.imageFile = imagePathname.toFile();
      }

      preview.setImage(newImage);

      if (!ScanProject.isSupportedImage(newImage)) {
         JOptionPane.showMessageDialog(this, _s(105), _s(46), JOptionPane.INFORMATION_MESSAGE);

         return false;
      }

      if (!previewShown) {
         previewPanel.setSize(previewWidth, this.getHeight());

         this.setMinimumSize(new Dimension(previewWidth + panelWidth, panelHeight));
         this.getContentPane().add(previewPanel, _s(70));
         previewShown = true;
      }

      previewPanel.setImage(ColorConverter.toDisplayImage(newImage));

      // Interactive images get a new cursor overlay at their center, so an 8000 by 4000 image
      // gives origin (4000, 2000). The new click listener replaces the previous one.
      // Non-interactive previews drop both the overlay and the listener.
      if (interactive) {
         if (overlay != null) {
            previewPanel.clearShapes();
         }

         overlay = new CursorOverlay(newImage);
         overlay.setOrigin(new Point2(newImage.getWidth() / 2, newImage.getHeight() / 2));
         previewPanel.setShape(0, overlay, true);

         if (mouseHandler != null) {
            previewPanel.removeMouseListener(mouseHandler);
         }

         mouseHandler = new ImageClickListener(this, newImage);
      } else {
         overlay = null;
         previewPanel.clearShapes();
         mouseHandler = null;
      }

      previewPanel.addMouseListener(mouseHandler);

      // For a new scan the name comes from the file's base name, so "/x/hall.jpg" gives "hall".
      // The format is chosen from the image height, one ordinal below ImageScale.forHeight, and
      // the path field shows the file.
      if (!project.isExistingScan()) {
         String name = FilenameUtils.getBaseName(imagePathname.getFileName().toString());

         nameField.setText(name);
         formatCombo.setSelectedIndex(ImageScale.forHeight(preview.getImage().getHeight()).ordinal() - 1);

         pathField.setText(imagePathname.toString());
      }

      this.validateInputs();
      this.setLocationRelativeTo(this.getParent());
      this.revalidate();
      this.pack();

      return true;
   }

   /**
    * Only types other than VIRTUAL and POI show the value. It has exactly two fraction digits and
    * default-locale grouping, so 180 gives "180.00" followed by the suffix string.
    */
   void displayAngle(double angle) {
      if (this.getScanType() != Describable.VIRTUAL && this.getScanType() != Describable.POI) {
         DecimalFormat decimalFormat = new DecimalFormat();
         decimalFormat.setMaximumFractionDigits(2);
         decimalFormat.setMinimumFractionDigits(2);
         decimalFormat.setDecimalSeparatorAlwaysShown(true);
         String angleString = decimalFormat.format(angle);

         if (distanceLabel != null) {
            distanceLabel.setText(new StringBuilder(String.valueOf(angleString)).append(_s(43)).toString());
         }
      }
   }

   /**
    * Cancelling while the project still has pending work only enables the controls again and keeps
    * the dialog open. Otherwise cancel disposes it. OK starts the save, locks the controls in
    * state 2 and finishes in onSaveComplete.
    */
   private CompletableFuture<Void> closeOrSave(boolean okClicked) {
      boolean hasRenderer = project.getPendingCount() != 0;

      if (!okClicked) {
         if (hasRenderer) {
            this.setControlsEnabled(0);
            return CompletableFuture.completedFuture(null);
         }

         if (previewPanel != null && mouseHandler != null) {
            previewPanel.removeMouseListener(mouseHandler);
         }

         this.dispose();
         return CompletableFuture.completedFuture(null);
      }

      ImportResult result = ReporterFactory.create(_s(31));
      ExportSource scan = this.getSelectedScan();
      CompletableFuture<Void> closeFuture = project.save(preview, imageFile, scan, okClicked, result);

      this.setControlsEnabled(2);
      this.applyTransform();

      // A null future means the save finished synchronously, so completion runs right away and
      // null is returned.
      if (closeFuture == null) {
         this.onSaveComplete(result);
         return closeFuture;
      }

      closeFuture.thenRunAsync(() -> this.onSaveComplete(result));

      return closeFuture;
   }

   /**
    * Description and file are always copied. Only a new scan gets a transform: a Z rotation by the
    * normalized angle, combined by TransformUtils with an X flip and translated to the position in
    * scene coordinates.
    */
   private void applyTransform() {
      project.setDescription(descriptionArea.getText()).setFile(fileField.getText());

      if (project.isExistingScan()) {
         return;
      }

      Matrix4dExt worldMatrix = ArrayUtil.identity();
      worldMatrix.rotZ(VectorMath.normalizeAngle(angle));
      Matrix4dExt flippedMatrix = TransformUtils.multiplyByFlipX(worldMatrix);

      Point3dExt position = Projector3.fromUserCoordinates(this.getPosition(), null, null);

      flippedMatrix.setTranslation(new Vector3Ext(position));
      project.setTransform(flippedMatrix);
   }

   /**
    * Selects the combo entry at the source's place in getExportSources(). A source not in that
    * list gives -1, which clears the selection.
    */
   protected void selectScan(ExportSource scanSource) {
      selectedIndex = project.getExportSources().indexOf(scanSource);
      scanCombo.setSelectedIndex(selectedIndex);
   }

   /**
    * @return the selectedScan
    */
   protected ExportSource getSelectedScan() {
      // An index of -1 or one past the list gives null instead of an exception.
      List<ExportSource> scanList = project.getExportSources();

      if (selectedIndex >= scanList.size() || selectedIndex == -1) {
         return null;
      }

      return scanList.get(selectedIndex);
   }

   /**
    * Controls and the report are released after every save. Only a SUCCESS status disposes the
    * dialog and opens the stored scan source, added to the scene when the POI checkbox is ticked.
    */
   private void onSaveComplete(@NonNull ImportResult result) {

      boolean succeed = project.getStatus() == LoadStatus.SUCCESS;
      this.setControlsEnabled(0);
      result.close();

      if (!succeed) {
         return;
      }

      if (previewPanel != null && mouseHandler != null) {
         previewPanel.removeMouseListener(mouseHandler);
      }

      this.dispose();
      openScanSource(scanSource, poiCheck != null && poiCheck.isSelected());
   }

   /**
    * Opens the given scan source, adding it to the scene if requested and possible.
    *
    * @param sourceToOpen The scan source to open, may be null.
    *
    * @return Always true.
    */
   private static boolean openScanSource(ScanSource sourceToOpen, boolean addToScene) {
      // No source, nothing to open: the constructors without a ScanSource end here.
      if (sourceToOpen == null) {
         return true;
      }

      AppContext3 windowManager = AppContext3.getInstance();

      // Without a window manager or without the add request, the source is opened directly.
      if (addToScene && windowManager != null) {
         windowManager.addToScene(sourceToOpen);
      } else {
         sourceToOpen.open(false, true);
      }

      return true;
   }

   /**
    * Applies the name and path fields to the project model.
    * 
    * @return True if the project accepted them, false otherwise.
    */
   private boolean applyNameAndPath(boolean fromPath, String name) {
      // A rejected name shows a message with no parent window, and the method returns false.
      boolean valid = project.applyName(fromPath, name);

      if (!valid) {
         JOptionPane.showMessageDialog(null, _s(29));

         return false;
      }

      return true;
   }
}
