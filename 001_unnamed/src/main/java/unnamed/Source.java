package unnamed;

/**
 * A scene item that is the source of other items (a light, a measure ray, the resource of a node).
 */
public interface Source {
}
