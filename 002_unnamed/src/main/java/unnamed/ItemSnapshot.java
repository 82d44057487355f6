package unnamed;

public class ItemSnapshot<T> {
}
