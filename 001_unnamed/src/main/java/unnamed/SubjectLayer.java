package unnamed;

/**
 * A map layer that shows a subject of a structure: selecting it in the tree shows its structure as the default one.
 */
public interface SubjectLayer {

    /** The structure the subject belongs to. */
    ExportSource getStructure();
}
