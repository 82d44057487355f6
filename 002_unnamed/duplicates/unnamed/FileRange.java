/*
 * Holds a file together with a ByteRange inside it, checked once when built so that the range end
 * lies between zero and the file's length at that moment. The Path and start/end constructors wrap
 * their input and pass it to the four-argument constructor, which does all checking. getOffset and
 * getLength read straight through to the stored range. Error texts come from a static table filled
 * when the class loads.
 */
package unnamed;

import annotations.NonNull;

import java.io.File;
import java.nio.file.Path;

/**
 * Represents a contiguous portion of a file-system item
 */
public class FileRange {

	@NonNull
   protected final File    file;


   public FileRange( @NonNull Path file, long str, long eni ){
      this( file.toFile(), new ByteRange( str, eni ) );
   }

   public FileRange( @NonNull File file, long str, long eni ){
      this( file, new ByteRange( str, eni ) );
   }

   public FileRange( @NonNull File file, @NonNull ByteRange range ){
		this(file, range, true);
	}

	/**
	 * The other constructors all end here, and file and range are stored only after both checks
	 * pass, so a built FileRange satisfies them.
	 */
	public FileRange( @NonNull File file, @NonNull ByteRange range, boolean allowZeroLength ){
		if( CollectionUtil.isMissing( file ) ||
		    CollectionUtil.isInvalid( range )
       )
			throw new IllegalArgumentException( messages[0] + file + range );

		// A 100-byte file accepts an end of 100 but rejects 101; a negative length or end is
		// rejected too, and file.length() gives 0 for a file that does not exist.
		if( range.getLength() < 0 || range.getEnd() < 0
						|| range.getEnd() > file.length() ) {
			throw new IllegalArgumentException( messages[1] + range );

		}
      this.file = file;
      this.range = range;
   }

   protected final ByteRange range;

   public File getFile() {
      return file;
   }

   public final ByteRange getRange() {
      return range;
   }

   public long getOffset(){
      return range.getStart();
   }

   public long getLength(){
		return range.getLength();
   }

   private static final String[] messages;

   static {
      String[] decoded = new String[2];
      unpack( "", 35, 74, decoded, 0 );
      messages = decoded;
   }

   /** Splits packed text into chunks, where the character after each chunk gives the length of the next. */
   private static int unpack( String packed, int length, int key, String[] into, int count ) {
      // Returns the next free slot in into, so a later call can go on filling the same array from
      // there.
      int pos = 0;
      while( true ) {
         into[count++] = decode( packed.substring( pos, pos + length ), key );
         pos += length;
         if( pos >= packed.length() )
            return count;
         // The character is taken as a number, the length of the next chunk, and skipped before
         // that chunk is cut.
         length = packed.charAt( pos );
         pos++;
      }
   }

   // every character is xored with the key and a mask that repeats every 7 characters
   private static String decode( String text, int key ) {
      char[] chars = text.toCharArray();
      int i = 0;
      do {
         chars[i] = (char) (chars[i] ^ (key ^ mask( i )));
         i++;
      } while( i < chars.length );
      return new String( chars ).intern();
   }

   private static int mask( int index ) {
      switch( index % 7 ) {
         case 0: return 26;
         case 1: return 44;
         case 2: return 53;
         case 3: return 101;
         case 4: return 104;
         case 5: return 26;
         default: return 89;
      }
   }

}
