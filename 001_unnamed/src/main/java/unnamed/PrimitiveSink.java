/*
 * A writable view of a positioned, colored primitive. Implementations supply the basic setters,
 * and the default methods build on them. Each larger setter calls the smaller ones: position and
 * color, then layer, then material. Other defaults copy or transform values read back through the
 * PositionedColor getters, and wrap chooses a mutable wrapper by the primitive's runtime type.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3fExt;
import geometry.Transform;

import annotations.NonNull;

import app.graphics.FilterMode;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public interface PrimitiveSink extends PositionedColor {
    void setPosition(float x, float y, float z);

    default void setPosition(Tuple3f pos) {
        setPosition(pos.x, pos.y, pos.z);
    }

    default void setPosition(Tuple3d pos) {
        // Doubles are narrowed to float, so precision beyond float's digits is lost.
        setPosition((float) pos.x, (float) pos.y, (float) pos.z);
    }

    void setIndex(int packedIndexIndicator);

    void setData(long[] data);

    void setOffset(long timeNs, int frameIndex);

    void setMode(int mode);

    /** The packed ARGB color that {@link #setMode} set. */
    default int getMode() {
        return getArgb();
    }

    void setColor(int r, int g, int b, int a);

    void setColorBytes(byte r, byte g, byte b, byte a);

    default void setAlpha(int a) {
        // The result of ColorConverter.setChannel is written through setMode, so the whole packed
        // color is replaced.
        setMode(ColorConverter.setChannel(a, ColorChannel.ALPHA, getAlphaByte()));
    }

    void setSize(float size);

    void setWidth(float size);

    default void setOpacity(int a) {
        // Maps 0–255 onto size, not alpha: 255 gives 1.0 and 128 gives about 0.502.
        setSize(a / 255f);
    }

    void setLevel(int layer);

    void setMaterial(FilterMode material);

    default void setPositionColor(float x, float y, float z, int color) {
        setPosition(x, y, z);
        setMode(color);
    }

    default void setVertex(float x, float y, float z, int color, int layer) {
        setPositionColor(x, y, z, color);
        setLevel(layer);
    }

    default void setVertexMaterial(float x, float y, float z, int color, int layer, FilterMode material) {
        setVertex(x, y, z, color, layer);
        setMaterial(material);
    }

    default void copyFrom(PositionedColor source) {
        setVertex(source.getFloatX(), source.getFloatY(), source.getFloatZ(), source.getArgb(), source.getLayer());
    }

    /**
     * Reads this sink's own position and direction, transforms them and writes them back. When a
     * direction is present, it is stored as an index encoded by SphereRenderer.encodeDirection
     * with 10 as the last argument. A null transform leaves everything unchanged.
     */
    default void applyTransform(Transform transform) {
        if (transform == null) return;
        Point3fExt position = getFloatPosition();
        Normal direction = getBounds();
        transform.transform(position);
        setPosition(position);
        if (direction != null) {
            transform.transform(direction);
            setIndex(SphereRenderer.encodeDirection(direction.x, direction.y, direction.z, 10));
        }
    }

    default void applyTransform(Matrix4dExt transform) {
        if (transform == null) return;
        Point3fExt position = getFloatPosition();
        Normal direction = getBounds();
        transform.transform(position);
        setPosition(position);
        if (direction != null) {
            transform.transform(direction);
            setIndex(SphereRenderer.encodeDirection(direction.x, direction.y, direction.z, 10));
        }
    }

    default void copyWithTransform(PositionedColor source, Matrix4dExt transform) {
        setVertex(source.getFloatX(), source.getFloatY(), source.getFloatZ(), source.getArgb(), source.getLayer());
        // Runs after setVertex so the transform acts on the copied position rather than this
        // sink's earlier one.
        applyTransform(transform);
    }

    /**
     * The checks run in order and the first match wins, so a primitive that is an instance of
     * several listed types gets the earliest wrapper. Anything else falls back to MutableStyle.
     */
    static PrimitiveSink wrap(@NonNull PositionedColor primitive) {
        if (primitive instanceof PayloadEntity) {
            return new MutableVertex(primitive);
        }
        if (primitive instanceof SimplePositionedColor) {
            return new MutableStyle(primitive);
        }
        if (primitive instanceof ColoredVertex) {
            return new MutableColoredVertex(primitive);
        }
        if (primitive instanceof AttributedVertex) {
            return new MutableAttributedVertex(primitive);
        }
        if (primitive instanceof BasePoint3D) {
            return new MutablePoint3D(primitive);
        }
        if (primitive instanceof BasePoint) {
            return new MutablePoint2D(primitive);
        }
        return new MutableStyle(primitive);
    }
}
