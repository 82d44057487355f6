package unnamed;

import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    public ArrayList<PointRecord> items = new ArrayList<PointRecord>();

    public ItemList() {
    }

    /** A list with a record at each of the points, in their order (a ring of points). */
    public ItemList(List<Point3fExt> points) {
        for (Point3fExt point : points) {
            add(point);
        }
    }

    /** Adds a record placed at the point. */
    public void add(Point3fExt point) {
        PointRecord record = new PointRecord();
        record.setPosition(point.x, point.y, point.z);
        items.add(record);
    }

    /** The positions of the records, in order (new points: changing them leaves the records as they are). */
    public List<Point3fExt> getItems() {
        List<Point3fExt> points = new ArrayList<>(items.size());
        for (PointRecord record : items) {
            points.add(new Point3fExt((float) record.getX(), (float) record.getY(), (float) record.getZ()));
        }
        return points;
    }

    public List<Point3fExt> getPoints() {
        return getItems();
    }
}
