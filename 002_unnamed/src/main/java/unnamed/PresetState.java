package unnamed;

/**
 * The current settings of an effect whose offset is a size rather than a radius.
 */
public class PresetState extends PaletteState {

    public PresetState() {
    }

    public PresetState(double size, int intensity, boolean option) {
        super(size, intensity, option);
    }

    public void setSize(int size) {
        // The size is kept as the offset the parent state holds.
        setOffset(size);
    }
}
