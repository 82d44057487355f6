package unnamed;

public interface ItemTreeListener {
}
