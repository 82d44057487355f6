package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseManager2 {

    private Component parentComponent;
 
    public boolean autoActivate;
    private License license;
    private File licenseFile;
    private ProductType productType;
    LicenseTier licenseTier;
    private boolean directoryReady;
    private File cacheFile;
    private File activationFile;
    private String licenseFilePath;
    private String customerName;
    private String licenseSourcePath;
    private LicenseTier storedTier;
    private LicenseTier detectedTier;
    private LicenseTier currentTier;
    private boolean generationDateKnown;
    private boolean licenseDateInvalid;
    private String cachedLicenseString;
    private boolean warningShown;
    private String userName;
    private String userEmail;
    private String userCompany;
    private String userTitle;
    private String userPhone;
    private boolean licenseActivated;
    private static int state;
    private static int altState;
    public static final String TEXT_ENTRY_45;
    public static final String TEXT_ENTRY_24;
    public static final String TEXT_ENTRY_23;
    public static final String TEXT_ENTRY_25;
    private static String advancedLicenseSuffix;
    private static String buildDateText;
    private static Icon licenseIcon;
    private static final String[] STRINGS;

    // Decodes the string table used throughout the class
    static {
        String[] strings = new String[64];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 64;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001b';
            position = -1;
            key = 47;
            lastPart = true;
        }
        STRINGS = strings;
        TEXT_ENTRY_23 = STRINGS[23];
        TEXT_ENTRY_24 = STRINGS[24];
        TEXT_ENTRY_25 = STRINGS[25];
        TEXT_ENTRY_45 = STRINGS[45];
        advancedLicenseSuffix = STRINGS[40];
        buildDateText = STRINGS[56];
        licenseIcon = IconLoader.loadIcon(STRINGS[50], STRINGS[31], 24);
    }

    // the package values a package licence carries as features; null without a licence or feature

    private String feature(String name) {
        return license == null ? null : LicenseChecker.getFeatureValue(license, name);
    }

    /** The value the licence carries for the named feature; null without a licence or feature. */
    public String getFeature(String name) {
        return feature(name);
    }

    /** The folder the licensed package is installed in. */
    public File getDirectory() {
        String path = feature("directory");
        return path == null ? null : new File(path);
    }

    public boolean isLocked() {
        return Boolean.parseBoolean(feature("locked"));
    }

    public String getChannel() {
        return feature("channel");
    }

    public String getVersion() {
        return feature("version");
    }

    public String getHash() {
        return feature("hash");
    }

    public String getSignature() {
        return feature("signature");
    }

    public void setLicense(License license1) {
        license = license1;
    }

    public License getLicense() {
        return license;
    }

    public void setLicenseFile(File file) {
        licenseFile = file;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    public ProductType getProductType() {
        return productType;
    }

    public LicenseTier getLicenseTier() {
        return licenseTier;
    }

    /** The edition of the licence's tier, as shown to the user; UNDEFINED while no tier is known. */
    public Edition getEdition() {
        return licenseTier == null ? Edition.UNDEFINED : Edition.fromFeature(licenseTier.name(), true);
    }

    public void setLicenseTier(LicenseTier licensetier) {
        licenseTier = licensetier;
        DomainTieManager.applyLicense(licenseTier);
    }

    public boolean isDirectoryReady() {
        return directoryReady;
    }

    public File getCacheFile() {
        return cacheFile;   }

    public File getActivationFile() {
        return activationFile;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getLicenseSourcePath() {
        return licenseSourcePath;
    }

    public LicenseTier getStoredTier() {
        return detectedTier;
    }

    public LicenseTier getCurrentTier() {
        return currentTier;
    }

    public void setCurrentTier(LicenseTier licensetier) {
        currentTier = licensetier;
    }

    public boolean isGenerationDateKnown() {
        return generationDateKnown;
    }

    public String getCachedLicenseString() {
        return cachedLicenseString;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getAltState() {
        return altState;
    }

    public LicenseManager2(ProductType producttype, License license1, File file) {
        parentComponent = null;
        autoActivate = true;
        licenseFile = null;
        licenseTier = LicenseTier.UNDEFINED;
        directoryReady = false;
        cacheFile = null;
        activationFile = null;
        licenseFilePath = null;
        customerName = "";
        licenseSourcePath = "";
        storedTier = null;
        detectedTier = null;
        currentTier = null;
        generationDateKnown = false;
        licenseDateInvalid = false;
        warningShown = false;
        userName = null;
        userEmail = null;
        userCompany = null;
        userTitle = null;
        userPhone = null;
        productType = producttype;
        license = license1;
        licenseFile = file;
    }

    public LicenseManager2(ProductType producttype) {
        parentComponent = null;
        autoActivate = true;
        licenseFile = null;
        licenseTier = LicenseTier.UNDEFINED;
        directoryReady = false;
        cacheFile = null;
        activationFile = null;
        licenseFilePath = null;
        customerName = "";
        licenseSourcePath = "";
        storedTier = null;
        detectedTier = null;
        currentTier = null;
        generationDateKnown = false;
        licenseDateInvalid = false;
        warningShown = false;
        userName = null;
        userEmail = null;
        userCompany = null;
        userTitle = null;
        userPhone = null;
        productType = producttype;
    }

    public boolean checkLicense(AppEnvironment appcontext, boolean flag) {
        JFrame jframe = new JFrame();
        boolean flag3 = LicenseManager3.getDomain() != null;
        parentComponent = jframe;
        initializePaths(jframe, appcontext);
        boolean flag1 = true;
        license = loadLicense(jframe);
        boolean flag2 = flag;
        checked: {
            if (license != null) {
                String s1 = license.getLicenseString();
                boolean shorten = true;
                if (s1 == null) {
                    s1 = STRINGS[59];
                    shorten = flag3;
                }
                if (shorten && s1.indexOf("") > -1) {
                    s1 = s1.substring(0, s1.indexOf("") + 1);
                }
                Logger.logger.info((new StringBuilder()).append(STRINGS[54]).append(s1).toString());
                if (!LicenseManager3.isDomainAllowed(appcontext.getHostDomain())) {
                    return false;
                }
                if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                    if (!license.isActivationRequired() && license.getLicenseActivationDaysRemaining(null) != 0) {
                        break checked;
                    }
                    flag2 = true;
                    Logger.logger.info(STRINGS[58]);
                    JOptionPane.showMessageDialog(jframe, Messages.getLocalString(STRINGS[7]), Messages.getLocalString(STRINGS[12]), 2);
                    if (!flag3) {
                        break checked;
                    }
                }
                if (license.getValidationStatus() == null) {
                    Logger.logger.info(STRINGS[55]);
                    JOptionPane.showMessageDialog(jframe, Messages.getLocalString(STRINGS[60]), Messages.getLocalString(STRINGS[36]), 0);
                    flag2 = true;
                    if (!flag3) {
                        break checked;
                    }
                }
                ValidationStatus status = license.getValidationStatus();
                String s = "";
                String title = "";
                boolean expired = status == ValidationStatus.LICENSE_EXPIRED || status == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED;
                if (expired) {
                    SimpleDateFormat simpledateformat = new SimpleDateFormat(STRINGS[42]);
                    String s2 = simpledateformat.format(license.getLicenseText().getLicenseExpireDate());
                    s = (new StringBuilder()).append(Messages.getLocalString(STRINGS[62])).append(" ").append(s2).append(STRINGS[2]).toString();
                    title = Messages.getLocalString(STRINGS[9]);
                    Logger.logger.info((new StringBuilder()).append(STRINGS[17]).append(s2).toString());
                }
                if (!expired || flag3) {
                    s = (new StringBuilder()).append(Messages.getLocalString(STRINGS[51])).append(license.getValidationStatus()).append("").toString();
                    title = Messages.getLocalString(STRINGS[61]);
                    Logger.logger.info(s);
                }
                Logger.logger.info(STRINGS[57]);
                JOptionPane.showMessageDialog(jframe, (new StringBuilder()).append(s).append(Messages.getLocalString(STRINGS[63])).toString(), title, 2);
                flag2 = true;
                if (!flag3) {
                    break checked;
                }
            }
            if (appcontext.isLauncherRequested()) {
                flag2 = true;
            }
        }
        if (flag2) {
            SessionHelper.startActivation(jframe, appcontext);
        }
        boolean flag4 = appcontext.getSettings().isActivated();
        if (getLicenseTier() == null || getLicenseTier() == LicenseTier.UNDEFINED || !flag4) {
            flag1 = false;
            Logger.logger.info(STRINGS[20]);
        }
        return flag1;
    }

    // Resolves the license directory and the cache and activation file locations
    public boolean initializePaths(Component parent, AppEnvironment appcontext) {
        boolean flag2 = LicenseManager3.getDomain() != null;
        parentComponent = parent;
        detectedTier = LicenseTier.UNDEFINED;
        Path configDir = FileUtil.appConfDir;
        String suffix = "";
        String licFileName;
        Path licDir;
        switch (getProductType()) {
            case MYSURVEYADMIN:
                licFileName = ProductType.MYSURVEYADMIN.getName();
                licDir = appcontext.getWorkPath();
                if (!flag2) {
                    break;
                }
                // fall through
            default:
                licFileName = appcontext.getBaseDir();
                licDir = appcontext.getWorkPath();
                if (detectAdvancedLicense(appcontext)) {
                    suffix = STRINGS[34];
                }
                break;
        }

        File dir = licDir.toFile();
        directoryReady = true;
        if (!dir.exists() && !dir.mkdirs()) {
            JOptionPane.showMessageDialog(parent,
                    (new StringBuilder()).append(Messages.getLocalString(STRINGS[3])).append(licDir).toString(),
                    Messages.getLocalString(STRINGS[4]),
                    0);
            directoryReady = false;
        }

        cacheFile = licDir.resolve((new StringBuilder()).append(licFileName).append(suffix).append(STRINGS[14]).toString()).toFile();
        activationFile = licDir.resolve((new StringBuilder()).append(licFileName).append(suffix).append(STRINGS[15]).toString()).toFile();
        return isDirectoryReady();
    }

    public boolean detectAdvancedLicense(AppEnvironment appcontext) {
        boolean flag = false;
        licenseFilePath = (new StringBuilder()).append(appcontext.getDataDirectory()).append(advancedLicenseSuffix).toString();
        File file = new File(licenseFilePath);
        if (file.exists()) {
            flag = true;
            detectedTier = LicenseTier.EDFAVANCEE;
        }
        return flag;
    }

    // Reads the license from the advanced license file or the activation file, falling back to the cache file
    public License loadLicense(Component parent) {
        boolean flag = LicenseManager3.getDomain() != null;

        readSources: {
            try {
                boolean sourceFound = false;
                String fileContent = "";
                licenseSourcePath = "";
                boolean statusReactivated = false;
                sourceRead: {
                    if (LicenseTier.isKnown(detectedTier)) {
                        statusReactivated = true;
                        sourceFound = true;
                        licenseSourcePath = licenseFilePath;
                        fileContent = FileUtils.readFileToString(new File(licenseFilePath));
                        currentTier = detectedTier;
                        if (!activationFile.exists()) {
                            break sourceRead;
                        }
                        String statusValue = FileUtils.readFileToString(activationFile);
                        storedTier = LicenseTier.EDFSTANDARD;
                        boolean replaceContent = true;
                        if (statusValue.startsWith(STRINGS[52])) {
                            storedTier = LicenseTier.fromString(statusValue);
                            replaceContent = false;
                            if (!LicenseTier.isKnown(storedTier)) {
                                storedTier = LicenseTier.EDFSTANDARD;
                                replaceContent = flag;
                            }
                        }
                        if (replaceContent) {
                            fileContent = statusValue;
                        }

                        currentTier = storedTier;
                        Logger.logger.info((new StringBuilder()).append(STRINGS[48]).append(currentTier.getLabel()).append(STRINGS[26]).append(licenseSourcePath).toString());
                        if (!flag) {
                            break sourceRead;
                        }
                    }
                    storedTier = LicenseTier.UNDEFINED;
                    licenseSourcePath = activationFile.getAbsolutePath();
                    if (!activationFile.exists()) {
                        break sourceRead;
                    }
                    sourceFound = true;
                    String statusValue = FileUtils.readFileToString(activationFile);
                    if (statusValue.startsWith(STRINGS[32])) {
                        storedTier = LicenseTier.fromString(statusValue);
                        int suffixIndex = statusValue.lastIndexOf(STRINGS[32]);
                        if (statusValue.length() > suffixIndex + 4) {
                            fileContent = statusValue.substring(suffixIndex + 4);
                        } else {
                            fileContent = "";
                        }
                        if (flag) {
                            fileContent = statusValue;
                        }
                    } else {
                        fileContent = statusValue;
                    }
                    currentTier = storedTier;
                    Logger.logger.info((new StringBuilder()).append(STRINGS[27]).append(currentTier.getLabel()).append(STRINGS[53]).append(licenseSourcePath).toString());
                }

                if (!sourceFound) {
                    break readSources;
                }
                if (fileContent.startsWith("")) {
                    String stringTokens[] = fileContent.split(" ");
                    if (stringTokens.length > 4 && stringTokens[1].equals(STRINGS[30])) {
                        customerName = (new StringBuilder()).append(stringTokens[2]).append(" ").append(stringTokens[3]).toString();
                    }
                }

                parsed: {
                    if (fileContent.equals("")) {
                        license = null;
                        if (!flag) {
                            break parsed;
                        }
                    }
                    tierCheck: {
                        license = (new LicenseChecker(fileContent, productType)).checkLicense(false);
                        if (statusReactivated) {
                            break tierCheck;
                        }
                        LicenseTier licenseTiertemp = detectLicenseType(license);
                        if (licenseTiertemp == currentTier) {
                            break tierCheck;
                        }
                        if (licenseTiertemp != null) {
                            Logger.logger.error((new StringBuilder()).append(STRINGS[6]).append(currentTier.getLabel())
                                    .append(STRINGS[10]).append(licenseTiertemp.getLabel()).append("").toString());
                        }
                        if (licenseTiertemp == null || flag) {
                            Logger.logger.error(STRINGS[44]);
                        }
                        if (license == null || license.getLicenseText() == null) {
                            Logger.logger.error((new StringBuilder()).append(STRINGS[8]).append(fileContent).toString());
                            if (!flag) {
                                break tierCheck;
                            }
                        }
                        Long date = license.getLicenseText().getLicenseGenerationDateTime();
                        if (date != null) {
                            Date licenseDate = new Date(date.longValue());
                            Logger.logger.error((new StringBuilder()).append(STRINGS[16]).append(licenseDate).toString());

                            Date buildDate = new Date();
                            try {
                                buildDate = DateUtils.newTimeFormat().parse(buildDateText);
                            } catch (ParseException exception) {
                                Logger.logger.error((new StringBuilder()).append(STRINGS[35]).append(buildDateText).toString());
                            }
                            generationDateKnown = true;
                            if (licenseDate.compareTo(buildDate) > 0) {
                                licenseDateInvalid = true;
                                if (flag) {
                                    licenseDateInvalid = false;
                                }
                            } else {
                                licenseDateInvalid = false;
                            }
                        }
                        if (licenseDateInvalid) {
                            String title = Messages.getLocalString(STRINGS[33]);
                            String message = MessageFormat.format(Messages.getLocalString(STRINGS[47]), currentTier, licenseTiertemp);
                            JOptionPane.showMessageDialog(parent, message, title, 2, licenseIcon);
                            Logger.logger.error(MessageFormat.format(STRINGS[38], currentTier, licenseTiertemp));
                            currentTier = licenseTiertemp;
                            writeLicenseFile(activationFile, currentTier.getLabel(), license.getLicenseString());
                            if (flag) {
                                String title2 = Messages.getLocalString(STRINGS[28]);
                                JOptionPane.showMessageDialog(parent, Messages.getLocalString(STRINGS[1]), title2, 1, licenseIcon);
                            }
                        } else {
                            String title = Messages.getLocalString(STRINGS[28]);
                            JOptionPane.showMessageDialog(parent, Messages.getLocalString(STRINGS[1]), title, 1, licenseIcon);
                        }
                    }

                    if (cacheFile.exists()) {
                        cachedLicenseString = stripLicenseHeader(FileUtils.readFileToString(cacheFile));
                    }
                }

                if (license == null) {
                    setLicense(null);
                    if (detectedTier != LicenseTier.UNDEFINED) {
                        detectedTier = LicenseTier.UNDEFINED;
                        currentTier = LicenseTier.UNDEFINED;
                    }
                    setLicenseTier(currentTier);
                    if (!flag) {
                        return license;
                    }
                }
                setLicenseTier(currentTier);
                LicenseChecker.applyAllFeatures(license, autoActivate);
                setLicense(license);
                return license;
            } catch (IOException exception) {
                Logger.logger.warn(exception);
            }
        }

        try {
            if (cacheFile.exists()) {
                String licenseString = FileUtils.readFileToString(cacheFile);
                storedTier = LicenseTier.fromString(licenseString);
                currentTier = storedTier;
                cachedLicenseString = stripLicenseHeader(licenseString);
                Logger.logger.info((new StringBuilder()).append(STRINGS[13]).append(currentTier.getLabel()).append(STRINGS[53]).append(cacheFile).toString());
                license = (new LicenseChecker(cachedLicenseString, 3,
                        LicenseChecker.debugLevel, getProductType())).checkLicense();
                setLicenseTier(currentTier);
            }
            return license;
        } catch (IOException exception) {
            Logger.logger.error(exception);
            return null;
        }
    }

    public void applyLicense(License license, LicenseTier licenseTier) {
        this.license = license;
        detectedTier = licenseTier;
        currentTier = licenseTier;
        storedTier = licenseTier;
        setLicenseTier(licenseTier);
        licenseActivated = true;
    }

    public boolean writeLicenseFile(File outputFile, String label, String licenseText) {
        if (licenseActivated) {
            return true;
        }
        try (FileWriter fileWriter = new FileWriter(outputFile, false)) {
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.println(wrapWithMarkers(label));
            printWriter.print(licenseText);
            printWriter.close();
            Logger.logger.info((new StringBuilder()).append(STRINGS[49]).append(label).append(STRINGS[19]).append(outputFile.getAbsolutePath()).toString());
            return true;
        } catch (final IOException ex) {
            Logger.logger.error((new StringBuilder()).append(STRINGS[43]).append(label).append(STRINGS[0]).append(outputFile.getAbsolutePath()).toString());
            Logger.logger.error(ex);
            String message = (new StringBuilder()).append(Messages.getLocalString(STRINGS[11])).append("\n").append(outputFile.getAbsolutePath()).toString();
            JOptionPane.showMessageDialog(parentComponent, message, Messages.getLocalString(STRINGS[22]), 0);
            return false;
        }
    }

    public static String wrapWithMarkers(String tier) {
        return (new StringBuilder()).append(STRINGS[18]).append(tier).append(STRINGS[39]).toString();
    }

    public static String extractLicenseBody(String rawContent) {
        int prefixLength = STRINGS[41].length();
        int suffixIndex = rawContent.indexOf(STRINGS[46], prefixLength);
        return rawContent.substring(prefixLength, suffixIndex);
    }

    public String stripLicenseHeader(String rawContent) {
        boolean flag = LicenseManager3.getDomain() != null;
        String cleaned = "";
        if (rawContent == null) {
            return "";
        }
        if (rawContent.startsWith(STRINGS[32])) {
            int suffixIndex = rawContent.lastIndexOf(STRINGS[32]);
            if (rawContent.length() <= suffixIndex + 4) {
                return cleaned;
            }
            cleaned = rawContent.substring(suffixIndex + 4);
            if (!flag) {
                return cleaned;
            }
        }
        cleaned = rawContent;
        return cleaned;
    }

    // Getters/setters
    public boolean isWarningShown() {
        return warningShown;
    }

    public void setWarningShown(boolean flag) {
        warningShown = flag;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String s) {
        userCompany = s;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String s) {
        userTitle = s;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String s) {
        userPhone = s;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String s) {
        userEmail = s;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String s) {
        userName = s;
    }

    public String getUserField(FeatureKey userfield) {
        if (license == null) {
            return "";
        }

        LicenseText licensetext = license.getLicenseText();
        if (licensetext == null) {
            return "";
        }
        switch (userfield) {
            case USER_NAME:
                return licensetext.getUserFullName() == null ? "" : licensetext.getUserFullName();

            case USER_MAIL:
                return licensetext.getUserEMail() == null ? "" : licensetext.getUserEMail();

            case USER_COMPANY:
                return licensetext.getUserCompany() == null ? "" : licensetext.getUserCompany();

            default:
                return "";
        }
    }

    // The licence's tier, read from the edition its features name; null without licence text
    private static LicenseTier detectLicenseType(License license) {
        Edition edition = LicenseChecker.parseLicenseType(license);
        return edition == null ? null : LicenseTier.fromString(edition.name());
    }

    public License loadLicenseFromString(String s) {
        generationDateKnown = false;
        currentTier = LicenseTier.UNDEFINED;
        String s1 = s.trim();
        LicenseChecker licenseparser = new LicenseChecker(s1, 3,
                LicenseChecker.debugLevel, getProductType());
        License license = licenseparser.checkLicense();
        return license;
    }

    public void autoActivateLicense() {
        License license = getLicense();
        if (license == null) {
            return;
        }
        License activatedLicense = LicenseValidator.autoActivate(license);
        if (activatedLicense.isActivationCompleted() || !activatedLicense.isActivationRequired()) {
            setLicense(activatedLicense);
            LicenseTier licensetier = detectLicenseType(activatedLicense);
            if (licensetier != getCurrentTier()) {
                Logger.logger.error((new StringBuilder()).append(STRINGS[29]).append(getCurrentTier().getLabel()).append(STRINGS[21]).append(licensetier.getLabel()).append("").toString());
                Logger.logger.error((new StringBuilder()).append(STRINGS[37]).append(licensetier.getLabel()).toString());
                setCurrentTier(licensetier);
            }
            setLicenseTier(getCurrentTier());
            String content = STRINGS[5];
            if (activatedLicense.isActivationCompleted()) {
                content = this.license.getLicenseString();
            }
            writeLicenseFile(getActivationFile(), getCurrentTier().getLabel(),
                    content);
            LicenseChecker.applyAllFeatures(this.license, autoActivate);
        }
    }
}
