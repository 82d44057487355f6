package unnamed;

public class Flags3 {
}
