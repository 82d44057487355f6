/*
 * Renders FormatOption rows as a new JLabel on each call. The label is bold, with a border in the
 * label's foreground color, when the option equals the app's root observable. Its background is
 * orange when the row is selected in the list. Other values use the base renderer's component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class BorderedCellRenderer extends BasicComboBoxRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected, boolean cellHasFocus) {
    var c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    if (value instanceof FormatOption formatOption) {
      var current = AppContext.getInstance().getRootObservable();
      final var l = new JLabel();
      var f = l.getFont();
      var color = l.getForeground();
      var activeColor = color;
      var currentFormat = current;
      var selected = currentFormat.equals(formatOption);
      l.setFont(f.deriveFont(selected ? Font.BOLD : Font.PLAIN));
      activeColor = selected ? activeColor : color;
      var selectionColor = isSelected ? Color.ORANGE : this.getBackground();
      // For other options the border takes the background color, so it blends in while every row
      // keeps the same one-pixel border.
      var borderColor = selected ? color : selectionColor;
      l.setForeground(activeColor);
      // A JLabel is not opaque by default, so without this the background color would not paint.
      l.setOpaque(true);
      l.setBackground(selectionColor);
      l.setBorder(BorderFactory.createLineBorder(borderColor, 1));
      l.setText(formatOption.getDisplayName());
      return l;
    }
    return c;

  }
}
