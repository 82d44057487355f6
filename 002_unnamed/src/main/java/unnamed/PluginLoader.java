/*
 * Contract for a loadable plugin: it loads against an app context and options, reports two
 * QuadVersion values and readiness, accepts files, and may add menu items.
 */
package unnamed;

import annotations.Bindable;

import java.io.File;
import java.util.List;

@Bindable
public interface PluginLoader 
{
	default String getName()
	{
		return getClass().getCanonicalName();
	}
	
	boolean load(AppContext2 environment,LoadOptions2 loader);
	QuadVersion getEditor();
	QuadVersion getRenderer();
	
	default boolean isVisible()
	{
		return true;
	}
	
	void setClassLoader(ClassLoader c);
	default void collect(Object ctx,List<MenuItem> items)
	{
	}
	
	boolean isReady();
	
	boolean accepts(File path);
}
