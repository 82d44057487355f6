package unnamed;

public class FloatParser {
}
