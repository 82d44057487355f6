/*
 * Renders each list value as its text and uses the same text as the tooltip: a String is shown as
 * it is, anything else through toString. formatPathLabel builds a shorter "( root ) name" label
 * from a path string.
 */
package unnamed;

import java.awt.Component;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

@Deprecated
public class PathCellRenderer extends BasicComboBoxRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list,
        value, index, isSelected, cellHasFocus);
    var flag = RenderAgent.flag();
    String valueText;
    if (value instanceof String path) {
      valueText = path;
      if (flag != 0) {
        valueText = value.toString();
      }
    } else {
      valueText = value.toString();
    }

    this.setText(valueText);
    this.setToolTipText(valueText);
    return this;
  }

  private static String formatPathLabel(String path) {
    var flag = RenderAgent.guard();
    if (TextUtil.isEmpty(path))
      return " ";
    var pathObj = Paths.get(path);
    var nameCount = pathObj.getNameCount();
    Path root = pathObj.getRoot();
    // A relative path has no root, so with more than one name the first name (non-zero flag) or
    // the whole path (zero flag) stands in for it, and a one-name path uses itself.
    if (root == null) {
      if (nameCount>1) {
        root = pathObj.getName(0);
        if (flag == 0) {
          root = pathObj;
        }
      } else {
        root = pathObj;
      }
    }

    final String val = root.toString();
    String parent = "";
    // isFile queries the file system, so the label depends on whether the path currently exists as
    // a regular file.
    if (pathObj.toFile().isFile() && nameCount > 1) {
      var par = pathObj.getParent();
      if (par != null) {
        parent = par.getFileName().toString();
        if (flag == 0) {
          parent = pathObj.getFileName().toString();
        }
      }
    } else {
      parent = pathObj.getFileName().toString();
    }
    if (TextUtil.isEmpty(val) || TextUtil.isEmpty(parent))
      return " ";
    // Example: an existing file /data/docs/a.txt with a non-zero flag gives root "/" and parent
    // "docs", returning "( / ) docs"; an empty root or name returns " " instead.
    return String.join(" ", "(", val, ")", parent);
  }
}
