/*
 * Change that records two entities, start and end, plus the window kept by ReferenceHolder.
 */
package unnamed;

public class LinkedPair extends ReferenceHolder {
    public Entity start;
    public Entity end;

    public LinkedPair(Entity a, Entity b, PovWindow reference) {
        super(reference);
        this.start = a;
        this.end = b;
    }
}
