package unnamed;

public class ForwardAction {
}
