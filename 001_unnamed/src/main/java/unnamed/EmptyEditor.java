package unnamed;

public class EmptyEditor {
}
