package unnamed;

public class IconMap {
}
