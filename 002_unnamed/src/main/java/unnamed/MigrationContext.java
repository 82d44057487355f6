package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

/**
 * The view a conversion (migration) is shown in: the element it starts from, the conversion request,
 * its label and whether it is shown. The static part converts points into the local space of a material
 * and keeps the key of the running migration.
 */
public class MigrationContext {

    /**
     * The key is shared by all contexts, and setKey keeps it from ever being null.
     */
    private static String key = "";

    public static String getKey() {
        return key;
    }

    public static void setKey(String value) {
        key = value != null ? value : "";
    }

    /** The point in the local coordinates of material (unchanged without a material). */
    public static Point3dExt toLocalSpace(Point3dExt point, AppConfig config, Material3 material) {
        // The caller's point stays unchanged, because only the copy is transformed.
        Point3dExt local = new Point3dExt(point);
        if (material != null) {
            // The material's transform is applied to the copy.
            Matrix4dExt toLocal = material.getTransform(true);
            toLocal.transform(local);
        }
        return local;
    }

    /**
     * Same conversion, with the last two arguments swapped.
     */
    public static Point3dExt toLocalSpace(Point3dExt point, Material3 material, AppConfig config) {
        return toLocalSpace(point, config, material);
    }

    private Element2 element;
    private ConvertRequest request;
    private String label;
    private boolean shown;

    public MigrationContext(Element2 element, ConvertRequest request, String label, boolean shown) {
        // Note that initialize takes the request last, unlike the constructor.
        initialize(element, label, shown, request);
    }

    public void initialize(Element2 element, String label, boolean shown, ConvertRequest request) {
        this.element = element;
        this.label = label;
        this.shown = shown;
        this.request = request;
    }

    /** Drops the element and the request; the label and shown state stay. */
    public void reset() {
        // After this, getResult and getTransform return null.
        element = null;
        request = null;
    }

    public Element2 getElement() {
        return element;
    }

    public ConvertRequest getRequest() {
        return request;
    }

    public String getLabel() {
        return label;
    }

    public boolean isShown() {
        return shown;
    }

    /** The result of the migration: the element it works on. */
    public Element2 getResult() {
        // This is the same element as getElement, so it is null after reset.
        return element;
    }

    /** The placement of the element, or null without one. */
    public geometry.Matrix4dExt getTransform() {
        return element != null ? element.getTransform() : null;
    }
}
