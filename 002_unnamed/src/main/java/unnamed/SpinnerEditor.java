package unnamed;

public class SpinnerEditor {
}
