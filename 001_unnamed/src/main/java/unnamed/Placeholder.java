package unnamed;

public class Placeholder {
  private Placeholder() {
    // no instance
  }
}
