package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import annotations.NonNull;
import unnamed.FileExtension;

public abstract class DataSource extends Config<StreamSource> {
    protected DataSource(@NonNull AbstractCache cache) { super(StreamSource.class, cache); }
    public abstract String getDescription();
    public abstract FileExtension metadata();
    /** Where the data is kept. */
    public abstract Bound getType();
    @Override public DataSource attach(ClCounter<? super StreamSource> dlc) { return (DataSource)super.attach(dlc); }
    /** The locator the source was made for: the loader and the key it loads. */
    public abstract DockUi<? extends Object> getLocator();
    /** The source is requested by its locator. */
    @Override public DockUi<? extends Object> getKey() { return getLocator(); }
    /** Makes what reads the source's data; it is the source's data once loaded. */
    protected abstract Descriptor newDescriptor() throws IOException;
    @Override protected StreamSource load() throws IOException { return newDescriptor(); }
    /** True if the source's data exists; with testRun it is looked up again. */
    public abstract boolean checkExists(boolean testRun);
    /** The length of the data in bytes, -1 when it is not known; with testRun it is looked up again. */
    public abstract long getLength(boolean testRun);
    /** The size of the data in bytes: its length as last known. */
    public long getSize() { return getLength(false); }
    /** True if the source's data exists, as last looked up. */
    public boolean isPresent() { return checkExists(false); }
    public static <K> InputStream openStream(ResourceLoader<K> rl, K key) throws IOException {
        DockUi<K> request = new DockUi<>(rl, key);
        return rl.lookup(AbstractCache.imageCache, request.getTarget()).fetchBlocking().openStream();
    }
    public static boolean isProjectDirectory() {
        Function<Path, Path> pathNormalizer = Path::normalize;
        Function<Path, Path> normalizeAbsoluteFile2First = Path::toAbsolutePath;
        Function<Path, Path> abspathComposition = normalizeAbsoluteFile2First.andThen(pathNormalizer);
        Function<Path, Path> dropdirComposition = abspathComposition.andThen(Path::getFileName);
        BooleanSupplier isDirname = () -> dropdirComposition.apply(Paths.get("."))
                .toString()
                .equals(projectDirName);
        return isDirname.getAsBoolean();
    }
    private static final String projectDirName;

    // Decodes the obfuscated directory name
    static {
        char[] chars = "".toCharArray();
        int seed = 48;
        int index = 0;
        boolean checkLength = chars.length > 1;
        while (true) {
            if (checkLength && chars.length <= index) {
                break;
            }
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
            checkLength = true;
        }
        projectDirName = new String(chars).intern();
    }
}
