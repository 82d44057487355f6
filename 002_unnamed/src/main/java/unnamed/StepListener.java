package unnamed;

import java.util.EventListener;

public interface StepListener extends EventListener {

  public void onAdd(Payload payload);

  public void onRemove(Payload payload);

  public void onUpdate(Payload payload);

  public void onSelect(Payload payload);

  public void onChange(Payload payload);
}
