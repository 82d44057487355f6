/*
 * Resolves message keys to text. A label is normalised by stripping accents and removing spaces,
 * then offered to each registered resolver in order and finally to the resource bundle. Misses are
 * logged and cached as the label wrapped in '!'. Instances hold a key and format arguments, and
 * toString passes them through format, which fills MessageFormat placeholders and appends surplus
 * arguments. All shared state (locale, bundle, cache, resolver list and the decoded string table)
 * is static and set up by the static initialiser. setLocale swaps the bundle, and subclasses add
 * lookups through registerResolver.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * A message whose key is resolved to a translated text from the resource bundle and the registered resolvers.
 */
public class LocalizedMessage {
    public static final String tag;
    protected static Locale locale;
    private static final String bundleName;
    /**
     * Maps labels that failed to translate to their '!label!' form. Because cache::get is the
     * first resolver, a repeated miss is answered from here without asking the bundle again.
     */
    private static Map<String, String> cache;
    private static ResourceBundle bundle;
    /**
     * Asked in insertion order before the bundle, and the first non-null answer wins.
     */
    private static final Collection<Function<String, String>> resolvers;
    public static final LocalizedMessage EMPTY;
    private static final String[] strings;
    /**
     * When key is null, arguments[0] is used as the literal text by toString and isResolvable.
     */
    private Object[] arguments = null;
    protected String key;

    public static Locale getLocale() {
        return locale;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /**
     * When isBlank reports true, the problem is logged and the arguments are replaced by a single
     * fallback string, so toString has something to format.
     */
    public LocalizedMessage(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments;

        if (isBlank()) {
            Log.logger.error(strings[5]);
            this.arguments = new Object[1];
            this.arguments[0] = strings[9];
        }
    }

    /**
     * Uses an empty key and an empty argument array rather than nulls.
     */
    public LocalizedMessage() {
        this.key = "";
        this.arguments = new Object[0];
    }

    /**
     * A null key with a String first argument counts as resolvable, because toString then returns
     * that argument directly.
     */
    public boolean isResolvable() {
        if (key == null && !CollectionUtil.isEmpty(arguments) && arguments[0] instanceof String)
            return true;
        return hasTranslation(key);
    }

    /**
     * Replaces the shared bundle for every instance. The cache is not cleared, so labels that
     * missed earlier still answer with '!label!'.
     */
    public static void setLocale(Locale locale) {
        LocalizedMessage.locale = locale;
        bundle = ResourceBundle.getBundle(bundleName, locale);
    }

    /**
     * A null key returns the first argument cast to String; otherwise the key is translated and
     * filled in.
     */
    public String toString() {
        if (key == null)
            return (String) arguments[0];
        return format(key, arguments);
    }

    /**
     * Appends to the raw key before any normalisation and passes on the same argument array
     * object.
     */
    public LocalizedMessage concat(String s) {
        return new LocalizedMessage(key + s, arguments);
    }

    protected static void registerResolver(Function<String, String> function) {
        resolvers.add(function);
    }

    /**
     * Searches for a translation of the given label, stripping accents and spaces first.
     * @param label
     * @return true if found or false if not found
     */
    public static boolean hasTranslation(String label) {
        if (label == null)
            return false;

        String key = StringUtils.stripAccents(label);
        key = key.replaceAll(" ", "");
        // Example: the label "Save File" is looked up as "SaveFile". The bundle is checked first,
        // then the resolvers.
        boolean result = bundle.containsKey(key);
        if (result) return true;

        for (Function<String, String> resolver : resolvers) {
            String translation = resolver.apply(key);
            // A resolver answer counts only if the key has no cache entry, so the cache resolver's
            // own '!...!' answers are not taken as translations.
            if (translation != null && !cache.containsKey(key))
                return true;
        }

        return false;
    }

    protected static String translate(String label) {
        if (label == null) {
            Log.logger.error(strings[11]);
            return strings[8];
        }

        String key = StringUtils.stripAccents(label);

        // remove all spaces for key matching
        key = key.replaceAll(" ", "");

        // Resolvers are asked first; bundle.getString throws MissingResourceException when the key
        // is absent, which leads to the fallback below.
        try {
            for (Function<String, String> resolver : resolvers) {
                String result = resolver.apply(key);
                if (result != null)
                    return result;
            }
            return bundle.getString(key);
        }
        catch (MissingResourceException mre) {
            // Frame 0 is this method, so frame 1 is the caller that asked for the missing key,
            // which the log line reports.
            String stackFrame = new Throwable().getStackTrace()[1].toString();

            if (stackFrame.indexOf("") > -1)
                stackFrame = stackFrame.substring(stackFrame.indexOf(""), stackFrame.length());

            // Without a logger the report goes to standard error instead.
            if (Log.logger != null) {
                Log.logger.log(Log.level, strings[10] + stackFrame + strings[3] + label + "");
            } else {
                System.err.println(strings[6] + stackFrame + strings[2] + label + "");
            }
        }
        catch (Exception e) {
            // Any other failure from a resolver or the bundle also ends in the '!label!' fallback.
            System.err.println(strings[1] + label + "");
        }
        // The miss is stored under the original label, not the normalised key, so the cache
        // resolver finds it later only for labels without spaces or accents. "Open" is found
        // again, but "Open File" is stored under that name and looked up as "OpenFile".
        cache.put(label, '!' + label + '!');
        return '!' + label + '!';
    }

    /**
     * Translates the message key and formats it with the arguments. Arguments beyond the
     * placeholders of the format are appended, each preceded by a space.
     *
     * @param message
     * @param arguments
     * @return String
     */
    public static String format (String message,
                              Object... arguments) {
        // The translation may be the '!message!' fallback, which is then formatted like any other
        // pattern.
        message = translate(message);
        if (CollectionUtil.isEmpty(arguments))
            return message;

        MessageFormat messageFormat = new MessageFormat(message.replace("", strings[7]));
        StringBuilder buffer = new StringBuilder(messageFormat.format(arguments));
        // getFormats has one entry per format element in the pattern, and arguments past that
        // count are appended after a space. With two elements and three arguments, the third is
        // added at the end.
        int formatLength = messageFormat.getFormats().length;
        for (int i = formatLength; i < arguments.length; i++)
            buffer.append(" " + arguments[i]);
        return buffer.toString();
    }

    /**
     * A message is blank only when the key is empty and the first argument is not a String.
     */
    public boolean isBlank() {
        if (!CollectionUtil.isEmpty(key))
            return false;
        if (hasObjectArgument())
            return false;
        return true;
    }

    /**
     * Only the first element is checked; later elements are ignored.
     */
    public boolean hasObjectArgument() {
        if (CollectionUtil.isEmpty(arguments))
            return false;
        if (!(arguments[0] instanceof String))
            return false;
        return true;
    }

    /**
     * Builds a new message from this key plus a suffix from the string table, keeping the same
     * arguments.
     */
    @NonNull
    public LocalizedMessage getDefault() {
        return concat(strings[12]);
    }

    @Nullable
    public static LocalizedMessage nullIfEmpty(@Nullable LocalizedMessage message) {
        // A non-empty message is never returned itself; the caller gets its getDefault form.
        if (CollectionUtil.isNullOrEmpty(message))
            return null;
        return message.getDefault();
    }

    private static int state;

    public static void setState(int i) {
        state = i;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns the char code of 'T' (84) when state is 0, and 0 for every other state.
     */
    public static int getStateCode() {
        switch (getState()) {
            case 0:
                return 'T';
            default:
                return 0;
        }
    }

    static {
        // Fills the 14-entry table in two phases. Chunks of the first text use key 25 and the part
        // == -1 branch. When that text is used up, the second text is read with key 87 through the
        // part == 0 branch. In both phases the next chunk's length is read from the character
        // after the current chunk.
        String[] decoded = new String[14];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        setState(0);
        nextChunk: while (true) {
            int key = 25;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                // each character is XORed with the key and a repeating 7-step pattern
                do {
                    int pattern;
                    switch (index % 7) {
                        case 0:
                            pattern = 69;
                            break;
                        case 1:
                            pattern = 118;
                            break;
                        case 2:
                            pattern = 99;
                            break;
                        case 3:
                            pattern = 96;
                            break;
                        case 4:
                            pattern = 10;
                            break;
                        case 5:
                            pattern = 101;
                            break;
                        default:
                            pattern = 29;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ pattern));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                if (part == 0) {
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                    } else {
                        break nextChunk;
                    }
                } else {
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue nextChunk;
                    }
                    // Switches to the second text, which is read from the start with an initial
                    // chunk length of 8.
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\b';
                    offset = -1;
                }
                key = 87;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                part = 0;
            }
        }
        // The fields below depend on the table, so they are set only after decoding.
        strings = decoded;
        bundleName = strings[4];
        tag = strings[13];
        locale = Locale.getDefault();
        // The cache must exist before cache::get is evaluated, because the method reference binds
        // the map object held at that moment.
        cache = new HashMap<>();
        bundle = ResourceBundle.getBundle(strings[0], locale);
        resolvers = new ArrayList(CollectionUtil.asList(new Function[]{cache::get}));
        // PlainMessage.EMPTY2 is built through the no-argument superclass constructor, which reads
        // none of the static state set here.
        EMPTY = PlainMessage.EMPTY2;
    }

    /** The empty message; declared after the static initialiser, which sets {@link #EMPTY}. */
    public static final LocalizedMessage DEFAULT = EMPTY;

    /** The message for an error that has no message of its own. */
    public static final LocalizedMessage GENERIC_ERROR = new LocalizedMessage("error.generic");

    /** @return the translation of the key formatted with the arguments, see {@link #format(String, Object...)} */
    public static String get(String key, Object... arguments) {
        return format(key, arguments);
    }

    /** @return the translation of the key */
    public static String getLocalString(String key) {
        return format(key);
    }
}
