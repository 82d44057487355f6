/*
 * Declares the encoding contract shared by concrete image codecs, with default image type, level
 * and format version, and three abstract methods that turn transforms or sizes plus a record
 * filter into points.
 */
package app.core;

import java.util.List;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;
import unnamed.ImageFormat;
import unnamed.RecordFilter;

public abstract class ImageCodec {

	public static final ImageFormat defaultImageType = ImageFormat.PNG;
	public static final int defaultLevel = 2;
	public static final ColorScale defaultFormatVersion = ColorScale.FORMAT_V1;

	public abstract List<Point3dExt> encodeAll(Matrix4dExt transform, Matrix4dExt transform2,
			Point3dExt corners, RecordFilter standardOrForeignFilter);

	public abstract Point3dExt encodeAt(Matrix4dExt transform, Vector3dExt size, RecordFilter notNullFilter);

	public abstract Point3dExt encode(Vector3dExt size, RecordFilter notNullFilter);

}
