/*
 * Holds a rectangle, 255 by 255 at the origin by default, plus three float offsets.
 */
package unnamed;

class ColorRect {
	int x = 0, y = 0, width = 255, height = 255;
	float offsetX, offsetY, offsetZ;
}
