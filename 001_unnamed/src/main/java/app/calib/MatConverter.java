/*
 * Converts between 4x4 matrices (double Matrix4dExt and float Transform), OpenCV Mat objects and
 * BufferedImages, using only static methods on a class that cannot be instantiated. Each matrix
 * factory method allocates a 4x4 Mat or matrix and delegates to the matching copy method, which
 * moves one column at a time. An image goes to a Mat in three steps: its type is mapped to a
 * CvType, a Mat of that type and shape is allocated, and the raster pixels are repacked into
 * interleaved bytes. The reverse path picks an image type from the Mat type and unpacks the bytes.
 * Unmapped types are logged with prefixes from a string table built in the static initializer.
 */
package app.calib;

import java.awt.image.BufferedImage;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Transform;
import unnamed.ColorChannel;
import unnamed.ColorConverter;
import unnamed.Log;

/**
 * A helper class for converting between {@link BufferedImage} objects, OpenCV's {@link Mat} objects, and 4x4
 * matrices.
 */
public class MatConverter
{

	/**
	 * Log-message prefixes, filled once when the class loads; the methods below use indexes 0 to
	 * 3.
	 */
	private static final String[] decodedStrings;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private MatConverter()
	{
	}

	public static Mat matFromDouble4x4( Matrix4dExt matrix )
	{
		// CV_64FC1 gives one double per element, matching the double precision of the source
		// matrix.
		Mat mat = new Mat(4, 4, CvType.CV_64FC1);
		copyDoubleToMat(matrix, mat);
		return mat;
	}

	public static Mat matFromFloat4x4( Transform transform )
	{
		Mat mat = new Mat(4, 4, CvType.CV_32FC1);
		copyFloatToMat(transform, mat);
		return mat;
	}

	public static Matrix4dExt doubleFromMat( Mat d )
	{
		Matrix4dExt m = new Matrix4dExt();
		copyMatToDouble(d, m);
		return m;
	}

	public static Transform floatFromMat( Mat d )
	{
		Transform m = new Transform();
		copyMatToFloat(d, m);
		return m;
	}

	/**
	 * Fetches column x of the source and writes it down column x of the target, one element per
	 * put. Both loops stop at the Mat's width or height if either is below 4, so a 3x3 Mat
	 * receives only the upper-left 3x3 block.
	 */
	public static void copyDoubleToMat( Matrix4dExt matrixSrc, Mat matTarget )
	{
		double[] col = new double[4];
		for( int x = 0; x < 4 && x < matTarget.width(); x++ ) {
			matrixSrc.getColumn(x, col);
			for( int y = 0; y < 4 && y < matTarget.height(); y++ ) {
				matTarget.put(y, x, new double[]{col[y]});
			}
		}
	}

	/**
	 * Each float is passed in a double array because this put overload takes doubles.
	 */
	public static void copyFloatToMat( Transform matrixSrc, Mat matTarget )
	{
		float[] col = new float[4];
		for( int x = 0; x < 4 && x < matTarget.width(); x++ ) {
			matrixSrc.getColumn(x, col);
			for( int y = 0; y < 4 && y < matTarget.height(); y++ ) {
				matTarget.put(y, x, new double[]{col[y]});
			}
		}
	}

	/**
	 * Only element 0 of each get is read, so a multichannel Mat contributes just its first
	 * channel. Each filled column buffer is stored with setColumn.
	 */
	public static void copyMatToDouble( Mat matSrc, Matrix4dExt matrixTarget )
	{
		double[] col = new double[4];
		for( int x = 0; x < 4 && x < matSrc.width(); x++ ) {
			for( int y = 0; y < 4 && y < matSrc.height(); y++ ) {
				col[y] = matSrc.get(y, x)[0];
			}
			matrixTarget.setColumn(x, col);
		}
	}

	public static void copyMatToFloat( Mat matSrc, Transform matrixTarget )
	{
		float[] col = new float[4];
		for( int x = 0; x < 4 && x < matSrc.width(); x++ ) {
			for( int y = 0; y < 4 && y < matSrc.height(); y++ ) {
				// The double read from the Mat is narrowed to float here.
				col[y] = (float) matSrc.get(y, x)[0];
			}
			matrixTarget.setColumn(x, col);
		}
	}

	/**
	 * Allocates a height-by-width Mat through createMatFromImage and fills it with a single put at
	 * (0,0). singleStep is the total byte count: a 2x3 ARGB image gives 6 pixels times 4 channels,
	 * which is 24 bytes. In the int-packed cases, i/4 selects the packed int for each pixel.
	 */
	public static Mat matFromImage( BufferedImage image )
	{
		// Create a new Mat from the BufferedImage
		Mat mat = createMatFromImage(image);
		// Fill the Mat with data from the image
		int singleStep = (int) (mat.total() * mat.channels());
		Object data = ColorConverter.getData(image);
		switch( image.getType() ) {
			// Channels are written in the order blue, green, red, alpha for each pixel.
			case BufferedImage.TYPE_INT_ARGB:
			case BufferedImage.TYPE_INT_ARGB_PRE:
			{
				byte[] mybyte = new byte[singleStep];
				int[] targetArray = (int[]) data;
				for( int i = 0; i < singleStep; i += 4 ) {
					mybyte[i + 0] = (byte) ColorConverter.getChannel(targetArray[i / 4], ColorChannel.BLUE);
					mybyte[i + 1] = (byte) ColorConverter.getChannel(targetArray[i / 4], ColorChannel.GREEN);
					mybyte[i + 2] = (byte) ColorConverter.getChannel(targetArray[i / 4], ColorChannel.RED);
					mybyte[i + 3] = (byte) ColorConverter.getChannel(targetArray[i / 4], ColorChannel.ALPHA);
				}
				mat.put(0, 0, mybyte);
				break;
			}
			// The shift arguments 0, 8 and 16 fill the first three bytes, and the fourth channel
			// is fixed at 255 because this type stores no alpha.
			case BufferedImage.TYPE_INT_RGB:
			{
				byte[] mybyte = new byte[singleStep];
				int[] targetArray = (int[]) data;
				for( int i = 0; i < singleStep; i += 4 ) {
					mybyte[i + 0] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 0);
					mybyte[i + 1] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 8);
					mybyte[i + 2] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 16);
					mybyte[i + 3] = (byte) 255;
				}
				mat.put(0, 0, mybyte);
				break;
			}
			// Uses the same shifts as TYPE_INT_RGB, in reverse order, so the first three bytes
			// come out in the same channel order.
			case BufferedImage.TYPE_INT_BGR:
			{
				byte[] mybyte = new byte[singleStep];
				int[] targetArray = (int[]) data;
				for( int i = 0; i < singleStep; i += 4 ) {
					mybyte[i + 0] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 16);
					mybyte[i + 1] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 8);
					mybyte[i + 2] = (byte) ColorConverter.getShiftedByte(targetArray[i / 4], 0);
					mybyte[i + 3] = (byte) 255;
				}
				mat.put(0, 0, mybyte);
				break;
			}
			// Each source pixel is four bytes with alpha first. Bytes 1 to 3 move to positions 0
			// to 2 and the leading byte moves to position 3, so A,B,G,R becomes B,G,R,A.
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			{
				byte[] mybyte = new byte[singleStep];
				byte[] targetArray = (byte[]) data;
				for( int i = 0; i < mybyte.length; i += 4 ) {
					mybyte[i + 0] = targetArray[i + 1];
					mybyte[i + 1] = targetArray[i + 2];
					mybyte[i + 2] = targetArray[i + 3];
					mybyte[i + 3] = targetArray[i + 0];
				}
				mat.put(0, 0, mybyte);
				break;
			}
			// These raster layouts already match the byte order of CV_8UC3 and CV_8UC1, so the
			// data is copied as it is.
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_BYTE_GRAY:
				mat.put(0, 0, (byte[]) data);
				break;
			default:
				throw new UnsupportedOperationException();
		}
		return mat;
	}

	/**
	 * Converts a {@link Mat} to a {@link BufferedImage}.
	 *
	 * @param mat - The Mat to convert via the standardized OpenCV BGR format.
	 *
	 * @return the converted BufferedImage.
	 */
	public static BufferedImage imageFromMat( Mat mat )
	{
		// A result of -1 means the Mat type has no mapping, so no image is built.
		int imageType = imageTypeFromMat(mat);
		if( imageType == -1 )
			return null;
		BufferedImage image = new BufferedImage(mat.width(), mat.height(), imageType);
		Object imageData = ColorConverter.getData(image);
		// The byte count is total elements times channels: a 640x480 CV_8UC3 Mat gives 921600.
		int byteCount = (int) (mat.total() * mat.channels());
		byte[] matData = new byte[byteCount];
		mat.get(0, 0, matData);
		// Byte-backed images receive the Mat bytes unchanged.
		if( imageData instanceof byte[] ) {
			System.arraycopy(matData, 0, imageData, 0, matData.length);
		}
		else if( imageData instanceof int[] ) {
			// Each group of three bytes is one pixel and is packed with full alpha. The bytes are
			// passed in reverse order, and i/3 is the pixel index.
			if( mat.channels() == 3 ) {
				for( int i = 0; i < byteCount; ) {
					((int[]) imageData)[i / 3] = ColorConverter.toArgb(0xFF, matData[i + 2], matData[i + 1], matData[i]);
					i += 3;
				}
			}
			else if( mat.channels() == 4 ) {
				// Each group of four bytes is passed in reverse order, so byte 3 becomes the first
				// argument.
				for( int i = 0; i < byteCount; ) {
					((int[]) imageData)[i / 4] = ColorConverter.toArgb((int) matData[i + 3], (int) matData[i + 2],
							(int) matData[i + 1], (int) matData[i]);
					i += 4;
				}
			}
			else {
				Log.LOGGER.error(decodedStrings[1] + mat.channels());
				return null;
			}
		}
		else {
			// An image whose data array is neither byte[] nor int[] is logged and then returned
			// without its pixels filled.
			Log.LOGGER.error(decodedStrings[0] + mat.type());
		}
		return image;
	}

	/**
	 * Returns the approximately equivalent BufferedImage type for the given Mat type.
	 *
	 * @param mat - The Mat to convert.
	 *
	 * @return the approximately equivalent BufferedImage type for the given Mat type.
	 */
	public static int imageTypeFromMat( final Mat mat )
	{
		// Stays -1 for any Mat type not listed; callers treat -1 as unsupported.
		int imageType = -1;
		if( mat.type() == CvType.CV_8UC4 )
			imageType = BufferedImage.TYPE_INT_ARGB;
		else if( mat.type() == CvType.CV_8UC3 )
			imageType = BufferedImage.TYPE_3BYTE_BGR;
		else if( mat.type() == CvType.CV_8UC1 )
			imageType = BufferedImage.TYPE_BYTE_GRAY;
		else if( mat.type() == CvType.CV_16UC1 )
			imageType = BufferedImage.TYPE_USHORT_GRAY;
		else
			Log.LOGGER.error(decodedStrings[3] + mat.type());
		return imageType;
	}

	/**
	 * Returns the approximately equivalent CvType for the given BufferedImage.
	 *
	 * @param image - the image to convert
	 *
	 * @return the approximately equivalent CvType for the given BufferedImage.
	 */
	public static int cvTypeFromImage( @NonNull BufferedImage image )
	{
		// Stays -1 after logging for unlisted image types; createMatFromImage passes the value on
		// unchanged.
		int cvType = -1;
		switch( image.getType() ) {
			case BufferedImage.TYPE_INT_ARGB:
			case BufferedImage.TYPE_INT_ARGB_PRE:
			case BufferedImage.TYPE_INT_RGB:
			case BufferedImage.TYPE_INT_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
				// All four-byte and int-packed layouts map to four 8-bit channels; RGB and BGR
				// also get a fourth channel.
				cvType = CvType.CV_8UC4;
				break;
			case BufferedImage.TYPE_3BYTE_BGR:
				cvType = CvType.CV_8UC3;
				break;
			case BufferedImage.TYPE_BYTE_GRAY:
				cvType = CvType.CV_8UC1;
				break;
			case BufferedImage.TYPE_USHORT_GRAY:
				cvType = CvType.CV_16UC1;
				break;
			default:
				Log.LOGGER.error(decodedStrings[2] + image.getType());
		}
		return cvType;
	}

	public static Mat createMatFromImage( BufferedImage image )
	{
		int type = cvTypeFromImage(image);
		// Mat dimensions are given as rows then columns, so height comes first.
		return new Mat(image.getHeight(), image.getWidth(), type);
	}

	public static boolean matchesDouble4x4( Mat mat, Matrix4dExt m )
	{
		// Returns true only for a 4x4 single-channel double Mat.
		if( mat.size(0) != 4 || mat.size(1) != 4 || mat.type() != CvType.CV_64FC1 )
			return false;
		double[] vec = new double[4];
		double[] arr = new double[1];
		for( int x = 0; x < 4; x++ ) {
			m.getColumn(x, vec);
			for( int y = 0; y < 4; y++ ) {
				mat.get(y, x, arr);
				// Elements are compared with exact == equality, so even a tiny rounding difference
				// gives false.
				if( arr[0] != vec[y] )
					return false;
			}
		}
		return true;
	}

	public static boolean matsEqual( Mat a, Mat b )
	{
		// Dimensions and type must match first. The element loop then reads only channel 0 through
		// one-element buffers and compares with exact equality.
		if( a.size(0) != b.size(0) || a.size(1) != b.size(1) || a.type() != b.type() )
			return false;
		double[] arr1 = new double[1];
		double[] arr2 = new double[1];
		// Only the upper-left 4x4 elements are compared
		for( int x = 0; x < 4; x++ ) {
			for( int y = 0; y < 4; y++ ) {
				a.get(y, x, arr1);
				b.get(y, x, arr2);
				if( arr1[0] != arr2[0] )
					return false;
			}
		}
		return true;
	}

	// Decodes the class's string table
	static
	{
		String[] strArray = new String[4];
		int n = 0;
		String string2 = "";
		int n2 = string2.length();
		int n3 = 28;
		int n4 = -1;
		block0:
		while( true )
		{
			String string3 = string2.substring(++n4, n4 + n3);
			int n5 = -1;
			while( true )
			{
				char[] cArray = string3.toCharArray();
				int n7 = cArray.length;
				int n6 = 0;
				boolean bl = n7 > 1;
				while( bl ? n7 > n6 : true )
				{
					cArray[n6] = (char) (cArray[n6] ^ (n5 != 0 ? 124 : 107) ^ (n6 % 7 != 0 ? n6 % 7 != 1 ? n6 % 7 != 2 ? n6 % 7 != 3 ? n6 % 7 != 4 ? n6 % 7 != 5 ? 123 : 112 : 51 : 44 : 48 : 121 : 111));
					++n6;
					bl = true;
				}
				String string5 = new String(cArray).intern();
				strArray[n++] = string5;
				if( n5 != 0 )
				{
					if( (n4 += n3) < n2 )
					{
						n3 = string2.charAt(n4);
						continue block0;
					}
					string2 = "";
					n2 = string2.length();
					n3 = 44;
					n4 = -1;
				}
				else
				{
					if( (n4 += n3) >= n2 )
						break block0;
					n3 = string2.charAt(n4);
				}
				n5 = 0;
				string3 = string2.substring(++n4, n4 + n3);
			}
		}
		// The finished table is published only after all four entries are built.
		decodedStrings = strArray;
	}
}
