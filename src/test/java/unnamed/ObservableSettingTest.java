/*
 * Observers registered with addObserver receive the setting itself as the observed object. Each
 * test counts notifications over a sequence of setter calls. Setting the current value again,
 * including a distinct but equal Color, sends nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The check boxes of the settings tree tables (TreeTableCheckMouseListener) switch ObservableSettings, kept by
 * the stores (AbstractStore): a setting tells its observers when its state or colour really changed, and only then.
 */
class ObservableSettingTest {

    /**
     * Records the first callback argument, the observable that fired, in arrival order; the second
     * argument is ignored.
     */
    private static List<Object> observe(ObservableSetting setting) {
        List<Object> seen = new ArrayList<>();
        setting.addObserver((o, arg) -> seen.add(o));
        return seen;
    }

    @Test
    void enabledStateNotifiesOnlyOnChange() {
        // The following setEnabled(true) notifies no one, so a setting built this way starts
        // enabled.
        ObservableSetting setting = new ObservableSetting(3, "grid", null);
        List<Object> seen = observe(setting);

        setting.setEnabled(true);
        assertTrue(setting.isEnabled());
        assertEquals(0, seen.size());

        setting.setEnabled(false);
        assertFalse(setting.isEnabled());
        assertEquals(1, seen.size());

        // toggle flips false back to true and notifies like setEnabled.
        setting.toggle();
        assertTrue(setting.isEnabled());
        assertEquals(2, seen.size());
        // The object passed to observers is the setting itself.
        assertEquals(setting, seen.get(1));
    }

    @Test
    void colourNotifiesOnlyWhenItDiffers() {
        ObservableSetting setting = new ObservableSetting(4, "axes", null);
        List<Object> seen = observe(setting);

        // The colour starts null here, so setting null again counts as no change.
        setting.setColor(null);
        assertNull(setting.getColor());
        assertEquals(0, seen.size());

        setting.setColor(Color.RED);
        assertEquals(Color.RED, setting.getColor());
        assertEquals(1, seen.size());

        // Colours compare by value: new Color(255, 0, 0) equals Color.RED, so the count stays 1.
        setting.setColor(new Color(255, 0, 0));
        assertEquals(1, seen.size());

        setting.setColor(Color.BLUE);
        assertEquals(Color.BLUE, setting.getColor());
        assertEquals(2, seen.size());
    }
}
