/*
 * Models a closed planar outline whose vertices, unit edge directions and edge lengths live in a
 * 2-D local frame, with a Projector that maps that frame's z = 0 plane to and from world space.
 * The default methods build 3-D queries on top: they convert a world point or ray into plane
 * coordinates and depth, then defer to the 2-D containment and distance methods the implementer
 * supplies. Most defaults first check isReady, and some also check for a null surface, returning
 * null, false or positive infinity when either check fails. nearestEdge feeds
 * projectToNearestEdge, which in turn serves projectPointToSurface. The static helpers pack point
 * lists into flat double arrays with stride 3 or 2 and reduce outlines to index lists.
 */
package unnamed;

import app.bench.ClUtil;
import annotations.NonNull;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/** Shared contour API for planar closed shapes and their interior queries. */
public interface Contour
{
	/**
	 * Maps between the contour's local frame, whose plane is z = 0, and world space; several
	 * defaults treat a null result like an unready contour.
	 */
	Projector getSurface();

	BoundingBox2 getBox();

	/**
	 * Gate checked at the start of most defaults; when false they return null, false or positive
	 * infinity without touching the vertex data.
	 */
	boolean isReady();

	/**
	 * Takes coordinates in the local plane frame, not world coordinates.
	 */
	boolean containsPoint(final double x, final double y);

	double planarDistance(final double x, final double y);

	boolean isClosed();

	int getVertexCount();

	float getVertexX(final int index);

	float getVertexY(final int index);

	/**
	 * Direction of edge index, which runs from vertex index to vertex (index + 1) % count;
	 * nearestEdge and projectToNearestEdge treat it as unit length.
	 */
	float getEdgeDirX(final int index);

	float getEdgeDirY(final int index);

	/**
	 * Length of the same edge; zero marks a degenerate edge, which isConvex and nearestEdge handle
	 * separately.
	 */
	float getEdgeLength(final int index);

	float getMinX();

	float getMinY();

	float getMaxX();

	float getMaxY();

	/**
	 * Maps positions in the outline to the caller's vertex indices; triangulate uses it when
	 * areVertexIndices is true and needs at least getVertexCount entries.
	 */
	List<Integer> getVertexOrder();

	default float getWidth()
	{
		return this.getMaxX() - this.getMinX();
	}

	default float getHeight()
	{
		return this.getMaxY() - this.getMinY();
	}

	/**
	 * Visits the centres of resolution-sized cells that cover the bounding rectangle, e.g. width
	 * 2.5 with resolution 1 gives ceil(2.5) = 3 columns centred at minX + 0.5, 1.5 and 2.5. Only
	 * centres that containsPoint accepts are lifted to world space and passed on. resolution must
	 * be positive, because a zero divisor turns a positive width into an unbounded column count.
	 */
	default void sampleGrid(final @NonNull Consumer<Point3dExt> visitor, final float resolution)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return;

		final Projector surface = this.getSurface();
		final float minX = this.getMinX();
		final float minY = this.getMinY();
		final float width = this.getWidth();
		final float height = this.getHeight();
		final int columns = (int)Math.ceil(width / resolution);
		final int rows = (int)Math.ceil(height / resolution);

		for (int column = 0; (marker != null && column == 0) || column < columns; column++)
			for (int row = 0; (marker != null && row == 0) || row < rows; row++)
			{
				final float localX = (float)(minX + (column + 0.5) * (double)resolution);
				final float localY = (float)(minY + (row + 0.5) * (double)resolution);
				if (!this.containsPoint(localX, localY))
				{
					continue;
				}

				// Each accepted centre is lifted with local z 0, so every visited point lies on
				// the contour's plane.
				final double surfaceX = surface.toWorldX(localX, localY, 0.0d);
				final double surfaceY = surface.toWorldY(localX, localY, 0.0d);
				final double surfaceZ = surface.toWorldZ(localX, localY, 0.0d);
				visitor.accept(new Point3dExt(surfaceX, surfaceY, surfaceZ));
			}
	}

	default boolean containsPoint(final Point22 pt)
	{
		return this.containsPoint(pt.x, pt.y);
	}

	/**
	 * With localCoords the vertex is returned in the contour frame with z 0; otherwise the surface
	 * unprojects it to world space.
	 */
	default Point3dExt getVertexPoint(final int index, final boolean localCoords)
	{
		if (!this.isReady()) return null;

		final Projector surface = this.getSurface();
		if (surface == null) return null;

		return localCoords ? new Point3dExt(this.getVertexX(index), this.getVertexY(index), 0.0d) :
		              surface.unproject(this.getVertexX(index), this.getVertexY(index), 0.0d);
	}

	default boolean isOnPositiveSide(final double ptX, final double ptY, final double ptZ)
	{
		if (!this.isReady()) return false;

		final Projector surface = this.getSurface();
		if (surface == null) return false;

		// Depth exactly zero counts as positive, so points lying on the plane return true.
		if (surface.depthAt(ptX, ptY, ptZ) >= 0.0) return true;
		return false;
	}

	default boolean projectsInside(final double ptX, final double ptY, final double ptZ)
	{
		if (!this.isReady()) return false;

		final Projector surface = this.getSurface();
		if (surface == null) return false;

		// Ignores the point's depth, so a point far above or below the plane still counts when its
		// footprint falls inside the outline.
		return this.containsPoint(surface.planeX(ptX, ptY, ptZ), surface.planeY(ptX, ptY, ptZ));
	}

	default boolean isNearSurface(final double ptX, final double ptY, final double ptZ, final double extent)
	{
		if (!this.isReady()) return false;

		final Projector surface = this.getSurface();
		if (surface == null) return false;
		// The depth band is inclusive: depth −0.3 with extent 0.5 passes on to the containment
		// test, while depth 0.6 fails here.
		if (Math.abs(surface.depthAt(ptX, ptY, ptZ)) > extent) return false;

		return this.containsPoint(surface.planeX(ptX, ptY, ptZ), surface.planeY(ptX, ptY, ptZ));
	}

	default double distanceToSurface(final double ptX, final double ptY, final double ptZ)
	{
		if (!this.isReady()) return Double.POSITIVE_INFINITY;

		final Projector surface = this.getSurface();
		if (surface == null) return Double.POSITIVE_INFINITY;

		final double outward = this.planarDistance(surface.planeX(ptX, ptY, ptZ), surface.planeY(ptX, ptY, ptZ));
		final double depth = surface.depthAt(ptX, ptY, ptZ);
		// Combines in-plane and out-of-plane distance by Pythagoras: planar distance 3 with depth
		// 4 gives 5.
		return Math.sqrt(outward * outward + depth * depth);
	}

	default double planarDistanceAt(final double ptX, final double ptY, final double ptZ)
	{
		if (!this.isReady()) return Double.POSITIVE_INFINITY;

		final Projector surface = this.getSurface();
		if (surface == null) return Double.POSITIVE_INFINITY;

		return this.planarDistance(surface.planeX(ptX, ptY, ptZ), surface.planeY(ptX, ptY, ptZ));
	}

	default boolean isConvex()
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return false;

		final int vertexCount = this.getVertexCount();
		// Fewer than three vertices cannot bound an area; a triangle is convex by definition.
		if (vertexCount < 3) return false;
		if (vertexCount == 3) return true;

		// initialSign holds an edge index, not a sign; it only records whether any edge has
		// positive length, and the contour is rejected when none does.
		int initialSign = -1;
		for (int index = 0; index < vertexCount; index++)
		{
			if (this.getEdgeLength(index) > 0.0f)
			{
				initialSign = index;
				if (marker == null) break;
			}
		}

		if (initialSign == -1) return false;

		int turnSign = 0;
		float prevX = this.getEdgeDirX(0);
		float prevY = this.getEdgeDirY(0);
		// Walks each consecutive pair of edge directions, wrapping from the last edge to edge 0,
		// and takes the z of their 2-D cross product. The first non-zero value fixes the turning
		// sense, and any later value of the opposite sign proves a reflex turn. Collinear pairs
		// give 0 and are ignored: (1,0) then (0,1) gives +1, and (0,1) then (−1,0) also gives +1.
		for (int index = 0; index < vertexCount; index++)
		{
			final float nextX = this.getEdgeDirX((index + 1) % vertexCount);
			final float nextY = this.getEdgeDirY((index + 1) % vertexCount);
			final double cross = VectorMath.cross(prevX, prevY, 0.0d, nextX, nextY, 0.0d).z;
			if (cross != 0.0 && turnSign == 0)
			{
				turnSign = cross > 0.0 ? 1 : -1;
			}

			if (cross != 0.0 && cross * (double)turnSign < 0.0)
			{
				return false;
			}

			prevX = nextX;
			prevY = nextY;
		}

		return true;
	}

	default double distanceToBoundary(final double ptX, final double ptY)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return Double.POSITIVE_INFINITY;

		final int vertexCount = this.getVertexCount();
		if (vertexCount < 3) return Double.POSITIVE_INFINITY;
		// Points that containsPoint accepts return 0, so only outside points get a positive
		// distance.
		if (this.containsPoint(ptX, ptY)) return 0.0;

		double minDistSq = Double.POSITIVE_INFINITY;
		float prevX, prevY, nextX, nextY;
		prevX = this.getVertexX(0);
		prevY = this.getVertexY(0);
		// The update step moves next into prev, so each edge reuses the vertex read by the
		// previous iteration, and the last edge wraps back to vertex 0.
		for (int index = 0; index < vertexCount; index++, prevX = nextX, prevY = nextY)
		{
			final float edgeLength = this.getEdgeLength(index);

			nextX = this.getVertexX((index + 1) % vertexCount);
			nextY = this.getVertexY((index + 1) % vertexCount);

			// The squared edge length is passed in, and t then places the nearest point between
			// prev (t = 0) and next (t = 1).
			final double t = DistanceMath.projectParameter(ptX, ptY, 0.0, prevX, prevY, 0.0, nextX, nextY, 0.0, edgeLength * edgeLength);
			final double projX = prevX + t * (nextX - prevX);
			final double projY = prevY + t * (nextY - prevY);
			final double distSq = (projX - ptX) * (projX - ptX) + (projY - ptY) * (projY - ptY);
			if (distSq < minDistSq) minDistSq = distSq;

		}

		return Math.sqrt(minDistSq);
	}

	default boolean isInsideByRayCasting(final double ptX, final double ptY)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady())
		{
			return false;
		}

		// Cheap rejection against the axis-aligned bounds; the bounds are inclusive, so points on
		// the rectangle's border go on to the crossing count.
		if (ptX < this.getMinX() || ptY < this.getMinY() || ptX > this.getMaxX() || ptY > this.getMaxY())
		{
			return false;
		}

		final int vertexCount = this.getVertexCount();
		int intersectionCount = 0;

		float prevX, prevY, nextX, nextY;
		prevX = this.getVertexX(0);
		prevY = this.getVertexY(0);
		for (int index = 0; (marker != null && index == 0) || index < vertexCount; index++, prevX = nextX, prevY = nextY)
		{
			nextX = this.getVertexX((index + 1) % vertexCount);
			nextY = this.getVertexY((index + 1) % vertexCount);

			// Counts edges crossed by a ray cast from the point along local +x, passing each
			// edge's endpoints, direction and length.
			final boolean intersects = DistanceMath.intersectsRay(ptX, ptY, 0.0, 1.0, 0.0, 0.0, prevX, prevY, 0.0, nextX, nextY, 0.0, this.getEdgeDirX(index), this.getEdgeDirY(index), 0.0, this.getEdgeLength(index), false, Tolerances.ANGLE_EPSILON);
			if (intersects)
			{
				intersectionCount++;
			}
		}

		// Even–odd rule: an odd number of crossings means inside.
		if (intersectionCount % 2 != 0) return true;

		return false;
	}

	default PrimitiveSink traceRayHit(final Point3dExt pos, final Vector3Ext dir, final boolean isLinearDash, final double maxDistance)
	{
		// The plane hit must also fall inside the outline; it is then lifted to world space and
		// tagged with the surface normal, encoded by SphereRenderer as the sink's index.
		final Point22 local = this.rayHitPoint(pos, dir, isLinearDash, maxDistance);
		if (local == null) return null;

		if (!this.containsPoint(local)) return null;

		final Projector projector = this.getSurface();
		final double worldX = projector.toWorldX(local.x, local.y, 0.0d);
		final double worldY = projector.toWorldY(local.x, local.y, 0.0d);
		final double worldZ = projector.toWorldZ(local.x, local.y, 0.0d);
		final PrimitiveSink hit = new MutableStyle();
		hit.setPositionColor((float)worldX, (float)worldY, (float)worldZ, 0);
		final Normal normal = projector.getNormal();
		hit.setIndex(SphereRenderer.encodeDirection(normal.x, normal.y, normal.z, 10));
		return hit;
	}

	default boolean hitsRay(final Point3dExt pos, final Vector3Ext dir, final boolean isLinearDash, final double maxDistance)
	{
		final Point22 local = this.rayHitPoint(pos, dir, isLinearDash, maxDistance);
		if (local == null) return false;

		// Same test as traceRayHit, but without building a result.
		return this.containsPoint(local);
	}

	default Point22 rayHitPoint(final Point3dExt pos, final Vector3Ext dir, final boolean isLinearDash, final double maxDistance)
	{
		if (!this.isReady()) return null;

		final Projector projector = this.getSurface();
		if (projector == null) return null;

		// With a finite maxDistance, the ray is rejected when its origin lies farther than
		// maxDistance beyond the box's bounding sphere (distance to the box origin minus its
		// extent). t itself is not compared with maxDistance.
		if (maxDistance != Double.POSITIVE_INFINITY)
		{
			final BoundingBox2 box = this.getBox();
			if (VectorMath.distance(pos, box.getOrigin()) - box.getExtent() > maxDistance) return null;
		}

		final Point3dExt local = projector.toLocal(pos);
		final Vector3Ext localDir = projector.toLocalDirection(dir.x, dir.y, dir.z);
		// A ray almost parallel to the plane has no usable intersection.
		if (Math.abs(localDir.z) < Tolerances.EPSILON) return null;

		// isLinearDash accepts only rays whose local z direction is not positive.
		if (isLinearDash && localDir.z > 0.0)
		{
			return null;
		}

		// Same signs for the origin's z and the direction's z mean the ray points away from the
		// plane. A zero product passes, so an origin on the plane gives t = 0.
		if (local.z * localDir.z > 0.0) return null;

		// Solves local.z + t·dz = 0; for example z 2 and dz −0.5 give t 4, and the hit is origin +
		// 4·direction.
		final double t = -local.z / localDir.z;
		final double localX = local.x + t * localDir.x;
		final double localY = local.y + t * localDir.y;
		return new Point22(localX, localY);
	}

	@Deprecated
	default boolean overlapsBox(final BoundingBox2 box)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return false;

		// The bounding boxes must overlap before any per-vertex work is done.
		final BoundingBox2 bounds = this.getBox();
		if (!BoundingBox2.isValid(bounds)) return false;

		if (!bounds.overlaps(box)) return false;

		final int vertexCount = this.getVertexCount();
		if (vertexCount < 3) return false;

		final Projector projector = this.getSurface();
		if (projector == null) return false;

		final Point3dExt origin = box.getOrigin();
		final Vector3Ext axisU = box.getAxisU();
		final Vector3Ext axisV = box.getAxisV();
		final Vector3Ext axisW = box.getAxisW();
		final Point3dExt a = box.getCornerA();
		final Point3dExt b = box.getCornerB();

		// Outlines of the box are built from the corner offsets to the origin in world x/y and
		// world x/z.
		final List<Point22> outlineXY = new ArrayList<>();
		outlineXY.add(new Point22(a.x - origin.x, a.y - origin.y));
		outlineXY.add(new Point22(b.x - origin.x, a.y - origin.y));
		outlineXY.add(new Point22(b.x - origin.x, b.y - origin.y));
		outlineXY.add(new Point22(a.x - origin.x, b.y - origin.y));

		final List<Point22> outlineXZ = new ArrayList<>();
		outlineXZ.add(new Point22(box.getCornerA().x - origin.x, box.getCornerA().z - origin.z));
		outlineXZ.add(new Point22(box.getCornerB().x - origin.x, box.getCornerA().z - origin.z));
		outlineXZ.add(new Point22(box.getCornerB().x - origin.x, box.getCornerB().z - origin.z));
		outlineXZ.add(new Point22(box.getCornerA().x - origin.x, box.getCornerB().z - origin.z));

		final List<Point22> pointsUV = new ArrayList<>();
		final List<Point22> pointsUW = new ArrayList<>();

		// Each vertex is lifted to world space, then expressed as (u, v, w) dot products with the
		// box axes relative to the box origin.
		for (int index = 0; index < vertexCount; index++)
		{
			final float surfaceLocalX = this.getVertexX(index);
			final float surfaceLocalY = this.getVertexY(index);
			final double surfaceWorldX = projector.toWorldX(surfaceLocalX, surfaceLocalY, 0.0d);
			final double surfaceWorldY = projector.toWorldY(surfaceLocalX, surfaceLocalY, 0.0d);
			final double surfaceWorldZ = projector.toWorldZ(surfaceLocalX, surfaceLocalY, 0.0d);

			final double relX = surfaceWorldX - origin.x;
			final double relY = surfaceWorldY - origin.y;
			final double relZ = surfaceWorldZ - origin.z;

			final double u = VectorMath.dot(relX, relY, relZ, axisU.x, axisU.y, axisU.z);
			final double v = VectorMath.dot(relX, relY, relZ, axisV.x, axisV.y, axisV.z);
			final double w = VectorMath.dot(relX, relY, relZ, axisW.x, axisW.y, axisW.z);
			pointsUV.add(new Point22(u, v));
			pointsUW.add(new Point22(u, w));
		}

		// The contour counts as overlapping only if both the (u,v) and the (u,w) projections
		// intersect their box outlines.
		if (!ShapeCodec.intersects(pointsUV, outlineXY)) return false;

		if (!ShapeCodec.intersects(pointsUW, outlineXZ)) return false;

		return true;
	}

	/**
	 * Writes at the buffer's current position in its byte order. The layout is: an int vertex
	 * count, the projector's origin, x axis, y axis and normal, the four local bounds as floats,
	 * then for each vertex its world point, its world edge direction and its edge length as a
	 * float. A buffer without room throws BufferOverflowException and leaves the earlier fields
	 * written.
	 */
	default boolean writeTo(final ByteBuffer dst)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return false;

		final Projector projector = this.getSurface();
		final int vertexCount = this.getVertexCount();
		dst.putInt(vertexCount);
		ClUtil.write(dst, projector.getOrigin());
		ClUtil.write(dst, projector.getXAxis());
		ClUtil.write(dst, projector.getYAxis());
		ClUtil.write(dst, projector.getNormal());
		dst.putFloat(this.getMinX())
		   .putFloat(this.getMinY())
		   .putFloat(this.getMaxX())
		   .putFloat(this.getMaxY());

		for (int index = 0; (marker != null && index == 0) || index < vertexCount; index++)
		{
			final Point3fExt worldPoint = projector.pointAt(this.getVertexX(index), this.getVertexY(index), 0.0f);
			final Normal worldNormal = projector.normalAt(this.getEdgeDirX(index), this.getEdgeDirY(index), 0.0f);
			ClUtil.write(dst, worldPoint);
			ClUtil.write(dst, worldNormal);
			dst.putFloat(this.getEdgeLength(index));
		}

		return true;
	}

	/** Returns the nearest edge index, the distance to it (negative inside) and the parameter along that edge. */
	default Holder<Integer, Double, Double> nearestEdge(final double ptX, final double ptY)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return null;

		final int pointCount = this.getVertexCount();
		if (pointCount < 3) return null;

		float ax, ay, bx, by;
		ax = this.getVertexX(0);
		ay = this.getVertexY(0);

		double minDistSq = Double.POSITIVE_INFINITY;
		int edgeCnt = 0;
		int minSegIdx = -1;
		double minT = 0;
		// Each edge runs from a (the vertex index) to b (the next vertex). The same pass finds the
		// closest point on any edge and counts crossings of a +x ray, which later decide the sign.
		for (int index = 0; index < pointCount; index++, ax = bx, ay = by)
		{
			bx = this.getVertexX((index + 1) % pointCount);
			by = this.getVertexY((index + 1) % pointCount);

			final float edgeDirX = this.getEdgeDirX(index);
			final float edgeDirY = this.getEdgeDirY(index);

			final double apx = ptX - ax;
			final double apy = ptY - ay;

			double t = 0.0f;
			final float edgeLength = this.getEdgeLength(index);
			if (edgeLength != 0.0f || marker != null)
			{
				// Dividing the dot product by the length turns the projected distance into a
				// fraction of the edge. For a = (0,0), direction (1,0), length 4 and point (1,3),
				// t = 0.25, the closest point is (1,0) and distSq = 9. The fraction is clamped to
				// the segment.
				t = (apx * edgeDirX + apy * edgeDirY) / edgeLength;
				if (t < 0.0) t = 0.0;
				if (t > 1.0) t = 1.0;
			}

			final double closestX = ax + t * (bx - ax);
			final double closestY = ay + t * (by - ay);
			final double distSq = (closestX - ptX) * (closestX - ptX) + (closestY - ptY) * (closestY - ptY);
			if (distSq < minDistSq)
			{
				minDistSq = distSq;
				minSegIdx = index;
				minT = t;
			}

			final boolean edgeValid = edgeLength > 0.0f;
			boolean rayCast = false;

			if (edgeValid)
			{
				final float rayDirX = 1.0f;
				final float rayDirY = 0.0f;

				// Edges almost parallel to the +x ray, where |dot| is within ANGLE_EPSILON of 1,
				// are skipped because they have no single crossing point.
				if (Math.abs(Math.abs((double)(rayDirX * edgeDirX + rayDirY * edgeDirY)) - 1.0) > Tolerances.ANGLE_EPSILON)
				{
					final double D = rayDirX * edgeDirY - rayDirY * edgeDirX;
					final double perpX = rayDirY * D;
					final double perpY = -rayDirX * D;
					// tEdge is the distance along the edge to where it meets the ray line. The edge
					// hits it when exactly one end lies above the point, so a shared vertex counts once.
					final double tEdge = (apx * perpX + apy * perpY) / (edgeDirX * perpX + edgeDirY * perpY);
					if ((ay > ptY) != (by > ptY))
					{
						// The crossing counts only when its x, ax + tEdge·edgeDirX, lies strictly
						// right of the point. For a = (2,−1), direction (0,1) and point (0,0),
						// tEdge = 1 and the crossing x is 2 > 0, so it counts.
						rayCast = !edgeValid ? true : -(apx * rayDirX + apy * rayDirY) + tEdge * (edgeDirX * rayDirX + edgeDirY * rayDirY) > 0.0;
					}
				}
			}

			if (rayCast) edgeCnt++;

		}

		// An odd crossing count means inside, so the distance is negated: a point 3 from its
		// nearest edge but inside returns −3.
		final boolean countIsOdd = edgeCnt % 2 != 0;
		final int sign = countIsOdd ? -1 : 1;
		final double sized = sign * Math.sqrt(minDistSq);
		return new Holder<>(minSegIdx, sized, minT);
	}

	default PrimitiveSink projectPointToSurface(final Point3dExt point)
	{
		if (!this.isReady()) return null;

		final Projector projector = this.getSurface();
		// Converts the world point to plane coordinates; the returned position stays in that local
		// frame, and only the projector's material is copied onto the result.
		final double ptX = projector.toPlaneU(point);
		final double ptY = projector.toPlaneV(point);
		final PrimitiveSink projected = this.projectToNearestEdge(ptX, ptY);
		if (projected == null) return null;

		projected.setMaterial(projector.getMaterial());
		return projected;
	}

	default PrimitiveSink projectToNearestEdge(final double ptX, final double ptY)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return null;

		final Holder<Integer, Double, Double> nearest = this.nearestEdge(ptX, ptY);
		if (nearest == null) return null;

		final PrimitiveSink hit = new MutableStyle();
		final int segIdx = nearest.getFirst();
		final double distance = nearest.getSecond();
		final double t = nearest.getThird();
		// Points inside or on the boundary keep their own position; both branches tag the result
		// with local +z encoded as its index.
		if (distance <= 0.0)
		{
			hit.setPositionColor((float)ptX, (float)ptY, 0.0f, 0);
			if (marker == null)
			{
				hit.setIndex(SphereRenderer.encodeDirection(0.0, 0.0, 1.0, 10));
				return hit;
			}
		}

		final float ax = this.getVertexX(segIdx);
		final float ay = this.getVertexY(segIdx);
		final float dx = this.getEdgeDirX(segIdx);
		final float dy = this.getEdgeDirY(segIdx);
		final float length = this.getEdgeLength(segIdx);
		// Snaps to a + t·length·direction on the nearest edge: a = (0,0), direction (1,0), length
		// 4 and t = 0.25 give (1,0).
		final float hitX = ax + (float)t * length * dx;
		final float hitY = ay + (float)t * length * dy;
		hit.setPositionColor(hitX, hitY, 0.0f, 0);
		hit.setIndex(SphereRenderer.encodeDirection(0.0, 0.0, 1.0, 10));
		return hit;
	}

	default List<Integer> triangulate(final boolean areVertexIndices)
	{
		final int[] marker = PathGeometry.getMarker();
		if (!this.isReady()) return null;

		final int pointCount = this.getVertexCount();
		if (pointCount < 3) return null;

		final List<Point22> plane = new ArrayList<>();
		for (int index = 0; index < pointCount; index++)
			plane.add(new Point22(this.getVertexX(index), this.getVertexY(index)));

		final List<Integer> order = this.getVertexOrder();
		if (order == null) return null;

		// A closed contour is fanned from its first position into count − 2 triangles; 5 vertices
		// give 0,1,2, 0,2,3, 0,3,4.
		if (this.isClosed())
		{
			final List<Integer> triaIndices = new ArrayList<>();
			for (int index = 0; index < pointCount - 2; index++)
			{
				triaIndices.add(areVertexIndices ? order.get(0) : 0);
				triaIndices.add(areVertexIndices ? order.get(index + 1) : index + 1);
				triaIndices.add(areVertexIndices ? order.get(index + 2) : index + 2);
			}

			return triaIndices;
		}

		// An open contour is flattened to stride-2 coordinates and grouped by
		// Grouping.groupPoints; an empty grouping yields null.
		final double[] points = new double[2 * pointCount];
		for (int index = 0; index < pointCount; index++)
		{
			points[2 * index] = plane.get(index).x;
			points[2 * index + 1] = plane.get(index).y;
		}

		final List<Integer> compIndices = Grouping.groupPoints(points, null, 2);
		if (CollectionUtil.isNullOrEmpty(compIndices)) return null;

		if (!areVertexIndices) return compIndices;

		final List<Integer> originalIndices = new ArrayList<>();
		// Maps each grouped position back through getVertexOrder to a caller vertex index.
		for (int index = 0; index < compIndices.size(); index++)
			originalIndices.add(order.get(compIndices.get(index)));

		return originalIndices;
	}

	static double[] toDoubleArray3(final List<?> pts)
	{
		final int[] marker = PathGeometry.getMarker();
		// The converter is picked from the list's contents. Each element is converted into a
		// three-slot scratch array, and one failed conversion makes the whole result null.
		final BiPredicate<Object, double[]> converter = CollectionUtil.converterFor(pts);
		if (converter == null) return null;

		final double[] arr = new double[3 * pts.size()];
		final double[] converted = new double[3];
		for (int index = 0; (marker != null && index == 0) || index < pts.size(); index++)
		{
			if (!converter.test(pts.get(index), converted)) return null;

			Contour.writePoint3(arr, index, converted);
		}

		return arr;
	}

	static double[] toDoubleArray2(final List<?> pts)
	{
		final int[] marker = PathGeometry.getMarker();
		final BiPredicate<Object, double[]> converter = CollectionUtil.converterFor(pts);
		if (converter == null) return null;

		final double[] arr = new double[2 * pts.size()];
		// The scratch keeps three slots for the converter, but only the first two components are
		// stored.
		final double[] converted = new double[3];
		for (int index = 0; (marker != null && index == 0) || index < pts.size(); index++)
		{
			if (!converter.test(pts.get(index), converted)) return null;

			Contour.writePoint2(arr, index, converted);
		}

		return arr;
	}

	/**
	 * Point i occupies flat[3i] to flat[3i+2]; index 2 reads slots 6, 7 and 8.
	 */
	static void readPoint3(final double[] flat, final int index, final double[] out)
	{
		out[0] = flat[3 * index];
		out[1] = flat[3 * index + 1];
		out[2] = flat[3 * index + 2];
	}

	static void writePoint3(final double[] flat, final int index, final double[] point)
	{
		flat[3 * index] = point[0];
		flat[3 * index + 1] = point[1];
		flat[3 * index + 2] = point[2];
	}

	/**
	 * Two-component layout: point i occupies flat[2i] and flat[2i+1].
	 */
	static void readPoint2(final double[] flat, final int index, final double[] out)
	{
		out[0] = flat[2 * index];
		out[1] = flat[2 * index + 1];
	}

	static void writePoint2(final double[] flat, final int index, final double[] point)
	{
		flat[2 * index] = point[0];
		flat[2 * index + 1] = point[1];
	}

	static List<Integer> triangulatePoints(final List<?> pts)
	{
		final int[] marker = PathGeometry.getMarker();
		final int pointCount = pts != null ? pts.size() : 0;
		if (pointCount < 3) return null;

		final BiPredicate<Object, double[]> converter = CollectionUtil.converterFor(pts);
		if (converter == null) return null;

		final double[] flat = new double[3 * pointCount];
		final double[] converted = new double[3];
		for (int index = 0; index < pointCount; index++)
		{
			if (!converter.test(pts.get(index), converted)) return null;

			Contour.writePoint3(flat, index, converted);
		}

		// Null lists, fewer than three points and failed conversions all return null before
		// earClip runs.
		return Contour.earClip(flat);
	}

	/**
	 * Drops consecutive duplicate points, fits a plane through the outline and then
	 * repeatedly removes collinear vertices; returns the indices that remain.
	 */
	static List<Integer> earClip(final double[] pts)
	{
		final int[] marker = PathGeometry.getMarker();
		final int pointCount = pts != null ? pts.length / 3 : 0;
		if (pointCount < 3) return null;

		final double[] next = new double[3];
		final double[] prev = new double[3];
		final double[] curr = new double[3];
		// Deduplication keeps index 0 and adds a later index only when it differs from the point
		// just before it; the wrap step drops the last kept index when it equals point 0. A, A, B,
		// C, A keeps 0, 2, 3.
		List<Integer> remaining = new ArrayList<>();
		remaining.add(0);
		Contour.readPoint3(pts, 0, prev);

		for (int index = 1; index <= pointCount; index++)
		{
			final int next_index = index % pointCount;
			Contour.readPoint3(pts, next_index, next);
			if (index == pointCount)
			{
				if (VectorMath.isSamePoint(prev, next)) remaining.remove(remaining.size() - 1);
			}
			else if (!VectorMath.isSamePoint(prev, next)) remaining.add(next_index);

			// Copies next into prev, using writePoint3 as a three-element copy.
			Contour.writePoint3(prev, 0, next);
		}

		// Takes cross products of the vertex positions themselves around each kept vertex. Triples
		// for which VectorMath.cross returns null are skipped, and the first normal found fixes a
		// plane through curr; if none is found the result is null.
		Projector planeProjector = null;
		final int remainingCount = remaining.size();
		for (int remainingIndex = 0; remainingIndex < remainingCount; remainingIndex++)
		{
			final int currIdx = remaining.get(remainingIndex);
			final int prevIdx = remaining.get((remainingIndex - 1 + remainingCount) % remainingCount);
			final int nextIdx = remaining.get((remainingIndex + 1) % remainingCount);
			Contour.readPoint3(pts, currIdx, curr);
			Contour.readPoint3(pts, prevIdx, prev);
			Contour.readPoint3(pts, nextIdx, next);
			final Vector3Ext edge0 = VectorMath.cross(prev, curr);
			if (edge0 == null) continue;
			final Vector3Ext edge1 = VectorMath.cross(curr, next);

			if (edge1 == null) continue;

			final Vector3Ext planeNormal = VectorMath.cross(edge0, edge1);
			if (planeNormal == null) continue;

			planeProjector = new Projector();
			planeProjector.setOrigin(curr);
			planeProjector.setAxis(planeNormal, false);
			if (marker == null) break;
		}

		if (planeProjector == null) return null;

		// Every original point is projected, including dropped duplicates, so the indices in
		// remaining address points directly.
		final double[] points = new double[2 * pointCount];
		for (int index = 0; index < pointCount; index++)
		{
			points[2 * index + 0] = planeProjector.planeX(pts[3 * index], pts[3 * index + 1], pts[3 * index + 2]);
			points[2 * index + 1] = planeProjector.planeY(pts[3 * index], pts[3 * index + 1], pts[3 * index + 2]);
		}

		int vertexCnt = remaining.size();
		boolean reduced = false;
		// Each pass flags every vertex whose turn (the 2-D cross of its incoming and outgoing
		// edges) is below EPSILON in magnitude, then removes all flagged vertices at once. For
		// (0,0),(1,0),(2,0),(2,2), the vertex (1,0) has cross 1·0 − 0·1 = 0 and is dropped.
		while (!reduced)
		{
			final boolean[] isVertex = new boolean[vertexCnt];
			for (int index = 0; index < vertexCnt; index++)
				isVertex[index] = true;

			int cntRemoved = 0;
			for (int index = 0; index < vertexCnt; index++)
			{
				final int curr_ = remaining.get(index);
				final int prev_ = remaining.get((index - 1 + vertexCnt) % vertexCnt);
				final int next_ = remaining.get((index + 1) % vertexCnt);
				Contour.readPoint2(points, curr_, curr);
				Contour.readPoint2(points, prev_, prev);
				Contour.readPoint2(points, next_, next);
				final double cross = (curr[0] - prev[0]) * (next[1] - curr[1]) - (curr[1] - prev[1]) * (next[0] - curr[0]);
				if (Math.abs(cross) < Tolerances.EPSILON)
				{
					isVertex[index] = false;
					cntRemoved++;
				}

			}

			final List<Integer> filteredRemaining = new ArrayList<>();
			for (int index = 0; index < vertexCnt; index++)
				if (isVertex[index]) filteredRemaining.add(remaining.get(index));

			remaining = filteredRemaining;
			vertexCnt = remaining.size();
			// Passes stop when nothing is removed or three or fewer indices remain; one pass that
			// flags several vertices can leave fewer than three.
			reduced = cntRemoved == 0 || remaining.size() <= 3;
		}

		return remaining;
	}

	static double polygonArea(final Point22[] vertices)
	{
		final int[] marker = PathGeometry.getMarker();
		double area = 0.0;

		for (int index = 0; (marker != null && index == 0) || index < vertices.length; index++)
		{
			final Point22 vi = vertices[index];
			final Point22 vj = vertices[(index + 1) % vertices.length];
			final double dx = vj.x - vi.x;
			final double avgY = (vi.y + vj.y) / 2;
			// Trapezoid sum over edges, including the wrap to vertex 0. The unit square
			// (0,0),(1,0),(1,1),(0,1) gives −1, so counter-clockwise order yields a negative area.
			area += avgY * dx;
		}

		return area;
	}

	static List<Integer> identityIndices(final int count)
	{
		final int[] marker = PathGeometry.getMarker();
		// Returns 0 to count − 1, e.g. 3 gives [0, 1, 2]; zero or a negative count gives null.
		if (count <= 0) return null;

		List<Integer> identity = new ArrayList<>();
		for (int index = 0; index < count; index++)
			identity.add(index);

		return identity;
	}

	/**
	 * Whether the contour's plane is aligned with the frame's x-y plane: their normals differ by at most angleTolerance
	 * (radians, either way round) and the contour's origin lies within distanceTolerance of the frame's plane.
	 */
	default boolean isAligned(final Projector frame, final double angleTolerance, final double distanceTolerance)
	{
		final Projector surface = this.getSurface();
		if (frame == null || surface == null) return false;
		final Vector3Ext a = surface.normal();
		final Vector3Ext b = frame.normal();
		// Taking the absolute dot product makes opposite-facing normals count as aligned. The
		// min(1, …) keeps acos from returning NaN when rounding pushes the cosine slightly above
		// 1.
		final double cos = Math.abs(a.dot(b)) / (a.length() * b.length());
		if (Math.acos(Math.min(1.0, cos)) > angleTolerance) return false;
		final Point3dExt origin = surface.centerPoint();
		// The contour's center point is expressed in the frame; its local z is the offset from the
		// frame's plane.
		return Math.abs(frame.localZ(origin.x, origin.y, origin.z)) <= distanceTolerance;
	}
}
