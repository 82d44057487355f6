/*
 * Represents a KEYPLAN tree node for the children of a ChangeNotice owner; its name is the title
 * given at construction. Its menu is a TrackTree menu with one submenu per owner child, and its
 * context menu items come from the owner's target. Property lookups compare the key against a
 * string table that a static block decodes once, and return the name, the description or an empty
 * string. The editing, option, flag and store methods do nothing or return false, null or zero,
 * and attribute access reports READ_ONLY.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Tree element of kind KEYPLAN that lists the children of its owner.
 */
public class KeyPlanElement extends PropertyElement implements ExpandableNode
{

    /**
     * Property keys
     */
    private static final String[] keys;

    /**
     * Fills the eight slots of keys from two packed tables with different XOR keys; the first call
     * returns the next free index so the second call appends after it.
     */
    static
    {
        String[] decoded = new String[8];
        int index = unpack("", 7, 19, decoded, 0);
        unpack("", 20, 10, decoded, index);
        keys = decoded;
    }

    /**
     * The title of this element
     */
    private String title;

    /**
     * The owner ChangeNotice
     */
    private ChangeNotice owner;

    /**
     * @return the owner
     */
    public ChangeNotice getOwner()
    {
        return owner;
    }

    /**
     * The owner is marked non-null, yet getMenuItems still checks it for null before use.
     */
    public KeyPlanElement(String title, @NonNull ChangeNotice owner)
    {
        this.owner = owner;
        this.title = title;
    }

    /** {@inheritDoc} */
    @Override
    public TreeNode3 createMenu(boolean enabled)
    {

        // Start from the menu of a TrackTree
        TreeNode3 treeItem0 = new TrackTree(null, this).createMenu(false);

        // Add the menu of each child of the owner
        owner.visitChildren(g -> {
            // Each owner child adds its own menu as a child of the TrackTree menu; the lambda
            // returns true for every child.
            treeItem0.addChild(g.createMenu(false));
            return true;
        });

        if(enabled)
        {
            treeItem0.getNodeCount();
        }

        return treeItem0;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("nls")
    @Override
    public Object getProperty(String key, String... args)
    {
        // Three different keys all resolve to the title through getName; a null key throws here
        // because equals is called on it.
        if(key.equals(keys[1]) || key.equals(keys[0]) || key.equals(keys[7]))
        {
            return getName();
        }
        if(key.equals(keys[6]))
        {
            return getDescription();
        }
        // Unknown keys yield an empty string rather than null.
        return "";
    }

    @Override
    public Collection<MenuItem> getMenuItems(InputContext inputCtx)
    {
        List<MenuItem> items = new ArrayList<>();
        // Items are collected only inside a ReportPanel and only when both the owner and its
        // target exist; otherwise the list stays empty.
        if(inputCtx.getComponent() instanceof ReportPanel && owner != null && owner.getTarget() != null)
        {
            items.addAll(owner.getTarget().collectEntries(false, owner));
        }
        return items;
    }

    /** A key plan element has no attributes of its own. */
    @Override
    public java.util.stream.Stream<PropertyKey> getAttributeKeys()
    {
        return java.util.stream.Stream.empty();
    }

    @Override
    public ComponentState2 getAttributeAccess(PropertyKey key, Object parameter)
    {
        // Every key reports read-only access, which matches setAttribute always refusing.
        return ComponentState2.READ_ONLY;
    }

    @Override
    public boolean setAttribute(PropertyKey key, Object value, boolean isIrreversible)
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String getTypeName()
    {
        // The type name is the enum constant name of KEYPLAN.
        return ElementKind.KEYPLAN.name();
    }

    /** {@inheritDoc} */
    @Override
    public long getSize()
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected PropertyStore getProperties()
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected Cleanup getChangeSet()
    {
        return null;
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public boolean applyState(boolean state, boolean recurse)
    {
        return false;
    }

    @Override
    protected boolean checkFlag(String flag, boolean recurse)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkOption(String key, boolean recurse)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyOptions(boolean option, boolean recurse)
    {
        // Empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSource()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubtitle()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCreator()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkDate(Date arbor, boolean optionName)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putProperty(String key, Object value, boolean setDirty)
    {
        // Empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeProperty(String key, boolean setDirty)
    {
        // Empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return title;
    }

    /**
     * Decodes a packed table of encoded strings, each later entry preceded by its length.
     *
     * @return the next free index in the target
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index)
    {
        // Entries are laid out as a run of characters, then one character whose code is the next
        // entry's length, then that entry; only the first length is passed in.
        int length = firstLength;
        int position = -1;
        while(true)
        {
            // Position starts at -1 so that this increment lands on 0 for the first entry and,
            // later, skips past the length character.
            position++;
            target[index++] = decode(packed.substring(position, position + length), key);
            position += length;
            // Decoding ends once the position reaches the end of the packed text; with a
            // firstLength of 7, the first entry spans 0 to 7, and the next length is read at
            // position 7 only if the text is longer than 7.
            if(position >= packed.length())
            {
                return index;
            }
            length = packed.charAt(position);
        }
    }

    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask cycles every seven characters, so characters 2 and 9 share mask 45.
            switch(i % 7)
            {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 4;
                    break;
            }
            // Each character is XORed with key ^ mask; with key 19 and mask 45, that value is 62.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes every decoded string the shared pooled instance.
        return new String(chars).intern();
    }

}
