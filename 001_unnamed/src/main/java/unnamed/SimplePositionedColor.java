/*
 * Holds a point's position, color, alpha, layer, type, tags and index in mutable fields and
 * returns them through PositionedColor. The copy constructor reads every value through the
 * interface, so any implementation can be copied. Both copy methods build a copy and then
 * transform only its position.
 */
package unnamed;

import geometry.Point3dExt;

import app.graphics.FilterMode;

public class SimplePositionedColor implements PositionedColor {
    protected Point3dExt position;
    protected float alpha;
    protected int argb;
    protected float radius;
    protected FilterMode type;
    protected int layer;
    /**
     * Tag values; the entry at index 0 is the selector used by matchesLong.
     */
    protected long[] longs;
    protected int index;
    
    
    public SimplePositionedColor() {
        position = new Point3dExt();
        alpha = 0;
        argb = 0;
        layer = 0;
        type = app.graphics.FilterMode.UNDEFINED;
        longs = new long[]{};
        index = 0;
        radius = 0;
    }
    
    /**
     * The position is cloned, but the longs array is shared by reference with the source.
     */
    public SimplePositionedColor(PositionedColor p2) {
        position = (Point3dExt)p2.getPosition().clone();
        
        alpha = p2.getAlpha();
        argb = p2.getArgb();
        layer = p2.getLayer();
        
        type = p2.getType();
        longs = p2.getLongs();
        
        index = p2.getIndex();
    }
    
    @Override
    public double getX() {
        return position.x;
    }
    
    @Override
    public double getY() {
        return position.y;
    }
    
    @Override
    public double getZ() {
        return position.z;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }
    
    @Override
    public int getArgb() {
        // Passes argb to ColorConverter.setChannel with the alpha channel set to alpha scaled to
        // 0..255; for example, alpha 0.5 gives 127.
        return ColorConverter.setChannel(argb, ColorChannel.ALPHA, (int)(255f * alpha));
    }
    
    @Override
    public int getLayer() {
        return layer;
    }
    
    @Override
    public FilterMode getType() {
        return type;
    }
    
    @Override
    public long[] getLongs() {
        return longs;
    }
    
    @Override
    public long getLongAt(int index) {
        // A null array, or an index at or past the end, gives 0.
        return longs != null && index<longs.length ? longs[index] : 0L;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    
    @Override
    public int getIndex() {
        return index;
    }
    
    @Override
    public PositionedColor copyScaled() {
        // Transforms the copy's cloned position with applyFlipXInverse; copyInverted uses
        // applyFlipX instead.
        SimplePositionedColor copy = new SimplePositionedColor(this);
    
        TransformUtils.applyFlipXInverse(copy.position);

        return copy;
    }
    
    @Override
    public PositionedColor copyInverted() {
        SimplePositionedColor copy = new SimplePositionedColor(this);

        TransformUtils.applyFlipX(copy.position);

        return copy;
    }
}
