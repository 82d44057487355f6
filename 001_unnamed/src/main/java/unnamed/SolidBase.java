package unnamed;

public abstract class SolidBase extends Entity2 {
    public SolidBase() {}
    public SolidBase(AppContext3 cm, Geometry2 g) {}
}
