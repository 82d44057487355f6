package unnamed;

import java.util.EventListener;

public interface JobListener extends EventListener {

    public void onEvent(OwnerHandle event);
}
