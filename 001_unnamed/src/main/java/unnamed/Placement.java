package unnamed;

/**
 * Where and how an entity's marker is placed in a view, as the entity makes it for the view's settings; an entity
 * that shows no marker gives none.
 */
public interface Placement {
}
