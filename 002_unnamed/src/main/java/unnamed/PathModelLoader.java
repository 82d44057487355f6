package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class PathModelLoader implements ModelLoader<Path> {

    private static final String[] messages;

    // Builds the message table from the encoded literal.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 11;
                        break;
                    case 1:
                        salt = 59;
                        break;
                    case 2:
                        salt = 79;
                        break;
                    case 3:
                        salt = 51;
                        break;
                    case 4:
                        salt = 94;
                        break;
                    case 5:
                        salt = 76;
                        break;
                    default:
                        salt = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (58 ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    @Override
    public boolean handlesNull() {
        return false;
    }

    @Override
    public Class<Path> getModelClass() {
        return Path.class;
    }

    @Override
    public boolean exists(@NonNull Path path) {
        return path.toFile().exists();
    }

    @Override
    public String describe(@NonNull Path path) {
        return new StringBuilder(messages[0]).append(path.toString()).toString();
    }

    @Override
    public CompletableFuture<InputStream> openStream(@NonNull Path path) throws ResourceException {
        if (!exists(path)) {
            throw new ResourceException(messages[1], this, path);
        }

        try {
            return CompletableFuture.completedFuture(Files.newInputStream(path));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
