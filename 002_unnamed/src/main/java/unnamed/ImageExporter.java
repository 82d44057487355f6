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
      element.setFileValue(FileValue.UHD);
      element.setInput(InputKey.UHD_SOURCE, path, false);

      try {
         double revX = ColorParser.parse(map.getOrDefault("", STRINGS[0])).doubleValue();
         double revZ = ColorParser.parse(map.getOrDefault("", STRINGS[5])).doubleValue();
         double revY = ColorParser.parse(map.getOrDefault("", STRINGS[5])).doubleValue();
         element.setClickEvent((ClickEvent) TransformUtil.fromValues(revX, revZ, revY));
      } catch (NumberFormatException err) {
         throw new ValueFormatException(STRINGS[4], err);
      }

      try {
         double angleDeg = ColorParser.parse(map.getOrDefault(STRINGS[1], STRINGS[5])).doubleValue();
         element.setValue(angleDeg, false);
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

      PropertyStore properties = element.getProperties();
      map.forEach((key, value) -> {
         if (Arrays.stream(Exporter2.RESERVED_KEYS).noneMatch(key::equals)) {
            if (element.applyAttribute(key, value)) {
               return;
            }

            properties.set(key, (Object) value);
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
