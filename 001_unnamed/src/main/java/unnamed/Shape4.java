package unnamed;

public abstract class Shape4 {
}
