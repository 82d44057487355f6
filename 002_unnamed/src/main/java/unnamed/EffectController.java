/*
 * Keeps each effect value as a boxed object under a string key in one ordered map, and the typed
 * getters cast it back. Each setter stores its value first and only then, if its preview flag is
 * true, calls every PreviewListener, so listeners read the new value already in place. Intensity
 * is the only value clamped on the way in.
 */
package unnamed;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Holds the values of an effect (size, intensity, scale, colour and an on/off option), keeps them in its settings
 * map and tells its listeners when a change should be previewed.
 */
public class EffectController {

    /**
     * The getters cast each entry to a fixed type (Double, Float, Color or Integer), so another
     * type put under one of these keys makes its getter throw ClassCastException.
     */
    public static final String SIZE_KEY = "size";
    public static final String INTENSITY_KEY = "intensity";
    public static final String SCALE_KEY = "scale";
    public static final String COLOR_KEY = "color";
    public static final String OPTION_KEY = "option";

    /** told of a change that should be shown at once */
    public interface PreviewListener {
        void preview(EffectController controller);
    }

    private final Map<String, Object> settings = new LinkedHashMap<>();
    /**
     * A listener may add or remove listeners from within preview, while the loop goes on over the
     * list as it was.
     */
    private final List<PreviewListener> listeners = new CopyOnWriteArrayList<>();

    public EffectController() {
        settings.put(SIZE_KEY, 1.0);
        settings.put(INTENSITY_KEY, 1.0f);
        settings.put(SCALE_KEY, 1.0);
        settings.put(COLOR_KEY, Color.WHITE);
        settings.put(OPTION_KEY, 0);
    }

    public Map<String, Object> getSettings() {
        // The live map: changes made through it are not clamped and send no preview.
        return settings;
    }

    public void addPreviewListener(PreviewListener listener) {
        listeners.add(listener);
    }

    public void removePreviewListener(PreviewListener listener) {
        listeners.remove(listener);
    }

    private void changed(boolean preview) {
        if (preview) {
            for (PreviewListener listener : listeners) {
                listener.preview(this);
            }
        }
    }

    public double getSize() {
        return (Double) settings.get(SIZE_KEY);
    }

    public void setSize(double size, boolean preview) {
        settings.put(SIZE_KEY, size);
        changed(preview);
    }

    /** intensity from 0 to 1 */
    public float getIntensity() {
        return (Float) settings.get(INTENSITY_KEY);
    }

    public void setIntensity(float intensity, boolean preview) {
        // For example, 1.4 is stored as 1.0 and -0.2 as 0.0.
        settings.put(INTENSITY_KEY, Math.max(0f, Math.min(1f, intensity)));
        changed(preview);
    }

    public double getScale() {
        return (Double) settings.get(SCALE_KEY);
    }

    public void setScale(double scale, boolean preview) {
        settings.put(SCALE_KEY, scale);
        changed(preview);
    }

    public Color getColor() {
        return (Color) settings.get(COLOR_KEY);
    }

    public void setColor(Color color, boolean preview) {
        settings.put(COLOR_KEY, color);
        changed(preview);
    }

    public boolean isOptionEnabled() {
        // Any non-zero option, such as 2 or -1, counts as enabled.
        return (Integer) settings.get(OPTION_KEY) != 0;
    }

    public void setOption(int option, boolean preview) {
        settings.put(OPTION_KEY, option);
        changed(preview);
    }
}
