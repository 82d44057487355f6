/*
 * Plain record of particle settings plus its own TransformPair built from the given key.
 */
package unnamed;

public class ParticleSnapshot
{
    public TransformPair state;
    public double mass;
    public double drag;
    public double scale;
    public int count;
    public boolean active;
    public int level;
    public boolean visible;

    /**
     * Builds a new TransformPair from key's target point and node, then stores copy() of key's
     * source point and duplicate() of its source node when present. A null key throws
     * NullPointerException.
     */
    public ParticleSnapshot(TransformPair key, double mass, double drag, double scale, int count, boolean active, int level, boolean visible) {
        this.state = new TransformPair(key.targetPoint, key.targetNode);
        if (key.sourcePoint != null)
            this.state.sourcePoint = key.sourcePoint.copy();
        if (key.sourceNode != null)
            this.state.sourceNode = key.sourceNode.duplicate();
        this.mass = mass;
        this.drag = drag;
        this.scale = scale;
        this.count = count;
        this.active = active;
        this.level = level;
        this.visible = visible;
    }
}
