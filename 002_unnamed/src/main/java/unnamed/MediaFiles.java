/*
 * Finds media files under a directory tree and turns them into Element objects, rewrites
 * line-based entry files, converts images for a conversion request, and formats elapsed times. A
 * static initializer fills the private string table and the shared filter before any method runs,
 * and the log texts, file suffixes and match tokens below are read from that table by index. Both
 * file-rewriting methods write a side file next to the input and then move or rename files so that
 * the new contents take the input's name and the prior contents sit under a second suffix.
 */
package unnamed;

import annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

import app.core.ImageCodec;
import app.core.Grid;

public class MediaFiles {
    
    /**
     * Shared by every scanDirectory call; it is assigned only at the end of the static
     * initializer, after the table is complete.
     */
    public static final FileFilter mediaFilter;
    /**
     * Holds up to 22 entries; code below reads them by fixed index, so the order the initializer
     * stores them in matters.
     */
    private static final String[] strings;
    
    // Decodes the string table; the first chunk uses key 72, every later chunk of a section key 120.
    static {
        // Entries are stored in the order the chunks are read, with count as the next free slot.
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The length of the first chunk; after each chunk, the character that follows it in the
        // packed text gives the next chunk's length.
        char chunkLength = '\t';
        int pos = -1;
        
        outer: while (true) {
            int key = 72;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                // Each character is XORed with the current key combined with one of seven masks,
                // chosen by the character's position modulo 7, so the mask pattern repeats every
                // seven characters.
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 68;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 52;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                // Stage -1 marks chunks of the first packed section and stage 0 marks chunks of
                // the second; the switch decides whether to read another chunk, swap sections, or
                // finish.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        mediaFilter = new MediaFileFilter();
                        break outer;
                    default:
                        // In the first section, continue outer restarts the outer loop, which
                        // resets the key to 72 and steps past the length character, so every chunk
                        // of this section uses key 72.
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        // When the first section runs out, the second section is loaded with a
                        // first chunk length of 31, and pos goes back to -1 so the increment below
                        // starts it at 0.
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u001f';
                        pos = -1;
                        break;
                }
                // Every chunk of the second section is decoded with key 120; stage 0 keeps the
                // loop in this inner path until that section ends.
                key = 120;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
    
    public MediaFiles() {
    }
    
    /**
     * Copies the file line by line into a side file, replacing the first line whose key matches
     * paramString or, if flag is set, inserting the entry before a marker line, and appending it
     * at the end if neither happens. It returns false and shows an error dialog if any exception
     * escapes.
     */
    public static boolean updateEntry(File file, String paramString, String sn, boolean flag) {
        String s3 = FilenameUtils.getExtension(file.getName());
        String s5 = FilenameUtils.removeExtension(file.getAbsolutePath());
        boolean flag1 = false;
        String s1 = MediaFiles.strings[1];
        try {
            FileReader fd = new FileReader(file);
            BufferedReader bf = new BufferedReader(fd);
            FileWriter fw = null;
            PrintWriter printWriter = null;
            try {
                fw = new FileWriter(s5 + MediaFiles.strings[17]);
                printWriter = new PrintWriter(fw);
            } catch (IOException e) {
                // A failure to open the side file is only logged; printWriter then stays null and
                // the copy loop is skipped.
                Log.logger.debug(Log.stackTrace(e));
            }
            
            if (printWriter != null) {
                String s11 = bf.readLine();
                while (s11 != null) {
                    // Once an entry has been written, flag1 stays true and every remaining line is
                    // copied unchanged, so only the first match is replaced.
                    if (flag1) {
                        printWriter.println(s11);
                    } else if (s11.contains(MediaFiles.strings[12])) {
                        String[] string1 = 
                                MediaFiles.strings;
                        // String.split treats entry 10 as a regular expression; only the text
                        // before its first match is the key compared, ignoring case, with
                        // paramString.
                        String s4 = s11.split(string1[10])[0];
                        if (s4.toUpperCase().equals(paramString.toUpperCase())) {
                            flag1 = true;
                            // A replaced line uses entry 14 as separator, while inserted or
                            // appended entries use entry 15.
                            printWriter.println(paramString + string1[14] + sn);
                        }
                        else {
                            printWriter.println(s11);
                        }
                    }
                    else {
                        if (flag && s11.toUpperCase().equals(s1)) {
                            // new entry goes right before the marker line
                            printWriter.println(paramString + MediaFiles.strings[15] + sn);
                            flag1 = true;
                            printWriter.println(s1);
                        }
                        else {
                            printWriter.println(s11);
                        }
                    }
                    s11 = bf.readLine();
                }
                
                // Covers both an input with no matching key and an input where flag is false or
                // the marker never appears.
                if (!flag1) {
                    printWriter.println(paramString + MediaFiles.strings[15] + sn);
                }
            }
            
            bf.close();
            fd.close();
            printWriter.close();
            // Any previous backup is deleted first, so the current file can be renamed onto that
            // name before the new file takes its place.
            File backup = PathUtil.plainFileNamed(s5 + MediaFiles.strings[2]);
            if (backup.exists()) {
                backup.delete();
            }
            File work = PathUtil.plainFileNamed(s5 + "" + s3);
            work.renameTo(backup);
            File db = 
                    PathUtil.plainFileNamed(s5 + MediaFiles.strings[3]);
            db.renameTo(work);
            return true;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            JOptionPane.showMessageDialog(null, ex.getMessage(), MediaFiles.strings[21], JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    /**
     * Returns true only when the element carries both FLAG_B and FLAG_C.
     */
    public static boolean isComplete(Element e) {
        
        boolean flag = e.hasFlag(ConvertRequest.FLAG_B) && e.hasFlag(ConvertRequest.FLAG_C);
        
        return flag;
    }
    
    /**
     * Returns a new image or the unchanged source, depending on the request's color mode and
     * resize spec, or null for an unknown mode or when a grid cannot be built.
     */
    public static BufferedImage convertImage(ConvertRequest request, BufferedImage sourceImage, ImageFormat format) {
        ResizeSpec spec = request.getResizeSpec();
        BufferedImage image = null;
        
        switch (request.getColorMode()) {
            case COLOR:
                // Alpha is removed only for JPG output; COLOR then shares the GRAY path for
                // scaling.
                if (format == ImageFormat.JPG)
                    sourceImage = ImageUtil.stripAlpha(sourceImage);
                // fall through
            case GRAY:
                // ORIG keeps the source size; any other spec scales to its width and height before
                // the optional grayscale step.
                image = (spec == ResizeSpec.ORIG) ? sourceImage : ImageUtil.scale(sourceImage, spec.getWidth(), spec.getHeight());
                if (request.getColorMode() == ColorMode.GRAY) {
                    image = ImageUtil.grayscale(image, false);
                }
                break;
                
            case DEPTH: {
                // The source is reused when no resize is needed, for example a spec size of 512 on
                // an image 512 wide.
                if (spec == ResizeSpec.ORIG || spec.getSize() == sourceImage.getWidth()) {
                    image = sourceImage;
                    break;
                }
                
                // Depth images are resized through a Grid, not a plain image scale, and the result
                // is null when Grid.create returns null.
                Grid thumb = Grid.create(sourceImage, ImageCodec.defaultFormatVersion);
                image = (thumb == null) ? null : thumb.resize(spec.getSize(), false).getImage();
                break;
            }
            default:
                Log.logger.error(MediaFiles.strings[5] + request);
                return null;
        }
        
        return image;
    }
    
    /**
     * Scales the difference by one millionth and truncates to int before adding the suffix; for
     * example n = 0 and n2 = 2,500,000 give 2.
     */
    public static String formatElapsed(long n, long n2) {
        String elapsed = (int) ((n2 - n) * 1.0E-6) + MediaFiles.strings[16];
        return elapsed;
    }
    
    
     /**
      * Defaults to SCAN_ONLY, which through matchesScan keeps only elements that are not UHD.
      */
     public static List<Element> scanDirectory(File directory) {
        return scanDirectory(directory, ScanMode.SCAN_ONLY);
    }
    
    public static List<Element> scanDirectory(File directory, List<Element> elements) {
        return scanDirectory(directory, elements, ScanMode.SCAN_ONLY);
    }
    
    public static List<Element> scanDirectory(File directory, ScanMode scanMode) {
        return scanDirectory(directory, null, scanMode);
    }
    
  
    /**
     * Walks the tree depth first and appends to one shared list, so nested calls add to the
     * caller's result rather than returning separate lists.
     */
    public static List<Element> scanDirectory(File directory, @Nullable List<Element> elements, ScanMode scanMode) {
        if (elements == null)
            elements = new ArrayList<Element>();
        
        File[] files = null;
        if (directory != null && directory.isDirectory())
            files = directory.listFiles(mediaFilter);
        else
            Log.logger.error(strings[13]);
        
        // An invalid directory logs entry 13 and then also entry 6, since files stays null; the
        // list is returned as it was.
        if (files == null) {
            Log.logger.error(strings[6]);
            return elements;
        }
        
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, elements, scanMode);
            } else {
                // Directories were already handled above; each remaining entry passed the media
                // filter, and only valid elements that fit the scan mode are kept.
                Element element = new Element(file.toPath(), null, true);
                if (matchesScan(element, scanMode))
                    elements.add(element);
            }
        }
        
        return elements;
    }
    
    public static boolean matchesScan(@Nullable Element element, @Nullable ScanMode scanMode) {
        if (element == null || !element.isValid())
            return false;
        // A null mode or BOTH accepts any valid element; otherwise a UHD element is rejected only
        // by SCAN_ONLY and a non-UHD element only by UHD_ONLY.
        return ((scanMode == null || scanMode == ScanMode.BOTH) || 
                (element.isUhd() && scanMode != ScanMode.SCAN_ONLY) || (!element.isUhd() && scanMode != ScanMode.UHD_ONLY));
    }
    
    /**
     * Rewrites every line that starts with entry 19 as entry 11 followed by offset, writing to a
     * side file and then swapping it in. It returns false if no such line exists or any read,
     * write or move fails.
     */
    public static boolean adjustOffsets(Path filePath, int offset) {
        String s1 = "";
        
        String s3 = FilenameUtils.removeExtension(filePath.getFileName().toString());
        Path path = filePath.getParent();
        File file1 = path.resolve(s3 + MediaFiles.strings[3]).toFile();
        File file2 = path.resolve(s3 + MediaFiles.strings[9]).toFile();
        boolean flag = false;
        // The try-with-resources closes the reader and flushes the writer before the moves below,
        // so the moved file holds the full output.
        try (BufferedReader bf = new BufferedReader(new FileReader(filePath.toFile()));
                PrintWriter printWriter = new PrintWriter(new FileWriter(file1))) {
            while ((s1 = bf.readLine()) != null) {
                if (s1.startsWith(MediaFiles.strings[19])) {
                    // every matching line is replaced; more than one is reported
                    if (flag) {
                        if (Log.logger != null)
                            Log.logger.error(MediaFiles.strings[0] + filePath + MediaFiles.strings[20]);
                    } else {
                        flag = true;
                    }
                    printWriter.println(MediaFiles.strings[11] + offset);
                } else {
                    printWriter.println(s1);
                }
            }
            
            // With no matching line, the original file is left untouched and the method reports
            // failure.
            if (!flag) {
                if (Log.logger != null)
                    Log.logger.error(MediaFiles.strings[4] + filePath + MediaFiles.strings[7]);
                return false;
            }
        } catch (Exception e) {
            if (Log.logger != null)
                Log.logger.error(MediaFiles.strings[8] + filePath + " " + e.getMessage());
            return false;
        }
        // The original is moved aside first, replacing any earlier copy, and then the rewritten
        // file takes its name; if the second move fails, the original stays under the entry 9
        // name.
        try {
            Files.move(filePath, file2.toPath(), new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            Files.move(file1.toPath(), filePath, new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING });
        } catch (IOException e) {
            if (Log.logger != null)
                Log.logger.error(MediaFiles.strings[18] + filePath + " " + e.getMessage());
            return false;
        }
        return true;
    }
}
