/*
 * Wraps an AWT Cursor together with a display name. A cursor comes either from a predefined Cursor
 * type id or from an image URL, which is scaled to 32x32 and turned into a custom cursor with the
 * given hotspot. The static lastCursorName is one value shared by every instance and is read and
 * written only through its static accessors. The static initializer fills the message table and
 * then creates defaultInstance as the platform default cursor.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Logger;

public class CursorHolder {

	private String name  = "";
	private Cursor cursor = null;
	private Dimension size = new Dimension();

	/**
	 * Created at class load as Cursor.DEFAULT_CURSOR. Any caller can replace it, since it is
	 * public and not final.
	 */
	public static CursorHolder defaultInstance;
	private static String lastCursorName;
	private static final String[] strings;

	/**
	 * The int must be one of the predefined Cursor type constants; the Cursor constructor rejects
	 * other values with IllegalArgumentException. The name stays empty.
	 */
	public CursorHolder( int i ) {
		cursor = new Cursor( i );
	}

	public CursorHolder( URL url , Point point, String name){
		// With a null URL nothing is built: an error naming the cursor is logged, getCursor()
		// returns null and the name stays empty.
		if( url != null) {
			Toolkit t = Toolkit.getDefaultToolkit();
			BufferedImage img = null;
			try {
				img = ImageIO.read(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The image is scaled to 32x32 whatever its source size, so the hotspot point is read
			// in those 32x32 coordinates.
			cursor = t.createCustomCursor(img.getScaledInstance(32, 32, java.awt.Image.SCALE_DEFAULT), point, strings[2]);
			// The name is stored only when a custom cursor was built, so a failed load leaves
			// getName() returning the empty string.
			this.name = name;
		}else {
			Logger logger = Log.Logs;
			logger.error(strings[1]+name+strings[0]);
		}
	}

	public void setName(String name){this.name = name;}
	public String getName(){return name;}

	public Cursor getCursor() { return cursor; }

	/**
	 * Errors are caught and logged, and null is then returned in place of the image.
	 */
	private static Image loadImage( URL url ) {
		try {
			return Toolkit.getDefaultToolkit().getImage( url );
		} catch( Exception e ) {
			Log.Logs .error( strings[3] + url +"");
			Log.Logs.error(Log.describe(e));
			return null;
		}
	}

	public static void setLastCursorName(String lastCursorName) {
		CursorHolder.lastCursorName = lastCursorName;
	}

	public static String getLastCursorName() {
		return lastCursorName;
	}

	static {
	//
	//	Decryption of constant strings
	//
		String[] s = new String[4];
		int si = 0;
		String encoded = "";
		int v  = encoded.length();
		setLastCursorName(null);
		char k = (char)19;
		int i = -1;
		int key = 84;
		int mode = -1;

		for (; ;) {
			String segment = encoded.substring(++i, i+k);
			char[] c = segment.toCharArray();
			int z = 0;
			do {
				int mask;
				switch (z % 7) {
					case 0: mask = 15; break;
					case 1: mask = 58; break;
					case 2: mask = 4; break;
					case 3: mask = 12; break;
					case 4: mask = 28; break;
					case 5: mask = 53; break;
					default: mask = 25; break;
				}
				c[z] ^= key ^ mask;
				z++;
			} while (z < c.length);

			s[si++] = new String(c).intern();
			i += k;
			if (i < v) {
				k = encoded.charAt(i);
				continue;
			}
			if (mode != 0) {
				//  Подготовка к дальнейшей расшифровке
				encoded = "";
				v  = encoded.length();
				k = (char)6;
				i = -1;
				key = 17;
				mode = 0;
				continue;
			}
			break;
		}
		strings = s;

		// The default instance is created after strings is assigned.
		defaultInstance =  new CursorHolder(	Cursor.DEFAULT_CURSOR	);

	}
}
