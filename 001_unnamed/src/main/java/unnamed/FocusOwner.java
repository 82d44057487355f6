package unnamed;

public class FocusOwner {
}
