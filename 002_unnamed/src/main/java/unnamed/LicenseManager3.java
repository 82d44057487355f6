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

public class LicenseManager3
{
    private AppEnvironment appContext;

    private LicenseManager2 license4j;

    private CryptlexClient cryptlex;

    /** Licensing backend in use */
    private LicenseBackend licenseBackend = LicenseBackend.UNDEFINED;

    /** Value returned by {@link #getDomain()} */
    private static String domainValue;

    private static final String[] strings;
    static {
	 String[] array = new String[24];
	 int index = 0;
	 String string = "";
	 int stringLength = "".length();
	 domainValue = null;
	 char ch = '/';
	 int pos = -1;
	 
	 // Each segment starts after a character giving its length
	 while (true) {
		 pos++;
		 String tmp = string.substring(pos, pos + ch);
		 array[index++] = substrToStatic(tmp, 73);
		 if ((pos += ch) < stringLength) {
			 ch = string.charAt(pos);
			 continue;
		 }
		 break;
	 }
	 
	 // Second block of segments uses another key
	 string = "";
	 stringLength = "".length();
	 ch = '\u0014';
	 pos = -1;
	 while (true) {
		 pos++;
		 String tmp = string.substring(pos, pos + ch);
		 array[index++] = substrToStatic(tmp, 86);
		 if ((pos += ch) < stringLength) {
			 ch = string.charAt(pos);
			 continue;
		 }
		 break;
	 }
	 
	 strings = array;
     }
     
     private static String substrToStatic(String tmp, int key) {
    
	 // XOR every character with the key and a mask repeating every 7 characters
	 char[] tmpArray = tmp.toCharArray();
	 int tmpPos = 0;
	 do {
		 int mask;
		 switch (tmpPos % 7) {
		 case 0:
			 mask = 32;
			 break;
		 case 1:
			 mask = 51;
			 break;
		 case 2:
			 mask = 23;
			 break;
		 case 3:
			 mask = 48;
			 break;
		 case 4:
			 mask = 32;
			 break;
		 case 5:
			 mask = 68;
			 break;
		 default:
			 mask = 56;
			 break;
		 }
		 tmpArray[tmpPos] = (char) (tmpArray[tmpPos] ^ (key ^ mask));
		 tmpPos++;
	 } while (tmpPos < tmpArray.length);
	 
	 return new String(tmpArray).intern();
     
     }
    
    public LicenseManager3(AppEnvironment appEnv, ProductType product)
    {
        this(appEnv, product, true);
    }
    
    /**
     * @param appEnv
     * @param product
     * @param key - License key
     */
    public LicenseManager3(AppEnvironment appEnv, ProductType product, String key)
    {
    	    this (appEnv, product, key, false);
    }
    
    /**
     * Uses the hosted Cryptlex backend.
     * @param appEnv
     * @param product
     * @param key - License key
     */
    public LicenseManager3(AppEnvironment appEnv, ProductType product, String key, boolean force)
    {
	    	this (appEnv, product, false);
	    	licenseBackend = LicenseBackend.CRYPTLEX;
	    	cryptlex = CryptlexClient.HOSTED;
	    	cryptlex.initialize(key, true);
	    	deactivate(force);
    }
    
    /**
     * Uses the on-premise Cryptlex backend.
     * @param appEnv
     * @param key - License key
     */
    public LicenseManager3(AppEnvironment appEnv, String key)
    {
    	    this (appEnv, ProductType.MYSURVEYAPPLICATION, false);
    	    licenseBackend = LicenseBackend.CRYPTLEX;
    	    cryptlex = CryptlexClient.ON_PREMISE;
    	    cryptlex.initialize(key, false);
    	    deactivate(false);
    }
    
    public LicenseManager3(AppEnvironment appEnv, ProductType product, boolean loadFeatures)
    {
        this.appContext = appEnv;
        this.license4j = new LicenseManager2(product);
        
        if (loadFeatures)
        		initialize(product);
    }
    
    public boolean checkLicense(boolean isManualAction)
    {
        Log.logger.info(strings[11], licenseBackend);
        
        if (licenseBackend == LicenseBackend.CRYPTLEX) {
        		if (cryptlex == null) {
        			cryptlex = CryptlexClient.HOSTED;
        			cryptlex.initialize("", false);
        		}
        		if (isManualAction) {
        			SessionHelper.update(null, appContext);
        		}
        		if (cryptlex.isActivated()) {
        			syncLicense ();
        		}
		    return cryptlex.isActivated();
        }
        licenseBackend = LicenseBackend.LICENSE4J;
        if (license4j.checkLicense(appContext, isManualAction))
        		return true;
	    return false;
    }
    
    /**
     * Determines the licensing backend from the stored license file, or else
     * from what the backends detect.
     */
    private void initialize(ProductType product)
    {
	    	String features = LicenseManager3.getDomain();
    		licenseBackend = LicenseBackend.UNDEFINED;
    		String baseName = appContext.getBaseDir();
    		Log.logger.debug(strings[1] + baseName);
    		File licenseFile = appContext.getWorkPath().resolve(baseName + strings[21]).toFile();
    		
    		licenseBackend = readLicenseType(licenseFile);
    		
    		// If we cannot read license, detect backend from parameters
    		if (licenseBackend == LicenseBackend.UNDEFINED) {
    			boolean advanced = license4j.detectAdvancedLicense(appContext);
    			if (advanced)
    					licenseBackend = LicenseBackend.LICENSE4J;
    			if ((!advanced || (features != null)) && (product == ProductType.MYSURVEYAPPLICATION) && (isHostedSupported()))
    					licenseBackend = LicenseBackend.CRYPTLEX;
    		}
    		
    		// Products other than MYSURVEYAPPLICATION use License4j once a backend is known
    		if ((product != ProductType.MYSURVEYAPPLICATION) && (licenseBackend != LicenseBackend.UNDEFINED))
    				licenseBackend = LicenseBackend.LICENSE4J;
	}

	private boolean isHostedSupported()
    {
    		CryptlexClient hosted = CryptlexClient.HOSTED;
    		hosted.initialize(null, false);
    		return hosted.isSupported();
    }
    
    /**
     * Reads the license file on disk to detect which licensing backend is used.
     */
    private LicenseBackend readLicenseType(File licenseFile)
    {
    		try
		{
    			if (licenseFile.exists()) {
    				String license = extractPayload(FileUtils.readFileToString(licenseFile));
    	    			return LicenseBackend.detect(license);
    	    		}
		}
		catch (IOException e)
		{
			Log.logger.error(Log.stackTrace(e));
		}
		
		return LicenseBackend.UNDEFINED;
	}

    private String extractPayload(String flatLicenseContents)
    {
    	String features = getDomain();
	    	String payload = "";
    	if (flatLicenseContents == null)
    		return "";
    	
    	if (flatLicenseContents.startsWith(strings[2])) {
    		int index = flatLicenseContents.lastIndexOf(strings[20]);
			if (flatLicenseContents.length() <= index + 4)
		    	    	return "";
			payload = flatLicenseContents.substring(index + 4);
		    if (features == null)
		    	return payload;
		}
		payload = flatLicenseContents;
		return payload;
	}

	/**
     * If true, license content exists.
     * @return
     */
    public boolean hasLicense()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License l = license4j.getLicense();
    			if (l != null)
    				return true;
    			break;
    		
    		case CRYPTLEX:
    			if (cryptlex != null) {
    				if ((cryptlex.isValid()) || (cryptlex.isActivated())) 
    						return true;
    			}
    			break;
    		
    		default:
    			break;
    		}
    		
    		return false;
    }
    
    /**
     * If true, the current license is valid.
     * @return
     */
    public boolean isValid()
    {
	    	switch (licenseBackend) {
	    	case LICENSE4J:
	    		License l = license4j.getLicense();
	    		if (l == null)
	    			return false;
	    		if (l.getValidationStatus() == ValidationStatus.LICENSE_VALID)
	    			return true;
	    		break;
	    		
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    			return cryptlex.isValid();
	    		break;
	    		
	    	default:
	    		break;
	    	}
	    	return false;
    }
    
    /**
     * If true, the current license is activated or needs no activation.
     * @return True, if license is activated.
     */
    public boolean isActivated()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License l = license4j.getLicense();
    			if (l == null)
    				return false;
    			
    			ActivationStatus status = l.getActivationStatus();
    			if ((status == ActivationStatus.ACTIVATION_COMPLETED) ||
    				(status == ActivationStatus.ACTIVATION_NOT_REQUIRED))
    				return true;
    			break;
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.isActivated();
    			break;
    		
    		default:
    			break;
    		}
    		
    		return false;
    }
    
    public ProductType getProduct()
    {
        return license4j.getProductType();
    }

    public LicenseManager2 getLicense4j() {
        return license4j;
    }
    
    /**
     * Return the current {@link LicenseType} of the active backend.
     * @return
     */
    public LicenseType getLicenseType()
    {
    		switch (licenseBackend) {
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    			return cryptlex.getLicenseType();
	    		break;
	    		
    		case LICENSE4J:
    			return LicenseType.fromTier(license4j.getCurrentTier());
    		
    		default:
    			break;
    		}
    		
    		return LicenseType.UNDEFINED;
    }
    
    /**
     * Returns the name of the current license type under either backend.
     * @return
     */
    public @NonNull String getLicenseTypeName()
    {
    		if (licenseBackend == LicenseBackend.LICENSE4J)
    			return getLicenseType().getName();
    		
    		if (cryptlex != null)
    			return cryptlex.getLicenseTypeName();
    		else
    			return "";
    }
    
    public String getKey()
    {
	    	if (licenseBackend == LicenseBackend.LICENSE4J)
	    		return license4j.getCustomerName();
	    	if (cryptlex != null)
	    		return cryptlex.getKey();
	    	return "";
    }
    
    public String getLicenseToken()
    {
	    	if (licenseBackend == LicenseBackend.LICENSE4J)
	    		return license4j.getLicenseSourcePath();
	    	return "";
    }
    
    public boolean isConnected()
    {
        if (license4j == null)
        	return false;
        else
        	return license4j.isGenerationDateKnown();
    }
    
    public String getValidationStatus()
    {
    		switch (licenseBackend) {
	    	case LICENSE4J:
	    		License l = license4j.getLicense();
	    		if (l == null)
	    			return "";
	    		else {
	    			ValidationStatus status = l.getValidationStatus();
	    			if (status == null)
	    				return "";
	    			return status.toString();
	    		}
	    		
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    			return cryptlex.getValidationStatus();
	    		break;
	    		
	    	default:
	    		break;
    		}
    		
    		return "";
    }
    
    public String getActivationStatus()
    {
    		switch (licenseBackend) {
	    	case LICENSE4J:
	    		License l = license4j.getLicense();
	    		if (l == null)
	    			return "";
	    		else {
	    			ActivationStatus status = l.getActivationStatus();
	    			if (status == null)
	    				return "";
	    			return status.toString();
	    		}
	    		
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    			return cryptlex.getActivationStatus();
	    		break;
	    		
	    	default:
	    		break;
    		}
    		
    		return "";
    }
    
    public Date getExpiryDate()
    {
    		switch (licenseBackend) {
	    	case LICENSE4J:
	    		LicenseText ltext = getLicenseText2();
	    		if (ltext != null)
	    			return ltext.getLicenseExpireDate();
	    		break;
	    		
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    		    return cryptlex.getExpiryDate();
	    		break;
	    	
	    	default:
	    		break;
    		}
    		
    		return null;
    }
    
    private LicenseText getLicenseText2()
    {
    	 if (license4j.getLicense() == null)
    		 return null;
    	 return license4j.getLicense().getLicenseText();
    }
    
    public String getExpiryDateString()
    {
        Date d = getExpiryDate();
        if (d == null)
        	return "";
        
        return new SimpleDateFormat(strings[15]).format(d);
    }
    
    /**
     * If true, the expiry date lies in the past. Without an expiry date
     * the license does not count as expired.
     * @return True, the license has expired.
     */
    public boolean isExpired()
    {
    		Date expiryDate = getExpiryDate();
    		if (expiryDate == null)
    			return false;
    		return (expiryDate.before(new Date()));
    }
    
    /**
     * Combined check: the license must be valid, activated (or need no activation),
     * not expired and allowed on this domain. Each failed check is logged.
     * @return
     */
    public boolean isFullyValid()
    {
    		boolean isValid = true;
    		
    		boolean valid = isValid();
    		if (valid == false) {
    			isValid = false;
    			Log.logger.warn(strings[7]);
    		}
    		
    		boolean activated = isActivated();
    		if (!activated)
    				activated = isActivationNotRequired();
    		if (activated == false) {
    			isValid = false;
    			Log.logger.warn(strings[17]);
    		}
    		
    		boolean expired = !isExpired();
    		if (expired == false) {
    			isValid = false;
    			Log.logger.warn(strings[18]);
    		}
    		
    		String sysDomain = appContext.getHostDomain();
    		boolean domainOk = isDomainAllowed(sysDomain);
    		if (domainOk == false) {
    			isValid = false;
    			Log.logger.warn(strings[5]);
    		}
    		
    		return isValid;
    }
    
    /**
     * Return the license ID as string if it exists.
     * @return
     */
    public String getLicenseIdString()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			LicenseText ltext = getLicenseText2();
    			return ltext == null ? "" : Long.toString(ltext.getLicenseID());
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.getLicenseId();
    			return "";
    			
    		default:
    			return "";
    		}
    }
    
    /**
     * Return the stored license data as string.
     * @return The license data, if it exists, otherwise empty string.
     */
    public String getLicenseInfo()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			return license4j.getCachedLicenseString();
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.getLicenseKey();
    			return "";
    			
    		default:
    			return "";
    		}
    }
    
    /**
     * Fetch defined user-field from the license, if set.
     * @param field The field identifier.
     * @return Return its value if defined, otherwise empty string.
     */
    public String getFeatureValue(FeatureKey field)
    {
	    	switch (licenseBackend) {
	    	case LICENSE4J:
	    		return license4j.getUserField(field);
	    		
	    	case CRYPTLEX:
	    		if (cryptlex != null)
	    			return cryptlex.getFeatureValue(field);
	    		break;
	
	    	default:
	    		break;
	    	}
	    	
	    	return "";
    }
    
    /**
     * Applies the features defined on the license to the application.
     */
    private void syncLicense()
    {
    		String domainFeature = getDomain();
    		if (licenseBackend == LicenseBackend.LICENSE4J) {
	    		License license = license4j.getLicense();
	    		if (license == null)
	    			return;
	    		LicenseClient.applyFeatures(license, license4j.autoActivate);
	    		
	    		if (domainFeature != null)
	        			return;
	    }
	    	
	    if (licenseBackend == LicenseBackend.CRYPTLEX) {
	    		if (cryptlex != null)
	    			cryptlex.applyFeatures();
	    }
    }
    
    /**
     * If true, the License4j license needs no activation.
     * @return
     */
    public boolean isActivationNotRequired()
    {
    		if (licenseBackend == LicenseBackend.LICENSE4J) {

    			License license = license4j.getLicense();
    			if (license == null)
    				return false;
			
    			if (license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_REQUIRED)
    					return true;
    		}
    		return false;
    }
    
    /**
     * Returns true, if a License4j license exists and its stored type is valid.
     * @return
     */
    public boolean hasValidType()
    {
	    	if (licenseBackend != LicenseBackend.LICENSE4J)
	    		return false;
	    	
	    	if ((license4j.getLicense() != null) && (LicenseType.isValid(LicenseType.fromTier(license4j.getStoredTier()))))
	    		return true;
	    	
	    	return false;
    }
    
    /**
     * Return the file used to supply licensing data.
     * @param isPrevious
     * @return
     */
    public File getLicenseFile(boolean isPrevious)
    {
	    	if (licenseBackend == LicenseBackend.LICENSE4J)
	    		return license4j.getActivationFile();
	    	String baseName = appContext.getBaseDir();
	    	
	    	Path folder = appContext.getWorkPath();
	    	String oldExt = "";
	    	if (isPrevious)
	    		oldExt = strings[12];
    		return folder.resolve(baseName + strings[23]).toFile();
    }
    
    public File getActivationFile()
    {
	    	if (licenseBackend == LicenseBackend.LICENSE4J)
	    		return license4j.getCacheFile();
	    	
	    	String baseName = appContext.getBaseDir();
	    	
	    	Path folder = appContext.getWorkPath();
	    	return folder.resolve(baseName + strings[23]).toFile();
    }
    
    /**
     * Activates the given license key with the backend the key belongs to.
     * @param licenseKey - The key contents to validate activation.
     * @return Return true on success, false on error.
     */
    public boolean activate(String licenseKey)
    {
	    	LicenseBackend backend = LicenseBackend.detect(licenseKey);
	    	if (backend == LicenseBackend.LICENSE4J) {
	    		licenseBackend = backend;
	    	
	    		if (getActivationFile() == null) {
	    			license4j.initializePaths(null, appContext);
	    		}
	
	    		License lic = license4j.loadLicenseFromString(licenseKey);
	    		if (lic.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
	    			license4j.setLicense(lic);
	    			LicenseType newTier = LicenseClient.detectLicenseType(lic);
	    			Log.logger.info(newTier);
	    			license4j.writeLicenseFile(getActivationFile(), getLicenseTypeName(), licenseKey);
	    			FileUtils.deleteQuietly(getLicenseFile(false));
	    			return true;
	    		}
    	
	    	} else if (backend == LicenseBackend.CRYPTLEX) {
	    		licenseBackend = backend;
	    		if (cryptlex == CryptlexClient.ON_PREMISE) {
	    			cryptlex.deactivate();
	    			cryptlex = null;
	    		}
	    		if (cryptlex == null) {
	    			cryptlex = CryptlexClient.HOSTED;
	    			cryptlex.initialize("", false);
	    		}
	    		cryptlex.activate(licenseKey);
	    		if (cryptlex.isValid()) {
	    			FileUtils.deleteQuietly(getLicenseFile(false));
	    			FileUtils.deleteQuietly(getActivationFile());
	        		return true;
	    		}
	    	}
	    	
	    	return false;
    }
    
    public void deactivate(boolean isExported)
    {
	    	String domainString = getDomain();
	    	if (licenseBackend == LicenseBackend.CRYPTLEX) {
	    		if (cryptlex == null)
	    			return;
	    		cryptlex.refresh(isExported);
	    		
	    		if (domainString != null)
	        		return;
	    	}
	    	
	    	if (licenseBackend == LicenseBackend.LICENSE4J) {
	    		license4j.autoActivateLicense();

	    		if (domainString != null)
	        		return;
	    	}

	    	Log.logger.error(strings[8] + licenseBackend);
    }
    
    /**
     * Deactivates the current license; with License4j the activation file is
     * removed once deactivation completed.
     */
    public void autoDeactivate()
    {
	    	String domainString = getDomain();
	    	if (licenseBackend == LicenseBackend.CRYPTLEX) {
	    		if (cryptlex == null)
	    			return;
	    		cryptlex.deactivate();
	    		
	    		if (domainString != null)
	        		return;
	    	}
	    	
	    	if (licenseBackend == LicenseBackend.LICENSE4J) {
	    		License license = license4j.getLicense();
	    		if (license != null) {
	    			
	    			License deactivatedLicense = LicenseValidator.autoDeactivate(license);
	    			ActivationStatus status = deactivatedLicense.getActivationStatus();
	    			Log.logger.info(strings[0] + status.toString());
	    			
	    			if ((status == ActivationStatus.DEACTIVATION_COMPLETED) || (isActivated() == false)) 
	    			{
	    				license4j.setLicense(deactivatedLicense);
	    				
	    				File file = license4j.getActivationFile();
	    				boolean result = FileUtils.deleteQuietly(file);
	    				if (result == false)
	    					Log.logger.error(strings[3] + file.toString());
	    				
	    				license4j.loadLicense((Component) null);
	    			}
	    		}
	    	}
    }
    
    public String getDaysRemaining(Date date)
    {
    		if (license4j != null) {
    			License l = license4j.getLicense();
    			if (l != null)
    				l.getLicenseActivationDaysRemaining(date);
    		}
    		return null;
    }
    
    /**
     * Return the request string needed to activate manually.
     * @return
     */
    public String getManualActivationRequest()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License license = license4j.getLicense();
    			if (license != null)
    				return license.getManualActivationRequestString();
    			return "";
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.getManualActivationRequest();
    			return "";
    			
    		default:
    			Log.logger.error(strings[13] + licenseBackend);
    			return "";
    		}
    }
    
    /**
     * True, if the last License4j activation failed to reach the server.
     * @return
     */
    public boolean isServerConnectionError()
    {
	    	License license = license4j.getLicense();
	    	if (license == null)
	    		return false;
	    	
	    	if (license.getActivationStatus() == ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR)
	    		return true;
	    	
	    	return false;
    }
    
    /**
     * Returns true, if the License4j license was deactivated or
     * its activation is not found on the server.
     * @return
     */
    public boolean isDeactivated()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License license = license4j.getLicense();
    			if (license != null) {
    				Log.logger.debug(strings[16] + license.getActivationStatus().toString());
    				ActivationStatus status = license.getActivationStatus();
    				if (status == ActivationStatus.DEACTIVATION_COMPLETED)
    					return true;
    				if (status == ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER)
    					return true;
    			}
    			break;
    			
    		case CRYPTLEX:
    			break;
    		
    		default:
    			break;
    		}
    		
    		return false;
    }
    
    public String getDeactivationRequest(boolean isPrevious)
    {
    		if (isPrevious) 
    			return getManualActivationRequest();
    		else
    			return getManualDeactivationRequest();
    }
    
    private String getManualDeactivationRequest()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License license = license4j.getLicense();
    			if (license != null)
    				return license.getManualDeactivationRequestString();
    			return "";
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.getManualDeactivationRequest();
    			return "";
    			
    		default:
    			Log.logger.error(strings[6] + licenseBackend);
    			return "";
    		}
    }
    
    /**
     * Return the license key string.
     * @return
     */
    public String getLicenseKeyString()
    {
    		switch (licenseBackend) {
    		case LICENSE4J:
    			License license = license4j.getLicense();
    			if (license == null)
    				return "";
    			else {
    				LicenseKey key = license.getLicenseKey();
    				if (key != null)
    					return key.getTheKey();
    				else
    					return "";
    			}
    			
    		case CRYPTLEX:
    			if (cryptlex != null)
    				return cryptlex.getLicenseKey();
    			break;
    		
    		default:
    				break;
    		}
    		
    		return "";
    }
    
    /**
     * Returns the product name itself.
     * @return
     */
    public String getProductName()
    {
    		ProductType product = license4j.getProductType();
    		if (product == null)
    			return "";
    		else
    			return product.toString();
    }
    
    /**
     * Manually load a license file with the current licensing backend.
     * @param file - The license file.
     */
    public void loadLicenseFile(File file)
    {
	    	String features = getDomain();
	    	switch (licenseBackend) {
	    	case LICENSE4J:
				break;
				
	    	case CRYPTLEX:
	    		if (cryptlex == null)
	    			return;
	    		if (file != null) {
	    			if (file.exists()) {
	    				cryptlex.loadLicenseFile(file.toPath());
	    				if (features != null)
				    			return;
	    			}
	    		}
	    		return;
	    	
	    	default:
	    		return;
	    	}
	    	
	    	if (licenseBackend == LicenseBackend.LICENSE4J) {
	    	
	
				String licenseString;
				try {
					licenseString = FileUtils.readFileToString(file);
					
					LicenseClient clien = new LicenseClient(licenseString, getProduct());
					License lic = clien.createLicense();
					ActivationStatus status = lic.getActivationStatus();
	    			license4j.setLicense(lic);
	    			
	    			if (status == ActivationStatus.ACTIVATION_COMPLETED) {
	    				LicenseType newTier = LicenseClient.detectLicenseType(lic);
	    				license4j.setCurrentTier(newTier.toTier());
	    				license4j.writeLicenseFile(license4j.getActivationFile(),
	    						getLicenseTypeName(), lic.getLicenseString());
	    				
	    				LicenseClient.applyFeatures(lic, license4j.autoActivate);
					}
	    			
				} catch (IOException e) {
					Log.logger.error(Log.stackTrace(e));
				}
	    	}
    }
    
    public boolean isOfflineAllowed()
    {
    		if (licenseBackend == LicenseBackend.LICENSE4J)
    			return license4j.isDirectoryReady();
    		return true;
    }

    /**
     * Sets the auto-activation flag used by License4j.
     * @param autoAct
     */
	public void setAutoActivate(boolean autoAct)
	{
		license4j.autoActivate = autoAct;
	}

	public LicenseType getLicenseTypeFromCache() {
		switch (licenseBackend) {
		case LICENSE4J:
			return LicenseType.fromTier(license4j.getLicenseTier());
		case CRYPTLEX:
			if (cryptlex != null)
				return cryptlex.getLicenseType();
			break;
		default:
			break;
		}
		return LicenseType.UNDEFINED;
	}

	/**
	 * Stores a valid type to disk. If type is not valid, returns without action.
	 * @param licenseTier
	 */
	public void storeLicenseType(LicenseType licenseTier) {
		if (LicenseType.isValid(licenseTier)) {
			this.licenseBackend = LicenseBackend.LICENSE4J;
			license4j.setCurrentTier(licenseTier.toTier());
			license4j.writeLicenseFile(getLicenseFile(true), licenseTier.getName(), "");
		}
	}

	 /** 
	  * Force this manager to use the given license and tier with License4j.
	  * */
	public void storeLicense(License license, LicenseType tier) {
		
		licenseBackend = LicenseBackend.LICENSE4J;
		license4j.applyLicense(license, tier.toTier());
	}

	public boolean usesHostedLicense() {
		switch (licenseBackend) {
		case LICENSE4J:
			return true;
		case CRYPTLEX:
			return !isHostedSessionActive();
		default:
			return false;
		}
	}

	public boolean isUsingHostedLicense() {
		return usesHostedLicense();
	}
	
	public boolean isNotCryptlex()
	{
		if (licenseBackend != LicenseBackend.CRYPTLEX)
			return true;
		else
			return false;
	}
	
	public LicenseBackend getLicenseBackend()
	{
		return licenseBackend;
	}

	/**
	 * Return a message describing the current license state.
	 * @return
	 */
	public String getDisplayMessage()
	{
		if (licenseBackend == LicenseBackend.CRYPTLEX) {
			return getActivationStatus();
		}
		
		if (isActivated()) {
			return getActivationStatus();
		} else {
			if (isValid()) {
				return strings[22].concat(getValidationStatus());
			} else {
				return SwingLocalizedMessage.getLocalString(strings[14]);
			}
		}
	}

	/** @return whether a usable licence is in place, see {@link #isFullyValid()} */
	public boolean isActive() {
		return isFullyValid();
	}

	/** Releases the licence session, see {@link #releaseHostedSession()}. */
	public void release() {
		releaseHostedSession();
	}

	/** @return the licence library in use, see {@link #getLicenseBackend()} */
	public LicenseBackend getBackend() {
		return getLicenseBackend();
	}

	/** @return the product's name, see {@link #getProductName()} */
	public String getProductTypeName() {
		return getProductName();
	}

	/** @return the licence ID, see {@link #getLicenseIdString()} */
	public String getLicenseId() {
		return getLicenseIdString();
	}

	/** @return the licence key, see {@link #getLicenseKeyString()} */
	public String getLicenseKeyText() {
		return getLicenseKeyString();
	}

	/** @return the request to activate (or else deactivate) by hand, see {@link #getDeactivationRequest(boolean)} */
	public String getManualRequest(boolean activating) {
		return getDeactivationRequest(activating);
	}

	/** @return the page to buy a licence (or else a trial) on, see {@link #getPurchaseUrl(boolean)} */
	public URL getLicenseUrl(boolean isLicense) {
		return getPurchaseUrl(isLicense);
	}

	public boolean isHostedSessionActive()
	{
		if ((licenseBackend == LicenseBackend.CRYPTLEX) && (cryptlex != null))
			return cryptlex.isSessionActive();
		else
			return false;
	}

	public void releaseHostedSession() {
		if (isHostedSessionActive())
			cryptlex.releaseSession();
	}

	/**
	 * Return secure data value stored under the supplied key value.
	 * Returns empty when not using Cryptlex.
	 */
	public String getSecureValue(String key, SecureContext context)
	{
		if (licenseBackend == LicenseBackend.CRYPTLEX)
			return cryptlex.getSecureValue(key, context);
		else
			return "";
	}

	public URL getPurchaseUrl(boolean isLicense)
	{
        try {
        		switch (licenseBackend) {
        		case CRYPTLEX:
        			if (cryptlex != null)
                    	    return cryptlex.getPurchaseUrl(isLicense);
        			Log.logger.error(strings[19]);
        			return null;
                
        		default:
        			break;
        		}
        		
        		if (isLicense)
    				return new URL(strings[9]);
        		else
			    	return new URL(strings[10]);

        } catch (MalformedURLException e1) {
        		Log.logger.error(Log.stackTrace(e1));
        		return null;
        }
	}

	/**
	 * If {@link FeatureFlags2#TieToDomain} is enabled, the given domain must match
	 * the configured one. Otherwise every domain is allowed.
	 * @param domainString
	 * @return
	 */
public static boolean isDomainAllowed(@NonNull String domainString)
{
	        boolean allow = true;
	    	if (FeatureFlags2.TieToDomain.isEnabled()) {
	    		if (domainString == null)
	    			return false;
	    		if (!domainString.equalsIgnoreCase(FeatureFlags.getLabel())) {
	    			allow = false;
	    			Log.logger.info(strings[4]);
	    		}
	    	}
	    	
	    	return allow;
}

/**
 * Grant a feature amount. Used only with {@link CryptlexClient}.
 * @param entitlement
 * @param amount
 */
public boolean grantFeature (String entitlement, int amount)
{
	if ((licenseBackend == LicenseBackend.CRYPTLEX) && (cryptlex != null))
		return cryptlex.grantFeature(entitlement, amount);
	else
		return false;
}

/**
 * Revoke a feature amount. Used only with {@link CryptlexClient}.
 * @param entitlement
 * @param amount
 */
public boolean revokeFeature (String entitlement, int amount)
{
	if ((licenseBackend == LicenseBackend.CRYPTLEX) && (cryptlex != null))
		return cryptlex.revokeFeature(entitlement, amount);
	else
		return false;
}

/**
 * Get the count of a feature. Used only with {@link CryptlexClient};
 * returns -1 otherwise.
 * @param entitlement
 */
public int getFeatureCount (String entitlement)
{
	if ((licenseBackend == LicenseBackend.CRYPTLEX) && (cryptlex != null))
		return cryptlex.getFeatureCount(entitlement);
	else
		return -1;
}

/**
 * Get the usage of a feature. Used only with {@link CryptlexClient};
 * returns null otherwise.
 * @param entitlement
 */
public UsageMeter getFeature (String entitlement)
{
	if ((licenseBackend == LicenseBackend.CRYPTLEX) && (cryptlex != null))
		return cryptlex.getFeature(entitlement);
	else
		return null;
}

public static void setDomain(String domain)
{
	domainValue = domain;
}

public static String getDomain()
{
	return domainValue;
}

}
