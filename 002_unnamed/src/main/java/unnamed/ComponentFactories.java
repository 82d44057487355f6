package unnamed;

/**
 * The ways a SwitchableItem is shown in a menu.
 */
public final class ComponentFactories {

    /** The default: the item's check box item ({@link ToggleMenuItem}), switched by a single click. */
    public static final ComponentFactory ICON = item -> new ToggleMenuItem(item);

    /**
     * Holds constants only, so it is never instantiated.
     */
    private ComponentFactories() {
    }
}
