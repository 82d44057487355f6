package app.layer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A project of the layer tree: a named, dated set of mode layers published with one patch mode, in the planning state
 * it has reached.
 */
public class Project {

    /** How far the project has come: not set, simulated, planned, or as it is built. */
    public enum State {
        NONE,
        SIMULATED,
        PLANNED,
        AS_IS
    }

    private final String name;
    private PatchMode type;
    private final State state;
    private Date date;
    private final List<ModeLayer> entries = new ArrayList<>();

    public Project(String name, PatchMode type, State state, Date date) {
        this.name = name;
        // Null type and state fall back to DISABLED and NONE, so the getters never return null.
        this.type = type != null ? type : PatchMode.DISABLED;
        this.state = state != null ? state : State.NONE;
        // Copied, so later changes to the caller's Date don't reach the project; null means now.
        this.date = date != null ? new Date(date.getTime()) : new Date();
    }

    public String getName() {
        return name;
    }

    public PatchMode getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    /** The date the project was made (a copy). */
    public Date getDate() {
        // A copy, so callers can't change the project's date through it.
        return new Date(date.getTime());
    }

    /** The project's mode layers; the list is the project's own, so layers are added to it directly. */
    public List<ModeLayer> getEntries() {
        // The live list: adding to it changes the project without marking it changed.
        return entries;
    }

    // ---------------------------------------------------------------- publishing

    private String title;
    private String description = "";
    private Stage stage = Stage.NONE;
    private BuildState buildState = BuildState.DESIGN;
    private Path publishPath;
    /** Whether the published fields changed since the project was last built. */
    private boolean changed;
    /**
     * Counts beginEdit calls not yet ended; never below zero.
     */
    private int editDepth;

    /** The title the project is published under; its name until one is set. */
    public String getTitle() {
        // Null means no title set; setTitle(null) returns to using the name.
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        // Compared with the shown title, so setting the name while no title is set marks nothing
        // and keeps title null.
        if (!Objects.equals(getTitle(), title)) {
            this.title = title;
            changed = true;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String text = description != null ? description : "";
        // Null is stored as the empty string, so description is never null.
        if (!this.description.equals(text)) {
            this.description = text;
            changed = true;
        }
    }

    /** Sets the project's date (kept as a copy); null keeps the current one. */
    public void setDate(Date date) {
        // Null is ignored; only a different date marks the project changed.
        if (date != null && !date.equals(this.date)) {
            this.date = new Date(date.getTime());
            changed = true;
        }
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        Stage next = stage != null ? stage : Stage.NONE;
        if (this.stage != next) {
            this.stage = next;
            changed = true;
        }
    }

    /** The patch mode the project is published with: its type. */
    public PatchMode getPatchMode() {
        return type;
    }

    public void setPatchMode(PatchMode mode) {
        PatchMode next = mode != null ? mode : PatchMode.DISABLED;
        if (type != next) {
            type = next;
            changed = true;
        }
    }

    public BuildState getBuildState() {
        return buildState;
    }

    public void setBuildState(BuildState buildState) {
        // The build state never marks the project changed.
        this.buildState = buildState != null ? buildState : BuildState.DESIGN;
    }

    /** The folder the project was last published to, or null. */
    public Path getPublishPath() {
        return publishPath;
    }

    public void setPublishPath(Path publishPath) {
        this.publishPath = publishPath;
    }

    /** True when the published fields changed since the last build. */
    public boolean needsRebuild() {
        return changed;
    }

    /** The project was built from its current fields: it is compiled and needs no rebuild. */
    public void markBuilt() {
        // Clears the changed flag and sets COMPILED together.
        changed = false;
        buildState = BuildState.COMPILED;
    }

    /** Starts a change of the project's fields; changes nest. */
    public void beginEdit() {
        editDepth++;
    }

    /** Ends the change begun last; false when none was begun. */
    public boolean endEdit() {
        // An unmatched end returns false and leaves the depth at zero.
        if (editDepth == 0) {
            return false;
        }
        editDepth--;
        return true;
    }

    /** True while a change begun with {@link #beginEdit()} is not ended. */
    public boolean isEditing() {
        return editDepth > 0;
    }
}
