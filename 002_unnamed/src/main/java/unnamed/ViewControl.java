package unnamed;

public abstract class ViewControl {
}
