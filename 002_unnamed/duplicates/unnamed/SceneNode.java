package unnamed;

import java.util.Iterator;

/**
 * Node with child elements and event listeners.
 */
public interface SceneNode {
    /**
     * Returns the children of this object.
     *
     * @return array of child elements
     */
    Element2[] getChildren();

    /**
     * Returns the children of this object for the given context.
     *
     * @param ctx context to search.
     * @return array of child elements
     */
    default Element2[] getChildrenOf(RenderContext ctx) {
        return getChildren();
    }

    @Deprecated
    void attachChild(Element2 elem, PropertyMap properties);

    /**
     * Checks whether this scene node contains the given child or not.
     *
     * @param child child to check
     * @param ctx   search context
     * @return <i>true</i> if child node present, <i>false</i> otherwise
     */
    default boolean containsChild(Element2 child, RenderContext ctx) {
        Element2[] ch = getChildrenOf(ctx);

        if (ch == null) {
            return false;
        }

        for (Element2 c : ch) {
            if (c == child) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a listener to this object.
     *
     * @param l listener to add
     */
    default void addListener(Listener l) {
        Listeners.add(this, l);
    }

    /**
     * Removes a listener from this object.
     *
     * @param l listener to remove.
     */
    default void removeListener(Listener l) {
        Listeners.remove(this, l);
    }

    default Listener onEvent(EventKind type, Runnable r) {
        Listener l = (evt) -> {
            if (type == EventKind.ANYTHING) {
                r.run();
            } else {
                if (evt.getKind() == type) {
                    r.run();
                }
            }

        };
        this.addListener(l);
        return l;
    }

    default Listener onEventForward(EventKind type, Listener target) {
        Listener l = (evt) -> {
            if (type == EventKind.ANYTHING) {
                target.handle(evt);
            } else {
                if (evt.getKind() == type) {
                    target.handle(evt);
                }
            }

        };
        this.addListener(l);
        return l;
    }

    /**
     * Removes all listeners from this object.
     */
    default void clearListeners() {
        Listeners.removeAll(this);
    }

    /**
     * Dispatches an event to this object.
     *
     * @param evt event to dispatch
     */
    default void dispatch(Event2 evt) {
        evt.setSource(this);
        evt.reset();

        Iterator iterator = Listeners.listenersOf(this).iterator();
        while (iterator.hasNext()) {
            ((Listener) iterator.next()).handle(evt);
            if (!evt.isPropagating()) {
                break;
            }
        }

    }

    /**
     * Dispatches an event to this object.
     *
     * @param type event type
     */
    default void dispatchType(EventKind type) {
        this.dispatch(new Event2(type, this));
    }

    /**
     * Dispatches an event to this object.
     *
     * @param type   event type
     * @param values attached values
     */
    default void dispatchWith(EventKind type, PropertyMap values) {
        if (values == null) {
            this.dispatch(new Event2(type, this));
        } else {
            this.dispatch(new Event2(type, this, values));
        }

    }
}
