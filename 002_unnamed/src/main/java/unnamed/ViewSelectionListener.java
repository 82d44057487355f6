package unnamed;

import java.util.EventListener;

/**
 * Told of the selection events of the application's views, each with its payload (the properties that name the
 * items concerned): the selection was cleared, refreshed or changed, the hovered item changed, or the view changed.
 */
public interface ViewSelectionListener extends EventListener {

    /**
     * Each event gets one payload; there are no default methods, so every implementation gives all
     * five.
     */
    void onSelectionCleared(PropertyMap payload);

    void onHoverChanged(PropertyMap payload);

    void onSelectionRefreshed(PropertyMap payload);

    void onSelectionChanged(PropertyMap payload);

    void onViewChanged(PropertyMap payload);
}
