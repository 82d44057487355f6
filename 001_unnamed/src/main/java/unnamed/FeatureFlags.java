/*
 * Holds process-wide licence state in static fields and turns a licence Edition into enabled or
 * disabled FeatureFlags2 constants. setLicenseType clears every constant, re-enables two that stay
 * on for every edition, and then runs one preset method. Presets build on each other: each calls a
 * smaller preset first and then switches extra flags on or off, so the last call for a flag wins.
 * syncFeatureFlags later compares separate boolean fields (debug, planning, My4D variants, platine
 * detection, RF tag) with those constants and logs warnings built from a table filled in the
 * static initializer. Each instance also wraps its own ConfigMap of settings.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class FeatureFlags
{
  /**
   * Holds four strings that the static initializer fills in order. Slot 0 becomes productName, and
   * slots 1 to 3 are the fragments that syncFeature joins around a flag label.
   */
  private static final String[] messages = new String[4];
  /**
   * Starts false here, but the static initializer runs after all field initializers and sets it to
   * true. setLicenseType sets it true again, and only its DISCOVERPLUS case clears it.
   */
  private static boolean ready = false;
  static final String productName;
  /**
   * Not final: the static initializer sets it to UNDEFINED and setLicenseType replaces it.
   */
  static Edition licenseType;
  /**
   * The only per-instance state; every other field is static and shared by all instances.
   */
  private ConfigMap settings = new ConfigMap();
  private static String activationKey = "";

  private static boolean debugEnabled = false;

  private static boolean planning = false;
  private static boolean my4dExtended = false;
  private static boolean my4dSimple = false;
  private static boolean my4dStatic = false;
  private static boolean platineDetection = false;
  private static boolean sharingEnabled = false;
  private static boolean rftag = false;

  /**
   * Captured at the start of setLicenseType from the POCFeatures default and applied in
   * applyExpertFeatures, so every preset that runs the expert set carries that default through.
   */
  private static boolean pocFeaturesEnabled = false;

  public static boolean isReady()
  {
    return ready;
  }

  /**
   * Gives the same answer as isReady; there is no separate configured state.
   */
  public static boolean isConfigured()
  {
    return isReady();
  }

  public static String getActivationKey()
  {
    return activationKey;
  }

  public static void setActivationKey(String activationKey)
  {
    FeatureFlags.activationKey = activationKey;
  }

  /** The domain the licence is tied to: the same value as {@link #getActivationKey()}. */
  public static String getLabel()
  {
    return getActivationKey();
  }

  public static void setLabel(String label)
  {
    setActivationKey(label);
  }

  public static Edition getLicenseType()
  {
    return licenseType;
  }

  /** The shared check flag the style builders read; 0 (off) until set. */
  private static volatile int flag;

  public static int getFlag()
  {
    return flag;
  }

  public static void setFlag(int value)
  {
    flag = value;
  }

  public static boolean isDebugEnabled()
  {
    return debugEnabled;
  }

  public static void setDebugEnabled(boolean debugEnabled)
  {
    FeatureFlags.debugEnabled = debugEnabled;
  }

  /**
   * Delegates to each constant's own reset. It does not touch the static booleans or licenseType
   * kept in this class.
   */
  public static void resetFeatures()
  {
    for (FeatureFlags2 flag : FeatureFlags2.values()) {
      flag.reset();
    }
  }

  public static boolean isPlanning()
  {
    return planning;
  }

  public static void setPlanning(boolean planning)
  {
    FeatureFlags.planning = planning;
  }

  public static boolean isMy4dExtended()
  {
    return my4dExtended;
  }

  public static void setMy4dExtended(boolean my4dExtended)
  {
    FeatureFlags.my4dExtended = my4dExtended;
  }

  public static boolean isMy4dSimple()
  {
    return my4dSimple;
  }

  public static void setMy4dSimple(boolean my4dSimple)
  {
    FeatureFlags.my4dSimple = my4dSimple;
  }

  public static boolean isMy4dStatic()
  {
    return my4dStatic;
  }

  public static void setMy4dStatic(boolean my4dStatic)
  {
    FeatureFlags.my4dStatic = my4dStatic;
  }

  /**
   * isExtended, isSimple and isStatic return the same fields as the My4d getters above.
   */
  public static boolean isExtended()
  {
    return my4dExtended;
  }

  public static boolean isSimple()
  {
    return my4dSimple;
  }

  public static boolean isStatic()
  {
    return my4dStatic;
  }

  // the standard edition is the one that is neither the simple nor the static variant
  public static boolean isStandard()
  {
    // my4dExtended is not consulted, so extended with neither simple nor static still counts as
    // standard.
    return !my4dSimple && !my4dStatic;
  }

  public static void setPlatineDetection(boolean platineDetection)
  {
    FeatureFlags.platineDetection = platineDetection;
  }

  public static void setSharingEnabled(boolean sharingEnabled)
  {
    FeatureFlags.sharingEnabled = sharingEnabled;
  }

  public static void setRftag(boolean rftag)
  {
    FeatureFlags.rftag = rftag;
  }

  public static void setLicenseType(Edition licenseType)
  {
    // Set before anything else, so the DISCOVERPLUS branch is the only path that leaves the class
    // not ready.
    ready = true;

    FeatureFlags.licenseType = licenseType;
    
    // Read before the loop below disables every constant, POCFeatures included.
    pocFeaturesEnabled = FeatureFlags2.POCFeatures.isDefaultEnabled();
    // Starting from all off makes the result independent of any earlier call; only what the chosen
    // preset enables ends up on.
    for (FeatureFlags2 flag : FeatureFlags2.values()) {
      flag.setEnabled(false);
    }
    // Viewport and the survey file browser stay on for every edition, including UNDEFINED, which
    // applies no preset.
    FeatureFlags2.Viewport.setEnabled(true);
    FeatureFlags2.BrowseFor_MySurveyXMLFile.setEnabled(true);
    // Each case runs the preset named in its body, and that name can differ from the label:
    // DISTRIB runs applyDiscoverFeatures, ADMIN runs applyProjectFeatures, MANAGER runs
    // applyAdminFeatures, SWITCH runs applyDistribFeatures and DAC runs applyPlatineFeatures. A
    // null edition throws at this switch after the flags above have already been reset.
    switch (licenseType) {
	    case DISCOVERPLUS:
	    	applyBaseFeatures();
	    	ready = false;
	    	break;
	    case STANDARD:
	    	applyStandardFeatures();
	    	break;
	    case DISTRIB:
	    	applyDiscoverFeatures();
	    	break;
	    case ADMIN:
	    	applyProjectFeatures();
	    	break;
	    case MANAGER:
	    	applyAdminFeatures();
	    	break;
	    case EXPERT:
	    	applyExpertFeatures();
	    	break;
	    case DACVIEWER:
	    	applyDacFeatures();
	    	break;
	    case EDFSTANDARD:
	    	applyEdfFeatures();
	    	break;
	    case EDFAVANCEE:
	    	applyPlanningFeatures();
	    	break;
	    case SWITCH:
	    	applyDistribFeatures();
	    	break;
	    case DAC:
	      applyPlatineFeatures();
	      break;
	    case EVAL:
	    	applyEvalFeatures();
	    	break;
	    case UNDEFINED:
	    	break;
    }
  }

  /**
   * The smallest preset, which every other preset reaches through applyStandardFeatures; it only
   * enables flags.
   */
  private static void applyBaseFeatures()
  {
    FeatureFlags2.BrowseFor_MySurveyXMLFile.setEnabled(true);
    
    FeatureFlags2.ObjectCreation.setEnabled(true);
    FeatureFlags2.GroupOrganization.setEnabled(true);
    
    FeatureFlags2.ReadFromDatabase.setEnabled(true);
    FeatureFlags2.EPCMode.setEnabled(true);
    FeatureFlags2.VolumeObjectCreation.setEnabled(true);
    
    FeatureFlags2.AnnotationLibrary.setEnabled(true);
    
    FeatureFlags2.TOUCH_SCREEN.setEnabled(true);
    FeatureFlags2.PROP_MAN.setEnabled(true);
    FeatureFlags2.UHDMode.setEnabled(true);
    FeatureFlags2.ImportAutoload.setEnabled(true);
    
    FeatureFlags2.ReadUserFrontend.setEnabled(true);
    
    FeatureFlags2.DEMOL_VIEW.setEnabled(true);
    FeatureFlags2.attribute_rules_assemblies.setEnabled(true);
  }

  private static void applyTouchFeatures()
  {
    applyBaseFeatures();
    FeatureFlags2.UHDMode.setEnabled(true);
    FeatureFlags2.ImportAutoload.setEnabled(true);
    FeatureFlags2.TOUCH_SCREEN.setEnabled(true);
  }

  /**
   * Adds to the base set. Sharing2All and Subscribe2All are switched off here, so a preset that
   * needs them must enable them after this call, as applyExpertFeatures does.
   */
  private static void applyStandardFeatures()
  {
    applyBaseFeatures();
    FeatureFlags2.ProtectedProjectReading.setEnabled(true);
    FeatureFlags2.SaveInDatabase.setEnabled(true);
    
    FeatureFlags2.view3D.setEnabled(true);
    FeatureFlags2.POINT_CLOUD.setEnabled(true);
    
    FeatureFlags2.Export.setEnabled(true);
    FeatureFlags2.Import.setEnabled(true);
    
    FeatureFlags2.Sharing.setEnabled(true);
    FeatureFlags2.Sharing2All.setEnabled(false);
    FeatureFlags2.Subscription.setEnabled(true);
    FeatureFlags2.Subscribe2All.setEnabled(false);
    FeatureFlags2.VolumeObjectCreation.setEnabled(true);
    
    FeatureFlags2.AnnotationLibrary.setEnabled(true);
    
    FeatureFlags2.SitemapEditing.setEnabled(true);
    FeatureFlags2.VIDEORECORDING.setEnabled(true);
    FeatureFlags2.ExportFormat_CSV.setEnabled(true);
    FeatureFlags2.ENHANCED_SCREENSHOT.setEnabled(true);
  }

  /**
   * Standard plus the expert extras. POCFeatures follows pocFeaturesEnabled rather than being
   * forced on.
   */
  private static void applyExpertFeatures()
  {
    applyStandardFeatures();
    FeatureFlags2.Model3DLibrary.setEnabled(true);
    FeatureFlags2.AllowModuleIntegration.setEnabled(true);
    FeatureFlags2.ImportPanoramicImages.setEnabled(true);
    
    FeatureFlags2.ImportPointList.setEnabled(true);
    FeatureFlags2.ImportBoxList.setEnabled(true);
    
    FeatureFlags2.Sharing2All.setEnabled(true);
    FeatureFlags2.Subscribe2All.setEnabled(true);
    
    FeatureFlags2.OCL.setEnabled(true);
    FeatureFlags2.OCR.setEnabled(true);
    FeatureFlags2.COLLISION.setEnabled(true);
    FeatureFlags2.Piping.setEnabled(true);
    FeatureFlags2.AutoDetection.setEnabled(true);
    
    FeatureFlags2.ObjectConstruction.setEnabled(true);
    
    FeatureFlags2.CloudSegmentation.setEnabled(true);
    
    FeatureFlags2.ALL_FORMATS_IO.setEnabled(true);
    
    FeatureFlags2.POCFeatures.setEnabled(pocFeaturesEnabled);
  }

  /**
   * Expert plus demolition editing and both MSCREATOR flags.
   */
  private static void applyAdminFeatures()
  {
    applyExpertFeatures();
    FeatureFlags2.DEMOL_EDIT.setEnabled(true);
    
    FeatureFlags2.MSCREATOR.setEnabled(true);
    FeatureFlags2.MSCREATOR_SCAN.setEnabled(true);
  }

  /**
   * Standard with some flags turned off and the EDF export added. Of the disabled flags, only
   * view3D and SitemapEditing were turned on by applyStandardFeatures; the rest are still off from
   * the reset in setLicenseType and are set off again explicitly.
   */
  private static void applyEdfFeatures()
  {
    applyStandardFeatures();
    
    FeatureFlags2.Model3DLibrary.setEnabled(false);
    FeatureFlags2.view3D.setEnabled(false);
    FeatureFlags2.ObjectConstruction.setEnabled(false);
    FeatureFlags2.CloudSegmentation.setEnabled(false);
    FeatureFlags2.SitemapEditing.setEnabled(false);
    FeatureFlags2.DEMOL_EDIT.setEnabled(false);
    FeatureFlags2.AllowModuleIntegration.setEnabled(false);
    
    FeatureFlags2.EXPORT_EDF_DIPDE.setEnabled(true);
  }

  /**
   * Expert plus planning, My4D extended and RF tag, with IMPORT_DATAL forced off.
   */
  private static void applyPlanningFeatures()
  {
    applyExpertFeatures();
    FeatureFlags2.DEMOL_EDIT.setEnabled(true);
    
    FeatureFlags2.PLANNING.setEnabled(true);
    FeatureFlags2.MY4D_EXTENDED.setEnabled(true);
    
    FeatureFlags2.VIDEORECORDING.setEnabled(true);
    
    FeatureFlags2.RFTAG.setEnabled(true);
    FeatureFlags2.IMPORT_DATAL.setEnabled(false);
    
    FeatureFlags2.EXPORT_EDF_DIPDE.setEnabled(true);
  }

  /**
   * Builds on applyEdfFeatures, then turns off database read and write, the user frontend and safe
   * mode. Import and Export are enabled again, although the standard set already enabled them.
   */
  private static void applyDistribFeatures()
  {
    applyEdfFeatures();
    
    FeatureFlags2.Import.setEnabled(true);
    FeatureFlags2.Export.setEnabled(true);
    
    FeatureFlags2.SaveInDatabase.setEnabled(false);
    FeatureFlags2.ReadFromDatabase.setEnabled(false);
    FeatureFlags2.ReadUserFrontend.setEnabled(false);
    FeatureFlags2.SafeMode.setEnabled(false);
  }

  /**
   * Runs four presets in a row, and each one re-runs applyExpertFeatures. applyStandardFeatures
   * only disables Sharing2All and Subscribe2All, which the expert set re-enables, so the result is
   * the union of the admin, planning, project and platine sets before the overrides below.
   */
  private static void applyDiscoverFeatures()
  {
    applyAdminFeatures();
    applyPlanningFeatures();
    applyProjectFeatures();
    applyPlatineFeatures();
    
    FeatureFlags2.DebugMode.setEnabled(true);
    FeatureFlags2.SVGIconDisplay.setEnabled(false);
    
    FeatureFlags2.IMPORT_DATAL.setEnabled(false);
    FeatureFlags2.CADDEVIATION.setEnabled(true);
  }

  /**
   * Expert plus plate detection only.
   */
  private static void applyPlatineFeatures()
  {
    applyExpertFeatures();
    FeatureFlags2.PLATINE_DETECTION.setEnabled(true);
  }

  /**
   * Expert plus the flags for creating, editing, encrypting and decrypting projects and for
   * reading protected ones.
   */
  private static void applyProjectFeatures()
  {
    applyExpertFeatures();
    
    FeatureFlags2.ProjectEditing.setEnabled(true);
    FeatureFlags2.ProjectCreation.setEnabled(true);
    FeatureFlags2.ProjectCrypting.setEnabled(true);
    FeatureFlags2.ProjectUnCrypting.setEnabled(true);
    FeatureFlags2.ProtectedProjectReading.setEnabled(true);
  }

  /**
   * Expert with global sharing and export removed; Subscribe2All stays on from the expert set.
   */
  private static void applyEvalFeatures()
  {
    applyExpertFeatures();
    FeatureFlags2.Sharing2All.setEnabled(false);
    FeatureFlags2.Export.setEnabled(false);
  }

  /**
   * Not called from setLicenseType, which disables every constant, so the format flags stay off
   * after a licence change until this runs again. One argument drives both the import and export
   * formats, plus CUSTOM_RULES.
   */
  static void setImportExportFormats(boolean importFormats)
  {
    FeatureFlags2.ImportFormat_DXF.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_FBX.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_FBX.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_OBJ.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_OBJ.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_RVM.setEnabled(importFormats);
    FeatureFlags2.CUSTOM_RULES.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_RVM.setEnabled(importFormats);
    
    FeatureFlags2.ExportFormat_PDMS_RF.setEnabled(importFormats);
    FeatureFlags2.ImportFormat_STEP.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_STEP.setEnabled(importFormats);
  
    FeatureFlags2.ImportFormat_STL.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_STL.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_VRML.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_VRML.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_COLLADA.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_COLLADA.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_PARASOLID.setEnabled(importFormats);
    FeatureFlags2.ExportFormat_PARASOLID.setEnabled(importFormats);
    
    FeatureFlags2.ImportFormat_SOLIDWORKS.setEnabled(importFormats);
    FeatureFlags2.ImportFormat_E57.setEnabled(importFormats);
  }

  private static void applyDacFeatures()
  {
    applyExpertFeatures();
    
    FeatureFlags2.DAC_VIEWER.setEnabled(true);
  }

  /**
   * Checks the static booleans against the constants the licence enabled, so call it after
   * setLicenseType. It can only turn constants off, never on.
   */
  public static void syncFeatureFlags()
  {
    syncFeature(FeatureFlags2.DebugMode, isDebugEnabled());
    
    syncFeature(FeatureFlags2.PLATINE_DETECTION, platineDetection);
    syncFeature(FeatureFlags2.PLANNING, planning);
    syncFeature(FeatureFlags2.MY4D_EXTENDED, my4dExtended);
    syncFeature(FeatureFlags2.MY4D_SIMPLE, my4dSimple);
    syncFeature(FeatureFlags2.MY4D_STATIC, my4dStatic);
    
    syncFeature(FeatureFlags2.RFTAG, rftag);
  }

  /**
   * When enabled is false, it warns if the flag was on, switches it off, and returns if
   * ConfigMap.getPrefix() is non-null. With a null prefix it falls through, and since the flag is
   * now off it always logs the second warning too. When enabled is true, the flag is left as it is
   * and a warning is logged only if it is off. Example: planning true while PLANNING is off after
   * an EXPERT licence logs messages[2] plus the label.
   */
  private static void syncFeature(FeatureFlags2 flag, boolean enabled)
  {
    if (!enabled) {
      if (flag.isEnabled()) {
        Log.Logs.warn(messages[1] + flag.getLabel() + messages[3]);
      }
      flag.setEnabled(false);
      
      if (ConfigMap.getPrefix() != null) {
        return;
      }
    }
    if (!flag.isEnabled()) {
      Log.Logs.warn(messages[2] + flag.getLabel());
    }
  }

  public void setSetting(String key, Object value)
  {
    this.settings.put(key, value);
  }

  /**
   * Returns null for an absent key, otherwise the stored value's toString, so non-string values
   * are converted on every call.
   */
  public String getSetting(String key)
  {
    if (!this.settings.containsKey(key)) {
      return null;
    }
    return this.settings.get(key).toString();
  }

  /**
   * Same lookup without conversion: it returns the stored object itself.
   */
  public Object getSettingObject(String key)
  {
    if (!this.settings.containsKey(key)) {
      return null;
    }
    return this.settings.get(key);
  }

  public boolean isSettingsEmpty() {
    return this.settings.size() <= 0;
  }

  /**
   * Builds a new set on each call by scanning every constant, so passing false lists the disabled
   * ones. Changing the returned set does not affect the flags.
   */
  public static Set<FeatureFlags2> getFeaturesByState(boolean state) {
    Set features = new HashSet();
    for (FeatureFlags2 f : FeatureFlags2.values()) {
      if (f.isEnabled() == state) {
        features.add(f);
      }
    }
    return features;
  }

  /**
   * Runs after every static field initializer above, so the assignments at its end override those
   * initial values. productName is final without an initializer and so must be assigned here.
   */
  static
  {
    // Decodes the message table: length-prefixed chunks, each XORed with a per-part key and a 7-step pattern
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    char chunkLength = '\u0018';
    int pos = -1;
    int key = 62;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 39;
            break;
          case 1:
            mask = 33;
            break;
          case 2:
            mask = 79;
            break;
          case 3:
            mask = 109;
            break;
          case 4:
            mask = 85;
            break;
          case 5:
            mask = 55;
            break;
          default:
            mask = 18;
            break;
        }
        chars[i] = ((char)(chars[i] ^ (key ^ mask)));
      }
      // Each decoded chunk is interned and stored in the next messages slot, so the chunks fill
      // slots in the order they appear across both parts.
      messages[(count++)] = new String(chars).intern();
      pos += chunkLength;
      // After a chunk, the character at the new position gives the next chunk's length. When the
      // data runs out, the loop either ends or moves to the second part with its own starting
      // length and key.
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      data = "";
      dataLength = ""
        .length();
      chunkLength = '\u0014';
      pos = -1;
      key = 12;
    }
    // Slot 0 becomes the product name; syncFeature uses slots 1 to 3.
    productName = messages[0];
    
    ready = true;

    // Resets every static state field. licenseType ends at UNDEFINED rather than null, and ready
    // stays true.
    activationKey = "";
    licenseType = Edition.UNDEFINED;
    debugEnabled = false;
    planning = false;
    my4dExtended = false;
    my4dSimple = false;
    my4dStatic = false;
    platineDetection = false;
    sharingEnabled = false;
    rftag = false;
  }
}
