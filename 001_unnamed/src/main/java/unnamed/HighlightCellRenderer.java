/*
 * Renders FormatOption rows as a new JLabel on each call, bold when the row is selected in the
 * list and with orange text when the option equals the app's root observable; other values use the
 * base renderer's component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class HighlightCellRenderer extends BasicComboBoxRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected, boolean cellHasFocus) {
    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    if (value instanceof FormatOption formatOption) {
      AttributedItem current = AppContext.getInstance().getRootObservable();
      // The fresh label stays non-opaque and gets no background, so the list's selection color
      // does not show behind it.
      final JLabel l = new JLabel();
      var f = l.getFont();
      var color = l.getForeground();
      var activeColor = Color.ORANGE;
      var currentFormat = current;
      var selected = isSelected;
      l.setFont(f.deriveFont(selected ? Font.BOLD : Font.PLAIN));
      l.setForeground(currentFormat.equals(formatOption)
          ? activeColor
          : color);
      l.setText(formatOption.getDisplayName());
      return l;
    }
    return c;
  }


}
