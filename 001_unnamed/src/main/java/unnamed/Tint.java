package unnamed;

/**
 * Mutable RGB tint with x and y bounds defaulting to 0 through 255.
 */
class Tint {
	int minX = 0, minY = 0, maxX = 255, maxY = 255;
	float red, green, blue;
}
