/*
 * Callback interface through which listeners receive add, remove, update, select and change
 * notifications, each carrying a PropertyMap payload.
 */
package unnamed;

import java.util.EventListener;

public interface StepListener extends EventListener {

  public void onAdd(PropertyMap payload);

  public void onRemove(PropertyMap payload);

  public void onUpdate(PropertyMap payload);

  public void onSelect(PropertyMap payload);

  public void onChange(PropertyMap payload);
}
