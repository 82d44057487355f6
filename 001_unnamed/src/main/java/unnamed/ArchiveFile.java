package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The archive of a project profile: a folder holding the projects of a catalog, one sub-folder each, and the named
 * selections of those projects, one selection file each. A selection file is a properties file: "name", "items" (the
 * indexes of the projects selected, in the projects' name order, separated by commas), "dir" (the folder of the
 * selection relative to the archive) and "file" (the file of the selection in that folder).
 */
public class ArchiveFile {

    /** Extension of the selection files. */
    public static final String SELECTION_EXTENSION = ".selection";

    private final Path folder;

    private ArchiveFile(Path folder) {
        this.folder = folder;
    }

    /**
     * The archive a file stands for: a folder stands for itself, a file for the folder it is in.
     *
     * @param file     the folder or a file in it
     * @param existing whether only an archive whose folder exists is wanted
     * @return the archive, or null when there is no file, or the folder is missing and an existing one is wanted
     */
    public static ArchiveFile locate(File file, boolean existing) {
        if (file == null) {
            return null;
        }
        // A relative file is resolved against the working directory. A path that doesn't exist is
        // not a regular file, so it is taken as the folder itself.
        Path path = file.toPath().toAbsolutePath();
        Path dir = Files.isRegularFile(path) ? path.getParent() : path;
        // With existing false, a missing folder still gives an archive, whose lists are then
        // empty.
        if (dir == null || (existing && !Files.isDirectory(dir))) {
            return null;
        }
        return new ArchiveFile(dir);
    }

    public Path getFolder() {
        return folder;
    }

    /** The projects of the archive: its sub-folders in name order, each opened as a profile when first asked for. */
    public List<SupplierHolder> getSuppliers() {
        List<SupplierHolder> suppliers = new ArrayList<>();
        // The lambda captures each folder and nothing is opened here; each supplier opens its own
        // folder when asked.
        for (Path dir : list(Files::isDirectory)) {
            suppliers.add(new SupplierHolder(() -> SurveyProfile.open(dir, true), true, true));
        }
        return suppliers;
    }

    /** The selections of the archive, read from its selection files in name order; unreadable files are left out. */
    public List<ItemSelection> getSelections() {
        List<ItemSelection> selections = new ArrayList<>();
        // Sorting gives the name order that the "items" indexes count in, the same order
        // getSuppliers lists projects in.
        for (Path file : list(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(SELECTION_EXTENSION))) {
            Properties values = new Properties();
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                Log.Logs.error("cannot read the selection " + file + ": " + e.getMessage());
                continue;
            }
            List<Integer> indexes = new ArrayList<>();
            // A missing or empty "items" gives one blank entry and so an empty selection. A
            // non-number is logged and dropped, so "0, x, 2" gives [0, 2].
            for (String item : values.getProperty("items", "").split(",")) {
                if (!item.isBlank()) {
                    try {
                        indexes.add(Integer.parseInt(item.trim()));
                    } catch (NumberFormatException e) {
                        Log.Logs.error("not a project index in the selection " + file + ": " + item);
                    }
                }
            }
            // Without "name", the file name, extension included, names the selection.
            String name = values.getProperty("name", file.getFileName().toString());
            ItemSelection selection = new ItemSelection(name, indexes);
            selection.setBasePath(folder);
            String dir = values.getProperty("dir");
            if (dir != null) {
                selection.setRelativeDir(dir);
            }
            // A missing "file" is set as null.
            selection.setFileName(values.getProperty("file"));
            selections.add(selection);
        }
        return selections;
    }

    private List<Path> list(java.util.function.Predicate<Path> filter) {
        // A missing archive folder lists nothing instead of failing.
        if (!Files.isDirectory(folder)) {
            return new ArrayList<>();
        }
        try (Stream<Path> entries = Files.list(folder)) {
            return new ArrayList<>(entries.filter(filter).sorted().toList());
        } catch (IOException e) {
            Log.Logs.error("cannot list the archive " + folder + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return folder.toString();
    }
}
