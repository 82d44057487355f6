package unnamed;

/**
 * A link typed as text, kept by records and map layers; see {@link BrowserLauncher}.
 */
public class Desktop2 extends BrowserLauncher {

    /**
     * Adds nothing to BrowserLauncher. The text and kind are passed on as given.
     */
    public Desktop2(String text, Class<?> kind) {
        super(text, kind);
    }
}
