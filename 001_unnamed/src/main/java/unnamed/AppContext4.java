package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The desktop application as the desktop launcher starts it: the desktop front end plus what the
 * launcher hands over once the work is open (the handler of remote calls), the layers opened, and
 * the test whether this front end can run here.
 */
public class AppContext4 extends AppContext3 {

    private RemoteCallHandler stamp;
    private final List<AppConfig> layers = new ArrayList<>();

    public AppContext4() {
        super();
    }

    public static AppContext4 getInstance() {
        AppContext2 app = AppContext2.getInstance();
        return app instanceof AppContext4 ? (AppContext4) app : null;
    }

    public static AppContext4 instance() {
        return getInstance();
    }

    public static AppContext4 current() {
        return getInstance();
    }

    public static AppContext4 getCurrent() {
        return getInstance();
    }

    public static AppContext4 getContext() {
        return getInstance();
    }

    public static AppContext4 getCurrentContext() {
        return getInstance();
    }

    /** Runs the action on the current application if it is a desktop launcher's one. */
    public static void forEachComponent(Consumer<AppContext4> action) {
        AppContext4 app = getInstance();
        if (app != null) {
            action.accept(app);
        }
    }

    /** {@code true} if this front end can run on this machine: the desktop one needs a screen. */
    public boolean isSupported() {
        return !GraphicsEnvironment.isHeadless();
    }

    /** The handler that answers the remote calls of other instances, set once the work is open. */
    public RemoteCallHandler getStamp() {
        return stamp;
    }

    public void setStamp(RemoteCallHandler stamp) {
        this.stamp = stamp;
    }

    /** The layers open in the application, in opening order. */
    public List<AppConfig> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    /** The configurations of the open layers, in opening order. */
    public Set<AppConfig> getConfigs() {
        return new LinkedHashSet<>(layers);
    }

    /** The open layer of the current application named by the source's key, null if no open layer has it. */
    public static AppConfig key(Identifiable source) {
        AppContext4 app = getInstance();
        if (app == null || source == null) {
            return null;
        }
        for (AppConfig layer : app.layers) {
            if (source.getKey() != null && source.getKey().equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    public void addLayer(AppConfig layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public boolean removeLayer(AppConfig layer) {
        return layers.remove(layer);
    }

    // the style of the views: scale, colour, radius, brightness and the option, as the colour settings set them

    private double scale = 1.0;
    private Color color = Color.WHITE;
    private double radius = 1.0;
    private float intensity = 1.0f;
    private int option;

    /** Sets the scale of the views; repaints them when {@code apply} is set. */
    public void setScale(double scale, boolean apply) {
        this.scale = scale;
        if (apply) {
            refresh();
        }
    }

    public double getScale() {
        return scale;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color, boolean apply) {
        this.color = color;
        if (apply) {
            refresh();
        }
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius, boolean apply) {
        this.radius = radius;
        if (apply) {
            refresh();
        }
    }

    /** Brightness from 0 to 1. */
    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity, boolean apply) {
        this.intensity = intensity;
        if (apply) {
            refresh();
        }
    }

    public boolean isOptionEnabled() {
        return option != 0;
    }

    public void setOption(int option, boolean apply) {
        this.option = option;
        if (apply) {
            refresh();
        }
    }

    // navigation options, as the options panel sets them

    public int sideValue;
    public int manualValue;
    public boolean sideEnabled;
    public boolean lockEnabled;

    public void setSideValue(int sideValue) {
        this.sideValue = sideValue;
    }

    public void setManualValue(int manualValue) {
        this.manualValue = manualValue;
    }

    public void setSideEnabled(boolean sideEnabled) {
        this.sideEnabled = sideEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    /** True while the view is locked against changes (the lock option is on). */
    public boolean isLocked() {
        return lockEnabled;
    }
}
