package unnamed;

public class KeyMappedCache<T> {
}
