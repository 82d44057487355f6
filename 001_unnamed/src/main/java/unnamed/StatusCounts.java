/*
 * Holds six public counters for a project, each starting at zero; callers read and change them
 * directly.
 */
package unnamed;

public class StatusCounts {

    final Project owner;

    public StatusCounts(Project _left) {
        owner = _left;
        count1 = 0;
        count2 = 0;
        count3 = 0;
        count4 = 0;
        count5 = 0;
        count6 = 0;
    }

    public int count1;
    public int count2;
    public int count3;
    public int count4;
    public int count5;
    public int count6;
}
