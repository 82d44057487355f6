package app.effect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import unnamed.ChangeType;
import unnamed.ImageScale;
import unnamed.ImportResult;
import unnamed.Log;
import unnamed.ProgressTask;
import unnamed.SceneElement;

/**
 * Session-wide state of the effect projects: the project list, the current project, the image scale the effects
 * work on, the pending patch style and the progress tasks started for effect jobs. One instance per session
 * ({@link #getInstance()}).
 */
public class AppState {

    /** Set while the session may not change effect settings (e.g. a viewer licence). */
    public static volatile boolean readOnly = false;

    public static AppState getInstance() {
        return SessionHolder.instance;
    }

    /** Short description of a scale, "NAME (w x h)"; null when there is no scale. */
    public static String describe(ImageScale scale) {
        if (scale == null) {
            return null;
        }
        // A scale without a positive width is described by its name alone.
        if (scale.getWidth() <= 0) {
            return scale.name();
        }
        return scale.name() + " (" + scale.getWidth() + " x " + scale.getHeight() + ")";
    }

    private final List<Project> projects = new ArrayList<>();
    /**
     * Additions are made under a lock on the list itself, since tasks may be started from several
     * threads.
     */
    private final List<ImportResult> tasks = new ArrayList<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private Project currentProject;
    private ImageScale scale = ImageScale.ORIG;
    private ShapeStyle style;
    private ShapeStyle committedStyle;
    private boolean keepSettings;
    private boolean locked;
    private boolean modified;
    private Path storage;

    AppState() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /** Starts a progress task titled {@code title} and keeps it with the session's tasks. */
    public ImportResult beginTask(String title) {
        ProgressTask task = ProgressTask.newInstance();
        task.setTitle(title);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    /** Starts a progress task showing {@code message}. */
    public ImportResult createProgress(String message) {
        ProgressTask task = ProgressTask.newInstance();
        task.setMessage(message);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    public List<Project> getProjects() {
        // This returns the live list, so callers' changes alter the session's projects directly.
        return projects;
    }

    /** The project at {@code index} in the project list, null when out of range. */
    public Project findByIndex(int index) {
        // A value of -1, or any other out-of-range index, gives null; select uses that to clear
        // the current project.
        return index < 0 || index >= projects.size() ? null : projects.get(index);
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    /** The project the effects apply to: the current one. */
    public Project getActive() {
        return currentProject;
    }

    public Project getDocument() {
        return currentProject;
    }

    /** Makes {@code project} current, or the project at {@code index} when no project is given (-1: none). */
    public void select(int index, Project project) {
        Project old = currentProject;
        // A given project wins over the index. A project not yet in the list is added, so
        // findByIndex can reach it later.
        currentProject = project != null ? project : findByIndex(index);
        if (currentProject != null && !projects.contains(currentProject)) {
            projects.add(currentProject);
        }
        // PropertyChangeSupport sends no event when old and new are equal and non-null, so
        // reselecting the current project notifies nobody.
        changes.firePropertyChange("currentProject", old, currentProject);
    }

    /** The items of the current project, empty without one. */
    public List<SceneElement> getItems() {
        // Without a project a fresh empty list is returned, so adding to it changes nothing.
        return currentProject == null ? new ArrayList<>() : currentProject.getItems();
    }

    /**
     * The first {@code percent} percent of the current project's active items that pass {@code filter}
     * (null: all).
     */
    public List<SceneElement> findMatches(Predicate<SceneElement> filter, float percent) {
        List<SceneElement> matches = new ArrayList<>();
        if (currentProject == null) {
            return matches;
        }
        for (SceneElement item : currentProject.getActiveItems()) {
            if (filter == null || filter.test(item)) {
                matches.add(item);
            }
        }
        // Percent is clamped to 0..100. Example: 7 matches at 50% gives 3.5, which rounds to 4.
        int count = Math.round(matches.size() * Math.max(0f, Math.min(100f, percent)) / 100f);
        // The sublist is copied so the result does not remain a view of matches.
        return new ArrayList<>(matches.subList(0, count));
    }

    /** Marks the session changed; a later {@link #currentProjectCleaned()} or {@link #commit()} clears it. */
    public void stateChanged() {
        boolean old = modified;
        modified = true;
        // An event goes out only when the flag was false before, since equal Boolean values fire
        // nothing.
        changes.firePropertyChange("modified", old, true);
    }

    /** The current project was deactivated while dirty: its changes are dropped from the session state. */
    public void currentProjectCleaned() {
        boolean old = modified;
        modified = false;
        changes.firePropertyChange("modified", old, false);
    }

    public boolean isModified() {
        return modified;
    }

    /** Tells the listeners that {@code holder} of the current project changed as {@code status} says. */
    public void notifyChange(ModeNode holder, ChangeType status) {
        // With a null old value this event fires every time, even for repeated notifications.
        changes.firePropertyChange("item", null, new Object[] { holder, status });
    }

    public ImageScale getScale() {
        return scale;
    }

    public void setScale(ImageScale scale) {
        this.scale = scale;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean shouldKeepSettings() {
        return keepSettings;
    }

    public ShapeStyle getStyle() {
        return style;
    }

    /** Takes {@code settings} as the pending style; {@code keep} says whether later dialogs start from it. */
    public void saveStyle(ShapeStyle settings, boolean keep) {
        ShapeStyle old = style;
        style = settings;
        keepSettings = keep;
        changes.firePropertyChange("style", old, settings);
    }

    /** Accepts the pending state: the style becomes the committed one and the current project is clean. */
    public void commit() {
        committedStyle = style;
        if (currentProject != null) {
            currentProject.clearDirty();
        }
        // The flag is cleared here without a "modified" event; listeners learn of it only through
        // "committed".
        modified = false;
        changes.firePropertyChange("committed", null, committedStyle);
    }

    /** Drops the pending state: back to the committed style, the original scale and no lock. */
    public void reset() {
        // This falls back to null if nothing was committed yet. keepSettings and the current
        // project are left as they are.
        style = committedStyle;
        scale = ImageScale.ORIG;
        locked = false;
        modified = false;
        changes.firePropertyChange("reset", null, this);
    }

    public void setStorage(Path storage) {
        this.storage = storage;
    }

    /** Writes all projects to the storage file; false when there is none or writing fails. */
    public boolean save() {
        if (storage == null) {
            return false;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(storage)))) {
            // The format is the project count as an int, then each project as its writeTo writes
            // it.
            out.writeInt(projects.size());
            for (Project project : projects) {
                if (!project.writeTo(out, null)) {
                    // One failed project fails the whole save. The file is left partly written and
                    // modified stays set.
                    return false;
                }
            }
            // The flag is cleared without a "modified" event.
            modified = false;
            return true;
        } catch (IOException e) {
            Log.Logs.error(e.getMessage());
            return false;
        }
    }

    /**
     * Volatile so a job thread sees abort() called from another thread. Nothing in this class sets
     * it back to false.
     */
    private volatile boolean aborted;

    /** Whether the running effect job was told to stop. */
    public boolean isAborted() {
        return aborted;
    }

    /** Tells the running effect job to stop. */
    public void abort() {
        aborted = true;
    }

    // ---------------------------------------------------------------- OpenCL render state of the point renders

    /** How many mask values each material channel takes in the mask buffers. */
    private static final int MASK_VALUES = 33;

    private unnamed.SelectionMode selectionMode;
    private final java.util.Map<unnamed.SelectionMode, ModeSettings> modeSettings =
            new java.util.EnumMap<>(unnamed.SelectionMode.class);
    private app.bench.ClBufferView<java.nio.FloatBuffer> maskBuffer;
    private app.bench.ClBufferView<java.nio.FloatBuffer> resultMaskBuffer;
    private app.bench.ClBufferView<java.nio.FloatBuffer> depthBuffer;
    private app.bench.ClBufferView<java.nio.IntBuffer> boundaryBuffer;
    private app.bench.ClBufferView<java.nio.IntBuffer> sampleIndices;
    private int frameOffset = -1;

    /** The settings a selection mode renders with. */
    public static class ModeSettings {
        private double scaleFactor = 1.0;

        /** The factor the render's pixel scale is divided by in this mode. */
        public double getScaleFactor() {
            return scaleFactor;
        }

        public void setScaleFactor(double scaleFactor) {
            this.scaleFactor = scaleFactor;
        }
    }

    public unnamed.SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(unnamed.SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public synchronized ModeSettings getModeSettings(unnamed.SelectionMode mode) {
        // Settings are created on a mode's first use and then kept. The method is synchronized
        // because EnumMap is not thread-safe.
        return modeSettings.computeIfAbsent(mode, m -> new ModeSettings());
    }

    /** The channels each material has mask values for: the projectors of the open work. */
    public List<unnamed.Projector3> getMaterialChannels() {
        return unnamed.App.getInstance().getProjectors();
    }

    /**
     * (Re)allocates the render buffers for the materials of the open work: the mask and result mask buffers
     * ({@value #MASK_VALUES} values a channel of each material), and a depth value and a boundary value each.
     * False (buffers released) when OpenCL can't allocate them.
     */
    public synchronized boolean allocateBuffers() {
        // The old buffers are released first, so a reallocation never holds two sets.
        releaseRenderBuffers();
        int materials = unnamed.App.getInstance().getMaterials().size();
        // Example: 2 materials and 3 channels give 2*3*33 = 198 floats. The minimum of 1 avoids a
        // zero-size OpenCL buffer, which OpenCL rejects.
        int maskValues = Math.max(1, materials * getMaterialChannels().size() * MASK_VALUES);
        app.bench.ClUtil cl = app.bench.ClUtil.getInstance();
        try {
            maskBuffer = cl.createBuffer(maskValues, app.bench.ClType.CL_FLOAT, 1,
                    com.jogamp.opencl.CLMemory.Mem.READ_ONLY);
            resultMaskBuffer = cl.createBuffer(maskValues, app.bench.ClType.CL_FLOAT, 1,
                    com.jogamp.opencl.CLMemory.Mem.READ_WRITE);
            depthBuffer = cl.createBuffer(Math.max(1, materials), app.bench.ClType.CL_FLOAT, 1,
                    com.jogamp.opencl.CLMemory.Mem.READ_WRITE);
            boundaryBuffer = cl.createBuffer(Math.max(1, materials), app.bench.ClType.CL_INT, 1,
                    com.jogamp.opencl.CLMemory.Mem.READ_WRITE);
            return true;
        } catch (RuntimeException | LinkageError e) {
            Log.Logs.error(Log.getStackTrace(e));
            // Buffers created before the failure are released, so no partial set remains.
            releaseRenderBuffers();
            return false;
        }
    }

    /**
     * Takes the selection mode and (re)allocates the sample index buffer: the layer each loaded data set's frame
     * samples, -1 for none yet. False when OpenCL can't allocate it.
     */
    public synchronized boolean prepareSelection(unnamed.SelectionMode mode) {
        this.selectionMode = mode;
        app.bench.ClUtil cl = app.bench.ClUtil.getInstance();
        // The previous index buffer is released before the new one is made.
        sampleIndices = cl.release(sampleIndices);
        // There is one slot per loaded data set, with at least 1.
        int materials = Math.max(1, unnamed.App.getInstance().getPalettes().size());
        try {
            sampleIndices = cl.createBuffer(materials, app.bench.ClType.CL_INT, 1,
                    com.jogamp.opencl.CLMemory.Mem.READ_ONLY);
            for (int i = 0; i < materials; i++) {
                // -1 marks every slot as having no layer yet.
                sampleIndices.getBuffer().put(i, -1);
            }
            return cl.writeBuffer(sampleIndices, true);
        } catch (RuntimeException | LinkageError e) {
            Log.Logs.error(Log.getStackTrace(e));
            sampleIndices = cl.release(sampleIndices);
            return false;
        }
    }

    /**
     * Prepares the frame of a data set: its offset is its slot among the loaded data sets; a layer of zero or more is
     * written as the layer the frame samples. False when the data set isn't loaded or the buffer is missing.
     */
    public synchronized boolean prepareFrame(unnamed.Palette2 data, Object region, int layer) {
        // The offset is stored even when false is returned, so getFrameOffset may then report -1
        // or a slot the buffer lacks.
        frameOffset = unnamed.App.getInstance().getPalettes().indexOf(data);
        // The slot is checked against the capacity because data sets may have been loaded after
        // prepareSelection sized the buffer.
        if (frameOffset < 0 || sampleIndices == null || frameOffset >= sampleIndices.getBuffer().capacity()) {
            return false;
        }
        // A negative layer leaves the slot's value unchanged and writes nothing.
        if (layer >= 0) {
            sampleIndices.getBuffer().put(frameOffset, layer);
            return app.bench.ClUtil.getInstance().writeBuffer(sampleIndices, true);
        }
        return true;
    }

    /** The slot of the prepared frame's data set; -1 before a frame was prepared. */
    public int getFrameOffset() {
        return frameOffset;
    }

    public app.bench.ClBufferView<java.nio.IntBuffer> getSampleIndices() {
        return sampleIndices;
    }

    public app.bench.ClBufferView<java.nio.FloatBuffer> getMaskBuffer() {
        return maskBuffer;
    }

    public app.bench.ClBufferView<java.nio.FloatBuffer> getResultMaskBuffer() {
        return resultMaskBuffer;
    }

    public app.bench.ClBufferView<java.nio.FloatBuffer> getDepthBuffer() {
        return depthBuffer;
    }

    public app.bench.ClBufferView<java.nio.IntBuffer> getBoundaryBuffer() {
        return boundaryBuffer;
    }

    /** Releases the render buffers. */
    public synchronized void releaseRenderBuffers() {
        app.bench.ClUtil cl = app.bench.ClUtil.getInstance();
        maskBuffer = cl.release(maskBuffer);
        resultMaskBuffer = cl.release(resultMaskBuffer);
        depthBuffer = cl.release(depthBuffer);
        boundaryBuffer = cl.release(boundaryBuffer);
    }
}
