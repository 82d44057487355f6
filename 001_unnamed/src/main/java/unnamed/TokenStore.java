package unnamed;

/**
 * A shared token read by the shape code as a guard; set (non-null, empty) by default, under which the readers
 * check their loop bounds and keep the parent-relative bounds.
 */
public final class TokenStore {

    /**
     * Starts as "" rather than null. Volatile, so readers on other threads see the latest set.
     */
    private static volatile String token = "";

    private TokenStore() {
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        TokenStore.token = token;
    }
}
