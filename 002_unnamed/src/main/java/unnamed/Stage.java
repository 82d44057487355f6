package unnamed;

public class Stage {
}
