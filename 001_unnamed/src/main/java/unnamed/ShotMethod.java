package unnamed;

/**
 * How a camera shot moves to its position: a described method and the speed it moves at.
 */
public class ShotMethod {

    private String description;
    private double speed;

    public ShotMethod(String description, double speed) {
        // Neither the description nor the speed is checked.
        this.description = description;
        this.speed = speed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Speed in scene units per second. */
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // toString returns the description as given, including null.
        return description;
    }
}
