package unnamed;

public class Job<T> {
}
