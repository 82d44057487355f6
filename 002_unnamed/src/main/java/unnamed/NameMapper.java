/*
 * Translates type, method and field names into replacement names found through hashed keys, for
 * code that resolves members by name at run time. Each public remap method builds a key from the
 * owner's internal name, the member name and the delimiter, then calls lookupName. lookupName
 * hashes the key with the shared digest, finds an encoded entry in hashToName and XOR-decodes it
 * with a second hash of the key plus salt. Method and field lookups that miss on the owner retry
 * on each supertype from getHierarchy. Results (misses included) and hierarchies are cached in
 * shared static maps. With digest null, or on any Throwable, the input name is returned unchanged.
 */
package unnamed;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NameMapper {
   private static int counter;
   /**
    * Appended to the lookup key before hashing it again in xorDecode, so the decoding key differs
    * from the hash used to find the entry.
    */
   private static String salt ;
   /**
    * Encoding used to turn key strings into bytes for both hashes; the hash keys in hashToName
    * only match if the same encoding produced them.
    */
   private static String charsetName;
   /**
    * Shared by lookupName and xorDecode, which each reset it before use; while it is null, every
    * remap method hands back its input name.
    */
   private static MessageDigest digest;
   /**
    * Maps the BigInteger form of a key's hash to the still-encoded replacement name, as filled by
    * parseMappings.
    */
   private static ConcurrentHashMap hashToName;
   /**
    * Class to internal-name overrides, consulted by getMappedClassName before the class's own name
    * when building method keys.
    */
   private static ConcurrentHashMap classOverrides;
   private static final boolean debug = false;
   /**
    * Separates owner, member name and parameter names inside lookup keys; method keys also end
    * with it, field keys do not.
    */
   private static String delimiter;
   /**
    * Key string to decoded name, or to the "" literal for a miss, so each key is hashed at most
    * once while it stays cached.
    */
   private static ConcurrentHashMap resultCache;
   /**
    * Class name to its supertype list from collectHierarchy, so each hierarchy is walked only
    * once.
    */
   private static ConcurrentHashMap hierarchyCache;

   private static void loadMappings(ConcurrentHashMap map) {
      // (id ^ -23062) & 0xFFFF gives index 1 for -23061 and index 0 for -23062, so both entries of
      // encodedStrings are decoded and parsed into the same map.
      String mapping = decodeString(-23061, -19940);
      parseMappings(map, mapping);
      mapping = decodeString(-23062, -1019);
      parseMappings(map, mapping);
   }

   // Further mapping blocks; empty in this build.
   private static void loadMappingsBlock2(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock3(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock4(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock5(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock6(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock7(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock8(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock9(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock10(ConcurrentHashMap map) {
   }

   private static void loadMappingsBlock11(ConcurrentHashMap map) {
   }

   // Entries are length-prefixed pairs: a name followed by its base-36 hash key.
   private static void parseMappings(ConcurrentHashMap map, String mappings) {
      int len = mappings.length();
      int pos = 0;
      do {
         char keyLen = mappings.charAt(pos++);
         String key = mappings.substring(pos, pos + keyLen);
         pos += key.length();
         char valueLen = mappings.charAt(pos++);
         String value = mappings.substring(pos, pos + valueLen);
         pos += value.length();
         // The key must equal what new BigInteger(byte[]) gives in lookupName, which reads the
         // hash as signed, so a hash whose first byte is 0x80 or more is stored as negative
         // base-36 text.
         map.put(new BigInteger(value, 36), key);
      } while(pos < len);
   }

   public static String remapTypeName(String name) {
      if(digest == null) {
         return name;
      } else {
         try {
            // info is the index just past the last '[', which equals the array depth for
            // descriptors: "[[I" gives 2, "com.x.Y" gives 0.
            int info = name.lastIndexOf("[") + 1;
            String nameWithoutArray = name.substring(info);
            // A one-char element after '[' is a primitive descriptor such as "[I", which has no
            // mapping and is returned as is.
            if(info > 0 && nameWithoutArray.length() == 1) {
               return name;
            } else {
               // isPrimitive really records "not wrapped in L...;"; a plain name like "com.x.Y"
               // keeps it true, so no 'L' or ';' is added back.
               boolean isPrimitive = true;
               boolean isObject = false;
               // 76 is 'L' and 59 is ';', so "[Lcom.x.Y;" is stripped to "com.x.Y" before lookup.
               if(nameWithoutArray.charAt(0) == 76 && nameWithoutArray.charAt(nameWithoutArray.length() - 1) == 59) {
                  isPrimitive = false;
                  nameWithoutArray = nameWithoutArray.substring(1, nameWithoutArray.length() - 1);
               }

               // 46 is '.'; dotted names are switched to slash form because keys use internal
               // names, and the result is switched back below.
               isObject = nameWithoutArray.indexOf(46) > -1;
               if(isObject) {
                  // An empty name makes charAt(0) above throw, which the catch turns into
                  // returning the input.
                  nameWithoutArray = nameWithoutArray.replace('.', '/');
               }

               // Type keys are the internal name followed by one delimiter.
               String mapped = lookupName(nameWithoutArray + delimiter);
               if(mapped == null) {
                  return name;
               } else {
                  if(isObject) {
                     mapped = mapped.replace('/', '.');
                  }

                  StringBuilder builder = new StringBuilder();

                  // Rebuilds the descriptor around the mapped name: "[Lcom.x.Y;" with mapping
                  // "a/b" becomes "[La.b;".
                  for(int i = 0; i < info; ++i) {
                     builder.append('[');
                  }

                  if(!isPrimitive) {
                     builder.append('L');
                  }

                  builder.append(mapped);
                  if(!isPrimitive) {
                     builder.append(';');
                  }

                  return builder.toString();
               }
            }
         } catch (Throwable e) {
            return name;
         }
      }
   }

   public static String remapMethodName(String methodName, Class className, Class[] paramTypes) {
      if(digest != null && className != null) {
         try {
            String ownerName = className.getName().replace('.', '/');
            StringBuilder mappedMethod = new StringBuilder();
            // Key shape: owner, delimiter, name, delimiter, then each parameter name and a
            // delimiter, e.g. "p/C" D "run" D "java/lang/String" D for run(String); with no
            // parameters it ends after the name's delimiter.
            mappedMethod.append(delimiter).append(methodName).append(delimiter);
            if(paramTypes != null && paramTypes.length > 0) {
               for(int i = 0; i < paramTypes.length; ++i) {
                  // Parameter names use the same slash form as owners; an array parameter such as
                  // String[] becomes "[Ljava/lang/String;".
                  String paramName = getMappedClassName(paramTypes[i]);
                  mappedMethod.append(paramName).append(delimiter);
               }
            }

            String mappedMethod1 = mappedMethod.toString();
            String mapping = lookupName(ownerName + mappedMethod1);
            if(mapping != null) {
               return mapping;
            } else {
               // The owner prefix is dropped and the same suffix is tried against each supertype
               // in getHierarchy order, so inherited members resolve too.
               mapping = findInHierarchy(className, mappedMethod1);
               return mapping == null?methodName:mapping;
            }
         } catch (Throwable e) {
            return methodName;
         }
      } else {
         return methodName;
      }
   }

   public static String remapFieldName(Class className, String fieldName) {
      if(digest != null && className != null) {
         try {
            String ownerName = className.getName().replace('.', '/');
            StringBuilder mappedField = new StringBuilder();
            // Field keys are owner, delimiter and name with no trailing delimiter, so they differ
            // from any method key.
            mappedField.append(delimiter).append(fieldName);
            String mappedField1 = mappedField.toString();
            String mapping = lookupName(ownerName + mappedField1);
            if(mapping != null) {
               return mapping;
            } else {
               // As for methods, a miss on the declaring class retries on each supertype and the
               // first hit wins.
               mapping = findInHierarchy(className, mappedField1);
               return mapping == null?fieldName:mapping;
            }
         } catch (Throwable e) {
            return fieldName;
         }
      } else {
         return fieldName;
      }
   }

   // Misses are cached as "" so the hash is computed only once per name.
   private static String lookupName(String name) {
      String result = (String)resultCache.get(name);
      // Only a null from the cache means "not looked up yet"; a cached "" is a known miss and
      // skips hashing.
      if(result == null && result != "") {
         digest.reset();

         try {
            // If the charset is unsupported the exception is ignored and the digest is taken over
            // no input.
            digest.update(name.getBytes(charsetName));
         } catch (UnsupportedEncodingException e) {

         }

         byte[] hash = digest.digest();
         // The signed reading of the hash bytes matches the form in which parseMappings stored the
         // keys.
         BigInteger hashInt = new BigInteger(hash);
         result = (String)hashToName.get(hashInt);
         if(result != null) {
            result = xorDecode(name, result);
            // Hits are cached decoded, so xorDecode runs once per key.
            resultCache.put(name, result);
         } else {
            // The "" literal marks a miss; the return below tests it by reference, which matches
            // because this method stores that same interned literal.
            resultCache.put(name, "");
         }
      }

      // Converts the miss marker back to null so callers fall back to the original name.
      return result == ""?null:result;
   }

   private static String xorDecode(String name, String encoded) {
      digest.reset();
      byte[] keyBytes = null;

      try {
         // The decoding key is the hash of the lookup key plus salt, so each entry decodes only
         // under the key that found it.
         keyBytes = (name + salt).getBytes(charsetName);
      } catch (UnsupportedEncodingException e) {

      }

      digest.update(keyBytes);
      byte[] hash = digest.digest();
      char[] chars = encoded.toCharArray();
      StringBuilder result = new StringBuilder(chars.length);

      for(int i = 0; i < chars.length; ++i) {
         byte kb;
         // Both branches pick the same byte while i is below the hash length; after that the index
         // wraps, e.g. with a 16-byte hash char 17 uses hash[1].
         if(i < hash.length - 1) {
            kb = hash[i];
         } else {
            kb = hash[i % hash.length];
         }

         // (char) of a negative byte sign-extends, e.g. -1 becomes 0xFFFF, so such a key byte
         // flips the high bits of the char as well.
         result.append((char)(chars[i] ^ (char)kb));
      }

      return result.toString();
   }

   private static String findInHierarchy(Class className, String name) {
      ArrayList hierarchy = getHierarchy(className);
      int size = hierarchy.size();

      // Entries are tried in collectHierarchy order: the superclass chain first, each followed by
      // its interfaces, then the class's own interfaces; the first non-null mapping wins.
      for(int i = 0; i < size; ++i) {
         String parent = (String)hierarchy.get(i);
         String mapped = lookupName(parent + name);
         if(mapped != null) {
            return mapped;
         }
      }

      return null;
   }

   private static String getMappedClassName(Class paramType) {
      // An override replaces the class's own name in method keys; otherwise the dotted runtime
      // name is put into slash form.
      return classOverrides.containsKey(paramType)?(String)classOverrides.get(paramType):paramType.getName().replace('.', '/');
   }

   private static ArrayList getHierarchy(Class className) {
      String key = className.getName();
      // The cached list is shared by all callers, so it must not be modified once stored.
      ArrayList hierarchy = (ArrayList)hierarchyCache.get(key);
      if(hierarchy != null) {
         return hierarchy;
      } else {
         hierarchy = new ArrayList();
         ConcurrentHashMap classSet = new ConcurrentHashMap();
         // classSet holds every type already added, so an interface reached along more than one
         // path is listed and walked once.
         collectHierarchy(className, hierarchy, classSet);
         hierarchyCache.put(key, hierarchy);
         return hierarchy;
      }
   }

   private static void collectHierarchy(Class className, ArrayList hierarchy, ConcurrentHashMap classSet) {
      // Depth-first: for C extends B, with B extending Object, and C implementing I, the list
      // comes out as B, java/lang/Object, I.
      Class superClass = className.getSuperclass();
      if(superClass != null && !classSet.containsKey(superClass)) {
         hierarchy.add(getInternalName(superClass));
         classSet.put(superClass, superClass);
         collectHierarchy(superClass, hierarchy, classSet);
      }

      // For interfaces getSuperclass returns null, so only their superinterfaces are followed.
      Class[] interfaces = className.getInterfaces();

      for(int i = 0; i < interfaces.length; ++i) {
         Class iface = interfaces[i];
         if(!classSet.containsKey(iface)) {
            hierarchy.add(getInternalName(iface));
            classSet.put(iface, iface);
            collectHierarchy(iface, hierarchy, classSet);
         }
      }

   }

   private static String getInternalName(Class className) {
      // Same slash form as owner names, so supertype keys line up with those built in the remap
      // methods.
      return className.getName().replace('.', '/');
   }

   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   static {
      encodedStrings = new String[] { "", "" };
      // Decoded values are filled in lazily by decodeString, one slot per encoded entry.
      decodedStrings = new String[encodedStrings.length];
   }

   // Decodes and caches an encoded string; the first char picks the key offset.
   private static String decodeString(int id, int seed) {
      // The id is XORed with a fixed value and masked to 16 bits to give the array slot; results
      // are cached there so each string is decoded once.
      int index = (id ^ -23062) & '\uffff';
      String s = decodedStrings[index];
      if(s == null) {
         char[] bytes = encodedStrings[index].toCharArray();
         int offset;
         // The low byte of the first char selects an offset from this table; every value 0 to 255
         // has a case, with 255 taking the default.
         switch(bytes[0] & 255) {
            case 0: offset = 114; break;
            case 1: offset = 56; break;
            case 2: offset = 79; break;
            case 3: offset = 174; break;
            case 4: offset = 138; break;
            case 5: offset = 175; break;
            case 6: offset = 28; break;
            case 7: offset = 104; break;
            case 8: offset = 186; break;
            case 9: offset = 124; break;
            case 10: offset = 218; break;
            case 11: offset = 86; break;
            case 12: offset = 211; break;
            case 13: offset = 153; break;
            case 14: offset = 59; break;
            case 15: offset = 7; break;
            case 16: offset = 105; break;
            case 17: offset = 53; break;
            case 18: offset = 85; break;
            case 19: offset = 51; break;
            case 20: offset = 162; break;
            case 21: offset = 194; break;
            case 22: offset = 246; break;
            case 23: offset = 112; break;
            case 24: offset = 133; break;
            case 25: offset = 193; break;
            case 26: offset = 50; break;
            case 27: offset = 14; break;
            case 28: offset = 47; break;
            case 29: offset = 157; break;
            case 30: offset = 134; break;
            case 31: offset = 229; break;
            case 32: offset = 234; break;
            case 33: offset = 64; break;
            case 34: offset = 35; break;
            case 35: offset = 152; break;
            case 36: offset = 139; break;
            case 37: offset = 225; break;
            case 38: offset = 67; break;
            case 39: offset = 195; break;
            case 40: offset = 55; break;
            case 41: offset = 118; break;
            case 42: offset = 0; break;
            case 43: offset = 123; break;
            case 44: offset = 3; break;
            case 45: offset = 172; break;
            case 46: offset = 108; break;
            case 47: offset = 161; break;
            case 48: offset = 156; break;
            case 49: offset = 90; break;
            case 50: offset = 83; break;
            case 51: offset = 97; break;
            case 52: offset = 248; break;
            case 53: offset = 34; break;
            case 54: offset = 4; break;
            case 55: offset = 52; break;
            case 56: offset = 164; break;
            case 57: offset = 224; break;
            case 58: offset = 235; break;
            case 59: offset = 65; break;
            case 60: offset = 238; break;
            case 61: offset = 120; break;
            case 62: offset = 21; break;
            case 63: offset = 204; break;
            case 64: offset = 132; break;
            case 65: offset = 36; break;
            case 66: offset = 191; break;
            case 67: offset = 206; break;
            case 68: offset = 77; break;
            case 69: offset = 180; break;
            case 70: offset = 117; break;
            case 71: offset = 185; break;
            case 72: offset = 41; break;
            case 73: offset = 209; break;
            case 74: offset = 198; break;
            case 75: offset = 42; break;
            case 76: offset = 165; break;
            case 77: offset = 140; break;
            case 78: offset = 215; break;
            case 79: offset = 170; break;
            case 80: offset = 207; break;
            case 81: offset = 141; break;
            case 82: offset = 49; break;
            case 83: offset = 30; break;
            case 84: offset = 18; break;
            case 85: offset = 169; break;
            case 86: offset = 84; break;
            case 87: offset = 71; break;
            case 88: offset = 173; break;
            case 89: offset = 188; break;
            case 90: offset = 143; break;
            case 91: offset = 38; break;
            case 92: offset = 48; break;
            case 93: offset = 192; break;
            case 94: offset = 39; break;
            case 95: offset = 146; break;
            case 96: offset = 74; break;
            case 97: offset = 63; break;
            case 98: offset = 136; break;
            case 99: offset = 27; break;
            case 100: offset = 149; break;
            case 101: offset = 154; break;
            case 102: offset = 37; break;
            case 103: offset = 46; break;
            case 104: offset = 221; break;
            case 105: offset = 1; break;
            case 106: offset = 190; break;
            case 107: offset = 203; break;
            case 108: offset = 240; break;
            case 109: offset = 78; break;
            case 110: offset = 19; break;
            case 111: offset = 33; break;
            case 112: offset = 115; break;
            case 113: offset = 96; break;
            case 114: offset = 128; break;
            case 115: offset = 9; break;
            case 116: offset = 150; break;
            case 117: offset = 197; break;
            case 118: offset = 94; break;
            case 119: offset = 159; break;
            case 120: offset = 29; break;
            case 121: offset = 107; break;
            case 122: offset = 233; break;
            case 123: offset = 68; break;
            case 124: offset = 12; break;
            case 125: offset = 244; break;
            case 126: offset = 232; break;
            case 127: offset = 5; break;
            case 128: offset = 57; break;
            case 129: offset = 32; break;
            case 130: offset = 40; break;
            case 131: offset = 103; break;
            case 132: offset = 201; break;
            case 133: offset = 243; break;
            case 134: offset = 237; break;
            case 135: offset = 100; break;
            case 136: offset = 216; break;
            case 137: offset = 210; break;
            case 138: offset = 160; break;
            case 139: offset = 113; break;
            case 140: offset = 171; break;
            case 141: offset = 184; break;
            case 142: offset = 252; break;
            case 143: offset = 249; break;
            case 144: offset = 10; break;
            case 145: offset = 11; break;
            case 146: offset = 155; break;
            case 147: offset = 101; break;
            case 148: offset = 226; break;
            case 149: offset = 158; break;
            case 150: offset = 76; break;
            case 151: offset = 13; break;
            case 152: offset = 122; break;
            case 153: offset = 25; break;
            case 154: offset = 20; break;
            case 155: offset = 72; break;
            case 156: offset = 22; break;
            case 157: offset = 187; break;
            case 158: offset = 58; break;
            case 159: offset = 214; break;
            case 160: offset = 250; break;
            case 161: offset = 17; break;
            case 162: offset = 121; break;
            case 163: offset = 255; break;
            case 164: offset = 217; break;
            case 165: offset = 145; break;
            case 166: offset = 99; break;
            case 167: offset = 129; break;
            case 168: offset = 148; break;
            case 169: offset = 81; break;
            case 170: offset = 24; break;
            case 171: offset = 168; break;
            case 172: offset = 200; break;
            case 173: offset = 196; break;
            case 174: offset = 127; break;
            case 175: offset = 183; break;
            case 176: offset = 70; break;
            case 177: offset = 223; break;
            case 178: offset = 126; break;
            case 179: offset = 212; break;
            case 180: offset = 163; break;
            case 181: offset = 242; break;
            case 182: offset = 89; break;
            case 183: offset = 236; break;
            case 184: offset = 147; break;
            case 185: offset = 245; break;
            case 186: offset = 60; break;
            case 187: offset = 80; break;
            case 188: offset = 2; break;
            case 189: offset = 92; break;
            case 190: offset = 137; break;
            case 191: offset = 166; break;
            case 192: offset = 181; break;
            case 193: offset = 54; break;
            case 194: offset = 142; break;
            case 195: offset = 151; break;
            case 196: offset = 61; break;
            case 197: offset = 251; break;
            case 198: offset = 247; break;
            case 199: offset = 95; break;
            case 200: offset = 8; break;
            case 201: offset = 43; break;
            case 202: offset = 131; break;
            case 203: offset = 182; break;
            case 204: offset = 91; break;
            case 205: offset = 189; break;
            case 206: offset = 88; break;
            case 207: offset = 202; break;
            case 208: offset = 230; break;
            case 209: offset = 253; break;
            case 210: offset = 75; break;
            case 211: offset = 119; break;
            case 212: offset = 220; break;
            case 213: offset = 106; break;
            case 214: offset = 45; break;
            case 215: offset = 254; break;
            case 216: offset = 93; break;
            case 217: offset = 239; break;
            case 218: offset = 23; break;
            case 219: offset = 125; break;
            case 220: offset = 179; break;
            case 221: offset = 69; break;
            case 222: offset = 26; break;
            case 223: offset = 73; break;
            case 224: offset = 66; break;
            case 225: offset = 110; break;
            case 226: offset = 144; break;
            case 227: offset = 228; break;
            case 228: offset = 199; break;
            case 229: offset = 111; break;
            case 230: offset = 16; break;
            case 231: offset = 87; break;
            case 232: offset = 31; break;
            case 233: offset = 178; break;
            case 234: offset = 167; break;
            case 235: offset = 98; break;
            case 236: offset = 135; break;
            case 237: offset = 222; break;
            case 238: offset = 231; break;
            case 239: offset = 44; break;
            case 240: offset = 177; break;
            case 241: offset = 176; break;
            case 242: offset = 15; break;
            case 243: offset = 130; break;
            case 244: offset = 102; break;
            case 245: offset = 219; break;
            case 246: offset = 241; break;
            case 247: offset = 227; break;
            case 248: offset = 6; break;
            case 249: offset = 208; break;
            case 250: offset = 109; break;
            case 251: offset = 116; break;
            case 252: offset = 82; break;
            case 253: offset = 62; break;
            case 254: offset = 213; break;
            default: offset = 205; break;
         }

         // Both keys are a seed byte minus the offset, wrapped into 0 to 255: for seed 0x1234 and
         // offset 64, key1 = 52 - 64 + 256 = 244 and key2 = 18 - 64 + 256 = 210.
         int key1 = (seed & 255) - offset;
         if(key1 < 0) {
            key1 += 256;
         }

         int key2 = ((seed & '\uffff') >>> 8) - offset;
         if(key2 < 0) {
            key2 += 256;
         }

         for(int i = 0; i < bytes.length; ++i) {
            // Even positions use key1 and odd ones key2, so each key evolves along its own half of
            // the chars.
            if(i % 2 == 0) {
               bytes[i] = (char)(bytes[i] ^ key1);
               // After each char the key is rotated right by 3 within 8 bits and XORed with the
               // decoded char, e.g. 36 rotates to 132; the & 255 keeps only the low byte.
               key1 = ((key1 >>> 3 | key1 << 5) ^ bytes[i]) & 255;
            } else {
               bytes[i] = (char)(bytes[i] ^ key2);
               key2 = ((key2 >>> 3 | key2 << 5) ^ bytes[i]) & 255;
            }
         }

         // Interning makes equal decoded strings share one instance.
         s = (new String(bytes)).intern();
         decodedStrings[index] = s;
      }

      return decodedStrings[index];
   }
}
