package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class ImageFileLoader implements ModelLoader<ConvertRequest> {

    private final ModelLoader<ConvertRequest> loader;
    private final @NonNull MediaStore dataSource;
    private static final String[] messages;

    // Builds the message table from the encoded literals.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 57;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 101;
                        break;
                    case 1:
                        salt = 54;
                        break;
                    case 2:
                        salt = 33;
                        break;
                    case 3:
                        salt = 77;
                        break;
                    case 4:
                        salt = 21;
                        break;
                    case 5:
                        salt = 39;
                        break;
                    default:
                        salt = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '3';
            position = -1;
            key = 114;
            secondPart = true;
        }
        messages = decoded;
    }

    @Override
    public boolean handlesNull() {
        return false;
    }

    @Override
    public Class<ConvertRequest> getModelClass() {
        return ConvertRequest.class;
    }

    public ImageFileLoader(@NonNull MediaStore dataSource) {
        this.dataSource = Objects.requireNonNull(dataSource, messages[2]);
        Function<ConvertRequest, Path> function = this::resolvePath;
        this.loader = new PathModelLoader().mapModel(function, ConvertRequest.class);
    }

    private Path resolvePath(ConvertRequest request) {
        File file = findFile(dataSource, request);
        if (file == null) {
            return resolveDefaultPath(request);
        }

        return file.toPath();
    }

    protected @NonNull Element2 getDataSource() {
        return dataSource.getPage();
    }

    private @NonNull Path resolveDefaultPath(ConvertRequest request) {
        return buildPath(dataSource, request);
    }

    @Override
    public @NonNull String describe(@NonNull ConvertRequest request) {
        return new StringBuilder(messages[0]).append(request).append(messages[1]).append(loader.describe(request)).toString();
    }

    @Override
    public boolean exists(ConvertRequest request) {
        return findFile(dataSource, request) != null;
    }

    @Override
    public CompletableFuture<InputStream> openStream(ConvertRequest request) throws ResourceException {
        if (!exists(request)) {
            String s = CollectionUtil.format(messages[3], new Object[]{getDataSource().getName(), request, resolveDefaultPath(request)});
            throw new ResourceException(s, this, request);
        }

        return loader.openStream(request);
    }

    protected @NonNull InputStream openFileStream(ConvertRequest request) throws ResourceException, IOException {
        File file = findFile(dataSource, request);
        if (file == null) {
            String s = CollectionUtil.format(messages[4], new Object[]{getDataSource().getName(), request, resolveDefaultPath(request)});
            throw new ResourceException(s, this, request);
        }

        return Files.newInputStream(file.toPath());
    }

    protected static @Nullable File findFile(MediaStore store, ConvertRequest request) {
        Path path = buildPath(store, request);
        if (path == null) {
            return null;
        }

        return findImageFile(path, getImageTypes(request));
    }

    private static ImageFormat[] getImageTypes(ConvertRequest request) {
        switch (request.getColorMode()) {
            case COLOR:
                return ImageFormat.JPG_IMAGE_TYPES;
            case GRAY:
                return ImageFormat.JPG_IMAGE_TYPES;
            case DEPTH:
                return ImageFormat.PNG_IMAGE_TYPES;
            default:
                throw new IllegalArgumentException();
        }
    }

    private static File findImageFile(Path path, ImageFormat[] formats) {
        for (ImageFormat imageType : formats) {
            Path file = imageType.resolve(path, false);
            File file2 = file.toFile();
            if (file2.exists()) {
                return file2;
            }
        }
        return null;
    }

    protected static @Nullable Path findPath(@NonNull Element2 element, @NonNull ConvertRequest request) {
        if (!element.hasMediaStore()) {
            return null;
        }
        return buildPath(element.getMediaStore(), request);
    }

    protected static @NonNull Path buildPath(@NonNull MediaStore store, @NonNull ConvertRequest request) {
        String s = store.getFileNamer().getFileName(request);
        return store.getDirectory().resolve(s);
    }
}
