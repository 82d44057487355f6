/*
 * Edits a Boolean property through a check box. createComponent builds the button and wires its
 * click handler. applyValue and fetchValue copy the property onto the box, and each click commits
 * the box's selection.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class CheckBoxOption extends PropertyEditor<Boolean> {

	private AbstractButton checkBox;
	public ButtonFactory option;

	/** {@inheritDoc} */
	protected CheckBoxOption(ControlContext c, ButtonFactory option) {
		super(c);
		this.option = option;
	}

	/** {@inheritDoc} */
	@Override
	protected AbstractButton createComponent() {

		// The factory builds the button when it has items or a positive count. Only with no items
		// and a count of 0 or less is a plain JCheckBox made, with an empty label when label is
		// null.
		if (CollectionUtil.isEmpty(option.items)) {
			if (option.count.intValue() > 0) {
				checkBox = option.build();
			} else {
				checkBox = new JCheckBox(option.label != null ? option.label.toString() : "");
			}
		} else {
			checkBox = option.build();
		}

		checkBox.addActionListener(this::onAction);
		checkBox.setEnabled(context.getState() == ComponentState2.ENABLED);

		return checkBox;
	}

	/** {@inheritDoc} */
	@Override
	public AbstractButton getComponent() {
		return (AbstractButton) super.getComponent();
	}

	@Override
	public void applyValue(Boolean value) {
		checkBox.setSelected(value != null && value.booleanValue());
	}

	@Override
	protected Boolean fetchValue() {
		Object value = readProperty();
		// Any other property value, null included, yields null, which applyValue shows as
		// unchecked.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	@Deprecated
	protected void updateState(Binding4 state) {
		super.updateState(state);
		applyValue(fetchValue());
	}

	private void onAction(ActionEvent evt) {

		if (evt.getSource() == checkBox) {

			// veto selection state if we are disabled
			if (getContext().getState() != ComponentState2.ENABLED) {
				// A click while not ENABLED is forced back to unselected before the commit.
				checkBox.setSelected(false);
			}

			commitCurrent();
		}

	}

	/** {@inheritDoc} Convenience method for a boolean return value. */
	@Override
	public Boolean currentValue() {
		return checkBox.isSelected();
	}

	@Override
	protected String getTooltipText() {
		if (option != null && !CollectionUtil.isEmpty(option.tooltip)) {
			return option.tooltip.toString();
		}
		return super.getTooltipText();
	}
}
