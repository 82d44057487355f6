/*
 * Renders a tree-table cell as a border-layout panel that holds one initially hidden label per
 * configured icon name, then shows or hides each label through the inherited icon lookup for that
 * property. buildComponent creates the labels in iconNames order and updates them by the same
 * index, which keeps labels and names aligned. applyStyle only sets the progress level and the
 * progress-bar switch for file-backed rows; the base class applies that style after this component
 * is built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IconListTreeCellRenderer extends ItemTreeCellRenderer {
  /**
   * Constraint under which the icon panel is placed in the BorderLayout panel; it is set once, in
   * the static block.
   */
  private static final String panelConstraint;

  static {
    // decode the layout constraint: each char XORed with the key and a 7-step mask
    char[] chars = "".toCharArray();
    int k = 0;
    do {
      int mask;
      switch (k % 7) {
        case 0:
          mask = 42;
          break;
        case 1:
          mask = 35;
          break;
        case 2:
          mask = 44;
          break;
        case 3:
          mask = 86;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 18;
          break;
        default:
          mask = 54;
          break;
      }
      // The mask repeats every seven characters, so k=7 reuses the k=0 mask; each mask is XORed
      // with the fixed key 82.
      chars[k] = (char) (chars[k] ^ (82 ^ mask));
      k++;
    } while (k < chars.length);

    panelConstraint = new String(chars).intern();
  }

  public IconListTreeCellRenderer(DndTreeTable owner, ConfigMap converter, List<String> iconNames, String valueKey, int width) {
    super(owner, converter, iconNames, valueKey, width);
  }

  @Override
  protected JComponent buildComponent(TransferableNode node) {
    Diagnostics[] logs = DndTreeTable.getHooks();


    JPanel jPanel = new JPanel(new BorderLayout());
    jPanel.setOpaque(true);

    JPanel panel = new JPanel();
    panel.setOpaque(false);
    List<JLabel> labels = new ArrayList<JLabel>();

    Iterator<String> names = this.iconNames.iterator();
    // with hooks present, the first pass runs before the bounds check
    boolean skipCheck = logs != null;
    while (skipCheck || names.hasNext()) {
      skipCheck = false;
      // The name itself is not used here; the loop only adds one label per entry.
      names.next();
      JLabel label = new JLabel(new ImageIcon());
      label.setVisible(false);
      labels.add(label);
      panel.add(label);
    }
    jPanel.add(panel, panelConstraint);

    // Both borders come from the base class as empty borders with a -1 top inset.
    panel.setBorder(panelBorder);
    setBorder(labelBorder);

    int index = 0;
    skipCheck = logs != null;
    while (skipCheck || index < this.iconNames.size()) {
      skipCheck = false;
      String propertyName = this.iconNames.get(index);
      // Labels were added in iconNames order, so index i pairs the i-th name with the i-th label;
      // updateIcon hides the label when the property or its icon is missing.
      updateIcon(node, labels.get(index), propertyName);
      index++;
    }

    jPanel.setOpaque(false);
    return jPanel;
  }

  @Override
  protected void applyStyle(TextStyle style, TransferableNode node) {
    if (node == null)
      return;
    TreeItem item = node.getLevel();
    if (item instanceof DelegatingNode) {
      DelegatingNode delegating = (DelegatingNode) item;
      Object peek = delegating.getNode();

      if (peek instanceof FileSource) {
        FileSource source = (FileSource) peek;
        // A null file leaves the style's defaults untouched.
        FileNode file = source != null ? source.getFile() : null;
        if (file != null) {
          // In addCellContent, selected true means a JProgressBar with range 0 to 100 shows this
          // level, so unfinished files get a bar.
          style.level = file.getProgress();
          style.selected = !file.isDone();
        }
      }
    }
  }
}
