package unnamed;

public class EditorDialog {
}
