package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * @brief Class that handles features flags
 * 
 * Provides global flags that enable/disable features according to the
 * license, plus a per-instance map of settings.
 */
@SuppressWarnings("unused")
public class FeatureFlags {

	// Application state
	private static boolean configured = true;

	private static String label = "";
	static LicenseType license = LicenseType.UNDEFINED;
	private static boolean debugMode = false;
	private static boolean planning = false;
	private static boolean my4dExtended = false;
	private static boolean my4dSimple = false;
	private static boolean my4dStatic = false;
	private static boolean platineDetection = false;
	private static boolean extraEnabled = false;
	private static boolean rftag = false;

	static final String defaultKey;

	private PropertyMap settings = new PropertyMap();

	/** @brief Configured state */
	public static boolean isConfigured() {
		return configured;
	}

	/** @brief Label string */
	public static String getLabel() {
		return label;
	}

	/**
	 * @brief Sets the label string
	 * @param label The new label
	 */
	public static void setLabel(String label) {
		FeatureFlags.label = label;
	}

	/** @brief Gets the current license */
	public static LicenseType getLicense() {
		return license;
	}

	/** @brief Debug mode flag */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * @brief Debug mode flag
	 * @param debugMode The new flag
	 */
	public static void setDebugMode(boolean debugMode) {
		FeatureFlags.debugMode = debugMode;
	}

	/**
	 * @brief Refresh all flags
	 */
	public static void refreshFeatures() {
		PropertyMap.isStrict();

		for (Feature f : Feature.values()) {
			f.refresh();
		}
	}

	/** @brief Planning mode flag */
	public static boolean isPlanning() {
		return planning;
	}

	/**
	 * @brief Planning mode flag
	 * @param planning The flag
	 */
	public static void setPlanning(boolean planning) {
		FeatureFlags.planning = planning;
	}

	/** @brief MY4D extended mode flag */
	public static boolean isMy4dExtended() {
		return my4dExtended;
	}

	/**
	 * @brief MY4D extended mode flag
	 * @param my4dExtended The flag
	 */
	public static void setMy4dExtended(boolean my4dExtended) {
		FeatureFlags.my4dExtended = my4dExtended;
	}

	/** @brief MY4D simple mode flag */
	public static boolean isMy4dSimple() {
		return my4dSimple;
	}

	/**
	 * @brief MY4D simple mode flag
	 * @param my4dSimple The flag
	 */
	public static void setMy4dSimple(boolean my4dSimple) {
		FeatureFlags.my4dSimple = my4dSimple;
	}

	/** @brief MY4D static mode flag */
	public static boolean isMy4dStatic() {
		return my4dStatic;
	}

	/**
	 * @brief MY4D static mode flag
	 * @param my4dStatic The flag
	 */
	public static void setMy4dStatic(boolean my4dStatic) {
		FeatureFlags.my4dStatic = my4dStatic;
	}

	/** @brief Platine detection flag */
	public static void setPlatineDetection(boolean platineDetection) {
		FeatureFlags.platineDetection = platineDetection;
	}

	/** @brief Extra flag */
	public static void setExtraEnabled(boolean extraEnabled) {
		FeatureFlags.extraEnabled = extraEnabled;
	}

	/** @brief RF tag flag */
	public static void setRftag(boolean rftag) {
		FeatureFlags.rftag = rftag;
	}

	/**
	 * @brief Configures the APP to match the given license
	 * @param newLicense The sign in license
	 */
	public static void applyLicense(LicenseType newLicense) {
		configured = true;
		boolean strict = PropertyMap.isStrict();

		FeatureFlags.license = newLicense;
		pocFeatures = Feature.POCFeatures.isDefault();

		// Disable all features first.
		for (Feature f : Feature.values()) {
			f.setEnabled(false);
		}

		// Apply common features
		Feature.Viewport.setEnabled(true);
		Feature.BrowseFor_MySurveyXMLFile.setEnabled(true);

		switch (FeatureFlags.license) {
		case EVAL:
			applyRestrictedFeatures();
			break;
		case DISCOVERPLUS:
			applyEvalFeatures();
			configured = false;
			if (!strict)
				return;
			// falls through
		case STANDARD:
			applyStandardFeatures();
			if (!strict)
				return;
			// falls through
		case EXPERT:
			applyExpertFeatures();
			if (!strict)
				return;
			// falls through
		case MANAGER:
			applyEditFeatures();
			if (!strict)
				return;
			// falls through
		case EDFSTANDARD:
			applyManagerFeatures();
			if (!strict)
				return;
			// falls through
		case EDFAVANCEE:
			applyPlanningFeatures();
			if (!strict)
				return;
			// falls through
		case SWITCH:
			applyDistribFeatures();
			if (!strict)
				return;
			// falls through
		case DISTRIB:
			applyAdminFeatures();
			if (!strict)
				return;
			// falls through
		case DAC:
			applyPlatineFeatures();
			if (!strict)
				return;
			// falls through
		case DACVIEWER:
			applyDacFeatures();
			if (!strict)
				return;
			// falls through
		case ADMIN:
			applyProjectFeatures();
			if (!strict)
				return;
			applyRestrictedFeatures();
			break;
		default:
			break;
		}
	}

	/**
	 * Base features
	 * <p>
	 * Feature set on which the other sets build
	 */
	private static void applyEvalFeatures() {
		Feature.BrowseFor_MySurveyXMLFile.setEnabled(true);
		Feature.ObjectCreation.setEnabled(true);
		Feature.GroupOrganization.setEnabled(true);
		Feature.ReadFromDatabase.setEnabled(true);
		Feature.EPCMode.setEnabled(true);
		Feature.VolumeObjectCreation.setEnabled(true);
		Feature.AnnotationLibrary.setEnabled(true);
		Feature.TOUCH_SCREEN.setEnabled(true);
		Feature.PROP_MAN.setEnabled(true);
		Feature.UHDMode.setEnabled(true);
		Feature.ImportAutoload.setEnabled(true);
		Feature.ReadUserFrontend.setEnabled(true);
		Feature.DEMOL_VIEW.setEnabled(true);
		Feature.attribute_rules_assemblies.setEnabled(true);
	}

	/**
	 * Limited features
	 * <p>
	 * Base features with UHD mode, autoload import and touch screen
	 */
	private static void applyLimitedFeatures() {
		applyEvalFeatures();
		Feature.UHDMode.setEnabled(true);
		Feature.ImportAutoload.setEnabled(true);
		Feature.TOUCH_SCREEN.setEnabled(true);
	}

	/**
	 * Standard features
	 * <p>
	 * Enables Features such as Import, Export, point clouds and Sharing.
	 */
	private static void applyStandardFeatures() {
		applyEvalFeatures();
		Feature.ProtectedProjectReading.setEnabled(true);
		Feature.SaveInDatabase.setEnabled(true);
		Feature.view3D.setEnabled(true);
		Feature.POINT_CLOUD.setEnabled(true);
		Feature.Export.setEnabled(true);
		Feature.Import.setEnabled(true);
		Feature.Sharing.setEnabled(true);
		Feature.Sharing2All.setEnabled(false);
		Feature.Subscription.setEnabled(true);
		Feature.Subscribe2All.setEnabled(false);
		Feature.VolumeObjectCreation.setEnabled(true);
		Feature.AnnotationLibrary.setEnabled(true);
		Feature.SitemapEditing.setEnabled(true);
		Feature.VIDEORECORDING.setEnabled(true);
		Feature.ExportFormat_CSV.setEnabled(true);
		Feature.ENHANCED_SCREENSHOT.setEnabled(true);
	}

	/**
	 * Expert Mode
	 * <p>
	 * Standard features plus sharing and subscribing to all, 3D library,
	 * detection tools and all formats
	 */
	private static void applyExpertFeatures() {
		applyStandardFeatures();
		Feature.Model3DLibrary.setEnabled(true);
		Feature.AllowModuleIntegration.setEnabled(true);
		Feature.ImportPanoramicImages.setEnabled(true);
		Feature.ImportPointList.setEnabled(true);
		Feature.ImportBoxList.setEnabled(true);
		Feature.Sharing2All.setEnabled(true);
		Feature.Subscribe2All.setEnabled(true);
		Feature.OCL.setEnabled(true);
		Feature.OCR.setEnabled(true);
		Feature.COLLISION.setEnabled(true);
		Feature.Piping.setEnabled(true);
		Feature.AutoDetection.setEnabled(true);
		Feature.ObjectConstruction.setEnabled(true);
		Feature.CloudSegmentation.setEnabled(true);
		Feature.ALL_FORMATS_IO.setEnabled(true);
		Feature.POCFeatures.setEnabled(pocFeatures);
	}

	/**
	 * Edit features
	 * <p>
	 * Expert features plus demolition editing and MS creator
	 */
	private static void applyEditFeatures() {
		applyExpertFeatures();
		Feature.DEMOL_EDIT.setEnabled(true);
		Feature.MSCREATOR.setEnabled(true);
		Feature.MSCREATOR_SCAN.setEnabled(true);
	}

	/**
	 * Manager features
	 * <p>
	 * Standard features without the 3D view and editing tools
	 */
	private static void applyManagerFeatures() {
		applyStandardFeatures();
		Feature.Model3DLibrary.setEnabled(false);
		Feature.view3D.setEnabled(false);
		Feature.ObjectConstruction.setEnabled(false);
		Feature.CloudSegmentation.setEnabled(false);
		Feature.SitemapEditing.setEnabled(false);
		Feature.DEMOL_EDIT.setEnabled(false);
		Feature.AllowModuleIntegration.setEnabled(false);
		Feature.EXPORT_EDF_DIPDE.setEnabled(true);
	}

	/**
	 * Planning mode
	 * <p>
	 * Expert features plus planning, MY4D extended and RF tags
	 */
	private static void applyPlanningFeatures() {
		applyExpertFeatures();
		Feature.DEMOL_EDIT.setEnabled(true);
		Feature.PLANNING.setEnabled(true);
		Feature.MY4D_EXTENDED.setEnabled(true);
		Feature.VIDEORECORDING.setEnabled(true);
		Feature.RFTAG.setEnabled(true);
		Feature.IMPORT_DATAL.setEnabled(false);
		Feature.EXPORT_EDF_DIPDE.setEnabled(true);
	}

	/** Manager features with import and export but without database access */
	private static void applyDistribFeatures() {
		applyManagerFeatures();
		Feature.Import.setEnabled(true);
		Feature.Export.setEnabled(true);
		Feature.SaveInDatabase.setEnabled(false);
		Feature.ReadFromDatabase.setEnabled(false);
		Feature.ReadUserFrontend.setEnabled(false);
		Feature.SafeMode.setEnabled(false);
	}

	/**
	 * Union of the edit, planning, project and platine features
	 * <p>
	 * Also enables debug mode and CAD deviation
	 */
	private static void applyAdminFeatures() {
		applyEditFeatures();
		applyPlanningFeatures();
		applyProjectFeatures();
		applyPlatineFeatures();
		Feature.DebugMode.setEnabled(true);
		Feature.SVGIconDisplay.setEnabled(false);
		Feature.IMPORT_DATAL.setEnabled(false);
		Feature.CADDEVIATION.setEnabled(true);
	}

	/** Expert features plus platine detection */
	private static void applyPlatineFeatures() {
		applyExpertFeatures();
		Feature.PLATINE_DETECTION.setEnabled(true);
	}

	/**
	 * Project features
	 * <p>
	 * Allows project editing, creation, crypting & uncrypting
	 */
	private static void applyProjectFeatures() {
		applyExpertFeatures();
		Feature.ProjectEditing.setEnabled(true);
		Feature.ProjectCreation.setEnabled(true);
		Feature.ProjectCrypting.setEnabled(true);
		Feature.ProjectUnCrypting.setEnabled(true);
		Feature.ProtectedProjectReading.setEnabled(true);
	}

	/**
	 * Restricted features
	 * <p>
	 * Expert features without sharing to all and without export
	 */
	private static void applyRestrictedFeatures() {
		applyExpertFeatures();
		Feature.Sharing2All.setEnabled(false);
		Feature.Export.setEnabled(false);
	}

	/**
	 * Set supported file formats from a single flag
	 * @param flag The flag
	 */
	static void setFileFormats(boolean flag) {
		Feature.ImportFormat_DXF.setEnabled(flag);
		Feature.ImportFormat_FBX.setEnabled(flag);
		boolean strict = PropertyMap.isStrict();
		Feature.ExportFormat_FBX.setEnabled(flag);
		Feature.ImportFormat_OBJ.setEnabled(flag);
		Feature.ExportFormat_OBJ.setEnabled(flag);
		Feature.ImportFormat_RVM.setEnabled(flag);
		Feature.CUSTOM_RULES.setEnabled(flag);
		Feature.ExportFormat_RVM.setEnabled(flag);
		Feature.ExportFormat_PDMS_RF.setEnabled(flag);
		Feature.ImportFormat_STEP.setEnabled(flag);
		Feature.ExportFormat_STEP.setEnabled(flag);
		Feature.ImportFormat_STL.setEnabled(flag);
		Feature.ExportFormat_STL.setEnabled(flag);
		Feature.ImportFormat_VRML.setEnabled(flag);
		Feature.ExportFormat_VRML.setEnabled(flag);
		Feature.ImportFormat_COLLADA.setEnabled(flag);
		Feature.ExportFormat_COLLADA.setEnabled(flag);
		Feature.ImportFormat_PARASOLID.setEnabled(flag);
		Feature.ExportFormat_PARASOLID.setEnabled(flag);
		Feature.ImportFormat_SOLIDWORKS.setEnabled(flag);
		Feature.ImportFormat_E57.setEnabled(flag);

		if (strict) {
			int count = Counter2.getCount();
			count++;
			Counter2.setCount(count);
		}
	}

	/** Expert features plus the DAC viewer */
	private static void applyDacFeatures() {
		applyExpertFeatures();
		Feature.DAC_VIEWER.setEnabled(true);
	}

	/** Reapplies the stored flags to their {@code Feature} */
	public static void restoreFlags() {
		applyFeature(Feature.DebugMode, isDebugMode());
		applyFeature(Feature.PLATINE_DETECTION, platineDetection);
		applyFeature(Feature.PLANNING, planning);
		applyFeature(Feature.MY4D_EXTENDED, my4dExtended);
		applyFeature(Feature.MY4D_SIMPLE, my4dSimple);
		applyFeature(Feature.MY4D_STATIC, my4dStatic);
		applyFeature(Feature.RFTAG, rftag);
	}

	private static void applyFeature(Feature feat, boolean state) {
		boolean strict = PropertyMap.isStrict();
		if (!state) {
			if (feat.isEnabled()) {
				Log.logger.warn(new StringBuilder(encodedStrings[0]).append(feat.getName())
						.append(encodedStrings[3]).toString());
			}
			feat.setEnabled(false);
			if (!strict)
				return;
		}
		if (!feat.isEnabled()) {
			Log.logger.warn(new StringBuilder(encodedStrings[1]).append(feat.getName()).toString());
		}
	}

	/*
	 * === Generic features tweaking manager ===
	 */

	/**
	 * @brief Set a setting
	 * @param key The setting
	 * @param s The new value
	 */
	public void setSetting(String key, Object s) {
		settings.put(key, s);
	}

	/**
	 * @param key The setting
	 * @return The setting's string value or null if it doesn't exist
	 */
	public String getString(String key) {
		if (!settings.containsKey(key)) {
			return null;
		}
		return settings.get(key).toString();
	}

	/**
	 * @param key The setting
	 * @return The setting's value or null if it doesn't exist
	 */
	public Object getObject(String key) {
		if (!settings.containsKey(key)) {
			return null;
		}
		return settings.get(key);
	}

	public boolean isEmpty() {
		if (settings.size() > 0) {
			return false;
		}
		return true;
	}

	/** @return The features whose enabled state equals the given one */
	public static Set<Feature> getFeaturesByState(boolean enabled) {
		PropertyMap.isLenient();
		Set<Feature> set = new HashSet<Feature>();
		for (Feature f : Feature.values()) {
			if (f.isEnabled() == enabled) {
				set.add(f);
			}
		}
		return set;
	}

	private static boolean pocFeatures = false;

	private static final String[] encodedStrings;
	static {
		String[] decoded = new String[4];
		int stringPoolIndex = 0;

		String encoded = "";
		int encodedLength = encoded.length();
		int blockSize = 16;
		int position = -1;
		outer: while (true) {
			int keyMask = 61;
			String block = encoded.substring(++position, position + blockSize);
			int mode = -1;
			while (true) {
				char[] buffer = block.toCharArray();
				int limit = buffer.length;
				int offset = 0;
				// A block of at most one char is decoded once before the bound is checked
				boolean checkBound = limit > 1;
				while (!checkBound || offset < limit) {
					int rotation;
					switch (offset % 7) {
					case 0:
						rotation = 59;
						break;
					case 1:
						rotation = 76;
						break;
					case 2:
						rotation = 88;
						break;
					case 3:
						rotation = 46;
						break;
					case 4:
						rotation = 102;
						break;
					case 5:
						rotation = 9;
						break;
					default:
						rotation = 80;
						break;
					}
					buffer[offset] = (char) (buffer[offset] ^ (keyMask ^ rotation));
					offset++;
					checkBound = true;
				}
				decoded[stringPoolIndex++] = new String(buffer).intern();
				position += blockSize;
				if (mode == 0) {
					if (position >= encodedLength) {
						break outer;
					}
					blockSize = encoded.charAt(position);
				} else {
					if (position < encodedLength) {
						blockSize = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = encoded.length();
					blockSize = 2;
					position = -1;
				}
				keyMask = 124;
				block = encoded.substring(++position, position + blockSize);
				mode = 0;
			}
		}
		encodedStrings = decoded;
		defaultKey = encodedStrings[2];
		configured = true;
		label = "";
		license = LicenseType.UNDEFINED;
		debugMode = false;
		planning = false;
		my4dExtended = false;
		my4dSimple = false;
		my4dStatic = false;
		platineDetection = false;
		extraEnabled = false;
		rftag = false;
	}
}
