package unnamed;

import geometry.Face;

import org.jogamp.vecmath.Tuple3f;

/**
 * One step of a recorded path: its place in the list, the move it makes (a translation), the turn it
 * makes (an angle about a named axis), the amount it counts for and a note. The amount is also the
 * step's balance, which the table edits.
 */
public class Account implements TreeItem {

    private int index;
    private String label;
    /**
     * Final, so no setter can swap the Face. getTranslation and getPosition return this same
     * object.
     */
    private final Face translation;
    private double angle;
    private String axis;
    private long amount;
    private String note;

    /**
     * @param index the step's place in the list
     * @param translation the move of the step
     * @param angle the turn of the step, about axis
     * @param axis the name of the axis turned about
     * @param amount what the step counts for
     * @param note the user's note
     */
    public Account(int index, Tuple3f translation, double angle, String axis, long amount, String note) {
        this.index = index;
        // Built from the given tuple when the step is created.
        this.translation = new Face(translation);
        this.angle = angle;
        this.axis = axis;
        this.amount = amount;
        this.note = note;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The move of the step. */
    public Face getTranslation() {
        return translation;
    }

    /** The move of the step, as {@link #getTranslation()}. */
    public Face getPosition() {
        // The same object as getTranslation, so a change through one shows through the other.
        return translation;
    }

    public double getAngle() {
        return angle;
    }

    /** The turn of the step, as {@link #getAngle()}. */
    public double getAzimuth() {
        // The same value as getAngle.
        return angle;
    }

    public String getAxis() {
        return axis;
    }

    /** Sets the turn of the step, in radians. */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    /** Sets the name of the axis the step turns about. */
    public void setType(String axis) {
        // Despite its name, this sets the axis.
        this.axis = axis;
    }

    public long getAmount() {
        return amount;
    }

    /** What the step counts for, as {@link #getAmount()}. */
    public long getBalance() {
        // Amount and balance are one field, so setBalance changes getAmount too.
        return amount;
    }

    public void setBalance(long balance) {
        this.amount = balance;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // The label starts null. Until one is set, the index is shown as text.
        return label != null ? label : Integer.toString(index);
    }
}
