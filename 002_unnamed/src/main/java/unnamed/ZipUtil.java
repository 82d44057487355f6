/*
 * Packs a directory tree into a zip archive, unpacks archives onto disk, and answers a few lookups
 * on existing archives. Zipping runs from zipDirectoryWithResolver or zipDirectory through
 * writeZipFile into addFilesToZip, which stores each listed file under its path relative to the
 * directory. Extraction runs from extractZipFile or unzipFile into extractZipStream or
 * unzipStream, and both pass every entry name through resolveEntry so no entry can land outside
 * the target. A static block fills the strings table used for log messages and sets the shared
 * sessionKey, which hasPrefixedEntry and extractZipStream consult together with Counter2.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

// This tool provides utility methods for working with zip files and their contents.
public class ZipUtil {

    /**
     * Private constructor, since every member is static and no instance is needed.
     */
    private ZipUtil() {
    }

    /**
     * Derives the archive path from the directory path through fileExtension.resolvePath with
     * false as its second argument, then returns zipDirectory's success flag.
     */
    public static boolean zipDirectoryWithResolver(@NonNull Path path, @Nullable String comment, @NonNull FileExtension fileExtension, boolean verbose) {
        Path pathCompressed = fileExtension.resolvePath(path, false);
        return zipDirectory(path, comment, pathCompressed, verbose);
    }

    /**
     * Returns true only when dirRef exists and both listing and writing finish. A missing
     * directory gives false without a log line, while any exception, including an IOException from
     * writing, is logged with the directory and its message and also gives false.
     */
    public static boolean zipDirectory(@NonNull Path dirRef, @Nullable String comment, @NonNull Path fileRef, boolean verbose) {

        try {

            if (dirRef.toFile().exists()) {

                List<String> fileList = FileUtils2.listFiles(dirRef);
                writeZipFile(dirRef, comment, fileRef, fileList, verbose);
                return true;

            }
        }
        catch (Exception exception) {

            Log.logger.error(strings[6], dirRef, exception.getMessage());
        }
        return false;
    }

    /**
     * A null list returns before the output file is created, so no archive appears.
     * FileOutputStream overwrites any existing file at fileRef, and closing the stream through
     * try-with-resources writes the archive's central directory and comment.
     */
    public static void writeZipFile(@NonNull Path dirRef, @Nullable String comment, @NonNull Path fileRef, @NonNull List<String> fileList, boolean verbose) throws IOException {

        if (fileList == null) {

            return;
        }
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(fileRef.toFile()))) {

            if (verbose) {

                Log.logger.info(strings[3], fileRef);
            }
            // The comment is set only when it is not empty, so a null or empty comment leaves the
            // archive without one.
            if (!CollectionUtil.isEmpty(comment)) {

                zipOutputStream.setComment(comment);
            }
            addFilesToZip(dirRef, fileList, zipOutputStream, verbose);
            if (verbose) {

                Log.logger.info(strings[10], fileRef);
            }
        }
    }

    /**
     * Each list item is a full path string, and relativizing it against pathRef gives the entry
     * name: pathRef /data and file /data/a/b.txt give a/b.txt. One 2048-byte buffer is reused for
     * every file. putNextEntry closes the previous entry, so no closeEntry call is needed between
     * files.
     */
    public static void addFilesToZip(Path pathRef, List<String> fileList, ZipOutputStream zipOutputStream, boolean verbose) throws IOException {

        byte[] buffer = new byte[2048];
        for (String filePath : fileList) {

            Path source = pathRef.relativize(Paths.get(filePath));
            // Skips an empty relative path, which is what pathRef itself relativizes to if it
            // appears in the list.
            if (CollectionUtil.isEmpty(source)) continue;
            String entryName = FileUtils2.toEntryName(source);
            if (verbose) {

                Log.logger.info(strings[2], entryName);
            }
            zipOutputStream.putNextEntry(new ZipEntry(entryName));

            try (InputStream inputStream = new FileInputStream(filePath)) {

                int length;
                // read returns -1 at end of stream, and the > 0 test stops on that.
                while ((length = inputStream.read(buffer)) > 0) {

                    zipOutputStream.write(buffer, 0, length);
                }
            }
        }
    }

    public static String getZipComment(String string) {

        return getZipComment(new File(string));
    }

    /**
     * Returns the archive-level comment as ZipFile reports it, which is null when the archive has
     * none. A missing or unreadable file is logged and gives an empty string instead.
     */
    public static String getZipComment(File file) {

        try (ZipFile zipFile = new ZipFile(file)) {

            return zipFile.getComment();
        }
        catch (Exception exception) {

            Log.logger.error(strings[9] + file + "\n" + exception.getMessage());
        }
        return "";
    }

    /**
     * Creates the target directory if absent, then writes entries in stream order. Parent
     * directories are created before each entry because an archive may list a file before its
     * directory entry, or omit that entry. A name such as ../x makes resolveEntry throw
     * IOException, which ends the extraction.
     */
    public static Boolean extractZipStream(InputStream inputStream, Path target) throws IOException {

        if (!target.toFile().exists()) {

            target.toFile().mkdirs();
        }
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        byte[] buffer = new byte[1024];
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        while (zipEntry != null) {

            String zipEntryPath = zipEntry.getName();
            File extractedFile = resolveEntry(target, zipEntryPath).toFile();
            String parentDir = extractedFile.getParent();
            new File(parentDir).mkdirs();

            if (zipEntry.isDirectory()) {

                extractedFile.mkdirs();
            } else {

                FileOutputStream fileOutputStream = new FileOutputStream(extractedFile);

                int length;
                while ((length = zipInputStream.read(buffer)) > 0) {

                    fileOutputStream.write(buffer, 0, length);
                }

                fileOutputStream.close();
            }

            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.closeEntry();
        zipInputStream.close();

        // Resets sessionKey to empty once Counter2 reports zero; hasPrefixedEntry raises that
        // count while the key is null.
        if(Counter2.getCount() == 0)
            setSessionKey("");

        return true;
    }

    /**
     * With zipInDirectoryMode set, extraction goes into a subdirectory named from the archive file
     * name by FileExtension.toDirectoryName. A false result from createDirectory becomes
     * FileAlreadyExistsException, so it is logged like any other failure and the method returns
     * false.
     */
    public static Boolean extractZipFile(File file, Path target, boolean zipInDirectoryMode) {

        try {

            if(zipInDirectoryMode){

                target = target.resolve(FileExtension.toDirectoryName(file.getName()));
            }
            if(!FileUtils2.createDirectory(target, false))
                throw new FileAlreadyExistsException(target.toString());
            return extractZipStream(new FileInputStream(file), target);
        }
        catch (Exception exception) {

            Log.logger.error(strings[5] + file + strings[1] + target);
            Log.logger.error(Log.formatException(exception));
        }
        return false;
    }

    /**
     * Returns true at the first non-directory entry whose name starts with strings[12], or false
     * after the last entry; directory entries are never tested. While sessionKey is null, each
     * call adds one to the Counter2 count.
     */
    public static Boolean hasPrefixedEntry(String file) throws IOException {

        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
        boolean prefixed = false;
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        if (getSessionKey() == null) {

            Counter2.setCount(Counter2.getCount()+1);
        }

        // The loop ends as soon as prefixed turns true, so a later entry cannot reset it.
        while (zipEntry != null && !prefixed) {

            if(!zipEntry.isDirectory()) {

                String zipEntryPath = zipEntry.getName();
                prefixed = (zipEntryPath.startsWith(strings[12]));
           }
            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.closeEntry();
        zipInputStream.close();

        return prefixed;
    }

    /**
     * Opens the archive and passes its stream to unzipStream. A missing file and other I/O errors
     * are logged with different messages, and both return false.
     */
    public static boolean unzipFile(Path destination, Path zipFile) {

        try (InputStream inputStream = new FileInputStream(zipFile.toFile())) {

            unzipStream(destination, inputStream);
            return true;
        }
        catch (FileNotFoundException exception) {

            Log.logger.error(strings[0] + zipFile + strings[4]);
        }
        catch (IOException exception) {

            Log.logger.error(strings[7] + zipFile + strings[8]);
            Log.logger.error(Log.formatException(exception));
        }

        return false;
    }

    /**
     * Directory entries are created only when absent, and a failure is logged without stopping the
     * loop. File entries get their parents prepared by FileUtils2.prepareFile and are truncated on
     * write. A write error on one entry is logged and the next entry follows, but a name rejected
     * by resolveEntry still throws.
     */
    public static void unzipStream(Path destination, InputStream inputStream) throws IOException {

        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {

                Path entryDestination = resolveEntry(destination, zipEntry.getName());

                if (zipEntry.isDirectory()) {

                    if (!entryDestination.toFile().exists()) {

                        if (!FileUtils2.createDirectory(entryDestination, false)) {

                            Log.logger.error(entryDestination + strings[11]);
                        }
                    }
                } else {

                    File file = entryDestination.toFile();
                    FileUtils2.prepareFile(file);

                    try (FileOutputStream outputStream = new FileOutputStream(file, false)) {

                        IOUtils.copy(zipInputStream, outputStream);
                    }
                    catch (Exception exception) {

                        Log.logger.error(Log.formatException(exception));
                    }
                }

                zipEntry = zipInputStream.getNextEntry();
            }
        }
    }

    /**
     * Mounts the archive as a zip file system and copies one entry to target. Files.copy without
     * options fails when target already exists; that failure and a missing entry are both logged
     * and return false.
     */
    public static boolean copyEntryFromZip(@NonNull Path zipFile, @NonNull Path fileToCopy, @NonNull Path target) {

        try (FileSystem fileSystem = FileSystems.newFileSystem(zipFile)) {

            Files.copy(fileSystem.getPath(fileToCopy.toString()), target);
            return true;
        }
        catch (Exception exception) {

            Log.logger.error(Log.formatException(exception));
        }
        return false;
    }

    /**
     * Tries the raw path string first, then the FileUtils2.toEntryName form, so lookups match
     * whether or not the path's separators equal the stored name. Returns null when neither
     * matches.
     */
    public static @Nullable ZipEntry findZipEntry(@NonNull Path filePath, ZipFile zipFile) {

        ZipEntry zipEntry = zipFile.getEntry(filePath.toString());
        if (zipEntry != null) return zipEntry;

        zipEntry = zipFile.getEntry(FileUtils2.toEntryName(filePath));
        if (zipEntry != null) return zipEntry;
        return null;
    }

    /**
     * The returned enumeration reads from the ZipFile opened here. On failure the exception is
     * printed and null is returned, so callers must check for null.
     */
    public static Enumeration<? extends ZipEntry> listZipEntries(Path file){

        try {

            ZipFile zipFile = new ZipFile(file.toFile());
            return zipFile.entries();
        }
        catch (Exception exception){

            System.out.println(exception);
        }
        return null;
    }

    /**
     * Both sides are made absolute and normalized before the prefix check: base /out with name
     * ../etc/x normalizes to /etc/x, which does not start with /out, so IOException is thrown. An
     * accepted name is returned as base resolved with the name as given, not normalized.
     */
    private static Path resolveEntry(Path base, String entryName) throws IOException {

        Path root = base.toAbsolutePath().normalize();
        Path resolved = root.resolve(entryName).normalize();
        if (!resolved.startsWith(root)) {

            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return base.resolve(entryName);
    }

    public static void setSessionKey(String sessionKey) {

        ZipUtil.sessionKey = sessionKey;
    }

    public static String getSessionKey() {

        return sessionKey;
    }

    /**
     * Log message table filled by the static block; the methods above read indices 0 to 12.
     */
    private static String[] strings;
    /**
     * One value shared by every caller, set to empty by the static block.
     */
    private static String sessionKey;

    // Decodes the message strings: each chunk is XORed with a per-part key and a 7-step mask.
    static {

        // The first chunk is 16 chars long, and after each chunk the char at the next position
        // gives the length of the following chunk. When the first data string runs out, the loop
        // switches to a second string with chunk length 38 and key 56. After that one ends, the
        // collected array becomes strings.
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        ZipUtil.setSessionKey("");
        int chunkLength = 16;
        int position = -1;
        int key = 1;
        boolean secondPart = false;
        while (true) {

            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {

                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = '!';
                        break;
                    case 1:
                        mask = 'q';
                        break;
                    case 2:
                        mask = '!';
                        break;
                    case 3:
                        mask = 'T';
                        break;
                    case 4:
                        mask = 'z';
                        break;
                    case 5:
                        mask = 'z';
                        break;
                    default:
                        mask = 'o';
                        break;
                }
                // Each char is XORed with key XOR mask, and the mask cycles through seven values
                // by index: index 9 takes the case for 9 % 7 = 2.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);

            decoded[count++] = new String(chars).intern();
            // position now rests on the length char before the next chunk, and the ++position in
            // the substring call steps past it.
            if ((position += chunkLength) < dataLength) {

                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {

                ZipUtil.strings = decoded;
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 38;
            position = -1;
            key = 56;
            secondPart = true;
        }
    }

}
