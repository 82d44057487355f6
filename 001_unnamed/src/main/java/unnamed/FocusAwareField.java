package unnamed;

public class FocusAwareField {
}
