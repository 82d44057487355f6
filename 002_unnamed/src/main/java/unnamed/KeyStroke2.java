package unnamed;

public class KeyStroke2 {
}
