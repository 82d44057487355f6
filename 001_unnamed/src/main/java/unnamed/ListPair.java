/*
 * Holds two Rect lists, left and right, as public fields.
 */
package unnamed;

import java.util.List;

public class ListPair {
    public List<Rect> left;
    public List<Rect> right;

    public ListPair(List<Rect> X, List<Rect> Y) {
        left = X;
        right = Y;
    }
}
