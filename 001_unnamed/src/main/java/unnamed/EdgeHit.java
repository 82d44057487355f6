package unnamed;

public class EdgeHit {
}
