package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A named set of image files placed in a scene, with the date it was made. Changes made with notify=true are told
 * to the change listeners.
 */
public class ImageCollection implements ActiveTarget {

    private final Object context;
    private final Object layer;
    private final List<Path> paths = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The name starts empty rather than null.
     */
    private String name = "";
    /**
     * Creation time; getDate and setDate copy it, so a caller's Date never changes this one.
     */
    private Date date = new Date();

    public ImageCollection() {
        this(null, null);
    }

    /**
     * @param context the view context the set is made in
     * @param layer the layer it belongs to
     */
    public ImageCollection(Object context, Object layer) {
        this.context = context;
        this.layer = layer;
    }

    public Object getContext() {
        return context;
    }

    public Object getLayer() {
        return layer;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChanged(boolean notify) {
        // With notify false the change is made, but no listener hears of it.
        if (!notify) {
            return;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name, boolean notify) {
        this.name = name;
        fireChanged(notify);
    }

    public Date getDate() {
        return new Date(date.getTime());
    }

    public void setDate(Date date) {
        // A null date throws a NullPointerException.
        this.date = new Date(date.getTime());
    }

    /** the image files, in order */
    public List<Path> getPaths() {
        return Collections.unmodifiableList(paths);
    }

    /** the files of the set as the nodes shown besides the images (the same list as {@link #getPaths()}) */
    public List<Path> getAuxiliaryNodes() {
        return getPaths();
    }

    /**
     * Adds an image file; a file already in the set is not added again.
     * @param path the file
     * @param first put it first instead of last
     * @param notify tell the listeners
     * @return true if it was added
     */
    public boolean addImage(Path path, boolean first, boolean notify) {
        // Paths are made absolute and normalised first, so a relative path, or one with "..",
        // matches the same file already in the set.
        Path normalized = path.toAbsolutePath().normalize();
        if (paths.contains(normalized)) {
            // A duplicate changes nothing and tells no listener.
            return false;
        }
        if (first) {
            paths.add(0, normalized);
        } else {
            paths.add(normalized);
        }
        fireChanged(notify);
        return true;
    }

    public boolean addFile(Path path, boolean first, boolean notify) {
        return addImage(path, first, notify);
    }

    public void removeAt(int index, boolean notify) {
        // An index out of range throws IndexOutOfBoundsException before any listener is told.
        paths.remove(index);
        fireChanged(notify);
    }

    /** reads the image file; null if it cannot be read */
    public BufferedImage loadImage(Path path) {
        if (path == null) {
            return null;
        }
        try {
            // ImageIO.read also returns null, without an exception or a log entry, when no reader
            // knows the format.
            return ImageIO.read(path.toFile());
        } catch (IOException e) {
            Log.logger.error("cannot read image " + path, e);
            return null;
        }
    }

    // the set as an object of the scene: its place, its state in the views

    private final geometry.Point3dExt position = new geometry.Point3dExt();
    private Element2 container;
    /**
     * False until setPosition gets a non-null point; never reset to false afterwards.
     */
    private boolean placed;
    private boolean active;
    private boolean locked;
    private long slot;

    /** Places the set at the point (in its layer's coordinates), inside the station (none for null). */
    public void setPosition(geometry.Point3dExt point, Element2 container, boolean notify) {
        // A null point keeps the old position and placed state, but still sets the container and
        // notifies.
        if (point != null) {
            position.set(point);
            placed = true;
        }
        this.container = container;
        fireChanged(notify);
    }

    public geometry.Point3dExt getPosition() {
        // A copy, so changing it does not move the set.
        return new geometry.Point3dExt(position);
    }

    /** The station the set was placed in, or null. */
    public Element2 getContainer() {
        return container;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        // setActive, setLocked and setSlot do not notify the listeners.
        this.active = active;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public long getSlot() {
        return slot;
    }

    public void setSlot(long slot) {
        this.slot = slot;
    }

    /** The layer of the set when it is one that is configured. */
    @Override
    public AppConfig getConfig() {
        return layer instanceof AppConfig ? (AppConfig) layer : null;
    }

    /** The point the set is placed at, as a box without extent; not valid while the set is not placed. */
    @Override
    public BoundingBox2 getBounds() {
        if (!placed) {
            return new BoundingBox2();
        }
        // Min and max are the same point, a box with zero extent.
        return new BoundingBox2(position.x, position.y, position.z, position.x, position.y, position.z);
    }

    /** The set is shown in every view once it is placed. */
    @Override
    public boolean isVisibleTo(Listenable view) {
        return placed;
    }
}
