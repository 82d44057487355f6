package unnamed;

public class InvalidException {
}
