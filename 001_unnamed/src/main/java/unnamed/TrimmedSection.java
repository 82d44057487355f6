package unnamed;

public class TrimmedSection {
}
