package unnamed;

public class Interval {
}
