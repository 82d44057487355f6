/*
 * Builds a tree of Record3 entries. Each node holds one record and a parent link, plus a child
 * list that is created on the first addChild. findNode and removeNode search the subtree below a
 * node, createMenu mirrors that subtree as TreeNode3 elements, and evaluate resolves binding
 * expressions against the record. Two strings unpacked by the static initializer supply the
 * evaluation key and the message that createMenu logs.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.Iterator;

public class RecordNode implements ExpandableNode {
	
		
	private Record3 record ;
	private RecordGroup group ;
	private RecordNode parent ;
	private ArrayList<RecordNode> children ;
	/**
	 * Filled once in the static initializer. Slot 0 is the evaluate key, and slot 1 is the message
	 * logged when a child's menu fails.
	 */
	private static final String[] strings ;
	
	
	
	public RecordGroup getGroup() {
		return group ;
	}
	
	
	
	public Record3 getRecord() {
		return record ;
	}
	
	
	
	/**
	 * A null record gives null. A record that implements Evaluator handles the expression itself,
	 * using the first unpacked string as the key; otherwise Attributes2 reads the expression from
	 * the record.
	 */
	@Bindable
	public Object evaluate( String expr ) {
		if ( ( this.record == null ) ) {
			return null ;
		}
		if ( ( this.record instanceof Evaluator ) ) {
			return ((Evaluator)this.record).evaluate( strings[ 0 ], expr.split( "" ) ) ;
		}
		return Attributes2.read( expr, this.record ) ;
	}
	
	
	
	@Bindable
	public Object evaluateText( String expr ) {
		Object obj = evaluate( expr ) ;
		if ( ( obj == null ) ) {
			return ( new String( "" ) ) ;
		}
		return obj.toString() ;
	}
	
	
	
	/**
	 * A null child list and an empty one both count as a leaf, so removing the last child makes
	 * the node a leaf again.
	 */
	public boolean isLeaf() {
		if ( ( this.children != null ) && ( this.children.size() > 0 ) ) {
			return false ;
		}
		return true ;
	}
	
	
	
	public RecordNode getParent() {
		return parent ;
	}
	
	
	
	public ArrayList<RecordNode> getChildren() {
		return children ;
	}
	
	
	
	public void setRecord( Record3 entry ) {
		this.record = entry ;
	}
	
	
	
	public void setParent( RecordNode parent ) {
		this.parent = parent ;
	}
	
	
	
	public Record3 getEntry() {
		return this.record ;
	}
	
	
	
	public RecordNode( Record3 entry ) {
		this.group = this.group ;
		this.record = entry ;
		this.children = null ;
		this.parent = null ;
	}
	
	
	
	public void addChild( Record3 entry ) {
		RecordNode rec = new RecordNode( entry ) ;
		rec.setRecord( entry ) ;
		addChild( rec ) ;
	}
	
	
	
	/**
	 * This sets the parent link but does not take the node out of an earlier parent's list. A node
	 * added under a second parent therefore stays listed in both, with its parent link pointing to
	 * the last one.
	 */
	public void addChild( RecordNode rec ) {
		if ( ( this.children == null ) ) {
			this.children = new ArrayList<RecordNode>() ;
		}
		this.children.add( rec ) ;
		rec.setParent( this ) ;
	}
	
	
	
	public RecordNode findNode( Record3 entry ) {
		boolean initialized = Record3.isInitialized() ;
		if ( ( this.children == null ) ) {
			return null ;
		}
		RecordNode node ;
		// When the flag is set, the first element is taken without checking hasNext
		boolean checkHasNext = ! initialized ;
		// Direct children are compared first, by reference, before any deeper search. The node's
		// own record is never compared.
		for ( Iterator<RecordNode> it = this.children.iterator() ; ! checkHasNext || it.hasNext() ; checkHasNext = true ) {
			if ( ( ( node = it.next() ).getEntry() == entry ) ) {
				return node ;
			}
		}
		checkHasNext = ! initialized ;
		// Next, each child's subtree is searched in list order, so the first match found
		// depth-first is returned.
		for ( Iterator<RecordNode> it = this.children.iterator() ; ! checkHasNext || it.hasNext() ; checkHasNext = true ) {
			RecordNode inner = it.next().findNode( entry ) ;
			if ( ( inner != null ) ) {
				return inner ;
			}
		}
		return null ;
	}
	
	
	
	public void removeNode( Record3 entry ) {
		if ( ( this.children == null ) ) {
			return ;
		}
		RecordNode node = findNode( entry ) ;
		if ( ( node != null ) ) {
			RecordNode parent = node.getParent() ;
			if ( ( parent != null ) && ( parent.getChildren() != null ) ) {
				// Removal goes through the found node's parent, which may be several levels down.
				// The removed node keeps its own parent link and its whole subtree.
				parent.getChildren().remove( node ) ;
			}
		}
	}
	
	
	
	@Override
	public TreeNode3 createMenu( boolean expand ) {
		// When the flag is set, the first element is taken without checking hasNext
		boolean checkHasNext = ! ( Record3.isInitialized() ) ;
		TreeNode3 root = new TreeNode3() ;
		root.setElement( new NodeTransferable( this ) ) ;
		if ( ( this.children != null ) ) {
			for ( Iterator<RecordNode> it = this.children.iterator() ; ! checkHasNext || it.hasNext() ; checkHasNext = true ) {
				ExpandableNode child = (ExpandableNode)it.next() ;
				try {
					// Children are built unexpanded. A child whose menu fails is logged and left
					// out, and the remaining children are still added.
					root.addChild( child.createMenu( false ) ) ;
				}
				catch ( Exception ex ) {
					Diagnostics.registry.error( strings[ 1 ] ) ;
					Diagnostics.registry.error( Diagnostics.stackTrace( ex ) ) ;
				}
			}
		}
		if ( ( expand ) ) {
			root.expand() ;
		}
		return root ;
	}
	
	
	
	// Unmasks an obfuscated literal; the first character is always processed
	private static String decode( String text ) {
		char[] chars = text.toCharArray() ;
		int i = 0 ;
		do {
			int mask ;
			switch ( i % 7 ) {
				case 0 : mask = 121 ; break ;
				case 1 : mask = 42 ; break ;
				case 2 : mask = 65 ; break ;
				case 3 : mask = 112 ; break ;
				case 4 : mask = 63 ; break ;
				case 5 : mask = 14 ; break ;
				default : mask = 88 ; break ;
			}
			chars[ i ] = (char)( chars[ i ] ^ ( 25 ^ mask ) ) ;
			i++ ;
		} while ( i < chars.length ) ;
		return new String( chars ).intern() ;
	}
	
	
	
	static {
		// Segments are packed back to back; every segment after the first is preceded by its length
		String packed = "" ;
		int length = "".length() ;
		strings = new String[ 2 ] ;
		int count = 0 ;
		int segmentLength = 12 ;
		int start = -1 ;
		while ( true ) {
			start++ ;
			strings[ count++ ] = decode( packed.substring( start, start + segmentLength ) ) ;
			// Each step moves past the current segment. If data remains, the character at that
			// position gives the next segment's length, and the next increment of start skips that
			// character. For example, when the first segment ends at 12, the second segment begins
			// at 13.
			if ( ( start += segmentLength ) >= length ) {
				break ;
			}
			segmentLength = packed.charAt( start ) ;
		}
		
	}
	
}
