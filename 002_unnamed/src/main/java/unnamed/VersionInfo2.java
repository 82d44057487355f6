/*
 * Holds the application's name, version text and build identifier as static state. The state is
 * filled from a JAR Manifest section by readManifest or from Properties sets by formatVersion.
 * Both methods overwrite versionText, and each may also replace buildVersion, so whichever runs
 * last decides what the getters return. All labels, keys and formats come from a strings table
 * built when the class loads.
 */
package unnamed;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class VersionInfo2 {
  /**
   * Declared first because the static fields below index into it during class initialisation.
   */
  private static final String[] strings = decodeStrings();
  public static final String appName = strings[15];
	private static final String infoText = strings[9];
  /**
   * dataPath is built from this value, so this field must stay declared before it.
   */
  public static final String appVersion = 
    strings[19] + FileExporter2.FILE_FORMAT_G.getSuffix();
  public static final Path dataPath = java.nio.file.Paths.get(
    strings[27], appVersion);
  public static final boolean enabled = true;
  private static final String emptyString = "";
  private static String buildVersion = strings[5];
  private static String versionText = strings[25];
  private static String manifestDetails;
  /**
   * Stays empty until formatVersion stores the parsed revision.
   */
  private static String revision = emptyString;
  
  public static String getManifestDetails() {
    return manifestDetails;
  }
  public static String getDisplayName() {
    return strings[13];
  }
  public static String getDefaultText() {
    return emptyString;
  }
  public static String getBuildVersion() {
    return buildVersion;
  }
  public static String getVersionText() {
    return versionText;
  }
  /** The version text, as getVersionText. */
  public static String getVersion() {
    return versionText;
  }
  /** The build version, as getBuildVersion. */
  public static String getBuild() {
    return buildVersion;
  }
  /** The packer revision number set by formatVersion; empty before. */
  public static String getRevision() {
    return revision;
  }
  
  //--------------------------------------------------------------------------------------
  private VersionInfo2() {}
  /**
   * Only the manifest section named strings[3] is read. Each attribute is listed as key,
   * strings[10], value, and the sorted list is joined with newlines into manifestDetails. If the
   * section is missing, nothing is changed apart from the printed line.
   */
  public static void readManifest(Manifest mf) {
    final PrintStream printer = System.out;
  	printer.println(strings[7]);
    String domain = LicenseManager3.getDomain();
    Attributes attrs = mf.getEntries().get(strings[3]);
    String name = strings[23];
    String subVersion = emptyString;
    String extraVersion = null;
    if(attrs != null) {
  		final List<String> list = 
  				      new ArrayList<>(attrs.size());
  		for(Map.Entry<Object, Object> attr: attrs.entrySet()) {
  			String key = attr.getKey().toString();
  			String v = attr.getValue().toString();
  			list.add(key + strings[10] + v);
  			// with a domain set, a matching key also fills the values that follow it
  			if(key.equals(strings[18])) {
  				buildVersion = v;
  				if(domain != null) {
  					subVersion = v;
  					name = v;
  					extraVersion = v;
  				}
  			} else if(key.equals(strings[31])) {
  				subVersion = v;
  				if(domain != null) {
  					name = v;
  					extraVersion = v;
  				}
  			} else if(key.equals(strings[12])) {
  				name = v;
  				if(domain != null) {
  					extraVersion = v;
  				}
  			} else if(key.equals(strings[30])) {
  				extraVersion = v;
  			}
  		}
  		list.sort((s1, s2) -> s1.compareTo(s2));
  		manifestDetails = String.join("\n", list);
  		
  		// name defaults to strings[23] and subVersion to empty when their keys are absent.
  		versionText = String.format(strings[0], name, subVersion);
    }
    // A non-empty extra version is appended through the format strings[11]; this runs after
    // versionText has been rebuilt.
    if(extraVersion != null && !extraVersion.equals(emptyString)) {
  			versionText = String.format(strings[11], versionText, extraVersion);
  	}
  }
  /**
   * A missing key falls back to the empty string, which Integer.parseInt rejects with
   * NumberFormatException, so all four numeric keys must be present and valid.
   */
  public static void formatVersion(Properties manifest, 
  		  Properties metadata, Properties packerProps) {
  	int major = Integer.parseInt(metadata
  			                 .getProperty(strings[26], 
  			     emptyString));
  	int minor = Integer.parseInt(metadata
      .getProperty(strings[4], 
      emptyString));
		int inc = Integer.parseInt(metadata
				 .getProperty(strings[29], 
			 emptyString));
		int rev = Integer.parseInt(packerProps
      .getProperty(strings[14], 
      emptyString));
		revision = String.valueOf(rev);
		String versionType = metadata
    .getProperty(strings[1],
                      emptyString);
    versionText = String.format(
    		        strings[2]
    		        , major, minor, inc, rev);
  	// A non-empty version type is appended through strings[28] before the final suffix.
  	if(versionType != null
          && !versionType.equals(emptyString)) {
          versionText = String.format(
          		strings[28]
          		, versionText, versionType);
  	}
  	// buildVersion becomes the time at which this method runs, formatted with the pattern
  	// strings[32].
  	buildVersion = new SimpleDateFormat(
  			strings[32]).format(new Date());
		// The strings[22] suffix is added last, after any version type.
		versionText += strings[22];
  }
  
  /**
   * Uses the same chunk scheme as LicenseClient, with its own key and salt cycle, filling 33
   * slots.
   */
  private static String[] decodeStrings() {
    String[] decoded = new String[33];
    int count = decodeChunks("", 5, 120, decoded, 0);
    decodeChunks("", 12, 104, decoded, count);
    return decoded;
  }
  
  // each chunk is followed by a char holding the length of the next chunk
  private static int decodeChunks(String source, int firstLength, int key,
  		  String[] target, int count) {
    int position = -1;
    int chunkLength = firstLength;
    while(true) {
      position++;
      target[count++] = unmask(source.substring(position, position + chunkLength), key);
      position += chunkLength;
      if(position >= source.length()) return count;
      chunkLength = source.charAt(position);
    }
  }
  
  private static String unmask(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for(int index = 0; index < chars.length; index++) {
      int salt;
      switch(index % 7) {
      case 0: salt = 112; break;
      case 1: salt = 97; break;
      case 2: salt = 109; break;
      case 3: salt = 103; break;
      case 4: salt = 107; break;
      case 5: salt = 30; break;
      default: salt = 77; break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ salt));
    }
    return new String(chars).intern();
  }
}
