/*
 * Holds sorted selected and excluded DataNode2 sets; the getters return the live sets, so callers
 * modify them directly.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;

@Deprecated
public class SelectionLists
{
	private Set<DataNode2> selected, excluded;

	public SelectionLists()
	{
		selected = new TreeSet<DataNode2>(); 
		excluded = new TreeSet<DataNode2>(); 
	}
	
	public Set<DataNode2> getSelected()
	{
		return selected;
	} 
	
	public Set<DataNode2> getExcluded()
	{
		return excluded;
	} 
	
}
