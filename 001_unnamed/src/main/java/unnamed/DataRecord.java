/*
 * Wraps a typed raw payload as given, plus a String built from it with the platform charset.
 * Writing is delegated to the block type.
 */
package unnamed;

import java.nio.ByteBuffer;

public class DataRecord {

	private final byte[] data;
	final BlockType type;
	private final int length;
	private String text;

	public BlockType getType() {
		return type;
	}

	public DataRecord(BlockType type, byte[] rawData, int size) {
		this.type = type;
		this.data = rawData;
		this.length = size;
		this.text = new String(rawData);

		// For ENVIRONMENT_PROPS the payload is also read as a string and printed to standard
		// output.
		if (getType() == BlockType.ENVIRONMENT_PROPS) {
			String properties = RecordReader.readString(ByteBuffer.wrap(rawData), false);
			System.out.println(properties);
		}
	}

	/**
	 * @return a reference to the underlying data array
	 */
	public byte[] getData() {
		return data;
	}

	public void writeTo(ByteBuffer target) {
		type.write(target, data);
	}
}
