package unnamed;

public class InitialSelection {
}
