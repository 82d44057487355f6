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
public class ImageCollection {

    private final Object context;
    private final Object layer;
    private final List<Path> paths = new ArrayList<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private String name = "";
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
        Path normalized = path.toAbsolutePath().normalize();
        if (paths.contains(normalized)) {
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
        paths.remove(index);
        fireChanged(notify);
    }

    /** reads the image file; null if it cannot be read */
    public BufferedImage loadImage(Path path) {
        if (path == null) {
            return null;
        }
        try {
            return ImageIO.read(path.toFile());
        } catch (IOException e) {
            Log.logger.error("cannot read image " + path, e);
            return null;
        }
    }
}
