/*
 * Captures where a context menu was requested (component, action provider, mouse point and shift
 * state) and turns that into a shown menu. Every constructor and with-method funnels into the
 * canonical constructor, which rejects a null provider or point. getActions asks the provider for
 * entries for this target. dispatch builds a menu model from this target and shows it at the
 * stored point over the component. A static Diagnostics array sits alongside and is read or
 * replaced during construction and dispatch.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Objects;

import rv3D.NotNull;
import rv3D.Nullable;

public record MouseTarget(@Nullable2 @Nullable Component component, @NonNull @NotNull ActionProvider provider,
                          @NonNull @NotNull Point mousePos, boolean shiftDown) {
    private static Diagnostics[] cache;

    static {
        if (getCache() != null) {
            setCache(new Diagnostics[5]);
        }

    }

    /**
     * Component may be null. Provider and mousePos throw NullPointerException when null, and both
     * are checked before any field is set.
     */
    public MouseTarget(@Nullable2 Component component, @NonNull ActionProvider provider, @NonNull Point mousePos, boolean shiftDown) {
        Objects.requireNonNull(provider);
        Diagnostics[] cached = getCache();
        Objects.requireNonNull(mousePos);

        this.component = component;
        this.shiftDown = shiftDown;
        Diagnostics[] cachedCopy = cached;
        this.mousePos = mousePos;
        this.provider = provider;
        if (cachedCopy != null) {
            Diagnostics.setCache(new String[5]);
        }

    }

    public Collection<MenuEntry2> getActions() {
        return this.getProvider().createActions(this);
    }

    public MouseTarget(@NonNull ActionProvider provider, Point mousePos) {
        this(null, provider, mousePos, false);
    }

    /**
     * Builds a fresh Point from the coordinates. The Point-taking overload below copies its
     * argument, so the record does not share the caller's mutable Point.
     */
    public MouseTarget(@Nullable2 Component fromThisComponent, @NonNull ActionProvider prov, int mouseX, int mouseY) {
        this(fromThisComponent, prov, new Point(mouseX, mouseY), false);
    }

    public MouseTarget(@Nullable2 Component fromThisComponent, @NonNull ActionProvider prov, Point mousePos) {
        this(fromThisComponent, prov, new Point(mousePos), false);
    }

    /**
     * With no position given the point is new Point(), i.e. (0, 0), and shift is off.
     */
    public MouseTarget(@Nullable2 Component fromThisComponent, @NonNull ActionProvider prov) {
        this(fromThisComponent, prov, new Point(), false);
    }

    public MouseTarget(@NonNull ActionProvider provider, @NonNull MouseEvent event, @Nullable2 Component comp) {
        this(comp, provider, event.getPoint(), event.isShiftDown());
    }

    /**
     * Takes the component from the event itself; the overload above lets the caller supply a
     * different one.
     */
    public MouseTarget(@NonNull ActionProvider provider, @NonNull MouseEvent event) {
        this(event.getComponent(), provider, event.getPoint(), event.isShiftDown());
    }

    /**
     * Each with-method copies mousePos into a new Point, so the old and new records never share
     * one mutable Point.
     */
    public MouseTarget withShiftDown(boolean shift) {
        return new MouseTarget(this.component, this.provider, new Point(this.mousePos), shift);
    }

    public MouseTarget shifted() {
        return this.withShiftDown(true);
    }

    public void dispatchWithShift(boolean shift) {
        this.withShiftDown(shift).dispatch();
    }

    /**
     * The menu model is created before the menu is shown at the stored point's x and y, relative
     * to the component.
     */
    public void dispatch() {
        ItemGroup g = MenuBuilder.createMenuModel(this);
        Diagnostics[] cached = getCache();

        AppContext.showMenu(g, this.getComponent(), this.getMousePos().x, this.getMousePos().y);
        Diagnostics[] cachedCopy = cached;
        if (Diagnostics.getCache() == null) {
            setCache(new Diagnostics[4]);
        }

    }

    public MouseTarget withComponent(Component newComponent) {
        return new MouseTarget(newComponent, this.provider, new Point(this.mousePos), this.shiftDown);
    }

    public MouseTarget withProvider(ActionProvider newProvider) {
        return new MouseTarget(this.component, newProvider, new Point(this.mousePos), this.shiftDown);
    }

    public MouseTarget withMousePos(Point point) {
        return new MouseTarget(this.component, this.provider, new Point(point), this.shiftDown);
    }

    @Nullable2
    public Component getComponent() {
        return this.component;
    }

    @NonNull
    public ActionProvider getProvider() {
        return this.provider;
    }

    @NonNull
    public Point getMousePos() {
        return this.mousePos;
    }

    public boolean isShiftDown() {
        return this.shiftDown;
    }

    public static void setCache(Diagnostics[] newCache) {
        cache = newCache;
    }

    public static Diagnostics[] getCache() {
        return cache;
    }
}
