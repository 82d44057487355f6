package unnamed;

public class EditorOptions {
}
