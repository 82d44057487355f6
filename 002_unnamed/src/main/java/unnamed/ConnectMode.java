package unnamed;

/**
 * How a licence key is obtained in the key dialog: typed in, or asked from the licence server.
 */
public enum ConnectMode {
    /**
     * The user types the key into the dialog.
     */
    ENTER_KEY,
    QUERY_SERVER;
}
