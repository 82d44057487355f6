/*
 * Provides layer holders and styles, with refresh, on top of AppConfig.
 */
package unnamed;

import java.util.List;

public interface LayerSource extends AppConfig {
    List<ItemHolder> getLayers();
    List<Playlist> getStyles();
    void refresh();
}
