package app.convert;

import java.awt.image.BufferedImage;

import annotations.NonNull;

import geometry.Matrix4dExt;
import geometry.Transform;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import unnamed.ColorChannel;
import unnamed.ImageUtil;
import unnamed.Log;

/**
 * Conversions between OpenCV Mats, BufferedImages and 4x4 matrices.
 */
public class MatConverter {
    private MatConverter() {}

    /**
     * Create a Mat with data from a Matrix4dExt.
     * This always generates a new Mat with type 64-bit-float.
     */
    public static Mat toMat64(Matrix4dExt src) {
        var dest = new Mat(4, 4, CvType.CV_64FC1); /*Matrix type 64-bit-float.*/
        copyToMat64(src, dest);
        return dest;
    }

    /**
     * Create a Mat with data from a Transform.
     * This always generates a new Mat with type 32-bit-float.
     */
    public static Mat toMat32(Transform src) {
        var dest = new Mat(4, 4, CvType.CV_32FC1);
        copyToMat32(src, dest); /*Copy one matrix to another.*/
        return dest;
    }

    /**
     * Create a new Matrix4dExt with data from a Mat.
     */
    public static Matrix4dExt fromMat64(Mat src) {
        var dest = new Matrix4dExt();
        copyFromMat64(src, dest);
        return dest;
    }

    /**
     * Create a new Transform with data from a Mat.
     */
    public static Transform fromMat32(Mat src) {
        var dest = new Transform();
        copyFromMat32(src, dest);
        return dest;
    }

    /**
	 * Copy data into a Mat from a Matrix4dExt.
     * Only the 4x4 top left (or all when given Mat is smaller) values are copied.
     */
    public static void copyToMat64(Matrix4dExt src, Mat dest) {
        /*we get a double array for holding it*/
        double[] vec = new double[4];
        for (int col = 0; col < Math.min(4, dest.width()); col++) {
		    /*take a column from a matrix and store it in a vector*/			
            src.getColumn(col, vec);
            for (int row = 0; row < Math.min(4, dest.height()); row++) {
			    /*store each value of the column in the destination matrix*/
                dest.put(row, col, vec[row]);
            }
        }
    }

    /**
	 * Copy data into a Mat from the given Transform.
     * Only the 4x4 top left (or all when given Mat is smaller) values are copied.
     */
    public static void copyToMat32(Transform src, Mat dest) {
        float[] vec = new float[4];/*vector has a column of given matrix to copy*/
        for (int col = 0; col < Math.min(4, dest.width()); col++) {
            src.getColumn(col, vec);
            for (int row = 0; row < Math.min(4, dest.height()); row++) {
                dest.put(row, col, vec[row]);/*put the value into the destination*/
            }
        }
    }

    /**
	 * Copy data from a Mat into a Matrix4dExt.
     * Only the 4x4 top left (or all when given Mat is smaller) values are copied.
     */
    public static void copyFromMat64(Mat src, Matrix4dExt dest) {
        double[] vec = new double[4]; /*holds one column of the matrix*/
        for (int col = 0; col < Math.min(4, src.width()); col++) {
            for (int row = 0; row < Math.min(4, src.height()); row++) {
                vec[row] = src.get(row, col)[0];
            }
            dest.setColumn(col, vec);
        }
    }

    /**
     * Copy data from a Mat into a Transform.
     * Only the 4x4 top left (or all when given Mat is smaller) values are copied.
     */
    public static void copyFromMat32(Mat src, Transform dest) {
        float[] vec = new float[4];
        for (int col = 0; col < Math.min(4, src.width()); col++) {
            for (int row = 0; row < Math.min(4, src.height()); row++) {
                vec[row] = (float) src.get(row, col)[0];
            }
            dest.setColumn(col, vec);
        }
    }

    /**
     * Converts a buffered image to a mat model that can be worked upon.
     * This always generates a new Mat.
     */
    public static Mat toMat(BufferedImage src) {
        /*we get an image type and create a new mat object*/
		Mat dest = createMatFor(src);
        int bytesNeeded = (int) (dest.total() * dest.channels());
        Object dataSrc = ImageUtil.getRasterData(src);
        switch (src.getType()) {
            case BufferedImage.TYPE_3BYTE_BGR:
            case BufferedImage.TYPE_BYTE_GRAY:
                /*the raster bytes are already in Mat order: direct buffer copy*/
                dest.put(0, 0, (byte[]) dataSrc);
                break;
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE: {
                byte[] dataDest = new byte[bytesNeeded];
                var dataSrcByte = (byte[]) dataSrc;
                /*reorder each pixel from ABGR to BGRA*/
                for (int i = 0; i < bytesNeeded; i += 4) {
                    dataDest[i + 0] = dataSrcByte[i + 1]; /*blue*/
                    dataDest[i + 1] = dataSrcByte[i + 2]; /*Green*/
                    dataDest[i + 2] = dataSrcByte[i + 3]; /*Red*/
                    dataDest[i + 3] = dataSrcByte[i + 0]; /*ALPHA*/
                }
                dest.put(0, 0, dataDest);
                break;
            }
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE: {
                /*Update dataDest with packed values for channel and data src.*/
                byte[] dataDest = new byte[bytesNeeded];
                for (int i = 0; i < bytesNeeded; i += 4) {
                    int value = ((int[]) dataSrc)[i / 4];
                    dataDest[i + 0] = (byte) ImageUtil.getChannel(value, ColorChannel.BLUE);
                    dataDest[i + 1] = (byte) ImageUtil.getChannel(value, ColorChannel.GREEN);
                    dataDest[i + 2] = (byte) ImageUtil.getChannel(value, ColorChannel.RED);
                    dataDest[i + 3] = (byte) ImageUtil.getChannel(value, ColorChannel.ALPHA);
                }
                dest.put(0, 0, dataDest);
                break;
            }
            case BufferedImage.TYPE_INT_RGB: {
                /*pixels are packed as 0x00RRGGBB; alpha is set to opaque*/
                byte[] dataDest = new byte[bytesNeeded];
                for (int i = 0; i < bytesNeeded; i += 4) {
                    int value = ((int[]) dataSrc)[i / 4];
                    dataDest[i + 0] = (byte) ImageUtil.getByte(value, 0); /*blue*/
                    dataDest[i + 1] = (byte) ImageUtil.getByte(value, 0x8); /*green*/
                    dataDest[i + 2] = (byte) ImageUtil.getByte(value, 0x10);/*red*/
                    dataDest[i + 3] = (byte) 0xFF;
                }
                dest.put(0, 0, dataDest);
                break;
            }
            case BufferedImage.TYPE_INT_BGR: {
                byte[] dataDest = new byte[bytesNeeded];/*an array of bytesNeeded*/
                for (int i = 0; i < bytesNeeded; i += 4) {
                    int value = ((int[]) dataSrc)[i / 4];
					/*One color channel value in each*/
                    dataDest[i + 0] = (byte) ImageUtil.getByte(value, 0x10);/*blue*/
                    dataDest[i + 1] = (byte) ImageUtil.getByte(value, 0x8); /*green*/
                    dataDest[i + 2] = (byte) ImageUtil.getByte(value, 0);   /*red*/
                    dataDest[i + 3] = (byte) 0xFF;
                }
                dest.put(0, 0, dataDest);
                break;
            }
            default: {
                /*other image types are not supported*/
                throw new UnsupportedOperationException();
            }
        }
        return dest;
    }

    /**
     * Converts a mat model (typically the result of an algorithm) into a buffered image.
     * This always generates a new BufferedImage.
     */
    public static BufferedImage toBufferedImage(Mat src) {
        /*we get the buffered image type from the mat class*/
        int bufferedImageType = bufferedImageType(src);
        if (bufferedImageType == -1) {
            return null;
        }
        BufferedImage dest = new BufferedImage(src.width(), src.height(), bufferedImageType);/*the type of img to implement*/
        Object dataDest = ImageUtil.getRasterData(dest);
        /*allocate new memory to store image data*/
        byte[] bytes = new byte[(int) (src.total() * src.channels())];/*Deep copy of data*/
        src.get(0, 0, bytes);/*copy the pixel data of the mat*/
        if (dataDest instanceof byte[]) {
            System.arraycopy(bytes, 0, dataDest, 0, bytes.length);/*direct buffer copy*/
        } else if (dataDest instanceof int[]) {
            if (src.channels() == 3) {
                int offset = 0;
                for (int i = 0; i < bytes.length; i += 3) { /*bytes in 3 channels*/
                    ((int[]) dataDest)[offset++] = ImageUtil.packArgb(255, bytes[i + 2], bytes[i + 1], bytes[i]);
                    /*pack the BGR bytes into an opaque ARGB integer*/
                }
            } else if (src.channels() == 4) {
                int offset = 0;
                for (int i = 0; i < bytes.length; i += 4) {/*bytes in 4 channels*/
                    ((int[]) dataDest)[offset++] =
                            ImageUtil.packArgb((int) bytes[i + 3], (int) bytes[i + 2], (int) bytes[i + 1], (int) bytes[i]);
					/*pack the BGRA bytes into a single ARGB integer*/
                }
            } else {
                Log.logger.error(errorMessages[2] + src.channels());
                return null;
            }
        } else {
            Log.logger.error(errorMessages[3] + src.type());
        }
        return dest;
    }

    /**
     * Returns the BufferedImage type matching the type of the given Mat, or -1 if there is none.
     */
    public static int bufferedImageType(Mat src) {
        int dest;
        if (src.type() == CvType.CV_8UC4) {
            dest = BufferedImage.TYPE_INT_ARGB;/*Integer */
        } else if (src.type() == CvType.CV_8UC3) {
            dest = BufferedImage.TYPE_3BYTE_BGR; /*Byte as BGR are packed as bytes in order (Bytes)*/
        } else if (src.type() == CvType.CV_8UC1) {
            dest = BufferedImage.TYPE_BYTE_GRAY; /*Gray images*/
        } else if (src.type() == CvType.CV_16UC1) {
            dest = BufferedImage.TYPE_USHORT_GRAY;   /*Greyscales*/
        } else {
            Log.logger.error(errorMessages[1] + src.type());
            return -1;
        }
        return dest;
    }

    /**
	 * Returns the Mat type matching the type of the given buffered image, or -1 if there is none.
     */
    public static int matType(@NonNull BufferedImage src) {
        int dest;
        switch (src.getType()) {
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_BGR:
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            case BufferedImage.TYPE_INT_RGB:
                dest = CvType.CV_8UC4; /*Unsigned characters in 4 channels ie BGRA*/
                break;
            case BufferedImage.TYPE_3BYTE_BGR:
                dest = CvType.CV_8UC3; /*8 bit images in 3-channel*/
                break;
            case BufferedImage.TYPE_BYTE_GRAY:
                dest = CvType.CV_8UC1; /*8-bit single channel ie greyscale*/
                break;
            case BufferedImage.TYPE_USHORT_GRAY:
                dest = CvType.CV_16UC1; /*16-bit greyscale */
                break;
            default:
                Log.logger.error(errorMessages[0] + src.getType());
                return -1;
        }
        return dest;
    }

    public static Mat createMatFor(BufferedImage image) {
        int type = matType(image);/*define mat type*/
        return new Mat(image.getHeight(), image.getWidth(), type);
    }

    /*Check that a 4x4 64-bit-float Mat holds the same values as the matrix*/
    public static boolean equalsMatrix4d(Mat a, Matrix4dExt b) {
        if (a.size(0) != 4 || a.size(1) != 4 || a.type() != CvType.CV_64FC1)
            return false;
        double[] vec4d = new double[4];
        double[] vec1d = new double[1];
        for (int col = 0; col < 4; col++) {
            b.getColumn(col, vec4d);
            for (int row = 0; row < 4; row++) {
                a.get(row, col, vec1d);
                if (vec1d[0] != vec4d[row]) {
					return false;
                }
            }
        }
        return true;
    }

    /*check for equality between a and b image matrix, comparing the 4x4 top left values*/
    public static boolean equalsMat(Mat a, Mat b) {
        if (a.size(0) != b.size(0) || a.size(1) != b.size(1) || a.type() != b.type())
            return false;
        double[] vec1d_a = new double[1];
        double[] vec1d_b = new double[1];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                a.get(row, col, vec1d_a);
                b.get(row, col, vec1d_b);
                if (vec1d_a[0] != vec1d_b[0]) {
					return false;
                }
            }
        }
        return true;
    }

    private static final String[] errorMessages;

    static {
        /*the messages are stored xor-encoded in two packed blocks; each string is followed by the length of the next*/
        String[] messages = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int length = ',';
        int blockKey = 15;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 41;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 48;
                        break;
                    default:
                        key = 59;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (blockKey ^ key));
                j++;
            } while (j < chars.length);
            messages[count++] = new String(chars).intern();
            pos += length;
            if (pos < packedLength) {
                length = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            length = '%';
            blockKey = 46;
            pos = -1;
            secondBlock = true;
        }
        errorMessages = messages;
    }
}
