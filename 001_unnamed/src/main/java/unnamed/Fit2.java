package unnamed;

public class Fit2 {
}
