package unnamed;

public class Context3 {
}
