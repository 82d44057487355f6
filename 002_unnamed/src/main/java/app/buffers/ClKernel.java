package app.buffers;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;

/**
 * An OpenCL kernel with the queue it runs on. Arguments are set by index (setArg...) or one after the other from
 * the first (put..., after rewind); enqueue runs the kernel over a 1D range, execute and run also wait for it.
 */
public class ClKernel {

    private final CLKernel kernel;
    private final CLCommandQueue queue;
    private final CLDevice device;

    public ClKernel(CLKernel kernel, CLCommandQueue queue, CLDevice device) {
        this.kernel = kernel;
        this.queue = queue;
        this.device = device;
    }

    public CLKernel getCLKernel() {
        return kernel;
    }

    public String getName() {
        return kernel.name;
    }

    // arguments in order

    /** The next put... sets the first argument again. */
    public ClKernel rewind() {
        kernel.rewind();
        return this;
    }

    /**
     * Same as rewind. This only moves back to the first argument, and the values already set stay
     * on the kernel until they are overwritten.
     */
    public ClKernel reset() {
        return rewind();
    }

    public ClKernel resetArgs() {
        return rewind();
    }

    public ClKernel clearArgs() {
        return rewind();
    }

    public ClKernel putBuffer(ClBufferView<?> buffer) {
        kernel.putArg(buffer.getCLBuffer());
        return this;
    }

    public ClKernel putBuffer(app.bench.ClBufferView<?> buffer) {
        kernel.putArg(buffer.getCLBuffer());
        return this;
    }

    public ClKernel putInt(int value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel putFloat(float value) {
        kernel.putArg(value);
        return this;
    }

    /** A local memory argument of the given size in bytes. */
    public ClKernel putLocal(int bytes) {
        // OpenCL takes a null value with a size as a request for __local memory of that many bytes
        // for each work group.
        kernel.putNullArg(bytes);
        return this;
    }

    // arguments by index

    public ClKernel setArg(int index, ClBufferView<?> buffer) {
        kernel.setArg(index, buffer.getCLBuffer());
        return this;
    }

    public ClKernel setArg(int index, app.bench.ClBufferView<?> buffer) {
        kernel.setArg(index, buffer.getCLBuffer());
        return this;
    }

    public ClKernel setArg(int index, int value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setArg(int index, float value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setBufferArg(int index, ClBufferView<?> buffer) {
        return setArg(index, buffer);
    }

    public ClKernel setBufferArg(int index, app.bench.ClBufferView<?> buffer) {
        return setArg(index, buffer);
    }

    public ClKernel setIntArg(int index, int value) {
        return setArg(index, value);
    }

    public ClKernel setFloatArg(int index, float value) {
        return setArg(index, value);
    }

    // running

    /**
     * Queues the kernel over globalSize work items from offset, in groups of localSize (0: the driver chooses).
     */
    public ClKernel enqueue(long offset, long globalSize, long localSize) {
        // Returns without waiting. Buffers the kernel writes are not ready to read until finish or
        // a blocking read.
        queue.put1DRangeKernel(kernel, offset, globalSize, localSize);
        return this;
    }

    /** Queues the kernel; with wait, returns once it has run. */
    public ClKernel enqueue(long offset, long globalSize, long localSize, boolean wait) {
        enqueue(offset, globalSize, localSize);
        if (wait) {
            // Waits for everything queued on the shared queue, not only this launch.
            finish();
        }
        return this;
    }

    /** Runs the kernel and waits for it. */
    public ClKernel execute(long offset, long globalSize, long localSize) {
        return enqueue(offset, globalSize, localSize, true);
    }

    public ClKernel run(long offset, long globalSize, long localSize) {
        return execute(offset, globalSize, localSize);
    }

    /** Waits until all the work queued with this kernel's queue is done. */
    public ClKernel finish() {
        queue.finish();
        return this;
    }

    /** The largest work group this kernel can run in on its device. */
    public int getWorkGroupSize() {
        // The kernel's own limit depends on its register and local memory use. The smaller of the
        // two limits can be passed as localSize. For example, a kernel limit of 256 on a device
        // limit of 1024 gives 256.
        return (int) Math.min(kernel.getWorkGroupSize(device), device.getMaxWorkGroupSize());
    }

    public int getMaxWorkGroupSize() {
        return getWorkGroupSize();
    }

    public void release() {
        // The guard makes a second call do nothing instead of releasing the kernel twice.
        if (!kernel.isReleased()) {
            kernel.release();
        }
    }

    @Override
    public String toString() {
        return kernel.name;
    }
}
