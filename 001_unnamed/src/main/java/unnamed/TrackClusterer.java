package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackClusterer {
	private ConfigMap clusters;
	/**
	 * tuning parameters for segment track clustering. distanceTolerance is the
	 * allowed distance of a point from the fitted axis, as a fraction of the
	 * cluster radius
	 */
	private static final double distanceTolerance = 0.1;
	private static final double angleTolerance = 0.1;
	// lookup keys for the cluster and chain maps
	private static final String[] keys;

	static {
		int[] masks = { 43, 12, 103, 108, 40, 37, 49 };
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		int key = 91;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			key = 124;
			lastBlock = true;
		}
		keys = decoded;
	}

	public TrackClusterer() {
		clusters = new ConfigMap();
	}

	public TrackClusterer(List<Entity3> segments) {
		clusters = new ConfigMap();
		if (CollectionUtil.isEmpty(segments)) return;
		for (Entity3 ent3 : segments) {
			addSegment(ent3);
		}
	}

	public void addSegment(Entity3 ent3) {
		if (ent3 == null) return;
		Point3fExt p0 = ent3.getCenter(false);
		Point3fExt p1 = ent3.getEndPointF(0, false);
		Point3fExt p2 = ent3.getEndPointF(1, false);
		Normal facing = ent3.getFacing(false);
		double rad = 0.5f * ent3.getDiameter(false);
		if (p0 == null || p1 == null || p2 == null || facing == null) return;
		
		Projector testProjector = new Projector(ent3.getOrientation());
		
		boolean added = false;
		for (Object item : clusters.entries()) {
			Map.Entry<Projector, ConfigMap> e = (Map.Entry<Projector, ConfigMap>) item;
			Projector candidateProjector = e.getKey();
			ConfigMap cluster = e.getValue();
			List<Entity3> clusterSegments = (ArrayList<Entity3>) cluster.get((Object) keys[8]);
			double clusterRadius = cluster.getDouble(keys[1], 0);
			Projector p = (Projector) cluster.get((Object) keys[5]);
			p.normalize();
			Normal clusterFacing = p.getPlane();
			if (!DoubleUtil.approxEquals(clusterRadius, rad) || 
				Math.abs(VectorMath.dotProduct(clusterFacing, facing)) < 0.8)
				continue;

			List<Point3fExt> newPoints = new ArrayList<Point3fExt>();
			newPoints.add(p1);
			newPoints.add(p2);
			for (Entity3 clusterSegment : clusterSegments) {
				newPoints.add(clusterSegment.getEndPointF(0, false));
				newPoints.add(clusterSegment.getEndPointF(1, false));
			}

			Surface surface =
					PlaneFitter.principalAxes(newPoints, null);
			if (surface == null || surface.faces == null
					|| surface.level <= 0 || surface.level >= 3)
				continue;
			Vector3Ext axis = surface.faces[surface.level];
			if (axis == null) continue;
			Point3dExt axisOrigin = surface.bounds;
			if (axisOrigin == null) continue;

			boolean allPointsWithinTolerance = true;
			for (Point3fExt pointToTest : newPoints) {
				double d = VectorMath.distanceToAxis(pointToTest, axisOrigin, axis);
				if (d > distanceTolerance * clusterRadius) {
					allPointsWithinTolerance = false;
					break;
				}
			}

			if (allPointsWithinTolerance) {
				clusterSegments.add(ent3);

				double r00 = 0;
				for (Entity3 e3 : clusterSegments)
					r00 += 0.5 * e3.getDiameter(false);
				r00 /= clusterSegments.size();

				cluster.put(keys[1], r00);
				Projector newProjector = new Projector();
				newProjector.setOrigin(axisOrigin);
				newProjector.setAxis(axis, false);
				cluster.put(keys[5], newProjector);

				added = true;
				break;
			}
		}

		if (!added) {
			ConfigMap newCluster = new ConfigMap();
			List<Entity3> segmentList = new ArrayList<Entity3>();
			segmentList.add(ent3);
			newCluster.put(keys[8], segmentList);
			newCluster.getDouble(keys[1], rad);
			newCluster.put(keys[5], testProjector);
			clusters.put(testProjector, newCluster);
		}

	}

	public List<ConfigMap> buildGroups() {
		List<ConfigMap> groups = new ArrayList<ConfigMap>();
		for (Object item : clusters.entries()) {
			Map.Entry<Projector, ConfigMap> e = (Map.Entry<Projector, ConfigMap>) item;
			Projector clusterProjector = e.getKey();
			ConfigMap clusterInfo = e.getValue();
			List<Entity3> mergeSegments = (ArrayList<Entity3>) clusterInfo.get((Object) keys[6]);
			double clusterRadius = clusterInfo.getDouble(keys[0], 0);
			Projector projector = (Projector) clusterInfo.get((Object) keys[2]);
			
			projector.normalize();
			Normal mergeNormal = projector.getPlane();

			List<Entity3> orderedSegments = new ArrayList<Entity3>();
			List<Double> depthKeys = new ArrayList<Double>();

			for (Entity3 ent : mergeSegments) {
				Point3dExt p1 = ent.getEndPoint(0, false);
				Point3dExt p2 = ent.getEndPoint(1, false);
				Vector3Ext v = ent.getDirection(false);
				double dp = projector.dot(v.x, v.y, v.z);
				if (dp < 0) {
					ent.setEnds(p1, p2, 0.5 * ent.getDiameter(false));
					ent.reverse();
					p1 = ent.getEndPoint(0, false);
					p2 = ent.getEndPoint(1, false);
					v = ent.getDirection(false);
				}

				double startPointProjection = projector.localZ(p1.x, p1.y, p1.z);
				double endPointProjection = projector.localZ(p2.x, p2.y, p2.z);
				double d = Math.min(startPointProjection, endPointProjection);
				// keep the segments sorted by their lowest position along the axis
				boolean added = false;
				for (int i = 0; i < orderedSegments.size(); ++i) {
					if (d < depthKeys.get(i)) {
						orderedSegments.add(i, ent);
						depthKeys.add(i, d);
						added = true;
						break;
					}
				}

				if (!added) {
					orderedSegments.add(ent);
					depthKeys.add(d);
				}
			}

			int chainNum = 1;

			ConfigMap segmentChains = new ConfigMap();
			Entity3 currentNorm = orderedSegments.get(0);
			List<Entity3> currentSegList = new ArrayList<Entity3>();
			currentSegList.add(currentNorm);
			segmentChains.put(chainNum++, currentSegList);

			for (int j = 1; j < orderedSegments.size(); ++j) {
				Entity3 next = orderedSegments.get(j);

				Point3dExt pEnd = currentNorm.getEndPoint(1, false);
				Point3dExt nextStart = next.getEndPoint(0, false);
				double dp1 = projector.localZ(pEnd.x, pEnd.y, pEnd.z);
				double dp2 = projector.localZ(nextStart.x, nextStart.y, nextStart.z);
				double chainGap = dp2 - dp1;

				if (chainGap < distanceTolerance) {
					currentSegList.add(next);
					//continuation of current chain;
				} else {
					//new chain segment;
					currentSegList = new ArrayList<Entity3>();
					currentSegList.add(next);
					segmentChains.put(chainNum++, currentSegList);
				}

				currentNorm = next;

			}

			List<ConfigMap> clusterChains = new ArrayList<ConfigMap>();
			
			clusterInfo.put(keys[3], clusterChains);
			for (Object chainItem : segmentChains.entries()) {
				Map.Entry<?, ?> ch = (Map.Entry<?, ?>) chainItem;
				List<Entity3> m1 = (ArrayList<Entity3>) ch.getValue();
				Point3dExt p0 = m1.get(0).getEndPoint(0, false);
				Point3dExt p1 = m1.get(m1.size() - 1).getEndPoint(1, false);
				double radius = 0;
				
				for (Entity3 ent : m1)
					radius += 0.5 * ent.getDiameter(false);
				radius /= mergeSegments.size();
				
				ConfigMap chain = new ConfigMap();
				chain.put(keys[7], radius);
				chain.put(keys[9], p0);
				chain.put(keys[4], p1);
				chain.put(keys[10], m1);
				
				clusterChains.add(chain);
				groups.add(chain);
			}

		}
		
		
		return groups;
	}

}
