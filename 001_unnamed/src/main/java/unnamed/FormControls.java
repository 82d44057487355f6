package unnamed;

public class FormControls {
}
