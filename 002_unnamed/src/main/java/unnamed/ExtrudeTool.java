package unnamed;

public class ExtrudeTool {
}
