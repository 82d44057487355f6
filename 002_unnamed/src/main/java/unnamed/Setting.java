package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Represents a property (name-value bindings) that may be displayed to users.
 */
public class Setting implements EditableProperty<CheckRuleFactory, Object>, PropertyKey {


   public Setting( @NonNull String name ) {
      this.key = Objects.requireNonNull( name );
   }

   /** a name to identify this parameter. */
   @NonNull
   protected final String key;

   public String getKey() {
      return key;
   }

   public String name() {
      return key;
   }

   /** The type of this parameter's values. */
   @NonNull
   protected PropertyType valueType = PropertyType.STRING;

   public PropertyType getType() {
      return valueType;
   }

   //---------------------------------->

   /** The least value allowed of anything to be set */
   @Nullable
   private PlainMessage minimum;

   public PlainMessage getMinimum() {
      return minimum;
   }

   /** The least value allowed of anything to be set */
   public LocalizedMessage getLowerBound() {
      return getMinimum();
   }

   /** The largest value allowed of anything to be set */
   @Nullable
   private PlainMessage  maximum;

   public PlainMessage getMaximum() {
      return maximum;
   }

   //---------------------------------->

   /** Where users can view the parameter if they may */
   @NonNull
   protected ItemVisibility displayMode = ItemVisibility.HIDE;

   public ItemVisibility getDisplayMode() {
      return displayMode;
   }

   public ItemVisibility getPrintMode() {
      return printMode;
   }

   /** Where users can view the parameter in a print preview */
   @NonNull
   protected ItemVisibility printMode = ItemVisibility.HIDE;

   public AccessMode getAccess( CheckRuleFactory group ) {
      if( group instanceof Counter3 && ((Counter3)group).isReadOnly() )
         return AccessMode.READ_ONLY;
      return access;
   }

   /** When users can change this item */
   @NonNull
    protected AccessMode access = AccessMode.READ_ONLY;


   public AccessMode getAccessFor( Item4 host ) {
      return getAccess( (CheckRuleFactory)host );
   }

   /** The state of the setting's editor in the group: the access the setting has there. */
   @Override
   public ComponentState2 getState( CheckRuleFactory group ) {
      return ComponentState2.valueOf( getAccess( group ).name() );
   }

   /** True if the setting has the name; names compare without case, as in {@link #equals}. */
   public boolean hasName( String name ) {
      return name != null && getKey().equalsIgnoreCase( name );
   }

   // <editor-fold desc=" static utils ">

   @Nullable
   public static Setting findByName( String name ){
      return streamAll().filter( p -> p.hasName(name)).findFirst().orElse( null );
   }

   public static Stream<Setting> streamAll(){
      return SettingRegistry.getInstance().streamItems(  );
   }

   // </editor-fold>

   // <editor-fold desc=" object ">

   @Override
   public boolean equals( Object o ) {
      if(!(o instanceof Setting)) return false;

      Setting other = (Setting) o;
      return getKey().equalsIgnoreCase( other.getKey() );
   }

   @Override
   public int hashCode() {
      return getKey().toUpperCase().hashCode();
   }

   // </editor-fold>

   // <editor-fold desc=" values ">

   /**
    * Binds <code>value</code> to <code>key</code> in the group.
    * <p></p>
    * Only a {@link Counter3} group is accepted, and only a <code>String</code> value is stored.
    */
   public boolean setValue( CheckRuleFactory group, Object value, boolean assertChanged ) {
      if( !(group   instanceof Counter3) ){
         Log.LOGGER.error( messages[15] + getKey() + messages[2]+ group.getClass().getSimpleName() );
         return false;
      }

      Counter3 groups = (Counter3)group;
      if( !(value instanceof String) )
         return true;

      groups.store( getKey(), value, assertChanged );
      return true;
   }


   /**
    * Gets the <code>String</code> bound to <code>key</code> in a {@link Counter3} group.
    * <p></p>
    * Gives "" when nothing is bound or a context is set, and null for any other group.
    */
   public Object getValue( CheckRuleFactory group ) {
      Object raw = null; String context = getContext();

      if( group instanceof Counter3 ){
         Counter3 factory = (Counter3) group;

         raw = factory.lookup( getKey() );
         return raw instanceof String? ( context == null? raw : "" ): "";
      }

      Log.LOGGER.warn( messages[12], group.getClass().getSimpleName(), getKey() );
      return null;
   }

   public Object getValueFor( Item4 host ) {
      return getValue( (CheckRuleFactory)host );
   }

   // </editor-fold>


    public void setMaximum( String value ) {
      this.maximum = new PlainMessage( value );
   }



   public void setMinimum( String value ) {
        this.minimum = new PlainMessage( value );
    }



   public boolean setAccess( String value ) {
      try{
         access = AccessMode.valueOf( value );
         return true;
      } catch( IllegalArgumentException e ){
        Log.LOGGER.error( value + messages[7] );
         return false;
      }
   }

   public boolean setType( String value ) {
      PropertyType found = CollectionUtil.parseEnum( PropertyType.class, value );
      if(found == null ) {
         Log.LOGGER.error( value + messages[10] );
         return false;
      }

      valueType = found;
      return true;
   }

   public boolean setDisplayMode( String value ) {
      try {
         displayMode = ItemVisibility.valueOf( value );
         return true;
      } catch( IllegalArgumentException e ){
         Log.LOGGER.error( value + messages[5] );
         return false;
      }
   }

	public boolean applyDisplayMode(@Nullable final ItemVisibility newMode) {
      if (newMode == null)
		  return false;
      this.displayMode = newMode;
      return true;
	}



	public boolean setPrintMode( String value ) {
      try {
         printMode = ItemVisibility.valueOf( value );
        return true;
      } catch( IllegalArgumentException e ){
         Log.LOGGER.error( value + messages[13] );
         return false;
      }
   }

   // <editor-fold desc=" string utils ">

   /** Reads the string bound to the default key */
   public static String readDefault( Counter3 groups ) {
      return readString( groups, messages[0]);
   }

   /** Reads the value bound to <code>key</code> if it is a String, else null */
   public static String readString( Counter3 groups, String key ) {
      String value = null;
      Object raw = groups.lookup( key );
      if( raw instanceof String) value = (String) raw;
      return value;
   }

   /** Provides information about the boundaries that may apply to this parameter */
   public String describeIn( CheckRuleFactory group ) {
      StringBuilder builder = new StringBuilder();
      String defaultHeader = group.getHeader( this );
      if( !defaultHeader.isEmpty() )
         builder.append( getLowerBound() ).append( messages[9] ).append( defaultHeader ) ;
      return builder.toString();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append( messages[17] + getKey() );
      builder.append( messages[16] + getType() );
      builder.append( messages[1] + getMinimum() );
      builder.append( messages[4] + getMaximum() );
      builder.append( messages[6] + getDisplayMode().name() );
      builder.append( messages[14] + getPrintMode().name() );
      builder.append( messages[3] + getAccess( (CheckRuleFactory) null ).name() );
      String representation = builder.toString();
      if( Counter3.getCount() == 0 )
         Setting.setContext( "" );
      return representation;
   }

   private static
   String context;
   public static void setContext( String context) {
      Setting.context = context;
   }
   public static String getContext() {
      return Setting.context;
   }


   public static final String GROUP;
   public static final String SECTION;

   // </editor-fold>

   // <editor-fold desc=" user tools ">

   public static boolean matches( Counter3 host, TextFilter filter ) {
      return filter.matches( readDefault(host) );
   }

   public static boolean matchesAny( Counter3 host, List<TextFilter> filters) {
      String context = Setting.getContext();
	   if( CollectionUtil.isEmpty( filters ) ) return true;
	   for( TextFilter filter : filters ){
		   if( filter.matches( readDefault(host) ) ) return true;
      }

      return false;
   }

   // </editor-fold>


   private static final String[] messages;

   static {
      String[] decoded = new String[18];
      setContext( null );
      int count = unpack( "", 4, 75, decoded, 0 );
      unpack( "", 6, 28, decoded, count );
      messages = decoded;
      GROUP = messages[11];
      SECTION = messages[8];
   }

   /** Splits packed text into chunks, where the character after each chunk gives the length of the next. */
   private static int unpack( String packed, int length, int key, String[] into, int count ) {
      int pos = 0;
      while( true ) {
         into[count++] = decode( packed.substring( pos, pos + length ), key );
         pos += length;
         if( pos >= packed.length() )
            return count;
         length = packed.charAt( pos );
         pos++;
      }
   }

   // every character is xored with the key and a mask that repeats every 7 characters
   private static String decode( String text, int key ) {
      char[] chars = text.toCharArray();
      int i = 0;
      do {
         chars[i] = (char) (chars[i] ^ (key ^ mask( i )));
         i++;
      } while( i < chars.length );
      return new String( chars ).intern();
   }

   private static int mask( int index ) {
      switch( index % 7 ) {
         case 0: return 73;
         case 1: return 19;
         case 2: return 64;
         case 3: return 41;
         case 4: return 30;
         case 5: return 94;
         default: return 38;
      }
   }

}
