package unnamed;

public class Editor {
}
