package unnamed;

/**
 * Base of the renderers that draw with OpenCL. Their diagnostics follow the application's debug mode (see
 * {@link DebugMode}): in a debug run they take the slower, checked paths and write their debug output; in a release
 * run they don't.
 */
public abstract class OpenClRenderer {

    /** Whether this is a debug run: the renderers check their work and write debug output. */
    public static boolean isDebug() {
        return DebugMode.isDebug();
    }

    /** Whether this is a release run: no checks, no debug output. */
    public static boolean isRelease() {
        return !isDebug();
    }

    // the state of a render: the OpenCL context, the kernel, the buffers, the scale and the view

    private final app.buffers.ClContext context = app.buffers.ClContext.getInstance();

    /** The kernel of the render pass, built in initialize. */
    protected app.buffers.ClKernel kernel;

    /** How many samples one work item of the kernel takes. */
    protected int batchSize = 16;

    protected app.buffers.ClBufferView<?> inputBuffer;
    protected app.buffers.ClBufferView<?> outputBuffer;
    protected app.buffers.ClBufferView<?> paramBuffer;
    protected app.buffers.ClBufferView<?> auxBuffer;
    protected app.buffers.ClBufferView<?> floatResult;

    private double scale = 1.0;
    private geometry.Matrix4dExt viewTransform;

    public app.buffers.ClContext getContext() {
        return context;
    }

    /** The angle one pixel of the output covers, in radians. */
    public double getScale() {
        return scale;
    }

    /** Sets the scale for an output of that width covering a full turn. */
    protected double computeScale(int imageWidth) {
        // Width 360 gives 2·tan(π/360) ≈ 0.01745, about one degree per pixel. A width of 0 gives
        // NaN.
        scale = 2 * Math.tan(Math.PI * 2 / imageWidth / 2);
        return scale;
    }

    public geometry.Matrix4dExt getViewTransform() {
        return viewTransform;
    }

    public void setViewTransform(geometry.Matrix4dExt viewTransform) {
        this.viewTransform = viewTransform;
    }

    /** Releases the buffers of the render. */
    protected void releaseBuffers() {
        // Each field takes what release returns, so no field keeps pointing at a released view.
        // All five are passed every time, unset ones included.
        inputBuffer = context.release(inputBuffer);
        outputBuffer = context.release(outputBuffer);
        paramBuffer = context.release(paramBuffer);
        auxBuffer = context.release(auxBuffer);
        floatResult = context.release(floatResult);
    }

    /** Whether the output's rows run bottom up. */
    public abstract boolean isInverted();

    /** The layer the renderer draws. */
    public abstract Material3 getLayout();

    /** The index of the first sample of the render in the layer's samples. */
    protected abstract int getBatchOffset();

    /** Prepares a render of the images with the view: program, kernel and buffers; its status in the result. */
    protected abstract ImageSet initialize(geometry.Matrix4dExt viewTransform, ImageSet images);
}
