package unnamed;

/**
 * A positioned colour that carries a payload: the object it was picked from or stands for.
 */
public class PayloadEntity extends SimplePositionedColor {

    protected Object value;

    public PayloadEntity() {
        super();
    }

    /** A copy of source's position and colour, carrying payload. */
    public PayloadEntity(PositionedColor source, Object payload) {
        super(source);
        this.radius = source.getRadius();
        this.value = payload;
    }

    @Override
    public Object getPayload() {
        return value;
    }

    @Override
    public PositionedColor copyScaled() {
        PayloadEntity copy = new PayloadEntity(this, value);
        // Both copies carry the same payload object; only the copy's position is flipped.
        TransformUtils.applyFlipXInverse(copy.position);
        return copy;
    }

    @Override
    public PositionedColor copyInverted() {
        PayloadEntity copy = new PayloadEntity(this, value);
        TransformUtils.applyFlipX(copy.position);
        return copy;
    }
}
