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

/**
 * ModelDocument: Represents a loaded 3D Model and its XML settings.
 * Encapsulates all data and resources related to a loaded model.
 */
public class ModelDocument {
    public PropertyBag getViewState() { return viewState; }
    private PropertyBag viewState = new PropertyBag();
    private Geometry2 host;        // Host the loaded model is created for
    private AbstractStore model = null;        // The actual loaded model
    private Path file;          // Path to the model file
    private String name;        // Display name from settings
    private String description; // Optional description from settings
    private BoundingBox2 transform = new BoundingBox2();

    private String category = strings[21];    // Optional category string from settings
    private int priority = 1;
    private static Diagnostics[] cache;
    private String label = strings[1];

    private float progress;


    // Loading state
    private final CompletableFuture<Void> loading;

    public Geometry2 getHost() { return host; }
    public AbstractStore getModel() { return model; }
    public float getProgress() {return isLoaded() ? 1.f : progress; }


    public String getName() { return name; }

    public boolean isValid() {
        return getModel() == null ? false : getModel().isReady();
    }

    @Nullable2
    public Palette2 getRootNode() { return getModel() == null ? null : getModel().createCursor(); }

    public ModelDocument(Geometry2 host, Path settingsXmlPath, Path stlFilePath) {
        this.host = host;
        this.file = stlFilePath;

        if (file == null) {
            Log.Logs.warn(strings[11]);
            Log.Logs.warn(Log.describe(new Throwable(strings[0])));
        }

        // Apply per-model settings when a settings file is given
        if (settingsXmlPath != null) {
            loadSettings(settingsXmlPath);
        }

        // Load the model asynchronously using progress provider from current AppContext
        final AppContext3 ctx = AppContext3.current();
        Consumer<Float> listener = null;
        if (ctx != null) {
            listener = p -> { progress = p; ctx.dispatch(ActionTypes.UPDATE_3DVIEW, null); };
        }

        loadModel();
        final Consumer<Float> progressListener = listener;
        this.loading = CompletableFuture.runAsync(()-> loadWithProgress(progressListener)).exceptionally(ex -> {
            Log.Logs.error(strings[9]);
            Log.Logs.error(Log.describe(ex));
            return null;
        });
    }

    public boolean isLoaded() {
        return loading.isDone();
    }

    public boolean isLoading() {
        return !loading.isDone();
    }

    public BoundingBox2 getTransform() {
        return transform;
    }

    /** The root of the structure the host's locator splits the model into; null when the host has none. */
    @Nullable2
    public ExportSource getRoot() {
        Locator2 locator = host != null ? host.getLocator() : null;
        return locator != null ? locator.getRootStructure() : null;
    }

    public void dispose() {
        if (getModel() == null) { return; }
        getModel().reset();
    }

    private boolean loadModel() {
        if (Palette2.isPaletteFile(file)) {
            Log.Logs.info(strings[16] + file + strings[27]);
            model = new PathRegistry(host, this.file, this.name, strings[5], false);
        }
        return getModel() != null ? true : false;
    }

    private boolean loadWithProgress(Consumer<Float> progressListener) {
        if (model == null) {
            Log.Logs.error(strings[19]);
            return false;
        }

        model.listenOpacity(progressListener);

        Log.Logs.info(strings[4] + file + strings[2]);
        return model != null ? true : false;
    }

    /**
     * Load per-model settings from XML file
     */
    public void loadSettings(Path xmlFilePath) {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        final File xmlFile = xmlFilePath.toFile();
        try {
            // Keep external entities and DTDs from being resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            final DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(xmlFile);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.Logs.error(Log.describe(e));
        }
        if (doc == null) return;
        // Get the root element
        doc.getDocumentElement().normalize();
        // Read values from XML
        final Element headNode = doc.getDocumentElement();
        final String nameValue = XmlUtil.getChildText(headNode, strings[6]);
        this.name = (nameValue != null) ? nameValue.trim() : "";
        final String descValue = XmlUtil.getChildText(headNode, strings[15]);
        this.description = (descValue != null) ? descValue.trim() : "";
        final String categoryValue = XmlUtil.getChildText(headNode, strings[29]);
        this.category = (categoryValue != null) ? categoryValue.trim() : "";
        final String priorityValue = XmlUtil.getChildText(headNode, strings[26]);
        this.priority = (priorityValue != null) ? Integer.parseInt(priorityValue.trim()) : 0;
        final String labelValue = XmlUtil.getChildText(headNode, strings[3]);
        this.label = (labelValue != null) ? labelValue : strings[14];
        final String visValue = XmlUtil.getChildText(headNode, strings[20]);
        // A missing value leaves the current visibility unchanged
        if (visValue != null) {
            this.visible = visValue.equals("") ? true : false;
        }
        transform = new BoundingBox2();

        final String minTransformValue = XmlUtil.getChildText(headNode, strings[17]);
        if (minTransformValue != null) {
            final String[] xyz = minTransformValue.trim().split(" ");
            transform.setVector(-Float.parseFloat(xyz[0].trim()), Float.parseFloat(xyz[2].trim()), Float.parseFloat(xyz[1].trim()));
        }
        final String maxTransformValue = XmlUtil.getChildText(headNode, strings[7]);
        if (maxTransformValue != null) {
            final String[] xyz = maxTransformValue.trim().split(" ");
            transform.setVector(-Float.parseFloat(xyz[0].trim()), Float.parseFloat(xyz[2].trim()), Float.parseFloat(xyz[1].trim()));
        }
    }

    /**
     * Save per-model settings to XML file
     */
    public void saveSettings(String xmlFilePath) {
        try {
            // Root element
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element headNdoe = doc.createElement(strings[12]);
            doc.appendChild(headNdoe);
            final Element nameNode = doc.createElement(strings[10]);
            nameNode.appendChild(doc.createTextNode(String.valueOf(name != null ? name : "")));
            headNdoe.appendChild(nameNode);
            final Element descNode = doc.createElement(strings[23]);
            descNode.appendChild(doc.createTextNode(String.valueOf(this.description != null ? this.description : "")));
            headNdoe.appendChild(descNode);
            final Element catetoryNode = doc.createElement(strings[30]);
            catetoryNode.appendChild(doc.createTextNode(String.valueOf(this.category)));
            headNdoe.appendChild(catetoryNode);
            final Element priorityNode = doc.createElement(strings[18]);
            priorityNode.appendChild(doc.createTextNode(String.valueOf(this.priority)));
            headNdoe.appendChild(priorityNode);
            final Element labelNode = doc.createElement(strings[24]);
            labelNode.appendChild(doc.createTextNode(String.valueOf(this.label)));
            headNdoe.appendChild(labelNode);
            final Element visNode = doc.createElement(strings[31]);
            visNode.appendChild(doc.createTextNode(String.valueOf(this.visible ? 1 : 0)));
            headNdoe.appendChild(visNode);
            final Element minNode = doc.createElement(strings[13]);
            minNode.appendChild(doc.createTextNode(String.valueOf(-transform.getMinPoint().x + " " +
                            transform.getMinPoint().z + " " +
                            transform.getMinPoint().y
            )));
            headNdoe.appendChild(minNode);
            final Element maxNode = doc.createElement(strings[28]);
            maxNode.appendChild(doc.createTextNode(String.valueOf(-transform.getMaxPoint().x + " " +
                            transform.getMaxPoint().z + " " +
                            transform.getMaxPoint().y
            )));
            headNdoe.appendChild(maxNode);
            // Write content into the XML file
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[8], strings[22]);
            transformer.setOutputProperty(strings[25], "");
            final DOMSource source = new DOMSource(doc);
            final File destfile = new File(xmlFilePath);
            final StreamResult result = new StreamResult(destfile);
            transformer.transform(source, result);
        } catch (ParserConfigurationException e) {
            Log.Logs.debug(Log.describe(e));
        } catch (TransformerException e) {
            Log.Logs.debug(Log.describe(e));
        }
    }

    /**
     * Applies the operation to this model once loading has finished,
     * without blocking the caller.
     */
    public <T> CompletableFuture<T> applyAsync(Function<ModelDocument, T> operation) {
        if (isLoaded()) {
            return CompletableFuture.supplyAsync(()-> this).thenApply(operation);
        } else {
            return loading.thenApply(v-> this).thenApply(operation);
        }
    }


    /**
     * Check if this model has a valid source (from either PathRegistry or direct file).
     */
    public boolean hasSource() {
        return (model instanceof PathRegistry) || Palette2.isPaletteFile(file);
    }


    /**
     * Get the root Palettes for this model, or null when the model is not a PathRegistry.
     */
    public Constants<Palette2> getChildren() {
        return ((model instanceof PathRegistry) ?
                ((PathRegistry)model).getPalettes() : null
        );
    }


    public TreeNode2 createView(boolean computeSize) {
        if (getRootNode() == null) { return null; }
        DelegatingNode delegation = new DelegatingNode();
        delegation.setPalette(getRootNode());
        final TreeNode2 node = delegation.createMenu(false);
        if (computeSize) { node.computeSize(); }
        return node;
    }

    private boolean visible = true;

    private Options options = Options.getDefault();

    public Options getOptions() { return options; }


    private static final String[] strings;
    static {
        final String[] decoded = new String[32];
        setCache(new Diagnostics[1]);
        int cnt = 0;
        String str = "";
        int len = str.length();
        char size = '\u000b';
        int key = 80;
        int pos = -1;
        while (true) {
            pos++;
            decoded[cnt++] = de(str.substring(pos, pos + size), key);
            pos += size;
            if (pos < len) {
                size = str.charAt(pos);
            } else if (key == 80) {
                // Continue with the second table, decoded with another key
                str = "";
                len = str.length();
                size = '\u0016';
                key = 8;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
    }
    private static String de(String part, int key) {
        final char[] chars = part.toCharArray();
        int i = 0;
        do {
            chars[i] ^= (i % 7 == 0 ? 44 : i % 7 == 1 ? 93 : i % 7 == 2 ? 22 : i % 7 == 3 ? 125 : i % 7 == 4 ? 104 : i % 7 == 5 ? 91 : 56) ^ key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static void setCache(Diagnostics[] cache) {
        ModelDocument.cache = cache;
    }

    public static Diagnostics[] getCache() {
        return cache;
    }


}
