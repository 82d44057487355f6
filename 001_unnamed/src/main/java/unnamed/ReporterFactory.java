package unnamed;

import annotations.NonNull;

/**
 * Factory class for creating instances of {@link ImportResult}.
 * Uses a contextual {@link ComponentFactory2} to instantiate the implementation.
 */
public class ReporterFactory
{
    /**
     * Creates an {@link ImportResult} for the given name and default recorder mode.
     *
     * @param name the name to assign to the result
     * @return a new {@code ImportResult} instance, or {@code null} if no factory is available
     */
    @NonNull
    public static ImportResult create( @NonNull String name )
    {
        return create( name, "", 0 );
    }

    /**
     * Creates an {@link ImportResult} with full configuration options.
     *
     * @param name         the name to assign
     * @param recorderId   an identifier for the result recorder implementation
     * @param progress     a float parameter passed to the factory
     * @return a new {@code ImportResult} instance, or {@code null} if no factory is available
     */
    @NonNull
    public static ImportResult create( @NonNull String name, String recorderId, float progress )
    {
        if( AppContext3.getInstance() == null )
            return new DefaultLogger();

        ComponentFactory2 factory = AppContext3.getInstance().getComponentFactory();
        if ( factory == null )
            return null;

        ImportResult result = (ImportResult) factory.build( recorderId, progress );
        if ( name != null )
            result.logTitle( name );
        return result;
    }
}
