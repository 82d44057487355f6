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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;

public class ReportExporter {
    private static final Locale REPORT_LOCALE;
    private static final int DEFAULT_DIGITS = 5;
    public static final Messages MESSAGE_33;
    public static final Messages MESSAGE_8;
    public static final Messages MESSAGE_96;
    public static final Messages MESSAGE_105;
    public static final Messages MESSAGE_36;
    public static final Messages MESSAGE_83;
    public static final Messages MESSAGE_70;
    public static final Messages MESSAGE_39;
    public static final Messages MESSAGE_107;
    public static final Messages MESSAGE_80;
    public static final Messages MESSAGE_73;
    public static final Messages MESSAGE_74;
    public static final Messages MESSAGE_2;
    public static final Messages MESSAGE_125;
    public static final Messages MESSAGE_46;
    public static final Messages MESSAGE_59;
    public static final Messages MESSAGE_69;
    public static final String STRING_123;
    public static final String STRING_121;
    public static final String STRING_114;
    public static final String STRING_24;
    public static final String STRING_100;
    public static final String BLANK = "";
    public static final String BLANK_PREFIX = "";
    public static final String BLANK_SUFFIX = "";
    public static final String NEWLINE = "\n";
    public static final String STRING_68;
    public static final String LINE_SEPARATOR;
    public static final String TAB = "\t";
    public static final String STRING_84;
    public static final FileType SECTION_FILE;
    public static final FileType TEXT_FILE;
    public static final FileType DATA_FILE;
    public static final FileType FILE_TYPE_89;
    public static final FileType FILE_TYPE_128;
    public static final FileType FILE_TYPE_79;
    public static final FileType FILE_TYPE_44;
    public static final FileType FILE_TYPE_7;
    public static final FileType FILE_TYPE_66;
    public static final FileType FILE_TYPE_25;
    public static final FileType FILE_TYPE_38;
    public static final FileType FILE_TYPE_115;
    public static final FileType FILE_TYPE_35;
    public static final FileType FILE_TYPE_75;
    public static final FileType FILE_TYPE_62;
    public static final FileType FILE_TYPE_28;
    public static final FileType FILE_TYPE_52;
    public static final FileType FILE_TYPE_58;
    public static final FileType FILE_TYPE_95;
    public static final FileType FILE_TYPE_23;
    public static final FileType FILE_TYPE_42;
    public static final FileType FILE_TYPE_76;
    public static final FileType FILE_TYPE_122;
    public static final FileType FILE_TYPE_22;
    public static final FileType FILE_TYPE_81;
    public static final FileType FILE_TYPE_86;
    public static final FileType FILE_TYPE_99;
    public static final FileType FILE_TYPE_57;
    public static final FileType FILE_TYPE_19;
    public static final FileType FILE_TYPE_61;
    public static final FileType FILE_TYPE_120;
    public static final FileType FILE_TYPE_64;
    public static final FileType FILE_TYPE_32;
    public static final FileType FILE_TYPE_108;
    public static final FileType FILE_TYPE_3;
    public static final FileType FILE_TYPE_98;
    public static final FileType FILE_TYPE_51;
    public static final FileFormat[] SUPPORTED_FORMATS;
    private static volatile int[] kindSwitchMap;
    private static final String[] STRINGS;

    // Maps quantity kinds to the cases used by formatQuantity.
    static int[] getKindSwitchMap() {
        int[] map = kindSwitchMap;
        if (map != null) {
            return map;
        }
        int[] kinds = new int[QuantityKind.values().length];
        try {
            kinds[QuantityKind.ANGLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.LENGTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.MASS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.NONE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.SURFACE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.TIME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[QuantityKind.VOLUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        kindSwitchMap = kinds;
        return kinds;
    }

    private ReportExporter() {
    }

    public static boolean writeXmlFile(File modelXml, Item cutters, Matrix4dExt cutter2Model) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.newDocument();
            Element root = document.createElement(STRINGS[103]);
            document.appendChild(root);
            if (cutters instanceof ItemGroup) {
                ItemGroup cutterWrapper = (ItemGroup) cutters;
                cutterWrapper.forEachGroup((wrapped) -> {
                    root.appendChild(document.createElement(wrapped.getName()));
                });
            }
            Iterator<Mesh> it = ItemGroup.collectMeshes(cutters).iterator();
            while (true) {
                if (it.hasNext()) {
                    Mesh mesh = it.next();
                    root.appendChild(document.createElement(mesh.getGroupName()));
                } else {
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(STRINGS[72], STRINGS[15]);
                    transformer.setOutputProperty(STRINGS[50], "");
                    return true;
                }
            }
        } catch (ParserConfigurationException | TransformerException e) {
            AppLog.LOGGER.debug(AppLog.stackTraceOf(e));
            return false;
        }
    }

    private static Charset reportCharset() {
        return Charset.forName(STRINGS[94]);
    }

    public static BufferedWriter openWriter(Path output) throws IOException {
        File f = resolveFile(output);
        Charset cs = reportCharset();
        return new BufferedWriter(new FileWriter(f, cs));
    }

    private static File resolveFile(Path output) {
        Path withType = TEXT_FILE.applyTo(output, true);
        return withType.toFile();
    }

    public static BufferedReader openReader(Path input) throws IOException {
        File f = resolveFile(input);
        Charset cs = reportCharset();
        return new BufferedReader(new FileReader(f, cs));
    }

    public static List<String> readLines(Path input) throws IOException {
        return Files.readAllLines(input, reportCharset());
    }

    public static boolean writeGroupsAll(Path modelFile, Map<String, List<Mesh>> groups) {
        for (Map.Entry<String, List<Mesh>> entry : groups.entrySet()) {
            String key = entry.getKey();
            List<Mesh> values = entry.getValue();
            AppLog.LOGGER.info(STRINGS[21], key);
            boolean success = GroupWriter.write(modelFile, key, values, Consoles.STANDARD);
            if (!success) {
                AppLog.LOGGER.error(STRINGS[113], key);
                return false;
            }
        }
        return true;
    }

    public static void putFormatted(ReportProperty property, Object value, Map<ReportProperty, String> properties) {
        String text = formatValue(value, REPORT_LOCALE, 5);
        properties.put(property, text);
    }

    public static String formatValue(Object obj, Locale locale, int digits) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof MeasuredValue) {
            MeasuredValue<?> quantity = (MeasuredValue<?>) obj;
            String text = formatQuantity(quantity, locale, digits);
            return CollectionUtil.sanitize(text);
        }
        if (obj instanceof Color) {
            Color color = (Color) obj;
            String hex = ColorUtil.toHex(color);
            return CollectionUtil.sanitize(hex);
        }
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if (ColorUtil.isWholeNumber(number)) {
                String plain = number.toString();
                return CollectionUtil.sanitize(plain);
            }
            String formatted = NumberTextFormatter.format(number, digits, 1, locale);
            return CollectionUtil.sanitize(formatted);
        }
        if (obj instanceof BrowserLauncher) {
            BrowserLauncher browser = (BrowserLauncher) obj;
            String text = browser.toString();
            return CollectionUtil.sanitize(text);
        }
        if (obj instanceof String) {
            String text = (String) obj;
            return text;
        }
        if ((obj instanceof Boolean) || (obj instanceof Path) || obj.getClass().isEnum()) {
            return obj.toString();
        }
        AppLog.LOGGER.error(STRINGS[106], obj);
        return CollectionUtil.sanitize(obj.toString());
    }

    private static String formatQuantity(MeasuredValue<?> quantity, Locale locale, int digits) {
        String numText;
        QuantityKind dim = quantity.getKind();
        switch (getKindSwitchMap()[dim.ordinal()]) {
            case 1:
                numText = quantity.to(LengthUnit.METRE).format(digits, locale);
                break;
            case 2:
                numText = quantity.to(AreaUnit.METRE2).format(digits, locale);
                break;
            case 3:
                numText = quantity.to(VolumeUnit.METRE3).format(digits, locale);
                break;
            case 4:
                numText = quantity.to(AngleUnit.RADIAN).format(digits, locale);
                break;
            case 5:
                numText = quantity.to(TimeMeasureUnit.SECONDS).format(digits, locale);
                break;
            default:
                numText = quantity.format(digits, locale);
                break;
        }
        return numText;
    }

    public static Map<String, List<Mesh>> groupByName(Item item) {
        List<Mesh> meshes = ItemGroup.collectMeshes(item);
        return groupByName(meshes);
    }

    public static Map<String, List<Mesh>> groupByName(List<Mesh> meshes) {
        Map<String, List<Mesh>> groups = new HashMap<>();
        if (meshes != null) {
            for (Mesh mesh : meshes) {
                String name = mesh.getGroupName();
                List<Mesh> list = groups.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    groups.put(name, list);
                }
                list.add(mesh);
            }
        }
        return groups;
    }

    public static boolean writeColorReport(File file, Item item, ArrayList<Color> palette, Matrix4dExt cutter2Model) {
        List<String> lines = new ArrayList<>();
        ApplicationInfo appContext = ApplicationInfo.getInstance();
        lines.add(STRINGS[0] + appContext.getName() + STRINGS[101] + appContext.getVersion() + "");
        lines.add("");
        DateFormat df = new SimpleDateFormat(STRINGS[10]);
        Date now = new Date();
        lines.add(df.format(now));
        lines.add(STRINGS[9]);
        lines.add(STRINGS[116]);
        lines.add(STRINGS[30]);
        lines.add(STRINGS[82]);
        lines.add(STRINGS[65]);
        lines.add("" + item.getName());
        item.appendColorReport(lines, 0, item, palette, cutter2Model);
        lines.add(STRINGS[91]);
        lines.add(STRINGS[67]);
        lines.add("");
        String content = String.join(NEWLINE, lines);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            AppLog.LOGGER.error(STRINGS[87] + AppLog.stackTraceOf(e));
            return false;
        }
    }

    public static boolean isMszOrVsz(FileFormat format) {
        boolean match = ExportFormat.MSZ.equals(format) || ExportFormat.VSZ.equals(format);
        return match;
    }

    public static boolean isMszOrVsz(Defaults filter) {
        boolean match = ExportFormat.MSZ.accepts(filter) || ExportFormat.VSZ.accepts(filter);
        return match;
    }

    public static boolean writeReportDefault(File file, Item item, Matrix4dExt cutter2Model) {
        ArrayList<Color> colors = new ArrayList<>(64);
        colors.add(null);
        return writeColorReport(file, item, colors, cutter2Model);
    }

    public static void writeReport(File file, Item item, Matrix4dExt cutter2Model, boolean includeHoles) {
        writeFullReport(file, item, cutter2Model, includeHoles);
    }

    public static boolean writeFullReport(File file, Item item, Matrix4dExt cutter2Model, boolean includeHoles) {
        boolean reportWritten = false;
        DateFormat df = new SimpleDateFormat(STRINGS[41]);
        List<String> reportLines = new ArrayList<>();
        String name = AppContext.getDefaultName();
        AppContext app = AppContext.getInstance();
        if (app != null) {
            name = app.getFirstName() + "" + app.getLastName();
        }
        reportLines.add(STRINGS[124]);
        reportLines.add(STRINGS[6] + ApplicationInfo.getInstance().getName());
        reportLines.add(STRINGS[13]);
        reportLines.add(STRINGS[14]);
        reportLines.add(STRINGS[129] + df.format(new Date()));
        reportLines.add(STRINGS[29] + name);
        reportLines.add(STRINGS[45]);
        reportLines.add(STRINGS[78]);
        item.appendReport(reportLines, 0, item, cutter2Model, STRINGS[92], includeHoles);
        String content = String.join(NEWLINE, reportLines);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(content);
            reportWritten = true;
        } catch (IOException e) {
            AppLog.LOGGER.error(STRINGS[60] + AppLog.stackTraceOf(e));
        }
        boolean prototypeWritten = true;
        ItemGroup hierarchyRoot = null;
        List<Cutter> cutters = new ArrayList<>();
        if (item instanceof Cutter) {
            Cutter cutter = (Cutter) item;
            hierarchyRoot = cutter.getGroup();
            cutters.add(cutter);
        } else if (item instanceof ItemGroup) {
            ItemGroup hierarchy = (ItemGroup) item;
            hierarchy.forEachItem((child) -> {
                if (child instanceof Cutter) {
                    Cutter childCutter = (Cutter) child;
                    cutters.add(childCutter);
                }
            });
            hierarchyRoot = hierarchy;
        }
        if (!CollectionUtil.isEmpty((Collection<?>) cutters) && hierarchyRoot != null) {
            String tab = "\t";
            String quote = "";
            boolean wrotePrototype = false;
            List<String> prototypeLines = new ArrayList<>();
            prototypeLines.add(STRINGS[43]);
            prototypeLines.add(STRINGS[112] + ApplicationInfo.getInstance().getName());
            prototypeLines.add(STRINGS[26]);
            prototypeLines.add(STRINGS[4]);
            prototypeLines.add(STRINGS[117] + df.format(new Date()));
            prototypeLines.add(STRINGS[63] + name);
            prototypeLines.add(STRINGS[17]);
            Iterator<Cutter> it = cutters.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Cutter cutter2 = it.next();
                if (cutter2.isExportable()) {
                    List<?> points = cutter2.getPoints(false);
                    if (!CollectionUtil.isEmpty((Collection<?>) points) && points.size() >= 2) {
                        wrotePrototype = true;
                        String transformStamp = cutter2.getGroup().getPlacement().relativeTo(hierarchyRoot.getPlacement());
                        String name2 = cutter2.getName().replaceAll(" ", "");
                        String line = new StringBuilder(STRINGS[5]).append("").append(name2).append(tab).append(STRINGS[109]).append(quote).append(transformStamp).append(quote).toString();
                        String label = cutter2.getLabel();
                        String labelText = cleanText(label);
                        if (!CollectionUtil.isNullOrEmpty(labelText)) {
                            String nameText = labelText.replace(quote, "");
                            line = new StringBuilder(String.valueOf(line)).append(tab).append(STRINGS[12]).append(quote).append(nameText).append(quote).toString();
                        }
                        prototypeLines.add(line);
                        int segments = points.size() + (cutter2.isClosed() ? 1 : 0);
                        for (int index = 0; index < segments - 1; index++) {
                            Point3dExt start = new Point3dExt((Tuple3f) points.get(index));
                            Point3dExt end = new Point3dExt((Tuple3f) points.get((index + 1) % points.size()));
                            prototypeLines.add(STRINGS[27] + tab + STRINGS[71] + formatPoint(start, cutter2.getFrame(), cutter2Model, null) + tab + STRINGS[126] + formatPoint(end, cutter2.getFrame(), cutter2Model, null) + tab + STRINGS[102] + quote + formatScaled(2.0f * cutter2.getRadius(false), cutter2Model) + quote);
                        }
                    }
                }
            }
            if (wrotePrototype) {
                String prototypePath = file.getAbsolutePath();
                String base = FileUtil.removeExtension(prototypePath);
                File prototypeFile = new File(base + STRINGS[56]);
                String content2 = String.join(NEWLINE, prototypeLines);
                try (BufferedWriter writer2 = new BufferedWriter(new FileWriter(prototypeFile))) {
                    writer2.write(content2);
                } catch (IOException e) {
                    AppLog.LOGGER.error(STRINGS[20] + AppLog.stackTraceOf(e));
                    prototypeWritten = false;
                }
            }
        }
        if (reportWritten && prototypeWritten) {
            return true;
        }
        return false;
    }

    public static String formatLabel(String text, int index, Item item, boolean includeHoles) {
        String src = !CollectionUtil.isNullOrEmpty(text) ? text : Mesh.defaultName(index);
        String name = "" + CollectionUtil.normalize(src);
        if (includeHoles && (item instanceof ItemGroup)) {
            ItemGroup hierarchy = (ItemGroup) item;
            name = hierarchy.labelPrefix(item, includeHoles) + name;
        }
        return name.replaceAll(" ", "");
    }

    public static String cleanText(String text) {
        return text != null ? CollectionUtil.normalize(text.replace(NEWLINE, "")) : "";
    }

    public static String formatPoint(Point3dExt point, CoordinateFrame shade, Matrix4dExt axesMatrix, String suffix) {
        Point3dExt scaled = TransformUtil.applyMatrix(new Point3dExt(point), axesMatrix);
        float fx = (float) scaled.x * 1000.0f;
        float fy = (float) scaled.y * 1000.0f;
        float fz = (float) scaled.z * 1000.0f;
        String text = STRINGS[31] + String.format(Locale.US, STRINGS[119], Float.valueOf(fx)) + STRINGS[18] + STRINGS[118] + String.format(Locale.US, STRINGS[119], Float.valueOf(fy)) + STRINGS[48] + STRINGS[93] + String.format(Locale.US, STRINGS[119], Float.valueOf(fz)) + STRINGS[110] + (CollectionUtil.isNullOrEmpty(suffix) ? "" : STRINGS[1] + suffix);
        return text;
    }

    public static String formatSegment(Transform world, Matrix4dExt modelToParent, CoordinateFrame shade) {
        Matrix4dExt combined = MatrixFactory.composeObjects(new Object[]{modelToParent, world});
        Matrix4dExt total = MatrixFactory.compose(new Matrix4dExt[]{shade.getMatrix(false), combined});
        Transform local = new Transform(total);
        return TransformUtil.formatTransform(local, true, false);
    }

    public static String formatMeters(double meters) {
        double value = VectorMath.scaleForDisplay(meters);
        String text = String.format(Locale.US, STRINGS[37], Double.valueOf(value)) + STRINGS[111];
        return text;
    }

    public static String formatScaled(double distance, Matrix4dExt axesMatrix) {
        double scale = axesMatrix != null ? axesMatrix.getScale() : 1.0d;
        double scaled = scale * distance * 1000.0d;
        String text = String.format(Locale.US, STRINGS[119], Double.valueOf(scaled)) + STRINGS[85];
        return text;
    }

    public static String unitSymbol(String unit) {
        String upper = unit.toUpperCase();
        switch (upper.hashCode()) {
            case 2136128:
                if (upper.equals(STRINGS[47])) {
                    return STRINGS[53];
                }
                return STRINGS[53];
            case 2545479:
                if (upper.equals(STRINGS[54])) {
                    return STRINGS[92];
                }
                return STRINGS[53];
            case 2759596:
                return upper.equals(STRINGS[16]) ? STRINGS[40] : STRINGS[53];
            default:
                return STRINGS[53];
        }
    }

    public static boolean writeGroupsText(Path modelFile, Map<String, List<Mesh>> groups) {
        for (Map.Entry<String, List<Mesh>> entry : groups.entrySet()) {
            String key = entry.getKey();
            List<Mesh> values = entry.getValue();
            boolean success = writeSectionFile(modelFile, key, values);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    public static boolean writeGroupsData(Path modelFile, Map<String, List<Mesh>> groups) {
        for (Map.Entry<String, List<Mesh>> entry : groups.entrySet()) {
            String key = entry.getKey();
            List<Mesh> values = entry.getValue();
            boolean success = writeDataFile(modelFile, key, values);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    public static boolean archiveAndReplace(File modelFile, Path archiveExe) {
        Path destination = modelFile.toPath().resolve(STRINGS[55]);
        if (CollectionUtil.isMissing(archiveExe) || !archiveExe.toFile().exists()) {
            AppLog.LOGGER.error(STRINGS[104] + archiveExe);
            return false;
        }
        boolean prepared = FileUtil.prepareDirectory(destination, true);
        if (!prepared) {
            return false;
        }
        int exit = ProcessRunner.run(archiveExe.toString(), modelFile.toString(), destination.toString());
        boolean success = exit == 0;
        return success;
    }

    public static boolean writeSectionFile(Path output, String groupName, List<Mesh> meshes) {
        if (meshes.isEmpty()) {
            return true;
        }
        Mesh sample = meshes.get(0);
        if (!sample.hasSection()) {
            return true;
        }
        File file = output.resolve(SECTION_FILE.fileName(groupName, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(SectionHeader.DEFAULT.getPrefix() + STRINGS[49] + Timestamps.now() + NEWLINE);
            writer.write(SectionHeader.DEFAULT.getPrefix() + CollectionUtil.join(TAB, sample.getColumns()) + STRINGS[77]);
            for (Mesh mesh : meshes) {
                mesh.writeSection(writer);
            }
            return true;
        } catch (IOException e) {
            AppLog.LOGGER.error(STRINGS[90] + AppLog.stackTraceOf(e));
            return false;
        }
    }

    public static boolean writeDataFile(Path output, String groupName, List<Mesh> meshes) {
        if (meshes.isEmpty()) {
            return true;
        }
        Mesh sample = meshes.get(0);
        if (!sample.hasData()) {
            return true;
        }
        File file = output.resolve(DATA_FILE.fileName(groupName, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(LabelHeader.DEFAULT.getPrefix() + LabelHeader.DEFAULT.format(STRINGS[127], Timestamps.now()) + NEWLINE);
            writer.write(NEWLINE);
            for (Mesh mesh : meshes) {
                mesh.writeData(writer);
            }
            return true;
        } catch (IOException e) {
            AppLog.LOGGER.error(STRINGS[34] + AppLog.stackTraceOf(e));
            return false;
        }
    }

    public static boolean writeModelFile(File output, Item content, Matrix4dExt cutter2Model) {
        try (BinaryWriter writer = new BinaryWriter(output)) {
            List<Mesh> meshes = ItemGroup.collectMeshes(content);
            if (meshes != null) {
                for (Mesh mesh : meshes) {
                    mesh.writeModel(writer, cutter2Model);
                }
            }
            return true;
        } catch (IOException e) {
            AppLog.LOGGER.debug(AppLog.stackTraceOf(e));
            return false;
        }
    }

    public static boolean writeFullModel(File output, Item content, Matrix4dExt cutter2Model, boolean includeHoles) {
        return writeFullReport(output, content, cutter2Model, includeHoles);
    }

    public static boolean writeUnsupportedModel(File output, Item content, Matrix4dExt cutter2Model) {
        return false;
    }

    static {
        // Decodes the string table of this class from its two encoded blobs.
        String[] decoded = new String[130];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0019';
        int pos = -1;
        int seed = 4;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            seed = 58;
            lastBlob = true;
        }
        STRINGS = decoded;
        STRING_84 = STRINGS[84];
        STRING_24 = STRINGS[24];
        STRING_68 = STRINGS[68];
        STRING_123 = STRINGS[123];
        STRING_121 = STRINGS[121];
        STRING_114 = STRINGS[114];
        STRING_100 = STRINGS[100];
        REPORT_LOCALE = Locale.FRENCH;
        MESSAGE_33 = new Messages(STRINGS[33]);
        MESSAGE_8 = new Messages(STRINGS[8]);
        MESSAGE_96 = new Messages(STRINGS[96]);
        MESSAGE_105 = new Messages(STRINGS[105]);
        MESSAGE_36 = new Messages(STRINGS[36]);
        MESSAGE_83 = new Messages(STRINGS[83]);
        MESSAGE_70 = new Messages(STRINGS[70]);
        MESSAGE_39 = new Messages(STRINGS[39]);
        MESSAGE_107 = new Messages(STRINGS[107]);
        MESSAGE_80 = new Messages(STRINGS[80]);
        MESSAGE_73 = new Messages(STRINGS[73]);
        MESSAGE_74 = new Messages(STRINGS[74]);
        MESSAGE_2 = new Messages(STRINGS[2]);
        MESSAGE_125 = new Messages(STRINGS[125]);
        MESSAGE_46 = new Messages(STRINGS[46]);
        MESSAGE_59 = new Messages(STRINGS[59]);
        MESSAGE_69 = new Messages(STRINGS[69]);
        LINE_SEPARATOR = System.lineSeparator();
        SECTION_FILE = new FileType(STRINGS[11]);
        TEXT_FILE = new FileType(STRINGS[88]);
        DATA_FILE = new FileType(STRINGS[97]);
        FILE_TYPE_89 = new FileType(STRINGS[89]);
        FILE_TYPE_128 = new FileType(STRINGS[128]);
        FILE_TYPE_79 = new FileType(STRINGS[79]);
        FILE_TYPE_44 = new FileType(STRINGS[44]);
        FILE_TYPE_7 = new FileType(STRINGS[7]);
        FILE_TYPE_66 = new FileType(STRINGS[66]);
        FILE_TYPE_25 = new FileType(STRINGS[25]);
        FILE_TYPE_38 = new FileType(STRINGS[38]);
        FILE_TYPE_115 = new FileType(STRINGS[115]);
        FILE_TYPE_35 = new FileType(STRINGS[35]);
        FILE_TYPE_75 = new FileType(STRINGS[75]);
        FILE_TYPE_62 = new FileType(STRINGS[62]);
        FILE_TYPE_28 = new FileType(STRINGS[28]);
        FILE_TYPE_52 = new FileType(STRINGS[52]);
        FILE_TYPE_58 = new FileType(STRINGS[58]);
        FILE_TYPE_95 = new FileType(STRINGS[95]);
        FILE_TYPE_23 = new FileType(STRINGS[23]);
        FILE_TYPE_42 = new FileType(STRINGS[42]);
        FILE_TYPE_76 = new FileType(STRINGS[76]);
        FILE_TYPE_122 = new FileType(STRINGS[122]);
        FILE_TYPE_22 = new FileType(STRINGS[22]);
        FILE_TYPE_81 = new FileType(STRINGS[81]);
        FILE_TYPE_86 = new FileType(STRINGS[86]);
        FILE_TYPE_99 = new FileType(STRINGS[99]);
        FILE_TYPE_57 = new FileType(STRINGS[57]);
        FILE_TYPE_19 = new FileType(STRINGS[19]);
        FILE_TYPE_61 = new FileType(STRINGS[61]);
        FILE_TYPE_120 = new FileType(STRINGS[120]);
        FILE_TYPE_64 = new FileType(STRINGS[64]);
        FILE_TYPE_32 = new FileType(STRINGS[32]);
        FILE_TYPE_108 = new FileType(STRINGS[108]);
        FILE_TYPE_3 = new FileType(STRINGS[3]);
        FILE_TYPE_98 = new FileType(STRINGS[98]);
        FILE_TYPE_51 = new FileType(STRINGS[51]);
        SUPPORTED_FORMATS = new FileFormat[]{FileFormat.DEFAULT};
    }
}
