/*
 * Keeps one page of data per octree cell in one of three forms: a live PageData, deflated
 * Java-serialized bytes in memory, or a file named by the node's key under a set directory. attach
 * stores a live page, compress turns it into bytes, and loadData2 hands back the live page or else
 * the decoded bytes, or a new empty page when neither is there. acquire and tryAcquire claim the
 * node through the inUse flag and return a ReentryGuard. appendCachedFile and storeRecursive copy
 * page files into shared outputs and write one "key offset length" index line per page.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import lombok.Getter;

import org.apache.commons.io.IOUtils;

/**
 *	Node whose data is held in memory, compressed in memory
 *	or kept in a file of its own.
 */
@Deprecated
public class DiskCachedNode extends DataNode2 {


    /**
     * Claim flag; only a compareAndSet from false to true in acquire or tryAcquire takes it, so
     * one holder at a time.
     */
    AtomicBoolean inUse = new AtomicBoolean();

	private Path directory;
	/**
	 * Live page; set by attach, and cleared by compress and by loadData2.
	 */
	private PageData cachedData;
	/**
	 * Deflated serialized page written by compress; loadData2 reads it without clearing it, so the
	 * same bytes can be loaded again.
	 */
	private byte[] serialized;
	
	private static final int BUFFER_SIZE = 7;


    /**
     * setDirectory must be called before this, since the directory is resolved with no null check.
     */
    public File getFile() {
        return directory.resolve(getKey() + DataType.PROP.getExtension()).toFile();
    }

    @Getter
    private int accessCount = 0;
	@Getter
    private double lastAccessTime = System.currentTimeMillis();
	
	/**
	 * The live page is handed over and dropped from the node, so a second call falls through to
	 * the compressed bytes. An object that is not a PageData, or a read error, also ends in a
	 * fresh page: with a tile size of 16 it holds 16*16*16 = 4096 entries.
	 */
	public synchronized PageData loadData2() {
		PageData load = cachedData;
		cachedData = null;
		
		if(load != null)
			return load;
		
		if(serialized != null) {
			try {
				InputStream source = new ByteArrayInputStream(serialized);
				InflaterInputStream decompresser = new InflaterInputStream(source);
				ObjectInputStream deserializer = new ObjectInputStream(decompresser);
				
				Object holy = deserializer.readObject();
				
				if(holy instanceof PageData) {
					return (PageData) holy;
				}
			} catch(ClassNotFoundException | IOException x) {
				Log.Logs.error(strings[3]);
				Log.Logs.error(Log.stackTrace(x));
			}
		}
		
		int ts = getTileSize();
		return new PageData(ts * ts * ts);
	}
	
	@Override
	public String toString() {
		return strings[4] + getKey();
	}

	public DiskCachedNode(BoundingBox2 root) {
		super(root);
	}
	
	public static Function<BoundingBox2, DataNode2> factory2() {
		return box -> new DiskCachedNode(box);
	}

    /**
     * Sleeps 1 ms between attempts until the flag is taken. When ReentryGuard.isInactive() is
     * false, the first pass skips the attempt, so the thread always sleeps once before trying.
     */
    public ReentryGuard acquire() throws InterruptedException {
        boolean tryFirst = ReentryGuard.isInactive();

        while (true) {
            if (tryFirst && inUse.compareAndSet(false, true)) {
                return new ReentryGuard(this);
            }
            tryFirst = true;
            Thread.sleep(1L);
        }
    }

    /**
     * One attempt only; a node already in use throws StreamException instead of waiting.
     */
    public ReentryGuard tryAcquire() throws StreamException {
        if (inUse.compareAndSet(false, true)) {
            return new ReentryGuard(this);
        }
        throw new StreamException();
    }


    /**
     * Locking the children keeps two threads from both making the same child. A child is only made
     * when the host is a Palette2, so otherwise a missing child comes back as null.
     */
    public DiskCachedNode getOrCreateChild(byte b) {
		synchronized(getChildren()) {
			if(!(getChild(b) instanceof DiskCachedNode)) {
				if(getHost() instanceof Palette2) {
					this.setChild(b, (DiskCachedNode) ((Palette2) getHost()).nodeFor(this.childBounds(b)));
				}
			}
			
			return (DiskCachedNode) getChild(b);
		}
	}
	/**
	 * Adds deltas to the inherited level index and total weight; synchronized so concurrent
	 * updates are not lost.
	 */
	public synchronized void addStats(int dlvl, int dwgt) {
		levelIndex += dlvl;
		totalWeight += (long) dwgt;
	}
	
	/**
	 * The length is read before the existence check; File.length() gives 0 for a missing file, so
	 * a missing file returns 0 and writes no index line. The index line records the offset passed
	 * in, so the caller must advance it by the returned length.
	 */
	public long appendCachedFile(StringBuilder keyLine, OutputStream output, long offset, String vOs, String suffix, StatusObservable status) {
		int flen = 0;

		File file = getFile();

		flen = (int) file.length();

		if(file.exists()) {
			try (InputStream input = new FileInputStream(file)) {
				long start = System.currentTimeMillis();
				IOUtils.copy(input, output);
				status.addBytes((System.currentTimeMillis() - start), flen);

				keyLine.append(getKey() + " " + offset + " " + flen + "\n");
			} catch (FileNotFoundException fnf) {
				Log.Logs.debug(Log.stackTrace(fnf));
			} catch (IOException iox) {
				Log.Logs.debug(Log.stackTrace(iox));
			}
		}

		return flen;
	}

		public void setDirectory(Path directory){
		this.directory = directory;
	}

	public void touch() {
		lastAccessTime = System.currentTimeMillis();
		this.accessCount++;
	}

	/**
	 * Replaces any live page and counts an access; the result is always 0.
	 */
	public synchronized int attach(PageData d) throws IOException {
		this.touch();
		this.cachedData = d;
		return 0;
	}
	
	/**
	 * Closing the object stream finishes the deflater before the bytes are taken. The result is
	 * the size saved: a 4096-byte page deflating to 1000 bytes gives 3096, and it can be negative.
	 * With no live page it returns 0.
	 */
	public synchronized int compress() throws IOException {
		if(cachedData == null) {
			return (0);
		}
		
		int size = cachedData.getByteSize();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream pipe = new DeflaterOutputStream(baos);
		ObjectOutputStream oos = new ObjectOutputStream(pipe);
		oos.writeObject(cachedData);
		oos.close();
		
		serialized = baos.toByteArray();
		
		cachedData = null;
		
		return (size - serialized.length);
	}

	/**
	 * Appends the file origin+ordinal+vOs to a page file named by buildPageLabel under origin,
	 * creating the directory if needed. The index line is "ordinal offset length": the offset is
	 * the page file's length before the append, and the length is the stream's available() count.
	 */
	public static void storeEntry(FileOutputStream indexOut, final String origin, final String vOs, int x, int y, IndexLayout layout, int IO_VT, String ordinal) {
		String filenameStripped = buildPageLabel(IO_VT, ordinal, layout, x, y, false);

		try {
			String ordinalFull = origin + "" + ordinal + vOs;
			InputStream orig = new FileInputStream(ordinalFull);
			int origlen = orig.available();
			InputStream in = new BufferedInputStream(orig);
			
			File dir = new File(origin + strings[1]);
			if(! dir.exists() || !dir.isDirectory()) {
				File mkdirs = new File(origin + strings[0]);
				mkdirs.mkdirs();
			}

			String filename = origin + strings[0] + filenameStripped + vOs;
			File outf = new File(filename);
			OutputStream out = new FileOutputStream(outf, true);
			if(!outf.exists()) {
				outf.createNewFile();
			}

			// Taken before the copy, so it is where this entry starts inside the page file.
			long cat = outf.length();
			IOUtils.copy(in, out);
			out.close();
			in.close();

			indexOut.write((ordinal + " " + cat + " " + origlen + "\n").getBytes());
			indexOut.flush();
		} catch (FileNotFoundException fnf) {
			Log.Logs.debug(Log.stackTrace(fnf));
		} catch (IOException iox) {
			Log.Logs.debug(Log.stackTrace(iox));
		}
	}

	/**
	 * Pre-order walk: this node's entry comes first, then each present child in octant order.
	 * IO_VT goes up by one per child visited and is passed through the returns; a root with two
	 * leaf children, starting at 0, returns 2. storeEntry gets the depth, not this counter.
	 */
	public int storeRecursive(FileOutputStream indexOut, final String origin, final String vOs, int x, int y, IndexLayout layout, int IO_VT) {
		storeEntry(indexOut, origin, vOs, x, y, layout, this.getDepth(), getName());
		
		for(int ci = 0; ci < 8; ci++) {
			DiskCachedNode child = (DiskCachedNode) this.getChild(ci);
			
			if(child != null) {
				IO_VT += 1;
				System.out.println(strings[2] + IO_VT);
				IO_VT = child.storeRecursive(indexOut, origin, vOs, x, y, layout, IO_VT);
			}
		}
		
		return IO_VT;
	}

    /**
     * Counts the octant slots that hold a child.
     */
    public int countChildren() {
        int count = 0;
        for (BaseNode2 bfn2 : getChildren()) {
            if (bfn2 != null) {
                count++;
            }
        }

        return count;
    }

	/**
	 * Five texts used by the log messages, toString and the directory paths in storeEntry.
	 */
	private static final String[] strings;

	// Strings come from two XOR-masked sources; after each chunk follows the length of the next one
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunk = 13;
		int key = 27;
		int pos = -1;
		boolean lastSource = false;
		while(true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 108;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((pos += chunk) < length) {
				chunk = encoded.charAt(pos);
				continue;
			}
			if(lastSource) {
				break;
			}
			lastSource = true;
			encoded = "";
			length = encoded.length();
			chunk = 27;
			key = 108;
			pos = -1;
		}
		strings = decoded;
	}

}
