/*
 * A modal Swing dialog that shows the license state held by a LicenseManager2 and lets the user
 * check, activate, deactivate or load a license. The constructor builds the panels through initUi;
 * refreshView then copies manager values into the fields, and refreshLabels, updateStatus and
 * updateButtons choose texts, colours and which action command each button carries. Clicks are
 * routed by those commands: onActionButton reads the activate button's command and
 * runLicenseDialog reads the deactivate button's command, while the third button and file drops
 * load a license file. UI texts, message keys and layout constraints all come from the static
 * table read by _S, filled once in the static initializer. The static changed flag records a
 * successful check for notifyChangeAndRestart.
 */
package unnamed;

import com.license4j.HardwareID;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

public class LicenseDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the static initializer to three extensions; used both as the chooser filter in
	 * chooseLicenseFile and as the accept test in loadDroppedFile.
	 */
	private static List<FileExtension> allowedFileTypes;

	/**
	 * Reads the string table from an instance initializer, which works because all static
	 * initialization has finished before any instance is built.
	 */
	private Icon icon = IconLoader.loadIcon(_S(56), _S(13), 24);

	@SuppressWarnings("unused")
	AppConfig host;
	LicenseManager2 licenseManager;

	/**
	 * Bound to Escape in the constructor; it goes through closeDialog, which hides the dialog
	 * instead of disposing it, so the validity check in dispose does not run.
	 */
	ActionListener escapeAction = evt -> closeDialog();

	private JButton activateButton;
	JButton checkButton;
	private JTextField companyField;
	private JTextField mailField;
	private JPanel userPanel;
	private JPanel detailsPanel;
	private JTextField expiryField;
	private JTextField messageField;
	private JTextField userNameField;
	JLabel errorLabel;
	private JPanel footerPanel;
	private JLabel titleLabel;
	private JPanel fieldsPanel;
	private JButton refreshButton;
	private JTextField keyField;
	private JTextField serialField;
	JButton deactivateButton;

	private JTextField productNameField;
	private JButton tertiaryButton;

	/**
	 * Static, so it is shared by every dialog instance; it is set to true only by onLicenseAction
	 * after a successful check and reset only in the static initializer.
	 */
	static boolean changed;

	public static boolean isChanged()
	{
		return changed;
	}

	/**
	 * host and licenseManager are assigned before anything else, and the Escape binding comes
	 * after initUi, once the root pane content exists.
	 */
	public LicenseDialog(Window owner, AppConfig app)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);

		host = app;
		licenseManager = host.getLicenseManager();

		BufferedImage icon = IconLoader.loadBufferedImage(_S(16));
		if (icon != null)
			setIconImage(icon);

		setResizable(false);
		addComponentListener(new MainFrameShownListener(this));
		this.addWindowListener(new CloseOnlyWindowListener(this));

		initUi();

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// When activation is not possible, closeDialog runs (which may open the activation wizard)
		// and the constructor returns before pack and positioning, so the dialog is never sized.
		if (!licenseManager.canActivate()) {
			closeDialog();
			return;
		}

		pack();
		setLocationRelativeTo(owner);
	}

	@SuppressWarnings("unused")
	private ProductType productType()
	{
		LicenseManager store = licenseManager.getLicenseStore();
		return (store == null || store.getProductType() == null)
				? ProductType.MYSURVEYAPPLICATION
				: store.getProductType();
	}

	/**
	 * Recentres on the given frame because the constructor centred on the original owner; with
	 * application modality, setVisible blocks until the dialog is hidden.
	 */
	public void showAt(JFrame owner)
	{
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	@Override
	public void dispose()
	{
		if (!licenseManager.isLicenseValid()) {
			System.exit(-1);
		}
		super.dispose();
	}

	@SuppressWarnings("unused")
	final void refreshView()
	{
		fieldsPanel.setVisible(true);
		detailsPanel.setVisible(true);

		productNameField.setText(licenseManager.getLicenseInfo());

		if (!licenseManager.hasLicense()) {
			this.titleLabel.setText(_S(57));
			setActionsEnabled(false);
			messageField.setText(Messages2.getMessage(_S(34)));
			messageField.setForeground(Color.red);
			userNameField.setText("");
			mailField.setText("");
			companyField.setText("");
			updateRefreshButton(false);

			refreshLabels();
			// calculateHeight reads the current component bounds, so it reflects the layout before
			// this refresh; pack then resizes the window to the preferred size of its contents.
			setSize(getWidth(), calculateHeight());
			pack();
			return;
		}

		setActionsEnabled(true);
		updateRefreshButton(true);
		this.titleLabel.setText(licenseManager.getLicenseName());
		productNameField.setText(licenseManager.getLicenseInfo());
		keyField.setText(licenseManager.getLicenseText2());
		keyField.setToolTipText(licenseManager.getLicenseText2());

		refreshLabels();
		setSize(getWidth(), calculateHeight());
		pack();
	}

	/**
	 * Sums a fixed 50-pixel margin, the bottom edge of the lowest visible panel and the footer
	 * height. Example: userPanel maxY 300, visible detailsPanel maxY 420, footer 40 gives 50 + 420
	 * + 40 = 510.
	 */
	private int calculateHeight()
	{
		int height = 50;
		int top = 0;
		int bottom = height + (int) userPanel.getBounds().getMaxY();
		if (detailsPanel.isVisible())
			bottom = height + (int) detailsPanel.getBounds().getMaxY();
		return bottom + footerPanel.getHeight();
	}

	@SuppressWarnings("unused")
	private void refreshLabels()
	{
		String status = licenseManager.getStatusMessage();
		messageField.setText(status);

		if (!licenseManager.isLicenseValid()) {
			String message = licenseManager.getValidationStatusText();
			messageField.setText(message);
			Logs.LOG.error(_S(31) + message);
			messageField.setForeground(Color.red);
			updateButtons(LicenseAction.NONE);
			updateRefreshButton(false);
		} else {
			updateStatus();
		}

		if (licenseManager.isStoreReady()) {
			// Appends to whatever text the branch above left in the field rather than replacing
			// it.
			messageField.setText(messageField.getText() + " " + Messages2.getMessage(_S(77)));
		}

		updateExpiry();
		serialField.setText(licenseManager.getLicenseId());
		userNameField.setText(licenseManager.getLicenseValue(LicenseField.USER_NAME));
		mailField.setText(licenseManager.getLicenseValue(LicenseField.USER_MAIL));
		companyField.setText(licenseManager.getLicenseValue(LicenseField.USER_COMPANY));
	}

	@SuppressWarnings("unused")
	private void updateExpiry()
	{
		expiryField.setText(licenseManager.getExpiryDateText());
		if (licenseManager.isExpired()) {
			expiryField.setForeground(Color.RED);
			updateRefreshButton(false);
		} else
			expiryField.setForeground(Color.BLUE);
	}

	@SuppressWarnings("unused")
	private void updateStatus()
	{
		if (licenseManager.isActivated()) {
			if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX)
				messageField.setText(Messages2.getMessage(_S(52)));

			messageField.setForeground(new Color(0x00, 0x82, 0x00));
			updateRefreshButton(true);
			updateButtons(LicenseAction.DEACTIVATE_LICENSE);
			refreshButton.setEnabled(true);
		} else if (licenseManager.isActivationNotRequired()) {
			if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX)
				messageField.setText(Messages2.getMessage(_S(79)));

			messageField.setForeground(new Color(0x00, 0x82, 0x00));
			expiryField.setText(Messages2.getMessage(_S(20)));
			messageField.setForeground(Color.blue);
			expiryField.setForeground(Color.blue);
			updateButtons(LicenseAction.NONE);
			updateRefreshButton(true);
			refreshButton.setEnabled(true);
		} else {
			if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX)
				messageField.setText(Messages2.getMessage(_S(115)));

			String prefix = Messages2.getMessage(_S(30));
			// The cast selects the Date overload of getActivationDaysRemaining for the null
			// argument.
			expiryField.setText(prefix + licenseManager.getActivationDaysRemaining((Date) null));
			messageField.setForeground(Color.blue);
			expiryField.setForeground(Color.blue);
			updateButtons(LicenseAction.ACTIVATE_LICENSE);
			updateRefreshButton(false);
		}
	}

	@SuppressWarnings("unused")
	private void updateButtons(LicenseAction action)
	{
		switch (action) {
		case ACTIVATE_LICENSE:
			// When online-activated, the label is a raw table string rather than a message lookup.
			activateButton.setText(licenseManager.isOnlineActivated() ? _S(87) : Messages2.getMessage(_S(24)));
			activateButton.setActionCommand(action.name());
			activateButton.setVisible(true);
			activateButton.setEnabled(true);

			deactivateButton.setEnabled(licenseManager.isPersistent());
			deactivateButton.setVisible(true);
			deactivateButton.setActionCommand(action.name());

			deactivateButton.setText(Messages2.getMessage(_S(48)));
			tertiaryButton.setText(Messages2.getMessage(_S(63)));
			tertiaryButton.setEnabled(licenseManager.isPersistent());
			tertiaryButton.setVisible(true);
			break;
		case DEACTIVATE_LICENSE:
			activateButton.setActionCommand(action.name());
			activateButton.setText(Messages2.getMessage(_S(15)));
			activateButton.setText(licenseManager.isOnlineActivated() ? _S(27) : Messages2.getMessage(_S(51)));
			activateButton.setEnabled(true);
			activateButton.setVisible(true);

			deactivateButton.setActionCommand(action.name());
			deactivateButton.setText(Messages2.getMessage(_S(103)));
			deactivateButton.setEnabled(licenseManager.isPersistentStorage());
			deactivateButton.setVisible(true);

			tertiaryButton.setActionCommand(action.name());
			tertiaryButton.setText(Messages2.getMessage(_S(25)));
			tertiaryButton.setEnabled(licenseManager.isNotHosted());
			tertiaryButton.setVisible(true);
			break;
		case NONE:
		default:
			activateButton.setActionCommand(LicenseAction.NONE.name());
			activateButton.setVisible(false);
			activateButton.setEnabled(false);

			deactivateButton.setActionCommand(LicenseAction.NONE.name());
			deactivateButton.setVisible(false);
			deactivateButton.setEnabled(false);

			tertiaryButton.setActionCommand(LicenseAction.NONE.name());
			tertiaryButton.setVisible(false);
			tertiaryButton.setEnabled(false);
			break;
		}
	}

	@SuppressWarnings("unused")
	private void onLicenseAction(final ActionEvent evt)
	{
		boolean result = false;
		if (licenseManager.isEditionValid()) {
			result = showActivationDialog();
		} else {
			result = showOfflineDialog();
		}
		if (result) {
			changed = true;
			refreshView();
		}
	}

	@SuppressWarnings("unused")
	private boolean showActivationDialog()
	{
		Edition e = licenseManager.getLicenseEdition();
		CheckDialog dlg = new CheckDialog(this, e);
		dlg.setVisible(true);

		if (dlg.getResult() != 0)
			return false;

		licenseManager.applyEdition(dlg.getMode());
		return true;
	}

	@SuppressWarnings("unused")
	private boolean showOfflineDialog()
	{
		KeyEntryDialog keyDialog = new KeyEntryDialog(this);
		keyDialog.setVisible(true);

		if (keyDialog.getResult() != 0)
			return false;

		String key = keyDialog.getEnteredKey();
		if (key != null && !licenseManager.activateLicense(key)) {
			JOptionPane.showMessageDialog(this,
					_S(106) + licenseManager.getValidationStatusText(),
					_S(117),
					JOptionPane.ERROR_MESSAGE);
		}

		return true;
	}

	@SuppressWarnings("unused")
	private void onActionButton(final ActionEvent evt)
	{
		updateRefreshButton(false);
		LicenseAction action = LicenseAction.fromCommand(activateButton.getActionCommand());
		switch(action) {
			case ACTIVATE_LICENSE:
				activateInBackground(evt);
				break;
			case DEACTIVATE_LICENSE:
				deactivateInBackground(evt);
				break;
			case NONE:
			default:
				break;
		}
	}

	private void activateInBackground(final ActionEvent evt)
	{
		setActionsEnabled(false);
		checkButton.setEnabled(false);
		new ActivateWorker(this).execute();
		errorLabel.setText(Messages2.getMessage(_S(10)));
		setActionsEnabled(false);
		checkButton.setEnabled(false);
	}

	/**
	 * The second and third buttons also need isPersistent and isNotHosted, so passing true can
	 * still leave them disabled.
	 */
	private void setActionsEnabled(boolean enabled) {
		activateButton.setEnabled(enabled);
		deactivateButton.setEnabled(enabled && licenseManager.isPersistent());
		tertiaryButton.setEnabled(enabled && licenseManager.isNotHosted());
	}

	private void deactivateInBackground(final ActionEvent evt)
	{
		new DeactivateWorker(this).execute();
		errorLabel.setText(Messages2.getMessage(_S(108)));
		setActionsEnabled(false);
		checkButton.setEnabled(false);
	}

	/**
	 * The refresh button's listener calls closeDialog; this method only swaps its text and icon
	 * between a valid and an invalid form.
	 */
	private void updateRefreshButton(boolean valid)
	{
		final String path = _S(56);
		if (valid) {
			refreshButton.setText(Messages2.getMessage(_S(71)));
			refreshButton.setIcon(IconLoader.loadIcon(path, _S(112), 24));
		} else {
			refreshButton.setText(Messages2.getMessage(_S(28)));
			refreshButton.setIcon(IconLoader.loadIcon(path, _S(1), 24));
		}
	}

	/**
	 * Releases the current AppContext3 if there is one, opens the activation wizard while the
	 * edition is still UNDEFINED, then hides the dialog. It never calls dispose, so the
	 * exit-on-invalid check is skipped.
	 */
	final void closeDialog()
	{
		if (AppContext3.current() != null) {
			AppContext3.current().release();
		}
		if (licenseManager.getLicenseEdition() == Edition.UNDEFINED) {
			ActivationWizard.show(this);
		}
		setVisible(false);
	}

	@SuppressWarnings("unused")
	private void notifyChangeAndRestart()
	{
		if (!isChanged())
			return;

		boolean informOnly = true;
		if (informOnly) {
			JOptionPane.showMessageDialog(this,
					Messages2.getMessage(_S(68)),
					Messages2.getMessage(_S(73)),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			int choice = JOptionPane.showOptionDialog(this,
					Messages2.getMessage(_S(33)),
					Messages2.getMessage(_S(74)),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null, null, null);
			if (choice != 1) {
				return;
			}
		}

		// A restart happens only when both the current context and the application it returns are
		// non-null.
		AppContext4 context = AppContext4.current();
		AppContext5 app = (context == null) ? null : context.getContext();
		if (app != null)
			app.restart();
	}

	/**
	 * DISPOSE_ON_CLOSE routes the window's close button through the overridden dispose. The user
	 * panel is built first because it creates fieldsPanel and the action buttons, and the footer
	 * comes last. The checkbox is added but kept hidden.
	 */
	private void initUi()
	{
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages2.getMessage(_S(19)));
		getContentPane().setLayout(new MigLayout("", _S(44), _S(8)));
		{
			JPanel logoPanel = new JPanel();
			logoPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
			logoPanel.setLayout(new MigLayout(_S(55), _S(0), _S(78)));
			{
				JLabel logoLabel = new JLabel("");
				BufferedImage logoIcon = IconLoader.loadBufferedImage(_S(12));
				if (logoIcon != null)
					logoLabel.setIcon(new ImageIcon(logoIcon));
				logoPanel.add(logoLabel, _S(88));
			}
			getContentPane().add(logoPanel, _S(23));
		}

		JCheckBox checkBox = new JCheckBox(Messages2.getMessage(_S(32)));
		getContentPane().add(checkBox, _S(62));
		checkBox.setVisible(false);
		buildUserPanel();
		buildDetailsPanel();
		buildFooterPanel();
	}

	private void buildUserPanel() {
		userPanel = new JPanel();
		userPanel.setBorder(new TitledBorder(UIManager.getBorder(_S(83)), Messages2.getMessage(_S(84)), TitledBorder.LEADING, TitledBorder.TOP, null));
		userPanel.setLayout(new MigLayout("", _S(104), _S(67)));
		{
			JLabel productLabel = new JLabel(Messages2.getMessage(_S(72)));
			userPanel.add(productLabel, _S(50));

			titleLabel = new JLabel();
			titleLabel.setFont(new Font(_S(9), Font.BOLD, 14));
			userPanel.add(titleLabel, _S(80));

			{
				JLabel productNameLabel = new JLabel(Messages2.getMessage(_S(6)));
				userPanel.add(productNameLabel, _S(11));

				{
					productNameField = new JTextField();
					productNameField.setEnabled(false);
					productNameField.setEditable(false);
					productNameField.setColumns(10);
					userPanel.add(productNameField, _S(59));
				}
			}
		}
		buildInfoPanel();

		getContentPane().add(userPanel, _S(61));
	}

	/**
	 * fieldsPanel is assigned before buildButtons runs because buildButtons adds the three action
	 * buttons to it.
	 */
	private void buildInfoPanel() {
		{
			fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new MigLayout(_S(49), _S(2), _S(98)));
			{
				JLabel statusLabel = new JLabel();
				statusLabel.setText(Messages2.getMessage(_S(5)));
				fieldsPanel.add(statusLabel, _S(64));

				messageField = new JTextField();
				messageField.setEditable(false);
				fieldsPanel.add(messageField, _S(45));

				JLabel expirationLabel = new JLabel();
				expirationLabel.setText(Messages2.getMessage(_S(18)));
				fieldsPanel.add(expirationLabel, _S(102));

				expiryField = new JTextField();
				expiryField.setEditable(false);
				fieldsPanel.add(expiryField, _S(3));

				JLabel serialLabel = new JLabel();
				serialLabel.setText(Messages2.getMessage(_S(81)));
				fieldsPanel.add(serialLabel, _S(65));

				serialField = new JTextField();
				serialField.setFont(new Font(_S(90), Font.PLAIN, 11));
				serialField.setEditable(false);
				fieldsPanel.add(serialField, _S(69));

				JLabel keyLabel = new JLabel();
				keyLabel.setText(Messages2.getMessage(_S(76)));
				fieldsPanel.add(keyLabel, _S(58));

				keyField = new JTextField();
				keyField.setFont(new Font(_S(90), Font.ITALIC, 10));
				keyField.setEditable(false);
				fieldsPanel.add(keyField, _S(101));
				buildButtons();
				JPanel status = new JPanel();
				status.setLayout(new MigLayout(_S(49), _S(66), _S(94)));
				errorLabel = new JLabel();
				errorLabel.setForeground(Color.red);
				errorLabel.setText(" ");
				status.add(errorLabel, _S(36));
				fieldsPanel.add(status, _S(21));
			}
			userPanel.add(fieldsPanel, _S(85));
		}
	}

	/**
	 * All three buttons start with the ACTIVATE_LICENSE command until updateButtons changes them.
	 * Activate goes to onActionButton, the second button to runLicenseDialog, and the third to
	 * chooseLicenseFile and to file drops.
	 */
	private void buildButtons() {
		activateButton = new JButton(Messages2.getMessage(_S(54)));
		{
			activateButton.setFont(new Font(_S(90), Font.BOLD, 11));
			fieldsPanel.add(activateButton, _S(22));
			activateButton.addActionListener(evt -> onActionButton(evt));
			activateButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
		}

		deactivateButton = new JButton(Messages2.getMessage(_S(43)));
		deactivateButton.addActionListener(evt -> this.runLicenseDialog());
		{
			deactivateButton.setFont(new Font(_S(90), Font.BOLD, 11));
			deactivateButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
			fieldsPanel.add(deactivateButton, _S(17));
		}

		tertiaryButton = new JButton(Messages2.getMessage(_S(97)));
		{
			tertiaryButton.addActionListener(evt -> chooseLicenseFile());
			tertiaryButton.setFont(new Font(_S(90), Font.BOLD, 11));
			tertiaryButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
			// The dropper is not stored; it passes dropped files to loadDroppedFile.
			new FileDropper(tertiaryButton, this::loadDroppedFile);
			fieldsPanel.add(tertiaryButton, _S(107));
		}
	}

	@SuppressWarnings("unused")
	private void runLicenseDialog()
	{
		boolean activate = deactivateButton.getActionCommand().equals(LicenseAction.ACTIVATE_LICENSE.name());
		final String appPath = host.getAppPath();
		final String hardwareIDFromHostName = HardwareID.getHardwareIDFromHostName();

		if (!activate) {
			// Commons IO deleteQuietly reports failure by returning false instead of throwing, and
			// the return value is ignored here.
			FileUtils.deleteQuietly(licenseManager.getLicenseFile(false));
		}

		StandardActivationDialog activateDialog;
		if (licenseManager.getLicenseType() == LicenseType.CRYPTLEX)
			activateDialog = new CryptlexActivationDialog(this, activate, appPath, hardwareIDFromHostName, licenseManager);
		else
			activateDialog = new StandardActivationDialog(this, activate, appPath, hardwareIDFromHostName, licenseManager);

		activateDialog.setVisible(true);
		refreshView();
	}

	@SuppressWarnings("unused")
	private void chooseLicenseFile()
	{
		PathChooser chooser = new PathChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle(Messages2.getMessage(_S(105)));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages2.getMessage(_S(42)), FileExtension.toExtensionArray(allowedFileTypes)));
		boolean isCanceled = false;
		File selectedFile = null;
		while (!isCanceled && selectedFile == null) {
			int result = chooser.showOpenDialog(this);
			isCanceled = (result != JFileChooser.APPROVE_OPTION);
			selectedFile = chooser.getSelectedFile();
		}
		if (!isCanceled) {
			File file = chooser.getSelectedFile();
			licenseManager.loadLicenseFile(file);
			refreshView();
			if (!licenseManager.isActivated()) {
				String info = Messages2.getMessage(_S(14)) + licenseManager.getActivationStatusText() + _S(114);
				JOptionPane.showMessageDialog(this, info, Messages2.getMessage(_S(26)), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The check button triggers onLicenseAction; the second button, despite being called
	 * refreshButton, closes the dialog.
	 */
	private void buildFooterPanel() {
		footerPanel = new JPanel();
		footerPanel.setLayout(new MigLayout(_S(49), _S(53), _S(111)));
		checkButton = new JButton();
		checkButton.setIcon(IconLoader.loadIcon(_S(86), _S(96), 24));
		checkButton.setText(Messages2.getMessage(_S(100)));
		checkButton.addActionListener(evt -> onLicenseAction(evt));
		footerPanel.add(checkButton, _S(47));

		refreshButton = new JButton(Messages2.getMessage(_S(37)));
		refreshButton.addActionListener(evt -> closeDialog());
		refreshButton.setIcon(IconLoader.loadIcon(_S(56), _S(38), 24));
		footerPanel.add(refreshButton, _S(113));

		getContentPane().add(footerPanel, _S(29));
	}

	private void buildDetailsPanel() {
		detailsPanel = new JPanel();
		detailsPanel.setBorder(new TitledBorder(UIManager.getBorder(_S(99)), Messages2.getMessage(_S(60)), TitledBorder.LEADING, TitledBorder.TOP, null));
		detailsPanel.setLayout(new MigLayout("", _S(92), _S(39)));

		{
			final JLabel userLabel = new JLabel();
			userLabel.setText(Messages2.getMessage(_S(35)));
			userNameField = new JTextField();
			userNameField.setEditable(false);
			detailsPanel.add(userLabel, _S(40));
			detailsPanel.add(userNameField, _S(93));
		}

		{
			final JLabel emailLabel = new JLabel();
			emailLabel.setText(Messages2.getMessage(_S(109)));
			mailField = new JTextField();
			mailField.setEditable(false);
			detailsPanel.add(emailLabel, _S(70));
			detailsPanel.add(mailField, _S(95));
		}

		{
			final JLabel companyLabel = new JLabel();
			companyLabel.setText(Messages2.getMessage(_S(91)));
			companyField = new JTextField();
			companyField.setEditable(false);
			detailsPanel.add(companyLabel, _S(110));
			detailsPanel.add(companyField, _S(75));
		}

		getContentPane().add(detailsPanel, _S(82));
	}

	/**
	 * Only the first dropped file is used. Empty drops and extensions outside allowedFileTypes are
	 * ignored silently; otherwise it follows the same load, refresh and error path as
	 * chooseLicenseFile.
	 */
	private void loadDroppedFile(File[] files)
	{
		if (CollectionUtil.isEmpty(files))
			return;

		File file = files[0];
		FileExtension extension = FileExtension.fromFile(file);
		if (!allowedFileTypes.contains(extension))
			return;

		licenseManager.loadLicenseFile(file);

		refreshView();
		if (!licenseManager.isActivated()) {
			String info = Messages2.getMessage(_S(41)) + licenseManager.getActivationStatusText() + _S(89);
			JOptionPane.showMessageDialog(this, info, Messages2.getMessage(_S(116)), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Filled once by the static initializer; _S indexes it directly, so any index outside 0 to 117
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] stringTable;
	private static String _S(final int index) {
		return stringTable[index];
	}

	static   {
		// Rebuilds the table from two encoded blocks, each with its own first chunk length and XOR
		// key. Each chunk's characters are XORed with the block key combined with a mask that
		// cycles over seven values by position. The character after each chunk gives the next
		// chunk's length.
		final String[] decoded = new String[118];
		int decodedIndex = 0;

		String data = "";
		int dataLen = "".length();
		int stride = 6;
		int xor = 76;
		boolean lastPart = false;
		int index = -1;
		while (true) {
			// index is incremented before the end bound is computed, so the chunk spans [index,
			// index + stride) and the length character read at the previous step is skipped.
			final char[] a = data.substring(++index, index + stride).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 114;
					break;
				}
				// Example of the combined key at position 0: in the first block 76 ^ 71 = 11, and
				// in the second block 83 ^ 71 = 20.
				a[pos] = (char) (a[pos] ^ (xor ^ mask));
				pos++;
			} while (pos < a.length);
			decoded[decodedIndex++] = new String(a).intern();
			index += stride;
			// A remaining character is read as the next chunk's length; when none is left the
			// block ends, and the loop either switches to the second block or stops after it.
			if (index < dataLen) {
				stride = data.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			// the second block of encoded strings uses another key
			data = "";
			dataLen = "".length();
			stride = 27;
			xor = 83;
			index = -1;
			lastPart = true;
		}
		stringTable = decoded;
		// Must come after stringTable is assigned because the extensions are read through _S.
		allowedFileTypes = List.of(new FileExtension(_S(4)),
				new FileExtension(_S(7)),
				new FileExtension(_S(46)));
		changed = false;
	}
}
