package unnamed;

public class ElementView {
}
