package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a plugin's libraries lie, relative to the plugin folder: its jar files under libraryPath and its native
 * libraries under nativePath.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginPaths
{
	/**
	 * With runtime retention, both paths can be read from the plugin's class by reflection.
	 */
	String libraryPath();
	String nativePath();
}
