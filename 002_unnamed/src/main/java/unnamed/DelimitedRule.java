/*
 * Describes a comma-separated format whose keys are split by '#', with a label fixed when the
 * class loads. accepts tries four checks in order (the context's primary rule,
 * ComponentUtil.parseSetting, HeaderMatcher.matches and the context's secondary rule) and returns
 * true at the first that passes. A later check therefore runs only when every earlier one fails.
 */
package unnamed;

import java.util.List;

class DelimitedRule implements FileHeader2 {

   DelimitedRule( AppContext rules ) {
      this.rules = rules;
   }

   /**
    * Supplies the first and the last of the checks run by accepts.
    */
   final AppContext rules;

   @Override
   public String getLabel() {
      return label;
   }
   

   @Override
   public String getSeparator() {
      return ",";
   }
   

   @Override
   public String getKeySeparator() {
      return "#";
   }
   

   @Override
   public boolean accepts( List<String> items ) {
      if(rules.acceptsPrimary( items ))
         return true;
      if (  ComponentUtil.parseSetting( items ) )
         return true;
      if(HeaderMatcher.matches( items ))
         return true;
      return  rules.acceptsSecondary( items );
   }

   private static final String label;

   // every character is xored with the key 122 and a mask that repeats every 7 characters
   static {
      char[] chars = "".toCharArray();
      int i = 0;
      do {
         chars[i] = (char) (chars[i] ^ (122 ^ mask( i )));
         i++;
      } while( i < chars.length );
      label = new String( chars ).intern();
   }

   private static int mask( int index ) {
      switch( index % 7 ) {
         case 0: return 46;
         case 1: return 98;
         case 2: return 32;
         case 3: return 9;
         case 4: return 117;
         case 5: return 2;
         default: return 28;
      }
   }

}
