package unnamed;

/**
 * What a pick looks for points along: the ray, which a node replaces by its local copy while it searches.
 */
public class PositionedColorSource {

    /**
     * Public and mutable so that a node can swap in its local copy of the ray while it searches.
     */
    public PickRay ray;

    public PositionedColorSource(PickRay ray) {
        this.ray = ray;
    }
}
