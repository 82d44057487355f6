package unnamed;

public class ExtensionKey {
}
