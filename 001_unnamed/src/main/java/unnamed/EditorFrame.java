package unnamed;

public class EditorFrame {
}
