package unnamed;

public class SplitPanel {
}
