package app.layer;

import java.awt.Color;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import unnamed.Counter2;
import unnamed.Log;

/**
 * Style instance for rendering layers.
 */
public class LayerStyle {

    /**
     * Special value to use an "unset" parameter.
     */
    public static final float UNSET  = -1f;

    protected byte  blend;

    protected float minValue,
            maxValue;

    protected Color fillColor,
            strokeColor;

    protected float scale,
            offset,
            alpha;

    protected byte  shadow,
            priority;

    protected Injected type;

    private static final String[] STRINGS;

    // Decodes the packed string constants.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int salt = 62;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 37;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 36;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 'C';
            position = -1;
            salt = 63;
        }
        STRINGS = decoded;
    }

    public LayerStyle setBlend(final byte a) {
        this.blend = a;
        return this;
    }

    public byte getBlend() {
        return blend;
    }

    public LayerStyle setMinValue(final float a) {
        this.minValue = a;
        return this;
    }

    public float getMinValue() {
        return minValue;
    }

    public LayerStyle setMaxValue(final float a) {
        this.maxValue = a;
        return this;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public LayerStyle setFillColor(final Color a) {
        this.fillColor = a;
        return this;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public LayerStyle setStrokeColor(final Color a) {
        this.strokeColor = a;
        return this;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public LayerStyle setScale(final float a) {
        this.scale = a;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public LayerStyle setOffset(final float a) {
        this.offset = a;
        return this;
    }

    public float getOffset() {
        return offset;
    }

    public LayerStyle setAlpha(final float a) {
        this.alpha = a;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public LayerStyle setShadow(final byte a) {
        this.shadow = a;
        return this;
    }

    public byte getShadow() {
        return shadow;
    }

    public LayerStyle setPriority(final byte a) {
        this.priority = a;
        return this;
    }

    public byte getPriority() {
        return priority;
    }

    public LayerStyle setType(final Injected a) {
        this.type = a;
        return this;
    }

    public Injected getType() {
        return type;
    }

    {
        blend = (byte) 0;
    }

    /**
     * Creates a style for the virtual type.
     */
    public LayerStyle() {
        this(Injected.VIRTUAL);
    }

    /**
     * Creates a style with the defaults of the given type.
     *
     * @param type the type
     */
    public LayerStyle(Injected type) {
        String[] flags = ResourceUtil.getFlags();
        this.type = type;

        switch (type) {

            case DISABLED:
                Log.logger.error(STRINGS[2]);
                configure(0, LayerStyle.UNSET);
                setBounds(1.2f, 1.4f, (byte) 2, (byte) 10);
                return;

            case DEMO_PATCH:
                configure(2, LayerStyle.UNSET);
                setBounds(1.2f, 1f, (byte) 2, (byte) 10);
                if (flags == null) {
                    return;
                }
                break;

            case DEMO_HQ_FLATTEN:
                break;

            default:
                configure(0, LayerStyle.UNSET);
                setBounds(1.2f, 1.4f, (byte) 2, (byte) 10);
                return;
        }

        configure(0, LayerStyle.UNSET);
        setBounds(1.3f, 1f, (byte) 2, (byte) 10);
        if (flags == null) {
            return;
        }
        Log.logger.error(STRINGS[2]);
        configure(0, LayerStyle.UNSET);
        setBounds(1.2f, 1.4f, (byte) 2, (byte) 10);
    }

    /**
     * Creates a style from explicit values.
     *
     * @param type        the type
     * @param blend       the blend
     * @param minValue    the min value
     * @param maxValue    the max value
     * @param fillColor   the fill color
     * @param strokeColor the stroke color
     */
    public LayerStyle(Injected type, final byte blend, final float minValue, final float maxValue, final Color fillColor, final Color strokeColor) {
        this.type = type;
        this.blend = blend;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    /**
     * Creates a style from its text form.
     *
     * @param type the type
     * @param s    the text form
     */
    public LayerStyle(Injected type, String s) {
        String[] flags = ResourceUtil.getFlags();
        this.type = type;
        String[] buf = s.substring(s.indexOf("") + 1, s.lastIndexOf("")).split("");
        int i = 0;

        this.scale = Float.parseFloat(buf[i++]);

        this.minValue = Float.parseFloat(buf[i++]);
        this.maxValue = Float.parseFloat(buf[i++]);

        this.offset = Float.parseFloat(buf[i++]);

        this.shadow = Byte.parseByte(buf[i++]);
        this.priority = Byte.parseByte(buf[i++]);
        this.blend = Byte.parseByte(buf[i++]);

        this.fillColor = new Color(Integer.parseInt(buf[i++]));
        this.strokeColor = new Color(Integer.parseInt(buf[i++]));

        if (i < buf.length) {
            this.alpha = Float.parseFloat(buf[i++]);
        } else {
            this.alpha = 1f;
        }

        if (flags != null) {
            Counter2.setCount(Counter2.getCount() + 1);
        }
    }

    /**
     * Creates a copy of a style.
     *
     * @param copy the style to copy
     */
    public LayerStyle(final LayerStyle copy) {
        this(copy.type, copy.blend, copy.minValue, copy.maxValue, new Color(copy.fillColor.getRGB()), new Color(copy.strokeColor.getRGB()));
        this.setScale(copy.scale).setOffset(copy.offset).setAlpha(copy.getAlpha()).setShadow(copy.shadow).setPriority(copy.priority);
    }

    /**
     * Applies a color preset and resets the value range.
     *
     * @param stage the preset
     * @param scale the scale
     */
    public void configure(int stage, final float scale) {
        String[] flags = ResourceUtil.getFlags();

        stage: {

            switch (stage) {

                case 0:
                    this.fillColor = new Color(64, 64, 64, 64);
                    this.strokeColor = new Color(64, 64, 64, 64);
                    if (flags == null) {
                        break stage;
                    }

                case 1:
                    this.fillColor = new Color(16, 160, 16, 50);
                    this.strokeColor = new Color(16, 16, 16, 16);
                    if (flags == null) {
                        break stage;
                    }

                case 2:
                    this.fillColor = new Color(64, 64, 64, 64);
                    this.strokeColor = new Color(160, 160, 160, 160);
                    if (flags == null) {
                        break stage;
                    }

                case 3:
                    this.fillColor = new Color(64, 64, 64, 64);
                    this.strokeColor = new Color(0x99, 0x99, 0x00, 100);
                    if (flags == null) {
                        break stage;
                    }

                default:
                    Log.logger.error(STRINGS[3] + stage);
                    this.fillColor = new Color(255, 0, 0, 100);
                    this.strokeColor = new Color(255, 0, 0, 100);
                    stage = 0;
            }

        }

        this.minValue = .2f;
        this.maxValue = .05f;
        this.blend = (byte) stage;

        this.scale = scale;
    }

    /**
     * Sets scale, offset, shadow and priority.
     *
     * @param scale    the scale
     * @param offset   the offset
     * @param shadow   the shadow
     * @param priority the priority
     */
    public void setBounds(final float scale, final float offset, final byte shadow, final byte priority) {
        this.scale = scale;
        this.offset = offset;
        this.shadow = shadow;
        this.priority = priority;
    }

    /**
     * Writes the style in text form.
     *
     * @param s the writer
     */
    public void writeTo(PrintWriter s) {
        String text = "";
        s.print(STRINGS[1] + type.name() + STRINGS[0] + "");
        s.print(scale + text + minValue + text
                + maxValue + text + offset + text + shadow + text + priority
                + text + blend + text + fillColor.getRGB() + text
                + strokeColor.getRGB() + text + alpha);
        s.println("");
    }

    /**
     * Writes the style in binary form.
     *
     * @param fos the buffer
     */
    public void writeBinary(final ByteBuffer fos) {
        fos
                .put(blend)
                .put(shadow)
                .put((byte) 0)
                .put((byte) 0)                                      /* 4 */
                .putFloat(minValue)                                 /* 8  */
                .putFloat(maxValue)                                 /* 12 */
                .putInt(fillColor.getRGB())                         /* 16 */
                .putInt(strokeColor.getRGB())                       /* 20 */
                .putFloat(scale)                                    /* 24 */
                .putFloat(alpha);                               /* 28 */
    }
}
