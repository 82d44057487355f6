package unnamed;

public class FocusRefresher2 {
}
