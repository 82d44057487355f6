package unnamed;

public class ChartOrderItem {
}
