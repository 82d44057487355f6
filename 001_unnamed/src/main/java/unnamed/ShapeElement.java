package unnamed;

/**
 * A scene item whose shape is set by the lengths of {@link ShapeDimension}: the widths at its bottom and top, its
 * height and its offsets. The position properties edit those lengths of the selected item when it is one.
 */
public interface ShapeElement {
}
