package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.StreamTokenizer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads numbers from text (leniently: surrounding blanks allowed, null when the text is no number),
 * reads the tokens of one script line, and writes text children into XML documents.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The number in text: an Integer or Long when integral, else a Double; null when it is no number. */
    public static Number parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            // Tried as a long first, so integral text like "12" stays exact instead of becoming
            // 12.0.
            long l = Long.parseLong(s);
            // A value that fits in int is boxed as an Integer, otherwise as a Long;
            // parseOrDefault(String, int) depends on the Integer case.
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) l);
            }
            return Long.valueOf(l);
        } catch (NumberFormatException notIntegral) {
            try {
                // Also accepts "NaN", "Infinity" and suffixed forms such as "1d". Integral text
                // beyond the long range, such as "99999999999999999999", ends up here as 1.0E20.
                return Double.valueOf(Double.parseDouble(s));
            } catch (NumberFormatException notNumber) {
                return null;
            }
        }
    }

    /** The number in text, or fallback when it is no number. */
    public static Number parse(String text, double fallback) {
        Number n = parse(text);
        return n != null ? n : Double.valueOf(fallback);
    }

    public static boolean isNumber(String text) {
        return parse(text) != null;
    }

    public static double parseOrDefault(String text, double fallback) {
        Number n = parse(text);
        return n != null ? n.doubleValue() : fallback;
    }

    /** The integer in text, or fallback when it is no number or not integral. */
    public static int parseOrDefault(String text, int fallback) {
        Number n = parse(text);
        // A Long or Double gives the fallback, so neither "3.0" nor "3000000000" is taken.
        return n instanceof Integer ? n.intValue() : fallback;
    }

    /** The number in text clamped to [min, max]; min when it is no number. */
    public static Double parseBounded(String text, double min, double max) {
        Number n = parse(text);
        double v = n != null ? n.doubleValue() : min;
        // The text "NaN" parses to NaN, which Math.min and Math.max would pass through, so it
        // becomes min.
        if (Double.isNaN(v)) {
            v = min;
        }
        // For example, with min 0 and max 10: "15" gives 10.0, while "-3" and "abc" give 0.0.
        return Double.valueOf(Math.max(min, Math.min(max, v)));
    }

    /**
     * The tokens up to the end of the current line (or of the input): words and quoted strings as they
     * are, numbers as text. The end of line is consumed.
     */
    public static List<String> readTokens(StreamTokenizer tokenizer) throws IOException {
        List<String> tokens = new ArrayList<>();
        if (tokenizer == null) {
            return tokens;
        }
        // Makes line ends into tokens so the loop stops after one line. The setting stays on the
        // tokenizer afterwards.
        tokenizer.eolIsSignificant(true);
        int t;
        while ((t = tokenizer.nextToken()) != StreamTokenizer.TT_EOF && t != StreamTokenizer.TT_EOL) {
            // For a quoted string the token type is the quote character, and sval holds the text
            // without its quotes.
            if (t == StreamTokenizer.TT_WORD || t == '"' || t == '\'') {
                tokens.add(tokenizer.sval);
            } else if (t == StreamTokenizer.TT_NUMBER) {
                double d = tokenizer.nval;
                // Integral values print without ".0", so 3.0 becomes "3".
                tokens.add(d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d));
            } else {
                // Ordinary characters come back as one-character tokens, such as "=" or ",".
                tokens.add(String.valueOf((char) t));
            }
        }
        return tokens;
    }

    /** Appends to parent a child element named key holding text (none when text is null). */
    public static Element appendTextChild(Document doc, Element parent, String key, String text) {
        Element child = doc.createElement(key);
        // With null text the child stays an empty element.
        if (text != null) {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    /** Appends to parent a child element named key holding the path (none when path is null). */
    public static Element appendPathChild(Document doc, Element parent, String key, Path path) {
        return appendTextChild(doc, parent, key, path != null ? path.toString() : null);
    }

    /** The parts joined by the separator, between the prefix and the suffix. */
    public static String join(List<String> parts, String separator, String prefix, String suffix) {
        return prefix + String.join(separator, parts) + suffix;
    }

    /** Writes the object as a JSON document to the file; false (and the file untouched) if it could not be written. */
    public static boolean write(Path file, JsonConvertible value) throws IOException {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Nothing has been opened yet at this point, so a failed conversion leaves the file as it
        // was.
        if (!value.toJson(builder)) {
            return false;
        }
        // Opening the writer creates or truncates the file, so an IOException while writing leaves
        // it partly written.
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                JsonWriter writer = Json.createWriter(out)) {
            writer.writeObject(builder.build());
        }
        return true;
    }
}
