package unnamed;

import java.util.List;

import javax.swing.JComponent;

import annotations.NonNull;

/**
 * Builds the settings panel of a bindable object: the panel itself, the groups of settings it is made of (a root
 * group, the groups of the object's own settings and a metadata row), and a text description of the settings.
 */
public interface ComponentBuilder {

    /** The settings panel of the object. */
    JComponent buildComponent(Bindable rep);

    /** The parts the settings panel of the object is made of, in order. */
    ToolContext2[] buildChildren(Bindable rep);

    /** The object's settings as text, one per line. */
    String describe(@NonNull Bindable rep);

    /** The group at the top of the panel: the general settings of the object. */
    ToggleGroup buildRootGroup(Bindable rep);

    /** The groups of the object's own settings. */
    List<ToolContext2> buildGroups(Bindable rep);

    /** The row at the bottom of the panel: who made the object and when. */
    ToolContext2 buildMetadataRow(Bindable rep);
}
