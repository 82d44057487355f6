package unnamed;

/**
 * A named view of the project tree's columns, kept in maps by its name.
 */
public class ColumnView {

    /** Name given to a view that wasn't named. */
    private static final String DEFAULT_NAME = "View";

    /** Marker put before the names of views that show a selection. */
    private static final String MARKER = "*";

    /** Diagnostic flag of the views' menus; 0 while diagnostics are off. */
    private static volatile int flag;

    private String name;

    public ColumnView() {
        this(DEFAULT_NAME);
    }

    public ColumnView(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static String defaultName() {
        return DEFAULT_NAME;
    }

    public static String getMarker() {
        return MARKER;
    }

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
