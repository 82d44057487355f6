package unnamed;

public class KeyEventDispatcherAdapter {
}
