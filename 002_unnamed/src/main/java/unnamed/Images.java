package unnamed;

import java.net.URL;

/**
 * Looks up the images shipped with the program on the class path.
 */
public final class Images {

    private Images() {
    }

    /**
     * @param name path of the image on the class path; a name without a leading '/' is taken from the root
     * @return its URL, null if there is no such resource
     */
    public static URL getResource(String name) {
        if (name == null) {
            return null;
        }
        // A name without a leading '/' would be looked up relative to this class's package, so the
        // slash is added to start every name at the class path root.
        return Images.class.getResource(name.startsWith("/") ? name : "/" + name);
    }
}
