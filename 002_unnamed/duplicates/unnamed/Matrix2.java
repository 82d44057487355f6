/*
 * Stores a fixed grid of doubles indexed column first, with one column per schema name and `width`
 * rows in each column. Lookups by name find the column through the schema's name list. A row can
 * be read into a 3D vector or passed pair by pair to a Layout callback.
 */
package unnamed;

import geometry.Point3dExt;

public class Matrix2 {
	final double[][] samples;
	final Dataset schema;
	public final int width;
	public int cursor;

	public Matrix2(Dataset table, int width) {
		this.schema = table;
		this.width = width;
		// The array is indexed as [column][row], so getSampleAt swaps its arguments when it reads.
		samples = new double[table.names.size()][width];
		
	}

	public Number getSample(int row, String name) {
		return samples[schema.names.indexOf(name)][row];
	}

	public Number getSampleAt(int row, int column) {
		return samples[column][row];
	}


	public void fillVector(int row, int[] channels, boolean normalized, Point3dExt v) {
		if (normalized) {
			v.set(getSampleAt(row, channels[0]).doubleValue(), getSampleAt(row, channels[1]).doubleValue(),
					getSampleAt(row, channels[2]).doubleValue());
			return;
			
		}

		// first channel is the length, the other two give the direction
		double d = getSampleAt(row, channels[0]).doubleValue();
		// The two direction channels give a vector that is then multiplied by the length. A length
		// of 0 therefore yields the zero vector.
		CoordTransform.toDirection(getSampleAt(row, channels[1]).doubleValue(), getSampleAt(row, channels[2]).doubleValue(), v);
		v.scale(d);
	}

	public void forEachEntry(int row,Layout callback) {
		for (int x=0;x<schema.names.size();x++) {
			// Pairs are sent in schema order, and each is a name with that row's sample in the
			// matching column.
			callback.setValue(schema.names.get(x), getSampleAt(row, x));
		}
	}

	
}
