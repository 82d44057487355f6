package unnamed;

public interface ExecutionListener {
}
