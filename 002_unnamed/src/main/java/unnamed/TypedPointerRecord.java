/*
 * Holds a file node that points to another block by slot number and carries a pointer type. It can
 * be built from its parts, copied, or filled in from another node's start offset. readData and
 * writeData handle the node's own fields after the superclass fields, in the same order: slot
 * first, then type. getKind always reports POINTER, whatever pointerType holds.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TypedPointerRecord extends AbstractFileNode {
	protected LocatorType pointerType;
	protected int slot;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[2];
		// Fills both entries used by toString: the separator placed before the type and the one
		// placed before the slot.
		decodeStrings(decoded, 0, "", '\t', 13);
		STRINGS = decoded;
	}

	public TypedPointerRecord(LocatorType pointerType, int slot) {
		// Defaults chain down to this constructor. A no-argument record has type UNDEFINED, slot
		// -1, and start and end of 0.
		this(pointerType, slot, 0L, 0L);
	}

	public TypedPointerRecord() {
		this(LocatorType.UNDEFINED);
	}

	public TypedPointerRecord(LocatorType pointerType) {
		this(pointerType, -1);
	}

	public TypedPointerRecord(LocatorType pointerType, int slot, long start, long end) {
		super(start, end);
		this.pointerType = pointerType;
		this.slot = slot;
	}

	public TypedPointerRecord(@NonNull TypedPointerRecord other) {
		// The superclass copies the node fields, and this constructor copies the type and slot, so
		// copy() gives an independent record with the same values.
		super(other);
		this.pointerType = other.pointerType;
		this.slot = other.slot;
	}

	@Override
	public TypedPointerRecord copy() {
		return new TypedPointerRecord(this);
	}

	@Override
    @NonNull
	public LocatorType getKind() {
		return LocatorType.POINTER;
	}

	public LocatorType getPointerType() {
		return pointerType;
	}

	public int getSlot() {
		return Integer.valueOf(this.slot);
	}

	public void setSlot(int newSlot) {
		this.slot = newSlot;
	}

	public boolean copyFrom(@Nullable2 AbstractFileNode node) {
		if (node == null) {
			return false;
		}

		// The long start offset is cast to int, so any bits above 32 are dropped. A null node
		// leaves the slot as it was and returns false.
		this.slot = (int) node.getStart();
		return true;
	}

	public boolean copyFromHolder(@Nullable2 MediaTree holder) {
		if (holder == null) {
			return false;
		}

		return copyFrom(holder.getNode());
	}

	@Override
	public boolean readData(CountingDataInputStream stream) throws IOException {
		// If the superclass read fails, the method returns false without consuming the slot or
		// type.
		if (!super.readData(stream)) {
			return false;
		}

		// Must match writeData: the int slot first, then the chunk type.
		this.slot = stream.readInt();
		this.pointerType = BlockFile.readChunkType((DataInputStream) stream);
		return true;
	}

	@Override
	public boolean writeData(DataOutputStream dos) throws IOException {
		// If the superclass write fails, nothing of this record's own fields is written.
		if (!super.writeData(dos)) {
			return false;
		}

		dos.writeInt(this.slot);
		BlockFile.writeChunkType(dos, this.pointerType);
		return true;
	}

	@Override
	public String toString() {
		return super.toString()
				+ STRINGS[0] + this.pointerType
				+ STRINGS[1]
				+ this.slot;
	}

	// Reads length-prefixed segments; the first segment's length is passed in
	private static int decodeStrings(String[] target, int index, String data, int length, int key) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int position = 0;
			do {
				// Decodes in place: each char is XORed with key ^ mask(position % 7). The return
				// value is the next free index in the target array.
				chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
				position++;
			} while (position < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 111;
			case 1:
				return 27;
			case 2:
				return 55;
			case 3:
				return 38;
			case 4:
				return 64;
			case 5:
				return 18;
			default:
				return 20;
		}
	}
}
