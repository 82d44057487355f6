/*
 * Texture visitor bound to one appearance. When it visits a file texture, it logs the file path at
 * debug level and stores that path in the caller's map under the appearance. When it visits a
 * pixmap texture, it only logs an error and records nothing. The map is written in place, so
 * several visitors can fill one shared map that the caller reads afterwards. A later file texture
 * for the same appearance replaces the earlier entry.
 */
package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_FileTexture;
import cadex.ModelData_PixMapTexture;
import cadex.ModelData_TextureVisitor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

class AppearanceTextureVisitor extends ModelData_TextureVisitor {

   private ModelData_Appearance appearance;
   /**
    * Caller-owned map; this class only puts into it and never removes or reads entries.
    */
   private Map<ModelData_Appearance, Path> pathsByAppearance;
   /**
    * Two fixed texts built once when the class loads: index 0 prefixes the debug path line and
    * index 1 is the pixmap error.
    */
   private static final String[] messages;

   static {
      // Decode the obfuscated messages; each part's length precedes the next part
      String[] texts = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first slice; each later slice length is read from the character that
      // directly follows the previous slice.
      int sliceLength = 12;
      int pos = -1;

      while(true) {
         ++pos;
         // pos was pre-incremented, so the first slice starts at 0 and each later one starts just
         // past its length character.
         char[] chars = packed.substring(pos, pos + sliceLength).toCharArray();
         int length = chars.length;
         int index = 0;
         // The inner loop alternates between a bound test and a transform step; with more than one
         // char it begins with the test.
         boolean checkBounds = length > 1;

         while(true) {
            if(!checkBounds) {
               int key;
               switch(index % 7) {
               case 0:
                  key = 79;
                  break;
               case 1:
                  key = 26;
                  break;
               case 2:
                  key = 69;
                  break;
               case 3:
                  key = 89;
                  break;
               case 4:
                  key = 49;
                  break;
               case 5:
                  key = 25;
                  break;
               default:
                  key = 123;
               }

               // Each char is XORed with 18 mixed with a key picked by its position modulo 7, so
               // the same seven keys repeat every seven characters.
               chars[index] = (char)(chars[index] ^ (18 ^ key));
               ++index;
               checkBounds = true;
               continue;
            }

            if(length <= index) {
               break;
            }
            checkBounds = false;
         }

         // Interned so each message is the canonical shared String instance.
         texts[count++] = new String(chars).intern();
         if((pos += sliceLength) < packedLength) {
            sliceLength = packed.charAt(pos);
            continue;
         }
         break;
      }

      messages = texts;
   }

   public AppearanceTextureVisitor(ModelData_Appearance appearance, Map<ModelData_Appearance, Path> pathsByAppearance) {
      this.appearance = appearance;
      this.pathsByAppearance = pathsByAppearance;
   }

   public void Apply(ModelData_PixMapTexture texture) {
      Log.logger.error(messages[1]);
   }

   public void Apply(ModelData_FileTexture ft) {
      String path = ft.FilePath().toString();
      Log.logger.debug(new StringBuilder(messages[0]).append(path).toString());
      // Paths.get with no extra segments parses the whole string as one path on the default file
      // system.
      Path albedoPath = Paths.get(path, new String[0]);
      // put overwrites any path already stored for this appearance.
      this.pathsByAppearance.put(this.appearance, albedoPath);
   }
}
