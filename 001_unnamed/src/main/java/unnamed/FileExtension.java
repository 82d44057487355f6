package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * Represents a file extension and its different forms.
 */
public class FileExtension implements FileFilter2 {
    public static final FileExtension NONE = new EmptyExtension("");

    /** Same as {@link #NONE}. */
    public static final FileExtension EMPTY = NONE;

    /** Any extension ("*"): matches every file. */
    public static final FileExtension ANY = new FileExtension();

    @NonNull
    private String extension;

    /** Any extension ("*"). */
    public FileExtension() {
        this((String) null);
    }

    public FileExtension(@NonNull File file) {
        this(file.getName());
    }

    /**
     * @param fileNameOrExtension file name, extension with dot or without dot.
     */
    public FileExtension(@Nullable String fileNameOrExtension) {
        if(fileNameOrExtension == null) {
            extension = "*";
            return;
        }

        int dotIdx = fileNameOrExtension.lastIndexOf('.');
        if(dotIdx >= 0)
            extension = fileNameOrExtension.substring(dotIdx + 1);
        else extension = fileNameOrExtension;

        extension = extension.toLowerCase();
    }

    @Override
    @NonNull
    public String getExtension() {
        return extension;
    }

    @Override
    @NonNull
    public String getDottedExtension() {
        return "." + extension;
    }

    /** Whether the extension tells nothing of the file's kind: none at all, or any ("*"). */
    public boolean isUnknown() {
        return extension.isEmpty() || "*".equals(extension);
    }

    @NonNull
    public String appendExtension(String fileName) {
        return appendExtension(fileName, true);
    }

    /**
     * The file name with this extension: appended when the name doesn't end with it already, or always when
     * {@code force}.
     */
    @NonNull
    public String appendExtension(String fileName, boolean force) {
        if (!force && fileName.toLowerCase().endsWith(getDottedExtension())) {
            return fileName;
        }
        return fileName + getDottedExtension();
    }

    /** The extension as a file name's suffix, with its dot: {@link #getDottedExtension()}. */
    @NonNull
    public String getSuffix() {
        return getDottedExtension();
    }

    @NonNull
    @Override
    public String toString() {
        return getDottedExtension();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj instanceof FileFilter2) {
            FileFilter2 other = (FileFilter2) obj;
            return getExtension().equals(other.getExtension());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getExtension());
    }

    @NonNull
    public Path appendToFileName(@NonNull Path requiredFile) {
        String fileName = requiredFile.getFileName()+getDottedExtension();
        return requiredFile.resolveSibling(fileName);
    }


    @NonNull
    /**
     * The data of a file of this extension as plain data: a gzip file ("gz") is unpacked while read, any other data
     * is passed on as it is.
     */
    public java.io.InputStream wrap(@NonNull java.io.InputStream data) throws java.io.IOException {
        if ("gz".equals(extension)) {
            return new java.util.zip.GZIPInputStream(data);
        }
        return data;
    }

    public static FileExtension fromFileName(@NonNull String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        if(CollectionUtil.isBlank(extension))
            return FileExtension.NONE;
        else return new FileExtension(extension);
    }


    @NonNull
    public static FileExtension fromPath(@NonNull Path path) {
        return fromFileName(path.getFileName().toString());
    }

    @NonNull
    public static FileExtension fromFile(@NonNull File file) {
        return fromFileName(file.getName());
    }

    @NonNull
    public static String[] toExtensionArray(Collection<FileExtension> extensions) {
        if(CollectionUtil.isEmpty(extensions))
            return new String[0];
        return extensions.stream().map(FileExtension::getExtension)
                .toArray(String[]::new);
    }

    /** True when the file's name ends with this extension, case ignored; "*" matches every file. */
    public boolean matches(@NonNull File file) {
        return "*".equals(getExtension()) || file.getName().toLowerCase().endsWith(getDottedExtension());
    }

    /** The glob of the file names with this extension, as "*.ext". */
    @NonNull
    public String getPrefix() {
        return "*" + getDottedExtension();
    }

    /**
     * The path with this extension: appended when the name doesn't end with it already, or always when
     * {@code force}.
     */
    @NonNull
    public Path resolvePath(@NonNull Path path, boolean force) {
        String name = path.getFileName().toString();
        if (!force && name.toLowerCase().endsWith(getDottedExtension())) {
            return path;
        }
        return appendToFileName(path);
    }

    /** The file with this extension, as {@link #resolvePath(Path, boolean)} gives it; null for no file. */
    public File resolve(File file, boolean force) {
        return file == null ? null : resolvePath(file.toPath(), force).toFile();
    }

    /** The file name without its last extension. */
    @NonNull
    public static String getBaseName(@NonNull String fileName) {
        return FilenameUtils.getBaseName(fileName);
    }

    /** A directory name for the file's data: its base name, with its extension after '_' when it has one. */
    @NonNull
    public static String toDirectoryName(@NonNull String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        String base = FilenameUtils.getBaseName(fileName);
        return extension.isEmpty() ? base : base + "_" + extension;
    }

    /**
     * The name made fit for a file name: the characters file systems refuse (path separators, wildcards, quotes,
     * control characters) become '_'; with withExtension this extension is appended unless the name ends with it.
     */
    @NonNull
    public String sanitizeName(@NonNull String name, boolean withExtension) {
        String clean = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (clean.isEmpty()) {
            clean = "_";
        }
        return withExtension && !isUnknown() ? appendExtension(clean, false) : clean;
    }
}
