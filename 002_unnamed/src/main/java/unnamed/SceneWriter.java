package unnamed;

import cadex.Base_UTF16String;
import cadex.ModelData_Appearance;
import cadex.ModelData_Assembly;
import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Color;
import cadex.ModelData_Instance;
import cadex.ModelData_Part;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_PropertyTable;
import cadex.ModelData_SceneGraphElement;
import cadex.ModelData_Texture;
import cadex.ModelData_TextureSet;
import cadex.ModelData_TextureSet$TextureIterator;
import cadex.ModelData_Transformation;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Visits a scene graph and writes its nodes and shapes to two output streams.
 */
public class SceneWriter extends AbstractWriter {
    private static final String[] strings;
    private final ModelImporter settings;
    private AppContext2 session;
    private String currentPartName = "";
    private String instanceName;
    private final Stack<NodeStylePair> nodeStack;
    private Map<ModelData_Appearance, Path> texturePaths = new HashMap<ModelData_Appearance, Path>();
    private final Stack<ModelData_Transformation> transformStack;
    private final Stack<SettingsMap> propertyStack;
    private SettingsMap inheritedProperties = new SettingsMap();
    private int partCount = 0;
    private final Separator depthCounter;
    private Stack<AssemblyColorRecord> assemblyStack = new Stack();
    public List<String> assemblyNames = new ArrayList();
    public List<String> partNames = new ArrayList();
    public List<Analysis2> outputNodes = new ArrayList();
    public List<Item5> shapes = new ArrayList();
    private FileOutputStream primaryOutput;
    private FileOutputStream secondaryOutput;
    private DataSource2 progressListener;
    private int totalSteps;
    private Analysis2 currentNode;
    boolean hasColor = false;
    static final int assemblyTypeId;
    static final int instanceTypeId;
    static final int partTypeId;
    int nodeCounter = 0;
    int writtenCount = 0;
    long idCounter = 1L;

    // Decodes the string table, then resolves the scene graph type ids.
    static {
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0004';
        int pos = -1;
        int key = 107;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            segmentLength = '\u0014';
            pos = -1;
            key = 23;
            lastBlock = true;
        }
        strings = decoded;
        assemblyTypeId = ModelData_Assembly.GetTypeId();
        instanceTypeId = ModelData_Instance.GetTypeId();
        partTypeId = ModelData_Part.GetTypeId();
    }

    @Override
    public Path getTexturePath(ModelData_Appearance a) {
        return this.texturePaths.get(a);
    }

    private String getOutputPrefix() {
        return this.settings.getSystemName();
    }

    private String getOutputSuffix() {
        return this.settings.getDefaultName();
    }

    @Override
    protected boolean isMerged() {
        return false;
    }

    public SceneWriter(String model, boolean append, boolean force, AppContext2 session,
                       ModelImporter settings, File primary, File secondary,
                       DataSource2 progressListener, int totalSteps) {
        this.nodeStack = new Stack();
        this.transformStack = new Stack();
        this.propertyStack = new Stack();
        this.session = session;
        this.depthCounter = new Separator(0);
        this.settings = settings;
        this.progressListener = progressListener;
        this.totalSteps = totalSteps == 0 ? 1 : totalSteps;

        try {
            this.primaryOutput = new FileOutputStream(primary);
            this.secondaryOutput = new FileOutputStream(secondary);
        } catch (IOException e) {
            Log.LOGGER.error(e.getMessage());
        }

        this.pushRootTransform();
        this.startDocument(model, session);
    }

    protected void pushRootTransform() {
        ModelData_Transformation t = new ModelData_Transformation();
        this.transformStack.push(t);
    }

    public Analysis2 getCurrentNode() {
        return this.currentNode;
    }

    protected void startDocument(String model, AppContext2 session) {
        synchronized (this.getLock()) {
            Date timestamp = new Date();
            this.currentNode = new Analysis2();
            this.currentNode.setName(model, false);
            this.currentNode.setCreated(timestamp);
            this.currentNode.setUpdated(timestamp, false);
            this.currentNode.setId(this.idCounter++);
            this.nodeCounter++;
            NodeStylePair style = new NodeStylePair(this.currentNode);
            this.pushNode(style);
        }
    }

    protected void writeEntry(AppContext2 session, String name, String instanceName, DataOutputStream textures) {
        String entryName = instanceName;
        if (this.getOutputSuffix() != null && !this.getOutputSuffix().equals("")) {
            entryName = entryName + (!CollectionUtil.isEmpty(entryName) ? "" : "") + strings[10] + this.getOutputSuffix();
        }

        if (this.isMerged()) {
            entryName = entryName + (!CollectionUtil.isEmpty(entryName) ? "" : "") + strings[11];
        }

        String fullName = entryName + (!CollectionUtil.isEmpty(entryName) ? "" : "") + strings[12];
        this.writeBuffered(out -> Archiver.write(
                "", "", 0, name, null, "", fullName, session, out, this.getOutputPrefix()
        ), textures);
    }

    protected void writeBuffered(@NonNull Consumer<DataOutputStream> consumer, DataOutputStream output) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ExportWriter writer = new ExportWriter(buffer);
        consumer.accept(writer);
        byte[] bytes = buffer.toByteArray();

        try {
            output.write(bytes, 0, bytes.length);
            output.flush();
            writer.close();
            buffer.close();
        } catch (Exception e) {
            Log.LOGGER.error(e.getMessage());
            Log.LOGGER.error(strings[19]);
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }

    private void pushNode(NodeStylePair pair) {
        this.nodeStack.add(pair);
        this.writeBuffered((out) -> {
            ExportOptions3 opts = new ExportOptions3()
                    .setOutput(out)
                    .setFormat(this.getOutputPrefix())
                    .setPrefix(this.getOutputSuffix())
                    .setCompact(false)
                    .setOutputPath((Path)null)
                    .setOffsets((Map)null);
            pair.getKey().write(opts);
        }, new DataOutputStream(this.primaryOutput));
    }

    private void popNode() {
        this.nodeStack.pop();
    }

    private NodeStylePair peekNode() {
        return this.nodeStack.peek();
    }

    private Object getLock() {
        return CollectionUtil.lockFor(this.session, this);
    }

    public void Apply(ModelData_Part p) {
        this.settings.reportProgress(++this.partCount);
        ++this.depthCounter.s;

        this.pushProperties(p);
        this.currentPartName = p.Name().toString();
        this.partNames.add(this.currentPartName);
        ModelData_Appearance a = this.resolveAppearance(p);
        ModelData_Transformation t = this.getCurrentTransform();

        RepresentationHolder repHolder = new RepresentationHolder();
        p.Accept(repHolder);
        ModelData_PolyRepresentation polyRep = repHolder.getPolyRepresentation();
        ModelData_BRepRepresentation brepRep = repHolder.getBRepRepresentation();
        if (brepRep != null && polyRep != null) {
            this.settings.meshBRepWithColors(brepRep, polyRep, t);
        } else if (brepRep != null) {
            this.settings.meshBRep(brepRep, t);
        } else if (polyRep != null) {
            this.settings.meshPolyRepresentation(polyRep, t, a);
        }

        --this.depthCounter.s;
    }

    public boolean VisitEnter(ModelData_Assembly a) {
        this.pushProperties(a);
        String id = a.Name().toString();
        this.assemblyNames.add(this.currentPartName);
        if (this.isValidName(id)) {
            AssemblyColorRecord dr = new AssemblyColorRecord(a);
            this.assemblyStack.add(dr);

            boolean pullUpChildren = strings[20].equals(
                    ConfigParser2.decodeText(ImportOption.PULL_UP_ONLY_CHILD.name()));
            if (!CollectionUtil.isEmptyCollection((Collection)this.propertyStack) && pullUpChildren) {
                this.inheritedProperties = this.propertyStack.peek();
            }

            this.emitNode(id, dr.color);
        }

        return true;
    }

    public void VisitLeave(ModelData_Assembly a) {
        String id = a.Name().toString();
        if (this.isValidName(id)) {
            AssemblyColorRecord peek = this.assemblyStack.peek();
            if (peek.hasName(a)) {
                this.assemblyStack.pop();
                this.popNode();
                return;
            }

            Log.LOGGER.error(() -> {
                return CollectionUtil.format(strings[8], new Object[]{id, peek.name});
            });
        }

    }

    public boolean VisitEnter(ModelData_Instance in) {
        ++this.depthCounter.s;
        this.pushProperties(in);
        ModelData_Transformation t = new ModelData_Transformation();
        if (in.HasTransformation()) {
            t = in.Transformation();
        }

        ModelData_Transformation parentTransform = this.getCurrentTransform();
        ModelData_Transformation resolved = parentTransform.Multiplied(t);
        this.transformStack.push(resolved);
        return true;
    }

    public void VisitLeave(ModelData_Instance i) {
        this.transformStack.pop();
        --this.depthCounter.s;
    }

    protected void pushProperties(ModelData_SceneGraphElement o) {
        String name;
        ModelData_PropertyTable cadexProps = o.Properties();
        SettingsMap props = null;
        if (cadexProps != null) {
            PropertyWriter wr = new PropertyWriter(this.depthCounter.s);
            cadexProps.Accept(wr);
            props = wr.getProperties();
        }

        this.propertyStack.push(props);
        name = o.Name().toString();
        String kind = strings[17];
        if (o.TypeId() == assemblyTypeId) {
            kind = strings[5];
        } else if (o.TypeId() == instanceTypeId) {
            kind = strings[6];
            this.instanceName = name;
        } else if (o.TypeId() == partTypeId) {
            kind = strings[7];
        }

        Log.LOGGER.debug(this.depthCounter.buildDashes() + strings[16] + kind + " " + name);
        Color c = getElementColor(o);
        Log.LOGGER.debug(this.depthCounter.buildDashes() + strings[9] + c);
        this.hasColor = c != null;
    }

    static Color getElementColor(ModelData_SceneGraphElement o) {
        Color color = null;
        ModelData_Appearance app = o.Appearance();
        ModelData_Color cadexColor = new ModelData_Color();
        if (app != null && app.ToColor(cadexColor)) {
            color = new Color(cadexColor.R(), cadexColor.G(), cadexColor.B());
        }

        return color;
    }

    @Nullable2
    public ModelData_Appearance resolveAppearance(ModelData_SceneGraphElement o) {
        ModelData_Appearance a = o.Appearance();
        if (a == null) {
            return null;
        } else {
            ModelData_TextureSet ts = a.TextureSet();
            if (ts == null) {
                return a;
            } else {
                int count = 0;
                ModelData_TextureSet$TextureIterator i = new ModelData_TextureSet$TextureIterator(ts);
                while(i.HasNext()) {
                    ModelData_Texture t = i.Next();
                    Log.LOGGER.debug(strings[1] + t.Name());

                    try {
                        t.Accept(new AppearanceTextureVisitor(a, this.texturePaths));
                    } catch (Exception e) {
                        Log.LOGGER.error(strings[14]);
                        Log.LOGGER.error(Log.stackTrace(e));
                    }

                    ++count;
                }

                if (count > 1) {
                    Log.LOGGER.error(strings[15]);
                }

                return a;
            }
        }
    }

    protected ModelData_Transformation getCurrentTransform() {
        return this.transformStack.peek();
    }

    protected void logNonEmpty(String message, Base_UTF16String val) {
        this.depthCounter.reset();
        if (!val.IsEmpty()) {
            Log.LOGGER.debug(message + strings[13] + val.toString());
        } else {
            Log.LOGGER.debug(message + strings[18]);
        }

    }

    private void emitNode(String name, Color fallbackColor) {
        NodeStylePair styleParent = this.peekNode();
        synchronized(this.getLock()) {
            Date timestamp = new Date();
            SettingsMap props;
            if (this.propertyStack.isEmpty()) {
                props = null;
            } else {
                props = this.propertyStack.pop();
            }

            Analysis2 node = new Analysis2();
            node.setId(this.idCounter++);
            ++this.nodeCounter;
            node.setName(name, false);
            node.setCreated(timestamp);
            node.setModified(timestamp);
            if (props != null) {
                Iterator propertiesIter = props.entries().iterator();
                while(propertiesIter.hasNext()) {
                    Map.Entry entry = (Map.Entry)propertiesIter.next();
                    node.setProperty((String) entry.getKey(), entry.getValue(), false);
                }
            }

            if (fallbackColor != null) {
                node.setColor(fallbackColor);
            } else {
                Color resolved = this.resolveColor(styleParent, 0);
                if (resolved != null) {
                    node.setColor(resolved);
                }
            }

            NodeStylePair pair = new NodeStylePair(node);
            if (this.peekNode().getKey() != null) {
                this.peekNode().getKey().addChild(node);
            }

            this.pushNode(pair);
            this.outputNodes.add(node);
        }
    }

    public Color resolveColor(NodeStylePair nsp, int depth) {
        if (nsp != null && nsp.getNode() != null && nsp.getNode().getParent() != null) {
            NodeStylePair inheritedNsp = new NodeStylePair(nsp.getNode().getParent());
            Color color = inheritedNsp.getColor();
            if (color == null) {
                ++depth;
                color = this.resolveColor(inheritedNsp, depth);
                Log.LOGGER.debug(strings[2] + color + " " + depth);
            }

            return color;
        } else {
            return null;
        }
    }

    @Override
    public void writeShape(Item5 shape, Color color, int currentInstance) {
        if (color != null) {
            shape.setColor(color, false, false);
        }

        Date now = new Date();
        shape.setCreated(now);
        shape.setUpdated(now, false);
        shape.initialize();
        shape.setId(this.idCounter++);
        NodeStylePair nodeData = this.peekNode();
        if (nodeData == null) {
            Log.LOGGER.error(strings[3]);
        } else {
            shape.setLayerId(nodeData.getKey().getId());
            ++this.writtenCount;
            SettingsMap newProperties;
            if (this.propertyStack.isEmpty()) {
                newProperties = null;
            } else {
                newProperties = this.propertyStack.pop();
            }

            if (newProperties != null) {
                Iterator propertiesIter = newProperties.entries().iterator();
                while(propertiesIter.hasNext()) {
                    Map.Entry entry = (Map.Entry)propertiesIter.next();
                    shape.setProperty((String) entry.getKey(), entry.getValue(), false);
                }
            } else if (this.inheritedProperties != null) {
                Iterator propertiesIter = this.inheritedProperties.entries().iterator();
                while(propertiesIter.hasNext()) {
                    Map.Entry entry = (Map.Entry)propertiesIter.next();
                    shape.setProperty((String) entry.getKey(), entry.getValue(), false);
                }
            }

            if (CollectionUtil.isEmpty(shape.getName())) {
                shape.setName(this.buildPartName(currentInstance), false);
            }

            this.writeBuffered((out) -> {
                ExportOptions3 opts = new ExportOptions3()
                        .setOutput(out)
                        .setFormat(this.getOutputPrefix())
                        .setPrefix(this.getOutputSuffix())
                        .setCompact(false)
                        .setOutputPath((Path)null)
                        .setOffsets((Map)null);
                shape.export(opts);
            }, new DataOutputStream(this.secondaryOutput));
            this.peekNode().getKey().addShape((ModelItem) shape);
            shape.flushData();
            shape.releaseData();
            this.shapes.add(shape);
            this.progressListener.accept(90.0F * this.writtenCount / this.totalSteps, "");
        }
    }

    protected String buildPartName(int currentInstance) {
        String instCounter = currentInstance >= 1 ? currentInstance + "" : "";
        return CollectionUtil.hasText(this.instanceName) ? this.instanceName + instCounter : this.currentPartName;
    }

    private boolean isValidName(String s) {
        return !CollectionUtil.isEmpty(s) && !strings[0].equals(s);
    }

    public void closeStreams() {
        SwingUtilities.invokeLater(() -> {
            try {
                this.primaryOutput.close();
                this.secondaryOutput.close();
            } catch (IOException e) {
                Log.LOGGER.error(strings[4] + e.getMessage());
            }

        });
    }

    /** The texture file of each appearance met while writing, as the texture visitors found them. */
    public Map<ModelData_Appearance, Path> getTexturePaths() {
        return texturePaths;
    }
}
