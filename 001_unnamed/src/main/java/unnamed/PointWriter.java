package unnamed;

import geometry.Axis;
import geometry.Normal;
import geometry.Point3dExt;

import annotations.NonNull;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javafx.util.Pair;

/**
 * Writes points with their colors to the output file as they are added, or keeps them in memory
 * when no output file is open. For the PTS format, {@link #close()} writes the final file with
 * the point count as its first line.
 *
 */
public class PointWriter {

    private List<PositionedColor> points;
    private Path outputPath, tempPath;
    private BufferedWriter writer;
    private FileFormat2 format;
    private long count;

    private double scale, jitterRange;
    private Random random;

    private Predicate<PositionedColor> filter;

    private boolean encoded = false;

    private List<Pair<Axis, Double>> colorStops;

    /**
     * @return the points
     */
    public List<PositionedColor> getPoints() {
        return this.points;
    }

    /**
     * @return the outputPath
     */
    public Path getOutputPath() {
        return this.outputPath;
    }

    /**
     * @return the scale
     */
    public double getScale() {
        return this.scale;
    }

    /**
     * @return the jitterRange
     */
    public double getJitterRange() {
        return this.jitterRange;
    }

    /**
     * @return the random
     */
    public Random getRandom() {
        return this.random;
    }

    /**
     * Assigns a filter for what kind of points should be written.
     *
     * @param predicate
     * The predicate that will filter out point.
     */
    public void setFilter(final Predicate<PositionedColor> predicate) {
        this.filter = predicate;
    }

    /**
     * @return the encoded
     */
    public boolean isEncoded() {
        return encoded;
    }

    /**
     *
     * @param outputScale
     * The output scale.
     * @param rangeJitter
     * The output jitter.
     * @param encode
     * Whether colors are encoded.
     * @param randomizer
     * The output randomizer.
     */
    public PointWriter(final double outputScale, final double rangeJitter,
                       final boolean encode, final Random randomizer) {
        this.scale = outputScale;
        this.jitterRange = Math.abs(rangeJitter);
        this.random = randomizer;
        this.encoded = encode;
        this.colorStops = new ArrayList<>();
        final Normal n = new Normal(-0.707f, -0.707f, -0.707f);
        n.normalize();
        this.colorStops.add(new Pair(n, new Double(1.0)));
    }

    /**
     * Constructs a new PointWriter.
     *
     * @param out
     * The output path.
     * @param emulate
     * The format to emulate
     * @param outputScale
     * The output scale.
     * @param rangeJitter
     * The output jitter.
     * @param encode
     * Whether colors are encoded.
     * @param randomizer
     * The output randomizer.
     */
    public PointWriter(final Path out, final FileFormat2 emulate,
                       final double outputScale, final double rangeJitter, final boolean encode,
                       final Random randomizer) {
        this(outputScale, rangeJitter, encode, randomizer);
        this.outputPath = out;
        try {
            this.format = emulate;
            switch (this.format) {
                case PTS:
                    this.tempPath =
                            out.getParent().resolve(
                                    out.getFileName().toString() + stringTable[3]);
                    break;

                case XYZ:
                    break;

                default:
                    Log.Logs.error(stringTable[5]
                            + (emulate == null ? stringTable[1] : emulate.toString()));
                    break;
            }
            Path p = null;
            if (this.tempPath != null) {
                p = this.tempPath;
            } else {
                p = this.outputPath;
            }
            this.writer = new BufferedWriter(new FileWriter(p.toFile()));
        } catch (final IOException ioe) {
            Log.Logs.error(stringTable[6]);
            Log.Logs.error(Log.stackTraceOf(ioe));
        }
    }

    /**
     * Closes the PointWriter, performing any clean-up as necessary.
     */
    public void close() {
        if (this.writer == null) {
            return;
        }
        try {
            this.writer.flush();
            this.writer.close();
        } catch (final IOException ioe) {
            Log.Logs.error(stringTable[2]);
            Log.Logs.error(Log.stackTraceOf(ioe));
        }
        if (this.format == FileFormat2.PTS) {
            try {
                final File temp = this.tempPath.toFile();
                final FileInputStream fis = new FileInputStream(temp);
                final BufferedReader reader =
                        new BufferedReader(new InputStreamReader(fis));
                String line = "";
                final FileOutputStream out = new FileOutputStream(this.outputPath.toFile());
                final PrintWriter pout = new PrintWriter(out);
                pout.println(this.count);
                while (true) {
                    line = reader.readLine();
                    if (line != null) {
                        pout.println(line);
                    } else {
                        break;
                    }
                }
                pout.flush();
                pout.close();
                reader.close();
                temp.delete();
            } catch (final Exception ioe) {
                Log.Logs.error(stringTable[0]);
                Log.Logs.error(Log.stackTraceOf(ioe));
            }
        }
    }

    /**
     * Jitters a value by the defined range of jitter.
     *
     * @param value
     * The value to jitter.
     * @return The jittered value.
     */
    public double jitter(final double value) {
        if (this.random == null || this.jitterRange < Tolerances.EPSILON) {
            return (value);
        }
        final double l = value - 0.5 * this.jitterRange;
        final double u = value + 0.5 * this.jitterRange;
        return (this.random.nextDouble(l, u));
    }

    /**
     * A convenience method for jittering a point. If a point must be jittered in multiple places,
     * its jittered result should be assigned to a variable so that it can be reused for consistency
     * across different outputs.
     *
     * @param p
     * The point to jitter
     * @return The jittered point.
     */
    public Point3dExt jitterPoint(final Point3dExt p) {
        if (this.random == null) {

            return (p);
        }
        return (new Point3dExt(this.jitter(p.x), this.jitter(p.y), this.jitter(p.z)));
    }

    /**
     * Adds a point to the output stream, if possible.
     *
     * @param p
     * The point (with its color) to add.
     */
    public void add(@NonNull final PositionedColor p) {
        if (this.filter != null) {
            if (!this.filter.test(p)) {
                return;
            }
        }
        final Color c =
                ColorUtil.shade(p.getArgb(), p.getBounds(), this.colorStops);
        final MutableColoredVertex mp = new MutableColoredVertex(p);
        int arg = c.getRGB();
        if (this.encoded) {
            arg = ColorConverter.encode(arg);
        }
        mp.setMode(arg);
        if (this.writer != null) {
            try {
                PointSerializer.write(this.writer, mp, this.isEncoded());
            } catch (final IOException ioe) {
                Log.Logs.error(stringTable[4]);
                Log.Logs.error(Log.stackTraceOf(ioe));
                return;
            }
            this.count++;
            return;
        }
        if (this.points == null) {
            this.points = new ArrayList<PositionedColor>();
        }
        this.points.add(mp);
        this.count++;
    }

    private static final String[] stringTable;

    // Decodes the message table from its encoded form.
    static {
        final String[] dataEntries = new String[7];
        int entryIndex = 0;
        String source = "";
        int sourceLength = source.length();
        int blockLength = 18;
        int sourceCursor = -1;
        int maskBase = 8;
        boolean lastSource = false;
        while (true) {
            sourceCursor++;
            final char[] charBuffer =
                    source.substring(sourceCursor, sourceCursor + blockLength).toCharArray();
            int decodeIdx = 0;
            do {
                int decodeMask;
                switch (decodeIdx % 7) {
                    case 0:
                        decodeMask = 76;
                        break;
                    case 1:
                        decodeMask = 7;
                        break;
                    case 2:
                        decodeMask = 43;
                        break;
                    case 3:
                        decodeMask = 73;
                        break;
                    case 4:
                        decodeMask = 45;
                        break;
                    case 5:
                        decodeMask = 99;
                        break;
                    default:
                        decodeMask = 121;
                        break;
                }
                charBuffer[decodeIdx] = (char) (charBuffer[decodeIdx] ^ (maskBase ^ decodeMask));
                decodeIdx++;
            } while (decodeIdx < charBuffer.length);
            dataEntries[entryIndex++] = new String(charBuffer).intern();
            if ((sourceCursor += blockLength) < sourceLength) {
                blockLength = source.charAt(sourceCursor);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = source.length();
            blockLength = 31;
            sourceCursor = -1;
            maskBase = 39;
            lastSource = true;
        }
        stringTable = dataEntries;
    }

}
