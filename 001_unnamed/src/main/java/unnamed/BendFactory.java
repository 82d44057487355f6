/*
 * Sweeps a rectangular cross-section around the z axis, from angle zero to a given angle, and
 * stores the result in a BendSection. Each step adds one ring of four corner points with their
 * normals. The centre point and tangent normal are also kept at each end. BendSection.buildGroup
 * later links these rings into faces.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3fExt;

public class BendFactory
{
    /**
     * Corner signs in ring order: signX picks the side along crossProduct and signY the side along
     * z, giving corners at (-,-), (+,-), (+,+) and (-,+).
     */
    private static final int[] signX = { -1, 1, 1, -1 };
    private static final int[] signY = { -1, -1, 1, 1 };

    public static BendSection createSection(
            float angle,
            float radiusMin,
            float radiusMax,
            float segmentAngle,
            float edgeRadius
    )
    {
        BendSection section = new BendSection();
        // Corners sit at centerRadius ± halfThickness, so radiusMin 2 and radiusMax 4 give 3 ± 1.
        section.halfThickness = (radiusMax - radiusMin) / 2f;
        section.centerRadius = (radiusMax + radiusMin) / 2f;
        double wrappedAngle = angle % (2 * Math.PI);
        if(wrappedAngle < 0)
        {
            wrappedAngle += 2 * Math.PI;
        }
        // This counts the whole steps that fit in the wrapped angle, with a minimum of 1. Angle
        // π/2 with segmentAngle 0.5 gives about 3.14, so there are 3 segments, with rings at 0,
        // 0.5 and 1.0 and a last ring at exactly π/2. A quotient past the byte range wraps in the
        // cast.
        section.segments = (byte)(wrappedAngle / segmentAngle);
        if(section.segments <= 0)
        {
            section.segments = 1;
        }
        section.coords = new Point3fExt[(section.segments + 1) * 4];
        section.normals = new Normal[(section.segments + 1) * 4];
        section.vertexCount = (section.segments + 1) * 4;
        section.indexCount = 8 + 2 * section.segments * 4;
        section.indexCount = 4 * section.segments + 4 * section.segments + 4;
        section.vertexCount = 2 * 4 + 4 * (section.segments + 1); // 8 + 4 * (2 + 1) = 20
        Normal zAxis = VectorMath.unitZ();
        Point3fExt currentPosition;
        for(int f = 0; f <= section.segments; f++)
        {
            double angle2 = f * segmentAngle;
            if(f == section.segments)
            {
                angle2 = angle;
            }
            float cosAngle = (float)Math.cos(angle2);
            float sinAngle = (float)Math.sin(angle2);
            Normal normal = new Normal(sinAngle, -cosAngle, 0);
            // With zAxis as (0, 0, 1), this is the radial direction (cos, sin, 0) across the bar,
            // while normal is the tangent pointing back toward smaller angles.
            Normal crossProduct = VectorMath.cross(zAxis, normal);

            currentPosition = new Point3fExt(cosAngle * section.centerRadius, sinAngle * section.centerRadius, 0);
            if((f == 0) || (f == section.segments))
            {
                if(f == 0)
                {
                    section.startPoint = new Point3fExt(currentPosition);
                    section.startNormal = new Normal(normal);
                }
                else if(f == section.segments)
                {
                    section.endPoint = new Point3fExt(currentPosition);
                    section.endNormal = new Normal(normal);
                }
            }

            // edgeRadius is the full z extent of the section, half above and half below the ring
            // plane.
            double halfEdge = edgeRadius / 2f;
            for(int c = 0; c < 4; c++)
            {
                Normal coordNormal = new Normal();
                coordNormal.x = signX[c] * crossProduct.x;
                coordNormal.y = signX[c] * crossProduct.y;
                coordNormal.z = signX[c] * crossProduct.z;
                section.normals[f * 4 + c] = coordNormal;

                Point3fExt trianglePoint = new Point3fExt();
                trianglePoint.x = (float)(currentPosition.x
                        + signX[c] * section.halfThickness * crossProduct.x
                        + signY[c] * halfEdge * zAxis.x);
                trianglePoint.y = (float)(currentPosition.y
                        + signX[c] * section.halfThickness * crossProduct.y
                        + signY[c] * halfEdge * zAxis.y);
                trianglePoint.z = (float)(currentPosition.z
                        + signX[c] * section.halfThickness * crossProduct.z
                        + signY[c] * halfEdge * zAxis.z);
                section.coords[f * 4 + c] = trianglePoint;

            }
        }
        return section;
    }

}
