/*
 * Loads images for ConvertRequest keys from files under a root directory. resolveFrom accepts only
 * a TypedSelector whose spec is the very settings object of the ImageWriter, then passes its
 * request on to load. load turns the request into a relative file name through the settings' media
 * store file namer and resolves it against the root. It then tries each format in
 * ImageFormat.LOC_IMAGE_TYPES in turn and returns the first source that FileKind.GENERIC reports
 * as present. If no format matches, it returns a failure whose message names the settings, the
 * request and the path.
 */
package app.core;

import annotations.NonNull;

import java.nio.file.Path;
import java.util.Objects;

import unnamed.CollectionUtil;
import unnamed.ConvertRequest;
import unnamed.Element2;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.TypedSelector;

@Deprecated
public class FileImageLoader implements Loader2<ConvertRequest> {
    @NonNull
    private final ImageWriter store;
    @NonNull
    private final Path root;

    public FileImageLoader(@NonNull ImageWriter writer, @NonNull Path rootDir) {
        // Both arguments are required, so a null fails at once with a NullPointerException that
        // carries a stored message.
        store = Objects.requireNonNull(writer, strings[5]);
        root = Objects.requireNonNull(rootDir, strings[4]);
    }

    @NonNull
    protected Element2 getIndex() {
        return store.getSettings();
    }

    public DataSource resolveFrom(@NonNull AbstractCache cache, @NonNull Selector<ConvertRequest> model, Object... args) {
        if (model instanceof TypedSelector) {
            final TypedSelector req = (TypedSelector) model;
            // This is a reference comparison, so an equal but distinct settings object is
            // rejected; selectors must carry the same instance that getSettings returns.
            if (req.getSpec() != getIndex())
                return Loader2.Results.failure(cache, strings[1]);
            return load(cache, req.getRequest(), args);
        }
        return Loader2.Results.failure(cache, strings[6]);
    }

    @Override
    public DataSource load(AbstractCache cache, ConvertRequest request, Object... args) {
        final Path path = resolvePath(request);
        if (path == null) {
            return Loader2.Results.failure(cache, strings[0] + request);
        }
        // The order of LOC_IMAGE_TYPES sets the precedence: when files exist in more than one
        // format, the format listed first wins.
        for (ImageFormat format : ImageFormat.LOC_IMAGE_TYPES) {
            DataSource source = FileKind.GENERIC.load(cache, format.resolve(path, false), args);
            if (source.isPresent())
                return source;
        }
        final String errorMessage = CollectionUtil.format(strings[2], new Object[]{
                getIndex().getName(), request, path
        });
        return Loader2.Results.failure(cache, errorMessage);
    }

    private Path resolvePath(ConvertRequest request) {
        // The namer's result is resolved against root. If the namer returns an absolute path,
        // Path.resolve returns that path unchanged and root is ignored.
        final String relative = getIndex().getMediaStore().getFileNamer().getFileName(request);
        return root.resolve(relative);
    }

    @Override
    public String toString() {
        // Describes the loader by its settings name and root directory, using a stored format
        // string.
        return String.format(strings[3], getIndex().getName(), getRoot());
    }

    @NonNull
    public Path getRoot() {
        return root;
    }

    /**
     * Holds the message and format texts used by the null checks, the failures and toString; the
     * static initializer below fills it once.
     */
    private static final String[] strings;

    static {
        String[] temp = new String[7];
        int tempPointer = 0;
        String string = "";
        int multiplier = string.length();
        char c = 39;
        int round = -1;
        int key = 20;
        int index = -1;
        while (true) {
            round += 1;
            char[] chars = string.substring(round, round + c).toCharArray();
            // each chunk is XOR-ed with the segment key and a mask cycling every 7 characters
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            temp[tempPointer++] = new String(chars).intern();
            if ( (round+=c)< multiplier){
                // the next chunk is prefixed by its length
                c = string.charAt(round);
                continue;
            }
            if (index == 0) {
                break;
            }
            // first segment finished, continue with the second one
            string = "";
            multiplier = string.length();
            c = '2';
            round = -1;
            key = 91;
            index = 0;
        }
        strings = temp;
    }
}
