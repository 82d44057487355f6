/*
 * Benchmarks OpenCL kernels through a shared ClUtil context and prints a timing table. main picks
 * a mode, then for each kernel name calls a runner method a fixed number of times. Each runner
 * builds the program on first use, fetches its kernel, creates and fills device buffers, binds
 * arguments and enqueues. It returns elapsed milliseconds, or a negative code on failure. All
 * runners depend on the static context that main creates, so they must not be called before it.
 */
package app.bench;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.function.Function;

import app.buffers.ClKernel;
import unnamed.ColorConverter;
import unnamed.FileUtils2;
import unnamed.Log;
import unnamed.ImageFormat;

/**
 * Performance tests on various GPU kernels
 */
public class KernelBenchmark {
    /**
     * Shared OpenCL helper set once in main; every runner reads its program, kernels, buffers and
     * queue, so the program built by one call is reused by the next.
     */
    private static ClUtil context;

    /**
     * Encoded string table, decoded once when the class is loaded
     */
    private static final String[] STRINGS;

    static {
        // Holds up to 79 entries; count advances once per decoded segment across both blocks.
        final String[] strings = new String[79];
        int count = 0;
        String encoded = "";
        // The loop ends a block when the running position reaches this length.
        int encodedLength = "".length();
        int segmentLength = 9;
        int key = 6;
        boolean second = false;
        int position = -1;
        while (true) {
            position++;
            // position starts at -1 and is incremented first, so the first segment begins at index
            // 0.
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // The mask cycles with period 7 over the character index, independent of segment
                // boundaries.
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                // Each character is XORed with key^mask; XOR is its own inverse, so the same step
                // both encodes and decodes.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();

            // Each segment is followed by the length of the next one
            position += segmentLength;
            if (position < encodedLength) {
                // The character right after a segment is read as a number, the length of the next
                // segment.
                segmentLength = encoded.charAt(position);
                continue;
            }
            // Only the second block ends the loop; the first falls through to switch blocks.
            if (second) {
                break;
            }

            // Continue with the second encoded block
            encoded = "";
            encodedLength = "".length();
            // The second block restarts at position -1 with its own first-segment length and key.
            segmentLength = 10;
            key = 125;
            second = true;
            position = -1;
        }
        STRINGS = strings;
    }

    public static void main(String[] args) {
        Log.log(STRINGS[54]);

        // Without a usable device the method returns before any table is printed.
        context = ClUtil.create();
        if (!context.isAvailable()) {
            Log.logs.error(STRINGS[6]);
            return;
        }

        // The benchmark mode is fixed
        final String mode = STRINGS[78];
        final int reps;
        String[] programs, kernels;
        Function<String, Long> runner;
        if (mode.equals(STRINGS[78])) {
            reps = 1;
            programs = new String[] {STRINGS[1], STRINGS[75]};
            kernels = new String[] {STRINGS[65], STRINGS[28]};
            runner = KernelBenchmark::renderFloatImage;
        } else if (mode.equals(STRINGS[71])) {
            reps = 10;
            programs = new String[] {STRINGS[77], STRINGS[64], STRINGS[26]};
            kernels = new String[] {STRINGS[2], STRINGS[57], STRINGS[76]};
            runner = KernelBenchmark::benchmarkBlockKernel;
        } else if (mode.equals(STRINGS[23])) {
            reps = 5;
            programs = new String[] {STRINGS[33]};
            kernels = new String[] {STRINGS[31]};
            runner = KernelBenchmark::benchmarkRepeatedKernel;
        } else if (mode.equals(STRINGS[16])) {
            reps = 1;
            programs = new String[] {STRINGS[69], STRINGS[0]};
            kernels = new String[] {STRINGS[72], STRINGS[63]};
            runner = KernelBenchmark::benchmarkReduction;
        } else {
            reps = 1;
            programs = new String[] {};
            kernels = new String[] {};
            runner = KernelBenchmark::unsupported;
        }

        // Entries stay 0 for repetitions skipped after a failure.
        long[][] timings = new long[kernels.length][reps];
        float[] averages = new float[kernels.length];

        // Kernels run from last to first, so a program built by a later kernel's runner is already
        // in place for earlier ones.
        for (int k=kernels.length-1; k>=0; k--) {
            for (int r=0; r < reps; r++) {
                // A runner returns milliseconds on success, or 0 or a negative code on failure; a
                // value of 0 or below ends that kernel's repetitions.
                timings[k][r] = runner.apply(kernels[k]);

                // Stop repeating a kernel once it fails
                if (timings[k][r] <= 0) break;
            }
        }

        System.out.println("");
        for (int k=0; k<kernels.length; k++) {
            System.out.print(programs[k]);
        }

        System.out.println("");
        // One row per repetition and one column per kernel.
        for (int r=0; r<reps; r++) {
            for (int k=0; k<kernels.length; k++) {
                System.out.printf(STRINGS[20], timings[k][r]);
            }
            System.out.println("");
        }

        for (int k=0; k<kernels.length; k++) {
            System.out.print(STRINGS[50]);
        }

        System.out.println("");
        for (int k=0; k<kernels.length; k++) {
            // Skipped or failed repetitions still count, so zeros and negative codes pull the
            // average down.
            averages[k] = average(timings[k]);
            System.out.printf(STRINGS[58], averages[k]);
        }

        System.out.println("");
        for (int k=0; k<kernels.length; k++) {
            // Each kernel is shown as a percentage of kernel 0; with averages 50 and 75 the row
            // reads 100.0 and 150.0.
            System.out.printf(STRINGS[46], 100.0f * averages[k] / averages[0]);
        }

        System.out.println("");

        // Releases device resources only after all runners have finished.
        context.cleanup();
        System.out.println(STRINGS[39]);
    }

    /**
     * Sums as float and divides by the count; {10, 20, 30} gives 20.0, and an empty array gives
     * NaN (0/0).
     */
    public static float average(long[] values) {
        float result = 0.0f;
        for (int i = 0; i < values.length; i++) {
            result += values[i];
        }

        return result / values.length;
    }

    /**
     * Logs an error and returns 0 for modes without a benchmark
     */
    public static long unsupported(String name) {
        // Returns 0 so that main stops repeating this entry after a single call.
        Log.logs.error(STRINGS[21]);
        return 0;
    }

    /**
     * Runs the given kernel repeatedly over a buffer of ones and returns the elapsed time,
     * or a negative value on failure.
     */
    public static long benchmarkBlockKernel(String command) {
        // 7000 by 2000 gives 14,000,000 elements.
        final int width = 7000, height = 2000;
        final int length = width*height;
        final int sample = 32;

        // Program is built on first use, reused thereafter
        CLProgram program = context.getProgram();
        // The rounded size sets both the host array and the device buffers, so the work size can
        // exceed the image.
        final int memory = ClUtil.roundUp(sample, length);

        // Return codes: -2 when the build fails, -3 when the kernel is missing, -1 when buffer
        // setup or an enqueue fails, -4 when the size does not match the alignment.
        if (program == null) {
            context.addSource(STRINGS[43]);
            context.addDefine(STRINGS[51], "");
            program = context.buildProgram(STRINGS[30]);

            if (program == null) {
                context.cleanup();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(command);
        if (kernel == null) {
            context.cleanup();
            return -3;
        }

        // Entries at length and beyond keep Java's default 0; only the first width*height entries
        // are set.
        int[] raster = new int[memory];
        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                // All values are just 1
                raster[x+y*width] = 1;
            }
        }

        ClBufferView gpuIn = null, gpuOut = null;
        try {
            gpuIn = context.createBuffer(memory, ClType.CL_INT, 1, new Mem[] {Mem.READ_WRITE});
            gpuOut = context.createBuffer(memory, ClType.CL_INT, 1, new Mem[] {Mem.WRITE_ONLY});
            gpuIn.writeInts(raster);
            kernel.reset();
            // The argument order must match the kernel signature: width, height, input, output.
            kernel
                    .putInt(width)
                    .putInt(height)
                    .putBuffer(gpuIn)
                    .putBuffer(gpuOut);
        } catch (Exception e) {
            Log.logs.error(STRINGS[36] + e.getMessage() + "\n" + Log.stackTraceOf(e));

            context.freeBuffer(gpuIn);
            context.freeBuffer(gpuOut);
            return -1;
        }

        // The input is copied to the device before the alignment check, so a -4 return comes after
        // that transfer.
        context.transfer(gpuIn, true);
        if (memory % context.alignment() != 0) {
            Log.logs.error(STRINGS[12]);
            context.cleanup();
            return -4;
        }

        final long before = System.currentTimeMillis();
        try {
            // Twenty back-to-back launches over the whole rounded range make up one timed sample.
            for (int r=0; r<20; r++) {
                kernel.enqueue(0, memory, 0);
            }
        } catch (Exception e) {
            Log.logs.error(STRINGS[22] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        context.finish();

        // Covers the twenty enqueue calls and the finish call, but not the fetch that follows.
        final long time1 = System.currentTimeMillis() - before;

        context.fetch(gpuOut, true);
        System.out.println(STRINGS[3] + time1 + STRINGS[7]);

        final int[] check = new int[length];

        // Frees everything held by the context; the next call rebuilds buffers but finds the
        // program through getProgram.
        context.releaseAll();
        return time1;
    }

    /**
     * Renders an image through the given kernel and writes the float results as a colour-coded PNG
     */
    public static long renderFloatImage(String command) {
        // The define is added before the sources, and all five sources are added before
        // buildProgram compiles them under one name.
        CLProgram program = context.getProgram();
        if (program == null) {
            context.addDefine(STRINGS[15], "");

            context.addSource(STRINGS[34]);
            context.addSource(STRINGS[10]);
            context.addSource(STRINGS[41]);
            context.addSource(STRINGS[35]);
            context.addSource(STRINGS[19]);
            program = context.buildProgram(STRINGS[24]);

            if (program == null) {
                context.cleanup();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(command);
        if (kernel == null) {
            context.cleanup();
            return -3;
        }

        // The pixels are uploaded as ints, so the image must be backed by a DataBufferInt or the
        // cast below throws.
        final BufferedImage input = ColorConverter.toArgb(ColorConverter.readImage(STRINGS[60]));
        final int width = input.getWidth(), height = input.getHeight();

        // The work size is rounded from width*height; entries past the image are never read back.
        final int memory = context.roundWorkSize(kernel, width*height);

        ClBufferView gpuOut = null;
        ClBufferView gpuIn = null;

        final int dims = 2;
        int layout = 3, scalars = 2;
        // 1 + 2*3*2 = 13 four-byte slots, 52 bytes, matching the 3 ints, 4 floats, 2 ints and 4
        // floats written below (13 values of 4 bytes each).
        final int mapping = 1 + dims*layout*scalars;
        float[] rotationA = new float[16];

        // Identity matrix
        rotationA[0] = 1.0f;
        // Indices 0, 5, 10 and 15 are the diagonal of a row-major 4x4 matrix.
        rotationA[5] = 1.0f;
        rotationA[10] = 1.0f;
        rotationA[15] = 1.0f;

        // Each element of gpuC is a 28-byte struct, seven 4-byte fields.
        int boundsSize = 7 * 4;

        ClBufferView gpuA = null;
        ClBufferView gpuB = null;
        ClBufferView gpuC = null;
        try {
            gpuOut = context.createFloatBuffer(memory, ClType.CL_FLOAT, 1, Mem.WRITE_ONLY);
            gpuIn = context.createBuffer(memory, ClType.CL_UCHAR, 4, new Mem[] {Mem.READ_ONLY});
            gpuA = context.createParameterBuffer(mapping, ClType.CL_UCHAR, 4, Mem.READ_ONLY);
            gpuB = context.createFloatBuffer(rotationA.length, ClType.CL_FLOAT, 1, Mem.READ_ONLY);
            gpuC = context.createStructBuffer(memory, boundsSize, new Mem[] {Mem.READ_WRITE});

            gpuIn.writeInts(((DataBufferInt) input.getRaster().getDataBuffer()).getData());
        } catch (Exception e) {
            Log.logs.error(STRINGS[45] + e.getMessage() + "\n" + Log.stackTraceOf(e));

            context.releaseAll();
            return -4;
        }

        try {
            // The parameter block is written straight into the host-side buffer, then rewound so
            // the transfer starts at byte 0.
            final ByteBuffer arguments = (ByteBuffer) gpuA.getBuffer();
            arguments.rewind();

            arguments.putInt(dims);
            arguments.putInt(3408);
            arguments.putInt(4);

            arguments.putFloat(2.0f);
            arguments.putFloat(0.0f);
            arguments.putFloat(0.0f);
            arguments.putFloat(1.5f);

            arguments.putInt(3408);
            arguments.putInt(4);

            arguments.putFloat(0.0f);
            arguments.putFloat(0.0f);
            arguments.putFloat(0.5f);
            arguments.putFloat(0.4999f);

            arguments.rewind();
        } catch (Exception e) {
            Log.logs.error(STRINGS[42] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        try {
            gpuB.writeFloats(rotationA);
            kernel.reset();
            // Seven arguments in kernel-signature order: output, image, parameter block, struct
            // buffer, matrix, width, height.
            kernel
                    .putBuffer(gpuOut)
                    .putBuffer(gpuIn)
                    .putBuffer(gpuA)
                    .putBuffer(gpuC)
                    .putBuffer(gpuB)
                    .putInt(width)
                    .putInt(height);
        } catch (Exception e) {
            Log.logs.error(STRINGS[66] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        // gpuC is not transferred; it is READ_WRITE scratch that the kernel fills itself.
        context.transfer(gpuIn, false);
        context.transfer(gpuB, false);
        context.transfer(gpuA, false);

        // The variant only changes the output file name, so the two kernels write separate images.
        final int variant = command.equals(STRINGS[25]) ? 2 : 1;

        final long before = System.currentTimeMillis();
        try {
            kernel.enqueue(0, memory, 0);
        } catch (Exception e) {
            Log.logs.error(STRINGS[13] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        // Only the enqueue call is timed; completion is forced later by the blocking fetch.
        final long time1 = System.currentTimeMillis() - before;

        System.out.println(STRINGS[52] + time1 + STRINGS[53]);

        context.fetch(gpuOut, true);

        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final FloatBuffer floatPixels = (FloatBuffer) gpuOut.getBuffer();
        // Pixel index maps to (index % width, index / width); with width 100, index 250 is pixel
        // (50, 2).
        for (int index=0; index<width*height; index++) {
            final float alpha = floatPixels.get(index);
            int y = index / width;
            int x = index % width;

            // The order of the tests matters: -0.0 also equals 0 and goes black, and infinities
            // are tested before the sign tests, which would otherwise colour them green or yellow.
            if (alpha == 0) {
                result.setRGB(x, y, Color.BLACK.getRGB());

            } else if (alpha == Float.POSITIVE_INFINITY) {
                result.setRGB(x, y, Color.CYAN.getRGB());

            } else if (alpha == Float.NEGATIVE_INFINITY) {
                result.setRGB(x, y, Color.RED.getRGB());

            } else if (alpha > 0) {
                result.setRGB(x, y, Color.GREEN.getRGB());

            } else if (alpha < 0) {
                result.setRGB(x, y, Color.YELLOW.getRGB());

            } else if (Float.isNaN(alpha)) {
                result.setRGB(x, y, Color.GRAY.getRGB());
            } else {
                result.setRGB(x, y, Color.WHITE.getRGB());
            }
        }

        // Release memory explicitly
        context.freeBuffer(gpuOut);
        context.freeBuffer(gpuIn);
        context.freeBuffer(gpuA);
        context.freeBuffer(gpuB);
        context.freeBuffer(gpuC);

        final Path output = FileUtils2.toPath(STRINGS[5], new String[0]);
        // Written as <name><variant>.png in the directory built from STRINGS[5].
        ColorConverter.writeImage(result, output.resolve(STRINGS[55] + variant + ImageFormat.PNG.extension()), ImageFormat.PNG);
        return time1;
    }

    /**
     * Runs two kernels over the same buffer for four rounds and returns the total elapsed time,
     * or a negative value on failure.
     */
    public static long benchmarkRepeatedKernel(String command) {
        // 4096 by 4096 gives 16,777,216 elements per buffer.
        final int width = 4096, height = 4096;
        final int length = width*height;

        final ClKernel kernel1 = context.getKernel(STRINGS[38]);
        final ClKernel kernel2 = context.getKernel(STRINGS[61]);
        context.getKernel(STRINGS[67]);

        CLProgram program;
        ClBufferView buffer1 = null;
        ClBufferView buffer2 = null;

        // The work size is rounded for kernel1, which is looked up before the program check.
        final int memory = context.roundWorkSize(kernel1, length);
        if (context.getProgram() == null) {
            context.reset();
            context.addInclude(STRINGS[4]);
            context.addSource(STRINGS[27]);
            context.addDefine(STRINGS[70], "");
            program = context.buildProgram(STRINGS[8]);

            if (program == null) {
                Log.logs.error(STRINGS[48]);
                return -1;
            }
        }

        // The timer starts before buffer allocation, so the result includes allocation, four
        // rounds and freeing.
        final long before = System.currentTimeMillis();

        try {
            buffer1 = context.createBuffer(memory, ClType.CL_INT, 1, new Mem[] {Mem.READ_WRITE});
            buffer2 = context.createBuffer(memory, ClType.CL_INT, 1, new Mem[] {Mem.READ_WRITE});
        } catch (Exception e) {
            Log.logs.error(STRINGS[44] + e.getMessage() + "\n" + Log.stackTraceOf(e));

            context.releaseAll();
            return -4;
        }

        // Each round resets buffer1 to zeros on the host, then reuploads it so every round starts
        // from the same input.
        for (int repeat=0; repeat<4; repeat++) {
            System.out.printf(STRINGS[17], repeat);

            final IntBuffer input = (IntBuffer) buffer1.getBuffer();
            input.rewind();

            for (int i=0; i<memory; i++) {
                input.put(i, 0);
            }

            try {
                kernel1.reset();
                // Both kernels take an int selector (1 and 2) and buffer1; kernel1 is rebound
                // below, so it must be reset here each round.
                kernel1.setIntArg(0, 1);
                kernel1.setArg(1, buffer1);
                kernel2.reset();
                kernel2.setIntArg(0, 2);
                kernel2.setArg(1, buffer1);
            } catch (Exception e) {
                Log.logs.error(STRINGS[40] + e.getMessage() + "\n" + Log.stackTraceOf(e));
                return -3;
            }

            context.transfer(buffer1, false);

            if (memory % context.alignment() != 0) {
                Log.logs.error(STRINGS[18]);
                context.cleanup();
                return -4;
            }

            try {
                // kernel1 then kernel2 run on buffer1, then kernel1 runs again on buffer2; the
                // blocking fetch of buffer1 ends the round.
                kernel1.enqueue(0, memory, 0);
                kernel2.enqueue(0, memory, 0);

                kernel1.reset();
                kernel1.setIntArg(0, 1);
                kernel1.setArg(1, buffer2);
                kernel1.enqueue(0, memory, 0);

                context.fetch(buffer1, true);
            } catch (Exception e1) {
                Log.logs.error(STRINGS[29] + e1.getMessage() + "\n" + Log.stackTraceOf(e1));
                return -3;
            }
        }

        // Failure returns: -1 for a build error, -4 for allocation or alignment, -3 for argument
        // or enqueue errors.
        context.freeBuffer(buffer2);
        context.freeBuffer(buffer1);

        context.releaseAll();
        return System.currentTimeMillis() - before;
    }

    /**
     * Runs two kernels that sum a buffer in work groups, prints the partial and total sums
     * and returns the elapsed time, or a negative value on failure.
     */
    public static long benchmarkReduction(String command) {
        final int length = 2048;

        final ClKernel kernel1 = context.getKernel(STRINGS[32]);
        final ClKernel kernel2 = context.getKernel(STRINGS[11]);

        CLCommandQueue queue;

        ClBufferView buffer1 = null;
        ClBufferView buffer2 = null;

        final int memory1 = context.roundWorkSize(kernel1, length);
        // The work-group size comes from the alignment in bytes divided by 4 bytes per int; an
        // alignment of 256 gives 64 work items.
        final int groupSize = context.alignment() / Integer.BYTES;
        // One output value per work group
        final int memory2 = memory1/groupSize;

        queue = context.queue();

        // Kernels are fetched before the build check; on the first call the program is built only
        // after they are requested.
        CLProgram program = context.getProgram();
        if (program == null) {
            context.reset();
            context.addInclude(STRINGS[47]);
            context.addSource(STRINGS[59]);
            context.addDefine(STRINGS[68], "");
            program = context.buildProgram(STRINGS[9]);

            if (program == null) {
                Log.logs.error(STRINGS[73]);
                return -2;
            }
        }

        final long before, time1;
        try {
            buffer1 = context.createBuffer(memory1, ClType.CL_INT, 1, new Mem[] {Mem.READ_WRITE});
            buffer2 = context.createBuffer(memory2, ClType.CL_INT, 1, new Mem[] {Mem.WRITE_ONLY});
        } catch (Exception e) {
            Log.logs.error(STRINGS[14] + e.getMessage() + "\n" + Log.stackTraceOf(e));

            context.releaseAll();
            return -4;
        }

        try {
            kernel1.reset();
            // kernel1 takes an int (1) and the shared buffer; kernel2 reads that buffer, writes
            // one value per group, and gets local scratch of one int per work item.
            kernel1.putInt(1).putBuffer(buffer1);

            kernel2.reset();
            kernel2.putBuffer(buffer1).putBuffer(buffer2).putLocal(groupSize * Integer.BYTES);
        } catch (Exception e) {
            Log.logs.error(STRINGS[62] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -3;
        }

        before = System.currentTimeMillis();

        try {
            context.transfer(buffer1, true);

            // Both launches use groupSize as the local size, so memory1 must be a multiple of it.
            kernel1.enqueue(0, memory1, groupSize);
            kernel2.enqueue(0, memory1, groupSize);
        } catch (Exception e) {
            Log.logs.error(STRINGS[37] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -4;
        }

        // Waiting on the queue makes the timing include kernel execution; the result fetch comes
        // after the timer stops.
        queue.finish();

        time1 = System.currentTimeMillis() - before;

        context.fetch(buffer2, true);

        int result = 0;
        final IntBuffer outputData = (IntBuffer) buffer2.getBuffer();
        outputData.rewind();

        // The partial sums are added on the host, and each one is printed before the total.
        for (int i=0; i<memory2; i++) {
            int easy = outputData.get(i);
            System.out.printf(STRINGS[56], easy);
            result += easy;
        }

        System.out.printf(STRINGS[74], result);
        context.releaseAll();

        System.out.println(STRINGS[49] + time1 + STRINGS[53]);

        return time1;
    }

    /**
     * Big-endian bytes of a float
     */
    public static byte[] floatToBytes(float d) {
        // Float.floatToIntBits gives the IEEE 754 bit pattern, and the shifts emit the most
        // significant byte first; 1.0f (0x3F800000) becomes 0x3F, 0x80, 0x00, 0x00.
        int bits = Float.floatToIntBits(d);
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (bits >> 24);
        bytes[1] = (byte) (bits >> 16);
        bytes[2] = (byte) (bits >> 8);
        bytes[3] = (byte) bits;
        return bytes;
    }
}
