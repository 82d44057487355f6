package unnamed;

/**
 * The ways a SwitchableItem is shown in a menu.
 */
public final class ComponentFactories {

    /** The default: a check box item, shown with the item's own icon whether it is on or off. */
    public static final ComponentFactory ICON = item -> new IconToggleItem(item, item.getIcon(), item.getIcon());

    private ComponentFactories() {
    }
}
