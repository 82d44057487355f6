package unnamed;

/** Default {@link DocumentBase} without own members. */
public class DefaultDocument extends DocumentBase {
}
