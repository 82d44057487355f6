package unnamed;

public class IconToggleItem {
}
