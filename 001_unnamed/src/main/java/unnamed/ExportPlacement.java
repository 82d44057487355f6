package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one export run of {@link ExportRunner}: the seed point and the geometry it is given in (the unit's
 * origin), the direction the exported face must take (null when free), the stores the points come from (those of
 * the documents of the application set as source), the folder of the project it belongs to and the options of the
 * run.
 */
public class ExportPlacement extends TileBase {

    /** whether the run reports each step to its log */
    public boolean verbose;
    /** whether the run only previews its result */
    public boolean preview;
    /** whether the shape found is turned into the exported one */
    public boolean applyTransforms;
    /** whether any overlap with an existing result counts as a conflict */
    public boolean flag;
    /** whether the shape found is kept with the result it replaces, nested in it */
    public boolean nested;
    /** the folder of the project the result goes to */
    public Path outputPath;
    /** the direction the face must take, in the space of the seed's geometry; null when free */
    public Vector3Ext name;

    public ExportPlacement(WorkItem workItem, boolean verbose, boolean preview, boolean applyTransforms,
            boolean flag) {
        super(workItem);
        this.verbose = verbose;
        this.preview = preview;
        this.applyTransforms = applyTransforms;
        this.flag = flag;
    }

    /** Takes the stores of the documents of the application as the ones the points come from. */
    public void setSource(App app) {
        List<AbstractStore> stores = new ArrayList<>();
        if (app != null) {
            for (Projector3 projector : app.getProjectors()) {
                if (projector instanceof Geometry2 document) {
                    stores.addAll(document.getStores());
                }
            }
        }
        setGeometry(stores);
    }

    /** The stores the points come from. */
    public List<AbstractStore> getConfig() {
        return getGeometry();
    }

    /** The seed point, in the space of the geometry. */
    public void setLocation(Point3dExt seed, Geometry2 geometry) {
        setOrigin(seed != null ? new Point3dExt(seed) : null, geometry);
    }

    /** The geometry the seed was given in. */
    public Geometry2 getLocationGeometry() {
        return context;
    }

    /** The seed point in the space of the geometry; null while none is set. */
    public Point3dExt getLocation(Geometry2 geometry) {
        if (origin == null) {
            return null;
        }
        if (context == null || geometry == null || context == geometry) {
            return new Point3dExt(origin);
        }
        return App.transform(origin, context, geometry);
    }

    /** The direction of the face in the space of the geometry; null when free. */
    public Vector3Ext getDirection(Geometry2 geometry) {
        if (name == null) {
            return null;
        }
        if (context == null || geometry == null || context == geometry) {
            return new Vector3Ext(name);
        }
        return App.toLocal(name, context, geometry);
    }
}
