package unnamed;

public class Sketch {
}
