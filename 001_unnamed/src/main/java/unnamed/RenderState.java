/*
 * Mutable state for one rendered item: placement, visibility and pick flags, an owner entity, a
 * pick binding and two pick criteria. Most fields are public and set directly. Owner and binding
 * go through setters that also log when AppContext.debug is on. A static block builds the labels
 * table, which supplies log prefixes and attribute keys. toString picks nine keys,
 * collectAttributes renders each as key and value, and AppContext flow values choose the order of
 * checks in those loops.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Normal;
import geometry.Point3;
import geometry.Shape2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.Transform3D;

@Deprecated
public class RenderState {
    public int[] pickIds;
    public Object userData;
    public boolean enabled;
    @Nullable2
    private Entity2 owner;
    public Object attachment;
    /**
     * Read in collectAttributes for its model name; while it is null, that attribute keeps the
     * default value.
     */
    public PickGroup source;
    public Transform3D transform;
    public Point3 bounds;
    @Nullable2
    private PickResult2 binding;
    public Point3 clipBox;
    public String name;
    public Object extra;
    public Shape2 shading;
    /**
     * Starts as a FeatureSelection built from null; isFlagged and attribute 9 both guard against
     * null before reading it.
     */
    public FeatureSelection flags;
    public double offsetX;
    public double offsetY;
    public double scale;
    public boolean locked;
    public boolean visible;
    public boolean pickable;
    public Entity2 context;
    public ActiveModel listener;
    /** Progress of the task being rendered for, in percent: where it stood, what is left, where it started. */
    public int progress;
    public int remainder;
    public int startProgress;
    /**
     * Created in the constructor and never reassigned in the shown code, so getPrimary and
     * getSecondary return the same instances for this object's life.
     */
    private PickCriteria primary;
    private PickCriteria secondary;
    /**
     * Filled once by the static block with 26 interned strings; its indexes serve as log prefixes,
     * attribute keys and the default value.
     */
    private static final String[] labels;
    /**
     * Same string as labels[24], which collectAttributes maps to the owner's label.
     */
    public static final String defaultLabel;

    static {
        // Strings are stored in the order they are decoded. count rises by one per chunk across
        // both blobs, so the array must hold all of them.
        String[] decoded = new String[26];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = 5;
        // pos starts at -1 because each pass first increments it to reach the chunk start.
        int pos = -1;
        int seed = 105;
        boolean lastBlob = false;

        while (true) {
            ++pos;
            // Takes chunkLength chars from pos; substring throws if the blob ends early, so every
            // chunk length stored in the blob must fit.
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // a chunk of at most one char is decoded before the length check
            boolean decodeNext = length <= 1;

            while (true) {
                if (decodeNext) {
                    char key;
                    // Each char is XORed with seed ^ key, where key cycles through seven values by
                    // index % 7; index 7 reuses the key of index 0.
                    switch (index % 7) {
                        case 0 -> key = '\u0014';
                        case 1 -> key = 'u';
                        case 2 -> key = '$';
                        case 3 -> key = '\u007f';
                        case 4 -> key = '\b';
                        case 5 -> key = 'X';
                        default -> key = '\u001e';
                    }

                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    ++index;
                    decodeNext = false;
                    continue;
                }

                // Longer chunks alternate between this length check and decoding one char, so each
                // char is decoded exactly once before the loop ends.
                if (length <= index) {
                    break;
                }

                decodeNext = true;
            }

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While chars remain, the char at pos is the next chunk's length, and the loop's ++pos
            // then steps past that length char.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            // Ends after the second blob; after the first blob it falls through to switch blobs.
            if (lastBlob) {
                break;
            }

            // the second blob uses its own chunk length and seed
            blob = "";
            blobLength = "".length();
            chunkLength = 11;
            pos = -1;
            seed = 26;
            lastBlob = true;
        }

        labels = decoded;
        defaultLabel = labels[24];
    }

    public PickCriteria getPrimary() {
        return this.primary;
    }

    public PickCriteria getSecondary() {
        return this.secondary;
    }

    @Nullable2
    public Entity2 getOwner() {
        return this.owner;
    }

    @Nullable2
    public Normal getSceneBounds() {
        // Null when no binding is set; otherwise the bounds of the binding's node.
        return this.getBinding() != null ? this.getBinding().getNode().getBounds() : null;
    }

    @Nullable2
    public PickResult2 getBinding() {
        return this.binding;
    }

    /**
     * Stores a new PickResult2 built from the argument rather than the argument itself, or null,
     * and returns this so calls can chain. It logs only in debug mode and only for a non-null
     * binding.
     */
    public RenderState setBinding(PickResult2 newBinding) {
        if (AppContext.debug && newBinding != null) {
            Logs.log.debug((new StringBuilder(labels[9])).append(newBinding).toString());
        }

        this.binding = newBinding != null ? new PickResult2(newBinding) : null;
        return this;
    }

    @Override
    public String toString() {
        int flowKey = AppContext.getFlowKey();
        // Nine keys in a fixed order; each becomes one attribute in the output.
        String[] keys = new String[]{labels[14], labels[21], labels[12], labels[1], labels[22], labels[6], labels[15], labels[23], labels[19]};
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = this.collectAttributes(keys).iterator();
        boolean checkNext;
        // With flowKey zero, the first step calls next() before hasNext(). collectAttributes adds
        // one entry per key, so nine are present. Otherwise hasNext() is checked first. Either way
        // the output is labels[0] before each attribute in turn.
        if (flowKey == 0) {
            checkNext = false;
        } else {
            checkNext = true;
        }

        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    break;
                }

                checkNext = false;
            } else {
                String attribute = iterator.next();
                builder.append(labels[0]).append(attribute);
                checkNext = true;
            }
        }

        return builder.toString();
    }

    /**
     * Returns one string per key, in key order, joined as key, space, empty string, space, value.
     * So key K with value V gives "K  V" with two spaces. Unknown keys keep labels[18] as their
     * value.
     */
    public List<String> collectAttributes(String[] keys) {
        int flowState = AppContext.getFlowState();
        List<String> attributes = new ArrayList<>();
        int keyCount = keys.length;
        int keyIndex = 0;
        boolean checkBounds;
        // With flowState zero the bound check runs first, so an empty keys array gives an empty
        // list. Otherwise a key is read before the first check.
        if (flowState != 0) {
            checkBounds = false;
        } else {
            checkBounds = true;
        }

        while (true) {
            if (checkBounds) {
                if (keyIndex >= keyCount) {
                    return attributes;
                }

                checkBounds = false;
            } else {
                String key = keys[keyIndex];
                String value = labels[18];
                int attribute = -1;
                // Matches the key by String.hashCode, then equals, the usual shape of a string
                // switch. It maps eleven labels to attribute numbers 0 to 10, and -1 means no
                // match.
                switch (key.hashCode()) {
                    case -1396445108:
                        if (!key.equals(labels[17])) {
                            break;
                        }

                        attribute = 9;
                        break;
                    case -409095117:
                        if (!key.equals(labels[25])) {
                            break;
                        }

                        attribute = 3;
                        break;
                    case -257245929:
                        if (!key.equals(labels[13])) {
                            break;
                        }

                        attribute = 5;
                        break;
                    case -156301769:
                        if (!key.equals(labels[2])) {
                            break;
                        }

                        attribute = 1;
                        break;
                    case -70628618:
                        if (!key.equals(labels[7])) {
                            break;
                        }

                        attribute = 4;
                        break;
                    case -56196978:
                        if (!key.equals(labels[24])) {
                            break;
                        }

                        attribute = 0;
                        break;
                    case 416838343:
                        if (!key.equals(labels[16])) {
                            break;
                        }

                        attribute = 6;
                        break;
                    case 1081292027:
                        if (!key.equals(labels[3])) {
                            break;
                        }

                        attribute = 10;
                        break;
                    case 1264083402:
                        if (!key.equals(labels[11])) {
                            break;
                        }

                        attribute = 2;
                        break;
                    case 1295281531:
                        if (!key.equals(labels[4])) {
                            break;
                        }

                        attribute = 7;
                        break;
                    case 2017081381:
                        if (!key.equals(labels[5])) {
                            break;
                        }

                        attribute = 8;
                }

                // a non-zero flow state lets each case fall through to the next one
                switch (attribute) {
                    // With flowState zero each case sets at most one field's text. A null owner,
                    // source, listener, context, binding, criterion or flags leaves the default
                    // value.
                    case 0: {
                        Entity2 currentOwner = this.getOwner();
                        if (currentOwner == null) {
                            break;
                        }

                        value = currentOwner.getLabel();
                        if (flowState == 0) {
                            break;
                        }
                    }
                    case 1:
                        if (this.source == null) {
                            break;
                        }

                        value = this.source.getModel().getName();
                        if (flowState == 0) {
                            break;
                        }
                    case 2:
                        if (this.listener == null) {
                            break;
                        }

                        value = this.listener.getLabel();
                        if (flowState == 0) {
                            break;
                        }
                    case 3:
                        value = Boolean.toString(this.locked);
                        if (flowState == 0) {
                            break;
                        }
                    case 4:
                        value = Boolean.toString(this.pickable);
                        if (flowState == 0) {
                            break;
                        }
                    case 5:
                        if (this.context == null) {
                            break;
                        }

                        value = this.context.getLabel();
                        if (flowState == 0) {
                            break;
                        }
                    case 6:
                        if (this.getBinding() == null) {
                            break;
                        }

                        value = this.getBinding().toString();
                        if (flowState == 0) {
                            break;
                        }
                    case 7:
                        if (this.primary == null) {
                            break;
                        }

                        value = this.primary.toString();
                        if (flowState == 0) {
                            break;
                        }
                    case 8:
                        if (this.secondary == null) {
                            break;
                        }

                        value = this.secondary.toString();
                        if (flowState == 0) {
                            break;
                        }
                    case 9:
                        if (this.flags == null) {
                            break;
                        }

                        value = this.flags.toString();
                        if (flowState == 0) {
                            break;
                        }
                    case 10:
                        value = this.bounds.toString();
                }

                attributes.add(String.join(" ", key, "", value));
                ++keyIndex;
                checkBounds = true;
            }
        }
    }

    public boolean isFlagged() {
        // False when flags is null; otherwise whatever the FeatureSelection reports from
        // isRenderable.
        return this.flags == null ? false : this.flags.isRenderable();
    }

    public boolean hasOwner() {
        return this.owner != null;
    }

    /**
     * The owner is stored before any logging, so it changes even when debug is off.
     */
    public void setOwner(@Nullable2 Entity2 newOwner) {
        int flowState = AppContext.getFlowState();
        this.owner = newOwner;
        int state = flowState;
        // A PickGroup owner logs labels[20] with its model name, any other owner logs labels[10]
        // with its description, and null logs labels[8]. With flowState zero only the first
        // applicable message is logged. Otherwise the later messages follow it.
        if (AppContext.debug) {
            if (newOwner != null) {
                Entity2 current = newOwner;
                if (current instanceof PickGroup group) {
                    Logs.log.error((new StringBuilder(labels[20])).append(group.getModel().getName()).toString());
                    if (state == 0) {
                        return;
                    }
                }

                Logs.log.error((new StringBuilder(labels[10])).append(newOwner.getDescription()).toString());
                if (state == 0) {
                    return;
                }
            }

            Logs.log.error(labels[8]);
        }
    }

    /**
     * Defaults: visible on and scale 1.0; picking, locking and enabling off; offsets zero. Bounds,
     * transform, criteria and flags get fresh objects, and every other reference is null.
     */
    public RenderState() {
        this.primary = new PickCriteria();
        this.secondary = new PickCriteria();
        this.enabled = false;
        this.owner = null;
        this.binding = null;
        this.extra = null;
        this.flags = new FeatureSelection(null);
        this.pickable = false;
        this.visible = true;
        this.locked = false;
        this.scale = 1.0;
        this.pickIds = null;
        this.offsetY = 0.0;
        this.offsetX = 0.0;
        this.clipBox = null;
        this.listener = null;
        this.source = null;
        this.userData = null;
        this.bounds = new Point3();
        this.transform = new Transform3D();
        this.shading = null;
        this.attachment = null;
        this.name = null;
    }
}
