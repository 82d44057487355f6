package unnamed;

public class FilterEvent {
}
