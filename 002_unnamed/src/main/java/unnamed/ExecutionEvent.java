package unnamed;

public class ExecutionEvent {
}
