/*
 * Wraps one ReportBase, set at construction and read back through getValue.
 */
package unnamed;

/**
 * Holder for a report.
 */
public class ValueHolder2 {

    private ReportBase value;

    public ValueHolder2(ReportBase report) {
        value = report;
    }

    public ReportBase getValue() {
        return value;
    }

}
