/*
 * Mutable settings record with public fields. The default constructor starts active and enabled,
 * unlocked, clean and unmodified, not visible, with limit Integer.MAX_VALUE - 1. The copy
 * constructor copies every field by reference, so the copy shares the filters map, paths, file,
 * style, layout and owner with the source.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class Settings3 {
    public boolean visible = false;
    public Layer2 style;
    public Color color;
    public ExportOptions2 layout;
    public Path inputPath = null;
    public Path outputPath = null;
    public Map<String, List<ZipExtraction>> filters;
    public boolean active;
    public boolean enabled;
    public File file;
    public Analysis2 owner;
    public int limit;
    public boolean dirty;
    public boolean locked;
    public boolean modified;

    public Settings3(){
        this.limit = Integer.MAX_VALUE - 1;
        this.active = true;
        this.enabled = true;
        this.dirty = false;
        this.locked = false;
        this.modified = false;
    }

    public Settings3(Settings3 other){
        // Read before copying; Counter2's count goes up by one only when
        // SceneLoader.isNotEnabled() returns false.
        boolean notEnabled = SceneLoader.isNotEnabled();
        // These defaults are all overwritten below by the source's values.
        this.limit = Integer.MAX_VALUE - 1;
        this.active = true;
        this.enabled = true;
        this.dirty = false;
        this.locked = false;
        this.modified = false;
        this.visible = other.visible;
        this.style = other.style;
        this.color = other.color;
        this.layout = other.layout;
        this.inputPath = other.inputPath;
        this.outputPath = other.outputPath;
        this.filters = other.filters;
        this.active = other.active;
        this.enabled = other.enabled;
        this.file = other.file;
        this.owner = other.owner;
        this.limit = other.limit;
        this.dirty = other.dirty;
        this.locked = other.locked;
        this.modified = other.modified;
        if (!notEnabled) {
            Counter2.setCount(Counter2.getCount() + 1);
        }
    }

}
