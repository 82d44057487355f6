/*
 * Writes a model out as files: a flat XML outline, a text report of entities with colour indexes
 * and origins, a layer report with a tab-separated list of surface segments beside it, per-group
 * colour and metadata tables, and property exports through MetadataText. Reports are built as
 * lists of lines by recursive walks over FileNode trees, where a node's entities come before its
 * child nodes, then joined with line feeds and written in one go. Points and lengths go through
 * formatPoint and formatScaledBy, which multiply model values by 1000, and the latter also by the
 * export transform's scale. Every label, pattern and most file extensions come from the STRINGS
 * table that the static initializer fills, so each index used here must be one that table holds.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jogamp.vecmath.Tuple3f;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;

public class FileExporter2 {

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_TEXT = "";
    /** Extension of the saved log files. */
    public static final FileExtension LOG_FILE = new FileExtension("log");
    /** Extension of the report template and of the written reports: HTML pages that name their images. */
    public static final FileExtension FILE_FORMAT = new FileExtension("html");

    /** Extension of the model data file a backup package holds (the MSZ model format). */
    public static final FileExtension DEFAULT_FORMAT = new FileExtension(FileFormat.MSZ.getExtension());

    /** Extension of a backup package whose file name has none: the zip archive it is. */
    public static final FileExtension DEFAULT_EXTENSION = new FileExtension("zip");

    /**
     * Fraction digits that formatAndPut and putFormatted pass to formatValue. Only non-integral
     * numbers and quantities use them.
     */
    private static final int DECIMAL_PLACES = 5;
    /**
     * Locale for those same calls. The static initializer sets it to French, while points and
     * lengths are written with Locale.US instead.
     */
    private static final Locale FORMAT_LOCALE;
    /**
     * Ends the header lines of the colour and metadata tables. The reports join their lines with a
     * literal "\n".
     */
    public static final String NEWLINE = "\n";
    public static final String ENCODING_NAME;
    public static final String COMMENT_PREFIX;
    /**
     * The platform's separator, set in the static initializer. The writers in this class join
     * lines with "\n" and do not use it.
     */
    public static final String LINE_SEPARATOR;
    public static final String TAB = "\t";
    public static final String SECTION_TITLE;
    public static final String HEADER_PREFIX;
    public static final String DEFAULT_NAME;
    public static final String UNIT_SUFFIX;

    public static final LocalizedString LENGTH_UNIT;
    public static final LocalizedString AREA_UNIT;
    public static final LocalizedString VOLUME_UNIT;
    public static final LocalizedString ANGLE_UNIT;
    public static final LocalizedString MASS_UNIT;
    public static final LocalizedString TIME_UNIT;
    public static final LocalizedString SPEED_UNIT;
    public static final LocalizedString FORCE_UNIT;
    public static final LocalizedString ENERGY_UNIT;
    public static final LocalizedString PRESSURE_UNIT;
    public static final LocalizedString DENSITY_UNIT;
    public static final LocalizedString ACCELERATION_UNIT;
    public static final LocalizedString TEMPERATURE_UNIT;
    public static final LocalizedString FREQUENCY_UNIT;
    public static final LocalizedString POWER_UNIT;
    public static final LocalizedString RESISTANCE_UNIT;
    public static final LocalizedString CURRENT_UNIT;

    public static final String DATE_FORMAT;
    public static final FileExtension FILE_FORMAT_G;

    /**
     * Text table filled once by the static initializer. Labels, patterns, log messages and
     * extensions are all picked from it by index.
     */
    private static final String[] STRINGS;

    public static final FileExtension FILE_FORMAT_H;
    public static final FileExtension FILE_FORMAT_I;
    public static final FileExtension FILE_FORMAT_J;
    public static final FileExtension FILE_FORMAT_K;
    public static final FileExtension FILE_FORMAT_L;
    public static final FileExtension FILE_FORMAT_M;
    public static final FileExtension FILE_FORMAT_N;
    public static final FileExtension FILE_FORMAT_O;
    public static final FileExtension FILE_FORMAT_P;
    public static final FileExtension FILE_FORMAT_Q;
    public static final FileExtension FILE_FORMAT_R;
    public static final FileExtension FILE_FORMAT_S;
    public static final FileExtension FILE_FORMAT_T;
    public static final FileExtension FILE_FORMAT_U;
    public static final FileExtension FILE_FORMAT_V;
    public static final FileExtension FILE_FORMAT_W;
    public static final FileExtension FILE_FORMAT_X;
    public static final FileExtension FILE_FORMAT_Y;
    public static final FileExtension FILE_FORMAT_Z;
    public static final FileExtension FILE_FORMAT_AA;
    public static final FileExtension FILE_FORMAT_AB;
    public static final FileExtension FILE_FORMAT_AC;
    public static final FileExtension FILE_FORMAT_AD;
    public static final FileExtension FILE_FORMAT_AE;
    public static final FileExtension FILE_FORMAT_AF;
    public static final FileExtension FILE_FORMAT_AG;
    public static final FileExtension FILE_FORMAT_AH;
    public static final FileExtension FILE_FORMAT_AI;
    public static final FileExtension FILE_FORMAT_AJ;
    public static final FileExtension FILE_FORMAT_AK;
    public static final FileExtension FILE_FORMAT_AL;
    public static final FileExtension FILE_FORMAT_AM;
    public static final FileExtension FILE_FORMAT_AN;
    public static final FileExtension FILE_FORMAT_AO;
    public static final FileExtension FILE_FORMAT_AP;
    public static final FileExtension FILE_FORMAT_AQ;
    /**
     * Holds the single entry FilterItem.UNDEFINED.
     */
    public static final FilterItem[] DEFAULT_MESH_KINDS;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private FileExporter2() {
    }

    /**
     * Whether files of the import format have the Y axis up, so that they are turned to Z up when imported: one of
     * its extensions is that of a model file format with Y up.
     */
    public static boolean isFlipped(FilterItem format) {
        // A null format, or one with no extension list, counts as not flipped.
        if (format == null || format.getExtensionFilters() == null) {
            return false;
        }
        for (FileExtension extension : format.getExtensionFilters()) {
            // A null result means the extension is no model format of this kind and is skipped.
            // The first Y-up match ends the search with true.
            FileFormat model = format.getKind().accepts(extension);
            if (model != null && model.isYUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a flat outline: a root element, then one empty element named after each direct child
     * of a FileNode model, then one per entity named by its type name, with no nesting. Parser or
     * transformer failures are logged at debug level and give false. A name that is not a legal
     * XML name makes createElement throw an unchecked DOMException, which is not caught here.
     */
    public static boolean exportXml(File file, ActiveModel model, Matrix4dExt transform) {
        var guard = ExportUtil.getFlags();
        try {
            var factory = DocumentBuilderFactory.newInstance();
            var builder = factory.newDocumentBuilder();
            var document = builder.newDocument();

            var root = document.createElement(STRINGS[51]);
            document.appendChild(root);
            if (model instanceof FileNode) {
                ((FileNode) model).forEachChild((Consumer<FileNode>) (c) -> root.appendChild(document.createElement(c.getName())));
            }

            // Entity elements come after the child elements, so the file lists children first.
            List<Entity2> entities = FileNode.getEntities(model);
            for (var entity : entities) {
                root.appendChild(document.createElement(entity.getTypeName()));
            }

            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(STRINGS[56], STRINGS[25]);
            transformer.setOutputProperty(STRINGS[3], "");
            // StreamResult on the File replaces any existing content of that file.
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            Log.Logs.debug(Log.describe(e));
            return false;
        }

        return true;
    }

    /**
     * Default file encoding used for text export
     */
    private static Charset defaultCharset() {
        // Looked up on every call. Charset.forName throws an unchecked exception for a name it
        // does not know or support.
        return Charset.forName(STRINGS[10]);
    }

    /**
     * The file is found through resolveFile, and FileWriter truncates it if it exists. The caller
     * owns the writer and must close it.
     */
    public static BufferedWriter newWriter(Path path) throws IOException {
        return new BufferedWriter(new FileWriter(resolveFile(path), defaultCharset()));
    }

    /**
     * Shared by newWriter and newReader, so both open the same file for a given path.
     */
    private static File resolveFile(Path path) {
        return FILE_FORMAT_H.resolvePath(path, true).toFile();
    }

    public static BufferedReader newReader(Path path) throws IOException {
        return new BufferedReader(new FileReader(resolveFile(path), defaultCharset()));
    }

    /**
     * Reads the path as given, without resolveFile, and loads the whole file into memory at once.
     */
    public static List<String> readLines(Path path) throws IOException {
        return Files.readAllLines(path, defaultCharset());
    }

    /**
     * Exports each group to its own file under path. Each entity goes in as a property bag
     * labelled with its name.
     */
    public static boolean writeGroups(Path path, Map<String, List<Entity2>> map) {
        var guard = ExportUtil.getFlags();
        for (var entry : map.entrySet()) {
            String groupName = entry.getKey();
            List<Entity2> groupData = entry.getValue();
            Log.Logs.info(STRINGS[91], groupName);
            boolean success = MetadataText.exportToFile(path, groupName,
                    groupData.stream().map(FileExporter2::toPropertyBag).toList(), DefaultLogger.INSTANCE);

            // Stops at the first failed group, and groups already written stay on disk. With a
            // HashMap from groupByName, which groups come before the failure is not fixed.
            if (!success) {
                Log.Logs.error(STRINGS[124], groupName);
                return false;
            }
        }

        return true;
    }

    /**
     * Stores the formatted text under the key. A null object becomes a null value, which the map
     * must accept.
     */
    public static void formatAndPut(Key key, Object object, Map<Key, String> map) {
        String formattedObject = formatValue(object, FORMAT_LOCALE, DECIMAL_PLACES);
        map.put(key, formattedObject);
    }

    /** Puts the value, formatted for export as {@link #formatValue} does, into the map under the property key. */
    public static void putFormatted(PropertyKey key, Object object, Map<PropertyKey, String> map) {
        map.put(key, formatValue(object, FORMAT_LOCALE, DECIMAL_PLACES));
    }

    /** Same as {@link #putFormatted}. */
    public static void put(PropertyKey key, Object object, Map<PropertyKey, String> map) {
        putFormatted(key, object, map);
    }

    /**
     * Turns one property value into export text, choosing a rule by the value's runtime type in
     * the order checked below.
     */
    public static String formatValue(Object object, Locale locale, int fractionDigits) {
        var guard = ExportUtil.getFlags();
        // Null yields null rather than an empty string.
        if (object == null) {
            return null;
        }

        String valueStr;
        if (object instanceof Debug) {
            Debug debug = (Debug) object;
            // Quantities are converted to a fixed unit per type before formatting; see
            // formatQuantity.
            valueStr = formatQuantity(debug, locale, fractionDigits);
        } else if (object instanceof Color) {
            Color color = (Color) object;
            valueStr = Colors.format(color);
        } else if (object instanceof Number) {
            Number num = (Number) object;

            // Integral numbers keep plain toString, so 42 gives "42". Others, such as 0.5, go
            // through ListItem.format with the given digits and locale.
            if (Colors.isIntegral(num)) {
                valueStr = num.toString();
            } else {
                valueStr = ListItem.format(num, fractionDigits, 1, locale);
            }
        } else if (object instanceof Browser) {
            valueStr = object.toString();
        } else if (object instanceof String) {
            // Strings, like Booleans, paths and enum constants below, return at once and skip the
            // CollectionUtil.clean step at the end.
            return (String) object;
        } else if (object instanceof Boolean
                || object instanceof Path
                || object.getClass().isEnum()) {
            return object.toString();
        } else {
            // Types not listed are logged as errors but still exported through toString.
            Log.Logs.error(STRINGS[70], object);
            valueStr = object.toString();
        }

        return CollectionUtil.clean(valueStr);
    }

    /**
     * Converts each listed quantity type to one unit before formatting: metre-based units for
     * length, area and volume, radians for angles, and LengthUnit.SECONDS for time. This way
     * exported numbers do not depend on the unit they were entered in. Any other type is formatted
     * in its own unit.
     */
    private static String formatQuantity(Debug<?> quantity, Locale locale, int fractionDigits) {
        var guard = ExportUtil.getFlags();
        Formatter quantityType = quantity.getType();

        String valueStr;
        switch (quantityType) {
            case LENGTH:
                valueStr = quantity.convertTo(LengthUnit2.METRE).format(fractionDigits, locale);

                break;
            case SURFACE:
                valueStr = quantity.convertTo(AreaUnit.METRE2).format(fractionDigits, locale);

                break;
            case VOLUME:
                valueStr = quantity.convertTo(VolumeUnit.METRE3).format(fractionDigits, locale);

                break;
            case ANGLE:
                valueStr = quantity.convertTo(AngleUnit.RADIAN).format(fractionDigits, locale);

                break;
            case TIME:
                valueStr = quantity.convertTo(LengthUnit.SECONDS).format(fractionDigits, locale);

                break;
            default:
                valueStr = quantity.format(fractionDigits, locale);
        }

        return valueStr;
    }

    /**
     * Groups the entities FileNode.getEntities finds in the model by type name, as groupByName
     * does.
     */
    public static Map<String, List<Entity2>> groupModelByName(ActiveModel model) {
        var entities = FileNode.getEntities(model);
        return groupByName(entities);
    }

    /**
     * Buckets entities by type name. Each list keeps the input order, but key order follows
     * HashMap and is unspecified. For example, [A wall, B door, C wall] gives wall to [A, C] and
     * door to [B]. A null list gives an empty map.
     */
    public static Map<String, List<Entity2>> groupByName(List<Entity2> list) {
        var guard = ExportUtil.getFlags();
        var map = new HashMap<String, List<Entity2>>();

        if (list != null) {
            for (var entity : list) {
                String name = entity.getTypeName();
                List<Entity2> entityList = map.get(name);

                if (map.get(name) == null) {
                    entityList = new ArrayList<>();
                    map.put(name, entityList);

                    if (guard == null) {
                        entityList = map.get(name);
                    }
                }

                entityList.add(entity);
            }
        }

        return map;
    }

    /**
     * Writes a text report with a header, the model name, then one line per entity from
     * appendReportLines. The colours list is read and grown: an entity's index points into it, and
     * unseen colours are appended.
     */
    public static boolean exportTextReport(File file, ActiveModel model, ArrayList<Color> list, Matrix4dExt transform) {
        var lines = new ArrayList<String>();
        AppContext3 context = AppContext3.getInstance();

        lines.add(STRINGS[16]
                + context.getProductName()
                + STRINGS[50]
                + context.getVersion()
                + "");

        var guard = ExportUtil.getFlags();
        lines.add("");

        // SimpleDateFormat here uses the default locale with a pattern from the table.
        lines.add(new SimpleDateFormat(STRINGS[72]).format(new Date()));
        lines.add(STRINGS[87]);
        lines.add(STRINGS[27]);
        lines.add(STRINGS[0]);
        lines.add(STRINGS[74]);
        lines.add(STRINGS[109]);
        lines.add("" + model.getName());
        // The walk starts at depth 0, so the model's own entities get one tab.
        appendReportLines(lines, 0, model, list, transform);
        lines.add(STRINGS[38]);
        lines.add(STRINGS[30]);
        lines.add("");

        // The last list entry is empty, so the joined text ends with a line feed.
        var data = String.join("\n", lines);
        try {
            // FileWriter(File) writes in the platform default charset, not the one defaultCharset
            // names, and replaces any existing file.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(data);
            }
            return true;
        } catch (IOException e) {
            Log.Logs.error(STRINGS[23] + Log.describe(e));
            return false;
        }
    }

    public static boolean isMeshKind(FilterItem fileFormat) {
        // Compares the filter item itself with the two formats, while isMeshItem checks an
        // extension against them.
        return FileFormat.MSZ.equals(fileFormat) || FileFormat.VSZ.equals(fileFormat);
    }

    public static boolean isMeshItem(FileExtension fileItem) {
        return FileFormat.MSZ.matches(fileItem) || FileFormat.VSZ.matches(fileItem);
    }

    /**
     * The list is seeded with null, so an entity with no colour gets index 0 and the first real
     * colour gets index 1. The 64 is only the starting capacity.
     */
    public static boolean exportDefault(File file, ActiveModel model, Matrix4dExt transform) {
        var dummyList = new ArrayList<Color>(64);
        dummyList.add(null);
        return exportTextReport(file, model, dummyList, transform);
    }

    public static void exportWithFlag(File file, ActiveModel model, Matrix4dExt transform, boolean flag) {
        // The success flag exportReport returns is dropped.
        exportReport(file, model, transform, flag);
    }

    /**
     * Writes the layer report to file. When the model yields visible surfaces, it also writes a
     * segment list to a second file beside it. Returns true only if every file it tried to write
     * was written.
     */
    public static boolean exportReport(File file, ActiveModel model, Matrix4dExt transform, boolean flag) {
        var formatter = new SimpleDateFormat(STRINGS[40]);
        var strings = new ArrayList<String>();
        var guard = ExportUtil.getFlags();
        // The author name starts as the settings default. When settings exist it becomes first and
        // last name joined with nothing between.
        String notes = Settings.getDefaultName();
        Settings settings;
        if ((settings = Settings.getCurrent()) != null) {
            notes = settings.getFirstName() + "" + settings.getLastName();
        }

        strings.add(STRINGS[103]);
        strings.add(STRINGS[81] + AppContext3.getInstance().getProductName());
        strings.add(STRINGS[78]);
        strings.add(STRINGS[8]);
        strings.add(STRINGS[68] + formatter.format(new Date()));
        strings.add(STRINGS[95] + notes);
        strings.add(STRINGS[90]);
        strings.add(STRINGS[46]);
        // The flag becomes appendLayerLines' qualified argument, which puts each node's path
        // before entity names.
        appendLayerLines(strings, 0, model, transform, STRINGS[39], flag);

        String result = String.join("\n", strings);
        boolean reportWritten = false;
        // Starts true so that, when no segment file is attempted, the result rests on the report
        // alone.
        boolean csvWritten = true;

        // A failed report only logs an error and clears reportWritten; the segment file is still
        // attempted.
        try {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(result);
                reportWritten = true;
            }
        } catch (IOException e) {
            Log.Logs.error(STRINGS[73] + Log.describe(e));
        }

        var root = (FileNode) null;
        var surfaceList = new ArrayList<Surface2>();

        // A single surface uses its own file node as the placement reference. A node contributes
        // every entity forEachEntity gives that is a surface.
        if (model instanceof Surface2) {
            Surface2 surface = (Surface2) model;
            root = surface.getFileNode();
            surfaceList.add(surface);
        } else if (model instanceof FileNode) {
            FileNode fileNode = (FileNode) model;
            fileNode.forEachEntity(e -> {
                if (e instanceof Surface2) {
                    Surface2 surface = (Surface2) e;
                    surfaceList.add(surface);
                }
            });
            root = fileNode;
        }

        if (!CollectionUtil.isEmpty(surfaceList) && root != null) {
            String tab = TAB;
            String space = EMPTY_TEXT;
            boolean success = false;
            var csvStrings = new ArrayList<String>();

            csvStrings.add(STRINGS[69]);
            csvStrings.add(STRINGS[111] + AppContext3.getInstance().getProductName());
            csvStrings.add(STRINGS[21]);
            csvStrings.add(STRINGS[41]);
            csvStrings.add(STRINGS[125] + formatter.format(new Date()));
            csvStrings.add(STRINGS[126] + notes);
            csvStrings.add(STRINGS[116]);

            for (Surface2 surface : surfaceList) {
                // Hidden surfaces are skipped, as are those with fewer than two boundary points,
                // since they give no segment.
                if (!surface.isVisible()) {
                    continue;
                }

                List<?> boundaries = surface.getBoundary(false);
                if (CollectionUtil.isEmpty(boundaries)
                        || boundaries.size() < 2) {
                    continue;
                }

                // Set once any surface qualifies, and only then is the second file written.
                success = true;
                String placement = surface.getPlacement().describeRelativeTo(root.getPlacement());
                // Spaces are removed from the name so it stays one token on the line.
                String name = surface.getName().replaceAll(" ", "");

                String surfaceHeader = STRINGS[92] + EMPTY_PREFIX + name + tab + STRINGS[86] + space + placement + space;
                String descData = stripNewlines(surface.getDescription());
                if (!CollectionUtil.isBlank(descData)) {
                    descData = descData.replace(EMPTY_TEXT, "");
                    surfaceHeader = surfaceHeader.concat(tab)
                            .concat(STRINGS[84])
                            .concat(EMPTY_TEXT)
                            .concat(descData)
                            .concat(EMPTY_TEXT);
                }

                csvStrings.add(surfaceHeader);

                // A closed outline also gets the segment from the last point back to the first.
                int pointCount = boundaries.size() + (surface.isClosed() ? 1 : 0);
                // With 4 points, an open outline has pointCount 4 and segments 0-1, 1-2, 2-3. A
                // closed one has 5 and adds 3-0 through the modulo.
                for (int i = 0; i < pointCount - 1; ++i) {
                    Point3dExt start = new Point3dExt((Tuple3f) boundaries.get(i));
                    Point3dExt end = new Point3dExt((Tuple3f) boundaries.get((i + 1) % boundaries.size()));

                    String startPointStr = formatPoint(start, surface.getProjector(), transform, null);
                    String endPointStr = formatPoint(end, surface.getProjector(), transform, null);
                    // The length column is twice the surface's half width, scaled as
                    // formatScaledBy does, and it is the same for every segment of one surface.
                    String lengthStr = formatScaledBy(2.0F * surface.getHalfWidth(false), transform);

                    csvStrings.add(STRINGS[123] + tab + STRINGS[32]
                            + startPointStr + tab + STRINGS[44]
                            + endPointStr + tab + STRINGS[77]
                            + space + lengthStr + space);
                }
            }

            if (success) {
                // The second file sits next to the report: the report path without its extension
                // plus the suffix from STRINGS[115].
                String dirPath = FileUtils2.removeExtension(file.getAbsolutePath());
                File csvFile = new File(dirPath + STRINGS[115]);

                result = String.join("\n", csvStrings);
                try {
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile))) {
                        writer.write(result);
                    }
                } catch (IOException e) {
                    // A failure here only clears csvWritten; the report is already on disk.
                    Log.Logs.error(STRINGS[96] + Log.describe(e));
                    csvWritten = false;
                }
            }
        }

        return reportWritten && csvWritten;
    }

    /**
     * Makes an entity name fit one report column. Blank names become Entity2.defaultName(index),
     * and the name is sanitized. When flag is set and model is a node, the sanitized node path and
     * a slash go in front. Spaces are stripped last, including any in the path.
     */
    public static String formatName(String name, int index, ActiveModel model, boolean flag) {
        if (CollectionUtil.isBlank(name)) {
            name = Entity2.defaultName(index);
        }
        name = EMPTY_PREFIX + CollectionUtil.sanitize(name);
        if (flag && model instanceof FileNode) {
            name = CollectionUtil.sanitize(((FileNode) model).getPath() + "/") + name;
        }
        return name.replaceAll(" ", "");
    }

    /**
     * Null gives an empty string. Only line feeds are removed before sanitizing, so "a\nb" becomes
     * the sanitized "ab".
     */
    public static String stripNewlines(String text) {
        return text != null ? CollectionUtil.sanitize(text.replace("\n", "")) : "";
    }

    /** The text made fit for one line of a report, as {@link #stripNewlines} does. */
    public static String escape(String text) {
        return stripNewlines(text);
    }

    /** A length of the model written for a report, as {@link #formatScaledBy} writes it. */
    public static String formatLength(double value, Matrix4dExt transform) {
        return formatScaledBy(value, transform);
    }

    /**
     * Writes a point after applying the export transform to a copy, so the caller's point is
     * unchanged. Each coordinate is multiplied by 1000, cast to float and formatted with Locale.US
     * between labels from the table. A non-blank pointName is appended at the end.
     */
    public static String formatPoint(Point3dExt point, Projector3 projector, Matrix4dExt transform, String pointName) {
        var transformed = new Point3dExt(point);
        var guard = ExportUtil.getFlags();
        transformed = TransformUtils.transformedVector(transformed, transform);

        String format = STRINGS[63];
        format += String.format(Locale.US, STRINGS[35], (float) transformed.x * 1000.0F);
        format += STRINGS[60];
        format += STRINGS[2];
        format += String.format(Locale.US, STRINGS[36], (float) transformed.y * 1000.0F);
        format += STRINGS[121];
        format += STRINGS[93];
        format += String.format(Locale.US, STRINGS[36], (float) transformed.z * 1000.0F);
        format += STRINGS[112];
        if (!CollectionUtil.isBlank(pointName)) {
            format += STRINGS[114] + pointName;
        }

        // Side effect: when Diagnostics has no current instance, a fresh four-slot flag array is
        // installed in ExportUtil. Later getFlags calls then see it.
        if (Diagnostics.current() == null) {
            ExportUtil.setFlags(new String[4]);
        }

        return format;
    }

    /**
     * Composes the optional export transform (a null entry when absent) with the vector, puts the
     * projector's matrix in front, and prints the result. The projector is dereferenced, so it
     * must not be null.
     */
    public static String formatVector(Transform vector, Matrix4dExt transform, Projector3 projector) {
        Transform combined = ArrayUtil.compose(new Transform[]{transform == null ? null : new Transform(transform), vector});
        Transform projected = ArrayUtil.multiply(new Transform(projector.getMatrix(false)), combined);
        return TransformUtils.matrixToStringWithFlags(projected, true, false);
    }

    /** An area of the model (square metres) written for a report in square millimetres. */
    public static String formatArea(double area) {
        // For example, 0.0025 m² times 1e6 gives "2500.0 mm²".
        return String.format(Locale.US, "%.1f mm\u00b2", area * 1.0e6);
    }

    public static String formatScaled(double value) {
        // The value goes through VectorMath.toDegrees before formatting, and a suffix from the
        // table follows the number.
        var scaled = VectorMath.toDegrees(value);
        return String.format(Locale.US, STRINGS[36], scaled) + STRINGS[120];
    }

    /**
     * Multiplies by the transform's scale (1 when there is no transform) and by 1000. For example,
     * 0.25 with scale 2 gives 500, formatted with the STRINGS[36] pattern plus a suffix.
     */
    public static String formatScaledBy(double value, Matrix4dExt transform) {
        double scaleFactor;

        if (transform != null) {
            scaleFactor = transform.getScale();
        } else {
            scaleFactor = 1.0;
        }
        double scaled = scaleFactor * value * 1000.0;
        return String.format(Locale.US, STRINGS[36], scaled) + STRINGS[66];
    }

    /**
     * Maps a unit name to the symbol used in reports. A null unit throws. Only the input is
     * upper-cased, with the default locale, so the table entries are compared as stored.
     */
    public static String parseUnit(String unit) {
        var guard = ExportUtil.getFlags();
        String upperUnit = unit.toUpperCase();
        String unitSymbol;
        if (upperUnit.equals(STRINGS[106])) {
            unitSymbol = STRINGS[28];
        } else if (upperUnit.equals(STRINGS[94])) {
            unitSymbol = STRINGS[39];
        } else if (upperUnit.equals(STRINGS[1])) {
            unitSymbol = STRINGS[61];
        } else {
            unitSymbol = STRINGS[61];
        }

        return unitSymbol;
    }

    /**
     * Writes a colour table per group and stops at the first group whose write fails. Groups
     * written before it remain.
     */
    public static boolean writeAll(Path path, Map<String, List<Entity2>> map) {
        var guard = ExportUtil.getFlags();
        for (var entry : map.entrySet()) {
            String groupName = entry.getKey();
            List<Entity2> groupData = entry.getValue();
            if (!writeColorFile(path, groupName, groupData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as writeAll, but writes metadata tables through writeMetaFile.
     */
    public static boolean writeAllPlain(Path path, Map<String, List<Entity2>> map) {
        var guard = ExportUtil.getFlags();
        for (var entry : map.entrySet()) {
            String groupName = entry.getKey();
            List<Entity2> groupData = entry.getValue();
            if (!writeMetaFile(path, groupName, groupData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes path, file and a directory under file to ConsoleProcessRunner.runCommand. The
     * directory name comes from STRINGS[4]. Success means the command returned exit code 0.
     */
    public static boolean backupFile(File file, Path path) {
        Path alertPath = file.toPath().resolve(STRINGS[4]);
        // Checked first, so an empty or missing path is logged and nothing is created.
        if (CollectionUtil.isNullOrEmpty(path) || !path.toFile().exists()) {
            Log.Logs.error(STRINGS[67] + path);
            return false;
        }
        // The directory must exist or be made before the command runs. If that step fails, the
        // command never starts.
        return !FileUtils2.ensureDirectory(alertPath, true) ? false
                : ConsoleProcessRunner.runCommand(path.toString(), file.toString(),
                        alertPath.toString()) == 0;
    }

    /**
     * Writes one tab-separated colour table for a group into the directory path. An empty group,
     * or one whose first entity has no colour file, writes nothing but still counts as success.
     */
    public static boolean writeColorFile(Path path, String groupName, List<Entity2> list) {
        var guard = ExportUtil.getFlags();
        if (list.isEmpty()) {
            return true;
        }

        Entity2 firstEntity = list.get(0);
        // Only the first entity decides, as groups share one type name when built by groupByName.
        if (!firstEntity.hasColorFile()) {
            return true;
        }

        // The file is named after the group with the FILE_FORMAT_G extension, and an existing file
        // is replaced.
        File file = path.resolve(FILE_FORMAT_G.appendExtension(groupName, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(CommentFormat.DEFAULT.prefix() + STRINGS[34] + DateUtils.currentDate() + NEWLINE);

            // The column header comes from the first entity alone. After it, each entity writes
            // its own line.
            writer.write(
                    CommentFormat.DEFAULT.prefix()
                            + CollectionUtil.join("\t", firstEntity.getColumnNames())
                            + STRINGS[75]);

            for (Entity2 entity : list) {
                entity.writeColorLine(writer);
            }
        } catch (IOException e) {
            Log.Logs.error(STRINGS[102] + Log.describe(e));
            return false;
        }

        return true;
    }

    /**
     * Writes a metadata file per group, following the same rules as writeColorFile, with the
     * FILE_FORMAT_I extension and a blank line after the header.
     */
    public static boolean writeMetaFile(Path path, String groupName, List<Entity2> list) {
        var guard = ExportUtil.getFlags();
        if (list.isEmpty()) {
            return true;
        }

        Entity2 firstEntity = list.get(0);
        if (!firstEntity.hasMetaFile()) {
            return true;
        }

        File file = path.resolve(FILE_FORMAT_I.appendExtension(groupName, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            // String.format uses the default locale to put the current date into the table's
            // header pattern.
            writer.write(CommentFormat.DEFAULT.prefix()
                    + String.format(STRINGS[53], DateUtils.currentDate())
                    + NEWLINE);
            writer.write(NEWLINE);

            for (Entity2 entity : list) {
                entity.writeMetaLine(writer);
            }
        } catch (IOException e) {
            Log.Logs.error(STRINGS[24] + Log.describe(e));
            return false;
        }

        return true;
    }

    /**
     * Streams each entity's layer data in binary through one ExportWriter, with the transform
     * passed on. Any IOException, including one from closing, is logged at debug level and gives
     * false.
     */
    public static boolean writeLayers(File file, ActiveModel model, Matrix4dExt transform) {
        var guard = ExportUtil.getFlags();
        try (ExportWriter counter = new ExportWriter(new java.io.BufferedOutputStream(new java.io.FileOutputStream(file)))) {
            List<Entity2> entities = FileNode.getEntities(model);
            // With no entity list the file is still created, empty, and the result is true.
            if (entities != null) {
                for (Entity2 entity : entities) {
                    entity.writeLayer(counter, transform);
                }
            }
        } catch (IOException e) {
            Log.Logs.debug(Log.describe(e));
            return false;
        }

        return true;
    }

    public static boolean writeLayersFlagged(File file, ActiveModel model, Matrix4dExt transform, boolean flag) {
        // Identical to exportReport with the same flag.
        return exportReport(file, model, transform, flag);
    }

    public static boolean exportDisabled(File file, ActiveModel model, Matrix4dExt transform) {
        // Returns false without touching the file.
        return false;
    }

    /** The entity's shown properties as a property bag labelled with its name, as the table writers take them. */
    private static Diagnostics toPropertyBag(Entity2 entity) {
        Diagnostics bag = new Diagnostics();
        bag.setLabel(entity.getName());
        entity.propertyKeys().forEach(key -> bag.setProperty(key, entity.getPropertyValue(key), false));
        return bag;
    }

    /** Where the entity's origin lies in the export frame, as {@link #formatPoint} writes it. */
    private static String formatOrigin(Entity2 entity, Matrix4dExt transform) {
        Transform placement = entity.getPlacement();
        // The origin is the translation column of the placement matrix. It is formatted with no
        // projector and no point name.
        return formatPoint(new Point3dExt(placement.m03, placement.m13, placement.m23), null, transform, null);
    }

    /**
     * Adds the report lines of the model indented by depth: for an entity one line with its type, name, colour
     * (its index in colors, added there when new) and origin; for a node those of its entities, then each child
     * node's name followed by its lines one level deeper.
     */
    private static void appendReportLines(List<String> lines, int depth, ActiveModel model, List<Color> colors,
            Matrix4dExt transform) {
        // At depth 0, the model's entities and its child node names get one tab, and a child's own
        // entities get two.
        String indent = TAB.repeat(depth);
        if (model instanceof FileNode node) {
            for (Entity2 entity : node.getEntityList()) {
                appendReportLines(lines, depth + 1, entity, colors, transform);
            }
            for (FileNode child : node.getChildren()) {
                lines.add(indent + TAB + child.getName());
                appendReportLines(lines, depth + 1, child, colors, transform);
            }
        } else if (model instanceof Entity2 entity) {
            // indexOf compares by equals, so equal colours share one index. For example, with
            // [null, red], a blue entity is appended and gets 2.
            int colorIndex = colors.indexOf(entity.getColor());
            if (colorIndex < 0) {
                colors.add(entity.getColor());
                colorIndex = colors.size() - 1;
            }
            lines.add(indent + entity.getTypeName() + TAB + entity.getName() + TAB + colorIndex + TAB
                    + formatOrigin(entity, transform));
        }
    }

    /**
     * Adds one line per entity of the model indented by depth: its name (numbered when blank, led by its node's
     * path when qualified), type, origin in the given unit and size; child nodes follow one level deeper.
     */
    private static void appendLayerLines(List<String> lines, int depth, ActiveModel model, Matrix4dExt transform,
            String unit, boolean qualified) {
        // Indentation grows by one tab per node level, as in appendReportLines, but child nodes
        // add no name line of their own.
        String indent = TAB.repeat(depth);
        if (model instanceof FileNode node) {
            // Numbering starts at 1 in each node and counts every entity, so the third entity
            // there gets index 3 when its name is blank.
            int index = 0;
            for (Entity2 entity : node.getEntityList()) {
                lines.add(indent + formatName(entity.getName(), ++index, node, qualified) + TAB
                        + entity.getTypeName() + TAB + formatOrigin(entity, transform) + " " + unit + TAB
                        + formatScaledBy(entity.getBoundingSize(), transform));
            }
            for (FileNode child : node.getChildren()) {
                appendLayerLines(lines, depth + 1, child, transform, unit, qualified);
            }
        } else if (model instanceof Entity2 entity) {
            lines.add(indent + formatName(entity.getName(), 1, model, qualified) + TAB + entity.getTypeName() + TAB
                    + formatOrigin(entity, transform) + " " + unit + TAB
                    + formatScaledBy(entity.getBoundingSize(), transform));
        }
    }

    static {
        // Decodes the string table: a first pass with key 115, then a second pass with key 108.
        String[] decoded = new String[130];
        // Entries are stored in the order read, and decoded holds at most 130 of them.
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk. Each later chunk's length is the character that follows the
        // chunk before it.
        char partLength = 4;
        int position = -1;
        int key = 115;
        boolean lastPass = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by a character's place in its chunk, and
                // each character is XORed with key XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Interned, so equal table entries share one String instance.
            decoded[decodedCount++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            // After the first text ends, the loop starts again on the second text, with a new key
            // and first-chunk length. It stops when that text ends.
            encoded = "";
            encodedLength = encoded.length();
            partLength = 3;
            position = -1;
            key = 108;
            lastPass = true;
        }

        // Every table-based field below reads STRINGS, so it must be assigned first.
        STRINGS = decoded;
        ENCODING_NAME = STRINGS[18];
        COMMENT_PREFIX = STRINGS[89];
        SECTION_TITLE = STRINGS[119];
        HEADER_PREFIX = STRINGS[97];
        DEFAULT_NAME = STRINGS[129];
        UNIT_SUFFIX = STRINGS[57];
        DATE_FORMAT = STRINGS[49];
        // French locale for formatAndPut and putFormatted; see FORMAT_LOCALE.
        FORMAT_LOCALE = Locale.FRENCH;
        LENGTH_UNIT = new LocalizedString(STRINGS[108]);
        AREA_UNIT = new LocalizedString(STRINGS[22]);
        VOLUME_UNIT = new LocalizedString(STRINGS[59]);
        ANGLE_UNIT = new LocalizedString(STRINGS[17]);
        MASS_UNIT = new LocalizedString(STRINGS[104]);
        TIME_UNIT = new LocalizedString(STRINGS[19]);
        SPEED_UNIT = new LocalizedString(STRINGS[122]);
        FORCE_UNIT = new LocalizedString(STRINGS[45]);
        ENERGY_UNIT = new LocalizedString(STRINGS[31]);
        PRESSURE_UNIT = new LocalizedString(STRINGS[101]);
        DENSITY_UNIT = new LocalizedString(STRINGS[127]);
        ACCELERATION_UNIT = new LocalizedString(STRINGS[88]);
        TEMPERATURE_UNIT = new LocalizedString(STRINGS[33]);
        FREQUENCY_UNIT = new LocalizedString(STRINGS[54]);
        POWER_UNIT = new LocalizedString(STRINGS[65]);
        RESISTANCE_UNIT = new LocalizedString(STRINGS[13]);
        CURRENT_UNIT = new LocalizedString(STRINGS[14]);
        LINE_SEPARATOR = System.lineSeparator();
        FILE_FORMAT_G = new FileExtension(STRINGS[9]);
        FILE_FORMAT_H = new FileExtension(STRINGS[113]);
        FILE_FORMAT_I = new FileExtension(STRINGS[37]);
        FILE_FORMAT_J = new FileExtension(STRINGS[43]);
        FILE_FORMAT_K = new FileExtension(STRINGS[5]);
        FILE_FORMAT_L = new FileExtension(STRINGS[71]);
        FILE_FORMAT_M = new FileExtension(STRINGS[52]);
        FILE_FORMAT_N = new FileExtension(STRINGS[98]);
        FILE_FORMAT_O = new FileExtension(STRINGS[48]);
        FILE_FORMAT_P = new FileExtension(STRINGS[12]);
        FILE_FORMAT_Q = new FileExtension(STRINGS[47]);
        FILE_FORMAT_R = new FileExtension(STRINGS[42]);
        FILE_FORMAT_S = new FileExtension(STRINGS[55]);
        FILE_FORMAT_T = new FileExtension(STRINGS[82]);
        FILE_FORMAT_U = new FileExtension(STRINGS[7]);
        FILE_FORMAT_V = new FileExtension(STRINGS[99]);
        FILE_FORMAT_W = new FileExtension(STRINGS[110]);
        FILE_FORMAT_X = new FileExtension(STRINGS[107]);
        FILE_FORMAT_Y = new FileExtension(STRINGS[83]);
        FILE_FORMAT_Z = new FileExtension(STRINGS[76]);
        FILE_FORMAT_AA = new FileExtension(STRINGS[11]);
        FILE_FORMAT_AB = new FileExtension(STRINGS[26]);
        FILE_FORMAT_AC = new FileExtension(STRINGS[58]);
        FILE_FORMAT_AD = new FileExtension(STRINGS[85]);
        FILE_FORMAT_AE = new FileExtension(STRINGS[6]);
        FILE_FORMAT_AF = new FileExtension(STRINGS[62]);
        FILE_FORMAT_AG = new FileExtension(STRINGS[100]);
        FILE_FORMAT_AH = new FileExtension(STRINGS[128]);
        FILE_FORMAT_AI = new FileExtension(STRINGS[105]);
        FILE_FORMAT_AJ = new FileExtension(STRINGS[79]);
        FILE_FORMAT_AK = new FileExtension(STRINGS[117]);
        FILE_FORMAT_AL = new FileExtension(STRINGS[118]);
        FILE_FORMAT_AM = new FileExtension(STRINGS[64]);
        FILE_FORMAT_AN = new FileExtension(STRINGS[15]);
        FILE_FORMAT_AO = new FileExtension(STRINGS[80]);
        FILE_FORMAT_AP = new FileExtension(STRINGS[20]);
        FILE_FORMAT_AQ = new FileExtension(STRINGS[29]);
        // The only entry is FilterItem.UNDEFINED.
        DEFAULT_MESH_KINDS = new FilterItem[]{FilterItem.UNDEFINED};
    }

    /** The items of a list for an export line, separated by commas. */
    public static String formatList(java.util.Collection<?> items) {
        // For example, [a, b, c] gives "a, b, c". A null or empty collection gives "", and each
        // item is written through its toString.
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                text.append(text.length() == 0 ? "" : ", ").append(item);
            }
        }
        return text.toString();
    }
}
