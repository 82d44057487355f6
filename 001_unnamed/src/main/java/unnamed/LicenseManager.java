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

public class LicenseManager {
    public static final String LICENSE_DIR;
    public static final String LICENSE_HEADER;
    public static final String LICENSE_FOOTER;
    public static final String LICENSE_SEPARATOR;
    private static String licenseFileExtension;
    private static String datePattern;
    private static Icon icon;
    private Component parentComponent = null;
    public boolean validateOnline = true;
    private License license;
    private File licenseFile = null;
    private ProductType productType;
    Edition edition = Edition.UNDEFINED;
    private boolean directoryReady = false;
    private File primaryLicenseFile = null;
    private File secondaryLicenseFile = null;
    private String licenseFilePath = null;
    private String userDisplayName = "";
    private String loadedPath = "";
    private Edition loadedEdition = null;
    private Edition pendingEdition = null;
    private Edition currentEdition = null;
    private boolean dateChecked = false;
    private boolean clockTampered = false;
    private String storedLicenseString;
    private boolean offline = false;
    private String activationCode = null;
    private String activationKey = null;
    private String userName = null;
    private String userEmail = null;
    private String userCompany = null;
    private boolean licenseApplied;
    private static volatile int[] productOrdinalMap;
    private static volatile int[] userFieldOrdinalMap;
    private static final String[] strings;

    public void setLicense(License license) {
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    public void setLicenseFile(File licenseFile) {
        this.licenseFile = licenseFile;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Edition getEdition() {
        return edition;
    }

    public void setEdition(Edition edition) {
        this.edition = edition;
        FeatureFlags.setLicenseType(this.edition);
    }

    public boolean isDirectoryReady() {
        return directoryReady;
    }

    public File getPrimaryLicenseFile() {
        return primaryLicenseFile;
    }

    public File getSecondaryLicenseFile() {
        return secondaryLicenseFile;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getLoadedPath() {
        return loadedPath;
    }

    public Edition getPendingEdition() {
        return pendingEdition;
    }

    public Edition getCurrentEdition() {
        return currentEdition;
    }

    public void setCurrentEdition(Edition edition) {
        currentEdition = edition;
    }

    public boolean isDateChecked() {
        return dateChecked;
    }

    public String getStoredLicenseString() {
        return storedLicenseString;
    }

    public LicenseManager(ProductType productType, License initLicense, File initLicenseFile) {
        this.productType = productType;
        license = initLicense;
        licenseFile = initLicenseFile;
    }

    public LicenseManager(ProductType productType) {
        this.productType = productType;
    }

    public boolean activate(AppConfig ct, boolean forceActivationWizard) {
        JFrame frame = new JFrame();
        parentComponent = frame;
        boolean showActivationWizard;

        prepareLicenseFiles(frame, ct);

        showActivationWizard = forceActivationWizard;
        license = loadLicense(frame);
        if (license != null) {
            String licenseString = license.getLicenseString();
            if (licenseString == null) {
                licenseString = strings[12];
            } else if (licenseString.indexOf("") > -1) {
                licenseString = licenseString.substring(0, licenseString.indexOf("") + 1);
            }

            Logs.logger.info(strings[34] + licenseString);

            if (!LicenseManager3.isDomainAllowed(ct.getDomain())) {
                return false;
            }

            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                if (license.isActivationRequired() || license.getLicenseActivationDaysRemaining(null) == 0) {
                    showActivationWizard = true;
                    Logs.logger.info(strings[22]);
                    JOptionPane.showMessageDialog(frame, SwingLocalizedString.getMessage(strings[23]), SwingLocalizedString.getMessage(strings[44]), JOptionPane.WARNING_MESSAGE);
                }
            } else if (license.getValidationStatus() == null) {
                Logs.logger.info(strings[53]);
                JOptionPane.showMessageDialog(frame, SwingLocalizedString.getMessage(strings[2]), SwingLocalizedString.getMessage(strings[11]), JOptionPane.ERROR_MESSAGE);
                showActivationWizard = true;
            } else {
                String dialogText;
                String dialogTitle;
                ValidationStatus validationStatus = license.getValidationStatus();
                if (validationStatus == ValidationStatus.LICENSE_EXPIRED || validationStatus == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED) {
                    SimpleDateFormat format = new SimpleDateFormat(strings[13]);
                    final String expiryDate = format.format(license.getLicenseText().getLicenseExpireDate());
                    dialogText = SwingLocalizedString.getMessage(strings[61]) + " " + expiryDate + strings[30];
                    dialogTitle = SwingLocalizedString.getMessage(strings[31]);
                    Logs.logger.info(strings[46] + expiryDate);
                } else {
                    dialogText = SwingLocalizedString.getMessage(strings[18]) + license.getValidationStatus() + "";
                    dialogTitle = SwingLocalizedString.getMessage(strings[3]);
                    Logs.logger.info(dialogText);
                }
                Logs.logger.info(strings[8]);
                JOptionPane.showMessageDialog(frame, dialogText + SwingLocalizedString.getMessage(strings[39]), dialogTitle, JOptionPane.WARNING_MESSAGE);
                showActivationWizard = true;
            }
        } else if (ct.isActivationForced()) {
            showActivationWizard = true;
        }

        if (showActivationWizard) {
            ActivationWizard.show(frame, ct);
        }

        boolean isActivated = ct.getLicenseState().isActivated();
        if (getEdition() == null || getEdition() == Edition.UNDEFINED || !isActivated) {
            Logs.logger.info(strings[4]);
            return false;
        }
        return true;
    }

    public boolean prepareLicenseFiles(Component parentComponent, AppConfig ct) {
        this.parentComponent = parentComponent;
        pendingEdition = Edition.UNDEFINED;
        Path licenseDir = FileUtils2.defaultDirectory;
        String suffix = "";
        String baseName;
        ProductType productType = getProductType();

        switch (getProductTypeOrdinalMap()[productType.ordinal()]) {
            case 2:
                baseName = ProductType.MYSURVEYADMIN.getName();
                licenseDir = ct.getLicenseDirectory();
                break;
            default:
                baseName = ct.getApplicationName();
                licenseDir = ct.getLicenseDirectory();
                if (checkAdvancedEdition(ct)) {
                    suffix = strings[24];
                }
                break;
        }

        File dir = licenseDir.toFile();
        directoryReady = true;
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                JOptionPane.showMessageDialog(this.parentComponent, SwingLocalizedString.getMessage(strings[35]) + licenseDir, SwingLocalizedString.getMessage(strings[37]), JOptionPane.ERROR_MESSAGE);
                directoryReady = false;
            }
        }

        primaryLicenseFile = licenseDir.resolve(baseName + suffix + strings[33]).toFile();
        secondaryLicenseFile = licenseDir.resolve(baseName + suffix + strings[7]).toFile();

        return isDirectoryReady();
    }

    public boolean checkAdvancedEdition(AppConfig ct) {
        licenseFilePath = ct.getInstallPath() + licenseFileExtension;
        File f = new File(licenseFilePath);
        if (f.exists()) {
            pendingEdition = Edition.EDFAVANCEE;
            return true;
        }
        return false;
    }

    public License loadLicense(final Component parentComponent) {
        try {
            String licenseString = "";
            boolean edFound = false;
            boolean advancedEdition = false;
            loadedPath = "";
            if (Edition.isDefined(pendingEdition)) {
                advancedEdition = true;
                edFound = true;
                loadedPath = licenseFilePath;
                licenseString = FileUtils.readFileToString(new File(licenseFilePath));
                currentEdition = pendingEdition;
                if (secondaryLicenseFile.exists()) {
                    final String content = FileUtils.readFileToString(secondaryLicenseFile);
                    loadedEdition = Edition.EDFSTANDARD;
                    if (content.startsWith(strings[56])) {
                        loadedEdition = Edition.fromHeader(content);
                        if (!Edition.isDefined(loadedEdition)) {
                            loadedEdition = Edition.EDFSTANDARD;
                        }
                    } else {
                        licenseString = content;
                    }
                    currentEdition = loadedEdition;
                    Logs.logger.info(strings[51] + currentEdition.getName() + strings[52] + loadedPath);
                }
            } else {
                loadedEdition = Edition.UNDEFINED;
                loadedPath = secondaryLicenseFile.getAbsolutePath();
                if (secondaryLicenseFile.exists()) {
                    edFound = true;
                    final String content = FileUtils.readFileToString(secondaryLicenseFile);
                    if (content.startsWith(strings[56])) {
                        loadedEdition = Edition.fromHeader(content);
                        int pos = content.lastIndexOf(strings[56]);
                        if (content.length() > pos + 4) {
                            licenseString = content.substring(pos + 4);
                        } else {
                            licenseString = "";
                        }
                    } else {
                        licenseString = content;
                    }
                    currentEdition = loadedEdition;
                    Logs.logger.info(strings[26] + currentEdition.getName() + strings[55] + loadedPath);
                }
            }
            if (edFound) {
                if (licenseString.startsWith("")) {
                    final String[] parts = licenseString.split(" ");
                    if (parts.length > 4 && parts[1].equals(strings[0])) {
                        userDisplayName = parts[2] + " " + parts[3];
                    }
                }
                if (licenseString.equals("")) {
                    license = null;
                } else {
                    license = new LicenseChecker(licenseString, productType).checkLicense(false);
                    if (!advancedEdition) {
                        final Edition licenseEdition = LicenseChecker.parseLicenseType(license);
                        // only a license whose edition differs from the stored one needs further checks
                        if (licenseEdition != currentEdition) {
                            if (licenseEdition != null) {
                                Logs.logger.error(strings[17] + currentEdition.getName() + strings[27] + licenseEdition.getName() + "");
                            } else {
                                Logs.logger.error(strings[6]);
                            }
                            if (license == null || license.getLicenseText() == null) {
                                Logs.logger.error(strings[60] + licenseString);
                            } else {
                                final Long generationTime = license.getLicenseText().getLicenseGenerationDateTime();
                                if (generationTime != null) {
                                    final Date generationDate = new Date(generationTime);
                                    Logs.logger.error(strings[1] + generationDate);
                                    Date checkDate = new Date();
                                    try {
                                        checkDate = DateUtils.newTimeFormat().parse(datePattern);
                                    } catch (ParseException ex) {
                                        Logs.logger.error(strings[63] + datePattern);
                                    }
                                    dateChecked = true;
                                    if (generationDate.compareTo(checkDate) > 0) {
                                        clockTampered = true;
                                    } else {
                                        clockTampered = false;
                                    }
                                }
                                if (clockTampered) {
                                    final String dialogTitle = SwingLocalizedString.getMessage(strings[25]);
                                    JOptionPane.showMessageDialog(parentComponent, MessageFormat.format(SwingLocalizedString.getMessage(strings[54]), currentEdition, licenseEdition), dialogTitle, JOptionPane.WARNING_MESSAGE, icon);
                                    Logs.logger.error(MessageFormat.format(strings[40], currentEdition, licenseEdition));
                                    currentEdition = licenseEdition;
                                    writeLicenseFile(secondaryLicenseFile, currentEdition.getName(), license.getLicenseString());
                                } else {
                                    final String dialogTitle = SwingLocalizedString.getMessage(strings[14]);
                                    JOptionPane.showMessageDialog(parentComponent, SwingLocalizedString.getMessage(strings[32]), dialogTitle, JOptionPane.INFORMATION_MESSAGE, icon);
                                }
                            }
                        }
                    }
                    if (primaryLicenseFile.exists()) {
                        storedLicenseString = parseLicenseContent(FileUtils.readFileToString(primaryLicenseFile));
                    }
                }
                if (license == null) {
                    setLicense((License) null);
                    if (pendingEdition != Edition.UNDEFINED) {
                        pendingEdition = Edition.UNDEFINED;
                        currentEdition = Edition.UNDEFINED;
                    }
                    setEdition(currentEdition);
                } else {
                    setEdition(currentEdition);
                    LicenseChecker.applyAllFeatures(license, validateOnline);
                    setLicense(license);
                }
                return license;
            }
        } catch (IOException e) {
            Logs.logger.warn(e);
        }
        try {
            if (primaryLicenseFile.exists()) {
                String licenseName = FileUtils.readFileToString(primaryLicenseFile);
                loadedEdition = Edition.fromHeader(licenseName);
                currentEdition = loadedEdition;
                storedLicenseString = parseLicenseContent(licenseName);
                Logs.logger.info(strings[9] + currentEdition.getName() + strings[55] + primaryLicenseFile);
                license = new LicenseChecker(storedLicenseString, 3, LicenseChecker.debugLevel, getProductType()).checkLicense();
                setEdition(currentEdition);
            }
            return license;
        } catch (IOException e) {
            Logs.logger.error(e);
            return null;
        }
    }

    public void applyLicense(License newLicense, Edition edition) {
        license = newLicense;
        pendingEdition = edition;
        currentEdition = edition;
        this.loadedEdition = currentEdition;
        setEdition(currentEdition);
        licenseApplied = true;
    }

    public boolean writeLicenseFile(File file, String edition, String licenseString) {
        boolean result = true;
        // a license applied directly is not written to disk
        if (licenseApplied) {
            return true;
        }
        try (FileWriter out = new FileWriter(file, false)) {
            PrintWriter pout = new PrintWriter(out);
            pout.println(wrapLicense(edition));
            pout.print(licenseString);
            pout.close();
            Logs.logger.info(strings[58] + edition + strings[50] + file.getAbsolutePath());
        } catch (IOException e) {
            result = false;
            Logs.logger.error(strings[57] + edition + strings[47] + file.getAbsolutePath());
            Logs.logger.error(e);
            String dialogText = SwingLocalizedString.getMessage(strings[45]) + "\n" + file.getAbsolutePath();
            String dialogTitle = SwingLocalizedString.getMessage(strings[10]);
            JOptionPane.showMessageDialog(parentComponent, dialogText, dialogTitle, JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    public static String wrapLicense(String edition) {
        return strings[38] + edition + strings[21];
    }

    public static String extractLicenseBody(String content) {
        int pos1 = strings[28].length();
        int pos2 = content.indexOf(strings[36], pos1);
        return content.substring(pos1, pos2);
    }

    public String parseLicenseContent(String content) {
        String licenseString = "";
        if (content == null) {
            return "";
        } else if (content.startsWith(strings[19])) {
            int pos = content.lastIndexOf(strings[56]);
            if (content.length() > pos + 4) {
                licenseString = content.substring(pos + 4);
            }
        } else {
            licenseString = content;
        }
        return licenseString;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getUserInfo(LicenseField field) {
        if (license == null) {
            return "";
        }
        final LicenseText licenseText = license.getLicenseText();
        if (licenseText == null) {
            return "";
        }
        switch (getUserFieldOrdinalMap()[field.ordinal()]) {
            case 1:
                return licenseText.getUserFullName() != null ? licenseText.getUserFullName() : "";
            case 2:
                return licenseText.getUserEMail() != null ? licenseText.getUserEMail() : "";
            case 3:
                return licenseText.getUserCompany() != null ? licenseText.getUserCompany() : "";
            default:
                return "";
        }
    }

    public License loadLicenseFromString(String licenseString) {
        dateChecked = false;
        currentEdition = Edition.UNDEFINED;
        licenseString = licenseString.trim();
        return new LicenseChecker(licenseString, 3, LicenseChecker.debugLevel, getProductType()).checkLicense();
    }

    public void activateAutomatically() {
        final License currentLicense = getLicense();
        if (currentLicense != null) {
            final License activatedLicense = LicenseValidator.autoActivate(currentLicense);
            if (activatedLicense.isActivationCompleted() || !activatedLicense.isActivationRequired()) {
                setLicense(activatedLicense);
                final Edition currentEdition = LicenseChecker.parseLicenseType(activatedLicense);
                if (currentEdition != getCurrentEdition()) {
                    Logs.logger.error(strings[5] + getCurrentEdition().getName() + strings[41] + currentEdition.getName() + "");
                    Logs.logger.error(strings[29] + currentEdition.getName());
                    setCurrentEdition(currentEdition);
                }
                setEdition(getCurrentEdition());
                String licenseString = strings[16];
                if (activatedLicense.isActivationCompleted()) {
                    licenseString = license.getLicenseString();
                }
                writeLicenseFile(getSecondaryLicenseFile(), getCurrentEdition().getName(), licenseString);
                LicenseChecker.applyAllFeatures(license, validateOnline);
            }
        }
    }

    static int[] getProductTypeOrdinalMap() {
        int[] map = productOrdinalMap;
        if (map != null) {
            return map;
        }
        map = new int[ProductType.values().length];

        try {
            map[ProductType.MYSURVEYADMIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[ProductType.MYSURVEYAPPLICATION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[ProductType.MYSURVEYPROJECT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        productOrdinalMap = map;
        return map;
    }

    static int[] getUserFieldOrdinalMap() {
        int[] map = userFieldOrdinalMap;
        if (map != null) {
            return map;
        }
        map = new int[LicenseField.values().length];

        try {
            map[LicenseField.USER_COMPANY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LicenseField.USER_MAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LicenseField.USER_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        userFieldOrdinalMap = map;
        return map;
    }

    // decodes the string table from two length-prefixed blocks
    static {
        String[] decoded = new String[64];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 45;
        boolean lastBlock = false;

        while (true) {
            ++position;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 46;
            lastBlock = true;
        }

        strings = decoded;
        LICENSE_HEADER = strings[20];
        LICENSE_DIR = strings[62];
        LICENSE_SEPARATOR = strings[43];
        LICENSE_FOOTER = strings[49];
        licenseFileExtension = strings[42];
        datePattern = strings[15];
        icon = IconLoader.loadIcon(strings[48], strings[59], 24);
    }
}
