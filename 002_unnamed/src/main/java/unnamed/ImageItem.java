package unnamed;

import geometry.Matrix3d;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector2fExt;
import geometry.Vector4dExt;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageItem {
   public static final String TAG_IMAGE;
   private static final String KEY_ID;
   public static final String KEY_FILE;
   public static final String KEY_SOURCE;
   private static final String KEY_TYPE;
   public static final String KEY_STATE;
   public static final String KEY_NOTE;
   private static final String KEY_ORIGIN;
   private static final String KEY_TOP_LEFT;
   private static final String KEY_CORNER_B;
   private static final String KEY_CORNER_A;
   private static final String KEY_BOTTOM_RIGHT;
   private static final String KEY_RANGE_MIN;
   private static final String KEY_LABEL;
   private static final String KEY_SPARE;
   private static final String KEY_SPARE_ALT;
   private static final String KEY_NAME;
   private static final String KEY_RANGE_MAX;
   private static final String KEY_SCALE;
   public static final int DEFAULT_SIZE = 512;
   public static final float DEFAULT_UNIT = 51.2F;
   private static final double MIN_SCALE = 0.0D;
   private static final double DEFAULT_SCALE = 5.0D;
   private boolean enabled;
   private boolean valid;
   private String name;
   private String label;
   private String group;
   @Nullable
   private Matrix3d transform;
   @Nullable
   private Matrix3d inverseTransform;
   @Nullable
   private Path filePath;
   @Nullable
   private String fileName;
   @Deprecated
   @Nullable
   private Vector2fExt rotation;
   @Deprecated
   private double opacity;
   @Deprecated
   private Point3 origin;
   @NonNull
   private FieldPair cornersA;
   @NonNull
   private FieldPair cornersB;
   private double scale;
   private DoubleRange size;
   private boolean sized;
   private int index;
   @NonNull
   private ImageType type;
   private static volatile int[] jumpTypeMap;

   public void setType(ImageType value) {
      this.type = value;
   }

   public ImageType getType() {
      return this.type;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setFileName(String fileName) { this.fileName = fileName;  }

   public boolean isValid() { return this.valid; }

   public boolean needsLoad() { return !this.isValid() || this.getType() == ImageType.INCOMPLETE; }

   public boolean isRaw() { return this.getType() == ImageType.RAW; }

   public boolean isPublished() { return this.getType() == ImageType.PUBLISHED; }

   public double getScaleX() {
      return scaleOf(this.transform);
   }

   public double getDefaultWidth() {
      return (double)51.2F;
   }

   public double getDefaultHeight() {
      return (double)51.2F;
   }

   public Point3fExt getCornerA() {
      return this.cornersA.firstX;
   }

   public Point3 getOriginA() {
      return this.cornersA.firstU;
   }

   public Point3fExt getCornerB() {
      return this.cornersA.secondX;
   }

   public Point3 getOriginB() {
      return this.cornersA.secondU;
   }

   public Point3fExt getCornerC() { return this.cornersB.firstX; }

   public Point3fExt getCornerD() {
      return this.cornersB.secondX;
   }

   public Point3 getOriginC() {
      return this.cornersB.firstU;
   }

   public Point3 getOriginD() {
      return this.cornersB.secondU;
   }

   public void setCornerA(Point3fExt cornerA) {
      this.cornersB.setFirstX(cornerA);
   }

   public void setCornerB(Point3fExt cornerB) {
      this.cornersB.setSecondX(cornerB);
   }

   public void setOriginA(Point3 origin) {
      this.cornersB.setFirstU(origin);
   }

   public void setOriginB(Point3 origin) {
      this.cornersB.setSecondU(origin);
   }

   public boolean hasFile() {
      return this.filePath != null;
   }

   public String getName() {
      return this.name;
   }

   public String getLabel(){ return this.label; }

   public String getFileName() { return this.fileName; }

   public void setFilePath(Path filePath) {
      this.setFilePath(filePath, (ChangeNotice)null);
   }

   public void setFilePath(Path filePath, ChangeNotice changeNotice) {
      this.filePath = filePath;
      this.loadSize(changeNotice);
   }

   public Path getFilePath() {
      return this.filePath;
   }

   @Nullable
   public Path resolvePath(@Nullable ChangeNotice changeNotice) {
      switch(jumpTypeTable()[this.type.ordinal()]) {
      case 2:
         return this.getFilePath();
      case 3:
      case 6:
      default:
         return null;
      case 4:
      case 7:
         return changeNotice == null ? null : changeNotice.resolveImagePath(this.getFilePath(), this.type);
      }
   }

   @Nullable
   public String getFileBaseName() {
      return this.hasFile() ? this.filePath.getFileName().toString() : null;
   }

   @Nullable
   public String getDecodedFileName() {
      return this.hasFile() ? FileUtils2.deriveName(this.filePath.getFileName().toString(), strings[48]) : null;
   }

   public ImageItem() {
      boolean flagClear = isNotStaticFlag();
      this.enabled = true;
      this.valid = true;
      this.name = null;
      this.label = null;
      this.group = "";
      this.transform = null;
      this.inverseTransform = null;
      this.filePath = null;
      this.fileName = null;
      this.rotation = null;
      this.opacity = (double)1.0F;
      this.origin = new Point3(0.0F, 0.0F);
      this.cornersA = new FieldPair();
      this.cornersB = new FieldPair();
      this.sized = false;
      this.index = 0;
      this.type = ImageType.INCOMPLETE;
      this.name = "";
      this.label = strings[5];
      this.rotation = new Vector2fExt(1.0F, 0.0F);
      this.index = 0;
      this.sized = false;
      this.size = new DoubleRange(0.0D, 5.0D);
      this.scale = this.size.getMin();
      this.applyDefaultSize();
      if (Counter2.getGuard() == 0) {
         setStaticFlag(!flagClear);
      }

   }

   private boolean applyDefaultSize() {
      return this.setSize(512, 512);
   }

   public boolean loadSize(@Nullable ChangeNotice changeNotice) {
      if (changeNotice == null) {
         return false;
      } else {
         Path filePath = this.resolvePath(changeNotice);
         if (CollectionUtil.isMissing(filePath)) {
            return false;
         } else {
            Dimension size = ImageUtil.readDimension(filePath.toFile());
            return size == null ? this.applyDefaultSize() : this.setSize(size.width, size.height);
         }
      }
   }

   private boolean setSize(int w, int h) {
      if (w > 0 && h > 0) {
         float halfW = (float)w / 10.0F;
         float halfH = (float)h / 10.0F;
         this.cornersA.firstU = new Point3(0.0F, 0.0F);
         this.cornersA.firstX = new Point3fExt(0.0F, (float)this.scale, 0.0F);
         this.cornersA.secondU = new Point3((float)w - 1.0F, (float)h - 1.0F);
         this.cornersA.secondX = new Point3fExt(-halfW, (float)this.scale, -halfH);
         this.updateMatrix(true);
         return true;
      } else {
         Log.logger.error(String.format(strings[10], w, h));
         return false;
      }
   }

   public ImageItem(ImageItem source) {
      this.enabled = true;
      this.valid = true;
      this.name = null;
      this.label = null;
      this.group = "";
      this.transform = null;
      this.inverseTransform = null;
      this.filePath = null;
      this.fileName = null;
      this.rotation = null;
      this.opacity = (double)1.0F;
      this.origin = new Point3(0.0F, 0.0F);
      this.cornersA = new FieldPair();
      this.cornersB = new FieldPair();
      this.sized = false;
      this.index = 0;
      this.copyFrom(source);
   }

   public static ImageItem copyOf(ImageItem image) {
      ImageItem result = new ImageItem();
      result.copyFrom(image);
      return result;
   }

   public void copyFrom(ImageItem source) {
      this.name = source.name;
      this.label = source.label;
      this.filePath = source.filePath;
      this.fileName = source.fileName;
      this.rotation = new Vector2fExt(source.rotation);
      this.origin = new Point3(source.origin);
      this.cornersA = new FieldPair(source.cornersA);
      this.cornersB = new FieldPair(source.cornersB);
      this.size = new DoubleRange(source.size);
      this.enabled = source.enabled;
      this.valid = source.valid;
      this.opacity = source.opacity;
      this.scale = source.scale;
      this.index = source.index;
      this.sized = source.sized;
      this.type = source.type;
   }

   public boolean isSized() {
      return this.sized;
   }

   public DoubleRange getGridSpec() {
      return this.size;
   }

   public int getIndex() {
      return this.index;
   }

   private String[] splitValues(String value) {
      boolean flagClear = isNotStaticFlag();
      String clean = value.trim().replaceAll("", "");
      boolean check = !flagClear;

      // replace separators until none is left, then split on tabs or spaces
      while(true) {
         if (check) {
            if (!clean.contains(strings[22])) {
               String[] parts;
               if (clean.contains("\t")) {
                  parts = clean.split("\t");
                  if (!flagClear) {
                     return parts;
                  }
               }

               parts = clean.split(" ");
               return parts;
            }

            check = false;
            continue;
         }

         clean = clean.replaceAll(strings[13], " ");
         check = true;
      }
   }

   public void readXml(Element element) {
      this.name = XmlUtils.getTagText(element, strings[21]);
      this.label = XmlUtils.getTagText(element, strings[8]);
      this.index = XmlUtils.getTagInt(element, strings[0]);
      String filePath = XmlUtils.getTagText(element, strings[3]);
      String tagType = XmlUtils.getTagText(element, strings[29]);
      this.type = CollectionUtil.valueOfOr(ImageType.class, tagType, ImageType.PUBLISHED);
      if (!CollectionUtil.isEmpty(filePath)) {
         this.setFilePath(Paths.get(filePath));
      }

      Element src = (Element)element.getElementsByTagName(strings[3]).item(0);
      if (src != null && src.hasAttribute(strings[4]) && src.getAttribute(strings[9]).equals(strings[39]) && src.hasAttribute(strings[26])) {
         this.setGroup(src.getAttribute(strings[36]));
      }

      this.valid = false;
      this.valid = this.readCorners(element);
      if (this.valid) {
         this.updateTransform();
      }

      double sizeX = XmlUtils.getTagDouble(element, strings[2], Double.NaN);
      if (Double.isNaN(sizeX)) {
         sizeX = XmlUtils.getTagDouble(element, strings[44], Double.NaN);
      }

      double sizeY = XmlUtils.getTagDouble(element, strings[30], Double.NaN);
      if (Double.isNaN(sizeY)) {
         sizeY = XmlUtils.getTagDouble(element, strings[50], Double.NaN);
      }

      this.sized = false;
      if (Double.isFinite(sizeX) && Double.isFinite(sizeY)) {
         this.size = new DoubleRange(sizeX, sizeY);
         this.sized = true;
      }

      this.scale = XmlUtils.getTagDouble(element, strings[32], Double.NaN);
      if (Double.isNaN(this.scale) && this.size != null) {
         this.scale = this.size.getMin();
      }

      String fileName = XmlUtils.getTagText(element, strings[14]);
      if (fileName != null) {
         this.setFileName(fileName);
      }

   }

   public double getScaleValue() {
      return this.scale;
   }

   public void updateTransform() {
      this.updateMatrix(true);
   }

   private boolean readCorners(Element element) {
      boolean flagClear = isNotStaticFlag();
      Point3fExt cornerA = this.parsePoint(XmlUtils.getTagText(element, strings[31]));
      if (cornerA != null) {
         this.cornersA.firstX = cornerA;
         if (!flagClear) {
            Point3 originA = this.parseSize(XmlUtils.getTagText(element, strings[34]));
            if (originA != null) {
               this.cornersA.firstU = originA;
               if (!flagClear) {
                  Point3fExt cornerB = this.parsePoint(XmlUtils.getTagText(element, strings[46]));
                  if (cornerB != null) {
                     this.cornersA.secondX = cornerB;
                     if (!flagClear) {
                        Point3 originB = this.parseSize(XmlUtils.getTagText(element, strings[20]));
                        if (originB != null) {
                           this.cornersA.secondU = originB;
                           if (!flagClear) {
                              return true;
                           }
                        }

                        Log.logger.error(strings[17] + this.name + strings[45]);
                        return false;
                     }
                  }

                  Log.logger.error(strings[17] + this.name + strings[35]);
                  return false;
               }
            }

            Log.logger.error(strings[17] + this.name + strings[27]);
            return false;
         }
      }

      Log.logger.error(strings[28] + this.name + strings[15]);
      return false;
   }

   private Point3fExt parsePoint(String value) {
      String[] parts = null;
      if (value != null) {
         parts = this.splitValues(value);
      }

      if (!CollectionUtil.isEmpty(parts)) {
         Point3fExt result = new Point3fExt();
         result.x = Float.parseFloat(parts[0].trim());
         result.y = Float.parseFloat(parts[1].trim());
         if (parts.length > 2) {
            result.z = Float.parseFloat(parts[2].trim());
         }

         return TransformUtil.adjustPoint(result);
      } else {
         return null;
      }
   }

   private Point3 parseSize(String value) {
      String[] parts = null;
      if (value != null) {
         parts = this.splitValues(value);
      }

      if (parts != null && parts.length > 1) {
         Point3 result = new Point3();
         result.x = Float.parseFloat(parts[0].trim());
         result.y = Float.parseFloat(parts[1].trim());
         return result;
      } else {
         return null;
      }
   }

   public void writeXml(Document doc, Element node, int index) {
      if (this.filePath != null || this.needsLoad()) {
         ColorParser.addElement(doc, node, strings[16], String.valueOf(index));
         if (!CollectionUtil.isEmpty(this.name)) {
            ColorParser.addElement(doc, node, strings[49], this.name);
         }

         ColorParser.addElement(doc, node, strings[41], strings[7]);
         ColorParser.addElement(doc, node, strings[47], this.getFilePath());
         if (this.type != ImageType.PUBLISHED) {
            ColorParser.addElement(doc, node, strings[12], this.type.name());
         }

         if (Double.isFinite(this.scale)) {
            ColorParser.addElement(doc, node, strings[1], String.valueOf(this.scale));
         }

         if (this.size != null && Double.isFinite(this.getGridSpec().getMin())) {
            ColorParser.addElement(doc, node, strings[25], String.valueOf(this.getGridSpec().getMin()));
         }

         if (this.size != null && Double.isFinite(this.getGridSpec().getMax())) {
            ColorParser.addElement(doc, node, strings[37], String.valueOf(this.getGridSpec().getMax()));
         }

         if (this.fileName == null) {
            int precision = 3;
            String cornerA = Context2.formatPoint(this.getCornerA());
            ColorParser.addElement(doc, node, strings[33], cornerA);
            float ax = (float)(Math.round(this.getOriginA().x * Math.pow(10.0D, (double)precision)) / Math.pow(10.0D, (double)precision));
            float ay = (float)(Math.round(this.getOriginA().y * Math.pow(10.0D, (double)precision)) / Math.pow(10.0D, (double)precision));
            String originA = String.valueOf((int)ax) + " " + String.valueOf((int)ay);
            ColorParser.addElement(doc, node, strings[23], originA);
            String cornerB = Context2.formatPoint(this.getCornerB());
            ColorParser.addElement(doc, node, strings[19], cornerB);
            float bx = (float)(Math.round(this.getOriginB().x * Math.pow(10.0D, (double)precision)) / Math.pow(10.0D, (double)precision));
            float by = (float)(Math.round(this.getOriginB().y * Math.pow(10.0D, (double)precision)) / Math.pow(10.0D, (double)precision));
            String originB = String.valueOf((int)bx) + " " + String.valueOf((int)by);
            ColorParser.addElement(doc, node, strings[18], originB);
            doc.createElement(strings[38]);
            String origin = String.valueOf((int)this.origin.x) + " " + (int)this.origin.y;
            ColorParser.addElement(doc, node, strings[11], origin);
         }
      }

      if (this.fileName != null) {
         ColorParser.addElement(doc, node, strings[43], this.fileName);
      }

   }

   public void setGroup(String group) {
      this.group = group;
   }

   public String getGroup() {
      return this.group;
   }

   public double getRotation() {
      return (double)this.rotation.y > (double)0.0F ? Math.atan2((double)this.rotation.y, (double)this.rotation.x) : Math.atan2((double)(-this.rotation.y), (double)this.rotation.x);
   }

   public void resetCornersB() {
      this.cornersB.clear();
   }

   public void applyCornersB() {
      this.cornersA.copyFrom(this.cornersB);
      this.resetCornersB();
      this.updateMatrix(true);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         ImageItem item = (ImageItem)o;
         return this.sameAs(item);
      } else {
         return false;
      }
   }

   public boolean sameAs(ImageItem item) {
      if (item == null) {
         return false;
      } else {
         return CollectionUtil.areEqual(Boolean.valueOf(this.enabled), Boolean.valueOf(item.enabled)) && CollectionUtil.areEqual(Boolean.valueOf(this.valid), Boolean.valueOf(item.valid)) && CollectionUtil.areEqual(this.origin, item.origin) && CollectionUtil.areEqual((Object)this.name, (Object)item.name) && CollectionUtil.areEqual((Object)this.label, (Object)item.label) && CollectionUtil.areEqual(this.filePath, item.filePath) && CollectionUtil.areEqual((Object)this.fileName, (Object)item.fileName) && CollectionUtil.areEqual(this.rotation, item.rotation) && CollectionUtil.areEqual(Double.valueOf(this.opacity), Double.valueOf(item.opacity)) && CollectionUtil.areEqual(this.cornersA, item.cornersA) && CollectionUtil.areEqual(this.cornersB, item.cornersB) && CollectionUtil.areEqual(Double.valueOf(this.scale), Double.valueOf(item.scale)) && CollectionUtil.areEqual(this.size, item.size) && CollectionUtil.areEqual(Integer.valueOf(this.index), Integer.valueOf(item.index));
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.enabled, this.valid, this.origin, this.name, this.label, this.filePath, this.fileName, this.rotation, this.opacity, this.cornersA, this.cornersB, this.scale, this.size, this.index);
   }

   public Path resolveFile(ChangeNotice changeNotice) {
      Path filePath = this.resolvePath(changeNotice);
      if (CollectionUtil.isMissing(filePath)) {
         return null;
      } else {
         return filePath.isAbsolute() ? filePath : changeNotice.getBaseDir().resolve(filePath);
      }
   }

   public boolean deleteFile(ChangeNotice changeNotice) {
      if (this.getType() == ImageType.INCOMPLETE) {
         return true;
      } else {
         Path filePath = this.resolvePath(changeNotice);

         try {
            if (CollectionUtil.isMissing(filePath)) {
               return false;
            } else {
               Files.delete(filePath);
               return true;
            }
         } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return false;
         }
      }
   }

   @NonNull
   public void updateMatrix(boolean force) {
      if (force || this.transform == null) {
         this.transform = buildTransform(this.getOriginA(), this.getOriginB(), this.getCornerA(), this.getCornerB());
         this.inverseTransform = CoordTransform.invert3x3(this.transform);
      }

   }

   @NonNull
   protected static Matrix3d buildTransform(Point3 originA, Point3 originB, Point3fExt cornerA, Point3fExt cornerB) {
      boolean flagSet = isStaticFlag();
      Matrix4dExt m4 = new Matrix4dExt();
      m4.m00 = (double)cornerA.getX();
      m4.m01 = (double)(-cornerA.getY());
      m4.m02 = (double)1.0F;
      m4.m10 = (double)cornerA.getY();
      m4.m11 = (double)cornerA.getX();
      m4.m13 = (double)1.0F;
      m4.m20 = (double)cornerB.getX();
      m4.m21 = (double)(-cornerB.getY());
      m4.m22 = (double)1.0F;
      m4.m30 = (double)cornerB.getY();
      m4.m31 = (double)cornerB.getX();
      m4.m33 = (double)1.0F;
      m4 = CoordTransform.invert4x4(m4);
      Vector4dExt uv = new Vector4dExt((double)originA.getX(), (double)originA.getY(), (double)originB.getX(), (double)originB.getY());
      Vector4dExt xxyy = new Vector4dExt(uv);
      m4.transform(xxyy);
      Matrix3d result = new Matrix3d();
      result.m00 = xxyy.x;
      result.m01 = -xxyy.y;
      result.m02 = xxyy.z;
      result.m10 = xxyy.y;
      result.m11 = xxyy.x;
      result.m12 = xxyy.w;
      result.m22 = (double)1.0F;
      if (!flagSet) {
         Counter2.setCounter(Counter2.getCounter() + 1);
      }

      return result;
   }

   public double getScaleY() {
      return scaleOf(this.transform);
   }

   private static double scaleOf(Matrix3d m) {
      return Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10);
   }

   @NonNull
   public Point3dExt mapPoint(double tx, double ty) {
      if (this.inverseTransform == null) {
         return new Point3dExt();
      } else {
         Point3dExt uv = new Point3dExt(tx, ty, (double)1.0F);
         this.updateMatrix(false);
         this.inverseTransform.transform(uv);
         Point3dExt result = new Point3dExt(uv.x, (double)0.0F, uv.y);
         return result;
      }
   }

   public Point22 toLocal(Point3dExt global) {
      Point3dExt globalCopy = TransformUtil.toPlanar(global);
      if (this.transform != null) {
         this.transform.transform(globalCopy);
      }

      return new Point22(globalCopy.x, globalCopy.y);
   }

   public Point3dExt toGlobal(Point22 local) {
      Point3dExt globalCopy = new Point3dExt(local.x, local.y, (double)1.0F);
      if (this.inverseTransform != null) {
         this.inverseTransform.transform(globalCopy);
      }

      return TransformUtil.fromPlanar(globalCopy);
   }
   
   static int[] jumpTypeTable() {
      int[] cached = jumpTypeMap;
      if (cached != null) {
         return cached;
      } else {
         int[] table = new int[ImageType.values().length];

         try {
            table[ImageType.DE.ordinal()] = 5;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.EXTERNAL.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.INCOMPLETE.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.PATCH.ordinal()] = 6;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.PUBLISHED.ordinal()] = 7;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.RAW.ordinal()] = 4;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         try {
            table[ImageType.UNKNOWN.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
            ;
         }

         jumpTypeMap = table;
         return table;
      }
   }

   public static void setStaticFlag(boolean staticFlag) {
      ImageItem.staticFlag = staticFlag;
   }

   public static boolean isStaticFlag() {
      return staticFlag;
   }

   public static boolean isNotStaticFlag() {
      return !isStaticFlag();
   }

   private static boolean staticFlag;

   private static final String[] strings;

   // decodes the string table in two passes over the packed data
   static {
      String[] decoded = new String[51];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      setStaticFlag(true);
      char chunkLength = '\b';
      int pos = -1;

      outer:
      while (true) {
         int key = 113;
         pos++;
         String chunk = packed.substring(pos, pos + chunkLength);
         int pass = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int n = 0;

            // the first character is always decoded
            do {
               int mix;
               switch (n % 7) {
                  case 0:
                     mix = 42;
                     break;
                  case 1:
                     mix = 19;
                     break;
                  case 2:
                     mix = 39;
                     break;
                  case 3:
                     mix = 14;
                     break;
                  case 4:
                     mix = 120;
                     break;
                  case 5:
                     mix = 59;
                     break;
                  default:
                     mix = 61;
                     break;
               }

               chars[n] = (char) (chars[n] ^ (key ^ mix));
               n++;
            } while (n < chars.length);

            String value = new String(chars).intern();
            decoded[count++] = value;
            if (pass == 0) {
               if ((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
               } else {
                  strings = decoded;
                  KEY_SPARE_ALT = strings[24];
                  TAG_IMAGE = strings[29];
                  KEY_CORNER_B = strings[34];
                  KEY_LABEL = strings[8];
                  KEY_SOURCE = strings[40];
                  KEY_ORIGIN = strings[11];
                  KEY_ID = strings[0];
                  KEY_RANGE_MAX = strings[30];
                  KEY_FILE = strings[3];
                  KEY_NOTE = strings[42];
                  KEY_CORNER_A = strings[14];
                  KEY_NAME = strings[21];
                  KEY_SPARE = strings[6];
                  KEY_STATE = strings[5];
                  KEY_BOTTOM_RIGHT = strings[20];
                  KEY_TOP_LEFT = strings[46];
                  KEY_TYPE = strings[31];
                  KEY_RANGE_MIN = strings[2];
                  KEY_SCALE = strings[32];
                  break outer;
               }
            } else {
               if ((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
                  continue outer;
               }

               packed = "";
               packedLength = "".length();
               chunkLength = '\u0007';
               pos = -1;
            }

            key = 24;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            pass = 0;
         }
      }

   }
}
