package unnamed;

public class FitBoxResult {
}
