package app.effect;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import annotations.NonNull;
import unnamed.BoundingBox2;
import unnamed.ConfigMap;
import unnamed.Entity2;
import unnamed.LineDrawer;
import unnamed.PositionedColor;
import unnamed.Projector3;
import unnamed.SceneElement;
import unnamed.SceneTarget;

/**
 * Scene element that filters colors by its bounds.
 *
 * Modes:
 * - ISOLATE: only matching colors pass
 * - EXCLUDE: matching colors are excluded
 * - NONE: no filter
 */
public class IsolationNode
    extends SceneElement
{

    protected float radius;

    protected IsolationMode isolation;

    /**
     * Create isolation node around entity bounds.
     */
    public IsolationNode(@NonNull Entity2 entity)
    {
        this(entity, entity.getProjector());
    }

    /**
     * Create isolation node with explicit boundary mode.
     */
    public IsolationNode(@NonNull Entity2 entity, IsolationMode isolation)
    {
        this(entity, entity.getProjector(), isolation);
    }

    /**
     * Create isolation node with custom radius.
     */
    public IsolationNode(@NonNull Entity2 entity, float radius)
    {
        this(entity, entity.getProjector(), IsolationMode.ISOLATE, radius);
    }

    /**
     * Create isolation node with projector reference.
     */
    public IsolationNode(@NonNull SceneTarget entity, @NonNull Projector3 projector)
    {
        this(entity, projector, IsolationMode.ISOLATE);
    }

    /**
     * Create isolation node with projector and boundary mode.
     */
    public IsolationNode(@NonNull SceneTarget entity, @NonNull Projector3 projector, IsolationMode isolation)
    {
        this(entity, projector, isolation, 0);
    }

    /**
     * Create isolation node with full configuration.
     */
    public IsolationNode(@NonNull SceneTarget entity, @NonNull Projector3 projector, IsolationMode isolation, float radius)
    {
        super(entity, projector);
        this.isolation = isolation;
        this.radius = radius;
    }

    /**
     * Get radius.
     */
    public float getRadius()
    {
        return radius;
    }

    /**
     * Set radius.
     */
    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    /**
     * The bounds of the entity the node isolates; empty when there is none.
     */
    public BoundingBox2 getBounds()
    {
        Entity2 entity = getContextView();
        return entity != null ? entity.getBounds() : new BoundingBox2();
    }

    /**
     * Get radius.
     */
    public float getRadiusValue()
    {
        return radius;
    }

    /**
     * Whether the boundary mode is ISOLATE.
     */
    @Override
    public boolean isCompound()
    {
        return isolation == IsolationMode.ISOLATE;
    }

    /**
     * Set boundary mode for filtering.
     */
    public void setIsolation(IsolationMode isolation)
    {
        this.isolation = isolation;
    }

    /**
     * Get current boundary mode.
     */
    public IsolationMode getIsolation()
    {
        return isolation;
    }

    /**
     * Create copy bound to new entity.
     *
     * Preserves boundary mode and radius.
     */
    @Override
    public SceneElement withTarget(SceneTarget entity)
    {
        return new IsolationNode(entity, scene, isolation, radius);
    }

    /**
     * Get color filter predicate.
     *
     * The base filter is the parent's when the radius is 0, else a BoundMatchFilter.
     * Returns:
     * - the base filter: ISOLATE
     * - the negated base filter: EXCLUDE
     * - null: NONE
     */
    @Override
    public Predicate<PositionedColor> getFilter()
    {
        Predicate<PositionedColor> filter = radius == 0 ? super.getFilter() : new BoundMatchFilter(this);

        switch (getIsolation())
        {
            case EXCLUDE:
                // Blacklist: exclude colors inside bounds
                return filter.negate();
            case ISOLATE:
                // Whitelist: include only colors inside bounds
                return filter;
            case NONE:
                return null;
        }

        return null;
    }

    @Override
    protected String describe(boolean serialize)
    {
        boolean intent = (SelectionFilter.primaryFlag());
        if (!(getTarget() instanceof Entity2))
        {
            return "";
        }

        Entity2 entity = (Entity2) getTarget();
        ConfigMap state = SelectionFilter.readProperties(entity, getName());
        if (!serialize)
        {
            // Default properties
            radius = 0.3f;
            isolation = IsolationMode.ISOLATE;
        }
        if (state != null)
        {
            if (serialize)
            {
                state = new ConfigMap();
                state.put(labels[1], "");
                state.put(labels[4], "");
            }
            // with the flag set, the first entry is taken without checking hasNext
            boolean skipCheck = intent;
            for (Iterator<Map.Entry<Object, Object>> iter = state.entries().iterator();;)
            {
                if (!skipCheck && !iter.hasNext()) break;
                skipCheck = false;
                Map.Entry<Object, Object> el = iter.next();
                String key = String.valueOf(el.getKey()), val = String.valueOf(el.getValue());
                String name = key.toLowerCase();
                if (!name.equals(labels[0]))
                {
                    if (!name.equals(labels[2]))
                    {
                        continue;
                    }
                    if (!serialize)
                    {
                        isolation = IsolationMode.values()[Integer.parseInt(val)];
                        if (!intent) continue;
                    }
                    el.setValue(Integer.toString(isolation.ordinal()));
                    // with the flag set, the radius handling below also runs
                    if (!intent) continue;
                }
                if (!serialize)
                {
                    radius = Float.parseFloat(val);
                    if (!intent) continue;
                }
                el.setValue(Float.toString(radius));
            }
        }
        return LineDrawer.format(state);
    }

    @Override
    public String getName()
    {
        return labels[3];
    }

    @Override
    public String getProperty(String key)
    {
        return isolation.getLabel();
    }

    @Override
    public boolean isEditable()
    {
        return isolation != IsolationMode.NONE;
    }

    public IsolationMode getIsolationMode()
    {
        return isolation;
    }

    /**
     * Copy isolation-specific state from source node.
     *
     * Copies radius and isolation mode.
     *
     * Returns false if not IsolationNode.
     */
    @Override
    protected boolean copyStateFrom(SceneElement source)
    {
        if (!super.copyStateFrom(source))
        {
            return false;
        }

        if (!(source instanceof IsolationNode))
        {
            return false;
        }

        IsolationNode other = (IsolationNode) source;
        this.radius = other.radius;
        this.isolation = other.isolation;

        return true;
    }

    private final static String[] labels;

    static
    {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int pos = -1;
        int seed = 86;
        boolean lastPart = false;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            // a chunk of one character is decoded before the bounds check
            boolean checkBounds = chars.length > 1;
            int index = 0;
            while (!checkBounds || index < chars.length)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 91;
                        break;
                    case 5:
                        key = 122;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
                checkBounds = true;
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            // the second block has its own first chunk length and seed
            data = "";
            dataLength = "".length();
            chunkLength = '\u0013';
            pos = -1;
            seed = 19;
            lastPart = true;
        }
        labels = decoded;
    }
}
