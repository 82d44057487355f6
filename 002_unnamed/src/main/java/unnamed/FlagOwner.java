package unnamed;

public class FlagOwner {
}
