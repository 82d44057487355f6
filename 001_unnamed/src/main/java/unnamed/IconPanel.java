package unnamed;

public class IconPanel {
}
