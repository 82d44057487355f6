package unnamed;

public class ExtendedSpec {
}
