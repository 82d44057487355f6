package unnamed;

public class SolverResult {
}
