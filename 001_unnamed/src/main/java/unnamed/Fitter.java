package unnamed;

public class Fitter {
}
