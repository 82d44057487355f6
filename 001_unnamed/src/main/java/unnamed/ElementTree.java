/*
 * Keeps a tree of ElementNodes for a project's activity elements and relays sequence events to
 * registered ElementListeners. The constructor and onEvent2 rebuild a flat tree with one node per
 * collected element under a root with no content; onEvent6 and onEvent8 add or remove one element,
 * and the other active handlers only send notifications. Each notification packs this tree, the
 * project and sometimes a value copied from the event into a new DefaultDocument, using keys from
 * the labels table. snapshot turns the current root into a sized TreeNode2 menu.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ElementTree implements SequenceListener
{
    /**
     * Exposed only through getContext; nothing shown here reads or writes it.
     */
    private PropertyBag context = new PropertyBag();
    public PropertyBag getContext()
    {
        return context;
    }

    /**
     * Holds listeners under the ElementListener type key; addListener, removeListener and
     * getListeners all use that same key.
     */
    private final EventListenerList listeners = new EventListenerList();
    

    /**
     * Replaced by a new node on every buildNodes call, so a root obtained earlier no longer
     * reflects later rebuilds.
     */
    protected ElementNode root = null;
    public ElementNode getRoot()
    {
        return root;
    }
    
    protected AppContext3 owner;

    public AppContext3 getOwner()
    {
        return owner;
    }
    
    
    protected Project source = null;
    
    public Project getSource()
    {
        return source;
    }

    /**
     * buildNodes always creates a root, so getRoot and snapshot have a tree to work on even when
     * collected is null.
     */
    public ElementTree(Project source, AppContext3 owner, List<ActivityElement> collected)
    {
        this.source = source;
        this.owner = owner;
        buildNodes(collected);
    }

    /**
     * EventListenerList accepts the same listener more than once, so the identity check here keeps
     * a listener from being registered, and notified, twice.
     */
    public void addListener(ElementListener listener)
    {
        ElementListener[] list = getListeners();
        
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] == listener)
                return;
        }
        
        listeners.add(ElementListener.class, listener);
    }
    
    public void removeListener(ElementListener listener)
    {
        listeners.remove(ElementListener.class, listener);
    }

    public ElementListener[] getListeners()
    {
        return listeners.getListeners(ElementListener.class);
    }
    
    /**
     * Passes true so the whole menu is sized once, after every child has been built.
     */
    public TreeNode2 snapshot()
    {
        return root.createMenu(true);
    }
    
    
    /**
     * Produces only one level: each collected element becomes a direct child of the new root. A
     * null list leaves the root with no child list at all.
     */
    public void buildNodes(List<ActivityElement> collected)
    {
        root = new ElementNode(this);
        root.setContent(null);
        if (collected == null)
            return;
        
        for (Iterator<ActivityElement> it = collected.iterator(); it.hasNext();)
        {
            ActivityElement el = it.next();
            ElementNode node =  new ElementNode(this);
            node.setContent(el);
            root.addChildNode(node);
        }
    }


    /**
     * Eleven strings used as keys, both for reading values out of incoming TreeEvents and for
     * writing values into the outgoing DefaultDocuments.
     */
    private static final String []labels;
    
    // Decodes the lookup keys from the packed data.
    static 
    {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\t';
        int key = 85;
        boolean lastBlock = false;
        int position = -1;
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
                        mask = 26;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            
            // When the current data runs out, the decoder either stops, if the second block is
            // already done, or loads the second block with its own key and starting length.
            if ((position += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            
            if (lastBlock)
                break;
            
            data = "";
            dataLength = "".length();
            segmentLength = '\b';
            key = 87;
            // Marks that the second block is now being read, so the next time its data runs out
            // the loop ends after exactly two blocks.
            lastBlock = true;
            position = -1;
        }
        labels = decoded;
    }
    
    
    /**
     * The project is read before the listener check; with no listeners the event ends there.
     * Otherwise treeChanged receives this tree and the project.
     */
    @Override
    public void onEvent1(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        
        // Skips building a document when nobody is listening.
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        
        // getListeners returns a new array, so a listener added or removed by a callback does not
        // change who receives this event.
        for (ElementListener l : getListeners())
            l.treeChanged(document);
    }
    
    /**
     * The rebuild happens before the listener check, so the tree follows the new collected list
     * even when nobody is listening; a missing list leaves a root with no children.
     */
    @Override
    public void onEvent2(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        ArrayList<ActivityElement> collected = (ArrayList<ActivityElement>)(context.get(labels[4]));
        
        buildNodes(collected);
        
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        
        for (ElementListener l : getListeners())
            l.treeChanged(document);
    }

    

    
    /**
     * Like onEvent1, but it also forwards the event's labels[3] value under labels[5].
     */
    @Override
    public void onEvent3(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        document.put(labels[5], context.get(labels[3]));
        
        for (ElementListener l : getListeners())
            l.treeChanged(document);
    }
    
    /**
     * Like onEvent1, but it also forwards the event's labels[10] value under labels[2].
     */
    @Override
    public void onEvent4(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        document.put(labels[2], context.get(labels[10]));
 
        for (ElementListener l : getListeners())
            l.treeChanged(document);
    }
    
    /**
     * Ignored: the event changes nothing and notifies no one.
     */
    @Override
    public void onEvent5(TreeEvent context) {}
    
    /**
     * Reads the project under labels[8] and the element under labels[1], and stores this tree
     * under labels[0]; the other handlers use labels[9], labels[7] and labels[6]. A null element
     * ends the call with no change and no notification; otherwise the element is always added
     * directly under the root.
     */
    @Override
    public void onEvent6(TreeEvent context) 
    {
        Project project = (Project)context.get(labels[8]);
        ActivityElement element = (ActivityElement)context.get(labels[1]);
        if (element == null)
            return;
        
        root.addChildContent(element);

        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[0], this);
        document.put(labels[9], project);
        document.put(labels[7], context.get(labels[7]));
        
        for (ElementListener l : getListeners())
            l.elementAdded(document);
    }

    
    /**
     * Leaves the tree as it is and only reports the changed element, copied from labels[7],
     * through elementChanged.
     */
    @Override
    public void onEvent7(TreeEvent context) 
    {
        Project project = (Project)context.get(labels[9]);
        
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        document.put(labels[7], context.get(labels[7]));
        
        for (ElementListener l : getListeners())
            l.elementChanged(document);
    }

    
    /**
     * Removes the first node whose content is this exact element; listeners get elementRemoved
     * even when no matching node was found.
     */
    @Override
    public void onEvent8(TreeEvent context) 
    {
        Project project = (Project)context.get(labels[9]);
        ActivityElement element = (ActivityElement)context.get(labels[7]);
        if (element == null)
            return;
        
        root.removeNode(element);

        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        document.put(labels[7], context.get(labels[7]));
        
        for (ElementListener l : getListeners())
            l.elementRemoved(document);
    }

    /**
     * This handler and onEvent10 through onEvent21 are ignored and have no effect.
     */
    @Override
    public void onEvent9(TreeEvent context) {}

    @Override
    public void onEvent10(TreeEvent context) {}

    @Override
    public void onEvent11(TreeEvent context) {}

    @Override
    public void onEvent12(TreeEvent context) {}

    @Override
    public void onEvent13(TreeEvent context) {}

    @Override
    public void onEvent14(TreeEvent context) {}

    @Override
    public void onEvent15(TreeEvent context) {}

    @Override
    public void onEvent16(TreeEvent context) {}

    @Override
    public void onEvent17(TreeEvent context) {}

    @Override
    public void onEvent18(TreeEvent context) {}

    @Override
    public void onEvent19(TreeEvent context) {}

    @Override
    public void onEvent20(TreeEvent context) {}

    @Override
    public void onEvent21(TreeEvent context) {}
    
    
    /**
     * Same as onEvent1: treeChanged with this tree and the project, and no change to the nodes.
     */
    @Override
    public void onEvent22(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        
        for (ElementListener l : getListeners())
            l.treeChanged(document);
    }
    

    /**
     * Sends treeRefreshed instead of treeChanged and leaves the nodes untouched.
     */
    @Override
    public void onEvent23(TreeEvent context)
    {
        Project project = (Project)context.get(labels[9]);
        if (getListeners() == null || getListeners().length == 0)
            return;

        DefaultDocument document = new DefaultDocument();
        
        document.put(labels[6], this);
        document.put(labels[9], project);
        
        for (ElementListener l : getListeners())
            l.treeRefreshed(document);
    }
}
