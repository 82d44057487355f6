/*
 * Keeps a list of Record3 entries and one RecordNode per entry, and exposes the nodes as a
 * one-level tree. setEntries rebuilds both lists in the same order. toTree wraps each node as a
 * child of a root that has no element, and findEntries picks the entries owned by a given
 * LabeledItem. The static Record3 initialized flag decides whether each loop tests for a next
 * element on its first pass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordGroup {
	
	
	
	private PropertyStore settings = new PropertyStore() ;
	
	public PropertyStore getSettings() {
		return settings ;
	}
	
	
	
	/**
	 * Null until the first setEntries call, so toTree called before then returns a root with no
	 * children.
	 */
	protected ArrayList<RecordNode> records = null ;
	protected AppContext2 context ;
	
	
	
	public ArrayList<RecordNode> getRecords() {
		return records ;
	}
	
	public AppContext2 getContext() {
		return context ;
	}
	
	
	
	protected ArrayList<Record3> entries = new ArrayList<Record3>() ;
	
	
	
	private static final String debugLabel = decode( "" ) ;
	
	
	
	// Unmasks an obfuscated literal; the first character is always processed
	private static String decode( String text ) {
		char[] chars = text.toCharArray() ;
		int i = 0 ;
		do {
			int mask ;
			switch ( i % 7 ) {
				case 0 : mask = 65 ; break ;
				case 1 : mask = 44 ; break ;
				case 2 : mask = 125 ; break ;
				case 3 : mask = 63 ; break ;
				case 4 : mask = 110 ; break ;
				case 5 : mask = 81 ; break ;
				default : mask = 101 ; break ;
			}
			chars[ i ] = (char)( chars[ i ] ^ ( 39 ^ mask ) ) ;
			i++ ;
		} while ( i < chars.length ) ;
		return new String( chars ).intern() ;
	}
	
	
	
	public ArrayList<Record3> getEntries() {
		return entries ;
	}
	
	
	
	public RecordGroup( AppContext2 context ) {
		this.context = context ;
	}
	
	



	public TreeNode3 toTree() {
		Diagnostics.registry.debug( debugLabel ) ;
		TreeNode3 root = new TreeNode3() ;
		// When the flag is set, the first element is taken without checking hasNext
		boolean checkHasNext = ! ( Record3.isInitialized() ) ;
		root.setElement( new NodeTransferable( null ) ) ;
		RecordNode rec = null ;
		if ( ( this.records != null ) ) {
			// Only the first pass depends on the flag. After it, the update clause forces the
			// hasNext test.
			for ( Iterator<RecordNode> it = this.records.iterator() ; ! checkHasNext || it.hasNext() ; checkHasNext = true ) {
				rec = it.next() ;
				TreeNode3 node = new TreeNode3() ;
				root.addChild( node ) ;
				node.setElement( new NodeTransferable( rec ) ) ;
			}
		}
		return root ;
	}
	
	
	
	public void setEntries( List<Record3> list ) {
		
		// When the flag is cleared, the first element is taken without checking hasNext
		boolean checkHasNext = Record3.isUninitialized() ;
		
		if ( ( records != null ) ) {
			// Because the old list is emptied before it is replaced, a list obtained earlier from
			// getRecords ends up empty.
			records.clear() ;
		}
		
		entries.clear() ;
		records = new ArrayList<RecordNode>() ;
		
		if ( ( list != null ) ) {
			Record3 entry = null ;
			RecordNode rec = null ;
			for ( Iterator<Record3> it = list.iterator() ; ! checkHasNext || it.hasNext() ; checkHasNext = true ) {
				entry = it.next() ;
				// The new nodes have no parent and no children, so each tree built from this group
				// is flat.
				rec = new RecordNode( entry ) ;
				records.add( rec ) ;
				entries.add( entry ) ;
			}
		}
		
	}
	
	
	
	public List<Record3> findEntries( LabeledItem u ) {
		
		// When the flag is cleared, the first index is read without a bounds check
		boolean checkBounds = Record3.isUninitialized() ;
		
		if ( ( u == null ) ) {
			// A null owner gives null, not an empty list.
			return null ;
		}
		
		List<Record3> list = new ArrayList<Record3>() ;
		for ( int i = 0 ; ! checkBounds || i < entries.size() ; i++, checkBounds = true ) {
			Record3 e = entries.get( i ) ;
			// Owners are compared by reference, so an equal but distinct LabeledItem matches
			// nothing.
			if ( ( e.getOwner() == u ) ) {
				list.add( e ) ;
			}
		}
		
		return list ;
	}
	
	
	
}
