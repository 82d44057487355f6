package unnamed;

public class EmptyState<T> {
}
