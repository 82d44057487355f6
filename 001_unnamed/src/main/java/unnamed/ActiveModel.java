package unnamed;

import java.util.Date;

/**
 * An object of the scene the user works on: its identity and dates, where it is shown (top view,
 * point-of-view windows, 3D view), how it is drawn, and its selection, lock and change state.
 */
public interface ActiveModel {

    String getModelId();

    String getName();

    String getModelName();

    /** The name of the kind of object, as shown to the user. */
    String getTypeName();

    /** The label, or with {@code orName} the name when there is no label. */
    String getLabel(boolean orName);

    /** The label, or the name when there is no label. */
    default String getLabel() {
        return getLabel(true);
    }

    default String getDisplayName() {
        return getLabel(true);
    }

    Date getCreatedDate();

    Date getModifiedDate();

    boolean isActive();

    void activate();

    boolean isLocked();

    boolean isSelectable();

    boolean isSelected();

    void setSelected(boolean selected);

    /** Marks the object as part of the selection being built, without telling the listeners. */
    void markSelected();

    void markDeselected();

    boolean isMarkedSelected();

    boolean isModified();

    /** Takes the changes as saved and tells the listeners. */
    void commitChanges();

    /** Tells the listeners that the object changed. */
    void fireChanged();

    /** Sets how the object is drawn; with {@code enable} false the mode is dropped. */
    void setDrawMode(DrawMode mode, boolean enable, boolean notify);

    void setVisibleInTopView(boolean visible, boolean notify);

    void setVisibleInPov(boolean visible, boolean notify);

    void setVisibleIn3D(boolean visible, boolean notify);

    default void setVisibleEverywhere(boolean visible, boolean notify) {
        setVisibleInTopView(visible, false);
        setVisibleInPov(visible, false);
        setVisibleIn3D(visible, notify);
    }

    /** {@code true} if the object is shown in views of the type. */
    boolean matchesView(ViewType type);

    /** {@code true} if the object is shown in the view; every object counts as shown without a view. */
    default boolean isVisibleIn(AppContext view) {
        return view == null || matchesView(view.getViewType());
    }

    /** The document the object belongs to. */
    Geometry2 getDocument();

    /** Where the object is placed: its local-to-world transform; null for an object that is not placed. */
    default geometry.Transform getPlacement() {
        return null;
    }

    /** The extent of the object in its document; null for an object without an extent of its own. */
    default BoundingBox2 getBounds() {
        return null;
    }

    /** The object shown as selected when this one is: itself, unless it stands for another. */
    default ActiveModel getTarget() {
        return this;
    }
}
