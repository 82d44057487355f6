package unnamed;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArcJoint extends Primitive {

	
	public double startOffset;
	public double endOffset;
	public double angle;
	
	private static final double CLEARANCE_SCALE = 1.3;

	private static final String[] strings;
	
	public ArcJoint(StringListStore customOpt) {
		super(strings[5], customOpt);
		
	}
	
	@Override
	protected Entity2 createShape(boolean shape, AppContext3 args, Geometry2 gm, boolean material,
			boolean ignore) {
		
		ElbowBend shape1 = null;
		try {
			ElbowBend local_shape = new ElbowBend(args, gm);
			shape1 = local_shape;
			local_shape.setComplete(true);
			local_shape.setInnerRadiusRaw(startOffset);
			local_shape.setOuterRadiusRaw(endOffset);
			local_shape.setAngle(angle);
			local_shape.setCustomOptions(getCustomOptions());
			if (material) {
				local_shape.refresh(true);
			}
		} catch (Exception exception) {
			Log.Logs.error(strings[0]);
			Log.Logs.error(Log.stackTrace(exception));
		}
		return shape1;
	}

	/**
	 * Joins the given segments pairwise with elbow arcs.
	 * Each segment keeps at most the nearest connection on either of its ends.
	 * @param cyls segments to connect
	 * @param connectLoop whether to move the segment ends onto the created arcs
	 * @return the arcs created
	 */
	public static List<ArcJoint> connectNodes(List<Entity3> cyls, double minArc, double maxArc, double minAngle, double maxAngle, boolean connectLoop, double tolerance) {
		List<ArcJoint> materials = new ArrayList<ArcJoint>();
		if (CollectionUtil.isEmpty(cyls))
			return materials;
		int n = cyls.size();
		//determine possible connections
		boolean[] mask = new boolean[n*n];
		for(int i=0; i<mask.length; i++) {
			mask[i] = false;
		}
		
		HitList[] sticks = new HitList[n];
		for(int i=0; i<sticks.length; i++) {
			sticks[i] = new HitList();
		}
		
		for(int k=0; k<n; k++) {
			Entity3 nk = cyls.get(k);
			Hit[] all_hits = new Hit[2];

			for(int l=0; l<n; l++) {
				if(l!=k) {
					Entity3 nl = cyls.get(l);
		
					Hit mt = connectPair(nk, nl, minArc, maxArc, minAngle, maxAngle);
					if(mt!=null) {
						
						mt.startIndex = k;
						mt.endIndex = l;
						
						int me = mt.startLabel.equalsIgnoreCase(strings[6]) ? (0) : (1);
						if(all_hits[me]==null || mt.minDistance<all_hits[me].minDistance) {
							all_hits[me]=mt;
						}
					}
				}
			}
		
			//store best suggestions for this entity
			for(int q=0; q<2; q++) {
				if(all_hits[q]!=null) {
					mask[all_hits[q].startIndex*cyls.size() + all_hits[q].endIndex] = true;
					mask[all_hits[q].endIndex*cyls.size() + all_hits[q].startIndex] = true;
					sticks[all_hits[q].startIndex].hits.add(all_hits[q]);
					sticks[all_hits[q].endIndex].hits.add(all_hits[q]);
				}
			}
		}
		
		//keep only the nearest connection on each end of every entity
		for(int i=0; i<n; i++) {
			Entity3 entity = cyls.get(i);
			HitList stick = sticks[i];
			if(stick==null)
				continue;
			List<Hit> connectionList = stick.hits;
			if(CollectionUtil.isEmpty(connectionList))
				continue;
			
			int[] nearest = findNearestIndices(connectionList, entity, tolerance);
			Hit[] kept = new Hit[2];
			for(int j=0; j<2; j++) {
				kept[j] = nearest[j]!=-1 ? stick.hits.get(nearest[j]) : null;
			}
			//withdraw the connections from the partner entities
			for(int k=0; k<connectionList.size(); k++) {
				if(k!=nearest[0] && k!=nearest[1]) {
					Hit mtk = connectionList.get(k);
					Entity3 omc = mtk.startNode==entity ? (mtk.endNode) : (mtk.startNode);
					if(omc!=null) {
						HitList hisStick = sticks[cyls.indexOf(omc)];
						hisStick.hits.remove(mtk);
					}
				}
			}
			
			connectionList.clear();
			for(int j=0; j<2; j++) {
				if(kept[j]!=null) {
					connectionList.add(kept[j]);
					if(!materials.contains(kept[j].material))
						materials.add(kept[j].material);
				}
			}
		}
		
		
		
		if(!connectLoop)
			return materials;
		
		//move the segment ends onto the arcs
		for(int i=0; i<n; i++) {
			HitList stick = sticks[i];
			if(stick==null) {
				continue;
			}
			List<Hit> connectionList = stick.hits;
			if(!CollectionUtil.isEmpty(connectionList)) {
				for(Iterator<Hit> e=connectionList.iterator(); e.hasNext();) {
					Hit mt = e.next();
					Entity3 first = mt.startNode;
					first.setPoint(mt.startLabel.equalsIgnoreCase(strings[6]) ? 0 : 1, mt.midPoint);
					first.recompute();
					first.setModified(false);
					first.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
					Entity3 second = mt.endNode;
					second.setPoint(mt.endLabel.equalsIgnoreCase(strings[6]) ? 0 : 1, mt.normalPoint);
					second.recompute();
					second.setModified(false);
					second.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
				}
			}
		}
		
		return materials;
		
	}
	
	private static int[] findNearestIndices(List<Hit> connectionList, Entity3 entity, double tolerance) {
		int[] idx = new int[2];
		idx[0] = -1;
		idx[1] = -1;
		double[] dmin = new double[2];
		dmin[0] = Double.POSITIVE_INFINITY;
		dmin[1] = Double.POSITIVE_INFINITY;
		for(int i=0; i<connectionList.size(); i++) {
			Hit mt = connectionList.get(i);
			String label = null;
			if(entity == mt.startNode) {
				label = mt.startLabel;
			} else if(entity == mt.endNode) {
				label = mt.endLabel;
			}
			if(label==null) {
				continue;
			}
			
			int end = label.equalsIgnoreCase(strings[1]) ? (0) : (1);
			double d = mt.minDistance;
			if(d<tolerance && d<dmin[end]) {
				dmin[end] = d;
				idx[end] = i;
			}
		}
		
		return idx;
	}
	
	
	/**
	 * Builds an arc between the directions leading from the corner point to the two given points.
	 * @param startPoint end point of the first segment
	 * @param endPoint end point of the second segment
	 * @param normalPoint corner point where both segment axes meet
	 * @return the candidate connection, or null if no arc fits
	 */
	public static Hit buildArc(
			final Point3dExt startPoint, final Point3dExt endPoint, final Point3dExt normalPoint,
			final double aOut, final double bOut
			) {
		Vector3Ext u = VectorMath.sub(normalPoint, startPoint);
		u.normalize();
		final Vector3Ext v = VectorMath.sub(normalPoint, endPoint); 
		v.normalize();
		
		Vector3Ext h = VectorMath.cross(u, v);
		h.normalize();
		Vector3Ext w = VectorMath.cross(h, v);
		w.normalize();
		Vector3Ext s = VectorMath.cross(h, w);
		s.normalize();
		Vector3Ext t = VectorMath.cross(u, h);
		t.normalize();
		double l = 2.6*aOut;
		
		Vector3Ext du = new Vector3Ext(v.x-u.x, v.y-u.y, v.z-u.z);
		Vector3Ext dt = new Vector3Ext(w.x-t.x, w.y-t.y, w.z-t.z);
		double uu = VectorMath.dot(du, du);
		double reach = l * VectorMath.dot(dt, du) / uu;
		Point3dExt a1 = VectorMath.scaleAdd(normalPoint, u, reach);
		Point3dExt b1 = VectorMath.scaleAdd(normalPoint, v, reach);
		Point3dExt center = VectorMath.intersectLines(a1, t, b1, w, false);
		if(center==null)
			return null;
		
		//bend radius minus and plus the tube radius
		double inner = l - aOut;
		if(inner<=0)
			return null;
		double outer = l + aOut;
		double dmin = outer-inner;
		if(dmin < bOut*(inner+0.5*dmin))
			return null;
			
		double angleBetween = Math.acos(VectorMath.dot(t, w));
		if(VectorMath.dot(VectorMath.cross(w, t), h)<0)
			angleBetween = Math.PI*2 - angleBetween;
		
		Matrix4dExt tm = ArrayUtil.fromBasis(new Point3dExt(center), new Vector3Ext(w), new Vector3Ext(s), new Vector3Ext(h));
		
		ArcJoint mt = new ArcJoint(null);
		mt.setTransform(tm);
		mt.angle = angleBetween;
		mt.startOffset = inner;
		mt.endOffset = outer;
		Hit meta = new Hit();
		meta.material = mt;
		meta.startPoint = startPoint;
		meta.endPoint = endPoint;
		meta.midPoint = a1;
		meta.normalPoint = b1;
		meta.hitPoint = normalPoint;
		meta.minDistance = VectorMath.distance((Point2)meta.startPoint, (Point2)meta.endPoint);
		return meta;
	}
	
	/**
	 * Connects a pair of segments by an elbow placed where their axes meet.
	 * @return the connection, or null if the segments cannot be joined
	 */
	public static Hit connectPair(Entity3 c1, Entity3 c2, double maxMinDistance, double minArc, double minAngle,
			double maxAngle) {
		
		Vector3Ext[] v = new Vector3Ext[2];
		Point3dExt[] p = new Point3dExt[4];
		double[] r = new double[2];
		double[] thickness = new double[2];
		v[0] = c1.getDirection(false);	//1st cylinder
		p[0] = c1.getPoint(0, false);
		p[1] = c1.getPoint(1, false);
		r[0] = 0.5*c1.getWidth(false);
		thickness[0] = c1.getThickness(false);
		
		v[1] = c2.getDirection(false);	//2nd cylinder
		p[2] = c2.getPoint(0, false);
		p[3] = c2.getPoint(1, false);
		r[1] = 0.5*c2.getWidth(false);
		thickness[1] = c2.getThickness(false);
		
		
		if (!TrimmerUtils.canSplitSegment(p[0], p[2], v[0], v[1], r[0], r[1], thickness[0], thickness[1], maxMinDistance, minArc, minAngle))
			return null;
		
		//use cyl axes intersection point
		Point3dExt p_min = VectorMath.intersectLines(
				p[0], v[0], p[2], v[1], false);
		double combinedRadius = (0.5*(r[0]+r[1]));
		
		//end of the first cylinder closest to the intersection
		Point3dExt s_min = null;
		String left = "";
		double dmin = Double.POSITIVE_INFINITY;
		double ndist = VectorMath.distanceSquared((Point2)p[0], (Point2)p_min);
		if(ndist<dmin) {
			dmin = ndist;
			s_min = p[0];
			left = strings[6];
		}
		ndist = VectorMath.distanceSquared((Point2)p[1], (Point2)p_min);
		if(ndist<dmin) {
			dmin = ndist;
			s_min = p[1];
			left = strings[3];
		}
		double startDistance = Math.sqrt(dmin);
		
		//end of the second cylinder closest to the intersection
		Point3dExt q_min = null;
		String right = "";
		dmin = Double.POSITIVE_INFINITY;
		ndist = VectorMath.distanceSquared((Point2)p[2], (Point2)p_min);
		if(ndist<dmin) {
			dmin = ndist;
			q_min = p[2];
			right = strings[6];
		}
		ndist = VectorMath.distanceSquared((Point2)p[3], (Point2)p_min);
		if(ndist<dmin) {
			dmin = ndist;
			q_min = p[3];
			right = strings[2];
		}
		double endDistance = Math.sqrt(dmin);
		
		Hit m = buildArc(s_min, q_min, p_min, combinedRadius, maxAngle);
		if(m==null) {
			return null;
		}
		m.startNode = c1;
		m.startLabel = left;
		m.endNode = c2;
		m.endLabel = right;
		
		m.material.label = strings[4]+c1.getId()+""+c2.getId();
		
		m.startDistance = startDistance;
		m.endDistance = endDistance;
		
		return m;
	}
	
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '2';
		int offset = -1;
		int seed = 116;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 114;
					break;
				case 4:
					key = 106;
					break;
				case 5:
					key = 116;
					break;
				default:
					key = 119;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			offset = -1;
			seed = 42;
			lastBlock = true;
		}
		strings = decoded;
	}
}
