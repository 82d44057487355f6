package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Collection of TimeSpan objects. */
public class SpanCollection {
    
    private PropertyStore config = new PropertyStore();
    
    public PropertyStore getConfig() {
        return config;
    }
    
    /** Script values wrapping the spans. */
    protected ArrayList<ScriptValue> segments = null;
   /** AppContext2 that owns this collection. */
    protected AppContext2 owner;
    
    /**
     * Get list of ScriptValue units contained.
     * @return list of ScriptValue.
     */
    public ArrayList<ScriptValue> getSegments() {
        return segments;
    }
    /**
     * Get AppContext2.
     * @return the owning AppContext2.
     */
    public AppContext2 getOwner() {
        return owner;
    }

    /** Spans that are visible. */
    protected ArrayList<TimeSpan> spans = new ArrayList<TimeSpan>();
    /**
     * Get spans handled by this collection.
     * @return list of TimeSpan.
     */
    public ArrayList<TimeSpan> getSpans() {
        return spans;
    }

    private static final String logTag;

    static {
        // Decode the packed log message.
        char[] chars = "".toCharArray();
        int k = 0;
        do {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (59 ^ mask));
            k++;
        } while (k < chars.length);
        logTag = new String(chars).intern();
    }

    /**
     * Construct a span collection.
     * @param host AppContext2 that owns this collection.
     */
    public SpanCollection(AppContext2 host) {
        owner = host;
    }
    /**
     * Make the expandable tree for display of entities.
     * @return the tree.
     */
    public TreeNode3 buildResult() {
        Log.logger.debug(logTag);
        final TreeNode3 tree = new TreeNode3();
        tree.setElement(new NodeTransferable(null));
        if (segments != null) {
            for (final ScriptValue sval : segments) {
                final TreeNode3 chld = new TreeNode3();
                tree.addChild(chld);
                chld.setElement(new NodeTransferable(sval));
            }
        }
        return tree;
    }// buildResult

    /** The tree of the spans, as the tables show it (see {@link #buildResult()}). */
    public TreeNode3 getOutline() {
        return buildResult();
    }
    
    /**
     * Set spans, replacing any current ones.
     * @param spanList spans to hold, may be <code>null</code>.
     */
    public void setSpans(final List<TimeSpan> spanList) {
        if (segments != null) {
            segments.clear();
        }
        spans.clear();
        segments = new ArrayList<ScriptValue>();
        if (spanList != null) {
            for (final TimeSpan span : spanList) {
                final ScriptValue val = new ScriptValue(this, span);
                segments.add(val);
                spans.add(span);
            }
        }
    }// setSpans
    /**
     * Find spans that contain the given entity.
     * @param entry Cell to search.
     * @return list of enclosing spans or <code>null</code> if entry is <code>null</code>.
     */
    public List<TimeSpan> findSpansContaining(ColumnCell entry) {
        if (entry == null) {
            return null;
        }
        final List<TimeSpan> conts = new ArrayList<TimeSpan>();
        for (int i =0; i < spans.size(); i++) {
            TimeSpan span = spans.get(i);
            if (span.getEntries().contains(entry)) {
                conts.add(span);
            }
        }
        return conts;
    }// findSpansContaining
}// SpanCollection
