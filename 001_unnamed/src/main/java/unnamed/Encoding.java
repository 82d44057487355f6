package unnamed;

public class Encoding {
}
