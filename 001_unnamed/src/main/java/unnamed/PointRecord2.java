/*
 * Holds four integer points, a main value and five optional names, all set from strings. Numbers
 * are parsed with Integer.MIN_VALUE as the fallback, and an empty name is stored as null.
 * buildRoute copies the points in order. For the last route it replaces each copy's x with the
 * stored x shifted by an offset derived from the entity's rotation and wrapped to the given width.
 * It then passes the list, the width and the entity to a new Polyline.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Point2iExt;

class PointRecord2 {
    final Point2iExt[] points;
    int mainValue;

    String primaryName;

    String secondaryName;

    String tertiaryName;

    String fourthName;

    String fifthName;

    PointRecord2() {
        this.points = new Point2iExt[4];
        // Integer.MIN_VALUE marks an unset number, which is the same value the setters use when
        // parsing falls back.
        this.mainValue = Integer.MIN_VALUE;
        this.primaryName = null;
        this.secondaryName = null;
        this.tertiaryName = null;
        this.fourthName = null;
        this.fifthName = null;
        Point2iExt p = null;

        for(int i = 0; i < this.points.length; ++i) {
            p = new Point2iExt();
            p.x = Integer.MIN_VALUE;
            p.y = Integer.MIN_VALUE;
            this.points[i] = p;
        }

    }

    /**
     * The index must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public Point2iExt getPoint(int index) {
        return this.points[index];
    }

    public int getX(int index) {
        return this.getPoint(index).x;
    }

    public int getY(int index) {
        return this.getPoint(index).y;
    }

    public void setX(int index, String value) {
        this.getPoint(index).x = NumberParser.parseOrDefault(value, Integer.MIN_VALUE);
    }

    public void setY(int index, String value) {
        this.getPoint(index).y = NumberParser.parseOrDefault(value, Integer.MIN_VALUE);
    }

    public int getMainValue() {
        return this.mainValue;
    }

    public void setMainValue(String value) {
        this.mainValue = NumberParser.parseOrDefault(value, Integer.MIN_VALUE);
    }

    public String getPrimaryName() {
        return this.primaryName;
    }

    public void setPrimaryName(String value) {
        // An empty name becomes null, so getDisplayName's null test also skips names that were
        // given as empty.
        this.primaryName = "".equals(value) ? null : value;
    }

    public String getSecondaryName() {
        return this.secondaryName;
    }

    public void setSecondaryName(String value) {
        this.secondaryName = "".equals(value) ? null : value;
    }

    public String getTertiaryName() {
        return this.tertiaryName;
    }

    public void setTertiaryName(String value) {
        this.tertiaryName = "".equals(value) ? null : value;
    }

    public String getFourthName() {
        return this.fourthName;
    }

    public void setFourthName(String value) {
        this.fourthName = "".equals(value) ? null : value;
    }

    public String getFifthName() {
        return this.fifthName;
    }

    public void setFifthName(String value) {
        this.fifthName = "".equals(value) ? null : value;
    }

    public String getDisplayName() {
        // The tertiary name wins; the fourth name is used only when the tertiary is null, and the
        // result is null when both are.
        return this.getTertiaryName() != null ? this.getTertiaryName() : this.getFourthName();
    }

    public Polyline buildRoute(boolean isLastRoute, Entity fifth, int numericValue) {
        List<Point2iExt> flag = new ArrayList<>(this.points.length);
        Point2iExt[] source = this.points;
        int length = source.length;

        for(int i = 0; i < length; ++i) {
            Point2iExt v1 = source[i];
            flag.add(new Point2iExt(v1));
        }

        if (isLastRoute) {
            // shift the x coordinates by the entity's angle, wrapped to the given width
            int offset = (int)(((double)numericValue * (180.0D + (fifth.getRotation() / 3.141592653589793D) * 180.0D)) / 360.0D);
            // Only a rotation below -π makes the offset negative; one width is added, so -10
            // becomes 350 for width 360.
            if (offset < 0) {
                offset += numericValue;
            }

            String label = fifth.getLabel();
            // Logs the entity's label with the offset as a fraction of the width.
            AppLog.logger.info(LOG_FORMAT, label, (double) offset / numericValue);

            for(int i = 0; i < flag.size(); ++i) {
                // The shift starts from the stored x, and the modulo wraps it. With width 360, x
                // 300 and offset 180 give 120. A zero width throws ArithmeticException here.
                flag.get(i).x = (this.points[i].x + offset) % numericValue;
            }
        }

        Polyline route = new Polyline();
        // The entity is passed on even when isLastRoute is false, and only the last-route branch
        // dereferences it here.
        route.setEquirectangularPoints(flag, numericValue, fifth);
        return route;
    }

    private static final String LOG_FORMAT;
    static {
        // XOR-decodes the constant, each char with a key chosen by its position
        char[] data = "".toCharArray();
        int key = 5;
        int i = 0;
        do {
            data[i] = (char) (data[i] ^ (key ^ ((i % 7) == 0 ? 74 : (i % 7) == 1 ? 82 : (i % 7) == 2 ? 60 : (i % 7) == 3 ? 110 : (i % 7) == 4 ? 49 : (i % 7) == 5 ? 64 : 87)));
            i += 1;
        } while (i < data.length);

        LOG_FORMAT = new String(data).intern();
    }
}
