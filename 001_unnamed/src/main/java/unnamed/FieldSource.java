package unnamed;

public class FieldSource {
}
