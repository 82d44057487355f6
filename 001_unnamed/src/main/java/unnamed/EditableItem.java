package unnamed;

public class EditableItem {
}
