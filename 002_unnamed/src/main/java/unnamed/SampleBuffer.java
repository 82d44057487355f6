/*
 * Groups byte, image, coordinate, index, weight and segment data in public mutable fields with no
 * methods, so callers fill and read every field directly.
 */
package unnamed;

import geometry.Point4Ext;
import java.awt.image.BufferedImage;
import java.util.List;

public class SampleBuffer {

    public byte[] rawBytes;
    public BufferedImage overlayImage;
    public int pointCount;
    public int capacity;

    /**
     * No constructor sets any field, so each array, image and list starts null and each number
     * starts at zero or false until a caller assigns it.
     */
    public int[] xCoords;
    public int[] yCoords;
    public byte[] maskBytes;
    public int width;
    public int height;
    public BufferedImage image;
    public double scale;
    public int[] indexA;
    public int[] indexB;
    public int[] weightsA;
    public int[] weightsB;
    public int offsetX;
    public int offsetY;
    public List<Point4Ext> segments;
    public boolean[] visited;
}
