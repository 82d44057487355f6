/*
 * Builds a fixed horizontal toolbar and keeps it in step with the controller's selected object.
 * The constructor builds the toolbar. The first inner toolbar holds four mode radios and six
 * toggle radios. The second holds four action buttons. A fifth button and a status label are
 * pushed to the right end, and the label has a copy popup. refreshState sets visibility,
 * enablement, selection, tooltips and status text from the selected object, the controller's modes
 * and the static shared text. applyOptions writes the modes to the controller, resets the view,
 * then calls refreshState. All visible strings come by index from the table that the static
 * initializer fills at class load.
 */
package unnamed;

import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ToolBarPanel {
	/**
	 * Filled once by the static initializer, then read by index for every label, icon name, group,
	 * font name and tooltip key, so any index used here must be below 81.
	 */
	private static final String[] table;
	private JToolBar toolBar;
	private JRadioButton option1Radio = null;
	private JRadioButton option2Radio = null;
	private JRadioButton option3Radio = null;
	private JRadioButton option4Radio = null;
	private JRadioButton option5Radio = null;
	private JRadioButton option6Radio = null;
	private JRadioButton option7Radio = null;
	private JRadioButton option8Radio = null;
	private JRadioButton option9Radio = null;
	private JRadioButton option10Radio = null;
	private JButton firstActionButton = null;
	private JButton secondActionButton = null;
	private JButton thirdActionButton = null;
	private JButton fourthActionButton = null;
	private JButton fifthActionButton = null;
	private JLabel statusLabel = null;
	private ProgressPanel settings = new ProgressPanel();
	/**
	 * Set true only as the last step of createToolBar, and refreshState returns early until then
	 * because the button fields are still null.
	 */
	private boolean built = false;
	private Clipboard clipboard = null;
	ModelViewPanel controller;
	/**
	 * Static, so one value is shared by every instance; refreshState treats null and non-null as
	 * two separate cases.
	 */
	private static String sharedText;
	public JToolBar getToolBar() {
		return this.toolBar;
	}

	public ToolBarPanel(ModelViewPanel controller) {
		this.controller = controller;
		// The controller must be assigned before this call, because createToolBar reads it
		// (isShowRibbons, getSelectedObject).
		this.toolBar = createToolBar();
	}

	private JToolBar createToolBar() {
		JToolBar frm = new JToolBar(SwingConstants.HORIZONTAL);
		
		frm.setFloatable(false);

		// Shared by all buttons below
		String loc = table[18];
		// Icon size passed to every button factory call below.
		final int size = 26;
		final String none = null;

//Shape Display Modes		
		JToolBar jt0 = new JToolBar();
		jt0.setBorder(
				BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

		LocalizedMessage dspLabel = LocalizedMessage.EMPTY;							
		// The four mode radios share this group key, and it is also the location used for
		// option2's disabled icon.
		String group = loc + table[49];

		LocalizedMessage msg1 = new LocalizedMessage(table[33]);		
		this.option1Radio = ButtonFactory.createRadioButton(dspLabel,
				ButtonFactory.createIcon(table[66], table[5], table[62]), group,
				null, null, msg1, size);

		// Options 1 and 2 keep the current style mode and set color mode 1 with display mode 1 or
		// 2; applyOptions may still force display mode back to 1.
		option1Radio.addActionListener(ev -> applyOptions(1, 1, controller.getStyleMode()));
		
		jt0.add(this.option1Radio);

		LocalizedMessage msg2 = new LocalizedMessage(table[17]);		
		this.option2Radio = ButtonFactory.createRadioButton(dspLabel,
				ButtonFactory.createIcon(table[69], table[37], table[22]), group,
				null, null, msg2, size);

		option2Radio.addActionListener(ev -> applyOptions(1, 2, controller.getStyleMode()));
		
		option2Radio.setDisabledIcon(ImageIcons.loadIcon(group,table[35],size));
		jt0.add(this.option2Radio);

		LocalizedMessage msg3 = new LocalizedMessage(table[20]);		
		this.option3Radio = ButtonFactory.createRadioButton(dspLabel,
				ButtonFactory.createIcon(table[7], table[59], table[28]), group,
				null, null, msg3, size);

		// Options 3 and 4 keep the current display mode and set color mode 2 with style mode 2 or
		// 1.
		this.option3Radio.addActionListener(ev -> applyOptions(2, controller.getDisplayMode(), 2));
		
		jt0.add(this.option3Radio);

		LocalizedMessage msg4 = new LocalizedMessage(table[56]);		
		this.option4Radio = ButtonFactory.createRadioButton(dspLabel,
				ButtonFactory.createIcon(table[74], table[21], table[38]), group,
				null, null, msg4, size);

		option4Radio.addActionListener(ev -> applyOptions(2, controller.getDisplayMode(), 1));
		
		jt0.add(this.option4Radio);

// Selected Shape Display Settings
		
		LocalizedMessage descToolText5 = new LocalizedMessage(table[8]);		
		// Options 5 to 10 are toggles, each driven by its own action object that is given this
		// panel. Options 5 to 7 start selected, option 8 follows the controller's ribbon flag, and
		// options 9 and 10 keep the factory default.
		this.option5Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[34], table[34],table[34], table[34], 
				loc, none,new ToggleAction(this, ""), 
				descToolText5, size);

		jt0.add(this.option5Radio);

		/* Defaults */
		this.option5Radio.setSelected(true);

		LocalizedMessage descToolText6 = new LocalizedMessage(table[10]);		
		this.option6Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[19], table[4],table[4], table[4], 
				loc, none,new ToggleOptionAction(this, ""), 
				descToolText6, size);

		jt0.add(this.option6Radio);

		/* Defaults */
		this.option6Radio.setSelected(true);

		LocalizedMessage descToolText7 = new LocalizedMessage(table[50]);		
		this.option7Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[40], table[40],table[40], table[40], 
				loc, none,new ToggleFlagAndRefreshAction(this, ""), 
				descToolText7, size);

		jt0.add(this.option7Radio);

		/* Defaults */
		this.option7Radio.setSelected(true);

		LocalizedMessage descToolText8 = new LocalizedMessage(table[24]);		
		this.option8Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[72], table[23],table[0], table[43], 
				loc, none,new ToggleSecondFlagAndRefreshAction(this, ""), 
				descToolText8, size);

		jt0.add(this.option8Radio);

		/* Defaults */
		this.option8Radio.setSelected(controller.isShowRibbons());

		LocalizedMessage descToolText9 = new LocalizedMessage(table[36]);		
		this.option9Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[71], table[71],table[71], table[71], 
				loc, none,new ToggleThirdFlagAndRefreshAction(this, ""), 
				descToolText9, size);

		jt0.add(this.option9Radio);

		LocalizedMessage descToolText10 = new LocalizedMessage(table[57]);		
		this.option10Radio = ButtonFactory.createToggleRadioButton(dspLabel,
				table[78], table[78],table[78], table[78], 
				loc, none,new ToggleFourthOptionAction(this, ""), 
				descToolText10, size);

		jt0.add(this.option10Radio);
		frm.add(jt0);
		frm.addSeparator();

//Actions	
		JToolBar jt1 = new JToolBar();
		jt1.setBorder(
				BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

		jt1.addSeparator();

// Platine functions		
		controller.getSelectedObject();

		final LocalizedMessage msg9 = new LocalizedMessage(table[76]);
		final String action9 = table[45];
		JButton button9 = ButtonFactory.createButton(dspLabel, action9,
				action9, action9, action9, loc, none, new ActionNine(this, ""),
				msg9,size);	
		// The feature flag sets only the starting state. Once a selected object exists,
		// refreshState sets enablement for the first, second, third and fourth buttons whatever
		// the flag says.
		button9.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
		jt1.add(button9);
		jt1.addSeparator();
		/* Shared Components */
		this.firstActionButton = button9;
		// This icon is shown whenever refreshState or the flag leaves the button disabled.
		this.firstActionButton.setDisabledIcon(
				ImageIcons.loadIcon(loc,table[11],size));

		final LocalizedMessage msg10 = new LocalizedMessage(table[46]);
		final String action10 = table[39];
		JButton button10 = ButtonFactory.createButton(dspLabel, action10,
				action10, action10, action10, loc, none, new ActionTen(this, ""),
				msg10,size);	
		button10.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
		jt1.add(button10);
		jt1.addSeparator();
		/* Shared Components */
		this.secondActionButton = button10;
		this.secondActionButton.setDisabledIcon(
				ImageIcons.loadIcon(loc,table[14],size));

		final LocalizedMessage msg11 = new LocalizedMessage(table[9]);
		final String action11 = table[44];
		JButton button11 = ButtonFactory.createButton(dspLabel, action11,
				table[60], table[54], table[67], loc, none, new ActionEleven(this, ""),
				msg11,size);	
		button11.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
		jt1.add(button11);
		jt1.addSeparator();
		/* Shared Components */
		this.thirdActionButton = button11;
		this.thirdActionButton.setDisabledIcon(
				ImageIcons.loadIcon(loc,table[15],size));

		final LocalizedMessage msg12 = new LocalizedMessage(table[32]);
		final String action12 = table[68];
		JButton button12 = ButtonFactory.createButton(dspLabel, action12,
				table[58], table[77], table[26], loc, none, new ActionOne(this, ""),
				msg12,size);	
		button12.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
		jt1.add(button12);
		jt1.addSeparator();
		/* Shared Components */
		this.fourthActionButton = button12;
		this.fourthActionButton.setDisabledIcon(
				ImageIcons.loadIcon(loc,table[25],size));

		frm.add(jt1);
		
		final LocalizedMessage msg13 = new LocalizedMessage(table[53]);
		final String action13 = table[79];
		JButton button13 = ButtonFactory.createButton(dspLabel, action13,
				action13, action13, action13, loc, none, new ActionTwo(this, ""),
				msg13,size);			
		// The glue takes up the spare width, so the fifth button and the status label sit at the
		// right end.
		frm.add(Box.createHorizontalGlue());
		frm.add(button13);
		/* Shared Components */
		this.fifthActionButton = button13;
		
		// Starts bold at size 14. refreshState later switches it between italic gray and bold
		// black.
		this.statusLabel = new JLabel(table[41]);
		
		this.statusLabel.setFont(
				new Font(table[75], Font.BOLD, 14));

		this.statusLabel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 10));
		
		// Passing true makes the copy action trim the label text before copying it.
		addCopyPopup(statusLabel,LocalizedMessage.format(table[31], new Object[0]),true);
		
		frm.add( this.statusLabel);
		
		this.built = true;
		frm.invalidate();
		return frm;
	}

	/**
	 * Attaches a popup with one copy item. The text is read from the label when the item is
	 * clicked, not when the popup is built, so it tracks changes made by refreshState. With status
	 * set, the text may be cut before it is trimmed and placed on the system clipboard.
	 */
	private void addCopyPopup(JLabel label,String mesg,final boolean status){
		final JPopupMenu popupMenu = new JPopupMenu();
		attachPopupMenu(label, popupMenu);
		
		
	    JMenuItem copy= new JMenuItem(mesg);
	    copy.addActionListener(ev->{
            // get the text from the label
            String data = label.getText();
            
            if(status){
            	
            	// The cut starts one character past the first occurrence of table[3], the
            	// separator refreshState puts between name and suffix. If table[3] is missing,
            	// indexOf gives -1, plus 1 gives 0, and the whole text is kept.
            	if(data.contains(table[48])){
                 data = data.substring(data.indexOf((table[3])) + 1);
            	}
            	if(data.contains("")){
            		data  = data.substring(0,data.indexOf(""));
            	}
               
            }
            
          //strip just the part we want
            data = data.trim();
            
            // create a transferable string from the text in the label
            StringSelection stringSelection = new StringSelection(data);
            // get the toolkit for the system clipboard
            Toolkit toolKit = Toolkit.getDefaultToolkit();
           
            // grab the system clipboard
            clipboard = toolKit.getSystemClipboard();
            // set the contents of the system clipboard to the contents of the transferable string
            clipboard.setContents(stringSelection, null);
	    });
	    
        
	    popupMenu.add(copy);
	    
	
	}
	
	
	/**
	 * Only adds the adapter as a mouse listener; the adapter decides when the popup is shown.
	 */
	private static void attachPopupMenu(Component input, final JPopupMenu popupMenu) {
		
		PopupMenuMouseAdapter pma = new PopupMenuMouseAdapter(popupMenu);
		
		input.addMouseListener(pma);
		
	}

	public void refreshState() {
		// Read before the built check, and held in a local so that every branch below sees the
		// same value.
		String shareValue = getSharedText();

		if (!this.built) {
			return;
		}

		ContourData screenObj = this.controller.getSelectedObject();

		// Everything is shown first, so with no selection all controls stay visible and the method
		// stops there.
		this.option1Radio.setVisible(true);
		this.option2Radio.setVisible(true);
		this.option3Radio.setVisible(true);
		this.option4Radio.setVisible(true);
		this.option5Radio.setVisible(true);
		this.option6Radio.setVisible(true);
		this.option7Radio.setVisible(true);
		this.option8Radio.setVisible(true);
		this.option9Radio.setVisible(true);
		this.option10Radio.setVisible(true);
		this.firstActionButton.setVisible(true);
		this.secondActionButton.setVisible(true);
		this.fourthActionButton.setVisible(true);
		this.thirdActionButton.setVisible(true);
		this.fifthActionButton.setVisible(true);
		this.statusLabel.setVisible(true);
		if (screenObj == null) {
			return;
		}

		Vector3dExt shapeNormal = screenObj.getNormal();
		int scale = 0;

		// This is an exact comparison. A normal of (0,-1,0) gives scale 1, while (0,0.999,0.04)
		// gives 0.
		if (Math.abs(shapeNormal.y) == 1.0D) {
			scale = 1;
		}

		// The first pair of tooltips is used only when the normal lies exactly along y and shared
		// text is set; otherwise the second pair is used.
		if ((scale != 0) && (shareValue != null)) {
			this.option3Radio.setToolTipText(
					LocalizedMessage.format(table[80], new Object[0]));
			this.option4Radio.setToolTipText(
					LocalizedMessage.format(table[1], new Object[0]));
		} else {
			this.option3Radio.setToolTipText(
					LocalizedMessage.format(table[73], new Object[0]));
			this.option4Radio.setToolTipText(
					LocalizedMessage.format(table[29], new Object[0]));
		}
		
		if (this.controller.getDisplayMode() == 1) {
			String kind = screenObj.getKindName();

			
			if ((kind.equals(table[55])) || (kind.equals(table[64]))
					|| (kind.equals(table[65]))
					|| (kind.equals(table[51]))) {

					// The net effect for these four kinds: option2 ends up enabled when shared
					// text is null and disabled when it is set.
					this.option2Radio.setEnabled(false);
					
					if(shareValue ==null){
						this.option2Radio.setEnabled(true);	
				    }
		
			} else {
				this.option2Radio.setEnabled(true);
			}

			// Inside this branch the display mode is 1, so option1 is always selected here and
			// option2 never is.
			this.option1Radio.setSelected(this.controller.getDisplayMode() == 1);

			this.option2Radio.setSelected(this.controller.getDisplayMode() != 1);
			
			// With shared text set, the selection of option3 and option4 is left as it was in
			// display mode 1.
			if(shareValue ==null){
			this.option3Radio.setSelected(this.controller.getStyleMode() == 2);

			this.option4Radio.setSelected(this.controller.getStyleMode() == 1);
			}
			
		} else {
			this.option3Radio.setSelected(this.controller.getStyleMode() == 2);

			this.option4Radio.setSelected(this.controller.getStyleMode() == 1);
		}

		// An inactive object hides the toggles and four of the buttons. The first action button
		// and the status label stay visible.
		boolean isActive = screenObj.isActive();
		
		this.option5Radio.setVisible(isActive);
		this.option6Radio.setVisible(isActive);
		this.option7Radio.setVisible(isActive);
		this.option8Radio.setVisible(isActive);
		this.option9Radio.setVisible(isActive);
		this.option10Radio.setVisible(isActive);
		this.secondActionButton.setVisible(isActive);
		this.fourthActionButton.setVisible(isActive);
		this.thirdActionButton.setVisible(isActive);
		this.fifthActionButton.setVisible(isActive);

		

		String baseLabelText = screenObj.getName();

		// Names with this prefix show a fixed label instead of the object's own name.
		if (screenObj.getName().startsWith(table[61])) {
			baseLabelText = table[30];
		}

		// Starts narrow and is widened to 100 only in the enabled branch below.
		this.secondActionButton.setMinimumSize(new Dimension(50, 40));
		// The restricted branch runs only when the object lacks capability 2 and shared text is
		// set. Either condition failing leads to the enabled branch, which shows bold black text
		// with no extra message.
		if ((!screenObj.supports((byte) 2)) && (shareValue != null)) {
			this.firstActionButton.setEnabled(false);
			this.firstActionButton.setToolTipText(
					LocalizedMessage.format(table[47], new Object[0]));

			this.secondActionButton.setEnabled(false);

			this.secondActionButton.setToolTipText(
					LocalizedMessage.format(table[16], new Object[0]));

			this.fourthActionButton.setEnabled(false);

			/* Status Bar Text */
			this.statusLabel.setText(baseLabelText + table[3]
					+ screenObj.getSuffix() + LocalizedMessage.format(table[27], new Object[0]));
			// Mirrors the full text as a tooltip, which helps when the label is cut off by the
			// toolbar width.
			this.statusLabel.setToolTipText(this.statusLabel.getText());
			this.statusLabel.setFont(
					new Font(table[13], Font.ITALIC, 14));

			this.statusLabel.setForeground(Color.GRAY);
			
			
		} else {
			this.firstActionButton.setEnabled(true);
			this.firstActionButton.setToolTipText(
					LocalizedMessage.format(table[52], new Object[0]));

			this.secondActionButton.setEnabled(true);

			this.secondActionButton.setToolTipText(
					LocalizedMessage.format(table[63], new Object[0]));

			this.fourthActionButton.setEnabled(true);

			/* Status Bar Text */
			this.statusLabel.setText(baseLabelText + table[3]
					+ screenObj.getSuffix());
			this.statusLabel.setToolTipText(this.statusLabel.getText());
			this.statusLabel.setFont(
					new Font(table[75], Font.BOLD, 14));

			this.statusLabel.setForeground(Color.BLACK);
			this.secondActionButton.setMinimumSize(new Dimension(100, 40));
		}
		
		// The third button ends enabled only when all three checks pass and shared text is set.
		// With shared text null, the method falls through to the disable at the end, but the wider
		// minimum size of 100 is kept.
		this.thirdActionButton.setMinimumSize(new Dimension(50, 40));
		String screenObjType = screenObj.getKindName();

		if ((screenObj.supports((byte) 2)) && (screenObj.isReady())
				&& (screenObjType.equals(table[70]))) {
			this.thirdActionButton.setEnabled(true);
			this.thirdActionButton.setToolTipText(
					LocalizedMessage.format(table[2], new Object[0]));
			this.thirdActionButton.setMinimumSize(new Dimension(100, 40));
			if (shareValue != null) {
				return;
			}
		}
		this.thirdActionButton.setEnabled(false);
		
	}

	/**
	 * For the four listed kinds, color mode 1 forces display mode 1. For example, option2 passes
	 * (1, 2, s), and for those kinds the controller receives (1, 1, s). The modes are set, then
	 * the view is reset, then the toolbar is refreshed, so refreshState reads the new modes.
	 */
	public void applyOptions(int colorMode, int displayMode, int styleMode) {
		ContourData screenObj = this.controller.getSelectedObject();

		if ((screenObj != null) && (colorMode == 1)) {
			String kind = screenObj.getKindName();

			if ((kind.equals(table[70])) || (kind.equals(table[42]))
					|| (kind.equals(table[12]))
					|| (kind.equals(table[6]))) {

					displayMode = 1;
			}
		}

		this.controller.setColorMode(colorMode);
		this.controller.setDisplayMode(displayMode);
		this.controller.setStyleMode(styleMode);
		this.controller.resetView();
		this.refreshState();
	}

	/**
	 * Affects every instance, but is seen only on the next refreshState call.
	 */
	public static void setSharedText(String text) {
		
		sharedText=text;
	}

	public static String getSharedText() {
		return sharedText;
	}

	// Decodes the string table from two encoded parts, each with its own seed.
	static {
		// Sized to 81 entries to match the highest index used above, 80.
		String[] strs = new String[81];
		int count = 0;
		// Runs before table is assigned, so the shared text already has a value when the first
		// instance is built.
		setSharedText("");
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 24;
		int position = -1;
		int seed = 124;
		boolean lastPart = false;

		while (true) {
			position++;
			// Takes the next chunk. The position++ at the top of the loop steps over the length
			// character that came before the chunk.
			char[] padding = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int crypto;
				// The key cycles through seven constants by character index modulo 7, and each is
				// XORed with the seed of the current part.
				switch (index % 7) {
				case 0:
					crypto = 89;
					break;
				case 1:
					crypto = 59;
					break;
				case 2:
					crypto = 18;
					break;
				case 3:
					crypto = 103;
					break;
				case 4:
					crypto = 87;
					break;
				case 5:
					crypto = 85;
					break;
				default:
					crypto = 16;
					break;
				}
				padding[index] = (char) (padding[index] ^ (seed ^ crypto));
				index++;
			} while (index < padding.length);

			// Interning makes decoded entries that are equal share one String instance.
			strs[count++] = new String(padding).intern();

			position += chunkLength;
			if (position < encodedLength) {
				// The character right after a chunk holds the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first part runs out, a second pass starts with its own seed and first
			// chunk length; the end of the second part stops the loop.
			if (lastPart) {
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 10;
			position = -1;
			seed = 63;
		}
		// Assigned once, after both parts are decoded into the local array.
		table = strs;
	}

}
