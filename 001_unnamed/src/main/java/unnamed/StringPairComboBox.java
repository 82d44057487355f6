package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JComboBox;

/**
 * A combo box of key and name pairs that shows the names and answers the key of the selection. By
 * default it lists the languages known to the Java runtime: ISO 639 codes shown by their names.
 */
public class StringPairComboBox extends JComboBox<StringPairComboBox.Pair> {

    private static final long serialVersionUID = 1L;

    /** One entry: a key and the name shown for it. */
    public static final class Pair {
        final String key;
        final String name;

        Pair(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A combo box of the languages known to the Java runtime, sorted by name. */
    public StringPairComboBox() {
        this(languages());
    }

    /** A combo box of the given key to name pairs, in the map's order. */
    public StringPairComboBox(Map<String, String> pairs) {
        for (Map.Entry<String, String> e : pairs.entrySet()) {
            addItem(new Pair(e.getKey(), e.getValue()));
        }
    }

    private static Map<String, String> languages() {
        // Names are keys here, compared case-insensitively, so the list comes out sorted by name.
        // The first locale giving a name keeps it.
        Map<String, String> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Locale locale : Locale.getAvailableLocales()) {
            String code = locale.getLanguage();
            // Locales without a language, such as the root locale, are skipped.
            if (!code.isEmpty()) {
                // Each language is named in its own language, for example "Deutsch" for de.
                byName.putIfAbsent(locale.getDisplayLanguage(locale), code);
            }
        }
        Map<String, String> pairs = new LinkedHashMap<>();
        // Turned around to code to name, kept in name order. A code met under two names keeps the
        // first.
        byName.forEach((name, code) -> pairs.putIfAbsent(code, name));
        return pairs;
    }

    /** The key of the selected entry, or null when none is selected. */
    public String getSelectedKey() {
        Object selected = getSelectedItem();
        return selected instanceof Pair p ? p.key : null;
    }

    /** Selects the entry whose key (or else name) is the given text; true when one was found. */
    public boolean selectByName(String text) {
        for (int i = 0; i < getItemCount(); i++) {
            // Keys are tried before names, so a text that is one entry's key and another's name
            // selects by key. Null text matches nothing and gives false.
            if (getItemAt(i).key.equals(text)) {
                setSelectedIndex(i);
                return true;
            }
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).name.equals(text)) {
                setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }
}
