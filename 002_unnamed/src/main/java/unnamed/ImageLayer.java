/*
 * An UndefinedFileSegment of RAW_IMAGE kind that carries a ConvertRequest along with its image
 * source. An ImageMeta source also sets the backing file from its path. When writing, the request
 * goes ahead of the superclass data, and the header grows by the seven bytes that writeData2
 * requires the request to produce. Reading follows the same order.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.core.Config;
import core.ImageMeta;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public class ImageLayer extends UndefinedFileSegment {
	@NonNull ConvertRequest data;
	
	/**
	 * Leaves data unset and uses NO_FILE as the backing file.
	 */
	public ImageLayer() {
		super(FileUtils2.NO_FILE, 0, 0);
	}
	
	public ImageLayer(@Nullable2 ConvertRequest data) {
		this(data, 0, 0);
	}
	
	public ImageLayer(@Nullable2 ConvertRequest data, long start, long end) {
		this(data, null, start, end);
	}
	
	public ImageLayer(@Nullable2 ConvertRequest data,
						@NonNull ImageMeta source,
						long start, long end) {
		// A null source falls back to NO_FILE. setSource then returns false, because null is not
		// an ImageMeta.
		super(source != null ? source.getPath().toFile() : FileUtils2.NO_FILE,
				start, end);
		// Throws NullPointerException on a null request, whatever the annotation says.
		this.data = Objects.requireNonNull(data);
		setSource(source);
	}
	
	public ImageLayer(@Nullable2 ImageLayer src) {
		super(src);
		// Builds a new ConvertRequest from the source's request instead of sharing the reference.
		data = new ConvertRequest(src.data);
	}
	
	@Override
	public ImageLayer copy() {
		return new ImageLayer(this);
	}
	
	@Override
	@NonNull
	protected ImageMeta getSource() {
		return (ImageMeta) source;
	}
	
	@Override
	protected final boolean setSource(Config<?> source) {
		// Only ImageMeta is accepted. Any other Config returns false and leaves both source and
		// file unchanged.
		if (source instanceof ImageMeta) {
			this.source = source;
			file = ((ImageMeta) source).getPath().toFile();
			return true;
		}
		
		return false;
	}
	
	@Nullable2
	public ConvertRequest getData() { return data; }
	
	@Override
	@Nullable2
	public LocatorType getKind() {
		return LocatorType.RAW_IMAGE;
	}
	
	@Override
	public String toString() {
		return String.format(messages[0],
				super.toString(), data
		);
	}
	
	/**Writes image segment data to the stream.
	 */
	@Override
	public boolean writeData(DataOutputStream os)
	throws IOException {
		// The request must be written first. If that fails, messages[1] is logged and the
		// superclass data is not written.
		if (!writeData2(os)) {
			Log.logger.error(messages[1]);
			return false;
		}
		
		return super.writeData(os);
	}
	
	@Override
	public int getHeaderSize() {
		// The extra seven bytes match the exact count that writeData2 checks for.
		return super.getHeaderSize() + 7;
	}
	
	/**
	 * Reads the request before the superclass data, in the same order writeData uses.
	 */
	@Override
	public boolean readData(CountingDataInputStream is)
	throws IOException {			readData2(is);
		
		return super.readData(is);
	}
	
	protected boolean writeData2(DataOutputStream os)
	throws IOException {		final int wrote = data.write(os);
			
				// Any byte count other than exactly seven counts as failure.
				if (wrote != 7) {
					return false;
				}
		
		return true;
	}
	
	protected boolean readData2(CountingDataInputStream is)
	throws IOException {		data = ConvertRequest.read(is);
		
				if (data == null) {
					return false;
				}
		
		return true;
	}
	
	/**
	 * Filled by the static block when the class loads. toString uses entry 0 as a format with two
	 * arguments, and writeData logs entry 1.
	 */
	private static final String[] messages;
	
	static {
		// Decodes the message table.
		String[] list = new String[2];
		int count = 0;
		String chars = "";
		int length = "".length();
		char seed = '\f';
		int currentChar = -1;
		
		while (true) {
			++currentChar;
			char[] segment = chars.substring(currentChar, currentChar + seed).toCharArray();
			int offset = 0;
			
			do {
				int key;
				switch (offset % 7) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 12;
					break;
				case 4:
					key = 100;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 28;
				}
				
				segment[offset] = (char) (segment[offset] ^ (37 ^ key));
				++offset;
			} while (offset < segment.length);
			
			list[count++] = (new String(segment)).intern();
			
			if ((currentChar += seed) >= length) {
				break;
			}
			
			seed = chars.charAt(currentChar);
		}
		
		messages = list;
	}
}
