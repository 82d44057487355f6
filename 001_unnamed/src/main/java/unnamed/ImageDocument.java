package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A list of image files with a current image. Changes made with notify=true are told to the change listeners.
 */
public class ImageDocument extends Entity2 {

    private final List<Path> images = new ArrayList<>();
    /**
     * The list is copy-on-write, so a listener may add or remove listeners while it is being
     * notified.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int currentIndex = -1;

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

    /** the image files, in order */
    public List<Path> getImages() {
        return Collections.unmodifiableList(images);
    }

    /**
     * Adds an image file; a file already in the list is not added again.
     * @param path the file
     * @param select make it the current image
     * @param notify tell the listeners
     * @return true if it was added
     */
    public boolean addImage(Path path, boolean select, boolean notify) {
        // Paths are compared absolute and normalized, so "x/../a.png" and "a.png" from one working
        // directory count as one file.
        Path normalized = path.toAbsolutePath().normalize();
        boolean added = !images.contains(normalized);
        if (added) {
            images.add(normalized);
        }
        // An image already in the list is still selected. Listeners are told even when nothing was
        // added.
        if (select || currentIndex < 0) {
            currentIndex = images.indexOf(normalized);
        }
        fireChanged(notify);
        return added;
    }

    public void removeAt(int index, boolean notify) {
        images.remove(index);
        // Example with images a, b, c and c current: removing c makes b current, and removing a
        // keeps c current at index 1. Removing any other current image makes the next one current.
        if (currentIndex >= images.size() || currentIndex > index) {
            currentIndex--;
        }
        if (images.isEmpty()) {
            currentIndex = -1;
        }
        fireChanged(notify);
    }

    /** index of the current image, -1 when the list is empty */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public Path getCurrent() {
        return currentIndex < 0 ? null : images.get(currentIndex);
    }

    public void setSelectedAt(int index, boolean notify) {
        // -1 is allowed and clears the selection.
        if (index < -1 || index >= images.size()) {
            throw new IndexOutOfBoundsException("no image " + index + " of " + images.size());
        }
        currentIndex = index;
        fireChanged(notify);
    }

    /** reads the image file; null if it cannot be read */
    public BufferedImage loadImage(Path path) {
        if (path == null) {
            return null;
        }
        try {
            // ImageIO.read also gives null when no reader knows the file's format.
            return ImageIO.read(path.toFile());
        } catch (IOException e) {
            Log.logger.error("cannot read image " + path, e);
            return null;
        }
    }
}
