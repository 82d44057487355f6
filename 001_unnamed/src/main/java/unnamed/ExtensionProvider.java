/*
 * Contract for a loadable extension: it reports whether it applies to a session and loader or to a
 * file, exposes settings and defaults, receives a class loader, and can add menu entries.
 */
package unnamed;

import annotations.Dynamic;

import java.io.File;
import java.util.List;

@Dynamic
public interface ExtensionProvider
{
    public boolean accepts(AppContext3 session, PluginLoader loader);
    public boolean acceptsFile(File file);
    public default String getName()
    {
        return getClass().getCanonicalName();
    }

    public Version getSettings();
    public Version getDefaults();
    
    public default boolean isEnabled()
    {
        return true;
    }
    
    public void setClassLoader(ClassLoader loader);

    
    public default void collect(Object context, List<MenuEntry2> entries) {}

    
    public boolean isReady();
    
}
