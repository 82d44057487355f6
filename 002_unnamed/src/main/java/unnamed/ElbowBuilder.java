package unnamed;

public class ElbowBuilder {
}
