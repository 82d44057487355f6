package unnamed;

public class KeyCode {
}
