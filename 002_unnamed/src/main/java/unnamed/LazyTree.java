package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Expands a tree lazily from its root node, keeping track of all visited nodes and those added by the last expand()
public class LazyTree {
	private Cell root;	
	private Map<String, Cell> cache;
	private List<Cell> visited;			//all visited nodes
	private List<Cell> pending; 			//those expanded by last expand()
	private boolean finished;
	private int cursor; //cursor for keeping track of expansion of visited[]
	private VoxelGrid g;
	
	public List<Cell>getNodes(){
		return visited;
	}
	
	public boolean isExhausted() {
		return finished;
	}

	public LazyTree(VoxelGrid g, Cell root) {
		super();
		this.g = g;
		this.root = root;
		this.reset();
	}
	
	public void reset(){
		finished = false;
		cache = new HashMap<String, Cell>();
		visited = new ArrayList<Cell>();
		pending = new ArrayList<Cell>();
		cursor = 0;
	}
	
	public List<Cell> expandToCount(int tot){
		// The node count is compared with tot, but the difference is passed on as an item
		// threshold. With 5 nodes and tot 12, this calls expand(7).
		int diff = tot - visited.size();
		if(diff<=0){
			return null;
		}
		return this.expand(diff);
	}
	
	
	//NOTE: expansion stops once more than rem items were gathered by this call; -1 expands until the tree is exhausted
	public List<Cell> expand(int rem){
		
		// Replaced on every call, even when returning null early, so getNewItems only ever
		// reflects the last call.
		pending = new ArrayList<Cell>();
		
		Cell n;
		
		if(finished){	//no more available cells
			return null;
		}
		
		if(root==null){
			finished = true;
			return null;
		}
		
			int itms = 0;
			// A cursor of 0 means nothing has been expanded yet, so the root is seeded and counts
			// toward this call's items.
			if(cursor==0){
				this.reset();
				Cell cp = root;
				visited.add(cp);
				cache.put(cp.getKey(), cp);
				pending.add(cp);
				itms += cp.getPointCount();
			}
			
			boolean go = false;
			
			while(true){
		
				n = (cursor<visited.size()) ? visited.get(cursor) : null;
				
				if(n==null){
					go = true;
					finished = true;
				}
				else{
					List<Cell> succs = g.cellsWithinUnique(n, cache);
					
					if(!CollectionUtil.isEmpty(succs)){
						visited.addAll(succs);
						pending.addAll(succs);
						for (Cell nc : succs) {
							itms += nc.getPointCount();
						}
					}
				}
		
				// Advances even past the end, so each visited node is expanded exactly once, in
				// discovery order.
				cursor++;
				
				// Stops only once the items gathered by this call strictly exceed rem. With rem 10
				// and nodes of 4 items each, it stops at 12.
				if(rem != -1 && itms > rem){
					go = true;
				}
				
				if(go){
					return pending;
				}
			}
	}
	
	
	//returns null if no nodes were gathered, otherwise all items of the visited nodes
	public List<PositionedColor> getItems(int minAdditional, int itemCount){
		return CollectionUtil.isEmpty(this.collectNodes(minAdditional, itemCount)) ? null : this.getAllItems();
	}
	
	public List<PositionedColor> getFirstItems(int itemCount) {
		return this.getItems(Settings4.FIRST_ITEMS_COUNT, itemCount);
	}
	
	//expands from scratch until the expanded nodes hold at least itemCount items or the tree is exhausted
	public List<Cell> collectNodes(int minAdditional, int itemCount){
		
		this.reset();
		
		int nbitms = 0;
		boolean b2 = false;
		
		while(!b2){
			
			//1. we need expand to load further subs
			this.expand(minAdditional);
			
			//2. let's see if we have exhausted all subs now...
			if(finished){
				b2 = true;
				continue;	//we hit the end anyway, break!
			}
			
			//3. we continue until the active set has the number of items we need OR all subs  are exhausted
			if(pending!=null){
				for (Cell pp : pending) {
					nbitms += pp.getPointCount();
				}
			}
			
			// The root's items are counted too, since the first pending list holds it.
			if(nbitms >= itemCount){
				b2 = true;
			}
		}
		
		return this.visited;
	}
	
	public List<PositionedColor> getAllItems(){
		if(CollectionUtil.isEmpty(visited)){
			return null;
		}
		List<PositionedColor> rr = new ArrayList<PositionedColor>();
		for (Cell vn : visited) {
			List<PositionedColor> aa = vn.getPoints();
			if(aa==null){
				continue;
			}
			rr.addAll(aa);
		}
		return rr;
	}
	
	public List<PositionedColor> getNewItems() {
		if(CollectionUtil.isEmpty(pending)){
			return null;
		}
		List<PositionedColor> rr = new ArrayList<PositionedColor>();
		for (Cell vn : pending) {
			List<PositionedColor> aa = vn.getPoints();
			if(aa==null){
				continue;
			}
			rr.addAll(aa);
		}
		return rr;
	}
}
