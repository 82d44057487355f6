package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Draws the items of a chooser list as padded rows separated by a thin line; the item the registry has selected is
 * written in bold.
 */
class BorderedItemRenderer extends DefaultListCellRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    // Super sets the text, colours and a border of its own, so the border below must be set after
    // this call.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")),
        BorderFactory.createEmptyBorder(4, 6, 4, 6)));
    // The registry is opened for every painted cell; without one, no row is bold.
    Registry2 registry = Registry2.open(false);
    boolean chosen = registry != null && value != null && registry.isSelected(value);
    // The font is derived from the list font that super set, so bold does not carry over to the
    // next cell.
    setFont(getFont().deriveFont(chosen ? Font.BOLD : Font.PLAIN));
    return this;
  }
}
