package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;

/**
 * An action of a view's toolbar. The shared constants name the toolbar entries of the 3D views: the view that shows
 * one registers as its listener and gets the action's key as the action command. An action made for a window brings
 * that window (the view) to the front.
 */
public class ViewAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Shared process-wide. Listeners added to these stay until removed, so a view must remove its
     * own.
     */
    public static final ViewAction MOVE_AROUND = new ViewAction("MOVE_AROUND");
    public static final ViewAction MOVE_LEGACY = new ViewAction("MOVE_LEGACY");
    public static final ViewAction FLY_WALK = new ViewAction("FLY_WALK");
    public static final ViewAction HUMAN_HEIGHT = new ViewAction("HUMAN_HEIGHT");
    public static final ViewAction PROJECTION_CAMERA = new ViewAction("PROJECTION_CAMERA");
    public static final ViewAction RESET_VIEW = new ViewAction("RESET_VIEW");
    /** Not an action: a separator between toolbar groups. */
    public static final ViewAction SEPARATOR = new ViewAction("SEPARATOR");
    public static final ViewAction DISPLAY_POINT_CLOUD = new ViewAction("DISPLAY_POINT_CLOUD");
    public static final ViewAction DISPLAY_STATIONS = new ViewAction("DISPLAY_STATIONS");
    public static final ViewAction DISPLAY_AUTOLOAD = new ViewAction("DISPLAY_AUTOLOAD");
    public static final ViewAction CHANGE_SCREEN_SCALE = new ViewAction("CHANGE_SCREEN_SCALE");
    public static final ViewAction ZOOM = new ViewAction("ZOOM");
    public static final ViewAction FOREIGN_STATIONS = new ViewAction("FOREIGN_STATIONS");
    public static final ViewAction LOCALIZE_ON_2D = new ViewAction("LOCALIZE_ON_2D");
    public static final ViewAction SCREENSHOT = new ViewAction("SCREENSHOT");
    public static final ViewAction SWITCH_STATIONS = new ViewAction("SWITCH_STATIONS");

    private final String key;
    private final Object owner;
    private final Window target;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is dispatched.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Private, so the shared keys exist only as these constants, without owner or target.
     */
    private ViewAction(String key) {
        // The key is also the action's name, which buttons show.
        super(key);
        this.key = key;
        this.owner = null;
        this.target = null;
    }

    /** An action of the owner's toolbar that brings the target window to the front. */
    public ViewAction(Object owner, String name, Window target) {
        super(name);
        // For a window action, the display name is the key and so the action command.
        this.key = name;
        this.owner = owner;
        this.target = target;
    }

    public String getKey() {
        return key;
    }

    public Object getOwner() {
        return owner;
    }

    public boolean isSeparator() {
        // Identity check: another action named "SEPARATOR" is not a separator.
        return this == SEPARATOR;
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The window comes to the front before the listeners are told.
        if (target != null) {
            target.setVisible(true);
            target.toFront();
            target.requestFocus();
        }
        // The command is always the key, whatever the incoming event carried. A null event uses
        // this action as the source.
        ActionEvent forwarded = new ActionEvent(e != null ? e.getSource() : this, ActionEvent.ACTION_PERFORMED, key);
        for (ActionListener listener : listeners) {
            listener.actionPerformed(forwarded);
        }
    }

    @Override
    public String toString() {
        return key;
    }
}
