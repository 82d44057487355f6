/*
 * Wraps one ActivityElement in a tree node that keeps a parent link and a child list created on
 * first use, so the nodes form a navigable tree. Children must be attached through addChildNode,
 * which sets the parent link that removeNode later uses to detach a node from whichever parent
 * holds it. evaluate passes expression lookups to the wrapped content. createMenu turns the node,
 * the members of its content and its child nodes into a TreeNode2 menu, recursing through the
 * subtree.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;
import java.util.Iterator;

public class ElementNode implements TreeItem
{
    /**
     * Stays null for the root built by ElementTree.buildNodes, in which case getElements and
     * evaluate return null.
     */
    private ActivityElement content = null;

    private ElementTree tree;
    public ElementTree getTree()
    {
        return tree;
    }
    
    public ArrayList<ChartOrderItem> getElements()
    {
        if (content != null)
            return content.getMembers();
        else
            return null;
    }
    
    /**
     * Returns null without content; NodeSource content is queried with the labels[2] key and the
     * expression split into single characters ("ab" becomes ["a", "b"]); any other content is
     * handed to ComponentFactory.evaluate.
     */
    @Dynamic
    public Object evaluate(String s)
    {
        if (content == null)
            return null;

        if (content instanceof NodeSource)
            return content.lookup(labels[2], s.split(""));
        
        return ComponentFactory.evaluate(s, content);
    }
 
    /**
     * Maps a null result to an empty string so callers can always print the value; otherwise the
     * result's own toString is used.
     */
    @Dynamic
    public Object evaluateToString(String s)
    {
        Object e = evaluate(s);
        if (e == null)
            return new String("");
        return e.toString();
    }
    
    /**
     * Both a never-created list and a list emptied by removeNode count as a leaf, which is why the
     * size is checked as well as null.
     */
    public boolean isLeaf() 
    {
        if (children != null && children.size() > 0)
            return false;
        return true;
    }

    public ElementNode getParent()
    {
        return parent;
    }
    
    public ArrayList<ElementNode> getChildren()
    {
        return children;
    }
    
    
    
    public void setContent(ActivityElement content)
    {
        this.content = content;
    }
    
    public void setParent(ElementNode parent)
    {
        this.parent = parent;
    }
    
    
    public ActivityElement getContent()
    {
        return content;
    }
    
    
    /**
     * Null until the first addChildNode call, so every reader of this field or of getChildren must
     * handle null.
     */
    private ArrayList<ElementNode> children = null;
    private ElementNode parent = null;
    
    
    public ElementNode(ElementTree tree)
    {
        this.tree = tree;
    }
    
    /**
     * The new node shares this node's tree, so every node created this way reports the same owning
     * ElementTree.
     */
    public void addChildContent(ActivityElement element)
    {
        ElementNode node =  new ElementNode(tree);
        node.setContent(element);
        addChildNode(node);
    }
    
    
    /**
     * The same node added twice appears twice in the list, because no duplicate check is made; the
     * parent link is set after insertion and overwrites any earlier parent without detaching the
     * node from it.
     */
    public void addChildNode(ElementNode node)
    {
        if (children == null)
        {
            children = new ArrayList<ElementNode>();
        }
        
        children.add(node);
        node.setParent(this);
    }
    
    /**
     * Checks direct children first, comparing content by identity rather than equals, and only
     * then searches each child's subtree depth first, so a match one level down wins over a deeper
     * one; returns null when nothing matches or there are no children.
     */
    public ElementNode findNode(ActivityElement element)
    {
        if (children == null)
            return null;
        
        for (Iterator<ElementNode> it = children.iterator(); it.hasNext();)
        {
            ElementNode child = it.next();
            if (child.getContent() == element)
                return child;
        }
        
        // branch search
        for (Iterator<ElementNode> it = children.iterator(); it.hasNext();)
        {
            ElementNode child = it.next();
            ElementNode result = child.findNode(element);
            if (result != null)
                return result;
        }
       
        return null;
    }
    
    /**
     * The match can sit anywhere in the subtree, so it is removed from its own parent's list
     * rather than from this node's; only the first match found by findNode is removed, and the
     * removed node keeps its parent link.
     */
    public void removeNode(ActivityElement element)
    {
        if (children == null)
            return;
        
        ElementNode node = findNode(element);
        
        if (node != null)
        {
            ElementNode parent = node.getParent(); 
            if (parent != null && parent.getChildren() != null)
                parent.getChildren().remove(node);
        }
        
        return;
    }

    

    
    
    /**
     * Three strings filled once by the static initializer: index 2 is the lookup key in evaluate,
     * and indexes 0 and 1 are the log messages in createMenu.
     */
    private static final String []labels;
    
    // Decodes the message strings from the packed data.
    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\'';
        int key = 50;
        int position = -1;
        // Each pass reads segmentLength characters starting one past position, XORs each with the
        // key combined with a mask picked by the character's index modulo 7, and stores the
        // interned result; the character right after a segment gives the length of the next one.
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            
            // The loop ends once position reaches the data length; otherwise the next character is
            // read as the following segment's length.
            if ((position += segmentLength) >= dataLength)
                break;
            
            segmentLength = data.charAt(position);
        }
        labels = decoded;
    }
    
    
    /**
     * Child menus are built with gen false so that computeSize runs only once, on the top-level
     * node; a child that throws is logged and skipped, so one faulty element does not stop the
     * rest of the menu from being built.
     */
    @Override
    public TreeNode2 createMenu(boolean gen) 
    {
        TreeNode2 nd = new TreeNode2();
        nd.setNode(new TransferableNode(this));
        

        // This local list shadows the children field: it holds the content's members, which are
        // added before the child nodes that are read below through this.children.
        ArrayList<ChartOrderItem> children = getElements();
        if (children != null)
        {
            for (Iterator<ChartOrderItem> i = children.iterator(); i.hasNext();)
            {
                ChartOrderItem elem = i.next();
                try
                {
                    TreeNode2 childND = elem.createMenu(false);
                    nd.addChild(childND);
                }
                catch (Exception e)
                {
                    Log.Logs.error(labels[1]);
                    Log.Logs.error(Log.format(e));
                }
            }
        }

        
        if (this.children != null)
        {
            for (Iterator<ElementNode> i = this.children.iterator(); i.hasNext();)
            {
                ElementNode elem = i.next();
                try
                {
                    TreeNode2 childND = elem.createMenu(false);
                    nd.addChild(childND);
                }
                catch (Exception e)
                {
                    Log.Logs.error(labels[0]);
                    Log.Logs.error(Log.format(e));
                }
            }
        }
        
        // Only the outermost call sizes the finished menu; recursive calls leave sizing to it.
        if (gen)
            nd.computeSize();
        
        return nd;
    }
    



}
