/*
 * Plain mutable holder of progress counters, filled by LayerRenderer.newState.
 */
package unnamed;

public class RenderState {

    public int count = 0;
    public float remainder = 0;
    public int progress = 0;
    public float startProgress = 0;
}
