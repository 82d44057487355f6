package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds web addresses: a base address, a path below it and query parameters.
 */
final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * The base and the path joined by one '/', followed by the parameters as an encoded query.
     *
     * @param params the query parameters, in their order; null or empty for none
     */
    static String build(String base, String path, Map<String, ?> params) {
        StringBuilder url = new StringBuilder(base == null ? "" : base);
        if (path != null && !path.isEmpty()) {
            boolean slashBefore = url.length() > 0 && url.charAt(url.length() - 1) == '/';
            boolean slashAfter = path.startsWith("/");
            if (slashBefore && slashAfter) {
                url.append(path, 1, path.length());
            } else if (!slashBefore && !slashAfter && url.length() > 0) {
                url.append('/').append(path);
            } else {
                url.append(path);
            }
        }
        if (params != null && !params.isEmpty()) {
            char separator = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, ?> param : params.entrySet()) {
                url.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return url.toString();
    }
}
