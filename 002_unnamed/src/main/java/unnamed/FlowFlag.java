package unnamed;

public class FlowFlag {
}
