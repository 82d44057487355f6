package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Commits the color a picker shows to a binding each time the picker fires its action. The change is named in the
 * debug log, with the object it was made for.
 */
final class ActionListenerH implements ActionListener {

    private final ValueBinding<Color> binding;
    private final Object source;
    private final String name;
    private final ColorPickerPanel picker;

    ActionListenerH(ValueBinding<Color> binding, Object source, String name, ColorPickerPanel picker) {
        this.binding = binding;
        this.source = source;
        this.name = name;
        this.picker = picker;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The commit runs first; if it throws, nothing is logged.
        binding.commitValue(picker.getAwtColor());
        // The message is built even when debug logging is off.
        Log.logger.debug(name + ": " + source);
    }
}
