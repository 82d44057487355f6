package unnamed;

public class ErrorState {
}
