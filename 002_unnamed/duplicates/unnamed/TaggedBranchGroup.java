/*
 * A Java 3D BranchGroup that carries a fixed numeric id, set once in the constructor, and a
 * replaceable tag object of any type.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class TaggedBranchGroup extends BranchGroup {
	
	 private final long id;
	 private Object tag;
	 
	 public long getId() {
	    return id;
	 }

	 public void setTag(Object t) {
	    tag = t;
	 }

	 public Object getTag() {
	   
	   return tag;	   
	 }

	public TaggedBranchGroup(long id) {
		this.id = id;
	}

}
