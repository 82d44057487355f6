package unnamed;

public class FadeKind {
}
