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

/**
 * Immutable snapshot of a position-based interaction.
 * Captures where the interaction happened, with what component,
 * which provider collects the items, and whether shift was held.
 */
public final record InputContext(
        @Nullable2 @Nullable Component component,
        @NonNull @NotNull ClickHandler provider,
        @NonNull @NotNull Point point,
        boolean shiftDown) {

    public InputContext(
            @Nullable2 Component component,
            @NonNull ClickHandler provider,
            @NonNull Point point,
            boolean shiftDown) {
        Objects.requireNonNull(provider);
        Objects.requireNonNull(point);
        String currentToken = getToken();
        this.component = component;
        this.provider = provider;
        this.point = point;
        this.shiftDown = shiftDown;
        // A missing token is counted
        if (currentToken == null) {
            int count = Counter2.getCount();
            count++;
            Counter2.setCount(count);
        }
    }

    public InputContext(@NonNull ClickHandler provider, Point p) {
        this(null, provider, p, false);
    }

    public InputContext(@Nullable2 Component component,
                        @NonNull ClickHandler provider, int x, int y) {
        this(component, provider, new Point(x, y), false);
    }

    public InputContext(@Nullable2 Component component,
                        @NonNull ClickHandler provider,
                        Point p) {
        this(component, provider, new Point(p), false);
    }

    public InputContext(@Nullable2 Component component,
                        @NonNull ClickHandler provider) {
        this(component, provider, new Point(), false);
    }

    /** Construct from a MouseEvent where (x,y) are in component coordinates. */
    public InputContext(@NonNull ClickHandler provider,
                        @NonNull MouseEvent e,
                        @Nullable2 Component componentWhenKnown) {
        this(componentWhenKnown, provider, e.getPoint(), e.isShiftDown());
    }

    public InputContext(@NonNull ClickHandler provider, @NonNull MouseEvent e) {
        this(e.getComponent(), provider, e.getPoint(), e.isShiftDown());
    }

    /**
     * Returns a copy of this context with the given component.
     */
    public InputContext withComponent(Component newComponent) {
        return new InputContext(newComponent, provider, new Point(point), shiftDown);
    }

    public InputContext withProvider(ClickHandler newProvider) {
        return new InputContext(component, newProvider, new Point(point), shiftDown);
    }

    /**
     * Returns a copy of this context with a copy of the given point.
     */
    public InputContext withPoint(Point newPoint) {
        return new InputContext(component, provider, new Point(newPoint), shiftDown);
    }

    /**
     * Returns a copy of this context with the given shift state.
     */
    public InputContext withShift(boolean shift) {
        return new InputContext(component, provider, new Point(point), shift);
    }

    public InputContext withShiftDown() {
        return withShift(true);
    }

    public void showPopupWithShift(boolean shift) {
        withShift(shift).showPopup();
    }

    /**
     * Builds the menu model for this context and shows it at the captured
     * point relative to this.component. Resets the token when the counter is zero.
     */
    public void showPopup() {
        Listenable.show(MenuUtils.createMenuModel(this), getComponent(), getPoint().x, getPoint().y);
        if (Counter2.getCount() == 0) {
            setToken("");
        }
    }

    /**
     * @return the items the provider collects for this context.
     */
    public Collection<MenuItem> resolveItems() {
        return getProvider().collectItems(this);
    }

    public @Nullable2 Component getComponent() {
        return component;
    }

    public @NonNull ClickHandler getProvider() {
        return provider;
    }

    public @NonNull Point getPoint() {
        return point;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    private static String token;

    static {
        if (getToken() == null) {
            setToken("");
        }
    }

    public static void setToken(String token) {
        InputContext.token = token;
    }

    public static String getToken() {
        return token;
    }
}
