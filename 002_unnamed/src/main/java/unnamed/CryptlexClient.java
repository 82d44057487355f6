package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import com.cryptlex.lexactivator.LexActivator;
import com.cryptlex.lexactivator.LexActivatorException;
import com.cryptlex.lexactivator.ProductVersionFeatureFlag;

/**
 * The Cryptlex licence backend, over LexActivator: {@link #HOSTED} talks to the Cryptlex service, {@link #ON_PREMISE}
 * to the company's own Cryptlex server. The product data and id (and the on-premise server's address) are read from
 * the system properties {@value #PRODUCT_DATA_PROPERTY}, {@value #PRODUCT_ID_PROPERTY} and {@value #HOST_PROPERTY};
 * without them the backend is not supported and holds no licence.
 */
public enum CryptlexClient {
    HOSTED(false),
    ON_PREMISE(true);

    public static final String PRODUCT_DATA_PROPERTY = "cryptlex.productData";
    public static final String PRODUCT_ID_PROPERTY = "cryptlex.productId";
    public static final String HOST_PROPERTY = "cryptlex.host";

    /** Product metadata holding the purchase page of a licence and of a trial. */
    public static final String LICENSE_URL_KEY = "purchase_url";
    public static final String TRIAL_URL_KEY = "trial_url";

    /** LexActivator's licence type of a floating licence leased from the service. */
    private static final String HOSTED_FLOATING = "hosted-floating";

    private final boolean onPremise;
    /**
     * Each constant is a JVM-wide singleton, so this flag is shared by all users of that backend.
     */
    private boolean initialized;

    CryptlexClient(boolean onPremise) {
        this.onPremise = onPremise;
    }

    /**
     * Hands the product to LexActivator and, when given, the licence key.
     *
     * @param licenseKey the key, or null / empty to keep the one stored
     * @param replaceKey whether a given key replaces the stored one; else it is only set when none is stored
     */
    public void initialize(String licenseKey, boolean replaceKey) {
        // Reset first, so a failed re-initialisation leaves the backend unsupported rather than
        // running on the earlier settings.
        initialized = false;
        String productData = System.getProperty(PRODUCT_DATA_PROPERTY);
        String productId = System.getProperty(PRODUCT_ID_PROPERTY);
        String host = System.getProperty(HOST_PROPERTY);
        // The host is required only on premise. The hosted backend ignores it.
        if (productData == null || productId == null || (onPremise && host == null)) {
            Log.logger.debug("Cryptlex product settings missing: " + this + " backend not available");
            return;
        }
        try {
            LexActivator.SetProductData(productData);
            LexActivator.SetProductId(productId, LexActivator.LA_USER);
            if (onPremise)
                LexActivator.SetCryptlexHost(host);
            // Set before the key is handled, so a failing SetLicenseKey still leaves the product
            // usable. getLicenseKey below also needs it set, or it would always return "".
            initialized = true;
            // With replaceKey false, a key already stored wins and the given key is set only when
            // none is stored.
            if (licenseKey != null && !licenseKey.isEmpty() && (replaceKey || getLicenseKey().isEmpty()))
                LexActivator.SetLicenseKey(licenseKey);
        } catch (LexActivatorException | LinkageError e) {
            Log.logger.error("Cryptlex initialisation failed: " + e.getMessage());
        }
    }

    /** @return whether LexActivator took the product settings */
    public boolean isSupported() {
        return initialized;
    }

    private int genuineStatus() {
        if (!initialized)
            return LexActivator.LA_FAIL;
        try {
            return LexActivator.IsLicenseGenuine();
        } catch (LexActivatorException e) {
            // Error codes are folded into the status, so statusName can show them.
            return e.getCode();
        }
    }

    private int validStatus() {
        if (!initialized)
            return LexActivator.LA_FAIL;
        try {
            return LexActivator.IsLicenseValid();
        } catch (LexActivatorException e) {
            return e.getCode();
        }
    }

    private static String statusName(int status) {
        switch (status) {
            case LexActivator.LA_OK:
                return "LA_OK";
            case LexActivator.LA_EXPIRED:
                return "LA_EXPIRED";
            case LexActivator.LA_SUSPENDED:
                return "LA_SUSPENDED";
            case LexActivator.LA_GRACE_PERIOD_OVER:
                return "LA_GRACE_PERIOD_OVER";
            case LexActivator.LA_FAIL:
                return "LA_FAIL";
            default:
                // Any other code is shown by number, for example 42 gives "LA_ERROR_42".
                return "LA_ERROR_" + status;
        }
    }

    /** @return whether the licence is activated on this machine, checked with the service */
    public boolean isActivated() {
        return genuineStatus() == LexActivator.LA_OK;
    }

    /** @return whether the stored activation is valid, checked offline */
    public boolean isValid() {
        return validStatus() == LexActivator.LA_OK;
    }

    public String getActivationStatus() {
        return statusName(genuineStatus());
    }

    public String getValidationStatus() {
        return statusName(validStatus());
    }

    public LicenseType getLicenseType() {
        return isValid() ? LicenseType.CRYPTLEX : LicenseType.UNDEFINED;
    }

    private interface Read {
        String get() throws LexActivatorException;
    }

    private String read(Read read) {
        if (!initialized)
            return "";
        try {
            String value = read.get();
            // Both null and a thrown error give "", so callers never null-check. An empty result
            // can mean either no value or a failure.
            return value == null ? "" : value;
        } catch (LexActivatorException e) {
            return "";
        }
    }

    /** @return LexActivator's licence type ("node-locked", "hosted-floating"...), empty without a licence */
    public String getLicenseTypeName() {
        return read(LexActivator::GetLicenseType);
    }

    /** @return the name of the licensee */
    public String getKey() {
        return read(LexActivator::GetLicenseUserName);
    }

    public String getLicenseKey() {
        return read(LexActivator::GetLicenseKey);
    }

    public String getLicenseId() {
        return read(LexActivator::GetActivationId);
    }

    public String getFeatureValue(FeatureKey field) {
        switch (field) {
            case USER_NAME:
                return read(LexActivator::GetLicenseUserName);
            case USER_MAIL:
                return read(LexActivator::GetLicenseUserEmail);
            case USER_COMPANY:
                return read(LexActivator::GetLicenseUserCompany);
            default:
                return "";
        }
    }

    /** @return the expiry date, null when the licence has none or there is no licence */
    public Date getExpiryDate() {
        if (!initialized)
            return null;
        try {
            long seconds = LexActivator.GetLicenseExpiryDate();
            // LexActivator gives seconds, and Date takes milliseconds, hence the factor of 1000. A
            // value of 0 means no expiry.
            return seconds == 0 ? null : new Date(seconds * 1000L);
        } catch (LexActivatorException e) {
            return null;
        }
    }

    /** Turns the application's features on and off from the feature flags of the licensed product version. */
    public void applyFeatures() {
        if (!initialized)
            return;
        for (FeatureFlags2 feature : FeatureFlags2.values()) {
            ProductVersionFeatureFlag flag;
            try {
                // Spaces are dropped from the feature name, so "Fast Export" is looked up as
                // "FastExport". A flag the version lacks leaves the feature as it was.
                flag = LexActivator.GetProductVersionFeatureFlag(feature.getName().replace(" ", ""));
            } catch (LexActivatorException e) {
                continue;
            }
            feature.setEnabled(flag.enabled);
            if (flag.enabled && feature == FeatureFlags2.TieToDomain && flag.data != null)
                FeatureFlags.setLabel(flag.data.toLowerCase());
        }
    }

    /** Sets the key and activates it with the service. */
    public void activate(String licenseKey) {
        if (!initialized)
            return;
        try {
            LexActivator.SetLicenseKey(licenseKey);
            // The new key stays stored even when the activation fails.
            int status = LexActivator.ActivateLicense();
            Log.logger.info("Cryptlex activation: " + statusName(status));
        } catch (LexActivatorException e) {
            Log.logger.error("Cryptlex activation failed: " + statusName(e.getCode()));
        }
    }

    /**
     * Brings the activation up to date with the service.
     *
     * @param reactivate whether to activate the key again instead of only checking the stored activation
     */
    public void refresh(boolean reactivate) {
        if (!initialized)
            return;
        int status;
        try {
            // The outcome is only logged. Callers read the state afterwards through isActivated or
            // isValid.
            status = reactivate ? LexActivator.ActivateLicense() : LexActivator.IsLicenseGenuine();
        } catch (LexActivatorException e) {
            status = e.getCode();
        }
        Log.logger.debug("Cryptlex refresh: " + statusName(status));
    }

    /** Frees this machine's activation slot. */
    public void deactivate() {
        if (!initialized)
            return;
        try {
            int status = LexActivator.DeactivateLicense();
            Log.logger.info("Cryptlex deactivation: " + statusName(status));
        } catch (LexActivatorException e) {
            Log.logger.error("Cryptlex deactivation failed: " + statusName(e.getCode()));
        }
    }

    /** @return whether a floating licence is leased from the service now */
    public boolean isSessionActive() {
        // Needs both a hosted-floating type and a genuine activation.
        return HOSTED_FLOATING.equals(getLicenseTypeName()) && isActivated();
    }

    /** Gives the leased floating licence back. */
    public void releaseSession() {
        // Giving the lease back is a deactivation of this machine.
        deactivate();
    }

    private interface Request {
        void write(String filePath) throws LexActivatorException;
    }

    private String request(Request request) {
        if (!initialized)
            return "";
        Path file = null;
        try {
            // The request is written to a temp file that LexActivator fills. The file is deleted
            // in finally whether the request succeeded or not.
            file = Files.createTempFile("cryptlex", ".req");
            request.write(file.toString());
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException | LexActivatorException e) {
            Log.logger.error("Cryptlex offline request failed: " + e.getMessage());
            return "";
        } finally {
            if (file != null)
                file.toFile().delete();
        }
    }

    /** @return the request to paste on the service's page to activate this machine by hand */
    public String getManualActivationRequest() {
        return request(LexActivator::GenerateOfflineActivationRequest);
    }

    /** @return the request to paste on the service's page to deactivate this machine by hand */
    public String getManualDeactivationRequest() {
        return request(path -> {
            // A non-OK status is turned into an exception, so request logs it and returns "".
            int status = LexActivator.GenerateOfflineDeactivationRequest(path);
            if (status != LexActivator.LA_OK)
                throw new LexActivatorException(status);
        });
    }

    /** Activates this machine with the service's response file. */
    public void loadLicenseFile(Path file) {
        if (!initialized)
            return;
        try {
            int status = LexActivator.ActivateLicenseOffline(file.toAbsolutePath().toString());
            Log.logger.info("Cryptlex offline activation: " + statusName(status));
        } catch (LexActivatorException e) {
            Log.logger.error("Cryptlex offline activation failed: " + statusName(e.getCode()));
        }
    }

    public String getSecureValue(String key, SecureContext context) {
        switch (context) {
            case ACTIVATION:
                return read(() -> LexActivator.GetActivationMetadata(key));
            case PRODUCT:
                return read(() -> LexActivator.GetProductMetadata(key));
            default:
                // Any other context reads the licence metadata.
                return read(() -> LexActivator.GetLicenseMetadata(key));
        }
    }

    /** @return the purchase page of a licence or of a trial, from the product metadata; null when it has none */
    public URL getPurchaseUrl(boolean isLicense) throws MalformedURLException {
        String url = getSecureValue(isLicense ? LICENSE_URL_KEY : TRIAL_URL_KEY, SecureContext.PRODUCT);
        // Malformed metadata surfaces as MalformedURLException to the caller.
        return url.isEmpty() ? null : new URL(url);
    }

    /** Adds uses to a metered feature of this activation. */
    public boolean grantFeature(String entitlement, int amount) {
        if (!initialized)
            return false;
        try {
            // Reports true only when LexActivator throws nothing.
            LexActivator.IncrementActivationMeterAttributeUses(entitlement, amount);
            return true;
        } catch (LexActivatorException e) {
            return false;
        }
    }

    /** Takes uses back from a metered feature of this activation. */
    public boolean revokeFeature(String entitlement, int amount) {
        if (!initialized)
            return false;
        try {
            LexActivator.DecrementActivationMeterAttributeUses(entitlement, amount);
            return true;
        } catch (LexActivatorException e) {
            return false;
        }
    }

    /** @return the uses of a metered feature by this activation, -1 when unknown */
    public int getFeatureCount(String entitlement) {
        if (!initialized)
            return -1;
        try {
            // -1 tells an unknown count apart from 0 uses.
            return LexActivator.GetActivationMeterAttributeUses(entitlement);
        } catch (LexActivatorException e) {
            return -1;
        }
    }

    /** @return the uses of a metered feature on the licence, null when unknown */
    public UsageMeter getFeature(String entitlement) {
        if (!initialized)
            return null;
        try {
            return new UsageMeter(LexActivator.GetLicenseMeterAttribute(entitlement));
        } catch (LexActivatorException e) {
            return null;
        }
    }
}
