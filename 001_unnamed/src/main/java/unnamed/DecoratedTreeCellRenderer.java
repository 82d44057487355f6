package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DecoratedTreeCellRenderer extends ItemTreeCellRenderer {

  ImageIcon badgeIcon = null;

  private static final String[] strings;

  static {
    // decode the string table: two packed blocks, each part XORed with its block key and a 7-step mask
    String[] decoded = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\n';
    int pos = -1;
    int key = 123;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 30;
            break;
          case 1:
            mask = 37;
            break;
          case 2:
            mask = 28;
            break;
          case 3:
            mask = 103;
            break;
          case 4:
            mask = 25;
            break;
          case 5:
            mask = 68;
            break;
          default:
            mask = 14;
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
      key = 49;
      lastBlock = true;
    }

    strings = decoded;
  }

  public DecoratedTreeCellRenderer(DndTreeTable owner, ConfigMap converter, List<String> iconNames, String valueKey, ImageIcon indicator, int width) {
    super(owner, converter, iconNames, valueKey, width);
    this.badgeIcon = indicator;
  }

  @Override
  protected JComponent buildComponent(TransferableNode node) {
    JPanel jPanel = new JPanel(new BorderLayout());
    jPanel.setOpaque(true);

    JPanel panel = new JPanel();
    panel.setOpaque(false);
    List<JLabel> labels = new ArrayList<JLabel>();

    BorderedIndicator indicator = new BorderedIndicator(this, badgeIcon);
    labels.add(indicator);
    panel.add(indicator);

    this.iconNames.iterator().forEachRemaining(name -> {
      JLabel label = new JLabel(new ImageIcon());
      label.setVisible(false);
      label.setBorder(new EmptyBorder(2, 0, 0, 0));
      labels.add(label);
      panel.add(label);
    });

    jPanel.add(panel, strings[4]);

    panel.setBorder(new EmptyBorder(-3, 0, 0, 0));
    setBorder(labelBorder);

    updateHeader(node, indicator);
    addOwnerBadge(node, jPanel);

    updateRows(node, labels);

    jPanel.setOpaque(false);
    return jPanel;
  }

  private void addOwnerBadge(TransferableNode node, JComponent jPanel) {
    if (node != null) {
      TreeItem oNode = node.getLevel();
      if (oNode instanceof DelegatingNode) {
        DelegatingNode tNode = (DelegatingNode) oNode;
        Node3 iNode = tNode.getNode();
        if (iNode instanceof FileIndex) {
          FileIndex node2 = (FileIndex) iNode;
          Geometry2 document = node2.getDocument();
          Geometry2 activeDocument = SelectionManager.getActiveDocument();
          if (activeDocument == document) {
            JLabel myLabel = new JLabel(IconLoader.loadIcon(strings[1], strings[5], 12));
            jPanel.add(myLabel, strings[2]);
            myLabel.setVisible(true);
            myLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
          }
        }
      }
    }

  }

  private void updateRows(TransferableNode node, List<JLabel> labels) {
    Diagnostics[] logs = DndTreeTable.getHooks();
    int index = 0;
    // with hooks present, the first pass runs before the bounds check
    boolean skipCheck = logs != null;
    while (skipCheck || index < this.iconNames.size()) {
      skipCheck = false;
      String propertyName = this.iconNames.get(index);
      updateIcon(node, labels.get(index + 1), propertyName);
      index++;
    }
  }

  private void updateHeader(TransferableNode node, BorderedIndicator indicator) {
    indicator.setVisible(false);
    if (node == null) return;

    TreeItem oNode = node.getLevel();
    if (oNode instanceof Context3) {
      Context3 tNode = (Context3) oNode;
      FileNode f = tNode.getFile();
      if (f != null) {
        indicator.setPressed(f.isPressed());
        indicator.setPressed(SelectionManager.getActiveNode() == f);
        indicator.setChecked(f.isChecked());
        indicator.setDrawBorder(true);
        indicator.setVisible(true);
      }
    }
  }

  @Override
  protected void updateIcon(TransferableNode node, JLabel jlabel, String propertyName) {
    Object value = null;
    ImageIcon icon = null;
    ConfigMap iconMap = null;
    boolean exist;
    try {
      value = node.getProperty(propertyName);
      exist = true;
      iconMap = (ConfigMap) converter.get((Object) propertyName);
      icon = iconMap != null ? iconMap.getObject(value, ImageIcon.class) : null;
    } catch (Exception ex) {
      exist = false;
    }

    if (value == null || !exist || icon == null) {
      jlabel.setVisible(false);
    } else {
      icon = decorateIcon(node, value, icon, iconMap);
      jlabel.setIcon(icon);
      jlabel.setVisible(true);
    }
  }

  private ImageIcon decorateIcon(TransferableNode node, Object value, ImageIcon icon, ConfigMap iconMap) {
    if (node.getLevel() instanceof Entity2) {
      Entity2 entity = (Entity2) node.getLevel();
      boolean suppressed = entity.isSuppressed();
      boolean locked = entity.isLocked();
      boolean hidden = entity.isHidden();
      boolean construction = entity.isConstruction();
      boolean active = entity.isActive();
      if (suppressed) {
        value = value + "" + strings[0];
      }
      if (locked) {
        value = value + "" + strings[3];
      }
      if (hidden) {
        value = value + "" + strings[6];
      }
      if (construction) {
        value = value + "" + strings[8];
      }
      if (active) {
        value = value + "" + strings[7];
      }
      ImageIcon imageIcon = iconMap.getObject(value, ImageIcon.class);
      if (imageIcon == null) {
        var decorated = IconLoader.applyBadge(icon, value.toString());
        iconMap.put(value, decorated);
        imageIcon = iconMap.getObject(value, ImageIcon.class);
      }
      icon = imageIcon;
    }
    return icon;
  }

  @Override
  protected void applyStyle(TextStyle style, TransferableNode node) {
    if (node == null)
      return;
    TreeItem item = node.getLevel();
    boolean internalDocumentInactive = false;
    Geometry2 activeDocument = SelectionManager.getActiveDocument();
    boolean internalDocumentActive = applyNodeStyle(item, style, internalDocumentInactive, activeDocument);

    if (internalDocumentActive)
      style.font = defaultFont.deriveFont(Font.BOLD);

    if (item instanceof DelegatingNode) {
      DelegatingNode delegating = (DelegatingNode) item;
      Node3 peek = delegating.getNode();
      if (peek instanceof FileIndex) {
        FileIndex index = (FileIndex) peek;

        if (activeDocument == index.getDocument()) {
          style.font = defaultFont.deriveFont(Font.BOLD, 15f);
        }
      }
    }
  }

  private boolean applyNodeStyle(TreeItem item, TextStyle style, boolean internalDocumentInactive, Geometry2 activeDocument) {
    Diagnostics[] logs = DndTreeTable.getHooks();
    if (item instanceof Context3) {
      Context3 tNode = (Context3) item;
      if (tNode.isLocked()) {
        style.font = defaultFont.deriveFont(Font.BOLD);
        if (tNode.getLockDocument() == activeDocument) {
          style.color = Color.RED;
          if (logs == null) return internalDocumentInactive;
        }
        style.color = Color.ORANGE;
        if (logs == null) return internalDocumentInactive;
      }

      if (tNode.isModified()) {
        internalDocumentInactive = true;
      }

      if (tNode.getFile() != null && !tNode.getFile().isDone()) {
        internalDocumentInactive = true;
      }
      if (tNode.getFile() != null) {
        style.level = tNode.getFile().getProgress();
        style.selected = !tNode.getFile().isDone();
      }
    }
    return internalDocumentInactive;
  }
}
