package app.effect;

import java.awt.Color;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import unnamed.Diagnostics;
import unnamed.Log;

/**
 * Appearance settings for a rendering mode: layer, colors, blur, offsets, sizes and steps.
 * The settings can be written as text or packed into a byte buffer.
 */
public class ShapeStyle {

    public static final float UNSET = -1F;

    protected byte layer;
    protected float blurRadius;
    protected float shadowOffset;
    protected Color fillColor;
    protected Color strokeColor;
    protected float scale;
    protected float sizeX, sizeY;
    protected byte stepCount,
            stepLimit;
    protected EffectMode mode;

    /**
     * @param layer the layer to set
     */
    public ShapeStyle setLayer(byte layer) {
        this.layer = layer;
        return this;
    }

    /**
     * @return the layer
     */
    public byte getLayer() {
        return layer;
    }

    /**
     * @param blurRadius the blurRadius to set
     */
    public ShapeStyle setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    /**
     * @return the blurRadius
     */
    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * @param shadowOffset the shadowOffset to set
     */
    public ShapeStyle setShadowOffset(float shadowOffset) {
        this.shadowOffset = shadowOffset;
        return this;
    }

    /**
     * @return the shadowOffset
     */
    public float getShadowOffset() {
        return shadowOffset;
    }

    /**
     * @param fillColor the fillColor to set
     */
    public ShapeStyle setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * @return the fillColor
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * @param strokeColor the strokeColor to set
     */
    public ShapeStyle setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * @return the strokeColor
     */
    public Color getStrokeColor() {
        return strokeColor;
    }

    /**
     * @param scale the scale to set
     */
    public ShapeStyle setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * @return the scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * @param sizeX the sizeX to set
     */
    public ShapeStyle setSizeX(float sizeX) {
        this.sizeX = sizeX;
        return this;
    }

    /**
     * @return the sizeX
     */
    public float getSizeX() {
        return sizeX;
    }

    /**
     * @param sizeY the sizeY to set
     */
    public ShapeStyle setSizeY(float sizeY) {
        this.sizeY = sizeY;
        return this;
    }

    /**
     * @return the sizeY
     */
    public float getSizeY() {
        return sizeY;
    }

    /**
     * @param stepCount the stepCount to set
     */
    public ShapeStyle setStepCount(byte stepCount) {
        this.stepCount = stepCount;
        return this;
    }

    /**
     * @return the stepCount
     */
    public byte getStepCount() {
        return stepCount;
    }

    /**
     * @param stepLimit the stepLimit to set
     */
    public ShapeStyle setStepLimit(byte stepLimit) {
        this.stepLimit = stepLimit;
        return this;
    }

    /**
     * @return the stepLimit
     */
    public byte getStepLimit() {
        return stepLimit;
    }

    /**
     * @param mode the mode to set
     */
    public ShapeStyle setMode(EffectMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * @return the mode
     */
    public EffectMode getMode() {
        return mode;
    }

    public ShapeStyle() {
        this(EffectMode.VIRTUAL);
    }

    public ShapeStyle(EffectMode mode) {
        final boolean intent = SelectionFilter.primaryFlag();
        layer = 0;

        this.mode = mode;
        switch (mode) {
            case VIRTUAL:
            default:
                applyPreset(0, UNSET);
                this.setSize(1.2F, 1.4F, (byte) 2, (byte) 10);
                break;
            case DISABLED:
                Log.Logs.error(labels[1]);
                applyPreset(0, UNSET);
                this.setSize(1.2F, 1.4F, (byte) 2, (byte) 10);
                break;
            case DEMO_PATCH:
                applyPreset(2, UNSET);
                this.setSize(1.2F, 1.0F, (byte) 2, (byte) 10);
                if (!intent) {
                    break;
                }
                // with the flag set, the DEMO_HQ_FLATTEN settings follow
            case DEMO_HQ_FLATTEN:
                applyPreset(0, UNSET);
                this.setSize(1.3F, 1.0F, (byte) 2, (byte) 10);
                if (intent) {
                    Log.Logs.error(labels[1]);
                    applyPreset(0, UNSET);
                    this.setSize(1.2F, 1.4F, (byte) 2, (byte) 10);
                }
                break;
        }
    }

    public ShapeStyle(EffectMode mode, byte layer, float blurRadius, float shadowOffset, Color fillColor, Color strokeColor) {
        this.mode = mode;
        this.layer = layer;
        this.blurRadius = blurRadius;
        this.shadowOffset = shadowOffset;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public ShapeStyle(EffectMode mode, String persist) {
        layer = 0;
        this.mode = mode;
        int skip = persist.indexOf("") + 1;
        persist = persist.substring(skip, persist.lastIndexOf(""));
        String[] parts = persist.split("");
        int from = 0;
        this.scale = Float.parseFloat(parts[from++]);
        this.blurRadius = Float.parseFloat(parts[from++]);
        this.shadowOffset = Float.parseFloat(parts[from++]);
        final boolean terminated = (SelectionFilter.secondaryFlag());
        this.sizeX = Float.parseFloat(parts[from++]);
        this.stepCount = Byte.parseByte(parts[from++]);
        this.stepLimit = Byte.parseByte(parts[from++]);
        this.layer = Byte.parseByte(parts[from++]);
        fillColor = new Color(Integer.parseInt(parts[from++]), true);
        strokeColor = new Color(Integer.parseInt(parts[from++]), true);
        this.sizeY = from < parts.length ? Float.parseFloat(parts[from++]) : 1.0F;
        if (!terminated) {
            Diagnostics.check(new String[4]);
        }
    }

    public ShapeStyle(ShapeStyle preset) {
        this(preset.mode, preset.layer, preset.blurRadius, preset.shadowOffset, new Color(preset.fillColor.getRGB(), true), new Color(preset.strokeColor.getRGB(), true));
        this.setScale(preset.scale)
                .setSizeX(preset.sizeX)
                .setSizeY(preset.getSizeY())
                .setStepCount(preset.stepCount)
                .setStepLimit(preset.stepLimit);
    }

    public void applyPreset(int layer, float oscCodePointCount) {
        final boolean terminated = (SelectionFilter.secondaryFlag());
        // without the flag each preset falls through into the next one
        switch (layer) {
            case 0:
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(64, 64, 64, 64);
                if (terminated) {
                    break;
                }
            case 1:
                this.fillColor = new Color(16, 160, 16, 50);
                this.strokeColor = new Color(16, 16, 16, 16);
                if (terminated) {
                    break;
                }
            case 2:
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(160, 160, 160, 160);
                if (terminated) {
                    break;
                }
            case 3:
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(153, 153, 0, 100);
                if (terminated) {
                    break;
                }
            default:
                Log.Logs.error(labels[3] + layer);
                this.fillColor = new Color(255, 0, 0, 100);
                this.strokeColor = new Color(255, 0, 0, 100);
                layer = 0;
        }
        this.blurRadius = 0.2f;
        this.shadowOffset = 0.05f;
        this.layer = (byte) layer;
        this.scale = oscCodePointCount;
    }

    public void setSize(float sizeX, float sizeY, byte stepCount, byte stepLimit) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.stepCount = stepCount;
        this.stepLimit = stepLimit;
    }

    public void writeText(PrintWriter out) {
        String[] labels = ShapeStyle.labels;
        out.print(labels[2] + mode.name() + labels[0] + "");

        out.print(
                scale + "" + blurRadius + "" + shadowOffset + "" + sizeX
                + "" + stepCount + "" + stepLimit + "" + layer
                + "" + fillColor.getRGB() + "" + strokeColor.getRGB() + "" + sizeY);
        out.println("");
    }

    /** The style as one line of text, as {@link #writeText} writes it, without the line end. */
    public String describe() {
        java.io.StringWriter text = new java.io.StringWriter();
        PrintWriter out = new PrintWriter(text);
        writeText(out);
        out.flush();
        return text.toString().trim();
    }

    public void writeBinary(ByteBuffer out) {
        // two zero padding bytes follow the layer and step count
        out.put(layer).put(stepCount).put((byte) 0).put((byte) 0)
                .putFloat(blurRadius).putFloat(shadowOffset).putInt(fillColor.getRGB()).putInt(strokeColor.getRGB()).putFloat(scale).putFloat(sizeY);
    }

    private final static String[] labels;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        int seed = 66;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            // a chunk of one character is decoded before the bounds check
            boolean checkBounds = chars.length > 1;
            int index = 0;
            while (!checkBounds || index < chars.length) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 12;
                        break;
                    case 4:
                        key = 69;
                        break;
                    case 5:
                        key = 120;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
                checkBounds = true;
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second block has its own first chunk length and seed
            data = "";
            dataLength = "".length();
            chunkLength = '\u000b';
            pos = -1;
            seed = 33;
            lastPart = true;
        }
        labels = decoded;
    }
}
