// Stand-in: the single render pass of the render engine, which is not part of this source. It renders one picked point of a job into its output (a single view);
// here it renders nothing and answers with the message that the engine is missing, so that the scheduler runs on.
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.List;

public final class SingleRenderer {

    private SingleRenderer() {
    }

    /**
     * Renders the job; answers the job's result message (null for none). Stand-in: no engine, so the message says
     * that the job was not rendered.
     */
    public static String render(RenderJob job, List<AbstractSettingsStore> layers, Point3dExt point, Vector3dExt direction,
            Material3 material, int passes, boolean preview, int quality, Path outputRoot, Object payload,
            Layer2 workspace, int requestType) {
        String message = "single render engine not available: job " + (job != null ? job.name : null) + " not rendered";
        Log.logger.warn(message);
        return message;
    }
}
