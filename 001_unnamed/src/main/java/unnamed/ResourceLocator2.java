/*
 * Finds application resources such as the logo, theme logo and splash images, plus arbitrary named
 * resources, as URLs through this class's own class loader, with a changeable static base path
 * placed in front of the name. A static initializer builds a table of strings that supplies the
 * fixed resource names, log message prefixes and protocol names used by the lookups. Most getters
 * go through getBasedResourceUrl to getClassLoaderResource. The deprecated resolve methods also
 * try the name as a file path, compare the file's name with its canonical name, and fall back to
 * the base-directory URL, logging what failed. A shared static flag, lookupDisabled, decides when
 * these methods stop early and when they echo traces to System.err.
 */
package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceLocator2 {
  
  private static final String logoPath;
  private static final String splashPath;
  private static final String pathSeparator;
  private static final String resourceRoot;
  private static final String baseDirectory;
  private static final String splashFile;

  /**
   * Set to false at the start of the static initializer. The resolve methods read it through
   * isLookupEnabled.
   */
  private static boolean lookupDisabled;
  
  /**
   * Filled once by the static initializer and read by fixed position. Some positions serve as
   * resource names, others as message prefixes or protocol names.
   */
  private static final String[] resourceNames;
  /**
   * Not final: it starts from a table entry and setBasePath can replace it. It is put in front of
   * every based lookup and every base-directory lookup.
   */
  private static String basePath;
  
  
  private static final String themePath;
  private static final String themeFile;
  private static final String themeLogoPath;
  
  static {
    // decode the string table
    String[] parts = new String[36];
    int partIndex = 0;
    String source = "";
    int partEnd = source.length();
    char maskKey = '\u001A';
    int scramblePos = -1;
    // The flag is cleared before any other work, so lookups start out enabled.
    setLookupDisabled(false);
    // Each pass reads the length character that sets the next segment's size. It then XORs every
    // character of the segment with the current key combined with a value that cycles by position
    // modulo 7, interns the result and appends it to parts. The next length character is the one
    // right after the segment.
    decoding:
    while (true) {
      int xorKey = 34;
      scramblePos++;
      String segment = source.substring(scramblePos, scramblePos + maskKey);
      int keyIndex = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        int charIndex = 0;
        do {
          int cycle;
          switch (charIndex % 7) {
            case 0:
              cycle = 117;
              break;
            case 1:
              cycle = 14;
              break;
            case 2:
              cycle = 79;
              break;
            case 3:
              cycle = 96;
              break;
            case 4:
              cycle = 12;
              break;
            case 5:
              cycle = 104;
              break;
            default:
              cycle = 56;
              break;
          }
          chars[charIndex] = (char) (chars[charIndex] ^ (xorKey ^ cycle));
          charIndex++;
        } while (charIndex < chars.length);
        String decoded = new String(chars).intern();
        // keyIndex -1 marks the first source. When that source runs out, the default branch
        // switches to a second source with a new length and key 45 and sets keyIndex to 0. The
        // case 0 branch then handles the remaining segments until that source also ends.
        switch (keyIndex) {
          case 0:
            parts[partIndex++] = decoded;
            if ((scramblePos += maskKey) < partEnd) {
              maskKey = source.charAt(scramblePos);
              break;
            }
            // The named fields are assigned only once, after both sources are used up. Other
            // methods read positions up to 35, so all 36 slots are expected to be filled.
            resourceNames = parts;
            splashFile = resourceNames[29];
            themePath = resourceNames[1];
            baseDirectory = resourceNames[18];
            themeFile = resourceNames[31];
            resourceRoot = resourceNames[26];
            basePath = resourceNames[30];
            pathSeparator = resourceNames[13];
            logoPath = resourceNames[24];
            splashPath = resourceNames[19];
            themeLogoPath = resourceNames[10];
            break decoding;
          default:
            parts[partIndex++] = decoded;
            if ((scramblePos += maskKey) < partEnd) {
              maskKey = source.charAt(scramblePos);
              continue decoding;
            }
            source = "";
            partEnd = source.length();
            maskKey = '\u001F';
            scramblePos = -1;
            break;
        }
        xorKey = 45;
        scramblePos++;
        segment = source.substring(scramblePos, scramblePos + maskKey);
        keyIndex = 0;
      }
    }
  }
  
  public static String getBasePath() {
    return basePath;
  }

  public static void setBasePath(String resourceBasePath) {
    basePath = resourceBasePath;
  }
  
  public static URL getLogoUrl() {
      // The logo name depends on the context: with no current context it uses entry 25, in
      // embedded mode entry 23, and otherwise entry 3.
      AppContext3 appContext = AppContext3.current();
    if (appContext == null) {
      return getBasedResourceUrl(resourceNames[25]);
    }
    else if (appContext.isEmbedded()) {
      return getBasedResourceUrl(resourceNames[23]);
    }
    return getBasedResourceUrl(resourceNames[3]);
  }
  
  public static Icon getLogoIcon() {
    URL iconUrl = getLogoUrl();
    ImageIcon icon = new ImageIcon(iconUrl);
    return icon;
  }
  
  public static URL getThemeLogoUrl(boolean isActiveTheme) {
      AppContext3 appContext = AppContext3.current();
    // A missing context counts as not embedded. That case and the active flag together choose one
    // of four table entries.
    if (appContext == null || !appContext.isEmbedded()) {
      return (isActiveTheme ? getBasedResourceUrl(resourceNames[15]) : getBasedResourceUrl(resourceNames[2]));
    }
    else {
      return (isActiveTheme ? getBasedResourceUrl(resourceNames[8]) : getBasedResourceUrl(resourceNames[34]));
    }
  }
  
  public static Icon getThemeLogoIcon(boolean isActiveTheme) {
    URL iconUrl = getThemeLogoUrl(isActiveTheme);
    ImageIcon icon = new ImageIcon(iconUrl);
    return icon;
  }
  
  public static URL getSplashUrl() {
    return getBasedResourceUrl(resourceNames[28]);
  }
  
  public static Icon getSplashIcon() {
    URL iconUrl = getSplashUrl();
    ImageIcon icon = new ImageIcon(iconUrl);
    return icon;
  }
  

  public static final String getPathSeparator() {
    // This reads the same table entry as the pathSeparator field.
    return resourceNames[13];
  }
  
  public static Class<ResourceLocator2> getResourceClass() {
    return ResourceLocator2.class;
  }
  
  /**
   * Resolve a resource from a subdirectory and a file name, relative to the base path.
   */
  public static URL getPrefixedResourceUrl(String subdirectory, String resourceFile) {
    // The two parts are simply joined, so subdirectory has to end with its own separator.
    return getBasedResourceUrl(subdirectory + resourceFile);
  }
  
  /**
   * Resolve a resource against the class loader of this class.
   * The first character of the supplied name is removed before the lookup.
   * 
   * @note This method does no canonicalization.
   */
  @Nullable2
  public static URL getClassLoaderResource(String resourceFileName) {
    if (resourceFileName == null) return null;
    // This only logs an error when diagnostics are on and the name contains that table entry. The
    // lookup still goes ahead.
    if (Diagnostics.isEnabled() && resourceFileName.contains(resourceNames[35])) {
      Log.Logs.error(resourceNames[5]+resourceFileName);
    }
    if (resourceFileName.startsWith("")) {
      resourceFileName = resourceFileName.substring(1);
    }
    // The lookup goes through the class loader rather than the class, so the name is resolved from
    // the classpath root and not relative to this package.
    ClassLoader loader = getResourceClass().getClassLoader();
    URL url = loader.getResource(resourceFileName);
    return url;
  }
  
  /**
   * Resolve a resource relative to the base path.
   */
  @Nullable2
  public static URL getBasedResourceUrl(String resourceFileName) {
    // Checking for null before joining keeps a null name from becoming the text "null" after
    // basePath.
    if (resourceFileName == null) return null;
    return getClassLoaderResource(basePath + resourceFileName);
  }

  @Nullable2
  public static URL getPathResourceUrl(Path resourcePath) {
    // The path is turned into a resource name by FileUtils2 and then resolved under basePath.
    String resourceName = FileUtils2.toResourcePath(resourcePath);
    return getBasedResourceUrl(resourceName);
  }
  
  /**
   * Get a resource <em>not</em> based on the <em>basePath</em>.
   * @param resourcePath
   * @return
   */
  @Nullable2
  public static URL getClassLoaderPathResource(Path resourcePath) {
    // The same conversion is used as in getPathResourceUrl, but basePath is not added in front.
    String resourceName = FileUtils2.toResourcePath(resourcePath);
    return getClassLoaderResource(resourceName);
  }
  
  
  /**
   * Resolve a resource name to a file, or the URL of a resource.
   * @param resourceName
   */
  @Deprecated
  public static URL getResourceUrlLegacy(String resourceName) {
    // Passing true makes every failure be logged as an error.
    URL url = resolveResourceUrl(resourceName, true);
    return url;
  }
  
  @Deprecated
  public static URL resolveResourceUrl(String resourceString, boolean isMandatory) {
    // The flag is read once here. The same value decides the early exits below and the reset at
    // the end.
    boolean isLookupEnabled = ResourceLocator2.isLookupEnabled();
    URL url = getBasedResourceUrl(resourceString);
    // Each stage that succeeds leaves this block with break. Getting to the end of the block means
    // falling back to the base directory.
    resolve: {
      if (url != null) {
        // A hit on the classpath is checked against its canonical name and logged only if the
        // lookup is mandatory. When lookups are enabled this result is final. Otherwise the
        // file-path attempt below replaces it.
        url = canonicalizeResourceUrl(basePath, resourceString, url, isMandatory);
        if (isLookupEnabled) break resolve;
      }
      try {
        // treat the name as a file path
        if (resourceString != null) {
          // A relative name is resolved against the working directory, and toURI makes the URL
          // absolute.
          File relativePath = new File(resourceString);
          url = relativePath.toURI().toURL();
        }
      }
      catch(MalformedURLException ex) {
        Log.Logs.debug(Log.describe(ex));
      }
      
      if (url != null) {
        // A URL whose protocol differs from entry 14 is returned without any canonical check.
        if (!resourceNames[14].equals(url.getProtocol())) break resolve;
        url = canonicalizeResourceUrl(basePath, resourceString, url, true);
        if (isLookupEnabled) break resolve;
      }
      
      // This is reached when every earlier stage failed or lookups are disabled. The result can be
      // null, because getResource returns null when nothing is found.
      url =  getBaseDirectoryUrl();

      if (isMandatory) {
        if (resourceString != null) {
          Log.Logs.error(resourceNames[22]+basePath+resourceString);
          if (!isLookupEnabled) {
            Log.Logs.error(resourceNames[32]+basePath);
          }
        }
        else {
          Log.Logs.error(resourceNames[32]+basePath);
        }
      }
      // Every frame of the current stack is logged at trace level. Frames also go to System.err
      // when lookups are disabled or no logger exists.
      StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
      for(int i = 0; i < stackElements.length; i++) {
        String traceInfo = stackElements[i].toString();
        int start = traceInfo.indexOf("");
        if (start > -1) {
          traceInfo = traceInfo.substring(start, traceInfo.length());
        }
        if (Log.Logs != null) {
          Log.Logs.log(Log.traceLevel, resourceNames[21]+traceInfo);
          if (!isLookupEnabled) {
            System.err.println(resourceNames[0]+traceInfo);
          }
        }
        else {
          System.err.println(resourceNames[0]+traceInfo);
        }
      }
    }
    // While the launcher reports a state, the flag is left alone. Otherwise it is set back to the
    // value read on entry.
    if (Launcher.getState() != null) {
      return url;
    }
    ResourceLocator2.setLookupDisabled(! isLookupEnabled);
    return url;
  }
  
  /**
   * 
   * @param url
   * @return the argument URL if its file name equals the canonical file name,
   *         otherwise the URL of the base directory
   */
  @Deprecated
  private static URL canonicalizeResourceUrl(String basePath, String resourceName,
                                             URL url, boolean logResults) {
    File resourceFile, canonicalFile;
    try {
      // Only the last name component is compared. For example, if url names dir/a.png and the
      // canonical file's name is not a.png, the method logs when asked to and returns the
      // base-directory URL instead.
      resourceFile = new File(url.getFile());
      canonicalFile = new File(url.getFile()).getCanonicalFile();
      if (!resourceFile.getName().equals(canonicalFile.getName())) {
        if (logResults) {
          Log.Logs.error(resourceNames[9]+basePath+resourceName+
          resourceNames[16] +canonicalFile.getName());
        }
        // This is the same URL that getBaseDirectoryUrl returns, and it can be null.
        url = getResourceClass().getClassLoader().getResource(basePath+pathSeparator);
      }
    } catch (IOException ex) {
      if (logResults) {
        Log.Logs.error(resourceNames[6]+basePath+resourceName+
        resourceNames[4]+ex.getMessage());
      }
      url = getResourceClass().getClassLoader().getResource(basePath+pathSeparator);
    }
    return url;
  }
  
  /**
   * @return a URL to the base resource directory
   */
  public static URL getBaseDirectoryUrl() {
    // Returns null when the class loader cannot find basePath followed by the separator.
    return getResourceClass().getClassLoader().getResource(basePath + pathSeparator);
  }
  
  /**
   * Get a {@code URL} for a file resource, which may not be based on the {@code basePath}.
   * 
   * @param rawPath an os file specification
   */
  @Deprecated
  public static URL getFileResourceUrl(String rawPath) {
    boolean isLookupEnabled = ResourceLocator2.isLookupEnabled();
    URL url = null;
    try {
      // Unlike resolveResourceUrl, this method tries the name as a file path first and does not
      // look it up on the classpath beforehand.
      if (rawPath != null) {
        File relativePath = new File(rawPath);
        url = relativePath.toURI().toURL();
      }
    } catch (MalformedURLException ex) {
      Log.Logs.debug(Log.describe(ex));
    }
    if (url != null) {
      // A URL whose protocol differs from entry 27 is returned as is.
      if (!resourceNames[27].equals(url.getProtocol())) {
        return url;
      }
      try {
        File resourceFile = new File(url.getFile());
        File canonicalFile = new File(url.getFile()).getCanonicalFile();
        if (!resourceFile.getName().equals(canonicalFile.getName())) {
          Log.Logs.error(resourceNames[20]+rawPath+resourceNames[11] +
          canonicalFile.getName());
          url = getBasedResourceUrl(basePath+resourceNames[17]);
        }
        return url;
      } catch (IOException ex) {
        Log.Logs.error(resourceNames[12]+rawPath+resourceNames[33]+ex.getMessage());
        // After an I/O error, the base directory is returned at once when lookups are enabled.
        // Otherwise Launcher.main is called with five null arguments, and execution then continues
        // to the fallback below.
        url = getBasedResourceUrl(basePath+pathSeparator);
        if (isLookupEnabled) {
          return url;
        }
        Launcher.main(new String[5]);
      }
    }
    // This is reached for a null path, for a malformed URL, or after the launcher call above. An
    // error is logged only when a path was given.
    url = getBasedResourceUrl(basePath+pathSeparator);
    if (rawPath != null) {
      Log.Logs.error(resourceNames[7]+basePath+rawPath);
    }
    return url;
  }
  

  /**
   * Changing this affects every later lookup in the class, because the flag is static.
   */
  public static void setLookupDisabled(boolean checkDisabled) {
    ResourceLocator2.lookupDisabled = checkDisabled;
  }
  
  public static boolean isLookupDisabled() {
    return lookupDisabled;
  }

  public static boolean isLookupEnabled() {
    return (! isLookupDisabled());
  }
}
