package unnamed;

public class FlipTransform {
}
