/*
 * Builds and runs a modal Swing dialog that writes an analysis item out as a stored document in
 * the context's directory or, when read-only, lets the user confirm a refusal with a comment.
 * Construction reads the validation mode and handler from the application services. initComponents
 * lays out the panels, picks the send/receive choice from that mode and the item's status text,
 * then refreshFields fills the name, version, status, comment and directory from an existing
 * document or from defaults. Saving finds or creates the document, stamps it, validates, builds a
 * status, exports through DocumentExporter and passes the outcome to handleResult before closing;
 * showDialog returns the result field once the dialog closes.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Dialog that stores an {@link Analysis2} as a document in the store
 * directory. It shows the destination directory, the name, the status, the
 * version and an optional comment.
 */
public class ShareDialog extends JDialog implements KeyFilter {
	private static final long serialVersionUID = 1L;
	private @NonNull
	final AppContext store;
	/**
	 * Bound to the Escape key in the private constructor, so Escape follows the same
	 * confirm-and-close path as the cancel button.
	 */
	ActionListener escapeListener = event -> cancel();
	private boolean dirty = false;
	private JButton saveButton;
	private JTextField pathField;
	private JTextField nameField;
	private @NonNull
	final Analysis2 item;
	private JTextField versionField;
	private JTextField statusField;
	/**
	 * Returned by showDialog; it keeps this default instance unless cancel, remove or a successful
	 * export replaces or retypes it.
	 */
	private @NonNull
	ExportTarget result = new ExportTarget();
	private JTextArea commentArea;
	/**
	 * Set by refreshFields only when the item carries a file path property; validateBeforeSave
	 * skips every check while it is empty.
	 */
	private String baseName = "";
	private JButton detailsButton;
	private JButton confirmButton;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private ValidationMode mode = ValidationMode.DEFAULT;
	private FileWatchValidator settings;
	private ValidationHandler handler;
	/**
	 * True when the send choice is active; it turns off the details button, makes buildStatus add
	 * the pending status and makes the export clear content.
	 */
	private boolean pending;
	private boolean readOnly = false;
	/**
	 * Either passed in, found from the item's file path, or created during save; it is null only
	 * until one of these happens.
	 */
	private @Nullable2
	Context4 document;

	/**
	 * Delegates with readOnly false, then looks up the document and builds the components in that
	 * order, because refreshFields reads the document.
	 */
	public ShareDialog(@Nullable2 Window parentWindow, @NonNull AppEnvironment cRecordRepository,
			@NonNull Analysis2 item) {
		this(parentWindow, cRecordRepository, false, item);
		// Uses this.item, which the delegated constructor has already checked as non-null.
		document = loadDocument(this.item);
		initComponents(parentWindow);
	}

	/**
	 * The item is taken from the given document; this constructor does not call initComponents, so
	 * no fields or buttons exist until the caller does.
	 */
	public ShareDialog(@Nullable2 Window parentWindow, @NonNull AppContext context, @NonNull Context4 document,
			boolean readOnly) {
		this(parentWindow, context, readOnly, document.getAnalysis(true));
		this.document = document;

	}

	/**
	 * Create a new dialog
	 *
	 * @param parentWindow The parent window.
	 * @param context      The context to use.
	 * @param readOnly     Whether the dialog is read only or not.
	 * @param item         The item to store.
	 */
	private ShareDialog(@Nullable2 Window parentWindow, @NonNull AppContext context, boolean readOnly,
			@NonNull Analysis2 item) {
		// Application-modal, so setVisible(true) in showDialog blocks until the dialog is hidden.
		super(parentWindow, ModalityType.APPLICATION_MODAL);
		this.item = Objects.requireNonNull(item);
		this.store = Objects.requireNonNull(context);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ShareDialog.class.getResource(strings[78])));//$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The mode and handler are copied once here; later changes to the validator settings do
		// not reach an open dialog.
		this.settings = AppContext2.getServices().getValidator();
		mode = settings.getValidationMode();
		handler = settings.getValidator();
		this.readOnly = readOnly;

		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeListener, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new JOnCloseListener(this));

	}

	/**
	 * Looks up the document whose path is stored in the file path property of
	 * the {@link Analysis2}.
	 *
	 * @param item
	 * @return the matching document or null
	 */
	protected static @Nullable2
	Context4 loadDocument(Analysis2 item) {
		// Returns null for a null item or one with no file path property; otherwise the property's
		// toString value is parsed as a path and looked up among the known entries, which may also
		// yield null.
		if (item == null) {
			return null;
		}
		Context4 document = null;
		Object obj = item.getProperty(PropertyKeys.FILE_PATH);
		if (obj != null) {
			Path p = Paths.get(obj.toString());
			document = AppContext3.getInstance().getEntries().find(p);
		}
		return document;
	}

	public void initComponents(Window parentWindow) {
		// Any exception while building is only logged, so the dialog can be left partly built.
		try {
			setBounds(100, 100, 550, 400);
			MigLayoutSpec t1 = new MigLayoutSpec(strings[91], strings[47], strings[57]);
			getContentPane().setLayout(t1.toLayout());
			{

				JPanel panel9 = new JPanel();
				panel9.setFocusTraversalKeysEnabled(false);
				panel9.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				getContentPane().add(panel9, strings[92]);

				panel9.setLayout(new MigLayout("", strings[64], strings[15]));
				JLabel sourceLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[25]));
				panel9.add(sourceLabel, strings[41]);

				final JRadioButton sendRadioButton = new JRadioButton(
						SwingLocalizedMessage.getLocalString(strings[61]));
				final JRadioButton receiveRadioButton = new JRadioButton(
						SwingLocalizedMessage.getLocalString(strings[81]));

				pathField = new JTextField();
				pathField.setEnabled(false);
				pathField.setEditable(false);

				// Fires on clicks and on doClick, but not on setSelected, which is why each mode
				// case below sets pending itself.
				ActionListener actionListener = event -> {
					if (sendRadioButton.isSelected()) {
						pending = true;
						pathField.setEnabled(false);
					}
					if (receiveRadioButton.isSelected()) {
						pending = false;
						pathField.setEnabled(false);
					}

				};

				modeGroup.add(sendRadioButton);
				panel9.add(sendRadioButton, strings[67]);
				sendRadioButton.addActionListener(actionListener);
				receiveRadioButton.setSelected(true);
				modeGroup.add(receiveRadioButton);
				panel9.add(receiveRadioButton, strings[51]);
				receiveRadioButton.addActionListener(actionListener);
				// DEFAULT allows only receiving, MANDATORYVALIDATION forces sending, and
				// VALIDATION allows both unless the item already has a validation status.
				switch (mode) {
				case DEFAULT:
					if (!receiveRadioButton.isSelected()) {
						receiveRadioButton.setSelected(true);
					}
					receiveRadioButton.setEnabled(true);
					sendRadioButton.setEnabled(false);
					pending = false;
					break;
				case VALIDATION:
					receiveRadioButton.setEnabled(true);
					sendRadioButton.setEnabled(true);

					pending = false;
					// For example, a status text of "inPending" upper-cases to "INPENDING",
					// matches, and disables receiving; doClick then runs the listener, which sets
					// pending to true.
					if (hasPendingStatus(item))
					{
						receiveRadioButton.setEnabled(false);
						receiveRadioButton.setSelected(false);
						sendRadioButton.doClick();

					}
					break;

				case MANDATORYVALIDATION:
					if (!sendRadioButton.isSelected()) {
						sendRadioButton.setSelected(true);
					}
					receiveRadioButton.setEnabled(false);
					pending = true;
					break;
				default:
					if (AppLog.logger != null) {
						AppLog.logger.error(strings[72]);//$NON-NLS-1$
					}
				}
				// Read-only always ends in the send state, so pending is true there, and both
				// choices are hidden.
				if (readOnly) {
					sendRadioButton.doClick();
					sendRadioButton.setVisible(false);
					receiveRadioButton.setVisible(false);
					sourceLabel.setText(strings[62]);
				}
			}
			{
				JPanel panel10 = new JPanel();
				getContentPane().add(panel10, strings[84]);

				panel10.setLayout(new MigLayout("", strings[17], strings[93]));
				JLabel label10 = new JLabel("");
				label10.setIcon(ImageIcons.loadIcon(strings[55], strings[80], 18));
				panel10.add(label10, strings[19]);
				panel10.add(pathField, strings[6]);

			}
			{
				JPanel panel1 = new JPanel();
				getContentPane().add(panel1, strings[82]);
				panel1.setLayout(new MigLayout("", strings[77], strings[8]));

				JLabel lblNewLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[4]));//$NON-NLS-1$
				panel1.add(lblNewLabel, strings[50]);//$NON-NLS-1$

				nameField = new JTextField();
				panel1.add(nameField, strings[30]);

				JLabel label = new JLabel(SwingLocalizedMessage.getLocalString(strings[42]));//$NON-NLS-1$
				panel1.add(label, strings[65]);

				JLabel label2 = new JLabel(SwingLocalizedMessage.getLocalString(strings[85]));//$NON-NLS-1$
				panel1.add(label2, strings[96]);

				statusField = new JTextField();
				statusField.setEditable(false);
				panel1.add(statusField, strings[5]);

				versionField = new JTextField();
				panel1.add(versionField, strings[3]);
			}

			{
				JPanel panel3 = new JPanel();
				panel3.setBorder(
						new TitledBorder(null, SwingLocalizedMessage.getLocalString(strings[13]), TitledBorder.LEADING,
								TitledBorder.TOP, null, null));
				getContentPane().add(panel3, strings[34]);
				panel3.setLayout(new MigLayout(strings[56], strings[87], strings[87]));

				commentArea = new JTextArea();
				// Enable the confirm button only while a comment is entered
				UiStyles.addTextChangeListener(commentArea, event -> updateConfirmButton());
				panel3.add(commentArea, strings[6]);

			}
			JPanel panel2 = new JPanel();
			getContentPane().add(panel2, strings[44]);
			panel2.setLayout(new MigLayout("", strings[54], strings[9]));

			JCheckBox previewCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[22]));//$NON-NLS-1$
			previewCheckBox.setEnabled(false);
			panel2.add(previewCheckBox, strings[50]);//$NON-NLS-1$

			final JPanel panel10 = new JPanel();
			getContentPane().add(panel10, strings[20]);
			panel10.setLayout(new MigLayout(strings[60], strings[58], strings[87]));

			if (!readOnly) {

				saveButton = new JButton(SwingLocalizedMessage.getLocalString(strings[69]));//$NON-NLS-1$
				saveButton.setIcon(ImageIcons.loadIcon(strings[95], strings[43], 16));
			} else {
				saveButton = new JButton(SwingLocalizedMessage.getLocalString(strings[71]));//$NON-NLS-1$
				saveButton.setIcon(ImageIcons.loadIcon(strings[94], strings[35], 16));
			}
			saveButton.setToolTipText(strings[26]);//$NON-NLS-1$
			saveButton.setActionCommand(strings[88]);//$NON-NLS-1$
			saveButton.setEnabled(true);
			// A name made only of spaces is not empty and is saved; an empty name shows an error
			// and keeps the dialog open.
			saveButton.addActionListener(event -> {
				if (!nameField.getText().isEmpty()) {
					save();
					return;
				}
				JOptionPane.showMessageDialog(this, strings[24], strings[21], JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
			});
			panel10.add(saveButton, strings[10]);

			JButton cancelButton = new JButton(SwingLocalizedMessage.getLocalString(strings[76]));//$NON-NLS-1$
			cancelButton.setIcon(ImageIcons.loadIcon(strings[95], strings[36], 16));
			cancelButton.setActionCommand(strings[89]);//$NON-NLS-1$
			cancelButton.addActionListener(event -> {
				cancel();

			});
			cancelButton.setToolTipText(strings[23]);//$NON-NLS-1$
			panel10.add(cancelButton, strings[6]);
			if (!readOnly) {
				detailsButton = new JButton(SwingLocalizedMessage.getLocalString(strings[59]));//$NON-NLS-1$
				detailsButton.setIcon(ImageIcons.loadIcon(strings[95], strings[63], 24));
				detailsButton.setRolloverIcon(ImageIcons.loadIcon(strings[95], strings[68], 24));
				detailsButton.setActionCommand(strings[46]);//$NON-NLS-1$
				detailsButton.addActionListener(event -> {
					remove();

				});
				panel10.add(detailsButton, strings[27]);//$NON-NLS-1$
			} else {
				confirmButton = new JButton(SwingLocalizedMessage.getLocalString(strings[97]));//$NON-NLS-1$
				// Starts disabled because the comment area is still empty here; refreshFields may
				// fill it afterwards, and that text change updates the button.
				confirmButton.setEnabled(!commentArea.getText().isEmpty());
				confirmButton.setIcon(ImageIcons.loadIcon(strings[38], strings[53], 24));
				confirmButton.setRolloverIcon(ImageIcons.loadIcon(strings[38], strings[28], 24));
				confirmButton.setActionCommand(strings[1]);//$NON-NLS-1$
				// Writes the comment into the document, sends the refusal through the handler and
				// updates the stored entry before closing; without a document it only logs and
				// stays open.
				confirmButton.addActionListener(event -> {
					if (document != null) {
						document.setComment(commentArea.getText());
						handler.sendRefusal(document);
						AppContext3.getInstance().getEntries().update(document);
						close();
						return;
					}
					String warning = strings[33];//$NON-NLS-1$
					if (AppLog.logger != null) {
						AppLog.logger.error(warning);
					}
				});
				panel10.add(confirmButton, strings[29]);//$NON-NLS-1$
			}
			// Checks pending as set by the mode switch above; the button stays disabled even if
			// the user switches choices later.
			if (detailsButton != null) {
				if (pending) {
					detailsButton.setEnabled(false);
				}
			}

			this.setLocationRelativeTo(parentWindow);
			// Runs last because it writes into every field created above and sets the details
			// button visibility.
			refreshFields();
		} catch (Exception e) {
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	/**
	 * Updates the state of the confirm button based on the comment text.
	 */
	private void updateConfirmButton() {
		if (confirmButton != null) {
			confirmButton.setEnabled(!commentArea.getText().isEmpty());
		}
	}

	private void refreshFields() {

		try {
			// Both branches below decide the title, name and version; the shared fields are filled
			// at the end.
			dirty = false;
			if (detailsButton != null) {
				detailsButton.setVisible(false);
			}
			Path dir = store.getDirectory();
			String status = item.getLabel();
			String versionTag = null;
			String name = null;
			if (document != null) {
				setTitle(SwingLocalizedMessage.getLocalString(strings[12]));
				versionTag = document.getVersionTag();
				// For example, a document path ending in report.xml gives the name report.
				name = FilenameUtils.removeExtension(document.getPath().getFileName().toString());
				if (detailsButton != null) {
					if (item.isRemovable()) {
						detailsButton.setVisible(true);
					}
				}

			} else {
				setTitle(SwingLocalizedMessage.getLocalString(strings[0]));
				// Uses the preferred tag, falling back to the default tag, so the suffix below is
				// added only when a preferred tag differs from the default.
				versionTag = defaultName();
				String defaultTag = store.getDefaultTag();
				StringBuilder sb = new StringBuilder(strings[2]);
				sb.append(versionTag);
				if (!versionTag.equals(defaultTag)) {
					sb.append(strings[31]);
					sb.append(defaultTag);
					sb.append("");
				}
				// The name is the item label followed by the suffix built above; a file path
				// property replaces it next.
				name = new StringBuilder().append(item.getLabel()).append(sb.toString()).toString();

				// FileSource (file source path)
				String filePath = item.getPropertyText(PropertyKeys.FILE_PATH);
				if (!CollectionUtil.isEmpty(filePath)) {
					// For example, a path of /data/report.xml gives report; this base name also
					// switches on the extra checks in validateBeforeSave.
					baseName = FilenameUtils.getBaseName(filePath);
					name = baseName;
					if (!readOnly) {
						// A read-only dialog keeps the tag-based version instead of the stored
						// version property.
						versionTag = item.getPropertyText(PropertyKeys.VERSION);
					}
					if (detailsButton != null) {
						detailsButton.setVisible(true);
					}
					saveButton.setText(SwingLocalizedMessage.getLocalString(strings[86]));
				}
			}
			statusField.setText(status);
			statusField.setToolTipText(strings[75]);
			versionField.setText(versionTag);
			versionField.setToolTipText(strings[32]);
			nameField.setText(name);
			nameField.setToolTipText(strings[83]);
			commentArea.setText(document != null ? document.getComment() : "");
			commentArea.setToolTipText(strings[66]);
			pathField.setText(dir.toString());
			pathField.setToolTipText(strings[37]);
		} catch (Exception e) {
			AppLog.logger.error(strings[90] + AppLog.describe(e));
		}
	}

	private String defaultName() {
		// Falls back to the default tag when CollectionUtil.isEmpty reports the preferred tag as
		// empty.
		String defaultTag = store.getPreferredTag();
		if (CollectionUtil.isEmpty(defaultTag)) {
			defaultTag = store.getDefaultTag();
		}
		return defaultTag;
	}

	/**
	 * Stores the item under the entered name and closes the dialog.
	 */
	public void save() {
		Path dir = store.getDirectory();
		String fileName = nameField.getText();
		// The entered name is formatted before lookup, so an existing entry is found by its
		// formatted file name; a new document is created only when none matches.
		Path path = dir.resolve(PathConstants.percentFormat.format(fileName, true));
		document = AppContext3.getInstance().getEntries().find(path);
		if (document == null) {
			createDocument(dir, fileName);
		}

		// Touches before validating, so an aborted save still leaves the new date, comment and
		// state on the document in memory.
		touch();
		if (!validateBeforeSave()) {
			return;
		}
		String status = buildStatus();
		String version = versionField.getText();
		String header = "";
		// In read-only mode pending is also true, so both flags lead to the same clearing.
		boolean clearContent = (pending | readOnly);
		ExportTarget exportResult = DocumentExporter.exportDocumentTo(ShareDialog.this, this.item, store, fileName,
				dir, version, header, commentArea.getText(), document, clearContent, status);
		// An error status is cleared only when the file now exists at the path, but the document
		// is persisted either way.
		if (document.getValidationStatus() != null) {
			if (document.getValidationStatus().equals(ValidationStatus2.ERROR)) {
				if (FileUtils2.exists(path)) {
					document.setValidationStatus(null, true);
				}
				document.persist();
			}
		}
		handleResult(exportResult);
		// Closes after any outcome, including the failure message shown by handleResult.
		close();
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public void createDocument(Path dir, String fileName) {
		Material3 m = item.getMaterial();
		// The document's file name is the entered name plus a fixed suffix; read-only documents
		// start in the pending validation status.
		document = Context4.create(dir.resolve(fileName + strings[70]), ElementType3.Subscriptions, m);
		if (readOnly) {
			document.setValidationStatus(ValidationStatus2.PENDING, true);
		}
		document.setName(fileName);
		document.setModificationDate(item.getModificationDate());
		document.setCreator(AppContext.getInstance().getDefaultTag());
		document.setEditor(AppContext.getInstance().getDefaultTag());
		document.setProfile(store.getProfile());
		document.setPrefix(ConfigTable.getPrefix());
	}

	private void touch() {
		// The item's date is set first and then copied, so the item and document carry the same
		// timestamp.
		item.setModificationDate(new Date(), false);
		document.setModificationDate(item.getModificationDate());
		document.setComment(commentArea.getText());
		document.setEntryState(EntryState.UP_TO_DATE);
	}

	/**
	 * Returns the saved state of the document.
	 *
	 * @return the document's state, false if there is no document
	 */
	public boolean isSaved() {
		boolean saved = false;
		if (document != null) {
			saved = document.isSaved();
		}
		return saved;
	}

	private boolean validateBeforeSave() {
		// Items without a file path property, and dialogs without a handler, always pass.
		if (baseName.isEmpty()) {
			return true;
		}
		if (handler == null) {
			isSaved();
			return true;
		}
		if (pending) {
			// Sending an item whose element is a validation process is refused: the save button is
			// disabled and save stops without closing.
			if (this.item.getElement().getCode() == ElementType3.ValidationProcess.getCode()) {
				saveButton.setEnabled(false);
				JOptionPane.showMessageDialog(this, strings[74], strings[16], JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	private String buildStatus() {
		String status = "";
		// Read-only replaces the pending status below, since pending is also true then; that
		// branch reads the document's reference, so it needs the document that save has already
		// set.
		if (pending) {
			status = new StringBuilder(strings[45]).append(ValidationStatus2.PENDING.getTitle()).toString();
		}
		if (readOnly) {
			StringBuilder sb = new StringBuilder(strings[48]);
			sb.append(ValidationStatus2.VALIDATED.getTitle()).append(strings[40]);
			sb.append(strings[49]);
			sb.append(document.getReference());
			status = sb.toString();
			// Besides building the text, the read-only branch updates the stored entry.
			AppContext3.getInstance().getEntries().update(document);
		}
		return status;
	}

	final void cancel() {
		int option = JOptionPane.OK_OPTION;
		// Asks for confirmation only when dirty; otherwise it closes at once.
		if (dirty) {
			option = JOptionPane.showConfirmDialog(this,
					SwingLocalizedMessage.getLocalString(strings[79]),
					SwingLocalizedMessage.getLocalString(""), JOptionPane.OK_CANCEL_OPTION);
		}
		if (option == JOptionPane.OK_OPTION) {
			// Typed before closing so showDialog returns the cancellation.
			result.setType(ExportType.CANCELED);
			close();
		}
	}

	private CopyResult remove() {
		// Returns SKIP when the user dismisses the prompt, SUCCESS when a saved document is marked
		// for removal, and FAIL when no saved document exists.
		CopyResult removed = CopyResult.SKIP;
		int result1 = JOptionPane.showConfirmDialog(this, SwingLocalizedMessage.getLocalString(strings[18]),
				SwingLocalizedMessage.getLocalString(strings[73]), JOptionPane.OK_CANCEL_OPTION);
		if (result1 == JOptionPane.OK_OPTION) {
			if (isSaved()) {
				result.setType(ExportType.REMOVED);
				close();
				removed = CopyResult.SUCCESS;
			} else {
				JOptionPane.showMessageDialog(this, strings[7],
						strings[52],
						JOptionPane.CANCEL_OPTION);
				removed = CopyResult.FAIL;
			}
		}
		return removed;
	}

	private static boolean hasPendingStatus(Analysis2 item) {
		// Matching is a case-insensitive substring test of the status text against six export type
		// names; a null text counts as no status.
		if (item.getStatusText() == null) {
			return false;
		}
		if (item.getStatusText().toUpperCase().contains(ExportType.INPENDING.name())
				|| item.getStatusText().toUpperCase().contains(ExportType.INREFUSED.name())
				|| item.getStatusText().toUpperCase().contains(ExportType.INVALIDATED.name())
				|| item.getStatusText().toUpperCase().contains(ExportType.OUTPENDING.name())
				|| item.getStatusText().toUpperCase().contains(ExportType.OUTREFUSED.name())
				|| item.getStatusText().toUpperCase().contains(ExportType.OUTVALIDATED.name())) {
			return true;
		}
		return false;
	}

	/**
	 * Show a ShareDialog and await to user's answer.
	 *
	 * @return an ExportTarget, the result of the deposition.
	 */
	public ExportTarget showDialog() {
		// Blocks here because the dialog is modal, so result is read only after the dialog closes.
		setVisible(true);
		return result;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {

			// Registers on show and unregisters on hide; close goes through this override, so it
			// always unregisters.
			AppContext2.getInstance().register(this);
		} else {
			AppContext2.getInstance().unregister(this);
		}

		super.setVisible(b);
	}

	@Override
	public boolean accepts(KeyEvent event) {
		// Accepts every key event.
		return true;
	}

	private void handleResult(@NonNull ExportTarget result) {
		// Only a FILEOK outcome replaces the result and adds the document to the entries;
		// read-only dialogs also copy the file through the handler.
		if (result.getType() == ExportType.FILEOK) {
			this.result = result;

			AppContext3.getInstance().getEntries().add(document);
			if (!readOnly) {
				return;
			}

			handler.copyFile(document);
			return;
		}
		// On any other outcome the returned result is kept unchanged, a message is set on its
		// source and an error is shown.
		result.getSource().setMessage(SwingLocalizedMessage.getLocalString(strings[14]));
		JOptionPane.showMessageDialog(this, SwingLocalizedMessage.getLocalString(strings[39]),
				SwingLocalizedMessage.getLocalString(strings[11]),
				JOptionPane.ERROR_MESSAGE);

	}
	private static final String[] strings;

	// Decodes the packed string table: entries are length-prefixed and XOR-masked.
	static {
		// Sized for all entries used by this class, which index it directly from 0 to 97.
		String[] decoded = new String[98];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 25;
		int key = 108;
		boolean lastPart = false;
		// Starts at -1 so the pos++ at the top of each pass puts the first chunk at 0; later
		// passes step over the length character that ends the previous chunk.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 uses the same mask as index
				// 1; each character is combined with both the mask and the segment key.
				switch (index % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 56;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 114;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// For example, a first chunk of 25 characters at 0 to 24 leaves pos at 25, where the
			// next chunk's length is read, and the next pass starts that chunk at 26.
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first segment runs out, the loop restarts on a second segment with its own
			// key and first chunk length, and stops once that one is done.
			packed = "";
			packedLength = packed.length();
			chunkLength = 8;
			key = 119;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}

}
