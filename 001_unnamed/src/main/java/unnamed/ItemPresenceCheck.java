/*
 * Report entry that records, at construction, whether a file tree has a node whose file name
 * equals a given item; isHidden is true only when no such node was found.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class ItemPresenceCheck implements ReportEntry {
	
	private Category kind;
	private String name;
	private int number;
	private int errorIndex;
	private String detail;
	private boolean present;
	
	{
		this.kind = Category.RF_ALREADY_EXISTS_IN_DE; this.errorIndex=-1; this.detail="";
	}
	
	public ItemPresenceCheck(String n, int no, String detail, String item, FileNode file) {
		this.name = n;
		this.number= no;
		
		
		// A one-element array lets the lambda set the flag, because a captured local must be
		// effectively final; after a match, each later visit returns at once.
		boolean[] present = {false};
		file.forEachNode(node -> {
			if (present[0]) return;
			if (node.getFileName().equals(item)) {
				present[0] = true;
			}
		});
		
		this.present = present[0];
		
		
	}
	
	
	
	

	@Override
	public Category getGroup() {
		return this.kind;
	}

	@Override
	public boolean isHidden() {
		return !this.present;
	}

	@Override
	public Map<String, EventListener> getListeners() {
		return new HashMap<> ();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getNumber() {
		return this.number;
	}

}
