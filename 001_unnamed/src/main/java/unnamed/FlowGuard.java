package unnamed;

public class FlowGuard {
}
