/*
 * Deprecated Change holding named values in a ConfigMap that setProperty and getProperty write and
 * read; constructors start from a new map or, given one, use that map directly and reject null.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

@Deprecated
public class DocumentBase extends Change
{
	@NonNull
	private ConfigMap properties = new ConfigMap();

	public DocumentBase()
	{
	}

	public DocumentBase(@NonNull ConfigMap key)
	{
		properties = Objects.requireNonNull(key);
	}

	public DocumentBase(String key, Object key2)
	{
		setProperty(key, key2);
	}

	@NonNull
	public ConfigMap getProperties()
	{
		return properties;
	}

	public void setProperty(String key, Object key2)
	{
		properties.put(key, key2);
	}

	public Object getProperty(String key)
	{
		return properties.get((Object) key);
	}
}
