package app.buffers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3f;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;

import unnamed.Log;

/**
 * The OpenCL context the renderers and benchmarks compute with: the device, its queue, the program built from the
 * sources added, its kernels and the buffers allocated. Where no OpenCL platform or device is found (no driver,
 * no native library), the context is not available: isAvailable and isReady are false and the callers use their
 * fallback; nothing else may be called then.
 */
public class ClContext {

    /**
     * One shared context per process; getInstance's class lock guards its creation.
     */
    private static ClContext instance;
    /**
     * Volatile because it is set from any thread and needsRefresh reads it without a lock.
     */
    private static volatile boolean refreshRequested;

    private final CLContext context;
    private final List<CLDevice> devices;
    private CLDevice device;
    private CLCommandQueue queue;

    private final List<String> sources = new ArrayList<>();
    private final Map<String, String> defines = new LinkedHashMap<>();
    private final List<String> includes = new ArrayList<>();
    private CLProgram program;
    private String programName;
    private final Map<String, ClKernel> kernels = new LinkedHashMap<>();
    private final Set<ClBufferView<?>> tracked = new LinkedHashSet<>();

    private ClContext(CLContext context) {
        this.context = context;
        if (context != null) {
            this.devices = Collections.unmodifiableList(Arrays.asList(context.getDevices()));
            // The device with the most flops is used first, and the queue is made on it.
            this.device = context.getMaxFlopsDevice();
            this.queue = device.createCommandQueue();
        } else {
            this.devices = Collections.emptyList();
        }
    }

    /** The shared context, created on first use. */
    public static synchronized ClContext getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /** A new context on the first OpenCL platform; an unavailable one if there is no platform or device. */
    public static ClContext create() {
        try {
            CLPlatform[] platforms = CLPlatform.listCLPlatforms();
            for (CLPlatform platform : platforms) {
                try {
                    // The first platform whose context can be created wins; a failing one is
                    // logged and the next is tried.
                    return new ClContext(CLContext.create(platform));
                } catch (CLException e) {
                    Log.logger.warn("OpenCL platform " + platform.getName() + " has no usable device: " + e.getMessage());
                }
            }
            Log.logger.info("No OpenCL platform with a device found");
        } catch (RuntimeException | LinkageError e) {
            Log.logger.info("OpenCL is not available: " + e);
        }
        return new ClContext(null);
    }

    /** Asks the renderers to rebuild their context before the next frame. */
    public static void requestRefresh() {
        refreshRequested = true;
    }

    public static boolean needsRefresh() {
        return refreshRequested;
    }

    /** Drops the program, kernels and buffers so that they are built again. */
    public void refresh() {
        // The flag is cleared before the shutdown, so a request made during it stays for the next
        // frame.
        refreshRequested = false;
        shutdown();
    }

    /**
     * Nonzero (the default; system property app.buffers.clipMode) if buffer dumps check their bounds and stop at the
     * print limit, and filling a short buffer succeeds.
     */
    public static int getClipMode() {
        // Integer.getInteger falls back to the default when the property is missing or not a
        // number.
        return Integer.getInteger("app.buffers.clipMode", 1);
    }

    /** Nonzero if value dumps stop at the print limit (system property app.buffers.clipFlag). */
    public static int getClipFlag() {
        return Integer.getInteger("app.buffers.clipFlag", 0);
    }

    /** The JOCL context; null if OpenCL is not available. */
    public CLContext getCLContext() {
        return context;
    }

    public boolean isAvailable() {
        return context != null && !context.isReleased();
    }

    public boolean isReady() {
        return isAvailable() && queue != null;
    }

    // devices

    public boolean hasDevices() {
        return !devices.isEmpty();
    }

    public List<CLDevice> getDevices() {
        return devices;
    }

    public CLDevice getSelectedDevice() {
        return device;
    }

    public CLDevice getDevice() {
        return device;
    }

    /** Computes on the given device of this context from now on. */
    public synchronized void setSelectedDevice(CLDevice selected) {
        // Nothing changes for null, for the current device, or for a device not in this context.
        if (selected == null || selected == device || !devices.contains(selected)) {
            return;
        }
        // Kernels hold the old queue, so they and the program are released before that queue is.
        shutdown();
        queue.release();
        device = selected;
        queue = device.createCommandQueue();
    }

    /** True if the device can run the programs: it is available and has a compiler. */
    public boolean isSupported(CLDevice candidate) {
        return candidate != null && candidate.isAvailable() && candidate.isCompilerAvailable();
    }

    public CLCommandQueue getQueue() {
        return queue;
    }

    public int getMaxWorkGroupSize() {
        return device.getMaxWorkGroupSize();
    }

    // program

    /** Adds source code, or the text of the file or class-path resource it names. */
    public synchronized void addSource(String source) {
        sources.add(readSource(source));
    }

    /** Defines a macro for the next build, as define does. */
    public void addSource(String name, String value) {
        define(name, value);
    }

    public synchronized void addSourceFile(Path file) {
        try {
            sources.add(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ClException("Can't read OpenCL source " + file, e);
        }
    }

    public synchronized void addInclude(String directory) {
        includes.add(directory);
    }

    public synchronized void define(String name, String value) {
        // A null value is kept as "", which buildProgram writes as a macro with no value.
        defines.put(name, value == null ? "" : value);
    }

    public synchronized void clearSources() {
        sources.clear();
        defines.clear();
        includes.clear();
    }

    /** Builds the program from the sources added, with the macros and include directories given. */
    public synchronized CLProgram buildProgram(String name) {
        // The previous program and its kernels go first; if the build throws, no program is left.
        releaseProgram();
        StringBuilder options = new StringBuilder();
        for (Map.Entry<String, String> define : defines.entrySet()) {
            // Example: N=4, DEBUG with no value and include dir cl give "-DN=4 -DDEBUG -Icl".
            options.append(" -D").append(define.getKey());
            if (!define.getValue().isEmpty()) {
                options.append('=').append(define.getValue());
            }
        }
        for (String include : includes) {
            options.append(" -I").append(include);
        }
        // Sources are joined in the order added and built for the selected device only.
        program = context.createProgram(String.join("\n", sources)).build(options.toString().trim(), device);
        programName = name;
        return program;
    }

    public CLProgram build(String name) {
        return buildProgram(name);
    }

    public synchronized CLProgram getProgram() {
        return program;
    }

    public synchronized String getProgramName() {
        return programName;
    }

    /** The kernel of the built program with this name. */
    public synchronized ClKernel getKernel(String name) {
        if (program == null) {
            throw new IllegalStateException("No OpenCL program built");
        }
        // Kernels are cached by name until the program is released, each keeping the queue and
        // device current at creation.
        return kernels.computeIfAbsent(name, n -> new ClKernel(program.createCLKernel(n), queue, device));
    }

    public ClKernel createKernel(String name) {
        return getKernel(name);
    }

    // work sizes

    /** globalSize rounded up to a multiple of groupSize. */
    public static int roundUpTo(int groupSize, int globalSize) {
        // groupSize must be nonzero. Example: 64 and 100 give 128, while 128 stays 128.
        int remainder = globalSize % groupSize;
        return remainder == 0 ? globalSize : globalSize + groupSize - remainder;
    }

    public int roundUp(int groupSize, int globalSize) {
        return roundUpTo(groupSize, globalSize);
    }

    /** The number of work items to run for count items: count rounded up to the kernel's work group size. */
    public int workSizeFor(ClKernel kernel, int count) {
        return roundUpTo(kernel.getWorkGroupSize(), count);
    }

    public int alignWorkSize(ClKernel kernel, int count) {
        return workSizeFor(kernel, count);
    }

    /** The largest work group size the kernel can use that divides count. */
    public int maxWorkGroupSize(ClKernel kernel, int count) {
        // Example: group size 64 and count 100 give 50. A prime count such as 97 gives 1, and a
        // count of 0 gives 1.
        int size = Math.max(1, Math.min(kernel.getWorkGroupSize(), count));
        while (size > 1 && count % size != 0) {
            size--;
        }
        return size;
    }

    // buffers

    /** A buffer of count elements of components values of the given type each. */
    @SuppressWarnings("unchecked")
    public synchronized <B extends Buffer> ClBufferView<B> createBuffer(int count, ClType type, int components, Mem... flags) {
        return (ClBufferView<B>) newBuffer(count, type, components, flags);
    }

    private ClBufferView<?> newBuffer(int count, ClType type, int components, Mem... flags) {
        // The size is counted in elements, not bytes, and the product must fit in an int.
        int values = count * components;
        switch (type) {
            case CL_FLOAT: {
                CLBuffer<FloatBuffer> buffer = context.createFloatBuffer(values, flags);
                return new ClBufferView<>(buffer, values, type, values, FloatBuffer.class);
            }
            case CL_INT: {
                CLBuffer<IntBuffer> buffer = context.createIntBuffer(values, flags);
                return new ClBufferView<>(buffer, values, type, values, IntBuffer.class);
            }
            case CL_DOUBLE: {
                // Doubles get a direct buffer in native order: 10 values take 80 bytes.
                DoubleBuffer data = ByteBuffer.allocateDirect(values * Double.BYTES).order(ByteOrder.nativeOrder()).asDoubleBuffer();
                CLBuffer<DoubleBuffer> buffer = context.createBuffer(data, flags);
                return new ClBufferView<>(buffer, values, type, values, DoubleBuffer.class);
            }
            case CL_STRUCT:
                // For structs, components is the size of one structure in bytes.
                return createStructBuffer(count, components, flags);
            default: {
                CLBuffer<ByteBuffer> buffer = context.createByteBuffer(values, flags);
                return new ClBufferView<>(buffer, values, type, values, ByteBuffer.class);
            }
        }
    }

    public <B extends Buffer> ClBufferView<B> allocateBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> createArrayBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <B extends Buffer> ClBufferView<B> createTypedBuffer(int count, ClType type, int components, Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public ClBufferView<FloatBuffer> allocFloatBuffer(int count, ClType type, int components, Mem... flags) {
        // The type argument is ignored; the buffer is always float.
        return createBuffer(count, ClType.CL_FLOAT, components, flags);
    }

    public ClBufferView<ByteBuffer> allocByteBuffer(int count, ClType type, int components, Mem... flags) {
        // Only CL_CHAR is kept; every other type becomes CL_UCHAR.
        return createBuffer(count, type == ClType.CL_CHAR ? ClType.CL_CHAR : ClType.CL_UCHAR, components, flags);
    }

    /** A buffer of count structures of structSize bytes each. */
    public synchronized ClBufferView<ByteBuffer> createStructBuffer(int count, int structSize, Mem... flags) {
        int bytes = count * structSize;
        CLBuffer<ByteBuffer> buffer = context.createByteBuffer(bytes, flags);
        // The size is in bytes, with one component per element.
        return new ClBufferView<>(buffer, bytes, ClType.CL_STRUCT, 1, ByteBuffer.class);
    }

    /** Keeps the buffer to be released with the program (shutdown). */
    public synchronized void track(ClBufferView<?> buffer) {
        if (buffer != null) {
            tracked.add(buffer);
        }
    }

    /** Copies the buffer to the device; false if that failed. */
    public boolean writeBuffer(ClBufferView<?> buffer, boolean blocking) {
        try {
            queue.putWriteBuffer(buffer.getCLBuffer(), blocking);
            return true;
        } catch (CLException e) {
            Log.logger.error("Can't write OpenCL buffer: " + e.getMessage());
            return false;
        }
    }

    public boolean uploadInput(ClBufferView<?> buffer, boolean blocking) {
        return writeBuffer(buffer, blocking);
    }

    /** Copies the buffer back from the device; false if that failed. */
    public boolean readBuffer(ClBufferView<?> buffer, boolean blocking) {
        try {
            queue.putReadBuffer(buffer.getCLBuffer(), blocking);
            return true;
        } catch (CLException e) {
            Log.logger.error("Can't read OpenCL buffer: " + e.getMessage());
            return false;
        }
    }

    public boolean readBack(ClBufferView<?> buffer, boolean blocking) {
        return readBuffer(buffer, blocking);
    }

    /** Releases the buffer if it isn't yet; returns null, for the caller's field. */
    public synchronized <B extends Buffer> ClBufferView<B> release(ClBufferView<B> buffer) {
        if (buffer != null) {
            tracked.remove(buffer);
            if (!buffer.isReleased()) {
                buffer.releaseBuffer();
            }
        }
        // Returning null lets callers write field = release(field).
        return null;
    }

    public <B extends Buffer> ClBufferView<B> releaseBuffer(ClBufferView<B> buffer) {
        return release(buffer);
    }

    public void finish() {
        queue.finish();
    }

    /** Forgets the sources and macros and releases the program and its kernels; the buffers stay. */
    public synchronized void reset() {
        clearSources();
        releaseProgram();
    }

    /** Releases the program, its kernels and the tracked buffers; the context stays usable. */
    public synchronized void shutdown() {
        // Iterates a copy, because release removes the buffer from tracked.
        for (ClBufferView<?> buffer : new ArrayList<>(tracked)) {
            release(buffer);
        }
        tracked.clear();
        reset();
    }

    private void releaseProgram() {
        // Kernels are released before the program they were made from.
        kernels.values().forEach(ClKernel::release);
        kernels.clear();
        if (program != null && !program.isReleased()) {
            program.release();
        }
        program = null;
        programName = null;
    }

    private static String readSource(String source) {
        try {
            // Text that isn't a valid path throws here and falls through to the resource lookup.
            Path file = Path.of(source);
            if (Files.isRegularFile(file)) {
                return Files.readString(file, StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            // not a file name: the text itself or a resource
        }
        try (InputStream in = ClContext.class.getClassLoader().getResourceAsStream(source)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            throw new ClException("Can't read OpenCL source " + source, e);
        }
        // Neither a file nor a resource: the string is taken as the source code itself.
        return source;
    }

    // writing values into buffers as the kernels read them

    /** Writes a vector as an OpenCL float3: x, y, z and a padding value. */
    public static void put(ByteBuffer buffer, Tuple3f vector) {
        // An OpenCL float3 takes the room of four floats, so each vector writes 16 bytes.
        buffer.putFloat(vector.x).putFloat(vector.y).putFloat(vector.z).putFloat(0f);
    }

    public static void writeVector(ByteBuffer buffer, Tuple3f vector) {
        put(buffer, vector);
    }

    /** Writes the matrix row by row, 16 floats. */
    public static void putTransform(FloatBuffer buffer, Matrix4f matrix) {
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Row by row: element (0, 1) is the second float written.
                buffer.put(matrix.getElement(row, column));
            }
        }
    }

    public static void writeTransform(FloatBuffer buffer, Matrix4f matrix) {
        putTransform(buffer, matrix);
    }

    // helpers of the OpenCL renderers

    /**
     * The bindings table of a manager's items: one int per binding, the index of the binding's entry among the
     * transform entries uploaded (those of the bindings the mask marks, in their order), or -1 for a binding that is
     * not uploaded (disabled, or without an item). The mask marks the bindings to upload. Null when OpenCL is not
     * ready.
     */
    public static javafx.util.Pair<ClBufferView<ByteBuffer>, boolean[]> buildBindings(List<unnamed.Binding2> bindings) {
        ClContext cl = getInstance();
        if (cl == null || !cl.isReady()) {
            return null;
        }
        int count = bindings == null ? 0 : bindings.size();
        boolean[] mask = new boolean[count];
        // The table has at least one entry, so the buffer is never of size zero; with no bindings
        // it holds a single -1.
        ClBufferView<ByteBuffer> table = cl.createStructBuffer(Math.max(1, count), Integer.BYTES, Mem.READ_ONLY);
        ByteBuffer data = table.getBuffer();
        data.clear();
        int next = 0;
        for (int i = 0; i < count; i++) {
            unnamed.Binding2 binding = bindings.get(i);
            mask[i] = binding != null && binding.isEnabled() && binding.item() != null;
            // Example: enabled, disabled, enabled give 0, -1, 1, and the mask true, false, true.
            data.putInt(mask[i] ? next++ : -1);
        }
        if (count == 0) {
            data.putInt(-1);
        }
        // Rewound so the table is read from its first int.
        data.rewind();
        return new javafx.util.Pair<>(table, mask);
    }

    /** A buffer of count structures of structSize bytes each, kept until released. */
    public ClBufferView<ByteBuffer> createBuffer(int count, int structSize, Mem... flags) {
        return createStructBuffer(count, structSize, flags);
    }

    /** A buffer of the 16 floats of a transform, row by row (the identity when none is given). */
    public ClBufferView<FloatBuffer> createParamBuffer(geometry.Transform transform) {
        ClBufferView<FloatBuffer> buffer = allocFloatBuffer(16, ClType.CL_FLOAT, 1, Mem.READ_ONLY);
        FloatBuffer data = buffer.getBuffer();
        data.rewind();
        putTransform(data, transform != null ? transform : new geometry.Transform());
        data.rewind();
        return buffer;
    }

    /** The buffers allocated and not yet released, in the order they were made. */
    public synchronized List<ClBufferView<?>> getMemoryInfo() {
        // A copy, in the order the buffers were tracked.
        return new ArrayList<>(tracked);
    }
}
