package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;

@FunctionalInterface
public interface ComponentFactory {
    JComponent create(SwitchableItem item);

    static ComponentFactory forIcons(Icon icon, Icon alt) {
        return (item) -> new IconToggleItem(item, icon, alt);
    }
}
