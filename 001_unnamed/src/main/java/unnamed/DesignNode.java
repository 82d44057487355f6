package unnamed;

import annotations.Dynamic;
import annotations.NonNull;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tree node referring to a design file
 */
public class DesignNode implements TreeItem
{
	/** Generic attributes used for peripheral data */
	private PropertyBag attributes;

	/** Short name */
	private String name;

	/** Label of the node */
	private String label;

	/** Description */
	private String text;

	/** File path */
	private String filePath;

	/** Owner */
	private FileTreeModel owner;

	/** Parent node (could be null) */
	private DesignNode parent;

	/** Children (null if none) */
	private List<DesignNode> children;

    /** Load already attempted */
    private boolean loadFailed;

    /** Loaded data */
    private FileNode document;

    /** Visibility flag */
    private boolean visible;

    /** Length unit */
    private LengthUnit2 units;

    /** Placement mode used when drawing */
    private long scale;

    /** Locked flag */
    private boolean locked;

    /** Enabled flag */
    private boolean enabled;

    private static int state;

    private static final String[] strings;

    static
    {
        setState(49);
        String[] decoded = new String[5];
        int count = decode("", '\t', 47, decoded, 0);
        decode("", '&', 105, decoded, count);
        strings = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given data into the target array
     * @return index after the last decoded entry
     */
    private static int decode(String data, int length, int key, String[] target, int index)
    {
        int pos = 0;
        while (true)
        {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int i = 0;
            do
            {
                chars[i] ^= key ^ mask(i);
                i++;
            }
            while (i < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return index;
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 29;
            case 1:
                return 99;
            case 2:
                return 104;
            case 3:
                return 79;
            case 4:
                return 125;
            case 5:
                return 85;
            default:
                return 120;
        }
    }

    /**
	 * Returns the attributes stored with this DesignNode instance
	 */
	public PropertyBag getAttributes()
	{
		return attributes;
	}

	/**
	 * Returns an attribute by given name
	 */
	public Object getAttribute(String name)
	{
		return attributes.getObject(name);
	}

	/**
	 * Returns an attribute by given name converted to string
	 */
	public String getAttributeText(String name)
	{
	    return attributes.getProperty(name);
	}

	/**
	 * Generic attribute
	 */
	public void setAttribute(String name, Object value)
	{
	    attributes.put(name, value);
	}

	/**
	 * Returns visibility state
	 */
	public boolean isVisible()
	{
	    return visible;
	}

	/**
	 * Sets visibility flag
	 */
	public void setVisible(boolean visible)
	{
	    this.visible = visible;
	}

    /**
     * Sets the length unit
     */
    public void setUnits(LengthUnit2 units)
    {
        this.units = units;
    }

    /**
     * Returns the length unit
     */
    public LengthUnit2 getUnits()
    {
        return this.units;
    }

    /**
     * Unit conversion factor
     */
    public double getUnitFactor()
    {
        return units.getFactor();
    }

    /**
     * Placement mode
     */
    public long getScale()
    {
        return scale;
    }

    /**
     * Sets placement mode
     */
    public void setScale(long scale)
    {
        this.scale = scale;
    }

    /**
     * Returns lock state
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Returns enabled flag
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Sets lock state
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Sets enabled flag
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

	/**
	 * Returns owner (tree model)
	 */
	public FileTreeModel getOwner()
	{
		return owner;
	}	
	
	/** 
	 * Returns qualified name (labels of the parents followed by own label)
	 * @param name with potential short label
	 */
	public String getFullName(boolean name)
	{
		String pfx = name ? (label != null ? label : "") : "";
		if (parent == null)
			return pfx;
		else
			return parent.getFullName(true) + (name ? pfx : "");
	}
	
	/**
	 * Looks up a property through the component factory
	 */
	public Object getProperty(String name)
	{
		return ComponentFactory.lookup(name, this);
	}

	/**
	 * Type name
	 */
	@Dynamic
	public String getTypeName()
	{
		return strings[0];
	}

	/**
	 * Returns short name
	 */
	public String getName3()
	{
		return name;
	}
	
	/**
	 * Returns label
	 */
	@Dynamic
	public String getLabel()
	{
		return label;
	}	
	
	/**
	 * Returns description
	 */
	public String getDescription()
	{
		return text;
	}
	
	/**
	 * Returns the file path, may be null
	 */
	public String getFilePath()
	{
		return filePath;
	}
	
	/**
	 * Sets short name of file
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets file description
	 */
	public void setDescription(String text)
	{
		this.text = text;
	}
	
	/**
	 * Sets a parent node for this node
	 */
	public void setParent(DesignNode parent)
	{
		int flag = getDefaultFlag();
		this.parent = parent;
		this.text = this.parent != null && flag == 0 ? this.parent.name : "";
	}
	
	/**
	 * Returns whether this node is a leaf
	 */
	public boolean isLeaf()
	{
		return (children == null || children.size() <= 0);
	}

	/**
	 * Sets the file information and notifies the owner's listeners
	 */
	public void setFileInfo(String label, String filePath, boolean dirty)
	{
		this.label = label;
		int current = getState();
		this.filePath = filePath;

		Quad2 event = new Quad2(this, null);

		TreeListener[] listeners = owner.getListeners();
		int index = 0;
		if (current == 0)
		{
			// first listener is notified before the bounds check
			listeners[index++].onChanged(event);
		}
		for (; index < listeners.length; index++)
		{
			listeners[index].onChanged(event);
		}

		if (GuardState.get() == null)
		{
			setState(current + 1);
		}
	}
	
	/**
	 * Creates a design tree node instance
	 */
	public DesignNode(FileTreeModel model)
	{
		int flag = getDefaultFlag();
		attributes = new PropertyBag();
		visible = true;
		units = LengthUnit2.METRE;
		scale = 1;
		locked = false;
		enabled = true;
		children = null;
		parent = null;
		owner = model;
		if (flag != 0)
		{
			GuardState.set(new String[5]);
		}
	}

	/**
	 * Remove all references to children
	 */
	public void clearChildren()
	{
		children = null;
	}

	/**
	 * Adds a child node
	 */
	public void addChild(DesignNode child)
	{
		if (children == null)
		{
			children = new ArrayList<DesignNode>();
		}
		children.add(child);
		child.setParent(this);
	}

	/**
	 * Returns whether the short name equals the given name
	 * @param href name to compare with
	 */
	public boolean matchesName(String href)
	{
		if (name == null)
			return false;

		if (href == null)
		{
			if (name.equals(""))
				return true;
			else
				return false;
		}

		if (name.equals(href))
			return true;
		else
			return false;
	}
	
	/**
     * Builds a tree node for this node and its children
	 */
	@Override
	public TreeNode2 createMenu(boolean finalize)
	{
		TreeNode2 current = new TreeNode2();
		current.setNode(new TransferableNode(this));
		
		if (children != null)
		{
			for (DesignNode child : children)
			{
				try
				{
					TreeNode2 cq = child.createMenu(false);
					current.addChild(cq);
				}
				catch (Exception ex)
				{
					Log.logger.error(strings[2]);
					Log.logger.error(Log.describe(ex));
				}
			}
		}
		
		if (finalize)
			current.computeSize();
		
		return current;
	}

	@Override
	public boolean isFolder()
	{
	    String path = this.getFilePath();
	    if (path != null)
	    {
	        File file = new File(path);
	        if (file.exists())
	            return true;
	    }
	    return false;
	}

	@Override
	public boolean accepts(TreeItem item)
	{
		return item instanceof DesignNode;
    }

	@Override
	public boolean isChildOf(TreeItem parent)
	{
		return parent instanceof Context3;
	}

    /**
     * Returns whether this node has design data
     * @return {@code true} if data is available
     */
    public boolean hasDocument()
    {
        return (getDocument() != null);
    }

    /**
     * Returns design data for this node (if available)
     */
    public FileNode getDocument()
    {
        if (document != null)
        {
            return document;
        }

        if (loadFailed == true)
            return null;

        return loadDocument();
    }

    /**
     * Loads the design data for this node from file
     */
    private FileNode loadDocument()
    {
        int flag = getDefaultFlag();
        loadFailed = true;

        if (filePath == null)
            return null;

        File srcFile = new File(filePath);
        if (!srcFile.exists())
            return null;

        Geometry2 activeContext = SelectionManager.getActiveDocument();
        if (activeContext == null)
            return null;

        // Adapter holding an empty document
        FileNode emptyDoc = CellRef.create("");
        Context3.Group adapter = new Context3.Group(null);
        adapter.setDocument(emptyDoc);

        FileDocument document = new FileDocument(AppContext3.getContext(), srcFile);
        document.setHidden(false);
        document.setReady(false);
        document.setVisibility(false, false, false);
        document.setCancelled(false);
        document.setWrapping(false);
        document.setEditable(false);
        document.setResizable(false);
        document.setLocked(false);
        document.setUserData(adapter); // as context
        document.setDirty(false);
        document.setForced(false);

        Object filter = document.getFormat();

        Log.logger.info(strings[4] + label +strings[1]);

        if (filter instanceof FileFormat)
        {
            switch ((FileFormat) filter)
            {
                case RVM:
                case OBJ:
                    if (flag == 0)
                        break;
                    // fall through
                case MSZ:
                    String name = document.getSourceFile().getName();
                    String lower = name.toLowerCase();
                    document.setVisible(!lower.equalsIgnoreCase(name));
                    break;
                default:
                    break;
            }
        }

        this.document = null;
        try
        {
            this.document = document.loadFile();
        }
        catch (ProcessingException ex)
        {
            Log.logger.error(strings[3]);
            Log.logger.error(Log.describe(ex));
        }

        // Error loading document?
        if (this.document == null)
            return null;

        this.document.setContext((Context3) null);
        return this.document;
    }

    /**
     * Draws the node (design data) into given context
     * @param context context required to draw model
     * @return document in new location or {@code null} if the draw cannot be made
     */
    public FileNode draw(@NonNull AppContext context)
    {
        FileNode doc = getDocument();
        if (doc == null)
            return null;
        int current = getState();
        BoundingBox2 box = doc.getBounds();
        if (!BoundingBox2.isValid(box))
            return null;

        Point3dExt delta;
        switch ((int) scale)
        {
            case 1:
                delta = new Point3dExt();
                break;
            case 2:
                delta = box.getCenter();
                break;
            case 3:
                if (visible)
                    delta = VectorMath.scaled(box.getCenter(), VectorMath.unitX(), 0.5 * box.getWidth());
                else
                    delta = VectorMath.scaled(box.getCenter(), VectorMath.unitY(), 0.5 * box.getHeight());
                break;
            default:
            	delta = new Point3dExt();
            	break;
        }

        // no offset while the state is zero
        if (current == 0)
            delta = new Point3dExt();

        return context.render(doc, !visible, getUnitFactor(), delta, locked, enabled);
    }

    /**
     * Returns the bounding box for this node
     * @return bounding box (mirrored if not visible), null if there is no document or no valid box
     */
    public BoundingBox2 getBounds()
    {
        FileNode doc = getDocument();
        if (doc == null)
            return null;

        BoundingBox2 box = doc.getBounds();
        if (!BoundingBox2.isValid(box))
            return null;

        if (visible)
            return box; // no flip

        Matrix4dExt mir = ArrayUtil.multiply(new Matrix4dExt[] { FlipTransform.getMatrix() });
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        mir.transform(min);
        mir.transform(max);

        box = new BoundingBox2();
        box.include((Point2)min);
        box.include((Point2)max);
        return box;
    }

	public static void setState(int state)
	{
		DesignNode.state = state;
	}

	public static int getState()
	{
		return state;
	}

	public static int getDefaultFlag()
	{
		return getState() == 0 ? 123 : 0;
	}
}
