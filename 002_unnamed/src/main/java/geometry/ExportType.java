package geometry;

/**
 * A point value edited by the vector property editors.
 */
public interface ExportType extends ClickEvent {
}
