package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * File and directory helpers over java.nio and commons-io. Failures of operations that must
 * succeed are thrown as {@link UncheckedIOException}; checks report them through their boolean
 * result.
 */
public final class FileUtils2 {

    /** The empty relative path, standing for "no path chosen". */
    public static final Path EMPTY_PATH = Paths.get("");
    /** Placeholder for a missing file. */
    public static final File EMPTY_FILE = new File("");
    /**
     * Same object as EMPTY_FILE, so either one compares equal by identity.
     */
    public static final File NO_FILE = EMPTY_FILE;
    /** The user's home directory, where dialogs start. */
    public static final Path DEFAULT_PATH = Paths.get(System.getProperty("user.home", "."));
    /**
     * These aliases are the very same Path object as DEFAULT_PATH.
     */
    public static final Path DEFAULT_DIRECTORY = DEFAULT_PATH;
    public static final Path defaultDirectory = DEFAULT_PATH;
    public static final Path defaultPath = DEFAULT_PATH;
    /** The temporary directory, used when no better location can be written to. */
    public static final Path fallbackPath = Paths.get(System.getProperty("java.io.tmpdir", "."));
    public static final Path fallback = fallbackPath;

    /** Shared loop counters, empty until set. */
    private static Counter2[] counters = new Counter2[0];
    private static int flag;

    private FileUtils2() {
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by every caller.
     */
    public static Counter2[] getCounters() {
        return counters;
    }

    public static Counter2[] listCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static Path toPath(String first, String[] more) {
        return Paths.get(first, more);
    }

    public static Path path(String first, String[] more) {
        return toPath(first, more);
    }

    // ---------------------------------------------------------------- directories

    /** Creates the directory and its parents if missing. */
    public static void createDirectories(Path dir) {
        // A null directory is ignored, not reported.
        if (dir == null) {
            return;
        }
        try {
            // An existing directory passes, but a plain file already at the path makes this throw.
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void ensureDirectory(Path dir) {
        createDirectories(dir);
    }

    public static void ensureDir(Path dir) {
        createDirectories(dir);
    }

    /**
     * Creates the directory if missing.
     *
     * @param writable also require that the directory can be written to
     * @return whether the directory exists (and is writable if asked) afterwards
     */
    public static boolean ensureDirectory(Path dir, boolean writable) {
        if (dir == null) {
            return false;
        }
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            // Any failure, including a file standing at the path, gives false instead of throwing.
            return false;
        }
        // Writability is checked after creation, since an existing directory passes creation but
        // may still be read-only.
        return Files.isDirectory(dir) && (!writable || Files.isWritable(dir));
    }

    public static boolean createDirectory(Path dir, boolean writable) {
        return ensureDirectory(dir, writable);
    }

    public static boolean prepareDirectory(Path dir, boolean writable) {
        return ensureDirectory(dir, writable);
    }

    /**
     * Creates a directory that did not exist before: the first of path, path_1, path_2... that is free.
     *
     * @param maxAttempts how many numbered names are tried after the path itself
     * @return the directory created
     * @throws FileAlreadyExistsException when every name tried is taken
     */
    public static Path createUniqueDirectory(Path dir, float maxAttempts) throws FileAlreadyExistsException {
        // A root has no file name, so its numbered candidates would be "_1", "_2" and so on.
        String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
        // Tries the path, then path_1 up to maxAttempts. With 3 it tries out, out_1, out_2 and
        // out_3. A fractional limit such as 2.5 stops after out_2.
        for (int i = 0; i <= maxAttempts; i++) {
            Path candidate = i == 0 ? dir : dir.resolveSibling(name + "_" + i);
            try {
                // Parents are created first so that only the last element can collide. A relative
                // path without a parent uses the parent of its absolute form.
                Files.createDirectories(candidate.getParent() != null ? candidate.getParent() : candidate.toAbsolutePath().getParent());
                // createDirectory, unlike createDirectories, fails when the name exists, which
                // guarantees the returned directory is new.
                return Files.createDirectory(candidate);
            } catch (FileAlreadyExistsException e) {
                // taken: try the next name
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // The cast only truncates the count for the message.
        throw new FileAlreadyExistsException(dir.toString(), null, "no free name after " + (int) maxAttempts + " attempts");
    }

    /** Whether the path is an existing directory, or one that can be created (writable if asked). */
    public static boolean checkDirectory(Path dir, boolean writable) {
        if (dir == null) {
            return false;
        }
        if (Files.isDirectory(dir)) {
            return !writable || Files.isWritable(dir);
        }
        // Has a side effect: a missing directory is created. A file standing at the path gives
        // false.
        return !Files.exists(dir) && ensureDirectory(dir, writable);
    }

    public static boolean isValidDirectory(Path dir) {
        return dir != null && Files.isDirectory(dir);
    }

    /** An existing, writable directory. */
    public static boolean isUsableDirectory(Path dir) {
        return dir != null && Files.isDirectory(dir) && Files.isWritable(dir);
    }

    /**
     * @param mustExist if false a path that does not exist yet is usable when its nearest existing
     *                  ancestor is a writable directory
     */
    public static boolean isUsable(Path path, boolean mustExist) {
        if (path == null) {
            return false;
        }
        if (Files.exists(path)) {
            // An existing path, whether file or directory, only has to be writable itself.
            return Files.isWritable(path);
        }
        if (mustExist) {
            return false;
        }
        Path parent = path.toAbsolutePath().getParent();
        // Walks up to the nearest existing ancestor. For /a/b/c.txt where only /a exists, /a is
        // checked, and it must be a writable directory.
        while (parent != null && !Files.exists(parent)) {
            parent = parent.getParent();
        }
        return parent != null && Files.isDirectory(parent) && Files.isWritable(parent);
    }

    /** Deletes the contents of the directory, keeping the directory. */
    public static void clearDirectory(Path dir) {
        cleanDirectory(dir, false);
    }

    /**
     * Deletes the directory's contents.
     *
     * @param removeSelf also delete the directory itself
     */
    public static void cleanDirectory(Path dir, boolean removeSelf) {
        // A null path or one that is not a directory means nothing to clear, and no error.
        if (dir == null || !Files.isDirectory(dir)) {
            return;
        }
        try {
            if (removeSelf) {
                FileUtils.deleteDirectory(dir.toFile());
            } else {
                FileUtils.cleanDirectory(dir.toFile());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void cleanDir(Path dir, boolean removeSelf) {
        cleanDirectory(dir, removeSelf);
    }

    /** The last element of a path given as text: the file's or folder's own name. */
    public static Path fileName(String location) {
        // A root gives null, and text the platform refuses throws InvalidPathException.
        return Paths.get(location).getFileName();
    }

    public static String getFolderName(Path path) {
        if (path == null) {
            return "";
        }
        // A file or missing path uses its parent's name, e.g. /home/u/doc.txt gives "u".
        Path dir = Files.isDirectory(path) ? path : path.getParent();
        Path name = dir == null ? null : dir.getFileName();
        return name == null ? "" : name.toString();
    }

    /** Names of the regular files in the directory tree, relative to it, with '/' separators, sorted. */
    public static List<String> listFiles(Path dir) {
        List<String> result = new ArrayList<>();
        if (dir == null || !Files.isDirectory(dir)) {
            return result;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorting on the '/' form gives the same order on every platform. The walk's root is
            // dropped because it is not a regular file.
            walk.filter(Files::isRegularFile)
                .map(p -> toEntryName(dir.relativize(p)))
                .sorted()
                .forEach(result::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /**
     * Files of the folder with the extension.
     *
     * @param recursive also look into sub-folders
     */
    public static List<File> listFiles(File folder, FileExtension extension, boolean recursive) {
        List<File> result = new ArrayList<>();
        if (folder == null || !folder.isDirectory()) {
            return result;
        }
        // Without recursion only direct children are listed.
        try (Stream<Path> walk = recursive ? Files.walk(folder.toPath()) : Files.list(folder.toPath())) {
            walk.filter(Files::isRegularFile)
                .filter(p -> extension == null || hasExtension(p, new FileExtension[] { extension }))
                .sorted(Comparator.naturalOrder())
                .forEach(p -> result.add(p.toFile()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    // ---------------------------------------------------------------- files

    /** Creates the parent directories of a file that is about to be written. */
    public static void createParentDirs(Path file) {
        if (file != null) {
            // Made absolute so that a bare file name has a parent. A file at a root has none, and
            // the null parent is ignored.
            createDirectories(file.toAbsolutePath().getParent());
        }
    }

    public static void createParentDirs(File file) {
        if (file != null) {
            createParentDirs(file.toPath());
        }
    }

    /** Makes a file ready to be written anew: parents created, an old file deleted. */
    public static void prepare(Path file) {
        // Parents are created first, then the old file is deleted. A non-empty directory at the
        // path makes the delete throw.
        createParentDirs(file);
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void prepare(File file) {
        prepare(file.toPath());
    }

    public static void prepareFile(File file) {
        prepare(file.toPath());
    }

    public static void prepareFile(Path file) {
        prepare(file);
    }

    /** Creates an empty file (and its parents) if missing; returns whether the file exists afterwards. */
    public static boolean createFile(File file) {
        try {
            createParentDirs(file);
            // An existing file is left untouched. A directory at the path makes the result false
            // through isFile.
            if (!file.exists()) {
                Files.createFile(file.toPath());
            }
            return file.isFile();
        } catch (IOException | UncheckedIOException e) {
            return false;
        }
    }

    /** Whether a file can be created at that path (its directory exists or can be created, and is writable). */
    public static boolean canCreate(String path) {
        return path != null && isUsable(Paths.get(path), false);
    }

    /** Whether the file can be written: it is writable, or does not exist and its directory is writable. */
    public static boolean isWritable(File file) {
        if (file == null) {
            return false;
        }
        // A missing file needs its nearest existing ancestor to be a writable directory.
        return file.exists() ? file.canWrite() : isUsable(file.toPath(), false);
    }

    public static boolean isValidTarget(File file) {
        return file != null && !file.isDirectory() && isWritable(file);
    }

    /** An existing, readable regular file. */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(Path path) {
        return path != null && Files.exists(path);
    }

    /**
     * Checks that the file exists and can be read.
     *
     * @param mustBeFile also require a regular file (not a directory)
     * @throws UncheckedIOException if it cannot be read
     */
    public static void checkFile(File file, boolean mustBeFile) {
        // The null check comes first, so a null file is reported as "Cannot read null".
        if (file == null || !file.exists() || !file.canRead() || (mustBeFile && !file.isFile())) {
            throw new UncheckedIOException(new IOException("Cannot read " + file));
        }
    }

    public static void checkSource(File file, boolean mustBeFile) {
        checkFile(file, mustBeFile);
    }

    /** Deletes a file or a whole directory tree, if present. */
    public static void delete(Path path) {
        delete(path, false);
    }

    /**
     * @param quietly if true a failure is ignored, otherwise thrown
     */
    public static void delete(Path path, boolean quietly) {
        if (path == null) {
            return;
        }
        try {
            // With NOFOLLOW_LINKS a link to a directory is removed as a link, and the target's
            // contents are kept.
            if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                FileUtils.deleteDirectory(path.toFile());
            } else {
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            if (!quietly) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static boolean removeFile(File file) {
        // deleteQuietly reports failure as false instead of throwing, and removes directories with
        // their contents.
        return file != null && FileUtils.deleteQuietly(file);
    }

    public static ZipFile openZip(File file) throws IOException {
        // Entry names are decoded as UTF-8. The caller owns the returned file and must close it.
        return new ZipFile(file, StandardCharsets.UTF_8);
    }

    public static String readText(Path path) throws IOException {
        // Bytes that are not valid UTF-8 make this throw instead of being replaced.
        return Files.readString(path, StandardCharsets.UTF_8);
    }

    public static String getText(Path path) {
        try {
            return readText(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's last modification date, or the fallback if it cannot be read. */
    public static Date getDate(Path path, Date fallbackDate) {
        try {
            FileTime time = Files.getLastModifiedTime(path);
            return new Date(time.toMillis());
        } catch (IOException | RuntimeException e) {
            return fallbackDate;
        }
    }

    /** The canonical path of the file, or null if it cannot be resolved. */
    public static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The target of a symbolic link, else the file itself. */
    public static File resolveLink(File file) {
        Path p = file.toPath();
        try {
            // toRealPath follows the whole chain of links. A broken link throws, and the file
            // itself is returned.
            return Files.isSymbolicLink(p) ? p.toRealPath().toFile() : file;
        } catch (IOException e) {
            return file;
        }
    }

    // ---------------------------------------------------------------- names

    /** A relative path as a zip entry name: '/' separators, no leading separator. */
    public static String toEntryName(Path relative) {
        String s = FilenameUtils.separatorsToUnix(relative.toString());
        // Strips every leading slash, e.g. "//a/b" becomes "a/b".
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    /** A path as a class-path resource name: '/' separators, leading '/'. */
    public static String toResourcePath(Path path) {
        String s = FilenameUtils.separatorsToUnix(path.toString());
        // e.g. img\icon.png on Windows becomes "/img/icon.png".
        return s.startsWith("/") ? s : "/" + s;
    }

    /** Shortens the path for display to at most max characters, keeping its end. */
    public static String abbreviate(Path path, int max) {
        String s = String.valueOf(path);
        // Below 4 there is no room for "..." plus a character, so the text is kept whole.
        if (s.length() <= max || max < 4) {
            return s;
        }
        // e.g. "/home/user/data.csv" (19 characters) with max 10 becomes "...ata.csv".
        return "..." + s.substring(s.length() - (max - 3));
    }

    /** Unicode-normalises a name (NFC), so that names typed or read differently compare equal. */
    public static String normalizeName(String name) {
        // Null becomes "" so results can be compared without null checks.
        return name == null ? "" : Normalizer.normalize(name, Normalizer.Form.NFC);
    }

    public static String normalize(String name) {
        return normalizeName(name);
    }

    /** The name made safe as a file name: the characters file systems refuse (backslash, / : * ? " < > | and controls) become '_'. */
    public static String sanitize(String name) {
        // Trimming happens after replacement, so " a/b? " becomes "a_b_".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    public static String removeExtension(String name) {
        return FilenameUtils.removeExtension(name);
    }

    /** The name without the suffix, if it ends with it (ignoring case). */
    public static String stripSuffix(String name, String suffix) {
        if (name != null && suffix != null && name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
            // Cuts the suffix's length from the original text, e.g. "Report.CSV" with ".csv" gives
            // "Report".
            return name.substring(0, name.length() - suffix.length());
        }
        return name;
    }

    /** Base name of the file (no extension) followed by the suffix. */
    public static String deriveName(String fileName, String suffix) {
        // getBaseName drops the directories and only the last extension, so "dir/a.tar.gz" keeps
        // "a.tar".
        return FilenameUtils.getBaseName(fileName) + suffix;
    }

    public static FileExtension extensionOf(Path path) {
        Path name = path == null ? null : path.getFileName();
        // Only a null path or one without a file name, such as a root, gives NONE.
        return name == null ? FileExtension.NONE : new FileExtension(FilenameUtils.getExtension(name.toString()));
    }

    /** Whether the file name ends with one of the extensions. */
    public static boolean hasExtension(Path path, FileExtension[] extensions) {
        if (path == null || path.getFileName() == null || extensions == null) {
            return false;
        }
        // Only the text after the last dot is compared, ignoring case, so "a.tar.gz" matches "gz"
        // but not "tar.gz".
        String ext = FilenameUtils.getExtension(path.getFileName().toString()).toLowerCase(Locale.ROOT);
        for (FileExtension e : extensions) {
            if (e != null && e.getExtension().equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matches(Path path, FileExtension[] extensions) {
        return hasExtension(path, extensions);
    }

    /**
     * The path with the extension.
     *
     * @param replace replace an existing other extension rather than append
     */
    public static Path withExtension(Path path, FileExtension extension, boolean replace) {
        // A path that already has the extension comes back unchanged, so repeated calls do not
        // stack extensions.
        if (path == null || extension == null || hasExtension(path, new FileExtension[] { extension })) {
            return path;
        }
        String name = path.getFileName().toString();
        // For report.txt and csv, replacing gives report.csv, otherwise report.txt.csv.
        String base = replace ? FilenameUtils.removeExtension(name) : name;
        return path.resolveSibling(base + extension.getDottedExtension());
    }
}
