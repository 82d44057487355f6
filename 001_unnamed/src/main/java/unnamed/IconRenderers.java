package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

public enum IconRenderers implements IconRendererFactory {
    /** A check box menu item: checked while the entry is on, a click switches it. */
    ICON;

    @Override
    public JComponent create(ToggleMenuEntry entry) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(entry.getText(), entry.getIcon(), entry.checkEnabled());
        item.setEnabled(entry.isEnabled());
        item.addActionListener(e -> {
            if (entry.onChange != null) {
                entry.onChange.accept(item.isSelected());
            }
            item.setText(entry.getText());
            item.setSelected(entry.checkEnabled());
        });
        return item;
    }
}
