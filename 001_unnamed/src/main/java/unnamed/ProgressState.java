/*
 * Mutable holder for progress values: a step count, an integer percent, and float current and
 * remaining shares of 100.
 */
package unnamed;

public class ProgressState {

    public int steps = 0;
    public float remaining;
    public int percent = 0;
    public float current;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
