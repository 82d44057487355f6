package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides the member functions used to access the viewer settings
 * and to store them in, and read them from, XML.
 */
public class ViewerSettings {

    // Bounds, in centimetres, for the scale read from XML.
    public static final int MIN_SIZE = 20;
    public static final int MAX_SIZE = 250;

    public static final int MIN_GAP = 20;
    public static final int MAX_GAP = 250;

    public static final int MIN_COUNT = 10;
    public static final int MAX_COUNT = 300;
    public static final int DEFAULT_COUNT = 30;

    // The shared instance, created once the XML keys are decoded.
    private static final ViewerSettings instance;

    // Return the shared instance.
    public static ViewerSettings getInstance() {
        return instance;
    }

    /**
     * Return the visible flag.
     *
     * @return is visible?
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Return the locked flag.
     *
     * @return is locked?
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Return the enabled flag.
     *
     * @return is enabled?
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Return the scale.
     *
     * @return scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * Return the minimum scale.
     *
     * @return min scale
     */
    public float getMinScale() {
        return minScale;
    }

    /**
     * Return the maximum scale.
     *
     * @return maximum scale
     */
    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Return the padding as a fraction (padding / 100).
     *
     * @return padding ratio
     */
    public float getPaddingRatio() {
        return 0.01f * padding;
    }

    /**
     * Return the step size.
     *
     * @return step size
     */
    public float getStep() {
        return step;
    }

    /**
     * Return the label.
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Return the index.
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Return the minimum width.
     * 
     * @return minimum width
     */
    public float getMinWidth() {
        return minWidth;
    }

    /**
     * Return the font size.
     * 
     * @return font size
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * Returns the alpha value.
     * 
     * @return alpha value
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the thickness.
     *
     * @return thickness
     */
    public float getThickness() {
        return thickness;
    }

    /**
     * Returns the spacing.
     *
     * @return spacing
     */
    public float getSpacing() {
        return spacing;
    }

    /**
     * Return the title.
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return the mode.
     *
     * @return mode value
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the opacity.
     *
     * @return opacity
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Returns the level.
     *
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Set the visible flag.
     *
     * @param visible new value
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        this.dirty = false;
    }

    /**
     * Set the locked flag.
     *
     * @param locked new value
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        this.dirty = false;
    }

    /**
     * Set the enabled flag.
     *
     * @param enabled new value
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.dirty = false;
    }

    /**
     * Set the scale.
     *
     * @param scale new value
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.dirty = false;
    }

    /**
     * Set the minimum scale.
     *
     * @param x new value
     */
    public void setMinScale(float x) {
        this.minScale = x;
        this.dirty = false;
    }

    /**
     * Set the maximum scale.
     *
     * @param x new value
     */
    public void setMaxScale(float x) {
        this.maxScale = x;
        this.dirty = false;
    }

    /**
     * Set the padding.
     *
     * @param x new value
     */
    public void setPadding(float x) {
        this.padding = x;
        this.dirty = false;
    }
    
    /**
     * Set the step size.
     *
     * @param x new value
     */
    public void setStep(float x) {
        this.step = x;
        this.dirty = false;
    }

    /**
     * Set the label.
     *
     * @param x new value
     */
    public void setLabel(String x) {
        this.label = x;
        this.dirty = false;
    }

    /**
     * Set the index.
     *
     * @param x new value
     */
    public void setIndex(int x) {
        this.index = x;
        this.dirty = false;
    }

    /**
     * Set the minimum width.
     *
     * @param x new value
     */
    public void setMinWidth(float x) {
        this.minWidth = x;
        this.dirty = false;
    }

    /**
     * Set the font size.
     *
     * @param x new value
     */
    public void setFontSize(float x) {
        this.fontSize = x;
        this.dirty = false;
    }

    /**
     * Set the alpha value.
     *
     * @param x new value
     */
    public void setAlpha(float x) {
        this.alpha = x;
        this.dirty = false;
    }

    /**
     * Set the thickness.
     *
     * @param x new value
     */
    public void setThickness(float x) {
        this.thickness = x;
        this.dirty = false;
    }

    /**
     * Set the spacing.
     *
     * @param x new value
     */
    public void setSpacing(float x) {
        this.spacing = x;
        this.dirty = false;
    }

    /**
     * Set the title.
     *
     * @param x new value
     */
    public void setTitle(String x) {
        this.title = x;
        this.dirty = false;
    }

    /**
     * Set the mode.
     *
     * @param x new value
     */
    public void setMode(int x) {
        this.mode = x;
        this.dirty = false;
    }

    /**
     * Set the opacity.
     *
     * @param x new value
     */
    public void setOpacity(float x) {
        this.opacity = x;
        this.dirty = false;
    }

    /**
     * Set the level.
     *
     * @param x new value
     */
    public void setLevel(int x) {
        this.level = x;
        this.dirty = false;
    }

    // The class constructor.
    public ViewerSettings() {
        dirty = true;
    }

    /**
     * Writes the instance settings to an XML element with the given name.
     *
     * @param parent element to append to
     * @param name name of the new element
     */
    public void writeXml(Element parent, String name) {
        Document doc = parent.getOwnerDocument();

        // Nothing is written while no setting has been set or read.
        if (dirty) {
            return;
        }

        // Create a new root element to hold the settings.
        Element ssel = doc.createElement(name);
        parent.appendChild(ssel);

        // Create new XML elements for each parameter.
        Element sel = doc.createElement(xmlKeys[9]);
        int visNum = (visible) ? 1 : 0;
        sel.appendChild(doc.createTextNode(String.valueOf(visNum)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[24]);
        int lockNum = (locked) ? 1 : 0;
        sel.appendChild(doc.createTextNode(String.valueOf(lockNum)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[10]);
        int enaNum = (enabled) ? 1 : 0;
        sel.appendChild(doc.createTextNode(String.valueOf(enaNum)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[32]);
        sel.appendChild(doc.createTextNode(String.valueOf(scale)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[30]);
        sel.appendChild(doc.createTextNode(String.valueOf(minScale)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[20]);
        sel.appendChild(doc.createTextNode(String.valueOf(maxScale)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[31]);
        sel.appendChild(doc.createTextNode(String.valueOf(step)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[21]);
        sel.appendChild(doc.createTextNode(String.valueOf(padding)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[2]);
        sel.appendChild(doc.createTextNode(String.valueOf(minWidth)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[33]);
        sel.appendChild(doc.createTextNode(String.valueOf(fontSize)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[6]);
        sel.appendChild(doc.createTextNode(String.valueOf(level)));
        ssel.appendChild(sel);

        // Store the label if set.
        if (label != null) {
            sel = doc.createElement(xmlKeys[4]);
            sel.appendChild(doc.createTextNode(label));
            ssel.appendChild(sel);
        }

        sel = doc.createElement(xmlKeys[11]);
        sel.appendChild(doc.createTextNode(String.valueOf(index)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[36]);
        sel.appendChild(doc.createTextNode(String.valueOf(alpha)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[16]);
        sel.appendChild(doc.createTextNode(String.valueOf(thickness)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[37]);
        sel.appendChild(doc.createTextNode(String.valueOf(spacing)));
        ssel.appendChild(sel);

        // Store the title if set.
        if (title != null) {
            sel = doc.createElement(xmlKeys[3]);
            sel.appendChild(doc.createTextNode(title));
            ssel.appendChild(sel);
        }

        sel = doc.createElement(xmlKeys[5]);
        sel.appendChild(doc.createTextNode(String.valueOf(mode)));
        ssel.appendChild(sel);

        sel = doc.createElement(xmlKeys[0]);
        sel.appendChild(doc.createTextNode(String.valueOf(opacity)));
        ssel.appendChild(sel);
    }

    /**
     * Read this instance from an XML document found in the given root, using
     * name to identify the instance.
     *
     * @param root element holding the settings element
     * @param name name of the settings element
     */
    public void readXml(Element root, String name) {
        RegistryEntry[] entries = Registry.getEntries();

        // Get the root for this object.
        Element el = XmlUtil.getChild(root, name);
        if (el == null) {
            return;
        }

        // The flags stay off while there are no entries.
        String str = XmlUtil.getText(el, xmlKeys[28]);
        if (str != null) {
            if (str.equals("")) {
                this.visible = true;
                if (entries == null) {
                    this.visible = false;
                }
            } else {
                this.visible = false;
            }
        }

        str = XmlUtil.getText(el, xmlKeys[8]);
        if (str != null) {
            if (str.equals("")) {
                this.locked = true;
                if (entries == null) {
                    this.locked = false;
                }
            } else {
                this.locked = false;
            }
        }

        str = XmlUtil.getText(el, xmlKeys[27]);
        if (str != null) {
            if (str.equals("")) {
                this.enabled = true;
                if (entries == null) {
                    this.enabled = false;
                }
            } else {
                this.enabled = false;
            }
        }

        // A scale outside the centimetre bounds is read as a percentage of them.
        str = XmlUtil.getText(el, xmlKeys[34]);
        if (str != null) {
            float value = Float.parseFloat(str);
            float centimetres = new Debug<>(LengthUnit2.METRE, value).convertTo(LengthUnit2.CENTIMETER).floatValue();
            if (centimetres < ViewerSettings.MIN_SIZE || centimetres > ViewerSettings.MAX_SIZE) {
                value = new Debug<>(LengthUnit2.CENTIMETER, ViewerSettings.MIN_SIZE + (ViewerSettings.MAX_SIZE - ViewerSettings.MIN_SIZE) * (value / 100f))
                        .convertTo(LengthUnit2.METRE).floatValue();
            }
            this.scale = value;
        }

        str = XmlUtil.getText(el, xmlKeys[12]);
        if (str != null) {
            this.minScale = Float.parseFloat(str);
            if (this.minScale < 0f || this.minScale > 1f) {
                this.minScale /= 100f;
                if (this.minScale < 0.01f) {
                    this.minScale = 0.01f;
                }
                if (this.minScale > 0.29999998f) {
                    this.minScale = 0.29999998f;
                }
            }
        }
        str = XmlUtil.getText(el, xmlKeys[22]);
        if (str != null) {
            this.maxScale = Float.parseFloat(str);
        }

        str = XmlUtil.getText(el, xmlKeys[26]);
        if (str != null) {
            this.step = Float.parseFloat(str);
        }

        str = XmlUtil.getText(el, xmlKeys[15]);
        if (str != null) {
            this.padding = Float.parseFloat(str);
        }

        str = XmlUtil.getText(el, xmlKeys[17]);
        if (str != null) {
            setFontSize(Float.parseFloat(str));
        }

        str = XmlUtil.getText(el, xmlKeys[18]);
        if (str != null) {
            this.minWidth = Float.parseFloat(str);
            if (this.minWidth > 30f || this.minWidth < 1f) {
                this.minWidth = 1f + (30f - 1f) * (this.minWidth / 100f);
            }
        }

        str = XmlUtil.getText(el, xmlKeys[1]);
        if (str != null) {
            this.level = Integer.parseInt(str);
        }

        str = XmlUtil.getText(el, xmlKeys[19]);
        if (str != null) {
            this.label = str;
        }

        str = XmlUtil.getText(el, xmlKeys[29]);
        if (str != null) {
            this.index = Integer.parseInt(str);
        }

        str = XmlUtil.getText(el, xmlKeys[25]);
        if (str != null) {
            this.alpha = Float.parseFloat(str);
        }

        str = XmlUtil.getText(el, xmlKeys[23]);
        if (str != null) {
            this.thickness = Float.parseFloat(str);
            if (this.thickness > 2.5f || this.thickness < 0.19999999f) {
                this.thickness = 0.19999999f + (2.5f - 0.19999999f) * (this.thickness / 100f);
            }
        }

        str = XmlUtil.getText(el, xmlKeys[38]);
        if (str != null) {
            this.spacing = Float.parseFloat(str);
        }

        str = XmlUtil.getText(el, xmlKeys[13]);
        if (str != null) {
            this.title = str;
        }

        str = XmlUtil.getText(el, xmlKeys[7]);
        if (str != null) {
            this.mode = Integer.parseInt(str);
        }

        str = XmlUtil.getText(el, xmlKeys[35]);
        if (str != null) {
            this.opacity = Float.parseFloat(str);
        }

        // Mark the settings as set.
        this.dirty = false;
    }

    // These variables store the untouched state and the settings.
    protected boolean dirty = true;
    protected boolean visible = true,
            locked = false,
            enabled = true;
    protected float scale = 1f,
            minScale = 0.1f,
            maxScale = 10.0f,
            step = 2.0f,
            padding = 2f,
            minWidth = 5f,
            fontSize = 18f;
    protected String label = null;
    protected int index = -1;
    protected float alpha = 1.0f,
            thickness = 1.0f,
            spacing = 8f;
    protected String title = xmlKeys[14];
    protected int mode = -1;
    protected float opacity = 1.0f;
    protected int level = 0;

    // The list of XML keys.
    private static final String[] xmlKeys;

    // Decodes the XML keys from two length-prefixed blocks, then creates the shared instance.
    static {
        String[] keys = new String[39];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u001c';
        int pos = -1;
        int seed = 71;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            keys[count++] = decode(chunk, seed);
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0017';
            pos = -1;
            seed = 96;
        }
        xmlKeys = keys;
        instance = new ViewerSettings();
    }

    // Decodes one chunk of the key data with the given seed.
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
