// Stand-in for the Cryptlex LexActivator licence library (com.cryptlex.lexactivator), which is not on Maven Central; it always refuses.
package com.cryptlex.lexactivator;

/**
 * Stand-in of the LexActivator API: it keeps the product settings it is given, but holds no licence. Every
 * activation and check reports {@link #LA_FAIL}, every read of licence data throws a {@link LexActivatorException}.
 * No key, setting or date changes that.
 */
public final class LexActivator {

    /** Permission flags of {@link #SetProductId(String, int)}. */
    public static final int LA_USER = 1;
    public static final int LA_SYSTEM = 2;
    public static final int LA_IN_MEMORY = 4;

    /** Status codes. */
    public static final int LA_OK = 0;
    public static final int LA_FAIL = 1;
    public static final int LA_EXPIRED = 20;
    public static final int LA_SUSPENDED = 21;
    public static final int LA_GRACE_PERIOD_OVER = 22;

    /** Error codes of the settings. */
    public static final int LA_E_PRODUCT_ID = 43;
    public static final int LA_E_LICENSE_KEY = 54;
    public static final int LA_E_PRODUCT_DATA = 74;
    public static final int LA_E_HOST_URL = 75;

    private static String productData;
    private static String productId;
    private static String licenseKey;
    private static String host;

    private LexActivator() {
    }

    private static String require(String value, int error) throws LexActivatorException {
        if (value == null || value.isEmpty())
            throw new LexActivatorException(error);
        return value;
    }

    public static void SetProductData(String productData) throws LexActivatorException {
        LexActivator.productData = require(productData, LA_E_PRODUCT_DATA);
    }

    /**
     * The flags argument is ignored in this stub, unlike LexActivator, which uses it to choose
     * whether activation data is kept for the user, for the whole system or only in memory.
     */
    public static void SetProductId(String productId, int flags) throws LexActivatorException {
        LexActivator.productId = require(productId, LA_E_PRODUCT_ID);
    }

    public static void SetCryptlexHost(String host) throws LexActivatorException {
        LexActivator.host = require(host, LA_E_HOST_URL);
    }

    public static void SetLicenseKey(String licenseKey) throws LexActivatorException {
        LexActivator.licenseKey = require(licenseKey, LA_E_LICENSE_KEY);
    }

    // Activation and checks: always refused.

    public static int ActivateLicense() throws LexActivatorException {
        return LA_FAIL;
    }

    public static int ActivateLicenseOffline(String filePath) throws LexActivatorException {
        return LA_FAIL;
    }

    public static int DeactivateLicense() throws LexActivatorException {
        return LA_FAIL;
    }

    public static int IsLicenseGenuine() throws LexActivatorException {
        return LA_FAIL;
    }

    public static int IsLicenseValid() throws LexActivatorException {
        return LA_FAIL;
    }

    public static void GenerateOfflineActivationRequest(String filePath) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static int GenerateOfflineDeactivationRequest(String filePath) throws LexActivatorException {
        return LA_FAIL;
    }

    // Licence data: there is none.

    public static String GetLicenseKey() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetLicenseType() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetLicenseUserName() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetLicenseUserEmail() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetLicenseUserCompany() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetActivationId() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static int GetLicenseExpiryDate() throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetLicenseMetadata(String key) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetActivationMetadata(String key) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static String GetProductMetadata(String key) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static ProductVersionFeatureFlag GetProductVersionFeatureFlag(String name) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static LicenseMeterAttribute GetLicenseMeterAttribute(String name) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static int GetActivationMeterAttributeUses(String name) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static void IncrementActivationMeterAttributeUses(String name, int increment) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }

    public static void DecrementActivationMeterAttributeUses(String name, int decrement) throws LexActivatorException {
        throw new LexActivatorException(LA_FAIL);
    }
}
