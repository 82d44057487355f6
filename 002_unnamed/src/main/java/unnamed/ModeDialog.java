package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class ModeDialog extends JDialog
{
    private static final long serialVersionUID = -1385175209613859822L;
    public Style defaultStyle;
    public Style fontStyle;
    public Style errorStyle;
    JRadioButton standardButton;
    JRadioButton advancedButton;
    private JPanel footerPanel;
    private JPanel modePanel;
    private BannerPanel headerPanel;
    private JButton okButton;
    public int result;
    private final ButtonGroup modeGroup;
    public String resultText;
    private LicenseType mode;
    ActionListener escapeAction;
    private JTextPane outputPane;
    private JScrollPane scrollPane;

    public ModeDialog(final JDialog parent, final LicenseType mode) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        final String domain = LicenseManager3.getDomain();
        this.result = 2;
        this.modeGroup = new ButtonGroup();
        this.resultText = "";
        this.mode = LicenseType.UNDEFINED;
        this.escapeAction = (e -> this.cancel());
        final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        this.rootPane.registerKeyboardAction(this.escapeAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(ModeDialog.class.getResource(ModeDialog.strings[33])));
        this.mode = mode;
        this.addWindowListener(new ModeWindowListener(this, mode));
        this.setTitle(ModeDialog.strings[21]);
        this.setSize(380, 407);
        this.getContentPane().setLayout(new MigLayout("", ModeDialog.strings[16], ModeDialog.strings[31]));
        this.headerPanel = new BannerPanel(false);
        this.getContentPane().add(this.headerPanel, ModeDialog.strings[42]);
        (this.modePanel = new JPanel()).setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        this.getContentPane().add(this.modePanel, ModeDialog.strings[36]);
        this.modePanel.setLayout(new MigLayout("", ModeDialog.strings[11], ModeDialog.strings[32]));
        (this.standardButton = new JRadioButton(ModeDialog.strings[26])).setFont(new Font(ModeDialog.strings[29], Font.PLAIN, 12));
        this.standardButton.addActionListener(e -> this.populateOutput());
        this.modeGroup.add(this.standardButton);
        this.standardButton.setSelected(true);
        this.modePanel.add(this.standardButton, ModeDialog.strings[24]);
        (this.advancedButton = new JRadioButton(ModeDialog.strings[10])).setFont(new Font(ModeDialog.strings[27], Font.PLAIN, 12));
        this.advancedButton.addActionListener(e -> this.populateOutput());
        this.modeGroup.add(this.advancedButton);
        this.modePanel.add(this.advancedButton, ModeDialog.strings[40]);
        (this.footerPanel = new JPanel()).setBorder(null);
        this.getContentPane().add(this.footerPanel, ModeDialog.strings[38]);
        this.footerPanel.setLayout(new MigLayout(ModeDialog.strings[0], ModeDialog.strings[37], ModeDialog.strings[30]));
        final JPanel buttonPane = new JPanel();
        this.footerPanel.add(buttonPane, ModeDialog.strings[18]);
        buttonPane.setLayout(new MigLayout(ModeDialog.strings[5], ModeDialog.strings[25], ModeDialog.strings[19]));
        final JButton cancelButton = new JButton(ModeDialog.strings[7]);
        cancelButton.setActionCommand(ModeDialog.strings[15]);
        cancelButton.setIcon(ImageIcons.loadIcon(ModeDialog.strings[8], ModeDialog.strings[2], 16));
        cancelButton.addActionListener(e -> this.cancel());
        buttonPane.add(cancelButton, ModeDialog.strings[1]);
        (this.okButton = new JButton(ModeDialog.strings[13])).setFont(new Font(ModeDialog.strings[27], Font.BOLD, 11));
        this.okButton.setActionCommand(ModeDialog.strings[12]);
        this.okButton.setIcon(ImageIcons.loadIcon(ModeDialog.strings[17], ModeDialog.strings[34], 16));
        this.okButton.addActionListener(e -> this.confirm());
        this.getRootPane().setDefaultButton(this.okButton);
        buttonPane.add(this.okButton, ModeDialog.strings[14]);
        this.scrollPane = new JScrollPane();
        this.getContentPane().add(this.scrollPane, ModeDialog.strings[9]);
        this.outputPane = new JTextPane();
        this.scrollPane.setViewportView(this.outputPane);
        this.outputPane.setText(ModeDialog.strings[35]);
        this.pack();
        this.setLocationRelativeTo(parent);
        this.defaultStyle = this.outputPane.getStyle(ModeDialog.strings[39]);
        this.fontStyle = this.outputPane.addStyle(ModeDialog.strings[28], this.defaultStyle);
        StyleConstants.setFontFamily(this.fontStyle, ModeDialog.strings[20]);
        this.errorStyle = this.outputPane.addStyle(ModeDialog.strings[6], this.fontStyle);
        StyleConstants.setForeground(this.errorStyle, Color.RED);
        if (domain != null) {
            int counter = Counter2.getCount();
            counter++;
            Counter2.setCount(counter);
        }
    }

    final void populateOutput() {
        final Document document = this.outputPane.getDocument();
        try {
            document.remove(0, document.getLength());
        }
        catch (BadLocationException e) {
            Log.logger.debug(Log.describe(e));
        }
        this.appendText(ModeDialog.strings[3]);
        this.appendText(ModeDialog.strings[41]);
        FeatureFlags2[] values;
        for (int length = (values = FeatureFlags2.values()).length, i = 0; i < length; ++i) {
            final FeatureFlags2 e2 = values[i];
            if (e2.isStandard()) {
                this.appendText(String.valueOf(e2.getLabel()) + "\n");
            }
        }
        this.appendText("\n");
        this.appendText(ModeDialog.strings[4]);
        this.appendText(ModeDialog.strings[22]);
        FeatureFlags2[] values2;
        for (int length2 = (values2 = FeatureFlags2.values()).length, j = 0; j < length2; ++j) {
            final FeatureFlags2 f = values2[j];
            if (!f.isStandard()) {
                this.appendText(String.valueOf(f.getLabel()) + "\n");
            }
        }
        this.okButton.setEnabled(true);
    }

    public void appendText(final String text) {
        try {
            final Document doc = this.outputPane.getDocument();
            this.outputPane.setCaretPosition(doc.getLength());
            this.outputPane.replaceSelection(text);
            final Rectangle rec = this.outputPane.modelToView(doc.getLength());
            if (rec != null) {
                this.outputPane.scrollRectToVisible(rec);
            }
        }
        catch (BadLocationException e) {
            System.out.println(String.valueOf(ModeDialog.strings[23]) + e);
        }
    }

    private void confirm() {
        this.result = 0;
        this.setVisible(false);
        this.resultText = "";
        this.mode = ((this.standardButton.isSelected() == true) ? LicenseType.EDFSTANDARD : LicenseType.EDFAVANCEE);
    }

    final void cancel() {
        this.result = 2;
        this.setVisible(false);
    }

    public int getResult() {
        return this.result;
    }

    public LicenseType getMode() {
        return this.mode;
    }

    private static final String[] strings;

    // XORs each character with the key and a 7-step rotating mask
    private static String decodeChunk(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        final String[] decoded = new String[43];
        int count = 0;
        // Each packed block holds length-prefixed chunks; the first chunk's length is given here
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decodeChunk(packed.substring(offset, offset + chunkLength), 13);
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = '"';
        offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decodeChunk(packed.substring(offset, offset + chunkLength), 29);
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }
}
