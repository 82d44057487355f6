/*
 * Builds geometry around the Z axis on an arc in the z = 0 plane. ringPoints returns points on
 * that arc. buildTorus fills a TorusData with sides tube vertices around each of ringCount + 1
 * centers on the arc. Both methods step the angle by circumference, snap the last step to
 * resolution, and use the mean of minRadius and maxRadius as the arc radius. A non-null
 * PathGeometry marker makes each loop run its first pass before checking its bound.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

public class TorusBuilder {
    /**
     * Returns stepCount + 1 points. For example, resolution 3.14159 and circumference 1 give a
     * stepCount of 3 and angles 0, 1, 2 and 3.14159. With no marker, a negative stepCount returns
     * an empty list.
     */
    public static List<Point3fExt> ringPoints(float resolution, float minRadius, float maxRadius, float circumference) {
        List<Point3fExt> ringPoints = new ArrayList<>();
        boolean test = PathGeometry.getMarker() != null;
        int stepCount = (int)(resolution / circumference);
        float radius = (minRadius + maxRadius) / 2.0f;
        // with a marker set, the first pass runs before the bound is checked
        boolean active = !test;
        int step = 0;
        while (true) {
            // Without a marker this branch checks the bound and then clears active, so the next
            // pass computes a point and sets active again; checks and computations alternate.
            if (active) {
                if (step > stepCount) {
                    return ringPoints;
                }
                active = false;
                continue;
            }

            double angle = step * circumference;
            // Snapping the last step closes the arc exactly even when resolution is not a multiple
            // of circumference.
            if (step == stepCount) {
                angle = (double)resolution;
            }

            float x = (float)Math.cos(angle);
            float y = (float)Math.sin(angle);
            ringPoints.add(new Point3fExt(radius * x, radius * y, 0.0f));
            ++step;
            active = true;
        }
    }

    /**
     * Ring i, from 0 to ringCount, is centered on the arc at angle i * circumference, with the
     * last ring at resolution; its vertices start at index i * sides.
     */
    public static TorusData buildTorus(float resolution, float minRadius, float maxRadius, int sides, float circumference) {
        boolean test = PathGeometry.getMarker() != null;
        TorusData torus = new TorusData();
        torus.sideCount = sides;
        // The cast truncates toward zero, as in ringPoints. A result of
        // zero or below is raised to 1 here.
        torus.ringCount = (int)(resolution / circumference);
        if (torus.ringCount <= 0) {
            torus.ringCount = 1;
        }
        // Radii 1 and 3 give a tube radius of 1 around a ring radius of 2.
        torus.tubeRadius = (maxRadius - minRadius) / 2.0f;
        torus.ringRadius = (minRadius + maxRadius) / 2.0f;
        torus.positions = new Point3fExt[(torus.ringCount + 1) * sides];
        torus.normals = new Normal[(torus.ringCount + 1) * sides];
        torus.vertexCount = (torus.ringCount + 1) * sides;
        // 8 sides and 4 rings give 16 + 64 = 80.
        torus.indexCount = 2 * sides + 2 * torus.ringCount * sides;
        // surface area and volume of the full torus, scaled to the swept fraction
        double surfaceArea = 39.47841760435743 * torus.tubeRadius * torus.ringRadius;
        double volume = 19.739208802178716 * torus.tubeRadius * torus.tubeRadius * torus.ringRadius;
        // A resolution of π gives a fraction of 0.5, so a tubeRadius of 1 and a ringRadius of 2
        // give a mass of about 39.48 from the scaled area and an inertia of about 19.74 from the
        // scaled volume.
        double sliceFraction = (double)resolution / 6.283185307179586;
        torus.mass = (float)(sliceFraction * surfaceArea);
        torus.inertia = (float)(sliceFraction * volume);
        Normal up = VectorMath.upAxis();

        // with a marker set, each loop runs its first pass before checking its bound
        boolean sideLoop = !test;
        int i = 0;
        Normal tangent;
        Point3fExt ringCenter;
        Normal ringNormal;
        while (true) {
            if (sideLoop && i > torus.ringCount) {
                return torus;
            }

            double angle = i * circumference;
            if (i == torus.ringCount) {
                angle = (double)resolution;
            }

            float cosAngle = (float)Math.cos(angle);
            float sinAngle = (float)Math.sin(angle);
            // ringNormal is the unit direction along the arc, pointing toward decreasing angle.
            // tangent together with up spans the tube's cross-section.
            ringNormal = new Normal(sinAngle, -cosAngle, 0.0f);
            tangent = VectorMath.crossNormals(up, ringNormal);
            ringCenter = new Point3fExt(cosAngle * torus.ringRadius, sinAngle * torus.ringRadius, 0.0f);
            // The first and last rings record their center and arc direction; because ringCount is
            // at least 1 these are different rings.
            if (i == 0) {
                torus.startPos = new Point3fExt(ringCenter);
                torus.startNormal = new Normal(ringNormal);
            }

            if (i == torus.ringCount) {
                torus.endPos = new Point3fExt(ringCenter);
                torus.endNormal = new Normal(ringNormal);
            }

            float[] sinTable = new float[sides];
            float[] cosTable = new float[sides];
            // Cross-section angles start at -π and step by 2π / sides: 4 sides give -π, -π/2, 0
            // and π/2, so vertex 0 lies on the -tangent side.
            float fraction = -3.1415927f;
            float step = 6.2831855f / (float)sides;

            boolean active = !test;
            int j = 0;
            while (true) {
                if (active && j >= sides) {
                    break;
                }
                sinTable[j] = (float)Math.sin(fraction);
                cosTable[j] = (float)Math.cos(fraction);
                fraction += step;
                ++j;
                active = true;
            }

            active = !test;
            j = 0;
            while (true) {
                if (active && j >= sides) {
                    break;
                }
                // The normal is the normalized offset from the ring center, and the position is
                // that offset scaled by tubeRadius.
                Normal normal = new Normal();
                normal.x = cosTable[j] * tangent.x + sinTable[j] * up.x;
                normal.y = cosTable[j] * tangent.y + sinTable[j] * up.y;
                normal.z = cosTable[j] * tangent.z + sinTable[j] * up.z;
                normal.normalize();
                torus.normals[i * sides + j] = normal;

                Point3fExt pos = new Point3fExt();
                pos.x = ringCenter.x + torus.tubeRadius * (cosTable[j] * tangent.x + sinTable[j] * up.x);
                pos.y = ringCenter.y + torus.tubeRadius * (cosTable[j] * tangent.y + sinTable[j] * up.y);
                pos.z = ringCenter.z + torus.tubeRadius * (cosTable[j] * tangent.z + sinTable[j] * up.z);
                torus.positions[i * sides + j] = pos;
                ++j;
                active = true;
            }

            ++i;
            sideLoop = true;
        }
    }
}
