/*
 * Writes one report section: writeTo emits the context's header, then the settings from
 * PreferenceRegistry, then the context's footer. It passes itself to all three calls, so each can
 * read this section, such as its title. The order matters, since the settings land between header
 * and footer in the writer. The title is fixed once when the class loads.
 */
package unnamed;

import java.io.PrintWriter;

class ReportSection extends SettingsWriter implements LabelHeader {

   ReportSection( AppContext reporter ) {
      this.reporter = reporter;
   }

   final AppContext reporter;

   @Override
   public String getTitle() {
      return title;
   }

   @Override
   public void writeTo( PrintWriter writer ) {
      reporter.writeHeader(this, writer);
      PreferenceRegistry.writeSettings( this, writer );
      reporter.writeFooter( this, writer );
   }

   private static final String title;

   // every character is xored with the key 53 and a mask that repeats every 7 characters
   static {
      char[] chars = "".toCharArray();
      int i = 0;
      do {
         chars[i] = (char) (chars[i] ^ (53 ^ mask( i )));
         i++;
      } while( i < chars.length );
      title = new String( chars ).intern();
   }

   private static int mask( int index ) {
      switch( index % 7 ) {
         case 0: return 6;
         case 1: return 86;
         case 2: return 92;
         case 3: return 108;
         case 4: return 102;
         case 5: return 24;
         default: return 108;
      }
   }

}
