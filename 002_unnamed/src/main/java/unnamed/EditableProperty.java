package unnamed;

public interface EditableProperty<T, U> {
}
