package unnamed;

public class ViewDefinition {
}
