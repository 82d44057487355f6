package unnamed;

public class ItemPropertiesPanel {
}
