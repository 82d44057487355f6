package unnamed;

public class Intersection {
}
