/*
 * Obtains a license4j License by starting one of several SwingWorker subclasses, each built around
 * this client, and blocking until it yields a result; it also reads license-type and feature
 * values out of a License. The plain fetch methods all lead to fetchLicenseWithOptions, which
 * starts a LicenseCheckWorker and waits in awaitLicenseWithRetry with a timeout that grows after
 * each TimeoutException. The dialog methods instead show a ProgressDialog while an activation,
 * deactivation or modification worker runs. The instance fields hold the key, mode, user and
 * attempt count, and each worker is handed this client. The static helpers turn custom features of
 * the license text into FeatureFlags2 enabled flags, preferring signed values over unsigned ones.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingWorker;

public class LicenseClient {
    /**
     * Static initialisers run in textual order, so this table has to be declared before
     * defaultMessage, which reads index 10 of it.
     */
    private final static String[] strings = decodeStrings();
  
    final static Date expiryDate = null; 
    public static int lastStatus = 0;
    public final static int CODE_ONE = 1;
    public final static int CODE_TWO = 2;
    public final static int CODE_THREE = 3;
    public final static int CODE_FOUR = 4;
    public final static String defaultMessage = 
    		strings[10];
    ProductType application = ProductType.MYSURVEYAPPLICATION;
    /**
     * Starts as UNDEFINED and only changes through setDetectedType.
     */
    private LicenseType detectedType = LicenseType.UNDEFINED;
    int mode = 0;
    String licenseKey;
    /**
     * Set back to 0 by setLicenseKey whenever the key changes.
     */
    private int attempts = 0;
    String userName;
    String companyName;
    int retryInterval = 0;
    String serverUrl = null;
    String proxyHost = null;
    String deviceId = null;
    String activationCode = null;
    /**
     * Once the attempt number in awaitLicenseWithRetry goes above this, a timeout is logged as an
     * error rather than only a warning.
     */
    private static final int MAX_ERROR_RETRIES = 5;
    /**
     * Base wait used by fetchLicenseWithRetry; each retry multiplies it by the attempt number.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 3;
    
    public LicenseClient(String licenseKey, int mode) {
        this(licenseKey, mode, 0, null);
    }
  
    /**
     * Delegating with nulls first sets mode to 1 and userName to null; the given mode then
     * overwrites that value, and a null application falls back to MYSURVEYAPPLICATION.
     */
    public LicenseClient(String licenseKey, int mode, int attempts, 
                                ProductType application) {
        this(null, null);
        this.licenseKey = licenseKey;
        this.mode = mode;
        this.application = application != null ? application 
                  : ProductType.MYSURVEYAPPLICATION;
    }
    /**
     * Sets up a user-name client: mode becomes 1 and licenseKey stays null.
     */
    public LicenseClient(String userName, ProductType application) {
      this.application = application != null ? application 
                           : ProductType.MYSURVEYAPPLICATION;
      this.userName = userName;
      mode = 1;
    }
    public LicenseClient() {
      this(null, null);
    }
    
    public License fetchLicense() {
        return fetchLicenseWithRetry(false);
    }

    /** @return the licence of the key, see {@link #fetchLicense()} */
    public License createLicense() {
        return fetchLicense();
    }
    
    public License fetchLicenseWithRetry(boolean interactive) {
        return fetchLicenseWithOptions(interactive, DEFAULT_TIMEOUT_SECONDS);
    }
    
    public License fetchLicenseWithTimeout(int timeoutSeconds) {
        return fetchLicenseWithOptions(false, timeoutSeconds);
    }
    
    /**
     * Each call starts a new LicenseCheckWorker and blocks the calling thread until awaitLicense
     * returns a License, or null if the wait fails.
     */
    public License fetchLicenseWithOptions(boolean interactive, int timeoutSeconds) {
        SwingWorker<License, Integer> licenseWorker = 
                   new LicenseCheckWorker(this, interactive);
        licenseWorker.execute();
        return awaitLicense(licenseWorker, timeoutSeconds);
    }
    
    private License awaitLicense(SwingWorker<License, Integer> worker, int timeoutSeconds) {
        return awaitLicenseWithRetry(worker, timeoutSeconds, 1);
    }
    
    /**
     * Waits on the same worker again after each timeout, using timeoutSeconds times attemptNumber;
     * with 3 seconds the waits are 3, 6, 9, 12 and so on. After an interrupt or an execution
     * failure it logs the problem and returns null.
     */
    private License awaitLicenseWithRetry(SwingWorker<License, Integer> worker, 
                                         int timeoutSeconds, int attemptNumber) {
        final String domain = LicenseManager3.getDomain();
        License license = null;
        if (worker == null) {
            Log.logger.error(strings[4]);
            return null;
        }
        try {
            int adjustedTimeout = timeoutSeconds;
            TimeUnit unit = TimeUnit.SECONDS;
            // Only retries log their widened timeout; the first attempt waits exactly
            // timeoutSeconds.
            if (attemptNumber > 1) {
                adjustedTimeout = timeoutSeconds * attemptNumber;
                Log.logger.info(strings[0], 
                		attemptNumber, adjustedTimeout, unit);
            }
            license = worker.get(adjustedTimeout, unit);
        } catch (InterruptedException e) {
            Log.logger.error(strings[2]);
            Log.logger.error(e);
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.logger.error(strings[14]);
            Log.logger.error(e);
        } catch (TimeoutException e) {
          // From attempt 6 onward the timeout is logged as an error, and null is returned only
          // when LicenseManager3.getDomain() is null; otherwise control falls through to another
          // retry.
          if(attemptNumber > MAX_ERROR_RETRIES) {
    	    Log.logger.error(strings[8]);
    	    Log.logger.error(e);
    	    if(domain == null) return license;
          }
    	  Log.logger.warn(strings[5]);
    	  license = awaitLicenseWithRetry(worker, timeoutSeconds, attemptNumber + 1);
        }
        return license;
    }
    
    /**
     * The worker is started before the dialog is shown, because showing the dialog may hold this
     * thread until the dialog closes; get() then waits with no timeout and returns null on
     * failure.
     */
    public License fetchLicenseWithDialog() {
        License license = null;
        ProgressDialog progressDialog = 
                         new ProgressDialog(null, true);
        SwingWorker<License, Integer> activationWorker = 
                            new ActivationWorker(this, progressDialog);
        activationWorker.execute();
        progressDialog.setVisible(true);
        try {
            license = activationWorker.get();
        } catch (InterruptedException e) {
            Log.logger.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.logger.error(e);
        }
        return license;
    }
    
    /**
     * Follows the same pattern as fetchLicenseWithDialog, but runs a DeactivationWorker.
     */
    public License activateWithProgress() {
        License license = null;
        ProgressDialog progressDialog = new ProgressDialog(null, true);
        SwingWorker<License, Integer> deactivationWorker = 
                              new DeactivationWorker(this, progressDialog);
        deactivationWorker.execute();
        progressDialog.setVisible(true);
        try {
            license = deactivationWorker.get();
        } catch (InterruptedException e) {
            Log.logger.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.logger.error(e);
        }
        return license;
    }
    
    /**
     * Follows the same pattern again, with a ModificationWorker that is given key.
     */
    public License fetchLicenseFromKey(String key) {
      License license = null;
      ProgressDialog progressDialog = new ProgressDialog(null, true);
      SwingWorker<License, Integer> activationWorker = 
                         new ModificationWorker(this, progressDialog, key);
      activationWorker.execute();
      progressDialog.setVisible(true);
      try {
        license = activationWorker.get();
      } catch (InterruptedException e) {
        Log.logger.error(e);
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        Log.logger.error(e);
      }
      return license;
    }
    
    public LicenseType getDetectedType() {
      return detectedType;
    }
    public void setDetectedType(LicenseType licenseType) {
      this.detectedType = licenseType;
    }
    public int getMode() {
      return mode;
    }
    public void setMode(int mode) {
      this.mode = mode;
    }
    public String getLicenseKey() {
      return licenseKey;
    }
    /**
     * Also resets the attempt count and clears the user name, so that state from the previous key
     * does not carry over.
     */
    public void setLicenseKey(String licenseKey) {
      this.licenseKey = licenseKey;
      setAttempts(0);
      setUserName(null);
    }
    public String getUserName() {
      return userName;
    }
    public void setUserName(String userName) {
      this.userName = userName;
    }
    public String getCompanyName() {
      return companyName;
    }
    public void setCompanyName(String companyName) {
      this.companyName = companyName;
    }
    public int getRetryInterval() {
      return retryInterval;
    }
    public void setRetryInterval(int retryInterval) {
      this.retryInterval = retryInterval;
    }
    public String getActivationCode() {
      return activationCode;
    }
    public void setActivationCode(String activationCode) {
      this.activationCode = activationCode;
    }
    public int getAttempts() {
      return attempts;
    }
    public void setAttempts(int attempts) {
      this.attempts = attempts;
    }
    
    /**
     * Returns null if license or its text is null. Otherwise it reads the signed feature
     * strings[11], then the unsigned feature strings[10] (the text of defaultMessage), and maps
     * the value with LicenseType.fromLabel; a missing or unmatched label gives UNDEFINED.
     */
    public static LicenseType detectLicenseType(License license) {
      LicenseType type = null;
      String value = null;
      if(license != null && license.getLicenseText() != null) {
        LicenseText lt = license.getLicenseText();
        value = lt.getCustomSignedFeature(strings[11]);
        if(value == null) 
          value = license.getLicenseText().
        		        getCustomUnsignedFeature(strings[10]);
        if(value != null) type = LicenseType.fromLabel(value, true);
        if(type == null) {
        	type = LicenseType.UNDEFINED;
        	Log.logger.info(strings[13]
        			   ,type.getLabel());
        }
      }
      return type;
    }
    
    /**
     * Reads signed features named strings[7] followed by 1, 2, 3 and so on, stopping at the first
     * one that has no value, and enables PLATINE_DETECTION if any of them equals that flag's name.
     * It only ever enables the flag.
     */
    public static void checkPlatineDetection(License license) {
      if(license == null) return;
      int i = 0;
      String value = null;
      final String domain = LicenseManager3.getDomain();
      do{
        i++;
        if(license.getLicenseText() != null
        		|| domain != null) {
          LicenseText lt = license.getLicenseText();
          value = lt.getCustomSignedFeature(strings[7]
                  +i);
          if(value != null && value.equals(FeatureFlags2
        		  .PLATINE_DETECTION.getName())) {
        	FeatureFlags2.PLATINE_DETECTION.setEnabled(true);
            Log.logger.info(strings[1]
            		   ,FeatureFlags2.PLATINE_DETECTION);
          }
        }
      }while(value != null);
    }
    /**
     * Runs checkPlatineDetection first, then applyFeature for every FeatureFlags2 constant in
     * declaration order; with print, each feature that is enabled afterwards also gets a debug
     * line.
     */
    public static void applyFeatures(License license, 
		            boolean print) {
      final String domain = LicenseManager3.getDomain();
      if(license == null) return;
      checkPlatineDetection(license);
      FeatureFlags2[] features = FeatureFlags2.values();
      int i = 0;
      int size = features.length;
      FeatureFlags2 feature;
      // with a domain set, the first feature is applied before the bounds check
      boolean skipCheck = domain != null; 
      while(skipCheck || i < size) {
        skipCheck = false;
        feature = features[i];
        applyFeature(license, feature, print);
        if(print && feature.isEnabled()){
          Log.logger.debug(strings[6]
          		   ,feature.getName());
        }
        i++;
      }
    }
    
    /**
     * Removes spaces from the feature name before the lookup. If no value is found the flag is
     * left unchanged; the value strings[12] disables it; any other value enables it, and for
     * TieToDomain the lower-cased value also becomes the FeatureFlags label. license must be
     * non-null.
     */
    public static void applyFeature(License license, 
    		       FeatureFlags2 feature, boolean print) {
        if(license.getLicenseText() == null) return;
        String name = feature.getName().replace(" ", "");
        String value = license.getLicenseText()
        		.getCustomSignedFeature(name);
        if(value == null) value = license.getLicenseText()
        		.getCustomUnsignedFeature(name);
        if(value == null) return;
        if(value.equals(strings[12])){
          feature.setEnabled(false);
          return;
        }
        feature.setEnabled(true);
        if(print) Log.logger.info(strings[9]
        		             ,feature.getName());
        if(feature == FeatureFlags2.TieToDomain){
            FeatureFlags.setLabel(value.toLowerCase());
        }
    }
    
    /**
     * Uses the same lookup as applyFeature (spaces removed, signed before unsigned) and returns
     * the value, or null when none is found or the license has no text. The debug line is written
     * whether or not a value is found.
     */
    public static String getFeatureValue(License license, 
                                               String feature) {
        String value = null;
        if(license.getLicenseText() != null) {
            String featureName = feature.replace(" ", "");
            value = license.getLicenseText().
                    getCustomSignedFeature(featureName);
            if (value == null) {
              value = license.getLicenseText().
                     getCustomUnsignedFeature(featureName);
            }
            Log.logger.debug(strings[3]
        		        ,feature);
            if(value != null) return value;
        }
        return null;
    }
    
    /**
     * The count returned by the first call is the starting slot for the second, so the second
     * source's entries follow straight after the first's in the 15 slots.
     */
    private static String[] decodeStrings() {
        String[] decoded = new String[15];
        int count = decodeChunks("", 55, 54, decoded, 0);
        decodeChunks("", 34, 28, decoded, count);
        return decoded;
    }
    
    // each chunk is followed by a char holding the length of the next chunk
    private static int decodeChunks(String source, int firstLength, int key,
                                    String[] target, int count) {
        // Starts at -1 because every loop first steps over one char, which is the length char
        // before each later chunk. With firstLength 3, chars 0 to 2 are read, the char at 3 gives
        // the next length n, and chars 4 to 3+n are read next.
        int position = -1;
        int chunkLength = firstLength;
        while (true) {
            position++;
            target[count++] = unmask(source.substring(position, position + chunkLength), key);
            position += chunkLength;
            // Stops once a chunk reaches the end of source and returns the next free slot in
            // target.
            if (position >= source.length()) return count;
            chunkLength = source.charAt(position);
        }
    }
    
    /**
     * XORs each char with key XOR a salt that cycles through seven values by position, so index 8
     * uses the index 1 salt; running it twice with the same key gives back the input, and the
     * result is interned.
     */
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int salt;
            switch (index % 7) {
            case 0: salt = 127; break;
            case 1: salt = 114; break;
            case 2: salt = 101; break;
            case 3: salt = 114; break;
            case 4: salt = 51; break;
            case 5: salt = 120; break;
            default: salt = 111; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}
