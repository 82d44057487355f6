/*
 * Holds the arguments for one scene load; bounds and overlay may be null.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Point3dExt;

import java.nio.file.Path;

    public class SceneLoadRequest {
        public PageViewer kind;
        public ChangeNotice source;
        public AppConfig transform;
        public boolean enabled;
        public Path path;
        public @Nullable2 Point3dExt bounds;
        public @Nullable2 AppConfig overlay;

        /**
         * Copies each argument into its field; path is not a parameter and stays null until set
         * directly.
         */
        public SceneLoadRequest(PageViewer kind, ChangeNotice source, AppConfig transform, boolean enabled,
                @Nullable2 Point3dExt bounds, @Nullable2 AppConfig overlay) {
            this.kind= kind;
            this.source= source;
            this.transform= transform;
            this.enabled= enabled;
            this.bounds= bounds;
            this.overlay= overlay;
        }
    } //SceneLoadRequest
