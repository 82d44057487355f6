package unnamed;

public interface JsonPersistable {
}
