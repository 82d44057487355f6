package unnamed;

public class ItemUtils {
}
