/*
 * Implements TitleListener with an empty onTitleChanged that subclasses may override.
 */
package unnamed;

public abstract class AbstractTitleListener implements TitleListener {
    /**
     * does nothing
     */
    @Override
    public void onTitleChanged( final TitleEvent event ) {}
}
