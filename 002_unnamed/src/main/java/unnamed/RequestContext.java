/*
 * Carries one change request: the Item5 parent and the ChangeType are fixed at construction, while
 * a flag, a payload and a Format can be set later. setFormat and setFlagged return this, so calls
 * can be chained. A single static int is shared by every instance.
 */
package unnamed;

public class RequestContext {

    private ChangeType context;
    private boolean flagged;
    private Item5 parent;
    private Object payload = null;
    private Format format;
    /**
     * During class initialisation state still holds its default 0, so getState() returns 0 and
     * state becomes 83; only setState changes it afterwards.
     */
    private static int state =  (RequestContext.getState() == 0) ? 83 : 0;

    public Format getFormat() {
        return this.format;
    }

    public RequestContext setFormat(Format format) {
        this.format = format;
        return this;
    }

    public RequestContext(Item5 parent, ChangeType context) {
        this.parent = parent;
        this.context = context;
    }

    public RequestContext(Item5 item, ChangeType result, boolean b) {
        this(item, result);
        this.flagged = b;
    }

    public Item5 getParent() {
        return this.parent;
    }

    public RequestContext setFlagged(boolean value) {
        this.flagged = value;
        return this;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public Object getPayload() {
        return this.payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public ChangeType getContext() {
        return this.context;
    }

    public static void setState(int n) {
        state = n;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 68 only while the shared state is 0, for example after setState(0); with the initial
     * value 83 it returns 0.
     */
    public static int computeCode() {
        int v = 68;
        return getState() == 0 ? v : 0;
    }
}
