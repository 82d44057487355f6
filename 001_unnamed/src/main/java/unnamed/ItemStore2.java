package unnamed;

public class ItemStore2 {
}
