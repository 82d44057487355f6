package unnamed;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Quat4d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple3d;

/**
 * The kind of value a property holds, which decides how it is shown, edited and converted: the
 * Java type of its values, the unit group its numbers are read in, and the quantity they measure.
 * EMPTY and NONE hold no value; UNKNOWN holds any.
 */
public enum PropertyType {
    LENGTH(Double.class, KeyGroup.LENGTH, Formatter.LENGTH),
    SURFACE(Double.class, KeyGroup.SURFACE, Formatter.SURFACE),
    VOLUME(Double.class, KeyGroup.VOLUME, Formatter.VOLUME),
    ANGLE(Double.class, KeyGroup.ANGLE, Formatter.ANGLE),
    /**
     * TIME has no unit group but has its own quantity. getAction therefore falls back to the
     * default of KeyGroup.NONE unless a preference is named TIME.
     */
    TIME(Double.class, KeyGroup.NONE, Formatter.TIME),
    INTEGER(Integer.class, KeyGroup.NONE, Formatter.NONE),
    SCALE(Double.class, KeyGroup.NONE, Formatter.NONE),
    PERCENTAGE(Double.class, KeyGroup.NONE, Formatter.NONE),
    /**
     * PIPE_DIAM and LENGTH_SMALL share LENGTH's class, group and quantity. They differ only by
     * name, which getAction can match.
     */
    PIPE_DIAM(Double.class, KeyGroup.LENGTH, Formatter.LENGTH),
    LENGTH_SMALL(Double.class, KeyGroup.LENGTH, Formatter.LENGTH),
    ENUMERATION(Enum.class, KeyGroup.NONE, Formatter.NONE),
    POSITION3(Tuple3d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    DISPLACEMENT3(Tuple3d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    DIRECTION3(Tuple3d.class, KeyGroup.NONE, Formatter.NONE),
    ANGLE3(Tuple3d.class, KeyGroup.ANGLE, Formatter.ANGLE),
    POSITION3_INVARIANT(Tuple3d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    DISPLACEMENT3_INVARIANT(Tuple3d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    DIRECTION3_INVARIANT(Tuple3d.class, KeyGroup.NONE, Formatter.NONE),
    ANGLE3_INVARIANT(Tuple3d.class, KeyGroup.ANGLE, Formatter.ANGLE),
    DISPLACEMENT3_LITERAL(Tuple3d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    TUPLE3_LITERAL(Tuple3d.class, KeyGroup.NONE, Formatter.NONE),
    DISPLACEMENT2_LITERAL(Tuple2d.class, KeyGroup.LENGTH, Formatter.LENGTH),
    TUPLE2_LITERAL(Tuple2d.class, KeyGroup.NONE, Formatter.NONE),
    TUPLE2_INT(Tuple2i.class, KeyGroup.NONE, Formatter.NONE),
    QUATERNION(Quat4d.class, KeyGroup.NONE, Formatter.NONE),
    VERTEX_LIST(List.class, KeyGroup.NONE, Formatter.NONE),
    PROVIDER_LIST(List.class, KeyGroup.NONE, Formatter.NONE),
    CAMPAIGN_LIST(List.class, KeyGroup.NONE, Formatter.NONE),
    GENERIC_LIST(List.class, KeyGroup.NONE, Formatter.NONE),
    SCALAR_LIST(List.class, KeyGroup.NONE, Formatter.NONE),
    MATRIX3(Matrix3d.class, KeyGroup.NONE, Formatter.NONE),
    MATRIX4(Matrix4d.class, KeyGroup.NONE, Formatter.NONE),
    COLOR(Color.class, KeyGroup.NONE, Formatter.NONE),
    STRING(String.class, KeyGroup.NONE, Formatter.NONE),
    STRING_MULTILINE(String.class, KeyGroup.NONE, Formatter.NONE),
    STRING_LOG(String.class, KeyGroup.NONE, Formatter.NONE),
    HYPERPATH(String.class, KeyGroup.NONE, Formatter.NONE),
    PATH(Path.class, KeyGroup.NONE, Formatter.NONE),
    FOLDER_PATH(Path.class, KeyGroup.NONE, Formatter.NONE),
    BOOLEAN(Boolean.class, KeyGroup.NONE, Formatter.NONE),
    BUTTON(Runnable.class, KeyGroup.NONE, Formatter.NONE),
    /**
     * EMPTY and NONE use Void.class, so accepts takes only null for them.
     */
    EMPTY(Void.class, KeyGroup.NONE, Formatter.NONE),
    NONE(Void.class, KeyGroup.NONE, Formatter.NONE),
    /**
     * UNKNOWN uses Object.class, so accepts takes any value, while supports holds for Object.class
     * alone.
     */
    UNKNOWN(Object.class, KeyGroup.NONE, Formatter.NONE);

    private final Class<?> valueClass;
    private final KeyGroup keyGroup;
    private final Formatter quantity;

    PropertyType(final Class<?> valueClass, final KeyGroup keyGroup, final Formatter quantity) {
        this.valueClass = valueClass;
        this.keyGroup = keyGroup;
        this.quantity = quantity;
    }

    /** The Java type of this kind's values. */
    public Class<?> getValueClass() {
        return this.valueClass;
    }

    /** The unit group (length, angle, surface, volume or none) its numbers are read in. */
    public KeyGroup getKeyGroup() {
        return this.keyGroup;
    }

    /** The physical quantity its numbers measure. */
    public Formatter category() {
        return this.quantity;
    }

    public Formatter getFormatter() {
        return this.quantity;
    }

    /** The quantity whose chosen unit this kind's values are shown in, or null if none. */
    public Link getLink() {
        // This returns the first Link whose formatter matches. For kinds with Formatter.NONE, that
        // is any Link whose formatter is NONE, else null.
        for (Link link : Link.values()) {
            if (link.getFormatter() == this.quantity) {
                return link;
            }
        }
        return null;
    }

    /** The unit group of this kind; same as {@link #getKeyGroup()}. */
    public KeyGroup getParent() {
        return this.keyGroup;
    }

    /** The unit preference this kind's values are shown with: the one of its name, else its group's first one. */
    public Preference getAction() {
        for (Preference p : Preference.values()) {
            // The match is on the exact constant name, so a preference named like this kind
            // overrides its group's default.
            if (p.name().equals(name())) {
                return p;
            }
        }
        return this.keyGroup.getDefaultAction();
    }

    /** True if this kind's values are of the given type, e.g. Tuple3d for POSITION3. */
    public boolean supports(final Class<?> type) {
        // This asks whether type is a supertype of the value class. So supports(Object.class) is
        // true for every kind, and supports(Double.class) is false for INTEGER.
        return type.isAssignableFrom(this.valueClass);
    }

    public boolean isTupleOf(final Class<?> type) {
        return this.supports(type);
    }

    /** True if value can be held by a property of this kind; null is always accepted. */
    public boolean accepts(final Object value) {
        // isInstance checks only the runtime class. Any List passes for the list kinds whatever
        // its elements, and any enum constant passes for ENUMERATION.
        return value == null || this.valueClass.isInstance(value);
    }

    /** One editor node a key, each bound to the parent and labelled with its key's name. */
    public static ToolContext2[] createNodes(final PropertyKey[] keys, final Bindable parent) {
        // There is one node per key, in key order. An empty array gives an empty array, and a null
        // array throws.
        ToolContext2[] nodes = new ToolContext2[keys.length];
        for (int i = 0; i < keys.length; i++) {
            nodes[i] = new BooleanSetting(keys[i].getName(), keys[i], parent, null);
        }
        return nodes;
    }
}
