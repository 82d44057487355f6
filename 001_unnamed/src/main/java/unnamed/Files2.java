package unnamed;

public class Files2 {
}
