package unnamed;

public class Flags4 {
}
