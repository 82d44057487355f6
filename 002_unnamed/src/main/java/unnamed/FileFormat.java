package unnamed;

import geometry.Matrix4dExt;
import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Model file formats the program imports and exports, with their extension and up axis.
 */
public enum FileFormat implements FileFilter {
    MSZ("msz", false),
    VSZ("vsz", true),
    DATAL("datal", false),
    TABLE("txt", false),
    CSV("csv", false),
    OBJ("obj", true),
    RVM("rvm", false),
    ATT("att", false);

    private final String extension;
    private final boolean yUp;

    FileFormat(String extension, boolean yUp) {
        this.extension = extension;
        this.yUp = yUp;
    }

    public String getExtension() {
        return extension;
    }

    /** Whether the format's files have the Y axis up (otherwise Z is up). */
    public boolean isYUp() {
        return yUp;
    }

    @Override
    public boolean accepts(File file) {
        return file != null && isSupported(file.toPath());
    }

    /** Whether the extension is this format's (case ignored). */
    public boolean matches(FileExtension fileExtension) {
        return fileExtension != null && extension.equalsIgnoreCase(fileExtension.getExtension());
    }

    /** Whether the file name has this format's extension. */
    public boolean isSupported(Path path) {
        Path name = path == null ? null : path.getFileName();
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith("." + extension);
    }

    /**
     * The matrix that turns coordinates of the first format into coordinates of the second: the
     * identity when both have the same up axis, else a quarter turn about the X axis.
     */
    public static Matrix4dExt between(FileFormat from, FileFormat to) {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        if (from != null && to != null && from.yUp != to.yUp) {
            m.rotX(from.yUp ? Math.PI / 2 : -Math.PI / 2);
        }
        return m;
    }

    /** The matrix that turns coordinates of this format into Z-up coordinates. */
    public Matrix4dExt getMatrix() {
        return between(this, MSZ);
    }
}
