package unnamed;

/**
 * A distance that lambdas can read and update: the nearest distance found so far, or a running sum.
 */
public class MinDistance {

    private double value;

    public MinDistance(double value) {
        this.value = value;
    }

    /**
     * get and set are each synchronized, but a get followed by a set is not atomic, so concurrent
     * updates can overwrite each other.
     */
    public synchronized double get() {
        return value;
    }

    public synchronized void set(double value) {
        this.value = value;
    }

    /**
     * All the accessor pairs read and write the same single value.
     */
    public double getValue() {
        return get();
    }

    public void setValue(double value) {
        set(value);
    }

    public double getDistance() {
        return get();
    }

    public void setDistance(double distance) {
        set(distance);
    }

    @Override
    public String toString() {
        return Double.toString(get());
    }
}
