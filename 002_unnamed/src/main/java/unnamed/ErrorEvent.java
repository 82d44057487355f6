package unnamed;

public class ErrorEvent {
}
