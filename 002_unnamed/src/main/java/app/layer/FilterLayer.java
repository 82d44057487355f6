/*
 * Holds a filter layer's float threshold and ClipMode, turns them into an item predicate, and
 * reads or writes both through a PropertyMap rendered by ConfigParser2. The constructors all chain
 * into the four-argument one. Those taking an Item5 use the item itself as the Scope2 and take its
 * default config. Left unset, the mode defaults to ISOLATE and the threshold to 0. withScope and
 * copyFrom carry the threshold and mode across to another instance, so a copy filters the same way
 * as the original.
 */
package app.layer;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import annotations.NonNull;
import unnamed.AppConfig;
import unnamed.Binding2;
import unnamed.ConfigParser2;
import unnamed.Item;
import unnamed.Item5;
import unnamed.PropertyMap;
import unnamed.Scope2;

/**
 * Layer that filters items by a threshold and an isolation mode.
 */
public class FilterLayer extends Binding2 {

    /**
     * Zero makes getFilter fall back to the inherited predicate; any other value makes it use a
     * Bound built from this layer.
     */
    protected float thr;
    /**
     * ISOLATE keeps the base predicate, EXCLUDE negates it, and NONE makes isActive return false.
     */
    protected ClipMode isolation;
    private static final String[] STRINGS;

    // Decodes the packed string constants.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int salt = 7;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 92;
                        break;
                    case 4:
                        key = 103;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 69;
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
            chunkLength = '\t';
            position = -1;
            salt = 72;
        }
        STRINGS = decoded;
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param mesh the item
     */
    public FilterLayer(@NonNull final Item5 mesh) {
        // The Item5 serves both as the scope and as the source of the default config.
        this((Scope2) mesh, mesh.getDefaultConfig());
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param mesh the item
     * @param m    the isolation mode
     */
    public FilterLayer(@NonNull final Item5 mesh, ClipMode m) {
        this((Scope2) mesh, mesh.getDefaultConfig(), m);
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param src the item
     * @param thr the thr
     */
    public FilterLayer(@NonNull final Item5 src, float thr) {
        // Passing a threshold picks ISOLATE as the mode; only the Scope2 constructors let a caller
        // choose both.
        this((Scope2) src, src.getDefaultConfig(), ClipMode.ISOLATE, thr);
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param scope the scope
     * @param src   the config
     */
    public FilterLayer(@NonNull final Scope2 scope, @NonNull final AppConfig src) {
        this(scope, src, ClipMode.ISOLATE);
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param scope   the scope
     * @param config  the config
     * @param isolate the isolation mode
     */
    public FilterLayer(@NonNull final Scope2 scope,
                       @NonNull final AppConfig config,
                       final ClipMode isolate) {
        this(scope, config, isolate, 0f);
    }

    /**
     * Instantiates a new filter layer.
     *
     * @param scope   the scope
     * @param config  the config
     * @param isolate the isolation mode
     * @param thr     the thr
     */
    public FilterLayer(@NonNull final Scope2 scope,
                       @NonNull final AppConfig config,
                       final ClipMode isolate,
                       final float thr) {
        super(scope, config);
        this.isolation = isolate;
        this.thr = thr;
    }

    /**
     * Gets thr.
     *
     * @return the thr
     */
    public float getThreshold() {
        return thr;
    }

    /**
     * Sets thr.
     *
     * @param thr the thr
     */
    public void setThreshold(final float thr) {
        this.thr = thr;
    }

    /**
     * Gets thr value.
     *
     * @return the thr value
     */
    public float getThresholdValue() {
        // Returns the same field as getThreshold.
        return thr;
    }

    @Override
    public boolean isIsolating() {
        return isolation == ClipMode.ISOLATE;
    }

    public void setIsolation(final ClipMode ilt) {
        this.isolation = ilt;
    }

    public ClipMode getIsolation() {
        return isolation;
    }

    @Override
    public Binding2 withScope(final Scope2 scope) {
        // Only the scope changes; the config, mode and threshold are carried over unchanged.
        return new FilterLayer(scope, this.config, this.isolation, thr);
    }

    @Override
    public Predicate<Item> getFilter() {

        // For example, with thr 0.3 the predicate comes from new Bound(this), while with thr 0 it
        // comes from super.getFilter().
        Predicate<Item> z = (this.thr == 0 ? super.getFilter() : new Bound(this));

        switch (getIsolation()) {

            case EXCLUDE:
                // EXCLUDE returns the complement, so only items the base predicate rejects are
                // kept.
                return z.negate();

            case ISOLATE:
                return z;

            // Any other mode, such as NONE, yields null instead of a predicate.
            default:
                return null;
        }
    }

    @Override
    protected String buildConfig(boolean write) {
        String[] flags = ResourceUtil.getFlags();
        // A scope that is not an Item5 has no property source, so the method returns an empty
        // string and leaves the fields untouched.
        if (!(getScope() instanceof Item5)) return "";
        PropertyMap brs = ResourceUtil.getProperties((Item5) getScope(), getName());

        if (!write) {
            // When reading, these defaults are set first, so a key missing from the map leaves
            // threshold 0.3 and mode ISOLATE.
            this.thr = .3f;
            this.isolation = ClipMode.ISOLATE;
        }

        if (brs != null) {

            if (write) {
                brs = new PropertyMap();
                brs.put(STRINGS[2], "");
                brs.put(STRINGS[3], "");
            }

            String key, value;
            Iterator<Map.Entry<Object, Object>> iterator = brs.getEntries().iterator();
            boolean skipCheck = flags != null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                Map.Entry<Object, Object> entry = iterator.next();
                key = String.valueOf(entry.getKey());
                value = String.valueOf(entry.getValue());

                String name = key.toLowerCase();
                if (name.equals(STRINGS[1])) {
                    if (!write) {
                        // The stored value is an ordinal. For example, "1" selects the second
                        // ClipMode constant. Text that is not a number throws
                        // NumberFormatException, and an out-of-range number throws
                        // ArrayIndexOutOfBoundsException.
                        this.isolation = ClipMode.values()[Integer.parseInt(value)];
                        if (flags == null) continue;
                    }
                    // Writes the mode back as its ordinal, so the map holds the same form that
                    // reading expects.
                    entry.setValue(Integer.toString(this.isolation.ordinal()));
                    if (flags == null) continue;
                } else if (!name.equals(STRINGS[0])) {
                    continue;
                }

                if (!write) {
                    // Float.parseFloat throws NumberFormatException on text that is not a float.
                    this.thr = Float.parseFloat(value);
                    if (flags == null) continue;
                }
                // Float.toString writes the threshold back in a form that Float.parseFloat reads
                // again.
                entry.setValue(Float.toString(this.thr));
            }
        }

        // Formats the same map that was read or filled, so the returned text reflects any values
        // written into it above.
        return ConfigParser2.format(brs);
    }

    @Override
    public String getName() {
        return STRINGS[4];
    }

    @Override
    public String formatValue(final String type) {
        // The argument is ignored; the text depends only on the current mode.
        return isolation.label();
    }

    @Override
    public boolean isActive() {
        // Any mode other than NONE counts as active, including EXCLUDE.
        return isolation != ClipMode.NONE;
    }

    /**
     * Gets isolation mode.
     *
     * @return the isolation mode
     */
    public ClipMode getIsolationMode() {
        return isolation;
    }

    @Override
    protected boolean copyFrom(Binding2 override) {
        // The base class decides first. If it refuses, no field is copied.
        if (!super.copyFrom(override)) return false;

        // Only another FilterLayer supplies a threshold and mode; any other Binding2 makes the
        // method return false after the base copy has already run.
        if (override instanceof FilterLayer) {
            FilterLayer ldef = (FilterLayer) override;
            this.thr = ldef.thr;
            this.isolation = ldef.isolation;

            return true;
        }

        return false;
    }
}
