/*
 * RawImageLayer adds TextureFormat image data to a SourcedFile; the inherited fields hold the
 * file, source and data range. Only an ImageRef is taken as a source, and the layer's file is then
 * set from that reference's path. writeData writes the image data before the inherited data, and
 * writeBody reads the image data before the inherited body, so both keep the same order.
 * getHeaderSize adds 7 to the inherited header size, the same count that writeImageData expects
 * imageData.write to return.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.graphics.CacheEvent;
import app.graphics.ImageRef;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public class RawImageLayer extends SourcedFile {

	// ================================================================================================================
	// FIELDS

	/** Image data */
	@Nullable2 TextureFormat imageData;

	// ================================================================================================================
	// GETTERS

	/** {@inheritDoc} */
	@Override
	protected @Nullable2 ImageRef getSource() { return (ImageRef) source; }


	/** {@inheritDoc} */
	@Override
	protected final boolean setSource(CacheEvent<?> source) {

		// Any source that is not an ImageRef, null included, returns false and leaves both source
		// and file unchanged.
		if(source instanceof ImageRef ref) {

			this.source = source;
			// The file is kept in step with the reference's path, so isProcessed turns false once
			// a reference with a non-empty path is set.
			file = ref.getPath().toFile();
			return true;
		}

		return false;
	}

	/** @return Image data */
	public @NonNull TextureFormat getImageData() { return imageData; }

	/** @return whether the layer's image is made by the program rather than taken from a file: it has no file of its own */
	public boolean isProcessed() { return file == null || file.getPath().isEmpty(); }

	/** {@inheritDoc} */
	@Override
	public @NonNull NodeType2 getType() { return NodeType2.RAW_IMAGE; }

	// ================================================================================================================
	// INIT

	public RawImageLayer() { super(FileUtils2.EMPTY_FILE, 0, 0); }


	public RawImageLayer(@NonNull TextureFormat imageData, @Nullable2 ImageRef ref, long dataStart,
		long dataEnd) {

		// The file has to be chosen here because super must run first: the ref's path if there is
		// a ref, otherwise EMPTY_FILE.
		super(ref != null ? ref.getPath().toFile() : FileUtils2.EMPTY_FILE, dataStart, dataEnd);
		// A null imageData throws NullPointerException here, before setSource runs.
		this.imageData = Objects.requireNonNull(imageData);

		// With a null ref setSource does nothing, so only the EMPTY_FILE passed to super applies.
		setSource(ref);
	}


	public RawImageLayer(@NonNull TextureFormat imageData, long dataStart, long dataEnd) {

		this(imageData, null, dataStart, dataEnd);
	}


	public RawImageLayer(@NonNull TextureFormat imageData) {

		this(imageData, 0, 0);
	}


	/**
	 * The copy gets a TextureFormat constructed from cpy's data, so it does not hold the same
	 * reference as cpy.
	 */
	public RawImageLayer(@NonNull RawImageLayer cpy) {

		super(cpy);
		this.imageData = new TextureFormat(cpy.imageData);
	}

	// ================================================================================================================
	// API

	/** {@inheritDoc} */
	@Override
	public RawImageLayer copy() { return new RawImageLayer(this); }

	// ================================================================================================================
	// OVERRIDDEN

	private static final String[] messages9;

	/** {@inheritDoc} */
	@Override
	public String toString() { return String.format(messages9[0],super.toString(),imageData); }

	// ================================================================================================================
	// IO

	/** {@inheritDoc} */
	@Override
	public boolean writeData(DataOutputStream out) throws IOException {

		try {

			// The inherited data is written only after the image data succeeds; on failure an
			// error is logged and false is returned, and nothing else is written.
			if(writeImageData(out)) return super.writeData(out);
			else {

				Log.Logs.error(messages9[1]);
				return false;
			}

		}
		catch(IOException e) { throw wrap(e); }
	}


	/** {@inheritDoc} */
	@Override
	public int getHeaderSize() { return super.getHeaderSize()+7; }

	// ================================================================================================================
	// IO - Body

	/** {@inheritDoc} */
	@Override
	public boolean writeBody(CountingDataInput in) throws IOException {

		// The image data is read before the inherited body, the same order in which writeData
		// writes them.
		readImageData(in);
		return super.writeBody(in);
	}

	// ================================================================================================================
	// IO - Helper

	protected boolean writeImageData(DataOutputStream out) throws IOException {

		// imageData.write returns a count, and the write counts as a success only when that count
		// is exactly 7.
		try { return imageData.write(out) == 7; }
		catch(IOException e) { throw wrap(e); }
	}


	protected boolean readImageData(CountingDataInput in) throws IOException {

		try {

			// Whatever read returns replaces the current imageData, so a null result clears it and
			// the method returns false.
			imageData = TextureFormat.read(in);
			return imageData != null;
		}

		catch(IOException e) { throw wrap(e); }
	}

	// ================================================================================================================
	// HELPER

	private static IOException wrap(IOException e) { return e; }


	static {
		String[] decryptedArr = new String[2];
		int index = 0;
		String e = "";
		int size = e.length();
		int chunk = 0xc;
		int pos = -1;
		while(true) {
			pos++;
			char[] arr = e.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				arr[j] = (char) (arr[j] ^ 0x72 ^ switch(j % 7) {
					case 0 -> '&';
					case 1 -> 'U';
					case 2 -> '#';
					case 3 -> ')';
					case 4 -> ' ';
					case 5 -> '\b';
					default -> 'f';
				});
				j++;
			} while(j < arr.length);
			decryptedArr[index++] = new String(arr).intern();
			pos += chunk;
			if(pos >= size) break;
			// the next chunk length is stored in front of the chunk
			chunk = e.charAt(pos);
		}
		// messages9 is assigned once at class load; toString uses entry 0 and writeData's error
		// log uses entry 1.
		messages9 = decryptedArr;
	}
}
