/*
 * Builds a report package from a text template that is loaded through the image cache.
 * Placeholders are filled with respondent and survey details, and up to three images are copied
 * into a working directory with their file names substituted in. The constructor resolves a base
 * directory and a working directory from the context's data directory, then initFields captures
 * image paths and respondent details once. exportReport then drives three insertImage calls
 * (signature, photo, chart) on the same string, reporting progress and problems through an
 * ImportResult. It writes the finished text under the base directory and refreshes the site panel
 * when one exists.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.graphics.Location;
import app.graphics.ManagedCache;
import app.graphics.SourceKind;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class ReportExporter
{
    /**
     * Assigned in the static block below from a text table entry plus the FileExporter2 format
     * extension; exportReport reads the template from this path.
     */
    public static final String packagePath;
    public static final String outputFileName;
    /**
     * Each instance copies its toString into surveyName when constructed.
     */
    public static final LocalizedString template;
    /** Extension of the plain text reports (details saved from a dialog). */
    public static final FileExtension lengthFormat = new FileExtension("txt");

    /** Extension of the package descriptors (project.myp, site.myp). */
    public static final FileExtension angleFormat = new FileExtension("myp");

    /** Extension of the model data file written into a report or backup package (the MSZ model format). */
    public static final FileExtension coordinateFormat = new FileExtension(FileFormat.MSZ.getExtension());

    /** Extension of the attribute file that goes with a plant model file of the same name. */
    public static final FileExtension loadFormat = new FileExtension(FileFormat.ATT.getExtension());

    /** Extension of a report or backup package whose file name has none: the zip archive it is. */
    public static final FileExtension percentFormat = new FileExtension("zip");

    // Extensions of the model formats the CAD exchange plugin reads, in the order it registers them:
    // STEP, IFC, STL, VRML, Collada, Parasolid, SolidWorks, FBX, DXF.
    public static final ExtensionKey voltageFormat = new ExtensionKey("step");
    public static final ExtensionKey currentFormat = new ExtensionKey("stp");
    public static final ExtensionKey resistanceFormat = new ExtensionKey("ifc");
    public static final ExtensionKey conductanceFormat = new ExtensionKey("stl");
    public static final ExtensionKey magneticFormat = new ExtensionKey("wrl");
    public static final ExtensionKey radianFormat = new ExtensionKey("dae");
    public static final ExtensionKey gradeFormat = new ExtensionKey("x_t");
    public static final ExtensionKey velocityFormat = new ExtensionKey("x_b");
    public static final ExtensionKey accelerationFormat = new ExtensionKey("sldprt");
    public static final ExtensionKey flowFormat = new ExtensionKey("sldasm");
    public static final ExtensionKey pitchFormat = new ExtensionKey("fbx");
    public static final ExtensionKey rateFormat = new ExtensionKey("dxf");
    /**
     * Relative names taken from the text table; the matching *Path methods resolve them against
     * workDir.
     */
    public Path photoFileName;
    public Path signatureFileName;
    public Path chartFileName;
    public String surveyName;
    /**
     * Resolved once in initFields, so later changes to the *FileName fields or workDir do not
     * update these.
     */
    public Path photoFile;
    public Path signatureFile;
    public Path chartFile;


    /**
     * Needs workDir to be set first; by Path.resolve rules an absolute chartFileName is returned
     * unchanged rather than placed under workDir.
     */
    public Path chartPath()
    {
        Path fileName = workDir.resolve(chartFileName);

        return fileName;
    }
    public Path signaturePath()
    {
        Path fileName = workDir.resolve(signatureFileName);

        return fileName;
    }
    public Path photoPath()
    {
        Path fileName = workDir.resolve(photoFileName);

        return fileName;
    }

    /** The items of a report line, one after the other, separated by commas. */
    public static String formatList(java.util.Collection<?> items) {
        // A null collection gives an empty string, while null elements appear as "null" through
        // String.valueOf; for example [1, 2] gives "1, 2".
        if (items == null) {
            return "";
        }
        java.util.StringJoiner joiner = new java.util.StringJoiner(", ");
        for (Object item : items) {
            joiner.add(String.valueOf(item));
        }
        return joiner.toString();
    }

    /** A length in metres, scaled by the transform's scale when one is given, with three decimals. */
    public static String formatLength(float length, geometry.Matrix4dExt transform) {
        // Without a transform the scale is 1; a length of 2 with scale 1.5 gives "3.000 m", and
        // Locale.US keeps the decimal point whatever the default locale is.
        double scale = transform != null ? transform.getScale() : 1.0;
        return String.format(java.util.Locale.US, "%.3f m", length * scale);
    }

    /** An angle given in radians, in degrees with two decimals. */
    public static String formatAngle(float radians) {
        // For example, π/2 radians gives "90.00°".
        return String.format(java.util.Locale.US, "%.2f\u00b0", Math.toDegrees(radians));
    }

    /** Puts the value under the key into the report map, with three decimals. */
    public static void putFormatted(PropertyKey key, double value, java.util.Map<PropertyKey, String> map) {
        // Map.put replaces any earlier value stored under the same key.
        map.put(key, String.format(java.util.Locale.US, "%.3f", value));
    }

    /**
     * The file names must be set before initFields, because the *Path methods resolve them against
     * workDir.
     */
    public ReportExporter(@NonNull Geometry2 gam) {
        photoFileName = Paths.get(textTable[17]);
        signatureFileName = Paths.get(textTable[15]);
        chartFileName = Paths.get(textTable[2]);

        // A null context throws here, before any directory is resolved.
        context = Objects.requireNonNull(gam);
        baseDir = context.getDataDirectory().resolve(textTable[21]);
        workDir = baseDir.resolve(textTable[10]);

        initFields();
    }

    private void initFields()
    {
        surveyName = ReportExporter.template.toString();

        photoFile = photoPath();
        signatureFile = signaturePath();
        chartFile = chartPath();

        // exportReport calls isEmpty on both values, so they are expected to be non-null.
        respondentName = context.getRespondentName();
        respondentCode = context.getRespondentCode();
    }

    private Path baseDir;
    private Path workDir;
    @NonNull
    protected final Geometry2 context;
    public String respondentName;
    public String respondentCode;

    /**
     * Returns false, without writing, when the template text is missing or the destination cannot
     * be opened; warnings about missing details or images do not stop the export.
     */
    protected boolean exportReport()
    {
        ImportResult exporter = ReporterFactory.create(textTable[16] + context.getTitle());
        Path path = Paths.get(packagePath);
        Location loc = Location.of(SourceKind.APP_PACKAGE, path);
        // The template is read as text through the shared image cache, keyed by an app-package
        // location.
        String source = ManagedCache.imageCache.lookup(loc).getText();

        if(source == null) {
            Log.Logs.error(textTable[14] + path);
            return false;
        }

        // The signature goes in first as index 0; each later step works on the string returned by
        // the step before.
        String result = insertImage(exporter, source, signatureFile, 0,
                new Dimension(0, 70));
        // String.replace replaces every occurrence, so a placeholder repeated in the template is
        // filled everywhere.
        result = result.replace(textTable[8],  respondentName + textTable[12] + respondentCode);

        if(respondentName.isEmpty() || respondentCode.isEmpty()) {
            exporter.warn(textTable[0]);
        }

        String questionDate = Colors.formatDate(context.getValue(ColumnKey.DATE_SURVEY));
        if(surveyName.isEmpty() || questionDate.isEmpty()) {
            exporter.warn(textTable[3]);
        }

        result = result.replace(textTable[6],  surveyName + textTable[18] + questionDate);
        result = insertImage(exporter, result, photoFile, 3, new Dimension(0, 70));
        result = insertImage(exporter, result, chartFile, 4, new Dimension(1200, 0));

        if(result.contains("") || result.contains("")) {
            exporter.abort(textTable[20]);
            return false;
        }

        // The report is written to baseDir, one level above the workDir that receives the copied
        // images.
        Path destFile = baseDir.resolve(outputFileName);
        // Try-with-resources closes the stream even when print fails; FileNotFoundException arises
        // when the file cannot be created, for example because its directory is missing.
        try(PrintStream ps = new PrintStream(new FileOutputStream(destFile.toFile()));) {
            ps.print(result);
        } catch(FileNotFoundException ex) {
            Log.Logs.error(Log.toText(ex));
            exporter.error(textTable[19] + destFile);

            return false;
        }

        // Progress is set to 100 before finish, and the site panel is refreshed only after a
        // successful write.
        exporter.accept(100f, null);
        exporter.finish();

        notifyCompletion();

        return true;
    }

    private void notifyCompletion()
    {
        // getInstance may give null, for example when no application window exists, so the refresh
        // is skipped.
        AppContext3 topIo = AppContext3.getInstance();

        if (topIo != null) {
            topIo.getSitePanel().refresh();
        }
    }

    /**
     * Only a Path source changes the text; any other object returns result as it came. An existing
     * image is read, resized when dim is given, and written under its own file name into workDir.
     * The placeholder for idx is then replaced with that name. For idx 4 the width and height
     * placeholders are also filled: with the image's size, or with 70 by 70 when the file is
     * missing.
     */
    public String insertImage(ImportResult exporter, String result, Object src, int idx, @Nullable2 Dimension dim)
    {
        if(src instanceof Path) {
            Path path = (Path) src;
            File file = path.toFile();
            String target = file.getName();
            Dimension size;

            if(file.exists()) {
                BufferedImage image = ColorConverter.read(file);
                if(dim != null) {
                    image = ColorConverter.resize(image, dim);
                }
                File copied = workDir.resolve(target).toFile();
                ColorConverter.write(image, copied);
                String details = String.format(textTable[11], file, copied.toString());
                exporter.info(details);

                size = new Dimension(image.getWidth(), image.getHeight());
            } else {
                exporter.warn(textTable[9] + file);
                size = new Dimension(70, 70);
            }

            // The placeholder pattern is formatted with idx, so each index selects its own
            // placeholder.
            result = result.replace(String.format(textTable[1], idx), target);
            if(idx == 4) {
                result = result.replace(textTable[13], Integer.toString(size.width))
                        .replace(textTable[7], Integer.toString(size.height));
            }
        }

        return result;
    }

    // Builds the text table from two encoded blocks of length-prefixed chunks
    static
    {
        // Each block is a run of chunks: the first chunk's length is given, and every later chunk
        // is preceded by one char whose code point is that chunk's length. The loop starts at -1
        // so that the increment skips that length char before each substring. The two blocks fill
        // consecutive slots of the 23-entry table.
        final String[] readBuffer = new String[23];
        int count = 0;

        String blocks = "";
        int length = blocks.length();
        int chunkLength = 39;
        int i = -1;
        while(true) {
            i++;
            readBuffer[count++] = decode(blocks.substring(i, i + chunkLength), 45);
            i += chunkLength;
            if(i >= length) {
                break;
            }
            chunkLength = blocks.charAt(i);
        }

        blocks = "";
        length = blocks.length();
        chunkLength = 9;
        i = -1;
        while(true) {
            i++;
            readBuffer[count++] = decode(blocks.substring(i, i + chunkLength), 113);
            i += chunkLength;
            if(i >= length) {
                break;
            }
            chunkLength = blocks.charAt(i);
        }

        // packagePath, outputFileName and template are static finals, so they can only be assigned
        // here, once the table is filled.
        textTable = readBuffer;
        packagePath = readBuffer[4] + FileExporter2.FILE_FORMAT.getExtension();
        outputFileName = readBuffer[22] + FileExporter2.FILE_FORMAT.getExtension();
        template = new LocalizedString(readBuffer[5]);
    }

    /**
     * XORs each char with seed ^ key, where key cycles through seven values by position, so
     * positions 1 and 8 share a key. Because XOR undoes itself, decoding the output again with the
     * same seed restores the input. The result is interned.
     */
    private static String decode(String chunk, int seed)
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int key;
            switch(i % 7) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 34;
                    break;
                case 4:
                    key = 94;
                    break;
                case 5:
                    key = 9;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (seed ^ key));
            i++;
        } while(i < chars.length);

        return new String(chars).intern();
    }

    /**
     * Filled by the static block; entries are read by fixed index throughout the class.
     */
    private static final String[] textTable;
}
