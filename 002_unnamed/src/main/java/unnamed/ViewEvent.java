package unnamed;

public class ViewEvent {
}
