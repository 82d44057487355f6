package unnamed;

/**
 * A numbered, labelled entry of a sheet, with the analysis that groups the items recorded under it: the entry's
 * count is the number of items of its analysis. The analysis is made on first need.
 */
public class Clock {

    private final int id;
    private final String label;
    private Analysis2 analysis;

    public Clock(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The analysis of the entry; with create, one named after the label is made when there is none yet. */
    public Analysis2 getAnalysis(boolean create) {
        // Without create this gives null until some call has made the analysis; after that the
        // same one is always returned.
        if (analysis == null && create) {
            analysis = new Analysis2(label);
        }
        return analysis;
    }
}
