package unnamed;

/**
 * The actions as the desktop views name them; each is the {@link ActionType} of the same name.
 */
public enum ActionTypes {
    AFTER_DELETE_ITEM_GROUP,
    AFTER_DELETE_NODE,
    APPLY_EXTERNAL_HTML_IN_SITE_LEVEL_VIEW_PANEL,
    APPLY_NODE_IN_SITE_LEVEL_COMPONENT,
    BEFORE_REMOVE_WINDOW,
    CREATE_ITEM,
    DELETE_ITEMS,
    DELETE_ITEM_GROUP,
    GROUP_SHARED,
    LOAD_TRANSIENT_DATA_READY,
    ON_UPDATE_GRAPHICAl_SETTINGS,
    PROPAGATE_ITEM_SELECTION_CHANGE,
    RELEASE_MANIPULATOR,
    REMOVE_WINDOW,
    SET_ITEM_CREATE_MODE_CLASS,
    SHOW_POV_WINDOW,
    UPDATE_3DVIEW;

    /** The action type of the same name, which the application's handlers answer. */
    public ActionType toActionType() {
        // valueOf throws IllegalArgumentException unless ActionType has a constant spelled exactly
        // the same, case included.
        return ActionType.valueOf(name());
    }
}
