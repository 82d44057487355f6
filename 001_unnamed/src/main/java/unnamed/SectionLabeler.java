/*
 * Builds height labels for each stored data context. Points at one tree level are counted into
 * height bins, the histogram's peaks become sections, and each section gets a labelled box around
 * the points near its height. A second pass labels the gap between each pair of neighbouring
 * sections. createLabel attaches each label as a ChildGroup under the geometry's cell node, and
 * several skips depend on Polyline's shared flags array being non-null.
 */
package unnamed;

import geometry.Axis;
import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class SectionLabeler
{
	private static final float	SCALE			= 0.5f;
	private static final String[] messages;
	
	// Decodes the message table: two encoded blocks, each split into length-prefixed chunks
	static
	{
		String[] parts = new String[9];
		int index = 0;
		String text = "";
		int length = text.length();
		// Length of the first chunk of the first block; later lengths come from the character
		// after each chunk.
		int n = 7;
		int key = 95;
		int i = -1;
		boolean secondBlock = false;
		
		while(true)
		{
			i++;
			char[] data = text.substring(i, i + n).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch(j % 7)
				{
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 6;
						break;
				}
				data[j] = (char)(data[j] ^ (key ^ mask));
				j++;
			}
			while(j < data.length);
			String s = new String(data);
			s = s.intern();
			parts[index++] = s;
			
			if((i += n) < length)
			{
				n = text.charAt(i);
				continue;
			}
			// Once the first block is used up, the loop restarts on the second block with its own
			// chunk length and key, and it stops when that block ends.
			if(secondBlock) break;
			secondBlock = true;
			text = "";
			length = text.length();
			n = 5;
			key = 13;
			i = -1;
		}
		messages = parts;
	}
	
	// Create a label entity
	public static ChildGroup createLabel(Projector baseFrame, Geometry2 geometry,
		double startX, double startY, double startZ,
		double endX, double endY, double endZ, String labelText)
	{
		Handles labelHandles = Handles.create(baseFrame, geometry, startX, startY, startZ, endX, endY, endZ,
			labelText, SCALE, false, false, false, false, false);
		CellRef container = geometry.getCell();
		FileNode node = container.getNode(true);
		ChildGroup section = ChildGroup.createAndAttach(labelHandles, ChildGroup.class,
			labelText, node);
		
		return section;
	}
	
	/**
	 * Returns null for a null entity, invalid bounds or missing handles; otherwise it first grows
	 * the entity's bounds by scale.
	 */
	public static TrimmedSection createTrimmedSection(Entity2 entity, double scale)
	{
		if(entity == null) return null;
		BoundingBox2 bounds = entity.getBounds();
		if(!BoundingBox2.isValid(bounds)) return null;
		bounds.expand(scale);
		Handles handles = Handles.forBox(bounds, entity.getGeometry());
		if(handles == null) return null;
		return ChildGroup.instantiate(handles, TrimmedSection.class);
	}
		
    public static Map<Geometry2, List<ChildGroup>> buildSectionLabels(double bucketsize) {
        Diagnostics[] flags = Polyline.getFlags();
        List<AbstractStore> contexts = App.getAllContexts();
        // The skips for a null cursor, a null root, an empty peak or an invalid box happen only
        // while this array is non-null.
        Diagnostics[] flags2 = flags;
        if(CollectionUtil.isEmpty(contexts)) return null;
        
        Map<Geometry2, List<ChildGroup>> groups = new HashMap<>();
        // Holds the largest bin count and the total count in an array, because a lambda cannot
        // assign captured locals.
        int[] maxAndCount = new int[2];
        double depthPrecision = 0.2 * bucketsize;
        
        for (AbstractStore store : contexts) {
			Palette2 cursor = store.createCursor();
            if(cursor == null && flags2 != null) continue;
            
            BoundingBox2D bounds = cursor.getBounds(true);
			DataNode2 rootNode = cursor.getRootNode();
			if(rootNode == null && flags2 != null) continue;
            
            maxAndCount[0] = Integer.MIN_VALUE;
            maxAndCount[1] = 0;
			Geometry2 geometry = cursor.getGeometry();
            
            // The counted level is chosen from a precision of one fifth of the bin height.
            int targetLevel = cursor.levelFor(depthPrecision);
            double lower = bounds.getLower().y;
            // Uses one bin more than the truncated span: a y range from 0 to 10.3 with bucketsize
            // 1 gives 11 bins and an upper bound of 11.
            int binsize = 1 + (int)((bounds.getUpper().y - lower) / bucketsize);
            double upper = lower + binsize * bucketsize;
			int[] bins = new int[binsize];
			
			// Count the points of the target level per height bin, tracking the largest bin and the total
            rootNode.visit(TraversalOrder.LEVEL_BY_LEVEL, (nodeVisitor) -> {
				int level = nodeVisitor.getLevel();
                if (level == targetLevel) {
                    List<PositionedColor> children = ((DataNode2)nodeVisitor).collectAll(
						(child) -> new SimplePositionedColor(child));
                    if (!CollectionUtil.isEmpty(children)) {
						for (PositionedColor entry : children) {
                            // Rounding centres bin n on lower + n*bucketsize; a point at 10.6 in
                            // the example above rounds to 11 and is dropped.
                            int index = (int)Math.round((entry.getY() - lower) / bucketsize);
							if (index < 0) continue;
							if (index >= bins.length) continue;
                            bins[index]++;
                            if (bins[index] > maxAndCount[0]) maxAndCount[0] = bins[index];
                            maxAndCount[1]++;
						}
					}
				}
				if (level <= targetLevel) return true;
				else return false;
			});
			var histogram = new Histogram(bins, lower, upper, bucketsize, maxAndCount[1], maxAndCount[0]
			);
            // The window argument is ceil(2.0), which is 2 for any non-zero bucketsize.
            histogram = histogram.extractPeaks((int)Math.ceil(2.0 * bucketsize / bucketsize), true, 0.2);
            
			List<ChildGroup> sections = new ArrayList<ChildGroup>();
            // Registered before it is filled, so the list also receives the span labels added
            // later.
            groups.put(geometry, sections);
            int[] peaks = histogram.getBins();
            for(int n = 0; n < peaks.length; n++)
            {
                if(peaks[n] <= 0 && flags2 != null) continue;
				// Points within half a bin of this height belong to the section.
				double y = lower + n * bucketsize;
				BoundingBox2D building = new BoundingBox2D();
				int upwardCount = 0;
				int downwardCount = 0;
				
				List<PositionedColor> braches = rootNode.collectAll(
					(colorItem) -> new SimplePositionedColor(colorItem));

				if(!CollectionUtil.isEmpty(braches))
					for(PositionedColor branch : braches)
					{
						if(Math.abs(branch.getY() - y) < 0.5 * bucketsize)
						{
							building.extend(branch.getX(),
								branch.getY(), branch.getZ());
							// An entity above the point counts as upward and one below counts as
							// downward; an equal height counts as neither.
							Entity entity = geometry.getLocator().findByLayer(branch.getLayer());
							if(entity == null) continue;
							Point3dExt position = entity.getLocation();
							
							if(position.y > branch.getY())
							{
								upwardCount++;
								if(flags2 != null) continue;
							}
							
							if(position.y < branch.getY()) downwardCount++;
						}
					}

				if(!BoundingBox2D.isValid(building) && flags2 != null) continue;
				
				// Padding is added only in x and z, so the box height comes from the points alone.
				building.expandBy(0.1, 0.0, 0.1);
                int labelType;

                // Ties count as downward.
                labelType = upwardCount > downwardCount ? 1 : 2;
                
                String labelText = new StringBuilder(
                	((labelType == 1 ? messages[7] : (labelType == 2 ? (messages[0]) : messages[3]))))
                	.append(" ").append(CollectionUtil.formatLength(Double.valueOf(y), 1, LengthUnit2.METRE)).toString();
                
				Log.Logs.debug(new StringBuilder(messages[4]).append(labelText)
						.append(messages[1]).append(y).toString());

				Projector projector;
				(projector = new Projector()).setOrigin((Tuple3d) building.getCenter());
				projector.setAxis((Axis) VectorMath.defaultAxis(), false);
				double h = 0.5d * building.getExtentA(), 
					w = 0.5d * building.getExtentB(), d = 0.5d * building.getExtentC();
                ChildGroup child = createLabel(projector, geometry, -w, -d, -h, w, d, h, labelText);
				
                if(child != null) sections.add(child);
            }
            
			// Add a label for the span between each pair of neighbouring sections
			int count = sections.size() - 1;
            for(int i = 0; i < count; i++)
			{
				ChildGroup first = sections.get(i);
				ChildGroup second = sections.get(i + 1);
				BoundingBox2 bounds1 = first.getBounds();
				BoundingBox2 bounds2 = second.getBounds();
				
				Point3dExt point1 = bounds1.getLower();
				Point3dExt point2 = bounds1.getUpper();
				Point3dExt point3 = bounds2.getLower();
				Point3dExt point4 = bounds2.getUpper();
				BoundingBox2D region = new BoundingBox2D();
				// Spans from the top of the first box (point2.y) to the bottom of the second
				// (point3.y), covering both boxes' x and z.
				region.extend(point1.x, point2.y, point1.z);
				region.extend(point2.x, point2.y, point2.z);
				region.extend(point3.x, point3.y, point3.z);
				region.extend(point4.x, point3.y, point4.z);
				String label = new StringBuilder(messages[8]).append(CollectionUtil.formatLength(
					Double.valueOf(point2.y), 1, LengthUnit2.METRE))
				.append(messages[5]).append(CollectionUtil.formatLength(
					Double.valueOf(point3.y), 1, LengthUnit2.METRE)).toString();
				
				Log.Logs.debug(new StringBuilder(messages[2]).append(label).toString());

				Projector projector;
				(projector = new Projector()).setOrigin((Tuple3d) region.getCenter());
				projector.setAxis((Axis) VectorMath.defaultAxis(), false);
				double height = 0.5d * region.getExtentA(), 
					width = 0.5d * region.getExtentB(), depth = 0.5d * region.getExtentC();
				ChildGroup trimmed = createLabel(projector, geometry, -width, -depth, -height,
					width, depth, height, label);
				if(trimmed != null) sections.add(trimmed);
			}			
		}
		return groups;
	}
}
