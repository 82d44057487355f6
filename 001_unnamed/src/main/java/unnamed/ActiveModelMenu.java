package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu that lists the models the user can work on, one item per model named by its label; the
 * active model's item is checked, and choosing an item activates its model.
 */
public class ActiveModelMenu extends JMenu {

    /**
     * Serialization version of the menu; it holds no serialized state of its own.
     */
    private static final long serialVersionUID = 1L;

    private final List<ActiveModel> models = new ArrayList<>();

    public ActiveModelMenu(String title) {
        super(title);
    }

    /** Shows the models in place of those shown before. */
    public void setModels(List<? extends ActiveModel> newModels) {
        // The kept models and the items are both cleared before the null check, so a null list
        // leaves an empty menu rather than the old items.
        models.clear();
        removeAll();
        if (newModels == null) {
            return;
        }
        for (ActiveModel model : newModels) {
            models.add(model);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(new ActivateModelAction(this, model.getLabel(), model));
            item.setSelected(model.isActive());
            add(item);
        }
    }

    public List<ActiveModel> getModels() {
        // A copy: changing the returned list does not change the menu.
        return new ArrayList<>(models);
    }
}
