package unnamed;

import geometry.Matrix4dExt;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class for a field within streams that can be converted/stored
 * from and to a DataInputStream and a DataOutputStream
 *
 */
public abstract class StreamField {
	/** Version of encoding. */
	static final int ENCODING_VERSION=2;
		
	/** Current kind of field (for type checking, has to be set
	 * by derived classes)
	 */
	protected FieldKind kind = FieldKind.UNDEFINED;
	
	public FieldKind getKind() {
		return this.kind;
	}

	
	/**
	 * Size of data field
	 */
	protected int size = 0;
	

	/**
	 * Name of stream field
	 */
	protected String name;
	
	/** Encoded string constants, decoded once when the class is loaded. */
	private static final String[] STRINGS;
	
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '5';
		int position = -1;
		int key = 1;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 82; break;
				case 1: mask = 94; break;
				case 2: mask = 123; break;
				case 3: mask = 59; break;
				case 4: mask = 16; break;
				case 5: mask = 80; break;
				default: mask = 3; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// continue with the second block of encoded strings
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\b';
			position = -1;
			key = 80;
			secondPart = true;
		}
		STRINGS = decoded;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public String getName()
	{
		if(name!=null) return name; else return STRINGS[6];
	}
	
	protected StreamField()
	{
		name = STRINGS[4];
	}
	
	/** Create from input stream */
	public StreamField(DataInputStream in) throws IOException
	{
		name=STRINGS[6];
		
		read(in);
	}
	
	/** Write field to output stream and return size. */
	abstract public int write(DataOutputStream o) throws IOException;
	/** Read data field from input stream. */
	abstract protected void read(DataInputStream in) throws IOException;
	
	
	// -------------------- static helpers to read/write --------------------
	/* Char strings are the old format. Use:
	 * Reading old files: readCharString
	 * Reading newer files: readUtfString
	 * Writing old format: writeCharString
	 * Writing newer format: writeUtfString
	 */
	
	/** Read length-prefixed char string (deprecated, use UTF strings for newer versions) */
	@Deprecated
	public static String readCharString(DataInputStream in) throws IOException
	{
		int l=in.read();
		
		// define a char array
		char[] s=new char[l];
		for(int i=0; i<l; i++)
			s[i]=in.readChar();
		
		return new String(s);
	}

	/** Read a string in Java's modified UTF-8 format.
	 * @throws IOException */
	public static String readUtfString(DataInputStream in) throws IOException
	{
		return in.readUTF();
	}
	
	
	/** Write length-prefixed char string (for backward compatibility, or converting old files)
	* @deprecated use writeUtfString instead */
	@Deprecated
	static public int writeCharString(DataOutputStream out, String s) throws IOException
	{
		int len = s.length();
		if (len>255) {
			len = 255; s = s.substring(0, len);
			Log.logger.error(STRINGS[3]+s);
		}
		
		out.write(len);
		out.writeChars(s);
		
		return (1+len *2);
	}
	
	
	/** Write standard Java UTF string, preceded by an int length field if specified.
	* @param out The DataOutputStream to write to
	* @param s The String to write
	* @param lenField Whether an int length field should be written or not
	* @return The size of the written UTF string, without the int length field
	* @throws IOException IOException
	*/
	public static int writeUtfString(DataOutputStream out, String s, boolean lenField) throws IOException {
		// encode into memory first to know the length
		ByteArrayOutputStream memory = new ByteArrayOutputStream(2*s.length());
		DataOutputStream stringOut = new DataOutputStream (memory);
		stringOut.writeUTF(s);
		int strlength = memory.size();
		if(lenField) out.writeInt(strlength);
		 memory.writeTo(out); 
		 return strlength;
	}

	/** Write integer number, return size */
	static public int writeInteger(DataOutputStream out, long number, int size ) throws IOException
	{
		try {
			switch(size) {
				case 0: break;
				case 1: out.write((byte)(int)number); break;
				case 2: out.writeShort((short)(int)number);  break;
				case 4: out.writeInt((int)number); break;
				case 8: out.writeLong(number); break;
				default: throw new IOException(STRINGS[7]+size);
			}
		} catch(IOException ie) { throw wrap(ie); }
		
		return size;
	}

	/** Read signed integer number. */
	static public long readInteger(DataInputStream in, int size) throws IOException
	{
		try {
		switch(size)	{
		default: throw new IOException(STRINGS[0]+size);
		case 1: return in.readByte();
		case 2: return in.readShort();
		case 4: return in.readInt();
		case 8: return in.readLong();
		}
		} catch(IOException ie) { throw wrap(ie); } 
	}
	
	/** Read unsigned integer. */
	static public long readUnsigned(DataInputStream in, int size) throws IOException
	{
		try {
			switch(size)	{
			default: throw new IOException(STRINGS[1]+size);
			case 1: return (in.readByte() & 0x000000FF);
			case 2: return (in.readShort() & 0x0000FFFF);
			case 4: return (in.readInt() & 0xFFFFFFFFL);
			}
		} catch(IOException ie) { throw wrap(ie); }
	}

	/** Read signed integer from stream and according to own size.	*/
	public long readValue(DataInputStream in) throws IOException
	{
			return readInteger(in, getSize());
	}
	
	/** Read unsigned integer from stream and according to own size. */
	public long readUnsignedValue(DataInputStream in) throws IOException
	{
			return readUnsigned(in, getSize());
	}
	
	/** Write integer number, return size */
	public int writeValue(DataOutputStream out, long number ) throws IOException
	{		
		return writeInteger(out, number, getSize());
	}
	
	/** Read floating number (float or double). */
	static public double readFloating(DataInputStream in, int size) throws IOException
	{
		try {
			switch(size)	{
			default: throw new IOException(STRINGS[2]+size);
			case 4: return in.readFloat();
			case 8: return in.readDouble();
			}
		} catch(IOException ie) { throw wrap(ie); }
	}
	
	
	static private IOException wrap( IOException eio ) {
		return eio;
	}
	
	/** Write floating number, return size. */
	static public int writeFloating(DataOutputStream out, double number, int size ) throws IOException
	{
		try {
			switch(size)
			{
			default: throw new IOException(STRINGS[5]+size);
			case 4: out.writeFloat((float)number); break;
			case 8: out.writeDouble(number); break;
			}
		} catch(IOException ie) { throw wrap(ie); }
		
		return size;
	}


	/** Write floating number, return size. */
	public int writeDecimal(DataOutputStream out, double number ) throws IOException
	{
		return writeFloating(out, number, getSize());
	}
	
	/** Read a 4x4 double matrix directly from the stream.
	 * @see writeMatrix4 */
	static public Matrix4dExt readMatrix4(DataInputStream in) throws IOException
	{
		// read in line by line (ordering: row matrix)
		Matrix4dExt m=new Matrix4dExt();
		for(int r=0; r<4; r++)
			for(int c=0; c<4; c++)
				m.setElement(r,c,in.readDouble());
		
		return m;
	}
	

	/** Write a 4x4 double matrix directly to the stream.
	 * @param out Stream to write the matrix
	 * @param M Matrix to be written, if null, the factory's default matrix will be saved
	 * @return Bytes written
	 */
	static public int writeMatrix4(DataOutputStream out, Matrix4dExt M) throws IOException
	{
		// write in line by line (ordering: row matrix)
		if(M==null) M=MatrixFactory.createDefault();
		for(int r=0; r<4; r++)
			for(int c=0; c<4; c++)
				out.writeDouble(M.getElement(r,c));
		
		return 4*4*8;
	}


}
