/*
 * Holds a binding's owner, groups, time span, context and handler; its value is the
 * TaggedBranchGroup's payload, read as null and not settable while binding is unset.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class Binding3 {

    public Item5 owner = null;
    public TaggedBranchGroup binding = null;
    public BranchGroup branchGroup = null;
    
    public long startTime;
    public long endTime;
    public RenderContext state = null;
    public void setValue(Object obj) {
    	if (binding != null) binding.setPayload(obj);
    }
    
    public Object getValue() {
    	if (binding != null) return binding.getPayload();
    	return null;
    }
    
    public BoundingBox2 handler = null;
}
