package unnamed;

import java.util.Locale;

/**
 * The switchable features of the program. A feature is enabled by the licence or edition in use
 * (see FeatureFlags) or by a command-line switch; each keeps its own state, and {@link #reset()}
 * brings it back to its default (off).
 */
public enum FeatureFlags2 {
    ALL_FORMATS_IO(true),
    AllowModuleIntegration(true),
    AnnotationLibrary(true),
    AutoDetection(true),
    BrowseFor_MySurveyXMLFile(true),
    CADDEVIATION(true),
    COLLISION(true),
    CUSTOM_RULES(true),
    CloudSegmentation(true),
    DAC_VIEWER(true),
    DEMOL_EDIT(true),
    DEMOL_VIEW(true),
    DebugMode(false),
    ENHANCED_SCREENSHOT(true),
    EPCMode(true),
    EVAL(false),
    EXPORT_EDF_DIPDE(true),
    Export(true),
    ExportFormat_COLLADA(true),
    ExportFormat_CSV(true),
    ExportFormat_FBX(true),
    ExportFormat_OBJ(true),
    ExportFormat_PARASOLID(true),
    ExportFormat_PDMS_RF(true),
    ExportFormat_RVM(true),
    ExportFormat_STEP(true),
    ExportFormat_STL(true),
    ExportFormat_VRML(true),
    GroupOrganization(true),
    IMPORT_DATAL(true),
    Import(true),
    ImportAutoload(true),
    ImportBoxList(true),
    ImportFormat_COLLADA(true),
    ImportFormat_DXF(true),
    ImportFormat_E57(true),
    ImportFormat_FBX(true),
    ImportFormat_OBJ(true),
    ImportFormat_PARASOLID(true),
    ImportFormat_RVM(true),
    ImportFormat_SOLIDWORKS(true),
    ImportFormat_STEP(true),
    ImportFormat_STL(true),
    ImportFormat_VRML(true),
    ImportPanoramicImages(true),
    ImportPointList(true),
    MSCREATOR(true),
    MSCREATOR_SCAN(true),
    MY4D_EXTENDED(true),
    MY4D_SIMPLE(true),
    MY4D_STATIC(true),
    Model3DLibrary(true),
    OCL(true),
    OCR(true),
    ObjectConstruction(true),
    ObjectCreation(true),
    PLANNING(true),
    PLATINE_DETECTION(true),
    POCFeatures(false),
    POINT_CLOUD(true),
    PROP_MAN(true),
    Piping(true),
    ProjectCreation(true),
    ProjectCrypting(true),
    ProjectEditing(true),
    ProjectUnCrypting(true),
    ProtectedProjectReading(true),
    RFTAG(true),
    ReadFromDatabase(true),
    ReadUserFrontend(true),
    SMART_ONLY(true),
    SVGIconDisplay(false),
    SafeMode(false),
    SaveInDatabase(true),
    Sharing(true),
    Sharing2All(true),
    SitemapEditing(true),
    Subscribe2All(true),
    Subscription(true),
    TOUCH_SCREEN(true),
    TieToDomain(true),
    UHDMode(true),
    VIDEORECORDING(true),
    Viewport(true),
    VolumeObjectCreation(true),
    attribute_rules_assemblies(true),
    view3D(true);

    /** Whether the feature is named in licence logs (licensable) or is a session switch. */
    private final boolean logged;
    private volatile boolean enabled;

    FeatureFlags2(boolean logged) {
        this.logged = logged;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void reset() {
        enabled = isDefaultEnabled();
    }

    /** Features start disabled until a licence or switch enables them. */
    public boolean isDefaultEnabled() {
        return false;
    }

    public boolean isLogged() {
        return logged;
    }

    /** The name a licence uses for this feature. */
    public String getFeatureName() {
        return name();
    }

    /** Readable name: underscores become spaces. */
    public String getLabel() {
        return name().replace('_', ' ');
    }

    public String getText() {
        return getLabel();
    }

    /** Text shown when the feature is needed but not enabled. */
    public String getWarningText() {
        return String.format(Locale.ROOT, "%s is not enabled", getLabel());
    }

    public String getName() {
        return getLabel();
    }

    public boolean isSet() {
        return enabled;
    }

    public boolean isSupported() {
        return enabled;
    }

    public boolean isAvailable() {
        return enabled;
    }

    public boolean isActive() {
        return enabled;
    }

    public boolean isDefault() {
        return isDefaultEnabled();
    }

    /** Whether the feature is part of the standard set, i.e. licensable rather than a session switch. */
    public boolean isStandard() {
        return logged;
    }

    public static boolean anyEnabled(FeatureFlags2... features) {
        for (FeatureFlags2 feature : features) {
            if (feature.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public static boolean allEnabled(FeatureFlags2... features) {
        for (FeatureFlags2 feature : features) {
            if (!feature.isEnabled()) {
                return false;
            }
        }
        return true;
    }
}
