/*
 * Report entry for an array of 2D integer coordinates: isHidden yields false as soon as any x or y
 * component holds Integer.MIN_VALUE, and records which component it was.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple2i;

public class CoordinateCheck implements ReportEntry {
	private Category kind;
	private String name;
	/**
	 * failIndex stays -1 until isHidden finds Integer.MIN_VALUE; it then holds a flattened
	 * position, with x of element i at 2i and y at 2i+1.
	 */
	private int number, failIndex;
	private Tuple2i[] coordinates;
	
	{
		this.kind = Category.LINECHECK_COORDINATES; this.failIndex=-1; this.coordinates=new Tuple2i[4];
	}
	
	public CoordinateCheck(String name, int number, Tuple2i[] coordinates) {
		this.number = number;
		this.coordinates = coordinates;
		this.name = name;
	}

	@Override
	public Category getGroup() {
		return this.kind;
	}

	@Override
	public boolean isHidden() {
		// Example: if coordinates[1].y is Integer.MIN_VALUE, failIndex becomes 3 and the loop
		// returns false; failIndex is never reset, so every later call returns false at the first
		// element.
		for (int i=0;i<coordinates.length;i++) {
			if (coordinates[i].x == Integer.MIN_VALUE) this.failIndex = i*2;
			if (coordinates[i].y == Integer.MIN_VALUE		) this.failIndex = (i*2) + 1;

			if (this.failIndex != -1) return false;
		}
		return true;
	}

	@Override
	public Map<String, EventListener> getListeners() {
		return new HashMap<> ();
	}

	@Override
	public int getNumber() {
		return this.number;
	}

	@Override
	public String getName() {
		return this.name;
	}

}
