package app.layer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import unnamed.AppConfig;
import unnamed.Binding2;
import unnamed.Item;
import unnamed.Scope2;

/**
 * Layer bound to a blend mode.
 */
public class ModeLayer extends Binding2 {

    protected BlendMode mode = BlendMode.AS_IS;
    private static final String label;

    // Decodes the string constant.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 1;
                    break;
                case 4:
                    key = 20;
                    break;
                case 5:
                    key = 117;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (107 ^ key));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }


    /**
     * Instantiates a new mode layer as a copy.
     *
     * @param b the layer to copy
     */
    public ModeLayer(ModeLayer b) {
        this(b.getScope(), b.getConfig(), b.mode);
    }

    /**
     * Instantiates a new mode layer.
     *
     * @param scope  the scope
     * @param config the config
     * @param mode0  the mode
     */
    public ModeLayer(Scope2 scope, AppConfig config, BlendMode mode0) {
        super(scope, config);
        this.mode = mode0;
    }

    /**
     * Instantiates a new mode layer read from a stream.
     *
     * @param scope  the scope
     * @param config the config
     * @param stream the stream
     * @throws IOException the io exception
     */
    public ModeLayer(Scope2 scope, AppConfig config, DataInputStream stream) throws IOException {
        super(scope, config);
        readFrom(stream);
    }

    @Override
    public Binding2 withScope(Scope2 scope) {
        return new ModeLayer(scope, this.config, mode);
    }

    /**
     * Read from.
     *
     * @param stream the stream
     * @throws IOException the io exception
     */
    public void readFrom(DataInputStream stream) throws IOException {
        mode = BlendMode.values()[stream.readInt()];
    }

    /**
     * Write to.
     *
     * @param stream the stream
     * @throws IOException the io exception
     */
    public void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(getMode().ordinal());
    }

    @Override
    protected String buildConfig(boolean write) {
        return (" ");
    }

    @Override
    public String getName() {
        return (label);
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public BlendMode getMode() {
        return mode;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(BlendMode mode) {
        this.mode = mode;
    }

    @Override
    public Predicate<Item> getFilter() {
        return (super.getFilter().negate());
    }

    @Override
    public String formatValue(String type) {
        return (modeAt(Integer.parseInt(type)).toString());
    }

    // Mode of the registry entry at the given index, NONE when out of range.
    public BlendMode modeAt(int i) {
        LayerRegistry reg = LayerRegistry.getInstance();
        BlendMode result;

        if ((i >= 0) && (i < reg.getEntries().size())) result = reg.getEntries().get(i).modeFor(this);
        else result = BlendMode.NONE;
        return result;
    }

    @Override
    public void refresh(boolean first, boolean second) {
    }

    @Override
    public boolean isActive() {
        return ((LayerRegistry.getInstance().getCurrent().getMode() == getMode()) && (getMode() != BlendMode.NONE));
    }

    @Override
    protected boolean copyFrom(Binding2 override) {
        if (!super.copyFrom(override)) return (false);

        if (override instanceof ModeLayer) {
            ModeLayer rdef = (ModeLayer) override;
            this.mode = rdef.mode;

            return (true);
        }

        return (false);
    }
}
