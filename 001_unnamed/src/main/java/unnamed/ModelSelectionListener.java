package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

/**
 * Listener for updating data if the model selection has changed.
 */
class ModelSelectionListener implements ActionListener {

	/**
	 * Dialog
	 */
	final DataEditorPanel dialog;
	private final Consumer consumer;

	/**
	 * Create listener. 
	 * @param dialog dialog
	 * @param consumer consumer receiving the selected model
	 */
	ModelSelectionListener(final DataEditorPanel dialog, Consumer consumer) {
		this.dialog = dialog;
        this.consumer = consumer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		
		final String name = (String) dialog.nameCombo.getSelectedItem();
		Item item = dialog.itemsByName.get(name);
		Component2 component = null;
		if (item != null) {
			component = item.getComponent();
			if (component instanceof ActiveModel) {
				ActiveModel model = (ActiveModel) component;
				consumer.accept(model);
			}
		}

	}
}
