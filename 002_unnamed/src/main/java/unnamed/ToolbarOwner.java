package unnamed;

public class ToolbarOwner {
}
