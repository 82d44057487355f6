package unnamed;

public class TransitionInfo {
}
