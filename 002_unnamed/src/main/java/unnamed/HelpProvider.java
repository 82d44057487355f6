package unnamed;

/**
 * Supplies the help pages of an application context; contexts without help return none.
 */
public interface HelpProvider {
}
