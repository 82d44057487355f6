/*
 * A modal Swing dialog that shows the license state held by a LicenseManager3, taken from the
 * AppEnvironment settings, and lets the user activate, deactivate, send a license request or load
 * a license file by chooser or by drag-and-drop. refresh() drives each update: it fills the key
 * fields, then updateFields chains into updateActivationState, updateButtons, updateStatus and
 * updateSecondaryButton, which set texts, colours, visibility and the action commands the buttons
 * later read back. Clicks on activateButton branch on the command that updateButtons stored, and
 * successful paths call refresh() again; activate() also sets the static changed flag. Many
 * methods read LicenseManager3.getDomain() and return early when it is null; otherwise they carry
 * on into the branch that follows. All UI texts come from the static strings table, which is
 * filled once at class initialisation.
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

/**
 * Extends JDialog so it can block the whole application. closeDialog only hides it, while
 * dispose() can end the process.
 */
public class LicenseDialog
extends JDialog
{
  private static final long serialVersionUID = 1L;
  /**
   * File types accepted by both the file chooser and the drop handler. It is built at the end of
   * the static initializer from three table entries, so it is an unmodifiable List.of list.
   */
  private static List<ExtensionKey> extensionKeys;
  private Icon icon;
  /**
   * Supplies the application name and, through getSettings(), the license manager.
   */
  AppEnvironment         context;
  /**
   * Every update method reads its displayed values from this manager, so refresh() must run again
   * after any call that changes it.
   */
  LicenseManager3          license;
  /**
   * Bound to Escape in the constructor. It calls closeDialog, so Escape hides the dialog without
   * going through dispose().
   */
  ActionListener         escapeListener;
  private JButton        activateButton;
  /**
   * Footer button that calls activate(). Both worker starters disable it while their task runs.
   */
  JButton         actionButton;
  private JTextField     companyField;
  private JTextField     mailField;
  private JPanel         infoPanel;
  private JPanel         userPanel;
  private JTextField     statusField;
  private JTextField     messageField;
  private JTextField     nameField;
  /**
   * Shows a progress message when an activation or deactivation worker starts.
   */
  JLabel          statusLabel;
  private JPanel         footerPanel;
  private JLabel         productLabel;
  private JPanel         fieldsPanel;
  /**
   * Footer button that hides the dialog. updateSecondaryButton swaps its text and icon between two
   * sets.
   */
  private JButton        secondaryButton;
  private JTextField     keyField;
  private JTextField     expiryField;
  /**
   * Calls submitLicense. Its action command decides whether a new request is made or the stored
   * license file is deleted first.
   */
  JButton        licenseButton;
  private JTextField     hardwareIdField;
  /**
   * Opens the file chooser on click and also receives dropped files through DropHandler.
   */
  private JButton        loadButton;
  /**
   * Static, so one value is shared by every dialog instance. It is reset to false in the static
   * initializer, set to true after a successful activate(), and read through isChanged().
   */
  static boolean                  changed;

  public static boolean isChanged()
  {
    return changed;
  }

  /**
   * Builds the UI, binds Escape, and then either packs and centres the dialog or hides it straight
   * away through closeDialog. It is shown only when the license allows offline use and getDomain()
   * returned null.
   */
  public LicenseDialog(Window parent, AppEnvironment context)
  {
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);

    // Read once here and used only for the early return below.
    String strDev = LicenseManager3.getDomain();

    this.icon = ImageIcons.loadIcon(strings[11], strings[40], 24);

    this.escapeListener = e -> this.closeDialog();

    this.context = context;
    this.license = this.context.getSettings();

    BufferedImage im = ImageIcons.loadImage(strings[71]);
    if (im != null) {
      this.setIconImage(im);
    }
    this.setResizable(false);
    this.addComponentListener(new FrameShownListener(this));
    this.addWindowListener(new ClosePromptListener(this));

    // Must run before pack() and before the key binding, because pack sizes the dialog from the
    // panels built here.
    this.initComponents();

    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    this.getRootPane().registerKeyboardAction(this.escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // When offline use is allowed and the domain is null, the constructor returns with the dialog
    // packed and ready for showCentered. In every other case it falls through to closeDialog.
    if (this.license.isOfflineAllowed()) {
      this.pack();
      this.setLocationRelativeTo(parent);
      if (strDev == null) {
        return;
      }
    }

    this.closeDialog();
  }

  private ProductType getApplicationType()
  {
    LicenseManager2 l4j = this.license.getLicense4j();
    return l4j != null && l4j.getProductType() != null ? l4j.getProductType() : ProductType.MYSURVEYAPPLICATION;
  }

  /**
   * setLocationRelativeTo centres over the parent, or over the screen when parent is null. Because
   * the dialog is application-modal, setVisible blocks until it is hidden.
   */
  public void showCentered(JFrame parent)
  {
    this.setLocationRelativeTo(parent);
    this.setVisible(true);
  }

  /**
   * The default close operation is DISPOSE_ON_CLOSE, so closing the window frame reaches this
   * method. If the license is not valid at that point, the process exits with status -1 instead of
   * returning to the application.
   */
  @Override
  public void dispose()
  {
    if (!this.license.isValid()) {
      System.exit(-1);
    }

    super.dispose();
  }

  /**
   * Resets the view from the license manager. The no-license branch clears the user fields,
   * disables the buttons and shows a red message. When the domain is null it finishes there;
   * otherwise it continues into the licensed path and overwrites those values.
   */
  final void refresh()
  {
    String strDev = LicenseManager3.getDomain();
    this.fieldsPanel.setVisible(true);
    this.userPanel.setVisible(true);

    // Shows the manager's key in the read-only hardware ID field before the branch, so both paths
    // display it.
    this.hardwareIdField.setText(this.license.getKey());
    if (!this.license.hasLicense()) {
      this.productLabel.setText(strings[26]);
      this.setButtonsEnabled(false);
      this.messageField.setText(SwingLocalizedMessage.getLocalString(strings[7]));
      this.messageField.setForeground(Color.red);
      this.nameField.setText("");
      this.mailField.setText("");
      this.companyField.setText("");
      this.updateSecondaryButton(false);
      if (strDev == null) {
        this.updateFields();

        // calculateHeight reads the current panel bounds, so the height comes from the layout as
        // it stood before this pack.
        this.setSize(this.getWidth(), this.calculateHeight());
        this.pack();
        return;
      }
    }

    // Licensed path: re-enables the buttons and fills the product name and token. The token also
    // goes into the tooltip, so long values can be read in full.
    this.setButtonsEnabled(true);
    this.updateSecondaryButton(true);

    this.productLabel.setText(this.license.getLicenseTypeName());
    this.hardwareIdField.setText(this.license.getKey());
    this.keyField.setText(this.license.getLicenseToken());
    this.keyField.setToolTipText(this.license.getLicenseToken());

    this.updateFields();

    this.setSize(this.getWidth(), this.calculateHeight());
    this.pack();
  }

  /**
   * Returns 50 plus the bottom edge of the lowest visible panel plus the footer height. For
   * example, an infoPanel bottom of 300, a visible userPanel bottom of 420 and a footer of 60 give
   * 50 + 420 + 60 = 530. With userPanel hidden the result is 50 + 300 + 60 = 410.
   */
  private int calculateHeight()
  {
    int height = 50;
    int max = (int) this.infoPanel.getBounds().getMaxY();
    height += max;

    // Replaces the total rather than adding to it, because userPanel lies below infoPanel and its
    // bottom edge already includes it.
    if (this.userPanel.isVisible()) {
      max = (int) this.userPanel.getBounds().getMaxY();
      height = 50 + max;
    }
    height += this.footerPanel.getHeight();
    return height;
  }

  /**
   * Sets the message, the status and the user fields in order. The display message is written
   * first and can then be overwritten by updateActivationState or by the validation status.
   */
  private void updateFields()
  {
    String strDev = LicenseManager3.getDomain();
    this.messageField.setText(this.license.getDisplayMessage());
    boolean valid = this.license.isValid();
    if (valid) {
      this.updateActivationState();
    }
    // An invalid license, or any non-null domain, replaces the message with the validation status,
    // logs it as an error, turns it red and hides all three action buttons through
    // ActivationAction.NONE.
    if (!valid || strDev != null) {
      String reason = this.license.getValidationStatus();
      this.messageField.setText(reason);
      Log.logger.error(strings[42] + reason);
      this.messageField.setForeground(Color.red);
      this.updateButtons(ActivationAction.NONE);
      this.updateSecondaryButton(false);
    }

    // Appends a localized note to whatever message the earlier steps left in place.
    if (this.license.isConnected()) {
      this.messageField.setText(this.messageField.getText() + " " + SwingLocalizedMessage.getLocalString(strings[58]));
    }

    this.updateStatus();

    // expiryField shows the license ID string; updateStatus puts the expiry date into statusField
    // instead.
    this.expiryField.setText(this.license.getLicenseIdString());

    // The user panel fields come from license feature values, so they show what the license
    // carries, not anything the user entered.
    this.nameField.setText(this.license.getFeatureValue(FeatureKey.USER_NAME));
    this.mailField.setText(this.license.getFeatureValue(FeatureKey.USER_MAIL));
    this.companyField.setText(this.license.getFeatureValue(FeatureKey.USER_COMPANY));
  }

  /**
   * Writes the expiry date and picks its colour: red when expired, blue otherwise.
   */
  private void updateStatus() {
    String strDev = LicenseManager3.getDomain();
    this.statusField.setText(this.license.getExpiryDateString());
    // When expired, the secondary button switches to its non-activated look. With a null domain
    // the method returns here and keeps the red colour; otherwise blue overwrites it below.
    if (this.license.isExpired()) {
      this.statusField.setForeground(Color.RED);
      this.updateSecondaryButton(false); if (strDev == null) return;
    }
    this.statusField.setForeground(Color.BLUE);
  }

  /**
   * Picks one of three states, checked in order: activated, activation not required, or neither.
   * Each state sets the message, colours and the action passed to updateButtons. With the Cryptlex
   * backend the message text is left as updateFields set it, and only its colour changes.
   */
  private void updateActivationState()
  {
    String strDev = LicenseManager3.getDomain();
    // Activated: green message, the buttons switch to DEACTIVATE_LICENSE, and the secondary button
    // is re-enabled because updateButtons does not touch it.
    if (this.license.isActivated()) {
      if (this.license.getLicenseBackend() != LicenseBackend.CRYPTLEX) {
        this.messageField.setText(SwingLocalizedMessage.getLocalString(strings[48]));
      }
      this.messageField.setForeground(new Color(0, 130, 0));
      this.updateSecondaryButton(true);
      this.updateButtons(ActivationAction.DEACTIVATE_LICENSE);
      this.secondaryButton.setEnabled(true); if (strDev == null) return;
    }

    // Activation not required: the status field gets a fixed localized text, and all three action
    // buttons are hidden through NONE.
    if (this.license.isActivationNotRequired())
    {
      if (this.license.getLicenseBackend() != LicenseBackend.CRYPTLEX) {
        this.messageField.setText(SwingLocalizedMessage.getLocalString(strings[117]));
      }
      this.messageField.setForeground(new Color(0, 130, 0));
      this.statusField.setText(SwingLocalizedMessage.getLocalString(strings[53]));
      this.messageField.setForeground(Color.blue);
      this.statusField.setForeground(Color.blue);
      this.updateButtons(ActivationAction.NONE);
      this.updateSecondaryButton(true);
      this.secondaryButton.setEnabled(true); if (strDev == null) return;
    }

    // Neither case applies: the buttons offer activation, and the status field shows a localized
    // prefix followed by getDaysRemaining(null).
    if (this.license.getLicenseBackend() != LicenseBackend.CRYPTLEX) {
      this.messageField.setText(SwingLocalizedMessage.getLocalString(strings[28]));
    }
    this.statusField
            .setText(SwingLocalizedMessage.getLocalString(strings[89]) + this.license
                    .getDaysRemaining((Date) null));
    this.messageField.setForeground(Color.blue);
    this.statusField.setForeground(Color.blue);
    this.updateButtons(ActivationAction.ACTIVATE_LICENSE);
    this.updateSecondaryButton(false);
  }

  /**
   * Sets text, visibility, enabled state and action command for the three action buttons from the
   * requested action. With a non-null domain each case falls through to the next one and ends in
   * the hide block after the switch.
   */
  private void updateButtons(ActivationAction action)
  {
    String strDev = LicenseManager3.getDomain();
    switch (action) {
      case ACTIVATE_LICENSE:
        this.activateButton
                .setText(this.license.isHostedSessionActive() ? strings[80] : SwingLocalizedMessage.getLocalString(strings[112]));

        // onActionClicked reads this command back to decide whether a click activates or
        // deactivates.
        this.activateButton.setActionCommand(action.name());
        this.activateButton.setVisible(true);
        this.activateButton.setEnabled(true);

        // The request and load buttons are enabled only when the license uses a hosted license,
        // but they stay visible either way.
        this.licenseButton.setEnabled(this.license.usesHostedLicense());
        this.licenseButton.setVisible(true);
        this.licenseButton.setActionCommand(action.name());
        this.licenseButton.setText(SwingLocalizedMessage.getLocalString(strings[92]));

        this.loadButton.setText(SwingLocalizedMessage.getLocalString(strings[4]));
        this.loadButton.setEnabled(this.license.usesHostedLicense());
        this.loadButton.setVisible(true);
        // A null domain stops here, leaving the activation layout in place.
        if (strDev == null) {
          return;
        }
        // falls through
      case DEACTIVATE_LICENSE:
        // Deactivation layout: the request button is enabled only for a hosted license, and the
        // load button only when the backend is not Cryptlex.
        this.activateButton.setActionCommand(action.name());
        this.activateButton.setText(SwingLocalizedMessage.getLocalString(strings[94]));
        this.activateButton
                .setText(this.license.isHostedSessionActive() ? strings[64] : SwingLocalizedMessage.getLocalString(strings[52]));

        this.activateButton.setEnabled(true);
        this.activateButton.setVisible(true);

        this.licenseButton.setActionCommand(action.name());
        this.licenseButton.setText(SwingLocalizedMessage.getLocalString(strings[77]));
        this.licenseButton.setEnabled(this.license.isUsingHostedLicense());
        this.licenseButton.setVisible(true);

        this.loadButton.setActionCommand(action.name());
        this.loadButton.setText(SwingLocalizedMessage.getLocalString(strings[111]));
        this.loadButton.setEnabled(this.license.isNotCryptlex());
        this.loadButton.setVisible(true);
        if (strDev == null) {
          return;
        }
        break;
      default:
        break;
    }
    // Reached for NONE, for any other action, and after the fall-through when the domain is
    // non-null. It hides and disables all three buttons and sets their commands to NONE, so a
    // stray click does nothing.
    this.activateButton.setActionCommand(ActivationAction.NONE.name());
    this.activateButton.setVisible(false);
    this.activateButton.setEnabled(false);

    this.licenseButton.setActionCommand(ActivationAction.NONE.name());
    this.licenseButton.setVisible(false);
    this.licenseButton.setEnabled(false);

    this.loadButton.setActionCommand(ActivationAction.NONE.name());
    this.loadButton.setVisible(false);
    this.loadButton.setEnabled(false);
  }

  /**
   * Chooses the activation route. A license with a valid type goes through the mode dialog, and
   * any other license through key entry. With a non-null domain the key-entry result replaces the
   * mode-dialog result. Only a true result marks the session as changed and refreshes.
   */
  private void activate(ActionEvent e)
  {
    String strDev = LicenseManager3.getDomain();
    boolean success;
    if (this.license.hasValidType()) {
      success = this.activateOnline();
      if (strDev != null) {
        success = this.activateWithKey();
      }
    } else {
      success = this.activateWithKey();
    }

    if (success) {
      changed = true;
      this.refresh();
    }
  }

  /**
   * A result of 0 means the mode dialog was confirmed. Only then is the chosen mode stored; any
   * other result returns false and leaves the license type unchanged.
   */
  private boolean activateOnline()
  {
    LicenseType type = this.license.getLicenseType();
    ModeDialog dlg = new ModeDialog(this, type);
    dlg.setVisible(true);
    if (dlg.getResult() != 0) {
      return false; }
    this.license.storeLicenseType(dlg.getMode());
    return true;
  }

  /**
   * Returns false only when the key dialog is not confirmed. A null key or a rejected key still
   * returns true, so activate() refreshes and the message field shows the outcome.
   */
  private boolean activateWithKey()
  {
    KeyEntryDialog dlg = new KeyEntryDialog(this);
    dlg.setVisible(true);
    if (dlg.getResult() != 0) {
      return false;
    }
    String enteredKey = dlg.getEnteredKey();
    if (enteredKey != null) {
      boolean success = this.license.activate(enteredKey);

      if (!success) {
        // The last argument, 0, is JOptionPane.ERROR_MESSAGE. The body is a table text followed by
        // the validation status.
        JOptionPane.showMessageDialog(this, strings[87] + this.license
                        .getValidationStatus(),
                strings[97], 0);
      }
    }
    return true;
  }

  /**
   * Resets the secondary button, then branches on the command that updateButtons last stored on
   * activateButton. NONE, or any other value, does nothing.
   */
  private void onActionClicked(ActionEvent e)
  {
    String strDev = LicenseManager3.getDomain();
    this.updateSecondaryButton(false);

    ActivationAction action = ActivationAction.fromName(this.activateButton.getActionCommand());
    switch (action) {
      case ACTIVATE_LICENSE:
        // A null domain returns after starting activation. Otherwise it falls through and also
        // starts deactivation.
        this.startActivationTask(e);
        if (strDev == null) {
          return;
        }
        // falls through
      case DEACTIVATE_LICENSE:
        this.startDeactivationTask(e);
        break;
      default:
        break;
    }
  }

  /**
   * Disables every action button and the footer button around the worker start, so a second task
   * cannot be started while the first one runs.
   */
  private void startActivationTask(ActionEvent e)
  {
    this.setButtonsEnabled(false);
    this.actionButton.setEnabled(false);
    ActivationWorker w = new ActivationWorker(this);
    w.execute();
    this.statusLabel.setText(SwingLocalizedMessage.getLocalString(strings[115]));
    this.setButtonsEnabled(false);
    this.actionButton.setEnabled(false);
  }

  /**
   * The request and load buttons also need their license condition, so enabling here never turns
   * on a button that updateButtons left disabled.
   */
  private void setButtonsEnabled(boolean e) {
    this.activateButton.setEnabled(e);
    this.licenseButton.setEnabled((e) && (this.license.usesHostedLicense()));
    this.loadButton.setEnabled((e) && (this.license.isNotCryptlex()));
  }

  /**
   * Starts the worker first, then shows the progress text and disables the buttons.
   */
  private void startDeactivationTask(ActionEvent e)
  {
    DeactivationWorker w = new DeactivationWorker(this);
    w.execute();
    this.statusLabel.setText(SwingLocalizedMessage.getLocalString(strings[73]));
    this.setButtonsEnabled(false);
    this.actionButton.setEnabled(false);
  }

  /**
   * Swaps the secondary button between two text and icon sets. Both icons come from the same
   * resource group, held in settings. With a null domain the activated branch returns before the
   * other set overwrites it.
   */
  private void updateSecondaryButton(boolean activated)
  {
    String strDev = LicenseManager3.getDomain();
    String settings = strings[47];
    if (activated) {
      this.secondaryButton.setText(SwingLocalizedMessage.getLocalString(strings[78]));

      this.secondaryButton.setIcon(ImageIcons.loadIcon(settings, strings[10], 24)); if (strDev == null) return;
    }
    this.secondaryButton.setText(SwingLocalizedMessage.getLocalString(strings[16]));
    this.secondaryButton
            .setIcon(ImageIcons.loadIcon(settings, strings[34], 24));
  }

   /**
    * Hides the dialog instead of disposing it, so the exit check in dispose() does not run. The
    * application context, when present, is told to update its license state first, and an
    * undefined license type is passed to SessionHelper before hiding.
    */
   final void closeDialog()
   {
    if (AppContext2.getInstance() != null) {
      AppContext2.getInstance().updateLicenseState();
    }
    if (this.license.getLicenseType() == LicenseType.UNDEFINED) {
      SessionHelper.handleUndefinedLicenseType(this);
    }
    this.setVisible(false);
   }

   private void confirmQuit()
   {
     String strDev = LicenseManager3.getDomain();
     if (!isChanged()) {
      return; }
    boolean confirmed = false;
    if (1 != 0) {
      JOptionPane.showMessageDialog(this, SwingLocalizedMessage.getLocalString(strings[113]), SwingLocalizedMessage.getLocalString(strings[67]), 1);
      confirmed = strDev == null;
    }
    if (!confirmed) {
      int option = JOptionPane.showOptionDialog(this, SwingLocalizedMessage.getLocalString(strings[33]),
      SwingLocalizedMessage.getLocalString(strings[91]), 0, 1, (Icon) null, (Object[]) null, (Object) null);

      if (option != 1) {
        return; }
    }
    AppContext3 context = AppContext3.getInstance();
    JFrame frame = context == null ? null : context.getMainFrame();

    if (frame != null) {
      frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
    }
   }

  /**
   * Builds the content in this order: the image header, a hidden checkbox, the info panel with its
   * nested license panel and buttons, the user panel and the footer. refresh() and the update
   * methods use the fields created here, so they must not run before this.
   */
  private void initComponents()
  {
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle(SwingLocalizedMessage.getLocalString(strings[17]));
    this.getContentPane().setLayout(new MigLayout("", strings[101], strings[18]));

    JPanel panel = new JPanel();
    // The first BevelBorder argument, 0, is BevelBorder.RAISED.
    panel.setBorder(new BevelBorder(0, null, null, null, null));
    panel.setLayout(new MigLayout(strings[29], strings[46], strings[12]));

    JLabel iconLabel = new JLabel("");
    BufferedImage img = ImageIcons.loadImage(strings[8]);
    if (img != null) {
      ImageIcon imgIcon = new ImageIcon(img);
      iconLabel.setIcon(imgIcon);
    }
    panel.add(iconLabel, strings[116]);
    this.getContentPane().add(panel, strings[55]);

    JCheckBox cbCustomize = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[70]));
    this.getContentPane().add(cbCustomize, strings[14]);
    cbCustomize.setVisible(false);

    this.initHardwareIdPanel();
    this.initUserPanel();

    this.initFooter();
  }

  /**
   * The hardware ID field is both disabled and non-editable, so it can be neither focused nor
   * changed.
   */
  private void initHardwareIdPanel()
  {
    this.infoPanel = new JPanel();
    // Justification 4 and position 2 are TitledBorder.LEADING and TitledBorder.TOP.
    this.infoPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[35]),
            SwingLocalizedMessage.getLocalString(strings[41]), 4, 2, (Font) null));
    this.infoPanel.setLayout(new MigLayout("", strings[20], strings[60]));

    JLabel headLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[114]));
    this.infoPanel.add(headLabel, strings[86]);

    this.productLabel = new JLabel();
    this.productLabel.setFont(new Font(strings[102], 1, 14));

    this.infoPanel.add(this.productLabel, strings[63]);
    JLabel lbToken = new JLabel(SwingLocalizedMessage.getLocalString(strings[109]));
    this.infoPanel.add(lbToken, strings[45]);

    this.hardwareIdField = new JTextField();
    this.hardwareIdField.setEnabled(false);
    this.hardwareIdField.setEditable(false);
    this.hardwareIdField.setColumns(10);
    this.infoPanel.add(this.hardwareIdField, strings[61]);

    // Must run before infoPanel is added, because initLicensePanel nests fieldsPanel inside
    // infoPanel.
    this.initLicensePanel();
    this.getContentPane().add(this.infoPanel, strings[99]);
  }

  /**
   * Builds the message, status, expiry and key rows, the action buttons, and a row holding the
   * progress label, all inside fieldsPanel.
   */
  private void initLicensePanel()
  {
    this.fieldsPanel = new JPanel();
    this.fieldsPanel.setLayout(new MigLayout(strings[106], strings[57], strings[13]));

    JLabel messageLabel = new JLabel();
    messageLabel.setText(SwingLocalizedMessage.getLocalString(strings[62]));
    this.fieldsPanel.add(messageLabel, strings[72]);

    this.messageField = new JTextField();
    this.messageField.setEditable(false);
    this.fieldsPanel.add(this.messageField, strings[43]);

    // A local label, separate from the statusLabel field assigned further down.
    JLabel statusLabel = new JLabel();
    statusLabel.setText(SwingLocalizedMessage.getLocalString(strings[81]));
    this.fieldsPanel.add(statusLabel, strings[22]);

    this.statusField = new JTextField();
    this.statusField.setEditable(false);
    this.fieldsPanel.add(this.statusField, strings[68]);

    JLabel expiryLabel = new JLabel();
    expiryLabel.setText(SwingLocalizedMessage.getLocalString(strings[19]));
    this.fieldsPanel.add(expiryLabel, strings[0]);

    this.expiryField = new JTextField();
    this.expiryField.setFont(new Font(strings[102], 0, 11));
    this.expiryField.setEditable(false);
    this.fieldsPanel.add(this.expiryField, strings[79]);

    JLabel keyLabel = new JLabel();
    keyLabel.setText(SwingLocalizedMessage.getLocalString(strings[9]));
    this.fieldsPanel.add(keyLabel, strings[3]);

    this.keyField = new JTextField();
    this.keyField.setFont(new Font(strings[102], 2, 10));
    this.keyField.setEditable(false);
    this.fieldsPanel.add(this.keyField, strings[75]);

    this.initButtons();

    JPanel outefPanel = new JPanel();
    outefPanel.setLayout(new MigLayout(strings[29], strings[51], strings[50]));

    this.statusLabel = new JLabel();
    this.statusLabel.setForeground(Color.red);
    // A single space rather than an empty string keeps the label's row height before any progress
    // text is set.
    this.statusLabel.setText(" ");
    outefPanel.add(this.statusLabel, strings[5]);

    this.fieldsPanel.add(outefPanel, strings[21]);
    this.infoPanel.add(this.fieldsPanel, strings[65]);
  }

  /**
   * Creates the three action buttons, all starting with the ACTIVATE_LICENSE command until
   * updateButtons sets the real one. DropHandler routes files dropped on the load button to
   * onFilesDropped.
   */
  private void initButtons()
  {
    this.activateButton = new JButton(SwingLocalizedMessage.getLocalString(strings[95]));

    this.activateButton.setFont(new Font(strings[98], 1, 11));
    this.fieldsPanel.add(this.activateButton, strings[54]);
    this.activateButton.addActionListener(e -> this.onActionClicked(e));

    this.activateButton.setActionCommand(ActivationAction.ACTIVATE_LICENSE.name());

    this.licenseButton = new JButton(SwingLocalizedMessage.getLocalString(strings[104]));
    this.licenseButton.addActionListener(e -> this.submitLicense());

    this.licenseButton.setFont(new Font(strings[102], 1, 11));
    this.licenseButton.setActionCommand(ActivationAction.ACTIVATE_LICENSE.name());
    this.fieldsPanel.add(this.licenseButton, strings[2]);

    this.loadButton = new JButton(SwingLocalizedMessage.getLocalString(strings[82]));
    this.loadButton.addActionListener(e -> this.chooseLicenseFile());

    this.loadButton.setFont(new Font(strings[102], 1, 11));
    this.loadButton.setActionCommand(ActivationAction.ACTIVATE_LICENSE.name());
    new DropHandler(this.loadButton, this::onFilesDropped);

    this.fieldsPanel.add(this.loadButton, strings[39]);
  }

  /**
   * Opens the request dialog for the backend in use: the Cryptlex dialog for Cryptlex, otherwise
   * ShareDialog2. It passes the application name and a hardware ID taken from the host name, then
   * refreshes after setVisible returns.
   */
  private void submitLicense()
  {
    // True while the button holds the activation command set by updateButtons; any other command
    // means the deactivation layout is showing.
    boolean absolve = this.licenseButton.getActionCommand().equals(ActivationAction.ACTIVATE_LICENSE.name());

    String name = this.context.getApplicationName();
    String productKey = HardwareID.getHardwareIDFromHostName();

    if (!absolve)
    {
      // deleteQuietly removes the stored license file without throwing when it is missing or
      // cannot be deleted.
      FileUtils.deleteQuietly(this.license.getLicenseFile(false));
    }

    ShareDialog2 dlg;
    if (this.license.getLicenseBackend() == LicenseBackend.CRYPTLEX)
    {
      dlg = new CryptlexActivationDialog(this, absolve, name, productKey, this.license);
    } else {
      dlg = new ShareDialog2(this, absolve, name, productKey, this.license);
    }

    dlg.setVisible(true);

    this.refresh();
  }

  /**
   * Lets the user pick a single file, limited to the extensionKeys types, then loads it and
   * refreshes. If the license is still not activated afterwards, it shows the manual activation
   * request in an error box.
   */
  private void chooseLicenseFile()
  {
    String strDev = LicenseManager3.getDomain();
    FileChooserDialog2 chooser = new FileChooserDialog2();
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle(SwingLocalizedMessage.getLocalString(strings[74]));
    // 0 is JFileChooser.FILES_ONLY here, and in setDialogType it is OPEN_DIALOG. Turning off the
    // accept-all filter leaves only the extension filter.
    chooser.setFileSelectionMode(0);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setDialogType(0);
    FileNameExtensionFilter filter = new FileNameExtensionFilter(SwingLocalizedMessage.getLocalString(strings[25]), ExtensionKey.toExtensions(extensionKeys));

    chooser.addChoosableFileFilter(filter);

    File selectedFile = null;
    boolean aborted = false;
    // A result of 0 (APPROVE_OPTION) stores the selection. With a null domain the loop reopens the
    // chooser while the selection is still null. Cancel, an error, or a non-null domain sets
    // aborted and ends the loop.
    while ((!aborted) && (selectedFile == null)) {
      int result = chooser.showOpenDialog(this);
      if (result == 0) {
        selectedFile = chooser.getSelectedFile();
        if (strDev == null) continue;
      }
      aborted = true;
    }

    // Loading reads the chooser's selection again rather than selectedFile.
    if (!aborted) {
      File licenseFile = chooser.getSelectedFile();
      this.license.loadLicenseFile(licenseFile);

      this.refresh();

      if (!this.license.isActivated()) {
        JOptionPane.showMessageDialog(this,
                SwingLocalizedMessage.getLocalString(strings[30]) + this.license
                        .getManualActivationRequest() + strings[110],
                SwingLocalizedMessage.getLocalString(strings[23]), 0);
      }
    }
  }

  /**
   * The footer holds the activate button, which calls activate(), and the secondary button, which
   * only hides the dialog.
   */
  private void initFooter()
  {
    this.footerPanel = new JPanel();
    this.footerPanel.setLayout(new MigLayout(strings[29], strings[88], strings[108]));

    this.actionButton = new JButton();
    this.actionButton.setIcon(ImageIcons.loadIcon(strings[47], strings[49], 24));
    this.actionButton.setText(SwingLocalizedMessage.getLocalString(strings[24]));
    this.actionButton.addActionListener(e -> this.activate(e));

    this.footerPanel.add(this.actionButton, strings[93]);

    this.secondaryButton = new JButton(SwingLocalizedMessage.getLocalString(strings[84]));
    this.secondaryButton.addActionListener(e -> this.closeDialog());

    this.secondaryButton
            .setIcon(ImageIcons.loadIcon(strings[47], strings[15], 24));

    this.footerPanel.add(this.secondaryButton, strings[96]);
    this.getContentPane().add(this.footerPanel, strings[83]);
  }

  /**
   * Name, mail and company fields are read-only. updateFields fills them from feature values, and
   * refresh clears them when no license is present.
   */
  private void initUserPanel()
  {
    this.userPanel = new JPanel();
    this.userPanel.setBorder(new TitledBorder(
            UIManager.getBorder(strings[1]),
            SwingLocalizedMessage.getLocalString(strings[103]),
            4,
            2,
            (Font) null));
    this.userPanel.setLayout(new MigLayout("", strings[59], strings[100]));

    JLabel nameLabel = new JLabel();
    nameLabel.setText(SwingLocalizedMessage.getLocalString(strings[66]));
    this.nameField = new JTextField();
    this.nameField.setEditable(false);
    this.userPanel.add(nameLabel, strings[90]);
    this.userPanel.add(this.nameField, strings[36]);

    JLabel mailLabel = new JLabel();
    mailLabel.setText(SwingLocalizedMessage.getLocalString(strings[85]));
    this.mailField = new JTextField();
    this.mailField.setEditable(false);
    this.userPanel.add(mailLabel, strings[44]);
    this.userPanel.add(this.mailField, strings[6]);

    JLabel companyLabel = new JLabel();
    companyLabel.setText(SwingLocalizedMessage.getLocalString(strings[105]));
    this.companyField = new JTextField();
    this.companyField.setEditable(false);
    this.userPanel.add(companyLabel, strings[56]);
    this.userPanel.add(this.companyField, strings[27]);

    this.getContentPane().add(this.userPanel, strings[38]);
  }

  /**
   * Only the first dropped file is used. An empty drop, or a file whose extension key is not in
   * extensionKeys, is ignored silently. A loaded file follows the same refresh and not-activated
   * message path as chooseLicenseFile.
   */
  private void onFilesDropped(File[] files)
  {
    if (CollectionUtil.isEmpty(files)) {
      return;
    }
    File licenseFile = files[0];

    ExtensionKey key = ExtensionKey.fromFile(licenseFile);
    if (!extensionKeys.contains(key)) {
      return;
    }
    this.license.loadLicenseFile(licenseFile);

    this.refresh();

    if (!this.license.isActivated()) {
      JOptionPane.showMessageDialog(this,
              SwingLocalizedMessage.getLocalString(strings[32]) + this.license
                      .getManualActivationRequest() + strings[76],
              SwingLocalizedMessage.getLocalString(strings[31]), 0);
    }
  }

  /**
   * 118 slots, filled by the static initializer before any instance exists. Every UI text, layout
   * constraint and resource name above is looked up here by index.
   */
  private static final String[] strings = new String[118];

  // Decodes the string table from two encoded blocks of length-prefixed chunks.
  static {
    int strings_idx = 0;
    String str = "";
    int str_length = "".length();
    // Initial chunk length and key for the first block. Each later chunk length is read from the
    // encoded text itself.
    int chunk_length = 20;
    int key = 69;
    boolean second_block = false;
    int intermediate_idx = -1;
    while (true) {
      intermediate_idx++;
      // Extracts the next chunk. The index was advanced first, which skips the length character
      // that precedes the chunk.
      final char[] chars = str.substring(intermediate_idx, intermediate_idx + chunk_length).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask cycles through seven values by character position within the chunk, so equal
        // characters at different positions are transformed differently.
        switch (i % 7) {
          case 0:
            mask = 123;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 120;
            break;
          case 3:
            mask = 104;
            break;
          case 4:
            mask = 41;
            break;
          case 5:
            mask = 98;
            break;
          default:
            mask = 112;
            break;
        }
        // Each character is XORed with the block key combined with the position mask.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      // Strings are interned, so equal table entries share one instance.
      strings[strings_idx++] = new String(chars).intern();

      intermediate_idx += chunk_length;
      // The character right after a chunk holds the next chunk's length. Running past the end of
      // the block moves on to the second block, or ends after it.
      if (intermediate_idx < str_length) {
        chunk_length = str.charAt(intermediate_idx);
        continue;
      }
      if (second_block) {
        break;
      }
      str = "";
      str_length = "".length();
      // The second block starts with its own chunk length and key. The index resets to -1 so the
      // first increment lands on position 0.
      chunk_length = 30;
      intermediate_idx = -1;
      key = 28;
      second_block = true;
    }

    // Built only after the table is complete, since the keys read three of its entries.
    extensionKeys = List.of(
            new ExtensionKey(strings[37]),
            new ExtensionKey(strings[107]),
            new ExtensionKey(strings[69])
    );
    changed = false;
  }
}
