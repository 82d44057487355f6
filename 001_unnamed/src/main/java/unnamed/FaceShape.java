package unnamed;

/**
 * The shape an export run made of a face: a polygon over the face's outline. It is the source of the shapes later
 * runs make in its place, and knows whether it was exported (turned into the exported shape).
 */
public class FaceShape extends AbstractShape implements Source {

    private boolean exported;

    public FaceShape(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }
}
