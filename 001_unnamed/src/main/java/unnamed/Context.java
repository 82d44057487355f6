package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;

/**
 * The 3D canvas a view renders into, handed to render hooks and placement providers as their context.
 */
public class Context extends Canvas3D {

    private static final long serialVersionUID = 1L;

    public Context(GraphicsConfiguration configuration) {
        super(configuration);
    }

    public Context(GraphicsConfiguration configuration, boolean offScreen) {
        super(configuration, offScreen);
    }

    private final BranchGroup sceneRoot = createSceneRoot();

    private static BranchGroup createSceneRoot() {
        BranchGroup root = new BranchGroup();
        root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        root.setCapability(BranchGroup.ALLOW_DETACH);
        return root;
    }

    /** The root of the scene drawn on this canvas; tools add their groups under it and remove them again. */
    public BranchGroup getSceneRoot() {
        return sceneRoot;
    }
}
