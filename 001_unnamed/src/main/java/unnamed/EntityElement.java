package unnamed;

public class EntityElement {
}
