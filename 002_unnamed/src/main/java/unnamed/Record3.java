/*
 * Holds one named value with a key and an owning LabeledItem, exposes these to binding, and writes
 * them as a semicolon-separated line. The title and description come from the owner, so serialize
 * and write need a non-null owner. A class-wide initialized flag is read here to count serialized
 * lines. RecordGroup and RecordNode also read it to decide how their loops start.
 */
package unnamed;

import annotations.Bindable;

import java.io.DataOutputStream;

public class Record3 {
	
			
	private static final String separator = ";" ;
	private static final String lineEnd = "\n" ;
	public Object lookup( String expr ) {
		return Attributes2.read( expr, this ) ;
	}
	@Bindable
	public Object lookupText( String var ) {
		Object obj = lookup( var ) ;
		if ( ( obj == null ) ) {
			return ( new String( "" ) ) ;
		}
		return obj.toString() ;
	}
	private String name = "" ;
	@Bindable
	public String getName() {
		return this.name ;
	}
	public void setName( String s ) {
		this.name = s ;
	}
	private String value = "" ;
	@Bindable
	public String getValue() {
		return this.value ;
	}
	String key = "" ;
	LabeledItem owner;
	@Bindable
	public String getKey() {
		return this.key ;
	} 
	@Bindable
	public String getDescription() {
		return owner.getDescription() ;
	}
	@Bindable
	public String getTitle() {
		return owner.getLabel() ;
	}
	public LabeledItem getOwner() {
		return owner ;
	}
	public Record3( String name, String value, String key, LabeledItem owner ) {
		this.name = name ;
		this.value = value ;
		this.key = key ;
		this.owner = owner ;
	}
	/**
	 * Fields go in the order name, title, description, value, key, each followed by the separator.
	 * For example, name a, title T, description D, value v and key k give a;T;D;v;k; followed by a
	 * newline.
	 */
	public String serialize() {
		String str = "" ;
		str += name ;
		str += separator ;
		str += getTitle() ;
		str += separator ;
		str += getDescription() ;
		str += separator ;
		str += value ;
		str += separator ;
		str += key ;
		str += separator ;
		str += lineEnd ;
		if ( ( isInitialized() ) ) {
			Counter2.setCount( Counter2.getCount() + 1 ) ;
		}
		return str ;
	}
	
	
	public boolean write( DataOutputStream stream ) {
		try {
			// writeBytes keeps only the low byte of each character. A failure is logged instead of
			// being thrown.
			stream.writeBytes( serialize() ) ;
			return true ;
		}
		catch ( Exception ex ) {
			Diagnostics.registry.error( Diagnostics.stackTrace( ex ) ) ;
			return true ;
		}
	}
	
	private static boolean initialized = false ;
	
	public static void setInitialized( boolean state ) {
		initialized = state ;
	}
	
	public static boolean isInitialized() {
		return initialized ;
	}
	
	public static boolean isUninitialized() {
		return ! ( isInitialized() ) ;
	}
	
	static {
		if ( ( ! ( isUninitialized() ) ) ) {
			setInitialized( true ) ;
		}
	}
	
	
	
}
