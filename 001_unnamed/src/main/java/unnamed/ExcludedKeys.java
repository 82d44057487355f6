package unnamed;

public class ExcludedKeys {
}
