package unnamed;

/**
 * The layer a camera shot is recorded in, named by its label.
 */
public class ShotLayer {

    private String label;

    public ShotLayer(String label) {
        // A null label becomes empty, so getLabel and toString never return null.
        this.label = label == null ? "" : label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // setLabel follows the same rule as the constructor.
        this.label = label == null ? "" : label;
    }

    @Override
    public String toString() {
        return label;
    }
}
