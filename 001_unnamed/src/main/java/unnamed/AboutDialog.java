/*
 * Builds a fixed-layout, application-modal Swing window that shows details about the selected
 * projector (name, vendor, model, version, port and folder), the configured folder, the licence
 * type, the build version and two links. The constructor registers the dialog with the registry it
 * receives, and the overridden dispose unregisters it, so the two calls bracket the dialog's
 * lifetime. All label text and font names come by index from a static string table that the static
 * initializer fills; most entries pass through SwingLocalizedString.getMessage. openBrowseUrl is a
 * separate static helper that formats a URL from the same table and opens it in the desktop
 * browser.
 */
package unnamed;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;
import javax.swing.JComponent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class AboutDialog
extends JDialog
implements KeyFilter {
    /**
     * Must be non-null when passed to the constructor, which calls register on it at once; dispose
     * later calls unregister on the same object.
     */
    private AppContext4 registry = null;
    private static final long serialVersionUID = -1544412928926339905L;
    /**
     * Source of both the folder path shown in the lower panel and the licence type shown by
     * getLicenceTypeName.
     */
    private AppConfig context;
    /**
     * Kept so the finished dialog can be centred on this window once its size is known.
     */
    Window parent = null;
    /**
     * Bound to the Escape key in the constructor; it calls the overridden dispose, so closing by
     * key also unregisters the dialog from the registry.
     */
    ActionListener escapeListener = new ActionListener(){

        @Override
        public void actionPerformed(ActionEvent event) {
            AboutDialog.this.dispose();
        }
    };
    /**
     * Holds 22 entries, read only by fixed index (0 to 21); it is assigned only once the
     * initializer's loop reaches its final exit.
     */
    private static final String[] strings;

    // Decodes the string table used by this dialog.
    static {
        // Both decoding passes write into this one array through the shared counter, so entries
        // from the first pass occupy the lower indices and the second pass continues after them.
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; each later chunk's length is the character stored just after
        // the previous chunk, read at the two places where position is advanced by chunkLength.
        char chunkLength = '\u001b';
        int position = -1;
        decode: while (true) {
            int seed = 64;
            position++;
            // The chunk starts one past its length character, which is why position is incremented
            // before every substring call.
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charPos = 0;
                int limit = charCount;
                char[] buffer = chars;
                int mask = seed;
                int pending;
                // A chunk longer than one character first passes the end-of-chunk check, which
                // fails while charPos is 0; either way every character is transformed exactly once
                // before the check finally succeeds.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (limit <= charPos) {
                            // Interning lets equal entries share one String instance.
                            String value = new String(buffer).intern();
                            // Stage -1 marks the first pass, which uses seed 64; when its data
                            // runs out, the default branch resets position and length, and the
                            // code below starts a second pass with seed 18 and stage 0. Stage 0
                            // stores its entries and, once that data is exhausted, publishes the
                            // array and leaves the loop.
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break decode;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue decode;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u001b';
                                    position = -1;
                                    break;
                            }
                            seed = 18;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int xorBase = mask;
                    char[] target = buffer;
                    int targetIndex = charPos;
                    while (true) {
                        char original = target[targetIndex];
                        int key;
                        // The key cycles through seven values by character index, so index 8, for
                        // example, takes the case for 8 % 7 = 1.
                        switch (charPos % 7) {
                            case 0:
                                key = 79;
                                break;
                            case 1:
                                key = 109;
                                break;
                            case 2:
                                key = 2;
                                break;
                            case 3:
                                key = 108;
                                break;
                            case 4:
                                key = 85;
                                break;
                            case 5:
                                key = 107;
                                break;
                            default:
                                key = 108;
                                break;
                        }
                        // Each character is XORed with the current seed combined with the position
                        // key; the nonzero seed then sets pending, which breaks back to the
                        // end-of-chunk check.
                        target[targetIndex] = (char) (original ^ (xorBase ^ key));
                        charPos++;
                        if (mask != 0) {
                            pending = 1;
                            break;
                        }
                        xorBase = mask;
                        target = buffer;
                        targetIndex = mask;
                    }
                }
            }
        }
    }

    public AboutDialog(AppContext4 registry, Window parent, AppConfig context) {
        // Application modality blocks input to the application's other windows until this dialog
        // is closed.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        this.registry = registry;
        // Closing from the title bar also runs the overridden dispose, so unregistering happens on
        // that path too.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.registry.register(this);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        this.rootPane.registerKeyboardAction(this.escapeListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.addComponentListener(new Loader2(this));
        this.parent = parent;
        this.setResizable(false);
        this.setTitle(SwingLocalizedString.getMessage(strings[6]));
        String[] userDefinedColumnNames = SettingsDialog2.getSharedStrings();
        this.context = context;
        Container contentPane = this.getContentPane();
        // With no layout manager, each component is placed by absolute pixel bounds: the header
        // panel spans y 11 to 103 and the info panel starts just below it at y 102.
        contentPane.setLayout(null);
        JPanel panel1 = new JPanel();
        panel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panel1.setBackground(UIManager.getColor(strings[4]));
        panel1.setBounds(10, 102, 528, 256);
        panel1.setLayout(null);
        contentPane.add(panel1);
        Projector3 selectedProjector = App.getInstance().getSelectedProjector();
        // Without a selected projector only a warning is logged and the projector rows are
        // omitted; the rest of the dialog is still built.
        if (selectedProjector == null) {
            Logs.logger.warn(strings[2]);
        } else {
            this.addInfoLabels(panel1, selectedProjector);
            // The shared strings are checked only when a projector is selected; if they are null,
            // a one-element array holding null is reported before the warning.
            if (userDefinedColumnNames == null) {
                Diagnostics.report(new String[1]);
                Logs.logger.warn(strings[2]);
            }
        }
        // The folder label below is built whether or not a projector is selected, using whatever
        // selection exists at this moment.
        Projector3 defaultProjector = App.getInstance().getSelectedProjector();
        Path dirPath = this.context.resolveFolder(defaultProjector, false);
        JLabel lblthksck = new JLabel(dirPath.toString());
        lblthksck.setToolTipText(dirPath.toString());
        // The full path is both the label text and its tooltip, so a path cut off by the 342-pixel
        // width can still be read.
        SwingStyles.bindPathOnClick(this, lblthksck, dirPath);
        lblthksck.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblthksck.setBounds(62, 205, 342, 14);
        panel1.add(lblthksck);
        JLabel lblNewLabel_1 = new JLabel(SwingLocalizedString.getMessage(strings[12]));
        lblNewLabel_1.setBounds(10, 116, 56, 14);
        panel1.add(lblNewLabel_1);
        lblNewLabel_1.setFont(new Font(strings[8], Font.PLAIN, 10));
        JLabel lblS = new JLabel((String)null);
        lblS.setBounds(62, 116, 342, 14);
        panel1.add(lblS);
        lblS.setFont(new Font(strings[8], Font.PLAIN, 10));
        JLabel lblNewLabel_2 = new JLabel(SwingLocalizedString.getMessage(strings[20]));
        lblNewLabel_2.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblNewLabel_2.setBounds(10, 133, 56, 14);
        panel1.add(lblNewLabel_2);
        // The caption sits at x 10 and its link at x 98, on the same row at y 150.
        JLabel lblProjectPage = new JLabel(SwingLocalizedString.getMessage(strings[9]));
        lblProjectPage.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblProjectPage.setBounds(10, 150, 95, 14);
        panel1.add(lblProjectPage);
        String projectPageURL = strings[1];
        JLabel lblProjectLink = new JLabel(projectPageURL);
        lblProjectLink.addMouseListener(new LinkButtonMouseListener(this, projectPageURL));
        // The accent colour and italic font distinguish the clickable link labels from the
        // plain-text labels.
        lblProjectLink.setForeground(SwingStyles.getAccentColor());
        lblProjectLink.setFont(new Font(strings[8], Font.ITALIC, 10));
        lblProjectLink.setBounds(98, 150, 112, 14);
        panel1.add(lblProjectLink);
        JLabel lblSupportLevel = new JLabel(SwingLocalizedString.getMessage(strings[17]));
        lblSupportLevel.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblSupportLevel.setBounds(10, 223, 95, 14);
        panel1.add(lblSupportLevel);
        String supportLink = strings[5];
        JLabel lblS2 = new JLabel(supportLink);
        lblS2.addMouseListener(new LinkButtonAltMouseListener(this, projectPageURL));
        lblS2.setForeground(SwingStyles.getAccentColor());
        lblS2.setFont(new Font(strings[8], Font.ITALIC, 10));
        lblS2.setBounds(98, 223, 112, 14);
        panel1.add(lblS2);
        JLabel lblType = new JLabel(this.getLicenceTypeName());
        lblType.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblType.setBounds(62, 133, 342, 14);
        panel1.add(lblType);
        JPanel panel = new JPanel();
        panel.setBorder(null);
        panel.setBounds(10, 11, 528, 92);
        this.getContentPane().add(panel);
        panel.setLayout(null);
        JLabel lblVersion = new JLabel();
        // The text is the localised prefix, then the version label, a space and the build date,
        // right-aligned across the header width.
        lblVersion.setText(String.valueOf(SwingLocalizedString.getMessage(strings[11])) + BuildInfo.getVersionLabel() + " " + BuildInfo.getBuildDate());
        lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
        lblVersion.setFont(new Font(strings[13], Font.PLAIN, 10));
        lblVersion.setBounds(32, 68, 486, 24);
        panel.add(lblVersion);
        JLabel logoLabel = new JLabel("");
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setIcon(ResourceLocator2.getThemeLogoIcon(false));
        logoLabel.setBounds(0, 0, 528, 72);
        panel.add(logoLabel);
        // The 552 x 395 size fits the 528-pixel-wide panels at x 10 and the info panel's bottom
        // edge at y 102 + 256 = 358, plus the window frame.
        this.setSize(552, 395);
        // Runs after setSize because the centred position depends on the dialog's final size.
        this.setLocationRelativeTo(this.parent);
    }

    /**
     * Requires a non-null projector, which the constructor ensures. It adds four centred bold rows
     * at y 8, 28, 48 and 68 (20 pixels apart), then caption rows at y 178, 191 and 205 with their
     * values at x 62; the constructor's folder label fills the value slot of the row at y 205.
     */
    private void addInfoLabels(JPanel panel, Projector3 selectedProjector) {
        JLabel lblNewLabel_3 = new JLabel(selectedProjector.getName());
        lblNewLabel_3.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel_3.setFont(new Font(strings[3], Font.BOLD, 14));
        lblNewLabel_3.setBounds(10, 8, 528, 18);
        panel.add(lblNewLabel_3);
        JLabel lblVendor = new JLabel(selectedProjector.getVendor());
        lblVendor.setHorizontalAlignment(SwingConstants.CENTER);
        lblVendor.setFont(new Font(strings[13], Font.BOLD, 14));
        lblVendor.setBounds(10, 28, 528, 18);
        panel.add(lblVendor);
        JLabel linkedLbl = new JLabel(selectedProjector.getModel());
        linkedLbl.setHorizontalAlignment(SwingConstants.CENTER);
        linkedLbl.setFont(new Font(strings[13], Font.BOLD, 14));
        linkedLbl.setBounds(10, 48, 528, 18);
        panel.add(linkedLbl);
        // The version row joins the localised caption, a fixed separator from the table, and the
        // projector's version.
        JLabel lblNewLabel_4 = new JLabel(String.valueOf(SwingLocalizedString.getMessage(strings[18])) + strings[15] + selectedProjector.getVersion());
        lblNewLabel_4.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel_4.setFont(new Font(strings[13], Font.BOLD, 14));
        lblNewLabel_4.setBounds(10, 68, 528, 18);
        panel.add(lblNewLabel_4);
        JLabel lblNewLabel_5 = new JLabel(SwingLocalizedString.getMessage(strings[14]));
        lblNewLabel_5.setFont(new Font(strings[21], Font.PLAIN, 10));
        lblNewLabel_5.setBounds(10, 178, 56, 14);
        panel.add(lblNewLabel_5);
        JLabel lblNewLabel_6 = new JLabel(SwingLocalizedString.getMessage(strings[0]));
        lblNewLabel_6.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblNewLabel_6.setBounds(10, 191, 56, 14);
        panel.add(lblNewLabel_6);
        JLabel lblNewLabel_6ab = new JLabel(SwingLocalizedString.getMessage(strings[7]));
        lblNewLabel_6ab.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblNewLabel_6ab.setBounds(10, 205, 56, 14);
        panel.add(lblNewLabel_6ab);
        JLabel lblPort = new JLabel(String.valueOf(AppConfig2.getPort()));
        lblPort.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblPort.setBounds(62, 178, 276, 14);
        panel.add(lblPort);
        // The projector's own directory gets the same tooltip and click binding as the configured
        // folder label.
        Path projectorDirPath = selectedProjector.getDirectory();
        JLabel lblthksck1 = new JLabel(projectorDirPath.toString());
        lblthksck1.setToolTipText(projectorDirPath.toString());
        SwingStyles.bindPathOnClick(this, lblthksck1, projectorDirPath);
        lblthksck1.setFont(new Font(strings[8], Font.PLAIN, 10));
        lblthksck1.setBounds(62, 191, 342, 14);
        panel.add(lblthksck1);
    }

    /**
     * Only version and buildInfo are URL-encoded; projectRepository goes into the format template
     * unchanged. When no desktop is available, or it cannot browse, the method returns without
     * doing anything; a malformed result raises URISyntaxException from the URI constructor.
     */
    public static void openBrowseUrl(String projectRepository, String version, String buildInfo) throws IOException, URISyntaxException {
        String url = String.format(strings[19], projectRepository, AboutDialog.urlEncode(version), AboutDialog.urlEncode(buildInfo));
        Desktop desktop = null;
        desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
        }
    }

    /**
     * The charset name comes from the string table, and a checked UnsupportedEncodingException is
     * rethrown unchecked, so callers need no handler.
     */
    private static final String urlEncode(String string) {
        try {
            return URLEncoder.encode(string, strings[16]).replace("", strings[10]);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** The name of the type of the licence the configuration holds; the undefined type's name without one. */
    private String getLicenceTypeName() {
        // The pattern match is false for a null context or any other AppConfig subtype, and both
        // cases fall back to UNDEFINED below.
        LicenseManager3 license = this.context instanceof AppConfig.Launch launch ? launch.getSource(LicenseManager3.class) : null;
        return license != null ? license.getLicenseType().getName() : LicenseType.UNDEFINED.getName();
    }

    @Override
    public void dispose() {
        // Unregisters before the window is released, keeping the registry in step with the
        // registration made in the constructor.
        this.registry.unregister(this);
        super.dispose();
    }

    @Override
    public boolean matchesKey(KeyEvent event) {
        // Returns true for every key event, so as a KeyFilter this dialog accepts all keys.
        return true;
    }
}
