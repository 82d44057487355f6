/*
 * Defines an abstract factory for EventRecord elements, with build, attach, detach and enable
 * operations left to subclasses. The concrete helpers reload, showMessage and showNotice chain
 * those operations and end in attach. The static createElement takes its factory from
 * AppContext3.current(), or returns a standalone ProgressReporter when there is no context.
 * createElement also reads a static Diagnostics array that is shared through getCache and
 * setCache.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Objects;

public abstract class ComponentFactory2 {
    private static Diagnostics[] cache = null;
    static {
        // The field initializer has already set cache to null, so at class load this always
        // installs a one-slot array; setCache can later replace it, even with null.
        if (getCache() == null)
            setCache(new Diagnostics[1]);
    }

    public abstract ActionListener createListener(EventRecord action);

    public abstract void initialize();

    public abstract EventRecord createNode(SessionHandler screen, Object... objects);

    public abstract EventRecord wrap(EventRecord menu);

    public abstract EventRecord createFrom(Object... vals);

    public abstract EventRecord build(@NonNull Object... config);

    public abstract EventRecord createChild(EventRecord _this, Object... args);

    public abstract EventRecord combine(EventRecord thisVisitor, EventRecord thatVisitor);

    public abstract void attach(EventRecord window);

    public abstract void detach(EventRecord window);

    /** Shows an element anew: detaches and attaches it again, then sets whether it is enabled. */
    public void reload(EventRecord element, boolean enabled) {
        detach(element);
        attach(element);
        // The enabled state is applied last, to the element as it stands after being attached
        // again.
        setEnabled(element, enabled);
    }

    /** Shows a message with an action: an element built for it, attached, the listener called when it is used. */
    public void showMessage(String message, ActionListener listener) {
        // A null message becomes a null name but an empty id, so showMessage(null, l) calls
        // createAction(null, null, "", l).
        attach(createAction(message, null, Objects.toString(message, ""), listener));
    }

    /** Shows a notice: an element built for the text, attached. */
    public void showNotice(String message) {
        // A null message is turned into "", so build always gets one non-null argument.
        attach(build(Objects.toString(message, "")));
    }

    public abstract Dimension getPreferredSize();

    public abstract void setEnabled(EventRecord componentFactory2, boolean b);

    @NonNull
    public static EventRecord createElement(@Nullable String name, @Nullable String id, @Nullable Float value) {
        Diagnostics[] diagnostics = getCache();
        AppContext3 context = AppContext3.current();
        name = Objects.toString(name, "");
        id = Objects.toString(id, "");
        // Without an application context a standalone reporter is returned
        if (context == null) {
            ProgressReporter component = new ProgressReporter(false, id, name);
            if (value != null)
                component.setProgress(value);
            return component;
        }
        ComponentFactory2 factory = context.factory();
        EventRecord entry;
        if (value == null) {
            entry = factory.build(name);
            // diagnostics is null only after setCache(null); the entry is then rebuilt as
            // build(name, null) instead of build(name).
            if (diagnostics == null)
                entry = factory.build(name, value);
        } else
            entry = factory.build(name, value);
        // Both factory branches end here: the id, never null after the conversions above, is set
        // and the element is shown before it is returned.
        entry.setId(id);
        entry.show();
        return entry;
    }

    public abstract EventRecord createBinding(@NonNull ChangeType2 host, @NonNull FileRecord referenceHolder);

    public static void setCache(Diagnostics[] cache) {
        ComponentFactory2.cache = cache;
    }

    public static Diagnostics[] getCache() {
        return cache;
    }

    public abstract EventRecord createAction(@Nullable String name, @Nullable String componentToId, @NonNull String id, @NonNull ActionListener observer);
}
