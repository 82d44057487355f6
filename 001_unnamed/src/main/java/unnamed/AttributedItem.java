/*
 * Represents a named node in a folder hierarchy, with an owner, a stored value and a comment, and
 * reads or writes its attributes through generic property keys. putAttribute and getAttribute find
 * which enum family a key belongs to (node, item, content type or alignment) and handle it in that
 * family's switch. Geometric keys go to the Projector superclass's center, axis and matrix
 * accessors. Copying from another FormatOption marks the item modified and tells any registered
 * observers. Unsupported keys are logged with messages from a table built once when the class
 * loads.
 */
package unnamed;

import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3f;

import geometry.Face;
import geometry.Point3;
import geometry.Shape2;
import geometry.Transform;

public class AttributedItem extends Projector implements FormatOption {

    private Folder parent;
    private Projector3 owner;
    private String name = "";
    /**
     * Holds the text stored under COMMENT. It starts empty, and putAttribute replaces it only with
     * a String, so null or other values never overwrite it.
     */
    private String comment = "";
    private Object value;
    /**
     * Each instance gets its own bag, and getAttributes hands out this same object, so changes
     * made by callers show up here.
     */
    private PropertyBag attributes = new PropertyBag();

    @Override
    public Folder getParent() {
        return parent;
    }

    @Override
    public void setParent(Folder parent) {
        this.parent = parent;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public PropertyBag getAttributes() {
        return attributes;
    }

    @Override
    public void setOwner(Projector3 owner) {
        this.owner = owner;
    }

    /**
     * Node name.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Projector3 getOwner() {
        return owner;
    }

    /**
     * Description for future reference.
     */
    @Override
    public void setComment(String s) {
        // Goes through putAttribute, so setComment(null) leaves the previous comment in place
        // instead of storing null.
        putAttribute(ItemProperty.COMMENT, s, false);
    }

    /**
     * Description for future reference.
     *
     * @return Non-null string at all times.
     */
    @Override
    public String getComment() {
        // getAttribute returns the comment field for COMMENT, which is only ever assigned Strings,
        // so this cast does not fail.
        return (String) getAttribute(ItemProperty.COMMENT);
    }

    @Override
    public Stream<PropertyKey> getKeys() {
        // Lists only the ContentType constants, although get and put also accept item, node and
        // alignment keys.
        return Stream.of(ContentType.values());
    }

    @Override
    public AccessLevel getAccess(PropertyKey y, Object z) {
        // Gives READ_ONLY for every key and value, including keys that putAttribute accepts.
        return AccessLevel.READ_ONLY;
    }

    @Override
    public boolean putAttribute(PropertyKey y, Object z, boolean b) {
        // Read once per call. In every branch below it decides whether a matched case returns true
        // or falls through to the logging and failure path.
        boolean flagged = VectorMath.isFlagged();
        // Keys are tried against ItemProperty, then ContentType, then Alignment. A key that
        // resolves in an earlier family returns inside that block and never reaches a later one.
        ItemProperty w = y.lookup(ItemProperty.class);
        if (w != null) {
            switch (w) {
                case COMMENT:
                    // A String is stored even when flagged; for example, with the flag set,
                    // putAttribute(COMMENT, "x", false) stores "x" but logs and returns false. A
                    // non-String value returns true without changing anything.
                    if (z instanceof String) {
                        comment = (String) z;
                        if (flagged)
                            break;
                    }
                    return true;
                default:
                    break;
            }
            Log.Logs.error(errorMessages[4] + getClass().getSimpleName()
                    + errorMessages[2] + y + "");
            return false;
        }

        ContentType c = y.lookup(ContentType.class);
        if (c != null) {
            switch (c) {
                // CS_XML stores nothing; the result is only true or false depending on the flag.
                case CS_XML:
                    if (flagged)
                        break;
                    return true;
                default:
                    break;
            }
            Log.Logs.error(errorMessages[1] + getClass().getSimpleName()
                    + errorMessages[0] + y + "");
            return false;
        }

        Alignment z1 = y.lookup(Alignment.class);
        // A key in none of the three families is logged and rejected here.
        if (z1 == null) {
            Log.Logs.error(errorMessages[1] + getClass().getSimpleName()
                    + errorMessages[0] + y + "");
            return false;
        }
        switch (z1) {
            case CENTER:
                // A Face is applied as a Tuple3f center and a Point3 through setCenterPoint. When
                // not flagged, the first match breaks to return true; when flagged, control goes
                // on to the next check and ends at the error log.
                if (z instanceof Face) {
                    setCenter((Tuple3f) (Face) z);
                    if (!flagged)
                        break;
                }
                if (z instanceof Point3) {
                    setCenterPoint((Point3) z);
                    if (!flagged)
                        break;
                }
                Log.Logs.error(errorMessages[1] + getClass().getSimpleName()
                        + errorMessages[0] + y + "");
                return false;
            case EULER_ANGLES:
                // Builds a rotation with ArrayUtil.eulerRotation, sets it on the transform from
                // getVector, and then stores it through a nested putAttribute call under MATRIX
                // with the same b.
                if (z instanceof Shape2) {
                    Shape2 e = new Shape2((Point3) z);
                    Transform s = getVector();
                    s.setRotation(ArrayUtil.eulerRotation(e));
                    putAttribute(Alignment.MATRIX, s, b);
                    if (!flagged)
                        break;
                }
                Log.Logs.error(errorMessages[1] + getClass().getSimpleName()
                        + errorMessages[0] + y + "");
                return false;
            default:
                return false;
        }
        return true;
    }

    @Override
    public Object getAttribute(PropertyKey y) {

        // Families are checked in order. A NodeProperty or ItemProperty other than those handled
        // is logged and falls through to the later lookups rather than returning at once.
        NodeProperty y1 = y.lookup(NodeProperty.class);
        if (y1 != null) {
            switch (y1) {
                case SHOWNAME:
                    return Boolean.FALSE;
                default:
                    Log.Logs.error(errorMessages[1] + getClass().getSimpleName() + errorMessages[3] + y + "");
                    break;
            }
        }

        ItemProperty w = y.lookup(ItemProperty.class);
        if (w != null) {
            switch (w) {
                case NAME:
                    return getName();
                case COMMENT:
                    return comment;
                case SHOWCOMMENT:
                    return Boolean.FALSE;
                default:
                    Log.Logs.error(errorMessages[1] + getClass().getSimpleName() + errorMessages[5] + y + "");
                    break;
            }
        }

        ContentType c = y.lookup(ContentType.class);
        if (c != null) {
            switch (c) {
                case CS_XML:
                    // The XML text is generated on each request from the item's current state by
                    // FormatOption.toXml.
                    return FormatOption.toXml(this);
                default:
                    Log.Logs.error(errorMessages[1] + getClass().getSimpleName() + errorMessages[5] + y + "");
                    return null;
            }
        }

        // The geometric keys delegate to the Projector getters, so their values come from the
        // superclass's transform state and not from the attribute bag.
        Alignment z = y.lookup(Alignment.class);
        if (z == null) {
            Log.Logs.error(errorMessages[1] + getClass().getSimpleName() + errorMessages[5] + y + "");
            return null;
        }
        switch (z) {
            case CENTER:
                return getCenter();
            case EULER_ANGLES:
                return getEulerAngles();
            case AXISX:
                return getAxisX();
            case AXISY:
                return getAxisY();
            case AXISZ:
                return getAxisZ();
            case MATRIX:
                return getMatrix();
            default:
                Log.Logs.error(errorMessages[1] + getClass().getSimpleName() + errorMessages[5] + y + "");
                return null;
        }
    }

    /**
     * Creates an instance copied from the given option.
     */
    public AttributedItem(final FormatOption option) {
        // Field initializers, including changeNotifier, run before this body, so copyFrom can fire
        // safely. At this point no observer can be registered yet, so nobody is told.
        this.copyFrom(option);
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the same name by value and the same parent and owner by reference. The
        // value and comment are ignored. The name must be non-null, or equals is called on null.
        if (!(o instanceof FormatOption other)) {
            return false;
        }
        if (!this.getName().equals(other.getName())) {
            return false;
        }
        if (this.getParent() != other.getParent()) {
            return false;
        }
        if (this.getOwner() != other.getOwner()) {
            return false;
        }
        return true;
    }

    @Override
    public void copyFrom(final FormatOption option){
        // The interface default does the copying. Afterwards the item is marked modified, then
        // observers get this item as the argument.
        FormatOption.super.copyFrom(option);
        this.setModified(true);
        changeNotifier.fire(this);
    }

    /**
     * Notifies observers only from copyFrom; setters and putAttribute do not notify.
     */
    private final ChangeNotifier changeNotifier = new ChangeNotifier();

    /** Adds an observer told each time the item takes the values of another one. */
    public void addObserver(java.util.Observer observer) {
        changeNotifier.addObserver(observer);
    }

    public void deleteObserver(java.util.Observer observer) {
        changeNotifier.deleteObserver(observer);
    }

    /** Tells the observers of an item that it changed, the item as argument. */
    private static final class ChangeNotifier extends java.util.Observable {
        void fire(Object item) {
            // Observable only delivers notifications after setChanged, so without this line fire
            // would reach no observer.
            setChanged();
            notifyObservers(item);
        }
    }

    /**
     * Creates an attributed node.
     *
     * @param source Projector passed to the superclass
     * @param owner  Owner of the node
     * @param parent Hierarchical parent
     * @param name   Node name
     * @param value  Stored data
     */
    public AttributedItem(final Projector source, final Projector3 owner, final Folder parent, final String name, final Object value) {
        // Only this constructor passes a source to the Projector superclass.
        super.setSource(source);
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.value = value;
    }

    /**
     * Creates an attributed node named after its parent.
     *
     * @param owner  Owner of the node
     * @param parent Hierarchical parent
     */
    public AttributedItem(final Projector3 owner, final Folder parent) {
        this.owner = owner;
        // Takes the name from parent, so parent must be non-null here. The item starts with no
        // value and no source.
        this.name = parent.getName();
        this.parent = parent;
        this.value = null;
    }

    /**
     * Six messages. putAttribute and getAttribute concatenate entries from this table with the
     * class's simple name and the rejected key.
     */
    private static final String[] errorMessages;

    static {
        // Fills the message table in order from two packed blocks. Each chunk's length is taken
        // from the character just before it, and the first chunk uses a fixed starting length.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int offset = -1;
        int key = 74;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // through seven values by position within the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the second block is used up the loop stops. Both blocks together must yield no
            // more than the six slots in decoded.
            if (secondPart) {
                break;
            }
            // continue with the second packed block, decoded with another key
            packed = "";
            packedLength = packed.length();
            chunkLength = '\n';
            offset = -1;
            key = 121;
            secondPart = true;
        }
        errorMessages = decoded;
    }
}
