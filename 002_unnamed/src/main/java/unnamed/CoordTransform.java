package unnamed;

public class CoordTransform {
}
