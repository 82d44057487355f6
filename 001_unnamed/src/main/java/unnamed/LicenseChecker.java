package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingWorker;

public class LicenseChecker {
	private final static int retryThreshold = 5;
	
	private final static int defaultTimeout = 3; // in seconds.
	ProductType edition = ProductType.MYSURVEYAPPLICATION;
		
	private Edition licenseType = Edition.UNDEFINED;

	static final Date expiryDate;

	
	public static final int STATUS_VALID = 1;
	public static final int STATUS_EXPIRED = 2;
	public static final int STATUS_TRIAL = 3;
	public static final int STATUS_INVALID = 4;
	
	int variant = 0;
	String productName;
	private int retries = 0;
	String name;
	String version;
	public static int debugLevel;
	int count = 0;
	String serverUrl = null;
	String userName = null;
	String password = null;
	String owner = null;

	// Unsigned feature key that holds the license type.
	public static final String LICENSE_TYPE_FEATURE;

	  public LicenseChecker( String name, int variant)
	  {
	    this( name, variant, 0, null);
	  }

	  public LicenseChecker( String name, int variant, int count, ProductType edition )
	  {
		    this();
		    this.productName = name;
		    this.variant = variant;
	    this.edition = (edition != null) ? edition : ProductType.MYSURVEYAPPLICATION;
	  }
	  
	  public LicenseChecker(String name, ProductType edition )
	  {
	    this.edition = (edition != null) ? edition : ProductType.MYSURVEYAPPLICATION;
	    
	    this.name = name;
	    this.variant = 1;
	  }
	  
	  public LicenseChecker()
	  {
	    this(null, null );
	  }

	  /** The environment and the package whose licence a package check checks; null for the application's own. */
	  private AppContext environment;
	  private AppConfig kit;
	  private License checkedLicense;

	  /** A checker of the licence of a package, run in the given environment. */
	  public LicenseChecker(String name, AppContext environment, AppConfig kit)
	  {
	    this(name, (ProductType) null);
	    this.environment = environment;
	    this.kit = kit;
	  }

	  public AppContext getEnvironment() {
		  return environment;
	  }

	  public AppConfig getKit() {
		  return kit;
	  }

	  /** Checks the licence; true only for a licence the validator found valid. */
	  public boolean check() {
		  checkedLicense = checkLicense();
		  return checkedLicense != null
				  && checkedLicense.getValidationStatus() == com.license4j.ValidationStatus.LICENSE_VALID;
	  }

	  /** The licence found by the last {@link #check()}, with its manager; null before a check or without a licence. */
	  public LicenseManager2 getLicense() {
		  return checkedLicense == null ? null : new LicenseManager2(edition, checkedLicense, null);
	  }
	  
	  public License checkLicense() {
		  return checkLicense(false);
	  }
	  
	  public License checkLicense(boolean ignoreExceptions) {
		  return checkLicense(ignoreExceptions, defaultTimeout);

	  }
	  
	  /** Check license authentication status
	   * 
	   * @param timeout Timeout in seconds.
	   * @return the license object, or null on failure.
	   */
	  public License checkLicense(int timeout) 
      {
		  return checkLicense(false, timeout);
      }
	  
	  /** Check license authentication status
	   * 
	   * @param ignoreExceptions Flag passed on to the check worker.
	   * @param timeout Timeout in seconds.
	   * @return the license object, or null on failure.
	   */
	  public License checkLicense(boolean ignoreExceptions, int timeout) {
		  SwingWorker<License, Integer> worker = new CheckWorker(this, ignoreExceptions);

		  worker.execute();

		  License license = waitForLicense(worker, timeout);
		  return license;
	  }
	  
	  /**
	   * Extract and return a License object from the worker.
	   */
	  private License waitForLicense(final SwingWorker<License, Integer> worker, final int timeout) {
		  return waitForLicenseRetry(worker, timeout, 1);
	  }

	  private License waitForLicenseRetry(final SwingWorker<License, Integer> worker, final int timeout, int attempt) {
		  License license = null;
		  
		  Boolean shouldReset = (LicenseManager2.getAltState() == 0);
		  
		  if (worker == null) {
				Log.Logs.error(stringTable[8]);
				return license;
		  }
		  
		  int adjustedTimeout = timeout;
		  TimeUnit units = TimeUnit.SECONDS;
		  
		  // Each retry waits proportionally longer.
		  if (attempt > 1) {
			  adjustedTimeout = timeout * attempt;
			  Log.Logs.info(stringTable[11], attempt, adjustedTimeout, units);
		  }
		  
		try {
		  // Blocks until the worker is done or the timeout elapses.
		  license = worker.get(adjustedTimeout, units); 
		} catch (InterruptedException e) {
			  Log.Logs.error(stringTable[13]);
			  Log.Logs.error(e);
			  Thread.currentThread().interrupt(); // Pass the interrupt upstream.
	    } catch (ExecutionException e) {
	      Log.Logs.error(stringTable[10]);
	      Log.Logs.error(e);
	      
	    } catch (TimeoutException e) {
	      final int maxRetries = retryThreshold;
	      if ((attempt > maxRetries) ) {
	    	  Log.Logs.error(stringTable[14]);
	    	  Log.Logs.error(e);
	    	  if (shouldReset) {
	    		  return license; // Return null license.
	    	  }
	    	  
		  }
	      
	    	  Log.Logs.warn(stringTable[6]);
	    	  
	    	  attempt = attempt + 1;
	    	  
	    	  license =  waitForLicenseRetry(worker, timeout, attempt);
	    }
		return license;
	  }
	  

	  
	  public License checkLicenseWithDialog()
	  {
	    License license = null;

	    // Display progress dialog.
	    ProgressDialog progress = new ProgressDialog(null, true);

	    // Start license check in SwingWorker, to allow our EDT to draw the dialog.
	    SwingWorker<License, Integer> worker = new DialogCheckWorker(this, progress);

	    worker.execute();

	    progress.setVisible(true);

	    try
	    {
	      license = worker.get();
	    }
	    catch (InterruptedException e)
	    {
	      Log.Logs.error(e);
	      Thread.currentThread().interrupt();
	    }
	    catch (ExecutionException e)
	    {
	      Log.Logs.error(e);
	    }

	    return license;
	  }
	  
	  public License refreshLicenseWithDialog() {
		  License license = null;

		  // Display progress dialog.
		  ProgressDialog progress = new ProgressDialog(null, true);

		  // Start license check in SwingWorker, to allow our EDT to draw the dialog.
		  SwingWorker<License, Integer> worker = new DialogRefreshWorker(this, progress);

		  worker.execute();

		  progress.setVisible(true);

		  try
		  {
		      license = worker.get();
		  } catch (InterruptedException e)
		  {
		      Log.Logs.error(e);
		      Thread.currentThread().interrupt();
		  } catch (ExecutionException e)
		  {
		      Log.Logs.error(e);
		  }

		  return license;
	  }
	  
	  public License activateLicense(String licenseText)
	  {
	    License license = null;

	    // Display progress dialog.
	    ProgressDialog progress = new ProgressDialog(null, true);

	    // Start activation in SwingWorker, to allow our EDT to draw the dialog.
	    SwingWorker<License, Integer> worker = new DialogActivateWorker(this, progress, licenseText);

	    worker.execute();

	    progress.setVisible(true);

	    try
	    {
	      license = worker.get();
	    }
	    catch (InterruptedException e)
	    {
	      Log.Logs.error(e);
	      Thread.currentThread().interrupt();
	    }
	    catch (ExecutionException e)
	    {
	      Log.Logs.error(e);
	    }

	    return license;
	  }


	  public Edition getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(Edition edition) {
		this.licenseType = edition;
	}
	
	public int getVariant() {
		return variant;
	}

	public void setVariant(int variant) {
		this.variant = variant;
	}

	public String getProductName() {
		return productName;
	}
	
	public void setProductName(String productName) {
		
		// Clear retry count.
		this.setRetries(0);
		
		this.productName = productName;

		this.setName(null);
	}

	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	private static final String[] stringTable;

	static {
		String[] table = new String[15];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0013';
		int position = -1;
		// First block of encoded entries, each prefixed by its length.
		while (true) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			table[count++] = decodeEntry(chunk, 8);
			position += chunkLength;
			if (position >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		// Second block of encoded entries.
		data = "";
		dataLength = ""
				.length();
		chunkLength = '/';
		position = -1;
		while (true) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			table[count++] = decodeEntry(chunk, 17);
			position += chunkLength;
			if (position >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		stringTable = table;
		LICENSE_TYPE_FEATURE = stringTable[3];
		expiryDate = null;
		debugLevel = 0;
	}

	private static String decodeEntry(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 89;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	  /**
	   * Reads the license type from the license features.
	   * @param license
	   * @return the license type, UNDEFINED if none is set, or null without license text.
	   */
	  public static Edition parseLicenseType(License license)
	  {
	    Edition type = null;
	    String serialKey = null; // Temp value for storing key.
	    
		    if ((license != null) && (license.getLicenseText() != null))
		    {
		      LicenseText licenseText = license.getLicenseText();
		      
		      serialKey = licenseText.getCustomSignedFeature(stringTable[2]);
		      if (serialKey == null)
		      {
		        serialKey = license.getLicenseText().getCustomUnsignedFeature(stringTable[3]);
		      }

		      if (serialKey != null)
		      {
		        type = Edition.fromFeature(serialKey, true);

		      }

	      if (type == null) {
	      	type = Edition.UNDEFINED;
	      	Log.Logs.info(stringTable[9], type.getName());
		  	}

	    }

	    return type;
	  }

	  public static void applyDetectionFlags(License license)
	  {
	    int state = LicenseManager2.getState();
	    String value = null;
	    int i = 0;

	    if (license == null)
	    {
	      return;
	    }
	    do
	    {
	      i++;

	      if ((license.getLicenseText() != null) || (state == 0))
	      {
	        value = license.getLicenseText().getCustomSignedFeature(stringTable[1] + i);

	        if ((value != null) && (value.equals(FeatureFlags2.PLATINE_DETECTION.getFeatureName())))
	        {
	          FeatureFlags2.PLATINE_DETECTION.setEnabled(true);
	          Log.Logs.info(stringTable[7], FeatureFlags2.PLATINE_DETECTION);
	        }
	      }
	    }
	    while (value != null);
	  }


	  public static void applyAllFeatures(License license, boolean verbose)
	  {
	    if (license == null)
	    {
	      return;
	    }

	    applyDetectionFlags(license);

	    for (FeatureFlags2 flag : FeatureFlags2.values())
	    {
	      applyFeature(license, flag, verbose);

	      if ((verbose) && (flag.isLogged())) {
	        Log.Logs.debug(stringTable[0], flag.getFeatureName());
	      }
	    }
	  }

	  public static void applyFeature(License license, FeatureFlags2 feature, boolean verbose)
	  {
	    int state = LicenseManager2.getState();
	    
	    if (license.getLicenseText() == null)
	    {
	      return;
	    }

	    String licenseString = feature.getFeatureName();

	    licenseString = licenseString.replace(" ", ""); // Strip out all spaces.
	    
	    // Feature can be stored as a signed or an unsigned custom feature.
	    String license_str = license.getLicenseText().getCustomSignedFeature(licenseString);
	    if (license_str == null) {
	    	license_str = license.getLicenseText().getCustomUnsignedFeature(licenseString);
	    }
	    
	    if (license_str == null) {
	      // License doesn't have this feature.
	    	return;
	    }
	    
	    if (license_str.equals(stringTable[4]))
	    {
	    	// Ensure feature is off/disabled.
	      feature.setEnabled(false);
	      if (state != 0) {
	        return;
	      }
	    }

		feature.setEnabled(true);

		if (verbose)
		{
			Log.Logs.info(stringTable[5], feature.getFeatureName());
		}

		if (feature == FeatureFlags2.TieToDomain)
		{
			FeatureFlags.setActivationKey(license_str.toLowerCase());
		}
	  }
	  
	  
	  /**
	   * Get the value of a feature set in a license.
	   * Spaces in the feature name are ignored, as in #applyFeature.
	   * 
	   * @param license
	   * @param featureName
	   * @return the feature value, or null if the feature is not set.
	   */
	  public static String getFeatureValue(License license, String featureName)
	  {
	      String featureValue = null;
		    if (license.getLicenseText() != null)
		    {
		      String licenseString = featureName;

		      licenseString = licenseString.replace(" ", ""); // Strip out all spaces.
		      
		      // Feature can be stored as a signed or an unsigned custom feature.
		      String license_str = license.getLicenseText().getCustomSignedFeature(licenseString);
		      if (license_str == null) {
		    	  license_str = license.getLicenseText().getCustomUnsignedFeature(licenseString);
		      }
		      
		      Log.Logs.debug(stringTable[12], featureName);
		      if (license_str != null) {
		    	  
		    	  featureValue = license_str;
		      }

		    }
	 
		    return featureValue;
	  }

}
