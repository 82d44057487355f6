/*
 * Holds a camera, its settings, a size divided by 2.5, and the camera direction read once at
 * construction.
 */
package unnamed;

import geometry.Vector3dExt;

public class RenderScale {
        public final ViewFrustum camera;

        public final double scaledSize;

        public final Options settings;

        private Vector3dExt center;

        private static final boolean enabledFlag = true;
        private static final boolean disabledFlag = false;
        private static final double divisor = 2.5;

        public RenderScale(ViewFrustum camera, double size, Options settings) {
                this.camera = camera;
                // For example, a size of 10 gives a scaledSize of 4.
                this.scaledSize = size / divisor;
                this.settings = settings;
                this.center = camera.getDirection();
        }
}
