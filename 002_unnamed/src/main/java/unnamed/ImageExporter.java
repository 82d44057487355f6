package unnamed;

import geometry.ClickEvent;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ImageExporter {
   private static final String[] STRINGS;

   public final Element2 element;
   public final String title;
   public final String[] labels;

   public ImageExporter(Map<String, String> map, Path dir, String[] labels)
         throws ReadException {

      String name = map.getOrDefault(STRINGS[2], STRINGS[8]);
      String fileName = map.getOrDefault(STRINGS[3], "");
      Path path = dir.resolve(ImageFormat.JPG.addExtension(fileName));

      element = Element2.create(name);
      element.setSettings(FileValue.UHD);
      element.setSourcePath(path);

      try {
         double revX = ColorParser.parseNumber(map.getOrDefault("", STRINGS[0])).doubleValue();
         double revZ = ColorParser.parseNumber(map.getOrDefault("", STRINGS[5])).doubleValue();
         double revY = ColorParser.parseNumber(map.getOrDefault("", STRINGS[5])).doubleValue();
         element.setPosition(revX, revZ, revY);
      } catch (NumberFormatException err) {
         throw new ValueFormatException(STRINGS[4], err);
      }

      try {
         double angleDeg = ColorParser.parseNumber(map.getOrDefault(STRINGS[1], STRINGS[5])).doubleValue();
         element.setHeading(angleDeg);
      } catch (NumberFormatException err) {
         throw new ValueFormatException(STRINGS[7], err);
      }

      Date date = FileUtils2.getDate(path, new Date());
      map.computeIfAbsent(PropertyKeys.DATE_KEY, (s) -> PropertyKeys.DATE_FORMAT.format(date));
      map.computeIfAbsent(PropertyKeys.TIME_KEY, (s) -> PropertyKeys.TIME_FORMAT.format(date));
      map.computeIfAbsent(PropertyKeys.CONSTANT_KEY, (s) -> PropertyKeys.CONSTANT_VALUE);
      map.computeIfAbsent(STRINGS[6], (s) -> FileUtils2.getText(path));
      title = map.getOrDefault(STRINGS[9], "");
      this.labels = labels;

      Map<String, Object> properties = element.getProperties();
      map.forEach((key, value) -> {
         if (Arrays.stream(Exporter2.RESERVED_KEYS).noneMatch(key::equals)) {
            if (element.applyAttribute(key, value)) {
               return;
            }

            properties.put(key, value);
         }
      });

      element.refresh();
   }

   static {
      String[] strings = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0003';
      int key = 116;
      boolean lastPart = false;
      int pos = -1;

      // two packed parts; every chunk is preceded by its length and masked with the part's key
      while (true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

         for (int j = 0; j < chars.length; ++j) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 111;
                  break;
               case 1:
                  mask = 79;
                  break;
               case 2:
                  mask = 112;
                  break;
               case 3:
                  mask = 56;
                  break;
               case 4:
                  mask = 102;
                  break;
               case 5:
                  mask = 11;
                  break;
               default:
                  mask = 73;
                  break;
            }

            chars[j] = (char) (chars[j] ^ (key ^ mask));
         }

         strings[count++] = new String(chars).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         lastPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = '\u0006';
         key = 43;
         pos = -1;
      }

      STRINGS = strings;
   }

}
