/*
 * Change carrying one PovWindow, stored as given in a public field.
 */
package unnamed;

public class ReferenceHolder extends Change {
    public PovWindow reference;

    public ReferenceHolder(PovWindow reference) {
        this.reference = reference;
    }
}
