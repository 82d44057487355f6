package unnamed;

public interface Evaluator {
}
