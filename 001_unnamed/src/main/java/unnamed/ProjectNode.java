package unnamed;

import annotations.Nullable2;
import app.graphics.Filter;
import app.graphics.ImageFuture;
import app.graphics.ImageRef;
import app.graphics.ManagedCache;
import geometry.Point22;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lombok.SneakyThrows;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;

public class ProjectNode
implements NodeSource, ValueLookup, TreeItem {
    private PropertyBag properties;
    private String filePath;
    private String displayName;
    private Point22 anchor;
    private String description;
    private MapLoader owner;
    private ProjectNode parent;
    private List<ProjectNode> children;
    private ImageFuture imageTask;
    private BufferedImage image;
    private static String basePath;
    private static final String defaultKind;
    private static final Filter<Texture> textureFilter;
    private static final String[] strings;

    public PropertyBag getProperties() {
        return this.properties;
    }

    public Object getProperty(String key) {
        return this.properties.getObject(key);
    }

    public String getPropertyString(String key) {
        return this.properties.getProperty(key);
    }

    public void setProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public MapLoader getOwner() {
        return this.owner;
    }

    public Object evaluate(String typeName) {
        return ComponentFactory.resolve(typeName, this);
    }

    public String getKind() {
        return strings[11];
    }

    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public Object fetchValue(String valueName, String ... attributeNames) {
        String string = valueName;
        switch (string.hashCode()) {
            case 3355:  {
                if (!string.equals(strings[10])) break;
                return this.getFilePath();
            }
            case 3373707:  {
                if (!string.equals(strings[7])) break;
                return this.getDisplayName();
            }
        }
        return null;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Path getFullPath() {
        if (this.getParent() == null) {
            return Paths.get("", new String[0]);
        }
        return this.getParent().getFullPath().resolve(this.getParent().getDisplayName());
    }

    public ImageFuture getImageTask() {
        if (!this.imageTask.isReady()) {
            this.imageTask.withFilter(textureFilter).start();
        }
        return this.imageTask;
    }

    public String getDescription() {
        return this.description;
    }

    public ProjectNode getParent() {
        return this.parent;
    }

    public List<ProjectNode> getChildren() {
        return this.children;
    }

    public Icon getIcon() {
        if (this.image == null) {
            return null;
        }
        return new ImageIcon(this.image);
    }

    public Icon getScaledIcon(int targetSize) {
        if (this.image == null) {
            return null;
        }
        if (this.image.getHeight() <= targetSize) {
            return this.getIcon();
        }
        return new ImageIcon(this.image.getScaledInstance(targetSize, targetSize, Image.SCALE_SMOOTH));
    }

    public Point22 getAnchor() {
        return this.anchor;
    }

    public void setFilePath(String newPath) {
        this.filePath = newPath;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setParent(ProjectNode newParent) {
        String base = ProjectNode.getBasePath();
        this.parent = newParent;
        if (this.parent != null) {
            this.description = this.parent.filePath;
            // the parent's path is kept only while no base path is set
            if (base == null) {
                return;
            }
        }
        this.description = "";
    }

    public void setAnchor(double x, double y) {
        this.anchor.x = CollectionUtil.clamp(x, 0.0, 1.0);
        this.anchor.y = CollectionUtil.clamp(y, 0.0, 1.0);
    }

    public boolean hasChildren() {
        return CollectionUtil.isNotEmpty(this.children);
    }

    public void setDisplayName(String newName, boolean notify) {
        this.displayName = newName;
        if (!notify) {
            return;
        }
        Quad quad = null;
        QuadListener[] listeners = this.owner.getListeners();
        int count = listeners.length;
        int index = 0;
        while (index < count) {
            QuadListener l = listeners[index];
            if (quad == null) {
                quad = new Quad(this, null);
            }
            l.onRemoved(quad);
            ++index;
        }
    }

    public void setImage(ImageRef src, boolean notify) {
        this.image = src.getImage();
        if (this.imageTask != null) {
            this.imageTask.removeFilter(textureFilter);
        }
        this.imageTask = ManagedCache.imageCache.getTexture(src).withFilter(textureFilter);
        this.imageTask.load();
        if (notify) {
            Quad quad = null;
            QuadListener[] listeners = this.owner.getListeners();
            int count = listeners.length;
            int index = 0;
            while (index < count) {
                QuadListener l = listeners[index];
                if (quad == null) {
                    quad = new Quad(this, null);
                }
                l.onChanged(quad);
                ++index;
            }
        }
    }

    public ProjectNode(MapLoader owner) {
        this.properties = new PropertyBag();
        this.displayName = strings[8];
        this.anchor = new Point22(0.5, 0.5);
        this.children = null;
        this.parent = null;
        this.owner = owner;
        if (Diagnostics.current() == null) {
            ProjectNode.setBasePath("");
        }
    }

    public void addChild(ProjectNode cx) {
        if (this.children == null) {
            this.children = new ArrayList<ProjectNode>();
        }
        this.children.add(cx);
        cx.setParent(this);
    }

    public boolean matchesPath(String mpath) {
        if (CollectionUtil.isEmpty(this.filePath)) {
            return CollectionUtil.isEmpty(mpath);
        }
        String ncp = this.normalizePath(this.filePath);
        String nmp = this.normalizePath(mpath);
        if (ncp.compareToIgnoreCase(nmp) == 0) {
            return true;
        }
        return false;
    }

    private String normalizePath(String src) {
        File path = new File(src);
        if (!CollectionUtil.isEmpty(FileUtils2.canonicalPath(path))) {
            path = FileUtils2.resolveLink(path);
        }
        return FileUtils2.normalizeName(path.getName()).toString();
    }

    @Nullable2
    public ProjectNode findDescendant(String mpath) {
        if (this.children == null) {
            return null;
        }
        if (this.children.isEmpty()) {
            return null;
        }
        boolean skipCheck = ProjectNode.getBasePath() != null;
        Iterator<ProjectNode> iterator = this.children.iterator();
        while (skipCheck || iterator.hasNext()) {
            ProjectNode child = iterator.next();
            if (child.matchesPath(mpath)) {
                return child;
            }
            ProjectNode res = child.findDescendant(mpath);
            if (res != null) {
                return res;
            }
            skipCheck = false;
        }
        return null;
    }

    public static JPanel createPanel(ConfigMap globals, BasePanel baseForm) {
        // a form the base form supplies under that name takes the place of the default one
        JPanel form = ComponentFactory.build(strings[0], baseForm) instanceof JPanel custom ? custom : null;
        if (form != null) {
            return form;
        }
        form = new JPanel();
        form.setLayout(new BoxLayout(form, BoxLayout.PAGE_AXIS));
        form.setOpaque(true);
        form.setPreferredSize(new Dimension(300, 100));
        JPanel p = null;
        p = new JPanel(new GridBagLayout());
        p.setOpaque(true);
        form.add(p);
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(strings[1]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        GridBagConstraints c = SwingStyles.createConstraints(0, 0);
        p.add(new JLabel(strings[9], SwingConstants.LEFT), c);
        c = SwingStyles.createConstraints(1, 0);
        JTextField t = new JTextField(15);
        p.add(t, c);
        globals.put(strings[13], t);
        return form;
    }

    public void configure(ConfigMap globals) {
        String base = ProjectNode.getBasePath();
        ConfigMap params = new ConfigMap();
        params.put(strings[6], globals);
        params.put(strings[12], this);
        BasePanel baseForm = (BasePanel)globals.get((Object)strings[5]);
        // a configurer the base form supplies under that name fills the form instead
        if (ComponentFactory.resolve(strings[4], baseForm) instanceof Consumer<?> custom) {
            ((Consumer<ConfigMap>)custom).accept(params);
            return;
        }
        JTextField t = (JTextField)globals.get((Object)strings[7]);
        t.setText(this.getDisplayName());
        if (base != null) {
            Diagnostics.report(new String[2]);
        }
    }

    @Override
    @SneakyThrows
    public TreeNode2 createMenu(boolean computeBounds) {
        TreeNode2 nx = new TreeNode2();
        boolean skipCheck = ProjectNode.getBasePath() != null;
        nx.setNode(new TransferableNode(this));
        if (this.children != null) {
            Iterator<ProjectNode> iterator = this.children.iterator();
            while (skipCheck || iterator.hasNext()) {
                ProjectNode cx = iterator.next();
                try {
                    nx.addChild(cx.createMenu(false));
                }
                catch (Exception exx) {
                    Log.Logs.error(strings[2]);
                    Log.Logs.error(Log.describe(exx));
                }
                skipCheck = false;
            }
        }
        try {
            if (computeBounds) {
                nx.computeSize();
            }
            return nx;
        }
        catch (Exception exc) {
            throw ProjectNode.unwrap(exc);
        }
    }

    @Override
    public boolean accepts(TreeItem ci) {
        if (ci instanceof ProjectNode) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isChildOf(TreeItem ci) {
        if (ci instanceof ProjectNode) {
            return true;
        }
        return false;
    }

    /** The node as a scene node: a branch group holding its image on a unit square (see {@link #attachNode}). */
    @Override
    public BranchGroup createNode() {
        BranchGroup group = new BranchGroup();
        this.attachNode(group);
        return group;
    }

    /** Puts a unit square in the z = 0 plane, textured with the node's image, under the given group. */
    @Override
    public void attachNode(Node node) {
        if (!(node instanceof Group)) {
            return;
        }
        QuadArray square = new QuadArray(4, QuadArray.COORDINATES | QuadArray.TEXTURE_COORDINATE_2);
        square.setCoordinates(0, new float[] {0f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f});
        square.setTextureCoordinates(0, 0, new float[] {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f});
        Appearance appearance = new Appearance();
        if (this.imageTask != null) {
            appearance.setTexture(this.imageTask.getImage());
        }
        ((Group)node).addChild(new Shape3D(square, appearance));
    }

    @Override
    public Class<? extends Node> getNodeType() {
        return BranchGroup.class;
    }

    public static void setBasePath(String newBasePath) {
        basePath = newBasePath;
    }

    public static String getBasePath() {
        return basePath;
    }

    private static Exception unwrap(Exception exc) {
        return exc;
    }

    static {
        String[] decoded = new String[14];
        int count = 0;
        ProjectNode.setBasePath(null);
        // decodes the string table from two encoded blocks, each with its own key
        String data = "";
        int length = "".length();
        int chunk = 45;
        int pos = -1;
        int key = 101;
        boolean lastBlock = false;
        while (true) {
            ++pos;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                char c2;
                switch (j % 7) {
                    case 0: {
                        c2 = '\t';
                        break;
                    }
                    case 1: {
                        c2 = ';';
                        break;
                    }
                    case 2: {
                        c2 = ' ';
                        break;
                    }
                    case 3: {
                        c2 = '\u000e';
                        break;
                    }
                    case 4: {
                        c2 = 'V';
                        break;
                    }
                    case 5: {
                        c2 = 'b';
                        break;
                    }
                    default: {
                        c2 = 'o';
                    }
                }
                chars[j] = (char)(chars[j] ^ (key ^ c2));
                ++j;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            length = "".length();
            chunk = 4;
            pos = -1;
            key = 8;
        }
        strings = decoded;
        defaultKind = strings[3];
        textureFilter = Filter.always();
    }
}
