/*
 * Picks markers from a layout's grid of columns and rows laid around a circle. process binds the
 * task to a Layout2 and its view, and reset drops the layout again, so isReady stays false until
 * the next process call. collectCandidates turns an angular point into fractional grid coordinates
 * and measures each marker's distance from it in cell units. Markers inside the region are added
 * with a squared-distance sort key; every other marker it visits is hidden and given the largest
 * sort key.
 */
package unnamed;

import java.util.List;

import geometry.Point22;

public final class RadialPlacement extends PickTask {

    private Layout2 host;

    private CacheOwner view;

    private static final String[] texts;

    // decodes the string table of this class
    static {
        // Same table building as in Marker4: chunked packed string, each character XORed with a
        // seven-value cycling key.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = ';';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (76 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        texts = decoded;
    }

    public RadialPlacement(AppContext scope) {
        super(scope);
    }

    @Override
    public void reset() {
        // Only host is cleared; view keeps its old value, but isReady still fails until process
        // sets host again.
        host = null;
    }

    @Override
    public void process(Scene2 scene) {
        // A scene that is not a Layout2 is rejected with IllegalArgumentException, leaving host
        // and view unchanged.
        if (scene instanceof Layout2) {
            host = (Layout2) scene;
            view = host.getView();
            return;
        }
        throw new IllegalArgumentException(texts[0]);
    }

    @Override
    protected boolean collectCandidates(Region2 region, Point22 point,
            List<Marker4> candidates, long time) {
        PolarConfig config = view.getPolarConfig();
        int sizeA = config.columnCount();
        int rowCount = config.rowCount();
        double halfHeight = Math.PI / 2;

        double x, y;

        // For point.x between 0 and 2π, gives sizeA times (point.x + π) / 2π wrapped into [0,
        // sizeA]: with 8 columns, π/2 gives 6 and 3π/2 gives 2.
        if (point.x <= Math.PI) {
            x = sizeA * (1 - (Math.PI - point.x) / (2 * Math.PI));
        } else {
            x = sizeA * (1 - (3 * Math.PI - point.x) / (2 * Math.PI));
        }

        // Maps point.y from -π/2..π/2 onto 0..rowCount: with 4 rows, 0 maps to 2.
        y = rowCount * (halfHeight + point.y) / (Math.PI);

        int rowLimit = config.rowLimit();

        // Region width and height are angles converted here to column units; half the width
        // becomes the column tolerance halfAngle, and the height is the row tolerance cosRadius.
        double columnsPerRadian = sizeA / (2 * Math.PI);
        double cosAngle = region.width * columnsPerRadian;
        double cosRadius = region.height * columnsPerRadian;
        double halfAngle = cosAngle * 0.5;
        double radiusSq = region.angle;
        // region.angle must be below this limit, π/2 in a narrow view, for any column to be
        // picked.
        double maxRadius = this.target.isNarrowView() ? halfHeight : 2.748893571891069;
        // Target rotation expressed in columns; it shifts each column centre before the comparison
        // with x.
        double colCount = sizeA * this.target.getRotation() / (2 * Math.PI);

        Marker4[][] destination = host.getGrid();
        // Without a grid nothing is picked or hidden; the error is logged and false returned.
        if (destination == null) {
            Logs.logger.error(texts[1]);
            return false;
        }

        for (int i = 0; i < sizeA; i++) {
            // Checked once per column, so a pass whose time no longer matches stops early and
            // returns false, leaving later columns as they were.
            if (!matchesVersion(time)) {
                return false;
            }

            // Columns are read in reverse: i = 0 reads the last array entry.
            Marker4[] column = destination[sizeA - i - 1];

            double colDist = i + 0.5;

            boolean colSelected = radiusSq < maxRadius
                    && host.isPickable();

            double distWithinCol = 1.0;
            if (colSelected) {
                // Wrapped distance from x to the shifted column centre, less half a column and
                // floored at 0. With 8 columns, x = 6, no rotation and i = 1: 6 - 1.5 = 4.5, above
                // 8 / 2 so it becomes 3.5, then 3; the column is picked only if halfAngle exceeds
                // 3. sizeA / 2 uses integer division.
                distWithinCol = x - (colDist + colCount);
                if (distWithinCol < 0) {
                    distWithinCol += sizeA;
                }
                if (distWithinCol > sizeA / 2) {
                    distWithinCol = sizeA - distWithinCol;
                }
                if (distWithinCol < 0) {
                    distWithinCol = -distWithinCol;
                }
                distWithinCol = Math.max(0.0, distWithinCol - 0.5);
                colSelected = distWithinCol < halfAngle;
            }

            if (colSelected) {
                // loop over candidate cells, add all within cosRadius to candidates
                for (int j = rowCount - rowLimit; j < rowLimit; j++) {
                    Marker4 candidate = column[j];
                    if (candidate != null) {
                        final double rowDist = j + 0.5;
                        // Distance from y to the row's edge; it is negative while y lies inside
                        // the row, down to -0.5 at its centre.
                        double distWithinRow = Math.abs(y - rowDist) - 0.5;

                        if (colSelected && distWithinRow < cosRadius) {
                            // The squared distance becomes the sort key, so sorting candidates
                            // with compareTo puts the nearest first.
                            double distanceSq = distWithinCol * distWithinCol
                                    + distWithinRow * distWithinRow;
                            candidate.setSortKey(distanceSq);
                            candidates.add(candidate);
                        } else {
                            candidate.setVisibility(Visibility.HIDDEN);
                            candidate.setSortKey(Double.MAX_VALUE);
                        }
                    }
                }
            } else {
                // Columns outside the tolerance, or every column when the region is too large or
                // the host is not pickable, have all markers hidden and sorted last.
                for (Marker4 candidate : column) {
                    if (candidate != null) {
                        candidate.setSortKey(Double.MAX_VALUE);
                        candidate.setVisibility(Visibility.HIDDEN);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected boolean isReady() {
        // Both fields come from process, so picking waits until it has run.
        return host != null && view != null;
    }

    @Override
    protected Scene2 getScene() {
        return host;
    }

    @Override
    protected MediaSource getIntersector() {
        return view;
    }
}
