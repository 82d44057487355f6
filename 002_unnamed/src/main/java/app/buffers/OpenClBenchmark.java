/*
 * Runs OpenCL benchmarks through a shared ClContext and prints a table of timings. main picks one
 * of four setups from a mode string. Each setup sets the column names, the quantity strings passed
 * to its run method and how many times each quantity is run. Each run method builds the context's
 * program when getProgram returns null, then creates buffers, binds kernel arguments, enqueues,
 * reads results back and releases or resets. It returns elapsed milliseconds, or a negative status
 * code on failure. Most text comes from the strings table, which the static initializer fills
 * before main runs.
 */
package app.buffers;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.function.Function;

import unnamed.FileUtils2;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.ImageFormat;

public class OpenClBenchmark {

    /**
     * Set once in main before any run method is called; every run method reads its program,
     * kernels, queue and buffers through this one context.
     */
    private static ClContext context;

    public static void main(String[] args) {
        // Logging is set up first so that a failed context creation below can be reported.
        Log.init(strings[37]);

        context = ClContext.create();
        // Without a device the method returns before any test runs or any table is printed.
        if (!context.isAvailable()) {
            Log.logger.error(strings[71]);
            return;
        }

        // These defaults describe an empty run: with zero quantities, none of the loops below does
        // any work.
        int iterationCountPerQuantity = 1;
        String[] testNames = new String[0];
        String[] quantities = new String[0];
        Function<String, Long> function = OpenClBenchmark::runUnsupported;
        String mode = strings[58];
        if (mode.equals(strings[74])) {
            iterationCountPerQuantity = 10;
            testNames = new String[]{strings[40], strings[64], strings[23]};
            quantities = new String[]{strings[19], strings[32], strings[65]};
            function = OpenClBenchmark::runIntKernel;
        } else if (mode.equals(strings[12])) {
            iterationCountPerQuantity = 5;
            testNames = new String[]{strings[72]};
            quantities = new String[]{strings[34]};
            function = OpenClBenchmark::runIterativeKernel;
        } else if (mode.equals(strings[4])) {
            iterationCountPerQuantity = 1;
            testNames = new String[]{strings[42], strings[16]};
            quantities = new String[]{strings[75], strings[48]};
            function = OpenClBenchmark::runReduction;
        } else if (mode.equals(strings[58])) {
            iterationCountPerQuantity = 1;
            testNames = new String[]{strings[17], strings[77]};
            quantities = new String[]{strings[61], strings[47]};
            function = OpenClBenchmark::renderImage;
        }

        // Rows are quantities and columns are iterations; slots skipped by the early break keep
        // Java's default 0 and still count in that row's average.
        long times[][] = new long[quantities.length][iterationCountPerQuantity];
        float averages[] = new float[quantities.length];

        // Quantities run from last to first, while printing goes first to last, so the printed
        // columns still line up with testNames.
        for (int testNumber = quantities.length - 1; testNumber >= 0; --testNumber) {
            for (int iteration = 0; iteration < iterationCountPerQuantity; ++iteration) {
                times[testNumber][iteration] = function.apply(quantities[testNumber]);
                // Zero or a negative status ends the remaining iterations of this quantity only;
                // the outer loop still runs the earlier quantities.
                if (times[testNumber][iteration] <= 0) {
                    break;
                }
            }
        }

        System.out.println("");
        for (int test = 0; test < testNames.length; ++test)
            System.out.print(testNames[test]);
        System.out.println("");

        // Each printed row is one iteration across all quantities, the transpose of how times is
        // stored.
        for (int i = 0; i < iterationCountPerQuantity; i++) {
            for (int test = 0; test < quantities.length; ++test)
                System.out.printf(strings[24], times[test][i]);
            System.out.println("");
        }

        for (int i = 0; i < quantities.length; ++i)
            System.out.print(strings[2]);
        System.out.println("");
        for (int i = 0; i < quantities.length; ++i) {
            averages[i] = average(times[i]);
            System.out.printf(strings[55], averages[i]);
        }
        System.out.println("");
        for (int i = 0; i < quantities.length; ++i) {
            // Percentages are relative to the first quantity's average: averages {40, 10} print
            // 100 and 25.
            System.out.printf(strings[21], 100f * averages[i] / averages[0]);
        }
        System.out.println("");

        context.shutdown();
        System.out.println(strings[3]);
    }

    /**
     * Sums in float so fractional milliseconds survive the division: {3, 4} gives 3.5; every setup
     * has at least one iteration, so the length is never zero here.
     */
    public static float average(long[] times) {
        float sum = 0;
        for (int i = 0; i < times.length; ++i) {
            sum += times[i];
        }
        return sum / times.length;
    }

    /**
     * Returns 0, which main treats as a failed run and stops iterating that quantity.
     */
    public static long runUnsupported(String quantity) {
        Log.logger.error(strings[78]);
        return 0;
    }

    /**
     * Times twenty launches of the kernel named by quantity over an input of ones, with output to
     * B. Returns the elapsed ms once the queue has finished. Returns -1 for argument or enqueue
     * errors, -2 for a failed build, -3 for a missing kernel and -4 for a size that does not split
     * into work groups.
     */
    public static long runIntKernel(String quantity) {
        final int threads = 7000, reps = 2_000;

        CLProgram program = context.getProgram();

        // 7000 × 2000 = 14,000,000 ints are requested before context.roundUp with 32; any slots
        // past that count keep the array's default 0.
        int intBufferLength = context.roundUp(32, threads * reps);

        long ts;

        if (program == null) {
            context.addSource(strings[70]);
            context.define(strings[7], "");
            // The source and the define must both be added before buildProgram; if the build fails
            // the context is shut down and -2 is returned.
            program = context.buildProgram(strings[5]);
            if (program == null) {
                context.shutdown();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(quantity);
        if (kernel == null) {
            context.shutdown();
            return -3;
        }

        // Initialize input to ones
        int[] input = new int[intBufferLength];

        // Index j + i × threads visits each slot from 0 to 13,999,999 exactly once.
        for (int i = 0; i < reps; ++i) {
            for (int j = 0; j < threads; ++j) {
                input[j + (i * threads)] = 0b01;
            }
        }

        // Initialize buffers
        ClBufferView A = null, B = null;
        try {
            A = context.createBuffer(intBufferLength, ClType.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            B = context.createBuffer(intBufferLength, ClType.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
            A.writeInts(input);

            // Arguments are cleared first so that the chained puts bind in order: two ints, then
            // A, then B, which must match the kernel's parameter order.
            kernel.resetArgs();

            kernel.putInt(threads).putInt(reps)
                    .putBuffer(A).putBuffer(B);
        } catch (Exception e) {
            Log.logger.error(strings[53] + e.getMessage() + "\n" + Log.getStackTrace(e));
            context.releaseBuffer(A);
            context.releaseBuffer(B);
            return -1;
        }

        // The blocking upload of A happens before the clock starts, so the transfer is not timed.
        context.writeBuffer(A, true);
        // The global size must split into whole work groups: a length of 1,000 with a maximum of
        // 256 leaves 232 over and returns -4.
        if (intBufferLength % context.getMaxWorkGroupSize() != 0) {
            Log.logger.error(strings[8]);
            context.shutdown();
            return -4;
        }

        // Run the kernel
        ts = System.currentTimeMillis();
        try {
            // All twenty launches are timed together; finish waits for them to complete, so the
            // interval covers execution and not just submission.
            for (int i = 0; i < 20; ++i) {
                kernel.enqueue(0, intBufferLength, 0);
            }
        } catch (Exception e) {
            Log.logger.error(strings[35] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -1;
        }
        context.finish();
        ts = System.currentTimeMillis() - ts;

        // The blocking read of B comes after ts is taken, so the download is not counted in the
        // result.
        context.readBuffer(B, true);

        System.out.println(strings[9] + ts + strings[66]);

        int[] expected = new int[threads * reps];
        context.reset();

        return ts;
    }

    /**
     * Builds the render program when none exists and loads an image. Uploads its pixels, a
     * parameter block and an identity matrix, then launches kernelName once over the per-pixel
     * work size. Each output float becomes one pixel colour in a PNG. Returns the ms around the
     * enqueue call, or a negative status.
     */
    public static long renderImage(String kernelName) {
        CLProgram program = context.getProgram();

        long ts;

        if (program == null) {
            context.define(strings[11], "");
            context.addSource(strings[46]);
            context.addSource(strings[10]);
            context.addSource(strings[60]);
            context.addSource(strings[57]);
            context.addSource(strings[1]);
            program = context.buildProgram(strings[68]);
            if (program == null) {
                context.shutdown();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(kernelName);
        if (kernel == null) {
            context.shutdown();
            return -3;
        }

        // The raster is cast to DataBufferInt when it is uploaded below; any other raster type
        // throws there, which is caught and returns -4.
        BufferedImage image = ImageUtil.read(ImageUtil.load(strings[25]));
        int width = image.getWidth();
        int height = image.getHeight();

        ClBufferView
                out,
                bufferedImage,
                params,
                transformMatrix,
                temp;

        // All per-pixel buffers use this work size, which may exceed width × height; only the
        // first width × height outputs are read back.
        int operations = context.workSizeFor(kernel, width * height);

        // The block holds paramsLength entries of mSize four-byte values each: two ints and four
        // floats.
        int paramsLength = 2;
        int mSize = 6;
        // A 4×4 identity matrix in row order, 16 floats.
        float[] matrix = {
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        try {
            out = context.allocFloatBuffer(operations, ClType.CL_FLOAT, 1, CLMemory.Mem.WRITE_ONLY);
            bufferedImage = context.createBuffer(operations, ClType.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            // 1 + 2 × 6 = 13 elements of four uchars, 52 bytes, which exactly holds the thirteen
            // 4-byte puts below: the count, then two entries of two ints and four floats.
            params = context.allocByteBuffer(1 + paramsLength * mSize, ClType.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            transformMatrix = context.allocFloatBuffer(matrix.length, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            temp = context.createStructBuffer(operations, 28, CLMemory.Mem.READ_WRITE);
            bufferedImage.writeInts(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
        } catch (Exception e) {
            Log.logger.error(strings[38] + e.getMessage() + "\n" + Log.getStackTrace(e));
            context.reset();
            return -4;
        }

        try {
            // The first rewind makes the puts start at offset 0; the last one returns the position
            // to the start before the block is uploaded.
            ByteBuffer paramsBuffer = (ByteBuffer) params.getBuffer();
            paramsBuffer.rewind();
            paramsBuffer.putInt(paramsLength);
            paramsBuffer.putInt(3408);
            paramsBuffer.putInt(4);
            paramsBuffer.putFloat(2);
            paramsBuffer.putFloat(0);
            paramsBuffer.putFloat(0);
            paramsBuffer.putFloat(1.5f);
            paramsBuffer.putInt(3408);
            paramsBuffer.putInt(4);
            paramsBuffer.putFloat(0);
            paramsBuffer.putFloat(0);
            paramsBuffer.putFloat(.5f);
            paramsBuffer.putFloat(.4999f);
            paramsBuffer.rewind();
        } catch (Exception e) {
            Log.logger.error(strings[49] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -1;
        }

        try {
            transformMatrix.writeFloats(matrix);

            kernel.resetArgs();

            // Five buffers, then width and height, bound in this order after resetArgs.
            kernel.putBuffer(out).putBuffer(bufferedImage)
                    .putBuffer(params).putBuffer(temp).putBuffer(transformMatrix)
                    .putInt(width).putInt(height);
        } catch (Exception e) {
            Log.logger.error(strings[67] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -1;
        }

        context.writeBuffer(bufferedImage, false);
        context.writeBuffer(transformMatrix, false);
        context.writeBuffer(params, false);

        // passes only changes the output file name; the kernel is enqueued once either way.
        int passes = kernelName.equals(strings[6]) ? 2 : 1;
        ts = System.currentTimeMillis();
        try {
            kernel.enqueue(0, operations, 0);
        } catch (Exception e) {
            Log.logger.error(strings[43] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -1;
        }
        ts = System.currentTimeMillis() - ts;

        System.out.println(strings[63] + (ts) + strings[52]);

        context.readBuffer(out, true);

        BufferedImage completed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        FloatBuffer outData = (FloatBuffer) out.getBuffer();

        // Output index i maps to a pixel in row order: with width 640, i = 1300 gives y 2 and x
        // 20.
        for (int i = 0, x, y; i < width * height; ++i) {
            float depth = outData.get(i);
            y = i / width;
            x = i % width;
            // Order matters: the zero test catches both +0 and −0, and the infinities are tested
            // before the sign tests, which would otherwise colour +∞ green and −∞ yellow. NaN
            // fails every comparison and so reaches the isNaN test.
            if (depth == 0) {
                completed.setRGB(x, y, Color.BLACK.getRGB());
            } else if (depth == Float.POSITIVE_INFINITY) {
                completed.setRGB(x, y, Color.CYAN.getRGB());
            } else if (depth == Float.NEGATIVE_INFINITY) {
                completed.setRGB(x, y, Color.RED.getRGB());
            } else if (depth > 0) {
                completed.setRGB(x, y, Color.GREEN.getRGB());
            } else if (depth < 0) {
                completed.setRGB(x, y, Color.YELLOW.getRGB());
            } else if (Float.isNaN(depth)) {
                completed.setRGB(x, y, Color.GRAY.getRGB());
            } else {
                completed.setRGB(x, y, Color.WHITE.getRGB());
            }
        }

        // All five buffers are released before the image is written, once their data has been
        // read.
        context.releaseBuffer(out);
        context.releaseBuffer(bufferedImage);
        context.releaseBuffer(params);
        context.releaseBuffer(transformMatrix);
        context.releaseBuffer(temp);

        // Written under the path from entry 69, named from entry 39 followed by passes and the PNG
        // extension.
        ImageUtil.write(completed, FileUtils2.path(strings[69], new String[0]).resolve(strings[39] + passes + ImageFormat.PNG.extension()), ImageFormat.PNG);

        return ts;
    }

    /**
     * Runs four repetitions of one sequence. Each zeroes A on the host and uploads it, runs kernel
     * with 1 on A, then kernel2 with 2 on A, then kernel again with 1 on B, and reads A back.
     * Returns the total ms for the whole loop, or a negative status.
     */
    public static long runIterativeKernel(String quantity) {
        // 1 << 24 = 16,777,216 work items are requested.
        int[] operations = {1 << 24,};

        ClKernel kernel = context.getKernel(strings[33]);
        ClKernel kernel2 = context.getKernel(strings[0]);
        context.getKernel(strings[30]);

        int workSize = context.workSizeFor(kernel, operations[0]);

        long ts;
        CLProgram program = context.getProgram();
        if (program == null) {
            context.clearSources();
            context.addInclude(strings[29]);
            context.addSource(strings[15]);
            context.define(strings[31], "");
            program = context.buildProgram(strings[51]);
            if (program == null) {
                Log.logger.error(strings[73]);
                return -1;
            }
        }

        // The clock starts before the buffers are allocated, so the total includes allocation,
        // host zeroing and all four upload, run and read cycles.
        ts = System.currentTimeMillis();
        final int repetitions = 4;
        ClBufferView A, B;

        try {
            A = context.createBuffer(workSize, ClType.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            B = context.createBuffer(workSize, ClType.CL_INT, 1, CLMemory.Mem.READ_WRITE);
        } catch (Exception e) {
            Log.logger.error(strings[44] + e.getMessage() + "\n" + Log.getStackTrace(e));
            context.reset();
            return -4;
        }

        for (int repetition = 0; repetition < repetitions; ++repetition) {
            System.out.printf(strings[50], repetition);

            IntBuffer data = (IntBuffer) A.getBuffer();
            data.rewind();

            // Zero the input buffer
            for (int i = 0; i < workSize; ++i) {
                // Absolute puts write by index, so the rewind does not affect them; every
                // repetition uploads a fully zeroed A.
                data.put(i, 0);
            }

            try {
                kernel.resetArgs();
                // Argument 0 is the int and argument 1 the buffer; the two kernels share A and
                // differ only in the int they receive.
                kernel.setIntArg(0, 1);
                kernel.setBufferArg(1, A);

                kernel2.resetArgs();
                kernel2.setIntArg(0, 2);
                kernel2.setBufferArg(1, A);
            } catch (Exception e) {
                Log.logger.error(strings[20] + e.getMessage() + "\n" + Log.getStackTrace(e));
                return -3;
            }

            context.writeBuffer(A, false);
            // If workSizeFor returns 16,777,216, a maximum of 256 splits it into 65,536 groups
            // with no remainder; any remainder shuts the context down and returns -4.
            if (workSize % context.getMaxWorkGroupSize() != 0) {
                Log.logger.error(strings[18]);
                context.shutdown();
                return -4;
            }

            try {
                kernel.enqueue(0, workSize, 0);
                kernel2.enqueue(0, workSize, 0);

                // Run the first kernel again on the second buffer
                kernel.resetArgs();
                kernel.setIntArg(0, 1);
                kernel.setBufferArg(1, B);
                kernel.enqueue(0, workSize, 0);

                context.readBuffer(A, true);
            } catch (Exception e) {
                Log.logger.error(strings[26] + e.getMessage() + "\n" + Log.getStackTrace(e));
                return -3;
            }
        }

        context.releaseBuffer(B);
        context.releaseBuffer(A);
        context.reset();

        ts = System.currentTimeMillis() - ts;
        return ts;
    }

    /**
     * Sums in two stages. summation runs with 1 on A, then final_summation reduces A one work
     * group at a time into B, using local scratch of localWorkSize. The host then adds B's
     * per-group values. Returns the ms for the upload and both launches, or a negative status.
     */
    public static long runReduction(String kernelName) {
        // 1 << 11 = 2,048 work items are requested.
        int[] operations = {1 << 11,};

        ClKernel summation = context.getKernel(strings[54]);
        ClKernel final_summation = context.getKernel(strings[13]);

        int workSize = context.workSizeFor(summation, operations[0]);
        // With a maximum of 256 the local size is 64; a work size of 2,048 then gives 32 groups,
        // so B holds 32 partial values.
        int localWorkSize = context.getMaxWorkGroupSize() / 4;
        // Integer division drops any remainder, so B has one slot per full group only.
        int workGroupCount = workSize / localWorkSize;

        long ts;
        CLCommandQueue queue = context.getQueue();
        CLProgram program = context.getProgram();
        if (program == null) {
            context.clearSources();
            context.addInclude(strings[45]);
            context.addSource(strings[62]);
            context.define(strings[27], "");
            program = context.buildProgram(strings[36]);
            if (program == null) {
                Log.logger.error(strings[28]);
                return -2;
            }
        }

        ClBufferView A, B;

        try {
            A = context.createBuffer(workSize, ClType.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            B = context.createBuffer(workGroupCount, ClType.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
        } catch (Exception e) {
            Log.logger.error(strings[59] + e.getMessage() + "\n" + Log.getStackTrace(e));
            context.reset();
            return -4;
        }

        try {
            summation.resetArgs();
            summation.putInt(1).putBuffer(A);

            final_summation.resetArgs();
            final_summation.putBuffer(A).putBuffer(B).putLocal(localWorkSize);
        } catch (Exception e) {
            Log.logger.error(strings[56] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -3;
        }

        ts = System.currentTimeMillis();
        try {
            // Unlike runIntKernel, the blocking upload of A falls inside the timed interval here.
            context.writeBuffer(A, true);
            summation.enqueue(0, workSize, localWorkSize);
            final_summation.enqueue(0, workSize, localWorkSize);
        } catch (Exception e) {
            Log.logger.error(strings[22] + e.getMessage() + "\n" + Log.getStackTrace(e));
            return -4;
        }

        // finish on the shared queue waits for both launches before the end time is taken.
        queue.finish();
        ts = System.currentTimeMillis() - ts;

        context.readBuffer(B, true);

        int result = 0;
        IntBuffer data = (IntBuffer) B.getBuffer();
        data.rewind();
        // Only workGroupCount entries are read, each printed and then added into an int total.
        for (int i = 0, val; i < workGroupCount; ++i) {
            val = data.get(i);
            System.out.printf(strings[14], val);
            result += val;
        }

        System.out.printf(strings[41], result);

        context.reset();

        System.out.println(strings[76] + ts + strings[52]);

        return ts;
    }

    /**
     * Returns the IEEE bit pattern in big-endian order: 1.0f has bits 0x3F800000 and gives {0x3F,
     * 0x80, 0, 0}; each byte cast keeps the low 8 bits of its shift.
     */
    public static byte[] floatToBytes(float value) {
        int bits = Float.floatToIntBits(value);
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (bits >> 24);
        bytes[1] = (byte) (bits >> 16);
        bytes[2] = (byte) (bits >> 8);
        bytes[3] = (byte) (bits);
        return bytes;
    }

    /**
     * Holds 79 entries built once by the static initializer, which runs when the class is
     * initialized, before main.
     */
    private static final String[] strings;

    // Splits the encoded tables into length-prefixed chunks and decodes each one
    static {
        // The two inputs together must yield exactly 79 chunks; one more would overrun the array.
        String[] blobs = new String[79];
        int blobIndex = 0;
        String input = "";
        int offset = "".length();
        // The first chunk length comes from this char's code, 9 for '\t'; the second pass starts
        // with '\n', 10, and key 78 in place of 87.
        char _stringChunk = '\t';
        int index = -1;
        int key = 87;
        boolean lastInput = false;
        while (true) {
            // index starts at -1 so the first increment lands on 0; later increments step past the
            // length character that ends the previous chunk.
            index++;
            String subBlob = input.substring(index, index + _stringChunk);
            blobs[blobIndex++] = decode(subBlob, key);

            // The character after a chunk holds the length of the next one
            index += _stringChunk;
            // Example: a 9-char chunk at 0 to 8 leaves index at 9; if 9 is inside the input, that
            // char gives the next length and the next chunk starts at 10.
            if (index < offset) {
                _stringChunk = input.charAt(index);
                continue;
            }
            // The flag marks the second pass: when the first input runs out, the state is reset
            // for the second, and the loop ends when the second runs out.
            if (lastInput) {
                break;
            }
            input = "";
            offset = "".length();
            _stringChunk = '\n';
            index = -1;
            key = 78;
            lastInput = true;
        }
        strings = blobs;
    }

    /**
     * XORs each char with key ^ one of seven constants chosen by position mod 7; with key 87,
     * position 0 uses 87 ^ 127 = 40. intern then returns the shared instance for equal text.
     */
    private static String decode(String str, int key) {
        char[] charBuff = str.toCharArray();
        int i = 0;
        do {
            int xorr;
            switch (i % 7) {
                case 0:
                    xorr = 127;
                    break;
                case 1:
                    xorr = 85;
                    break;
                case 2:
                    xorr = 9;
                    break;
                case 3:
                    xorr = 107;
                    break;
                case 4:
                    xorr = 44;
                    break;
                case 5:
                    xorr = 37;
                    break;
                default:
                    xorr = 6;
                    break;
            }
            charBuff[i] = (char) (charBuff[i] ^ (key ^ xorr));
            i++;
        } while (i < charBuff.length);

        return new String(charBuff).intern();
    }
}
