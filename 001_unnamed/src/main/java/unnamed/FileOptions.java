/*
 * Holds a path together with recursive and hidden flags, both off by default.
 */
package unnamed;

import java.nio.file.Path;

public class FileOptions {
    public Path path;
    public boolean recursive = false;
    public boolean hidden = false;
}
