package unnamed;

import java.util.List;
import java.util.stream.Collectors;

public abstract class ChildListNode extends ItemListNode implements ModelListener {
	protected AbstractItemManager model;

    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 104;
                        break;
                    case 5:
                        key = 16;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (38 ^ key));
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
        
    public AbstractItemManager getModel() {
    	return model;
    }
    
    abstract void setChildren(List<? extends Binding2> obj); 
    
    public ChildListNode(AbstractItemManager model) {
        this.model = model;
        List<Binding2> items = this.model.collectItems(true);
        this.handler = createHandler();
        
        setChildren(items);
        
        init();
    }
    
    private void restoreState(final Bundle bundle) {
    	List<Binding2> children = (List) bundle.get(strings[0]);
    	
    	addChildren((List) children.stream().map(Binding2::getBinding).collect(Collectors.toList()));
    	
        refresh(bundle);
    }
    
    @Override
    public String getTitle() {
    	return model.getTitle();
    }
    
    @Override
    public String getName() {
        return model.getName();
    }

    /** The tool tip of the node's tab: the title of its model. */
    public String getTooltip() {
        return model.getTitle();
    }
    
    @Override
    public String getLabel() {
        return model.getLabel();
    }
    
    @Override
    public void onAdded(Bundle bundle) {
    	setChildren((List<? extends Binding2>) bundle.get(strings[1]));
    }

	@Override
	public void onRemoved(Bundle bundle) {
		refresh(bundle);
	}
	
	@Override
    public void onChanged(Bundle bundle) {
        restoreState(bundle);
    }
	
}
