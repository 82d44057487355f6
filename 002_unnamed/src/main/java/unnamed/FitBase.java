package unnamed;

public class FitBase {
}
