/*
 * Models one node in a tree of layers, each with a property store, display flags, a unit system
 * and an optional model file path. Parents and children are linked through addChild, which also
 * sets the child's parent. createMenu turns the subtree into TreeNode3 nodes. getModel loads the
 * model lazily from the path once, and render and getBounds build on that result. A static flow
 * counter, shared by every instance, controls the loop and switch paths in initialize, createMenu,
 * loadModel, render and setParent through flowGuard.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Tuple3;

import annotations.Bindable;
import annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Layer3 implements ExpandableNode {

    private PropertyStore settings;
    private LayerContainer owner;
    private String name;
    private String prefix;
    private String path;
    private String parentName;
    private Layer3 parent;
    private List<Layer3> children;
    private boolean topDown;
    private UnitSystem unit;
    private long mode;
    private boolean filled;
    private boolean visible;
    private boolean loadAttempted;
    private Analysis2 model;
    /**
     * Shared by all instances. Zero takes the usual paths; initialize sets it to a non-zero value
     * only when Counter2's count is non-zero.
     */
    private static int flowCounter;
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int position = -1;
        // Resets the shared counter when the class loads, so every instance starts on the
        // zero-counter paths.
        setFlowCounter(0);
        int key = 72;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '&';
            position = -1;
            key = 92;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * The counter is read once at the start. Counter2's count is raised only when the shared
     * counter is already non-zero.
     */
    public Layer3(LayerContainer o) 
    {
        int flag = getFlowCounter();
        settings = new PropertyStore();
        topDown = true;
        unit = UnitSystem.METRE;
        mode = 1;
        filled = false;
        visible = true;
        
        // Null children means a leaf. The list is created only when the first child is added.
        children = null;
        parent = null;
        owner = o;
        
        if (flag != 0) {
            int temp = Counter2.getCount();
            temp++;
            Counter2.setCount(temp);
        }
    }
    
    public PropertyStore getSettings() {
        return settings;
    }
    
    public Object getAttribute(String name) {
        return settings.getObject(name);
    }
    
    public String getAttributeText(String name)
    {
        return settings.get(name);
    }
    
    public void setAttribute(String name, Object value)
    {
        settings.set(name, value);
    }
    
    public boolean isTopDown() {
        return topDown;
    }

    public void setTopDown(boolean topDown) {
        this.topDown = topDown;
    }
    
    public void setUnit(UnitSystem unit) {
        this.unit = unit;
    }
    
    public UnitSystem getUnit() {
        return this.unit;
    }

    public double getUnitFactor()
    {
        return this.unit.getFactor();
    }
    
    public long getMode() {
        return this.mode;
    }
    
    public void setMode(long mode) {
        this.mode = mode;
    }
    
    public boolean isFilled() {
        return filled;
    }
    
    public boolean isVisible() {
        return visible;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public LayerContainer getOwner() {
        return owner;
    }
    
    /**
     * Builds the name recursively from the ancestors' prefixes, and a null prefix counts as empty.
     * With a root prefix "a" and a child prefix "b", child.getFullName(true) gives "a" + "b" =
     * "ab", while child.getFullName(false) gives only the ancestors' part, "a". A root called with
     * false gives "".
     */
    public String getFullName(boolean includeParents)
    {
        String full = "";
        if (includeParents) {
            full = this.prefix != null ? this.prefix : "";
        }

        if (parent == null)
            return full;

        return parent.getFullName(true) + (includeParents ? "" + full : "");
    }
    
    public Object lookup(String name) {
        return Attributes2.lookup(name, this);
    }
    
    public String getName3() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getParentName() {
        return parentName;
    }
    
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
    
    /**
     * With the counter at zero and a non-null parent, the parent's current name is copied and
     * kept. Every other case, including a null parent, leaves parentName as "".
     */
    public void setParent(Layer3 parent) {
        int flag = getFlowCounter();
        this.parent = parent;
        if (this.parent != null)
        {
            this.parentName = this.parent.name;
            if (flag == 0)
            {
                return;
            }
        }
        this.parentName = "";
    }
    
    public boolean isLeaf() {
        if (children == null || children.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    @Bindable
    public String getKind()
    {
        return STRINGS[0];
    }

    @Bindable
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Visits every item of the owning container with a LayerVisitor built for this layer. With the
     * counter at zero, flowGuard gives 11, so bounds are checked before each visit. Afterwards a
     * non-zero Counter2 count stores 11 + 1 = 12 as the shared counter.
     */
    public void initialize(String prefix, String path, boolean b)
    {
        int flag = flowGuard();
        this.prefix = prefix; 
        this.path = path;
        LayerVisitor lv = new LayerVisitor(this, null);
    
        Layer3[] items = owner.getItems();
        int i = 0;
        int size = items.length;
        // without the guard value the first item is visited before the bounds check
        boolean checkBounds = flag != 0;
        while (!checkBounds || i < size) {
            items[i].accept(lv);
            i++;
            checkBounds = true;
        }
    
        if(Counter2.getCount() != 0)
        {
            flag++;
            setFlowCounter(flag);
        }
    }

    public String getPath()
    {
        return path;
    }

    public void clearChildren()
    {
        children = null;
    }

    /**
     * Adding a child also points its parent link and parentName at this layer. Adding the same
     * child twice lists it twice.
     */
    public void addChild(Layer3 child)
    {
        if(children == null)
        {
            children = new ArrayList<Layer3>();
        }
        children.add(child);
        child.setParent(this);
    }

    /**
     * A null name never matches. A null search string matches only an empty name, and any other
     * search needs an exact, case-sensitive match.
     */
    public boolean matchesName(String searchString)
    {
        if (name == null)
            return false;

        if (searchString == null) 
        {
            if (name.equals(""))
                return true;
            else
                return false;
        }
        else 
        {
            if (name.equals(searchString))
                return true;
        }

        return false;
    }
    
    /**
     * Builds a menu node wrapping this layer and adds one node per child by recursing with seal
     * false. Only the outermost call can seal. A child that throws is logged and left out, and the
     * remaining children are still added.
     */
    @Override
    public TreeNode3 createMenu(boolean seal)
    {
        TreeNode3 root = new TreeNode3();
        int flag = getFlowCounter();

        NodeTransferable element = new NodeTransferable(this);
        root.setElement(element);

        if (children != null) {
            Iterator<Layer3> iterator = children.iterator();
            // with the flow counter set, the first child is taken before checking hasNext
            boolean checkNext = flag == 0;
            while (!checkNext || iterator.hasNext())
            {
                Layer3 layer = iterator.next();
                checkNext = true;
                try 
                {
                    TreeNode3 node = layer.createMenu(false);
                    root.addChild(node);
                }
                catch(Exception e)
                {
                    Log.logger.error(STRINGS[1]);
                    Log.logger.error(Log.stackTraceOf(e));
                }
            }
        }

        // The node count is requested only on the top-level call, and its value is not used.
        if (seal) {
            root.getNodeCount();
        }

        return root;
    }

    @Override
    public boolean isFolder()
    {
        boolean hasModel = false;
        String path = this.getPath();
        if (path != null)
        {
            File f = new File(path);
            if (f.exists())
            {
                hasModel = true;
            }
        }
        return hasModel;
    }

    @Override
    public boolean canAccept(ExpandableNode transfer)
    {
        if(transfer instanceof Layer3)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean canDropOn(ExpandableNode transfer)
    {
        if(transfer instanceof Layer2)
        {
            return true;
        }
        return false;
    }

    public boolean hasModel()
    {
        Analysis2 model = getModel();
        if(model != null)
        {
            return true;
        }
        return false;
    }

    /**
     * A loaded model is cached. After a failed load, loadAttempted stops any further attempt, so
     * later calls return null without touching the file again.
     */
    public Analysis2 getModel()
    {
        if(model != null)
        {
            return model;
        }
        if(loadAttempted)
        {
            return null;
        }
        return loadModel();
    }

    private Analysis2 loadModel()
    {
        int guard = flowGuard();
        // Set before the early returns, so a missing path, a missing file or a missing material
        // each count as an attempt and are not retried.
        loadAttempted = true;

        if(path == null)
        {
            return null;
        }

        File file = new File(path);
        if (!file.exists())
        {
            return null;
        }

        Material3 material = Registry2.getMaterial();
        if (material == null)
        {
            return null;
        }

        Element4 e = ActionRunner.create("");

        Layer2 layer = new Layer2(null);
        layer.setContent(e);

        // The session flags are all cleared and the placeholder Layer2 becomes the selection
        // before the format is read and the session is loaded.
        DocumentSession f = new DocumentSession(AppContext2.getContext(), file);

        f.setPaused(false);
        f.setLoaded(false);
        f.setSettingFlags(false, false, false);
        f.setBusy(false);
        f.setScrollable(false);
        f.setHighlighting(false);
        f.setWrapping(false);
        f.setModified(false);
        f.setSelection(layer);
        f.setSuspended(false);
        f.setLocked(false);

        Object format = f.getFormat();
        Log.logger.info(STRINGS[2] + this.prefix + STRINGS[4]);
        
        // Smoothing is set only for recognised file types. MSZ always qualifies, while OBJ and RVM
        // qualify only when the guard is 0, which happens when the shared counter is non-zero.
        if(format instanceof FileType)
        {
            boolean smoothingApplies;
            switch((FileType)format)
            {
                case MSZ:
                    smoothingApplies = true;
                    break;
                case OBJ:
                case RVM:
                    smoothingApplies = guard == 0;
                    break;
                default:
                    smoothingApplies = false;
                    break;
            }
            if (smoothingApplies)
            {
                String ext = f.getFile().getName();
                String lowercase = ext.toLowerCase();
                boolean smooth = !lowercase.equalsIgnoreCase(ext);
                f.setSmoothing(smooth);
            }
        }

        // Cleared first so that a LoadException leaves the field null, and the null check below
        // then returns null.
        this.model = null;
        
        try
        {
            this.model = f.load();
        }
        catch(LoadException e2)
        {
            Log.logger.error(STRINGS[3]);
            Log.logger.error(Log.stackTraceOf(e2));
        }

        if (model == null)
        {
            return null;
        }

        // The loaded model is detached from any layer before it is cached and returned.
        model.setLayer((Layer2) null);

        return model;
    }
    
    /**
     * Returns null when there is no model or its bounds are not valid. Otherwise it passes the
     * model, the inverse of topDown, the unit factor, a view position chosen by mode, and the
     * filled and visible flags to the renderer.
     */
    public Analysis2 render(@NonNull Listenable renderer)
    {
        int guard = flowGuard();
        Analysis2 model = getModel();
        if (model == null)
        {
            return null;
        }
        BoundingBox2 bounds = model.getBounds();
        if(!BoundingBox2.isValid(bounds))
        {
            return null;
        }
        
        Point3dExt viewPos;
        
        // without the guard value every mode falls through to the origin
        switch((int)this.mode)
        {
            // Mode 1 views from the origin, mode 2 from the bounds centre, and mode 3 from
            // Geometry2.scaleAlong applied to the centre with half the width along X (top-down) or
            // half the height along Y. Any other mode uses the origin.
            case 1:
                viewPos = new Point3dExt();
                if (guard != 0)
                {
                    break;
                }
            case 2:
                viewPos = bounds.getCenter();
                if (guard != 0)
                {
                    break;
                }
            case 3:
                if (topDown)
                {
                    viewPos = Geometry2.scaleAlong(bounds.getCenter(), Geometry2.unitX(), 0.5 * bounds.getWidth());
                }
                else
                {
                    viewPos = Geometry2.scaleAlong(bounds.getCenter(), Geometry2.unitY(), 0.5 * bounds.getHeight());
                }
                if (guard != 0)
                {
                    break;
                }
            default:
                viewPos = new Point3dExt();
                break;
        }

        return renderer.render(model, !topDown, getUnitFactor(), viewPos, filled, visible);
    }
    
    /**
     * Returns null like render when the model or its bounds are missing. When topDown is false,
     * both corners are transformed by the flip matrix and a new box is built from the two
     * transformed points.
     */
    public BoundingBox2 getBounds()
    {
        Analysis2 model = this.getModel();
        if (model == null) 
        {
            return null;
        }
        
        BoundingBox2 bounds = model.getBounds();
        
        if (!BoundingBox2.isValid(bounds)) 
        {
            return null;
        }
        
        if(!topDown)
        {
            Matrix4dExt matrix = CoordTransform.fromMatrices(new Matrix4dExt[] { TransformUtil.copyFlipMatrix4dAlt() });            
            Point3dExt min = bounds.getMin();
            Point3dExt max = bounds.getMax();
            matrix.transform(min);
            matrix.transform(max);
            
            bounds = new BoundingBox2();
            bounds.extend((Tuple3) min);
            bounds.extend((Tuple3) max);
        }
        
        return bounds;
    }

    public static void setFlowCounter(int value) {
        flowCounter = value;
    }

    public static int getFlowCounter() {
        return flowCounter;
    }

    /**
     * Returns 11 when the shared counter is zero and 0 otherwise. Callers compare the result
     * against zero to choose their path.
     */
    public static int flowGuard() {
        if (getFlowCounter() == 0) {
            return 11;
        }
        return 0;
    }


    /** Hands this layer to the visitor. */
    public void accept(LayerVisitor visitor) {
        visitor.visit(this);
    }
}
