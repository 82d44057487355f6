package unnamed;

/**
 * The six switches (first to sixth, shown as a to f) of a route booked in a room; each is off until it is set.
 */
public class RouteStats {

    /** One switch of a route: set or not. */
    public static class Switch {
        public boolean value;

        public Switch(boolean value) {
            this.value = value;
        }
    }

    /**
     * The fields are final, but each Switch's value is public; callers flip it in place.
     */
    public final Switch first = new Switch(false);
    public final Switch second = new Switch(false);
    public final Switch third = new Switch(false);
    public final Switch fourth = new Switch(false);
    public final Switch fifth = new Switch(false);
    public final Switch sixth = new Switch(false);

    /** The switch at the index, 0 for the first to 5 for the sixth. */
    public Switch get(int index) {
        switch (index) {
            case 0: return first;
            case 1: return second;
            case 2: return third;
            case 3: return fourth;
            case 4: return fifth;
            case 5: return sixth;
            // Only 0 to 5 are valid; any other index throws rather than returning null.
            default: throw new IndexOutOfBoundsException("switch " + index);
        }
    }
}
