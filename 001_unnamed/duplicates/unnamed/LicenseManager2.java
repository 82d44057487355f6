/*
 * Wraps two license back ends behind one facade: a LICENSE4J path that delegates to a
 * LicenseManager store, and a CRYPTLEX path that delegates to a CryptlexMode handler. The
 * licenseType field chooses which back end each query consults. Constructors either read the
 * stored license type from a file in the application's data directory or force the CRYPTLEX path
 * with a supplied key, and activation, deactivation and edition methods can later switch the type.
 * Most getters switch on licenseType and fall back to an empty string, false, null or UNDEFINED
 * when the type is UNDEFINED or the handler is missing. Log messages, file suffixes, URLs and the
 * date pattern come from a static string table, and a static state value steers early returns in
 * several methods.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseKey;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import annotations.NonNull;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class LicenseManager2 {

  /**
   * Supplies the base name, data directory and domain used for license file paths and the domain
   * check.
   */
  private AppConfig appContext;
  /**
   * LICENSE4J back end, created by the constructor that every other constructor chains into.
   */
  private LicenseManager licenseStore;
  /**
   * CRYPTLEX back end, set to CryptlexMode.HOSTED or CryptlexMode.ON_PREMISE; it stays null until
   * a constructor, checkLicense or activateLicense assigns it, and is reset when an on-premise
   * handler is replaced.
   */
  private CryptlexMode cryptlexHandler;
  /**
   * Starts UNDEFINED, so queries return their empty defaults until loading, activation or a
   * constructor sets a real type.
   */
  private LicenseType licenseType = LicenseType.UNDEFINED;
  /**
   * Filled by the static initializer; entries are looked up by index for log text, file suffixes,
   * URLs and the expiry-date pattern.
   */
  private static final String[] strings;
  /**
   * Shared by all instances and set to 51 by the static initializer; methods test it against zero
   * to decide whether to return after handling one back end.
   */
  private static int state;

  /** Create the manager and load the stored license for the specified appContext **/
  public LicenseManager2(AppConfig appContext, ProductType productType) {
    this(appContext, productType, true);
  }

  /** Use a pre-supplied hosted license key **/
  public LicenseManager2(AppConfig appContext, ProductType productType, String licenseKey) {
    this(appContext, productType, licenseKey, false);
  }

  /** Use a pre-supplied hosted license key, passing the flag on to stopLicense **/
  public LicenseManager2(AppConfig appContext, ProductType productType, String licenseKey, boolean stopLicense) {
    // Skips reading the stored license, because the type is forced to CRYPTLEX right after.
    this(appContext, productType, false);
    licenseType = LicenseType.CRYPTLEX;
    cryptlexHandler = CryptlexMode.HOSTED;
    // The hosted handler receives true as its second argument; the on-premise constructor passes
    // false.
    cryptlexHandler.initialize(licenseKey, true);
    // licenseType is already CRYPTLEX here, so stopLicense hands the flag to the handler.
    stopLicense(stopLicense);
  }

  /** Use a pre-supplied on-premises license key **/
  public LicenseManager2(AppConfig appContext, String licenseKey) {
    // The product type is fixed and no stored license is read before the on-premise handler takes
    // over.
    this(appContext, ProductType.MYSURVEYAPPLICATION, false);
    licenseType = LicenseType.CRYPTLEX;
    cryptlexHandler = CryptlexMode.ON_PREMISE;
    cryptlexHandler.initialize(licenseKey, false);
    stopLicense(false);
  }

  /** Create the manager, optionally loading the stored license for the specified appContext **/
  public LicenseManager2(AppConfig appContext, ProductType productType, boolean loadLicense) {
    this.appContext = appContext;
    // The store must exist before loadLicense, which calls checkAdvancedEdition on it.
    licenseStore = new LicenseManager(productType);
    if (loadLicense) loadLicense(productType);
  }

  /**
   * Check if this license is activated
   */
  public boolean checkLicense(boolean includeTrial) {
    Log.logger.info(strings[0], licenseType);
    // Creates a hosted handler with an empty key if none is set, optionally shows the wizard, and
    // refreshes before reporting activation.
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler == null) {
        cryptlexHandler = CryptlexMode.HOSTED;
        cryptlexHandler.initialize("", false);
      }
      // includeTrial only decides whether the wizard appears here, with no parent component.
      if (includeTrial) ActivationWizard.show(null, appContext);
      // isActivated is asked again on the return line, so the result reflects any change made by
      // the refresh.
      if (cryptlexHandler.isActivated()) refreshLicense();
      return cryptlexHandler.isActivated();
    }
    // Any other type, UNDEFINED included, is committed to LICENSE4J before the store activates.
    licenseType = LicenseType.LICENSE4J;
    return licenseStore.activate(appContext, includeTrial);
  }

  private void loadLicense(ProductType productType) {
    // Shadows the static field with its current value.
    int state = LicenseManager2.getState();
    boolean found;
    licenseType = LicenseType.UNDEFINED;
    String baseName = appContext.getBaseName();
    Log.logger.debug(strings[18] + baseName);
    // The type is read from a data-directory file named from the base name and a table suffix; a
    // missing or unreadable file yields UNDEFINED.
    licenseType = readLicenseType(appContext.getDataDirectory().resolve(baseName + strings[19]).toFile());
    if (licenseType == LicenseType.UNDEFINED) {
      found = licenseStore.checkAdvancedEdition(appContext);
      if (found) {
        licenseType = LicenseType.LICENSE4J;
      }
      // The hosted check runs only for MYSURVEYAPPLICATION, when the store found nothing or state
      // is 0. With the initializer's state of 51, a found advanced edition skips it; with state 0,
      // both can succeed and CRYPTLEX wins.
      if ((!found || state == 0) && productType == ProductType.MYSURVEYAPPLICATION) {
        found = verifyHosted();
        if (found) licenseType = LicenseType.CRYPTLEX;
      }
    }
    // Other product types never keep CRYPTLEX: any detected type becomes LICENSE4J.
    if (productType != ProductType.MYSURVEYAPPLICATION && licenseType != LicenseType.UNDEFINED) {
      licenseType = LicenseType.LICENSE4J;
    }
  }

  private boolean verifyHosted() {
    // Initializes HOSTED with a null key and only reports whether it already holds a stored
    // license; cryptlexHandler is left unchanged.
    CryptlexMode handler1 = CryptlexMode.HOSTED;
    handler1.initialize(null, false);
    boolean isActive = handler1.hasStoredLicense();
    return isActive;
  }

  private LicenseType readLicenseType(File licenceFile) {
    try {
      if (licenceFile.exists()) {
        // Commons IO reads the file with the platform default charset when none is given.
        String fileStr = FileUtils.readFileToString(licenceFile);
        fileStr = extractLicenseData(fileStr);
        return LicenseType.detect(fileStr);
      }
    } catch (IOException e) {
      // Read errors are logged and the method falls back to UNDEFINED.
      Log.logger.error(Log.format(e));
    }
    return LicenseType.UNDEFINED;
  }

  private String extractLicenseData(String fileStr) {
    int state = LicenseManager2.getState();
    String rtn = "";
    if (fileStr == null) return rtn;
    // For prefixed content the payload starts four characters past the last marker; a marker at
    // index 10 gives the substring from index 14, and nothing after it gives "".
    if (fileStr.startsWith(strings[4])) {
      int inx = fileStr.lastIndexOf(strings[13]);
      if (fileStr.length() <= (inx + 4)) return rtn;
      rtn = fileStr.substring(inx + 4);
      // With state nonzero the payload is returned; with state 0 the whole text is returned
      // instead.
      if (state != 0) return rtn;
    }
    rtn = fileStr;
    return rtn;
  }

  public boolean hasLicense() {
    switch (licenseType) {
      case LICENSE4J:
        boolean has = licenseStore.getLicense() != null;
        return has;
      case CRYPTLEX:
        // A null handler falls through to default, returning false; a handler counts if it is
        // either valid or activated.
        if (cryptlexHandler != null)
          return cryptlexHandler.isValid() || cryptlexHandler.isActivated();
      default:
        return false;
    }
  }

  public boolean isLicenseValid() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic == null) return false;
        boolean valid = lic.getValidationStatus() == ValidationStatus.LICENSE_VALID;
        return valid;
      case CRYPTLEX:
        if (cryptlexHandler != null) return cryptlexHandler.isValid();
      default:
        return false;
    }
  }

  public boolean isActivated() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic == null) return false;
        ActivationStatus stat = lic.getActivationStatus();
        // For LICENSE4J, ACTIVATION_NOT_REQUIRED counts as activated.
        boolean active = stat == ActivationStatus.ACTIVATION_COMPLETED
                || stat == ActivationStatus.ACTIVATION_NOT_REQUIRED;
        return active;
      case CRYPTLEX:
        if (cryptlexHandler != null) return cryptlexHandler.isActivated();
      default:
        return false;
    }
  }

  public ProductType getProductType() {
    return licenseStore.getProductType();
  }

  public LicenseManager getLicenseStore() {
    return licenseStore;
  }

  public Edition getLicenseEdition() {
    switch (licenseType) {
      case LICENSE4J:
        return licenseStore.getCurrentEdition();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getEdition();
      default:
        return Edition.UNDEFINED;
    }
  }

  @NonNull
  public String getLicenseName() {
    // Types other than LICENSE4J, UNDEFINED included, use the handler whenever one is set.
    if (licenseType == LicenseType.LICENSE4J) {
      String lic = getLicenseEdition().getName();
      return lic;
    }
    if (cryptlexHandler != null)
      return cryptlexHandler.getLicenseName();

    return "";
  }

  public String getLicenseInfo() {
    if (licenseType == LicenseType.LICENSE4J) {
      return licenseStore.getUserDisplayName();
    }
    if (cryptlexHandler != null)
      return cryptlexHandler.getUserDisplayName();
    return "";
  }

  public String getLicenseText2() {
    if (licenseType == LicenseType.LICENSE4J) {
      // Returns the store's loaded path rather than license text.
      return licenseStore.getLoadedPath();
    }
    return "";
  }

  public boolean isStoreReady() {
    // Ready means the store has finished its date check.
    if (licenseStore != null) return licenseStore.isDateChecked();
    return false;
  }

  public String getValidationStatusText() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic == null) return "";
        ValidationStatus status = lic.getValidationStatus();
        if (status == null) return "";
        return status.toString();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getValidationStatusText();
      default:
        return "";
    }
  }

  public String getActivationStatusText() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic == null) return "";
        ActivationStatus status = lic.getActivationStatus();
        if (status == null) return "";
        return status.toString();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getActivationStatusText();
      default:
        return "";
    }
  }

  public Date getExpiryDate() {
    switch (licenseType) {
      case LICENSE4J:
        // The LICENSE4J expiry comes from the license text, which is null when no license is
        // loaded.
        LicenseText textObj = getLicenseTextObject();
        if (textObj == null) return null;
        Date d = textObj.getLicenseExpireDate();
        return d;
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getExpiryDate();
      default:
        return null;
    }
  }

  private LicenseText getLicenseTextObject() {
    if (licenseStore.getLicense() == null) return null;
    return licenseStore.getLicense().getLicenseText();
  }

  public String getExpiryDateText() {
    Date date = getExpiryDate();
    if (date == null) return "";
    // The pattern comes from the table; an unknown expiry date gives "".
    SimpleDateFormat df = new SimpleDateFormat(strings[12]);
    return df.format(date);
  }

  public boolean isExpired() {
    Date exp = getExpiryDate();
    // A missing expiry date counts as not expired.
    if (exp == null) return false;
    // A date equal to the current instant is not yet expired.
    boolean expired = exp.before(new Date());
    return expired;
  }

  public boolean isFullyValid() {
    // All four checks run and log their own warning before being combined.
    boolean valid = isLicenseValid();
    if (!valid) Log.logger.warn(strings[23]);
    // isActivationNotRequired is false for CRYPTLEX, so there activation must come from the
    // handler.
    boolean validActivation = isActivated() || isActivationNotRequired();
    if (!validActivation) Log.logger.warn(strings[6]);
    boolean notExpired = !isExpired();
    if (!notExpired) {
      Log.logger.warn(strings[7]);
    }
    // Uses the static domain check against the context's domain.
    boolean tieToLegitimateUrl = isDomainAllowed(appContext.getDomain());
    if (!tieToLegitimateUrl) Log.logger.warn(strings[10]);
    // The non-short-circuit & is a plain conjunction, since every check has already run.
    if (valid & validActivation & notExpired & tieToLegitimateUrl)
      return true;
    else
      return false;
  }

  public String getLicenseId() {
    switch (licenseType) {
      case LICENSE4J:
        LicenseText textObj = getLicenseTextObject();
        if (textObj == null) return "";
        // The numeric license ID is rendered in decimal.
        return Long.toString(textObj.getLicenseID());
      case CRYPTLEX:
        if (cryptlexHandler != null) return cryptlexHandler.getLicenseId();
      default:
        return "";
    }
  }

  public String getLicenseTag() {
    switch (licenseType) {
      case LICENSE4J:
        return licenseStore.getStoredLicenseString();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getLicenseKey();
      default:
        return "";
    }
  }

  public String getLicenseValue(LicenseField key) {
    switch (licenseType) {
      case LICENSE4J:
        return licenseStore.getUserInfo(key);
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getLicenseValue(key);
      default:
        return "";
    }
  }

  private void refreshLicense() {
    // For LICENSE4J, applies the license's features and returns when state is nonzero; with state
    // 0 it reaches the CRYPTLEX test, which cannot match.
    int state = LicenseManager2.getState();
    if (licenseType == LicenseType.LICENSE4J) {
      License lic = licenseStore.getLicense();
      if (lic == null) return;
      LicenseChecker.applyAllFeatures(lic, licenseStore.saveOnChange);
      if (state != 0) return;
    }
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler == null) return;
      cryptlexHandler.refreshLicense();
    }
  }

  public boolean isActivationNotRequired() {
    // Only LICENSE4J licenses can report that activation is not required.
    if (licenseType != LicenseType.LICENSE4J) return false;
    License lic = licenseStore.getLicense();
    if (lic == null) return false;
    if (lic.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_REQUIRED) {
      return true;
    }
    return false;
  }

  public boolean isEditionValid() {
    if (licenseType != LicenseType.LICENSE4J) return false;
    // Needs both a loaded license and a valid pending edition.
    if (licenseStore.getLicense() != null &&
            Edition.isValid(licenseStore.getPendingEdition())) return true;
    return false;
  }

  public File getLicenseFile(boolean primary) {
    if (licenseType == LicenseType.LICENSE4J) {
      // LICENSE4J uses the store's secondary file; other types get a data-directory path built
      // from the base name and a table suffix.
      return licenseStore.getSecondaryLicenseFile();
    }
    String baseName = appContext.getBaseName();
    Path directory = appContext.getDataDirectory();
    String ext = "";
    if (primary) ext = strings[5];
    return directory.resolve(baseName + strings[11]).toFile();
  }

  public File getStoreFile() {
    if (licenseType == LicenseType.LICENSE4J) {
      // Other types resolve to the same data-directory path as getLicenseFile's non-LICENSE4J
      // branch.
      return licenseStore.getPrimaryLicenseFile();
    }
    String baseName = appContext.getBaseName();
    String ext = strings[11];
    return appContext.getDataDirectory().resolve(baseName + ext).toFile();
  }

  public boolean activateLicense(String licenseKey) {
    // The key's own format picks the back end; an unrecognized key returns false and leaves
    // licenseType unchanged.
    LicenseType type1 = LicenseType.detect(licenseKey);
    if (type1 == LicenseType.LICENSE4J) {
      // The type switches to LICENSE4J before validation, so it stays switched even when the key
      // is rejected.
      licenseType = type1;
      if (getStoreFile() == null) {
        licenseStore.prepareLicenseFiles(null, appContext);
      }
      License lic = licenseStore.loadLicenseFromString(licenseKey);
      // Only a valid license is installed, written to the primary store file, and then the
      // secondary file is removed.
      if (lic.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
        licenseStore.setLicense(lic);
        Edition ed = LicenseChecker.parseLicenseType(lic);
        Log.logger.info(ed);
        licenseStore.writeLicenseFile(getStoreFile(), getLicenseName(), licenseKey);
        FileUtils.deleteQuietly(getLicenseFile(false));
        return true;
      }
      return false;
    }
    if (type1 == LicenseType.CRYPTLEX) {
      licenseType = type1;
      // An on-premise handler is deactivated and then replaced by a hosted one with an empty key.
      if (cryptlexHandler == CryptlexMode.ON_PREMISE) {
        cryptlexHandler.deactivate();
        cryptlexHandler = null; // Reset
      }
      if (cryptlexHandler == null) {
        cryptlexHandler = CryptlexMode.HOSTED;
        cryptlexHandler.initialize("", false);
      }
      cryptlexHandler.activate(licenseKey);
      // Success is judged by isValid, and on success the local license files are deleted.
      if (cryptlexHandler.isValid()) {
        FileUtils.deleteQuietly(getLicenseFile(false));
        FileUtils.deleteQuietly(getStoreFile());
        return true;
      }
      return false;
    }
    return false;
  }

  public void stopLicense(boolean stopAppropriately) {
    int state = LicenseManager2.getState();
    // With state nonzero each branch returns after its work; with state 0, or for UNDEFINED,
    // control reaches the error log with the type.
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler == null) return;
      cryptlexHandler.stopLicense(stopAppropriately);
      if (state != 0) return;
    }
    if (licenseType == LicenseType.LICENSE4J) {
      // The LICENSE4J path ignores the flag and triggers automatic activation.
      licenseStore.activateAutomatically();
      if (state != 0) return;
    }
    Log.logger.error(strings[14] + licenseType);
  }

  public void deactivateLicense() {
    // getAltState inverts the usual test: state 51 gives 0, so the CRYPTLEX branch returns, while
    // state 0 gives 58 and falls through.
    int state = LicenseManager2.getAltState();
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler == null) return;
      cryptlexHandler.deactivate();
      if (state == 0) return;
    }
    if (licenseType == LicenseType.LICENSE4J) {
      License lic = licenseStore.getLicense();
      if (lic != null) {
        // The deactivated copy is kept only when deactivation completed or the current license no
        // longer reports activated.
        License newLicense = LicenseValidator.autoDeactivate(lic);
        ActivationStatus status = newLicense.getActivationStatus();
        Log.logger.info(strings[1] + status.toString());
        if (status == ActivationStatus.DEACTIVATION_COMPLETED || !isActivated()) {
          licenseStore.setLicense(newLicense);
          File secFile = licenseStore.getSecondaryLicenseFile();
          // deleteQuietly returns false instead of throwing, so a failed delete is only logged.
          boolean deleted = FileUtils.deleteQuietly(secFile);
          if (!deleted) {
            Log.logger.error(strings[15] + secFile.toString());
          }
          // The store reloads with no parent component.
          licenseStore.loadLicense((Component) null);
        }
      }
    }
  }

  public String getActivationDaysRemaining(Date date) {
    if (licenseStore != null) {
      License lic = licenseStore.getLicense();
      if (lic != null)
        lic.getLicenseActivationDaysRemaining(date);
    }
    return null;
  }

  public String getManualActivationRequest() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic != null) {
          return lic.getManualActivationRequestString();
        }
        return "";
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getManualActivationRequest();
        else
          return "";
      default:
        // UNDEFINED logs an error naming the type and returns "".
        Log.logger.error(strings[17] + licenseType);
        return "";
    }
  }

  public boolean isServerConnectionError() {
    // Reads the store regardless of licenseType.
    License lic = licenseStore.getLicense();
    if (lic == null) return false;
    if (lic.getActivationStatus() == ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR)
      return true;
    return false;
  }

  public boolean isDeactivated() {
    if (licenseType != LicenseType.LICENSE4J) return false;
    License lic = licenseStore.getLicense();
    if (lic == null) return false;
    Log.logger.debug(strings[20] + lic.getActivationStatus().toString());
    // Completed deactivation and ACTIVATION_NOT_FOUND_ON_SERVER both count as deactivated.
    if (lic.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED ||
            lic.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER) {
      return true;
    }
    return false;
  }

  public String getManualRequest(boolean activating) {
    if (activating) return getManualActivationRequest();
    else return getManualDeactivationRequest();
  }

  private String getManualDeactivationRequest() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic != null) {
          return lic.getManualDeactivationRequestString();
        }
        return "";
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getManualDeactivationRequest();
        else
          return "";
      default:
        Log.logger.error(strings[9] + licenseType);
        return "";
    }
  }

  public String getLicenseKeyText() {
    switch (licenseType) {
      case LICENSE4J:
        License lic = licenseStore.getLicense();
        if (lic == null) return "";
        LicenseKey key = lic.getLicenseKey();
        if (key == null) return "";
        // Unlike getLicenseTag, LICENSE4J returns the license key's text instead of the stored
        // license string.
        return key.getTheKey();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getLicenseKey();
      default:
        return "";
    }
  }

  public String getProductTypeName() {
    if (licenseStore.getProductType() == null) return "";
    return licenseStore.getProductType().toString();
  }

  public void loadLicenseFile(File file) {
    int state = LicenseManager2.getState();
    try {
      // CRYPTLEX does nothing without a handler or an existing file; with state 0 it falls through
      // to the type check below, which returns.
      if (licenseType == LicenseType.CRYPTLEX) {
        if (cryptlexHandler == null) {
          return;
        }
        if (file == null || !file.exists()) {
          return;
        }
        cryptlexHandler.loadLicenseFile(file.toPath());
        if (state != 0) return;
      }
      if (licenseType != LicenseType.LICENSE4J) {
        return;
      }
      String licenseTxt = FileUtils.readFileToString(file);
      // The text is checked against the product type, and the resulting license is stored whatever
      // its status.
      LicenseChecker checker = new LicenseChecker(licenseTxt, getProductType());
      License lic = checker.checkLicense();
      ActivationStatus status = lic.getActivationStatus();
      licenseStore.setLicense(lic);
      // Only completed activation sets the edition, writes the secondary file and applies
      // features.
      if (status == ActivationStatus.ACTIVATION_COMPLETED) {
        Edition ed = LicenseChecker.parseLicenseType(lic);
        licenseStore.setCurrentEdition(ed);
        licenseStore.writeLicenseFile(licenseStore.getSecondaryLicenseFile(), getLicenseName(),
                lic.getLicenseString());
        LicenseChecker.applyAllFeatures(lic, licenseStore.saveOnChange);
        return;
      }
    } catch (IOException e4) {
      // An IOException, such as from reading the file, is logged and not rethrown.
      Log.logger.error(Log.format(e4));
    }
  }

  public boolean getFeaturesEnabled() {
    if (licenseType == LicenseType.LICENSE4J) {
      // Other types, UNDEFINED included, report features as enabled.
      return licenseStore.isDirectoryReady();
    }
    return true;
  }

  public void setSaveOnChange(boolean setOnChange) {
    // Writes the store field that refreshLicense and loadLicenseFile pass to applyAllFeatures.
    licenseStore.saveOnChange = setOnChange;
  }

  public Edition getDeclaredEdition() {
    switch (licenseType) {
      case LICENSE4J:
        // Uses the store's declared edition, while getLicenseEdition uses its current edition.
        return licenseStore.getEdition();
      case CRYPTLEX:
        if (cryptlexHandler != null)
          return cryptlexHandler.getEdition();
      default:
        return Edition.UNDEFINED;
    }
  }

  public void applyEdition(Edition editionName) {
    // Invalid editions are ignored and leave the type unchanged.
    if (Edition.isValid(editionName)) {
      licenseType = LicenseType.LICENSE4J;
      licenseStore.setCurrentEdition(editionName);
      // The type is set first, so getLicenseFile(true) resolves to the store's secondary file; the
      // edition name is written with empty license text.
      licenseStore.writeLicenseFile(getLicenseFile(true), editionName.getName(), "");
    }
  }

  public void applyLicense(License lic, Edition ed) {
    licenseType = LicenseType.LICENSE4J;
    licenseStore.applyLicense(lic, ed);
  }

  public boolean isPersistent() {
    switch (licenseType) {
      case LICENSE4J:
        return true;
      case CRYPTLEX:
        // CRYPTLEX counts as persistent only when not activated online.
        return !isOnlineActivated();
      default:
        return false;
    }
  }

  public boolean isPersistentStorage() {
    return isPersistent();
  }

  public boolean isNotHosted() {
    return licenseType != LicenseType.CRYPTLEX;
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }

  public String getStatusMessage() {
    if (licenseType == LicenseType.CRYPTLEX) {
      return getActivationStatusText();
    }
    // Activated shows activation text, valid but not activated shows a prefix plus validation
    // text, and otherwise a localized message is looked up by key.
    if (this.isActivated()) {
      return getActivationStatusText();
    } if (this.isLicenseValid()) {
      return strings[21].concat(getValidationStatusText());
    }
    return SwingLocalizedString.getMessage(strings[16]);
  }

  public boolean isOnlineActivated() {
    if (licenseType == LicenseType.CRYPTLEX && cryptlexHandler != null) return cryptlexHandler.isOnlineActivated();
    return false;
  }

  public void syncOnline() {
    if (isOnlineActivated()) cryptlexHandler.syncOnline();
  }

  public String getHostedValue(String key, Callback callback) {
    if (licenseType == LicenseType.CRYPTLEX) {
      // Only CRYPTLEX answers; every other type gets "".
      return cryptlexHandler.getHostedValue(key, callback);
    }
    return "";
  }

  public URL getLicenseUrl(boolean cryptlex) {
    try {
      switch (licenseType) {
        case CRYPTLEX:
          // A missing handler logs an error and returns null.
          if (cryptlexHandler != null) {
            return cryptlexHandler.getLicenseUrl(cryptlex);
          }
          Log.logger.error(strings[2]);
          return null;
        default:
          // Other types build one of two table URLs chosen by the flag; a malformed URL is logged
          // and yields null.
          if (cryptlex) return new URL(strings[8]);
          return new URL(strings[22]);
      }
    } catch (MalformedURLException e) {
      Log.logger.error(Log.format(e));
    }
    return null;
  }

  public static boolean isDomainAllowed(@NonNull String url) {
    // Enforced only when TieToDomain is enabled: null is then rejected and the URL must equal the
    // activation key ignoring case. When the flag is off, anything, null included, passes.
    if (FeatureFlags2.TieToDomain.isEnabled()) {
      if (url == null) return false;
      if (!url.equalsIgnoreCase(FeatureFlags.getActivationKey())) {
        Log.logger.info(strings[3]);
        return false;
      }
    }
    return true;
  }

  public boolean hasFeature(String featureName, int permission) {
    // Feature queries are served only by a CRYPTLEX handler; otherwise the answer is false, -1 or
    // null.
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler != null) {
        return cryptlexHandler.hasFeature(featureName, permission);
      }
    }
    return false;
  }

  public boolean activateFeature(String featureName, int value) {
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler != null) {
        return cryptlexHandler.activateFeature(featureName, value);
      }
    }
    return false;
  }

  public int getFeatureCount(String featureName) {
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler != null) {
        return cryptlexHandler.getFeatureCount(featureName);
      }
    }
    return -1;
  }

  public Feature2 getFeature(String featureName) {
    if (licenseType == LicenseType.CRYPTLEX) {
      if (cryptlexHandler != null) {
        return cryptlexHandler.getFeature(featureName);
      }
    }
    return null;
  }

  public static void setState(int state) {
    // Replaces the value shared by every instance, changing the zero/nonzero branches in the
    // methods that read it.
    LicenseManager2.state = state;
  }

  public static int getState() {
    return LicenseManager2.state;
  }

  public static int getAltState() {
    // Maps 0 to 58 and any nonzero state to 0.
    if (getState() == 0) {
      return 58;
    }
    return 0;
  }

  // Decodes the string table used by this class
  static {
    // Holds 24 slots, filled in decoding order.
    String[] decoded = new String[24];
    int index = 0;
    // Runs before the table exists, so state starts at 51.
    LicenseManager2.setState(51);
    String data = "";
    int length = data.length();
    // The first segment's length is fixed; each later length is read from the character that
    // follows a segment.
    int block = 27;
    int position = -1;
    int salt = 118;
    boolean secondPart = false;

    while (true) {
      // Advancing by one before each substring skips the length character.
      position++;
      char[] elements = data.substring(position, position + block).toCharArray();
      int k = 0;
      do {
        int mask;
        // Each character is XORed with salt XOR a mask that cycles through seven values by its
        // position within the segment.
        switch (k % 7) {
          case 0: mask = 31; break;
          case 1: mask = 67; break;
          case 2: mask = 106; break;
          case 3: mask = 104; break;
          case 4: mask = 27; break;
          case 5: mask = 60; break;
          default:
            mask = 88;
        }
        elements[k] = (char) (elements[k] ^ (salt ^ mask));
        k++;
      } while (k < elements.length);

      decoded[index++] = new String(elements).intern();
      position = position + block;
      // When data remains, the next length is read; otherwise the first pass switches to a second
      // source with block 49 and salt 16, and the second pass stops.
      if (position < length) {
        block = data.charAt(position);
        continue;
      }
      if (secondPart) break;
      data = "";
      length = data.length();
      block = 49;
      position = -1;
      salt = 16;
      secondPart = true;
    }
    // The final field is assigned only after all segments are decoded.
    strings = decoded;
  }
}
