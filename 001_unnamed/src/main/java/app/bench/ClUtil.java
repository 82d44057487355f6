package app.bench;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;

import app.buffers.ClContext;
import app.buffers.ClKernel;
import unnamed.Log;

/**
 * OpenCL helper of the renderers and benchmarks of this part: the program and kernels come from an
 * {@link ClContext}, the buffers are {@link ClBufferView}s of this package, kept until released. Where OpenCL is
 * not available (no platform, no device, no native library), isAvailable and isReady are false and the callers use
 * their fallback.
 */
public class ClUtil {

    /** Flags of buffers the kernels only read. */
    public static final Mem INPUT_MEM = Mem.READ_ONLY;
    /** Flags of buffers the kernels only write. */
    public static final Mem OUTPUT_MEM = Mem.WRITE_ONLY;
    /**
     * Same flags as INPUT_MEM and OUTPUT_MEM under a second name.
     */
    public static final Mem inputMem = INPUT_MEM;
    public static final Mem outputMem = OUTPUT_MEM;

    private static ClUtil instance;

    private final ClContext context;
    /**
     * Insertion order is kept, so getMemoryObjects lists buffers in the order they were made;
     * release removes them again.
     */
    private final Set<ClBufferView<?>> buffers = new LinkedHashSet<>();

    private ClUtil(ClContext context) {
        this.context = context;
    }

    /** The shared helper, on the shared OpenCL context. */
    public static synchronized ClUtil getInstance() {
        // The class lock makes concurrent first calls share one helper on one context.
        if (instance == null) {
            instance = new ClUtil(ClContext.getInstance());
        }
        return instance;
    }

    public static ClUtil getDefault() {
        return getInstance();
    }

    public static ClUtil getContext() {
        return getInstance();
    }

    /** A helper on a new OpenCL context of its own. */
    public static ClUtil create() {
        // Not the shared helper: its buffers and context are its own, and only its own cleanup
        // releases them.
        return new ClUtil(ClContext.create());
    }

    // switches (system properties)

    public static boolean isVerbose() {
        // System properties are read on every call, so setting one takes effect at the next call.
        return Boolean.getBoolean("app.bench.verbose");
    }

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("app.bench.debug");
    }

    public static int primaryFlag() {
        return Integer.getInteger("app.bench.flag1", 0);
    }

    /** Non-zero unless set otherwise: the buffer view then reads one element per case and returns the filled buffer. */
    public static int secondaryFlag() {
        return Integer.getInteger("app.bench.flag2", 1);
    }

    /** Non-zero unless set otherwise: the benchmark then checks its bounds before each device and value. */
    public static int probe() {
        return Integer.getInteger("app.bench.probe", 1);
    }

    public static int probeAlt() {
        return Integer.getInteger("app.bench.probe2", 0);
    }

    /** globalSize rounded up to a multiple of groupSize. */
    public static int roundUp(int groupSize, int globalSize) {
        // Group size comes first: by the rule above, roundUp(64, 1000) is 1024.
        return ClContext.roundUpTo(groupSize, globalSize);
    }

    // state

    public boolean isAvailable() {
        return context.isAvailable();
    }

    public boolean isReady() {
        return context.isReady();
    }

    /** Drops the program, the kernels and the buffers so that they are made again. */
    public synchronized void refresh() {
        // Buffers are released before the context drops its program and kernels.
        releaseAll();
        context.refresh();
    }

    public CLDevice getDevice() {
        return context.getDevice();
    }

    public CLCommandQueue queue() {
        return context.getQueue();
    }

    /** Work sizes are best multiples of this: the device's largest work group. */
    public int alignment() {
        return context.getMaxWorkGroupSize();
    }

    public void finish() {
        context.finish();
    }

    /** Releases the buffers, the program and the kernels. */
    public synchronized void cleanup() {
        // Buffers are released before the context is shut down.
        releaseAll();
        context.shutdown();
    }

    public void reset() {
        context.reset();
    }

    // program

    public CLProgram getProgram() {
        return context.getProgram();
    }

    public void addSource(String source) {
        context.addSource(source);
    }

    public void addSource(Path file) {
        context.addSourceFile(file);
    }

    public void addInclude(String directory) {
        context.addInclude(directory);
    }

    public void addDefine(String name, String value) {
        context.define(name, value);
    }

    public void define(String name, String value) {
        context.define(name, value);
    }

    public CLProgram buildProgram(String name) {
        return context.buildProgram(name);
    }

    public CLProgram build(String name) {
        return context.buildProgram(name);
    }

    public ClKernel getKernel(String name) {
        return context.getKernel(name);
    }

    /** The number of work items to run for count items: count rounded up to the kernel's work group size. */
    public int roundWorkSize(ClKernel kernel, int count) {
        return context.workSizeFor(kernel, count);
    }

    /** The largest work group size the kernel can use that divides count. */
    public int preferredWorkGroupSize(ClKernel kernel, int count) {
        return context.maxWorkGroupSize(kernel, count);
    }

    // buffers

    private static BoundaryMode modeOf(ClType type) {
        switch (type) {
            case CL_INT:
                return BoundaryMode.CL_INT;
            case CL_FLOAT:
                return BoundaryMode.CL_FLOAT;
            case CL_DOUBLE:
                return BoundaryMode.CL_DOUBLE;
            case CL_STRUCT:
                return BoundaryMode.CL_STRUCT;
            default:
                return BoundaryMode.CL_CHAR;
        }
    }

    /** A buffer of count elements of components values of the given type each, kept until released. */
    @SuppressWarnings("unchecked")
    public synchronized <B extends Buffer> ClBufferView<B> createBuffer(int count, ClType type, int components, Mem... flags) {
        // For structs, components is the size of one struct in bytes, not a count of values.
        if (type == ClType.CL_STRUCT) {
            return (ClBufferView<B>) createStructBuffer(count, components, flags);
        }
        CLContext cl = context.getCLContext();
        // An int product: 1000 elements of 4 components give 4000 values.
        int values = count * components;
        BoundaryMode mode = modeOf(type);
        ClBufferView<?> view;
        switch (type) {
            case CL_FLOAT:
                view = new ClBufferView<>(cl.createFloatBuffer(values, flags), values, mode, values, FloatBuffer.class);
                break;
            case CL_INT:
                view = new ClBufferView<>(cl.createIntBuffer(values, flags), values, mode, values, IntBuffer.class);
                break;
            case CL_DOUBLE: {
                // Direct and in native byte order, as OpenCL copies the host bytes to the device
                // unchanged.
                DoubleBuffer data = ByteBuffer.allocateDirect(values * Double.BYTES).order(ByteOrder.nativeOrder()).asDoubleBuffer();
                CLBuffer<DoubleBuffer> buffer = cl.createBuffer(data, flags);
                view = new ClBufferView<>(buffer, values, mode, values, DoubleBuffer.class);
                break;
            }
            // CL_CHAR and CL_UCHAR both land here: one byte per value, in char mode.
            default:
                view = new ClBufferView<>(cl.createByteBuffer(values, flags), values, mode, values, ByteBuffer.class);
                break;
        }
        // Kept until release, releaseAll, refresh or cleanup.
        buffers.add(view);
        return (ClBufferView<B>) view;
    }

    public <B extends Buffer> ClBufferView<B> allocate(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> allocateBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> createHostBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> createTypedBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> createParameterBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    /**
     * The type argument is ignored; the buffer always holds floats.
     */
    public ClBufferView<FloatBuffer> createFloatBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, ClType.CL_FLOAT, components, flags);
    }

    /** A buffer of count structures of structSize bytes each. */
    public synchronized ClBufferView<ByteBuffer> createStructBuffer(int count, int structSize, Mem... flags) {
        int bytes = count * structSize;
        ClBufferView<ByteBuffer> view = new ClBufferView<>(context.getCLContext().createByteBuffer(bytes, flags), bytes,
                BoundaryMode.CL_STRUCT, 1, ByteBuffer.class);
        buffers.add(view);
        return view;
    }

    /** Copies the buffer to the device; false if that failed. */
    public boolean writeBuffer(ClBufferView<?> buffer, boolean blocking) {
        // Only the OpenCL library's CLException becomes false; any other exception reaches the
        // caller.
        try {
            context.getQueue().putWriteBuffer(buffer.getCLBuffer(), blocking);
            return true;
        } catch (CLException e) {
            Log.Logs.error("Can't write OpenCL buffer: " + e.getMessage());
            return false;
        }
    }

    public boolean write(ClBufferView<?> buffer) {
        return writeBuffer(buffer, true);
    }

    /**
     * Non-blocking: under OpenCL rules the host buffer must stay unchanged until the queue has
     * finished the copy.
     */
    public boolean uploadBuffer(ClBufferView<?> buffer) {
        return writeBuffer(buffer, false);
    }

    public boolean transfer(ClBufferView<?> buffer, boolean blocking) {
        return writeBuffer(buffer, blocking);
    }

    /** Copies the buffer to the device unless it was already released; false if it can't be used. */
    public boolean ensureOnDevice(ClBufferView<?> buffer, boolean blocking) {
        // A null or released buffer gives false without anything being queued.
        return buffer != null && !buffer.isReleased() && writeBuffer(buffer, blocking);
    }

    /** Copies the buffer back from the device; false if that failed. */
    public boolean readBuffer(ClBufferView<?> buffer, boolean blocking) {
        try {
            // With blocking false, the host data is valid only after finish.
            context.getQueue().putReadBuffer(buffer.getCLBuffer(), blocking);
            return true;
        } catch (CLException e) {
            Log.Logs.error("Can't read OpenCL buffer: " + e.getMessage());
            return false;
        }
    }

    public boolean read(ClBufferView<?> buffer, boolean blocking) {
        return readBuffer(buffer, blocking);
    }

    public boolean fetch(ClBufferView<?> buffer, boolean blocking) {
        return readBuffer(buffer, blocking);
    }

    /** Releases the buffer if it isn't yet; returns null, for the caller's field. */
    public synchronized <B extends Buffer> ClBufferView<B> release(ClBufferView<B> buffer) {
        if (buffer != null) {
            buffers.remove(buffer);
            if (!buffer.isReleased()) {
                buffer.release();
            }
        }
        // Callers write field = release(field), so the released view can't be used again.
        return null;
    }

    public <B extends Buffer> ClBufferView<B> releaseBuffer(ClBufferView<B> buffer) {
        return release(buffer);
    }

    public <B extends Buffer> ClBufferView<B> rebind(ClBufferView<B> buffer) {
        return release(buffer);
    }

    public void freeBuffer(ClBufferView<?> buffer) {
        release(buffer);
    }

    /** Releases every buffer made by this helper and not released yet. */
    public synchronized void releaseAll() {
        // Iterates over a copy because release removes from buffers during the loop.
        for (ClBufferView<?> buffer : new ArrayList<>(buffers)) {
            release(buffer);
        }
        buffers.clear();
    }

    // writing values as the kernels read them

    /** Writes the matrix row by row, 16 floats. */
    public static void putTransform(FloatBuffer buffer, Matrix4f matrix) {
        ClContext.putTransform(buffer, matrix);
    }

    public static void putTransform(ClBufferView<FloatBuffer> buffer, Matrix4f matrix) {
        putTransform(buffer.getBuffer(), matrix);
    }

    /** Writes a vector as an OpenCL float3: x, y, z and a padding value. */
    public static void write(ByteBuffer buffer, Tuple3f vector) {
        ClContext.put(buffer, vector);
    }

    public static void write(ByteBuffer buffer, Tuple3d vector) {
        // Doubles are narrowed to float; the fourth float pads to 16 bytes, the size of an OpenCL
        // float3.
        buffer.putFloat((float) vector.x).putFloat((float) vector.y).putFloat((float) vector.z).putFloat(0f);
    }

    public static void putNormal(ByteBuffer buffer, Tuple3f normal) {
        write(buffer, normal);
    }

    public static void putNormal(ByteBuffer buffer, Tuple3d normal) {
        write(buffer, normal);
    }

    public static void putPoint(ByteBuffer buffer, Tuple3f point) {
        write(buffer, point);
    }

    public static void putPoint(ByteBuffer buffer, Tuple3d point) {
        write(buffer, point);
    }

    // helpers of the OpenCL renderers

    /** A buffer of count structures of structSize bytes each, kept until released. */
    /**
     * A buffer of one byte an item, 1 for an active item and 0 for the others, with the same flags as an array;
     * null without items.
     */
    public static java.util.Map.Entry<ClBufferView<ByteBuffer>, boolean[]> createSelectionBuffer(java.util.List<unnamed.SceneElement> items) {
        // Callers must check for null before using the entry.
        if (items == null || items.isEmpty()) {
            return null;
        }
        boolean[] selection = new boolean[items.size()];
        // Made on the shared helper, not on a created one; the shared helper's release frees it.
        ClBufferView<ByteBuffer> buffer = getInstance().createBuffer(items.size(), ClType.CL_CHAR, 1, INPUT_MEM);
        ByteBuffer data = buffer.getBuffer();
        for (int i = 0; i < selection.length; i++) {
            unnamed.SceneElement item = items.get(i);
            // A null item counts as inactive.
            selection[i] = item != null && item.isActive();
            // An absolute put: the buffer's position stays at 0.
            data.put(i, selection[i] ? (byte) 1 : 0);
        }
        return new java.util.AbstractMap.SimpleEntry<>(buffer, selection);
    }

    /**
     * Differs from the four-argument createBuffer by taking a struct size in bytes instead of a
     * type.
     */
    public ClBufferView<ByteBuffer> createBuffer(int count, int structSize, Mem... flags) {
        return createStructBuffer(count, structSize, flags);
    }

    /** A buffer of count elements of components values each on the device, kept until released. */
    public <B extends Buffer> ClBufferView<B> createDeviceBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    /** A buffer of the 16 floats of a transform, row by row; the identity when none is given. */
    public ClBufferView<FloatBuffer> createTransformBuffer(geometry.Transform transform) {
        ClBufferView<FloatBuffer> buffer = createBuffer(16, ClType.CL_FLOAT, 1, Mem.READ_ONLY);
        // A null transform writes a freshly made Transform.
        writeTransform(buffer, transform != null ? transform : new geometry.Transform());
        return buffer;
    }

    /** Writes the transform into the buffer on the host, row by row; the buffer still has to be sent. */
    public void writeTransform(ClBufferView<FloatBuffer> buffer, geometry.Transform transform) {
        FloatBuffer data = buffer.getBuffer();
        // Rewinding before writing starts at element 0; rewinding after leaves the buffer ready to
        // be read from its start.
        data.rewind();
        putTransform(data, transform);
        data.rewind();
    }

    /** A buffer holding the image's pixels as packed ARGB ints, row by row, kept until released. */
    public ClBufferView<IntBuffer> createImageBuffer(java.awt.image.BufferedImage image, Mem flags) {
        int width = image.getWidth();
        int height = image.getHeight();
        // One int per pixel: a 640 by 480 image takes 307200 ints.
        ClBufferView<IntBuffer> buffer = createBuffer(width * height, ClType.CL_INT, 1, flags);
        IntBuffer data = buffer.getBuffer();
        data.rewind();
        // getRGB gives packed ARGB in the default colour model, whatever the image's own type.
        data.put(image.getRGB(0, 0, width, height, null, 0, width));
        data.rewind();
        return buffer;
    }

    /** A buffer of one int per pixel of the image (packed ARGB), as {@link #createImageBuffer}. */
    public ClBufferView<IntBuffer> createIntImageBuffer(java.awt.image.BufferedImage image, Mem flags) {
        return createImageBuffer(image, flags);
    }

    /** Reads the buffer back from the device and sets the image's pixels from its packed ARGB ints. */
    public boolean readImage(java.awt.image.BufferedImage image, ClBufferView<IntBuffer> buffer) {
        // A blocking read, so the data is complete before it is copied.
        if (!readBuffer(buffer, true)) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        IntBuffer data = buffer.getBuffer();
        data.rewind();
        // The copy stops at the shorter of image and buffer; pixels past the buffer's end stay 0.
        data.get(pixels, 0, Math.min(pixels.length, data.remaining()));
        data.rewind();
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return true;
    }

    /** The buffers kept now, in the order they were made. */
    public synchronized java.util.List<ClBufferView<?>> getMemoryObjects() {
        // A copy, so callers can iterate over it while buffers are made or released.
        return new ArrayList<>(buffers);
    }

    /** Writes the device and the buffers kept to the debug log. */
    public void printDebugInfo() {
        // Availability is checked first, so getDevice is not called without OpenCL.
        CLDevice device = isAvailable() ? getDevice() : null;
        if (device == null) {
            Log.Logs.debug("OpenCL: no device");
            return;
        }
        Log.Logs.debug("OpenCL device " + device.getName() + ", global memory " + device.getGlobalMemSize()
                + ", max allocation " + device.getMaxMemAllocSize() + ", buffers " + getMemoryObjects());
    }
}
