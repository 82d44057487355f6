package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;

/**
 * Window of a data editor that offers the models of the editor's item for editing: the model of the item itself
 * and those of the items placed relative to it, one button each, handing the model to the editor's action.
 */
class ModelActionsFrame extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    final DataEditorPanel owner;
    private final Consumer<ActiveModel> action;

    ModelActionsFrame(DataEditorPanel owner, String title, MainFrame frame, Item item, Consumer<ActiveModel> action) {
        super(title, frame, item);
        this.owner = owner;
        this.action = action;
    }

    /** The models the window offers: the item's own, then those of its children, each once. */
    List<ActiveModel> getModels() {
        List<ActiveModel> models = new ArrayList<>();
        // With customer null the list is empty and no buttons are built.
        if (customer != null) {
            addModel(models, customer.getComponent());
            for (Item child : customer.getChildren()) {
                addModel(models, child.getComponent());
            }
        }
        return models;
    }

    private static void addModel(List<ActiveModel> models, Component2 component) {
        // Components that aren't ActiveModel are skipped. The contains check keeps a model shared
        // by the item and a child to one button.
        if (component instanceof ActiveModel model && !models.contains(model)) {
            models.add(model);
        }
    }

    @Override
    protected void buildDateSection() {
        for (ActiveModel model : getModels()) {
            JButton button = new JButton(model.getDisplayName());
            // Each button captures its own model and hands it to the action when clicked.
            button.addActionListener(event -> action.accept(model));
            dateSection.add(button);
        }
    }
}
