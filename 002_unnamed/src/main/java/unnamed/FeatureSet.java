/*
 * Stores a three-component vector with an integer type, an optional PropertyMap and a lazily
 * created list of IndexLists features. Constructors set the vector from three doubles or from an
 * array, and one of them also starts a property map holding a single key/value pair.
 */
package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;

public class FeatureSet {

    /**
     * Always length 3. The setters copy components in, but getVector returns this same array, so
     * writes through it change the stored vector.
     */
    private double[] vector = new double[3];
    private int type;
    private PropertyMap properties;

    public void setVector(double x, double y, double z) {
        vector[0] = x;
        vector[1] = y;
        vector[2] = z;
    }

    /**
     * Copies only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setVector(double[] arr) {
        vector[0] = arr[0];
        vector[1] = arr[1];
        vector[2] = arr[2];
    }

    public void setProperties(PropertyMap map) {
        properties = map;
    }

    public void setType(int id) {
        type = id;
    }

    /**
     * Stays null until the first addFeature call, so getFeatures returns null when no feature was
     * added.
     */
    private ArrayList<IndexLists> features = null;

    public void addFeature(IndexLists feat) {
        if(features == null) {
            features = new ArrayList<IndexLists>();
        }
        features.add(feat);
    }

    public ArrayList<IndexLists> getFeatures() {
        return features;
    }

    public double[] getVector() {
        return vector;
    }

    public Point3dExt toVector3() {
        return new Point3dExt(vector[0], vector[1], vector[2]);
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public int getType() {
        return type;
    }

    public double getX() {
        return vector[0];
    }

    public double getY() {
        return vector[1];
    }

    public double getZ() {
        return vector[2];
    }

    public FeatureSet() {
        properties = null;
    }

    public FeatureSet(double x, double y, double z) {
        properties = null;
        setVector(x, y, z);
    }

    public FeatureSet(double[] vector) {
        properties = null;
        setVector(vector);
    }

    public FeatureSet(double[] vector, Object key, Object val) {
        properties = null;
        setVector(vector);
        if(properties == null) {
            properties = new PropertyMap();
        }
        properties.put(key, val);
    }
}
