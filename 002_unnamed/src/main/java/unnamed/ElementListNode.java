/*
 * A list node over an ActionRegistry whose items are Element2 objects shown through ElementView.
 * addItems attaches each item the node has not yet registered to the handler and then reports the
 * whole list as an ADD change. Result listeners are the ElementListener entries held in rootNode.
 * Its title is null, while its name and label come from the decoded string table.
 */
package unnamed;

import app.layer.ActionRegistry;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ElementListNode extends ItemListNode {
    protected ActionRegistry model;

    /** The listeners of the element list, told of its changes. */
    protected final EventListenerList rootNode = new EventListenerList();

    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '=';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 40;
                        break;
                    case 4:
                        key = 3;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (63 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
    public ElementListNode(final ActionRegistry model) {
    	
        // The handler is created before model is assigned, so createHandler cannot rely on model
        // here.
        this.handler = createHandler();
        this.model = model;
        init();
    }

	/**
	 * Left empty, so the init call in the constructor does nothing for this class.
	 */
	@Override
    protected void init() {
    }

	@Override
	public ResultListener[] getResultListeners() {
		// Copies the ElementListener entries into a new ResultListener array, so later listener
		// changes do not alter the returned array.
		return Arrays.asList(rootNode.getListeners(ElementListener.class)).toArray(new ResultListener[0]);
	}
	
	protected void addItems(List<Element2> list) {
		int[] flags = AbstractItemManager.getFlags();
		
		// A null list returns before any change is fired.
		if (list == null) {
            return;
        }

        for (Element2 item : list) {
            // Already-registered items are not attached again, yet they still appear in the list
            // passed to fireChange.
            if (!isRegistered(item)) {
                handler.attach(item);
            }
        }
        
        fireChange(list,ListChange.ADD);
	}

	@Override
    protected ElementView createView(Object item) {
        // A null item passes this check and gets an ElementView with a null element, while any
        // other non-Element2 item is logged and gets no view.
        if (item != null && !(item instanceof Element2)) {
            Log.logger.error(strings[2]);
            return null;
        }
        return new ElementView(this, (Element2) item);
    }

    
    @Override
    public String getTitle() {
    	return null;
    }

	@Override
    public String getName() {
        // The name goes through LocalizedMessage, while getLabel returns its entry unformatted.
        return LocalizedMessage.format(strings[1]);
    }

	@Override
    public String getLabel() {
        return strings[0];
    }
}
