package unnamed;

/**
 * A named coordinate option of an object: its name and comment, the projector that owns it, and
 * the coordinate frame ({@link Folder}) it is expressed in.
 */
public interface FormatOption {

    String getName();

    void setName(String name);

    String getComment();

    void setComment(String comment);

    Projector3 getOwner();

    void setOwner(Projector3 owner);

    Folder getParent();

    void setParent(Folder parent);

    AccessLevel getAccess(PropertyKey key, Object value);

    /** The data the option stands for. */
    Object getValue();

    void setValue(Object value);

    PropertyBag getAttributes();

    /** The keys of the properties the option has. */
    java.util.stream.Stream<PropertyKey> getKeys();

    /** Sets the property; false if the option has no such property or refused the value. */
    boolean putAttribute(PropertyKey key, Object value, boolean undoable);

    /** The value of the property, or null if the option has no such property. */
    Object getAttribute(PropertyKey key);

    /**
     * The transform from the coordinates of the owner of option from to those of the owner of option to; an option
     * that is missing or has no owner stands for the world coordinates.
     */
    static geometry.Matrix4dExt transformBetween(FormatOption from, FormatOption to) {
        // The null checks let a missing option count as world coordinates instead of throwing.
        return App.transformOf(from == null ? null : from.getOwner(), to == null ? null : to.getOwner());
    }

    /** Takes the name, comment, owner, frame and value of the other option. */
    default void copyFrom(FormatOption other) {
        setName(other.getName());
        setComment(other.getComment());
        setOwner(other.getOwner());
        setParent(other.getParent());
        setValue(other.getValue());
    }

    default String getDisplayName() {
        return getName();
    }

    /** Whether the other option has the same name, owner and frame. */
    default boolean matches(FormatOption other) {
        // Names are compared with equals, but owner and frame by identity. Comment and value are
        // ignored, and a null other gives false.
        return other != null && java.util.Objects.equals(getName(), other.getName())
            && getOwner() == other.getOwner() && getParent() == other.getParent();
    }

    /** The option as an XML element: name, frame and comment. */
    static String toXml(FormatOption option) {
        // Example: name a"b with frame LOCAL and no comment gives <option name="a&quot;b"
        // frame="LOCAL"/>.
        StringBuilder xml = new StringBuilder("<option name=\"").append(escape(option.getName())).append('"');
        if (option.getParent() != null) {
            // The frame is written as its constant name, not its label, and is left out when null.
            xml.append(" frame=\"").append(option.getParent().name()).append('"');
        }
        String comment = option.getComment();
        // A null or empty comment gives a self-closing element.
        if (comment == null || comment.isEmpty()) {
            return xml.append("/>").toString();
        }
        return xml.append('>').append(escape(comment)).append("</option>").toString();
    }

    static String formatOf(FormatOption option) {
        return toXml(option);
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // '&' is replaced first so the entities added after it are not escaped again; otherwise
        // "<" would end up as "&amp;lt;". A null string gives "".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
