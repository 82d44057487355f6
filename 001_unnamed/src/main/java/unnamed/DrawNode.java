/*
 * A drawable tree node that has no points and keeps its whole position in one handle Transform.
 * Point queries answer null, zero or false for any index, and setPoint ignores its arguments. Each
 * move translates the handle, which is created on first use if none was set, and the bounds are
 * read from that handle. It also stores text, a layout node, a context and a component kind.
 * describeAttributes extends the inherited attribute text with the handle's description.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * A simplest shape with no points
 *  but only one handle transform.
 *
 */
public class DrawNode extends TreeNode4 implements Shape5 {

    protected String text;
    protected FileNode layout;
    /**
     * Stays null until setHandle is called or a moveTo creates a fresh transform through
     * ensureHandle; getHandle can therefore return null.
     */
    protected Transform handle;

    protected Context3 context;

    /*
     * Accessors
     */

    public void setContext(Context3 context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The kind of plant component the element is. */
    protected ComponentType kind = ComponentType.NULL;

    public void setKind(ComponentType kind) {
        // A null argument is replaced by ComponentType.NULL, so setKind never stores null.
        this.kind = kind == null ? ComponentType.NULL : kind;
    }

    public ComponentType getKind() {
        return kind;
    }

    public void setLayout(FileNode layout) {
        this.layout = layout;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Reads the node from the context rather than the layout field, so setContext must have been
     * given a non-null context before this is called.
     */
    public FileNode getLayoutInfo() {
        return this.getContext().getNode();
    }

    public Context3 getContext() {
        return this.context;
    }

    @Override
    public String describeAttributes() {
        // Appends the separator and the handle's description to the parent's attribute listing, so
        // printTree shows the handle alongside the attributes.
        return super.describeAttributes() + separator
                + ArrayUtil.describe(handle);
    }

    /*
     * Our implementation
     */

    @Override
    public Transform getHandle() {
        return handle;
    }

    /**
     * With no points, every point or control lookup returns null and every count, size and closed
     * or presence query reports zero or false, whatever the index.
     */
    @Override
    public Landmark getPoint(int i) {
        return null;
    }

    @Override
    public Landmark getControl(int i) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean hasPoint(int i) {
        return false;
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    public void setHandle(Transform handle) {
        this.handle = handle;
    }

    @Override
    public void setPoint(int i, @NonNull Landmark p) {
    }

    @Override
    public boolean moveTo(float x, float y, float z, boolean moveHandle) {
        // Creating the handle first gives translate a transform to work on; the result is true in
        // every case and moveHandle is not consulted.
        ensureHandle();
        ArrayUtil.translate(handle, x, y, z);
        return true;
    }

    @Override
    public boolean moveTo(double x, double y, double z, boolean moveHandle) {
        // The double overload also makes sure a handle exists before handing off to the Shape5
        // default implementation.
        ensureHandle();
        return Shape5.super.moveTo(x, y, z, moveHandle);
    }

    private void ensureHandle() {
        if (handle == null) {
            handle = ArrayUtil.newTransform();
        }
    }

    @Override
    public Point3fExt getBounds() {
        // Without a handle the bounds are a newly constructed default point rather than null;
        // otherwise they are derived from the handle.
        if (handle == null) return new Point3fExt();
        return ArrayUtil.toPoint(handle);
    }

    @Override
    public Transform createHandle(Matrix4dExt transform, ConfigMap configIn,
                                  boolean redraw, boolean changeSelectionOnly, boolean recomputeFit) {
        // Both createHandle overloads throw, so callers must not rely on them for this shape.
        throw new UnsupportedOperationException();
    }

    @Override
    public Transform createHandle(Matrix4dExt transform, ConfigMap configIn, boolean deletedOnly, boolean updateIndices) {
        throw new UnsupportedOperationException();
    }

    /*
     * Statics
     */

    private static final String separator;

    static {

        char[] _Chars = "".toCharArray();
        int _Index = 121;
        int _CharIndex = 0;

        // Decode the string
        do {
            switch (_CharIndex % 7) {
                case 0:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 126));
                    break;
                case 1:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 112));
                    break;
                case 2:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 92));
                    break;
                case 3:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 31));
                    break;
                case 4:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 44));
                    break;
                case 5:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 9));
                    break;
                default:
                    _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 19));
                    break;
            }
            _CharIndex++;
        } while (_CharIndex < _Chars.length);

        separator = new String(_Chars).intern();

    }

}
