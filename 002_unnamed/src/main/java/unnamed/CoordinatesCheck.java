package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple2i;

/**
 * Ensures that Coordinates are tuple integers
 */
public class CoordinatesCheck implements Finding {

    private Category type = Category.LINECHECK_COORDINATES;
    private String name;
    private int line, failIndex = -1;
    private Tuple2i[] coordinates = new Tuple2i[4];

    /**
     * @param fileName Name of the entry
     * @param lineNumber Line of the entry
     * @param coordinatesPair Tuples of integer coordinates
     */
    public CoordinatesCheck(String fileName, int lineNumber,
	    Tuple2i[] coordinatesPair) {
	this.line = lineNumber;
	this.coordinates = coordinatesPair;
	this.name = fileName;
    }

    @Override
    public Category getCategory() {
	return type;
    }

    /**
     * Determine whether or not the coordinates are both valid integers
     */
    @Override
    public boolean isSuppressed() {
	for (int i = 0; i < coordinates.length; ++i) {
	    if (coordinates[i].x == Integer.MIN_VALUE)
		failIndex = i * 2;
	    if (coordinates[i].y == Integer.MIN_VALUE)
		failIndex = i * 2 + 1;
	    // Bubble up all the way if we find any
	    // invalid values.
	    if (failIndex != -1)
		return false;
	}
	return true;
    }

    @Override
    public Map<String, EventListener> getProperties() {
	return new HashMap<>();
    }

    @Override
    public int getLine() {
	return line;
    }

    @Override
    public String getSource() {
	return name;
    }
}
