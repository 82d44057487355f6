// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** An affine transformation: a 3x3 matrix and a translation. */
public class ModelData_Transformation {
    private final double[] m = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    private final double[] t = new double[3];

    /** The identity. */
    public ModelData_Transformation() {
    }

    /** A translation. */
    public ModelData_Transformation(double tx, double ty, double tz) {
        t[0] = tx;
        t[1] = ty;
        t[2] = tz;
    }

    /** Sets the element of the matrix at row r and column c (0..2), or of the translation at c == 3. */
    public void SetValue(int r, int c, double v) {
        if (c == 3) {
            t[r] = v;
        } else {
            m[r * 3 + c] = v;
        }
    }

    /** The element of the matrix at row r and column c (0..2), or of the translation at c == 3. */
    public double Value(int r, int c) {
        return c == 3 ? t[r] : m[r * 3 + c];
    }

    /** this * other: other is applied first. */
    public ModelData_Transformation Multiplied(ModelData_Transformation other) {
        ModelData_Transformation out = new ModelData_Transformation();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                double s = 0;
                for (int k = 0; k < 3; k++) {
                    s += m[r * 3 + k] * other.m[k * 3 + c];
                }
                out.m[r * 3 + c] = s;
            }
            double s = t[r];
            for (int k = 0; k < 3; k++) {
                s += m[r * 3 + k] * other.t[k];
            }
            out.t[r] = s;
        }
        return out;
    }
}
