/*
 * Cuts the points of every layer store into horizontal bands and turns each band, and each gap
 * between neighbouring bands, into a box-shaped SceneLayer. buildBands reads point heights from
 * each store's tile tree into a histogram, keeps its peaks, boxes the points near each peak, and
 * passes every box to createSegment. createSegment builds a Camera from a box centred on a
 * Material2 position, registers a parameter entry in the store's ActionRunner and wraps both in a
 * SceneLayer. createSection separately builds an Exporter from an item's bounds widened by a
 * margin. All labels and log texts come from the static strings table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import geometry.Point3dExt;
import org.jogamp.vecmath.Tuple3d;

public class SliceBuilder {

	/**
	 * The box is given relative to the position of mesh; buildBands passes ±half the box size
	 * around a centre set on mesh, so the segment lands at that centre.
	 */
	public static SceneLayer createSegment(Material2 mesh, Material3 inputStore, double xmin, double ymin, double zmin,
			double xmax, double ymax, double zmax, String caption) {
		Camera csg;

		csg = Camera.create(mesh, inputStore, xmin, ymin, zmin, xmax, ymax, zmax, caption, 0.5f, false, false, false,
				false, false);
		ActionRunner pars = inputStore.getActionRunner();
		// Each segment gets its own parameter entry under the runner's root node, and that entry
		// travels with the layer inside the Element4.
		Analysis2 csgParams = pars.addEntry(strings[4], 0, pars.getRootNode()
				.getId(), null);
		return SceneLayer.create(
				csg, SceneLayer.class, caption, new Element4(csgParams, caption));

	}

	/**
	 * Returns null when inputStore is null, its bounds are invalid or no Camera can be built from
	 * them; otherwise the Exporter covers the bounds grown by h.
	 */
	public static Exporter createSection(Item5 inputStore, double h) {

		Exporter section = null;
		BoundingBox2 tmp;
		Camera csg;

		if (inputStore == null)
			return null;

		tmp = inputStore.getBounds();
		if (!BoundingBox2.isValid(tmp))
			return null;
		tmp.expand(h);

		csg = Camera.fromBounds(tmp, inputStore.getMaterial());

		if (csg != null) {

			section = SceneLayer.instantiate(
					csg, Exporter.class);
			return section;
		} else
			return null;

	}


	/**
	 * Returns null when there are no layer stores; otherwise one list of band and gap segments per
	 * material. A later store with the same material replaces the earlier list in the map.
	 */
	public static Map<Material3, List<SceneLayer>> buildBands(double interval) {

		Histogram h;
		List<SceneLayer> secList;
		Map<Material3, List<SceneLayer>> bandMap;
		double upInterval;
		BoundingBox2 mesh, at;
		double xmin, ymin, zmin, xmax, ymax, zmax;
		double histpeaktol = 0.2;

		Material3 material = null;

		List<AbstractSettingsStore> atl;

		atl = AppContext4.getLayerStores();

		if (CollectionUtil.isEmpty(atl))
			return null;

		bandMap = new HashMap<Material3, List<SceneLayer>>();

		for (AbstractSettingsStore i : atl) {

			BaseTask j = i.getContextLegacy();
			if (j == null)
				continue;

			mesh = j.computeBounds(true);
			TileNode tile = j.getTileRoot();
			if (tile == null)
				continue;

			material = j.getMaterial();

			// Histogram points come from a single tree level, the one whose resolution matches a
			// fifth of the interval, so finer levels are never read.
			int maxPointsBand = j.levelForResolution(histpeaktol * interval);
			Point3dExt maxi = mesh.getLower();
			Point3dExt mini = mesh.getUpper();

			double downInterval = maxi.y;

			// Bins cover getLower().y up to getUpper().y; for example, lower 0, upper 10 and
			// interval 2 give 1 + 5 = 6 bins and upInterval = 0 + 2·6 = 12.
			int[] histdata = new int[1 + (int) ((mini.y - downInterval) / interval)];
			upInterval = downInterval + interval * histdata.length;

			int[] max = new int[] { Integer.MIN_VALUE, 0 };

			// Returning false stops descent below the chosen level; max[0] keeps the fullest bin's
			// count and max[1] the number of points counted.
			tile.traverse(TraversalOrder.BREADTH_FIRST, (Node4 node) -> {

				TileNode atem;
				List<Item> pointvec;

				if (node.getDepth() - 1 == maxPointsBand) {

					atem = (TileNode) node;

					pointvec = atem.collectPoints((Function<Item, Item>) LineSnapshot::new);

					if (!CollectionUtil.isEmpty(pointvec)) {

						for (Item pit : pointvec) {

							// Rounding centres each bin on its start height: with interval 2, y =
							// 3 gives round(1.5) = 2; indices outside the array are dropped.
							int bidx = (int) Math
									.round((pit.getY() - downInterval) / interval);
							if (bidx < 0 || bidx >= histdata.length)
								continue;
							histdata[bidx]++;
							if (histdata[bidx] > max[0])
								max[0] = histdata[bidx];
							max[1]++;

						}

					}

				}
				if (node.getDepth() - 1 > maxPointsBand)
					return false;
				else
					return true;

			});
			h = new Histogram(histdata, downInterval, upInterval, interval,
					max[1], max[0]);
			Histogram[] result = new Histogram[1];
			// 2.0·interval/interval is 2 for any nonzero finite interval, so the peak width passed
			// is always 2 bins.
			result[0] = h.extractPeaks((int) Math
					.ceil(2.0d * interval / interval), true,
					histpeaktol);
			h = result[0];

			secList = new ArrayList<SceneLayer>();
			// The list goes into the map before it is filled, so the band and gap segments added
			// below show up through the map.
			bandMap.put(material, secList);
			int x = 0;

			for (int binCount : h.getBins()) {

				double v = downInterval + x * interval;
				if (binCount <= 0) {
					x++;
					continue;
				}

				Point3dExt pt;
				at = new BoundingBox2();
				int up_nos = 0;
				int down_nos = 0;

				Element2 We;

				List<Item> pointvec = tile.collectPoints((Function<Item, Item>) LineSnapshot::new);

				if (!CollectionUtil.isEmpty(pointvec)) {

					for (Item tit : pointvec) {

						// All points in the tile tree, at every level, whose height is within half
						// an interval of the bin's start height go into the band's box and the
						// above/below count.
						if (Math.abs(tit.getY() - v) < 0.5 * interval) {

							at.include(tit.getX(), tit.getY(),
									tit.getZ());
							We = material.getContext()
									.find(tit.getOwnerId());
							if (We == null)
								continue;
							pt = We.getPosition();
							if (pt.y > tit.getY())
								up_nos++;
							if (pt.y < tit.getY())
								down_nos++;
						}

					}
				}

				if (BoundingBox2.isValid(at)) {

					// Only x and z are widened; the band keeps its measured height.
					at.inflate(0.1, 0.0, 0.1);

					// 1 when most points lie below their element's position, else 2
					int direction = up_nos > down_nos ? 1 : 2;
					String description = (direction == 1 ? strings[8] : direction == 2 ? strings[6] : strings[0])
							+ " "
							+ CollectionUtil.format(v,
									1, UnitSystem.METRE);

					Log.LOGGER
							.debug(strings[2]
									+ description
									+ strings[5] + v);

					Material2 meshv = new Material2();
					meshv.setPosition((Tuple3d) at.getCenter());
					meshv.setOrientation(Geometry2.defaultOrientation(),
							false);

					SceneLayer csg = createSegment(meshv,
							material, -0.5 * at.getSizeX(), -0.5 * at.getSizeY(),
							-0.5 * at.getSizeZ(), 0.5 * at.getSizeX(), 0.5 * at.getSizeY(),
							0.5 * at.getSizeZ(), description);
					if (csg != null)
						secList.add(csg);

				}

				x++;

			}

			// blur the segments:

			int limit = secList.size();
			String description;

			// limit is read before the loop, so gap segments appended to secList are never paired
			// again.
			for (int z = 0; z < limit - 1; z++) {

				SceneLayer sec1 = secList.get(z);
				SceneLayer sec2 = secList.get(z + 1);

				BoundingBox2 box1 = sec1.getBounds();
				BoundingBox2 box2 = sec2.getBounds();

				Point3dExt up1 = box1.getLower();
				Point3dExt dw1 = box1.getUpper();
				Point3dExt up2 = box2.getLower();
				Point3dExt dw2 = box2.getUpper();

				// The gap box spans the x and z extents of both sections and runs in y from
				// getUpper().y of the first to getLower().y of the second.
				BoundingBox2 blur = new BoundingBox2();

				blur.include(up1.x, dw1.y, up1.z);
				blur.include(dw1.x, dw1.y, dw1.z);
				blur.include(up2.x, up2.y, up2.z);
				blur.include(dw2.x, up2.y, dw2.z);

				description = strings[3]
						+ CollectionUtil.format(dw1.y, 1,
								UnitSystem.METRE)
						+ strings[7]
						+ CollectionUtil.format(up2.y, 1,
								UnitSystem.METRE);
				Log.LOGGER
						.debug(strings[1]
								+ description);

				Material2 meshv = new Material2();
				meshv.setPosition((Tuple3d) blur.getCenter());
				meshv.setOrientation(Geometry2.defaultOrientation(),
						false);

				xmin = -0.5 * blur.getSizeX();
				ymin = -0.5 * blur.getSizeY();
				zmin = -0.5 * blur.getSizeZ();
				xmax = 0.5 * blur.getSizeX();
				ymax = 0.5 * blur.getSizeY();
				zmax = 0.5 * blur.getSizeZ();

				SceneLayer csg = createSegment(meshv,
						material, xmin, ymin, zmin, xmax, ymax, zmax,
						description);
				if (csg != null)
					secList.add(csg);

			}

		}

		return bandMap;

	}

	private static final String[] strings;

	static {

		String[] decoded = new String[9];
		int count = 0;

		String data = "";
		int dataLength = data.length();
		int chunkLength = 19;
		int pos = -1;
		int seed = 34;
		boolean lastPart = false;

		// Each chunk's length is read from the character after the previous chunk; every character
		// is XORed with seed XOR a mask chosen by its index mod 7, and after the first data block
		// the loop runs once more over a second block with its own seed and chunk length.
		while (true) {

			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 32;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (lastPart)
				break;

			// switch over to the second block of data
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			pos = -1;
			seed = 70;
			lastPart = true;
		}

		strings = decoded;
	}

}
