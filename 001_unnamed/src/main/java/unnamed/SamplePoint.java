package unnamed;

/** A sampled point of a data set that has a level: the height it lies at. */
public interface SamplePoint {

    /**
     * The height the point lies at, as given by its data set.
     */
    double getLevel();
}
