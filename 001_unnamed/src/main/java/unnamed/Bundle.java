package unnamed;

import java.util.List;
import java.util.Map;

public class Bundle {

	// ================================================================================================================
	// FIELDS

	public Pivot settings;
	public double scale;
	public Projector state;
	public Target2 target;
	public Map<String,Entry> index;
	public Geometry2 query;
	public int count;
	public List<Piece> items;
	public Piece current;
	public Entry key;
	public Source source;
}
