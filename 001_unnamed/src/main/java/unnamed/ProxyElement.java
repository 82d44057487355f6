/*
 * Wraps an export source that may point at a parent source. The constructors copy fields from a
 * parent or from another proxy. Resolution checks the proxy against that parent, and ensureParent
 * and resolveParent copy fields in opposite directions. Several mutators throw
 * UnsupportedOperationException. applyProperty handles a fixed set of commands for calibration
 * points, width and height, and the calibration image, and sends other keys to the superclass.
 */
package unnamed;

import annotations.Nullable2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

public class ProxyElement extends ExportSource {
    /**
     * A null parent means isResolved reports true and resolveParent only logs an error.
     */
    @Nullable2 protected ExportSource parent;

    /**
     * Holds three strings that are used only in the error logs of resolveParent and applyProperty.
     */
    private static final String[] messages;
    static {
        // the messages are stored xor-masked, each further chunk prefixed by its length
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int chunkLength = 10;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 123; break;
                    case 1: mask = 100; break;
                    case 2: mask = 6; break;
                    case 3: mask = 90; break;
                    case 4: mask = 108; break;
                    case 5: mask = 24; break;
                    default: mask = 76; break;
                }
                // Unlike the keyplan table, the key is fixed; for example, the first character is
                // XORed with 27 ^ 123 = 96.
                chars[index] = (char) (chars[index] ^ (27 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // There is only one block, so decoding ends as soon as the position reaches the end of
            // the packed text.
            if (pos >= packed.length())
                break;
            chunkLength = packed.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

    ProxyElement(Locator2 locator, String loc, Sheet file) {
        super(locator, loc, file);
        this.parent=null;
    }

    ProxyElement() {
    }

    /**
     * Fields are copied from the parent before the reference is kept, so the proxy starts as a
     * snapshot of it.
     */
    ProxyElement(ExportSource parent) {
        super();
        this.copyFields(parent);
        this.parent=parent;
    }

    /**
     * The copy shares the same parent object as the original; the parent itself is not copied.
     */
    ProxyElement(ProxyElement copy) {
        super();
        this.copyFrom(copy);
    }

    public void copyFrom(ProxyElement other) {
        super.copyFields(other);
        this.parent = other.parent;
    }

    /** Check if element has resolved */
    @Override
    public boolean isResolved() {
        // Each call also overwrites the resolved field, so calling it is a way to refresh that
        // flag.
        resolved = (parent==null ? true : validateAgainst(parent));
        return resolved;
    }

    @Override
    public void removeValue(String attributePath, boolean wait) {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public void applyTransform(Transform txNew) {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public boolean setBounds(float left, float top, float width, boolean clampH) {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * If no parent exists, one is created from this proxy. Otherwise this proxy's fields are
     * pushed into the existing parent, the reverse of resolveParent. It returns true on both
     * paths.
     */
    @Override
    public boolean ensureParent() {
        if(parent==null) {
            parent = new ExportSource(this);
        } else {
            parent.copyFields(this);
        }
        validate(false);
        return true;
    }

    @Override
    public Transform resolveSpan(final Matrix4dExt installTx, ConfigMap configMap, boolean clamp3, boolean relaxBounds, boolean forExport) {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Pulls the parent's fields into this proxy. It returns true on both paths, so a missing
     * parent shows only in the log.
     */
    public boolean resolveParent() {
        if(parent==null) {
            Log.LOGGER.error(messages[2]+getLabel());
            return true; //FAIL
        }
        copyFields(parent);
        validate(false);
        return true; //SUCCESS
    }

    @Override
    public boolean isDirty() {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * These overrides only delegate, so size, title, tags and text can change on a proxy even
     * though bounds and transforms cannot.
     */
    @Override
    public void setHeight(double newSize, boolean fromUI) {
        super.setHeight(newSize, fromUI);
    }

    @Override
    public void setWidth(double newSize, boolean fromUI) {
        super.setWidth(newSize, fromUI);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        super.setTags(tags);
    }

    @Override
    public void setText(String s, boolean noteDoc) {
        super.setText(s, noteDoc);
    }

    @Override
    public boolean applyProperty(PropertyKey key, Object data, boolean takeAction) {
        // Keys that do not unwrap to a kind command go to the superclass handler unchanged.
        final kind command = key.unwrap(kind.class);
        if(command==null)
            return super.applyProperty(key, data, takeAction);
        // The old value is read before any change so the change event at the end can carry it.
        final Object current = getProperty(key);
        switch (command) {
            case APPLY:
                setModified(false);
                applyChanges();
                break;
            // Rejects anything that is not a Debug with a length dimension, returning false
            // without firing an event. Valid values go through metres and fromMetres before the
            // width is set.
            case CURRENT_ALTITUDE:
                if (!(data instanceof Debug))
                    return false;
                Debug importUnits = (Debug) data;
                if (!importUnits.hasDimension(Formatter.LENGTH))
                    return false;
                double newHeight = fromMetres(importUnits.valueIn(LengthUnit2.METRE).doubleValue());
                setWidth(newHeight, takeAction);
                break;
            // Data that is not a Point3dExt is ignored here, but the method still fires an event
            // and returns true.
            case MOTOR_COORD_ONE:
                if (data instanceof Point3dExt) {
                    Point3dExt pt1 = (Point3dExt) data;
                    calibration.setMotorCoord1(new Point3fExt(pt1));
                }
                break;
            case MOTOR_COORD_TWO:
                if (data instanceof Point3dExt) {
                    Point3dExt pt2 = (Point3dExt) data;
                    calibration.setMotorCoord2(new Point3fExt(pt2));
                }
                break;
            // Only x and y survive, as floats; z is dropped when the pixel point is built.
            case PIXEL_COORD_ONE:
                if (data instanceof Point3dExt) {
                    Point3dExt pt3 = (Point3dExt) data;
                    calibration.setPixelCoord1(new Point3(pt3.getXf(), pt3.getYf()));
                }
                break;
            case PIXEL_COORD_TWO:
                if (data instanceof Point3dExt) {
                    Point3dExt pt4 = (Point3dExt) data;
                    calibration.setPixelCoord2(new Point3(pt4.getXf(), pt4.getYf()));
                }
                break;
            case RESTORE:
                refresh();
                break;
            // Uses the same validation as CURRENT_ALTITUDE, and a valid value sets the height.
            case DEFAULT_ALTITUDE:
                if (!(data instanceof Debug))
                    return false;
                Debug importUnits2 = (Debug) data;
                if (!importUnits2.hasDimension(Formatter.LENGTH))
                    return false;
                double maxHeight = fromMetres(importUnits2.valueIn(LengthUnit2.METRE).doubleValue());
                setHeight(maxHeight, takeAction);
                break;
            // Always refused, so no event is fired.
            case DEFAULT_ALTITUDE_COMMON:
                return false;
            // Accepts a Browser, a String (resolved through a Browser as a Path) or a Path. Any
            // other type leaves imagePath null, which is still passed to loadImage.
            case IMAGE_PATH:
                Path imagePath = null;
                if (data instanceof Browser) {
                    Browser import1 = (Browser) data;
                    imagePath = import1.toPath();
                } else if (data instanceof String) {
                    Browser import1 = new Browser((String) data, Path.class);
                    imagePath = import1.toPath();
                } else if (data instanceof Path) {
                    imagePath = (Path) data;
                }
                calibration.loadImage(imagePath, this);
                // a new image invalidates all reference points
                setProperty((PropertyKey) kind.PIXEL_COORD_ONE, null);
                setProperty((PropertyKey) kind.PIXEL_COORD_TWO, null);
                setProperty((PropertyKey) kind.MOTOR_COORD_ONE, null);
                setProperty((PropertyKey) kind.MOTOR_COORD_TWO, null);
                // Re-evaluates resolution after the reference points are cleared, so the resolved
                // flag matches the new image.
                isResolved();
                break;
            default:
                // Unhandled kinds are logged with the class name and key and return false without
                // firing an event.
                Log.LOGGER.error(messages[0] + getClass().getSimpleName() + messages[1] + key + "");
                return false;
        }
        // Every handled case that does not return early arrives here and fires with the value read
        // before the change.
        firePropertyChange(key, current, takeAction);
        return true;
    }

    @Override
    public void setCode(String code) {
        super.setCode(code);
    }

    @Override
    protected TextElement createNode(Entity t) {
        return super.createNode(t);
    }

    @Override
    public boolean matchesKey(final String filter) {
        return super.matchesKey(filter);
    }

    @Override
    public boolean isSameAs(ExportSource node) {
        return super.isSameAs(node);
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public boolean acceptVisitor(PathNode n) {
        return super.acceptVisitor(n);
    }

    @Override
    public boolean applyDate(Date newDate) {
        return super.applyDate(newDate);
    }
}
