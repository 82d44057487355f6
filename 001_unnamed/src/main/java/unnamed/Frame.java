package unnamed;

public class Frame {
}
