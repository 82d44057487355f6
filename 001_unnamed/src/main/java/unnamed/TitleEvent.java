package unnamed;

public class TitleEvent {
    private ConfigMap source = null;
    private CustomDockTitle title = null;

    public TitleEvent( final ConfigMap source ) {
        this.source = source;
    }

    public TitleEvent( final CustomDockTitle title ) {
        this.title = title;
    }

    /**
     * Returns the source that raised this event. Only a <code>TitleEvent</code>constructed from an
     * <code>ConfigMap</code> return with this method a non-<code>null</code>value.
     * @return the source element or <code>null</code>
     */
    public ConfigMap getSource() {
        return this.source;
    }

    /**
     * Returns the title that triggered this event or <code>null</code>. In general it holds, that <code>title</code>is non-<code>null</code>, if {@link #getSource()} is
     * <code>null</code> and vice versa.
     * @return the title or <code>null</code>
     */
    public CustomDockTitle getTitle() {
        return this.title;
    }
}
