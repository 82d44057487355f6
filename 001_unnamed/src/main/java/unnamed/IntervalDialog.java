package unnamed;

public class IntervalDialog {
}
