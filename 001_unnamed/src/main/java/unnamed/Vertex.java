/*
 * A point with three coordinates, an index, an optional ConfigMap and a list of IndexedShape
 * segments. The coordinate array always has length 3 and is filled by value, while getCoords hands
 * out that array itself. The segment list is created on the first addSegment, and the store is
 * created only by the constructor that also takes a name and a value.
 */
package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;

public class Vertex
{
    private ArrayList<IndexedShape> segments;
    private double[] coords;
    private int index;
    private ConfigMap store;
    
    public void setCoords(final double n, final double n2, final double n3) {
        this.coords[0] = n;
        this.coords[1] = n2;
        this.coords[2] = n3;
    }
    
    public void setCoords(final double[] coords) {
        // Copies the first three values, so later changes to the caller's array don't reach this
        // vertex. A shorter array throws ArrayIndexOutOfBoundsException, and extra values are
        // ignored.
        this.coords[0] = coords[0];
        this.coords[1] = coords[1];
        this.coords[2] = coords[2];
    }
    
    public void setStore(final ConfigMap store) {
        this.store = store;
    }
    
    public void setIndex(final int index) {
        this.index = index;
    }
    
    public void addSegment(final IndexedShape indexedShape) {
        // The list is created lazily, so getSegments returns null until the first segment is
        // added.
        if (this.segments == null) {
            this.segments = new ArrayList<IndexedShape>();
        }
        this.segments.add(indexedShape);
    }
    
    public ArrayList<IndexedShape> getSegments() {
        return this.segments;
    }
    
    public double[] getCoords() {
        // Returns the internal array, so writes to it move the vertex.
        return this.coords;
    }
    
    public Point3dExt getPoint() {
        // Returns a new point each call, so changing it leaves the vertex as it is.
        return new Point3dExt(this.coords[0], this.coords[1], this.coords[2]);
    }
    
    public ConfigMap getStore() {
        return this.store;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public double getX() {
        return this.coords[0];
    }
    
    public double getY() {
        return this.coords[1];
    }
    
    public double getZ() {
        return this.coords[2];
    }
    
    public Vertex() {
        super();
        this.segments = null;
        this.coords = new double[3];
        this.store = null;
    }
    
    public Vertex(final double n, final double n2, final double n3) {
        super();
        this.segments = null;
        this.coords = new double[3];
        this.store = null;
        this.setCoords(n, n2, n3);
    }
    
    public Vertex(final double[] coords) {
        super();
        this.segments = null;
        this.coords = new double[3];
        this.store = null;
        this.setCoords(coords);
    }
    
    public Vertex(final double[] coords, final Object name, final Object value) {
        super();
        final String tag = Shape3.getTag();
        this.segments = null;
        this.coords = new double[3];
        this.store = null;
        this.setCoords(coords);
        // The store was just set to null, so this constructor always makes a new map holding the
        // single name/value pair.
        if (this.store == null) {
            this.store = new ConfigMap();
        }
        this.store.put(name, value);
        if (tag == null) {
            Diagnostics.setTags(new String[5]);
        }
    }
}
