package unnamed;

public class ClipRule {
}
