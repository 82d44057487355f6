package unnamed;

public interface Node3 {
}
