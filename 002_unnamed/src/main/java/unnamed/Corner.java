/*
 * Records one detected corner's pixel position, response strength and owning detector.
 */
package unnamed;

class Corner {

	int x, y;
	float strength;
	final CornerDetector owner;

	public Corner(CornerDetector current, int x, int y, float strength) {
		this.owner = current;
		this.x = x;
		this.y = y;
		this.strength = strength;
	}

}
