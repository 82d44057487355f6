package unnamed;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import annotations.NonNull;
import annotations.Nullable2;

import app.graphics.ExportFormat;

import app.buffers.ClKernel;
import app.bench.ClType;
import app.bench.ClUtil;
import app.bench.ClException;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Transform;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

public class OclPreviewRenderer extends ClRenderer {

    private static final String[] stringTable;

    // Decodes the packed string table: every char is XORed with the block key and a 7-entry mask
    static {
        String[] table = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u001b';
        int position = -1;
        int key = 107;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0007';
            position = -1;
            key = 62;
            lastBlock = true;
        }
        stringTable = table;
    }

    public static final String imageFormatName = stringTable[23];
    public static final ImageFormat imageFormat = ImageFormat.PNG;

    @NonNull private Geometry2 renderParams;

    public OclPreviewRenderer(@Nullable2 Matrix4dExt viewTransform, @NonNull Geometry2 params) {
        super();
        this.renderParams = Objects.requireNonNull(params, stringTable[3]);
        setViewTransform(viewTransform);
    }

    @Override
    public boolean isInverted() { return true; }

    @NonNull
    public PreviewState createImage(ExportFormat requestedDim) {
        if (requestedDim == null) requestedDim = ExportFormat.defaultDim;
        BufferedImage sourceImage = new BufferedImage(requestedDim.getWidth(),
                requestedDim.getHeight(), BufferedImage.TYPE_INT_ARGB);
        BufferedImage image = ColorConverter.convert(sourceImage, true, sourceImage.getType());
        return new PreviewState(sourceImage, image, null, LoadStatus.SUCCESS);
    }

    /**
     *  Renders a preview image for the given view transform, reporting progress to the listener
     *  @param requestedDim - dimensions of the image to create
     *  @return  the resulting preview state
     */
    @NonNull
    public synchronized PreviewState render(Matrix4dExt viewTransform, ExportFormat requestedDim, @NonNull ImportResult resultListener) {
        //1. Initialize
        long time = System.currentTimeMillis();
        if (viewTransform == null) {
            viewTransform = new Matrix4dExt();
            viewTransform.setIdentity();
        }
        PreviewState state = createImage(requestedDim);
        resultListener.accept(0f, LocalizedString.format(stringTable[9], new Object[0]));
        //2. Prepare
        state = prepare(viewTransform, state);
        //3. Render
        Dimension size = state.getSize();
        int worksize = size.width * size.height;
        int scans = getContext().roundWorkSize(kernel, worksize);
        if (!state.isSuccess()) return PreviewState.ofStatus(state.getStatus());
        try {
            workBuffer = getContext().createTypedBuffer(1, ClType.CL_FLOAT, 1,
                     CLMemory.Mem.READ_WRITE);
            ClKernel kernelLaunch = getContext().getKernel(stringTable[7]);
            kernelLaunch.rewind();
            kernelLaunch.putBuffer(pixelInfoBuffer).putInt(worksize);
            kernelLaunch.enqueue(0, scans, 0);
            if (workBuffer != null) {
                //generate samples
                ViewIndependentSelector pointsSampler = new ViewIndependentSelector(
                        new Point3dExt(viewTransform.m03, viewTransform.m13, viewTransform.m23),
                        null, getScale());
                resultListener.accept(10f, LocalizedString.format(stringTable[2], new Object[0]));
                Point22 grid = pointsSampler.getBounds();
                double imageScale = Math.atan(getScale());
                long pointCount = (long) (grid.x / imageScale * grid.y / imageScale);
                RenderPass points = new RenderPass(pointsSampler,
                        collectPasses(false), -1);
                //generate samples and points
                ImportResult inner = resultListener.derive((display, formatted) -> {
                    resultListener.accept(display == null ? null : display * 0.7f + 10f, formatted);
                });
                state = renderFrame(points, inner, pointCount, state);
            } else {
                releaseBuffers();
                return PreviewState.ofStatus(LoadStatus.ABORT);
            }
        } catch (Exception e) {
            Log.Logs.error(stringTable[21] +
                    e.getMessage() + "\n" + Log.stackTrace(e));
            state = PreviewState.ofStatus(LoadStatus.OCL_KERNEL_ERROR);
        }

        //4. Post-process
        resultListener.accept(80f, LocalizedString.format(stringTable[6], new Object[0]));
        if (state.isSuccess()) {
            state = state.withStatus(renderImages(state.getSourceImage(), state.getTargetImage(), resultListener));
        }

        releaseBuffers();
        //5. Total time
        if (state.isSuccess()) {
            long total_time = System.currentTimeMillis();
            Log.Logs.debug(String.format(stringTable[1], (total_time - time) / 1000.0f));
            resultListener.accept(100f, LocalizedString.format(stringTable[8], new Object[0]));
        } else {
            resultListener.abort(stringTable[11]);
        }
        //6. Return
        return state;
    }

    @Override
    @NonNull
    protected PreviewState prepare(@Nullable2 Matrix4dExt viewTransform, @NonNull PreviewState state) {
        setViewTransform(viewTransform);
        if (ClUtil.isVerbose()) {
            getContext().printDebugInfo();
        }

        Log.Logs.error(stringTable[16] + CollectionUtil.join(getContext().getMemoryObjects()));
        //1. Compile
        CLProgram p = getContext().buildProgram(stringTable[22]);
        if (p == null) {
            Log.Logs.error(stringTable[5]);
            return state.withStatus(LoadStatus.COMPILE_FAILED);
        }
        //2. Extract kernel
        kernel = getContext().getKernel(stringTable[19]);
        if (kernel == null) {
            Log.Logs.error(stringTable[20]);
            return state.withStatus(LoadStatus.COMPILE_FAILED);
        }
        if (!getSettings().allocateBuffers()) return state.withStatus(LoadStatus.CREATE_BUFFERS);
        if (!getSettings().prepareSelection(getSettings().getSelectionMode())) {
            return state.withStatus(LoadStatus.CREATE_BUFFERS);
        }
        //3. Check the source image
        BufferedImage sourceImage = state.getSourceImage();
        if (sourceImage == null) {
            Log.Logs.error(stringTable[10]);
            return state.withStatus(LoadStatus.UNPREPARED);
        }
        updateScale(sourceImage.getWidth());
        int pictureSize = sourceImage.getWidth() * sourceImage.getHeight();
        if (pictureSize <= 0) {
            Log.Logs.error(stringTable[13]);
            return state.withStatus(LoadStatus.UNPREPARED);
        }
        int MAX_ALLOC = (int) Math.min(getContext().getDevice().getMaxMemAllocSize() / 4.0f, 2.6786182e8f);
        int POINTS_TAKE_RATIO = 5 * 4;
        //noinspection RedundantCast
        int MAX_POINTS2 = MAX_ALLOC / POINTS_TAKE_RATIO;

        int scanCount = MAX_POINTS2 / batchSize;
        int pointCount = getContext().roundWorkSize(kernel, scanCount);
        int maxSize = pointCount * batchSize;
        try {
            //Input buffers
            this.sampleBuffer = getContext().createBuffer(maxSize, 4 * (3 + 1 + 1),
                new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
            //Results
            this.pixelInfoBuffer = getContext().createBuffer(pictureSize, 4 * (3 + 3 + 1),
                new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
            Log.Logs.debug(stringTable[12] + CollectionUtil.join(getContext().getMemoryObjects()));
        } catch (Exception e) {
            Log.Logs.error(stringTable[4] + e.getMessage() +
                   stringTable[15] +
                    pictureSize +
                    stringTable[24] +
                    MAX_ALLOC +
                   stringTable[17] +
                    maxSize +
                   stringTable[18] +
                    pointCount);
            Log.Logs.error(Log.stackTrace(e));
            return state.withStatus(LoadStatus.CREATE_BUFFERS);
        }
        try {
            this.gradientBuffer = getContext().createTransformBuffer((Transform) null);
            this.resultBuffer = getContext().createTransformBuffer((Transform) null);
        } catch (ClException e) {
            Log.Logs.error(stringTable[0] + e.getMessage() + stringTable[14]);
            Log.Logs.error(Log.stackTrace(e));
            return state.withStatus(LoadStatus.CREATE_BUFFERS);
        }
        if (getSettings().isAborted())
            return state.withStatus(LoadStatus.ABORT);
        return state.withStatus(LoadStatus.SUCCESS);
    }

    @Override
    @NonNull
    public Geometry2 currentGeometry() {
        return renderParams;
    }

    @Override
    protected int getWorkItemCount() {
        return 0;
    }
}
