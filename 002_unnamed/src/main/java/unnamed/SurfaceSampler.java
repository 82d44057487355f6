/*
 * Defines samplers that score a Node4 as a double and, through the Predicate interface, accept it
 * when evaluate returns a non-null entry. The static create method picks the implementation from
 * the render context's projection. The constants and the static MinDistance value are shared by
 * every sampler. Implementations also carry a refined flag and take a new transform, or new
 * settings and mode, through the with methods.
 */
package unnamed;

import geometry.Matrix4dExt;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public interface SurfaceSampler 
  extends ToDoubleFunction<Node4>, Predicate<Node4> {
    static Mode defaultMode() { return Mode.HYBRID; }
    static Mode getDefaultMode() { return defaultMode(); }
    Mode getMode();
    
    /**
     * A single instance serves all implementations, so setSharedValue from any caller changes what
     * every sampler reads.
     */
    static final MinDistance sharedValue=new MinDistance(0.0);
    
    static final double
            coarseStep        = 0.1,           
            fineStep          = 0.05,
            edgeStep          = 0.05,             
            shrinkFactor      = 0.7999999999999999;
    static final boolean
            debugEnabled      = false,             
            smoothEnabled     = false;
    static final double
            overshootScale    = 1.1;
    
    static double getSharedValue() {
        return sharedValue.getValue();
    }
    
    static void setSharedValue(double value) {
        sharedValue.setValue(value);
    }

    WeightedEntry2 evaluate(Node4 point);
    
    @Override
    default boolean test(Node4 point) {
        return evaluate(point) != null;
    }

    static SurfaceSampler create(AppConfig source, RenderContext renderContext, 
            Options settings, double baseSize, Mode mode) {
        
        SurfaceSampler sampler;
        
        if (renderContext.getProjection() == Projection4.ORTHOGRAPHIC) {
            // Orthographic projection
            sampler = new OrthoSampler(source, renderContext, mode);
        } else {
            // Perspective projection
            ViewFrustum camera = renderContext.getSurface(source);
            // A perspective sampler needs a camera for the source; without one, create returns
            // null, so callers must check for it.
            if (camera == null) {
                return null;
            }
            
            double viewport = camera.scaleFor(renderContext.getWidth());
            // The base size is scaled by the camera's factor for the context width; for example, a
            // baseSize of 2 with a factor of 0.5 gives 1.0.
            double scaledBase = baseSize * viewport;

            sampler = new ViewCullShape(camera, 
                    source, 
                    scaledBase, 
                    settings, 
                    mode, 
                    target -> target.applyTo(renderContext)
            );
        }
        
        return sampler;
    }
    
    void setRefined(boolean refined);

    boolean isRefined();
    
    SurfaceSampler withTransform(AppConfig source, Matrix4dExt transform);
    
    AppConfig getSource();

    SurfaceSampler withSettings(Options options, Mode mode);    
}
