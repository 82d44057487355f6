package unnamed;

public abstract class SolidBase {
}
