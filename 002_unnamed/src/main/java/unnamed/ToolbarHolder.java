package unnamed;

public class ToolbarHolder {
}
