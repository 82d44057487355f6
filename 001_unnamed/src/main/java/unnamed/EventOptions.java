package unnamed;

public class EventOptions {
}
