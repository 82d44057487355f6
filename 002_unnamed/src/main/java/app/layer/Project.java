package app.layer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
    private final PatchMode type;
    private final State state;
    private final Date date;
    private final List<ModeLayer> entries = new ArrayList<>();

    public Project(String name, PatchMode type, State state, Date date) {
        this.name = name;
        this.type = type != null ? type : PatchMode.DISABLED;
        this.state = state != null ? state : State.NONE;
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
        return new Date(date.getTime());
    }

    /** The project's mode layers; the list is the project's own, so layers are added to it directly. */
    public List<ModeLayer> getEntries() {
        return entries;
    }
}
