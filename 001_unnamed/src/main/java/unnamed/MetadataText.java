package unnamed;

import annotations.NonNull;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for writing property values as semicolon separated text
 *
 */
public class MetadataText
{
	private MetadataText()
	{}
	
	/**
	 * Writes the values of the given properties as one semicolon separated line
	 * 
	 * @param out The BufferedWriter to write to
	 * @param headers map whose keys select the properties to be written
	 * @param values map with the property values
	 * @throws IOException If a problem occurs while writing
	 */
	public static void writeMappings(BufferedWriter out, Map<PropertyKey, String> headers, Map<PropertyKey, String> values) throws IOException
	{
		out.write(toMappingText(headers, values));
	}
	
	/**
	 * Converts the values of the given properties into one semicolon separated line
	 * 
	 * @param headers map whose keys select the properties to be converted
	 * @param values map with the property values
	 * @return semicolon separated line, ending with a line break
	 */
	public static String toMappingText(Map<PropertyKey, String> headers, Map<PropertyKey, String> values)
	{
		List<String> selected = valuesFor(headers.keySet(), values);
		return joinLines(selected);
	}
	
	/**
	 * Get the values for the specified set of properties
	 * 
	 * @param keys The properties
	 * @param source The source map
	 * @return The values of the given properties in the order of the set, an empty string for a missing value
	 */
	public static List<String> valuesFor(Set<PropertyKey> keys, Map<PropertyKey, String> source)
	{
		List<String> result = new ArrayList<>();
		
		for (PropertyKey key : keys)
		{
			String value = source.get(key);
			if (value == null)
				value = "";
			result.add(value);
		}
		return result;
	}
	
	public static String joinLines(Collection<String> values)
	{
		return String.join(";", values) + "\n";
	}
	
	public static boolean exportToFile(Path exportPath, String nodename, List<? extends Diagnostics> children, @NonNull EventRecord eventRecord)
	{
		return ExportUtil.write(exportPath.resolve(nodename), children, eventRecord);
	}	

	public static void removeInternalKeys(Map<PropertyKey, String> metadata)
	{
		metadata.remove(NodeProperty.PATH_NAME);
		metadata.remove(NodeProperty.PATH_TYPE);
		metadata.remove(NodeProperty.PARENT);

		metadata.remove(NodeProperty.LOCALIZE);
		metadata.remove(NodeProperty.SHOWNAME);
		metadata.remove(NodeProperty.FOLLOW_LINK);		
		metadata.remove(NodeProperty.REMOVE);
		
		metadata.remove(LevelKey.LEVEL);
		metadata.remove(InputFileKey.INFILENAME);
		metadata.remove(ItemProperty.LOCKED);				
	}

}
