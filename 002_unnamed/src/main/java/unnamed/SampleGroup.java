/*
 * Plain holder for a label, a Material2 frame and samples with their indices. The no-argument
 * constructor leaves label and field null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SampleGroup
{
	public List<Item> members = new ArrayList<>();
	public List<Integer> memberIndices = new ArrayList<>();
	public String label;
	public Material2 field;

	public SampleGroup(String layerName, Material2 mc)
	{
		this.label = layerName;
		this.field = mc;
	}

	public SampleGroup()
	{

	}
}
