package unnamed;

public class FieldGroup {
}
