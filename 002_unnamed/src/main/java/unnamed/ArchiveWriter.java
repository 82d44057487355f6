package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive of folders, as the launchers write the backup of a project's data: the files of
 * the folders added, named relative to the base folder, with the properties added written as the
 * archive's comment. An archive opened on an existing file tells its name and size.
 */
public class ArchiveWriter {

    private final Path path;
    private Path baseDir;
    private final Set<Path> folders = new LinkedHashSet<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    private ArchiveWriter(Path path) {
        this.path = path;
    }

    /** An archive of the folder, named relative to the folder's parent until another base is set. */
    public static ArchiveWriter fromFolder(File folder) {
        // A folder archive has no file yet, so getName answers "" and getSize answers 0.
        ArchiveWriter writer = new ArchiveWriter(null);
        // Default naming keeps the folder's own name: folder /a/b gives entries like "b/x.txt".
        writer.baseDir = folder.toPath().toAbsolutePath().getParent();
        writer.folders.add(folder.toPath().toAbsolutePath());
        return writer;
    }

    /** The archive that exists at the path, or {@code null} if there is no file there. */
    public static ArchiveWriter open(Path path) {
        return Files.isRegularFile(path) ? new ArchiveWriter(path) : null;
    }

    public void setBaseDir(Path baseDir) {
        this.baseDir = baseDir.toAbsolutePath();
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public void addFolder(Path folder) {
        folders.add(folder.toAbsolutePath());
    }

    /** The file name of the archive. */
    public String getName() {
        return path == null ? "" : path.getFileName().toString();
    }

    /** The size of the archive file in bytes. */
    public long getSize() throws IOException {
        return path == null ? 0 : Files.size(path);
    }

    /**
     * Writes the archive to the file, replacing it. Returns {@code false} and writes nothing if one
     * of the folders does not exist.
     */
    public boolean writeTo(Path target) throws IOException {
        for (Path folder : folders) {
            // All folders are checked before the target is opened, so a missing folder never
            // truncates an existing file.
            if (!Files.isDirectory(folder)) {
                return false;
            }
        }
        Set<String> written = new LinkedHashSet<>();
        try (OutputStream file = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(file)) {
            for (Path folder : folders) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(folder)) {
                    // Sorting gives a stable entry order from run to run.
                    files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                }
                for (Path f : files) {
                    // Files outside the base are named relative to their own folder instead.
                    Path relative = baseDir != null && f.startsWith(baseDir) ? baseDir.relativize(f) : folder.relativize(f);
                    // Zip entry names always use '/', whatever the platform separator.
                    String name = relative.toString().replace(File.separatorChar, '/');
                    // The same name from a later folder is skipped; the first file written wins.
                    if (!written.add(name)) {
                        continue;
                    }
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(f, zip);
                    zip.closeEntry();
                }
            }
            if (!properties.isEmpty()) {
                // One key=value line per property, in the order they were added.
                zip.setComment(properties.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("\n")));
            }
        }
        return true;
    }
}
