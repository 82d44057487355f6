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
        if (scale.getWidth() <= 0) {
            return scale.name();
        }
        return scale.name() + " (" + scale.getWidth() + " x " + scale.getHeight() + ")";
    }

    private final List<Project> projects = new ArrayList<>();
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
        return projects;
    }

    /** The project at {@code index} in the project list, null when out of range. */
    public Project findByIndex(int index) {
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
        currentProject = project != null ? project : findByIndex(index);
        if (currentProject != null && !projects.contains(currentProject)) {
            projects.add(currentProject);
        }
        changes.firePropertyChange("currentProject", old, currentProject);
    }

    /** The items of the current project, empty without one. */
    public List<SceneElement> getItems() {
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
        int count = Math.round(matches.size() * Math.max(0f, Math.min(100f, percent)) / 100f);
        return new ArrayList<>(matches.subList(0, count));
    }

    /** Marks the session changed; a later {@link #currentProjectCleaned()} or {@link #commit()} clears it. */
    public void stateChanged() {
        boolean old = modified;
        modified = true;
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
        modified = false;
        changes.firePropertyChange("committed", null, committedStyle);
    }

    /** Drops the pending state: back to the committed style, the original scale and no lock. */
    public void reset() {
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
            out.writeInt(projects.size());
            for (Project project : projects) {
                if (!project.writeTo(out, null)) {
                    return false;
                }
            }
            modified = false;
            return true;
        } catch (IOException e) {
            Log.Logs.error(e.getMessage());
            return false;
        }
    }

    private volatile boolean aborted;

    /** Whether the running effect job was told to stop. */
    public boolean isAborted() {
        return aborted;
    }

    /** Tells the running effect job to stop. */
    public void abort() {
        aborted = true;
    }
}
