/*
 * Holds one scene project's metadata (title, author, description, version, format, enabled flag),
 * its camera pose and a backing settings document, filling them from an optional XML file and a
 * project path. The constructor reads the XML first so the title exists, then builds a JobDocument
 * when the project path is a config file, then starts an asynchronous task that attaches a
 * progress listener to that document. Progress values are stored in scale and trigger a 3D view
 * update through the current app context. saveXml writes the same values back, and thenOnLoad lets
 * callers defer work until loading finishes.
 */
package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SceneProject {

    private String title;
    private String author;
    private String description;
    private int version;
    private String format;

    /**
     * Project path taken from the constructor's root argument, not the XML path; loadDocument and
     * hasFile test it with BaseTask.isConfigFile.
     */
    private Path file;

    private Material3 model;
    private AbstractSettingsStore document;
    private PropertyStore layout = new PropertyStore();

    private CameraPose camera = new CameraPose();
    private boolean enabled = true;
    /**
     * Assigned last in the constructor; because its exceptionally stage returns null, a failed
     * load still ends as a normally completed future.
     */
    private final CompletableFuture<Void> loadTask;
    /**
     * Latest progress value, written from the async load through the progress consumer.
     */
    private float scale;

    private Geometry3 selection = new Geometry3();

    public boolean isLoaded() {
        return loadTask.isDone();
    }

    public boolean isLoading() {
        return !loadTask.isDone();
    }

    /**
     * Set to null by the static initializer; whenever it is non-null, the constructor drops the
     * progress consumer and loadXml replaces parsed values with defaults.
     */
    private static String[] stringTable;
    
    private static final String[] strings;
    
    // Decodes the string table used by this class.
    static {
        // The table holds 32 slots, and the class reads indices 0 to 31 from it.
        String[] table = new String[32];
        int count = 0;
        String data = "";
        int length = "".length();
        char partLength = 3;
        int index = -1;
        int key = 88;
        boolean secondBlock = false;
        setStringTable(null);

        // Each pass takes partLength chars after index and XORs each with key ^ mask, where mask
        // cycles by position mod 7. It interns the result, then reads the next char as the
        // following part's length. When the first block runs out, it switches once to a second
        // block with key 62 and starting length 4, and stops after that block.
        while (true) {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 106; break;
                    case 1: mask = 68; break;
                    case 2: mask = 74; break;
                    case 3: mask = 65; break;
                    case 4: mask = 114; break;
                    case 5: mask = 68; break;
                    default: mask = 98; break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();

            index += partLength;
            if (index < length) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            length = "".length();
            partLength = 4;
            index = -1;
            key = 62;
            secondBlock = true;
        }
        strings = table;
    }

    public PropertyStore getLayout() { return layout; }

    public Material3 getModel() { return model; }

    public AbstractSettingsStore getDocument() { return document; }

    /**
     * Reports 1.0 once loadTask is done; before that it returns the last progress value, or 0 if
     * none arrived.
     */
    public float getScale() {
        if (isLoaded()) { return 1.0f; }
        return scale;
    }

    public Geometry3 getSelection() { return selection; }

    public String getTitle() {
        return title;
    }

    public CameraPose getCamera() {
        return camera;
    }

    /**
     * False without a document; otherwise defers to the document's visibility.
     */
    public boolean isReady() {
        if (getDocument() == null) { return false; }
        return getDocument().isVisible();
    }

    @Nullable2
    public BaseTask getFileInfo() {
        // Null when no document was created, so callers such as buildView must check.
        if (getDocument() == null) { return null; }
        return getDocument().getContextLegacy();
    }

    /**
     * Order matters: loadXml runs before loadDocument because the JobDocument is built with the
     * title read from the XML.
     */
    public SceneProject(Material3 main, Path xmlFile, Path root) {
        String[] texts = getStringTable();

        description = strings[25];
        version = 1;
        format = strings[30];

        model = main;
        file = root;

        // A null root is logged with a stack trace but not rejected; loadDocument then gets null
        // for its config-file test.
        if (file == null) { 
            Log.logger.warn(strings[1]);
            Log.logger.warn(Log.describe(new Throwable(strings[24]))); }

        if (xmlFile != null) {
            loadXml(xmlFile);
        }

        // The consumer stays null without a current AppContext2, so progress is then neither
        // stored nor dispatched.
        Consumer<Float> progressConsumer = null;
        AppContext2 context = AppContext2.current();
        if (context != null) {
            progressConsumer = (s) -> {
                this.scale = s;
                context.dispatch(ActionType.UPDATE_3DVIEW, null);
            };
            // With a non-null string table this bumps Counter2's count and discards the consumer.
            if (texts != null) { Counter2.setCount(Counter2.getCount() + 1); progressConsumer = null; }
        }

        loadDocument();

        final Consumer<Float> progress = progressConsumer;
        // runLoad runs on the common fork-join pool; any exception is logged and the future
        // completes with null.
        loadTask = CompletableFuture.runAsync(() -> runLoad(progress)).exceptionally((e) -> {
            Log.logger.error(strings[4]);
            Log.logger.error(Log.describe(e));
            return null;
        });
    }

    public void refresh() {
        if (getDocument() == null) {
            return;
        }
        getDocument().refresh();
    }

    /**
     * Creates a JobDocument only for a config-file path; otherwise document stays null and the
     * method returns false.
     */
    private boolean loadDocument() {
        if (BaseTask.isConfigFile(file)) {
            Log.logger.info(strings[19] + file + strings[20]);
            document = new JobDocument(model, file, title, strings[27], false);
        }

        if (getDocument() == null) {
            return false;
        }

        return true;
    }

    /**
     * Without a document it logs and returns false, so no progress listener is attached and scale
     * never changes.
     */
    private boolean runLoad(Consumer<Float> progress) {
        if (document == null) {
            Log.logger.error(strings[3]);
            return false;
        }

        document.addProgressListener(progress);
        Log.logger.info(strings[8] + file + strings[18]);

        if (getDocument() == null) {
            return false;
        }

        return true;
    }

    public void loadXml(Path xmlFile) {
        DocumentBuilderFactory dbf;

        // Disabling external entities and external DTD loading keeps the parser from reading
        // outside resources; if a feature can't be set, the error is logged and parsing goes on.
        dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ex) {
            Log.logger.error(Log.describe(ex));
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        Document xmlDoc = null;

        File temp = xmlFile.toFile();
        String[] texts = getStringTable();
        try {
             xmlDoc = dbf.newDocumentBuilder().parse(temp);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
             Log.logger.error(Log.describe(ex));
        }

        // On a parse failure, the exception is logged and every field keeps its constructor
        // default.
        if (xmlDoc == null) { return; }
        xmlDoc.getDocumentElement().normalize();

        Element xmlRoot = xmlDoc.getDocumentElement();

        String node = XmlUtils.getTagText(xmlRoot, strings[22]);
        // Each text field is trimmed; a missing tag, or a non-null string table, yields an empty
        // string.
        title = node != null && texts == null ? node.trim() : "";

        node = XmlUtils.getTagText(xmlRoot, strings[5]);
        author = node != null && texts == null ? node.trim() : "";

        node = XmlUtils.getTagText(xmlRoot, strings[10]);
        description = node != null && texts == null ? node.trim() : "";

        node = XmlUtils.getTagText(xmlRoot, strings[15]);
        // A non-numeric version throws NumberFormatException, which is not caught here and so
        // escapes the constructor.
        version = node != null && texts == null ? Integer.parseInt(node.trim()) : 0;

        node = XmlUtils.getTagText(xmlRoot, strings[16]);
        format = node != null && texts == null ? node : strings[28];

        node = XmlUtils.getTagText(xmlRoot, strings[29]);
        if (node != null) {
            enabled = node.equals("") && texts == null;
        }

        camera = new CameraPose();

        // Needs at least three space-separated numbers; the first is negated, and the second and
        // third are swapped before setAngles.
        node = XmlUtils.getTagText(xmlRoot, strings[26]);
        if (node != null) {
            String r[] = node.trim().split(" ");
            camera.setAngles(-Float.parseFloat(r[0].trim()),
                    Float.parseFloat(r[2].trim()), Float.parseFloat(r[1].trim()));
        }

        node = XmlUtils.getTagText(xmlRoot, strings[6]);
        if (node != null) {
            String r[] = node.trim().split(" ");
            camera.setAngles(-Float.parseFloat(r[0].trim()),
                    Float.parseFloat(r[2].trim()), Float.parseFloat(r[1].trim()));
        }
    }

    /**
     * Builds a fresh DOM and writes it to the given path, with each metadata value in its own
     * element under one root.
     */
    public void saveXml(String xmlFile) {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document xmlDoc;

        dbf = DocumentBuilderFactory.newInstance();
        try {
            db = dbf.newDocumentBuilder();
            xmlDoc = db.newDocument();

            Element xmlRoot = xmlDoc.createElement(strings[31]);
            xmlDoc.appendChild(xmlRoot);

            Element node = xmlDoc.createElement(strings[7]);
            // Only title is guarded against null; a null author or description is written as the
            // text "null".
            node.appendChild(xmlDoc.createTextNode(String.valueOf(title != null ? title : "")));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[14]);
            node.appendChild(xmlDoc.createTextNode(String.valueOf(author)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[23]);
            node.appendChild(xmlDoc.createTextNode(String.valueOf(description)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[12]);
            node.appendChild(xmlDoc.createTextNode(String.valueOf(version)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[2]);
            node.appendChild(xmlDoc.createTextNode(String.valueOf(format)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[17]);
            // The flag is stored as 1 or 0.
            node.appendChild(xmlDoc.createTextNode(String.valueOf(enabled ? 1 : 0)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[21]);
            // Mirrors loadXml: x is negated and z comes before y. Rotation (1, 2, 3) is written as
            // "-1.0 3.0 2.0", and loading that text gives back (1, 2, 3).
            node.appendChild(xmlDoc.createTextNode(String.valueOf(-camera.getRotation().x)
                    + " " + String.valueOf(camera.getRotation().z)
                    + " " + String.valueOf(camera.getRotation().y)));
            xmlRoot.appendChild(node);

            node = xmlDoc.createElement(strings[9]);
            node.appendChild(xmlDoc.createTextNode(String.valueOf(-camera.getTranslation().x)
                    + " " + String.valueOf(camera.getTranslation().z)
                    + " " + String.valueOf(camera.getTranslation().y)));
            xmlRoot.appendChild(node);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[11], strings[0]);
            transformer.setOutputProperty(strings[13], "");
            DOMSource source = new DOMSource(xmlDoc);
            StreamResult result = new StreamResult(new File(xmlFile));

            // Write failures surface as TransformerException and, like builder errors, are only
            // logged at debug level.
            transformer.transform(source, result);
        } catch (ParserConfigurationException ex) {
          Log.logger.debug(Log.describe(ex));
        } catch (TransformerException ex) {
	   Log.logger.debug(Log.describe(ex));
        }
    }

    /**
     * When already loaded, action still runs asynchronously; otherwise it runs after loadTask,
     * even if the load failed, since that failure was turned into a null result.
     */
    public <T> CompletableFuture<T> thenOnLoad(Function<SceneProject, T> action) {
        if (isLoaded()) { 
            return CompletableFuture.supplyAsync(() -> this).thenApply(action);
        }

        return loadTask.thenApply((x) -> { return this; }).thenApply(action);
    }

    /**
     * True for a JobDocument or a config-file path, so it can be true even before a document
     * exists.
     */
    public boolean hasFile() {
        if ((getDocument() instanceof JobDocument) ) { return true; }
        if (BaseTask.isConfigFile(file)) { return true; }

        return false;
    }

    /**
     * Only a JobDocument carries a job; any other document, or none, gives null.
     */
    public Job<BaseTask> getSourceList() {
        AbstractSettingsStore doc = getDocument();
        if (doc instanceof JobDocument) {
            JobDocument q = (JobDocument) doc;
            return q.getJob();
        }

        return null;
    }

    /**
     * Returns null when there is no file info; otherwise it wraps the info in a new TrackTree and
     * builds the node tree with false.
     */
    public TreeNode3 buildView(boolean cascade) {
        if (getFileInfo() == null) { return null; }
        BaseTask job = getFileInfo();

        TrackTree data = new TrackTree();
        data.setFileInfo(job);

        TreeNode3 view = data.build(false);
        if (cascade) {
             view.getNodeCount();
        }

        return view;
    }

    /**
     * Static and shared by all instances, so setting it changes how later constructions and
     * loadXml calls behave.
     */
    public static void setStringTable(String[] value) { stringTable = value; }
    public static String[] getStringTable() { return stringTable; }

}
