package unnamed;

import java.io.File;

/**
 * Recognises the files of the detected group format (MSZ) on disk.
 */
public final class FileDetector {

    private FileDetector() {
    }

    /**
     * Whether the file is one the detector recognises: an existing, readable, non-empty file whose extension is
     * the MSZ group format's.
     */
    public static boolean matches(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0
                && FileFormat.MSZ.accepts(file);
    }

    // ---------------------------------------------------------------- points stored with a shape

    /**
     * The point written by {@link #describeFace}: "x y z", relative to the reference entity's position when there is
     * one; null when the text holds fewer than three numbers.
     */
    public static geometry.Point2 deserialize(String text, Entity reference) {
        String[] values = text == null ? new String[0] : text.trim().split("\\s+");
        if (values.length < 3) {
            return null;
        }
        geometry.Point3dExt point = new geometry.Point3dExt(Double.parseDouble(values[0]),
                Double.parseDouble(values[1]), Double.parseDouble(values[2]));
        if (reference != null) {
            point.add(reference.getPosition());
        }
        return point;
    }

    /** The point as text, "x y z", as {@link #deserialize} reads it. */
    public static String describeFace(geometry.Point3fExt point) {
        return point.x + " " + point.y + " " + point.z;
    }

    /** Writes the point's coordinates, relative to the reference entity's position when there is one. */
    public static void write(geometry.Point3fExt point, Entity reference, java.io.DataOutputStream out)
            throws java.io.IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        out.writeFloat((float) (point.x - origin.x));
        out.writeFloat((float) (point.y - origin.y));
        out.writeFloat((float) (point.z - origin.z));
    }

    /**
     * Reads into the point what {@link #write} wrote, relative to the reference entity when there is one. The
     * reference hash names the file the reference was written with; the caller resolves it to the reference.
     */
    public static void read(java.io.DataInputStream in, String referenceHash, Entity reference,
            geometry.Point3fExt into) throws java.io.IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        into.set((float) (in.readFloat() + origin.x), (float) (in.readFloat() + origin.y),
                (float) (in.readFloat() + origin.z));
    }
}
