/*
 * Renders an image set on an OpenCL device. render creates the images and calls initialize, which
 * refreshes the context, builds the program and kernel, and allocates the input, output and
 * parameter buffers. render then runs a kernel over the output buffer and a pipeline pass,
 * post-processes the RGB image and releases the buffers. Setup and pass failures come back as
 * ImageSet result codes, and progress is reported to the data source from 0 to 100. render is
 * synchronized because the kernel and buffers are held on the instance.
 */
package unnamed;

import app.buffers.ClBufferException;
import app.buffers.ClContext;
import app.buffers.ClKernel;
import app.buffers.ClType;
import core.ExportType;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Transform;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

public class OpenClRenderer2 extends OpenClRenderer {

    public static final String TAG_NAME;
    public static final ImageFormat DEFAULT_FORMAT;

    private static final String[] errors;

    // Decodes the string table
    static {
        // The table is decoded the same way as in ColorOptionModel, with different masks and keys.
        // TAG_NAME, the kernel and program names and the log messages are taken from it.
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 25;
        int pos = -1;
        int key = 67;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 16;
            pos = -1;
            key = 96;
            lastPart = true;
        }
        errors = decoded;
        TAG_NAME = errors[22];
        DEFAULT_FORMAT = ImageFormat.PNG;
    }

    @NonNull
    private Material3 settings;

    public OpenClRenderer2(@Nullable2 Matrix4dExt viewTransform, @NonNull Material3 settings) {
        // Settings must not be null. A null view transform is passed on unchanged.
        this.settings = Objects.requireNonNull(settings, errors[21]);

        setViewTransform(viewTransform);
    }

    @Override
    public boolean isInverted() {
        return true;
    }

    @NonNull
    public ImageSet createImage(ExportType exportType) {
        BufferedImage rgbImage;
        BufferedImage maskImage;
        if (exportType == null) {
            // A null export type falls back to ExportType.defaultDim. The mask is derived from the
            // ARGB image with the same image type, and the set starts as SUCCESS.
            exportType = ExportType.defaultDim;
        }
        rgbImage = new BufferedImage(exportType.getWidth(), exportType.getHeight(), BufferedImage.TYPE_INT_ARGB);
        maskImage = ImageUtil.deriveImage(rgbImage, true, rgbImage.getType());
        return new ImageSet(rgbImage, maskImage, null, PublishResult.SUCCESS);
    }

    @NonNull
    public synchronized ImageSet render(Matrix4dExt viewTransform, ExportType exportType, @NonNull DataSource2 operationContext) {
        try {
            long start;
            ImageSet images;
            ImageSet initResult;
            Dimension size;
            int width;
            int totalPixels;
            int xSize;
            ImageSet result;

            start = System.currentTimeMillis();

            // A missing view transform becomes the identity, so the camera position taken from its
            // translation column below is the origin.
            if (viewTransform == null) {
                viewTransform = new Matrix4dExt();
                viewTransform.setIdentity();
            }
            images = createImage(exportType);
            operationContext.accept(0f, LocalizedMessage.format(errors[24], new Object[0]));
            // The pixel count and the aligned global work size come from the depth size of the
            // initialize result.
            initResult = initialize(viewTransform, images);
            size = initResult.getDepthSize();
            width = size.width;
            totalPixels = width * size.height;
            xSize = getContext().alignWorkSize(kernel, totalPixels);
            try {
                if (!initResult.isSuccess()) {
                    return ImageSet.ofCode(initResult.getCode());
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                floatResult = getContext().createTypedBuffer(1, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
                ClKernel k = getContext().getKernel(errors[23]);
                k.rewind();
                // The kernel receives the output buffer and the pixel count and is launched over
                // the aligned work size.
                k.putBuffer(outputBuffer).putInt(totalPixels);
                k.execute(0, xSize, 0);

                if (floatResult == null) {
                    releaseBuffers();
                    return ImageSet.ofCode(PublishResult.ABORT);
                }
                // The camera position is the translation column (m03, m13, m23) of the view
                // matrix.
                Point3dExt pe = new Point3dExt(
                        viewTransform.m03,
                        viewTransform.m13,
                        viewTransform.m23
                );
                HitScorer cursor = new HitScorer(
                        pe,
                        null,
                        getScale()
                );
                float baseProgress = 10.f;
                operationContext.accept(baseProgress, LocalizedMessage.format(errors[18], new Object[0]));
                Point22 iRes = cursor.getResolution();
                double t = Math.atan(getScale());
                // Each resolution axis is divided by atan(scale), the two are multiplied, and the
                // result is truncated. Example: scale 1 gives about 0.785, so 100 by 100 becomes
                // roughly 127.3 times 127.3, about 16211.
                long maxPixels = (long) (iRes.x / t * iRes.y / t);

                // Pass progress p is reported as 10 + 0.7p, so 0 to 100 maps to 10 to 80, where
                // post-processing starts. For example, p = 50 reports 45. A null progress stays
                // null.
                result = runPass(new PipelineStage(cursor, collectOperations(false), -1), operationContext.wrap((progress, message) -> {
                    operationContext.accept(progress == null ? null : baseProgress + progress * .7f, message);
                }), maxPixels, initResult);
            } catch (Exception e) {
                Log.LOGGER.error(errors[8] + e.getMessage() + "\n" + Log.stackTrace(e));
                result = ImageSet.ofCode(PublishResult.OCL_KERNEL_ERROR);
            }
            float postProcessStart = 80.f;
            operationContext.accept(postProcessStart, LocalizedMessage.format(errors[10], new Object[0]));
            if (result.isSuccess()) {
                result = result.withRgb(processPair(result.getDepth(), result.getRgb(), operationContext));
            }
            // The buffers are released whether or not the pass succeeded, before the final status
            // is reported.
            releaseBuffers();
            if (result.isSuccess()) {
                long finish = System.currentTimeMillis();
                // Elapsed milliseconds are divided by 1000, so 2500 ms is logged as 2.5.
                Log.LOGGER.debug(String.format(errors[19], (finish - start) / 1000f));
                operationContext.accept(100f, LocalizedMessage.format(errors[1], new Object[0]));
            } else {
                operationContext.fail(errors[0]);
            }

            return result;
        } catch (Throwable exc) {
            // The same throwable is rethrown unchanged, including checked ones.
            throw rethrow(exc);
        }
    }

    @NonNull
    @Override
    public Material3 getLayout() {
        return settings;
    }

    @Override
    protected int getBatchOffset() {
        return 0;
    }

    /**
     * Each step returns the images with a code instead of throwing. COMPILE_FAILED means a missing
     * program or kernel, CREATE_BUFFERS means config or buffer allocation failed, UNPREPARED means
     * a missing or empty depth image, and ABORT means cancellation.
     */
    @Override
    @NonNull
    protected ImageSet initialize(@Nullable2 Matrix4dExt viewTransform, @NonNull ImageSet images) {
        try {
            try {
                setViewTransform(viewTransform);
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                // The context is refreshed only when ClContext reports it is needed, and this
                // happens before the program is built on it.
                if (ClContext.needsRefresh()) {
                    getContext().refresh();
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            Log.LOGGER.error(errors[11] + CollectionUtil.describe(getContext().getMemoryInfo()));

            // SETUP CL PROGRAM

            // Compile the OpenCL Kernel Program
            CLProgram clProgram = getContext().buildProgram(errors[5]);
            try {
                if (clProgram == null) {
                    Log.LOGGER.error(errors[9]);
                    return images.withCode(PublishResult.COMPILE_FAILED);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // Create Kernel from CL Program
            try {
                kernel = getContext().getKernel(errors[17]);
                if (kernel == null) {
                    Log.LOGGER.error(errors[4]);
                    return images.withCode(PublishResult.COMPILE_FAILED);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            if (!getConfig().prepare()) {
                return images.withCode(PublishResult.CREATE_BUFFERS);
            }

            if (!getConfig().allocate(getConfig().getCapacity())) {
                return images.withCode(PublishResult.CREATE_BUFFERS);
            }

            BufferedImage depthImage = images.getDepth();
            try {
                if (depthImage == null) {
                    Log.LOGGER.error(errors[2]);
                    return images.withCode(PublishResult.UNPREPARED);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // The scale is derived from the depth image width before the buffers are sized.
            computeScale(depthImage.getWidth());
            int totalPixels = depthImage.getWidth() * depthImage.getHeight();
            try {
                if (totalPixels <= 0) {
                    Log.LOGGER.error(errors[6]);
                    return images.withCode(PublishResult.UNPREPARED);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // The allocation limit is a quarter of the device's maximum allocation size, capped by
            // a fixed constant. Each input record uses DATA_SIZE of that limit.
            int sizeLimit = (int) Math.min(getContext().getDevice().getMaxMemAllocSize() / 4f, 2.6786182E08f);
            final int DATA_SIZE = 20;
            int maxBundle = sizeLimit / DATA_SIZE;
            int xSize = getContext().alignWorkSize(kernel, maxBundle / batchSize);
            // maxBundle is rebuilt from the aligned work size so the input buffer holds whole
            // batches. Example: a limit of 20,000,000 gives 1,000,000 records, which with a
            // batchSize of 1000 is 1000 items. If alignment returned 1024, the buffer would get
            // 1,024,000 records.
            maxBundle = xSize * batchSize;
            try {
                inputBuffer = getContext().createBuffer(maxBundle, DATA_SIZE, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
                // The output buffer has one element of size 28 per depth pixel, independent of the
                // batch size.
                outputBuffer = getContext().createBuffer(totalPixels, 28, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
                Log.LOGGER.debug(errors[16] + CollectionUtil.describe(getContext().getMemoryInfo()));
            } catch (Exception e) {
                Log.LOGGER.error(errors[13] + e.getMessage() + errors[14] + totalPixels + errors[3] + sizeLimit + errors[15] + maxBundle + errors[7] + xSize);
                Log.LOGGER.error(Log.stackTrace(e));
                return images.withCode(PublishResult.CREATE_BUFFERS);
            }

            try {
                paramBuffer = getContext().createParamBuffer((Transform) null);
                auxBuffer = getContext().createParamBuffer((Transform) null);
            } catch (ClBufferException exc) {
                Log.LOGGER.error(errors[20] + exc.getMessage() + errors[12]);
                Log.LOGGER.error(Log.stackTrace(exc));
                return images.withCode(PublishResult.CREATE_BUFFERS);
            }
            // Cancellation is checked only after all allocations have succeeded.
            if (getConfig().isCancelled()) {
                return images.withCode(PublishResult.ABORT);
            }

            return images.withCode(PublishResult.SUCCESS);
        } catch (Throwable exc) {
            throw rethrow(exc);
        }
    }

    /**
     * Returns its argument unchanged; the callers throw the result themselves.
     */
    private static Exception wrapException(Exception exc) {
        return exc;
    }

    /**
     * The unchecked cast to T lets any throwable, checked or not, leave without being declared.
     * The method never returns normally, so callers write throw rethrow(exc) to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T {
        throw (T) exc;
    }
}
