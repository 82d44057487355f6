/*
 * Keeps one page's data in memory, either as a live PageData object or as a deflate-compressed
 * serialized copy, and can also copy the page's file into shared output streams with a manifest
 * line per page. loadPageData hands the live object to the caller and clears it; failing that it
 * inflates the compressed copy, and failing that it builds an empty page. A busy flag in an
 * AtomicBoolean is taken through acquire or tryAcquire, each returning a ScopedFlagGuard.
 * storePageWithListener walks the child tree and appends every page to a combined cache file.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

public class FilePageCache extends FrameSequence {
    /**
     * Filled once by the static block below; entries are read only by index.
     */
    private static final String[] STRINGS;
    private static final int MAX_RETRIES = 7;

    static {
        // Decodes the string table: length-prefixed segments, each XOR-masked with a per-chunk key
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u001b';
        int offset = -1;
        int key = 60;
        boolean lastChunk = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The XOR applied to each char is the chunk key combined with one of seven masks,
                // picked by the char's position modulo 7.
                switch (pos % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // Each segment's length is read from the char just after it; the second pass uses its
            // own key and starting length, and ends the loop.
            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }
            if (lastChunk) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\r';
            offset = -1;
            key = 112;
            lastChunk = true;
        }
        STRINGS = decoded;
    }

    public FilePageCache(@NonNull SessionHolder origin) {
        this(null, origin);
    }

    protected FilePageCache(@Nullable2 BoundingBox2 box, @NonNull SessionHolder origin) {
        super(box, origin);
    }

    public static FilePageCache createDefault(){
        return new FilePageCache(null);
    }

    /**
     * Set while a ScopedFlagGuard from acquire or tryAcquire is outstanding.
     */
    AtomicBoolean busy2 = new AtomicBoolean();
    private Path cacheDir;

    /**
     * cacheDir must be set through setCacheDir first, otherwise resolve fails on null.
     */
    public File getPageFile() {
        return cacheDir.resolve(getName() + DataType.PROP.getExtension()).toFile();
    }

    private int updateCount = 0;

    public int getUpdateCount() {
        return updateCount;
    }

    private double lastUpdateTime = System.currentTimeMillis();
    private PageData pageData;
    private byte[] compressedPageData;

    public double getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Ownership of a live PageData passes to the caller, because the field is cleared. The
     * compressed copy is kept, so later calls inflate it again and get a new object each time.
     */
    public synchronized PageData loadPageData() {
        PageData local = pageData;
        pageData = null;
        if (local != null) return local;
        if (compressedPageData != null) {
            try {
                ObjectInputStream input = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(compressedPageData)));
                Object o = input.readObject();
                // Anything else read from the stream falls through to an empty page, as a read
                // error does.
                if (o instanceof PageData) {
                    return (PageData) o;
                }
            } catch (ClassNotFoundException | IOException e) {
                Log.Logs.error(STRINGS[0]);
                Log.Logs.error(Log.stackTraceOf(e));
            }
        }
        // Capacity is the cube of the chunk's maximum point count, for example 16 gives 4096.
        int size = getMaxPointCountInChunk();
        return new PageData(size * size * size);
    }

    @Override
    public String toString() {
        return STRINGS[3] + getName();
    }

    public ScopedFlagGuard acquire() throws InterruptedException {
        String SPACE = Sample.get();
        // Without a current value the first attempt waits one tick
        boolean attempt = SPACE != null;
        // Spins with a 1 ms sleep until the flag changes from false to true; it never gives up.
        while (true) {
            if (attempt && busy2.compareAndSet(false, true)) {
                return new ScopedFlagGuard(this);
            }
            Thread.sleep(1);
            attempt = true;
        }
    }

    public ScopedFlagGuard tryAcquire() throws LockBusyException {
        // A single compare-and-set: no waiting, and failure is signalled by the exception.
        if (busy2.compareAndSet(false, true)) {
            return new ScopedFlagGuard(this);
        }
        throw new LockBusyException();
    }

    public SessionHolder getOrCreatePage(byte plane) {
        SessionHolder wrap;
        // Check and replace happen under the wrapped object's lock, so two callers cannot both
        // install a session for the same plane.
        synchronized (getWrapped().lock) {
            if (!(getWrapped().getSession(plane).getSequence() instanceof FilePageCache)) {
                wrap = getSource().createSession(getWrapped().getKey(plane));
                getWrapped().setSession(wrap, plane);
            }
            wrap = getWrapped().getSession(plane);
        }
        return wrap;
    }

    /**
     * Adds to the inherited frame and totalSize counters; synchronized so concurrent additions are
     * not lost.
     */
    public synchronized void addStats(int frame, int size) {
        this.frame += frame;
        this.totalSize += size;
    }

    public long copyCachedPage(StringBuilder manifest, OutputStream out, long pos, String ext, String storeType, StatusObservable obs) {
        Sample.get();
        File cache = getPageFile();
        // Read before the exists check; File.length gives 0 for a missing file, so a missing page
        // returns 0 and writes no manifest line.
        int length = (int) cache.length();
        if (cache.exists()) {
            try (FileInputStream is = new FileInputStream(cache)) {
                long start = System.currentTimeMillis();
                IOUtils.copy(is, out);
                long duration = System.currentTimeMillis() - start;
                obs.addBytes(duration, length);
                // The manifest line is "name position length", with the position supplied by the
                // caller.
                manifest.append(getName() + " " + pos + " " + length + "\n");
            } catch (FileNotFoundException fnf) {
                Log.Logs.debug(Log.stackTraceOf(fnf));
            } catch (IOException ioe) {
                Log.Logs.debug(Log.stackTraceOf(ioe));
            }
        }
        // Returns the file size even when the copy failed with an IOException.
        return length;
    }

    public static void storePage(FileOutputStream manifest, String baseDir, String ext, int width, int height, IndexLayout order, int frame, String name) {
        String cFile = DataNode2.buildPageLabel(frame, name, order, width, height, false);
        try {
            FileInputStream fis = new FileInputStream(baseDir + "" + name + ext);
            // available() on a fresh file stream serves as the page's byte count for the manifest.
            int offset = fis.available();
            new BufferedInputStream(fis);
            File dirFile = new File(baseDir + STRINGS[2]);
            if (!(dirFile.exists() && dirFile.isDirectory())) {
                File sessionDir = new File(baseDir + STRINGS[1]);
                sessionDir.mkdirs();
            }
            File cached = new File(baseDir + STRINGS[1] + cFile + ext);
            // Opened in append mode, so each page is added to the end of the combined file.
            FileOutputStream bos = new FileOutputStream(cached, true);
            if (!cached.exists()) cached.createNewFile();
            // The length before copying is this page's start offset; for example, with the file
            // already at 1000 bytes and a 200-byte page, the line reads "name 1000 200".
            long pos = cached.length();

            IOUtils.copy(fis, bos);
            bos.close();

            manifest.write((name + " " + pos + " " + offset + "\n").getBytes());
            manifest.flush();

        } catch (FileNotFoundException fnf) {
            Log.Logs.debug(Log.stackTraceOf(fnf));
        } catch (IOException ioe) {
            Log.Logs.debug(Log.stackTraceOf(ioe));
        }
    }

    public int storePageWithListener(FileOutputStream out, String logPath, String ext, int width, int height, IndexLayout order, int index) {
        storePage(out, logPath, ext, width, height, order, getFrame(), getName());
        Counter2 counter2 = new Counter2(index);
        // Children are cast to FilePageCache. Each child gets the counter plus one as its index
        // and returns the last index it used, so indexes run in pre-order. For example, from index
        // 0 with two leaf children the children get 1 and 2, and 2 is returned.
        forEachChild(child -> {
            counter2.increment();
            counter2.set(((FilePageCache) child).storePageWithListener(out, logPath, ext, width, height, order, counter2.get()));
        });
        return counter2.get();
    }

    public void setCacheDir(Path cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
        ++updateCount;
    }

    /**
     * Only the live object is replaced; an earlier compressed copy stays until compressPageData
     * runs again. The result is always 0.
     */
    public synchronized int setPageData(PageData data) throws IOException {
        lastUpdateTime = System.currentTimeMillis();
        ++updateCount;
        this.pageData = data;
        return 0;
    }

    /**
     * Serializes the live page through a deflater and then drops the object, so loadPageData must
     * inflate it from then on.
     */
    public synchronized int compressPageData() throws IOException {
        if (pageData == null) return 0;
        int origSize = pageData.getSize();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(new DeflaterOutputStream(baos));
        oos.writeObject(pageData);
        // Closing finishes the deflater stream; the byte array is complete only after this.
        oos.close();
        this.compressedPageData = baos.toByteArray();
        pageData = null;
        // Reports getSize() minus the compressed byte count, for example 4096 - 1000 = 3096; it is
        // negative when compression grows the data.
        return origSize - compressedPageData.length;
    }

    public static FilePageCache fromSession(@NonNull SessionHolder sessionHolder){
        // The cast fails with ClassCastException when the session's sequence is not a
        // FilePageCache.
        return (FilePageCache) sessionHolder.getSequence();
    }
}
