/*
 * Mutable settings holder with public fields and defaults. The copy constructor copies every
 * field, so reference fields such as paths, the entry map, file and options end up shared between
 * copies.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class Settings5
{

	public boolean enabled = false;

	public Context3 theme;
	
	public Color color;
	
	public Layout palette;

	public Path inputPath = null;
	
	public Path outputPath = null;
	
	public Map<String, List<ZipEntryRef>> entriesByKey;

	public boolean visible = true;
	
	public boolean active = true;
	
	public File file;
	
	public FileNode options;

    /**
     * Default: 2,147,483,646.
     */
    public int limit = Integer.MAX_VALUE - 1;
    public boolean verbose = false;
    public boolean quiet = false;
    public boolean strict = false;
	public Settings5() {};
	
	/**
	 * Shallow copy: changes made through the shared entriesByKey map or options node show in both
	 * objects.
	 */
	public Settings5(Settings5 aThis)
	{
		this.enabled = aThis.enabled;
		this.theme = aThis.theme;
		this.color = aThis.color;
		this.palette = aThis.palette;
		this.inputPath = aThis.inputPath;
		this.outputPath = aThis.outputPath;
		this.entriesByKey = aThis.entriesByKey;
		this.visible = aThis.visible;
		this.active = aThis.active;
		this.file = aThis.file;
		this.options = aThis.options;
        this.limit = aThis.limit;
        this.verbose = aThis.verbose;
        this.quiet = aThis.quiet;
        this.strict = aThis.strict;
	}
	
}
