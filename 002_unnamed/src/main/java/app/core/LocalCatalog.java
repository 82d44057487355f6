package app.core;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.apache.commons.io.input.BoundedInputStream;

import unnamed.ByteRange;
import unnamed.CollectionUtil;
import unnamed.ConvertRequest;
import unnamed.CopyTask;
import unnamed.ImageLayer;
import unnamed.LocatorVersion;
import unnamed.MediaStore;
import unnamed.ModelLoader;
import unnamed.ResourceException;

public class LocalCatalog implements ModelLoader<ConvertRequest> {
    @NonNull
    protected final Path root;
    @NonNull
    protected MediaStore store;
    protected final boolean valid;
    protected final Map<ConvertRequest, ImageLayer> entries;
    @Nullable2
    protected CopyTask index;

    @Override
    public boolean handlesNull() {
        return false;
    }

    @Override
    public Class<ConvertRequest> getModelClass() {
        return ConvertRequest.class;
    }

    public ImageLayer getEntry(ConvertRequest req) {
        return entries.get(req);
    }

    @Nullable2
    public CopyTask getIndex() {
        return index;
    }

    private LocalCatalog(@NonNull Path root, @Nullable2 MediaStore store) {
        if (!CopyTask.PRIMARY.accepts(root) && !CopyTask.SECONDARY.accepts(root))
            throw new IllegalArgumentException(strings[1] + root);
        this.root = root;
        this.entries = new HashMap<>();
        this.store = store;
        this.valid = CopyTask.PRIMARY.accepts(this.root);
    }

    private LocalCatalog(@NonNull Path root) {
        this(root, null);
    }

    @NonNull
    public static LocalCatalog open(@NonNull Path root, @Nullable2 MediaStore store) {
        final LocalCatalog reader = new LocalCatalog(root, store);
        if (!reader.reload()) {
            reader.entries.clear();
        }
        return reader;
    }

    @NonNull
    protected boolean reload() {
        this.entries.clear();
        this.index = new CopyTask(root, null, store, false, LocatorVersion.LOCATOR_V1);
        if (!this.index.load()) {
            return false;
        }
        this.index.getTree().forEach(t -> {
            if (t.getNode() instanceof ImageLayer) {
                ImageLayer entry = (ImageLayer) t.getNode();
                if (!entry.isEmpty())
                    entries.put(entry.getData(), entry);
            }
        });
        if (store == null)
            this.store = this.index.getStore();
        return true;
    }

    @Override
    public String toString() {
        return strings[3] + root;
    }

    public String getTitle() {
        return getIndex().getName();
    }

    public boolean hasEntries() {
        return !CollectionUtil.isEmpty(entries);
    }

    public Stream<ConvertRequest> keys() {
        return entries.keySet().stream();
    }

    public Path getAuxPath() {
        return root.getParent().getParent().resolve(strings[4]);
    }

    public boolean isValid() {
        return valid;
    }

    @Nullable2
    public Path getParentDir() {
        if (root == null)
            return null;
        return root.getParent();
    }

    @Override
    public String describe(@NonNull ConvertRequest model) {
        return strings[0] + model + strings[2] + getParentDir();
    }

    @Override
    public boolean exists(ConvertRequest model) {
        final ImageLayer entry = entries.get(model);
        if (entry != null) {
            return true;
        }
        return false;
    }

    @Override
    public CompletableFuture<InputStream> openStream(ConvertRequest model) throws ResourceException {
        final ImageLayer entry = entries.get(model);
        if (entry == null) {
            throw new ResourceException(strings[5], this, model);
        }
        final ByteRange range = entry.getRange();
        final File file = root.toFile();
        try {
            final InputStream stream = openStream(model, range, file);
            return CompletableFuture.completedFuture(stream);
        } catch (ExecutionException | IOException ex) {
            return CompletableFuture.failedFuture(ex);
        }
    }

    private InputStream openStream(ConvertRequest model, ByteRange range, File file) throws ResourceException, ExecutionException, IOException {
        final FileInputStream stdis = new FileInputStream(file);
        final long skipped = stdis.skip(range.getOffset());
        if (skipped != range.getOffset()) {
            stdis.close();
            throw new IOException(String.format(strings[6],
                    range.getOffset(), skipped, file));
        }
        final InputStream limitIS = new BoundedInputStream(stdis, skipped);
        return limitIS;
    }

    private static final String[] strings;

    static {
        String[] temp = new String[7];
        int tempPointer = 0;
        String string = "";
        int multiplier = string.length();
        char c = '\u0004';
        int round = -1;
        int key = 58;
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
                        mask = 25;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 125;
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
            c = '\f';
            round = -1;
            key = 1;
            index = 0;
        }
        strings = temp;
    }
}
