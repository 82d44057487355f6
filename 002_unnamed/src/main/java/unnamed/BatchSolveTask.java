package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/**
 * The batch solve of located points: each point, with the material of its layer, is solved as an entry of a group
 * update that has no direction, in the given search mode. The button of its progress panel ends it.
 */
public class BatchSolveTask extends GroupUpdateTask {

    /**
     * @param project        the material of the project the results go to
     * @param points         the points to solve, each with the material it is given in
     * @param results        the results found so far (the solve adds to them)
     * @param selectedMode   whether conflicts with existing results are resolved
     * @param mode           the search mode of the solve
     * @param reportChanges  whether the changes are reported
     * @param retainSource   whether the source of each result is kept
     * @param applyFilter    whether the layer filters apply
     * @param strictConflict whether any overlap counts as a conflict
     * @param panel          the panel showing the progress
     */
    public BatchSolveTask(Material3 project, List<Pair<Point3dExt, Material3>> points, List<Binding2> results,
                          boolean selectedMode, SearchMode mode, boolean reportChanges, boolean retainSource,
                          boolean applyFilter, boolean strictConflict, ProgressPanel panel) {
        // The mode goes on as its ordinal, so reordering the SearchMode constants changes what the
        // solve receives. The two false arguments are the same for every batch solve.
        super(project, toEntries(points), results, selectedMode, mode.ordinal(), reportChanges, retainSource, false,
                false, applyFilter, strictConflict, panel);
    }

    /**
     * A null list throws NullPointerException; an empty one gives no entries.
     */
    private static List<Triple<Point3dExt, Vector3dExt, Material3>> toEntries(List<Pair<Point3dExt, Material3>> points) {
        List<Triple<Point3dExt, Vector3dExt, Material3>> entries = new ArrayList<>();
        for (Pair<Point3dExt, Material3> point : points) {
            // Each entry has a null direction and carries the material paired with its point.
            entries.add(new Triple<>(point.getKey(), null, point.getValue()));
        }
        return entries;
    }

    /** Ends the solve (the button of its progress panel). */
    public void onDone() {
        finish();
    }
}
