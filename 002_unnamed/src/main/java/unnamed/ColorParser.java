package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reading and writing the text of settings files: numbers with defaults, key/value files, lists joined with a
 * separator, XML value elements, and the tokenizer of OBJ/MTL files.
 */
public final class ColorParser {

    private ColorParser() {
    }

    /** The number the text holds: a Long for whole numbers, else a Double; 0 for empty text. */
    public static Number parseNumber(String text) {
        if (text == null || text.trim().isEmpty()) {
            // Empty or blank text gives 0 instead of throwing; other text that holds no number
            // throws NumberFormatException.
            return 0L;
        }
        // A decimal comma is read as a point: "1,5" gives 1.5, "12" gives the Long 12, and a whole
        // number too large for a long gives a Double.
        String t = text.trim().replace(',', '.');
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            return Double.parseDouble(t);
        }
    }

    /** The number the text holds, or {@code defaultValue} when it holds none. */
    public static Number parseNumber(String text, double defaultValue) {
        try {
            // The default comes back as a Double, never as a Long.
            return text == null || text.trim().isEmpty() ? defaultValue : parseNumber(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The colour the text names: "#RRGGBB" or "0xRRGGBB", or its components separated by commas or blanks
     * ("r,g,b" or "r,g,b,a"), as whole numbers 0..255 or, when one has a decimal point, fractions 0..1.
     * Null when the text names no colour.
     */
    public static java.awt.Color parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        try {
            if (t.startsWith("#") || t.startsWith("0x") || t.startsWith("0X")) {
                return java.awt.Color.decode(t);
            }
            // Commas, semicolons and blanks all separate parts: "255; 0 0" has three parts.
            String[] parts = t.split("[,;\\s]+");
            // Three parts give an opaque colour and four add alpha; any other count gives null.
            if (parts.length < 3 || parts.length > 4) {
                return null;
            }
            // A single point anywhere makes every part a fraction: "0.5,0.5,1" gives 128,128,255,
            // while in "0.5,128,0" the 128 is clamped to 255.
            boolean fractions = t.indexOf('.') >= 0;
            int[] c = new int[4];
            c[3] = 255;
            for (int i = 0; i < parts.length; i++) {
                double v = Double.parseDouble(parts[i]);
                c[i] = (int) Math.round(fractions ? v * 255.0 : v);
                // Values out of range are clamped, so "300,-5,0" gives 255,0,0.
                c[i] = Math.max(0, Math.min(255, c[i]));
            }
            return new java.awt.Color(c[0], c[1], c[2], c[3]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The decimal number the text holds, or {@code defaultValue} when it holds none. */
    public static double parse(String text, double defaultValue) {
        try {
            return text == null || text.trim().isEmpty() ? defaultValue : parseNumber(text).doubleValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The whole number the text holds, or {@code defaultValue} when it holds none. */
    public static int parseInteger(String text, Integer defaultValue) {
        // The default must not be null when the text may hold no number, since the result is
        // unboxed to int.
        return parseOrDefault(text, defaultValue);
    }

    public static Integer parseOrDefault(String text, Integer defaultValue) {
        try {
            // No comma is turned into a point, and empty text holds no number, so "1.5" and ""
            // both give the default.
            return text == null ? defaultValue : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Double parseOrDefault(String text, Double defaultValue) {
        try {
            // Unlike the Integer form, a decimal comma is accepted: "1,5" gives 1.5.
            return text == null ? defaultValue : Double.valueOf(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The "key=value" (or "key:value") lines of a text file, in file order; blank lines and lines starting with
     * '#' are skipped. A file that is not there throws FileNotFoundException; an unreadable one gives an empty map.
     */
    public static Map<String, String> parseMap(String file) throws java.io.FileNotFoundException {
        Map<String, String> map = new LinkedHashMap<>();
        if (file == null || !Files.isRegularFile(Paths.get(file))) {
            // A missing file throws, while a failed read below only gives an empty map.
            throw new java.io.FileNotFoundException(String.valueOf(file));
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return map;
        }
        for (String line : lines) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            // '=' is looked for first, anywhere in the line, so "a:b=c" gives the key "a:b".
            int eq = t.indexOf('=');
            if (eq < 0) {
                eq = t.indexOf(':');
            }
            // A key needs at least one character, so a line like "=x" is skipped; a repeated key
            // keeps its first place and takes the last value.
            if (eq > 0) {
                map.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * Reads the "key=value" lines of a settings file (see {@link #parseMap(String)}) into the store, each value as
     * its text. Returns the path of the file read, or null when it could not be read.
     */
    public static String read(java.io.File file, PropertyMap store) {
        if (file == null || store == null) {
            return null;
        }
        try {
            Map<String, String> values = parseMap(file.getPath());
            for (Map.Entry<String, String> e : values.entrySet()) {
                // Each value goes in as its text, in file order.
                store.put(e.getKey(), e.getValue());
            }
            return file.getPath();
        } catch (java.io.FileNotFoundException e) {
            // A missing file gives null; an unreadable one reads as empty and still returns the
            // path.
            return null;
        }
    }

    /** The parts joined by {@code separator}, between {@code prefix} and {@code suffix}. */
    public static String join(List<String> parts, String separator, String prefix, String suffix) {
        // With no parts, only the prefix and suffix remain.
        return prefix + String.join(separator, parts) + suffix;
    }

    /**
     * Appends to {@code parent} an element {@code name} whose text is the value's: tuples as "x y z", paths and
     * other values as their text; nothing for a null value.
     */
    public static Element addElement(Document doc, Element parent, String name, Object value) {
        if (value == null) {
            // No element is added and null is returned, so callers must check before adding
            // children to it.
            return null;
        }
        String text;
        if (value instanceof Tuple3f t) {
            // A tuple is written as three numbers separated by blanks, for example "1.0 2.0 3.0".
            text = t.x + " " + t.y + " " + t.z;
        } else if (value instanceof Tuple3d t) {
            text = t.x + " " + t.y + " " + t.z;
        } else if (value instanceof Path p) {
            text = p.toString();
        } else {
            text = value.toString();
        }
        Element child = doc.createElement(name);
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    /**
     * A tokenizer of OBJ and MTL text: words of any printable characters, numbers read as words, line ends
     * reported, '#' comments skipped.
     */
    public static StreamTokenizer createTokenizer(Reader in) {
        StreamTokenizer st = new StreamTokenizer(in);
        // Clearing the default syntax first stops digits being parsed as numbers, so they come
        // back as words.
        st.resetSyntax();
        st.wordChars(33, 255);
        // Every character up to and including the blank counts as white space, tabs and line ends
        // among them.
        st.whitespaceChars(0, ' ');
        // Set after wordChars, which had made '#' a word character; everything from '#' to the end
        // of the line is skipped.
        st.commentChar('#');
        // Line ends come back as TT_EOL, so the end of each OBJ statement can be found.
        st.eolIsSignificant(true);
        return st;
    }
}
