package unnamed;

public class FieldPanel {
}
