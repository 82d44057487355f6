package unnamed;

/**
 * The access token of the current session, or null when there is none.
 */
public final class TokenStore {

    private static volatile String token;

    private TokenStore() {
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        TokenStore.token = token;
    }
}
