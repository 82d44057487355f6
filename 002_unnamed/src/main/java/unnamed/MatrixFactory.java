package unnamed;

public class MatrixFactory {
}
