package unnamed;

public class EligibilityWrapper {
}
