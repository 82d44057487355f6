package unnamed;

public class FlipTool {
}
