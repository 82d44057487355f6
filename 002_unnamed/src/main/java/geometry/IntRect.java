package geometry;

public class IntRect {
}
