/*
 * Binds a property to a button built by the item's ButtonFactory. The button is created lazily
 * through getComponent(), so apply() can only style it after that call. A click calls
 * applyCurrent(), which stores the factory kept from construction into the property; store() skips
 * the write when the stored value already equals it. Each state refresh re-applies whatever
 * factory is currently stored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ButtonBinder extends BasePropertyEditor<ButtonFactory> {
  private AbstractButton button;
  private ButtonFactory bound;

  protected ButtonBinder(EditableItem item) {
    super(item);
    bound = item.buttonFactory;
  }

  @Override
  protected AbstractButton createComponent() {
    button = bound.createButton();
    button.addActionListener(this::onAction);
    // Sets the enabled flag from the access level as soon as the button exists; the base
    // applyState() sets it again right after.
    button.setEnabled(context.getAccessLevel() == AccessLevel.ENABLED);
    return button;
  }

  @Override
  public AbstractButton getComponent() {
    return (AbstractButton) super.getComponent();
  }

  @Override
  protected void apply(ButtonFactory value) {
    if (value != null)
      value.applyTo(button);
  }

  @Override
  protected ButtonFactory readValue() {
    Object value = readStored();
    if (value instanceof ButtonFactory)
      return (ButtonFactory) value;
    return null;
  }

  @Override
  @Deprecated
  protected void applyState(ValuePair3 newValue) {
    super.applyState(newValue);
    // After the tool tip and enabled flag are refreshed, the stored factory is re-applied; a
    // non-factory stored value reads as null and is skipped.
    apply(readValue());
  }

  @Override
  public ButtonFactory currentValue() {
    // This is the factory given at construction, not the stored one, so clicking always writes
    // this factory.
    return bound;
  }

  private void onAction(ActionEvent event) {
    if (event.getSource() == button) {
      applyCurrent();
    }
  }

  @Override
  protected String getValueText() {
    // The tool tip uses the factory's text when it has any; otherwise it falls back to the
    // description or property name.
    return bound == null || CollectionUtil.isNullOrEmpty(bound.text) ? super.getValueText() : bound.text.toString();
  }
}
