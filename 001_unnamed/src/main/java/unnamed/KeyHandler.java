package unnamed;

public interface KeyHandler {
}
