package unnamed;

public class InputChangeListener {
}
