package unnamed;

/**
 * A named view of the project tree's columns, kept in maps by its name.
 */
public class ColumnView {

    /** Name given to a view that wasn't named. */
    private static final String DEFAULT_NAME = "View";

    /**
     * The menu marker; unset (null) by default: the tree menu then checks its column bounds before each column and
     * a left click does not go on to the right-click handling.
     */
    private static volatile String marker;

    /** Diagnostic flag of the views' menus; 0 while diagnostics are off. */
    private static volatile int flag;

    private String name;

    /** The accounts shown in the view, in their order. */
    private final java.util.List<Account> accounts = new java.util.ArrayList<>();

    public ColumnView() {
        this(DEFAULT_NAME);
    }

    public ColumnView(String name) {
        this.name = name;
    }

    public java.util.List<Account> getAccounts() {
        return accounts;
    }

    /** Same as {@link #getAccounts()}: the instances the view's tree node lists. */
    public java.util.List<Account> getInstances() {
        return getAccounts();
    }

    public void addAccount(Account account) {
        if (account != null) {
            accounts.add(account);
        }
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
        return marker;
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
