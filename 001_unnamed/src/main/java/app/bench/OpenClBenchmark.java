/*
 * Times a sphere-membership test over a random point cloud, first as a CPU loop and then as an
 * OpenCL kernel. main creates a context, prints its devices and runs benchmark on the max-flops
 * device, releasing the context in finally. benchmark fills a float buffer with four floats per
 * point and writes 1 or 0 per point into an int buffer on the CPU. It then passes the same buffers
 * and sphere to the kernel and reads the kernel's results back into that int buffer. Console
 * labels, the program resource name and the kernel name all come from messages, which the static
 * initializer fills through decode.
 */
package app.bench;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLProgram;

import geometry.Normal;
import geometry.Point3fExt;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

public class OpenClBenchmark {

    /**
     * The sphere being tested: center is used by the CPU loop and also passed to the kernel as
     * three floats, and radius is squared for the CPU test but passed unsquared to the kernel.
     */
    private Point3fExt center;
    private float radius;

    /**
     * Twelve strings, filled once at class load; slots 4 and 10 serve as the kernel name and
     * program resource, and the other slots are printed as labels.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[12];
        // The first call returns the next free slot, and the second call starts there, so both
        // blobs fill one array in order.
        int count = decode("", 8, 6, decoded, 0);
        decode("", 13, 121, decoded, count);
        messages = decoded;
    }

    /**
     * Decodes a blob of length-prefixed chunks into {@code out}, starting at {@code count}.
     * @return the new count
     */
    private static int decode(String blob, int firstLength, int key, String[] out, int count) {
        int length = blob.length();
        // The first chunk has no prefix, so its length comes from the caller; each later length is
        // the char stored just before its chunk.
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char is XORed with key XOR a mask that cycles every 7 positions; index
                // restarts at 0 for each chunk, so with firstLength 3 the masks are 70, 19 and
                // 121, then charAt(3) gives the next length and that chunk starts at 4.
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal strings share one instance.
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            // The blob must end exactly after a chunk, because any chunk that runs past the end
            // makes substring throw.
            if (pos >= length) {
                return count;
            }
            // the next chunk's length is stored in front of it
            chunkLength = blob.charAt(pos);
            pos++;
        }
    }

    public OpenClBenchmark(Point3fExt center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public static void main(String[] args) throws IOException {
        // set up (uses default CLPlatform and creates a CLContext for it)
        CLContext context = CLContext.create();
        System.out.println(messages[0] + context);
        // The flag goes to useDevicesAndKernels, where a zero value changes the loop condition.
        int flag = ClUtil.probe();
        // The sphere is at the origin with radius 25, while fillRandom draws each coordinate from
        // [0, 50), so some points fall inside and some outside.
        OpenClBenchmark benchmark = new OpenClBenchmark(new Point3fExt(0.0F, 0.0F, 0.0F), 25.0F);

        try {
            CLDevice device = context.getMaxFlopsDevice();
            useDevicesAndKernels(context, flag);
            benchmark.benchmark(context, device);
        } catch (Throwable e) {
            System.err.println(e);
        } finally {
            // MUST do when done
            context.release();
        }
    }

    private static void useDevicesAndKernels(CLContext context, int flag) {
        CLDevice[] devices = context.getDevices();
        // with a zero flag the first device is printed before the bounds check
        for (int i = 0; i < devices.length || (flag == 0 && i == 0); i++) {
            System.out.println(messages[6] + devices[i]);
        }
    }

    private void benchmark(CLContext context, CLDevice device) throws IOException {
        System.out.println("");

        // create a command queue on the fastest device
        System.out.println(messages[5] + device);
        CLCommandQueue queue = device.createCommandQueue();

        // Calculate the global work size
        final int iterationsPerWorkItem = 10000000;
        // Counted in floats, four per point, so 10,000,000 points need 40,000,000 floats.
        final int globalMem = iterationsPerWorkItem * 4;
        final int localWorkSize = 64;
        final int roundedBufferSize = ClUtil.roundUp(localWorkSize, globalMem);
        // This is the global work size given to put1DRangeKernel along with the local size 64;
        // 10,000,000 is already 156,250 × 64.
        final int nPointsToQuerry   = ClUtil.roundUp(localWorkSize, iterationsPerWorkItem);

        // load & build
        CLProgram program = context.createProgram(OpenClBenchmark.class.getResourceAsStream(messages[10])).build();

        // create buffers on device
        CLBuffer<FloatBuffer> floatBuffer = context.createFloatBuffer(roundedBufferSize, ClUtil.INPUT_MEM);
        CLBuffer<IntBuffer>   intBuffer   = context.createIntBuffer(nPointsToQuerry, ClUtil.OUTPUT_MEM);
        
        // fill pointCloud
        long time = System.nanoTime();
        
        // Only the host-side FloatBuffer is filled here; putWriteBuffer copies it to the device
        // later.
        fillRandom(floatBuffer.getBuffer(), 12345);
        
        time = System.nanoTime() - time;
        // Integer division of nanoseconds by 1,000,000 gives whole milliseconds, so 2,750,000 ns
        // prints as 2.
        System.out.println(messages[3] + time / 1000000 + messages[2]);

        // build kernel
        CLKernel kernel = program.createCLKernel(messages[4]);
        
        FloatBuffer points = floatBuffer.getBuffer();
        IntBuffer ints = intBuffer.getBuffer();
        
        Point3fExt center = this.center;
        // Comparing squared lengths avoids a square root; with radius 25, r2 is 625.
        float r2 = radius * radius;
        Normal n = new Normal();
        
        int i = 0;
        
        time = System.nanoTime();
        
        // reference computation on the CPU: 1 if the point lies within the radius
        for (int index = 0; index < points.capacity(); index += 4) {
            
            n.set(points.get(index + 0), points.get(index + 1), points.get(index + 2));
            n.sub(center);

            // Absolute gets and puts leave both buffer positions unchanged.
            ints.put(i, n.lengthSquared() <= r2 ? 1 : 0);
            i++;
        }
        
        time = (System.nanoTime() - time);
        System.out.println(messages[11] + time / 1000000 + messages[7]);

        // The first 1000 CPU results are printed so they can be compared with the kernel output
        // printed later.
        for (int k = 0; k < 1000; k++) {
            System.out.print(ints.get(k) + " ");
        }
        
        System.out.println();

        time = System.nanoTime();

        // bind buffer, pass kernel args
        kernel.putArgs(floatBuffer, intBuffer)
            .putArg(this.center.x)
            .putArg(this.center.y)
            .putArg(this.center.z)
            .putArg(this.radius)
            .putArg(iterationsPerWorkItem);
        
        time = (System.nanoTime() - time);
        System.out.println(messages[9] + time / 1000000 + messages[7]);
        
        // This timer covers the write, the kernel run and the read, while time2 times only the
        // write.
        time = System.nanoTime();
        
        // copy input data to device
        long time2 = System.nanoTime();
        // A blocking write, so time2 includes the whole transfer.
        queue.putWriteBuffer(floatBuffer, true);
        time2 = (System.nanoTime() - time2);
        System.out.println(messages[8] + time2 / 1000000 + messages[7]);

        // execute kernel
        queue.put1DRangeKernel(kernel, 0, nPointsToQuerry, localWorkSize)
            .putReadBuffer(intBuffer, true);
        
        time = (System.nanoTime() - time);
        System.out.println(messages[1] + time / 1000000 + messages[7]);

        // print the results read back from the device
        intBuffer.getBuffer().rewind();
        
        for (int k = 0; k < 1000; k++) {
            System.out.print(intBuffer.getBuffer().get(k) + " ");
        }
        
        System.out.println();
        
    }

    private static void fillOnes(FloatBuffer buffer, Point3fExt center) {

        // a non-zero flag puts the first value before checking the remaining space
        for (boolean first = ClUtil.probeAlt() != 0; first || buffer.remaining() != 0; first = false) {
            // With a zero probe value nothing is written when the buffer is already full.
            buffer.put(1.0F);
        }
        
        // Resets the position to 0 after the puts moved it to the limit.
        buffer.rewind();
    }

    private static void fillRandom(FloatBuffer buffer, int seed) {

        int flag = ClUtil.probe();
        // A fixed seed makes the point cloud the same on every run, so timings and printed results
        // can be compared across runs.
        Random r = new Random(seed);
        
        // a zero flag puts the first value before checking the remaining space
        for (boolean first = flag == 0; first || buffer.remaining() != 0; first = false) {
            buffer.put(r.nextFloat() * 50f);
        }
        
        // Returns the position to 0 for later users of the buffer.
        buffer.rewind();

    }

}
