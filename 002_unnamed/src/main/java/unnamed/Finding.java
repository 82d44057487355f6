package unnamed;

import java.util.EventListener;
import java.util.Map;

public interface Finding {
    Category getCategory();

    boolean isSuppressed();

    String getSource();

    int getLine();

    Map<String, EventListener> getProperties();
}
