package unnamed;

import geometry.Point3dExt;

/**
 * Finds the scans of the active document by place.
 */
public final class ScanLocator {

    private ScanLocator() {
    }

    /**
     * The source of the active document's export tree whose view origin lies nearest to the point; null when the
     * document has no placed source.
     */
    public static ExportSource findNearest(Point3dExt point) {
        Locator2 model = SelectionManager.getActiveDocumentModel();
        if (model == null || model.getRoot() == null || point == null) {
            return null;
        }
        // One-element arrays, because the lambda can only change effectively final locals through
        // them.
        ExportSource[] nearest = new ExportSource[1];
        double[] best = {Double.POSITIVE_INFINITY};
        model.getRoot().processEach(source -> {
            Projector3 view = source.getViewState();
            Point3dExt origin = view != null ? view.getOrigin() : null;
            // Sources without a view or an origin are skipped.
            if (origin != null) {
                double d = origin.distance(point);
                // Strictly less, so among equal distances the first source visited wins.
                if (d < best[0]) {
                    best[0] = d;
                    nearest[0] = source;
                }
            }
            return true;
        });
        return nearest[0];
    }
}
