/*
 * Builds and maintains a Swing toolbar for a 3D viewer panel. It is a non-floatable row holding a
 * group of view radio buttons, a group of action buttons, a right-aligned help button and a status
 * label with a copy-to-clipboard popup. The radio listeners go through applyMode, which writes
 * view, shade and side modes into the Viewer3DPanel, has it apply them, then calls refreshState so
 * the controls match the new modes. refreshState reads the panel's selected overlay and the
 * class-wide mode flag to set visibility, enabled state, selection, tooltips and status text.
 * Every label, icon, font and type name comes from a static string table filled in the static
 * initializer, and mode, counter and layoutFlag are static, so all toolbars share them.
 */
package unnamed;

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
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import geometry.Vector3Ext;
import javax.swing.SwingConstants;

public class ToolbarPanel {
   private JRadioButton radioShowAll = null;
   private JRadioButton radioShowRaw = null;
   private JRadioButton radioModeSingle = null;
   private JRadioButton radioModeDouble = null;
   private JRadioButton radioFilterOne = null;
   private JRadioButton radioFilterTwo = null;
   private JRadioButton radioFilterThree = null;
   private JRadioButton radioFilterFour = null;
   private JRadioButton radioFilterFive = null;
   private JRadioButton radioFilterSix = null;
   private JButton copyButton = null;
   private JButton pasteButton = null;
   private JButton zoomButton = null;
   private JButton fitButton = null;
   private JButton helpButton = null;
   private JLabel statusLabel = null;
   private ProgressPanel buttonState = new ProgressPanel();
   /**
    * Set true only as the last step of buildToolBar; refreshState does nothing until then, so it
    * never touches a control that is still null.
    */
   private boolean built = false;
   private Clipboard clipboard = null;
   private JToolBar toolBar;
   /**
    * Panel whose selected overlay and view, shade and side modes drive every listener and
    * refreshState; it must be ready when the constructor runs, because building reads
    * isToggleOptionTwoEnabled from it.
    */
   Viewer3DPanel app;
   /**
    * Class-wide flag read by refreshState and getModeCode; the static initializer sets it to 0,
    * and any nonzero value makes refreshState take branches that re-enable controls whatever the
    * node checks say.
    */
   private static int mode;
   private static int counter;
   private static int layoutFlag;

   /** Number of 3D viewers opened so far. */
   public static int getCounter() {
      return counter;
   }

   public static void setCounter(int value) {
      counter = value;
   }

   public static int getLayoutFlag() {
      return layoutFlag;
   }

   public static void setLayoutFlag(int value) {
      layoutFlag = value;
   }
   /**
    * Filled once by the static initializer with 81 entries, index 0 to 80; every text, icon, font
    * and type name below is looked up here by fixed index.
    */
   private static final String[] strings;

   public JToolBar getToolBar() {
      return this.toolBar;
   }

   /**
    * Builds the whole toolbar at once; refreshState is not called here, so tooltips, enabled
    * states and status text stay as the builder left them until the first refreshState call.
    */
   public ToolbarPanel(Viewer3DPanel app) {
      this.app = app;
      this.toolBar = this.buildToolBar();
   }

   /**
    * Nests toolbars: the returned non-floatable control bar holds the view bar, a separator, the
    * action bar, horizontal glue, the help button and the status label in that order, so the glue
    * pushes the last two to the right edge.
    */
   private JToolBar buildToolBar() {
      String iconBase = strings[67];
      JToolBar viewBar = new JToolBar();
      JToolBar control = new JToolBar(SwingConstants.HORIZONTAL);
      control.setFloatable(false);
      viewBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));
      LocalizedString emptyText = LocalizedString.empty;
      LocalizedString text0 = new LocalizedString(strings[55]);
      JRadioButton radioButton0 = ButtonFactory.createRadioButton(emptyText, ButtonFactory.createIconSet(strings[32], strings[20], strings[57]), iconBase + strings[28], null, null, text0, 26);
      // Show-all keeps the panel's current side mode and asks for view 1 with shade 1.
      radioButton0.addActionListener((event) -> {
         this.applyMode(1, 1, this.app.getSideMode());
      });
      viewBar.add(radioButton0);
      this.radioShowAll = radioButton0;
      text0 = new LocalizedString(strings[7]);
      JRadioButton radioButton1 = ButtonFactory.createRadioButton(emptyText, ButtonFactory.createIconSet(strings[15], strings[2], strings[62]), iconBase + strings[28], null, null, text0, 26);
      // Show-raw asks for shade 2, but applyMode forces shade 1 instead when the selected node has
      // one of the four type names it checks.
      radioButton1.addActionListener((event) -> {
         this.applyMode(1, 2, this.app.getSideMode());
      });
      radioButton1.setDisabledIcon(IconLoader.loadIcon(iconBase + strings[28], strings[0], 26));
      viewBar.add(radioButton1);
      this.radioShowRaw = radioButton1;
      text0 = new LocalizedString(strings[56]);
      JRadioButton radioButton2 = ButtonFactory.createRadioButton(emptyText, ButtonFactory.createIconSet(strings[58], strings[8], strings[12]), iconBase + strings[28], null, null, text0, 26);
      // The two side radios switch view mode to 2 and keep the current shade, picking side 2 here
      // and side 1 in the next radio.
      radioButton2.addActionListener((event) -> {
         this.applyMode(2, this.app.getShadeMode(), 2);
      });
      viewBar.add(radioButton2);
      this.radioModeSingle = radioButton2;
      text0 = new LocalizedString(strings[39]);
      JRadioButton radioButton3 = ButtonFactory.createRadioButton(emptyText, ButtonFactory.createIconSet(strings[40], strings[37], strings[21]), iconBase + strings[28], null, null, text0, 26);
      radioButton3.addActionListener((event) -> {
         this.applyMode(2, this.app.getShadeMode(), 1);
      });
      viewBar.add(radioButton3);
      this.radioModeDouble = radioButton3;
      // The first three action radios start selected, the fourth mirrors the panel's current
      // option, and the fifth and sixth start unselected; each fires its own action object bound
      // to this toolbar.
      this.radioFilterOne = ButtonFactory.createActionRadioButton(emptyText, strings[38], strings[38], strings[38], strings[38], iconBase, (String) null, new ButtonActionOne(this, ""), new LocalizedString(strings[61]), 26);
      viewBar.add(this.radioFilterOne);
      this.radioFilterOne.setSelected(true);
      this.radioFilterTwo = ButtonFactory.createActionRadioButton(emptyText, strings[47], strings[9], strings[9], strings[9], iconBase, (String) null, new ButtonActionFour(this, ""), new LocalizedString(strings[26]), 26);
      viewBar.add(this.radioFilterTwo);
      this.radioFilterTwo.setSelected(true);
      this.radioFilterThree = ButtonFactory.createActionRadioButton(emptyText, strings[18], strings[18], strings[18], strings[18], iconBase, (String) null, new ToggleOptionOneAction(this, ""), new LocalizedString(strings[42]), 26);
      viewBar.add(this.radioFilterThree);
      this.radioFilterThree.setSelected(true);
      this.radioFilterFour = ButtonFactory.createActionRadioButton(emptyText, strings[11], strings[48], strings[14], strings[66], iconBase, (String) null, new ToggleOptionTwoAction(this, ""), new LocalizedString(strings[33]), 26);
      viewBar.add(this.radioFilterFour);
      this.radioFilterFour.setSelected(this.app.isToggleOptionTwoEnabled());
      this.radioFilterFive = ButtonFactory.createActionRadioButton(emptyText, strings[3], strings[3], strings[3], strings[3], iconBase, (String) null, new ToggleOptionThreeAction(this, ""), new LocalizedString(strings[52]), 26);
      viewBar.add(this.radioFilterFive);
      this.radioFilterSix = ButtonFactory.createActionRadioButton(emptyText, strings[41], strings[41], strings[41], strings[41], iconBase, (String) null, new ToggleOptionFourAction(this, ""), new LocalizedString(strings[24]), 26);
      viewBar.add(this.radioFilterSix);
      control.add(viewBar);
      control.addSeparator();
      JToolBar actionBar = new JToolBar();
      actionBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));
      actionBar.addSeparator();
      this.app.getSelectedNode();
      // Action buttons start enabled only when FeatureFlags2.PLATINE_DETECTION is on; refreshState
      // later sets their enabled state per node. The copyButton field holds this RefreshAction
      // button, and each button gets its own disabled icon.
      JButton button = ButtonFactory.createActionButton(emptyText, strings[10], strings[10], strings[10], strings[10], iconBase, (String) null, new RefreshAction(this, ""), new LocalizedString(strings[73]), 26);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
      actionBar.add(button);
      actionBar.addSeparator();
      this.copyButton = button;
      this.copyButton.setDisabledIcon(IconLoader.loadIcon(iconBase, strings[60], 26));
      button = ButtonFactory.createActionButton(emptyText, strings[78], strings[78], strings[78], strings[78], iconBase, (String) null, new EditAction(this, ""), new LocalizedString(strings[45]), 26);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
      actionBar.add(button);
      actionBar.addSeparator();
      this.pasteButton = button;
      this.pasteButton.setDisabledIcon(IconLoader.loadIcon(iconBase, strings[34], 26));
      button = ButtonFactory.createActionButton(emptyText, strings[16], strings[63], strings[13], strings[79], iconBase, (String) null, new InvokeEeAction(this, ""), new LocalizedString(strings[29]), 26);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
      actionBar.add(button);
      actionBar.addSeparator();
      this.zoomButton = button;
      this.zoomButton.setDisabledIcon(IconLoader.loadIcon(iconBase, strings[68], 26));
      button = ButtonFactory.createActionButton(emptyText, strings[22], strings[64], strings[80], strings[70], iconBase, (String) null, new ButtonActionTwo(this, ""), new LocalizedString(strings[27]), 26);
      button.setEnabled(FeatureFlags2.PLATINE_DETECTION.isEnabled());
      actionBar.add(button);
      actionBar.addSeparator();
      this.fitButton = button;
      this.fitButton.setDisabledIcon(IconLoader.loadIcon(iconBase, strings[44], 26));
      control.add(actionBar);
      // The help button ignores the feature flag and sits after the glue, so it stays at the
      // right, beside the status label.
      button = ButtonFactory.createActionButton(emptyText, strings[30], strings[30], strings[30], strings[30], iconBase, (String) null, new ButtonActionThree(this, ""), new LocalizedString(strings[77]), 26);
      control.add(Box.createHorizontalGlue());
      control.add(button);
      this.helpButton = button;
      this.statusLabel = new JLabel(strings[46]);
      this.statusLabel.setFont(new Font(strings[71], Font.BOLD, 14));
      this.statusLabel.setBorder(new EmptyBorder(5, 20, 5, 10));
      // Passing true makes the copy item keep only the part after the separator that refreshState
      // puts into the status text.
      this.addCopyMenu(this.statusLabel, LocalizedString.format(strings[72], new Object[0]), true);
      control.add(this.statusLabel);
      // Marking built last lets refreshState run only after every field above is assigned.
      this.built = true;
      control.invalidate();
      return control;
   }

   /**
    * The menu item reads the label text at click time, not when the menu is built, so it always
    * copies what the label currently shows.
    */
   private void addCopyMenu(final JLabel promptLabel, String promptText, final boolean useStatus) {
      JPopupMenu coordMenu = new JPopupMenu();
      addPopupListener(promptLabel, coordMenu);
      JMenuItem menuItem = new JMenuItem(promptText);
      menuItem.addActionListener((event) -> {
         String coord = promptLabel.getText();
         if (useStatus) {
            // refreshState writes the status as name, strings[69], identifier; cutting just past
            // the first occurrence of that separator drops the name and keeps the identifier part.
            if (coord.contains(strings[69])) {
               coord = coord.substring(coord.indexOf(strings[69]) + 1);
            }

            if (coord.contains("")) {
               coord = coord.substring(0, coord.indexOf(""));
            }
         }

         // Trimming strips padding around the cut text before it goes to the system clipboard; the
         // owner passed is null, so no lost-ownership callback is made.
         coord = coord.trim();
         StringSelection selection = new StringSelection(coord);
         this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         this.clipboard.setContents(selection, null);
      });
      coordMenu.add(menuItem);
   }

   private static void addPopupListener(Component component, JPopupMenu popupMenu) {
      component.addMouseListener(new ContextMenuMouseListener(popupMenu));
   }

   /**
    * Returns early before the toolbar is built. Every control is first made visible, so with no
    * selected node the whole toolbar shows, with enabled states and texts left as they last were.
    */
   public void refreshState() {
      int modeFlag = getMode();
      if (!this.built) {
         return;
      }

      boolean visible = true;
      BaseOverlay selectedNode = this.app.getSelectedNode();
      this.radioShowAll.setVisible(visible);
      this.radioShowRaw.setVisible(visible);
      this.radioModeSingle.setVisible(visible);
      this.radioModeDouble.setVisible(visible);
      this.radioFilterOne.setVisible(visible);
      this.radioFilterTwo.setVisible(visible);
      this.radioFilterThree.setVisible(visible);
      this.radioFilterFour.setVisible(visible);
      this.radioFilterFive.setVisible(visible);
      this.radioFilterSix.setVisible(visible);
      this.copyButton.setVisible(visible);
      this.pasteButton.setVisible(visible);
      this.fitButton.setVisible(visible);
      this.zoomButton.setVisible(visible);
      this.helpButton.setVisible(visible);
      this.statusLabel.setVisible(visible);
      if (selectedNode == null) {
         return;
      }

      // The comparison is exact: a y of plus or minus 1.0 counts as vertical, while 0.9999 does
      // not.
      Vector3Ext direction = selectedNode.getDirection();
      // Axis-aligned along y
      boolean vertical = Math.abs(direction.y) == 1.0;
      if (vertical) {
         this.radioModeSingle.setToolTipText(LocalizedString.format(strings[25], new Object[0]));
         this.radioModeDouble.setToolTipText(LocalizedString.format(strings[74], new Object[0]));
      }

      // This block runs after the one above and overwrites its tooltips, so the vertical tooltips
      // remain only when the node is vertical and the mode is 0.
      if (!vertical || modeFlag != 0) {
         this.radioModeSingle.setToolTipText(LocalizedString.format(strings[65], new Object[0]));
         this.radioModeDouble.setToolTipText(LocalizedString.format(strings[19], new Object[0]));
      }

      // Within this branch shade is 1, so show-all ends selected and show-raw unselected. Show-raw
      // is disabled for four node type names unless the mode is nonzero, and the side radios are
      // resynced here only under a nonzero mode.
      if (this.app.getShadeMode() == 1) {
         String typeName = selectedNode.getTypeName();
         if (typeName.equals(strings[75]) || typeName.equals(strings[1]) || typeName.equals(strings[35]) || typeName.equals(strings[59])) {
            this.radioShowRaw.setEnabled(false);
            if (modeFlag != 0) {
               this.radioShowRaw.setEnabled(true);
            }
         } else {
            this.radioShowRaw.setEnabled(true);
         }

         this.radioShowAll.setSelected(this.app.getShadeMode() == 1);
         this.radioShowRaw.setSelected(this.app.getShadeMode() != 1);
         if (modeFlag != 0) {
            this.radioModeSingle.setSelected(this.app.getSideMode() == 2);
            this.radioModeDouble.setSelected(this.app.getSideMode() == 1);
         }
      } else {
         this.radioModeSingle.setSelected(this.app.getSideMode() == 2);
         this.radioModeDouble.setSelected(this.app.getSideMode() == 1);
      }

      // Tool controls follow supportsTools, while the copy button and status label stay visible
      // either way.
      boolean toolsVisible = selectedNode.supportsTools();
      this.radioFilterOne.setVisible(toolsVisible);
      this.radioFilterTwo.setVisible(toolsVisible);
      this.radioFilterThree.setVisible(toolsVisible);
      this.radioFilterFour.setVisible(toolsVisible);
      this.radioFilterFive.setVisible(toolsVisible);
      this.radioFilterSix.setVisible(toolsVisible);
      this.pasteButton.setVisible(toolsVisible);
      this.fitButton.setVisible(toolsVisible);
      this.zoomButton.setVisible(toolsVisible);
      this.helpButton.setVisible(toolsVisible);
      String name = selectedNode.getDisplayName();
      // Display names starting with strings[17] are shown in the status as the fixed text
      // strings[4].
      if (selectedNode.getDisplayName().startsWith(strings[17])) {
         name = strings[4];
      }

      // Paste starts at the narrow 50x40 minimum and widens to 100x40 only in the enabled block
      // below.
      this.pasteButton.setMinimumSize(new Dimension(50, 40));
      // Without capability 2 the copy, paste and fit buttons are disabled and the status turns
      // grey italic with an added suffix. With it, or under any nonzero mode, the next block runs
      // and its enabled, black, bold state wins; for example, a node without the capability under
      // mode 3 runs both blocks and ends enabled.
      boolean capable = selectedNode.hasCapability((byte) 2);
      if (!capable) {
         this.copyButton.setEnabled(false);
         this.copyButton.setToolTipText(LocalizedString.format(strings[51], new Object[0]));
         this.pasteButton.setEnabled(false);
         this.pasteButton.setToolTipText(LocalizedString.format(strings[36], new Object[0]));
         this.fitButton.setEnabled(false);
         this.statusLabel.setText(name + strings[50] + selectedNode.getIdentifier() + LocalizedString.format(strings[76], new Object[0]));
         this.statusLabel.setToolTipText(this.statusLabel.getText());
         this.statusLabel.setFont(new Font(strings[53], Font.ITALIC, 14));
         this.statusLabel.setForeground(Color.GRAY);
      }

      if (capable || modeFlag != 0) {
         this.copyButton.setEnabled(true);
         this.copyButton.setToolTipText(LocalizedString.format(strings[43], new Object[0]));
         this.pasteButton.setEnabled(true);
         this.pasteButton.setToolTipText(LocalizedString.format(strings[54], new Object[0]));
         this.fitButton.setEnabled(true);
         this.statusLabel.setText(name + strings[69] + selectedNode.getIdentifier());
         this.statusLabel.setToolTipText(this.statusLabel.getText());
         this.statusLabel.setFont(new Font(strings[53], Font.BOLD, 14));
         this.statusLabel.setForeground(Color.BLACK);
         this.pasteButton.setMinimumSize(new Dimension(100, 40));
      }

      // Zoom stays enabled only for an active node with capability 2 and type strings[49] while
      // the mode is 0, where the method returns early. Under a nonzero mode, or when any check
      // fails, control reaches the final line and zoom is disabled.
      this.zoomButton.setMinimumSize(new Dimension(50, 40));
      String nodeType = selectedNode.getTypeName();
      if (selectedNode.hasCapability((byte) 2) && selectedNode.isActive() && nodeType.equals(strings[49])) {
         this.zoomButton.setEnabled(true);
         this.zoomButton.setToolTipText(LocalizedString.format(strings[5], new Object[0]));
         this.zoomButton.setMinimumSize(new Dimension(100, 40));
         if (modeFlag == 0) {
            return;
         }
      }

      this.zoomButton.setEnabled(false);
   }

   /**
    * Writes all three modes before applyViewMode, so the panel applies them together, then
    * refreshes the toolbar to match. For the four type names checked here a regular-view request
    * always ends in shade 1: applyMode(1, 2, 1) on such a node sets shade 1, not 2.
    */
   public void applyMode(int s1Regular, int s2Solid, int m1DoubleSide) {
      BaseOverlay selectedNode = this.app.getSelectedNode();
      if (selectedNode != null && s1Regular == 1) {
         String typeName = selectedNode.getTypeName();
         if (typeName.equals(strings[49]) || typeName.equals(strings[23]) || typeName.equals(strings[6]) || typeName.equals(strings[31])) {
            s2Solid = 1;
         }
      }

      this.app.setViewMode(s1Regular);
      this.app.setShadeMode(s2Solid);
      this.app.setSideMode(m1DoubleSide);
      this.app.applyViewMode();
      this.refreshState();
   }

   /**
    * Changing the mode does not refresh existing toolbars; the new value takes effect at each
    * toolbar's next refreshState call.
    */
   public static void setMode(int viewMode) {
      mode = viewMode;
   }

   public static int getMode() {
      return mode;
   }

   /**
    * Maps the default mode 0 to 9 and any other mode to 0.
    */
   public static int getModeCode() {
      return getMode() == 0 ? 9 : 0;
   }

   static {
       // Decodes the packed string table, stored in two parts with different seeds
       String[] decoded = new String[81];
       int strCursor = 0;
       // Puts the shared mode in its default before any toolbar can be built.
       setMode(0);
       String str = "";
       int strLen = "".length();
       // chunk is the length of the next piece; after each piece, the character that follows it
       // gives the next length, and offset then steps past that character.
       char chunk = '\u0011';
       int offset = -1;
       int seed = 56;
       boolean secondPart = false;

       while (true) {
           ++offset;
           char[] chArr = str.substring(offset, offset + chunk).toCharArray();
           int chunkIndex = 0;
           do {
               int key;
               // Each character is XORed with seed ^ key, and key cycles through seven values by
               // position; at position 9, 9 % 7 = 2 gives key 53, and with seed 56 the mask is 56
               // ^ 53 = 13.
               switch (chunkIndex % 7) {
                   case 0:
                       key = 27;
                       break;
                   case 1:
                       key = 14;
                       break;
                   case 2:
                       key = 53;
                       break;
                   case 3:
                       key = 56;
                       break;
                   case 4:
                       key = 44;
                       break;
                   case 5:
                       key = 122;
                       break;
                   default:
                       key = 103;
               }

               chArr[chunkIndex] = (char) (chArr[chunkIndex] ^ (seed ^ key));
               ++chunkIndex;
           } while (chunkIndex < chArr.length);

           // Pieces are interned and stored in the order they are read, so a table index is the
           // piece's position across both parts.
           String decodedItem = new String(chArr).intern();
           decoded[strCursor++] = decodedItem;
           if ((offset += chunk) < strLen) {
               chunk = str.charAt(offset);
               continue;
           }

           // When the first part runs out, the loop restarts on the second part with chunk 12 and
           // seed 30; it stops once that part runs out.
           if (secondPart) {
               break;
           }

           str = "";
           strLen = "".length();
           chunk = '\f';
           offset = -1;
           seed = 30;
           secondPart = true;
       }

       strings = decoded;
   }
}
