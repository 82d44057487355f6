package unnamed;

public class ItemPanel2 {
}
