package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One slice of a {@link PointHistogram}: its name, the frame of the slice (origin at the slice's depth along the
 * histogram's axis), the points that fall in it in the slice's 2D coordinates, and the index of each of them in the
 * histogram's points.
 */
public class SliceBin {

    public final String name;
    public final Projector grid;
    /**
     * points and indices are parallel: indices.get(i) is the histogram index of points.get(i). Add
     * to both together.
     */
    public final List<PositionedColor> points = new ArrayList<>();
    public final List<Integer> indices = new ArrayList<>();

    public SliceBin(String name, Projector grid) {
        this.name = name;
        this.grid = grid;
    }
}
