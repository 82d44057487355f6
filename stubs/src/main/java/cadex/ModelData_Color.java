// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** An RGBA colour with components from 0 to 1. */
public class ModelData_Color {
    private float r;
    private float g;
    private float b;
    private float a = 1f;

    public ModelData_Color() {
    }

    public ModelData_Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** Sets the colour from components from 0 to 255. */
    public void Set(int r, int g, int b, int a) {
        this.r = r / 255f;
        this.g = g / 255f;
        this.b = b / 255f;
        this.a = a / 255f;
    }

    public float R() {
        return r;
    }

    public float G() {
        return g;
    }

    public float B() {
        return b;
    }

    public float A() {
        return a;
    }
}
