package unnamed;

import java.nio.file.Path;
import java.util.Date;

/**
 * One entry of a {@link ModelCatalog}: where a survey project was opened under a name, with the
 * date it was last opened, the file chosen for it, and whether its path is kept absolute or as a
 * custom (tag) path relative to the workspace.
 */
public class Project2 {

    private final String name;
    private Path root;
    private Path filePath;
    /**
     * Never null: setTag maps null to an empty string.
     */
    private String tag = "";
    /**
     * By default the path is kept absolute.
     */
    private boolean enabled = true;
    private Date date;

    public Project2(String name, Path root) {
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    /** The project folder. */
    public void setRoot(Path root) {
        this.root = root;
    }

    /**
     * Returns the root as stored; toPath prefers the chosen file's folder.
     */
    public Path getRoot2() {
        return root;
    }

    /** The folder of the entry as a path: the chosen file's folder if one was chosen, else the root. */
    public Path toPath() {
        if (filePath != null) {
            Path parent = filePath.getParent();
            // A file path with no parent, a bare name, is returned as it is.
            return parent != null ? parent : filePath;
        }
        return root;
    }

    public Path getFilePath() {
        return filePath;
    }

    public void setFilePath(Path filePath) {
        this.filePath = filePath;
    }

    /** The custom path kept when the path is not absolute. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    /** {@code true} if the path is kept absolute. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateToNow() {
        this.date = new Date();
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        // A null root gives an empty subtitle, so toString reads "name - ".
        return root == null ? "" : root.toString();
    }

    @Override
    public String toString() {
        return getTitle() + " - " + getSubtitle();
    }
}
