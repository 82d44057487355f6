package unnamed;

public class FormatHeader {
}
