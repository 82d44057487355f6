/*
 * Maps class, method and field names to replacement names stored in a dictionary keyed by message
 * digests. Each public remap method builds a key string from the owner's internal name plus
 * separator-joined member parts. lookupDigest hashes that key, finds the stored value in
 * digestToName and decodes it in decodeWithDigest by XOR with a digest of the key and salt.
 * Results and misses are kept in resolvedCache. Method and field lookups that miss on the owner
 * retry on each supertype from hierarchyOf. Every static here, including the single MessageDigest,
 * is shared by all callers, and any exception inside a public method returns the input unchanged.
 */
package unnamed;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves class, method and field names to their renamed forms. Lookups go through a
 * dictionary keyed by the digest of the owner's internal name joined with the member
 * signature; the stored value is decoded with a key derived from the looked-up name.
 */
public class NameResolver {
  /**
   * Appended to the lookup key before hashing in decodeWithDigest, so the decoding key stream
   * depends on both the key and this value.
   */
  private static String salt;
  /**
   * Encoding used to turn key strings into bytes for hashing; both byte conversions swallow
   * UnsupportedEncodingException.
   */
  private static String charset;
  /**
   * One instance serves both lookupDigest and decodeWithDigest, each of which resets it first;
   * while it is null, every public remap method returns its input unchanged.
   */
  private static MessageDigest digest;
  /**
   * Keys are BigInteger so a signed digest from lookupDigest and a base-36 key from parseEntries
   * compare equal when they hold the same number.
   */
  private static ConcurrentHashMap digestToName;   // digest (as BigInteger) to encoded name
  /**
   * Keyed by Class; when present, the value replaces the internal name of a parameter type inside
   * method keys.
   */
  private static ConcurrentHashMap classRenames;

  private static final boolean verbose = false;
  /**
   * Joins owner, member name and parameter types inside keys; a class key is its internal name
   * followed by one separator.
   */
  private static String separator;

  /**
   * Maps a key string to its decoded name, or to the empty literal for a key already known to
   * miss, so repeated lookups skip hashing.
   */
  private static ConcurrentHashMap resolvedCache;
  /**
   * Maps a class name to its list of supertype internal names built by collectSupertypes.
   */
  private static ConcurrentHashMap hierarchyCache;

  private static int counter;


  /**
   * Load dictionary from encoded strings.
   * @param dictionary to populate
   */
  private static void loadDictionary(ConcurrentHashMap dictionary) {
    // Each call decodes one entry of encodedStrings and adds all its name/key pairs to the same
    // dictionary.
    parseEntries(dictionary, decryptString(28087, -30708));
    parseEntries(dictionary, decryptString(28086, -15214));
  }


  /** Parses length-prefixed name/key pairs; each key is a base-36 digest. */
  private static void parseEntries(ConcurrentHashMap dictionary, String string) {
    int length = string.length();
    int index = 0;  // current string index

    do  {
      // Each part is preceded by a char holding its length
      char nameCount = string.charAt(index++); // one char
      String name = string.substring(index, index + nameCount);
      index += name.length();

      char valueCount = string.charAt(index++);
      String key = string.substring(index, index + valueCount);
      index += key.length();
      // now dump key into dictionary
      dictionary.put(new BigInteger(key, 36), name);
    } while (index < length);
  }

  private static void loadSecondChunk(ConcurrentHashMap dictionary) {}
  private static void loadThirdChunk(ConcurrentHashMap dictionary) {}
  private static void loadFourthChunk(ConcurrentHashMap dictionary) {}
  private static void loadFifthChunk(ConcurrentHashMap dictionary) {}
  private static void loadSixthChunk(ConcurrentHashMap dictionary) {}
  private static void loadSeventhChunk(ConcurrentHashMap dictionary) {}
  private static void loadEighthChunk(ConcurrentHashMap dictionary) {}
  private static void loadNinthChunk(ConcurrentHashMap dictionary) {}
  private static void loadTenthChunk(ConcurrentHashMap dictionary) {}
  private static void loadEleventhChunk(ConcurrentHashMap dictionary) {}

  /**
   * Gets the mapped name for the named class
   * @param name of class to lookup, plain, descriptor or array form
   * @return mapped name in the same form, or name if not mapped
   */
  public static String remapName(String name) {
    if (digest == null) return name;
    try {
      // Counts array dimensions as one past the last '[': for "[[Ljava.lang.String;" that is 1 + 1
      // = 2, and a name with no '[' gives -1 + 1 = 0.
      int dimensions = name.lastIndexOf("[") + 1;
      String leafName = name.substring(dimensions);
      // primitive array component
      if (dimensions > 0 && leafName.length() == 1) return name;
      // Descriptor form "Lpkg/Name;" has its L and ; stripped for the lookup and restored later;
      // an empty leaf makes charAt throw, which the catch turns into the original name.
      boolean isObject = leafName.charAt(0) == 'L' && leafName.charAt(leafName.length() - 1) == ';';
      if (isObject) leafName = leafName.substring(1, leafName.length() - 1);
      boolean fullyQualifiedName = leafName.indexOf('.') > -1;
      // Keys hold slash-separated internal names, so dotted names are converted here and converted
      // back at the return.
      if (fullyQualifiedName) leafName = leafName.replace('.','/');
      String simpleName = lookupDigest(leafName + separator);
      if (simpleName == null) return name;
      if (fullyQualifiedName) simpleName = simpleName.replace('/', '.');
      // Rebuilds the input's shape around the mapped name: for "[Lcom.x.A;" with com/x/A mapped to
      // p/q, the result is "[Lp.q;".
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < dimensions; i++) builder.append('[');
      if (isObject) builder.append('L');
      builder.append(simpleName);
      if (isObject) builder.append(';');
      return builder.toString();
    }
    catch (Throwable throwable) {
      return name;
    }
  }

  /**
   * @param methodName name
   * @param clazz declaring class
   * @param argClasses types of method parameter(s)
   * @return mapped method name, or methodName if not mapped
   */
  public static String remapMethod(String methodName, Class clazz, Class[] argClasses) {
    if (digest == null || clazz == null) return methodName;
    try {
      // The owner's internal name is the first part of the key and is not itself remapped.
      String className = clazz.getName().replace('.','/');
      StringBuilder builder = new StringBuilder();
      // Method keys are separator, name, separator, then each parameter type followed by a
      // separator. "run(String)" on com.x.A, with no rename for String, becomes "com/x/A" + sep +
      // "run" + sep + "java/lang/String" + sep. A null or empty argClasses gives sep + name + sep.
      builder.append(separator);
      builder.append(methodName);  // methodName is simple method name
      builder.append(separator);
      if (argClasses != null && argClasses.length > 0) {
        for (int i = 0; i < argClasses.length; i++) {
          builder.append(mappedClassName(argClasses[i]));
          builder.append(separator);
        }
      }
      String fromDigest = builder.toString();
      // The declaring class is tried first; only a miss there leads to the hierarchy search.
      String resolved = lookupDigest(className + fromDigest);
      if (resolved != null) return resolved;
      // Clazz didn't declare the method but its super-classes might have
      resolved = findInHierarchy(clazz, fromDigest);
      if (resolved != null) return resolved;
      // Not mapped: keep the original name
      return methodName;
    }
    catch (Throwable throwable) {
      return methodName;
    }
  }

  /** @return mapped field name, or fieldName if not mapped */
  public static String remapField(Class clazz, String fieldName) {
    if (digest == null || clazz == null) return fieldName;
    try {
      String owner = clazz.getName().replace('.','/');
      StringBuilder builder = new StringBuilder();
      // Field keys are separator plus name with no trailing separator. That keeps them distinct
      // from a no-argument method key of the same name, which ends in a separator.
      builder.append(separator);
      builder.append(fieldName);
      String fromDigest = builder.toString();
      String resolved = lookupDigest(owner + fromDigest);
      if (resolved != null) return resolved;
      // Clazz didn't declare the field but its superclasses might have
      resolved = findInHierarchy(clazz, fromDigest);
      if (resolved != null) return resolved;
      // Not mapped: keep the original name
      return fieldName;
    }
    catch (Throwable throwable) {
      return fieldName;
    }
  }

  /**
   * Looks up the digest of name in the dictionary and decodes the entry; results are cached.
   * @param name to search for
   * @return mapped name found or null
   */
  private static String lookupDigest(String name) {
    // A cache hit, including the empty miss marker, skips hashing entirely.
    String mapped = (String) resolvedCache.get(name);
    if (mapped == null && mapped != "") {
      // The shared digest may hold state from an earlier use, so it is reset before this key is
      // fed in.
      digest.reset();
      // If the charset is unsupported, no bytes are fed and the digest covers empty input.
      try { digest.update(name.getBytes(charset)); } catch (UnsupportedEncodingException e) {}
      byte[] digestBytes = digest.digest();
      // BigInteger(byte[]) reads the bytes as a signed two's-complement number, matching how
      // dictionary keys are stored.
      BigInteger bigDigest = new BigInteger(digestBytes);
      String obfuscated = (String) digestToName.get(bigDigest);
      if (obfuscated != null) {
        mapped = decodeWithDigest(name, obfuscated);
        resolvedCache.put(name, mapped);
      }
      else
        resolvedCache.put(name, "");
    }
    // The == test matches the empty literal stored above, because identical string literals are
    // one shared instance.
    if (mapped == "") mapped = null;  // empty marks a cached miss
    return mapped;
  }

  /**
   * Decodes by XOR with the digest of the lookup key joined with the salt. XOR undoes itself, so
   * the same routine turns a plain name into its stored form and back.
   */
  private static String decodeWithDigest(String name, String obfuscated) {
    // Key stream is the digest of the name joined with the salt
    digest.reset();
    byte[] salted = null;
    try { salted = (name + salt).getBytes(charset); } catch (UnsupportedEncodingException e) {}
    digest.update(salted);
    byte[] digestBytes = digest.digest();

    char[] cipher = obfuscated.toCharArray();
    StringBuilder builder = new StringBuilder(cipher.length);
    for (int i = 0; i < cipher.length; i++) {
      char c = cipher[i];
      byte b;
      // Both branches pick byte i % length, so the key bytes repeat: with a 20-byte digest, char
      // 25 uses byte 5. The signed byte is sign-extended by the char cast, so a byte of -1 XORs
      // with 0xFFFF and flips all 16 bits.
      if (i < digestBytes.length - 1) b = digestBytes[i];
      else b = digestBytes[i % digestBytes.length];
      builder.append((char) (c ^ (char) b));
    }
    return builder.toString();
  }


  /**
   * Computed once per class name and then served from hierarchyCache.
   */
  private static ArrayList hierarchyOf(Class clazz) {
    String name = clazz.getName();
    ArrayList hierarchy = (ArrayList) hierarchyCache.get(name);
    if (hierarchy != null) return hierarchy;
    hierarchy = new ArrayList();
    // A fresh visited map per computation keeps a type reached by several paths, such as a shared
    // interface, from being listed twice.
    collectSupertypes(clazz, hierarchy, new ConcurrentHashMap());
    hierarchyCache.put(name, hierarchy);
    return hierarchy;
  }

  /**
   * Walks depth-first, the superclass chain first and then interfaces. For C extends B implements
   * I, where B extends Object, the list becomes B, java/lang/Object, I. For an interface,
   * getSuperclass is null, so only its superinterfaces are followed.
   */
  private static void collectSupertypes(Class clazz, ArrayList names, ConcurrentHashMap visited) {
    Class superClass = clazz.getSuperclass();
    if (superClass != null && !visited.containsKey(superClass)) {
      names.add(internalName(superClass));
      visited.put(superClass, superClass);
      collectSupertypes(superClass, names, visited);
    }
    Class [] interfaces = clazz.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      Class intrface = interfaces[i];
      if (!visited.containsKey(intrface)) {
        names.add(internalName(intrface));
        visited.put(intrface, intrface);
        collectSupertypes(intrface, names, visited);
      }
    }
  }

  private static String internalName(Class clazz) {
    // Converts the dotted Class name to the slash form used in every key.
    return clazz.getName().replace('.', '/');
  }

  /**
   * Return mapped method or field if found in hierarchy.
   * @param clazz being resolved
   * @param name to search for in ancestors
   * @return mapped name or null
   */
  private static String findInHierarchy(Class clazz, String name) {
    // The list order set by collectSupertypes decides which ancestor's mapping is returned when
    // several match.
    ArrayList hierarchy = hierarchyOf(clazz);
    for (int i = 0, limit = hierarchy.size(); i < limit; i++) {
      String ancestor = (String) hierarchy.get(i);
      String resolved = lookupDigest(ancestor+name);
      if (resolved != null) {
        return resolved;
      }
    }
    return null;
  }

  /**
   * @param argClass to look for
   * @return mapped name if argClass found or its internal name
   */
  private static String mappedClassName(Class argClass) {
    // A renamed parameter type contributes its mapped name to the method key; otherwise its
    // internal slash-separated name is used.
    if (classRenames.containsKey(argClass)) return (String) classRenames.get(argClass);
    return argClass.getName().replace('.','/');
  }


  /**
   * Decodes the entry of encodedStrings at an index derived from hash, keyed by step, and memoizes
   * the result in decodedStrings under that index.
   */
  private static String decryptString(final int hash, final int step) {
    // The index keeps the low 16 bits of hash XOR the constant, so it lies in 0..65535 and must
    // fall inside encodedStrings.
    final int pos = (hash ^ 0x6db6) & 0xffff;
    if (decodedStrings [pos] == null) {
      final char[] buffer = encodedStrings [pos].toCharArray();
      int rand = 0;
      // The low byte of the first encoded char selects a starting value from this fixed table;
      // only a low byte of 255 reaches the default.
      switch (buffer [0] & 0xff) {
        case 0: { rand = 0x13; break; }
        case 1: { rand = 0xbc; break; }
        case 2: { rand = 0xe1; break; }
        case 3: { rand = 0x97; break; }
        case 4: { rand = 0x16; break; }
        case 5: { rand = 0x6a; break; }
        case 6: { rand = 0xd6; break; }
        case 7: { rand = 0x8b; break; }
        case 8: { rand = 0xf1; break; }
        case 9: { rand = 0xf5; break; }
        case 10: { rand = 0x92; break; }
        case 11: { rand = 0xdb; break; }
        case 12: { rand = 0x46; break; }
        case 13: { rand = 0x11; break; }
        case 14: { rand = 0xdd; break; }
        case 15: { rand = 0xd3; break; }
        case 16: { rand = 0x2e; break; }
        case 17: { rand = 0xda; break; }
        case 18: { rand = 0x69; break; }
        case 19: { rand = 0xc3; break; }
        case 20: { rand = 0xd9; break; }
        case 21: { rand = 0x54; break; }
        case 22: { rand = 0xf6; break; }
        case 23: { rand = 0xd7; break; }
        case 24: { rand = 0xd4; break; }
        case 25: { rand = 0x3b; break; }
        case 26: { rand = 0x4f; break; }
        case 27: { rand = 0x18; break; }
        case 28: { rand = 0x44; break; }
        case 29: { rand = 0x4d; break; }
        case 30: { rand = 0x41; break; }
        case 31: { rand = 0x76; break; }
        case 32: { rand = 0xe9; break; }
        case 33: { rand = 0xd5; break; }
        case 34: { rand = 0xd1; break; }
        case 35: { rand = 0x99; break; }
        case 36: { rand = 0x90; break; }
        case 37: { rand = 0x36; break; }
        case 38: { rand = 0xcc; break; }
        case 39: { rand = 0x38; break; }
        case 40: { rand = 0x6c; break; }
        case 41: { rand = 0xeb; break; }
        case 42: { rand = 0x4e; break; }
        case 43: { rand = 0xa4; break; }
        case 44: { rand = 0xb9; break; }
        case 45: { rand = 0x67; break; }
        case 46: { rand = 0xc5; break; }
        case 47: { rand = 0x6d; break; }
        case 48: { rand = 0x63; break; }
        case 49: { rand = 0x59; break; }
        case 50: { rand = 0x19; break; }
        case 51: { rand = 0xec; break; }
        case 52: { rand = 0xe5; break; }
        case 53: { rand = 0x3d; break; }
        case 54: { rand = 0xbb; break; }
        case 55: { rand = 0x39; break; }
        case 56: { rand = 0x3f; break; }
        case 57: { rand = 0x2b; break; }
        case 58: { rand = 0x5e; break; }
        case 59: { rand = 0x14; break; }
        case 60: { rand = 0x8c; break; }
        case 61: { rand = 0xb2; break; }
        case 62: { rand = 0xc0; break; }
        case 63: { rand = 0x7d; break; }
        case 64: { rand = 0x70; break; }
        case 65: { rand = 0x8a; break; }
        case 66: { rand = 0x60; break; }
        case 67: { rand = 0x5d; break; }
        case 68: { rand = 0xae; break; }
        case 69: { rand = 0x88; break; }
        case 70: { rand = 0xfb; break; }
        case 71: { rand = 0x1d; break; }
        case 72: { rand = 0xb4; break; }
        case 73: { rand = 0x95; break; }
        case 74: { rand = 0xdf; break; }
        case 75: { rand = 0x04; break; }
        case 76: { rand = 0xb7; break; }
        case 77: { rand = 0xf9; break; }
        case 78: { rand = 0xe6; break; }
        case 79: { rand = 0x50; break; }
        case 80: { rand = 0x77; break; }
        case 81: { rand = 0xc4; break; }
        case 82: { rand = 0xbf; break; }
        case 83: { rand = 0xf0; break; }
        case 84: { rand = 0xa1; break; }
        case 85: { rand = 0x48; break; }
        case 86: { rand = 0xa5; break; }
        case 87: { rand = 0x91; break; }
        case 88: { rand = 0xc9; break; }
        case 89: { rand = 0x09; break; }
        case 90: { rand = 0xa0; break; }
        case 91: { rand = 0x79; break; }
        case 92: { rand = 0x08; break; }
        case 93: { rand = 0xb5; break; }
        case 94: { rand = 0x0d; break; }
        case 95: { rand = 0x10; break; }
        case 96: { rand = 0x73; break; }
        case 97: { rand = 0x93; break; }
        case 98: { rand = 0xea; break; }
        case 99: { rand = 0x0c; break; }
        case 100: { rand = 0x49; break; }
        case 101: { rand = 0xc7; break; }
        case 102: { rand = 0x28; break; }
        case 103: { rand = 0x23; break; }
        case 104: { rand = 0xc6; break; }
        case 105: { rand = 0xff; break; }
        case 106: { rand = 0x9b; break; }
        case 107: { rand = 0x7e; break; }
        case 108: { rand = 0x85; break; }
        case 109: { rand = 0xe2; break; }
        case 110: { rand = 0x89; break; }
        case 111: { rand = 0x71; break; }
        case 112: { rand = 0x26; break; }
        case 113: { rand = 0xe4; break; }
        case 114: { rand = 0x55; break; }
        case 115: { rand = 0x98; break; }
        case 116: { rand = 0x24; break; }
        case 117: { rand = 0xd0; break; }
        case 118: { rand = 0xfa; break; }
        case 119: { rand = 0xc1; break; }
        case 120: { rand = 0x78; break; }
        case 121: { rand = 0xce; break; }
        case 122: { rand = 0x80; break; }
        case 123: { rand = 0xde; break; }
        case 124: { rand = 0x07; break; }
        case 125: { rand = 0x5b; break; }
        case 126: { rand = 0x34; break; }
        case 127: { rand = 0x3e; break; }
        case 128: { rand = 0x8f; break; }
        case 129: { rand = 0x32; break; }
        case 130: { rand = 0xf4; break; }
        case 131: { rand = 0xe3; break; }
        case 132: { rand = 0x62; break; }
        case 133: { rand = 0x83; break; }
        case 134: { rand = 0xd8; break; }
        case 135: { rand = 0xad; break; }
        case 136: { rand = 0x43; break; }
        case 137: { rand = 0xa9; break; }
        case 138: { rand = 0xbd; break; }
        case 139: { rand = 0xaa; break; }
        case 140: { rand = 0x3a; break; }
        case 141: { rand = 0x51; break; }
        case 142: { rand = 0xc2; break; }
        case 143: { rand = 0x42; break; }
        case 144: { rand = 0x9c; break; }
        case 145: { rand = 0x1a; break; }
        case 146: { rand = 0xb1; break; }
        case 147: { rand = 0xfe; break; }
        case 148: { rand = 0x1b; break; }
        case 149: { rand = 0x7c; break; }
        case 150: { rand = 0xc8; break; }
        case 151: { rand = 0x47; break; }
        case 152: { rand = 0x6e; break; }
        case 153: { rand = 0x61; break; }
        case 154: { rand = 0x52; break; }
        case 155: { rand = 0x57; break; }
        case 156: { rand = 0xab; break; }
        case 157: { rand = 0x86; break; }
        case 158: { rand = 0x4b; break; }
        case 159: { rand = 0x9a; break; }
        case 160: { rand = 0x9f; break; }
        case 161: { rand = 0x9e; break; }
        case 162: { rand = 0x12; break; }
        case 163: { rand = 0x82; break; }
        case 164: { rand = 0x20; break; }
        case 165: { rand = 0x2d; break; }
        case 166: { rand = 0xf8; break; }
        case 167: { rand = 0xaf; break; }
        case 168: { rand = 0x7f; break; }
        case 169: { rand = 0x3c; break; }
        case 170: { rand = 0x0f; break; }
        case 171: { rand = 0x0e; break; }
        case 172: { rand = 0x5a; break; }
        case 173: { rand = 0x75; break; }
        case 174: { rand = 0xb0; break; }
        case 175: { rand = 0x00; break; }
        case 176: { rand = 0x53; break; }
        case 177: { rand = 0x45; break; }
        case 178: { rand = 0x40; break; }
        case 179: { rand = 0x0a; break; }
        case 180: { rand = 0x74; break; }
        case 181: { rand = 0x21; break; }
        case 182: { rand = 0x81; break; }
        case 183: { rand = 0x4a; break; }
        case 184: { rand = 0xe0; break; }
        case 185: { rand = 0x37; break; }
        case 186: { rand = 0x31; break; }
        case 187: { rand = 0x8d; break; }
        case 188: { rand = 0x66; break; }
        case 189: { rand = 0x1c; break; }
        case 190: { rand = 0x5c; break; }
        case 191: { rand = 0xe7; break; }
        case 192: { rand = 0xa2; break; }
        case 193: { rand = 0xba; break; }
        case 194: { rand = 0x1e; break; }
        case 195: { rand = 0xfd; break; }
        case 196: { rand = 0x30; break; }
        case 197: { rand = 0x06; break; }
        case 198: { rand = 0xf2; break; }
        case 199: { rand = 0xca; break; }
        case 200: { rand = 0xbe; break; }
        case 201: { rand = 0xfc; break; }
        case 202: { rand = 0x7b; break; }
        case 203: { rand = 0x2c; break; }
        case 204: { rand = 0x03; break; }
        case 205: { rand = 0x84; break; }
        case 206: { rand = 0xd2; break; }
        case 207: { rand = 0x8e; break; }
        case 208: { rand = 0xa7; break; }
        case 209: { rand = 0xb3; break; }
        case 210: { rand = 0x87; break; }
        case 211: { rand = 0xdc; break; }
        case 212: { rand = 0xcf; break; }
        case 213: { rand = 0xf3; break; }
        case 214: { rand = 0x96; break; }
        case 215: { rand = 0xf7; break; }
        case 216: { rand = 0x2f; break; }
        case 217: { rand = 0x65; break; }
        case 218: { rand = 0x2a; break; }
        case 219: { rand = 0x05; break; }
        case 220: { rand = 0xac; break; }
        case 221: { rand = 0x68; break; }
        case 222: { rand = 0x17; break; }
        case 223: { rand = 0xa8; break; }
        case 224: { rand = 0x6b; break; }
        case 225: { rand = 0xed; break; }
        case 226: { rand = 0x64; break; }
        case 227: { rand = 0x22; break; }
        case 228: { rand = 0x6f; break; }
        case 229: { rand = 0x7a; break; }
        case 230: { rand = 0x25; break; }
        case 231: { rand = 0x33; break; }
        case 232: { rand = 0x5f; break; }
        case 233: { rand = 0x27; break; }
        case 234: { rand = 0x02; break; }
        case 235: { rand = 0xb6; break; }
        case 236: { rand = 0x35; break; }
        case 237: { rand = 0xcb; break; }
        case 238: { rand = 0x9d; break; }
        case 239: { rand = 0x58; break; }
        case 240: { rand = 0x4c; break; }
        case 241: { rand = 0x29; break; }
        case 242: { rand = 0xcd; break; }
        case 243: { rand = 0xb8; break; }
        case 244: { rand = 0xee; break; }
        case 245: { rand = 0x72; break; }
        case 246: { rand = 0xef; break; }
        case 247: { rand = 0xa6; break; }
        case 248: { rand = 0x0b; break; }
        case 249: { rand = 0x1f; break; }
        case 250: { rand = 0xa3; break; }
        case 251: { rand = 0x56; break; }
        case 252: { rand = 0xe8; break; }
        case 253: { rand = 0x15; break; }
        case 254: { rand = 0x01; break; }
        default: { rand = 0x94; break; }
      }
      // Two running keys start from the low and high bytes of step minus that value, wrapped into
      // 0..255. Example: with step 0x1234 and a table value of 0x40, lo = 0x34 - 0x40 = -12,
      // giving 244, and hi = 0x12 - 0x40 = -46, giving 210.
      int loRand = (step & 0xff) - rand;
      if (loRand < 0) loRand += 256;
      int hiRand = ((step & 0xffff) >>> 8) - rand;
      if (hiRand < 0) hiRand += 256;

      // Even positions use the low key and odd positions the high key. After each char, its key is
      // rotated right by 3 within 8 bits and mixed with the just-decoded char, so every char
      // depends on all earlier chars at the same parity.
      for (int i = 0; i < buffer.length; ++i) {
        switch (i % 2) {
          case 0: {
            buffer [i] = (char)(buffer [i] ^ loRand);
            loRand = ((loRand >>> 3 | loRand << 5) ^ buffer [i]) & 0xff;
            break;
          }
          default: {
            buffer [i] = (char)(buffer [i] ^ hiRand);
            hiRand = ((hiRand >>> 3 | hiRand << 5) ^ buffer [i]) & 0xff;
            break;
          }
        }
      }
      // Interning and caching mean later calls with the same index return the identical String
      // without decoding again.
      decodedStrings[pos] = new String(buffer).intern();
    }
    return decodedStrings [pos];
  }

  /**
   * Indexed by the position computed in decryptString.
   */
  private static final String [] encodedStrings;
  /**
   * Parallel cache to encodedStrings; a null slot means that entry has not been decoded yet.
   */
  private static final String [] decodedStrings;

  static {
    encodedStrings = new String[] { "", "" };
    // Sized to match encodedStrings, so each encoded entry has exactly one cache slot.
    decodedStrings = new String[encodedStrings.length];
  }

}
