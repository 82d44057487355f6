package unnamed;

public class EditorFlags {
}
