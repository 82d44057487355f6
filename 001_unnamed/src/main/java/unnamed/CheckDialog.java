/*
 * Modal dialog where the user picks one of two editions with a pair of radio buttons and confirms
 * or cancels. Clicking either radio button rebuilds the text pane, listing the labels of active
 * FeatureFlags2 values and then the inactive ones. OK stores result 0 and turns the radio choice
 * into an Edition, while Cancel or Escape stores 2, and both hide the dialog. After the modal call
 * returns, the caller reads getResult and getMode. All captions, fonts and layout constraints come
 * from stringTable, which the static initializer fills when the class loads.
 */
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

public class CheckDialog extends JDialog
{
	private static final long serialVersionUID = -1385175209613859822L;
    /**
     * Three-level style chain: fontStyle takes defaultStyle as its parent and sets a font family,
     * and redStyle takes fontStyle as its parent and adds a red foreground, so any attribute not
     * set on a child is looked up on its parent.
     */
    public Style defaultStyle;
    public Style fontStyle;
    public Style redStyle;
    JRadioButton standardRadio;
    JRadioButton advancedRadio;
	private JPanel buttonPanel;
	private JPanel modePanel;
	private BannerPanel headerPanel;
	private JButton okButton;
	/**
	 * Starts at the same value cancel writes, so a caller sees 2 unless confirm ran.
	 */
	public int result = 2;
	private final ButtonGroup modeGroup = new ButtonGroup();
	public String text = "";
	/**
	 * Holds the edition passed to the constructor until confirm replaces it with the radio choice.
	 */
	private Edition mode = Edition.UNDEFINED;
	ActionListener escapeListener = e -> CheckDialog.this.cancel();
	private JTextPane outputPane;
	private JScrollPane outputScroll;

    public CheckDialog(JDialog parent, Edition mode)
    {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires Escape wherever focus is inside the dialog, not only on the
        // root pane.
        this.rootPane.registerKeyboardAction(this.escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        setIconImage(Toolkit.getDefaultToolkit().getImage(CheckDialog.class.getResource(stringTable[23])));
        this.mode = mode;
        addWindowListener(new OptionsWindowListener(this, mode));
        setTitle(stringTable[17]);
        setSize(380, 407);
        getContentPane().setLayout(new MigLayout("", stringTable[40], stringTable[27]));

        this.headerPanel = new BannerPanel(false);
        getContentPane().add(this.headerPanel, stringTable[11]);

        this.modePanel = new JPanel();
        this.modePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        getContentPane().add(this.modePanel, stringTable[18]);
        this.modePanel.setLayout(new MigLayout("", stringTable[31], stringTable[38]));
        this.standardRadio = new JRadioButton(stringTable[13]);
        this.standardRadio.setFont(new Font(stringTable[21], Font.PLAIN, 12));
        // Both radio buttons trigger the same rebuild, so switching the choice always redraws the
        // whole list.
        this.standardRadio.addActionListener(e -> CheckDialog.this.populateResults());
        this.modeGroup.add(this.standardRadio);
        // setSelected fires no action event, so the pane keeps its initial text until the user
        // clicks a radio button.
        this.standardRadio.setSelected(true);
        this.modePanel.add(this.standardRadio, stringTable[30]);

        this.advancedRadio = new JRadioButton(stringTable[20]);
        this.advancedRadio.setFont(new Font(stringTable[12], Font.PLAIN, 12));
        this.advancedRadio.addActionListener(e -> CheckDialog.this.populateResults());
        this.modeGroup.add(this.advancedRadio);
        this.modePanel.add(this.advancedRadio, stringTable[8]);

        this.buttonPanel = new JPanel();
        this.buttonPanel.setBorder(null);
        getContentPane().add(this.buttonPanel, stringTable[15]);
        this.buttonPanel.setLayout(new MigLayout(stringTable[19], stringTable[33], stringTable[22]));

        JPanel panel = new JPanel();
        this.buttonPanel.add(panel, stringTable[3]);
        panel.setLayout(new MigLayout(stringTable[10], stringTable[42], stringTable[1]));

        JButton cancelButton = new JButton(stringTable[6]);
        cancelButton.setActionCommand(stringTable[37]);
        cancelButton.setIcon(IconLoader.loadIcon(stringTable[2], stringTable[32], 16));
        cancelButton.addActionListener(e -> CheckDialog.this.cancel());
        panel.add(cancelButton, stringTable[34]);

        this.okButton = new JButton(stringTable[14]);
        this.okButton.setFont(new Font(stringTable[12], Font.BOLD, 11));
        this.okButton.setActionCommand(stringTable[26]);
        this.okButton.setIcon(IconLoader.loadIcon(stringTable[24], stringTable[25], 16));
        this.okButton.addActionListener(e -> CheckDialog.this.confirm());
        // Enter anywhere in the dialog presses OK and so runs confirm.
        getRootPane().setDefaultButton(this.okButton);
        panel.add(this.okButton, stringTable[5]);

        this.outputScroll = new JScrollPane();
        getContentPane().add(this.outputScroll, stringTable[16]);

        this.outputPane = new JTextPane();
        this.outputScroll.setViewportView(this.outputPane);
        this.outputPane.setText(stringTable[39]);

        // pack must come first because setLocationRelativeTo centres the dialog using its final
        // size.
        pack();
        setLocationRelativeTo(parent);
        // Styles are created after the pane exists because addStyle and getStyle work on the
        // pane's style context.
        this.defaultStyle = this.outputPane.getStyle(stringTable[9]);
        this.fontStyle = this.outputPane.addStyle(stringTable[28], this.defaultStyle);
        StyleConstants.setFontFamily(this.fontStyle, stringTable[35]);
        this.redStyle = this.outputPane.addStyle(stringTable[7], this.fontStyle);
        StyleConstants.setForeground(this.redStyle, Color.RED);
    }
    
    /**
     * Empties the document, then writes two sections, each with two header strings. For example,
     * with flags A active and B inactive the text reads: headers, "A", a blank line, headers, "B".
     * Each flag lands in exactly one section as long as isActive answers the same way on both
     * passes.
     */
    final void populateResults() {
    	Document doc = this.outputPane.getDocument();
    	try {
			// A failure here is only logged, and the new text is still appended after whatever
			// content remains.
			doc.remove(0,doc.getLength());
		} catch (BadLocationException e) {
			Log.Logs.debug(Log.formatException(e));
		}
    	appendText(stringTable[4]);
    	appendText(stringTable[29]);
    	for (FeatureFlags2 flag : FeatureFlags2.values()) {
    		if (flag.isActive())
    			appendText(flag.getLabel() + "\n");
    	}
    	appendText("\n");
    	appendText(stringTable[41]);
    	appendText(stringTable[36]);
    	for (FeatureFlags2 flag : FeatureFlags2.values()) {
    		if (!flag.isActive())
    			appendText(flag.getLabel() + "\n");
    	}
    	this.okButton.setEnabled(true);
    }

    /**
     * Putting the caret at the end and replacing the empty selection inserts the text at the end
     * of the document. The view then scrolls so the new end is visible.
     */
    public void appendText(String what)
    {
        try
        {
            Document doc = this.outputPane.getDocument();
            this.outputPane.setCaretPosition(doc.getLength());
            this.outputPane.replaceSelection(what);
            // modelToView returns null while the pane has no layout yet, and in that case
            // scrolling is skipped.
            Rectangle visibleRect = this.outputPane.modelToView(doc.getLength());
            if (visibleRect != null)
            {
                this.outputPane.scrollRectToVisible(visibleRect);
            }
        }
        catch (BadLocationException e)
        {
            System.out.println(stringTable[0] + e);
        }
    }

    /**
     * Stores success, hides the dialog and records which edition was chosen: standard if its radio
     * is selected, otherwise the advanced one.
     */
    private void confirm()
    {
        this.result = 0;
        setVisible(false);
        this.text="";
        mode = standardRadio.isSelected() ? Edition.EDFSTANDARD : Edition.EDFAVANCEE;
    }

    /**
     * Only marks the result and hides the dialog; mode keeps its previous value.
     */
    final void cancel()
    {
        this.result = 2;
        setVisible(false);
    }

    public int getResult()
    {
        return this.result;
    }
    
    public Edition getMode() {
    	return mode;
    }
    
    private static final String[] stringTable;

    // Decodes the string table: length-prefixed chunks, each XORed with a rotating key
    static {
        String[] strings = new String[43];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0017';
        // pos starts at -1 so the pre-increment at the top of the loop makes the first chunk start
        // at 0. Every later chunk is preceded by its one-character length.
        int pos = -1;
        int seed = 100;
        boolean second = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 124;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 53;
                        break;
                }
                // The mask is the seed XOR the position key. With seed 100 at index 8, index % 7
                // is 1, so the key is 32 and the mask is 100 ^ 32 = 68.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk, pos points at the next length character. The loop's pos++ then skips
            // that character before the next substring is read.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            // Once the first source runs out, decoding restarts on a second source with its own
            // first length and seed 9. The second flag then ends the loop after that source.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '#';
            pos = -1;
            seed = 9;
            second = true;
        }
        stringTable = strings;
    }
}
