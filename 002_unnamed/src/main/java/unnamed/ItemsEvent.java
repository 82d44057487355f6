package unnamed;

public class ItemsEvent {
}
