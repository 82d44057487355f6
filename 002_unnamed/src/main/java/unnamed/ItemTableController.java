package unnamed;

public class ItemTableController {
}
