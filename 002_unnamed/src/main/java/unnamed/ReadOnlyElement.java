package unnamed;

import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>
 * Element backed by a delegate ChangeNotice. Editing operations such as
 * transforms, rotations and property removal throw
 * {@link UnsupportedOperationException}.
 * </p>
 */
@SuppressWarnings("nls")
public class ReadOnlyElement extends ChangeNotice
{

    /**
     * The readonly change notice
     */
    @Nullable2
    protected ChangeNotice delegate;

    private static final String[] MESSAGES;

    static
    {
        String[] decoded = new String[3];
        unpack("", 28, decoded);
        MESSAGES = decoded;
    }

    /**
     * <p>
     * Default constructor for ReadOnlyElement.
     * </p>
     */
    ReadOnlyElement()
    {
        super();
    }

    /**
     * <p>
     * Parameterised constructor for ReadOnlyElement of this class.</p>
     * <p>
     * Passes the arguments to the parent class and leaves the delegate unset.
     * </p>
     * @param context Context2 instance
     * @param id the identifier passed to the parent class
     * @param icon the icon passed to the parent class
     */
    ReadOnlyElement(Context2 context, String id, ImageItem icon)
    {
        super(context, id, icon);
        this.delegate = null;
    }

    /**
     * <p>
     * Parameterised constructor for ReadOnlyElement of this class.</p>
     * <p>
     * Attaches this element to the given delegate and keeps it.
     * </p>
     * @param delegate
     *                 ChangeNotice instance
     */
    ReadOnlyElement(ChangeNotice delegate)
    {
        attachTo(delegate);
        this.delegate = delegate;
    }

    /**
     * <p>
     * Copy constructor for ReadOnlyElement of this class.</p>
     * <p>
     * This constructor copies the given element into a new instance
     * of ReadOnlyElement.
     * </p>
     * @param element
     *                An instance of ReadOnlyElement
     */
    ReadOnlyElement(ReadOnlyElement element)
    {
        this();
        copyFrom(element);
    }

    /**
     * <p>
     * Attaches this element to the given element and takes over its delegate.
     * </p>
     * @param orign
     *              The instance of ReadOnlyElement
     */
    public void copyFrom(ReadOnlyElement orign)
    {
        super.attachTo(orign);
        this.delegate = orign.delegate;
    }

    @Override
    public boolean isDefaultValue()
    {
        defaultValue = delegate == null ? true : isDefaultOf(delegate);

        return defaultValue;
    }

    @Override
    public void removeProperty(String key, boolean setDirty)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransform(Transform source)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean rotate(float radianX, float radianY, float radianZ, boolean force)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Transform createTransform(Matrix4dExt frame, PropertyMap options, boolean releative, boolean reference, boolean limit)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * You cannot edit this read only node
     */
    @Override
    public boolean isEditable()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @param commit
     * @param setDirty
     */
    @Override
    public void setLength(double commit, boolean setDirty)
    {
        super.setLength(commit, setDirty);
    }

    /**
     * @param width
     * @param setDirty
     */
    @Override
    public void setWidth(double width, boolean setDirty)
    {
        super.setWidth(width, setDirty);
    }

    /**
     * @param other
     */
    @Override
    public boolean checkDate(Date other)
    {
        return super.checkDate(other);
    }

    /**
     * @param name
     */
    @Override
    public void setTitle(String name)
    {
        super.setTitle(name);
    }

    /**
     * @param labels the labels to set
     */
    @Override
    public void setLabels(ArrayList<String> labels)
    {
        super.setLabels(labels);
    }

    /**
     * @param title
     * @param setDirty
     */
    @Override
    public void setOpen(String title, boolean setDirty)
    {
        super.setOpen(title, setDirty);
    }

    @Override
    public void reload()
    {
        super.reload();
    }

    /**
     * @param selected the element to look for
     */
    @Override
    public boolean contains(Identifiable selected)
    {
        return super.contains(selected);
    }

    @Override
    public void clearState()
    {
        super.clearState();
    }

    /**
     * @param clade
     *              the clade to set
     */
    @Override
    public void setLabel(String clade)
    {
        super.setLabel(clade);
    }

    /**
     * @param unnamed
     *                the name to check
     */
    @Override
    public boolean hasName(String unnamed)
    {
        return super.hasName(unnamed);
    }

    @Override
    public boolean isChildOf(ChangeNotice link)
    {
        return super.isChildOf(link);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public boolean setAttribute(PropertyKey key, Object value, boolean recurse)
    {
        NodeProperty current = key.asType(NodeProperty.class);
        if(current == null)
        {
            return super.setAttribute(key, value, recurse);
        }

        // saving current attribute value
        Object currentStoredVal = getAttribute(key);
        switch(current)
        {
            case DEFAULT_ALTITUDE:
                if(value instanceof Measure measure && measure.hasGroup(KeyGroup.LENGTH))
                {
                    setLength(convertLength(measure.valueIn(LengthUnit.METRE).doubleValue()), recurse);
                    break;
                }
                return false;

            case DEFAULT_ALTITUDE_COMMON:
                return false;

            case CURRENT_ALTITUDE:
                if(value instanceof Measure measure && measure.hasGroup(KeyGroup.LENGTH))
                {
                    setWidth(convertLength(measure.valueIn(LengthUnit.METRE).doubleValue()), recurse);
                    break;
                }
                return false;

            case IMAGE_PATH:
                Path source = null;

                if(value instanceof Cleanup filePath)
                {
                    source = filePath.getPath();
                }
                else if(value instanceof String filePath)
                {
                    source = new Cleanup(filePath, Path.class).getPath();
                }
                else if(value instanceof Path filePath)
                {
                    source = filePath;
                }

                jumpTable.load(source, this);

                // Clear the stored coordinates after changing the image
                storeAttribute((PropertyKey) NodeProperty.PIXEL_COORD_ONE, (Object) null);
                storeAttribute((PropertyKey) NodeProperty.PIXEL_COORD_TWO, (Object) null);
                storeAttribute((PropertyKey) NodeProperty.MOTOR_COORD_ONE, (Object) null);
                storeAttribute((PropertyKey) NodeProperty.MOTOR_COORD_TWO, (Object) null);
                isDefaultValue();
                break;

            case MOTOR_COORD_ONE:
                if(value instanceof Point3dExt point)
                {
                    jumpTable.setMotorCoordOne(new Point3fExt(point));
                }
                break;

            case PIXEL_COORD_ONE:
                if(value instanceof Point3dExt point)
                {
                    jumpTable.setPixelCoordOne(new Point3(point.getX(), point.getY()));
                }
                break;

            case MOTOR_COORD_TWO:
                if(value instanceof Point3dExt point)
                {
                    jumpTable.setMotorCoordTwo(new Point3fExt(point));
                }
                break;

            case PIXEL_COORD_TWO:
                if(value instanceof Point3dExt point)
                {
                    jumpTable.setPixelCoordTwo(new Point3(point.getX(), point.getY()));
                }
                break;

            case RESTORE:
                reload();
                break;

            case APPLY:
                setPending(false);
                applyChanges();
                break;

            default:
                Log.logger.error(MESSAGES[2] + getClass().getSimpleName()
                        + MESSAGES[1] + key);
                return false;
        }
        setAttributeAccess(key, currentStoredVal, recurse);

        return true;
    }

    /**
     * Delegates to the parent implementation.
     *
     * @param infix
     */
    @Override
    protected ExpandedEvent createEvent(Element2 infix)
    {
        return super.createEvent(infix);
    }

    /**
     * Creates the delegate from this element, or attaches the existing
     * delegate to this element.
     *
     * @return always {@code true}
     */
    @Override
    public boolean ensureDelegate()
    {
        if(delegate == null)
        {
            delegate = new ChangeNotice(this);
        }
        else
        {
            delegate.attachTo(this);
        }

        setFlag(false);
        return true;
    }

    /**
     * Attaches this element to its delegate; logs an error when there is no delegate.
     *
     * @return always {@code true}
     */
    public boolean detach()
    {
        if(delegate == null)
        {
            Log.logger.error(MESSAGES[0] + getName());
            return true;
        }

        attachTo(delegate);
        setFlag(false);
        return true;
    }

    /**
     * Decodes a packed table of encoded strings, each later entry preceded by its length.
     */
    private static void unpack(String packed, int firstLength, String[] target)
    {
        int index = 0;
        int length = firstLength;
        int position = -1;
        while(true)
        {
            position++;
            target[index++] = decode(packed.substring(position, position + length));
            position += length;
            if(position >= packed.length())
            {
                return;
            }
            length = packed.charAt(position);
        }
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 114;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (122 ^ mask));
        }
        return new String(chars).intern();
    }
}
