/*
 * Defines the contract for encoders that turn a view vector into a point, optionally through one
 * transform matrix, or two matrices plus a source point into a list of points, each gated by a
 * record filter. It also holds shared defaults for format, bit depth and filter strategy.
 */
package app.graphics;

import java.util.List;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;
import unnamed.ImageFormat;
import unnamed.RecordFilter;

public abstract class ImageEncoder {

    public static final ImageFormat defaultFormat = ImageFormat.PNG;

    public static final int bitDepth = 2;

    public static final FilterStrategy defaultVersion = FilterStrategy.FORMAT_V1;

    public abstract Point3dExt encode(Vector3Ext view, RecordFilter filter);

    public abstract Point3dExt encodeWith(Matrix4dExt tran, Vector3Ext view, RecordFilter filter);

    public abstract List<Point3dExt> encodeAll(Matrix4dExt tran, Matrix4dExt tran2, Point3dExt sourceCoords, RecordFilter filter);
}
