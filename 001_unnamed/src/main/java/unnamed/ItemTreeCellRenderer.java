package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class ItemTreeCellRenderer extends DefaultTreeCellRenderer {
  static final Font defaultFont;
  static final Color defaultBackground;
  static final Color defaultForeground;

  private static final Icon closedIcon;
  private static final Icon openIcon;

  protected Border labelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0); // top, left, bottom, right
  protected Border panelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0); // top, left, bottom, right

  ConfigMap converter;
  List<String> iconNames;
  String valueKey;
  int width;
  DndTreeTable owner;
  private static final String[] strings;

  static {
    // decode the string table: two packed blocks, each part XORed with its block key and a 7-step mask
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0006';
    int pos = -1;
    int key = 71;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 113;
            break;
          case 1:
            mask = 69;
            break;
          case 2:
            mask = 84;
            break;
          case 3:
            mask = 68;
            break;
          case 4:
            mask = 121;
            break;
          case 5:
            mask = 127;
            break;
          default:
            mask = 122;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '\u0006';
      pos = -1;
      key = 100;
      lastBlock = true;
    }

    strings = decoded;
    defaultFont = new JLabel(" ").getFont();
    defaultBackground = new JLabel(" ").getBackground();
    defaultForeground = new JLabel(" ").getForeground();
    closedIcon = (Icon) UIManager.get(strings[1]);
    openIcon = (Icon) UIManager.get(strings[4]);
  }

  public ItemTreeCellRenderer(DndTreeTable owner, ConfigMap converter, List<String> iconNames, String valueKey, int width) {
    this.converter = converter;
    this.iconNames = iconNames;
    this.valueKey = valueKey;
    this.width = width;
    this.owner = owner;
    setOpenIcon(openIcon);
    setClosedIcon(closedIcon);
  }

  protected JComponent buildComponent(TransferableNode node) {
    Diagnostics[] logs = DndTreeTable.getHooks();
    Box panel = Box.createHorizontalBox();
    panel.setOpaque(false);

    int index = 0;
    // with hooks present, the first pass runs before the bounds check
    boolean skipCheck = logs != null;
    while (skipCheck || index < this.iconNames.size()) {
      skipCheck = false;
      String propertyName = this.iconNames.get(index);
      Object value = null;
      JLabel label = null;
      try {
        ImageIcon icon;
        if (
            (value = node.getProperty(propertyName)) != null
                && (
                    icon = converter.<ConfigMap>getObject(propertyName, ConfigMap.class).getObject(
                        value,
                        ImageIcon.class
                    )
                    ) != null
        ) {
          label = new JLabel(icon);
          if (index > 0) panel.add(Box.createHorizontalStrut(5));
          panel.add(label);
        }
      } catch (Exception e) {
      }
      index++;
    }

    int rowHeight = getHeight();
    if (rowHeight == 0) rowHeight = 25;

    try {
      Object value = node.getProperty(valueKey);
      if (value != null) {
        JLabel label = new JLabel(value.toString());

        label.setPreferredSize(new Dimension(width, rowHeight));

        if (panel.getComponentCount() > 0) panel.add(Box.createHorizontalStrut(5));

        panel.add(label);
      }
    } catch (Exception e) {
      String errorMessage = MessageFormat.format(ItemTreeCellRenderer.strings[2], valueKey, node.getClass().getName());
      Logs.logger.error(errorMessage);
    }

    return panel;
  }

  @Override
  public Component getTreeCellRendererComponent(
      JTree tree, Object value,
      boolean selected, boolean expanded, boolean leaf,
      int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, leaf/*selection*/, expanded, leaf, row, hasFocus);

    TransferableNode node = (TransferableNode) ((MutableTreeTableNode) value).getUserObject();
    JComponent panel = buildComponent(node);
    decorate(node, panel);

    return panel;
  }

  private void decorate(TransferableNode node, JComponent panel) {
    // 控件整合
    populate(node, panel);
  }

  protected void updateIcon(TransferableNode node, JLabel jlabel, String propertyName) {
    Object value = null;
    ImageIcon icon = null;
    boolean exist;
    try {
      value = node.getProperty(propertyName);
      exist = true;
      ConfigMap iconMap = (ConfigMap) converter.get((Object) propertyName);
      icon = iconMap != null ? iconMap.getObject(value, ImageIcon.class) : null;
    } catch (Exception ex) {
      exist = false;
    }

    if (value == null || !exist || icon == null) {
      jlabel.setVisible(false);
    } else {
      jlabel.setIcon(icon);
      jlabel.setVisible(true);
    }
  }

  protected void addCellContent(TextStyle style, JComponent panel) {
    Diagnostics[] logs = DndTreeTable.getHooks();
    if (style.selected) {
      JProgressBar bar = new JProgressBar(0, 100);
      bar.setValue(style.level);
      bar.setString(style.label);
      bar.setStringPainted(true); // 显示字符串
      bar.setForeground(Color.GREEN);
      panel.add(bar, ItemTreeCellRenderer.strings[3]);
      if (logs == null) return;
    }

    JLabel label = new JLabel(" ");
    label.setPreferredSize(new Dimension(width, 0));
    label.setBorder(labelBorder);
    label.setFont(style.font);
    label.setBackground(defaultBackground);
    label.setForeground(style.color);

    label.setText(style.label);
    panel.add(label, ItemTreeCellRenderer.strings[0]);
  }

  protected void applyStyle(TextStyle style, TransferableNode node) {
  }

  private void populate(TransferableNode node, JComponent panel) {
    TextStyle style = new TextStyle();
    try {
      if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
        if (node.getLevel() instanceof ExportSource) {
          style.font = style.font.deriveFont(SettingsManager.touchScreenFontSize);
        }
      }

      Object label = node != null ? node.getProperty(valueKey) : null;
      if (label != null) {
        style.label = label.toString();
      }
      applyStyle(style, node);
    } catch (Exception e) {
      Logs.logger.error(e);
    }

    addCellContent(style, panel);
  }
}
