package unnamed;

public interface JsonConvertible {
}
