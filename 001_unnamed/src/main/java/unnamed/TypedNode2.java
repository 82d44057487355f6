package unnamed;

public abstract class TypedNode2<T> {
}
