/*
 * A positioned color that also carries a payload object of any type. A copy made from another
 * entry keeps the payload only when that entry is itself a payload entry. The flipped and inverted
 * copies carry the payload over as well.
 */
package unnamed;

/**
 * A positioned color with a payload.
 */
public class PayloadPositionedColor extends SimplePositionedColor {

    //region [ Fields ]──────────────────────────────────────────────────────────

    protected Object value;

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Constructor ]─────────────────────────────────────────────────────

    /**
     * Initializes an empty entry.
     */
    public PayloadPositionedColor() {
        value = null;
    }

    /**
     * Creates a copy of the given entry.
     */
    public PayloadPositionedColor(PositionedColor entry) {
        super(entry);
        // A plain positioned color has no payload here, so a copy of it keeps a null value.
        if(entry instanceof PayloadPositionedColor i)
            setValue(i.getPayload());
    }

    public PayloadPositionedColor(PositionedColor entry, Object value) {
        super(entry);
        setValue(value);
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Methods ]─────────────────────────────────────────────────────────

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getPayload() {
        return value;
    }

    @Override
    public PositionedColor copyScaled() {
        // The payload object is passed on as it is, so the copy and this entry share the same
        // payload object.
        var copy = new PayloadPositionedColor(this, getPayload());
        // The flip changes only the copy's position; this entry keeps its own position.
        TransformUtils.applyFlipXInverse(copy.position);
        return copy;
    }

    @Override
    public PositionedColor copyInverted() {
        var copy = new PayloadPositionedColor(this, getPayload());
        TransformUtils.applyFlipX(copy.position);
        return copy;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
}
