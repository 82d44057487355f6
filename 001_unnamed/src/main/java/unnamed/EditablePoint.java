package unnamed;

public class EditablePoint {
}
