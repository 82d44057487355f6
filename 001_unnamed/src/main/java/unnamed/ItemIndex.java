package unnamed;

public class ItemIndex {
}
