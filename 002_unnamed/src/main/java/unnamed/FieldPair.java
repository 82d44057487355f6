/*
 * Holds two pairs of nullable points, each a Point3fExt and a Point3, and stores new copies of
 * whatever is passed in rather than the caller's objects. Equality compares all four fields with
 * Objects.equals, and copyFrom merges only the non-null fields of another pair.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Point3;
import geometry.Point3fExt;

import java.util.Objects;

public class FieldPair {

    @Nullable2
    Point3fExt firstX;
    @Nullable2
    Point3 firstU;
    @Nullable2
    Point3fExt secondX;
    @Nullable2
    Point3 secondU;

    public FieldPair() { clear(); }

    /**
     * Goes through the setters, so each non-null field of other is copied rather than shared.
     */
    public FieldPair(FieldPair other) {
        setFirstX(other.firstX);
        setFirstU(other.firstU);
        setSecondX(other.secondX);
        setSecondU(other.secondU);
    }

    public void clear() {
        firstX = null;
        firstU = null;
        secondX = null;
        secondU = null;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FieldPair)) { return false; }
        FieldPair other = (FieldPair)obj;
        if(!Objects.equals(this.firstX, other.firstX)) { return false; }
        if(!Objects.equals(this.firstU, other.firstU)) { return false; }
        if(!Objects.equals(this.secondX, other.secondX)) { return false; }
        if(!Objects.equals(this.secondU, other.secondU)) { return false; }
        return true;
    }

    public void setFirstX(Point3fExt firstX) {
        this.firstX = firstX == null ? null : new Point3fExt(firstX);
    }

    public void setFirstU(Point3 firstU) {
        this.firstU = firstU == null ? null : new Point3(firstU);
    }

    public void setSecondX(Point3fExt secondX) {
        this.secondX = secondX == null ? null : new Point3fExt(secondX);
    }

    public void setSecondU(Point3 secondU) {
        this.secondU = secondU == null ? null : new Point3(secondU);
    }

    /**
     * Unlike the copy constructor, null fields in other leave this pair's values in place; for
     * example, other with only firstU set replaces firstU and keeps the other three.
     */
    public void copyFrom(FieldPair other) {
        if(other.firstU != null) { setFirstU(other.firstU); }
        if(other.firstX != null) { setFirstX(other.firstX); }
        if(other.secondU != null) { setSecondU(other.secondU); }
        if(other.secondX != null) { setSecondX(other.secondX); }
    }
}
